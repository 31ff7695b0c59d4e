/*
 * Callbacks the product page implements for ProductDetailPresenter: a product found by handle,
 * recommendations with their section settings and title, content-box text, and progress and
 * failure signals.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.Listener;

import com.ixlero.ownsdk.Data.CustomProdTempData;
import com.ixlero.ownsdk.Data.ProductData;

import org.json.JSONObject;

import java.util.ArrayList;

// The product page as ProductDetailPresenter answers it; every call arrives on the UI thread.
public interface ProductDetailMvpView {
    void onRelatadProducts(JSONObject settings, ArrayList<ProductData> productDataArrayList, String header_name);

    void onProductByHandle(ProductData productData);

    /**
     * value is "" when the metafield, page or body is absent; type and customProdTempData return
     * what the request passed in.
     */
    void onValueForContentBox(String value, String type, CustomProdTempData customProdTempData);

    void onValueVariantContentBox(String value, String type, CustomProdTempData customProdTempData);

    void onHideProgress();

    void onFailure(String error);
}
