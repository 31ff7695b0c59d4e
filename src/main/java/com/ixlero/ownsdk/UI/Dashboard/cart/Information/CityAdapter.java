/*
 * Lists cities by name, marking the selected one with a check and a fill colour. Unlike the
 * country list, a tap changes no selection here. The listener must set the isSelected flags and
 * call setData or a notify method to show the change.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.Information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.CityData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.databinding.CartOptionRowBinding;

import java.util.ArrayList;

// City picker rows; the listener does the selecting.
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> {

    /**
     * Gets the tapped city and the row's adapter position at tap time.
     */
    public interface ItemListener {
        void onItemSelect(CityData cityData, int position);
    }

    Context context;
    ArrayList<CityData> cityDataArrayList;
    ItemListener listener;

    public CityAdapter(Context context, ArrayList<CityData> cityDataArrayList, ItemListener listener) {
        this.context = context;
        this.cityDataArrayList = cityDataArrayList;
        this.listener = listener;
    }

    /**
     * Swaps the shown list by reference and redraws every row; the adapter keeps no other copy.
     */
    public void setData(ArrayList<CityData> cityDataArrayList) {
        this.cityDataArrayList = cityDataArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(CartOptionRowBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CityData cityData = cityDataArrayList.get(position);
        holder.binding.optionNameTv.setText(cityData.getCity_name());
        // Both the mark and the row background follow isSelected, so each bind resets a recycled
        // row to the right state.
        holder.binding.optionCheckIv.setVisibility(cityData.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.binding.optionRowLl.setBackgroundResource(cityData.isSelected() ? R.color.cart_selected_fill : R.color.white);
        // The click listener is set again on every bind, so it always points at the city currently
        // in this row.
        holder.binding.optionRowLl.setOnClickListener(v -> listener.onItemSelect(cityData, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return cityDataArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CartOptionRowBinding binding;

        ViewHolder(CartOptionRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
