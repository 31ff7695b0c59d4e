/*
 * Drives the actions on product cards and checks both the card's own view and the cart state after
 * each step. ListsKit.storeCart maps variant ids to quantities, and Constants.getAllProductCount
 * gives the app's product count. The tote, under TOTE_VARIANT, is added, stepped up and down, and
 * removed through the "Delete Product" confirmation from three places: a Women list card, the list
 * opened by the template section's "View all", and a card in a later block of the Card styles
 * page. Another test covers the wishlist toggle, the dial intent of a call-for-price product and
 * opening a product page from its image.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.Products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.HomeFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.sub_collections.SubCollectionFragment;
import com.ixlero.ownsdk.UI.Dashboard.wishlist.WishlistFragment;
import com.ixlero.ownsdk.Utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;

/** B5: from a list's cells: add, plus, minus and delete with the Storefront cart following, wishlist, call for price, the product page. */
@RunWith(RobolectricTestRunner.class)
public class ProductListB5Test extends ListsTest {
    /**
     * TOTE_VARIANT is the key under which the tote's line is expected in storeCart.
     */
    static final String TOTE = "Canvas Tote Bag", TOTE_VARIANT = "10901";


    static String quantity(View list) {
        // Reads the tote card's quantity label, which the test compares with the cart after each
        // step.
        return ((android.widget.TextView) ListsKit.card(list, TOTE).findViewById(R.id.quantityTv)).getText().toString();
    }

    @Test
    public void cardAddsPlusAndMinus() throws Exception {
        AppDriver.tapText(AppDriver.fragment(d, HomeFragment.class).getView(), "Women");
        View list = ListsKit.list(d).getView();
        AppDriver.tapText(ListsKit.card(list, TOTE), "ADD TO CART");
        // Equality with a singletonMap means the cart holds exactly this one line, with quantity
        // 1.
        assertEquals(Collections.singletonMap(TOTE_VARIANT, 1), ListsKit.storeCart());
        assertEquals("1", quantity(list));

        ListsKit.tapInCard(list, TOTE, R.id.plusTv);
        assertEquals(Collections.singletonMap(TOTE_VARIANT, 2), ListsKit.storeCart());
        assertEquals("2", quantity(list));
        ListsKit.tapInCard(list, TOTE, R.id.minusTv);
        assertEquals(Collections.singletonMap(TOTE_VARIANT, 1), ListsKit.storeCart());
        assertEquals("1", quantity(list));
        // After plus and then minus, the app's product count is back to 1, matching the single
        // unit left in the cart.
        assertEquals(1, Constants.getAllProductCount());

        // At the least quantity minus asks before it takes the product off the cart.
        ListsKit.tapInCard(list, TOTE, R.id.minusTv);
        // YES in the confirmation removes the line; the map then compares equal to an empty map.
        AppDriver.tapText(ListsKit.dialogWith("Delete Product"), "YES");
        assertEquals(Collections.emptyMap(), ListsKit.storeCart());
        // Once the line is gone, the card shows its ADD TO CART button again.
        assertTrue(AppDriver.texts(ListsKit.card(list, TOTE)).contains("ADD TO CART"));
        assertEquals(0, Constants.getAllProductCount());
    }

    /** Home's last row links the "Card styles" app page: opens it and returns its rows. */
    static RecyclerView cardStylesRows(DashboardActivity d) {
        View home = AppDriver.fragment(d, HomeFragment.class).getView();
        RecyclerView homeRows = home.findViewById(R.id.subCategoryRv);
        // The Card styles link is in Home's last row, so that row is scrolled into view and bound
        // before its text is tapped.
        homeRows.scrollToPosition(homeRows.getAdapter().getItemCount() - 1);
        AppDriver.settle();
        AppDriver.tapText(home, "Card styles");
        return ListsKit.top(d, SubCollectionFragment.class).getView().findViewById(R.id.subCategoryRv);
    }

