/*
 * Runs the main shop screen: it sends the login and user-name labels to a login, auth or profile
 * screen, decides what the back button does, and reacts when the current bottom tab is tapped
 * again. Its methods share static state in Constants (the sliding menu, viewPagerCount, treeCount
 * and the tab list) with the view binding and the tab adapter. Back presses pass through
 * onBackPressed, getStackScreenCount and controlNavigation, which either pop a back stack or fall
 * back to tabSelection. tabSelection moves the pager to the first page, and then notifyProducts
 * posts a HomeTableUpdate event on GlobalBus a short time later.
 */
package com.ixlero.minionfy.ui.dashboard;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.ixlero.minionfy.databinding.ActivityDashboardBinding;
import com.ixlero.ownsdk.Data.TabModel;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.UI.Dashboard.DrawerLocker;
import com.ixlero.ownsdk.UI.Dashboard.Home.CategorySearch.CategorySearchFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.HomeFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.category.SuperCategoryAdapter;
import com.ixlero.ownsdk.UI.Dashboard.TreeCategoryFragment;
import com.ixlero.ownsdk.UI.Dashboard.account.ProfileFragment;
import com.ixlero.ownsdk.UI.Dashboard.cart.CartFragment;
import com.ixlero.ownsdk.UI.Dashboard.category.NavCategoryFragment;
import com.ixlero.ownsdk.UI.Dashboard.helpcenter.ArticleBlockFragment;
import com.ixlero.ownsdk.UI.Dashboard.more.MoreFragment;
import com.ixlero.ownsdk.UI.Dashboard.navigation.NavigationAdapter;
import com.ixlero.ownsdk.UI.Dashboard.order.OrderFragment;
import com.ixlero.ownsdk.UI.Dashboard.tabs.TabRVAdapter;
import com.ixlero.ownsdk.UI.Dashboard.wishlist.WishlistFragment;
import com.ixlero.ownsdk.UI.Register.LoginFragment;
import com.ixlero.ownsdk.UI.auth.AuthFragment;
import com.ixlero.ownsdk.Utils.Constants;

/**
 * Acts as the listener for the tab adapter, the navigation adapter, the super category adapter and
 * view clicks, so fragment stacks are only ever changed here through the activity's
 * FragmentManager.
 */
