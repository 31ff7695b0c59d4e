/*
 * Binds the design-7 layout through bindCard alone; no add, minus or plus tap listeners are
 * attached here.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product;

import android.content.Context;

import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.databinding.ItemProdSevenVerticalBinding;

/** Design 7: a card with the price and a small add button side by side. */
public class ProductSevenVerticalHolder extends ProductCardHolder {
    ItemProdSevenVerticalBinding itemView;

    public ProductSevenVerticalHolder(ItemProdSevenVerticalBinding itemView, Context context, ProductListener listener) {
        super(itemView.getRoot(), context, listener);
        this.itemView = itemView;
    }

    public void bind(int headerIndex, ProductData data, int position) {
        // The views must follow bindCard's parameter order, for example the stepper before the
        // quantity text, or the wrong view would be hidden or shown.
        bindCard(data, position, itemView.productImg, itemView.favouriteProductIv, itemView.productNameTv, itemView.priceTv,
                itemView.comparePriceTv, itemView.addToCartTv, itemView.stepperLl, itemView.quantityTv);
    }
}
