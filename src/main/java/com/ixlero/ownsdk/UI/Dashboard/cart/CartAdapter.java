/*
 * Binds CartData lines to cart rows and only displays them. Plus, minus and delete taps go to a
 * CartListener, which owns every change to the cart. Prices are parsed from the line's price
 * string, and the line total is unit price times quantity. The selected variant, when present,
 * supplies the image, caption and comparison price. price formats any amount with the app currency
 * and two decimals.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.CartRowBinding;

import java.util.ArrayList;

// The cart tab's lines: image, title, variant, price, quantity with plus and minus, remove.
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {

    /**
     * Each callback receives the bound line and its position at tap time.
     */
    public interface CartListener {
        void onPlus(CartData cartData, int position);

        void onMinus(CartData cartData, int position);

        void onDelete(CartData cartData, int position);
    }

    Context context;
    /**
     * Held by reference; CartFragment passes Constants' shared list, so changes there show after
     * setData or a redraw.
     */
    ArrayList<CartData> cartDataArrayList;
    CartListener listener;

    public CartAdapter(Context context, ArrayList<CartData> cartDataArrayList, CartListener listener) {
        this.context = context;
        this.cartDataArrayList = cartDataArrayList;
        this.listener = listener;
    }

    public void setData(ArrayList<CartData> cartDataArrayList) {
        this.cartDataArrayList = cartDataArrayList;
        notifyDataSetChanged();
    }

    /** Money as the app shows it, e.g. "Rs. 1,250.00". */
    public static String price(float amount) {
        // Without a Locale, grouping and decimal marks follow the device locale; e.g. 3.5 gives
        // "3.50" in an English locale.
        return Constants.app_currency + " " + String.format("%,.02f", amount);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(CartRowBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CartData cartData = cartDataArrayList.get(position);
        VariantData variant = cartData.getSelectVariant();
        CartRowBinding b = holder.binding;
        b.cartProductNameTv.setText(cartData.getProduct_name());
        String image = cartData.getProduct_image();
        // The variant image replaces the product image only when it is non-empty.
        if (variant != null && !variant.getVariantImage().isEmpty())
            image = variant.getVariantImage();
        Glide.with(context).load(image).into(b.cartProductIv);
        // Empty titles and the placeholder "Default Title" hide the caption.
        if (variant != null && !variant.getTitle().isEmpty() && !variant.getTitle().equals("Default Title")) {
            b.cartVariantTv.setVisibility(View.VISIBLE);
            b.cartVariantTv.setText(variant.getTitle());
        } else {
            b.cartVariantTv.setVisibility(View.GONE);
        }
        // The line's own price drives the shown price and total; the variant price is used only
        // for the comparison below.
        float unit = Float.parseFloat(cartData.getProductPrice());
        b.cartPriceTv.setText(price(unit));
        // A discounted line also shows its list price struck through.
        if (cartData.isDiscount() && variant != null && Float.parseFloat(variant.getPrice()) > unit) {
            b.cartOldPriceTv.setVisibility(View.VISIBLE);
            b.cartOldPriceTv.setText(price(Float.parseFloat(variant.getPrice())));
            // OR keeps the view's other paint flags; the flag stays on a recycled view, but that
            // view is hidden in the other branch.
            b.cartOldPriceTv.setPaintFlags(b.cartOldPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            b.cartOldPriceTv.setVisibility(View.GONE);
        }
        b.cartSoldTv.setVisibility(cartData.isSold() ? View.VISIBLE : View.GONE);
        b.quantityTv.setText(String.valueOf(cartData.getProductQuantity()));
        // E.g. unit 499.5 at quantity 2 gives 999.0, shown as "999.00" after the currency.
        b.lineTotalTv.setText(price(unit * cartData.getProductQuantity()));
        // getAdapterPosition is read at tap time, so shifts after removals are reflected; it can
        // be -1 while a row is being removed.
        b.plusTv.setOnClickListener(v -> listener.onPlus(cartData, holder.getAdapterPosition()));
        b.minusTv.setOnClickListener(v -> listener.onMinus(cartData, holder.getAdapterPosition()));
        b.deleteTv.setOnClickListener(v -> listener.onDelete(cartData, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // Expects a non-null list, unlike the billing adapter.
        return cartDataArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CartRowBinding binding;

        ViewHolder(CartRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