public class DashboardActivity extends AppCompatActivity implements DrawerLocker,
        TabRVAdapter.TabClick, NavigationAdapter.NavigationListener, SuperCategoryAdapter.SuperCategoryListener, View.OnClickListener, DashboardMvpView {

    /**
     * Gives access to the drawer, the labels, includeLayout.viewPager and the dashboardframe
     * container that the login, auth and profile screens are added to.
     */
    ActivityDashboardBinding dashboardBinding;
    /**
     * Its selected tab name (such as "Home" or "Cart") drives controlNavigation and the fallback
     * in notifyProducts, so it must be set before the first back press.
     */
    TabRVAdapter tabRVAdapter;

    /**
     * onClick compares these by reference next to the binding's own labels, so a click on either
     * copy of a label runs the same flow.
     */
    TextView loginViewLabel, userNameViewLabel;

    @Override
    public void onClick(View v) {
        // Both login labels go through the same reset before a new screen is added: close the
        // sliding menu, close the left drawer, then clear the back stacks.
        if (v == dashboardBinding.loginLabel || v == loginViewLabel) {
            closeMenu();
            if (dashboardBinding.drawerView.isDrawerOpen(Gravity.LEFT)) {
                dashboardBinding.drawerView.closeDrawer(Gravity.LEFT);
            }
            FragmentManager fm = getSupportFragmentManager();
            // popBackStack only queues a pop, so the count does not change inside the loop and
            // exactly one pop is queued per entry. For example, 3 entries queue 3 pops.
            if (fm.getBackStackEntryCount() > 0) {
                for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                    fm.popBackStack();
                }
            }
            // When viewPagerCount is 0, only the first visible fragment that has a child back
            // stack loses its top entry; the break stops after that one pop.
            if (Constants.viewPagerCount == 0) {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment.isVisible()) {
                        FragmentManager fragmentManager = fragment.getChildFragmentManager();
                        if (fragmentManager.getBackStackEntryCount() > 0) {
                            fragmentManager.popBackStack();
                            break;
                        }
                    }
                }
            }

            // An auth_design of "1" picks LoginFragment; any other value picks AuthFragment. In
            // both cases the fragment is added on top of dashboardframe and put on the back stack,
            // so Back removes it again.
            if (Constants.auth_design.equals("1")) {
                // The pops queued above run before this commit because fragment operations run in
                // the order they were queued, so the new screen sits on an emptied stack.
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit,
                                com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit)
                        .add(com.ixlero.minionfy.R.id.dashboardframe, new LoginFragment(false, true, true))
                        .addToBackStack(null)
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit,
                                com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit)
                        .add(com.ixlero.minionfy.R.id.dashboardframe, new AuthFragment(false, true, true, 0))
                        .addToBackStack(null)
                        .commit();
            }
        } else if (v == dashboardBinding.userNameLabel || v == userNameViewLabel) {
            // The user-name labels run the same reset as the login branch and then add
            // ProfileFragment in place of a login screen.
            closeMenu();
            if (dashboardBinding.drawerView.isDrawerOpen(Gravity.LEFT)) {
                dashboardBinding.drawerView.closeDrawer(Gravity.LEFT);
            }
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                    fm.popBackStack();
                }
            }
            if (Constants.viewPagerCount == 0) {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment.isVisible()) {
                        FragmentManager fragmentManager = fragment.getChildFragmentManager();
                        if (fragmentManager.getBackStackEntryCount() > 0) {
                            fragmentManager.popBackStack();
                            break;
                        }
                    }
                }
            }
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit,
                            com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit)
                    .add(com.ixlero.minionfy.R.id.dashboardframe, new ProfileFragment())
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Closes the shared sliding menu only when it is open, so this can be called in any state.
     */
    private void closeMenu() {
        if (Constants.slidingRootNav.isMenuOpened())
            Constants.slidingRootNav.closeMenu();
    }

    @Override
    public void onBackPressed() {
        // The stack-aware path below runs only when neither the sliding menu nor the left drawer
        // is open. If either one is open, Back pops one activity entry or closes both panels.
        if (!Constants.slidingRootNav.isMenuOpened() && !dashboardBinding.drawerView.isDrawerOpen(Gravity.LEFT)) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                /*
                 * A visible article block fragment has its own nested back stack,
                 * which is popped through its child fragment manager first.*/

                if (getStackScreenCount() > 0) {
                    // The first visible ArticleBlockFragment ends the method. Its own stack is
                    // popped first, with a VideoPlayerClose event posted, and the activity entry
                    // is popped only when that stack is empty.
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment.isVisible()) {
                            FragmentManager frm = fragment.getChildFragmentManager();

                            if (fragment instanceof ArticleBlockFragment) {
                                if (frm.getBackStackEntryCount() > 0) {
                                    Event.VideoPlayerClose event = new Event.VideoPlayerClose("closePLayer");
                                    GlobalBus.getBus().post(event);
                                    frm.popBackStack();
                                } else {
                                    getSupportFragmentManager().popBackStack();
                                }
                                return;
                            }
                        }
                    }

                    // With no visible article block, one entry of the activity stack is popped,
                    // which removes the topmost screen added there, such as a login or profile
                    // screen.
                    getSupportFragmentManager().popBackStack();
                } else {
                    // The activity stack has entries, but the only visible fragments are tab
                    // roots, so the tab-level rules in controlNavigation apply.
                    controlNavigation();
                }

            } else {
                controlNavigation();
            }
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                // Each Back taken while a panel is open lowers treeCount by one, and it never goes
                // below 0.
                if (Constants.treeCount > 0)
                    Constants.treeCount--;
            } else {
                // With nothing to pop, Back only closes the sliding menu and the drawer and leaves
                // the activity open.
                closeMenu();
                dashboardBinding.drawerView.closeDrawer(Gravity.LEFT);
            }
        }
    }

    /**
     * Counts the visible fragments that are not bottom-tab root fragments. For example, a visible
     * HomeFragment plus a visible ProfileFragment gives 1.
     */
    public int getStackScreenCount() {
        int screenCount = 0;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                // When bottom_search is 1, CategorySearchFragment also counts as a tab root and is
                // not counted; otherwise a visible CategorySearchFragment adds 1.
                if (Constants.bottom_search == 1) {
                    if (!(fragment instanceof HomeFragment) && !(fragment instanceof CategorySearchFragment) && !(fragment instanceof OrderFragment) && !(fragment instanceof CartFragment) && !(fragment instanceof WishlistFragment)
                            && !(fragment instanceof MoreFragment) && !(fragment instanceof NavCategoryFragment) && !(fragment instanceof TreeCategoryFragment)) {
                        screenCount++;
                    }
                } else {
                    if (!(fragment instanceof HomeFragment) && !(fragment instanceof OrderFragment) && !(fragment instanceof CartFragment) && !(fragment instanceof WishlistFragment)
                            && !(fragment instanceof MoreFragment) && !(fragment instanceof NavCategoryFragment) && !(fragment instanceof TreeCategoryFragment)) {
                        screenCount++;
                    }
                }
            }
        }
        return screenCount;
    }

    /**
     * Decides what Back does at tab level. It pops the selected tab's own child stack, returns to
     * the Home tab, or calls exitDialog when Home has nothing left to pop.
     */
    public void controlNavigation() {
        // The fragment loop runs when the pager reports page 0 or the selected tab has one of the
        // listed names. Any other state removes the "cart" fragment and returns to Home.
        if (Constants.viewPagerCount == 0 || tabRVAdapter.getSelected().equals("Search") || tabRVAdapter.getSelected().equals("Orders") || tabRVAdapter.getSelected().equals("Cart") || tabRVAdapter.getSelected().equals("Wishlist")
                || tabRVAdapter.getSelected().equals("Categories") || tabRVAdapter.getSelected().equals("Settings")) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    FragmentManager fm = fragment.getChildFragmentManager();
                    Fragment subDetail = fm.findFragmentByTag("SubDetail");
                    // A live "SubDetail" child in any visible fragment posts a HomeTableUpdate
                    // with "closePLayer" before the tab-specific handling below.
                    if (subDetail != null && !fm.isDestroyed()) {
                        Event.HomeTableUpdate event = new Event.HomeTableUpdate("closePLayer");
                        GlobalBus.getBus().post(event);
                    }

                    // With Home selected, the first visible fragment decides the result: pop its
                    // child stack (posting VideoPlayerClose) or call exitDialog. The loop stops
                    // here either way.
                    if (tabRVAdapter.getSelected().equals("Home")) {
                        if (fm.getBackStackEntryCount() > 0) {
                            Event.VideoPlayerClose event = new Event.VideoPlayerClose("closePLayer");
                            GlobalBus.getBus().post(event);
                            fm.popBackStack();
                        } else {
                            exitDialog();
                        }
                        break;

                    } else if (fragment instanceof HomeFragment) {
                        // the home fragment is skipped when another tab is selected
                    } else if (tabRVAdapter.getSelected().equals("Search") && fragment instanceof CategorySearchFragment) {
                        // Each tab branch below follows the same rule for its own root fragment:
                        // pop one child entry and post VideoPlayerClose, or return to Home when
                        // its stack is empty.
                        if (fm.getBackStackEntryCount() > 0) {
                            Event.VideoPlayerClose event = new Event.VideoPlayerClose("closePLayer");
                            GlobalBus.getBus().post(event);
                            fm.popBackStack();
                        } else {
                            tabSelection();
                        }
                        break;

                    } else if (tabRVAdapter.getSelected().equals("Orders") && fragment instanceof OrderFragment) {
                        if (fm.getBackStackEntryCount() >
                                0) {
                            Event.VideoPlayerClose event = new Event.VideoPlayerClose("closePLayer");
                            GlobalBus.getBus().post(event);
                            fm.popBackStack();
                        } else {
                            tabSelection();
                        }
                        break;

                    } else if (tabRVAdapter.getSelected().equals("Cart") && fragment instanceof CartFragment) {
                        if (fm.getBackStackEntryCount() > 0) {
                            Event.VideoPlayerClose event = new Event.VideoPlayerClose("closePLayer");
                            GlobalBus.getBus().post(event);
                            fm.popBackStack();
                        } else {
                            tabSelection();
                        }
                        break;

                    } else if (tabRVAdapter.getSelected().equals("Wishlist") && fragment instanceof WishlistFragment) {
                        if (fm.getBackStackEntryCount() > 0) {
                            Event.VideoPlayerClose event = new Event.VideoPlayerClose("closePLayer");
                            GlobalBus.getBus().post(event);
                            fm.popBackStack();
                        } else {
                            tabSelection();
                        }
                        break;

                    } else if (tabRVAdapter.getSelected().equals("Categories") && fragment instanceof NavCategoryFragment) {
                        if (fm.getBackStackEntryCount() > 0) {
                            Event.VideoPlayerClose event = new Event.VideoPlayerClose("closePLayer");
                            GlobalBus.getBus().post(event);
                            fm.popBackStack();
                        } else {
                            tabSelection();
                        }
                        break;

                    } else if (tabRVAdapter.getSelected().equals("Settings") && fragment instanceof MoreFragment) {
                        if (fm.getBackStackEntryCount() > 0) {
                            Event.VideoPlayerClose event = new Event.VideoPlayerClose("closePLayer");
                            GlobalBus.getBus().post(event);
                            fm.popBackStack();
                        } else {
                            tabSelection();
                        }
                        break;

                    }
                } else {
                    // The first fragment in the list that is not visible also ends the loop:
                    // exitDialog when Home is selected, otherwise a return to the Home tab.
                    if (tabRVAdapter.getSelected().equals("Home")) {
                        exitDialog();
                        break;
                    } else {
                        tabSelection();
                        break;
                    }
                }
            }
        } else {
            // Any fragment tagged "cart" is removed first, so it does not stay on top of the Home
            // tab.
            Fragment cartFragment = getSupportFragmentManager().findFragmentByTag("cart");
            if (cartFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(cartFragment).commit();
            }
            tabSelection();
        }
    }

    /*Select the home tab*/
    public void tabSelection() {
        // Exactly one tab ends up selected, the one whose id is "1", and every other tab is set to
        // unselected.
        for (TabModel tab : Constants.getTabModelArrayList()) {
            tab.setSelected(tab.getTab_id().equals("1"));
        }

        // initTabs runs after the flags change so the tab bar is redrawn with the new selection.
        initTabs();
        // Passing false jumps straight to the first page with no scroll animation.
        dashboardBinding.includeLayout.viewPager.setCurrentItem(0, false);
        // Resetting viewPagerCount keeps the page-0 checks in onClick and controlNavigation in
        // line with the page just shown.
        Constants.viewPagerCount = 0;
        // Callers do not wait for the Home table refresh; it runs later through notifyProducts.
        notifyProducts("Home");
    }

    /**
     * Works out which screen inside the named tab is showing and posts it as a HomeTableUpdate.
     * The value is "Search", "Product" or "SubDetail", or the adapter's selected tab name when
     * none of these is found.
     */
    private void notifyProducts(String tabName) {
        // Runs 15 ms later on the calling thread's looper, so fragment operations queued before it
        // have run by the time the lookup happens.
        new Handler().postDelayed(() -> {
            String selected = "";
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    if (tabName.equals("Home")) {
                        if (fragment instanceof HomeFragment) {
                            FragmentManager fragmentManager = fragment.getChildFragmentManager();
                            Fragment subDetail = fragmentManager.findFragmentByTag("SubDetail");
                            Fragment product = fragmentManager.findFragmentByTag("Product");
                            Fragment search = fragmentManager.findFragmentByTag("CategorySearch");
                            // Priority is CategorySearch, then Product, then SubDetail, and a
                            // fragment manager that is already destroyed is ignored. For example,
                            // a live Product and a live SubDetail give "Product", and none of the
                            // three leaves the earlier value.
                            selected = (search != null && !fragmentManager.isDestroyed()) ? "Search" : ((product != null && !fragmentManager.isDestroyed()) ? "Product" : ((subDetail != null && !fragmentManager.isDestroyed()) ? "SubDetail" : selected));
                        }
                    } else if (tabName.equals("Search")) {
                        if (fragment instanceof CategorySearchFragment) {
                            FragmentManager fragmentManager = fragment.getChildFragmentManager();
                            Fragment subDetail = fragmentManager.findFragmentByTag("SubDetail");
                            Fragment product = fragmentManager.findFragmentByTag("Product");
                            Fragment search = fragmentManager.findFragmentByTag("CategorySearch");
                            selected = (search != null && !fragmentManager.isDestroyed()) ? "Search" : ((product != null && !fragmentManager.isDestroyed()) ? "Product" : ((subDetail != null && !fragmentManager.isDestroyed()) ? "SubDetail" : selected));
                        }
                    } else if (tabName.equals("Orders")) {
                        if (fragment instanceof OrderFragment) {
                            FragmentManager fragmentManager = fragment.getChildFragmentManager();
                            Fragment subDetail = fragmentManager.findFragmentByTag("SubDetail");
                            Fragment product = fragmentManager.findFragmentByTag("Product");
                            Fragment search = fragmentManager.findFragmentByTag("CategorySearch");
                            selected = (search != null && !fragmentManager.isDestroyed()) ? "Search" : ((product != null && !fragmentManager.isDestroyed()) ? "Product" : ((subDetail != null && !fragmentManager.isDestroyed()) ? "SubDetail" : selected));
                        }
                    } else if (tabName.equals("Categories")) {
                        if (fragment instanceof NavCategoryFragment) {
                            FragmentManager fragmentManager = fragment.getChildFragmentManager();
                            Fragment subDetail = fragmentManager.findFragmentByTag("SubDetail");
                            Fragment product = fragmentManager.findFragmentByTag("Product");
                            Fragment search = fragmentManager.findFragmentByTag("CategorySearch");
                            selected = (search != null && !fragmentManager.isDestroyed()) ? "Search" : ((product != null && !fragmentManager.isDestroyed()) ? "Product" : ((subDetail != null && !fragmentManager.isDestroyed()) ? "SubDetail" : selected));
                        }
                    } else if (tabName.equals("Wishlist")) {
                        if (fragment instanceof WishlistFragment) {
                            FragmentManager fragmentManager = fragment.getChildFragmentManager();
                            Fragment subDetail = fragmentManager.findFragmentByTag("SubDetail");
                            Fragment product = fragmentManager.findFragmentByTag("Product");
                            Fragment search = fragmentManager.findFragmentByTag("CategorySearch");
                            selected = (search != null && !fragmentManager.isDestroyed()) ? "Search" : ((product != null && !fragmentManager.isDestroyed()) ? "Product" : ((subDetail != null && !fragmentManager.isDestroyed()) ? "SubDetail" : selected));
                        }
                    } else if (tabName.equals("Settings")) {
                        if (fragment instanceof MoreFragment) {
                            FragmentManager fragmentManager = fragment.getChildFragmentManager();
                            Fragment subDetail = fragmentManager.findFragmentByTag("SubDetail");
                            Fragment product = fragmentManager.findFragmentByTag("Product");
                            Fragment search = fragmentManager.findFragmentByTag("CategorySearch");
                            selected = (search != null && !fragmentManager.isDestroyed()) ? "Search" : ((product != null && !fragmentManager.isDestroyed()) ? "Product" : ((subDetail != null && !fragmentManager.isDestroyed()) ? "SubDetail" : selected));
                        }
                    }
                }
            }
            // An empty result, meaning no matching fragment or no tagged child, falls back to the
            // tab name the adapter reports.
            selected = selected.isEmpty() ? tabRVAdapter.getSelected() : selected;
            // isUpdateTable is set before the event is posted, so it is already true when
            // listeners receive the event.
            Constants.isUpdateTable = true;
            Event.HomeTableUpdate event = new Event.HomeTableUpdate(selected);
            GlobalBus.getBus().post(event);
        }, 15);
    }

    /**
     * Tapping the tab that is already selected clears its root fragment's whole child stack, which
     * brings that tab back to its first screen.
     */
    @Override
    public void onAlreadyTabSelected(TabModel tabModel, int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tab name picks the root fragment type. The first fragment of that type is used
        // whether or not it is visible, and a name that matches no case does nothing.
        switch (tabModel.getTab_name()) {
            case "Home":
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment instanceof HomeFragment) {
                        FragmentManager fm = fragment.getChildFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            // As in onClick, the count stays the same while pops are only queued,
                            // so one pop is queued per entry. For example, 2 entries queue 2 pops.
                            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                                fm.popBackStack();
                            }
                        }
                        break;
                    }
                }
                break;
            case "Orders":
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment instanceof OrderFragment) {
                        FragmentManager fm = fragment.getChildFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                                fm.popBackStack();
                            }
                        }
                        break;
                    }
                }
                break;
            case "Categories":
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment instanceof NavCategoryFragment) {
                        FragmentManager fm = fragment.getChildFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                                fm.popBackStack();
                            }
                        }
                        break;
                    }
                }
                break;
            case "Search":
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment instanceof CategorySearchFragment) {
                        FragmentManager fm = fragment.getChildFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                                fm.popBackStack();
                            }
                        }
                        break;
                    }
                }
                break;
            case "Wishlist":
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment instanceof WishlistFragment) {
                        FragmentManager fm = fragment.getChildFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                                fm.popBackStack();
                            }
                        }
                        break;
                    }
                }
                break;
            case "Cart":
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment instanceof CartFragment) {
                        FragmentManager fm = fragment.getChildFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                                fm.popBackStack();
                            }
                        }
                        break;
                    }
                }
                break;
            case "Settings":
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment instanceof MoreFragment) {
                        FragmentManager fm = fragment.getChildFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                                fm.popBackStack();
                            }
                        }
                        break;
                    }
                }
                break;
        }
    }
}
