/*
 * Drives the Categories tab's menu in Robolectric. Tapping a top-level entry puts a new
 * CategoryMenuFragment for that level on top. That level's entries open a vendor's product list, a
 * product page or a sub-collection, and its back arrow returns to the level before. The activity d
 * comes from ListsTest. ListsKit.top gives the fragment each check is made on, so the tests look
 * it up again after every tap. The expected text lists fix the order of a level's title and its
 * entries.
 */
package com.ixlero.ownsdk.UI.Dashboard.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ListsKit;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ListsTest;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ProductFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.sub_collections.SubCollectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** C3: the Categories tab's menu drills into a category's level, steps back, and opens its entries' product lists and pages. */
@RunWith(RobolectricTestRunner.class)
public class CategoryMenuC3Test extends ListsTest {

    @Test
    public void menuDrillsDownAndBack() {
        AppDriver.tab(d, "Categories");
        CategoryMenuFragment root = ListsKit.top(d, CategoryMenuFragment.class);
        // The first text shown is the level's own title, then its entries in order.
        assertEquals(Arrays.asList("Categories", "New Arrivals", "Men", "Women", "Accessories", "Sale", "Shipping and returns", "Refund policy"),
                ListsKit.shown(root));
        AppDriver.tapText(root.getView(), "Men");
        CategoryMenuFragment men = ListsKit.top(d, CategoryMenuFragment.class);
        assertEquals(Arrays.asList("Men", "All Men", "Cotton", "Northline", "Denim Jacket"), ListsKit.shown(men));

        // A vendor entry of the level opens its product list; back returns to the level.
        AppDriver.tapText(men.getView(), "Northline");
        ProductFragment list = ListsKit.list(d);
        assertEquals("Northline", ListsKit.shown(list).get(0));
        assertEquals(Arrays.asList("Classic Cotton Tee", "Slim Fit Oxford Shirt", "Chino Trousers"), ListsKit.titles(list.getView()));
        d.onBackPressed();
        AppDriver.settle();
        // Fragment.equals is identity, so the very Men level that was open must be back on top
        // once system back closes the product list.
        assertEquals(men, ListsKit.top(d, CategoryMenuFragment.class));

        // The level's back arrow steps back to the top level, whose own back arrow is hidden.
        AppDriver.tap(men.getView().findViewById(R.id.backMenuIv));
        assertEquals(root, ListsKit.top(d, CategoryMenuFragment.class));
        // Only the drilled-in level showed the arrow; the top level keeps it GONE.
        assertEquals(View.GONE, root.getView().findViewById(R.id.backMenuIv).getVisibility());
    }

    @Test
    public void menuEntriesOpenProductPagesAndAppPages() {
        AppDriver.tab(d, "Categories");
        AppDriver.tapText(ListsKit.top(d, CategoryMenuFragment.class).getView(), "Men");
        AppDriver.tapText(ListsKit.top(d, CategoryMenuFragment.class).getView(), "Denim Jacket");
        assertTrue(AppDriver.texts(ListsKit.top(d, ProductPageTwoFragment.class).getView()).contains("Denim Jacket"));
        d.onBackPressed();
        AppDriver.settle();
        // Back from the product page, then the arrow up to the top level, so Women can be tapped
        // there.
        AppDriver.tap(ListsKit.top(d, CategoryMenuFragment.class).getView().findViewById(R.id.backMenuIv));

        AppDriver.tapText(ListsKit.top(d, CategoryMenuFragment.class).getView(), "Women");
        AppDriver.tapText(ListsKit.top(d, CategoryMenuFragment.class).getView(), "The Summer Edit");
        assertEquals("The Summer Edit", ListsKit.shown(ListsKit.top(d, SubCollectionFragment.class)).get(0));
    }

    @Test
    public void aRotationKeepsTheOpenLevel() {
        AppDriver.tab(d, "Categories");
        AppDriver.tapText(ListsKit.top(d, CategoryMenuFragment.class).getView(), "Men");
        // rotate gives a recreated activity. Replacing d makes the lookup below use it, and the
        // Men level must survive the recreation.
        d = AppDriver.rotate();
        assertEquals(Arrays.asList("Men", "All Men", "Cotton", "Northline", "Denim Jacket"), ListsKit.shown(ListsKit.top(d, CategoryMenuFragment.class)));
    }
}
