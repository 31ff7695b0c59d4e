package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail;

import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;

/** The product page for app_product_page "product_page_1": the same page as ProductPageTwoFragment. */
public class ProductDetailFragment extends ProductPageTwoFragment {

    public ProductDetailFragment() {
    }

    public ProductDetailFragment(boolean isBackButton, ProductData productData, boolean isCart, String base_id) {
        super(isBackButton, productData, isCart, base_id, "");
    }
}
