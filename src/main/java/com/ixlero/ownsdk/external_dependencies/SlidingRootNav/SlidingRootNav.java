package com.ixlero.ownsdk.external_dependencies.SlidingRootNav;

/** A menu laid under the activity's content, shown by moving and shrinking the content aside. */
public interface SlidingRootNav {
    boolean isMenuClosed();

    boolean isMenuOpened();

    void openMenu();

    void closeMenu();

    void setMenuLocked(boolean locked);
}
