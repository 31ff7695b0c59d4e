/*
 * Hosts the main dashboard screen: it builds the layout and navigation lists, then turns
 * notification and campaign data into analytics events and into navigation events posted on
 * GlobalBus. Launch extras are read once in onCreate, while pushes that arrive in the foreground
 * come through a local broadcast receiver registered in onResume and removed in onPause; both
 * paths end in pushNotificationTypes. Static state in Constants and UserHelper carries flags
 * across the lifecycle: onStop marks the app as backgrounded, and the next onResume replays the
 * pending notification held in Constants. Bus subscribers open or unlock drawers, refresh the cart
 * badge and send cart requests through the presenter.
 */
package com.ixlero.minionfy.ui.dashboard;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.appevents.AppEventsLogger;
import com.ixlero.minionfy.Notification.NotificationUtils;
import com.ixlero.minionfy.Notification.NotifySetter.NotifyReceiver;
import com.ixlero.minionfy.Notification.NotifySetter.NotifySetter;
import com.ixlero.minionfy.R;
import com.ixlero.minionfy.databinding.ActivityDashboardBinding;
import com.ixlero.minionfy.ui.splash.SplashActivity;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Application.BaseApp;
import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.Cart.SelectOptions;
import com.ixlero.ownsdk.Data.Cart.StoreAvailabilityData;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.CheckoutModel;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Data.CountryData;
import com.ixlero.ownsdk.Data.CustomAttribute;
import com.ixlero.ownsdk.Data.DiscountApplication;
import com.ixlero.ownsdk.Data.MetaFieldData;
import com.ixlero.ownsdk.Data.NavigationData;
import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.Data.TabModel;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.LineItem;
import com.ixlero.ownsdk.UI.Dashboard.DrawerLocker;
import com.ixlero.ownsdk.UI.Dashboard.Home.CategorySearch.CategorySearchFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.HomeFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.category.SuperCategoryAdapter;
import com.ixlero.ownsdk.UI.Dashboard.StoreDetailFragment;
import com.ixlero.ownsdk.UI.Dashboard.TreeCategoryFragment;
import com.ixlero.ownsdk.UI.Dashboard.account.AddressFragment;
import com.ixlero.ownsdk.UI.Dashboard.account.ProfileFragment;
import com.ixlero.ownsdk.UI.Dashboard.blog.BlogArticleFragment;
import com.ixlero.ownsdk.UI.Dashboard.cart.CartFragment;
import com.ixlero.ownsdk.UI.Dashboard.cart.Information.CountryAdapter;
import com.ixlero.ownsdk.UI.Dashboard.category.NavCategoryFragment;
import com.ixlero.ownsdk.UI.Dashboard.chat.InboxFragment;
import com.ixlero.ownsdk.UI.Dashboard.helpcenter.ArticleBlockFragment;
import com.ixlero.ownsdk.UI.Dashboard.helpcenter.HelpCenterFragment;
import com.ixlero.ownsdk.UI.Dashboard.more.MoreFragment;
import com.ixlero.ownsdk.UI.Dashboard.more.StoreLocator.StoreLocatorFragment;
import com.ixlero.ownsdk.UI.Dashboard.navigation.NavigationAdapter;
import com.ixlero.ownsdk.UI.Dashboard.order.OrderFragment;
import com.ixlero.ownsdk.UI.Dashboard.tabs.TabRVAdapter;
import com.ixlero.ownsdk.UI.Dashboard.wishlist.WishlistFragment;
import com.ixlero.ownsdk.UI.Register.LoginFragment;
import com.ixlero.ownsdk.UI.auth.AuthFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.DeviceUtils;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.external_dependencies.SlidingRootNav.SlidingRootNavBuilder;
import com.ixlero.ownsdk.external_dependencies.SlidingRootNav.callback.DragStateListener;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity implements DrawerLocker, TabRVAdapter.TabClick,
        NavigationAdapter.NavigationListener, SuperCategoryAdapter.SuperCategoryListener, View.OnClickListener, DashboardMvpView {
    /**
     * Set once the menu design 3 indicator has been placed; it is read only in the initTabs layout
     * callback.
     */
    boolean isLoaded = false;
    /**
     * Used by the NotifyService handler to cancel and reschedule the reminder alarm.
     */
    NotifySetter notifySetter;

    /**
     * View binding for the dashboard layout; the tab strip, pager and footer views live under its
     * includeLayout.
     *
     * Gives access to the drawer, the labels, includeLayout.viewPager and the dashboardframe
     * container that the login, auth and profile screens are added to.
     *
     * View binding for the whole dashboard; the handlers reach the drawer, view pager and tab icon
     * through it, so it must be set before any callback runs.
     */
    ActivityDashboardBinding dashboardBinding;
    /**
     * Performs the cart item deletion confirmed in deleteCartItem.
     *
     * Created in initViews with this activity as its view; it handles the cart API calls.
     *
     * Used by updateAppCurrency, so it must be assigned before a country is confirmed.
     */
    DashboardPresenter dashboardPresenter;
    /**
     * Shared by showLoadingDialog and loadingDismiss. It is null until the first loading dialog
     * opens, and it is replaced, not reused, each time a new one is shown.
     */
    Dialog loadingDialog;

    /**
     * Built in onCreate and registered in onResume, so it has to exist before the first onResume
     * runs.
     */
    BroadcastReceiver mRegistrationBroadcastReceiver;

    ConstraintLayout defaultNavigationView;
    ConstraintLayout defaultParentView;
    ImageView imageView;
    /**
     * onClick compares these by reference next to the binding's own labels, so a click on either
     * copy of a label runs the same flow.
     */
    TextView loginViewLabel, userNameViewLabel;
    /**
     * These drawer views come from the binding in drawer designs 1 and 2, and through findViewById
     * in the injected menu layout in designs 3 and 4.
     */
    RecyclerView nav_list;
    /**
     * May be null, depending on which drawer layout is in use; every use is guarded.
     */
    NavigationAdapter navigationAdapter;
    NestedScrollView navigationScrollView;
    ImageView navigation_imageView;
    RecyclerView navigation_nav_list;
    /**
     * The second drawer's navigation adapter; also optional and guarded before use, and refreshed
     * with the same shared list as navigationAdapter.
     */
    NavigationAdapter sideTwoNavigationAdapter;
    LinearLayout slide_root;
    /**
     * Tab strip adapter; kept in step with the pager and read for the current page when a pop-up
     * is tapped.
     *
     * Tab adapter whose getSelected() supplies the tab index attached to collection and product
     * events, so it must be assigned before such a link is handled or those branches throw a
     * NullPointerException.
     *
     * Its selected tab name (such as "Home" or "Cart") drives controlNavigation and the fallback
     * in notifyProducts, so it must be set before the first back press.
     *
     * Used without a null check in every handler, so it must exist before the first tab, drawer or
     * category click.
     */
    TabRVAdapter tabRVAdapter;
    /**
     * Anchor for showToastView's popup. It must be non-null and already laid out before that
     * method runs, because its measured height sets the popup's vertical offset.
     */
    ConstraintLayout view2;
    /**
     * Holds the WebView of the most recently opened checkout dialog; each new dialog overwrites
     * it.
     */
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the dashboard is not the root of its task, as on a second launch on top of an
        // existing task, it finishes at once, and the return skips every setup step below.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        dashboardBinding = ActivityDashboardBinding.inflate(getLayoutInflater());
        setContentView(dashboardBinding.getRoot());
        // Pads the root by the system bar insets so content is not drawn under the status or
        // navigation bars; returning the insets unconsumed still passes them on to child views.
        ViewCompat.setOnApplyWindowInsetsListener(dashboardBinding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Any of these extras can be null when the activity starts without a notification;
        // pushNotificationTypes null-checks each one before using it.
        String notification_type = getIntent().getStringExtra("notification_type");
        String conversation_id = getIntent().getStringExtra("conversation_id");
        String campaign_action_type = getIntent().getStringExtra("campaign_action");
        String page_id = getIntent().getStringExtra("page_id");
        String track_facebook_type = getIntent().getStringExtra("track_facebook");
        String track_google_type = getIntent().getStringExtra("track_google");
        String track_event_name = getIntent().getStringExtra("track_event_name");
        String campaign_id = getIntent().getStringExtra("campaign_id");

        // Kept in static Constants.uriData so that onResume can post it later as a DeepLinkView
        // event after a return from background.
        if (getIntent().getStringExtra("deep_link_url") != null) {
            Constants.uriData = getIntent().getStringExtra("deep_link_url");
        }
        notifySetter = new NotifySetter();

        // checkLoginState and pushNotificationTypes both call tabRVAdapter.getSelected(), so
        // tabRVAdapter must be set by these setup calls before either of them runs.
        initViews(savedInstanceState);

        initTabs();
        initViewPager();


        // The super category list is static in Constants, so its selection flags would otherwise
        // carry over from an earlier dashboard instance.
        for (SuperCategoryData superCategoryData : Constants.getSuperCategoryDataArrayList()) {
            superCategoryData.setSelected(false);
        }
        initNavList();
        initNavigationNavList();

        // checkLoginState compares this string with "true", so getLogin must not return null here.
        String loginstring = UserHelper.getCurrentUser().getLogin();
        checkLoginState(loginstring);

        // Handles only the "pushNotification" action; "registrationComplete" and other actions are
        // ignored. Missing extras are replaced with empty strings, so pushNotificationTypes always
        // gets non-null values from this path. Any exception, a null action included, is caught
        // and printed, so a malformed broadcast cannot crash the screen.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (!intent.getAction().equals("registrationComplete")) {
                        if (intent.getAction().equals("pushNotification")) {
                            String pushcampaign_action_type = "";
                            String pushpage_id = "";
                            if (intent.getStringExtra("campaign_action") != null) {
                                pushcampaign_action_type = intent.getStringExtra("campaign_action");
                            }
                            if (intent.getStringExtra("page_id") != null) {
                                pushpage_id = intent.getStringExtra("page_id");
                            }
                            String pushcampaign_action = intent.getStringExtra("campaign_action") != null ? intent.getStringExtra("campaign_action") : pushcampaign_action_type;
                            String pushpageId = intent.getStringExtra("page_id") != null ? intent.getStringExtra("page_id") : pushpage_id;

                            String push_track_facebook_type = "";
                            if (intent.getStringExtra("track_facebook") != null) {
                                push_track_facebook_type = intent.getStringExtra("track_facebook");
                            }
                            String push_track_google_type = "";
                            if (intent.getStringExtra("track_google") != null) {
                                push_track_google_type = intent.getStringExtra("track_google");
                            }
                            String push_track_event_name = "";
                            if (intent.getStringExtra("track_event_name") != null) {
                                push_track_event_name = intent.getStringExtra("track_event_name");
                            }
                            String push_campaign_id = "";
                            if (intent.getStringExtra("campaign_id") != null) {
                                push_campaign_id = intent.getStringExtra("campaign_id");
                            }
                            pushNotificationTypes(pushcampaign_action, pushpageId, push_track_facebook_type,
                                    push_track_google_type, push_track_event_name, push_campaign_id);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Launch data is acted on only while the saved app state is true; onResume and onPause
        // save true and onDestroy saves false. A chat notification with a conversation id opens
        // the inbox after a delay; every other type goes to pushNotificationTypes. For example,
        // type "chat" with id "42" adds an InboxFragment for "42" after 5000 ms, while type "chat"
        // with an empty id does nothing.
        if (UserHelper.getAppState()) {
            if (notification_type != null && !notification_type.isEmpty()) {
                if (notification_type.equals("chat")) {
                    if (conversation_id != null && !conversation_id.isEmpty()) {
                        // Handler() takes the looper of the calling thread, and onCreate runs on
                        // the main thread, so the fragment transaction also runs on the UI thread,
                        // 5000 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openChatView(conversation_id);
                            }
                        }, 5000);
                    }
                } else {
                    pushNotificationTypes(campaign_action_type, page_id, track_facebook_type,
                            track_google_type, track_event_name, campaign_id);
                }
            } else {
                pushNotificationTypes(campaign_action_type, page_id, track_facebook_type,
                        track_google_type, track_event_name, campaign_id);
            }
        }
    }

    /**
     * Runs three independent steps: analytics logging, a campaign report, then at most one
     * navigation chosen by the campaign action. The Facebook and Firebase events are each sent
     * only when their flag is exactly "on" and the event name is non-empty. A null or unknown
     * action still logs but navigates nowhere. The null checks let it take the nullable launch
     * extras as well as the empty strings from the receiver.
     */
    private void pushNotificationTypes(String pushcampaign_action, String pushpage_id,
                                       String push_track_facebook_type, String push_track_google_type,
                                       String push_track_event_name, String push_campaign_id) {
        if (push_track_facebook_type != null && push_track_facebook_type.equals("on")) {
            if (push_track_event_name != null && !push_track_event_name.isEmpty()) {
                try {
                    // Logger errors are caught and printed, so a Facebook SDK failure does not
                    // stop the Firebase logging or the navigation below.
                    AppEventsLogger logger = AppEventsLogger.newLogger(this);
                    logger.logEvent(push_track_event_name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (push_track_google_type != null && push_track_google_type.equals("on")) {
            if (push_track_event_name != null && !push_track_event_name.isEmpty()) {
                // The Firebase instance is a static field on BaseApp that may be null; the event
                // is sent with an empty Bundle, so it carries no parameters.
                if (BaseApp.mFirebaseAnalytics != null) {
                    BaseApp.mFirebaseAnalytics.logEvent(push_track_event_name, new Bundle());
                }
            }
        }
        // Reports the campaign id together with the current user; an empty id sends nothing.
        if (push_campaign_id != null && !push_campaign_id.isEmpty()) {
            Constants.campaignPushToken(push_campaign_id, UserHelper.getCurrentUser());
        }
        // "collection" builds a category whose id is the page id encoded under "Collection", with
        // empty name fields and display page "0". It then posts DashToHome with the name of the
        // selected tab.
        if (pushcampaign_action != null && pushcampaign_action.equals("collection")) {
            SuperCategoryData superCategoryData = new SuperCategoryData();
            String id = Constants.encodeString("Collection", pushpage_id);
            superCategoryData.setCategory_id(id);
            superCategoryData.setCategory_name("");
            superCategoryData.setInner_identifier("");
            superCategoryData.setDisplay_category_page("0");
            superCategoryData.setTag("");
            Event.DashToHome dashToHome = new Event.DashToHome(superCategoryData, tabRVAdapter.getSelected());
            GlobalBus.getBus().post(dashToHome);
        } else if (pushcampaign_action != null && pushcampaign_action.equals("product")) {
            // Product ids are encoded under "Product" and posted with the selected tab as a
            // ProductToScreen event.
            String id = Constants.encodeString("Product", pushpage_id);
            Event.ProductToScreen productToScreen = new Event.ProductToScreen(id, tabRVAdapter.getSelected());
            GlobalBus.getBus().post(productToScreen);
        } else if (pushcampaign_action != null && pushcampaign_action.equals("app_page")) {
            if (Constants.app_json != null) {
                SuperCategoryData superCategoryData = new SuperCategoryData();
                String id = Constants.encodeString("Collection", pushpage_id);
                superCategoryData.setCategory_id(id);
                superCategoryData.setCategory_name("");
                superCategoryData.setInner_identifier("");
                superCategoryData.setDisplay_category_page("1");
                superCategoryData.setTag("");
                try {
                    JSONObject pages = Constants.app_json.getJSONObject("pages");
                    // Every key under "pages" is checked, and the page whose key equals the page
                    // id is stored as a JSON string in category_page_setting. When no key matches,
                    // the setting stays unset and the event is still posted. A JSONException, such
                    // as a missing "pages" object, is printed, and the event is still posted with
                    // whatever was already set.
                    Iterator<String> keys = pages.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject pageObject = pages.getJSONObject(key);
                        if (pushpage_id.equals(key)) {
                            superCategoryData.setCategory_page_setting(pageObject.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Event.DashToHome dashToHome = new Event.DashToHome(superCategoryData, tabRVAdapter.getSelected());
                GlobalBus.getBus().post(dashToHome);
            }
        } else if (pushcampaign_action != null && pushcampaign_action.equals("store_page")) {
            SuperCategoryData superCategoryData = new SuperCategoryData();
            superCategoryData.setStore_page(pushpage_id);
            showStorePage(superCategoryData);
        }
    }

    /**
     * Builds and shows a local notification whose tap opens SplashActivity. The extras use the
     * names that onCreate reads for chat routing, with the user id sent as "conversation_id". It
     * always uses notification id 0, so each call replaces the notification shown before.
     */
    private void addNotification(String title, String message, String type, String user_id) {
        Uri sound_uri = Uri.parse("android.resource://" + this.getPackageName() + "/raw/notification");
        // The later setWhen replaces the earlier 0, so the shown time comes from
        // NotificationUtils.getTimeMilliSec; the message is set both as the short text and as
        // BigTextStyle text for the expanded view.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(com.ixlero.minionfy.R.mipmap.ic_launcher)
                        .setTicker(title)
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setSound(sound_uri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setWhen(NotificationUtils.getTimeMilliSec(""))
                        .setShowWhen(true)
                        .setContentText(message).setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("notification_type", type);
        intent.putExtra("conversation_id", user_id);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras with the latest call's values; Android 12 and later require FLAG_IMMUTABLE or
        // FLAG_MUTABLE on every PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only on API 26 and later. Creating a channel with an id that
        // already exists leaves that channel's settings unchanged, so repeated calls reuse the
        // first one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel("Your_channel_id", "Channel human readable title", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId("Your_channel_id");
            builder.setAutoCancel(true);
        }
        notificationManager.notify(0, builder.build());
    }

    /**
     * Adds an InboxFragment over the dashboardframe container instead of replacing the content,
     * and puts the transaction on the back stack, so Back removes the inbox and shows the
     * dashboard beneath it.
     */
    private void openChatView(String user_id) {
        InboxFragment inboxFragment = new InboxFragment(Constants.chat_support_label, true, user_id);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit, com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit).add(com.ixlero.minionfy.R.id.dashboardframe, inboxFragment).addToBackStack(null).commit();
    }

    /**
     * Only side drawer design 2 changes the header labels. With display_login 1, a logged-in user
     * sees their full name and a logged-out user sees the login label; any other display_login
     * value hides both. The drawer view labels may be null and are checked, while the binding
     * labels are used directly. Afterwards the navigation selection always follows the current
     * tab.
     */
    private void checkLoginState(String string) {
        if (string.equals("true")) {
            if (Constants.sideDrawerTabDesign == 2) {
                if (Constants.display_login == 1) {
                    dashboardBinding.loginLabel.setVisibility(View.GONE);
                    dashboardBinding.userNameLabel.setVisibility(View.VISIBLE);
                    dashboardBinding.userNameLabel.setText(UserHelper.getCurrentUser().getFull_name());
                    if (loginViewLabel != null) {
                        loginViewLabel.setVisibility(View.GONE);
                    }
                    if (userNameViewLabel != null) {
                        userNameViewLabel.setVisibility(View.VISIBLE);
                        userNameViewLabel.setText(UserHelper.getCurrentUser().getFull_name());
                    }
                } else {
                    dashboardBinding.loginLabel.setVisibility(View.GONE);
                    dashboardBinding.userNameLabel.setVisibility(View.GONE);
                    if (loginViewLabel != null) {
                        loginViewLabel.setVisibility(View.GONE);
                    }
                    if (userNameViewLabel != null) {
                        userNameViewLabel.setVisibility(View.GONE);
                    }
                }
            }
            if (Constants.display_order.equals("categories_first")) {
            }
        } else {
            if (Constants.sideDrawerTabDesign == 2) {
                if (Constants.display_login == 1) {
                    dashboardBinding.loginLabel.setVisibility(View.VISIBLE);
                    dashboardBinding.userNameLabel.setVisibility(View.GONE);
                    if (loginViewLabel != null) {
                        loginViewLabel.setVisibility(View.VISIBLE);
                    }
                    if (userNameViewLabel != null) {
                        userNameViewLabel.setVisibility(View.GONE);
                    }
                } else {
                    dashboardBinding.loginLabel.setVisibility(View.GONE);
                    dashboardBinding.userNameLabel.setVisibility(View.GONE);
                    if (loginViewLabel != null) {
                        loginViewLabel.setVisibility(View.GONE);
                    }
                    if (userNameViewLabel != null) {
                        userNameViewLabel.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Marks only the entry whose name equals the selected tab; for example, with "Home"
        // selected, every entry except the one named "Home" is cleared.
        for (NavigationData navigationData : Constants.getNavigationDataArrayList()) {
            navigationData.setSelected(navigationData.getNavigation_name().equals(tabRVAdapter.getSelected()));
        }
        // The adapters stay null until the navigation lists are built, so each refresh is skipped
        // until then.
        if (navigationAdapter != null) {
            navigationAdapter.setData(Constants.getNavigationDataArrayList());
        }
        if (sideTwoNavigationAdapter != null) {
            sideTwoNavigationAdapter.setData(Constants.getNavigationDataArrayList());
        }
    }

    /**
     * Rebuilt from Constants.countries_list each time the country dialog opens; the dialog's
     * adapter, filter and next button all read this same list, so selection flags set here are
     * what the next button inspects.
     */
    ArrayList<CountryData> countryDataArrayList = new ArrayList<>();
    Dialog countryDialog;
    CountryAdapter countryAdapter;

    /**
     * Inserts an entry named tag at position index only when no entry has that name yet, so
     * repeated calls never add duplicates. The index must be between 0 and the list size, or add
     * throws IndexOutOfBoundsException. For example, [Home, Cart] with ("Chat", 1) becomes [Home,
     * Chat, Cart], and a second identical call changes nothing.
     */
    void checkIfTabAdded(String tag, int index, String navigation_id) {
        boolean ischeck = false;
        for (NavigationData navigationData : Constants.getNavigationDataArrayList()) {
            if (navigationData.getNavigation_name().equals(tag)) {
                ischeck = true;
                break;
            }
        }
        if (!ischeck) {
            NavigationData addData = new NavigationData();
            addData.setNavigation_id(navigation_id);
            addData.setNavigation_name(tag);
            Constants.getNavigationDataArrayList().add(index, addData);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter matches only "pushNotification", which is the one action the receiver acts
        // on; onPause removes the registration, so pushes reach the screen only while it is
        // resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        UserHelper.saveAppState(true);
        UserHelper.setDashboardVisible(true);
        // EventBus throws when a subscriber registers twice, and onStart usually registers first,
        // so the isRegistered check prevents that exception.
        if (!GlobalBus.getBus().isRegistered(this))
            GlobalBus.getBus().register(this);
        // isBackground is set in onStop. It is cleared here before the replay, so each return from
        // background handles the stored notification once. A chat notification goes to an open
        // inbox through an OpenChatView event, or else opens a new InboxFragment; any other type
        // goes through pushNotificationTypes. Constants.notification_type must not be null here.
        if (Constants.isBackground) {
            Constants.isBackground = false;
            if (Constants.notification_type.equals("chat")) {
                if (Constants.isInboxScreenOpen) {
                    Event.OpenChatView openChatView = new Event.OpenChatView(Constants.conversation_id);
                    GlobalBus.getBus().post(openChatView);
                } else {
                    openChatView(Constants.conversation_id);
                }
            } else {
                pushNotificationTypes(Constants.campaign_action, Constants.page_id,
                        Constants.track_facebook, Constants.track_google,
                        Constants.track_event_name, Constants.campaign_id);
            }
            // The deep link is posted again only when isFromTimeDeepLink is set; the stored URI
            // itself is left unchanged.
            if (Constants.uriData != null) {
                if (Constants.isFromTimeDeepLink) {
                    Event.DeepLinkView deeplinkText = new Event.DeepLinkView(Constants.uriData);
                    GlobalBus.getBus().post(deeplinkText);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!GlobalBus.getBus().isRegistered(this))
            GlobalBus.getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        // Pausing still saves true, so getAppState stays true while the activity exists; only
        // onDestroy saves false.
        UserHelper.saveAppState(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here on, the next onResume treats the activity as coming back from background.
        // Unregistering means events posted while the screen is stopped are not delivered to this
        // activity.
        Constants.isBackground = true;
        if (GlobalBus.getBus().isRegistered(this))
            GlobalBus.getBus().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dashboardBinding == null) return;
        // Clearing these flags keeps a later fresh start from replaying stale data. onStop has
        // usually unregistered already, which is why registration is checked first.
        Constants.isBackground = false;
        UserHelper.saveAppState(false);
        UserHelper.setDashboardVisible(false);
        if (GlobalBus.getBus().isRegistered(DashboardActivity.this))
            GlobalBus.getBus().unregister(this);
    }

    @Subscribe
    public void getMessage(Event.UpdateLayout updateLayout) {
        // Drawer designs 1 and 2 use the DrawerLayout, and designs 3 and 4 use the static
        // Constants.slidingRootNav; other values do nothing. Each menu is opened only when it is
        // closed.
        if (Constants.drawerDesign == 1 || Constants.drawerDesign == 2) {
            if (!dashboardBinding.drawerView.isDrawerOpen(Gravity.LEFT)) {
                dashboardBinding.drawerView.openDrawer(Gravity.LEFT);
            }
        } else if (Constants.drawerDesign == 3 || Constants.drawerDesign == 4) {
            if (Constants.slidingRootNav.isMenuClosed()) {
                Constants.slidingRootNav.openMenu();
            }
        }
    }

    @Subscribe
    public void getMessage(Event.UnlockDrawer unlockDrawer) {
        // Unlocks both menu types whatever the design, so Constants.slidingRootNav must be
        // non-null even when the DrawerLayout is the one in use.
        Constants.slidingRootNav.setMenuLocked(false);
        dashboardBinding.drawerView.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Subscribe
    public void getMessage(Event.ParentUpdateView updateView) {
        // "Products" refreshes products for the selected tab. Any other message unlocks the
        // drawers only when the back stack has at most one entry; with two or more entries the
        // drawers keep their current lock mode.
        if (updateView.getMessage().equals("Products")) {
            notifyProducts(tabRVAdapter.getSelected());
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                return;
            }
            Constants.slidingRootNav.setMenuLocked(false);
            dashboardBinding.drawerView.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Subscribe
    public void getMessage(Event.BuyNowButton buyNowButton) {
        // Posts BackAllScreens for the tab index of "3" before the stock check, so the screen
        // return is requested before the buy-now stock check is sent.
        Event.BackAllScreens backAllScreens = new Event.BackAllScreens(Constants.getTabIndex("3"), false, null);
        GlobalBus.getBus().post(backAllScreens);
        Event.BuyNowStockCheck buyNowStockCheck = new Event.BuyNowStockCheck("");
        GlobalBus.getBus().post(buyNowStockCheck);
    }

    @Subscribe
    public void getMessage(Event.CloseMenu closeMenu) {
        // Closes the left drawer only when it is open; the sliding root menu is not touched.
        if (dashboardBinding.drawerView.isDrawerOpen(Gravity.LEFT)) {
            dashboardBinding.drawerView.closeDrawer(Gravity.LEFT);
        }
    }

    @Subscribe
    public void getMessage(Event.CartUpdate cartUpdate) {
        // "location_check" updates are ignored. Other updates rebuild the tabs and the cart badge
        // on the UI thread, because the event may be posted from a background thread. A count of 3
        // shows "3", and a count of 0 or less hides the badge.
        if (!cartUpdate.getMessage().equals("location_check")) {
            runOnUiThread(() -> {
                initTabs();
                if (Constants.getAllProductCount() > 0) {
                    dashboardBinding.includeLayout.cartDashQuantity.setVisibility(View.VISIBLE);
                    dashboardBinding.includeLayout.cartDashQuantity.setText(Constants.getAllProductCount() + "");
                } else {
                    dashboardBinding.includeLayout.cartDashQuantity.setVisibility(View.GONE);
                }
            });
        }
    }

    @Subscribe
    public void getMessage(Event.CartAPI cartAPI) {
        // "callcartapi" shows the loading dialog and then picks one request: create when no cart
        // is stored, update when the button status is "update", and add otherwise. "deletecartapi"
        // deletes the item, and any other status is ignored. The button status must be non-null
        // whenever a cart is stored.
        if (cartAPI.getEventStatus().equals("callcartapi")) {
            runOnUiThread(() -> {
                showLoadingDialog();
                if (UserHelper.getShopifyCart() == null) {
                    dashboardPresenter.createCartApi(cartAPI);
                } else {
                    if (cartAPI.getBtnStatus().equals("update")) {
                        dashboardPresenter.updateItemCartApi(cartAPI);
                    } else {
                        dashboardPresenter.addItemCartApi(cartAPI);
                    }
                }
            });
        } else if (cartAPI.getEventStatus().equals("deletecartapi")) {
            runOnUiThread(() -> {
                deleteCartItem(cartAPI);
            });
        }
    }

    /*
     * Hosts the main dashboard screen and reacts to app-wide events delivered through the shared event
     * bus, each handled by an overload of getMessage chosen by event type. Handlers refresh the tab
     * strip and cart badge, move the pager, stack tree-category fragments, open the dialer or a
     * messaging app, schedule or cancel the reminder alarm, and show dialogs for cart deletion,
     * promotional pop-ups and web checkout. Shared state flows through static Constants fields such as
     * the corner style, drawer designs and the current pager index. The checkout dialog posts its own
     * completion event back onto the bus, and the WebCheckout handler ignores it by its key.
     */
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

        // Shows the loading dialog and asks the presenter to delete only when a cart exists; the
        // confirmation is dismissed in both cases.
        positive_button.setOnClickListener(v -> {
            if (UserHelper.getShopifyCart() != null) {
                showLoadingDialog();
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

    /*
     * Handles deep links for the dashboard: an EventBus subscriber receives a link string and sends it
     * to one of four destinations. Cart recovery links become a Storefront cart ID, which is queried
     * through the shared GraphQL client. The response is mapped into a CheckoutModel with line items,
     * variants, discounts and address, then posted to the cart screen. Collection and product links
     * become bus events carrying the last path segment and the currently selected tab. Account
     * activation links open a login or auth fragment over the dashboard frame. Much of the behaviour
     * is steered by shared static settings in Constants, such as inventory mode, render type and
     * quantity limits.
     *
     * Activity that serves as listener for tabs, navigation, super categories and clicks, and as the
     * dashboard MVP view; its deep link handler reads the selected tab from tabRVAdapter when posting
     * navigation events.
     */
    // Routes an incoming deep link to checkout recovery, a collection, a product or account activation.
    @Subscribe
    public void getMessage(Event.DeepLinkView deepLinkView) {
        // The raw link text carried by the event; every branch below matches on substrings or path
        // pieces of it.
        String value = deepLinkView.getValue();
        // The shared flag is cleared on every delivery, before the null check, so even an event
        // without a value resets it.
        Constants.isFromTimeDeepLink = false;
        // With a null value nothing else happens beyond the flag reset.
        if (value != null) {
            // A recovery link needs both markers; a link with only one of them falls through to
            // the path-based routing in the else branch.
            if (value.contains("/checkouts/") && value.contains("/recover?")) {
                // The question mark is escaped because split takes a regex. For
                // checkouts/c1/recover?key=k1&utm=a this gives checkouts/c1 and key=k1&utm=a.
                String[] checkoutUrlArr = value.split("/recover\\?");
                Log.e("checkoutUrlArr", checkoutUrlArr.toString());
                if (checkoutUrlArr.length > 0) {
                    // The last slash-separated piece of the prefix is the cart token, c1 in the
                    // example.
                    String[] checkoutIdArr = checkoutUrlArr[0].split("/");
                    // Only the first ampersand-separated parameter is kept, key=k1 in the example;
                    // any later parameters are dropped.
                    String[] keyArr = checkoutUrlArr[1].split("&");
                    String checkoutId = "gid://shopify/Cart/" + checkoutIdArr[checkoutIdArr.length - 1] + "?" + keyArr[0];
                    // The logged ID leaves out the key suffix that the query uses.
                    Log.e("checkoutId", "gid://shopify/Cart/" + checkoutIdArr[checkoutIdArr.length - 1]);

                    // Builds product-level metafield identifiers in the custom namespace for
                    // delivery time, min and max limits and customization.
                    List<Storefront.HasMetafieldsIdentifier> productCard = new ArrayList<>();
                    productCard.add(new Storefront.HasMetafieldsIdentifier("delivery_time").setNamespace("custom"));
                    productCard.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_max_limit").setNamespace("custom"));
                    productCard.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_min_limit").setNamespace("custom"));
                    productCard.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_customization").setNamespace("custom"));
                    // When a size guide config exists, its configured namespace and key are added
                    // too; a null field becomes an empty string instead of skipping the entry.
                    if (Constants.size_guides != null) {
                        try {
                            String namespace = !Constants.size_guides.isNull("dynamic_sizeguide_namespace") ? Constants.size_guides.getString("dynamic_sizeguide_namespace") : "";
                            String key = !Constants.size_guides.isNull("dynamic_sizeguide_key") ? Constants.size_guides.getString("dynamic_sizeguide_key") : "";
                            productCard.add(new Storefront.HasMetafieldsIdentifier(key).setNamespace(namespace));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Variant-level identifiers for max limit, min limit and customization,
                    // mirroring the product ones.
                    List<Storefront.HasMetafieldsIdentifier> productDetail = new ArrayList<>();
                    productDetail.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_max_limit").setNamespace("custom"));
                    productDetail.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_min_limit").setNamespace("custom"));
                    productDetail.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_customization").setNamespace("custom"));

                    // The call-for-price identifier comes from the template's settings object. A
                    // missing settings object adds nothing, while a null key or namespace is added
                    // as an empty string.
                    if (Constants.product_template != null) {
                        try {
                            if (!Constants.product_template.isNull("settings")) {
                                JSONObject settings = Constants.product_template.getJSONObject("settings");
                                String namespace = !settings.isNull("call_for_price_namespace") ? settings.getString("call_for_price_namespace") : "";
                                String key = !settings.isNull("call_for_price_key") ? settings.getString("call_for_price_key") : "";
                                productDetail.add(new Storefront.HasMetafieldsIdentifier(key).setNamespace(namespace));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Checks the configured image resolution; a missing config, a null field
                        // or an empty value skips the check entirely.
                        if (Constants.product_card != null && !Constants.product_card.isNull("product_card_image_resolution") && !Constants.product_card.getString("product_card_image_resolution").isEmpty()) {
                            String transform_res = Constants.product_card.getString("product_card_image_resolution");
                            // Any value other than original or default must parse as an integer;
                            // otherwise the NumberFormatException is caught and printed, and the
                            // flow continues.
                            if (!transform_res.equals("original") && !transform_res.equals("default")) {
                                Integer.parseInt(transform_res);
                            }
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // The query selects the cart by the built ID and asks for its checkout URL.
                    Storefront.QueryRootQuery query = Storefront.query(new Storefront.QueryRootQueryDefinition() {
                        @Override
                        public void define(Storefront.QueryRootQuery query) {
                            query.cart(new ID(checkoutId), new Storefront.CartQueryDefinition() {
                                @Override
                                public void define(Storefront.CartQuery argument) {
                                    argument.checkoutUrl();
                                }
                            });
                        }
                    });

                    // The request runs asynchronously and this lambda is its completion callback;
                    // the callback is a Kotlin function type, so it must return Unit.INSTANCE on
                    // every path.
                    ShopifyClient.getGraphClient().queryGraph(query).enqueue((response -> {
                        // Failed calls, responses with GraphQL errors and an empty node all fall
                        // through silently, and no event is posted.
                        if (response instanceof GraphCallResult.Success) {
                            if (!((GraphCallResult.Success<Storefront.QueryRoot>) response).getResponse().getHasErrors()
                                    && ((GraphCallResult.Success<Storefront.QueryRoot>) response).getResponse().getData().getNode() != null) {
                                // The node is read as an Order, whose fields feed all of the
                                // mapping below.
                                Storefront.Order order = (Storefront.Order) ((GraphCallResult.Success<Storefront.QueryRoot>) response).getResponse().getData().getNode();
                                if (order != null) {
                                    // Builds the model the cart screen receives. Every list on it
                                    // is set to an empty list first, so consumers get empty lists
                                    // rather than null when the order has none.
                                    CheckoutModel checkoutModel = new CheckoutModel();
                                    checkoutModel.setId(order.getId().toString());

                                    // Order-level custom attributes are copied one by one as key
                                    // and value pairs.
                                    checkoutModel.customAttributes = new ArrayList<>();
                                    if (order.getCustomAttributes() != null) {
                                        for (Storefront.Attribute attribute : order.getCustomAttributes()) {
                                            CustomAttribute customAttribute = new CustomAttribute();
                                            customAttribute.setKey(attribute.getKey());
                                            customAttribute.setValue(attribute.getValue());
                                            checkoutModel.getCustomAttributes().add(customAttribute);
                                        }
                                    }
                                    // The currency code stays unset when the order has none.
                                    if (order.getCurrencyCode() != null) {
                                        checkoutModel.setCurrencyCode(order.getCurrencyCode().toString());
                                    }
                                    checkoutModel.discountApplications = new ArrayList<>();
                                    // Each discount edge adds one DiscountApplication. A node that
                                    // is neither a code nor a manual discount still adds an empty
                                    // entry.
                                    if (order.getDiscountApplications() != null && order.getDiscountApplications().getEdges().size() > 0) {
                                        for (Storefront.DiscountApplicationEdge discountApplicationEdge : order.getDiscountApplications().getEdges()) {
                                            DiscountApplication discountApplication = new DiscountApplication();
                                            // Code discounts keep target, allocation,
                                            // applicability and code. The amount, currency and
                                            // code are filled only when the value is a MoneyV2, so
                                            // a percentage value leaves them unset.
                                            if (discountApplicationEdge.getNode() instanceof Storefront.DiscountCodeApplication) {
                                                Storefront.DiscountCodeApplication discountCodeApplication = (Storefront.DiscountCodeApplication) discountApplicationEdge.getNode();
                                                discountApplication.setTargetType(discountCodeApplication.getTargetType().toString());
                                                discountApplication.setTargetSelection(discountCodeApplication.getTargetSelection().toString());
                                                discountApplication.setAllocationMethod(discountCodeApplication.getAllocationMethod().toString());
                                                discountApplication.setApplicable(discountCodeApplication.getApplicable());
                                                if (discountApplicationEdge.getNode().getValue() instanceof Storefront.MoneyV2) {
                                                    Storefront.MoneyV2 moneyV2 = (Storefront.MoneyV2) discountApplicationEdge.getNode().getValue();
                                                    discountApplication.setCode(discountCodeApplication.getCode());
                                                    discountApplication.setMoneyV2Value(moneyV2.getAmount());
                                                    discountApplication.setMoneyV2ValueCode(moneyV2.getCurrencyCode().toString());
                                                }

                                            } else if (discountApplicationEdge.getNode() instanceof Storefront.ManualDiscountApplication) {
                                                // Manual discounts have no code, so their title goes
                                                // into the code field, again only for MoneyV2
                                                // values.
                                                Storefront.ManualDiscountApplication manualDiscountApplication = (Storefront.ManualDiscountApplication) discountApplicationEdge.getNode();
                                                discountApplication.setTargetType(manualDiscountApplication.getTargetType().toString());
                                                discountApplication.setTargetSelection(manualDiscountApplication.getTargetSelection().toString());
                                                discountApplication.setAllocationMethod(manualDiscountApplication.getAllocationMethod().toString());
                                                if (discountApplicationEdge.getNode().getValue() instanceof Storefront.MoneyV2) {
                                                    Storefront.MoneyV2 moneyV2 = (Storefront.MoneyV2) discountApplicationEdge.getNode().getValue();
                                                    discountApplication.setCode(manualDiscountApplication.getTitle());
                                                    discountApplication.setMoneyV2Value(moneyV2.getAmount());
                                                    discountApplication.setMoneyV2ValueCode(moneyV2.getCurrencyCode().toString());
                                                }
                                            }
                                            checkoutModel.getDiscountApplications().add(discountApplication);
                                        }
                                    }
                                    // Street, city, country, province, postal code and the
                                    // contact's phone and names are copied only when a shipping
                                    // address exists; otherwise they stay unset on the model.
                                    if (order.getShippingAddress() != null) {
                                        AddressData addressData = new AddressData();
                                        addressData.setStreetAddress(order.getShippingAddress().getAddress1());
                                        addressData.setStreetAddressOptional(order.getShippingAddress().getAddress2());
                                        addressData.setCityName(order.getShippingAddress().getCity());
                                        addressData.setCountryName(order.getShippingAddress().getCountry());
                                        addressData.setProvince(order.getShippingAddress().getProvince());
                                        addressData.setPostalCode(order.getShippingAddress().getZip());
                                        checkoutModel.setPhone(order.getShippingAddress().getPhone());
                                        checkoutModel.setFirst_name(order.getShippingAddress().getFirstName());
                                        checkoutModel.setLast_name(order.getShippingAddress().getLastName());
                                        checkoutModel.setFullName(order.getShippingAddress().getName());
                                        // The formatted address is stored through the toString of
                                        // the value the API returns.
                                        addressData.setOriginalAddress(order.getShippingAddress().getFormatted().toString());
                                        addressData.setArea(order.getShippingAddress().getFormattedArea());
                                        checkoutModel.setShippingAddress(addressData);
                                    }
                                    // Subtotal and total are read without null checks, so the
                                    // order must carry both prices and their currency codes.
                                    checkoutModel.setMoneyV2SubtotalPrice(order.getSubtotalPrice().getAmount());
                                    checkoutModel.setMoneyV2SubtotalPriceCode(order.getSubtotalPrice().getCurrencyCode().toString());
                                    checkoutModel.setMoneyV2TotalPrice(order.getTotalPrice().getAmount());
                                    checkoutModel.setMoneyV2TotalPriceCode(order.getTotalPrice().getCurrencyCode().toString());
                                    checkoutModel.setEmail(order.getEmail());
                                    // Line items are rebuilt from the order edges. An item whose
                                    // variant is null is still added, carrying only title,
                                    // quantity, price and attributes.
                                    checkoutModel.lineItemArrayList = new ArrayList<>();
                                    if (order.getLineItems() != null && order.getLineItems().getEdges().size() > 0) {
                                        for (Storefront.OrderLineItemEdge orderLineItemEdge : order.getLineItems().getEdges()) {
                                            LineItem lineItem = new LineItem();
                                            lineItem.setTitle(orderLineItemEdge.getNode().getTitle());
                                            lineItem.setQuantity(orderLineItemEdge.getNode().getQuantity());
                                            if (orderLineItemEdge.getNode().getOriginalTotalPrice() != null) {
                                                // The line's original total price goes into the
                                                // unit-price fields, and only when it is present.
                                                lineItem.setMoneyV2UnitPrice(orderLineItemEdge.getNode().getOriginalTotalPrice().getAmount());
                                                lineItem.setMoneyV2UnitPriceCode(orderLineItemEdge.getNode().getOriginalTotalPrice().getCurrencyCode().toString());
                                            }

                                            // Per-line custom attributes are copied the same way
                                            // as the order-level ones.
                                            lineItem.customAttributes = new ArrayList<>();
                                            if (orderLineItemEdge.getNode().getCustomAttributes() != null) {
                                                for (Storefront.Attribute attribute : orderLineItemEdge.getNode().getCustomAttributes()) {
                                                    CustomAttribute customAttribute = new CustomAttribute();
                                                    customAttribute.setKey(attribute.getKey());
                                                    customAttribute.setValue(attribute.getValue());
                                                    lineItem.getCustomAttributes().add(customAttribute);
                                                }
                                            }
                                            // Maps the variant into VariantData: ids, pricing,
                                            // stock, options, metafields and store availability,
                                            // mostly as strings.
                                            if (orderLineItemEdge.getNode().getVariant() != null) {
                                                Storefront.ProductVariant productVariant = orderLineItemEdge.getNode().getVariant();
                                                VariantData variantData = new VariantData();
                                                // Both the raw global ID and the value produced by
                                                // Constants.decodeString are kept.
                                                variantData.setOriginalId(productVariant.getId().toString());
                                                variantData.setVariantId(Constants.decodeString(productVariant.getId().toString()));
                                                variantData.setTitle(productVariant.getTitle());
                                                variantData.setSku(productVariant.getSku());

                                                // The compare-at amount is tried first and the
                                                // selling price is used when it is absent.
                                                if (productVariant.getCompareAtPrice() != null && productVariant.getCompareAtPrice().getAmount() != null) {
                                                    variantData.setPrice(productVariant.getCompareAtPrice().getAmount()); // compare-at price as the initial price
                                                    // Falls back to the selling price when the
                                                    // compare-at value is zero or below, or not above
                                                    // the selling price. For example, compare-at 120
                                                    // with price 100 keeps 120, while compare-at 80 with
                                                    // price 100 gives 100.
                                                    if ((Float.parseFloat(productVariant.getCompareAtPrice().getAmount()) <= 0)
                                                            || (Float.parseFloat(productVariant.getCompareAtPrice().getAmount()) <= Float.parseFloat(productVariant.getPrice().getAmount()))) {
                                                        variantData.setPrice(productVariant.getPrice().getAmount());
                                                    }
                                                } else {
                                                    variantData.setPrice(productVariant.getPrice().getAmount());
                                                }
                                                // The compare-at field always receives the selling
                                                // price, so compare-at 120 with price 100 ends as
                                                // price 120 and compare-at 100.
                                                variantData.setCompareAtPrice(productVariant.getPrice().getAmount());
                                                // An empty or zero price is replaced by the selling
                                                // price now held in the compare-at field; other
                                                // non-numeric text would make parseFloat throw.
                                                if ((variantData.getPrice().isEmpty() ? (float) 0.00 : Float.parseFloat(variantData.getPrice())) == 0) {
                                                    variantData.setPrice(variantData.getCompareAtPrice());
                                                }

                                                // Image ID and transformed source are set only when
                                                // the variant has an image.
                                                if (productVariant.getImage() != null) {
                                                    variantData.setImageId(Constants.decodeString(productVariant.getImage().getId().toString()));
                                                    variantData.setVariantImage(productVariant.getImage().getTransformedSrc());
                                                }
                                                // Availability and stock are kept as text. The
                                                // availableForSale and quantityAvailable values must
                                                // be non-null here, and the quantity must parse as
                                                // an integer below.
                                                variantData.setAvailableForSale(productVariant.getAvailableForSale().toString());
                                                variantData.setQuantityAvailable(String.valueOf(productVariant.getQuantityAvailable() == null ? 0 : productVariant.getQuantityAvailable()));
                                                variantData.setWeight(String.valueOf(productVariant.getWeight()));
                                                variantData.setWeightUnit(productVariant.getWeightUnit().toString());

                                                // Available variants without stock on hand get a nominal quantity.
                                                if (variantData.getAvailableForSale().equals("true") && Integer.parseInt(variantData.getQuantityAvailable()) <= 0) {
                                                    // For example, an available variant reporting 0 or
                                                    // -3 becomes 99 before the cap that follows.
                                                    variantData.setQuantityAvailable("99");
                                                }
                                                // Caps the quantity at the default maximum. With a
                                                // limit of 10, a quantity of 99 becomes 10, and a
                                                // quantity of 4 stays 4.
                                                int defaultQty = Constants.default_max_limit <= Integer.parseInt(variantData.getQuantityAvailable()) ? Constants.default_max_limit : Integer.parseInt(variantData.getQuantityAvailable());
                                                // A zero or negative result is not written back. An
                                                // unavailable variant at -2 keeps -2, and a default
                                                // limit of 0 leaves the quantity uncapped.
                                                if (defaultQty > 0) {
                                                    variantData.setQuantityAvailable(String.valueOf(defaultQty));
                                                }

                                                variantData.setCurrentlyNotInStock(productVariant.getCurrentlyNotInStock().toString());
                                                // Selected options are copied in the order the API
                                                // returns them.
                                                variantData.selectOptionsArrayList = new ArrayList<>();
                                                for (Storefront.SelectedOption selectedOption : productVariant.getSelectedOptions()) {
                                                    SelectOptions selectOptions = new SelectOptions();
                                                    selectOptions.setName(selectedOption.getName());
                                                    selectOptions.setValue(selectedOption.getValue());
                                                    variantData.selectOptionsArrayList.add(selectOptions);
                                                }
                                                variantData.metaFieldDataArrayList = new ArrayList<>();
                                                // Null entries in the metafield list are skipped,
                                                // and every other entry is stored whatever its key.
                                                if (productVariant.getMetafields() != null) {
                                                    for (Storefront.Metafield metafield : productVariant.getMetafields()) {
                                                        if (metafield != null) {
                                                            MetaFieldData metaFieldData = new MetaFieldData();
                                                            metaFieldData.setId(metafield.getId().toString());
                                                            metaFieldData.setNamespace(metafield.getNamespace());
                                                            metaFieldData.setKey(metafield.getKey());
                                                            metaFieldData.setDescription(metafield.getDescription());
                                                            metaFieldData.setValue(metafield.getValue());
                                                            metaFieldData.setType(metafield.getType());
                                                            variantData.metaFieldDataArrayList.add(metaFieldData);

                                                            // Limits are taken only from the custom namespace
                                                            // and only when the value is non-empty. The min
                                                            // value also becomes the minimum purchase quantity
                                                            // checked after this loop.
                                                            if (metafield.getKey().equals("tech_andaz_variant_max_limit") && metafield.getNamespace().equals("custom") && metafield.getValue() != null && !metafield.getValue().isEmpty()) {
                                                                variantData.setVariantMaxLimit(metafield.getValue());
                                                            }
                                                            if (metafield.getKey().equals("tech_andaz_variant_min_limit") && metafield.getNamespace().equals("custom") && metafield.getValue() != null && !metafield.getValue().isEmpty()) {
                                                                variantData.setVariantMinLimit(metafield.getValue());
                                                                variantData.setMinimumLimitedQty(metafield.getValue());
                                                            }
                                                            // Handling customization fields metafield for the variant.
                                                            if (metafield.getKey().equals("tech_andaz_variant_customization") && metafield.getNamespace().equals("custom")) {
                                                                // The variant counts as customized when its
                                                                // metafield value equals the metafield_value of any
                                                                // entry in the shared addons config. The first match
                                                                // ends the scan, and an entry that is not a JSON
                                                                // object is printed and skipped.
                                                                JSONObject addonsFields = Constants.addons_fields;
                                                                if (addonsFields != null) {
                                                                    Iterator<String> metafield_keys = addonsFields.keys();
                                                                    while (metafield_keys.hasNext()) {
                                                                        String currentDynamicKey = metafield_keys.next();
                                                                        try {
                                                                            JSONObject metafieldObj = addonsFields.getJSONObject(currentDynamicKey);
                                                                            if (!metafieldObj.isNull("metafield_value")) {
                                                                                if (metafield.getValue().equals(metafieldObj.getString("metafield_value"))) {
                                                                                    variantData.setCustomizedAttribute(true);
                                                                                    break;
                                                                                }
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // With no min limit the minimum is 1. For example, a
                                                // min of 5 with 3 available marks the variant not
                                                // for sale, while a min of 2 with 10 available
                                                // changes nothing.
                                                int minimum_qty = variantData.getMinimumLimitedQty().isEmpty() ? 1 : Integer.parseInt(variantData.getMinimumLimitedQty());
                                                if (minimum_qty > Integer.parseInt(variantData.getQuantityAvailable())) {
                                                    variantData.setAvailableForSale("false");
                                                }


                                                // Only availability edges that have a location are
                                                // recorded, each with decoded location ID, street
                                                // lines, city and coordinates.
                                                variantData.storeAvailabilityDataArrayList = new ArrayList<>();
                                                if (productVariant.getStoreAvailability() != null) {
                                                    for (Storefront.StoreAvailabilityEdge storeAvailabilityEdge : productVariant.getStoreAvailability().getEdges()) {
                                                        if (storeAvailabilityEdge.getNode().getLocation() != null) {
                                                            StoreAvailabilityData storeAvailabilityData = new StoreAvailabilityData();
                                                            storeAvailabilityData.setQuantityAvailable(storeAvailabilityEdge.getNode().getQuantityAvailable());
                                                            storeAvailabilityData.setAvailable(storeAvailabilityEdge.getNode().getAvailable());
                                                            Storefront.Location location = storeAvailabilityEdge.getNode().getLocation();
                                                            storeAvailabilityData.setLocation_id(Constants.decodeString(location.getId().toString()));
                                                            storeAvailabilityData.setAddress_1(location.getAddress().getAddress1());
                                                            storeAvailabilityData.setAddress_2(location.getAddress().getAddress2());
                                                            storeAvailabilityData.setCity(location.getAddress().getCity());
                                                            storeAvailabilityData.setWareHouseLat(location.getAddress().getLatitude());
                                                            storeAvailabilityData.setWareHouseLong(location.getAddress().getLongitude());
                                                            variantData.getStoreAvailabilityDataArrayList().add(storeAvailabilityData);
                                                        }
                                                    }
                                                }
                                                // In location inventory mode, the variant is
                                                // attached only if it has stock at the matched
                                                // location.
                                                if (Constants.product_add_status.equals("location_inventory")) {
                                                    ArrayList<VariantData> newArrayList = new ArrayList<>();
                                                    // Without a matched location the list stays empty,
                                                    // and the variant is treated as unavailable there.
                                                    if (Constants.matchLocation != null) {
                                                        if (productVariant.getStoreAvailability() != null) {
                                                            for (Storefront.StoreAvailabilityEdge storeAvailabilityEdge : productVariant.getStoreAvailability().getEdges()) {
                                                                // An edge qualifies when its quantity is positive,
                                                                // it is available, and its decoded location ID
                                                                // equals the match's ID. The first hit stores the
                                                                // match radius as a double and stops the scan, so
                                                                // the list holds at most this one variant.
                                                                if (storeAvailabilityEdge.getNode().getQuantityAvailable() > 0 && storeAvailabilityEdge.getNode().getAvailable() && storeAvailabilityEdge.getNode().getLocation() != null) {
                                                                    String locationID = Constants.decodeString(storeAvailabilityEdge.getNode().getLocation().getId().toString());
                                                                    if (Constants.matchLocation.getLocation_id().equals(locationID)) {
                                                                        variantData.setAreaRadius(Double.parseDouble(Constants.matchLocation.getRadius()));
                                                                        newArrayList.add(variantData);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // A match marks the variant as available on the
                                                    // location and attaches it to the line item.
                                                    if (newArrayList.size() > 0) {
                                                        newArrayList.get(0).setVariantAvailableOnLocation(true);
                                                        lineItem.setVariant(newArrayList.get(0));
                                                    } else {
                                                        // no variants on given location
                                                        if (Constants.product_render_type.equals("do_not_render")) {
                                                            // With do_not_render, the line item keeps no variant
                                                            // but is still added to the model; any other render
                                                            // type attaches the variant flagged as unavailable.
                                                            variantData.setVariantAvailableOnLocation(false);
                                                        } else {
                                                            variantData.setVariantAvailableOnLocation(false);
                                                            lineItem.setVariant(variantData);
                                                        }
                                                    }
                                                } else {
                                                    // Outside location mode, a variant counts as
                                                    // available when its for-sale flag is true and its
                                                    // capped quantity is positive; the min check above
                                                    // may already have turned the flag to false.
                                                    if (variantData.getAvailableForSale().equals("true") && Integer.parseInt(variantData.getQuantityAvailable()) > 0) {
                                                        variantData.setVariantAvailableOnLocation(true);
                                                        lineItem.setVariant(variantData);
                                                    } else {
                                                        // The same render-type rule as in location mode
                                                        // decides whether the unavailable variant is
                                                        // attached.
                                                        if (Constants.product_render_type.equals("do_not_render")) {
                                                            variantData.setVariantAvailableOnLocation(false);
                                                        } else {
                                                            variantData.setVariantAvailableOnLocation(false);
                                                            lineItem.setVariant(variantData);
                                                        }
                                                    }
                                                }
                                                // The parsed product gets this variant as its
                                                // selected one, even when the variant was not
                                                // attached to the line item above.
                                                if (productVariant.getProduct() != null) {
                                                    lineItem.setProductData(Constants.parseSingleProduct(productVariant.getProduct(), "Product"));
                                                    lineItem.getProductData().setSelectVariant(variantData);
                                                }
                                            }
                                            // Each line item is appended in edge order, so the
                                            // cart shows the order's own item order.
                                            checkoutModel.getLineItemArrayList().add(lineItem);
                                        }
                                    }
                                    // BackAllScreens, for the tab index Constants returns for key
                                    // 3, is posted before DashToCart, so subscribers get the
                                    // unwind request before the cart model arrives.
                                    Event.BackAllScreens backAllScreens = new Event.BackAllScreens(Constants.getTabIndex("3"), false, null);
                                    GlobalBus.getBus().post(backAllScreens);
                                    Event.DashToCart dashToCart = new Event.DashToCart(checkoutModel);
                                    GlobalBus.getBus().post(dashToCart);
                                }
                            }
                        }
                        return Unit.INSTANCE;
                    }));

                }
            } else {
                // Any other link is split on slashes and matched by whole pieces, so collections
                // or products must appear as a complete path piece.
                String[] urlArr = value.split("/");
                List<String> list = new ArrayList<>(Arrays.asList(urlArr));
                if (list.size() > 0) {
                    String last = "";
                    // The target handle comes from Uri path segments, which leave out the query
                    // and fragment; for shop/collections/summer?x=1 it is summer.
                    List<String> segments = Uri.parse(value).getPathSegments();
                    if (segments.size() > 0) {
                        last = segments.get(segments.size() - 1);
                    }
                    // Collections are checked before products, so a link containing both pieces
                    // goes to the collection.
                    if (list.contains("collections")) {
                        // The handle goes in as the category ID, with empty name and identifier,
                        // display page 0 and the deep_url tag.
                        SuperCategoryData superCategoryData = new SuperCategoryData();
                        superCategoryData.setCategory_id(last);
                        superCategoryData.setCategory_name("");
                        superCategoryData.setInner_identifier("");
                        superCategoryData.setDisplay_category_page("0");
                        superCategoryData.setTag("deep_url");
                        // The event carries the tab currently selected in the tab adapter.
                        Event.DashToHome makeCall = new Event.DashToHome(superCategoryData, tabRVAdapter.getSelected());
                        GlobalBus.getBus().post(makeCall);
                    } else if (list.contains("products")) {
                        // The last path segment is the product reference, and the event is flagged
                        // as coming from a web link.
                        Event.ProductToScreen productToScreen = new Event.ProductToScreen(last, tabRVAdapter.getSelected());
                        productToScreen.setFromWebLink(true);
                        GlobalBus.getBus().post(productToScreen);
                    } else if (value.contains("/account/activate/")) {
                        // Activation links open over the dashboard frame: auth design 1 uses
                        // LoginFragment and any other value uses AuthFragment, and both receive
                        // the full link. A link matching none of the three patterns does nothing.
                        if (Constants.auth_design.equals("1")) {
                            // add plus addToBackStack keeps the dashboard content underneath, so
                            // pressing back removes the login screen and returns to it.
                            getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit,
                                            com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit)
                                    .add(com.ixlero.minionfy.R.id.dashboardframe, new LoginFragment(false, true, true, value))
                                    .addToBackStack(null)
                                    .commit();
                        } else {
                            // Same transaction and animations as the login variant, with
                            // AuthFragment taking an extra trailing 0 argument.
                            getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit,
                                            com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit)
                                    .add(com.ixlero.minionfy.R.id.dashboardframe, new AuthFragment(false, true, true, value, 0))
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }
                }
            }
        }
    }

    /*
     * Builds the shop's dashboard screen from configuration held in static fields of Constants: a
     * pager of tab pages, a bottom tab strip with a cart badge and an optional floating indicator, and
     * a side menu in one of four drawer designs. initViews runs first; it syncs the cart through
     * DashboardPresenter, styles the footer, resets tab selection and builds Constants.slidingRootNav.
     * It also assigns the drawer view fields that initNavList and initNavigationNavList later fill
     * with NavigationAdapter lists. initViewPager should run before initTabs, because the tab adapter
     * takes its first selected index from the pager's current page. Colours and images come from JSON
     * objects in Constants, and each value is applied only when its key is present.
     *
     * Serves as the listener for tab clicks, navigation rows, super categories and view clicks, and as
     * the presenter's view. Drawer state is kept in Constants.slidingRootNav so that code outside this
     * activity can open or close the menu.
     */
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

    /*
     * Runs the main shop screen: it sends the login and user-name labels to a login, auth or profile
     * screen, decides what the back button does, and reacts when the current bottom tab is tapped
     * again. Its methods share static state in Constants (the sliding menu, viewPagerCount, treeCount
     * and the tab list) with the view binding and the tab adapter. Back presses pass through
     * onBackPressed, getStackScreenCount and controlNavigation, which either pop a back stack or fall
     * back to tabSelection. tabSelection moves the pager to the first page, and then notifyProducts
     * posts a HomeTableUpdate event on GlobalBus a short time later.
     *
     * Acts as the listener for the tab adapter, the navigation adapter, the super category adapter and
     * view clicks, so fragment stacks are only ever changed here through the activity's
     * FragmentManager.
     */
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

    /*
     * Handles the dashboard's three navigation inputs: bottom-tab clicks, side-drawer item clicks and
     * drawer category clicks. Selection flags live in shared lists on Constants, so each handler
     * clears the flags, sets its own item and hands the same list back to its adapter. Tab clicks move
     * the view pager and record the page in Constants.viewPagerCount, which onNavigate later reads to
     * decide whether to pop a child back stack. Screens either open as fragments added over
     * R.id.dashboardframe with a back-stack entry, or are requested from other screens by posting
     * Event objects on GlobalBus.
     *
     * Acts as listener for the tab, navigation and super-category adapters and as the click listener,
     * so every menu callback lands here and shares one binding and one set of adapters.
     */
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
                    Event.DashToHome appPage = new Event.DashToHome(categoryData, tabRVAdapter.getSelected());
                    GlobalBus.getBus().post(appPage);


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

    /*
     * Runs the store's dashboard screen: it opens store pages fetched through the Storefront GraphQL
     * client, unwinds activity and child fragment back stacks, shows a country picker that switches
     * the currency symbol and the country used for later Storefront queries, confirms and performs
     * logout, and locks or unlocks the side menus. State is shared with other screens through static
     * fields on Constants and through events posted on GlobalBus. Network work is asynchronous: each
     * request shows the loading dialog first, and every branch of its callback dismisses it before
     * showing content or an error.
     *
     * Acts as the dashboard host and is registered as the listener for tabs, navigation items, super
     * categories and clicks, and as the presenter's view; DrawerLocker lets child screens lock both
     * menus through this activity.
     */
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
                selectCityPosition = countryDataArrayList.indexOf(countryData);
            } else {
                countryData.setSelected(false);
            }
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
        if (UserHelper.getShopifyCart() != null) dashboardPresenter.getCartBuyerIdentity();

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

    /*
     * Hosts the dashboard's popups and passes cart results on to other parts of the app. showContent
     * opens a full-screen dialog whose WebView loads a policy URL, a plain URL or inline HTML, chosen
     * by the category's type. While a page loads, showLoadingDialog and loadingDismiss share the
     * single loadingDialog field, so only the newest loading overlay is ever referenced. Error, exit
     * and "Cart Updated" popups are styled from Constants in two steps: the corner style first, then
     * the alert_popups JSON colours, which override the earlier choices. The DashboardMvpView
     * callbacks copy each cart response into a new Event.CartAPI posted on GlobalBus, and report
     * failures or finished work through the same dialogs.
     *
     * The callbacks below that touch dialogs wrap their work in runOnUiThread, so they only change
     * views on the main thread, whichever thread invokes them.
     */
    /**
     * Method to show content dialog
     *
     * @param superCategoryData the super category data
     */
    private void showContent(SuperCategoryData superCategoryData) {
        // Wrapped in runOnUiThread so the method can be called from any thread. When the caller is
        // already on the UI thread, the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog contentDialog = new Dialog(DashboardActivity.this);
                final View contentDialogLayout = LayoutInflater.from(DashboardActivity.this).inflate(com.ixlero.maztonshop.R.layout.content_dialog, null);
                contentDialog.setContentView(contentDialogLayout);
                // An empty BitmapDrawable replaces the default window background, so only the
                // inflated layout's own shapes and colours are visible.
                contentDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                ConstraintLayout secondaryLayout = contentDialogLayout.findViewById(com.ixlero.maztonshop.R.id.secondConstraint);
                ImageView exitConstraint = contentDialogLayout.findViewById(com.ixlero.maztonshop.R.id.exit_dialog_btn);
                exitConstraint.setColorFilter(getResources().getColor(com.ixlero.minionfy.R.color.white));
                TextView dialogHeadingTV = contentDialogLayout.findViewById(com.ixlero.maztonshop.R.id.dialog_title);
                NestedScrollView contentNestedScroll = contentDialogLayout.findViewById(com.ixlero.maztonshop.R.id.nestedScrollView);
                WebView contentWebView = contentDialogLayout.findViewById(com.ixlero.maztonshop.R.id.webView);
                dialogHeadingTV.setText(superCategoryData.getCategory_name());

                //color setup
                try {
                    // Header colours apply only when the "header" key exists and is not JSON null.
                    // A missing background_color or text_color throws JSONException, which is
                    // caught and logged; in that case the background may already be set while the
                    // title keeps its layout colour. Color.parseColor throws
                    // IllegalArgumentException for a malformed colour string, and this catch does
                    // not handle that.
                    if (Constants.app_colors.has("header") && !Constants.app_colors.isNull("header")) {
                        secondaryLayout.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                        dialogHeadingTV.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                // Each page load is bracketed by the shared loading overlay. Every onPageStarted
                // replaces any overlay already showing, so repeated starts never stack dialogs,
                // and onPageFinished removes it.
                contentWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        showLoadingDialog();
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        loadingDismiss();
                    }
                });
                // JavaScript is enabled for every content source, including inline HTML taken from
                // getTag.
                contentWebView.getSettings().setJavaScriptEnabled(true);
                contentWebView.setVisibility(View.VISIBLE);
                // getType must not be null, because equals is called on it. The branches exclude
                // each other: "policy" picks one of four Constants URLs by policy type, "url"
                // loads getUrl and "text" renders getTag. Any other type, or an unlisted policy
                // type, loads nothing and leaves the WebView blank.
                if (superCategoryData.getType().equals("policy")) {
                    switch (superCategoryData.getPolicy_type()) {
                        case "SHIPPING_POLICY":
                            contentWebView.loadUrl(Constants.shipping);
                            break;
                        case "REFUND_POLICY":
                            contentWebView.loadUrl(Constants.refund);
                            break;
                        case "TERMS_OF_SERVICE":
                            contentWebView.loadUrl(Constants.terms);
                            break;
                        case "PRIVACY_POLICY":
                            contentWebView.loadUrl(Constants.privacy);
                            break;
                        default:
                            break;
                    }
                } else {
                    if (superCategoryData.getType().equals("url")) {
                        contentWebView.loadUrl(superCategoryData.getUrl());
                    } else {
                        if (superCategoryData.getType().equals("text")) {
                            // The tag is loaded as text/html in UTF-8, so markup inside it is
                            // rendered as HTML, not shown as literal text.
                            contentWebView.loadDataWithBaseURL("", superCategoryData.getTag(), "text/html", "utf-8", "");
                        }
                    }
                }

                // The nested scroll area is hidden, so the WebView is the only content below the
                // header.
                contentNestedScroll.setVisibility(View.GONE);
                exitConstraint.setOnClickListener(v -> contentDialog.dismiss());
                // Closing the content dialog by any means, the exit icon or Back, also closes the
                // loading overlay. Otherwise the overlay could stay on screen if the page never
                // finishes loading.
                contentDialog.setOnDismissListener(dialog -> loadingDismiss());

                //get display metrics
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int height = dm.heightPixels;
                int width = dm.widthPixels;
                WindowManager.LayoutParams dialogParameter = contentDialog.getWindow().getAttributes();
                // MATCH_PARENT in both directions makes the dialog fill the window. leftAnimation
                // must be placed in these attributes before setAttributes so that it drives the
                // show and dismiss transitions.
                dialogParameter.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogParameter.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialogParameter.gravity = Gravity.CENTER_HORIZONTAL;
                dialogParameter.windowAnimations = com.ixlero.maztonshop.R.style.leftAnimation;
                contentDialog.getWindow().setAttributes(dialogParameter);
                contentDialog.show();
            }
        });
    }

    /**
     * Method to show loading dialog
     */
    private void showLoadingDialog() {
        runOnUiThread(() -> {
            // This lambda already runs on the UI thread, so loadingDismiss's own runOnUiThread
            // executes immediately and the previous dialog is dismissed before the field is
            // overwritten. Without this step, the old dialog would lose its last reference while
            // still showing and could never be closed.
            loadingDismiss();
            loadingDialog = new Dialog(DashboardActivity.this);
            final View loadingDialogLayout = LayoutInflater.from(DashboardActivity.this).inflate(com.ixlero.maztonshop.R.layout.loading_dialog, null);
            loadingDialog.setContentView(loadingDialogLayout);
            loadingDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            CardView loadingCardView = loadingDialogLayout.findViewById(com.ixlero.maztonshop.R.id.loadingRootCv);
            // Only the "square" corner style removes the card's rounding; every other value keeps
            // the radius set in the layout.
            if (Constants.app_corners_style.equals("square")) {
                loadingCardView.setRadius(0f);
            }
            // For every package except one specific package name, the card behind the loader is
            // made transparent.
            if (!Constants.package_name.equals("com.ixlero.alfatahstore")) {
                loadingCardView.setCardBackgroundColor(Color.TRANSPARENT);
            }

            //get display metrics
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            WindowManager.LayoutParams dialogParameter = loadingDialog.getWindow().getAttributes();
            // WRAP_CONTENT with CENTER keeps the loader small and in the middle of the screen.
            dialogParameter.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogParameter.width = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogParameter.gravity = Gravity.CENTER;
            loadingDialog.getWindow().setAttributes(dialogParameter);
            loadingDialog.show();
            // Because it is not cancelable, Back and outside touches cannot close it. Only
            // loadingDismiss removes it, reached from onPageFinished, the content dialog's dismiss
            // listener, onHideProgress or the next showLoadingDialog.
            loadingDialog.setCancelable(false);
        });

    }

    /**
     * Method to dismiss loading dialog
     */
    private void loadingDismiss() {
        // Does nothing when no loading dialog exists or it is already hidden. That lets callers
        // invoke it repeatedly and in any order.
        runOnUiThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Method to show error dialog
     *
     * @param heading error title
     * @param message error message
     */
    private void showErrorDialog(String heading, String message) {
        runOnUiThread(() -> {
            final Dialog errorDialog = new Dialog(DashboardActivity.this);
            final View errorDialogLayout = LayoutInflater.from(DashboardActivity.this).inflate(com.ixlero.maztonshop.R.layout.error_content_layout, null);
            errorDialog.setContentView(errorDialogLayout);
            errorDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            CardView secondaryDialogRootLayout = errorDialogLayout.findViewById(com.ixlero.maztonshop.R.id.errorCardView);
            TextView errorMainHeading = errorDialogLayout.findViewById(com.ixlero.maztonshop.R.id.textView);
            errorMainHeading.setText(heading);
            TextView errorDescription = errorDialogLayout.findViewById(com.ixlero.minionfy.R.id.textView2);
            errorDescription.setText(message);
            TextView okButton = errorDialogLayout.findViewById(com.ixlero.maztonshop.R.id.yes_btn);
            okButton.setText("OK");
            // The square style flattens three things: the card radius, the whole layout (given a
            // white background) and the OK button (given an App_theme_color background).
            if (Constants.app_corners_style.equals("square")) {
                secondaryDialogRootLayout.setRadius(0f);
                GradientDrawable mainDialogShape = new GradientDrawable();
                mainDialogShape.setColor(getResources().getColor(com.ixlero.minionfy.R.color.white));
                mainDialogShape.setCornerRadius(0f);
                errorDialogLayout.setBackground(mainDialogShape);
                GradientDrawable okShape = new GradientDrawable();
                okShape.setColor(getResources().getColor(com.ixlero.minionfy.R.color.App_theme_color));
                okShape.setCornerRadius(0f);
                okButton.setBackground(okShape);
            }
            // The alert_popups colours are applied after the corner-style step, so they override
            // the OK background. The button radius starts at 25sdp and drops to 0 for square. A
            // missing key throws JSONException partway through, which keeps the colours already
            // set and leaves the rest at their layout values.
            try {
                if (Constants.alert_popups != null) {
                    GradientDrawable yesButtonShape = new GradientDrawable();
                    yesButtonShape.setColor(Color.parseColor(Constants.alert_popups.getString("fail_button_background_color")));
                    yesButtonShape.setCornerRadius(getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
                    if (Constants.app_corners_style.equals("square")) {
                        yesButtonShape.setCornerRadius(0);
                    }
                    okButton.setBackground(yesButtonShape);

                    okButton.setTextColor(Color.parseColor(Constants.alert_popups.getString("fail_button_text_color")));
                    errorDescription.setTextColor(Color.parseColor(Constants.alert_popups.getString("message_text_color")));
                    errorMainHeading.setTextColor(Color.parseColor(Constants.alert_popups.getString("heading_text_color")));
                    secondaryDialogRootLayout.setCardBackgroundColor(Color.parseColor(Constants.alert_popups.getString("popup_background_color")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(v -> {
                errorDialog.dismiss();
            });
            //get display metrics
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            WindowManager.LayoutParams dialogParameter = errorDialog.getWindow().getAttributes();
            dialogParameter.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Width is 85 percent of the screen, computed with integer division first. For 1080
            // pixels, 1080 / 100 = 10, and 10 × 85 = 850. A 1079-pixel screen also gives 850,
            // because the remainder is dropped before multiplying.
            dialogParameter.width = (width / 100) * 85;
            dialogParameter.gravity = Gravity.CENTER_HORIZONTAL;
            errorDialog.getWindow().setAttributes(dialogParameter);
            errorDialog.show();
        });
    }

    /**
     * Unlike the other dialogs, this method does not switch threads, so it must be called on the
     * UI thread.
     */
    private void exitDialog() {
        Dialog exitDialog = new Dialog(this);
        final View exitDialogLayout = LayoutInflater.from(this).inflate(com.ixlero.maztonshop.R.layout.alert_content_layout, null);
        exitDialog.setContentView(exitDialogLayout);
        exitDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        CardView mainDialogRootLayout = exitDialogLayout.findViewById(com.ixlero.maztonshop.R.id.rootCvView);
        TextView exitMainHeading = exitDialogLayout.findViewById(com.ixlero.maztonshop.R.id.textView);
        exitMainHeading.setText("Exit");
        TextView exitDescription = exitDialogLayout.findViewById(com.ixlero.minionfy.R.id.textView2);
        exitDescription.setText("Are you sure you want to exit?");
        TextView yesButton = exitDialogLayout.findViewById(com.ixlero.maztonshop.R.id.yes_btn);
        yesButton.setText("YES");
        TextView noButton = exitDialogLayout.findViewById(com.ixlero.maztonshop.R.id.no_btn);
        noButton.setText("NO");
        // The square style removes the card radius here. The white square background below is
        // attached to the layout only in that same case.
        if (Constants.app_corners_style.equals("square")) {
            mainDialogRootLayout.setRadius(0f);
        }

        GradientDrawable mainDialog = new GradientDrawable();
        if (Constants.app_corners_style.equals("square")) {
            mainDialog.setColor(getResources().getColor(com.ixlero.minionfy.R.color.white));
            mainDialog.setCornerRadius(0f);
            exitDialogLayout.setBackground(mainDialog);
        }

        //proceed background
        GradientDrawable yesButtonShape = new GradientDrawable();
        // Default button styling, used when alert_popups is absent: YES uses second_primary_color
        // and NO uses App_theme_color, both rounded to 25sdp unless the style is square.
        yesButtonShape.setColor(getResources().getColor(com.ixlero.minionfy.R.color.second_primary_color));
        if (Constants.app_corners_style.equals("square")) {
            yesButtonShape.setCornerRadius(0);
        } else {
            yesButtonShape.setCornerRadius(getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
        }
        yesButton.setBackground(yesButtonShape);

        //cancel background
        GradientDrawable noButtonShape = new GradientDrawable();
        noButtonShape.setColor(getResources().getColor(com.ixlero.minionfy.R.color.App_theme_color));
        if (Constants.app_corners_style.equals("square")) {
            noButtonShape.setCornerRadius(0);
        } else {
            noButtonShape.setCornerRadius(getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
        }
        noButton.setBackground(noButtonShape);

        // When alert_popups exists, YES takes the success colours and NO takes the fail colours,
        // replacing the defaults above. A JSONException on any key stops the remaining styling but
        // keeps what was already applied.
        try {
            if (Constants.alert_popups != null) {
                GradientDrawable yesButton2Shape = new GradientDrawable();
                yesButton2Shape.setColor(Color.parseColor(Constants.alert_popups.getString("success_button_background_color")));
                yesButton2Shape.setCornerRadius(getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
                if (Constants.app_corners_style.equals("square")) {
                    yesButton2Shape.setCornerRadius(0);
                }
                yesButton.setBackground(yesButton2Shape);

                yesButton.setTextColor(Color.parseColor(Constants.alert_popups.getString("success_button_text_color")));


                GradientDrawable noButton2Shape = new GradientDrawable();
                noButton2Shape.setColor(Color.parseColor(Constants.alert_popups.getString("fail_button_background_color")));
                if (Constants.app_corners_style.equals("square")) {
                    noButton2Shape.setCornerRadius(0);
                } else {
                    noButton2Shape.setCornerRadius(getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
                }
                noButton.setBackground(noButton2Shape);

                noButton.setTextColor(Color.parseColor(Constants.alert_popups.getString("fail_button_text_color")));

                exitDescription.setTextColor(Color.parseColor(Constants.alert_popups.getString("message_text_color")));
                exitMainHeading.setTextColor(Color.parseColor(Constants.alert_popups.getString("heading_text_color")));
                mainDialogRootLayout.setCardBackgroundColor(Color.parseColor(Constants.alert_popups.getString("popup_background_color")));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // First posts ExitScreen on GlobalBus for any subscriber to react to. The dialog is then
        // dismissed before finish, so its window is closed while the activity is still alive.
        yesButton.setOnClickListener(v -> {
            //exit application
            Event.ExitScreen exitScreen = new Event.ExitScreen();
            GlobalBus.getBus().post(exitScreen);
            exitDialog.dismiss();
            finish();

        });
        noButton.setOnClickListener(v -> {
            //dismiss dialog
            exitDialog.dismiss();
        });

        //get display metrics
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        WindowManager.LayoutParams dialogParameter = exitDialog.getWindow().getAttributes();
        dialogParameter.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Same 85 percent integer calculation as in showErrorDialog, e.g. 720 pixels gives 7 × 85
        // = 595.
        dialogParameter.width = (width / 100) * 85;
        dialogParameter.gravity = Gravity.CENTER_HORIZONTAL;
        exitDialog.getWindow().setAttributes(dialogParameter);
        exitDialog.show();
    }

    /**
     * Method to show toast as pop up view
     */
    public void showToastView() {
        //Get the LayoutInflater
        LayoutInflater layoutInflater = (LayoutInflater) BaseApp.getAppContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        //inflate the custom popup layout
        View inflatedView = layoutInflater.inflate(
                com.ixlero.maztonshop.R.layout.item_add_layout,
                null
        );

        //find the widgets in the custom layout
        CardView rootCv = inflatedView.findViewById(com.ixlero.ownsdk.R.id.popWindowCv);
        // Views come from a layout inflated with the application context from BaseApp, not this
        // activity, so they take the application's theme.
        ImageView checkMarkIV = inflatedView.findViewById(com.ixlero.minionfy.R.id.tickIV);
        TextView textLabelTV = inflatedView.findViewById(com.ixlero.minionfy.R.id.textLabel);
        textLabelTV.setText("Cart Updated");
        checkMarkIV.setColorFilter(BaseApp.getAppContext().getResources().getColor(com.ixlero.minionfy.R.color.white));
        // Default for square corners only: a flat second_primary_color background. Other styles
        // keep the card's own look unless alert_popups is present.
        if (Constants.app_corners_style.equals("square")) {
            GradientDrawable yesButton2Shape = new GradientDrawable();
            yesButton2Shape.setColor(BaseApp.getAppContext().getResources().getColor(com.ixlero.minionfy.R.color.second_primary_color));
            yesButton2Shape.setCornerRadius(0f);
            rootCv.setBackground(yesButton2Shape);
        }
        // alert_popups overrides the background with the success button colour, using a 5sdp
        // radius or 0 for square. It also tints both the label and the tick icon with the success
        // text colour.
        try {
            if (Constants.alert_popups != null) {
                GradientDrawable yesButton2Shape = new GradientDrawable();
                yesButton2Shape.setColor(Color.parseColor(Constants.alert_popups.getString("success_button_background_color")));
                yesButton2Shape.setCornerRadius(BaseApp.getAppContext().getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._5sdp));
                if (Constants.app_corners_style.equals("square")) {
                    yesButton2Shape.setCornerRadius(0);
                } else {
                    yesButton2Shape.setCornerRadius(BaseApp.getAppContext().getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._5sdp));
                }
                rootCv.setBackground(yesButton2Shape);
                textLabelTV.setTextColor(Color.parseColor(Constants.alert_popups.getString("success_button_text_color")));
                checkMarkIV.setColorFilter(Color.parseColor(Constants.alert_popups.getString("success_button_text_color")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Initialize a new instance of popup window
        PopupWindow mPopupWindow = new PopupWindow(BaseApp.getAppContext());

        // Set the custom layout as content view
        mPopupWindow.setContentView(inflatedView);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Neither outside-touchable nor focusable, so the popup never takes input and touches pass
        // to the activity. It closes only through the delayed dismiss 2000 ms later. The
        // no-argument Handler binds to the calling thread's Looper, so this method must run on a
        // thread that has one, normally the UI thread.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);

        //show over the anchor layout
        ConstraintLayout anchorLayout = this.view2;
        // The negative y offset equal to the anchor's height moves the popup from below view2 up
        // onto it. For example, a 200-pixel-tall view2 gives an offset of -200, putting the
        // popup's top at view2's top.
        mPopupWindow.showAsDropDown(anchorLayout, 0, (-anchorLayout.getHeight()), Gravity.CENTER);

        //dismiss after two seconds
        new Handler().postDelayed(() -> {
            // Dismiss the popup window
            mPopupWindow.dismiss();
        }, 2000);
    }

    /**
     * Override methods of interface
     */
    @Override
    public void onCreateCartApiResponse(Event.CartAPI data, ArrayList<VariantData> variantData) {
        // Builds a new event rather than reposting the incoming one. It copies the button, screen,
        // cart data and image view, attaches the newly returned variant list, and marks the event
        // with the status "createCartApiResponse".
        Event.CartAPI cartData = new Event.CartAPI();
        cartData.setEventStatus("createCartApiResponse");
        cartData.setCurrentBtn(data.getCurrentBtn());
        cartData.setEventScreen(data.getEventScreen());
        cartData.setVariantDataArrayList(variantData);
        cartData.setCartData(data.getCartData());
        cartData.setImageView(data.getImageView());
        GlobalBus.getBus().post(cartData);
    }

    @Override
    public void onUpdateCartApiResponse(Event.CartAPI data, ArrayList<VariantData> variantData) {
        // Built exactly like onCreateCartApiResponse, including the same status string, so a
        // subscriber that checks the status sees both replies as the same kind.
        Event.CartAPI cartData = new Event.CartAPI();
        cartData.setEventStatus("createCartApiResponse");
        cartData.setCurrentBtn(data.getCurrentBtn());
        cartData.setEventScreen(data.getEventScreen());
        cartData.setVariantDataArrayList(variantData);
        cartData.setCartData(data.getCartData());
        cartData.setImageView(data.getImageView());
        GlobalBus.getBus().post(cartData);
    }

    @Override
    public void onDeleteCartApiResponse(Event.CartAPI data) {
        // Delete replies copy only the button, screen and cart data, with no variant list or image
        // view, and are marked "deleteCartApiResponse".
        Event.CartAPI cartData = new Event.CartAPI();
        cartData.setEventStatus("deleteCartApiResponse");
        cartData.setCurrentBtn(data.getCurrentBtn());
        cartData.setEventScreen(data.getEventScreen());
        cartData.setCartData(data.getCartData());
        GlobalBus.getBus().post(cartData);
    }

    @Override
    public void onHideProgress() {
        //hide progress bar
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loadingDismiss already moves itself onto the UI thread. This outer runOnUiThread
                // only adds one more hop and does not change the result.
                loadingDismiss();
            }
        });
    }

    @Override
    public void onFailure(String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every failure is shown under the fixed heading "Error", with the supplied
                // message as the body text.
                showErrorDialog("Error", errorMessage);
            }
        });

    }
}
