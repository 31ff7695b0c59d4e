package com.ixlero.ownsdk.views_customs.slidetounlock.renderers;

import android.view.View;

// Draws a slide: moves the handle along its travel and grows it a little as it nears the end.
public class ScaleRenderer {

    public void render(View handle, float fraction, int travel) {
        handle.setTranslationX(fraction * travel);
        float scale = 1f + 0.05f * fraction;
        handle.setScaleX(scale);
        handle.setScaleY(scale);
    }
}
