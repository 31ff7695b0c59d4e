/*
 * Builds the side drawer list from navigation items plus, when Constants holds super categories,
 * one extra row hosting a nested RecyclerView of them. Adapter positions are mapped around that
 * extra row: categoriesPosition puts it at 0 or after the last item, and itemIndex shifts later
 * positions down by one. Category presence and display order are read from Constants on each call,
 * so a change to either needs a data-set notification. Item taps go to NavigationListener with the
 * item and its index in items; category taps reach the SuperCategoryListener through
 * SuperCategoryAdapter.
 */
package com.ixlero.ownsdk.UI.Dashboard.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.NavigationData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.category.SuperCategoryAdapter;
import com.ixlero.ownsdk.Utils.Constants;

import java.util.List;

/**
 * The side menu list: the settings' menu items plus one block with the drawer categories, placed first
 * when display_order is "categories_first" and last otherwise.
 */
public class NavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface NavigationListener {
        void onNavigate(NavigationData navigationData, int position);
    }

    /**
     * View types: the single nested category block and a plain navigation row.
     */
    private static final int CATEGORIES = 0, ITEM = 1;
    private final Context context;
    private final int sideDrawerTabDesign;
    private final NavigationListener navigationListener;
    private final SuperCategoryAdapter.SuperCategoryListener categoryListener;
    private List<NavigationData> items;

    public NavigationAdapter(Context context, int sideDrawerTabDesign, List<NavigationData> items,
                             NavigationListener navigationListener, SuperCategoryAdapter.SuperCategoryListener categoryListener) {
        this.context = context;
        this.sideDrawerTabDesign = sideDrawerTabDesign;
        this.items = items;
        this.navigationListener = navigationListener;
        this.categoryListener = categoryListener;
    }

    public void setData(List<NavigationData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private boolean hasCategories() {
        return !Constants.getSuperCategoryDataArrayList().isEmpty();
    }

    private int categoriesPosition() {
        // At 0 the categories come before every item; otherwise their position is items.size(),
        // one past the last item.
        return Constants.display_order.equals("categories_first") ? 0 : items.size();
    }

    /**
     * With 3 items and categories first, positions 1, 2 and 3 map to items 0, 1 and 2. With
     * categories last, the block sits at 3 and positions 0 to 2 map unchanged.
     */
    private int itemIndex(int position) {
        return hasCategories() && position > categoriesPosition() ? position - 1 : position;
    }

    @Override
    public int getItemViewType(int position) {
        return hasCategories() && position == categoriesPosition() ? CATEGORIES : ITEM;
    }

    @Override
    public int getItemCount() {
        // One extra row for the category block, only when categories exist.
        return items.size() + (hasCategories() ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == CATEGORIES) {
            // The root of dash_nav_categories must be a RecyclerView for this cast. Nested
            // scrolling is off so the inner list moves with the drawer list instead of scrolling
            // on its own.
            RecyclerView list = (RecyclerView) inflater.inflate(R.layout.dash_nav_categories, parent, false);
            list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            list.setNestedScrollingEnabled(false);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(list) {
            };
        }
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(inflater.inflate(R.layout.dash_nav_row, parent, false)) {
        };
        // Set once when the holder is created; the position is read at tap time so it stays right
        // after rebinding. NO_POSITION means the row is being removed, so the tap is ignored.
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            int index = itemIndex(position);
            navigationListener.onNavigate(items.get(index), index);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == CATEGORIES) {
            ((RecyclerView) holder.itemView).setAdapter(new SuperCategoryAdapter(context, Constants.getSuperCategoryDataArrayList(), categoryListener));
            return;
        }
        NavigationData item = items.get(itemIndex(position));
        TextView name = holder.itemView.findViewById(R.id.navNameTv);
        name.setText(item.getNavigation_name());
        name.setTypeface(null, item.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        // The marker defaults to the app theme colour; a non-empty primary_color in the side_bar
        // settings object overrides it.
        int marker = context.getResources().getColor(R.color.App_theme_color);
        if (Constants.side_bar != null && !Constants.side_bar.optString("primary_color").isEmpty()) {
            marker = Color.parseColor(Constants.side_bar.optString("primary_color"));
        }
        View mark = holder.itemView.findViewById(R.id.navMarkView);
        mark.setBackgroundColor(marker);
        // INVISIBLE rather than GONE keeps the marker's space in the layout for unselected rows.
        mark.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        // Design 2 lists the items as separated rows.
        holder.itemView.findViewById(R.id.navDividerView).setVisibility(sideDrawerTabDesign == 2 ? View.VISIBLE : View.GONE);
    }
}
