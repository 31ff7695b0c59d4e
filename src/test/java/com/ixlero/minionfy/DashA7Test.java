/*
 * Switches the shopping country from the side menu and checks its effects. The first test adds a
 * product, filters the country list by typing, and picks United States. It then checks that the
 * dialog closes, that the country code and currency symbol change, that Home shows dollar prices,
 * and that the Storefront cart's buyer identity reads US. The second makes the same switch with an
 * empty cart. cartCountry reads the cart id the app saved and queries the Storefront for the buyer
 * country, settling so the callback runs before it returns. Each test starts from a new process.
 */
package com.ixlero.minionfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.UI.Dashboard.Home.HomeFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A7: the menu's country switch: a searchable list, then the country and currency everywhere and on the cart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DashA7Test {
    @Before
    public void freshProcess() throws Exception {
        AppDriver.newProcess();
    }

    @Test
    public void countrySwitchChangesCurrencyPricesAndTheCartCountry() throws Exception {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.addFromProductPage(dashboard, "Aviator Sunglasses");
        AppDriver.tapText(AppDriver.openMenu(dashboard), "Change Country");
        View dialog = AppDriver.latestDialog().getWindow().getDecorView();
        // Four countries in alphabetical order sit between the dialog's title and its Next button.
        assertEquals(List.of("Country", "Pakistan", "United Arab Emirates", "United Kingdom", "United States", "Next"), AppDriver.texts(dialog));
        ((EditText) dialog.findViewById(com.ixlero.ownsdk.R.id.searchCityEt)).setText("uni");
        // settle lets the filtered list be shown before the texts are read again.
        AppDriver.settle();
        // "uni" matches United Arab Emirates, United Kingdom and United States but not Pakistan.
        assertFalse(AppDriver.texts(dialog).contains("Pakistan"));
        AppDriver.tapText(dialog, "United States");
        AppDriver.tapText(dialog, "Next");

        assertFalse(AppDriver.latestDialog().isShowing());
        assertEquals("US", Constants.ip_country_code);
        assertEquals("$", Constants.app_currency);
        List<String> home = AppDriver.texts(AppDriver.fragment(dashboard, HomeFragment.class).getView());
        // At least one price on Home starts with "$ ", the symbol followed by a space.
        assertTrue(home.toString(), home.stream().anyMatch(text -> text.startsWith("$ ")));
        assertEquals("US", cartCountry());
    }

    @Test
    public void countrySwitchWithAnEmptyCart() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.tapText(AppDriver.openMenu(dashboard), "Change Country");
        View dialog = AppDriver.latestDialog().getWindow().getDecorView();
        AppDriver.tapText(dialog, "United States");
        AppDriver.tapText(dialog, "Next");
        assertFalse(AppDriver.latestDialog().isShowing());
        List<String> home = AppDriver.texts(AppDriver.fragment(dashboard, HomeFragment.class).getView());
        assertTrue(home.toString(), home.stream().anyMatch(text -> text.startsWith("$ ")));
    }

    /** The Storefront cart's buyer-identity country. */
    static String cartCountry() throws Exception {
        // The saved cart is a JSON object that holds the Storefront cart id under "cart_id".
        String id = ((org.json.JSONObject) UserHelper.getShopifyCart()).getString("cart_id");
        // A one-element array lets the callback lambda store a value that the method then returns.
        String[] country = new String[1];
        // Only the cart's buyer-identity country code is requested.
        ShopifyClient.getGraphClient().queryGraph(Storefront.query(root -> root.cart(new ID(id), c -> c.buyerIdentity(b -> b.countryCode()))))
                .enqueue(result -> {
                    // toString on the country code enum gives its two-letter name, such as "US".
                    country[0] = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getData().getCart().getBuyerIdentity().getCountryCode().toString();
                    // The callback is a Kotlin function returning Unit, so the Java lambda must
                    // return Unit.INSTANCE.
                    return kotlin.Unit.INSTANCE;
                });
        // Without this settle the callback would not have run yet, and country[0] would still be
        // null.
        AppDriver.settle();
        return country[0];
    }
}
