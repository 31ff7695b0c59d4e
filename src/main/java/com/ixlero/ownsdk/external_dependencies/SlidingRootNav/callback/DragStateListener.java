package com.ixlero.ownsdk.external_dependencies.SlidingRootNav.callback;

/** Told when the sliding menu starts moving and where it came to rest. */
public interface DragStateListener {
    void onDragStart();

    void onDragEnd(boolean isMenuOpened);
}
