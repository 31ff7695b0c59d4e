/*
 * Binds each SortKeyData to a row whose name turns bold and whose check mark shows when that key
 * is selected, and reports row taps to the listener. The list is held by reference, and selection
 * lives only in the data objects. To move the tick, the listener has to change the flags and call
 * setData.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.Products;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.Collections.SortKeyData;
import com.ixlero.ownsdk.databinding.ItemSortOptionBinding;

import java.util.ArrayList;

/** The rows of the sort pop-up; the chosen order is ticked. */
public class SortOptionAdapter extends RecyclerView.Adapter<SortOptionAdapter.SortHolder> {

    public interface SortOptionListener {
        /**
         * Receives the tapped key and its adapter position read at tap time, which can be
         * NO_POSITION during removal.
         */
        void onSort(SortKeyData sortKey, int position);
    }

    Context context;
    ArrayList<SortKeyData> sortKeyDataArrayList;
    SortOptionListener listener;

    public SortOptionAdapter(Context context, ArrayList<SortKeyData> sortKeyDataArrayList, SortOptionListener listener) {
        this.context = context;
        this.sortKeyDataArrayList = sortKeyDataArrayList;
        this.listener = listener;
    }

    /**
     * Rebinds every row, which is what repaints the bold name and the tick after a selection
     * change.
     */
    public void setData(ArrayList<SortKeyData> sortKeyDataArrayList) {
        this.sortKeyDataArrayList = sortKeyDataArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SortHolder(ItemSortOptionBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SortHolder holder, int position) {
        SortKeyData data = sortKeyDataArrayList.get(position);
        holder.binding.sortNameTv.setText(data.getSortName());
        holder.binding.sortNameTv.setTypeface(null, data.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        // INVISIBLE rather than GONE keeps the tick's space, so the names stay aligned whether or
        // not a row is ticked.
        holder.binding.sortCheckTv.setVisibility(data.isSelected() ? View.VISIBLE : View.INVISIBLE);
        // The whole row takes the tap, not just the label.
        holder.binding.sortRowLl.setOnClickListener(v -> listener.onSort(data, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return sortKeyDataArrayList.size();
    }

    static class SortHolder extends RecyclerView.ViewHolder {
        final ItemSortOptionBinding binding;

        SortHolder(ItemSortOptionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
