/*
 * Checks the Wishlist tab on a fresh start with nothing marked. The page shows the empty
 * placeholder, a "You might like" product grid with View all, and an image carousel titled
 * Accessories. Each test opens the tab and follows one way out: View all to the collection's
 * product list, a grid title to its product page, or the carousel's first image to the product it
 * stands for. The screen is a tall 400 by 1800 dp one.
 */
package com.ixlero.ownsdk.UI.Dashboard.wishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ProductFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** I2: the Wishlist page's sections (placeholder, product grid, image carousel) and where they lead. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1800dp")
public class WishlistI2Test {

    @Test
    public void theSectionsShowAndViewAllOpensTheCollection() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.tab(dashboard, "Wishlist");
        List<String> shown = AppDriver.texts(wishlist(dashboard));
        // Passing the whole text list as the message shows everything on the page when the first
        // five differ.
        assertEquals(shown.toString(), Arrays.asList("Wishlist", "Your wishlist is empty", "You might like", "View all", "Classic Cotton Tee"), shown.subList(0, 5));
        // The carousel's title being the last text makes the carousel the last section.
        assertEquals("Accessories", shown.get(shown.size() - 1));
        // Counts the entry views present in the section's list, two here.
        assertEquals(2, imagesOf(wishlist(dashboard), "Accessories").getChildCount());

        AppDriver.tapText(wishlist(dashboard), "View all");
        List<String> list = AppDriver.texts(AppDriver.fragment(dashboard, ProductFragment.class).getView());
        assertTrue(list.toString(), list.containsAll(Arrays.asList("You might like", "Denim Jacket", "Leather Belt")));
    }

    @Test
    public void aProductOfTheGridOpensItsPage() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.tab(dashboard, "Wishlist");
        AppDriver.tapText(wishlist(dashboard), "Slim Fit Oxford Shirt");
        assertTrue(page(dashboard).containsAll(Arrays.asList("Slim Fit Oxford Shirt", "Rs. 3,500.00", "Add to cart")));
    }

    @Test
    public void anImageOfTheCarouselOpensItsProductById() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.tab(dashboard, "Wishlist");
        AppDriver.tap(imagesOf(wishlist(dashboard), "Accessories").getChildAt(0));
        assertTrue(page(dashboard).toString(), page(dashboard).containsAll(Arrays.asList("Leather Belt", "Rs. 2,200.00", "Add to cart")));
    }

    private static View wishlist(DashboardActivity dashboard) {
        return AppDriver.fragment(dashboard, WishlistFragment.class).getView();
    }

    private static List<String> page(DashboardActivity dashboard) {
        return AppDriver.texts(AppDriver.fragment(dashboard, ProductPageTwoFragment.class).getView());
    }

    /** The entries of the section with this title. */
    private static ViewGroup imagesOf(View root, String title) {
        // Climbs from the title's view through its parents until one holds a sectionRv view, for
        // example title text, then header row, then section, and returns that section's list. The
        // title must be shown, since the climb starts from the view findText gives.
        View v = AppDriver.findText(root, title);
        while (v.findViewById(R.id.sectionRv) == null) v = (View) v.getParent();
        return v.findViewById(R.id.sectionRv);
    }
}
