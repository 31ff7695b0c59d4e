/*
 * Builds the filter drawer from a list of FilterData: one group view per filter, with its value
 * rows inflated at bind time. Each group's open or folded state is kept only in this adapter,
 * keyed by filter id, so it survives rebinds but not a new adapter. Taps write the choice straight
 * onto the FilterItems and FilterData objects and then rebind that group. List values toggle
 * freely, while a price group keeps at most one band chosen.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.Products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.Cart.FilterData;
import com.ixlero.ownsdk.Data.Cart.FilterItems;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.databinding.ItemFilterBinding;
import com.ixlero.ownsdk.databinding.ItemFilterValueBinding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The filter drawer: one group per filter, its header folding the values open or shut. Values of a
 * list filter ("0") are ticked on and off; a price filter ("1") keeps one band, marked by its split
 * value and range. The choices are written on the filter objects, which the list screen reads.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    public interface FilterHeaderListener {
        void onFilterHeader(FilterData filterData, int position);
    }

    Context context;
    ArrayList<FilterData> filterDataArrayList;
    FilterHeaderListener listener;
    /**
     * Holds the ids of folded groups. A group is open unless its id is here, so every group starts
     * open.
     */
    final Set<String> folded = new HashSet<>();

    public FilterAdapter(Context context, ArrayList<FilterData> filterDataArrayList, FilterHeaderListener listener) {
        this.context = context;
        this.filterDataArrayList = filterDataArrayList;
        this.listener = listener;
    }

    public void setData(ArrayList<FilterData> filterDataArrayList) {
        this.filterDataArrayList = filterDataArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterHolder(ItemFilterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        FilterData data = filterDataArrayList.get(position);
        boolean open = !folded.contains(data.getFilter_id());
        holder.binding.filterNameTv.setText(data.getFilter_name());
        holder.binding.filterArrowTv.setText(open ? "−" : "+");
        holder.binding.filterHeaderLl.setOnClickListener(v -> {
            // remove returns false when the id was absent, so this one line toggles the group: an
            // open group is folded and a folded one is reopened.
            if (!folded.remove(data.getFilter_id())) folded.add(data.getFilter_id());
            notifyItemChanged(holder.getAdapterPosition());
            listener.onFilterHeader(data, holder.getAdapterPosition());
        });
        // Rows are rebuilt on every bind because the holder may be recycled from another group and
        // would otherwise keep that group's rows.
        holder.binding.filterItemsLl.removeAllViews();
        holder.binding.filterItemsLl.setVisibility(open ? View.VISIBLE : View.GONE);
        boolean price = data.getFilterType().equals("1");
        for (FilterItems item : data.getFilterItemsArrayList()) {
            ItemFilterValueBinding value = ItemFilterValueBinding.inflate(LayoutInflater.from(context), holder.binding.filterItemsLl, false);
            // A price band counts as chosen by its split value, not its selected flag; the
            // presenter's productFilters uses the same test.
            boolean chosen = price ? !item.getSplitValue().isEmpty() : item.isSelected();
            value.filterValueTv.setText((chosen ? "✓  " : "    ") + item.getItem_name());
            value.filterValueTv.setTextColor(context.getResources().getColor(chosen ? R.color.App_theme_color : R.color.black));
            value.filterValueTv.setOnClickListener(v -> {
                // All other bands are cleared before this one is toggled, so at most one band is
                // set. For example, with 0-25 chosen, a tap on 25-50 clears 0-25 and sets split
                // "25-50" with range 25 to 50; a second tap on 25-50 clears it.
                if (price) {
                    for (FilterItems other : data.getFilterItemsArrayList()) {
                        if (other != item) choosePrice(other, false);
                    }
                    choosePrice(item, item.getSplitValue().isEmpty());
                } else {
                    item.setSelected(!item.isSelected());
                }
                // The group is marked selected while any of its values is, and choosePrice keeps
                // the selected flag in step for price bands as well.
                boolean any = false;
                for (FilterItems other : data.getFilterItemsArrayList()) any |= other.isSelected();
                data.setSelected(any);
                notifyItemChanged(holder.getAdapterPosition());
            });
            holder.binding.filterItemsLl.addView(value.getRoot());
        }
    }

    private static void choosePrice(FilterItems item, boolean chosen) {
        item.setSelected(chosen);
        // Clearing a band empties its split value and both range ends, which is what the chosen
        // test above checks.
        item.setSplitValue(chosen ? item.getMinPrice() + "-" + item.getMaxPrice() : "");
        item.setRangeLeft(chosen ? item.getMinPrice() : "");
        item.setRangeRight(chosen ? item.getMaxPrice() : "");
    }

    @Override
    public int getItemCount() {
        // The list must not be null here.
        return filterDataArrayList.size();
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        final ItemFilterBinding binding;

        FilterHolder(ItemFilterBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
