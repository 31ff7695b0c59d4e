/*
 * Opens screens from the side menu and checks what each one shows. The first test covers an FAQ
 * page in a store-detail fragment, a category with sub categories shown as a tree whose "All Men"
 * entry opens a product list, and a policy page shown as a dialog. The second opens the drawer
 * while the Cart tab is shown and checks that the chosen category lands in the cart fragment's own
 * child stack under the tag "Product". It also checks that Back pops that entry without leaving
 * the Cart tab. A new bus is made before each test.
 */
package com.ixlero.minionfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.UI.Dashboard.StoreDetailFragment;
import com.ixlero.ownsdk.UI.Dashboard.TreeCategoryFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ProductFragment;
import com.ixlero.ownsdk.UI.Dashboard.cart.CartFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A3: side-menu items and categories (a sub-category tree, a store page), also on the Cart tab. */
@RunWith(RobolectricTestRunner.class)
public class DashA3Test {
    @Before
    public void newBus() throws Exception {
        AppDriver.newBus();
    }

    @Test
    public void menuItemsAndCategoriesOpenTheirScreens() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.tapText(AppDriver.openMenu(dashboard), "FAQ's");
        // Asserted non-null first, so a missing fragment fails here rather than as a
        // NullPointerException on the next line.
        assertNotNull(AppDriver.fragment(dashboard, StoreDetailFragment.class));
        assertTrue(AppDriver.texts(AppDriver.fragment(dashboard, StoreDetailFragment.class).getView()).contains("Can I return an item?"));

        // "Men" has sub categories: they open as a tree inside the menu.
        AppDriver.tapText(AppDriver.openMenu(dashboard), "Men");
        View tree = AppDriver.fragment(dashboard, TreeCategoryFragment.class).getView();
        assertTrue(AppDriver.texts(tree).containsAll(List.of("All Men", "Cotton", "Northline", "Denim Jacket")));
        AppDriver.tapText(tree, "All Men");
        // Pending frames run before the product list is read.
        AppDriver.frames(dashboard);
        List<String> list = AppDriver.texts(AppDriver.fragment(dashboard, ProductFragment.class).getView());
        // The list's first text is its heading, the name of the tree entry that was tapped.
        assertEquals("All Men", list.get(0));
        assertTrue(list.toString(), list.containsAll(List.of("Denim Jacket", "Chino Trousers")));

        AppDriver.tapText(AppDriver.openMenu(dashboard), "Shipping and returns");
        // This item opens as a dialog, not a fragment, so its texts come from the latest dialog's
        // decor view.
        List<String> page = AppDriver.texts(AppDriver.latestDialog().getWindow().getDecorView());
        assertTrue(page.toString(), page.contains("Shipping and returns"));
    }

    @Test
    public void aCategoryChosenOnTheCartTabOpensOverTheCart() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.tab(dashboard, "Cart");
        ((DrawerLayout) dashboard.findViewById(R.id.drawerView)).openDrawer(Gravity.LEFT); // the edge swipe
        AppDriver.frames(dashboard);
        // The item is tapped inside the navigation view itself, because this drawer was opened
        // directly on the layout rather than through openMenu.
        AppDriver.tapText(dashboard.findViewById(R.id.navigationView), "Accessories");
        AppDriver.frames(dashboard);
        CartFragment cart = AppDriver.fragment(dashboard, CartFragment.class);
        // Looked up by tag in the cart's child manager, which shows the list was pushed over the
        // cart and not onto Home.
        List<String> list = AppDriver.texts(cart.getChildFragmentManager().findFragmentByTag("Product").getView());
        assertTrue(list.toString(), list.containsAll(List.of("Accessories", "Canvas Tote Bag")));
        // Back closes it and stays on the Cart tab.
        dashboard.onBackPressed();
        AppDriver.settle();
        // A zero count means Back popped the pushed list from the cart's stack; index 2 is still
        // the Cart page.
        assertEquals(0, cart.getChildFragmentManager().getBackStackEntryCount());
        assertEquals(2, ((ViewPager) dashboard.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
