package com.ixlero.ownsdk.views_customs.slidetounlock;

// Told when a slide on a SlideLayout has ended; done is true when it reached the threshold.
public interface ISlideListener {
    void onSlideDone(SlideLayout layout, boolean done);
}
