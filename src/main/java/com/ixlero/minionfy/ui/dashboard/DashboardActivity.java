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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.appevents.AppEventsLogger;
import com.ixlero.minionfy.Notification.NotificationUtils;
import com.ixlero.minionfy.Notification.NotifySetter.NotifySetter;
import com.ixlero.minionfy.databinding.ActivityDashboardBinding;
import com.ixlero.minionfy.ui.splash.SplashActivity;
import com.ixlero.ownsdk.Application.BaseApp;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Data.CountryData;
import com.ixlero.ownsdk.Data.NavigationData;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.UI.Dashboard.DrawerLocker;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.category.SuperCategoryAdapter;
import com.ixlero.ownsdk.UI.Dashboard.cart.Information.CountryAdapter;
import com.ixlero.ownsdk.UI.Dashboard.chat.InboxFragment;
import com.ixlero.ownsdk.UI.Dashboard.navigation.NavigationAdapter;
import com.ixlero.ownsdk.UI.Dashboard.tabs.TabRVAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity implements DrawerLocker, TabRVAdapter.TabClick,
        NavigationAdapter.NavigationListener, SuperCategoryAdapter.SuperCategoryListener, View.OnClickListener, DashboardMvpView {
    boolean isLoaded = false;
    NotifySetter notifySetter;

    ActivityDashboardBinding dashboardBinding;
    DashboardPresenter dashboardPresenter;
    Dialog loadingDialog;

    /**
     * Built in onCreate and registered in onResume, so it has to exist before the first onResume
     * runs.
     */
    BroadcastReceiver mRegistrationBroadcastReceiver;

    ConstraintLayout defaultNavigationView;
    ConstraintLayout defaultParentView;
    ImageView imageView;
    TextView loginViewLabel;
    RecyclerView nav_list;
    NavigationAdapter navigationAdapter;
    NestedScrollView navigationScrollView;
    ImageView navigation_imageView;
    RecyclerView navigation_nav_list;
    NavigationAdapter sideTwoNavigationAdapter;
    LinearLayout slide_root;
    TabRVAdapter tabRVAdapter;
    TextView userNameViewLabel;
    ConstraintLayout view2;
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
}
