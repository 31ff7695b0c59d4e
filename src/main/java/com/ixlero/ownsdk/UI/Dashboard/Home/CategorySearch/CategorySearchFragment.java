package com.ixlero.ownsdk.UI.Dashboard.Home.CategorySearch;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;

import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.DashboardTabFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ProductFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.FragmentCategorySearchBinding;
import com.shopify.buy3.Storefront;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * Product search: a search box whose submit opens ProductFragment on the typed text. As the Search tab's
 * root (no-argument constructor) the results stack in its own frame and it answers the Search tab's
 * events; opened over another screen (isTabScreen false) it shows a back arrow and the results stack
 * beside it in the same container.
 */
public class CategorySearchFragment extends DashboardTabFragment {

    FragmentCategorySearchBinding searchBinding;
    boolean isTabScreen;

    public CategorySearchFragment() {
        this(true);
    }

    public CategorySearchFragment(boolean isTabScreen) {
        this.isTabScreen = isTabScreen;
        Bundle args = new Bundle();
        args.putBoolean("isTabScreen", isTabScreen);
        setArguments(args);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) isTabScreen = args.getBoolean("isTabScreen", isTabScreen);
    }

    @Override
    protected String tabName() {
        return isTabScreen ? "Search" : "";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchBinding = FragmentCategorySearchBinding.inflate(inflater, container, false);
        searchBinding.backSearchIv.setVisibility(isTabScreen ? View.GONE : View.VISIBLE);
        searchBinding.backSearchIv.setOnClickListener(v -> {
            Constants.hideKeyboard(getActivity(), searchBinding.searchQueryEt);
            getParentFragmentManager().popBackStack();
        });
        searchBinding.searchGoTv.setOnClickListener(v -> search());
        searchBinding.searchQueryEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        try {
            if (Constants.app_header_appearance != null) {
                searchBinding.searchHeader.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                searchBinding.searchTitleTv.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                searchBinding.backSearchIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
            }
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return searchBinding.getRoot();
    }

    /**
     * Opens the product list on the typed text: a search list (status "tag" with the text as value and
     * block type "search", so the presenter searches the text as typed), sorted by relevance.
     */
    private void search() {
        String text = searchBinding.searchQueryEt.getText().toString().trim();
        if (text.isEmpty()) return;
        Constants.hideKeyboard(getActivity(), searchBinding.searchQueryEt);
        SliderHeader header = new SliderHeader();
        header.setHeader_name(text);
        header.setStatus("tag");
        header.setValue(text);
        header.setBlock_type("search");
        header.setSortKey("" + Storefront.ProductSortKeys.RELEVANCE);
        Constants.sliderHeader = header;
        if (isTabScreen) {
            add(new ProductFragment(false, false), "Product");
        } else {
            // Beside this screen, in the container it was opened in.
            getParentFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                    .add(((View) getView().getParent()).getId(), new ProductFragment(false, false), "Product")
                    .addToBackStack(null)
                    .commit();
        }
    }

    /** The dashboard's refresh for a shown search: the results list re-reads the cart. */
    @Subscribe
    public void getMessage(Event.HomeTableUpdate tableUpdate) {
        if (tableUpdate.getMessage().equals("Search") && getView() != null) {
            GlobalBus.getBus().post(new Event.HomeTableUpdate("Product"));
        }
    }
}
