package com.ixlero.ownsdk.UI.Dashboard.cart.Information;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;

import java.util.List;

// The web checkout: a WebView on the cart's checkout URL. Reaching the thank-you page posts
// Event.WebCheckout keyed "dashboard" (the key the dashboard leaves alone and the information
// step acts on) with the buyer and the cart's id as the checkout id.
public class ShopifyCheckoutSheetFragment extends Fragment {
    User user;
    String checkoutUrl;
    boolean finished = false;

    public ShopifyCheckoutSheetFragment() {
    }

    public ShopifyCheckoutSheetFragment(User user, String checkoutUrl) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("user", user);
        arguments.putString("checkoutUrl", checkoutUrl);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        user = (User) getArguments().getSerializable("user");
        checkoutUrl = getArguments().getString("checkoutUrl");
        WebView webView = new WebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(0xFFFFFFFF);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url != null && url.contains("/thank_you") && !finished) {
                    finished = true;
                    GlobalBus.getBus().post(new Event.WebCheckout(checkoutUrl, checkoutId(), "dashboard", user));
                }
            }
        });
        webView.loadUrl(checkoutUrl);
        return webView;
    }

    /** The cart's global id from its checkout URL: .../cart/c/<token>?key=<key> gives gid://shopify/Cart/<token>?key=<key>. */
    String checkoutId() {
        Uri uri = Uri.parse(checkoutUrl);
        List<String> segments = uri.getPathSegments();
        String token = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        String key = uri.getQueryParameter("key");
        return "gid://shopify/Cart/" + token + (key == null ? "" : "?key=" + key);
    }
}
