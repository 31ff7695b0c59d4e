/*
 * Checks which view holder class a product list uses, identified by the simple class name of the
 * holder at adapter position 0. The first test flips the list's display toggle twice. It expects
 * the grid's span count and card holder to go from 2 with HalfVerticalHolder to 1 with
 * ProductViewHolder, and back. The second test opens the Card styles page from Home's last row and
 * walks every row. It expects eight numbered designs and then one template row, each checked by
 * its heading, its first holder and its item count.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.Products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.HomeFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.sub_collections.SubCollectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * B4: the list's grid/list toggle (ProductAdapter's card design of the settings, then its row design), and
 * the settings' "Card styles" page, linked from Home, showing each ProductAdapter card design and the
 * product template's card.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductListB4Test extends ListsTest {

    static String firstCard(RecyclerView products) {
        // findViewHolderForAdapterPosition yields null for a position that is not bound, so
        // position 0 must be on screen. Otherwise the call fails with a NullPointerException.
        return products.findViewHolderForAdapterPosition(0).getClass().getSimpleName();
    }

    @Test
    public void gridListToggleSwitchesTheCards() {
        AppDriver.tapText(AppDriver.fragment(d, HomeFragment.class).getView(), "Men");
        ProductFragment list = ListsKit.list(d);
        View toggle = list.getView().findViewById(R.id.displayType);
        RecyclerView products = ListsKit.products(list);
        assertEquals(2, ((GridLayoutManager) products.getLayoutManager()).getSpanCount());
        assertEquals("HalfVerticalHolder", firstCard(products));

        AppDriver.tap(toggle);
        // Fetched again after every toggle so that the checks read the list's current layout
        // manager and holders.
        products = ListsKit.products(list);
        assertEquals(1, ((GridLayoutManager) products.getLayoutManager()).getSpanCount());
        assertEquals("ProductViewHolder", firstCard(products));
        // Switching the layout keeps the same six products.
        assertEquals(6, products.getAdapter().getItemCount());
        assertTrue(ListsKit.shown(list).contains("Leather Belt"));

        AppDriver.tap(toggle);
        products = ListsKit.products(list);
        assertEquals(2, ((GridLayoutManager) products.getLayoutManager()).getSpanCount());
        assertEquals("HalfVerticalHolder", firstCard(products));
    }

    @Test
    public void cardStylesPageShowsEachDesign() {
        HomeFragment home = AppDriver.fragment(d, HomeFragment.class);
        RecyclerView homeRows = home.getView().findViewById(R.id.subCategoryRv);
        // The Card styles link sits in Home's last row. Scrolling there and settling binds that
        // row so tapText can find its text.
        homeRows.scrollToPosition(homeRows.getAdapter().getItemCount() - 1);
        AppDriver.settle();
        AppDriver.tapText(home.getView(), "Card styles");

        SubCollectionFragment page = ListsKit.top(d, SubCollectionFragment.class);
        assertEquals("Card styles", ListsKit.shown(page).get(0));
        RecyclerView rows = page.getView().findViewById(R.id.subCategoryRv);
        String[] holders = {"HalfVerticalHolder", "ProductTwoVerticalHolder", "ProductThreeVerticalHolder", "ProductFourVerticalHolder",
                "ProductFiveVerticalHolder", "ProductSixVerticalHolder", "ProductSevenVerticalHolder", "ProductEightVerticalHolder"};
        // One row per design plus the template row: 8 + 1 = 9.
        assertEquals(holders.length + 1, rows.getAdapter().getItemCount());
        // The loop uses <= so that it reaches index 8, the template row after the eight designs.
        for (int i = 0; i <= holders.length; i++) {
            // Each row is scrolled into view and settled before it is looked up, since only bound
            // positions have a view holder.
            rows.scrollToPosition(i);
            AppDriver.settle();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            List<String> shown = AppDriver.texts(row);
            RecyclerView cards = row.findViewById(R.id.sectionRv);
            if (i < holders.length) {
                // Headings count from 1: row 0 reads "Card design 1" and row 7 reads "Card design
                // 8".
                assertEquals("Card design " + (i + 1), shown.get(0));
                assertEquals(holders[i], firstCard(cards));
                assertEquals(2, ListsKit.titles(cards).size());
            } else {
                // The template card: the template's blocks, with its sale badge on the discounted tote.
                assertEquals("Template card", shown.get(0));
                assertEquals("CustomProdBlockHolder", firstCard(cards));
                assertTrue(shown.toString(), shown.contains("SALE") && shown.contains("ADD TO CART"));
                // The template section holds three products, against two in each design row.
                assertEquals(3, cards.getAdapter().getItemCount());
            }
        }
    }
}
