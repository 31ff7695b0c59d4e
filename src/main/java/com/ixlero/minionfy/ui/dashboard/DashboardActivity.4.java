/*
 * Builds the shop's dashboard screen from configuration held in static fields of Constants: a
 * pager of tab pages, a bottom tab strip with a cart badge and an optional floating indicator, and
 * a side menu in one of four drawer designs. initViews runs first; it syncs the cart through
 * DashboardPresenter, styles the footer, resets tab selection and builds Constants.slidingRootNav.
 * It also assigns the drawer view fields that initNavList and initNavigationNavList later fill
 * with NavigationAdapter lists. initViewPager should run before initTabs, because the tab adapter
 * takes its first selected index from the pager's current page. Colours and images come from JSON
 * objects in Constants, and each value is applied only when its key is present.
 */
package com.ixlero.minionfy.ui.dashboard;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlero.minionfy.databinding.ActivityDashboardBinding;
import com.ixlero.ownsdk.Application.BaseApp;
import com.ixlero.ownsdk.Data.TabModel;
import com.ixlero.ownsdk.UI.Dashboard.DrawerLocker;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.category.SuperCategoryAdapter;
import com.ixlero.ownsdk.UI.Dashboard.navigation.NavigationAdapter;
import com.ixlero.ownsdk.UI.Dashboard.tabs.TabRVAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.DeviceUtils;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.external_dependencies.SlidingRootNav.SlidingRootNavBuilder;
import com.ixlero.ownsdk.external_dependencies.SlidingRootNav.callback.DragStateListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for tab clicks, navigation rows, super categories and view clicks, and as
 * the presenter's view. Drawer state is kept in Constants.slidingRootNav so that code outside this
 * activity can open or close the menu.
 */
