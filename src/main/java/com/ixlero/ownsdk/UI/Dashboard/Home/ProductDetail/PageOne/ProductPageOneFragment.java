package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageOne;

import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;

/** The product page for app_product_page "product_page_2": the same page as ProductPageTwoFragment. */
public class ProductPageOneFragment extends ProductPageTwoFragment {

    public ProductPageOneFragment() {
    }

    public ProductPageOneFragment(boolean isBackButton, ProductData productData, boolean isCart, String base_id) {
        super(isBackButton, productData, isCart, base_id, "");
    }
}
