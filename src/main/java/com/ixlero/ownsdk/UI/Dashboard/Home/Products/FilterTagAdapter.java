/*
 * Shows the group tags of a grouped product list as chips, reusing SearchCategoriesAdapter's
 * holder and styleChip so they look like the category chips. The highlighted look comes from each
 * FilterTagData's selected flag. The adapter never changes that flag itself; it only passes taps
 * to the listener, so the highlight moves only after the owner updates the flags and redraws.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.Products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.FilterTagData;
import com.ixlero.ownsdk.databinding.ItemProductChipBinding;

import java.util.ArrayList;

/** The tag row of a grouped product list: one chip per group; a tap jumps to that group. */
public class FilterTagAdapter extends RecyclerView.Adapter<SearchCategoriesAdapter.ChipHolder> {

    public interface FilterTagListener {
        void onFilterTag(View view, FilterTagData tagData, int position);
    }

    Context context;
    ArrayList<FilterTagData> filterTagDataArrayList;
    FilterTagListener listener;

    public FilterTagAdapter(Context context, ArrayList<FilterTagData> filterTagDataArrayList, FilterTagListener listener) {
        this.context = context;
        this.filterTagDataArrayList = filterTagDataArrayList;
        this.listener = listener;
    }

    public void setData(ArrayList<FilterTagData> filterTagDataArrayList) {
        this.filterTagDataArrayList = filterTagDataArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SearchCategoriesAdapter.ChipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchCategoriesAdapter.ChipHolder(ItemProductChipBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchCategoriesAdapter.ChipHolder holder, int position) {
        FilterTagData data = filterTagDataArrayList.get(position);
        holder.binding.chipTv.setText(data.getName());
        SearchCategoriesAdapter.styleChip(context, holder.binding.chipTv, data.isSelected());
        // The tapped view is sent along with the data, and the position is read at tap time so it
        // stays correct after list changes.
        holder.binding.chipTv.setOnClickListener(v -> listener.onFilterTag(v, data, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // The list must not be null.
        return filterTagDataArrayList.size();
    }
}
