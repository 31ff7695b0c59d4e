/*
 * Handles the dashboard's three navigation inputs: bottom-tab clicks, side-drawer item clicks and
 * drawer category clicks. Selection flags live in shared lists on Constants, so each handler
 * clears the flags, sets its own item and hands the same list back to its adapter. Tab clicks move
 * the view pager and record the page in Constants.viewPagerCount, which onNavigate later reads to
 * decide whether to pop a child back stack. Screens either open as fragments added over
 * R.id.dashboardframe with a back-stack entry, or are requested from other screens by posting
 * Event objects on GlobalBus.
 */
package com.ixlero.minionfy.ui.dashboard;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.ixlero.minionfy.R;
import com.ixlero.minionfy.databinding.ActivityDashboardBinding;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Data.NavigationData;
import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.Data.TabModel;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.UI.Dashboard.DrawerLocker;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.category.SuperCategoryAdapter;
import com.ixlero.ownsdk.UI.Dashboard.StoreDetailFragment;
import com.ixlero.ownsdk.UI.Dashboard.TreeCategoryFragment;
import com.ixlero.ownsdk.UI.Dashboard.account.AddressFragment;
import com.ixlero.ownsdk.UI.Dashboard.account.ProfileFragment;
import com.ixlero.ownsdk.UI.Dashboard.blog.BlogArticleFragment;
import com.ixlero.ownsdk.UI.Dashboard.chat.InboxFragment;
import com.ixlero.ownsdk.UI.Dashboard.helpcenter.HelpCenterFragment;
import com.ixlero.ownsdk.UI.Dashboard.more.StoreLocator.StoreLocatorFragment;
import com.ixlero.ownsdk.UI.Dashboard.navigation.NavigationAdapter;
import com.ixlero.ownsdk.UI.Dashboard.tabs.TabRVAdapter;
import com.ixlero.ownsdk.UI.Register.LoginFragment;
import com.ixlero.ownsdk.UI.auth.AuthFragment;
import com.ixlero.ownsdk.Utils.Constants;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for the tab, navigation and super-category adapters and as the click listener,
 * so every menu callback lands here and shares one binding and one set of adapters.
 */
public class DashboardActivity extends AppCompatActivity implements DrawerLocker, TabRVAdapter.TabClick, NavigationAdapter.NavigationListener, SuperCategoryAdapter.SuperCategoryListener, View.OnClickListener, DashboardMvpView {

    /**
     * View binding for the whole dashboard; the handlers reach the drawer, view pager and tab icon
     * through it, so it must be set before any callback runs.
     */
    ActivityDashboardBinding dashboardBinding;

    /**
     * Used without a null check in every handler, so it must exist before the first tab, drawer or
     * category click.
     */
    TabRVAdapter tabRVAdapter;
    /**
     * May be null, depending on which drawer layout is in use; every use is guarded.
     */
    NavigationAdapter navigationAdapter;
    /**
     * The second drawer's navigation adapter; also optional and guarded before use, and refreshed
     * with the same shared list as navigationAdapter.
     */
    NavigationAdapter sideTwoNavigationAdapter;

