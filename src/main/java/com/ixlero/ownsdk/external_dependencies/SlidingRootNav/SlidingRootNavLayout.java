/*
 * Lays the menu under the moved content and turns progress, a value from 0 (closed) to 1 (open),
 * into the content's scale, translation and elevation. Every visual change goes through
 * setProgress, which also reports the value to DragListeners. settle animates progress to an end
 * in 200 ms, and the two touch methods turn a horizontal drag into progress. opened is the logical
 * state, changed by settle and by restore, while progress follows every frame; only opened is
 * saved.
 */
package com.ixlero.ownsdk.external_dependencies.SlidingRootNav;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.ixlero.ownsdk.external_dependencies.SlidingRootNav.callback.DragListener;
import com.ixlero.ownsdk.external_dependencies.SlidingRootNav.callback.DragStateListener;

import java.util.List;

/**
 * The injected container: the menu under the old root view. Opening moves the root right by the drag
 * distance, scales it and lifts it; a drag from the left edge (or on the moved root) opens or closes it
 * unless the menu is locked.
 */
class SlidingRootNavLayout extends FrameLayout implements SlidingRootNav {
    /**
     * All distances are in pixels; rootScale has no unit.
     */
    private final float dragDistance, rootScale, rootElevation, rootYTranslation;
    private final boolean contentClickable;
    private final List<DragListener> dragListeners;
    private final List<DragStateListener> dragStateListeners;
    /**
     * edge is a 20 dp strip at the left where a drag may begin while closed; touchSlop is the
     * platform's minimum movement before a drag counts.
     */
    private final int edge, touchSlop;
    private View menu, root;
    /**
     * candidate means the current gesture began where a drag may start; dragging means it has
     * passed the slop and is moving the content.
     */
    private boolean locked, opened, candidate, dragging;
    /**
     * The start of the gesture is kept so each move sets progress from that start instead of
     * adding small steps.
     */
    private float progress, downX, downProgress;
    private ValueAnimator animator;

    SlidingRootNavLayout(Context context, float dragDistance, float rootScale, float rootElevation, float rootYTranslation,
                         boolean contentClickable, List<DragListener> dragListeners, List<DragStateListener> dragStateListeners) {
        super(context);
        this.dragDistance = dragDistance;
        this.rootScale = rootScale;
        this.rootElevation = rootElevation;
        this.rootYTranslation = rootYTranslation;
        this.contentClickable = contentClickable;
        this.dragListeners = dragListeners;
        this.dragStateListeners = dragStateListeners;
        edge = (int) (20 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setViews(View menu, View root) {
        this.menu = menu;
        this.root = root;
    }

    void setProgress(float value) {
        progress = value;
        // Scale changes linearly: with rootScale 0.65 at value 0.5 it is 1 - 0.35 * 0.5 = 0.825.
        float scale = 1f - (1f - rootScale) * value;
        root.setScaleX(scale);
        root.setScaleY(scale);
        root.setTranslationX(dragDistance * value);
        root.setTranslationY(rootYTranslation * value);
        root.setElevation(rootElevation * value);
        // At exactly 0 the menu is invisible, so it neither draws nor takes touches behind the
        // closed content.
        menu.setVisibility(value > 0f ? VISIBLE : INVISIBLE);
        for (DragListener listener : dragListeners) listener.onDrag(value);
    }

    @Override
    public boolean isMenuClosed() {
        return !opened;
    }

    @Override
    public boolean isMenuOpened() {
        return opened;
    }

    @Override
    public void openMenu() {
        settle(true, true);
    }

    @Override
    public void closeMenu() {
        settle(false, true);
    }

    @Override
    public void setMenuLocked(boolean locked) {
        this.locked = locked;
    }

    private void settle(boolean open, boolean notifyStart) {
        // Cancelling stops two animators writing progress; a cancelled animator still ends, so its
        // onDragEnd fires with its own target.
        if (animator != null) animator.cancel();
        // opened changes at the start, so isMenuOpened reports the target while the animation
        // runs.
        opened = open;
        if (notifyStart) for (DragStateListener listener : dragStateListeners) listener.onDragStart();
        // Starting from the current progress means a settle after a partial drag covers only the
        // remaining distance, still over 200 ms.
        animator = ValueAnimator.ofFloat(progress, open ? 1f : 0f);
        animator.setDuration(200);
        animator.addUpdateListener(a -> setProgress((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (DragStateListener listener : dragStateListeners) listener.onDragEnd(open);
            }
        });
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The zero-distance check also protects the division by dragDistance in onTouchEvent.
        if (locked || dragDistance <= 0) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downProgress = progress;
            // Open: the touch must land right of dragDistance, on the moved content. Closed: it
            // must land within edge of the left side. Example: distance 360 px and a touch at x
            // 400 while open is a candidate.
            candidate = opened ? downX > dragDistance : downX < edge;
            // With a non-clickable content, a touch on the moved content belongs to the menu.
            return opened && candidate && !contentClickable;
        }
        // A move is taken over only past the slop, so taps and small moves still reach the
        // children.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && candidate && Math.abs(event.getX() - downX) > touchSlop;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves gestures that started outside the drag area alone.
        if (locked || !candidate) return false;
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    if (animator != null) animator.cancel();
                    for (DragStateListener listener : dragStateListeners) listener.onDragStart();
                }
                // Example: dragDistance 360, downProgress 1, dx -180 gives 0.5; the clamp keeps
                // progress within 0 and 1.
                if (dragging) setProgress(Math.max(0f, Math.min(1f, downProgress + dx / dragDistance)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                candidate = false;
                if (dragging) {
                    dragging = false;
                    // Past the halfway point it snaps open, otherwise closed; onDragStart is not
                    // sent again because it was sent when the drag began.
                    settle(progress > 0.5f, false);
                } else if (opened) {
                    // A tap on the moved content while open, with no drag, closes the menu.
                    closeMenu();
                }
                return true;
            default:
                // Consuming the other actions, such as the down event, keeps the rest of the
                // gesture coming here.
                return true;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putBoolean("opened", opened);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        // The cast expects the Bundle written by onSaveInstanceState; the saved state is applied
        // at once, without animation or DragStateListener calls.
        opened = bundle.getBoolean("opened");
        setProgress(opened ? 1f : 0f);
    }
}
