package com.ixlero.ownsdk.UI.Dashboard.Home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.sub_collections.SubCollectionFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.FragmentTabRootBinding;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Home tab's root: the settings' home page (app_json.pages.home) shown by a SubCollectionFragment,
 * tagged "HomePage" and kept off the back stack, with the screens the Home tab's events open on top.
 * Once it is first shown it hands the dashboard the link the app was opened with and the settings'
 * promotional pop-up; it also turns cart changes into the abandoned-cart reminder's start or stop.
 */
public class HomeFragment extends DashboardTabFragment {

    static final String HOME_PAGE = "home";

    public HomeFragment() {
    }

    @Override
    protected String tabName() {
        return "Home";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBack("HomePage", R.id.backIv);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return FragmentTabRootBinding.inflate(inflater, container, false).getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentByTag("HomePage") == null) {
            getChildFragmentManager().beginTransaction().add(R.id.frame, new SubCollectionFragment(homePage(), null), "HomePage").commit();
            view.post(this::onShown);
        }
    }

    private void onShown() {
        if (Constants.uriData != null && Constants.isFromTimeDeepLink) {
            GlobalBus.getBus().post(new Event.DeepLinkView(Constants.uriData));
        }
        JSONObject popup = Constants.app_json == null ? null : Constants.app_json.optJSONObject("popup");
        if (popup != null) {
            GlobalBus.getBus().post(new Event.DashboardPopUp(popup.optString("status"), popup.optString("popup_delay", "0"),
                    popup.optString("popup_design"), popup.optString("popup_image"), popup.optString("popup_page_title"),
                    popup.optString("popup_type"), popup.optString("popup_id"), popup.optString("popup_app_page"), this::onPopUp));
        }
    }

    /** The pop-up's link, opened like a drawer category of that type on the current tab. */
    private void onPopUp(String title, String type, String id, String appPage, String currentPage) {
        try {
            JSONObject link = new JSONObject().put("title", title).put("type", type).put("id", type.equals("app_page") ? appPage : id);
            SuperCategoryData data = Constants.parseCategories(new JSONObject().put("children", new JSONArray().put(link))).get(0);
            if (type.equals("product")) {
                GlobalBus.getBus().post(new Event.ProductToScreen(data.getProduct_id(), currentPage));
            } else if (type.equals("url") || type.equals("policy") || type.equals("store_page")) {
                GlobalBus.getBus().post(new Event.UrlContent(data));
            } else if (!type.equals("none")) {
                GlobalBus.getBus().post(new Event.DashToHome(data, currentPage));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** A cart change: the reminder is scheduled while the cart holds items and cancelled once it is empty. */
    @Subscribe
    public void getMessage(Event.CartUpdate cartUpdate) {
        if (!cartUpdate.getMessage().equals("location_check")) {
            GlobalBus.getBus().post(new Event.NotifyService(Constants.getAllProductCount() > 0 ? "start" : "stop"));
        }
    }

    /** The home page as an app page: its name and settings from app_json.pages.home. */
    private SuperCategoryData homePage() {
        SuperCategoryData page = new SuperCategoryData();
        JSONObject pages = Constants.app_json == null ? null : Constants.app_json.optJSONObject("pages");
        JSONObject home = pages == null ? null : pages.optJSONObject(HOME_PAGE);
        JSONObject settings = home == null ? null : home.optJSONObject("settings");
        page.setCategory_name(settings == null ? getString(R.string.pages_home_title) : settings.optString("page_title", getString(R.string.pages_home_title)));
        page.setInner_identifier(HOME_PAGE);
        page.setDisplay_category_page("1");
        page.setCategory_page_setting(home == null ? "" : home.toString());
        return page;
    }

    /** The dashboard's refresh for the Home tab: the page sections re-read the cart (SubCollectionFragment's "SubDetail"). */
    @Subscribe
    public void getMessage(Event.HomeTableUpdate tableUpdate) {
        if (tableUpdate.getMessage().equals("Home") && getView() != null) {
            GlobalBus.getBus().post(new Event.HomeTableUpdate("SubDetail"));
        }
    }
}
