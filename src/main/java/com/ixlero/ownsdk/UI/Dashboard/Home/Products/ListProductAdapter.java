package com.ixlero.ownsdk.UI.Dashboard.Home.Products;

import android.content.Context;

import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product.ProductAdapter;

import java.util.ArrayList;

/** The product list in list form: ProductAdapter's row design (0), image beside the details. */
public class ListProductAdapter extends ProductAdapter {

    public ListProductAdapter(Context context, ArrayList<ProductData> productDataArrayList, ProductListener listener) {
        super(context, 0, productDataArrayList, listener, 0);
    }
}
