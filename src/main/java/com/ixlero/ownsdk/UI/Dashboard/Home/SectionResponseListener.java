package com.ixlero.ownsdk.UI.Dashboard.Home;

import com.ixlero.ownsdk.Data.SliderHeader;

/** Answer of an asynchronous page-section builder (Constants.generateSectionCarouselGrid and the like). */
public interface SectionResponseListener {

    void onResponse(SliderHeader sliderHeader);

    void onFailure();
}
