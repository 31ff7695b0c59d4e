/*
 * Shows one row per OptionHeader: the header's name over a nested vertical list of its values
 * drawn by ShopInnerOptionsAdapter. The nested adapter is created on each bind, with the row's
 * position as headerPosition, and every row shares the one OptionItemListener, so a pick from any
 * row reaches it. customProdTempData and productData are only handed on to the nested adapters.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.CustomProdTempData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ShopInnerOptionsAdapter;
import com.ixlero.ownsdk.databinding.ItemPdpOptionRowBinding;

import java.util.ArrayList;

/** The product's options as a table: each option's name over its values (picked through the listener). */
public class OptionHeaderAdapter extends RecyclerView.Adapter<OptionHeaderAdapter.HeaderHolder> {
    private final Activity activity;
    private final CustomProdTempData customProdTempData;
    private final ProductData productData;
    private final ArrayList<OptionHeader> optionHeaderArrayList;
    private final OptionItemListener listener;

    public OptionHeaderAdapter(Activity activity, CustomProdTempData customProdTempData, ProductData productData,
                               ArrayList<OptionHeader> optionHeaderArrayList, OptionItemListener listener) {
        this.activity = activity;
        this.customProdTempData = customProdTempData;
        this.productData = productData;
        this.optionHeaderArrayList = optionHeaderArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public HeaderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached here; RecyclerView adds the row itself.
        return new HeaderHolder(ItemPdpOptionRowBinding.inflate(LayoutInflater.from(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HeaderHolder holder, int position) {
        OptionHeader optionHeader = optionHeaderArrayList.get(position);
        holder.binding.pdpOptionRowNameTv.setText(optionHeader.getHeaderName());
        // Holders are recycled across rows, so the layout manager and adapter are replaced on
        // every bind to show the bound header's values.
        holder.binding.pdpOptionRowRv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The nested adapter gets the same OptionHeader object, so its selection changes show in
        // this list's data; position lets the listener tell which option row was tapped.
        holder.binding.pdpOptionRowRv.setAdapter(new ShopInnerOptionsAdapter(activity, customProdTempData, productData, position,
                optionHeader, optionHeader.getOptionDataArrayList(), listener));
    }

    @Override
    public int getItemCount() {
        // A null header list shows no rows.
        return optionHeaderArrayList == null ? 0 : optionHeaderArrayList.size();
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        /**
         * Kept so binds reach the name text and nested list without looking views up.
         */
        final ItemPdpOptionRowBinding binding;

        HeaderHolder(ItemPdpOptionRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
