/*
 * A touch that goes down on the handle starts a slide. Each move turns the drag distance into a
 * fraction through the slider, and the renderer draws that fraction. Up or cancel settles the
 * handle and tells the listeners. The fields fraction, sliding, done and downX carry the slide
 * between touch events, and a done slide blocks new ones until reset().
 */
package com.ixlero.ownsdk.views_customs.slidetounlock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixlero.ownsdk.views_customs.slidetounlock.renderers.ScaleRenderer;
import com.ixlero.ownsdk.views_customs.slidetounlock.sliders.HorizontalSlider;

import java.util.ArrayList;

// Slide-to-confirm container. Its handle (the child named by setChildId) is dragged to the right;
// released at or past the threshold the slide is done, otherwise the handle goes back. Listeners
// hear the start, every move and the end. In "drag" style the handle also goes back when done; in
// "swipe" style it stays at the end until reset().
public class SlideLayout extends FrameLayout {
    private ScaleRenderer renderer = new ScaleRenderer();
    private HorizontalSlider slider = new HorizontalSlider();
    private final ArrayList<ISlideChangeListener> listeners = new ArrayList<>();
    /**
     * With NO_ID there is no handle: touches are ignored and moveTo only records the fraction.
     */
    private int childId = View.NO_ID;
    /**
     * A release at a fraction of 0.9 or more counts as done.
     */
    private float threshold = 0.9f;
    /**
     * Only "drag" sends a finished handle back to the start; any other value behaves like "swipe".
     */
    private String style = "swipe";
    /**
     * Moves are measured from this x, so with a travel of 200 px a 150 px drag gives 0.75.
     */
    private float downX;
    private float fraction;
    private boolean sliding;
    /**
     * Stays true after a completed slide, so onHandle refuses new touches until reset().
     */
    private boolean done;

    public SlideLayout(Context context) {
        super(context);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRenderer(ScaleRenderer renderer) {
        this.renderer = renderer;
    }

    public void setSlider(HorizontalSlider slider) {
        this.slider = slider;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void addSlideChangeListener(ISlideChangeListener listener) {
        // A listener that is already registered is not added a second time.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    // Puts the handle back at the start and allows a new slide.
    public void reset() {
        sliding = false;
        done = false;
        moveTo(0f);
    }

    private View handle() {
        return childId == View.NO_ID ? null : findViewById(childId);
    }

    private void moveTo(float newFraction) {
        View handle = handle();
        fraction = newFraction;
        if (handle != null) {
            renderer.render(handle, fraction, slider.getTravel(this, handle));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only a down on the handle is taken from the children, so taps elsewhere still reach
        // them.
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && onHandle(event);
    }

    private boolean onHandle(MotionEvent event) {
        View handle = handle();
        if (handle == null || done || !isEnabled()) {
            return false;
        }
        // The hit test adds translationX so it follows the moved handle; the vertical check and
        // the scale are not adjusted.
        float left = handle.getLeft() + handle.getTranslationX();
        return event.getX() >= left && event.getX() <= left + handle.getWidth()
                && event.getY() >= handle.getTop() && event.getY() <= handle.getBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View handle = handle();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!onHandle(event)) {
                    return false;
                }
                sliding = true;
                downX = event.getX();
                // Keeps parents such as scroll containers from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The listeners are iterated over a copy, so a listener may register others during
                // the callback.
                for (ISlideChangeListener l : new ArrayList<>(listeners)) {
                    l.onSlideStart(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!sliding) {
                    return false;
                }
                // The slider clamps to 0..1, so a leftward drag holds the handle at its rest
                // place.
                moveTo(slider.getFraction(this, handle, event.getX() - downX));
                for (ISlideChangeListener l : new ArrayList<>(listeners)) {
                    l.onSlideChanged(this, fraction);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!sliding) {
                    return false;
                }
                sliding = false;
                // A cancel never completes the slide, even past the threshold.
                done = event.getActionMasked() == MotionEvent.ACTION_UP && fraction >= threshold;
                if (done) {
                    moveTo(style.equals("drag") ? 0f : 1f);
                } else {
                    moveTo(0f);
                }
                // onSlideChanged reports the settled fraction, which is 0 for "drag" style even
                // when done, before onSlideFinished.
                for (ISlideChangeListener l : new ArrayList<>(listeners)) {
                    l.onSlideChanged(this, fraction);
                    l.onSlideFinished(this, done);
                }
                return true;
            default:
                // Other actions, such as a second pointer, are consumed only while a slide is in
                // progress.
                return sliding;
        }
    }
}