    /**
     * Tab names are compared as exact, case-sensitive strings, so a tab whose name is not one of
     * the literals below only gets selection and paging.
     */
    @Override
    public void onTabClick(TabModel tabModel, int position) {

        // Keeps exactly one tab selected: every flag in the shared list is cleared before the
        // clicked model is marked.
        for (TabModel models : Constants.getTabModelArrayList()) models.setSelected(false);
        tabModel.setSelected(true);


        // Orders, Cart and Wishlist all post a CartUpdate first; Cart additionally posts GetCart,
        // so a Cart click sends two events in that order.
        if (tabModel.getTab_name().equals("Orders") || tabModel.getTab_name().equals("Cart") || tabModel.getTab_name().equals("Wishlist")) {
            Event.CartUpdate cartUpdate = new Event.CartUpdate("location_check");
            GlobalBus.getBus().post(cartUpdate);
            if (tabModel.getTab_name().equals("Cart")) {
                Event.GetCart getCart = new Event.GetCart("get_cart");
                GlobalBus.getBus().post(getCart);
            }
        }

        // The adapter gets the same shared list whose flags were just changed, so it redraws with
        // the new selection.
        tabRVAdapter.setData(Constants.getTabModelArrayList());
        // Passing false jumps straight to the page with no smooth-scroll animation.
        dashboardBinding.includeLayout.viewPager.setCurrentItem(position, false);
        // Shared page index; onNavigate reads it, and 0 there means the first page is showing.
        Constants.viewPagerCount = position;
        // Only menu design 3 has tabSelectIV to tint; colours come from app_json footer.settings,
        // using icon_active_color when Cart is chosen and icon_color for every other tab.
        if (Constants.menuDesign == 3) {
            try {
                JSONObject footerObject = Constants.app_json.getJSONObject("footer");
                JSONObject settings = footerObject.getJSONObject("settings");

                if (tabModel.getTab_name().equals("Cart")) {
                    dashboardBinding.includeLayout.tabSelectIV.setColorFilter(Color.parseColor(settings.getString("icon_active_color")));
                } else {
                    dashboardBinding.includeLayout.tabSelectIV.setColorFilter(Color.parseColor(settings.getString("icon_color")));
                }
            } catch (JSONException e) {
                // A missing footer, settings or colour key lands here and leaves the tint
                // unchanged; the click itself still completes.
                e.printStackTrace();
            }
        }
        // Cart is not in this list, so it never reaches notifyProducts; the other five tab names
        // pass their own name on.
        if (tabModel.getTab_name().equals("Home") || tabModel.getTab_name().equals("Search") || tabModel.getTab_name().equals("Orders") || tabModel.getTab_name().equals("Wishlist") || tabModel.getTab_name().equals("Settings")) {
            notifyProducts(tabModel.getTab_name());
        }

    }

    /**
     * Runs for every side-drawer item; its type must be non-null, since a Java switch on a null
     * String throws NullPointerException.
     */
    @Override
    public void onNavigate(NavigationData navigationData, int position) {

        // Only the tapped drawer item stays selected, and all super-category flags are cleared
        // too, so a category row and a navigation row are never marked at once.
        for (NavigationData models : Constants.getNavigationDataArrayList()) models.setSelected(false);
        navigationData.setSelected(true);
        for (SuperCategoryData models : Constants.getSuperCategoryDataArrayList())
            models.setSelected(false);

        // Both drawer adapters share the one navigation list, so each gets the refreshed flags if
        // it exists.
        if (navigationAdapter != null)
            navigationAdapter.setData(Constants.getNavigationDataArrayList());
        if (sideTwoNavigationAdapter != null)
            sideTwoNavigationAdapter.setData(Constants.getNavigationDataArrayList());

        // The menu and the left drawer are both dismissed before anything else so the new screen
        // is not hidden behind them.
        closeMenu();

        if (dashboardBinding.drawerView.isDrawerOpen(Gravity.LEFT)) {
            dashboardBinding.drawerView.closeDrawer(Gravity.LEFT);
        }

        // Clears every screen that was added on top of the dashboard, so each drawer choice starts
        // from the base dashboard instead of stacking on earlier ones.
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.getBackStackEntryCount() > 0) {
            // popBackStack only queues a pop, so the count stays the same during the loop and one
            // pop is queued per entry; with 3 entries, 3 pops are queued.
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
        }

