/*
 * Binds the design-2 layout through bindCard alone; its bind takes no header index, and no cart
 * tap listeners are attached here.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product;

import android.content.Context;

import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.databinding.ItemProductTwoVerticalBinding;

/** Design 2: a rounded card with centred name and prices. */
public class ProductTwoVerticalHolder extends ProductCardHolder {
    ItemProductTwoVerticalBinding itemView;

    public ProductTwoVerticalHolder(ItemProductTwoVerticalBinding itemView, Context context, ProductListener listener) {
        super(itemView.getRoot(), context, listener);
        this.itemView = itemView;
    }

    public void bind(ProductData data, int position) {
        // The views must follow bindCard's parameter order; the card tap passes position on to the
        // listener.
        bindCard(data, position, itemView.productImg, itemView.favouriteProductIv, itemView.productNameTv, itemView.priceTv,
                itemView.comparePriceTv, itemView.addToCartTv, itemView.stepperLl, itemView.quantityTv);
    }
}
