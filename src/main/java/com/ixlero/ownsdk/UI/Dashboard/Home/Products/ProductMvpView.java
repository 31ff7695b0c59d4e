/*
 * The presenter reports every loaded page, every failure and each rebuilt filter set through these
 * calls.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.Products;

import com.ixlero.ownsdk.Data.BannerData;
import com.ixlero.ownsdk.Data.Cart.FilterData;
import com.ixlero.ownsdk.Data.Cart.FilterType;
import com.ixlero.ownsdk.Data.FilterTagData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.ProductMainData;

import java.util.ArrayList;

/** What ProductPresenter tells the product list screen; every call comes on the UI thread. */
public interface ProductMvpView {

    void showProgress();

    void hideProgress();

    void onHideProgress();

    void onFailure();

    /**
     * bannerData is null for search results and is built from the collection for a collection.
     * loadMore is true while another page exists.
     */
    void onSearchResponse(ArrayList<ProductData> productDataArrayList, ArrayList<FilterData> filterData, BannerData bannerData, boolean loadMore);

    void onCollectionHandle(ArrayList<ProductData> productDataArrayList, ArrayList<FilterData> filterData, BannerData bannerData, boolean loadMore, String collectionTitle, String collectionId);

    /**
     * Tags and cells come in the same order, one per sub-collection, with the first tag selected.
     * A collection without sub-collections gives one cell and no tags.
     */
    void onMetaFieldsCollections(ArrayList<FilterTagData> filterTagDataArrayList, ArrayList<FilterData> filterData, ArrayList<ProductMainData> productMainDataArrayList);

    /**
     * previousLoadMore is true when this page held any products.
     */
    void onLoadMore(ArrayList<ProductData> productDataArrayList, boolean previousLoadMore, ArrayList<FilterData> filterData, boolean loadMore);

    void onFilters(ArrayList<FilterType> filterTypeArrayList);
}
