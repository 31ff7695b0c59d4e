package com.ixlero.ownsdk.UI.Dashboard.Home;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageOne.ProductPageOneFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.ProductDetailFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ProductFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.sub_collections.SubCollectionFragment;
import com.ixlero.ownsdk.UI.Dashboard.wishlist.WishlistFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.shopify.buy3.Storefront;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * A tab's root screen (Home, Search, Categories). Its screens stack in its child fragment manager over
 * R.id.frame, tagged as DashboardActivity.notifyProducts looks them up ("SubDetail", "Product",
 * "CategorySearch"), and it opens what the DashToHome and ProductToScreen events addressed to its tab
 * ask for: search, the wishlist, an app page, a product list or a product page. One that comes before
 * its view exists (a launch's notification, posted while the dashboard is created) waits for onStart.
 */
public abstract class DashboardTabFragment extends Fragment {

    /** The tab name these events carry for this screen; empty when it is not a tab's root. */
    protected abstract String tabName();

    private Object pending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!GlobalBus.getBus().isRegistered(this)) GlobalBus.getBus().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Object event = pending;
        pending = null;
        if (event instanceof Event.DashToHome) getMessage((Event.DashToHome) event);
        if (event instanceof Event.ProductToScreen) getMessage((Event.ProductToScreen) event);
    }

    /** False (and the event kept for onStart) while this tab's page has no view yet. */
    private boolean ready(Object event, String screenName) {
        if (!screenName.equals(tabName())) return false;
        if (getView() == null) pending = event;
        return getView() != null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (GlobalBus.getBus().isRegistered(this)) GlobalBus.getBus().unregister(this);
    }

    @Subscribe
    public void getMessage(Event.DashToHome dashToHome) {
        if (!ready(dashToHome, dashToHome.getScreenName())) return;
        closeMenu();
        SuperCategoryData data = dashToHome.getMessage();
        if (data.getCategory_name().equals("Search")) {
            Constants.openSearchScreen(getChildFragmentManager(), R.id.frame, false);
        } else if (data.getCategory_name().equals("Wishlist")) {
            add(new WishlistFragment(), "Wishlist");
        } else if (data.getDisplay_category_page().equals("1") && hasPage(data)) {
            add(new SubCollectionFragment(data, null), "SubDetail");
        } else {
            openProducts(data);
        }
    }

    @Subscribe
    public void getMessage(Event.ProductToScreen productToScreen) {
        if (!ready(productToScreen, productToScreen.getScreenName())) return;
        closeMenu();
        // A web link gives the product's handle rather than its id.
        if (productToScreen.isFromWebLink()) {
            openProduct("", productToScreen.getProduct_id());
        } else {
            openProduct(productToScreen.getProduct_id(), "");
        }
    }

    /** Fills the page's settings from app_json.pages by its inner identifier when it has none yet. */
    private boolean hasPage(SuperCategoryData data) {
        if (data.getCategory_page_setting().isEmpty() && Constants.app_json != null) {
            JSONObject pages = Constants.app_json.optJSONObject("pages");
            JSONObject page = pages == null ? null : pages.optJSONObject(data.getInner_identifier());
            if (page != null) data.setCategory_page_setting(page.toString());
        }
        return !data.getCategory_page_setting().isEmpty();
    }

    /** The product list of a category: a collection (by id, or by handle for "deep_url"), a vendor or a tag. */
    protected void openProducts(SuperCategoryData data) {
        SliderHeader header = new SliderHeader();
        header.setHeader_name(data.getCategory_name());
        if (data.getType().equals("vendor") || data.getType().equals("tag")) {
            header.setStatus(data.getType());
            header.setValue(data.getCategory_id());
            header.setSortKey("" + Storefront.ProductSortKeys.RELEVANCE);
        } else {
            header.setStatus("category");
            header.setValue("category");
            header.setSortKey("" + Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT);
            header.setHeader_id(data.getCategory_id());
            header.setProduct_type(data.getTag());
        }
        Constants.sliderHeader = header;
        add(new ProductFragment(false, false), "Product");
    }

    /** The product page of the settings' design, by product id or handle (the web link's last segment). */
    private void openProduct(String productId, String handle) {
        String id = productId.isEmpty() ? handle : productId;
        switch (Constants.app_product_page) {
            case "product_page_1":
                add(new ProductDetailFragment(false, null, false, id), null);
                break;
            case "product_page_2":
                add(new ProductPageOneFragment(false, null, false, id), null);
                break;
            default:
                add(new ProductPageTwoFragment(false, null, false, productId, handle), null);
        }
    }

    /** The tab's first screen (tagged rootTag) has nothing to go back to: its back arrow is hidden. */
    protected void hideBack(String rootTag, int backId) {
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle state) {
                if (rootTag.equals(f.getTag())) v.findViewById(backId).setVisibility(View.GONE);
            }
        }, false);
    }

    protected void add(Fragment fragment, String tag) {
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .add(R.id.frame, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    private void closeMenu() {
        if (Constants.slidingRootNav != null && Constants.slidingRootNav.isMenuOpened()) {
            GlobalBus.getBus().post(new Event.CloseMenu(true));
        }
    }
}