    @Test
    public void templateCardDeletesTheStorefrontLine() throws Exception {
        RecyclerView rows = cardStylesRows(d);
        // The template row is the page's last row, so its index is count minus 1, e.g. 8 when
        // there are nine rows.
        int template = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(template);
        AppDriver.settle();
        AppDriver.tap(rows.findViewHolderForAdapterPosition(template).itemView.findViewById(R.id.sectionViewAllTv));

        // "View all" lists the section's products with the template's cards.
        View list = ListsKit.list(d).getView();
        AppDriver.tapText(ListsKit.card(list, TOTE), "ADD TO CART");
        assertEquals(Collections.singletonMap(TOTE_VARIANT, 1), ListsKit.storeCart());
        // Template cards are found by view tag rather than by R.id. The minus carries the tag
        // "add_to_cart_button-buttonminusIv".
        AppDriver.tap(ListsKit.card(list, TOTE).findViewWithTag("add_to_cart_button-buttonminusIv"));
        AppDriver.tapText(ListsKit.dialogWith("Delete Product"), "YES");
        assertEquals(Collections.emptyMap(), ListsKit.storeCart());
        AppDriver.screenshot(d, "tmpl");
        assertTrue(AppDriver.texts(ListsKit.card(list, TOTE)).contains("ADD TO CART"));
        assertEquals(0, Constants.getAllProductCount());
    }

    @Test
    public void cardTogglesTheWishlistCallsForPriceAndOpensTheProduct() {
        AppDriver.tapText(AppDriver.fragment(d, HomeFragment.class).getView(), "New Arrivals");
        View list = ListsKit.list(d).getView();

        // The favourite icon toggles: the first tap adds the product to the wishlist and the
        // second removes it.
        ListsKit.tapInCard(list, "Aviator Sunglasses", R.id.favouriteProductIv);
        // WishlistFragment's view is taken once and its texts are re-read after each tap, so that
        // view has to update in place.
        View wishlist = AppDriver.fragment(d, WishlistFragment.class).getView();
        assertTrue(AppDriver.texts(wishlist).contains("Aviator Sunglasses"));
        ListsKit.tapInCard(list, "Aviator Sunglasses", R.id.favouriteProductIv);
        assertFalse(AppDriver.texts(wishlist).contains("Aviator Sunglasses"));

        // The watch is priced on call: its button dials the settings' number.
        AppDriver.tapText(ListsKit.card(list, "Minimal Steel Watch"), "CHOOSE OPTIONS");
        // getNextStartedActivity returns the intent the button started. It must be ACTION_DIAL
        // with a tel: URI.
        Intent dial = Shadows.shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+924211112222", dial.getDataString());

        // Tapping the image rather than a button opens ProductPageTwoFragment for that product.
        AppDriver.tap(ListsKit.card(list, "Linen Summer Kurta").findViewById(R.id.productImg));
        ProductPageTwoFragment product = ListsKit.top(d, ProductPageTwoFragment.class);
        assertTrue(AppDriver.texts(product.getView()).contains("Linen Summer Kurta"));
    }

    /** The card with this product in the app page's row at this position, scrolled into view. */
    static View pageCard(RecyclerView rows, int position, String productName) {
        rows.scrollToPosition(position);
        AppDriver.settle();
        // Searches only that row's item view, so the same product in another block of the page is
        // not matched.
        return ListsKit.card(rows.findViewHolderForAdapterPosition(position).itemView, productName);
    }

    @Test
    public void aCardInALaterBlockOfAnAppPageAddsAndDeletes() throws Exception {
        RecyclerView rows = cardStylesRows(d);

        // Card design 3 holds the tote; the page's first product block does not.
        AppDriver.tapText(pageCard(rows, 2, TOTE), "ADD TO CART");
        // No dialog may be showing after an add from a later block. latestDialog can be null when
        // no dialog has been created, which is why it is checked before isShowing.
        assertFalse(AppDriver.latestDialog() != null && AppDriver.latestDialog().isShowing());
        assertEquals(Collections.singletonMap(TOTE_VARIANT, 1), ListsKit.storeCart());
        assertEquals(1, Constants.getAllProductCount());

        AppDriver.tapText(pageCard(rows, 2, TOTE), "\u2212");
        AppDriver.tapText(ListsKit.dialogWith("Delete Product"), "YES");
        assertEquals(Collections.emptyMap(), ListsKit.storeCart());
        // pageCard is called again so the card is read as rebound after the cart change.
        assertTrue(AppDriver.texts(pageCard(rows, 2, TOTE)).contains("ADD TO CART"));
    }
}
