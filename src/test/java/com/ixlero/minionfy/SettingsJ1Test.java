/*
 * Walks the Settings tab, whose rows come from the app's settings. Store pages open as dialogs
 * with a web view, and FAQ questions expand their answers. Help center and chat push fragments.
 * Social and call actions start activities, which are read back from Robolectric's record of
 * started intents. A second test checks that an open help article and the chat screen are rebuilt
 * after rotation.
 */
package com.ixlero.minionfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.chat.InboxFragment;
import com.ixlero.ownsdk.UI.Dashboard.helpcenter.ArticleBlockFragment;
import com.ixlero.ownsdk.UI.Dashboard.helpcenter.HelpCenterFragment;
import com.ixlero.ownsdk.UI.Dashboard.more.MoreFragment;
import com.ixlero.ownsdk.UI.Register.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** J1: the Settings tab's rows from the settings, its pages, links, contact and account row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
public class SettingsJ1Test {

    /**
     * Unlike SettingsJ2Test's helper, this one also selects the tab before returning the view.
     */
    static View settings(DashboardActivity d) {
        AppDriver.tab(d, "Settings");
        return AppDriver.fragment(d, MoreFragment.class).getView();
    }

    /**
     * Each call takes the next intent Robolectric recorded from the application, so one tap is
     * matched with one call.
     */
    static Intent nextStarted(DashboardActivity d) {
        return shadowOf(d.getApplication()).getNextStartedActivity();
    }

    @Test
    public void rowsPagesLinksContactAndAccount() throws Exception {
        DashboardActivity d = AppDriver.start();
        View root = settings(d);
        List<String> shown = AppDriver.texts(root);
        assertTrue(shown.toString(), shown.containsAll(List.of("Settings", "My Account", "Login", "Information", "About us",
                "Shipping and returns", "Help Center", "Privacy policy", "FAQs", "Follow us", "Contact us")));

        // A store page: the Storefront page's title and body in the content view.
        AppDriver.tapText(root, "About us");
        Dialog page = AppDriver.latestDialog();
        assertEquals("About us", ((android.widget.TextView) page.findViewById(R.id.dialog_title)).getText().toString());
        WebView web = page.findViewById(R.id.webView);
        // A store page is loaded as HTML through loadDataWithBaseURL rather than by address, so
        // its body is checked in the recorded data.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("makes everyday clothing in Lahore"));
        page.dismiss();

        // A url tab: its address in the content view.
        AppDriver.tapText(root, "Privacy policy");
        WebView policy = AppDriver.latestDialog().findViewById(R.id.webView);
        // A url tab, by contrast, is loaded by address.
        assertEquals("https://demo-threads.example/policies/privacy-policy", shadowOf(policy).getLastLoadedUrl());
        AppDriver.latestDialog().dismiss();

        // The FAQ: questions, and a tapped one shows its answer.
        AppDriver.tapText(root, "FAQs");
        View faq = AppDriver.latestDialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(faq).contains("How long does delivery take?"));
        AppDriver.tapText(faq, "How long does delivery take?");
        assertTrue(AppDriver.texts(faq).contains("Orders in Pakistan arrive in 2-5 working days."));
        // Only the tapped question opens; another question's answer stays hidden.
        assertTrue(!AppDriver.texts(faq).contains("Yes, unworn items can be returned within 14 days."));
        AppDriver.latestDialog().dismiss();

        // The help center and chat tabs open their screens.
        AppDriver.tapText(root, "Help Center");
        assertNotNull(AppDriver.fragment(d, HelpCenterFragment.class));
        // Popped so the Settings view is back in front before the next tap.
        d.getSupportFragmentManager().popBackStackImmediate();
        AppDriver.tapText(root, "Chat with us");
        assertNotNull(AppDriver.fragment(d, InboxFragment.class));
        d.getSupportFragmentManager().popBackStackImmediate();

        // A social link opens its page.
        AppDriver.tap(findByDescription(root, "instagram"));
        // Social icons have no text, so findByDescription located the link by its content
        // description; the tap starts a view intent.
        Intent social = nextStarted(d);
        assertEquals(Intent.ACTION_VIEW, social.getAction());
        assertEquals("https://instagram.com/demothreads", social.getDataString());

        // Contact: Call, confirmed, dials the store's phone.
        AppDriver.tapText(root, "Contact us");
        // The Call choice is looked up in the top window, which holds the contact options.
        AppDriver.tapText(AppDriver.topWindow(d), "Call");
        View confirm = AppDriver.latestDialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(confirm).contains("Call Demo Threads?"));
        AppDriver.tapText(confirm, "YES");
        // YES on the confirmation starts a dial intent with the store's phone as a tel: URI.
        Intent dial = nextStarted(d);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+924211112222", dial.getDataString());

        // The account row opens the login screen.
        AppDriver.tapText(root, "Login");
        assertNotNull(AppDriver.fragment(d, LoginFragment.class));
    }

    /**
     * Uses findViewsWithText with FIND_VIEWS_WITH_CONTENT_DESCRIPTION and returns the first match;
     * at least one view must match, or get(0) throws.
     */
    static View findByDescription(View root, String description) {
        java.util.ArrayList<View> out = new java.util.ArrayList<>();
        root.findViewsWithText(out, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return out.get(0);
    }

    @Test
    public void helpArticleAndChatOutlastARotation() throws Exception {
        DashboardActivity d = AppDriver.start();
        AppDriver.tapText(settings(d), "Help Center");
        AppDriver.tapText(AppDriver.fragment(d, HelpCenterFragment.class).getView(), "Shipping and returns");
        // The article is opened on top of the help center, then the activity is recreated.
        d = AppDriver.rotate();
        assertTrue(AppDriver.texts(AppDriver.fragment(d, ArticleBlockFragment.class).getView()).contains("Shipping and returns"));
        d.getSupportFragmentManager().popBackStackImmediate();
        // Two pops: the article, then the help center.
        d.getSupportFragmentManager().popBackStackImmediate();
        AppDriver.tapText(settings(d), "Chat with us");
        d = AppDriver.rotate();
        assertTrue(AppDriver.texts(AppDriver.fragment(d, InboxFragment.class).getView()).contains("Chat with us"));
    }
}
