/*
 * Checks how the settings constants shape the dashboard: with the shipped settings, the tab
 * labels, the status bar and footer colours, and the drawer width; then drawer design 3's sliding
 * menu; then design 4's rounded footer and close icon. Before each test a new bus is made and the
 * settings are reloaded from the application, so a design number set by one test does not carry
 * into the next. Tests that override a design constant set it before start, so the started
 * activity is built with it.
 */
package com.ixlero.minionfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.Utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A1 rules: the settings' colours and footer, the drawer menu of designs 1 (shipped), 3 (sliding menu) and 4 (rounded footer). */
@RunWith(RobolectricTestRunner.class)
public class DashA1Test {
    @Before
    public void freshSettings() throws Exception {
        AppDriver.newBus();
        Constants.loadSettings(RuntimeEnvironment.getApplication());
    }

    @Test
    public void shippedSettingsStyleTheTabsAndTheDrawer() {
        DashboardActivity dashboard = AppDriver.start();
        // Labels are read from the tab list in display order; six tabs are expected.
        assertEquals(List.of("Home", "Orders", "Cart", "Categories", "Wishlist", "Settings"), AppDriver.texts(dashboard.findViewById(R.id.tabsRecyclerView)));
        assertEquals(Color.parseColor("#222222"), dashboard.getWindow().getStatusBarColor());
        assertEquals(Color.WHITE, ((ColorDrawable) dashboard.findViewById(R.id.view2).findViewById(R.id.tabCard).getBackground()).getColor());
        // Design 1: the drawer takes 85 % of the width; tab design 2 shows the login label on its header.
        int width = dashboard.getResources().getDisplayMetrics().widthPixels;
        // Integer arithmetic divides first: a 1080 px width gives 1080 / 100 = 10, then 10 * 85 =
        // 850, so the expected value follows that rounding rather than 918.
        assertEquals(width / 100 * 85, dashboard.findViewById(R.id.navigationView).getLayoutParams().width);
        List<String> menu = AppDriver.texts(AppDriver.openMenu(dashboard));
        // The first menu text is the header's login label, since no one is signed in.
        assertEquals("Login", menu.get(0));
        assertTrue(menu.containsAll(List.of("Change Country", "Men", "Refund policy")));
    }

    @Test
    public void design3OpensASlidingMenu() {
        Constants.drawerDesign = 3;
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.openMenu(dashboard);
        // Design 3 opens the sliding root nav held in Constants instead of the drawer layout,
        // which therefore stays closed.
        assertTrue(Constants.slidingRootNav.isMenuOpened());
        assertFalse(((DrawerLayout) dashboard.findViewById(R.id.drawerView)).isDrawerOpen(Gravity.LEFT));
        // The sliding menu's view is the first child of the sliding root.
        View menu = ((android.view.ViewGroup) dashboard.findViewById(R.id.dash_sliding_root)).getChildAt(0);
        AppDriver.tapText(menu, "Home");
        // Picking a menu item closes the sliding menu.
        assertTrue(Constants.slidingRootNav.isMenuClosed());
    }

    @Test
    public void design4RoundsTheFooterAndShowsTheMenuClose() {
        Constants.drawerDesign = 4;
        Constants.menuDesign = 4;
        DashboardActivity dashboard = AppDriver.start();
        GradientDrawable footer = (GradientDrawable) dashboard.findViewById(R.id.view2).findViewById(R.id.tabCard).getBackground();
        // Corner radii come as four x/y pairs starting at top-left, so index 0 is the top-left x
        // radius and index 7 the bottom-left y radius: rounded at the top, square at the bottom.
        assertTrue(footer.getCornerRadii()[0] > 0);
        assertEquals(0f, footer.getCornerRadii()[7], 0f);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.closeMenuIv).getVisibility());
    }
}
