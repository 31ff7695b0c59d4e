/*
 * Shows a list of SuperCategoryData as tappable rows and keeps the selection in the data objects,
 * so it survives view recycling. A tap clears the selected flag on every other row and sets it on
 * the tapped one. It then rebinds the whole list so the bold, theme-coloured styling moves to that
 * row, and only after that passes the category and its position to the listener. Binding reads
 * only the shared list, and the arrow shows when display_category_menu is "1".
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.table_views.category;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.R;

import java.util.List;

/** The side menu's category rows (and a tree level's sub-categories); an arrow marks rows with children. */
public class SuperCategoryAdapter extends RecyclerView.Adapter<SuperCategoryAdapter.CategoryHolder> {

    /**
     * Called after the selection flags are already rewritten, so the callee sees the new selected
     * state.
     */
    public interface SuperCategoryListener {
        void onCategoryClick(SuperCategoryData categoryData, int position);
    }

    private final Context context;
    /**
     * The caller's list itself is kept, not a copy, so the selected flags written on tap are
     * visible to whoever owns it.
     */
    private final List<SuperCategoryData> categories;
    private final SuperCategoryListener listener;

    public SuperCategoryAdapter(Context context, List<SuperCategoryData> categories, SuperCategoryListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CategoryHolder holder = new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dash_category_row, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at creation, because the
            // holder is reused for other rows. NO_POSITION means the row has no current place in
            // the adapter, so the tap is dropped.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            SuperCategoryData category = categories.get(position);
            // This compares by identity, so entries with equal contents are still told apart. For
            // example, tapping the third of five rows sets rows 0, 1, 3 and 4 to false and row 2
            // to true.
            for (SuperCategoryData data : categories) data.setSelected(data == category);
            // The whole list is refreshed because the row that lost the selection can sit
            // anywhere.
            notifyDataSetChanged();
            listener.onCategoryClick(category, position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        SuperCategoryData category = categories.get(position);
        holder.name.setText(category.getCategory_name());
        // Both the typeface and the colour are set on every bind, so a recycled holder drops the
        // bold style of a previously selected row.
        holder.name.setTypeface(null, category.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        holder.name.setTextColor(context.getResources().getColor(category.isSelected() ? R.color.App_theme_color : R.color.black));
        // Only the exact string "1" shows the arrow; any other value hides it.
        holder.arrow.setVisibility(category.getDisplay_category_menu().equals("1") ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView arrow;

        CategoryHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.categoryNameTv);
            arrow = itemView.findViewById(R.id.categoryArrowIv);
        }
    }
}
