/*
 * Binds delivery slots to choice rows that show each slot's label, a start–end time range for
 * time-based slots, and a radio mark for the selected one. The selection is a flag on each slot
 * object. A tap clears the flag on every slot in the list, sets it on the tapped one and redraws
 * all rows. It then hands the listener the same list the adapter holds, the slot and its adapter
 * position.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout.ScheduleDelivery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.DeliverySlotsData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.databinding.CheckoutChoiceRowBinding;

import java.util.ArrayList;

// A delivery day's slots: label and, for timed slots, "HH:mm - HH:mm". A tap selects that slot
// (and only it) and reports the list and the slot.
public class DeliverySlotsAdapter extends RecyclerView.Adapter<DeliverySlotsAdapter.ViewHolder> {

    /**
     * Called after the selection has moved, so in the list passed here only the tapped slot is
     * flagged.
     */
    public interface DeliverySlotsListener {
        void onDeliverySlot(ArrayList<DeliverySlotsData> deliverySlotsDataArrayList, DeliverySlotsData deliverySlotsData, int position);
    }

    Activity activity;
    ArrayList<DeliverySlotsData> deliverySlotsDataArrayList;
    DeliverySlotsListener listener;

    public DeliverySlotsAdapter(Activity activity, ArrayList<DeliverySlotsData> deliverySlotsDataArrayList, DeliverySlotsListener listener) {
        this.activity = activity;
        this.deliverySlotsDataArrayList = deliverySlotsDataArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(CheckoutChoiceRowBinding.inflate(LayoutInflater.from(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeliverySlotsData data = deliverySlotsDataArrayList.get(position);
        CheckoutChoiceRowBinding b = holder.binding;
        b.choiceNameTv.setText(data.getSlot_label());
        // Times are "yyyy-MM-dd HH:mm:ss"; the row shows the HH:mm parts.
        if (data.getDate_based().equals("time") && data.getTime_start().length() >= 16 && data.getTime_end().length() >= 16) {
            b.choiceValueTv.setText(data.getTime_start().substring(11, 16) + " - " + data.getTime_end().substring(11, 16));
        } else {
            b.choiceValueTv.setText("");
        }
        b.choiceCheckIv.setImageResource(data.isSelected() ? R.drawable.checkout_radio_on : R.drawable.checkout_radio_off);
        holder.itemView.setOnClickListener(v -> {
            for (DeliverySlotsData slot : deliverySlotsDataArrayList) {
                slot.setSelected(false);
            }
            data.setSelected(true);
            // Every row is redrawn, not just the tapped one, because the previously checked row
            // can be anywhere in the list.
            notifyDataSetChanged();
            listener.onDeliverySlot(deliverySlotsDataArrayList, data, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return deliverySlotsDataArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckoutChoiceRowBinding binding;

        ViewHolder(CheckoutChoiceRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
