/*
 * Hosts the main dashboard screen and reacts to app-wide events delivered through the shared event
 * bus, each handled by an overload of getMessage chosen by event type. Handlers refresh the tab
 * strip and cart badge, move the pager, stack tree-category fragments, open the dialer or a
 * messaging app, schedule or cancel the reminder alarm, and show dialogs for cart deletion,
 * promotional pop-ups and web checkout. Shared state flows through static Constants fields such as
 * the corner style, drawer designs and the current pager index. The checkout dialog posts its own
 * completion event back onto the bus, and the WebCheckout handler ignores it by its key.
 */
package com.ixlero.minionfy.ui.dashboard;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlero.minionfy.Notification.NotifySetter.NotifyReceiver;
import com.ixlero.minionfy.Notification.NotifySetter.NotifySetter;
import com.ixlero.minionfy.R;
import com.ixlero.minionfy.databinding.ActivityDashboardBinding;
import com.ixlero.ownsdk.Application.BaseApp;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.UI.Dashboard.DrawerLocker;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.category.SuperCategoryAdapter;
import com.ixlero.ownsdk.UI.Dashboard.TreeCategoryFragment;
import com.ixlero.ownsdk.UI.Dashboard.navigation.NavigationAdapter;
import com.ixlero.ownsdk.UI.Dashboard.tabs.TabRVAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class DashboardActivity extends AppCompatActivity implements DrawerLocker, TabRVAdapter.TabClick, NavigationAdapter.NavigationListener, SuperCategoryAdapter.SuperCategoryListener, View.OnClickListener, DashboardMvpView {
    /**
     * Used by the NotifyService handler to cancel and reschedule the reminder alarm.
     */
    NotifySetter notifySetter;
    /**
     * Tab strip adapter; kept in step with the pager and read for the current page when a pop-up
     * is tapped.
     */
    TabRVAdapter tabRVAdapter;
    /**
     * Performs the cart item deletion confirmed in deleteCartItem.
     */
    DashboardPresenter dashboardPresenter;
    ConstraintLayout view2;
    /**
     * Holds the WebView of the most recently opened checkout dialog; each new dialog overwrites
     * it.
     */
    WebView webView;

    ActivityDashboardBinding dashboardBinding;

    /**
     * Shows a YES/NO confirmation before removing a cart item; only the YES path reaches the
     * presenter.
     */
    private void deleteCartItem(Event.CartAPI cartAPI) {
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(com.ixlero.maztonshop.R.layout.alert_content_layout, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        TextView alert_title = view.findViewById(com.ixlero.maztonshop.R.id.textView);
        TextView alert_content = view.findViewById(R.id.textView2);
        alert_content.setText("Are you sure to remove this product to cart?");
        alert_title.setText("Delete Product");

        TextView positive_button = view.findViewById(com.ixlero.maztonshop.R.id.yes_btn);
        positive_button.setText("YES");
        TextView negative_btn = view.findViewById(com.ixlero.maztonshop.R.id.no_btn);
        negative_btn.setText("NO");

        GradientDrawable background = new GradientDrawable();
        // With the square corner style the dialog gets a flat white background; any other style
        // keeps the inflated layout's own background.
        if (Constants.app_corners_style.equals("square")) {
            background.setColor(getResources().getColor(R.color.white));
            background.setCornerRadius(0f);
            view.setBackground(background);
        }

        GradientDrawable yes = new GradientDrawable();
        yes.setColor(getResources().getColor(R.color.second_primary_color));
        if (Constants.app_corners_style.equals("square")) {

            yes.setCornerRadius(0f);
        } else {
            // Any non-square style rounds both buttons with the same dimension resource radius.
            yes.setCornerRadius(getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
        }
        positive_button.setBackground(yes);

        GradientDrawable neg_btn = new GradientDrawable();
        neg_btn.setColor(getResources().getColor(R.color.App_theme_color));
        if (Constants.app_corners_style.equals("square")) {
            neg_btn.setCornerRadius(0f);
        } else {
            neg_btn.setCornerRadius(getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
        }
        negative_btn.setBackground(neg_btn);

        // Shows the loading dialog, then asks the presenter to delete only when a cart exists; the
        // confirmation is dismissed in both cases.
        positive_button.setOnClickListener(v -> {
            showLoadingDialog();
            if (UserHelper.getShopifyCart() != null) {
                dashboardPresenter.deleteItemCartApi(cartAPI);
            }
            dialog.dismiss();
        });

        negative_btn.setOnClickListener(v -> dialog.dismiss());

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Integer division truncates before scaling, so a 1080 px wide display gives 1080 / 100 =
        // 10, then 10 * 85 = 850 px.
        params.width = (width / 100) * 85;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    /**
     * Rebuilds the tabs, then shows the total product count on the cart badge, hiding the badge
     * when the count is zero or less.
     */
    @Subscribe
    public void getMessage(Event.CartCountUpdate message) {
        initTabs();
        if (Constants.getAllProductCount() > 0) {
            dashboardBinding.includeLayout.cartDashQuantity.setVisibility(View.VISIBLE);
            dashboardBinding.includeLayout.cartDashQuantity.setText(Constants.getAllProductCount() + "");
        } else dashboardBinding.includeLayout.cartDashQuantity.setVisibility(View.GONE);

    }

    /**
     * Identical to the cart-count handler, so a wishlist change refreshes the tabs and the cart
     * badge the same way.
     */
    @Subscribe
    public void getMessage(Event.WishListUpdate message) {

        initTabs();
        if (Constants.getAllProductCount() > 0) {
            dashboardBinding.includeLayout.cartDashQuantity.setVisibility(View.VISIBLE);
            dashboardBinding.includeLayout.cartDashQuantity.setText(Constants.getAllProductCount() + "");
        } else
            dashboardBinding.includeLayout.cartDashQuantity.setVisibility(View.GONE);
    }

    @Subscribe
    public void getMessage(Event.BackAllScreens screenBack) {
        // The selection string is parsed three times to move the tab highlight, jump the pager
        // without animation and record the index in Constants; a non-numeric value makes
        // Integer.parseInt throw.
        runOnUiThread(() -> {
            tabRVAdapter.setSelection(Integer.parseInt(screenBack.getSelection()));
            dashboardBinding.includeLayout.viewPager.setCurrentItem(Integer.parseInt(screenBack.getSelection()), false);
            Constants.viewPagerCount = Integer.parseInt(screenBack.getSelection());
        });
    }

    @Subscribe
    public void getMessage(Event.UpdateLoginInfo loginInfo) {
        // Login-state and both navigation lists are rebuilt together on the UI thread so the
        // drawer never shows lists from different login states.
        runOnUiThread(() -> {
            checkLoginState(loginInfo.getMessage());
            initNavList();
            initNavigationNavList();
        });

    }

    @Subscribe
    public void getMessage(Event.TreeCategoryScreen treeCategoryMsg) {
        // Only the value "TreeCategoryScreen" opens a tree fragment; the container depends on both
        // designs, for example drawerDesign 3 with sideDrawerTabDesign 2 reaches slideLikeFrame.
        if (treeCategoryMsg.getValue().equals("TreeCategoryScreen")) {
            if (Constants.drawerDesign == 1 || Constants.drawerDesign == 2) {
                if (Constants.sideDrawerTabDesign == 1) {
                    // The fragment is added rather than replaced, tagged "treeCategory" and put on
                    // the back stack, so a back press removes it and reveals the screen beneath.
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit, com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit).add(R.id.treeUnderFrame, new TreeCategoryFragment(treeCategoryMsg.getMessage(), Constants.sideDrawerTabDesign), "treeCategory").addToBackStack(null).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit, com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit).add(R.id.treeLikeFrame, new TreeCategoryFragment(treeCategoryMsg.getMessage(), Constants.sideDrawerTabDesign), "treeCategory").addToBackStack(null).commit();
                }
            } else if (Constants.sideDrawerTabDesign == 1) {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit, com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit).add(com.ixlero.maztonshop.R.id.slideUnderFrame, new TreeCategoryFragment(treeCategoryMsg.getMessage(), Constants.sideDrawerTabDesign), "treeCategory").addToBackStack(null).commit();
            } else {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit, com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit).add(com.ixlero.maztonshop.R.id.slideLikeFrame, new TreeCategoryFragment(treeCategoryMsg.getMessage(), Constants.sideDrawerTabDesign), "treeCategory").addToBackStack(null).commit();
            }
        }
    }

    @Subscribe
    public void getMessage(Event.ManageBackScreen screen) {
        manageScreenBack(screen.getMessage());
    }

    @Subscribe
    public void getMessage(Event.ToastPopUpWindow toastMsg) {
        showToastView();
    }

    @Subscribe
    public void getMessage(Event.CallForPrice call) {
        // Only "dialer" and "whatsapp" are handled; any other call mechanism does nothing.
        if (call.getCall_mechanism().equals("dialer")) {
            // Initialize intent
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // set data
            intent.setData(Uri.parse("tel:" + call.getCall_number()));
            try {
                // Start activity with intent
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Display toast
                Toast.makeText(this, "Phone Call failed, please try again later.", Toast.LENGTH_SHORT).show();
            }
        } else if (call.getCall_mechanism().equals("whatsapp")) {

            // Builds the messaging app's send link with the call number as the phone parameter.
            String phone = "https://api.whatsapp.com/send?phone=" + call.getCall_number();
            // Prefer WhatsApp Business, fall back to regular WhatsApp
            String whatsappPackage = "com.whatsapp.w4b";
            // Checks the business package first and falls back to the regular package.
            if (!isAppInstalled(whatsappPackage)) {
                whatsappPackage = "com.whatsapp";
                if (!isAppInstalled(whatsappPackage)) {
                    whatsappPackage = "";
                }
            }
            try {
                // The lookup throws NameNotFoundException when the chosen package is absent, which
                // shows the toast; otherwise the view intent carries no package, so the system
                // resolves the link to whichever app handles it.
                getPackageManager().getPackageInfo(whatsappPackage, PackageManager.GET_ACTIVITIES);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(phone));
                startActivity(i);
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(this, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports a package as installed when its package info can be looked up, and false when the
     * lookup throws NameNotFoundException.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Subscribe
    public void getMessage(Event.WebCheckout event) {
        // Events keyed "dashboard" are posted by this screen itself after a finished checkout
        if (event.getKey().equals("dashboard")) {
            return;
        }
        /**
         * if checkout API success then open webview here
         */
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pausing here is paired with the enable call in the dialog's dismiss listener, so
                // every way of closing the checkout restores it.
                Constants.pauseMicrosoftClarity();
                showWebCheckoutDialog(event.getWebUrl(), event.getCheckoutId());
            }
        });
    }

    /**
     * Opens a full-screen dialog that loads the checkout page and closes itself once the page
     * reaches a thank-you URL.
     */
    private void showWebCheckoutDialog(String webUrl, String checkoutId) {
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(com.ixlero.maztonshop.R.layout.web_checkout_dialog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        ConstraintLayout cons_2 = view.findViewById(com.ixlero.maztonshop.R.id.secondConstraint);
        ImageView close_btn = view.findViewById(com.ixlero.maztonshop.R.id.exit_dialog_btn);
        // White is the default tint for the close icon; the header colours below override it when
        // the app colour JSON provides them.
        close_btn.setColorFilter(getResources().getColor(R.color.white));
        TextView title = view.findViewById(com.ixlero.maztonshop.R.id.dialog_title);
        webView = view.findViewById(com.ixlero.maztonshop.R.id.webView);
        title.setText("Shipping & Payment");

        ConstraintLayout extended_loading_view = view.findViewById(com.ixlero.maztonshop.R.id.loadingView);

        try {
            // Header colours apply only when the key exists and is not JSON null; a missing inner
            // key raises JSONException, which is logged and leaves the defaults.
            if (Constants.app_colors.has("header")) {
                if (!Constants.app_colors.isNull("header")) {
                    cons_2.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                    title.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
                    close_btn.setColorFilter(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        extended_loading_view.setVisibility(View.VISIBLE);

        // Cache, history and form data are cleared so each checkout starts without pages or inputs
        // from an earlier session in this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                extended_loading_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire before loading is complete, so the spinner is hidden and
                // the URL checked only at full progress.
                if (view.getProgress() == 100) {
                    extended_loading_view.setVisibility(View.GONE);
                    // On reaching a thank-you page the dialog closes and a WebCheckout event keyed
                    // "dashboard" is posted for other subscribers.
                    if (url.contains("/thank_you")) {
                        dialog.dismiss();
                        Event.WebCheckout event = new Event.WebCheckout(webUrl, checkoutId, "dashboard");
                        GlobalBus.getBus().post(event);
                    }
                }
            }
        });

        webView.loadUrl(webUrl);


        // Close steps back through the checkout pages first and dismisses only when there is no
        // earlier page.
        close_btn.setOnClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                dialog.dismiss();
            }
        });

        // Back is acted on only at ACTION_UP so one press is handled once, and returning true
        // keeps the dialog's default back handling from also dismissing it.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    dialog.dismiss();
                }
                return true;
            }
            return false;
        });
        // Runs for every dismissal path, including close, back and the thank-you redirect.
        dialog.setOnDismissListener(dialog12 -> {

            loadingDismiss();
            Constants.enableMicrosoftClarity();
        });
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((DashboardActivity) this).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    @Subscribe
    public void getMessage(Event.UrlContent urlContent) {
        // Items of type "store_page" open as a store page; every other type goes to the generic
        // content view.
        if (urlContent.getSuperCategoryData().getType().equals("store_page")) {
            showStorePage(urlContent.getSuperCategoryData());
        } else {
            showContent(urlContent.getSuperCategoryData());
        }
    }
    @Subscribe
    public void getMessage(Event.DashboardPopUp dashboardPopUp) {
        // The delay comes from the event as a string and is parsed with Long.parseLong; the status
        // is checked only after the delay expires.
        new Handler().postDelayed(()->{
            if (dashboardPopUp.getStatus().equals("active")) {
                showDashboardPopUp(dashboardPopUp);
            }
        }, Long.parseLong(dashboardPopUp.getPopup_delay()));

    }

    private void showDashboardPopUp(Event.DashboardPopUp dashboardPopUp) {
        // Skips the pop-up when the activity is already finishing, since a dialog cannot be shown
        // on a closing window.
        if (!isFinishing()) {
            runOnUiThread(() -> {
                Dialog dialog = new Dialog(DashboardActivity.this);
                View layout = LayoutInflater.from(DashboardActivity.this).inflate(com.ixlero.maztonshop.R.layout.dashboard_popup, null);
                dialog.setContentView(layout);
                dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

                ImageView popup = layout.findViewById(com.ixlero.maztonshop.R.id.popUpImageIv);
                ImageView closePopup = layout.findViewById(com.ixlero.maztonshop.R.id.closePopupIv);

                // The "full" design always gets a flat white background; other designs do so only
                // under the square corner style.
                if (dashboardPopUp.getPopup_design().equals("full")) {
                    GradientDrawable backgroundGradient = new GradientDrawable();
                    backgroundGradient.setColor(getResources().getColor(R.color.white));
                    backgroundGradient.setCornerRadius(0);
                    layout.setBackground(backgroundGradient);
                } else {
                    if (Constants.app_corners_style.equals("square")) {

                        GradientDrawable background = new GradientDrawable();
                        background.setColor(getResources().getColor(R.color.white));
                        background.setCornerRadius(0f);
                        layout.setBackground(background);
                    }
                }


                Glide.with(BaseApp.getAppContext())
                        .load(dashboardPopUp.getPopup_image()).diskCacheStrategy(DiskCacheStrategy.ALL).into(popup);

                popup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The currently selected tab is passed along so the listener knows which
                        // page the pop-up was tapped from.
                        String currentPage = tabRVAdapter.getSelected();
                        dashboardPopUp.getListener().onPopUp(dashboardPopUp.getPopup_page_title(), dashboardPopUp.getPopup_type(), dashboardPopUp.getPopup_id(), dashboardPopUp.getPopup_app_page(), currentPage);
                        dialog.dismiss();
                    }
                });
                closePopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;

                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                // Non-full designs take 85% of each screen dimension after truncation, for example
                // a 2400 px height gives 24 * 85 = 2040 px.
                if (dashboardPopUp.getPopup_design().equals("full")) {
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                } else {
                    params.width = (width / 100) * 85;
                    params.height = (height / 100) * 85;
                }

                params.gravity = Gravity.CENTER_HORIZONTAL;
                dialog.getWindow().setAttributes(params);
                dialog.show();
            });
        }
    }

    @Subscribe
    public void getMessage(Event.LocationUpdateToAllScreens location){
        // Any content other than "login_update" resets navigation to the root screens.
        if (!location.getContent().equals("login_update")) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // popBackStack is asynchronous, so the count stays fixed during the loop and one pop
            // is queued per entry present at the start.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
            }

            // For each visible fragment other than a tree category, its child back stack is popped
            // once per child fragment while entries remain.
            for (Fragment fmt : getSupportFragmentManager().getFragments()) {
                if (fmt.isVisible()) {
                    if (!(fmt instanceof TreeCategoryFragment)) {
                        FragmentManager childFm = fmt.getChildFragmentManager();

                        for (Fragment fragment : childFm.getFragments()) {
                            if (childFm.getBackStackEntryCount() > 0) {
                                childFm.popBackStack();
                            }
                        }
                    }
                }
            }
        }
    }
    @Subscribe
    public void getMessage(Event.NotifyService notifyService) {
        // "start" schedules the reminder only if no matching broadcast is pending; any other
        // message cancels it.
        if (notifyService.getMessage().equals("start")) {
            Intent intent = new Intent(getApplicationContext(), NotifyReceiver.class);
            // Only schedule when no alarm is pending yet
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent == null) {
                // Cancel any previous alarm
                notifySetter.cancelAlarm(getApplicationContext());
                // The delay comes from Constants.abandoned_cart_notification_time.
                notifySetter.schedule(getApplicationContext(), Constants.abandoned_cart_notification_time);
            }
        } else {
            notifySetter.cancelAlarm(getApplicationContext());
        }
    }
    @Subscribe
    public void getMessage(Event.OpenChatView openChatView) {
        // Prevents a second chat view while the inbox screen is already open.
        if (!Constants.isInboxScreenOpen) {
            openChatView(openChatView.getConversation_id());
        }
    }
    @Subscribe
    public void getMessage(Event.PushNotificationType pushNotification){
        // Forwards the push fields unchanged to pushNotificationTypes, which decides the action.
        pushNotificationTypes(pushNotification.getCampaign_action(), pushNotification.getPage_id(), pushNotification.getTrack_facebook(), pushNotification.getTrack_google(), pushNotification.getTrack_event_name(), pushNotification.getCampaign_id());
    }


}
