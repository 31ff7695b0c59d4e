/*
 * Sends campaign push data to the dashboard along three routes and checks the screen each one
 * opens. Extras on the launch intent open a product page. A local "pushNotification" broadcast in
 * the foreground opens a collection list. A campaign handed to the splash activity while the
 * dashboard is stopped is acted on after the dashboard restarts, adding a "SubDetail" fragment to
 * Home. campaign adds the three extras (type, action, page id) to any intent and returns it for
 * chaining.
 */
package com.ixlero.minionfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.minionfy.ui.splash.SplashActivity;
import com.ixlero.ownsdk.UI.Dashboard.Home.HomeFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ProductFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A6: a campaign notification at launch, one received in the foreground, and one replayed after a return from background. */
@RunWith(RobolectricTestRunner.class)
public class DashA6Test {
    static Intent campaign(Intent intent, String action, String pageId) {
        return intent.putExtra("notification_type", "campaign").putExtra("campaign_action", action).putExtra("page_id", pageId);
    }

    @Test
    public void campaignsRouteToTheirScreens() {
        DashboardActivity dashboard = AppDriver.start(campaign(new Intent(Intent.ACTION_MAIN), "product", "104"));
        // The product campaign's page id 104 is expected to open the Denim Jacket page.
        assertEquals("Denim Jacket", AppDriver.texts(AppDriver.fragment(dashboard, ProductPageTwoFragment.class).getView()).get(0));

        AppDriver.tab(dashboard, "Home");
        LocalBroadcastManager.getInstance(dashboard).sendBroadcast(campaign(new Intent("pushNotification"), "collection", "202"));
        // LocalBroadcastManager delivers through the main looper, so settle lets the receiver run
        // before the list is read.
        AppDriver.settle();
        List<String> list = AppDriver.texts(AppDriver.fragment(dashboard, ProductFragment.class).getView());
        assertTrue(list.toString(), list.contains("Linen Summer Kurta"));

        // In the background: the notification's tap goes through the launcher and is acted on when the dashboard is back.
        AppDriver.tab(dashboard, "Home");
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause then stop puts the dashboard in the background, in the order the platform uses.
        instrumentation.callActivityOnPause(dashboard);
        instrumentation.callActivityOnStop(dashboard);
        // The splash activity is built and set up with the campaign while the dashboard stays
        // stopped.
        Robolectric.buildActivity(SplashActivity.class, campaign(new Intent(), "app_page", "summer_edit")).setup();
        // Restart, start and resume bring the dashboard back in platform order; the campaign must
        // be handled during this return.
        instrumentation.callActivityOnRestart(dashboard);
        instrumentation.callActivityOnStart(dashboard);
        instrumentation.callActivityOnResume(dashboard);
        AppDriver.settle();
        assertNotNull(AppDriver.fragment(dashboard, HomeFragment.class).getChildFragmentManager().findFragmentByTag("SubDetail"));
    }
}
