/*
 * Drives the search path that starts at Home's search bar. The search helper types into the search
 * screen's query field, taps its go button and returns the product list that follows. Both tests
 * then check that list by its shown texts, its adapter's item count and the visibility of the
 * no-products text. The first test searches twice, pressing back in between, so the helper expects
 * a search screen to be on top each time it runs.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.Products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.CategorySearch.CategorySearchFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** B2: Home's search bar opens the search screen; typed text finds products by their title. */
@RunWith(RobolectricTestRunner.class)
public class ProductListB2Test extends ListsTest {

    /**
     * Expects a CategorySearchFragment to be open already. ProductListRulesTest reuses it after
     * opening the search screen the same way, by tapping "Search products" on Home.
     */
    static ProductFragment search(DashboardActivity d, String text) {
        CategorySearchFragment screen = ListsKit.top(d, CategorySearchFragment.class);
        ((EditText) screen.getView().findViewById(R.id.searchQueryEt)).setText(text);
        AppDriver.tap(screen.getView().findViewById(R.id.searchGoTv));
        return ListsKit.list(d);
    }

    @Test
    public void typedTextFindsProductsByTitle() {
        AppDriver.tapText(AppDriver.fragment(d, HomeFragment.class).getView(), "Search products");
        ProductFragment list = search(d, "aviator");
        List<String> shown = ListsKit.shown(list);
        // The list's first shown text is the query itself, e.g. "aviator", ahead of the matching
        // product titles.
        assertEquals("aviator", shown.get(0));
        assertTrue(shown.toString(), shown.contains("Aviator Sunglasses"));
        assertEquals(1, ListsKit.products(list).getAdapter().getItemCount());

        // Back on the search screen, two words find the product whose title holds both.
        d.onBackPressed();
        // Settles after back so that search finds the search screen on top again.
        AppDriver.settle();
        list = search(d, "linen kurta");
        assertTrue(ListsKit.shown(list).contains("Linen Summer Kurta"));
        assertEquals(1, ListsKit.products(list).getAdapter().getItemCount());
        assertEquals(View.GONE, list.getView().findViewById(R.id.noProdTv).getVisibility());
    }

    @Test
    public void textMatchingNothingShowsTheEmptyList() {
        AppDriver.tapText(AppDriver.fragment(d, HomeFragment.class).getView(), "Search products");
        ProductFragment list = search(d, "tuxedo");
        assertEquals(0, ListsKit.products(list).getAdapter().getItemCount());
        // With zero items the no-products text turns VISIBLE, the counterpart of the GONE checked
        // after a hit in the test above.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.noProdTv).getVisibility());
    }
}
