/*
 * Binds each delivery date option to a shared choice row: the name, an empty value slot, and a
 * radio image drawn from isSelected. The list may be null, which gives no rows. That lets the
 * adapter exist before options are loaded and be filled later through setData.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.Cart.DeliveryDateData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.databinding.CheckoutChoiceRowBinding;

import java.util.ArrayList;

// Delivery date options (e.g. "Next Day", "Delivery on Date (…)") with a selection mark. A tap
// reports the option; the screen moves the selection and calls setData.
public class DeliveryDateAdapter extends RecyclerView.Adapter<DeliveryDateAdapter.ViewHolder> {

    public interface DeliveryDateListener {
        void onDeliveryDateListener(DeliveryDateData deliveryDateData, int position);
    }

    Activity activity;
    ArrayList<DeliveryDateData> deliveryDateDataArrayList;
    DeliveryDateListener listener;

    public DeliveryDateAdapter(Activity activity, ArrayList<DeliveryDateData> deliveryDateDataArrayList, DeliveryDateListener listener) {
        this.activity = activity;
        this.deliveryDateDataArrayList = deliveryDateDataArrayList;
        this.listener = listener;
    }

    /**
     * Replaces the list reference and redraws every row, which is how a moved selection becomes
     * visible.
     */
    public void setData(ArrayList<DeliveryDateData> deliveryDateDataArrayList) {
        this.deliveryDateDataArrayList = deliveryDateDataArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(CheckoutChoiceRowBinding.inflate(LayoutInflater.from(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeliveryDateData data = deliveryDateDataArrayList.get(position);
        CheckoutChoiceRowBinding b = holder.binding;
        b.choiceNameTv.setText(data.getName());
        // The choice row layout also has a value slot; dates leave it empty.
        b.choiceValueTv.setText("");
        // Radio on or off follows isSelected only; the adapter itself never changes the flag.
        b.choiceCheckIv.setImageResource(data.isSelected() ? R.drawable.checkout_radio_on : R.drawable.checkout_radio_off);
        // The position is read when tapped, not at bind, so it stays correct after rows move.
        holder.itemView.setOnClickListener(v -> listener.onDeliveryDateListener(data, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return deliveryDateDataArrayList == null ? 0 : deliveryDateDataArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckoutChoiceRowBinding binding;

        ViewHolder(CheckoutChoiceRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
