/*
 * Taps each linking element of the home page and of The Summer Edit page, and checks where it
 * leads. The target is a product list (checked by its title and product titles), a content dialog
 * (checked by its heading), the product page or the video screen. listThenBack reads the list on
 * top and then goes back and settles, so each following tap in the same test starts from the home
 * page again. The last test rotates the activity while the video screen is open and checks that
 * the video view keeps its source.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.sub_collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.VideoView;


import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ListsKit;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ListsTest;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ProductFragment;
import com.ixlero.ownsdk.UI.Dashboard.video.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

/** C2: the Home page's banner, tile, ticker, image grid and "View all" taps, and an app page's banner, video and blog taps. */
@RunWith(RobolectricTestRunner.class)
public class AppPageC2Test extends ListsTest {
    /**
     * The New Arrivals titles in their default order, as in ProductListB3Test. Four different home
     * taps must all lead to this same list.
     */
    static final List<String> NEW_ARRIVALS = Arrays.asList("Aviator Sunglasses", "Linen Summer Kurta", "Minimal Steel Watch", "Classic Cotton Tee");

    /** The product list on top: its title and product titles; then back. */
    static List<String> listThenBack(DashboardActivity d, String title) {
        // Must be called right after a tap that opened a product list; it ends on the previous
        // screen.
        ProductFragment list = ListsKit.list(d);
        assertEquals(title, ListsKit.shown(list).get(0));
        List<String> titles = ListsKit.titles(list.getView());
        d.onBackPressed();
        // Settles after back so the next lookup of home's rows finds them bound again.
        AppDriver.settle();
        return titles;
    }

    @Test
    public void homeSectionsOpenTheirLists() {
        SubCollectionFragment home = ListsKit.top(d, SubCollectionFragment.class);
        View root = home.getView();
        AppPageC1Test.tapItem(AppPageC1Test.section(home, 1), 0);
        assertEquals(NEW_ARRIVALS, listThenBack(d, "New Arrivals"));
        // The shop-by tile links the collection by its handle.
        AppDriver.tapText(AppPageC1Test.section(home, 2), "New Arrivals");
        assertEquals(NEW_ARRIVALS, listThenBack(d, "New Arrivals"));
        AppDriver.tapText(root, "New arrivals every week");
        assertEquals(NEW_ARRIVALS, listThenBack(d, "New Arrivals"));
        // Taps row 3's own "View all" link, not an item of its section.
        AppDriver.tapText(AppPageC1Test.row(home, 3), "View all");
        assertEquals(NEW_ARRIVALS, listThenBack(d, "New Arrivals"));
        // Two tiles of the row 4 section each open their own collection list with its own titles.
        AppDriver.tapText(AppPageC1Test.section(home, 4), "Rangrez");
        assertEquals(Arrays.asList("Linen Summer Kurta", "Printed Lawn Dupatta"), listThenBack(d, "Rangrez"));
        AppDriver.tapText(AppPageC1Test.section(home, 4), "Sale");
        assertEquals(Arrays.asList("Knitted Wool Sweater", "Canvas Tote Bag"), listThenBack(d, "Sale"));
    }

    @Test
    public void storePageAppPageProductVideoAndBlogTaps() {
        SubCollectionFragment home = ListsKit.top(d, SubCollectionFragment.class);
        // The ticker's store page opens in the content dialog under the page's title.
        AppDriver.tapText(home.getView(), "Free shipping on orders over Rs.5000");
        // The result is unused: the call is there for the test's expectation that a dialog with
        // this heading is open.
        ListsKit.dialogWith("Shipping and returns");

        SubCollectionFragment page = AppPageC1Test.summerEdit(d);
        assertEquals("The Summer Edit", ListsKit.shown(page).get(0));
        // The first banner of the page's slideshow links a product, so tapping it opens
        // ProductPageTwoFragment.
        AppPageC1Test.tapItem(AppPageC1Test.section(page, 0), 0);
        ProductPageTwoFragment product = ListsKit.top(d, ProductPageTwoFragment.class);
        assertTrue(AppDriver.texts(product.getView()).contains("Linen Summer Kurta"));
        d.onBackPressed();
        AppDriver.settle();

        AppPageC1Test.tapItem(AppPageC1Test.section(page, 3), 0);
        assertNotNull(ListsKit.top(d, VideoFragment.class));
        d.onBackPressed();
        AppDriver.settle();

        AppDriver.tapText(AppPageC1Test.section(page, 4), "Caring for wool");
        ListsKit.dialogWith("Caring for wool");
    }

    @Test
    public void aVideoOutlastsARotation() {
        AppPageC1Test.tapItem(AppPageC1Test.section(AppPageC1Test.summerEdit(d), 3), 0);
        // rotate returns a new activity, so d is reassigned and VideoFragment is looked up in it.
        // The test expects both the fragment and its video URI to outlast the rotation.
        d = AppDriver.rotate();
        VideoView video = ListsKit.top(d, VideoFragment.class).getView().findViewById(R.id.videoView);
        assertEquals("https://cdn.example.com/demo-threads/summer-lookbook.mp4", Shadows.shadowOf(video).getVideoURIString());
    }
}
