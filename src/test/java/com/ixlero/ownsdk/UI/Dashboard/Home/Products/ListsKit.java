package com.ixlero.ownsdk.UI.Dashboard.Home.Products;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import kotlin.Unit;

/** What the product list, app page and category menu tests share: the screen on top, its cards, the shop's cart. */
public final class ListsKit {
    private ListsKit() {
    }

    /** The last added shown fragment of this class anywhere in the activity (the one on top), or null. */
    public static <T extends Fragment> T top(FragmentActivity activity, Class<T> type) {
        return top(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T top(FragmentManager fm, Class<T> type) {
        T found = null;
        for (Fragment f : fm.getFragments()) {
            if (!f.isAdded()) continue;
            if (type.isInstance(f) && f.getView() != null) found = type.cast(f);
            T child = top(f.getChildFragmentManager(), type);
            if (child != null) found = child;
        }
        return found;
    }

    /**
     * Takes a finished test's dashboard and all its screens off the app's event bus. The test runner never
     * destroys them, and the product list never unregisters (it relies on being detached), so they would
     * still answer the next test's cart events in this JVM.
     */
    public static void release(FragmentActivity activity) {
        unregister(activity);
        release(activity.getSupportFragmentManager());
    }

    private static void release(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            unregister(f);
            release(f.getChildFragmentManager());
        }
    }

    private static void unregister(Object subscriber) {
        if (GlobalBus.getBus().isRegistered(subscriber)) GlobalBus.getBus().unregister(subscriber);
    }

    /** The product list on top, with its texts. */
    public static ProductFragment list(FragmentActivity activity) {
        return top(activity, ProductFragment.class);
    }

    public static List<String> shown(Fragment fragment) {
        return AppDriver.texts(fragment.getView());
    }

    /** Flings a list to its end as a user does (it settles idle at the bottom), then lets answers come. */
    public static void flingToEnd(RecyclerView rv) {
        rv.smoothScrollBy(0, 100_000);
        AppDriver.settle();
    }

    /**
     * Runs frames of the window for a while: views that animate by scrolling on each drawn frame (the
     * filter drawer's slide) need them, and the test looper draws none by itself.
     */
    public static void frames(android.app.Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            decor.draw(canvas);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        AppDriver.settle();
    }

    /** The root of the newest shown dialog that shows this text (the home page's timed pop-up may come later), or an assertion error. */
    public static View dialogWith(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View root = dialogs.get(i).getWindow().getDecorView();
            if (dialogs.get(i).isShowing() && AppDriver.findText(root, text) != null) return root;
        }
        throw new AssertionError("no dialog shows \"" + text + "\"");
    }

    /** The card (an item of a product row) that shows this product name, or an assertion error. */
    public static View card(View root, String productName) {
        TextView name = AppDriver.findText(root, productName);
        if (name == null) throw new AssertionError(productName + " not shown in " + AppDriver.texts(root));
        View card = name;
        while (!(card.getParent() instanceof RecyclerView)) card = (View) card.getParent();
        return card;
    }

    /** Taps the view with this id inside the product's card. */
    public static void tapInCard(View root, String productName, int id) {
        AppDriver.tap(card(root, productName).findViewById(id));
    }

    /** The product rows' inner list (the first product RecyclerView of a product list). */
    public static RecyclerView products(ProductFragment list) {
        RecyclerView main = list.getView().findViewById(R.id.mainProductRv);
        return main.getChildAt(0).findViewById(R.id.productsRv);
    }

    /** Quantity per variant number in the Storefront cart the app keeps (empty when it has none); the answer comes on the main looper. */
    public static Map<String, Integer> storeCart() throws Exception {
        Map<String, Integer> out = new TreeMap<>();
        Object stored = UserHelper.getShopifyCart();
        if (stored == null) return out;
        String cartId = ((JSONObject) stored).getString("cart_id");
        CompletableFuture<Storefront.Cart> answer = new CompletableFuture<>();
        ShopifyClient.getGraphClient().queryGraph(Storefront.query(Constants.directives, root -> root.cart(new ID(cartId),
                c -> c.lines(a -> a.first(50), l -> l.edges(e -> e.node(n -> n.quantity()
                        .merchandise(m -> m.onProductVariant(v -> v.title())))))))).enqueue(result -> {
            answer.complete(result instanceof GraphCallResult.Success
                    ? ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getData().getCart() : null);
            return Unit.INSTANCE;
        });
        AppDriver.waitUntil(answer::isDone);
        Storefront.Cart cart = answer.get();
        if (cart == null) return out;
        for (Storefront.BaseCartLineEdge edge : cart.getLines().getEdges()) {
            Storefront.ProductVariant variant = (Storefront.ProductVariant) edge.getNode().getMerchandise();
            out.put(Constants.decodeString(variant.getId().toString()), edge.getNode().getQuantity());
        }
        return out;
    }

    private static final List<String> TITLES = Arrays.asList("Classic Cotton Tee", "Slim Fit Oxford Shirt", "Linen Summer Kurta",
            "Denim Jacket", "Chino Trousers", "Knitted Wool Sweater", "Printed Lawn Dupatta", "Leather Belt", "Canvas Tote Bag",
            "Aviator Sunglasses", "Minimal Steel Watch", "Wool Beanie");

    /** The product titles shown under this view, in layout order. */
    public static List<String> titles(View root) {
        List<String> out = new ArrayList<>();
        for (String text : AppDriver.texts(root)) if (TITLES.contains(text)) out.add(text);
        return out;
    }
}
