/*
 * Binds the design-4 layout through bindCard alone; no add, minus or plus tap listeners are
 * attached here.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product;

import android.content.Context;

import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.databinding.ItemProductFourVerticalBinding;

/** Design 4: a card with rounded image corners and the heart beside the name. */
public class ProductFourVerticalHolder extends ProductCardHolder {
    ItemProductFourVerticalBinding itemView;

    public ProductFourVerticalHolder(ItemProductFourVerticalBinding itemView, Context context, ProductListener listener) {
        super(itemView.getRoot(), context, listener);
        this.itemView = itemView;
    }

    public void bind(int headerIndex, ProductData data, int position) {
        // The views must follow bindCard's parameter order; swapping the two price views would
        // strike through the selling price instead of the compare price.
        bindCard(data, position, itemView.productImg, itemView.favouriteProductIv, itemView.productNameTv, itemView.priceTv,
                itemView.comparePriceTv, itemView.addToCartTv, itemView.stepperLl, itemView.quantityTv);
    }
}
