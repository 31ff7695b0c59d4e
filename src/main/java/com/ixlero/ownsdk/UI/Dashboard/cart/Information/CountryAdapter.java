/*
 * Lists countries by name, with a check and fill on the selected one. It holds two lists: the one
 * passed at construction and the one shown, which setData may replace, for instance with a subset.
 * A tap clears the selection in both lists, marks the tapped country and redraws. Only then does
 * it call the listener, so the listener sees the new selection already in place.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.Information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.CountryData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.databinding.CartOptionRowBinding;

import java.util.ArrayList;

// Country picker rows; a tap selects that country alone (in the full list too) and tells the listener.
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {

    public interface CountryListener {
        void onItem(CountryData countryData, int position);
    }

    Context context;
    /**
     * The construction list; setData never replaces it, so the selection can be cleared there even
     * while a different list is shown.
     */
    ArrayList<CountryData> allCountries;
    ArrayList<CountryData> countryDataArrayList;
    CountryListener listener;

    public CountryAdapter(Context context, ArrayList<CountryData> countryDataArrayList, CountryListener listener) {
        this.context = context;
        this.allCountries = countryDataArrayList;
        this.countryDataArrayList = countryDataArrayList;
        this.listener = listener;
    }

    public void setData(ArrayList<CountryData> countryDataArrayList) {
        this.countryDataArrayList = countryDataArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(CartOptionRowBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CountryData countryData = countryDataArrayList.get(position);
        holder.binding.optionNameTv.setText(countryData.getCountry_name());
        holder.binding.optionCheckIv.setVisibility(countryData.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.binding.optionRowLl.setBackgroundResource(countryData.isSelected() ? R.color.cart_selected_fill : R.color.white);
        // Clearing both lists keeps a single selected country whether the full list or a replaced
        // list is shown next; an object held in only one of them would otherwise stay marked.
        holder.binding.optionRowLl.setOnClickListener(v -> {
            for (CountryData c : allCountries) c.setSelected(false);
            for (CountryData c : countryDataArrayList) c.setSelected(false);
            countryData.setSelected(true);
            // Redraws all rows, since the previous selection may sit on any row.
            notifyDataSetChanged();
            listener.onItem(countryData, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return countryDataArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CartOptionRowBinding binding;

        ViewHolder(CartOptionRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
