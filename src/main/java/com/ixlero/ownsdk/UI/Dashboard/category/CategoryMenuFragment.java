/*
 * Shows one level of a category tree as a vertical list or a four-column grid, picked by
 * Constants.table_design, and moves deeper by posting events on the global bus rather than
 * replacing fragments itself. onCreateView restores the category from the arguments, styles the
 * header, copies the category's children and hands them to the adapter, then installs a Back-key
 * handler. Taps come back through the two listener methods: in list mode a tapped category with
 * children expands in place, and otherwise its type picks an app page, product, URL-content,
 * product-list or deeper-menu event. Opening a deeper menu parses children into the tapped
 * category and raises the shared Constants.treeCount. The bus subscription lasts from the first
 * onResume until onDestroy.
 */
package com.ixlero.ownsdk.UI.Dashboard.category;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.intuit.sdp.R;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.FragmentCategoryMenuBinding;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Category Menu Screen, this screen will display sub-categories
* when a user recursively visits all sub-categories and reaches the last sub-category
* that is the end leaf of the tree, then the products will be displayed in CategoryProductScreen.
 * */

public class CategoryMenuFragment extends Fragment implements CategoryListener {

    FragmentCategoryMenuBinding categoryMenuBinding;
    /**
     * Shallow copy of the current category's children, so each item is the same object as in
     * categoryData; selection flags set in onCategory show up in both lists.
     */
    ArrayList<SuperCategoryData> categoryDataArrayList;
    SuperCategoryData categoryData;
    CategoriesAdapter categoriesAdapter;

    /**
     * The category is also kept in the arguments, so that a fragment the system recreates through
     * the no-argument constructor still has it in onCreateView.
     */
    public CategoryMenuFragment(SuperCategoryData categoryData) {
        // The field is set here too, but onCreateView overwrites it from the arguments, so the
        // arguments are what count.
        this.categoryData = categoryData;
        Bundle arguments = new Bundle();
        arguments.putSerializable("categoryData", categoryData);
        setArguments(arguments);
    }

    /**
     * The framework recreates fragments through this constructor and restores the saved arguments;
     * onCreateView reads the categoryData argument, so an instance built here must have arguments
     * set before it is shown.
     */
    public CategoryMenuFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        categoryMenuBinding = FragmentCategoryMenuBinding.inflate(inflater, container, false);
        categoryData = (SuperCategoryData) getArguments().getSerializable("categoryData");
        initViews();
        initCategories();

        // The root has to be focusable and hold focus, otherwise its key listener receives no key
        // events.
        categoryMenuBinding.getRoot().setFocusableInTouchMode(true);
        categoryMenuBinding.getRoot().requestFocus();
        categoryMenuBinding.getRoot().setOnKeyListener((v, keyCode, event) -> {
            // Only the release of Back is consumed; the press and every other key return false and
            // pass on to other handlers.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getFragmentManager().popBackStack();
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        });

