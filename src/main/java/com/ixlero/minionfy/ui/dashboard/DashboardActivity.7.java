/*
 * Runs the store's dashboard screen: it opens store pages fetched through the Storefront GraphQL
 * client, unwinds activity and child fragment back stacks, shows a country picker that switches
 * the currency symbol and the country used for later Storefront queries, confirms and performs
 * logout, and locks or unlocks the side menus. State is shared with other screens through static
 * fields on Constants and through events posted on GlobalBus. Network work is asynchronous: each
 * request shows the loading dialog first, and every branch of its callback dismisses it before
 * showing content or an error.
 */
package com.ixlero.minionfy.ui.dashboard;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import com.ixlero.minionfy.databinding.ActivityDashboardBinding;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Data.CountryData;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.UI.Dashboard.DrawerLocker;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.category.SuperCategoryAdapter;
import com.ixlero.ownsdk.UI.Dashboard.TreeCategoryFragment;
import com.ixlero.ownsdk.UI.Dashboard.cart.Information.CountryAdapter;
import com.ixlero.ownsdk.UI.Dashboard.navigation.NavigationAdapter;
import com.ixlero.ownsdk.UI.Dashboard.tabs.TabRVAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import org.json.JSONException;

/**
 * Acts as the dashboard host and is registered as the listener for tabs, navigation items, super
 * categories and clicks, and as the presenter's view; DrawerLocker lets child screens lock both
 * menus through this activity.
 */
