/*
 * Renders BillingData rows as key/value lines in the checkout summary. Each row's type picks a
 * default caption when its name is empty. The value colour is the checkout settings' primary_color
 * when set, else the resource colour. Discount amounts always use the warning colour. The
 * netPayable row is the one drawn bold.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.Billing;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.Cart.BillingData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.CheckoutKeyValueRowBinding;

import org.json.JSONObject;

import java.util.ArrayList;

// The bill at checkout: subtotal, discount (minus), delivery ("Free" or an amount) and the total,
// each amount from the row's label as the screen computed it.
public class BillingAdapter extends RecyclerView.Adapter<BillingAdapter.ViewHolder> {

    Activity activity;
    /**
     * May be null; only its primary_color key is read.
     */
    JSONObject checkoutSetting;
    ArrayList<BillingData> billingDataArrayList;

    // The flag is the other argument the checkout gives (always false); the rows do not depend on it.
    public BillingAdapter(Activity activity, boolean flag, JSONObject checkoutSetting, ArrayList<BillingData> billingDataArrayList) {
        this.activity = activity;
        this.checkoutSetting = checkoutSetting;
        this.billingDataArrayList = billingDataArrayList;
    }

    public void setData(ArrayList<BillingData> billingDataArrayList) {
        // Holds the caller's list by reference and redraws every row.
        this.billingDataArrayList = billingDataArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(CheckoutKeyValueRowBinding.inflate(LayoutInflater.from(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BillingData billingData = billingDataArrayList.get(position);
        CheckoutKeyValueRowBinding b = holder.binding;
        String type = billingData.getBilling_type();
        String name = billingData.getBilling_name();
        // Only the label is shown; the value field is not read here. E.g. label "250.00" gives
        // app_currency, a space, then "250.00".
        String amount = billingData.getBilling_label().equals("Free") ? "Free" : Constants.app_currency + " " + billingData.getBilling_label();
        // An unknown type keeps its own name and an unsigned amount.
        switch (type) {
            case "subTotal":
                name = name.isEmpty() ? "Subtotal" : name;
                break;
            case "discount":
                // E.g. name "SAVE10" gives "Discount (SAVE10)"; a Free discount shows "- Free".
                name = name.isEmpty() ? "Discount" : "Discount (" + name + ")";
                amount = "- " + amount;
                break;
            case "delivery":
                name = name.isEmpty() ? "Delivery" : name;
                break;
            case "netPayable":
                name = name.isEmpty() ? "Total" : name;
                break;
        }
        b.rowKeyTv.setText(name);
        b.rowValueTv.setText(amount);
        boolean total = type.equals("netPayable");
        b.rowKeyTv.setTypeface(null, total ? Typeface.BOLD : Typeface.NORMAL);
        b.rowValueTv.setTypeface(null, total ? Typeface.BOLD : Typeface.NORMAL);
        int color = activity.getResources().getColor(R.color.checkout_text);
        if (checkoutSetting != null && !checkoutSetting.optString("primary_color").isEmpty()) {
            // The setting must be a string Color.parseColor accepts, such as "#RRGGBB".
            color = Color.parseColor(checkoutSetting.optString("primary_color"));
        }
        b.rowValueTv.setTextColor(type.equals("discount") ? activity.getResources().getColor(R.color.checkout_warn) : color);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be attached before data arrives.
        return billingDataArrayList == null ? 0 : billingDataArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckoutKeyValueRowBinding binding;

        ViewHolder(CheckoutKeyValueRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
