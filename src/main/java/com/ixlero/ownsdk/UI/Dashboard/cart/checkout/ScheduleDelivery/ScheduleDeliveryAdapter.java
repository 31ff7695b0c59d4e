/*
 * Binds delivery days to chip rows that show a name and a date. The selected day gets the "on"
 * chip background and white text; the other days get the "off" chip and the checkout text color.
 * The selection is a flag on each day object: a tap clears it on every day, sets it on the tapped
 * one, redraws the list, and reports the day and its adapter position to the listener.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout.ScheduleDelivery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.ScheduleDeliveryData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.databinding.CheckoutDayRowBinding;

import java.util.ArrayList;

// Delivery days at checkout ("Today", "Tomorrow", a weekday or "Unavailable", with the date).
// A tap selects that day (and only it) and reports it, so the screen can show its slots.
public class ScheduleDeliveryAdapter extends RecyclerView.Adapter<ScheduleDeliveryAdapter.ViewHolder> {

    public interface ScheduleDeliveryListener {
        void onScheduleDelivery(ScheduleDeliveryData scheduleDeliveryData, int position);
    }

    Activity activity;
    ArrayList<ScheduleDeliveryData> scheduleDeliveryDataArrayList;
    ScheduleDeliveryListener listener;

    public ScheduleDeliveryAdapter(Activity activity, ArrayList<ScheduleDeliveryData> scheduleDeliveryDataArrayList, ScheduleDeliveryListener listener) {
        this.activity = activity;
        this.scheduleDeliveryDataArrayList = scheduleDeliveryDataArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(CheckoutDayRowBinding.inflate(LayoutInflater.from(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ScheduleDeliveryData data = scheduleDeliveryDataArrayList.get(position);
        CheckoutDayRowBinding b = holder.binding;
        b.dayNameTv.setText(data.getName());
        b.dayDateTv.setText(data.getDate());
        b.dayRowLl.setBackgroundResource(data.isSelected() ? R.drawable.checkout_chip_on : R.drawable.checkout_chip_off);
        // One color serves both text views, so the name and the date always match the chip state.
        // Both are set on every bind because rows are recycled.
        int color = activity.getResources().getColor(data.isSelected() ? R.color.white : R.color.checkout_text);
        b.dayNameTv.setTextColor(color);
        b.dayDateTv.setTextColor(color);
        holder.itemView.setOnClickListener(v -> {
            for (ScheduleDeliveryData day : scheduleDeliveryDataArrayList) {
                day.setSelected(false);
            }
            data.setSelected(true);
            // The flags are final before the listener runs, so anything it reads from the list
            // shows only the tapped day as selected.
            notifyDataSetChanged();
            listener.onScheduleDelivery(data, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return scheduleDeliveryDataArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckoutDayRowBinding binding;

        ViewHolder(CheckoutDayRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
