/*
 * Exercises the product list's controls against fixed catalogue data: sort through the popup the
 * sort icon opens, the filter drawer's Apply and Reset, the tag strip of a grouped list, and the
 * row of category chips. Each test reaches its list by tapping through the dashboard. It then
 * reads the visible titles in order after every action, so each expected list encodes both which
 * products match and their order. The newArrivals and sort helpers are shared with
 * ProductListRulesTest.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.Products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.HomeFragment;
import com.ixlero.ownsdk.UI.Dashboard.category.NavCategoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

/** B3: sort, the filter drawer's apply and reset, the filter tags of a grouped list, and the category chips. */
@RunWith(RobolectricTestRunner.class)
public class ProductListB3Test extends ListsTest {

    /** The New Arrivals collection from the Categories tab: no chips, so its own filters show. */
    static ProductFragment newArrivals(DashboardActivity d) {
        // Switches to the Categories tab first, because the New Arrivals entry is looked up inside
        // NavCategoryFragment's view.
        AppDriver.tab(d, "Categories");
        AppDriver.tapText(AppDriver.fragment(d, NavCategoryFragment.class).getView(), "New Arrivals");
        return ListsKit.list(d);
    }

    static void sort(ProductFragment list, String option) {
        // The sort options live in a popup window, not in the list's view. They are reached
        // through Robolectric's latest popup of the application once the icon tap has opened it.
        AppDriver.tap(list.getView().findViewById(R.id.sortIcon));
        AppDriver.tapText(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), option);
    }

    @Test
    public void sortReordersTheList() {
        ProductFragment list = newArrivals(d);
        View root = list.getView();
        // This is the default order before any sort. Each later assertion checks the same four
        // titles rearranged, so a sort changes order only, never the count.
        assertEquals(Arrays.asList("Aviator Sunglasses", "Linen Summer Kurta", "Minimal Steel Watch", "Classic Cotton Tee"), ListsKit.titles(root));
        sort(list, "Price, low to high");
        assertEquals(Arrays.asList("Classic Cotton Tee", "Aviator Sunglasses", "Linen Summer Kurta", "Minimal Steel Watch"), ListsKit.titles(root));
        sort(list, "Alphabetically, Z-A");
        assertEquals(Arrays.asList("Minimal Steel Watch", "Linen Summer Kurta", "Classic Cotton Tee", "Aviator Sunglasses"), ListsKit.titles(root));
    }

    @Test
    public void filterDrawerAppliesAndResets() {
        ProductFragment list = newArrivals(d);
        View root = list.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.filterIcon).getVisibility());
        AppDriver.tap(root.findViewById(R.id.filterIcon));
        // Runs ListsKit.frames before filterRv is read, so the drawer's rows can be found when
        // they are tapped.
        ListsKit.frames(d);
        View drawer = root.findViewById(R.id.filterRv);
        // The leading spaces belong to the filter rows' displayed text, and tapText has to match
        // them exactly.
        AppDriver.tapText(drawer, "    Rs. 3125 - 6250");
        AppDriver.tapText(root, "Apply");
        // Only two of the four New Arrivals fall in this price band.
        assertEquals(Arrays.asList("Aviator Sunglasses", "Linen Summer Kurta"), ListsKit.titles(root));

        // A product type ticked as well narrows the price band's products further.
        AppDriver.tap(root.findViewById(R.id.filterIcon));
        // The earlier price tick stays set, so ticking Kurtas as well leaves the intersection of
        // both: one kurta.
        AppDriver.tapText(drawer, "    Kurtas");
        AppDriver.tapText(root, "Apply");
        assertEquals(Arrays.asList("Linen Summer Kurta"), ListsKit.titles(root));

        AppDriver.tap(root.findViewById(R.id.filterIcon));
        // Reset brings back all four products and keeps the options listed in the drawer.
        AppDriver.tapText(root, "Reset");
        assertEquals(4, ListsKit.titles(root).size());
        assertTrue(AppDriver.texts(drawer).contains("    Kurtas"));
    }

    @Test
    public void filterTagsJumpToTheirGroup() {
        AppDriver.tapText(AppDriver.fragment(d, HomeFragment.class).getView(), "Accessories");
        ProductFragment list = ListsKit.list(d);
        View root = list.getView();
        // Accessories lists its sub-collections, Men and Women, as groups with a tag each.
        assertEquals(Arrays.asList("Men", "Women"), AppDriver.texts(root.findViewById(R.id.filterTagsRv)));
        // Holds one row per group, here two: Men and Women.
        RecyclerView main = root.findViewById(R.id.mainProductRv);
        assertEquals(2, main.getAdapter().getItemCount());
        AppDriver.tapText(root.findViewById(R.id.filterTagsRv), "Women");
        // A tag tap scrolls main so that its group's row is the first visible one: Women at
        // position 1, then Men back at 0.
        assertEquals(1, ((LinearLayoutManager) main.getLayoutManager()).findFirstVisibleItemPosition());
        // getChildAt(0) is the first attached child, which after the jump is the Women group's
        // row.
        assertTrue(AppDriver.texts(main.getChildAt(0)).contains("Women"));
        AppDriver.tapText(root.findViewById(R.id.filterTagsRv), "Men");
        assertEquals(0, ((LinearLayoutManager) main.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void categoryChipSwitchesTheCollection() {
        AppDriver.tapText(AppDriver.fragment(d, HomeFragment.class).getView(), "Men");
        ProductFragment list = ListsKit.list(d);
        View root = list.getView();
        // The chip row lists all four collections, including the one already open.
        assertEquals(Arrays.asList("Men", "Women", "Accessories", "New Arrivals"), AppDriver.texts(root.findViewById(R.id.searchCategoryRv)));
        AppDriver.tapText(root.findViewById(R.id.searchCategoryRv), "Women");
        // After a chip tap, the first shown text becomes the new collection's name, and the titles
        // become Women's six products.
        assertEquals("Women", ListsKit.shown(list).get(0));
        assertEquals(Arrays.asList("Linen Summer Kurta", "Printed Lawn Dupatta", "Classic Cotton Tee", "Canvas Tote Bag",
                "Aviator Sunglasses", "Wool Beanie"), ListsKit.titles(root));
    }
}
