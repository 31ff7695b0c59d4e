/*
 * Signs a customer in, then logs out from the side menu and checks both the app and the
 * Storefront. Before logout, the menu shows the customer's name, My Account and Logout, and the
 * saved token resolves to that customer. After NO the user stays logged in. After YES the login
 * flag is false, the same token no longer resolves to a customer, and the menu shows Login again.
 * customerName queries the Storefront with a token and returns the full name, or null when the
 * customer field comes back null.
 */
package com.ixlero.minionfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A8: logout from the side menu after a sign-in: the confirm, the token deleted on the Storefront, the menu and labels. */
@RunWith(RobolectricTestRunner.class)
public class DashA8Test {
    @Test
    public void logoutFromTheMenuDeletesTheTokenAndUpdatesTheMenu() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.logIn(dashboard, "ayesha@example.com", "secret123");
        // The token is kept so it can be checked again after logout.
        String token = UserHelper.getCurrentUser().getAccess_token();
        assertEquals("Ayesha Khan", customerName(token));
        List<String> menu = AppDriver.texts(AppDriver.openMenu(dashboard));
        assertTrue(menu.toString(), menu.containsAll(List.of("Ayesha Khan", "My Account", "Logout")));
        assertFalse(menu.contains("Login"));

        AppDriver.tapText(AppDriver.openMenu(dashboard), "Logout");
        View confirm = AppDriver.latestDialog().getWindow().getDecorView();
        assertEquals(List.of("Log out", "Are you sure you want to logout?", "NO", "YES"), AppDriver.texts(confirm));
        AppDriver.tapText(confirm, "NO");
        // NO leaves the login flag at "true".
        assertEquals("true", UserHelper.getCurrentUser().getLogin());

        AppDriver.tapText(AppDriver.openMenu(dashboard), "Logout");
        AppDriver.tapText(AppDriver.latestDialog().getWindow().getDecorView(), "YES");
        assertEquals("false", UserHelper.getCurrentUser().getLogin());
        // Null means the Storefront no longer accepts the old token.
        assertNull(customerName(token));
        menu = AppDriver.texts(AppDriver.openMenu(dashboard));
        assertTrue(menu.toString(), menu.contains("Login"));
        assertFalse(menu.contains("Logout") || menu.contains("Ayesha Khan"));
    }

    /** The Storefront customer's name for this access token, null when the token is not valid. */
    static String customerName(String token) {
        // A one-element array lets the callback lambda store the name that the method returns.
        String[] name = new String[1];
        ShopifyClient.getGraphClient().queryGraph(Storefront.query(root -> root.customer(token, c -> c.firstName().lastName())))
                .enqueue(result -> {
                    Storefront.Customer customer = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getData().getCustomer();
                    // First and last names are joined with one space; a null customer, as for an
                    // invalid token, gives null.
                    name[0] = customer == null ? null : customer.getFirstName() + " " + customer.getLastName();
                    // The callback is a Kotlin function returning Unit, so the Java lambda must
                    // return Unit.INSTANCE.
                    return kotlin.Unit.INSTANCE;
                });
        // Without this settle the query's callback would not have run yet, and name[0] would still
        // be null.
        AppDriver.settle();
        return name[0];
    }
}
