/*
 * Binds the design-8 card in two steps. bindCard fills the image, texts, prices and button state.
 * bindCartButtons then attaches the add, minus and plus taps, and those taps read the quantity
 * that bindCard just set.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product;

import android.content.Context;

import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.databinding.ItemProdEightVerticalBinding;

/** Design 8: a plain card with a small add button on the image; it wires its own cart buttons. */
public class ProductEightVerticalHolder extends ProductCardHolder {
    ItemProdEightVerticalBinding itemView;

    public ProductEightVerticalHolder(ItemProdEightVerticalBinding itemView, Context context, ProductListener listener) {
        super(itemView.getRoot(), context, listener);
        this.itemView = itemView;
    }

    public void bind(int headerIndex, ProductData data, int position) {
        bindCard(data, position, itemView.productImg, itemView.favouriteProductIv, itemView.productNameTv, itemView.priceTv,
                itemView.comparePriceTv, itemView.addToCartTv, itemView.stepperLl, itemView.quantityTv);
        // Must follow bindCard, since the tap checks read the quantity and sale state from that
        // bind; headerIndex reaches the listener only through the add tap.
        bindCartButtons(data, position, headerIndex, itemView.productImg, itemView.addToCartTv, itemView.minusTv, itemView.plusTv);
    }
}