public class DashboardActivity extends AppCompatActivity implements DrawerLocker , TabRVAdapter.TabClick, NavigationAdapter.NavigationListener, SuperCategoryAdapter.SuperCategoryListener, View.OnClickListener, DashboardMvpView {
    ActivityDashboardBinding dashboardBinding;
    Dialog countryDialog;
    CountryAdapter countryAdapter;
    /**
     * Rebuilt from Constants.countries_list each time the country dialog opens; the dialog's
     * adapter, filter and next button all read this same list, so selection flags set here are
     * what the next button inspects.
     */
    ArrayList<CountryData> countryDataArrayList = new ArrayList<>();
    /**
     * Used by updateAppCurrency, so it must be assigned before a country is confirmed.
     */
    DashboardPresenter dashboardPresenter;
    /**
     * Loads the store page referenced by the category and turns it into a synthetic text or url
     * category passed to showContent.
     */
    private void showStorePage(SuperCategoryData categoryData){
        showLoadingDialog();
        // Only body, summary, handle, URL and title are requested; the page id is produced by
        // Constants.encodeString from the category's store_page value.
        Storefront.QueryRootQuery pageQuery = Storefront.query(rootQuery -> rootQuery
                .page(pageArgs -> pageArgs
                                .id(new ID(Constants.encodeString("Page", categoryData.getStore_page())))
                        ,
                        pageQuery1 -> pageQuery1
                        .body()
                        .bodySummary()
                        .handle()
                        .onlineStoreUrl()
                        .title()
                        ));
        // The call runs asynchronously, so the dialog shown above stays up until one branch of
        // this callback dismisses it.
        ShopifyClient.getGraphClient().queryGraph(pageQuery).enqueue(graphCallResult -> {
            if (graphCallResult instanceof GraphCallResult.Success) {
                // A response can succeed at transport level and still carry GraphQL errors; those
                // are shown with the response's own formatted message.
                if (((GraphCallResult.Success<Storefront.QueryRoot>) graphCallResult).getResponse().getHasErrors()) {
                    loadingDismiss();
                    showErrorDialog("Error", ((GraphCallResult.Success<Storefront.QueryRoot>) graphCallResult).getResponse().getFormattedErrorMessage());
                } else if (((GraphCallResult.Success<Storefront.QueryRoot>) graphCallResult).getResponse().getData().getPage() != null) {
                    Storefront.Page page = ((GraphCallResult.Success<Storefront.QueryRoot>) graphCallResult).getResponse().getData().getPage();
                    // The built category is not loaded from the server; its name comes from the
                    // page title and its tag carries the page body.
                    SuperCategoryData pageCategory = new SuperCategoryData();
                    pageCategory.setCategory_name(page.getTitle());
                    pageCategory.setType("text");
                    pageCategory.setTag(page.getBody());
                    // Pages without a body are opened by their online store URL instead
                    if(page.getBody() == null || page.getBody().isEmpty()){
                        pageCategory.setType("url");
                        pageCategory.setUrl(page.getOnlineStoreUrl());
                    }
                    showContent(pageCategory);
                    loadingDismiss();

                } else {

                    // A missing page and a failed call both end in the same "No Page Found"
                    // message.
                    loadingDismiss();

                    showErrorDialog("Error", "No Page Found");

                }
            } else {
                loadingDismiss();
                showErrorDialog("Error", "No Page Found");
            }
            // The callback is a Kotlin function type, so the Java lambda must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });

    }

    /**
     * Pops the activity back stack down to the tree category screen, notifies the home table or
     * reselects the tab, then steps back once inside each visible child screen.
     */
    public void manageScreenBack(SuperCategoryData categoryData) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.getBackStackEntryCount() > 0) {

            // popBackStack only schedules the pop, so the entry count does not shrink during the
            // loop and one pop is queued per entry.
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {

                // The lookup does not depend on the loop index, so either every iteration skips
                // the pop, when a TreeCategoryFragment is tagged "treeCategory", or every
                // iteration pops.
                Fragment categoryFragment = fragmentManager.findFragmentByTag("treeCategory");

                if (categoryFragment instanceof TreeCategoryFragment) {

                } else {

                    fragmentManager.popBackStack();
                }

            }
        }

        // With no view pager pages the home table is told which child screen is open; otherwise
        // tabSelection handles the return.
        if(Constants.viewPagerCount == 0) {
            // Find which child screen is currently shown so the home table can react to it
            String checkScreen = "";
            List<Fragment> fragments = fragmentManager.getFragments();
            // Later checks overwrite earlier ones, so if a visible fragment's child manager holds
            // both "Product" and "CategorySearch", the result is "Search".
            for (Fragment fragment : fragments) {
                if (fragment.isVisible()) {
                    FragmentManager childFm = fragment.getChildFragmentManager();
                    if (childFm.findFragmentByTag("SubDetail") != null && !childFm.isDestroyed()) {
                        checkScreen = "SubDetail";
                    }
                    if (childFm.findFragmentByTag("Product") != null && !childFm.isDestroyed()) {
                        checkScreen = "Product";
                    }
                    if (childFm.findFragmentByTag("CategorySearch") != null && !childFm.isDestroyed()) {
                        checkScreen = "Search";
                    }
                }


            }
            String screenName;

            // An open "SubDetail" screen is reported as "closePLayer"; any other result, including
            // "" when nothing matched, is sent unchanged.
            if(checkScreen.equals("SubDetail")){
                screenName = "closePLayer";
            }else{
                screenName = checkScreen;
            }
            // The flag is set before the event is posted so receivers see it when they handle the
            // update.
            Constants.isUpdateTable = true;
            Event.HomeTableUpdate homeTableUpdate = new Event.HomeTableUpdate(screenName);
            GlobalBus.getBus().post(homeTableUpdate);
        }else{
            tabSelection();
        }

        // After the stack above is handled, each visible fragment other than the tree category
        // screen loses one entry from its own child back stack, if it has any.
        FragmentManager fragmentManager1 = getSupportFragmentManager();
        List<Fragment> fragments1 = fragmentManager1.getFragments();
            for(Fragment fragment:fragments1){
            if(fragment.isVisible()) {
                if(!(fragment instanceof TreeCategoryFragment)){
                    FragmentManager fragmentManager2 = fragment.getChildFragmentManager();
                    if(fragmentManager2.getBackStackEntryCount() > 0) {
                        fragmentManager2.popBackStack();
                    }
                }
            }
            }
    }
    /**
     * Builds and shows the country picker; confirming a country calls updateAppCurrency and closes
     * the dialog.
     */
    private void showCountryDialog() {
        countryDialog = new Dialog(DashboardActivity.this);
        View cardView = LayoutInflater.from(this).inflate(com.ixlero.maztonshop.R.layout.city_layout, null);
        countryDialog.setContentView(cardView);
        // An empty BitmapDrawable draws nothing, so only the inflated card's own shape is visible.
        countryDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        CardView cardCvView = (CardView) cardView.findViewById(com.ixlero.maztonshop.R.id.cardViewCountry);

        TextView dialog_title = (TextView) cardView.findViewById(com.ixlero.maztonshop.R.id.dialog_title);
        dialog_title.setText("Country");

        ImageView exit_txt_btn = (ImageView) cardView.findViewById(com.ixlero.maztonshop.R.id.exit_dialog_btn);

        ConstraintLayout searchCityCl = (ConstraintLayout) cardView.findViewById(com.ixlero.maztonshop.R.id.searchCityCl);
        EditText searchCityEt = (EditText) cardView.findViewById(com.ixlero.maztonshop.R.id.searchCityEt);

        searchCityEt.setHint("Search Country");

        RecyclerView cityRv = (RecyclerView) cardView.findViewById(com.ixlero.maztonshop.R.id.cityRv);

        TextView nextBtn = (TextView) cardView.findViewById(com.ixlero.maztonshop.R.id.nextBtn);

        // Theme colours and rounded corners are applied first so they remain when the remote
        // colour settings are absent; the "square" corner style sets radius 0 on both backgrounds
        // and the card.
        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setColor(DashboardActivity.this.getResources().getColor(com.ixlero.minionfy.R.color.dark_grey));
        gradientDrawable1.setCornerRadius(DashboardActivity.this.getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
        if (Constants.app_corners_style.equals("square")) {
            gradientDrawable1.setCornerRadius(0);
            cardCvView.setRadius(0);
        }
        searchCityCl.setBackground(gradientDrawable1);

        GradientDrawable gradientDrawable11 = new GradientDrawable();
        gradientDrawable11.setColor(DashboardActivity.this.getResources().getColor(com.ixlero.minionfy.R.color.App_theme_color));
        gradientDrawable11.setCornerRadius(DashboardActivity.this.getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
        if (Constants.app_corners_style.equals("square")) {
            gradientDrawable11.setCornerRadius(0);
        }
        nextBtn.setBackground(gradientDrawable11);

        // Colours from Constants.app_colors "general" replace the next button's default background
        // and text colour; only JSONException is caught, so a missing key stops the styling at
        // that point.
        try {
                if (Constants.app_colors.has("general")) {
                if (!Constants.app_colors.isNull("general")) {

                    GradientDrawable cartbtnbackground = new GradientDrawable();
                    cartbtnbackground.setColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_background")));
                    cartbtnbackground.setCornerRadius(DashboardActivity.this.getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
                    if (Constants.app_corners_style.equals("square")) {
                        cartbtnbackground.setCornerRadius(0);
                    }
                    nextBtn.setBackground(cartbtnbackground);

                    nextBtn.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_text")));
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

        // Each country is parsed on its own, so an entry missing "id", "name" or "code" is skipped
        // while the rest still appear.
        countryDataArrayList = new ArrayList<>();
        for (int i = 0; i < Constants.countries_list.length(); i++) {
            try {
                CountryData countryData = new CountryData();
                countryData.setCountry_id(Constants.countries_list.getJSONObject(i).getString("id"));
                countryData.setCountry_name(Constants.countries_list.getJSONObject(i).getString("name"));
                countryData.setCountry_code(Constants.countries_list.getJSONObject(i).getString("code"));
                countryDataArrayList.add(countryData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        int selectCityPosition = 0;

        // The country whose code equals Constants.ip_country_code starts selected; all others are
        // cleared.
        for (CountryData countryData : countryDataArrayList) {
            if (countryData.getCountry_code().equals(Constants.ip_country_code)) {
                countryData.setSelected(true);
            } else {
                countryData.setSelected(false);
            }
           selectCityPosition++;
        }


        cityRv.setLayoutManager(new LinearLayoutManager(DashboardActivity.this, LinearLayoutManager.VERTICAL, false));
        // Selection is single-choice: every country in the full list is cleared, the tapped one is
        // set, and the adapter is given the complete list again.
        countryAdapter = new CountryAdapter(DashboardActivity.this, countryDataArrayList, new CountryAdapter.CountryListener() {
            @Override
            public void onItem(CountryData countryData, int position) {
                for (CountryData countryData1 : countryDataArrayList) {
                     countryData1.setSelected(false);
                    }
                countryData.setSelected(true);
                countryAdapter.setData(countryDataArrayList);
            }
        });
        cityRv.setAdapter(countryAdapter);

        cityRv.scrollToPosition(selectCityPosition);

        searchCityEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is a case-insensitive substring match on the name, so "ger" matches
                // "Germany" and "Algeria"; empty text restores the full list. Filtered entries are
                // the same objects as in the full list, so selecting one updates the flags the
                // next button reads.
                if (searchCityEt.length() > 0) {
                    ArrayList<CountryData> filterCity = new ArrayList<>();
                    for (CountryData countryData : countryDataArrayList) {
                        if (countryData.getCountry_name().toLowerCase().contains(s.toString().toLowerCase())) {
                            filterCity.add(countryData);
                        }
                    }
                    countryAdapter.setData(filterCity);
                } else {
                    countryAdapter.setData(countryDataArrayList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        exit_txt_btn.setOnClickListener(view -> {
            countryDialog.dismiss();
        });

        // The first selected country is used; if none is selected nothing happens and the dialog
        // stays open.
        nextBtn.setOnClickListener(view -> {
            String selectedCode = Constants.ip_country_code;
            boolean isValid = false;
            for (CountryData countryData : countryDataArrayList) {
                if (countryData.isSelected()) {
                    isValid = true;
                    selectedCode = countryData.getCountry_code();
                    break;
                }
            }
            if (isValid) {
                updateAppCurrency(selectedCode);
                countryDialog.dismiss();
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = countryDialog.getWindow().getAttributes();
        // The division runs before the multiplication in integers, so a 2340 pixel high screen
        // gives 23 * 75 = 1725 and a 1080 pixel wide one gives 10 * 90 = 900.
        layoutParams.height = height / 100 * 75;
        layoutParams.width = width / 100 * 90;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        countryDialog.getWindow().setAttributes(layoutParams);
        countryDialog.show();
    }

    /**
     * Switches the app to country code s: stores it, derives the currency symbol, resets the
     * Storefront country context, refreshes the cart's buyer identity and tells every screen the
     * location changed.
     */
    private void updateAppCurrency(String s) {
        Constants.ip_country_code = s;
        // A locale with an empty language and only the country is enough to look up the currency;
        // Currency.getInstance throws IllegalArgumentException for a code Java does not accept as
        // a country.
        Locale locale = new Locale("", Constants.ip_country_code);
        Currency currency = Currency.getInstance(locale);
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        format.setCurrency(currency);
        // getSymbol uses the device's default display locale, so the same currency can yield "$"
        // on one device and "US$" on another.
        Constants.app_currency = format.getCurrency().getSymbol();

        // Storefront queries are run in the context of the selected country
        Constants.directives = new ArrayList<>();
        Storefront.InContextDirective direc = new Storefront.InContextDirective();
        direc.country = Storefront.CountryCode.fromGraphQl(Constants.ip_country_code);
        Constants.directives.add(direc);

        // The cart update is requested before the event is posted, so receivers of the event act
        // on the new code and currency values stored above.
        dashboardPresenter.getCartBuyerIdentity();

        Event.LocationUpdateToAllScreens changeLocation = new Event.LocationUpdateToAllScreens("location_update");
        GlobalBus.getBus().post(changeLocation);

    }

    /**
     * Shows the logout confirmation; YES shows the loading dialog and starts logout, NO only
     * closes the dialog.
     */
    private void logoutDialog() {

        Dialog rateDialog = new Dialog(DashboardActivity.this);
        View cardView = LayoutInflater.from(this).inflate(com.ixlero.maztonshop.R.layout.alert_content_layout, null);
        rateDialog.setContentView(cardView);
        rateDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        CardView rootCvView = (CardView)cardView.findViewById(com.ixlero.maztonshop.R.id.rootCvView);

        TextView text_heading = (TextView)cardView.findViewById(com.ixlero.maztonshop.R.id.textView);
        text_heading.setText("Log out");

        TextView textMsg = (TextView)cardView.findViewById(com.ixlero.minionfy.R.id.textView2);

        textMsg.setText("Are you sure you want to logout?");

        TextView yes_btn = (TextView)cardView.findViewById(com.ixlero.maztonshop.R.id.yes_btn);
        yes_btn.setText("YES");

        TextView no_btn = (TextView)cardView.findViewById(com.ixlero.maztonshop.R.id.no_btn);
        no_btn.setText("NO");

        // The square style removes the card's radius and replaces the root view's background with
        // plain white.
        if (Constants.app_corners_style.equals("square")) {
            rootCvView.setRadius(0);
        }

        GradientDrawable drawable = new GradientDrawable();

        if (Constants.app_corners_style.equals("square")) {
            drawable.setColor(DashboardActivity.this.getResources().getColor(com.ixlero.minionfy.R.color.white));
            drawable.setCornerRadius(0);
            cardView.setBackground(drawable);
        }

        GradientDrawable yesbtnbackground = new GradientDrawable();
        yesbtnbackground.setColor(DashboardActivity.this.getResources().getColor(com.ixlero.minionfy.R.color.second_primary_color));
        if (Constants.app_corners_style.equals("square")) {
            yesbtnbackground.setCornerRadius(0);
        }else{
            yesbtnbackground.setCornerRadius((float) DashboardActivity.this.getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
        }
        yes_btn.setBackground(yesbtnbackground);

        // The NO button's existing background must be a GradientDrawable, since it is cast and
        // recoloured in place instead of replaced.
        GradientDrawable nobtnbackground = (GradientDrawable)no_btn.getBackground();
        nobtnbackground.setColor(DashboardActivity.this.getResources().getColor(com.ixlero.minionfy.R.color.App_theme_color));
        if (Constants.app_corners_style.equals("square")) {
            nobtnbackground.setCornerRadius(0);
        }else{
            nobtnbackground.setCornerRadius((float) DashboardActivity.this.getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
        }
        no_btn.setBackground(nobtnbackground);

        // When Constants.alert_popups is set, its colours replace the defaults chosen above for
        // both buttons, the texts and the card; a missing key raises JSONException and leaves the
        // remaining styling unapplied.
        try {
            if (Constants.alert_popups != null) {
                GradientDrawable gradientDrawable1 = new GradientDrawable();
                gradientDrawable1.setColor(Color.parseColor(Constants.alert_popups.getString("success_button_background_color")));
                gradientDrawable1.setCornerRadius(DashboardActivity.this.getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
                if (Constants.app_corners_style.equals("square")) {
                    gradientDrawable1.setCornerRadius(0);
                }
                yes_btn.setBackground(gradientDrawable1);

                yes_btn.setTextColor(Color.parseColor(Constants.alert_popups.getString("success_button_text_color")));

                GradientDrawable gradientDrawable11 = new GradientDrawable();
                gradientDrawable11.setColor(Color.parseColor(Constants.alert_popups.getString("fail_button_background_color")));

                if (Constants.app_corners_style.equals("square")) {
                    gradientDrawable11.setCornerRadius(0);
                } else{
                    gradientDrawable11.setCornerRadius(DashboardActivity.this.getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
                }
                no_btn.setBackground(gradientDrawable11);

                no_btn.setTextColor(Color.parseColor(Constants.alert_popups.getString("fail_button_text_color")));
                textMsg.setTextColor(Color.parseColor(Constants.alert_popups.getString("message_text_color")));
                text_heading.setTextColor(Color.parseColor(Constants.alert_popups.getString("heading_text_color")));
                rootCvView.setCardBackgroundColor(Color.parseColor(Constants.alert_popups.getString("popup_background_color")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The loading dialog shown here is dismissed by the logout callback, not by this click.
        yes_btn.setOnClickListener(view -> {
            showLoadingDialog();
            logout();
            rateDialog.dismiss();
        });

        no_btn.setOnClickListener(view -> {
            rateDialog.dismiss();
        });

        // Only the width is derived from the screen; for 1080 pixels, 1080 / 100 * 85 = 10 * 85 =
        // 850, while the height wraps the content.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = rateDialog.getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = width/100*85;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        rateDialog.getWindow().setAttributes(layoutParams);
        rateDialog.show();
    }
    /**
     * Deletes the current customer access token on the server and, only when that succeeds without
     * user errors, clears the local session data.
     */
    public void logout() {

        // UserHelper.getCurrentUser is read while the mutation is built, so a current user with an
        // access token must exist when logout starts.
        Storefront.MutationQuery query = Storefront.mutation(mutationQuery -> mutationQuery
                .customerAccessTokenDelete(UserHelper.getCurrentUser().getAccess_token(), payload -> payload
                        .deletedAccessToken()
                        .deletedCustomerAccessTokenId()
                        .userErrors(userError -> userError
                                .field()
                                .message())));
        ShopifyClient.getGraphClient().mutateGraph(query).enqueue(graphCallResult -> {
            if (graphCallResult instanceof GraphCallResult.Success) {
                // GraphQL errors and transport failures both show the same generic message;
                // server-side user errors show only the first message returned.
                if (((GraphCallResult.Success<Storefront.Mutation>) graphCallResult).getResponse().getHasErrors()) {
                    loadingDismiss();
                    showErrorDialog("Error", "There was an error communicating with the server. Please try again");
                } else {
                    List<Storefront.UserError> userErrorList = ((GraphCallResult.Success<Storefront.Mutation>) graphCallResult).getResponse().getData().getCustomerAccessTokenDelete().getUserErrors();
                    if (userErrorList.size() > 0) {
                        loadingDismiss();
                        showErrorDialog("Error", userErrorList.get(0).getMessage());
                    } else {
                        loadingDismiss();
                        // Clear the locally stored session and user data
                        runOnUiThread(() -> {
                            UserHelper.saveOrderKey("");

                            User user_data = UserHelper.getCurrentUser();
                            user_data.setPaymentCardDataArrayList(new ArrayList<>());

                            user_data.setSafePayPaymentToken("");

                            user_data.setAddressDataArrayList(new ArrayList<>());
                            user_data.setCustomerTagsDataArrayList(new ArrayList<>());

                            user_data.setLogin("false");
                            UserHelper.saveCurrentUser(user_data);
                            UserHelper.saveChatCustomerToken("");
                            UserHelper.saveSelectedAddress(null);
                            UserHelper.saveCartList("");
                            Constants.isStaffMember = false;
                            Constants.selectedAddress = null;
                            Constants.enterUser = new User();

                            // The push token is updated with the user object after it has been
                            // marked as logged out.
                            Constants.updatePushToken(user_data);


                            Event.UpdateLoginInfo updateLoginInfo = new Event.UpdateLoginInfo("", true);
                            GlobalBus.getBus().post(updateLoginInfo);
                        });
                    }
                }
            } else {
                loadingDismiss();
                showErrorDialog("Error", "There was an error communicating with the server. Please try again");
            }
            return Unit.INSTANCE;
        });

    }

    @Override
    public void lockDrawer() {
        // Both the sliding root menu and the DrawerLayout are locked together;
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer closed until unlockDrawer runs.
        Constants.slidingRootNav.setMenuLocked(true);
        dashboardBinding.drawerView.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void unlockDrawer() {

        // Reverses lockDrawer for both menus, so user gestures can open the drawer again.
        Constants.slidingRootNav.setMenuLocked(false);
        dashboardBinding.drawerView.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

}
