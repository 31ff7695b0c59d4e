/*
 * Walks the dashboard's Back handling through four states in turn: a product page opened on Home,
 * the Cart tab, an open side drawer, and the bare Home tab, where Back brings up an exit confirm.
 * Each press goes through back, which calls onBackPressed and then settles, so the asserts see the
 * state after the press's queued work. The last step checks that NO keeps the activity running and
 * YES finishes it.
 */
package com.ixlero.minionfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.UI.Dashboard.Home.HomeFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A12: Back closes a tab's screen, returns another tab to Home, closes the menu, and on Home asks before exiting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DashA12Test {
    @Test
    public void backStepsOutThenAsksBeforeExiting() {
        DashboardActivity dashboard = AppDriver.start();
        ViewPager pager = dashboard.findViewById(R.id.viewPager);
        AppDriver.tapText(AppDriver.fragment(dashboard, HomeFragment.class).getView(), "Aviator Sunglasses");
        back(dashboard);
        // Null means the product page fragment was removed from Home, not just hidden.
        assertNull(AppDriver.fragment(dashboard, ProductPageTwoFragment.class));

        AppDriver.tab(dashboard, "Cart");
        back(dashboard);
        // Index 0 is the Home page of the view pager.
        assertEquals(0, pager.getCurrentItem());

        AppDriver.openMenu(dashboard);
        DrawerLayout drawer = dashboard.findViewById(R.id.drawerView);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        back(dashboard);
        // The drawer is checked only after frames run, because DrawerLayout animates its closing.
        AppDriver.frames(dashboard);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        AppDriver.tab(dashboard, "Home");
        back(dashboard);
        View exit = AppDriver.latestDialog().getWindow().getDecorView();
        // The dialog's texts in view order: title, message, then the two buttons.
        assertEquals(List.of("Exit", "Are you sure you want to exit?", "NO", "YES"), AppDriver.texts(exit));
        AppDriver.tapText(exit, "NO");
        assertFalse(dashboard.isFinishing());
        // Back on Home again brings up a new confirm, and this one is answered YES.
        back(dashboard);
        AppDriver.tapText(AppDriver.latestDialog().getWindow().getDecorView(), "YES");
        assertTrue(dashboard.isFinishing());
    }

    /**
     * Static so other tests can use it; the settle after the press makes the press's result
     * visible to the caller's next assert.
     */
    static void back(DashboardActivity dashboard) {
        dashboard.onBackPressed();
        AppDriver.settle();
    }
}
