package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;

import android.view.View;
import android.view.ViewGroup;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;

import java.util.List;

/** Drives the product page in the tests: find it, read it, pick options in its pop-up. */
final class Pdp {
    private Pdp() {
    }

    /** Forgets what an earlier test of the class left in the app's statics and the shop (prefs start empty per test). */
    static void reset() {
        com.ixlero.ownsdk.Utils.Constants.cartDataArrayList = null;
        com.ixlero.ownsdk.Utils.Constants.favouriteDataArrayList = null;
        com.ixlero.ownsdk.Utils.Constants.recentlyViewedProductDataArrayLst = new java.util.ArrayList<>();
        com.shopify.buy3.store.Store.reset();
    }

    /** The product page on top, or null. */
    static View page(DashboardActivity dashboard) {
        ProductPageTwoFragment f = AppDriver.fragment(dashboard, ProductPageTwoFragment.class);
        return f == null ? null : f.getView();
    }

    static List<String> texts(DashboardActivity dashboard) {
        return AppDriver.texts(page(dashboard));
    }

    /** Taps a Home tab cell by its product name and returns the page it opens. */
    static View openFromHome(DashboardActivity dashboard, String name) {
        AppDriver.tapText(dashboard.getWindow().getDecorView(), name);
        return page(dashboard);
    }

    /** Opens the option pop-up of this header and taps the value (a swatch by its description). */
    static void choose(DashboardActivity dashboard, String header, String value) {
        AppDriver.tapText(page(dashboard), header);
        View option = byDescription(AppDriver.topWindow(dashboard), value);
        AppDriver.tap(option != null ? option : AppDriver.findText(AppDriver.topWindow(dashboard), value));
    }

    /** The shown view whose content description is this text, or null. */
    static View byDescription(View root, String text) {
        if (text.contentEquals(String.valueOf(root.getContentDescription()))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byDescription(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
