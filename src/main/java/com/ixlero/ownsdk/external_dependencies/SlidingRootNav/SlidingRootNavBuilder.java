/*
 * Collects settings through chained methods that each return the builder, and applies them only in
 * inject(). inject() must run after the activity has set its content view, because it moves the
 * first child of android.R.id.content into a new SlidingRootNavLayout. It converts dp values to
 * pixels with the display density. The listener lists are handed over by reference, so listeners
 * added later still reach the layout.
 */
package com.ixlero.ownsdk.external_dependencies.SlidingRootNav;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.external_dependencies.SlidingRootNav.callback.DragListener;
import com.ixlero.ownsdk.external_dependencies.SlidingRootNav.callback.DragStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the sliding menu: inject() puts the menu layout under the activity's current content view,
 * so the menu's views can be found with findViewById afterwards. Distances are in dp.
 */
public class SlidingRootNavBuilder {
    private final Activity activity;
    /**
     * Content stays clickable by default, so touches on the moved content reach it unless this is
     * turned off.
     */
    private boolean menuOpened, menuLocked, contentClickable = true;
    /**
     * The drag distance defaults to 180 dp, while elevation and Y translation default to 0;
     * menuLayout has to be set before inject(), which inflates it.
     */
    private int dragDistance = 180, rootElevation, rootYTranslation, menuLayout;
    /**
     * The scale the content reaches when the menu is fully open.
     */
    private float rootScale = 0.65f;
    private Bundle savedState;
    private final List<DragListener> dragListeners = new ArrayList<>();
    private final List<DragStateListener> dragStateListeners = new ArrayList<>();

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingRootNavBuilder withMenuOpened(boolean opened) {
        menuOpened = opened;
        return this;
    }

    /**
     * The value is multiplied by the density in inject(); for example 180 dp at density 2 gives
     * 360 px.
     */
    public SlidingRootNavBuilder withDragDistance(int dp) {
        dragDistance = dp;
        return this;
    }

    /**
     * A value of 1 means the content moves aside without shrinking.
     */
    public SlidingRootNavBuilder withRootViewScale(float scale) {
        rootScale = scale;
        return this;
    }

    public SlidingRootNavBuilder withRootViewElevation(int dp) {
        rootElevation = dp;
        return this;
    }

    public SlidingRootNavBuilder withRootViewYTranslation(int dp) {
        rootYTranslation = dp;
        return this;
    }

    public SlidingRootNavBuilder withContentClickableWhenMenuOpened(boolean clickable) {
        contentClickable = clickable;
        return this;
    }

    public SlidingRootNavBuilder withMenuLayout(int layout) {
        menuLayout = layout;
        return this;
    }

    /** With a saved state the open/closed state comes back from the restored view state instead. */
    public SlidingRootNavBuilder withSavedState(Bundle state) {
        savedState = state;
        return this;
    }

    public SlidingRootNavBuilder withMenuLocked(boolean locked) {
        menuLocked = locked;
        return this;
    }

    public SlidingRootNavBuilder addDragListener(DragListener listener) {
        dragListeners.add(listener);
        return this;
    }

    public SlidingRootNavBuilder addDragStateListener(DragStateListener listener) {
        dragStateListeners.add(listener);
        return this;
    }

    public SlidingRootNav inject() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the first child is moved, so the activity's content needs a single root view.
        View root = content.getChildAt(0);
        content.removeView(root);
        // The dp values are converted here; rootScale has no unit and is passed unchanged.
        float density = activity.getResources().getDisplayMetrics().density;
        SlidingRootNavLayout layout = new SlidingRootNavLayout(activity, dragDistance * density, rootScale,
                rootElevation * density, rootYTranslation * density, contentClickable, dragListeners, dragStateListeners);
        layout.setId(R.id.dash_sliding_root);
        // Inflating with the layout as parent but without attaching gives the menu FrameLayout
        // params from its XML.
        View menu = LayoutInflater.from(activity).inflate(menuLayout, layout, false);
        // The menu goes first, so it is drawn under the content and found first by findViewById.
        layout.addView(menu);
        layout.addView(root);
        // This must come before setProgress below, which changes both views.
        layout.setViews(menu, root);
        content.addView(layout);
        layout.setMenuLocked(menuLocked);
        // The progress is set directly, so no animation plays and no DragStateListener is called,
        // but DragListeners get onDrag; with a saved state it starts at 0 and
        // onRestoreInstanceState applies the saved state.
        layout.setProgress(savedState == null && menuOpened ? 1f : 0f);
        return layout;
    }
}
