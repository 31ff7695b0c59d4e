package com.ixlero.ownsdk.views_customs.slidetounlock.sliders;

import android.view.View;
import android.view.ViewGroup;

// Maps a horizontal drag of a handle to a fraction 0..1 of the way from its rest place to the
// container's right edge.
public class HorizontalSlider {

    public int getTravel(ViewGroup container, View handle) {
        int end = container.getWidth() - container.getPaddingRight();
        if (handle.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            end -= ((ViewGroup.MarginLayoutParams) handle.getLayoutParams()).rightMargin;
        }
        return Math.max(0, end - handle.getRight());
    }

    public float getFraction(ViewGroup container, View handle, float dx) {
        int travel = getTravel(container, handle);
        if (travel == 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, dx / travel));
    }
}
