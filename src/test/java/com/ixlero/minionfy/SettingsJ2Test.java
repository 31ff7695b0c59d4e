/*
 * Covers signing in and out from the Settings tab. Login goes through AppDriver.logIn. Results are
 * read from the login screen's error text, the Settings view, the drawer's labels and UserHelper's
 * current user, whose login flag is a string. customerOf asks the Storefront API who owns an
 * access token, which shows that logout also ends the token at the store. The last test runs
 * logout with the Store offline, then opens an account activation link through a fresh start.
 */
package com.ixlero.minionfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.UI.Dashboard.account.ProfileFragment;
import com.ixlero.ownsdk.UI.Dashboard.more.MoreFragment;
import com.ixlero.ownsdk.UI.Register.LoginFragment;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.store.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

/** J2: signing in from the Settings tab, a refused password, and logging out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
public class SettingsJ2Test {

    /**
     * Unlike SettingsJ1Test's helper, this one does not select the tab; it only reads the
     * MoreFragment's view.
     */
    static View settings(DashboardActivity d) {
        return AppDriver.fragment(d, MoreFragment.class).getView();
    }

    /**
     * Drawer labels belong to the activity, not to a fragment, so they are looked up from it.
     */
    static TextView drawerLabel(DashboardActivity d, int id) {
        return d.findViewById(id);
    }

    /** The Storefront's customer of this access token: their email, or null when the token is unknown. */
    static String customerOf(String token) {
        // A holder is needed because a lambda cannot assign a local variable.
        AtomicReference<String> email = new AtomicReference<>();
        ShopifyClient.getGraphClient().queryGraph(Storefront.query(root -> root.customer(token, c -> c.email()))).enqueue(result -> {
            // The result is cast to Success, so the query is expected to succeed; an unknown token
            // yields a null customer, not an error.
            Storefront.Customer c = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getData().getCustomer();
            email.set(c == null ? null : c.getEmail());
            // The callback is a Kotlin function, so it must return Unit.
            return Unit.INSTANCE;
        });
        // The reference is read only after settle(), which the test relies on to have run the
        // callback.
        AppDriver.settle();
        return email.get();
    }

    @Test
    public void wrongPasswordIsRefusedWithTheStorefrontsError() {
        DashboardActivity d = AppDriver.start();
        LoginFragment login = AppDriver.logIn(d, "ayesha@example.com", "wrong-password");
        TextView error = login.getView().findViewById(com.ixlero.ownsdk.R.id.errorTv);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The message comes from the Storefront's refusal, not from the app's own checks.
        assertEquals("Unidentified customer", error.getText().toString());
        assertTrue(login.isAdded());
        // The login flag is a string, "false" while signed out.
        assertEquals("false", UserHelper.getCurrentUser().getLogin());

        // Empty fields are not sent.
        ((TextView) login.getView().findViewById(com.ixlero.ownsdk.R.id.passwordEt)).setText("");
        AppDriver.tap(login.getView().findViewById(com.ixlero.ownsdk.R.id.loginBtn));
        // The same error view now shows the local check's message.
        assertEquals("Please enter your email and password.", error.getText().toString());
    }

    @Test
    public void signInShowsTheNameAndLogoutSignsOutAtTheStorefront() {
        DashboardActivity d = AppDriver.start();
        assertEquals(View.VISIBLE, drawerLabel(d, com.ixlero.minionfy.R.id.loginLabel).getVisibility());
        AppDriver.logIn(d, "ayesha@example.com", "secret123");
        // A successful login removes the login screen.
        assertNull(AppDriver.fragment(d, LoginFragment.class));
        List<String> shown = AppDriver.texts(settings(d));
        assertTrue(shown.toString(), shown.containsAll(List.of("Ayesha Khan", "ayesha@example.com", "Logout")));
        assertFalse(shown.contains("Login"));
        TextView name = drawerLabel(d, com.ixlero.minionfy.R.id.userNameLabel);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("Ayesha Khan", name.getText().toString());
        // The drawer swaps its login label for the customer's name.
        assertEquals(View.GONE, drawerLabel(d, com.ixlero.minionfy.R.id.loginLabel).getVisibility());
        // Kept so the token can be checked at the Storefront before and after logout.
        String token = UserHelper.getCurrentUser().getAccess_token();
        // The name opens the customer's profile.
        AppDriver.tapText(settings(d), "Ayesha Khan");
        ProfileFragment profile = AppDriver.fragment(d, ProfileFragment.class);
        assertEquals("Ayesha", ((TextView) profile.getView().findViewById(com.ixlero.ownsdk.R.id.firstNameEt)).getText().toString());
        d.getSupportFragmentManager().popBackStackImmediate();
        // Before logout the token still resolves to this customer.
        assertEquals("ayesha@example.com", customerOf(token));

        // Logout asks first; NO keeps the customer signed in.
        AppDriver.tapText(settings(d), "Logout");
        View ask = AppDriver.latestDialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(ask).contains("Are you sure you want to logout?"));
        AppDriver.tapText(ask, "NO");
        assertEquals("true", UserHelper.getCurrentUser().getLogin());

        AppDriver.tapText(settings(d), "Logout");
        AppDriver.tapText(AppDriver.latestDialog().getWindow().getDecorView(), "YES");
        // The confirmation is a new dialog, read through latestDialog() again.
        assertTrue(AppDriver.texts(AppDriver.latestDialog().getWindow().getDecorView()).contains("You have been logged out. Thank you"));
        // After logout the token no longer resolves, so logout ended the session at the
        // Storefront, not only on the device.
        assertNull(customerOf(token));
        assertEquals("false", UserHelper.getCurrentUser().getLogin());
        shown = AppDriver.texts(settings(d));
        assertTrue(shown.toString(), shown.contains("Login") && !shown.contains("Ayesha Khan"));
        assertEquals(View.VISIBLE, drawerLabel(d, com.ixlero.minionfy.R.id.loginLabel).getVisibility());
        // name is the label view fetched earlier; that same view is now hidden.
        assertEquals(View.GONE, name.getVisibility());
    }

    @Test
    public void logoutFailsWhileTheStoreIsUnreachableAndAnActivationLinkSignsIn() {
        DashboardActivity d = AppDriver.start();
        AppDriver.logIn(d, "bilal@example.com", "password1");
        // Offline is reset in finally so a failed assertion cannot leave later tests without the
        // store.
        Store.offline = true;
        try {
            AppDriver.tapText(settings(d), "Logout");
            AppDriver.tapText(AppDriver.latestDialog().getWindow().getDecorView(), "YES");
            assertTrue(AppDriver.texts(AppDriver.latestDialog().getWindow().getDecorView())
                    .contains("There was an error communicating with the server. Please try again"));
        } finally {
            Store.offline = false;
        }
        // A failed logout keeps the customer signed in on the device too.
        assertEquals("true", UserHelper.getCurrentUser().getLogin());
        assertTrue(AppDriver.texts(settings(d)).contains("Bilal Ahmed"));

        // An invited customer's activation link: the passwords must match, then the account is active and signed in.
        DashboardActivity link = AppDriver.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://demo-shop.myshopify.com/account/activate/703/b7e1c2d4a9f0")));
        // A start with the activation link opens the login screen in activation mode.
        LoginFragment activate = AppDriver.fragment(link, LoginFragment.class);
        View screen = activate.getView();
        assertTrue(AppDriver.texts(screen).contains("Activate your account"));
        ((TextView) screen.findViewById(com.ixlero.ownsdk.R.id.passwordEt)).setText("newpass1");
        ((TextView) screen.findViewById(com.ixlero.ownsdk.R.id.confirmPasswordEt)).setText("newpass2");
        AppDriver.tapText(screen, "Activate");
        // Mismatched passwords are reported in the error view, and the screen stays.
        assertEquals("The passwords do not match.", ((TextView) screen.findViewById(com.ixlero.ownsdk.R.id.errorTv)).getText().toString());
        ((TextView) screen.findViewById(com.ixlero.ownsdk.R.id.confirmPasswordEt)).setText("newpass1");
        AppDriver.tapText(screen, "Activate");
        assertNull(AppDriver.fragment(link, LoginFragment.class));
        // The signed-in user is now the invited account from the link, not the one signed in
        // earlier.
        assertEquals("sara@example.com", UserHelper.getCurrentUser().getEmail());
        assertTrue(AppDriver.texts(settings(link)).contains("Sara Malik"));
    }
}
