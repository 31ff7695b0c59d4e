/*
 * Taps a product cell's add, plus and minus buttons on several lists and checks the Storefront
 * cart lines after each step, each line reading "variant of product x quantity". The first test
 * uses product card design 5, where minus on the last unit opens a confirm that must be answered
 * YES before the line is deleted. The other two check that a list opened later, or opened a second
 * time, steps the right line. In one case an earlier delete of the same product came first; in the
 * other a second product is already in the cart. Both also check that the app's product count
 * agrees. Each test starts from a new process with the settings reloaded. The static cell helper
 * is also used by other test classes.
 */
package com.ixlero.minionfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.HomeFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ProductFragment;
import com.ixlero.ownsdk.UI.Dashboard.order.OrderFragment;
import com.ixlero.ownsdk.Utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** A4: a product cell's cart buttons go through the dashboard's cart requests to the Storefront cart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DashA4Test {
    @Before
    public void freshProcess() throws Exception {
        AppDriver.newProcess();
        // Settings are reloaded after the new process, so each test starts from the shipped
        // values; the design override in the first test is set after this.
        Constants.loadSettings(RuntimeEnvironment.getApplication());
    }

    @Test
    public void cartLinesAreCreatedUpdatedAndDeletedOnTheStorefront() {
        // Product card design 5: its last-unit minus asks the dashboard to delete the line.
        Constants.app_prod_design = 5;
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.tapText(AppDriver.fragment(dashboard, HomeFragment.class).getView(), "Accessories");
        View list = AppDriver.fragment(dashboard, ProductFragment.class).getView();
        AppDriver.tap(cell(list, "Canvas Tote Bag").findViewById(R.id.addToCartTv));
        // After the first add there is one line, with quantity 1; the tote has only its default
        // variant.
        assertEquals(List.of("Default Title of Canvas Tote Bag x 1"), AppDriver.storeCartLines());
        AppDriver.tap(cell(list, "Canvas Tote Bag").findViewById(R.id.plusTv));
        assertEquals(List.of("Default Title of Canvas Tote Bag x 2"), AppDriver.storeCartLines());
        AppDriver.tap(cell(list, "Canvas Tote Bag").findViewById(R.id.minusTv));
        assertEquals(List.of("Default Title of Canvas Tote Bag x 1"), AppDriver.storeCartLines());

        // The last unit goes only after the "Delete Product" confirm: NO keeps it, YES removes it.
        AppDriver.tap(cell(list, "Canvas Tote Bag").findViewById(R.id.minusTv));
        View confirm = AppDriver.latestDialog().getWindow().getDecorView();
        assertEquals(List.of("Delete Product", "Are you sure to remove this product to cart?", "NO", "YES"), AppDriver.texts(confirm));
        // NO dismisses the confirm and leaves the quantity at 1.
        AppDriver.tapText(confirm, "NO");
        assertEquals(List.of("Default Title of Canvas Tote Bag x 1"), AppDriver.storeCartLines());
        // A new minus tap brings the confirm back, and this time YES removes the line.
        AppDriver.tap(cell(list, "Canvas Tote Bag").findViewById(R.id.minusTv));
        AppDriver.tapText(AppDriver.latestDialog().getWindow().getDecorView(), "YES");
        assertEquals(List.of(), AppDriver.storeCartLines());
        // The app's own cart list is emptied as well as the Storefront cart.
        assertTrue(Constants.getCartDataArrayList().isEmpty());
    }

    @Test
    public void cellStepsOnAnotherListFollowADeleteOnTheFirst() {
        DashboardActivity dashboard = AppDriver.start();
        // Here "Sale" from the menu opens inside an OrderFragment.
        AppDriver.tapText(AppDriver.openMenu(dashboard), "Sale");
        View sale = AppDriver.fragment(dashboard, OrderFragment.class).getView();
        AppDriver.tap(cell(sale, "Canvas Tote Bag").findViewById(R.id.addToCartTv));
        AppDriver.tap(cell(sale, "Canvas Tote Bag").findViewById(R.id.minusTv));
        AppDriver.tapText(AppDriver.latestDialog().getWindow().getDecorView(), "YES");
        assertEquals(List.of(), AppDriver.storeCartLines());

        // The back icon leaves the Sale list before Accessories is opened from the menu.
        AppDriver.tap(AppDriver.fragment(dashboard, OrderFragment.class).getView().findViewById(R.id.backProductIv));
        AppDriver.tapText(AppDriver.openMenu(dashboard), "Accessories");
        View list = AppDriver.fragment(dashboard, OrderFragment.class).getView();
        AppDriver.tap(cell(list, "Canvas Tote Bag").findViewById(R.id.addToCartTv));
        AppDriver.tap(cell(list, "Canvas Tote Bag").findViewById(R.id.plusTv));
        AppDriver.tap(cell(list, "Canvas Tote Bag").findViewById(R.id.minusTv));
        // Add, plus, minus leaves quantity 1, so the earlier delete of the same product on the
        // Sale list does not upset the steps here.
        assertEquals(List.of("Default Title of Canvas Tote Bag x 1"), AppDriver.storeCartLines());
        assertEquals(1, Constants.getAllProductCount());
    }

    @Test
    public void aListOpenedASecondTimeStepsOneLine() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.tapText(AppDriver.openMenu(dashboard), "Accessories");
        // Leather Belt is added from its product page, so the cart holds two products before the
        // tote is added.
        AppDriver.tapText(AppDriver.fragment(dashboard, ProductFragment.class).getView(), "Leather Belt");
        AppDriver.tapText(AppDriver.fragment(dashboard, ProductPageTwoFragment.class).getView(), "Add to cart");
        AppDriver.tab(dashboard, "Home");
        AppDriver.tapText(AppDriver.fragment(dashboard, HomeFragment.class).getView(), "Classic Cotton Tee");
        AppDriver.tapText(AppDriver.openMenu(dashboard), "Accessories");
        // Accessories is opened a second time, so the OrderFragment's last child fragment is taken
        // as the list just shown.
        List<Fragment> shown = AppDriver.fragment(dashboard, OrderFragment.class).getChildFragmentManager().getFragments();
        View list = shown.get(shown.size() - 1).getView();
        AppDriver.tap(cell(list, "Canvas Tote Bag").findViewById(R.id.addToCartTv));
        // Two products now: the belt and the tote.
        assertEquals(2, Constants.getAllProductCount());
        AppDriver.tap(cell(list, "Canvas Tote Bag").findViewById(R.id.plusTv));
        AppDriver.tap(cell(list, "Canvas Tote Bag").findViewById(R.id.minusTv));
        // Plus then minus touches only the tote's line; the belt's "32 / Brown" line stays at 1.
        assertEquals(List.of("Default Title of Canvas Tote Bag x 1", "32 / Brown of Leather Belt x 1"), AppDriver.storeCartLines());
        AppDriver.tap(cell(list, "Canvas Tote Bag").findViewById(R.id.minusTv));
        AppDriver.tapText(AppDriver.latestDialog().getWindow().getDecorView(), "YES");
        assertEquals(List.of("32 / Brown of Leather Belt x 1"), AppDriver.storeCartLines());
        // Deleting the tote leaves only the belt.
        assertEquals(1, Constants.getAllProductCount());
    }

    /** The list cell (the recycler view's child) that shows this product name. */
    static View cell(View list, String name) {
        View view = AppDriver.findText(list, name);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }
}
