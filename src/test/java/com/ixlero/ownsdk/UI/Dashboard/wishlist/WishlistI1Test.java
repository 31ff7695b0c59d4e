package com.ixlero.ownsdk.UI.Dashboard.wishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;
import com.ixlero.ownsdk.UI.Dashboard.cart.CartFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** I1: favourites marked on a product page and a list show on the Wishlist tab; open, add to cart, remove, clear all; kept across a start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1800dp")
public class WishlistI1Test {

    @Test
    public void favouritesOnTheWishlistTab() {
        // marked on a product page (a web link) and on a Home list cell
        DashboardActivity dashboard = AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo-shop.myshopify.com/products/canvas-tote-bag")));
        View page = AppDriver.fragment(dashboard, ProductPageTwoFragment.class).getView();
        AppDriver.tap(page.findViewById(R.id.pdp_wish_iv));
        AppDriver.tap(page.findViewById(R.id.backDetailIv));
        AppDriver.tap(in(dashboard.getWindow().getDecorView(), "Classic Cotton Tee", R.id.favouriteProductIv));
        AppDriver.tab(dashboard, "Wishlist");
        assertEquals(Arrays.asList("Wishlist", "Canvas Tote Bag", "Rs. 1,900.00", "Rs. 2,400.00", "Add to Cart",
                "Classic Cotton Tee", "Rs. 1,800.00", "Rs. 2,200.00", "Add to Cart", "You might like"), shown(dashboard).subList(0, 10));

        // a favourite opens its page; one with options opens it for the choice too
        AppDriver.tap(in(wishlist(dashboard), "Classic Cotton Tee", R.id.wishRowLl));
        assertTrue(openPage(dashboard).contains("SKU: DT-101-S-BLACK"));
        AppDriver.tap(AppDriver.fragment(dashboard, ProductPageTwoFragment.class).getView().findViewById(R.id.backDetailIv));
        AppDriver.tap(in(wishlist(dashboard), "Classic Cotton Tee", R.id.addCartTv));
        assertTrue(openPage(dashboard).contains("Size"));
        AppDriver.tap(AppDriver.fragment(dashboard, ProductPageTwoFragment.class).getView().findViewById(R.id.backDetailIv));

        // one without options goes straight into the app's cart and the Storefront cart
        AppDriver.tap(in(wishlist(dashboard), "Canvas Tote Bag", R.id.addCartTv));
        assertEquals("1", ((TextView) dashboard.findViewById(com.ixlero.minionfy.R.id.cartDashQuantity)).getText().toString());
        assertEquals(List.of("Default Title of Canvas Tote Bag x 1"), AppDriver.storeCartLines());
        assertTrue(AppDriver.texts(AppDriver.fragment(dashboard, CartFragment.class).getView()).contains("Canvas Tote Bag"));

        // remove one
        AppDriver.tap(in(wishlist(dashboard), "Classic Cotton Tee", R.id.deleteIv));
        assertFalse(shown(dashboard).subList(0, 6).contains("Classic Cotton Tee"));
        assertFalse(UserHelper.getWishListStr().contains("Classic Cotton Tee"));

        // a new start (fresh statics, the same device storage) shows what was kept
        Constants.favouriteDataArrayList = null;
        dashboard = AppDriver.start();
        AppDriver.tab(dashboard, "Wishlist");
        assertEquals(Arrays.asList("Wishlist", "Canvas Tote Bag", "Rs. 1,900.00", "Rs. 2,400.00", "Add to Cart", "You might like"),
                shown(dashboard).subList(0, 6));

        // clear all asks first; NO keeps the list, YES empties it
        AppDriver.tap(wishlist(dashboard).findViewById(R.id.deleteIv));
        assertTrue(AppDriver.texts(AppDriver.latestDialog().getWindow().getDecorView()).contains("Empty Wishlist"));
        AppDriver.tapText(AppDriver.latestDialog().getWindow().getDecorView(), "NO");
        assertTrue(shown(dashboard).contains("Canvas Tote Bag"));
        AppDriver.tap(wishlist(dashboard).findViewById(R.id.deleteIv));
        AppDriver.tapText(AppDriver.latestDialog().getWindow().getDecorView(), "YES");
        assertTrue(shown(dashboard).toString(), shown(dashboard).contains("Your wishlist is empty"));
        assertFalse(shown(dashboard).contains("Canvas Tote Bag"));
        assertEquals(View.GONE, wishlist(dashboard).findViewById(R.id.deleteIv).getVisibility());
        assertEquals("[]", UserHelper.getWishListStr());
    }

    private static View wishlist(DashboardActivity dashboard) {
        return AppDriver.fragment(dashboard, WishlistFragment.class).getView();
    }

    private static List<String> shown(DashboardActivity dashboard) {
        return AppDriver.texts(wishlist(dashboard));
    }

    private static List<String> openPage(DashboardActivity dashboard) {
        return AppDriver.texts(AppDriver.fragment(dashboard, ProductPageTwoFragment.class).getView());
    }

    /** The view with this id in the cell (or row) that shows this text. */
    static View in(View root, String text, int id) {
        View v = AppDriver.findText(root, text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }
}
