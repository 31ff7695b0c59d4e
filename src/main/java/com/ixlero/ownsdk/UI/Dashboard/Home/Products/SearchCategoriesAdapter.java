/*
 * Binds each SearchCategoryData to one chip, styling it through styleChip from its selected flag
 * and sending taps to the listener with the bound data and the position read at tap time. The
 * adapter keeps the caller's list by reference and never changes selection itself. The listener
 * must update the flags and then call setData, or another notify method, before a new selection
 * shows. styleChip is static and package-visible, so it needs no adapter instance.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.Products;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.SearchCategoryData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.ItemProductChipBinding;

import java.util.ArrayList;

/** The category chips above the product list; a tap picks the category to list. */
public class SearchCategoriesAdapter extends RecyclerView.Adapter<SearchCategoriesAdapter.ChipHolder> {

    /**
     * Receives the tapped chip view, the data bound to that chip and its current adapter position.
     */
    public interface SearchCategoryListener {
        void onCategoryTap(View view, SearchCategoryData categoryData, int position);
    }

    Context context;
    /**
     * Must not be null: getItemCount and onBindViewHolder read it directly.
     */
    ArrayList<SearchCategoryData> categoryDataArrayList;
    SearchCategoryListener listener;

    public SearchCategoriesAdapter(Context context, ArrayList<SearchCategoryData> categoryDataArrayList, SearchCategoryListener listener) {
        this.context = context;
        this.categoryDataArrayList = categoryDataArrayList;
        this.listener = listener;
    }

    /**
     * Swaps the list reference and rebinds every chip, with no diffing, so passing the same list
     * back after changing flags is enough to restyle it.
     */
    public void setData(ArrayList<SearchCategoryData> categoryDataArrayList) {
        this.categoryDataArrayList = categoryDataArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChipHolder(ItemProductChipBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChipHolder holder, int position) {
        SearchCategoryData data = categoryDataArrayList.get(position);
        holder.binding.chipTv.setText(data.getCategory_name());
        styleChip(context, holder.binding.chipTv, data.isSelected());
        // The position is read when the tap happens, not at bind time, so it follows moves since
        // the bind; during removal it can be RecyclerView.NO_POSITION (-1).
        holder.binding.chipTv.setOnClickListener(v -> listener.onCategoryTap(v, data, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return categoryDataArrayList.size();
    }

    /** A chip filled with the theme colour when selected, outlined otherwise. */
    static void styleChip(Context context, TextView chip, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        // Corners are 0 when Constants.app_corners_style is exactly "square", otherwise the _15sdp
        // dimension in pixels; that constant must be non-null because equals is called on it.
        drawable.setCornerRadius(Constants.app_corners_style.equals("square") ? 0 : context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._15sdp));
        // A new drawable is built on every bind, so chips share no background state.
        drawable.setColor(context.getResources().getColor(selected ? R.color.App_theme_color : R.color.white));
        // The 2-pixel stroke matches the fill when selected, so the chip reads as solid;
        // unselected chips are white with a grey outline.
        drawable.setStroke(2, context.getResources().getColor(selected ? R.color.App_theme_color : R.color.border_grey_color));
        chip.setBackground(drawable);
        chip.setTextColor(context.getResources().getColor(selected ? R.color.white : R.color.black));
    }

    static class ChipHolder extends RecyclerView.ViewHolder {
        final ItemProductChipBinding binding;

        ChipHolder(ItemProductChipBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
