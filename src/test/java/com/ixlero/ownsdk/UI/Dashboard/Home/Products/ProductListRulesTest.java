/*
 * Checks the list behaviours the other tests build on, each against fixed catalogue counts. The
 * Men list grows to seven products and stops there however often it is flung to the end. A grouped
 * list's Men group loads its next page only through its own Load more button. A search list keeps
 * its query when it is sorted and filtered. New Arrivals sorts by date and by best selling. A
 * sold-out card neither creates a cart nor opens the product page. It reuses search, sort and
 * newArrivals from ProductListB2Test and ProductListB3Test.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.Products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.HomeFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;
import com.ixlero.ownsdk.Utils.UserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules the lists rest on: paging's end, a group's own "Load more", a search list's filters and sorts, a sold-out card. */
@RunWith(RobolectricTestRunner.class)
public class ProductListRulesTest extends ListsTest {

    @Test
    public void pagingStopsAtTheLastPage() {
        AppDriver.tapText(AppDriver.fragment(d, HomeFragment.class).getView(), "Men");
        ProductFragment list = ListsKit.list(d);
        RecyclerView main = list.getView().findViewById(R.id.mainProductRv);
        // The first fling to the end loads the next page and takes the count to 7;
        // ProductListB4Test sees 6 before any paging.
        ListsKit.flingToEnd(main);
        assertEquals(7, ListsKit.products(list).getAdapter().getItemCount());
        // Two more flings past the last page must add no items and leave the loading spinner GONE.
        ListsKit.flingToEnd(main);
        ListsKit.flingToEnd(main);
        assertEquals(7, ListsKit.products(list).getAdapter().getItemCount());
        assertEquals(View.GONE, list.getView().findViewById(R.id.spinnerLoading).getVisibility());
    }

    @Test
    public void groupLoadsItsNextPageByItsOwnButton() {
        AppDriver.tapText(AppDriver.fragment(d, HomeFragment.class).getView(), "Accessories");
        ProductFragment list = ListsKit.list(d);
        RecyclerView main = list.getView().findViewById(R.id.mainProductRv);
        View men = main.getChildAt(0);
        // Inside the group's own row: six products on its first page, and seven after its Load
        // more is tapped.
        assertEquals(6, ((RecyclerView) men.findViewById(R.id.productsRv)).getAdapter().getItemCount());
        AppDriver.tap(men.findViewById(R.id.loadMoreTv));
        // The row is read again after the tap, since the child at 0 may have been rebound.
        men = main.getChildAt(0);
        assertEquals(7, ((RecyclerView) men.findViewById(R.id.productsRv)).getAdapter().getItemCount());
        assertTrue(ListsKit.titles(men).contains("Minimal Steel Watch"));
        // The button hides once the group has no further page.
        assertEquals(View.GONE, men.findViewById(R.id.loadMoreTv).getVisibility());
    }

    @Test
    public void searchListKeepsItsTextUnderFiltersAndSorts() {
        AppDriver.tapText(AppDriver.fragment(d, HomeFragment.class).getView(), "Search products");
        // The search screen must already be open. Here "shirt" matches the tee and the Oxford
        // shirt.
        ProductFragment list = ProductListB2Test.search(d, "shirt");
        View root = list.getView();
        assertEquals(Arrays.asList("Classic Cotton Tee", "Slim Fit Oxford Shirt"), ListsKit.titles(root));
        ProductListB3Test.sort(list, "Price, high to low");
        assertEquals(Arrays.asList("Slim Fit Oxford Shirt", "Classic Cotton Tee"), ListsKit.titles(root));
        ProductListB3Test.sort(list, "Date, old to new");
        // The date sort keeps the same two products, so the query still limits the list and only
        // the order is checked.
        assertEquals(Arrays.asList("Slim Fit Oxford Shirt", "Classic Cotton Tee"), ListsKit.titles(root));

        AppDriver.tap(root.findViewById(R.id.filterIcon));
        ListsKit.frames(d);
        AppDriver.tapText(root.findViewById(R.id.filterRv), "    T-Shirts");
        AppDriver.tapText(root, "Apply");
        // The filter applies on top of the query: T-Shirts leaves only the tee.
        assertEquals(Arrays.asList("Classic Cotton Tee"), ListsKit.titles(root));
    }

    @Test
    public void collectionSortsByDate() {
        ProductFragment list = ProductListB3Test.newArrivals(d);
        ProductListB3Test.sort(list, "Date, old to new");
        assertEquals(Arrays.asList("Classic Cotton Tee", "Minimal Steel Watch", "Linen Summer Kurta", "Aviator Sunglasses"), ListsKit.titles(list.getView()));
        ProductListB3Test.sort(list, "Best selling");
        assertEquals(Arrays.asList("Classic Cotton Tee", "Linen Summer Kurta", "Aviator Sunglasses", "Minimal Steel Watch"), ListsKit.titles(list.getView()));
    }

    @Test
    public void soldOutCardAddsNothing() throws Exception {
        AppDriver.tapText(AppDriver.fragment(d, HomeFragment.class).getView(), "Women");
        View list = ListsKit.list(d).getView();
        View beanie = ListsKit.card(list, "Wool Beanie");
        AppDriver.tapText(beanie, "SOLD OUT");
        // No cart was created at all, the store cart is empty, and the test expects ListsKit.top
        // to yield null because no product page opened.
        assertNull(UserHelper.getShopifyCart());
        assertTrue(ListsKit.storeCart().isEmpty());
        assertNull(ListsKit.top(d, ProductPageTwoFragment.class));
    }
}
