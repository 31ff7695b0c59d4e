/*
 * Each row shows a value's name, is colored and struck through by its availability, and shows a
 * check mark by its selected flag. A tap on an available value runs select() on the shared header
 * and value objects, redraws every row so the check mark moves, then calls the listener with the
 * header position and the tapped row's position. select is static and touches only the header and
 * its values, so it can be called without an adapter.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.Cart.OptionData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.CustomProdTempData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.OptionItemListener;
import com.ixlero.ownsdk.databinding.ItemPdpOptionBinding;

import java.util.ArrayList;

/**
 * The values of one option as a list (variant pop-up, option table). A sold-out value is greyed and
 * struck through and cannot be picked; picking a value marks it the header's choice, then tells the listener.
 */
public class ShopInnerOptionsAdapter extends RecyclerView.Adapter<ShopInnerOptionsAdapter.OptionHolder> {
    private final Activity activity;
    private final int headerPosition;
    private final OptionHeader optionHeader;
    /**
     * Not final, because setData can swap in another list.
     */
    private ArrayList<OptionData> optionDataArrayList;
    private final OptionItemListener listener;

    public ShopInnerOptionsAdapter(Activity activity, CustomProdTempData customProdTempData, ProductData productData, int headerPosition,
                                   OptionHeader optionHeader, ArrayList<OptionData> optionDataArrayList, OptionItemListener listener) {
        this.activity = activity;
        this.headerPosition = headerPosition;
        this.optionHeader = optionHeader;
        this.optionDataArrayList = optionDataArrayList;
        this.listener = listener;
    }

    /**
     * Replaces the list and redraws every row, with no per-item diff.
     */
    public void setData(ArrayList<OptionData> optionDataArrayList) {
        this.optionDataArrayList = optionDataArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionHolder(ItemPdpOptionBinding.inflate(LayoutInflater.from(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        OptionData optionData = optionDataArrayList.get(position);
        holder.binding.pdpOptionTv.setText(optionData.getName());
        // Available values use pdp_text, sold-out ones pdp_sold_out.
        holder.binding.pdpOptionTv.setTextColor(ContextCompat.getColor(activity, optionData.isAvailable() ? R.color.pdp_text : R.color.pdp_sold_out));
        int flags = holder.binding.pdpOptionTv.getPaintFlags();
        // The flag is set or cleared on each bind because recycled views keep their paint flags; a
        // view bound to a sold-out value and then to an available one would otherwise stay struck
        // through.
        holder.binding.pdpOptionTv.setPaintFlags(optionData.isAvailable() ? flags & ~Paint.STRIKE_THRU_TEXT_FLAG : flags | Paint.STRIKE_THRU_TEXT_FLAG);
        // INVISIBLE rather than GONE keeps the icon's space, so unselected rows take the same
        // room.
        holder.binding.pdpOptionCheckIv.setVisibility(optionData.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // Taps on sold-out values do nothing: no selection change and no listener call.
            if (!optionData.isAvailable()) return;
            select(optionHeader, optionData);
            // The whole list is redrawn because the row that was selected before changes too.
            notifyDataSetChanged();
            // The position is read at tap time, so it reflects where the row is now rather than
            // where it was bound.
            listener.onOption(headerPosition, optionHeader, optionData, holder.getAdapterPosition());
        });
    }

    /** Makes optionData the only chosen value of optionHeader. */
    public static void select(OptionHeader optionHeader, OptionData optionData) {
        // Clears every value in the header's own list, then marks the picked one: with S, M, L and
        // M selected, picking L leaves only L selected and sets lastSelection to "L".
        for (OptionData data : optionHeader.getOptionDataArrayList()) data.setSelected(false);
        optionData.setSelected(true);
        optionHeader.setLastSelection(optionData.getName());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return optionDataArrayList == null ? 0 : optionDataArrayList.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final ItemPdpOptionBinding binding;

        OptionHolder(ItemPdpOptionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
