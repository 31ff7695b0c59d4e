/*
 * Binds the design-1 layout by handing its views to ProductCardHolder.bindCard; no add, minus or
 * plus tap listeners are attached here.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product;

import android.content.Context;

import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.databinding.ItemVerticalSellBinding;

/** Design 1: a vertical card with a full-width add button. */
public class HalfVerticalHolder extends ProductCardHolder {
    ItemVerticalSellBinding itemView;

    public HalfVerticalHolder(ItemVerticalSellBinding itemView, Context context, ProductListener listener) {
        super(itemView.getRoot(), context, listener);
        this.itemView = itemView;
    }

    /**
     * All data work happens in bindCard. The views go in the order it expects: image, heart, name,
     * price, compare price, add button, stepper, quantity.
     */
    public void bind(int headerIndex, ProductData data, int position) {
        bindCard(data, position, itemView.productImg, itemView.favouriteProductIv, itemView.productNameTv, itemView.priceTv,
                itemView.comparePriceTv, itemView.addToCartTv, itemView.stepperLl, itemView.quantityTv);
    }
}