public class DashboardActivity extends AppCompatActivity implements DrawerLocker, TabRVAdapter.TabClick, NavigationAdapter.NavigationListener,
        SuperCategoryAdapter.SuperCategoryListener, View.OnClickListener, DashboardMvpView {

    /**
     * View binding for the dashboard layout; the tab strip, pager and footer views live under its
     * includeLayout.
     */
    ActivityDashboardBinding dashboardBinding;
    /**
     * Created in initViews with this activity as its view; it handles the cart API calls.
     */
    DashboardPresenter dashboardPresenter;

    /**
     * Shows the first page and resets Constants.viewPagerCount to 0, so the shared counter matches
     * the pager's current item.
     */
    private void initViewPager() {

        // With five tabs the limit is 4, so every tab page stays created while any other page is
        // shown.
        dashboardBinding.includeLayout.viewPager.setOffscreenPageLimit(Constants.getTabModelArrayList().size() - 1);
        dashboardBinding.includeLayout.viewPager.setAdapter(Constants.setupViewPager(getSupportFragmentManager()));
        dashboardBinding.includeLayout.viewPager.disableScroll(true);
        dashboardBinding.includeLayout.viewPager.setCurrentItem(0);
        Constants.viewPagerCount = 0;
    }

    TabRVAdapter tabRVAdapter;

    private void initTabs() {

        // The span count equals the number of tabs in a vertical staggered grid, so all tabs sit
        // side by side in a single row.
        dashboardBinding.includeLayout.tabsRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(Constants.getTabModelArrayList().size(), LinearLayoutManager.VERTICAL));
        // The initial selection is the pager's current item, which is 0 once initViewPager has
        // run.
        tabRVAdapter = new TabRVAdapter(getApplicationContext(), Constants.menuDesign, Constants.getTabModelArrayList(), dashboardBinding.includeLayout.viewPager.getCurrentItem(), this);
        dashboardBinding.includeLayout.tabsRecyclerView.setAdapter(tabRVAdapter);
        // The cart badge is shown with the total product count only when that count is positive;
        // at zero it is removed from the layout.
        if (Constants.getAllProductCount() > 0) {
            dashboardBinding.includeLayout.cartDashQuantity.setVisibility(View.VISIBLE);
            dashboardBinding.includeLayout.cartDashQuantity.setText("" + Constants.getAllProductCount());
        } else {
            dashboardBinding.includeLayout.cartDashQuantity.setVisibility(View.GONE);
        }
        // Only menu design 3 uses the viewMove indicator and the footer settings styling below;
        // every other design hides viewMove.
        if (Constants.menuDesign == 3) {
            dashboardBinding.includeLayout.tabsRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so the measuring and
                    // placement run once after the first layout pass and not on every relayout.
                    dashboardBinding.includeLayout.tabsRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The strip's height is only known after layout, which is why this work waits
                    // for the global layout callback; the value is also saved through
                    // Constants.setTabViewHeight.
                    int height = dashboardBinding.includeLayout.tabsRecyclerView.getHeight();
                    Constants.setTabViewHeight(height);
                    Log.e("height", "" + height);

                    // isLoaded stays true once the indicator has been placed, so a later initTabs
                    // call that adds a new listener does not place it again.
                    if (!isLoaded) {
                        // position of the tab with id "3"
                        int position = 0;
                        // Counts tabs until one has id "3"; if no tab has that id, the loop leaves
                        // position equal to the list size.
                        for (TabModel tabModel : Constants.getTabModelArrayList()) {
                            if (tabModel.getTab_id().equals("3")){
                                break;
                            }else {
                                position++;
                            }
                        }
                        View view = dashboardBinding.includeLayout.tabsRecyclerView.getLayoutManager().findViewByPosition(position);
                        // Centres viewMove over the chosen tab: a tab at x 200 that is 120 wide,
                        // with viewMove 60 wide, gives 200 + 60 - 30 = 230.
                        float x = view.getX() + view.getWidth() / 2 - dashboardBinding.includeLayout.viewMove.getWidth() / 2;
                        int y = (int) view.getY();
                        int h = view.getHeight() / 2;
                        int hh = dashboardBinding.includeLayout.viewMove.getHeight() / 2;
                        // A zero-length translation whose end action sets X directly, so viewMove
                        // becomes visible only once it is in place.
                        dashboardBinding.includeLayout.viewMove.animate().
                                translationX(x).
                                setDuration(0).
                                withEndAction(() -> {

                                            dashboardBinding.includeLayout.viewMove.setVisibility(View.VISIBLE);
                                            dashboardBinding.includeLayout.viewMove.setX(x);
                                            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) dashboardBinding.includeLayout.viewMove.getLayoutParams();
                                            // Width and height are both the strip height plus
                                            // 10sdp, so the indicator is a square a little larger
                                            // than the bar; with the oval background set below it
                                            // draws as a circle.
                                            params.height = getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._10sdp) + height;
                                            params.width = getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._10sdp) + height;
                                            dashboardBinding.includeLayout.viewMove.setLayoutParams(params);
                                            isLoaded = true;
                                        }
                                ).start();
                    }
                }
            });
            try {
                // Any missing footer or settings key throws JSONException, and the rest of this
                // styling block is skipped from that point on.
                JSONObject windowfooter = Constants.app_json.getJSONObject("footer");
                JSONObject settings = windowfooter.getJSONObject("settings");
                // When cart_icon is empty, the icon image is not loaded and tabSelectIV keeps what
                // it had.
                if (!settings.getString("cart_icon").isEmpty()) {
                    Glide.with(getApplicationContext()).load(settings.getString("cart_icon")).placeholder(0).diskCacheStrategy(DiskCacheStrategy.ALL).into(dashboardBinding.includeLayout.tabSelectIV);
                }
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.parseColor(settings.getString("cart_quantity_background_color")));
                // The 120sdp radius turns the badge background into a pill; the square corner
                // style sets the radius back to 0.
                gradientDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._120sdp));
                if (Constants.app_corners_style.equals("square")) {
                    gradientDrawable.setCornerRadius(0);
                }
                dashboardBinding.includeLayout.cartDashQuantity.setBackground(gradientDrawable);
                dashboardBinding.includeLayout.cartDashQuantity.setTextColor(Color.parseColor(settings.getString("cart_quantity_color")));
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.OVAL);
                // isNull is true for both an absent key and a JSON null, and in either case the
                // oval has no fill colour, only the grey stroke.
                if (!settings.isNull("icon_active_background_color")) {
                    gd.setColor(Color.parseColor(settings.getString("icon_active_background_color")));

                }
                gd.setCornerRadius(getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._120sdp));
                if (Constants.app_corners_style.equals("square")) {
                    gd.setCornerRadius(0);
                }
                // A 4sdp border in border_grey_color is drawn around the indicator whatever the
                // fill is.
                gd.setStroke(getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._4sdp), getResources().getColor(com.ixlero.minionfy.R.color.border_grey_color));
                dashboardBinding.includeLayout.viewMove.setBackground(gd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            dashboardBinding.includeLayout.viewMove.setVisibility(View.GONE);
        }
    }

    ImageView imageView;
    ConstraintLayout view2;

    /**
     * nav_list is assigned only inside the drawer branches of initViews, so this must run after
     * initViews.
     */
    private void initNavList() {
        nav_list.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        // The listener is passed twice, in two parameter roles, and the list is the shared one
        // from Constants.getNavigationDataArrayList.
        navigationAdapter = new NavigationAdapter(getApplicationContext(), Constants.sideDrawerTabDesign, Constants.getNavigationDataArrayList(), this, this);
        nav_list.setAdapter(navigationAdapter);
    }


    NavigationAdapter sideTwoNavigationAdapter;

    /**
     * Fills the second drawer list from the same shared navigation data through a separate
     * adapter, then scrolls the drawer back to its top.
     */
    private void initNavigationNavList() {
        navigation_nav_list.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        sideTwoNavigationAdapter = new NavigationAdapter(getApplicationContext(), Constants.sideDrawerTabDesign, Constants.getNavigationDataArrayList(), this, this);
        navigation_nav_list.setAdapter(sideTwoNavigationAdapter);
        // navigationScrollView is assigned in both drawer branches of initViews; the null check
        // covers calls made before that.
        if (navigationScrollView != null){
            navigationScrollView.scrollTo(0, 0);
        }
        dashboardBinding.navigationScrollView.scrollTo(0, 0);
    }


    /**
     * These drawer views come from the binding in drawer designs 1 and 2, and through findViewById
     * in the injected menu layout in designs 3 and 4.
     */
    RecyclerView nav_list;
    RecyclerView navigation_nav_list;
    ImageView navigation_imageView;
    TextView loginViewLabel;
    TextView userNameViewLabel;
    LinearLayout slide_root;
    NestedScrollView navigationScrollView;
    ConstraintLayout defaultNavigationView;
    ConstraintLayout defaultParentView;

    NavigationAdapter navigationAdapter;
    /**
     * Set once the menu design 3 indicator has been placed; it is read only in the initTabs layout
     * callback.
     */
    boolean isLoaded = false;
    /**
     * Runs cart sync, footer styling, tab selection reset and drawer setup, then registers the
     * fragment container with Constants.
     */
    private void initViews(Bundle savedInstanceState) {
        dashboardPresenter = new DashboardPresenter(this);
        // With no stored Shopify cart, a cart is created only when local cart data exists. With a
        // stored cart, its buyer identity is fetched instead. With neither, nothing is requested.
        if (UserHelper.getShopifyCart() == null) {
            if (Constants.getCartDataArrayList().size() > 0) {
                dashboardPresenter.createCartApi(null);
            }
        } else {
            dashboardPresenter.getCartBuyerIdentity();
        }

        view2 = dashboardBinding.includeLayout.view2;
        // slidingNavCloseView covers the content while the designs 3 and 4 menu is dragged;
        // tapping it closes the menu.
        dashboardBinding.includeLayout.slidingNavCloseView.setOnClickListener(v -> {
            if (Constants.slidingRootNav.isMenuOpened()) {
                Constants.slidingRootNav.closeMenu();
            }
        });
        // Menu design 4 gives the footer rounded top corners; the eight radii are x and y pairs
        // for top-left, top-right, bottom-right and bottom-left, so the bottom corners stay
        // square.
        if (Constants.menuDesign == 4) {
            dashboardBinding.includeLayout.tabCard.setBackgroundResource(com.ixlero.minionfy.R.drawable.top_oval_rounded);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor(Constants.footer_background_color));
            drawable.setCornerRadii(new float[]
                    {
                            getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp),
                            getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp),
                            getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp),
                            getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp),
                            0,
                            0,
                            0,
                            0
                    });
            dashboardBinding.includeLayout.tabCard.setBackground(drawable);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) dashboardBinding.includeLayout.tabCard.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._2sdp);
            dashboardBinding.includeLayout.tabCard.setLayoutParams(params);
            dashboardBinding.includeLayout.tabCard.setElevation(2.1310996E09F);
            dashboardBinding.includeLayout.divider3.setVisibility(View.INVISIBLE);
        } else {
            // Other designs clear the background resource first so the flat footer colour replaces
            // it, and they show divider3.
            dashboardBinding.includeLayout.tabCard.setBackgroundResource(0);
            dashboardBinding.includeLayout.tabCard.setBackgroundColor(Color.parseColor(Constants.footer_background_color));
            dashboardBinding.includeLayout.divider3.setVisibility(View.VISIBLE);
        }
        Constants.tabModelArrayList = null;
        Constants.getTabModelArrayList();
        // Marks every tab whose id is "1" as selected and clears the rest, so duplicate "1" ids
        // would leave several tabs selected.
        for(TabModel model : Constants.getTabModelArrayList()){
            if (model.getTab_id().equals("1"))
                model.setSelected(true);
            else
                model.setSelected(false);
        }
        // Drag distance is 185 on phones and 280 on tablets; only the designs 3 and 4 builder uses
        // it.
        int dragDistance = 185;
        if (DeviceUtils.getDeviceType(this).equals("tablet")) {
            dragDistance = 280;
        }
        // For designs 1 and 2, the sliding root nav is built locked, with zero drag distance and
        // scale 1, so the content never moves. The visible drawer is the DrawerLayout drawerView,
        // which closeMenuIv closes.
        if (Constants.drawerDesign == 1 || Constants.drawerDesign == 2) {
            Constants.slidingRootNav
                    = new SlidingRootNavBuilder(this)
                    .withMenuOpened(false)
                    .withDragDistance(0)
                    .withRootViewScale(1f)
                    .withRootViewElevation(0)
                    .withRootViewYTranslation(0)
                    .withContentClickableWhenMenuOpened(true)
                    .withMenuLayout(com.ixlero.maztonshop.R.layout.menu_left_drawer)
                    .withSavedState(savedInstanceState)
                    .withMenuLocked(true)
                    .addDragListener(
                            (float progress) -> {
                            })
                    .addDragStateListener(
                            new DragStateListener() {
                                @Override
                                public void onDragStart() {
                                }

                                @Override
                                public void onDragEnd(boolean isMenuOpened) {
                                }
                            })
                    .inject();
            // In these designs the drawer views come straight from the activity binding, while
            // imageView and slide_root are looked up by id.
            nav_list = dashboardBinding.navList;
            navigation_nav_list = dashboardBinding.sideTowNavList;
            navigation_imageView = dashboardBinding.sideTowImageView;
            defaultNavigationView = dashboardBinding.defaultNavigationView;
            navigationScrollView = dashboardBinding.navigationScrollView;
            // The drawer list starts scrolled to its top.
            navigationScrollView.scrollTo(0, 0);
            imageView = findViewById(com.ixlero.minionfy.R.id.imageView);
            slide_root = findViewById(com.ixlero.minionfy.R.id.slide_root);

            // Both labels send their clicks to this activity's onClick.
            dashboardBinding.loginLabel.setOnClickListener(this);
            dashboardBinding.userNameLabel.setOnClickListener(this);

            //get device width
            DisplayMetrics display = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(display);
            // The raw pixel width of the default display sets the drawer width below.
            int deviceWidth = display.widthPixels;

            if (Constants.drawerDesign == 1) {
                dashboardBinding.closeMenuIv.setVisibility(View.GONE);
                // The division is integer division: with a screen 1080 pixels wide, 1080/100 is
                // 10, so the drawer is 850 pixels wide.
                dashboardBinding.navigationView.getLayoutParams().width = ((deviceWidth / 100) * 85);

            } else {
                dashboardBinding.closeMenuIv.setVisibility(View.VISIBLE);
                // Design 2 covers the full screen width and shows a close icon, because no content
                // stays visible to tap.
                dashboardBinding.navigationView.getLayoutParams().width = deviceWidth;
            }

            // Side drawer tab design 1 uses the default navigation view and applies only
            // secondary_color; other designs use the scroll view with primary and secondary
            // colours. Each colour is applied only when its key is present, non-null and
            // non-empty.
            if (Constants.sideDrawerTabDesign == 1) {
                defaultNavigationView.setVisibility(View.VISIBLE);
                navigationScrollView.setVisibility(View.GONE);
                if (Constants.side_bar != null) {
                    try {
                        if (!Constants.side_bar.isNull("secondary_color")) {
                            if (!Constants.side_bar.getString("secondary_color").isEmpty()) {
                                dashboardBinding.backColorView.setBackgroundColor(Color.parseColor(Constants.side_bar.getString("secondary_color")));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                defaultNavigationView.setVisibility(View.GONE);
                navigationScrollView.setVisibility(View.VISIBLE);

                if (Constants.side_bar != null) {
                    try {
                        if (!Constants.side_bar.isNull("primary_color")) {
                            if (!Constants.side_bar.getString("primary_color").isEmpty()) {
                                // primary_color fills the header behind the login and user name
                                // labels.
                                dashboardBinding.drawerTopHeader.setBackgroundColor(Color.parseColor(Constants.side_bar.getString("primary_color")));
                            }
                        }
                        if (!Constants.side_bar.isNull("primary_text_color")) {
                            if (!Constants.side_bar.getString("primary_text_color").isEmpty()) {
                                // primary_text_color tints both labels and the close icon, so they
                                // stay readable on the header colour.
                                dashboardBinding.loginLabel.setTextColor(Color.parseColor(Constants.side_bar.getString("primary_text_color")));
                                dashboardBinding.userNameLabel.setTextColor(Color.parseColor(Constants.side_bar.getString("primary_text_color")));
                                dashboardBinding.closeMenuIv.setColorFilter(Color.parseColor(Constants.side_bar.getString("primary_text_color")));
                            }
                        }
                        if (!Constants.side_bar.isNull("secondary_color")) {
                            if (!Constants.side_bar.getString("secondary_color").isEmpty()) {
                                navigationScrollView.setBackgroundColor(Color.parseColor(Constants.side_bar.getString("secondary_color")));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The width was changed directly on the existing layout params, so requestLayout is
            // needed for the new width to take effect.
            dashboardBinding.navigationView.requestLayout();

            dashboardBinding.closeMenuIv.setOnClickListener((v) -> {
                dashboardBinding.drawerView.closeDrawer(Gravity.LEFT);
            });

        } else if (Constants.drawerDesign == 3 || Constants.drawerDesign == 4) {
            // dragDis is passed as the root view scale: 0.7 shrinks the content to 70 percent
            // while the menu is open, and 0.001 in design 4 shrinks it to almost nothing.
            float dragDis = 0.7f;
            if (Constants.drawerDesign == 4) {
                dragDis = 0.001f;
            }
            Constants.slidingRootNav
                    = new SlidingRootNavBuilder(this)
                    .withMenuOpened(false)
                    .withDragDistance(dragDistance)
                    .withRootViewScale(dragDis)
                    .withRootViewElevation(10)
                    .withRootViewYTranslation(4)
                    .withContentClickableWhenMenuOpened(true)
                    .withSavedState(savedInstanceState)
                    .withMenuLayout(com.ixlero.maztonshop.R.layout.menu_left_drawer)
                    .addDragListener(
                            (float progress) -> {
                            })
                    .addDragStateListener(
                            new DragStateListener() {
                                @Override
                                public void onDragStart() {
                                    // The close overlay appears as soon as a drag starts and is
                                    // hidden again only if the drag ends with the menu closed.
                                    dashboardBinding.includeLayout.slidingNavCloseView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onDragEnd(boolean isMenuOpened) {
                                    if (!isMenuOpened) {
                                        dashboardBinding.includeLayout.slidingNavCloseView.setVisibility(View.GONE);
                                    }
                                }
                            })
                    .inject();
            // These ids belong to menu_left_drawer, which the builder injected just above, so the
            // lookups must come after inject().
            nav_list = findViewById(com.ixlero.minionfy.R.id.nav_list);
            navigation_nav_list = findViewById(com.ixlero.minionfy.R.id.sideTowNavList);
            navigation_imageView = findViewById(com.ixlero.minionfy.R.id.sideTowImageView);
            loginViewLabel = findViewById(com.ixlero.maztonshop.R.id.loginViewLabel);
            userNameViewLabel = findViewById(com.ixlero.maztonshop.R.id.userNameViewLabel);
            ImageView closeMenuIv = findViewById(com.ixlero.minionfy.R.id.closeMenuIv);
            imageView = findViewById(com.ixlero.minionfy.R.id.imageView);
            slide_root = findViewById(com.ixlero.minionfy.R.id.slide_root);

            defaultParentView = findViewById(com.ixlero.maztonshop.R.id.defaultParentView);
            ConstraintLayout drawerTopHeader = findViewById(com.ixlero.minionfy.R.id.drawerTopHeader);
            defaultNavigationView = findViewById(com.ixlero.minionfy.R.id.defaultNavigationView);
            navigationScrollView = findViewById(com.ixlero.minionfy.R.id.navigationScrollView);
            navigationScrollView.scrollTo(0, 0);

            View backHeaderColorView = findViewById(com.ixlero.maztonshop.R.id.backHeaderColorView);
            View backNavListColorView = findViewById(com.ixlero.maztonshop.R.id.backNavListColorView);

            closeMenuIv.setOnClickListener((v) -> {
                Constants.slidingRootNav.closeMenu();
            });
            loginViewLabel.setOnClickListener(this);
            userNameViewLabel.setOnClickListener(this);
            // The DrawerLayout is locked closed here, so in designs 3 and 4 only the sliding root
            // nav opens the menu.
            dashboardBinding.drawerView.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            if (Constants.drawerDesign == 4) {
                closeMenuIv.setVisibility(View.VISIBLE);
                // Design 4 stretches the header and the navigation list to full width and shows
                // the close icon.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) drawerTopHeader.getLayoutParams();
                params.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                drawerTopHeader.setLayoutParams(params);
                ConstraintLayout.LayoutParams listViewParams = (ConstraintLayout.LayoutParams) navigation_nav_list.getLayoutParams();
                listViewParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                navigation_nav_list.setLayoutParams(listViewParams);

            } else {
                closeMenuIv.setVisibility(View.GONE);
            }
            if (Constants.sideDrawerTabDesign == 1) {
                defaultNavigationView.setVisibility(View.VISIBLE);
                navigationScrollView.setVisibility(View.GONE);
            } else {
                defaultNavigationView.setVisibility(View.GONE);
                navigationScrollView.setVisibility(View.VISIBLE);

                if (Constants.side_bar != null) {
                    try {
                        if (!Constants.side_bar.isNull("primary_color")) {
                            if (!Constants.side_bar.getString("primary_color").isEmpty()) {
                                drawerTopHeader.setBackgroundColor(Color.parseColor(Constants.side_bar.getString("primary_color")));
                                // Each colour is also applied to a backing view
                                // (backHeaderColorView, backNavListColorView) so the area behind
                                // the header and list matches.
                                backHeaderColorView.setBackgroundColor(Color.parseColor(Constants.side_bar.getString("primary_color")));
                            }
                        }
                        if (!Constants.side_bar.isNull("primary_text_color")) {
                            if (!Constants.side_bar.getString("primary_text_color").isEmpty()) {
                                loginViewLabel.setTextColor(Color.parseColor(Constants.side_bar.getString("primary_text_color")));
                                userNameViewLabel.setTextColor(Color.parseColor(Constants.side_bar.getString("primary_text_color")));
                                closeMenuIv.setColorFilter(Color.parseColor(Constants.side_bar.getString("primary_text_color")));
                            }
                        }
                        if (!Constants.side_bar.isNull("secondary_color")) {
                            if (!Constants.side_bar.getString("secondary_color").isEmpty()) {
                                navigationScrollView.setBackgroundColor(Color.parseColor(Constants.side_bar.getString("secondary_color")));
                                backNavListColorView.setBackgroundColor(Color.parseColor(Constants.side_bar.getString("secondary_color")));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {

            // Loads the side bar image into both drawer image views. A value that does not contain
            // "https:" anywhere gets it prepended, so a value beginning with two slashes becomes a
            // full https address.
            if (!Constants.side_bar_image.isEmpty()) {
                String image = "";
                if (!Constants.side_bar_image.contains("https:")) {
                    image = "https:" + Constants.side_bar_image;
                } else image = Constants.side_bar_image;
                Glide.with(BaseApp.getAppContext()).load(image).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                Glide.with(BaseApp.getAppContext()).load(image).diskCacheStrategy(DiskCacheStrategy.ALL).into(navigation_imageView);
            }
            if (Constants.app_colors != null) {
                if (Constants.app_colors.has("side_bar")) {
                    if (!Constants.app_colors.isNull("side_bar")) {
                        // Applies the side_bar background_color only when app_colors has a
                        // non-null side_bar entry; a missing background_color throws and skips the
                        // status bar step below.
                        slide_root.setBackgroundColor(
                                Color.parseColor(
                                        Constants.app_colors.getJSONObject("side_bar").getString("background_color")
                                )
                        );
                    }
                }
                if (Constants.app_colors.has("general")) {
                    if (!Constants.app_colors.isNull("general")) {
                        // The status bar takes header_bar_color from the general colours.
                        getWindow().setStatusBarColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("header_bar_color")));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Registers the fragment manager and the dashboardframe container with Constants; this
        // happens last, after the drawer and tab setup.
        Constants.setScreenFrameId(getSupportFragmentManager(), com.ixlero.minionfy.R.id.dashboardframe);

    }


}
