/*
 * Binds the design-5 card: bindCard fills the views, and bindCartButtons then wires the add, minus
 * and plus taps. Those taps rely on the quantity that bindCard leaves in the holder.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product;

import android.content.Context;

import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.databinding.ItemProdFiveVerticalBinding;

/** Design 5: a card with the add button over the image; it wires its own cart buttons. */
public class ProductFiveVerticalHolder extends ProductCardHolder {
    ItemProdFiveVerticalBinding itemView;

    public ProductFiveVerticalHolder(ItemProdFiveVerticalBinding itemView, Context context, ProductListener listener) {
        super(itemView.getRoot(), context, listener);
        this.itemView = itemView;
    }

    public void bind(int headerIndex, ProductData data, int position) {
        bindCard(data, position, itemView.productImg, itemView.favouriteProductIv, itemView.productNameTv, itemView.priceTv,
                itemView.comparePriceTv, itemView.addToCartTv, itemView.stepperLl, itemView.quantityTv);
        // Called second, on the same views, so the minus and plus checks see the quantity just
        // read from the cart list; headerIndex goes only to the add tap.
        bindCartButtons(data, position, headerIndex, itemView.productImg, itemView.addToCartTv, itemView.minusTv, itemView.plusTv);
    }
}