        // On the first page only, the first visible fragment that has a child back stack gets one
        // child entry popped; the break stops after that single fragment.
        if (Constants.viewPagerCount == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    FragmentManager childFm = fragment.getChildFragmentManager();
                    if (childFm.getBackStackEntryCount() > 0) {
                        childFm.popBackStack();
                        break;
                    }
                }
            }
        }

        for (SuperCategoryData models : Constants.getSuperCategoryDataArrayList())
            models.setSelected(false);

        // Keys mix snake_case types with display-style strings such as "Store Locator" and
        // "FAQ's"; each must match exactly, and an unknown type falls to default and only does the
        // clearing and closing above.
        switch (navigationData.getNavigation_type()) {
            case "home":
                // Home is always page 0, so the tab selection, pager and shared index are all set
                // to 0 together.
                tabRVAdapter.setSelection(0);
                dashboardBinding.includeLayout.viewPager.setCurrentItem(0, false);
                Constants.viewPagerCount = 0;
                break;
            case "search":
                // Search is requested, not opened here: a placeholder category named "Search" is
                // posted on the bus with "Home" as the target tab.
                SuperCategoryData superCategoryData = new SuperCategoryData();
                superCategoryData.setCategory_name("Search");
                Event.DashToHome dashToSearch = new Event.DashToHome(superCategoryData, "Home");
                GlobalBus.getBus().post(dashToSearch);
                break;
            case "wishlist":
                // Unlike search, wishlist is aimed at whichever tab is currently selected.
                SuperCategoryData superCategoryData1 = new SuperCategoryData();
                superCategoryData1.setCategory_name("Wishlist");
                Event.DashToHome dashToHome = new Event.DashToHome(superCategoryData1, tabRVAdapter.getSelected());
                GlobalBus.getBus().post(dashToHome);
                break;
            case "blogs":
                // The header is created even when blog_posts is null, so the article fragment
                // always opens, with an unfilled header in that case.
                SliderHeader feedHeader = new SliderHeader();
                if (Constants.blog_posts != null) {
                    try {
                        if (!Constants.blog_posts.isNull("top_padding")) {
                            feedHeader.setTop_padding(Constants.blog_posts.getString("top_padding"));
                        }
                        if (!Constants.blog_posts.isNull("bottom_padding")) {
                            feedHeader.setBottom_padding(Constants.blog_posts.getString("bottom_padding"));
                        }
                        // title, description, text_color and show_card are read without isNull
                        // checks; if one is missing, a JSONException skips every field after it,
                        // but the fragment below still opens with what was set.
                        feedHeader.setTitle(Constants.blog_posts.getString("title"));
                        feedHeader.setTitle_details(Constants.blog_posts.getString("description"));
                        feedHeader.setText_colour(Constants.blog_posts.getString("text_color"));
                        feedHeader.setTitle_details_text_color(Constants.blog_posts.getString("text_color"));
                        if (!Constants.blog_posts.isNull("background_color")) {
                            feedHeader.setBlock_colour(Constants.blog_posts.getString("background_color"));
                        }
                        if (!Constants.blog_posts.isNull("section_card_background_color")) {
                            feedHeader.setCard_colour(Constants.blog_posts.getString("section_card_background_color"));
                        }
                        // Only "1", "Yes" or "YES" turn the card on, and all of them are
                        // normalised to "YES"; any other value leaves show_card as it was.
                        if (Constants.blog_posts.getString("show_card").equals("1") || Constants.blog_posts.getString("show_card").equals("Yes") || Constants.blog_posts.getString("show_card").equals("YES")) {
                            feedHeader.setShow_card("YES");
                        }
                        if (!Constants.blog_posts.isNull("display_type")) {
                            feedHeader.setFeed_style(Constants.blog_posts.getString("display_type"));
                        }
                        if (!Constants.blog_posts.isNull("view_all_style")) {
                            feedHeader.setView_all_style(Constants.blog_posts.getString("view_all_style"));
                        }
                        if (!Constants.blog_posts.isNull("view_all_button_background_color")) {
                            feedHeader.setView_all_button_background_color(Constants.blog_posts.getString("view_all_button_background_color"));
                        }
                        if (!Constants.blog_posts.isNull("view_all_button_text_color")) {
                            feedHeader.setView_all_button_text_color(Constants.blog_posts.getString("view_all_button_text_color"));
                        }
                        if (!Constants.blog_posts.isNull("view_all_text_color")) {
                            feedHeader.setView_all_text_color(Constants.blog_posts.getString("view_all_text_color"));
                        }
                        if (!Constants.blog_posts.isNull("view_all_text")) {
                            feedHeader.setView_all_text(Constants.blog_posts.getString("view_all_text"));
                        }
                        if (!Constants.blog_posts.isNull("total_posts")) {
                            feedHeader.setTotal_posts(Constants.blog_posts.getString("total_posts"));
                        }
                        if (!Constants.blog_posts.isNull("display_author")) {
                            feedHeader.setDisplay_author(Constants.blog_posts.getString("display_author"));
                        }
                        if (!Constants.blog_posts.isNull("display_date")) {
                            feedHeader.setDisplay_date(Constants.blog_posts.getString("display_date"));
                        }
                        if (!Constants.blog_posts.isNull("display_excerpt")) {
                            feedHeader.setDisplay_excerpt(Constants.blog_posts.getString("display_excerpt"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // add, not replace, keeps the dashboard underneath, and addToBackStack(null) lets
                // Back remove the article; the four animations are enter, exit, pop-enter and
                // pop-exit in that order.
                getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit, com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit).add(R.id.dashboardframe, new BlogArticleFragment(feedHeader)).addToBackStack(null).commit();
                break;

            case "settings":
                // Settings is taken to be the last tab: with 5 tabs the index is 4, and the tab,
                // pager and shared index all get that value.
                tabRVAdapter.setSelection(Constants.getTabModelArrayList().size() - 1);
                dashboardBinding.includeLayout.viewPager.setCurrentItem(Constants.getTabModelArrayList().size() - 1, false);
                Constants.viewPagerCount = Constants.getTabModelArrayList().size() - 1;
                break;
            case "my_account":
                // Profile, addresses and help center each open the same way: added over the
                // dashboard frame, with a back-stack entry.
                getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit, com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit).add(R.id.dashboardframe, new ProfileFragment()).addToBackStack(null).commit();
                break;
            case "addresses":
                getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit, com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit).add(R.id.dashboardframe, new AddressFragment()).addToBackStack(null).commit();

                break;
            case "help_center":
                getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit, com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit).add(R.id.dashboardframe, new HelpCenterFragment()).addToBackStack(null).commit();
                break;
            case "chat_support":
                // Chat opens only when checkChatAuthKey passes; otherwise an error dialog is shown
                // and nothing is added.
                if (Constants.checkChatAuthKey()) {
                    // The drawer item's own name is passed to the inbox along with false and an
                    // empty string.
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit, com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit).add(R.id.dashboardframe, new InboxFragment(navigationData.getNavigation_name(), false, "")).addToBackStack(null).commit();
                } else {
                    showErrorDialog("Error", "Sorry! Chat Support is currently unavailable. Please check back later");
                }
                break;
            case "login":
                // auth_design "1" chooses LoginFragment; any other value, including a different
                // spelling, chooses AuthFragment.
                if (Constants.auth_design.equals("1")) {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit, com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit).add(R.id.dashboardframe, new LoginFragment(false, true, true)).addToBackStack(null).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit, com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit).add(R.id.dashboardframe, new AuthFragment(false, true, true, 0)).addToBackStack(null).commit();
                }
                break;
            case "logout":
                // Logout and country change only open dialogs here; the back stack has already
                // been cleared above.
                logoutDialog();
                break;

            case "Store Locator":
                getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit, com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit).add(R.id.dashboardframe, new StoreLocatorFragment(true)).addToBackStack(null).commit();
                break;
            case "country_changed":
                showCountryDialog();
                break;

            // FAQ's and Contact Us share one store-detail screen, and the navigation name passed
            // in is the only thing that tells the two apart.
            case "FAQ's":
            case "Contact Us":
                getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit, com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit).add(R.id.dashboardframe, new StoreDetailFragment(navigationData.getNavigation_name())).addToBackStack(null).commit();
                break;
            default:

                break;

        }
    }

    /**
     * Drawer category clicks: what happens depends on the category type and on
     * display_category_menu, which decides whether sub categories open in a tree or the category
     * goes straight to a screen.
     */
    @Override
    public void onCategoryClick(SuperCategoryData categoryData, int position) {
        // A category click clears every navigation-item selection so no drawer row stays
        // highlighted next to the chosen category.
        for (NavigationData models : Constants.getNavigationDataArrayList()) models.setSelected(false);
        if (navigationAdapter != null)
            navigationAdapter.setData(Constants.getNavigationDataArrayList());
        if (sideTwoNavigationAdapter != null)
            sideTwoNavigationAdapter.setData(Constants.getNavigationDataArrayList());
        // Type "none" with display_category_menu "0" has no action; the navigation flags were
        // already cleared above.
        if (categoryData.getType().equals("none") && categoryData.getDisplay_category_menu().equals("0")) {
        } else {
            switch (categoryData.getType()) {
                case "policy":
                case "url":
                case "store_page":

                    // policy, url and store_page close the menu and drawer first, then store_page
                    // goes to showStorePage and the other two to showContent.
                    closeMenu();
                    if (dashboardBinding.drawerView.isDrawerOpen(Gravity.LEFT)) {
                        dashboardBinding.drawerView.closeDrawer(Gravity.LEFT);
                    }
                    if (categoryData.getType().equals("store_page")) {
                        showStorePage(categoryData);
                    } else {
                        showContent(categoryData);
                    }
                    break;
                case "product":
                    closeMenu();
                    if (dashboardBinding.drawerView.isDrawerOpen(Gravity.LEFT)) {
                        dashboardBinding.drawerView.closeDrawer(Gravity.LEFT);
                    }
                    // The product screen is requested over the bus with the product id and the
                    // current tab, not opened here.
                    Event.ProductToScreen productToScreen = new Event.ProductToScreen(categoryData.getProduct_id(), tabRVAdapter.getSelected());
                    GlobalBus.getBus().post(productToScreen);
                    break;
                case "app_page":

                    closeMenu();
                    if (dashboardBinding.drawerView.isDrawerOpen(Gravity.LEFT)) {
                        dashboardBinding.drawerView.closeDrawer(Gravity.LEFT);
                    }
                    // App pages are posted as DashToHome with the whole category and the current
                    // tab.
                    Event.DashToHome dashToHome = new Event.DashToHome(categoryData, tabRVAdapter.getSelected());
                    GlobalBus.getBus().post(dashToHome);


                    break;
                default:
                    // Any value other than "1" sends the category straight on, like app_page; only
                    // "1" tries to open sub categories.
                    if (!categoryData.getDisplay_category_menu().equals("1")) {
                        closeMenu();
                        if (dashboardBinding.drawerView.isDrawerOpen(Gravity.LEFT)) {
                            dashboardBinding.drawerView.closeDrawer(Gravity.LEFT);
                        }
                        Event.DashToHome dashToHome = new Event.DashToHome(categoryData, tabRVAdapter.getSelected());
                        GlobalBus.getBus().post(dashToHome);
                    } else {
                        // The flag turns true only if menu_identifier parsed as JSON and yielded
                        // at least one sub category; a parse error or an empty result leaves it
                        // false.
                        boolean categoryDataAdded = false;
                        try {
                            // The field is reset before each parse, so clicking the same category
                            // twice does not add the parsed entries on top of the earlier ones.
                            categoryData.categoryDataArrayList = new ArrayList<>();
                            JSONObject menuObject = new JSONObject(categoryData.getMenu_identifier());
                            categoryData.getCategoryDataArrayList().addAll(Constants.parseCategories(menuObject));
                            if (categoryData.getCategoryDataArrayList().size() > 0) {
                                categoryDataAdded = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The menu and drawer stay open on this path, since the tree is shown
                        // within the drawer's frames.
                        if (categoryDataAdded) {
                            // Sub categories open in a tree fragment; the frame depends on the drawer and tab designs
                            if (Constants.drawerDesign == 1 || Constants.drawerDesign == 2) {
                                if (Constants.sideDrawerTabDesign == 1) {
                                    // The animation pairs are swapped here, so pop_enter and
                                    // pop_exit play when the tree is added and enter and exit when
                                    // it is popped; every branch tags the fragment "treeCategory".
                                    getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit, com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit).add(R.id.treeUnderFrame, new TreeCategoryFragment(categoryData, Constants.sideDrawerTabDesign), "treeCategory").addToBackStack(null).commit();
                                } else {
                                    getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit, com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit).add(R.id.treeLikeFrame, new TreeCategoryFragment(categoryData, Constants.sideDrawerTabDesign), "treeCategory").addToBackStack(null).commit();
                                }
                            } else {
                                if (Constants.sideDrawerTabDesign == 1) {
                                    getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit, com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit).add(com.ixlero.maztonshop.R.id.slideUnderFrame, new TreeCategoryFragment(categoryData, Constants.sideDrawerTabDesign), "treeCategory").addToBackStack(null).commit();
                                } else {
                                    getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit, com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit).add(com.ixlero.maztonshop.R.id.slideLikeFrame, new TreeCategoryFragment(categoryData, Constants.sideDrawerTabDesign), "treeCategory").addToBackStack(null).commit();
                                }
                            }
                        } else {
                            // No sub categories (or unreadable JSON) falls back to the direct
                            // route: close the menu and drawer and post the category as
                            // DashToHome.
                            closeMenu();
                            if (dashboardBinding.drawerView.isDrawerOpen(Gravity.LEFT)) {
                                dashboardBinding.drawerView.closeDrawer(Gravity.LEFT);
                            }
                            Event.DashToHome dashToHome = new Event.DashToHome(categoryData, tabRVAdapter.getSelected());
                            GlobalBus.getBus().post(dashToHome);
                        }
                    }
                    break;
            }
        }
    }

}
