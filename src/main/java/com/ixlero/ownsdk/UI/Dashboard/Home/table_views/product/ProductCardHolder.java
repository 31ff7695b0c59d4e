/*
 * Fills a product card from ProductData plus the app-wide lists and settings in Constants.
 * bindCard first works out the cart state from the cart list and the wishlist state from the
 * favourites list. It writes both back onto the ProductData and into quantity. Then it sets the
 * image, texts, prices, button label and colours, and a card tap that records the scroll position
 * before calling the listener. bindCartButtons is called after bindCard by the designs that use
 * it. It wires the add, minus and plus taps, which read the quantity left by the latest bindCard.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.Utils.Constants;

import java.util.Locale;

/**
 * What the fixed card designs of ProductAdapter share: the cart quantity and wishlist state read back
 * from the cart and wishlist lists, the image, name and prices, the heart, the add button or the
 * quantity stepper, and a tap on the card opening the product.
 */
abstract class ProductCardHolder extends RecyclerView.ViewHolder {
    final Context context;
    final ProductListener listener;
    /**
     * The cart quantity of the product last bound here. The minus and plus checks in
     * bindCartButtons read it, so bindCard must run before those taps.
     */
    int quantity = 1;

    ProductCardHolder(View root, Context context, ProductListener listener) {
        super(root);
        this.context = context;
        this.listener = listener;
    }

    void bindCard(ProductData data, int position, ImageView productImg, ImageView favouriteIv, TextView nameTv, TextView priceTv,
                  TextView comparePriceTv, TextView addToCartTv, View stepper, TextView quantityTv) {
        boolean inCart = false;
        // Reset to 1 first so a quantity left on the ProductData by an earlier bind doesn't stick;
        // a product not in the cart shows 1.
        data.setCartQuantity(1);
        // The loop doesn't stop at the first match, so if one product has two cart lines, the
        // later line's quantity wins.
        for (CartData cartData : Constants.getCartDataArrayList()) {
            if (cartData.getProduct_id().equals(data.getProduct_id())) {
                inCart = true;
                data.setCartQuantity(cartData.getProductQuantity());
            }
        }
        data.setCartAvailable(inCart);
        quantity = data.getCartQuantity();
        boolean favourite = false;
        for (ProductData favouriteData : Constants.getFavouriteDataArrayList()) {
            // The |= keeps true once any favourite matches. For example, favourites with ids 7 and
            // 9 and a product with id 9 give true.
            favourite |= favouriteData.getProduct_id().equals(data.getProduct_id());
        }
        data.setFavourite(favourite);

        Glide.with(context).load(data.getProduct_image()).placeholder(R.drawable.large_placeholder_loading).into(productImg);
        nameTv.setText(data.getProduct_name());
        priceTv.setText(price(data.getDiscountPrice()));
        comparePriceTv.setText(price(data.getOriginalPrice()));
        // The strike-through flag is OR-ed in, so other paint flags stay as they are. The compare
        // price is shown only for discounted products.
        comparePriceTv.setPaintFlags(comparePriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        comparePriceTv.setVisibility(data.isDiscount() ? View.VISIBLE : View.GONE);
        favouriteIv.setImageResource(favourite ? R.drawable.favorite_heart : R.drawable.heart);

        boolean forSale = data.getAvailableForSale().equals("true");
        // The stepper replaces the add button only for a product that is for sale, has no variants
        // and is already in the cart. A for-sale product with variants that is in the cart still
        // shows CHOOSE OPTIONS.
        boolean showStepper = forSale && !data.isVariantAvailable() && inCart;
        stepper.setVisibility(showStepper ? View.VISIBLE : View.GONE);
        addToCartTv.setVisibility(showStepper ? View.GONE : View.VISIBLE);
        quantityTv.setText(String.valueOf(quantity));
        // Label precedence: not for sale gives CALL FOR PRICE or SOLD OUT. Otherwise variants win
        // over pre-order, and pre-order wins over ADD TO CART.
        addToCartTv.setText(!forSale ? (data.isCallForPriceFound() ? "CALL FOR PRICE" : "SOLD OUT")
                : data.isVariantAvailable() ? "CHOOSE OPTIONS" : data.isPreOrder() ? "PRE ORDER" : "ADD TO CART");
        GradientDrawable button = new GradientDrawable();
        button.setCornerRadius(Constants.app_corners_style.equals("square") ? 0 : context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp));
        int textColour = context.getResources().getColor(R.color.white);
        button.setColor(context.getResources().getColor(R.color.App_theme_color));
        // The general block of the app colours overrides the resource colours for both background
        // and text. Missing keys fall back to the literal defaults given to optString.
        if (Constants.app_colors.optJSONObject("general") != null) {
            button.setColor(Color.parseColor(Constants.app_colors.optJSONObject("general").optString("button_background", "#1E6FD9")));
            textColour = Color.parseColor(Constants.app_colors.optJSONObject("general").optString("button_text", "#FFFFFF"));
        }
        // Applied after the theme colours so it overrides them: a product that is not for sale and
        // has no call-for-price gets a grey button, with the text colour unchanged.
        if (!forSale && !data.isCallForPriceFound()) button.setColor(Color.rgb(192, 192, 192));
        addToCartTv.setBackground(button);
        addToCartTv.setTextColor(textColour);

        itemView.setOnClickListener(v -> {
            // Stored in the shared Constants before the listener runs.
            Constants.scrollPosition = position;
            listener.onProduct(productImg, data, position);
        });
    }

    /** The add button and stepper of the designs whose buttons ProductAdapter leaves to the holder (5 and 8). */
    void bindCartButtons(ProductData data, int position, int headerIndex, ImageView productImg, View addToCartTv, View minusTv, View plusTv) {
        // Taken once at bind time; all three tap handlers use this value.
        boolean forSale = data.getAvailableForSale().equals("true");
        addToCartTv.setOnClickListener(v -> {
            if (forSale || data.isCallForPriceFound()) listener.onAdd(productImg, data, position, headerIndex);
        });
        minusTv.setOnClickListener(v -> {
            if (forSale) {
                // An empty minimum counts as 1. The last argument tells the listener the quantity
                // is at or below the minimum; for example, quantity 2 with minimum "2" gives true.
                int minimum = data.getMinimumLimitedQty().isEmpty() ? 1 : Integer.parseInt(data.getMinimumLimitedQty());
                listener.onMinus(productImg, data, position, quantity <= minimum);
            }
        });
        plusTv.setOnClickListener(v -> {
            // Plus only fires below the first variant's available quantity: quantity 3 with
            // quantityAvailable "5" passes, quantity 5 does not.
            if (forSale && !data.isVariantAvailable()
                    && quantity < Integer.parseInt(data.getVariantDataArrayList().get(0).getQuantityAvailable())) {
                listener.onPlus(productImg, data, position);
            }
        });
    }

    private static String price(String amount) {
        // Formats the amount with US grouping and no decimals, after the currency and a space;
        // "12500" becomes the currency followed by " 12,500".
        return Constants.app_currency + " " + String.format(Locale.US, "%,.0f", Float.parseFloat(amount));
    }
}
