/*
 * Starts the dashboard with VIEW intents for store links and checks where each one lands. A
 * product path opens its page once on Home's stack, and a collection path with a query string
 * opens that collection's product list. An account activation path opens the login screen in
 * activation mode, where setting a password signs the invited customer in. open wraps a link in an
 * ACTION_VIEW intent and starts the dashboard with it. A new bus is made before each test.
 */
package com.ixlero.minionfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.UI.Dashboard.Home.HomeFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ProductFragment;
import com.ixlero.ownsdk.UI.Register.LoginFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A5: the app opened with a store link (a cold start): product, collection and account activation. */
@RunWith(RobolectricTestRunner.class)
public class DashA5Test {
    /**
     * The host used in every link below; only the path after it differs.
     */
    static final String SHOP = "https://demo-shop.myshopify.com";

    @Before
    public void newBus() throws Exception {
        AppDriver.newBus();
    }

    static DashboardActivity open(String link) {
        // Uri.parse keeps the path and the query, so the app receives segments such as
        // products/denim-jacket.
        return AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Test
    public void productLinkOpensItsPageOnHomeOnce() {
        DashboardActivity dashboard = open(SHOP + "/products/denim-jacket");
        List<String> page = AppDriver.texts(AppDriver.fragment(dashboard, ProductPageTwoFragment.class).getView());
        assertEquals("Denim Jacket", page.get(0));
        // One back-stack entry means the link's product page was pushed once, not twice.
        assertEquals(1, AppDriver.fragment(dashboard, HomeFragment.class).getChildFragmentManager().getBackStackEntryCount());
        // The deep-link flag must be false once the page is shown.
        assertFalse(Constants.isFromTimeDeepLink);
    }

    @Test
    public void collectionLinkOpensItsProductList() {
        // The ?sort=new query does not stop the collection handle "men" from being matched.
        DashboardActivity dashboard = open(SHOP + "/collections/men?sort=new");
        List<String> list = AppDriver.texts(AppDriver.fragment(dashboard, ProductFragment.class).getView());
        assertTrue(list.toString(), list.containsAll(List.of("Denim Jacket", "Chino Trousers")));
        // A product outside that collection is not listed.
        assertFalse(list.contains("Linen Summer Kurta"));
    }

    @Test
    public void activationLinkActivatesTheInvitedAccount() {
        // The path carries an id and a token after /account/activate/.
        DashboardActivity dashboard = open(SHOP + "/account/activate/703/b7e1c2d4a9f0");
        View login = AppDriver.fragment(dashboard, LoginFragment.class).getView();
        assertTrue(AppDriver.texts(login).contains("Activate your account"));
        AppDriver.type(login, "Password", "newpass1");
        AppDriver.type(login, "Confirm password", "newpass1");
        AppDriver.tapText(login, "Activate");
        // Login is a string flag, compared with "true"; the email is the invited account's.
        assertEquals("true", UserHelper.getCurrentUser().getLogin());
        assertEquals("sara@example.com", UserHelper.getCurrentUser().getEmail());
    }
}
