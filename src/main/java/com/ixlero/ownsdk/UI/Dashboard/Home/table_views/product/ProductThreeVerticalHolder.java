/*
 * Binds the design-3 layout through bindCard alone. Unlike most designs, its bind takes no header
 * index, and no cart tap listeners are attached here.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product;

import android.content.Context;

import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.databinding.ItemProductThreeVerticalBinding;

/** Design 3: a card with the price above the name and an outlined look. */
public class ProductThreeVerticalHolder extends ProductCardHolder {
    ItemProductThreeVerticalBinding itemView;

    public ProductThreeVerticalHolder(ItemProductThreeVerticalBinding itemView, Context context, ProductListener listener) {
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
