/*
 * Tests the product page's side features: the wishlist heart, the gallery's zoom dialog, the size
 * guide's store page, the related and recently viewed sliders, and the cart stepper in a recently
 * viewed cell. Before each test, Pdp.reset empties the favourites, the recently viewed list and
 * the cart statics, and resets the shop. That way every list starts empty and index checks such as
 * the first favourite or the first recently viewed item stay stable. The checks read the static
 * lists in Constants, the wishlist string from UserHelper and the texts of the screens on top.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.HomeFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ProductFragment;
import com.ixlero.ownsdk.UI.Dashboard.wishlist.WishlistFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** D4: wishlist toggle, image zoom, size guide (a store page), related and recently viewed sliders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1800dp")
public class ProductPageD4Test {
    @Before
    public void reset() {
        Pdp.reset();
    }

    @Test
    public void theHeartAddsAndRemovesTheFavourite() {
        DashboardActivity dashboard = AppDriver.start();
        Pdp.openFromHome(dashboard, "Classic Cotton Tee");
        // The heart toggles. One tap adds product 101 to the favourites, the stored wishlist
        // string and the Wishlist screen, and a second tap removes it from all three.
        AppDriver.tap(Pdp.page(dashboard).findViewById(R.id.pdp_wish_iv));
        assertEquals("101", Constants.getFavouriteDataArrayList().get(0).getProduct_id());
        assertTrue(UserHelper.getWishListStr().contains("Classic Cotton Tee"));
        List<String> wishlist = AppDriver.texts(AppDriver.fragment(dashboard, WishlistFragment.class).getView());
        assertTrue(wishlist.toString(), wishlist.contains("Classic Cotton Tee") && !wishlist.contains("Your wishlist is empty"));

        AppDriver.tap(Pdp.page(dashboard).findViewById(R.id.pdp_wish_iv));
        assertTrue(Constants.getFavouriteDataArrayList().isEmpty());
        // After the removal, the stored wishlist is an empty JSON array string.
        assertEquals("[]", UserHelper.getWishListStr());
        assertTrue(AppDriver.texts(AppDriver.fragment(dashboard, WishlistFragment.class).getView()).contains("Your wishlist is empty"));
    }

    @Test
    public void anImageOpensLargeAndTheSizeGuideShowsItsStorePage() {
        DashboardActivity dashboard = AppDriver.start();
        Pdp.openFromHome(dashboard, "Classic Cotton Tee");
        ViewPager gallery = Pdp.page(dashboard).findViewById(R.id.pdp_gallery_pager);
        // Tapping the gallery pager's first child opens the zoom dialog, whose first text is the
        // product name.
        AppDriver.tap(gallery.getChildAt(0));
        Dialog zoom = AppDriver.latestDialog();
        assertTrue(zoom.isShowing());
        assertEquals("Classic Cotton Tee", AppDriver.texts(zoom.getWindow().getDecorView()).get(0));
        zoom.dismiss();

        AppDriver.tapText(Pdp.page(dashboard), "Size guide");
        Dialog guide = AppDriver.latestDialog();
        assertTrue(AppDriver.texts(guide.getWindow().getDecorView()).contains("Size guide"));
        // The size guide loads a store page's HTML into a WebView. Robolectric's shadow keeps the
        // data last loaded with a base URL, and the test looks for one row of the size chart in
        // it.
        WebView page = guide.findViewById(R.id.size_html);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<td>XL</td><td>45</td>"));
    }

    @Test
    public void accessoriesWithoutAChartHaveNoSizeGuide() {
        // The belt has no size chart, so no Size guide row is shown.
        DashboardActivity dashboard = AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo-shop.myshopify.com/products/leather-belt")));
        List<String> shown = Pdp.texts(dashboard);
        assertTrue(shown.toString(), shown.contains("Leather Belt") && !shown.contains("Size guide"));
    }

    @Test
    public void aRelatedProductOpensAndBothShowAsRecentlyViewed() {
        DashboardActivity dashboard = AppDriver.start();
        Pdp.openFromHome(dashboard, "Classic Cotton Tee");
        List<String> shown = Pdp.texts(dashboard);
        // Related titles follow the "You may also like" header in text order, so the first related
        // product is the text right after it.
        int related = shown.indexOf("You may also like");
        assertEquals(shown.toString(), "Slim Fit Oxford Shirt", shown.get(related + 1));
        AppDriver.tapText(Pdp.page(dashboard), "Slim Fit Oxford Shirt");
        shown = Pdp.texts(dashboard);
        // The page's texts start with the gallery's title and counter, so indexes 2 to 4 hold the
        // title, the sale price and the struck-through price.
        assertEquals(shown.toString(), Arrays.asList("Slim Fit Oxford Shirt", "Rs. 3,500.00", "Rs. 4,200.00"), shown.subList(2, 5));
        // Newest first: 102, opened last, is at index 0, and 101 is at index 1.
        assertEquals(Arrays.asList("102", "101"), Arrays.asList(Constants.recentlyViewedProductDataArrayLst.get(0).getProduct_id(),
                Constants.recentlyViewedProductDataArrayLst.get(1).getProduct_id()));
        assertTrue(shown.toString(), shown.contains("Recently viewed"));
    }

    @Test
    public void aRecentlyViewedCellStepsTheCartLine() {
        DashboardActivity dashboard = AppDriver.start();
        // Home's Accessories tile opens a product list. The same list view is used again after
        // back to open the belt.
        AppDriver.tapText(AppDriver.fragment(dashboard, HomeFragment.class).getView(), "Accessories");
        View list = AppDriver.fragment(dashboard, ProductFragment.class).getView();
        AppDriver.tapText(list, "Canvas Tote Bag");
        AppDriver.tapText(Pdp.page(dashboard), "Add to cart");
        dashboard.onBackPressed();
        AppDriver.tapText(list, "Leather Belt");
        // The slider is looked up under the parent of its "Recently viewed" header, which ties the
        // lookup to that section.
        RecyclerView slider = (RecyclerView) ((View) AppDriver.findText(Pdp.page(dashboard), "Recently viewed").getParent()).findViewById(R.id.pdp_slider_rv);
        // The belt, viewed last, sits at position 0. Scrolling to position 1 and settling lays out
        // the tote bag's cell.
        slider.scrollToPosition(1);
        AppDriver.settle();
        // The text view is climbed up to the slider's direct child, the cell, so that plus and
        // minus are found inside that cell.
        View cell = AppDriver.findText(slider, "Canvas Tote Bag");
        while (cell.getParent() != slider) cell = (View) cell.getParent();

        // Plus from 1 makes 2, and minus brings it back to 1. A minus at 1 asks to delete the line
        // instead of going to 0.
        AppDriver.tap(cell.findViewById(R.id.plusTv));
        assertEquals(2, Constants.getCartDataArrayList().get(0).getProductQuantity());
        AppDriver.tap(cell.findViewById(R.id.minusTv));
        assertEquals(1, Constants.getCartDataArrayList().get(0).getProductQuantity());
        AppDriver.tap(cell.findViewById(R.id.minusTv));
        View confirm = AppDriver.latestDialog().getWindow().getDecorView();
        assertEquals(List.of("Delete Product", "Are you sure to remove this product to cart?", "NO", "YES"), AppDriver.texts(confirm));
        // YES empties the app's cart, and the page's cart badge is hidden.
        AppDriver.tapText(confirm, "YES");
        assertTrue(Constants.getCartDataArrayList().isEmpty());
        assertEquals(View.GONE, Pdp.page(dashboard).findViewById(R.id.cartQuantity).getVisibility());
    }
}
