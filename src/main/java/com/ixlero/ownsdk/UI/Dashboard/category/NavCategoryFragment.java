package com.ixlero.ownsdk.UI.Dashboard.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.DashboardTabFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.FragmentTabRootBinding;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Categories tab's root: the category menu of the settings' category tree (menus.categories), one
 * CategoryMenuFragment per level. It answers the menu's "CategoryMenuScreen" (the next level) and
 * "CategoryProductScreen" (the category's product list) and the Categories tab's page and product events.
 */
public class NavCategoryFragment extends DashboardTabFragment {

    public NavCategoryFragment() {
    }

    @Override
    protected String tabName() {
        return "Categories";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBack("CategoryRoot", R.id.backMenuIv);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return FragmentTabRootBinding.inflate(inflater, container, false).getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentByTag("CategoryRoot") == null) {
            SuperCategoryData root = new SuperCategoryData();
            root.setCategory_name(getString(R.string.pages_categories_title));
            root.categoryDataArrayList.addAll(Constants.getSuperCategoryDataArrayList());
            getChildFragmentManager().beginTransaction()
                    .add(R.id.frame, new CategoryMenuFragment(withChildren(root)), "CategoryRoot").commit();
        }
    }

    @Subscribe
    public void getMessage(Event.TreeCategoryScreen treeCategoryScreen) {
        if (getView() == null) return;
        if (treeCategoryScreen.getValue().equals("CategoryMenuScreen")) {
            add(new CategoryMenuFragment(withChildren(treeCategoryScreen.getMessage())), "CategoryMenu");
        } else if (treeCategoryScreen.getValue().equals("CategoryProductScreen")) {
            openProducts(treeCategoryScreen.getMessage());
        }
    }

    /**
     * In the list design a level shows its rows' children when a row is expanded, so each row's
     * children are read from its menu JSON up front.
     */
    private SuperCategoryData withChildren(SuperCategoryData level) {
        if (Constants.table_design.equals("list")) {
            for (SuperCategoryData row : level.getCategoryDataArrayList()) {
                if (row.getDisplay_category_menu().equals("1") && row.getCategoryDataArrayList().isEmpty()) {
                    try {
                        row.getCategoryDataArrayList().addAll(Constants.parseCategories(new JSONObject(row.getMenu_identifier())));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return level;
    }
}
