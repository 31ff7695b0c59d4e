/*
 * Shows one level of a category tree as a SuperCategoryAdapter list, titled with the parent
 * category's name and coloured from the side bar settings in Constants. Constants.treeCount counts
 * open levels: each new fragment adds one, and the back arrow pops the level and subtracts one
 * without going below zero. Children come from the category's cached list, parsed from its menu
 * identifier JSON when that list is empty. A tapped child with children posts TreeCategoryScreen
 * for the next level. A plain child closes the menu and posts an event by its type, carrying the
 * current tab name where the event takes one.
 */
package com.ixlero.ownsdk.UI.Dashboard;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Data.TabModel;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.category.SuperCategoryAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.DashTreeCategoryBinding;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the side menu's category tree, shown over the menu list: the category's children.
 * A child with children of its own opens the next level (TreeCategoryScreen); any other child closes
 * the menus and is opened in the current tab, like the menu's own categories.
 */
public class TreeCategoryFragment extends Fragment implements SuperCategoryAdapter.SuperCategoryListener {
    private final SuperCategoryData category;
    /**
     * Only the value 2 copies the side bar header colours into this level's header.
     */
    private final int sideDrawerTabDesign;

    public TreeCategoryFragment(SuperCategoryData category, int sideDrawerTabDesign) {
        this.category = category;
        this.sideDrawerTabDesign = sideDrawerTabDesign;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counted in onCreate, not onCreateView, so a view rebuilt when returning through the back
        // stack doesn't count the level twice.
        Constants.treeCount++;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DashTreeCategoryBinding binding = DashTreeCategoryBinding.inflate(inflater, container, false);
        binding.treeTitleTv.setText(category.getCategory_name());
        if (Constants.side_bar != null) {
            // An empty string means the colour isn't set; set values go to Color.parseColor, which
            // expects a form such as "#RRGGBB".
            String header = Constants.side_bar.optString("primary_color"), text = Constants.side_bar.optString("primary_text_color");
            String list = Constants.side_bar.optString("secondary_color");
            // Design 2 carries the coloured menu header into the tree.
            if (sideDrawerTabDesign == 2 && !header.isEmpty() && !text.isEmpty()) {
                binding.treeHeaderLl.setBackgroundColor(Color.parseColor(header));
                binding.treeTitleTv.setTextColor(Color.parseColor(text));
                binding.treeBackIv.setColorFilter(Color.parseColor(text));
            }
            // The list background follows secondary_color on every design, not only design 2.
            if (!list.isEmpty()) binding.getRoot().setBackgroundColor(Color.parseColor(list));
        }
        binding.treeBackIv.setOnClickListener(v -> {
            getParentFragmentManager().popBackStack();
            // The guard keeps the shared count from dropping below zero.
            if (Constants.treeCount > 0) Constants.treeCount--;
        });
        binding.treeRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // children() may parse the category's menu JSON here on first display.
        binding.treeRv.setAdapter(new SuperCategoryAdapter(getContext(), children(category), this));
        return binding.getRoot();
    }

    /** The children parsed from the category's menu JSON, unless the caller already parsed them. */
    private static List<SuperCategoryData> children(SuperCategoryData data) {
        // Parses only when no children are cached and display_category_menu is "1", and stores the
        // result on the category so later calls reuse it. If the JSON fails, the trace is printed
        // and the list stays empty.
        if (data.getCategoryDataArrayList().isEmpty() && data.getDisplay_category_menu().equals("1")) {
            try {
                data.categoryDataArrayList = new ArrayList<>(Constants.parseCategories(new JSONObject(data.getMenu_identifier())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data.getCategoryDataArrayList();
    }

    @Override
    public void onCategoryClick(SuperCategoryData child, int position) {
        // A child of type "none" whose menu flag is "0" ignores the tap.
        if (child.getType().equals("none") && child.getDisplay_category_menu().equals("0")) return;
        // children() may parse and cache the child's list here, so the next level finds it already
        // filled.
        if (!children(child).isEmpty()) {
            GlobalBus.getBus().post(new Event.TreeCategoryScreen(child, "TreeCategoryScreen"));
            return;
        }
        if (Constants.slidingRootNav != null && Constants.slidingRootNav.isMenuOpened()) Constants.slidingRootNav.closeMenu();
        // CloseMenu is posted even when the sliding menu was already closed.
        GlobalBus.getBus().post(new Event.CloseMenu(true));
        // Policy, URL and store pages open as web content, products open by id, and any other type
        // goes to DashToHome with the category.
        switch (child.getType()) {
            case "policy":
            case "url":
            case "store_page":
                GlobalBus.getBus().post(new Event.UrlContent(child));
                break;
            case "product":
                GlobalBus.getBus().post(new Event.ProductToScreen(child.getProduct_id(), currentTab()));
                break;
            default:
                GlobalBus.getBus().post(new Event.DashToHome(child, currentTab()));
                break;
        }
    }

    /** The name of the tab the pager shows. */
    private static String currentTab() {
        List<TabModel> tabs = Constants.getTabModelArrayList();
        // Falls back to "Home" when the pager index is out of range, for example viewPagerCount 3
        // with three tabs.
        return Constants.viewPagerCount >= 0 && Constants.viewPagerCount < tabs.size() ? tabs.get(Constants.viewPagerCount).getTab_name() : "Home";
    }
}
