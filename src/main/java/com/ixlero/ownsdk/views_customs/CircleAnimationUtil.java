/*
 * Setters are chained, then startAnimation adds a temporary ImageView to the window's decor view.
 * It shows a circular snapshot of the target when the target has a size, and a dark gray 48 px dot
 * otherwise. The view moves by translation from the target's place to the centre of the
 * destination while it shrinks, and an internal listener removes it when the set ends. Without an
 * attached activity, startAnimation returns at once and no listener hears anything.
 */
package com.ixlero.ownsdk.views_customs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * The "added to cart" effect: a round copy of the target view (a product image) flies from the
 * target to the destination view (next to the cart icon) and shrinks there, over the activity's
 * window. The listener hears the animation; its end comes even when there is nothing to copy.
 */
public class CircleAnimationUtil {
    /**
     * In pixels: the fallback size when there is no target, and the limit for the final size.
     */
    private static final int DOT_SIZE = 48;
    private Activity activity;
    private View targetView, destView;
    private int moveDuration = 500;
    private Animator.AnimatorListener animatorListener;

    public CircleAnimationUtil attachActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public CircleAnimationUtil setTargetView(View view) {
        this.targetView = view;
        return this;
    }

    public CircleAnimationUtil setMoveDuration(int duration) {
        this.moveDuration = duration;
        return this;
    }

    public CircleAnimationUtil setDestView(View view) {
        this.destView = view;
        return this;
    }

    public CircleAnimationUtil setAnimationListener(Animator.AnimatorListener listener) {
        this.animatorListener = listener;
        return this;
    }

    public void startAnimation() {
        if (activity == null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A target that has not been laid out has zero size and cannot be drawn into a bitmap, so
        // the dot is used instead.
        boolean hasTarget = targetView != null && targetView.getWidth() > 0 && targetView.getHeight() > 0;
        int width = hasTarget ? targetView.getWidth() : DOT_SIZE, height = hasTarget ? targetView.getHeight() : DOT_SIZE;
        ImageView circle = new ImageView(activity);
        if (hasTarget) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The snapshot fixes the target's look at this moment; later changes to the target do
            // not show.
            targetView.draw(new Canvas(bitmap));
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
            drawable.setCircular(true);
            circle.setImageDrawable(drawable);
        } else {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.DKGRAY);
            circle.setImageDrawable(dot);
        }
        int[] decorAt = new int[2], from = new int[2], to = new int[2];
        decor.getLocationInWindow(decorAt);
        if (hasTarget) targetView.getLocationInWindow(from);
        if (destView != null) destView.getLocationInWindow(to);
        // Positions are taken relative to the decor view because the circle's translation is
        // measured from the decor's top-left. With no target, from stays at 0,0, so the dot starts
        // in the corner.
        float startX = from[0] - decorAt[0], startY = from[1] - decorAt[1];
        // The circle is centred over the destination. Example: destination at x 300 and 40 wide
        // with a circle 100 wide gives 300 + 20 - 50 = 270.
        float endX = to[0] - decorAt[0] + (destView == null ? 0 : destView.getWidth() / 2f) - width / 2f;
        float endY = to[1] - decorAt[1] + (destView == null ? 0 : destView.getHeight() / 2f) - height / 2f;
        decor.addView(circle, new FrameLayout.LayoutParams(width, height));
        circle.setTranslationX(startX);
        circle.setTranslationY(startY);

        // Example: a 200x100 target gives min(1, 48/200) / 2 = 0.12, so it ends 24 px wide; the
        // dot gives 0.5, also 24 px. Scaling about the default centre pivot keeps it centred on
        // the destination.
        float endScale = Math.min(1f, (float) DOT_SIZE / Math.max(width, height)) / 2f;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(circle, View.TRANSLATION_X, startX, endX),
                ObjectAnimator.ofFloat(circle, View.TRANSLATION_Y, startY, endY),
                ObjectAnimator.ofFloat(circle, View.SCALE_X, 1f, endScale),
                ObjectAnimator.ofFloat(circle, View.SCALE_Y, 1f, endScale));
        set.setDuration(moveDuration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs after a cancel, since a cancelled set still ends.
                decor.removeView(circle);
            }
        });
        // The caller's listener is added after the removal listener, so by its onAnimationEnd the
        // circle is already gone.
        if (animatorListener != null) set.addListener(animatorListener);
        set.start();
    }
}
