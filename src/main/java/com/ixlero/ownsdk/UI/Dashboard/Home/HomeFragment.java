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
import org.json.JSONObject;

/**
 * The Home tab's root: the settings' home page (app_json.pages.home) shown by a SubCollectionFragment,
 * tagged "HomePage" and kept off the back stack, with the screens the Home tab's events open on top.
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
