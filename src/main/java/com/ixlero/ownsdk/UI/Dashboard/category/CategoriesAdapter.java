/*
 * The design string given at construction picks one row type for all items. "grid" gives tiles
 * with a name and an image loaded through Glide; any other value gives list rows. A list row shows
 * an arrow when the category has children, turned 180 degrees when its selected flag is set, and
 * then inflates one nested row per child into its inner container. The adapter never changes
 * selection itself but only reports taps through the listener. A new expansion state appears only
 * after the caller changes the flags and calls setData.
 */
package com.ixlero.ownsdk.UI.Dashboard.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.databinding.ItemCategoryGridBinding;
import com.ixlero.ownsdk.databinding.ItemCategoryListBinding;
import com.ixlero.ownsdk.databinding.ItemInnerCategoryBinding;

import java.util.ArrayList;

/**
 * The categories of one menu level: image tiles in the "grid" design, rows in the "list" design. A
 * selected list row with children shows them beneath it; their taps go to onInnerCategory.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Read only in onCreateViewHolder, so it fixes the holder type for the adapter's lifetime.
     */
    String tableDesign;
    ArrayList<SuperCategoryData> categoryDataArrayList;
    CategoryListener listener;

    public CategoriesAdapter(Context context, String tableDesign, ArrayList<SuperCategoryData> categoryDataArrayList, CategoryListener listener) {
        this.context = context;
        this.tableDesign = tableDesign;
        this.categoryDataArrayList = categoryDataArrayList;
        this.listener = listener;
    }

    public void setData(ArrayList<SuperCategoryData> categoryDataArrayList) {
        this.categoryDataArrayList = categoryDataArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categoryDataArrayList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (tableDesign.equals("grid")) {
            return new GridHolder(ItemCategoryGridBinding.inflate(inflater, parent, false));
        }
        return new ListHolder(ItemCategoryListBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SuperCategoryData data = categoryDataArrayList.get(position);
        if (holder instanceof GridHolder) {
            ItemCategoryGridBinding b = ((GridHolder) holder).binding;
            b.getRoot().setOnClickListener(v -> listener.onCategory(data, holder.getAdapterPosition()));
            b.categoryNameTv.setText(data.getCategory_name());
            Glide.with(b.categoryIv).load(data.getCategory_image()).placeholder(R.drawable.pages_placeholder).into(b.categoryIv);
            return;
        }
        ItemCategoryListBinding b = ((ListHolder) holder).binding;
        b.categoryNameTv.setText(data.getCategory_name());
        boolean children = data.getCategoryDataArrayList().size() > 0;
        // INVISIBLE rather than GONE keeps the arrow's space, so the row layout stays the same
        // whether or not a category has children.
        b.categoryArrowIv.setVisibility(children ? View.VISIBLE : View.INVISIBLE);
        b.categoryArrowIv.setRotation(data.isSelected() ? 180 : 0);
        b.categoryRowLl.setOnClickListener(v -> listener.onCategory(data, holder.getAdapterPosition()));
        // The inner container is cleared on every bind because rows are recycled. Without this,
        // children of a category bound earlier would stay or pile up.
        b.innerCategoryLl.removeAllViews();
        b.innerCategoryLl.setVisibility(children && data.isSelected() ? View.VISIBLE : View.GONE);
        if (children && data.isSelected()) {
            for (int i = 0; i < data.getCategoryDataArrayList().size(); i++) {
                SuperCategoryData inner = data.getCategoryDataArrayList().get(i);
                // Copied into an effectively final local so each lambda captures its own index.
                // For example, the third child reports position 2, its index among its siblings,
                // not an adapter position.
                int innerPosition = i;
                ItemInnerCategoryBinding row = ItemInnerCategoryBinding.inflate(LayoutInflater.from(context), b.innerCategoryLl, false);
                row.innerCategoryTv.setText(inner.getCategory_name());
                row.getRoot().setOnClickListener(v -> listener.onInnerCategory(inner, innerPosition));
                b.innerCategoryLl.addView(row.getRoot());
            }
        }
    }

    static class GridHolder extends RecyclerView.ViewHolder {
        ItemCategoryGridBinding binding;

        GridHolder(ItemCategoryGridBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    static class ListHolder extends RecyclerView.ViewHolder {
        ItemCategoryListBinding binding;

        ListHolder(ItemCategoryListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
