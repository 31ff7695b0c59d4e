/*
 * Opens The Summer Edit app page by tapping item 2 of row 1 on the home page, and checks that the
 * page's toolbar and sections follow its settings. The static helpers tapItem, row and section
 * each scroll a RecyclerView to a position and settle before looking up the view holder, since
 * only bound positions have one; AppPageC2Test reuses them. The second test holds the store's
 * executor on a latch so that the section answers arrive only after the page is left. It then
 * expects the home page back on top with no dialog showing.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.sub_collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ListsKit;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ListsTest;
import com.shopify.buy3.store.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** C1: an app page (The Summer Edit, Home's third banner) builds its sections from its page settings. */
@RunWith(RobolectricTestRunner.class)
public class AppPageC1Test extends ListsTest {

    /** Taps the item at this position of a row's inner list (a banner of a slideshow, ...). */
    static void tapItem(RecyclerView items, int position) {
        items.scrollToPosition(position);
        AppDriver.settle();
        AppDriver.tap(items.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The page's row at this position, scrolled into view. */
    static View row(SubCollectionFragment page, int position) {
        RecyclerView rows = page.getView().findViewById(R.id.subCategoryRv);
        rows.scrollToPosition(position);
        AppDriver.settle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The item list of the page's row at this position. */
    static RecyclerView section(SubCollectionFragment page, int position) {
        return row(page, position).findViewById(R.id.sectionRv);
    }

    static SubCollectionFragment summerEdit(DashboardActivity d) {
        // The home screen on top is itself a SubCollectionFragment. Item 2 of its row 1 is the
        // banner that opens The Summer Edit, and after the tap a new SubCollectionFragment is on
        // top.
        SubCollectionFragment home = ListsKit.top(d, SubCollectionFragment.class);
        tapItem(section(home, 1), 2);
        return ListsKit.top(d, SubCollectionFragment.class);
    }

    @Test
    public void appPageBuildsItsSections() {
        SubCollectionFragment page = summerEdit(d);
        View root = page.getView();
        assertEquals("The Summer Edit", ListsKit.shown(page).get(0));
        // Settings: no search bar, the search icon and the cart.
        assertEquals(View.GONE, root.findViewById(R.id.searchCategoryCl).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.searchViewIv).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.cartIconIv).getVisibility());

        RecyclerView rows = root.findViewById(R.id.subCategoryRv);
        List<Integer> types = new ArrayList<>();
        // Collects each row's view type in adapter order.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) types.add(rows.getAdapter().getItemViewType(i));
        // Slideshow, product carousel, custom text, video and blog posts, in the settings' order.
        assertEquals(Arrays.asList(0, 51, 45, 999, 53), types);

        // The slideshow holds one banner, and the video row, checked below, holds one video.
        assertEquals(1, section(page, 0).getAdapter().getItemCount());
        RecyclerView products = section(page, 1);
        assertEquals(Arrays.asList("Linen Summer Kurta", "Printed Lawn Dupatta", "Classic Cotton Tee", "Canvas Tote Bag",
                "Aviator Sunglasses", "Wool Beanie"), ListsKit.titles(products));
        TextView text = row(page, 2).findViewById(R.id.sectionTextTv);
        // trim() drops whitespace around the text, so only its content is compared.
        assertEquals("Light fabrics for warm days: linen, lawn and cotton.", text.getText().toString().trim());
        assertEquals(1, section(page, 3).getAdapter().getItemCount());
        List<String> blog = AppDriver.texts(section(page, 4));
        assertTrue(blog.toString(), blog.contains("The summer edit") && blog.contains("Caring for wool"));
    }

    @Test
    public void aPageLeftBeforeItsSectionsAnswerLeavesNoDialog() throws Exception {
        SubCollectionFragment home = ListsKit.top(d, SubCollectionFragment.class);
        RecyclerView banners = section(home, 1);
        banners.scrollToPosition(2);
        AppDriver.settle();
        // A slow store: its answers wait until the page has been left.
        CountDownLatch slow = new CountDownLatch(1);
        // Submitted before the banner tap, so the blocking task is already on Store.EXECUTOR when
        // the page asks for its sections.
        Store.EXECUTOR.execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so that an interrupt during the wait is not
                // swallowed.
                Thread.currentThread().interrupt();
            }
        });
        banners.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Only the main looper is idled here, not settled, so the page opens while the store task
        // is still blocked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The Summer Edit", ListsKit.shown(ListsKit.top(d, SubCollectionFragment.class)).get(0));
        d.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The latch is released only after back, so the answers arrive for a page that is gone;
        // settle then lets them run.
        slow.countDown();
        AppDriver.settle();
        assertEquals(home, ListsKit.top(d, SubCollectionFragment.class));
        // There is no null guard, unlike in ProductListB5Test: the test expects a dialog to exist
        // by now and not to be showing.
        assertFalse(AppDriver.latestDialog().isShowing());
    }
}
