/*
 * Callbacks SliderHeaderAdapter makes when the user taps inside a page-section row: the title, the
 * view-all link and items of each kind. Most of them pass the section and the adapter position
 * read at tap time.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.table_views;

import com.ixlero.ownsdk.Data.AnnouncementData;
import com.ixlero.ownsdk.Data.BannerData;
import com.ixlero.ownsdk.Data.BlogArticle;
import com.ixlero.ownsdk.Data.Cart.VideoData;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Data.InstagramFeed;
import com.ixlero.ownsdk.Data.SliderHeader;

/** Taps inside the page-section rows of SliderHeaderAdapter. */
public interface SlideHeaderInterface {

    /**
     * Fired from the title of any row whose header strip is visible.
     */
    void onHeaderClick(SliderHeader sliderHeader, int position);

    void onAllCategoriesClick(SliderHeader sliderHeader, int position);

    void onBannerClick(SliderHeader sliderHeader, BannerData bannerData, int position);

    void onHeaderCategoryClick(SliderHeader sliderHeader, SuperCategoryData superCategoryData, int position);

    void onAllProductsClick(SliderHeader sliderHeader, int position);

    /**
     * Gets no section, only the video item.
     */
    void onVideoClick(VideoData videoData, int position);

    void onTickerClick(SliderHeader sliderHeader, AnnouncementData announcementData, int position);

    /**
     * Sent by the vertical slideshow (type 43) when a swipe stops at its last slide ("bottom") or
     * first slide ("top").
     */
    void onNextScrollBlock(int position, String type);

    void onInstagramFeedClick(SliderHeader sliderHeader, InstagramFeed instagramFeed, int position);

    void onBlogViewAllClick(SliderHeader sliderHeader, int position);

    void onBlogClick(SliderHeader sliderHeader, BlogArticle blogArticle, int position);
}
