/*
 * Binds shipping rates to choice rows: the rate's name, its price, and a radio mark taken from the
 * rate's own selected flag. The price shows as "Free" or as the currency followed by two decimals.
 * This adapter never changes the flags itself. A tap only reports the rate and its position, and a
 * new selection appears once the caller passes the list to setData. When the checkout settings
 * JSON is present with a primary color, that color is used for the rate names.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.ShippingRate;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.CheckoutChoiceRowBinding;

import org.json.JSONObject;

import java.util.ArrayList;

// Checkout shipping rates: name and price with a selection mark. A tap reports the rate; the
// screen moves the selection and calls setData.
public class ShippingRatesAdapter extends RecyclerView.Adapter<ShippingRatesAdapter.ViewHolder> {

    public interface ShippingRateListener {
        void onShippingRate(ShippingRate shippingRate, int position);
    }

    Activity activity;
    JSONObject checkoutSetting;
    ArrayList<ShippingRate> shippingRateArrayList;
    ShippingRateListener listener;

    public ShippingRatesAdapter(Activity activity, JSONObject checkoutSetting, ArrayList<ShippingRate> shippingRateArrayList, ShippingRateListener listener) {
        this.activity = activity;
        this.checkoutSetting = checkoutSetting;
        this.shippingRateArrayList = shippingRateArrayList;
        this.listener = listener;
    }

    /**
     * Replaces the list reference and redraws every row. A null list is allowed and gives zero
     * rows.
     */
    public void setData(ArrayList<ShippingRate> shippingRateArrayList) {
        this.shippingRateArrayList = shippingRateArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(CheckoutChoiceRowBinding.inflate(LayoutInflater.from(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ShippingRate shippingRate = shippingRateArrayList.get(position);
        CheckoutChoiceRowBinding b = holder.binding;
        b.choiceNameTv.setText(shippingRate.getShipping_name());
        // The price arrives as a string and must parse as a float. For example, "1234.5" shows as
        // the app currency and "1,234.50" (grouping and decimals follow the default locale), while
        // "0" or "0.00" shows "Free".
        float price = Float.parseFloat(shippingRate.getShipping_price());
        b.choiceValueTv.setText(price == 0f ? "Free" : Constants.app_currency + " " + String.format("%,.02f", price));
        b.choiceCheckIv.setImageResource(shippingRate.isSelected() ? R.drawable.checkout_radio_on : R.drawable.checkout_radio_off);
        // Color.parseColor is only reached for a non-empty value. Without one, the names keep the
        // layout's text color.
        if (checkoutSetting != null && !checkoutSetting.optString("primary_color").isEmpty()) {
            b.choiceNameTv.setTextColor(Color.parseColor(checkoutSetting.optString("primary_color")));
        }
        holder.itemView.setOnClickListener(v -> listener.onShippingRate(shippingRate, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return shippingRateArrayList == null ? 0 : shippingRateArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckoutChoiceRowBinding binding;

        ViewHolder(CheckoutChoiceRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
