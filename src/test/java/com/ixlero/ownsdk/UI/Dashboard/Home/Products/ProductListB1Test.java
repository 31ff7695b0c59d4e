/*
 * Tests that product lists open from Home's category tiles and from the Categories tab, and that a
 * collection list pages on scroll. ListsTest starts each test with a fresh app and an empty device
 * cart, and takes the screens off the event bus afterwards. ListsKit finds the list on top and its
 * inner row of products. Paging is checked through the inner list's item count, once before and
 * once after the outer list is flung to its end.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.Products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.HomeFragment;
import com.ixlero.ownsdk.UI.Dashboard.category.NavCategoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** B1: a collection list opened from Home's category tile pages on scroll; the Categories tab's opens too. */
@RunWith(RobolectricTestRunner.class)
public class ProductListB1Test extends ListsTest {

    @Test
    public void collectionListPagesOnScroll() {
        AppDriver.tapText(AppDriver.fragment(d, HomeFragment.class).getView(), "Men");
        ProductFragment list = ListsKit.list(d);
        List<String> shown = ListsKit.shown(list);
        // A list's first text is its collection title.
        assertEquals("Men", shown.get(0));
        assertTrue(shown.toString(), shown.contains("Classic Cotton Tee") && shown.contains("Leather Belt"));
        // A page holds six products; the collection's seventh comes with the next page.
        assertEquals(6, ListsKit.products(list).getAdapter().getItemCount());
        assertFalse(shown.contains("Minimal Steel Watch"));

        // Flinging the outer list to its end asks for the next page. flingToEnd settles the looper
        // so the answer arrives before the count is taken.
        ListsKit.flingToEnd(list.getView().findViewById(R.id.mainProductRv));
        RecyclerView products = ListsKit.products(list);
        // Six from the first page plus one from the next make 7.
        assertEquals(7, products.getAdapter().getItemCount());
        assertTrue(ListsKit.shown(list).contains("Minimal Steel Watch"));
    }

    @Test
    public void collectionListOpensFromTheCategoriesTab() {
        AppDriver.tab(d, "Categories");
        AppDriver.tapText(AppDriver.fragment(d, NavCategoryFragment.class).getView(), "Sale");
        ProductFragment list = ListsKit.list(d);
        List<String> shown = ListsKit.shown(list);
        assertEquals("Sale", shown.get(0));
        assertTrue(shown.toString(), shown.contains("Knitted Wool Sweater") && shown.contains("Canvas Tote Bag"));
        // Sale holds two products, fewer than a page of six, so both arrive together.
        assertEquals(2, ListsKit.products(list).getAdapter().getItemCount());
    }
}
