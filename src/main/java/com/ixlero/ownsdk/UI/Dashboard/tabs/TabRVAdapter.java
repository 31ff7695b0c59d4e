/*
 * Draws the dashboard's bottom tabs from TabModel items whose selected flags alone record the
 * selection. Taps reach the host through TabClick, with a first tap on a tab kept apart from a tap
 * on the tab already selected. Colours come from the app's JSON settings, with colour resources as
 * fallbacks. The cart cell, the tab with id "3", moves the badge and the floating cart icon found
 * in the same window each time it is laid out.
 */
package com.ixlero.ownsdk.UI.Dashboard.tabs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.TabModel;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.Utils.Constants;

import org.json.JSONObject;

import java.util.List;

/**
 * The bottom tab bar: one cell per settings tab, the selected one (the models' selected flag) tinted.
 * It also keeps the footer's cart badge (and, in menu design 3, the floating cart icon) over the cart tab.
 */
public class TabRVAdapter extends RecyclerView.Adapter<TabRVAdapter.TabHolder> {

    public interface TabClick {
        void onTabClick(TabModel tabModel, int position);

        void onAlreadyTabSelected(TabModel tabModel, int position);
    }

    private final Context context;
    private final int menuDesign;
    private final TabClick tabClick;
    private List<TabModel> tabs;

    public TabRVAdapter(Context context, int menuDesign, List<TabModel> tabs, int selected, TabClick tabClick) {
        this.context = context;
        this.menuDesign = menuDesign;
        this.tabs = tabs;
        this.tabClick = tabClick;
        // The given index applies only when no model arrives selected; an out-of-range index
        // leaves every tab unselected.
        if (selectedIndex() < 0 && selected >= 0 && selected < tabs.size()) tabs.get(selected).setSelected(true);
    }

    /** The selected tab's name, e.g. "Home"; "" when none is selected. */
    public String getSelected() {
        int index = selectedIndex();
        return index < 0 ? "" : tabs.get(index).getTab_name();
    }

    /**
     * Clears every other flag so just one tab is selected; a position outside the list clears them
     * all.
     */
    public void setSelection(int position) {
        for (int i = 0; i < tabs.size(); i++) tabs.get(i).setSelected(i == position);
        notifyDataSetChanged();
    }

    /**
     * The new list's own selected flags are kept as they are; no default index is applied as in
     * the constructor.
     */
    public void setData(List<TabModel> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    private int selectedIndex() {
        // If several models are flagged, the first one counts.
        for (int i = 0; i < tabs.size(); i++) if (tabs.get(i).isSelected()) return i;
        return -1;
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TabHolder holder = new TabHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dash_tab_row, parent, false));
        // The listener is set once per holder and reads the position at tap time, so a recycled
        // holder reports the tab it shows now.
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // NO_POSITION comes up while the item is being removed or the list rebuilt; such taps
            // are ignored.
            if (position == RecyclerView.NO_POSITION) return;
            TabModel tab = tabs.get(position);
            if (tab.isSelected()) tabClick.onAlreadyTabSelected(tab, position);
            else tabClick.onTabClick(tab, position);
        });
        // This runs after every layout of the cell, so the badge follows the cart cell when the
        // cell's size or place changes.
        holder.itemView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && tabs.get(position).getTab_id().equals("3")) placeCartExtras(v);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        TabModel tab = tabs.get(position);
        // Selected tabs use general.button_background and others footer.settings.icon_color; each
        // falls back to a colour resource when the key is missing or invalid.
        int colour = tab.isSelected()
                ? color(Constants.app_colors == null ? null : Constants.app_colors.optJSONObject("general"), "button_background", R.color.App_theme_color)
                : color(footerSettings(), "icon_color", R.color.dash_tab_inactive);
        holder.name.setText(tab.getTab_name());
        holder.name.setTextColor(colour);
        holder.icon.setColorFilter(colour);
        // Menu design 3 draws the cart tab as the floating circle instead.
        int shown = menuDesign == 3 && tab.getTab_id().equals("3") ? View.INVISIBLE : View.VISIBLE;
        // INVISIBLE rather than GONE keeps the cell's space, so the floating cart icon can sit
        // over the cell.
        holder.name.setVisibility(shown);
        holder.icon.setVisibility(shown);
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    /** Centres the badge's left edge and the design-3 cart icon on the cart cell. */
    private void placeCartExtras(View cell) {
        // Both views are looked up from the window's root view; if either is absent, nothing
        // moves.
        View badge = cell.getRootView().findViewById(R.id.cartDashQuantity);
        View cartIcon = cell.getRootView().findViewById(R.id.tabSelectIV);
        if (badge == null || cartIcon == null) return;
        int[] cellAt = new int[2], parentAt = new int[2];
        cell.getLocationInWindow(cellAt);
        ((View) badge.getParent()).getLocationInWindow(parentAt);
        // The cell's centre in the coordinates of the badge's parent: a cell at window x 400 and
        // 200 wide, with the parent at 0, gives 500.
        float centre = cellAt[0] - parentAt[0] + cell.getWidth() / 2f;
        badge.setX(centre);
        // The icon is moved left by half its layout width to centre it, e.g. 120 wide gives 440.
        cartIcon.setX(centre - cartIcon.getLayoutParams().width / 2f);
        // Outside design 3 the icon is hidden even though it has just been positioned.
        cartIcon.setVisibility(menuDesign == 3 ? View.VISIBLE : View.GONE);
    }

    private static JSONObject footerSettings() {
        // Null when app_json, its footer or the footer's settings is absent, which makes color use
        // its fallback.
        JSONObject footer = Constants.app_json == null ? null : Constants.app_json.optJSONObject("footer");
        return footer == null ? null : footer.optJSONObject("settings");
    }

    /**
     * A non-empty value is parsed as a colour; one Color.parseColor rejects is logged and the
     * fallback resource is used.
     */
    private int color(JSONObject object, String key, int fallback) {
        try {
            if (object != null && !object.optString(key).isEmpty()) return Color.parseColor(object.optString(key));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return context.getResources().getColor(fallback);
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        TabHolder(View itemView) {
            super(itemView);
            // The icon and name views are looked up once per holder, not on every bind.
            icon = itemView.findViewById(R.id.tabIconIv);
            name = itemView.findViewById(R.id.tabNameTv);
        }
    }
}