        return categoryMenuBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs each time the fragment comes back to the foreground, and EventBus throws
        // if an object registers twice, hence the check.
        if (!GlobalBus.getBus().isRegistered(this))
            GlobalBus.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (GlobalBus.getBus().isRegistered(this))
            GlobalBus.getBus().unregister(this);
    }

    private void initViews() {
        //get category name

        categoryMenuBinding.treeScreenTv.setText(categoryData.getCategory_name());
        // The on-screen back arrow and the hardware Back key both just pop the fragment back
        // stack.
        categoryMenuBinding.backMenuIv.setOnClickListener(v -> getFragmentManager().popBackStack());

        // Cloning keeps the adapter's list separate from the category's own list object, though
        // the items inside are shared.
        categoryDataArrayList = (ArrayList<SuperCategoryData>) categoryData.getCategoryDataArrayList().clone();

        //for calculating margin when grid design is active
        if (Constants.table_design.equals("grid")) {
            // Grid mode gets a larger start margin than end margin; list mode keeps the layout's
            // margins.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) categoryMenuBinding.categoriesTable.getLayoutParams();
            layoutParams.setMarginStart(getActivity().getResources().getDimensionPixelOffset(R.dimen._12sdp));
            layoutParams.setMarginEnd(getActivity().getResources().getDimensionPixelOffset(R.dimen._4sdp));
            categoryMenuBinding.categoriesTable.setLayoutParams(layoutParams);
        }

        // Color.parseColor throws on a malformed color and getString throws when a key is missing;
        // the error is only printed, and any colors applied before the failing one stay in place.
        try {
            //add top padding to the list when a header margin is configured
            if (Constants.header_margin > 0) {
                categoryMenuBinding.categoriesTable.setPadding(0, getActivity().getResources().getDimensionPixelSize(R.dimen._12sdp), 0, 0);
            }

            //load header design colors from configurations
            if (Constants.app_header_appearance != null) {
                categoryMenuBinding.menuHeader.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                categoryMenuBinding.treeScreenTv.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                categoryMenuBinding.backMenuIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Relies on initViews having filled categoryDataArrayList first, which is why onCreateView
     * calls them in that order.
     */
    private void initCategories() {
        // setup recycler view
        if (Constants.table_design.equals("grid"))
            categoryMenuBinding.categoriesTable.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        else
            categoryMenuBinding.categoriesTable.setLayoutManager(new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false));

        // The adapter receives the same list object that onCategory later changes and passes back
        // through setData.
        categoriesAdapter = new CategoriesAdapter(getActivity(), Constants.table_design, categoryDataArrayList, this);
        categoryMenuBinding.categoriesTable.setAdapter(categoriesAdapter);

    }

    @Subscribe
    public void getMessage(Event.TreeCategoryScreen treeCategoryScreen) {
    }


    @Override
    public void onCategory(SuperCategoryData superCategoryData, int position) {

        // The toggle only happens in list mode and only for a category with children; in grid
        // mode, or for a leaf, the tap falls through to the navigation branch below.
        if (superCategoryData.getCategoryDataArrayList().size() > 0 && Constants.table_design.equals("list")) {
            //toggle selection of the clicked category, deselect the others
            for (SuperCategoryData data : categoryDataArrayList) {
                // Items are matched by name, so every item sharing the tapped name gets the same
                // state. Example: with A, B and C where B is selected, tapping B clears all three;
                // tapping A selects A and clears B and C.
                if (data.getCategory_name().equals(superCategoryData.getCategory_name())) {

                    if (superCategoryData.isSelected()) {
                        data.setSelected(false);
                        superCategoryData.setSelected(false);
                    } else {
                        data.setSelected(true);
                        superCategoryData.setSelected(true);
                    }

                } else {
                    data.setSelected(false);
                }

            }

            // The whole list is pushed back to the adapter after the flags change, so the expanded
            // or collapsed rows redraw.
            categoriesAdapter.setData(categoryDataArrayList);

        } else if (!superCategoryData.getType().equals("none") || !superCategoryData.getDisplay_category_menu().equals("0")) {
            // Navigation happens unless the type is "none" and display_category_menu is "0"
            // together; for example, type "none" with "1" still goes on to parse inner categories,
            // while type "none" with "0" does nothing.
            if (superCategoryData.getType().equals("app_page")) {
                Event.DashToHome appPageScreen = new Event.DashToHome(superCategoryData, "Categories");
                GlobalBus.getBus().post(appPageScreen);

            } else if (superCategoryData.getType().equals("product")) {
                //product screen
                Event.ProductToScreen productToScreen = new Event.ProductToScreen(superCategoryData.getProduct_id(), "Categories");
                GlobalBus.getBus().post(productToScreen);
            } else if (superCategoryData.getType().equals("policy") || superCategoryData.getType().equals("url") || superCategoryData.getType().equals("store_page")) {
                // "policy", "url" and "store_page" are all sent as the same URL-content event
                // carrying the whole category.
                Event.UrlContent urlContent = new Event.UrlContent(superCategoryData);
                GlobalBus.getBus().post(urlContent);
            } else {
                //inner categories are parsed from the menu identifier when the category is opened;
                //without inner categories the products screen is shown

                if (!superCategoryData.getDisplay_category_menu().equals("1")) {
                    // Any display_category_menu value other than "1" skips the submenu and goes
                    // straight to the product screen.
                    Event.TreeCategoryScreen treeCategoryScreen = new Event.TreeCategoryScreen(superCategoryData, "CategoryProductScreen");
                    GlobalBus.getBus().post(treeCategoryScreen);

                } else {

                    try {
                        // A fresh list replaces any children from an earlier tap, so opening the
                        // same category twice does not append the parsed children twice.
                        superCategoryData.categoryDataArrayList = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(superCategoryData.getMenu_identifier());
                        // The children are stored on the tapped category itself, so the event
                        // below carries them to the next menu screen.
                        superCategoryData.getCategoryDataArrayList().addAll(Constants.parseCategories(jsonObject));
                        if (superCategoryData.getCategoryDataArrayList().size() > 0) {
                            // The shared counter goes up only when a deeper menu is opened;
                            // nothing in this class lowers it.
                            Constants.treeCount = Constants.treeCount + 1;

                            Event.TreeCategoryScreen treeCategoryScreen = new Event.TreeCategoryScreen(superCategoryData, "CategoryMenuScreen");
                            GlobalBus.getBus().post(treeCategoryScreen);
                        } else {
                            // An identifier that parses but yields no children is treated as a
                            // leaf and opens the product screen.
                            Event.TreeCategoryScreen treeCategoryScreen = new Event.TreeCategoryScreen(superCategoryData, "CategoryProductScreen");
                            GlobalBus.getBus().post(treeCategoryScreen);
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        // A malformed menu identifier also falls back to the product screen; the
                        // category then keeps the empty list created above.
                        Event.TreeCategoryScreen treeCategoryScreen = new Event.TreeCategoryScreen(superCategoryData, "CategoryProductScreen");
                        GlobalBus.getBus().post(treeCategoryScreen);
                    }

                }
            }
        }

    }

    @Override
    public void onInnerCategory(SuperCategoryData superCategoryData, int position) {
        // Uses the same routing as the navigation branch of onCategory, without the list-mode
        // expand toggle, so a change to one branch usually has to be made in both methods.
        if (!superCategoryData.getType().equals("none") || !superCategoryData.getDisplay_category_menu().equals("0")) {
            if (superCategoryData.getType().equals("app_page")) {
                Event.DashToHome appPageScreen = new Event.DashToHome(superCategoryData, "Categories");
                GlobalBus.getBus().post(appPageScreen);

            } else if (superCategoryData.getType().equals("product")) {
                //product screen
                Event.ProductToScreen productToScreen = new Event.ProductToScreen(superCategoryData.getProduct_id(), "Categories");
                GlobalBus.getBus().post(productToScreen);
            } else if (superCategoryData.getType().equals("policy") || superCategoryData.getType().equals("url") || superCategoryData.getType().equals("store_page")) {
                Event.UrlContent urlContent = new Event.UrlContent(superCategoryData);
                GlobalBus.getBus().post(urlContent);
            } else {
                //inner categories are parsed from the menu identifier when the category is opened;
                //without inner categories the products screen is shown

                if (!superCategoryData.getDisplay_category_menu().equals("1")) {
                    Event.TreeCategoryScreen treeCategoryScreen = new Event.TreeCategoryScreen(superCategoryData, "CategoryProductScreen");
                    GlobalBus.getBus().post(treeCategoryScreen);

                } else {

                    try {
                        superCategoryData.categoryDataArrayList = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(superCategoryData.getMenu_identifier());
                        superCategoryData.getCategoryDataArrayList().addAll(Constants.parseCategories(jsonObject));
                        if (superCategoryData.getCategoryDataArrayList().size() > 0) {
                            // Same rule as in onCategory: the counter rises only when parsed
                            // children exist and a deeper menu screen is requested.
                            Constants.treeCount = Constants.treeCount + 1;

                            Event.TreeCategoryScreen treeCategoryScreen = new Event.TreeCategoryScreen(superCategoryData, "CategoryMenuScreen");
                            GlobalBus.getBus().post(treeCategoryScreen);
                        } else {
                            Event.TreeCategoryScreen treeCategoryScreen = new Event.TreeCategoryScreen(superCategoryData, "CategoryProductScreen");
                            GlobalBus.getBus().post(treeCategoryScreen);
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        // Parse failures here likewise end on the product screen, leaving the
                        // category with an empty child list.
                        Event.TreeCategoryScreen treeCategoryScreen = new Event.TreeCategoryScreen(superCategoryData, "CategoryProductScreen");
                        GlobalBus.getBus().post(treeCategoryScreen);
                    }

                }
            }
        }

    }
}
