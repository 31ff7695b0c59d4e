package com.ixlero.ownsdk.views_customs.slidetounlock;

// Follows a slide on a SlideLayout: its start, each move (fraction 0..1 of the travel) and its end.
public interface ISlideChangeListener {
    void onSlideStart(SlideLayout slider);

    void onSlideChanged(SlideLayout slider, float fraction);

    void onSlideFinished(SlideLayout slider, boolean done);
}
