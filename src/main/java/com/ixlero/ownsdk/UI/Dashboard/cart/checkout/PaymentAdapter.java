/*
 * Binds each payment method to a row with a name, an optional content line, a radio image and an
 * icon. Rows typed "card" take their icon from a drawable resource id and show a delete button;
 * other rows load an icon string through Glide. The name colour is the store's primary_color when
 * set. The adapter changes no selection; setData swaps the list and redraws once the screen has
 * updated it.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlero.ownsdk.Data.Cart.PaymentData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.databinding.CheckoutPaymentRowBinding;

import org.json.JSONObject;

import java.util.ArrayList;

// Checkout payment methods: saved cards (scheme image, delete) and the store's gateways (icon).
// A tap reports the method; the screen moves the selection and calls setData. Methods whose
// condition disables them are greyed and cannot be chosen.
public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ViewHolder> {

    /**
     * onPayment fires only for methods that are not disabled; onDeletePayment fires from the
     * delete button, which only card rows show.
     */
    public interface PaymentListener {
        void onPayment(PaymentData paymentData);

        void onDeletePayment(PaymentData paymentData);
    }

    Activity activity;
    JSONObject checkoutSetting;
    ArrayList<PaymentData> paymentDataArrayList;
    PaymentListener listener;

    public PaymentAdapter(Activity activity, JSONObject checkoutSetting, ArrayList<PaymentData> paymentDataArrayList, PaymentListener listener) {
        this.activity = activity;
        this.checkoutSetting = checkoutSetting;
        this.paymentDataArrayList = paymentDataArrayList;
        this.listener = listener;
    }

    public void setData(ArrayList<PaymentData> paymentDataArrayList) {
        this.paymentDataArrayList = paymentDataArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(CheckoutPaymentRowBinding.inflate(LayoutInflater.from(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PaymentData paymentData = paymentDataArrayList.get(position);
        CheckoutPaymentRowBinding b = holder.binding;
        b.paymentNameTv.setText(paymentData.getPaymentName());
        b.paymentContentTv.setText(paymentData.getContent());
        // The content line collapses when empty; getContent must not return null, or isEmpty
        // throws.
        b.paymentContentTv.setVisibility(paymentData.getContent().isEmpty() ? View.GONE : View.VISIBLE);
        b.paymentCheckIv.setImageResource(paymentData.isSelected() ? R.drawable.checkout_radio_on : R.drawable.checkout_radio_off);

        boolean card = paymentData.getType().equals("card");
        // For cards, an image id of 0 means there is no drawable, so the icon is hidden.
        if (card && paymentData.getImage() != 0) {
            b.paymentIconIv.setVisibility(View.VISIBLE);
            b.paymentIconIv.setImageResource(paymentData.getImage());
        } else if (!card && !paymentData.getIcon().isEmpty()) {
            b.paymentIconIv.setVisibility(View.VISIBLE);
            Glide.with(activity).load(paymentData.getIcon()).into(b.paymentIconIv);
        } else {
            b.paymentIconIv.setVisibility(View.GONE);
        }
        b.paymentDeleteIv.setVisibility(card ? View.VISIBLE : View.GONE);

        int nameColor = activity.getResources().getColor(R.color.checkout_text);
        // The default text colour is replaced by primary_color when the setting has one;
        // Color.parseColor throws IllegalArgumentException on a string it cannot read.
        if (checkoutSetting != null && !checkoutSetting.optString("primary_color").isEmpty()) {
            nameColor = Color.parseColor(checkoutSetting.optString("primary_color"));
        }
        // A disabled method (isMatchCondition true) gets the disabled colour and a radio faded to
        // 30% opacity, whatever the primary colour.
        b.paymentNameTv.setTextColor(paymentData.isMatchCondition() ? activity.getResources().getColor(R.color.checkout_disabled) : nameColor);
        b.paymentCheckIv.setAlpha(paymentData.isMatchCondition() ? 0.3f : 1f);

        b.paymentRowLl.setOnClickListener(v -> {
            // Taps on a disabled row are ignored, but the delete button has no such guard, so a
            // disabled saved card can still be deleted.
            if (!paymentData.isMatchCondition()) {
                listener.onPayment(paymentData);
            }
        });
        b.paymentDeleteIv.setOnClickListener(v -> listener.onDeletePayment(paymentData));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be built before the methods load.
        return paymentDataArrayList == null ? 0 : paymentDataArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckoutPaymentRowBinding binding;

        ViewHolder(CheckoutPaymentRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
