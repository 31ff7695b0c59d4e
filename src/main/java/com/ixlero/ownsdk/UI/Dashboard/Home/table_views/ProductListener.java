package com.ixlero.ownsdk.UI.Dashboard.Home.table_views;

import android.widget.ImageView;

import com.ixlero.ownsdk.Data.ProductData;

/** Taps on a product cell: open it, call for price, cart add/plus/minus and the wishlist heart. */
public interface ProductListener {

    void onProduct(ImageView imageView, ProductData productData, int position);

    void onCallPrice(ProductData productData, int position);

    void onAdd(ImageView imageView, ProductData productData, int position, int headerIndex);

    void onPlus(ImageView imageView, ProductData productData, int position);

    void onMinus(ImageView imageView, ProductData productData, int position, boolean isDelete);

    void onWishList(ProductData productData, int position, String status);
}
