/*
 * Holds the app-wide static state and the helpers that the screens share. loadSettings must run
 * first: it reads the shipped settings asset into the public fields, hands the Storefront domain
 * and token to ShopifyClient, and clears the cached lists so the lazy getters rebuild them from
 * the new settings object. Those getters build their list on first call and then return the same
 * object, so changes one screen makes to contents or selection flags are seen by the others. Other
 * groups convert Storefront ids to and from their numeric form, turn Storefront products into
 * ProductData, turn the settings' page sections into SliderHeader rows (some loaded asynchronously
 * with their results posted to the main thread), and parse orders and saved cards from REST
 * answers.
 */
package com.ixlero.ownsdk.Utils;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonElement;
import com.ixlero.ownsdk.ApiClient.RestApiClient;
import com.ixlero.ownsdk.ApiClient.SafePayClient;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Application.BaseApp;
import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.AnnouncementData;
import com.ixlero.ownsdk.Data.BannerData;
import com.ixlero.ownsdk.Data.BlogArticle;
import com.ixlero.ownsdk.Data.Cart.BillingData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.ColorData;
import com.ixlero.ownsdk.Data.Cart.DeliveryDateData;
import com.ixlero.ownsdk.Data.Cart.FilterType;
import com.ixlero.ownsdk.Data.Cart.ImageData;
import com.ixlero.ownsdk.Data.Cart.OptionData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.Cart.PaymentData;
import com.ixlero.ownsdk.Data.Cart.SelectOptions;
import com.ixlero.ownsdk.Data.Cart.StoreAvailabilityData;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.Cart.VideoData;
import com.ixlero.ownsdk.Data.CartBuyerData;
import com.ixlero.ownsdk.Data.CityData;
import com.ixlero.ownsdk.Data.Collections.SortKeyData;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Data.CountryData;
import com.ixlero.ownsdk.Data.CustomProdTempData;
import com.ixlero.ownsdk.Data.DeliveryCity;
import com.ixlero.ownsdk.Data.FontData;
import com.ixlero.ownsdk.Data.LoyaltyInfoData;
import com.ixlero.ownsdk.Data.MetaFieldData;
import com.ixlero.ownsdk.Data.More.FaqsData;
import com.ixlero.ownsdk.Data.More.WebDetailData;
import com.ixlero.ownsdk.Data.NavigationData;
import com.ixlero.ownsdk.Data.Order.OrderData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.ScheduleDeliveryData;
import com.ixlero.ownsdk.Data.ShippingRate;
import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.Data.TabModel;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.UI.Dashboard.Home.CategorySearch.CategorySearchFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.HomeFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.SectionResponseListener;
import com.ixlero.ownsdk.UI.Dashboard.cart.CartFragment;
import com.ixlero.ownsdk.UI.Dashboard.category.NavCategoryFragment;
import com.ixlero.ownsdk.UI.Dashboard.more.MoreFragment;
import com.ixlero.ownsdk.UI.Dashboard.order.OrderFragment;
import com.ixlero.ownsdk.UI.Dashboard.wishlist.WishlistFragment;
import com.ixlero.ownsdk.external_dependencies.SlidingRootNav.SlidingRootNav;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.Directive;
import com.shopify.graphql.support.ID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import kotlin.Unit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The state the screens share: the store settings (filled once by loadSettings from the shipped
 * asset store_settings.json), the cart, wishlist and order lists, the checkout state, and the helpers
 * the screens call (Storefront id encoding, settings parsers, page-section builders).
 */
public class Constants {

    /**
     * Opened through the asset manager by loadSettings and named in the exception it throws when
     * the asset cannot be read.
     */
    public static final String SETTINGS_ASSET = "store_settings.json";

    // ---- Store settings (loadSettings) ----
    public static JSONObject app_json = new JSONObject();
    /**
     * The empty initial objects only last until loadSettings, which replaces them with
     * optJSONObject results; those are null whenever the settings lack the key.
     */
    public static JSONObject app_colors = new JSONObject();
    public static JSONObject app_header_appearance = new JSONObject();
    /**
     * Fields without an initial value stay null until loadSettings and remain null afterwards when
     * the settings lack the key, which is why readers such as productFields, parseVariant and
     * checkChatAuthKey test them for null.
     */
    public static JSONObject alert_popups;
    public static JSONObject side_bar = new JSONObject();
    public static JSONObject blog_posts;
    public static JSONObject size_guides;
    public static JSONObject product_template;
    public static JSONObject product_card;
    public static JSONObject product_card_template;
    public static JSONObject product_filters = new JSONObject();
    public static JSONObject addons_fields;
    public static JSONObject color_swatches = new JSONObject();
    public static JSONObject chat_support;
    public static JSONObject app_delivery_slots;
    public static JSONArray countries_list = new JSONArray();
    public static JSONArray cities_list;
    public static JSONArray address_fields = new JSONArray();
    public static JSONArray app_discounts = new JSONArray();
    public static JSONArray payment_gateways = new JSONArray();
    public static JSONArray gateway_urls = new JSONArray();
    public static JSONArray shopping_zones;
    public static JSONArray embedded_card_add_success_url;
    public static JSONArray embedded_card_add_error_url;
    public static String app_corners_style = "";
    public static String app_currency = "";
    public static String price_currency = "";
    /**
     * These text defaults apply only before loadSettings runs; afterwards optString yields "" for
     * a missing key, not the default written here.
     */
    public static String app_product_page = "product_page_3";
    public static String table_design = "grid";
    public static String display_order = "";
    public static String auth_design = "1";
    public static String footer_background_color = "#FFFFFF";
    public static String side_bar_image = "";
    public static String chat_support_label = "";
    public static String product_add_status = "";
    public static String product_render_type = "";
    public static String variant_price = "";
    public static String display_sku = "0";
    public static String color_swatches_option = "";
    public static String color_swatches_display_type = "text";
    public static String collection_display_banner = "0";
    public static String collection_display_description = "0";
    public static String checkout_method = "app";
    public static String checkout_display_time = "";
    public static String delivery_text = "";
    public static String shipping = "", refund = "", terms = "", privacy = "";
    public static String package_name = "";
    public static String version_name = "";
    public static String shop_country_code = "";
    /**
     * loadSettings passes the same fallbacks for drawer, tab and menu design,
     * product_add_animation, app_prod_design, default_max_limit and
     * abandoned_cart_notification_time, so those defaults survive a missing key; display_login,
     * bottom_search, header_margin and color_variant_height fall back to 0.
     */
    public static int drawerDesign = 1;
    public static int sideDrawerTabDesign = 1;
    public static int menuDesign = 1;
    public static int display_login = 0;
    public static int bottom_search = 0;
    public static int header_margin = 0;
    public static int product_add_animation = 2;
    public static int app_prod_design = 1;
    public static int default_max_limit = 10;
    public static int color_variant_height = 0;
    /** Minutes after which the abandoned-cart reminder fires. */
    public static int abandoned_cart_notification_time = 60;
    /**
     * Read with optBoolean, so a missing key turns either feature off.
     */
    public static boolean isLoyaltyEnabled = false;
    public static boolean isSafePayEnabled = false;

    // ---- Session and screen state ----
    public static SlidingRootNav slidingRootNav;
    /** The activity's fragment manager and its full-screen container, and the tab strip's height (dashboard). */
    public static FragmentManager screenFragmentManager;
    /**
     * Set by setScreenFrameId and setTabViewHeight from the dashboard; both stay 0 until then.
     */
    public static int screenFrameId, tabViewHeight;
    /**
     * Passed to every Storefront.query built in this class and to LoginFragment.loadCustomer's
     * query.
     */
    public static List<Directive> directives = new ArrayList<>();
    /**
     * loadSettings copies shop_country_code into it only while it is still empty, so a value set
     * before loading is kept.
     */
    public static String ip_country_code = "";
    public static String country_code = "";
    public static String uriData;
    public static String notification_type = "", conversation_id = "", campaign_action = "", page_id = "";
    public static String track_facebook = "", track_google = "", track_event_name = "", campaign_id = "";
    public static String push_token = "";
    public static String originalAddress = "", city = "", country = "", cityTag = "";
    public static String shipping_name = "";
    public static String preCouponValue = "";
    public static String loyaltyCustomerNumber = "";
    public static boolean isBackground, isInboxScreenOpen, isFromTimeDeepLink, isUpdateTable, isStaffMember;
    public static boolean detailScreenTap = true;
    public static boolean loading, closeInnerPlayer, isManualMapAddress, isOtherSectionsFound;
    public static boolean isLoyaltyCustomerNew, isLoyaltyRewardsFound;
    public static int viewPagerCount, treeCount, scrollPosition;
    public static int settingDesign, orderDesign, wishListDesign;
    public static int redeemAmnt, discount_usage_limit;
    public static double latitude, longitude;
    /**
     * Built by loadSettings from default_location, or null when the settings have none; while it
     * is null parseVariant never marks a variant as in stock at the store location.
     */
    public static MatchLocation matchLocation;
    /**
     * Read from UserHelper at the end of loadSettings; StoreAddress writes through UserHelper and
     * does not set this field.
     */
    public static AddressData selectedAddress;
    public static User enterUser = new User();
    public static CartBuyerData cartBuyerData;
    /**
     * Replaced with a new OrderData on each parseOrderObject call, so it holds only the most
     * recently parsed order.
     */
    public static OrderData guestOrder;
    public static SliderHeader sliderHeader = new SliderHeader();
    public static BannerData bannerDisplay;
    public static JSONObject exclusive_discount, match_rule, singleDiscount, loyaltyInfoData, shopSmartOptionsObject;
    public static JSONArray customers, price_rules;

    // ---- Shared lists (see their getters) ----
    public static ArrayList<CartData> cartDataArrayList;
    /**
     * Read lazily by getFavouriteDataArrayList; WishlistParentAdapter shows this list on the
     * wishlist page.
     */
    public static ArrayList<ProductData> favouriteDataArrayList;
    public static ArrayList<ProductData> allMainProductDataList = new ArrayList<>();
    public static ArrayList<ProductData> recentlyViewedProductDataArrayLst = new ArrayList<>();
    public static ArrayList<SortKeyData> sortKeyDataArrayList;
    public static ArrayList<FilterType> filterTypeArrayList = new ArrayList<>();
    public static ArrayList<TabModel> tabModelArrayList;
    public static ArrayList<OrderData> orderDataArrayList;
    public static ArrayList<FaqsData> faqsDataArrayList;
    public static ArrayList<CountryData> countryDataArrayList;
    public static ArrayList<CountryData> dropDownArrayList = new ArrayList<>();
    public static ArrayList<CityData> cityDataArrayList;
    public static ArrayList<BillingData> billingDataArrayList = new ArrayList<>();
    public static ArrayList<ShippingRate> shippingRateArrayList = new ArrayList<>();
    public static ArrayList<PaymentData> paymentDataArrayList = new ArrayList<>();
    public static ArrayList<ScheduleDeliveryData> scheduleDeliveryDataArrayList = new ArrayList<>();
    public static ArrayList<DeliveryDateData> deliveryDateDataArrayList;
    public static ArrayList<LoyaltyInfoData> loyaltyInfoDataArrayList = new ArrayList<>();
    public static ArrayList<CustomProdTempData> customProdTempDataArrayList = new ArrayList<>();
    /**
     * Private caches behind their getters; loadSettings resets all of them to null except
     * addressDataArrayList, so each rebuild reads the new settings.
     */
    private static ArrayList<NavigationData> navigationDataArrayList;
    /**
     * The login value the navigation list was built for; a different value forces
     * getNavigationDataArrayList to rebuild.
     */
    private static String navigationLoginState;
    private static ArrayList<SuperCategoryData> superCategoryDataArrayList;
    private static ArrayList<WebDetailData> webDetailDataArrayList;
    private static ArrayList<AddressData> addressDataArrayList;
    private static ArrayList<DeliveryCity> deliveryCityArrayList;
    /**
     * Holds "category" or "search" once a sort list exists, telling which key set
     * sortKeyDataArrayList contains.
     */
    private static String sortKeyStatus = "";
    /**
     * The whole parsed settings object; the lazy getters read their sections from it. Called
     * before loadSettings they find this empty object and cache empty lists, which loadSettings
     * then resets.
     */
    private static JSONObject settings = new JSONObject();

    /** The store location orders and location-inventory stock are matched to (settings: default_location). */
    public static class MatchLocation {
        /**
         * radius is text that parseVariant parses with Double.parseDouble when a variant is in
         * stock at this location; shipping_amount can be null.
         */
        private final String location_id, radius, shipping_amount;

        /**
         * All three come from default_location; loadSettings falls back to "0" for radius and null
         * for shipping_amount.
         */
        public MatchLocation(String location_id, String radius, String shipping_amount) {
            this.location_id = location_id;
            this.radius = radius;
            this.shipping_amount = shipping_amount;
        }

        public String getLocation_id() {
            return location_id;
        }

        public String getRadius() {
            return radius;
        }

        public String getShipping_amount() {
            return shipping_amount;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Settings

    /** Reads the shipped store settings into the fields above; the one place settings enter Constants. */
    public static void loadSettings(Context ctx) {
        // An existing BaseApp.context is kept; otherwise the application context is stored, never
        // the passed context itself, so no activity is held statically.
        if (BaseApp.context == null) BaseApp.context = ctx.getApplicationContext();
        try (InputStream in = ctx.getAssets().open(SETTINGS_ASSET)) {
            // available() is taken as the full size of the asset, and the array is sized to it
            // before reading.
            byte[] bytes = new byte[in.available()];
            // A single read may return fewer bytes than asked, so the next line loops until the
            // array is full; an asset of 10000 bytes that arrives as 8192 and then 1808 ends with
            // read at 10000.
            int read = 0;
            while (read < bytes.length) read += in.read(bytes, read, bytes.length - read);
            settings = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A missing asset or malformed JSON stops the start with this exception instead of
            // letting the app run on empty settings.
            throw new IllegalStateException("store settings unreadable: " + SETTINGS_ASSET, e);
        }
        JSONObject s = settings;
        app_json = s.optJSONObject("app_json");
        app_colors = s.optJSONObject("app_colors");
        app_header_appearance = s.optJSONObject("app_header_appearance");
        alert_popups = s.optJSONObject("alert_popups");
        side_bar = s.optJSONObject("side_bar");
        blog_posts = s.optJSONObject("blog_posts");
        size_guides = s.optJSONObject("size_guides");
        product_template = s.optJSONObject("product_template");
        product_card = s.optJSONObject("product_card");
        product_card_template = s.optJSONObject("product_card_template");
        product_filters = s.optJSONObject("product_filters");
        addons_fields = s.optJSONObject("addons_fields");
        color_swatches = s.optJSONObject("color_swatches");
        chat_support = s.optJSONObject("chat_support");
        app_delivery_slots = s.optJSONObject("app_delivery_slots");
        countries_list = s.optJSONArray("countries_list");
        cities_list = s.optJSONArray("cities_list");
        address_fields = s.optJSONArray("address_fields");
        app_discounts = s.optJSONArray("app_discounts");
        payment_gateways = s.optJSONArray("payment_gateways");
        gateway_urls = s.optJSONArray("gateway_urls");
        shopping_zones = s.optJSONArray("shopping_zones");
        embedded_card_add_success_url = s.optJSONArray("embedded_card_add_success_url");
        embedded_card_add_error_url = s.optJSONArray("embedded_card_add_error_url");
        app_corners_style = s.optString("app_corners_style");
        app_currency = s.optString("app_currency");
        price_currency = s.optString("price_currency");
        app_product_page = s.optString("app_product_page");
        table_design = s.optString("table_design");
        display_order = s.optString("display_order");
        auth_design = s.optString("auth_design");
        footer_background_color = s.optString("footer_background_color");
        // The sidebar logo sits two levels down, under app_colors, then side_bar, then logo_image;
        // parseSingleProduct uses it as the image of products that have none.
        side_bar_image = app_colors.optJSONObject("side_bar").optString("logo_image");
        product_add_status = s.optString("product_add_status");
        product_render_type = s.optString("product_render_type");
        variant_price = s.optString("variant_price");
        display_sku = s.optString("display_sku");
        // The swatch option and display type are read from the color_swatches object loaded above,
        // not from the top level of the settings.
        color_swatches_option = color_swatches.optString("swatch_option");
        color_swatches_display_type = color_swatches.optString("swatch_display_type");
        collection_display_banner = s.optString("collection_display_banner");
        collection_display_description = s.optString("collection_display_description");
        checkout_method = s.optString("checkout_method");
        checkout_display_time = s.optString("checkout_display_time");
        delivery_text = s.optString("delivery_text");
        // The four policy texts come from one nested policies object.
        JSONObject policies = s.optJSONObject("policies");
        shipping = policies.optString("shipping");
        refund = policies.optString("refund");
        terms = policies.optString("terms");
        privacy = policies.optString("privacy");
        shop_country_code = s.optString("shop_country_code");
        JSONObject services = s.optJSONObject("services");
        // The Storefront domain and access token are handed to ShopifyClient here, so Storefront
        // queries need loadSettings to have run.
        ShopifyClient.shop_domain = services.optString("shop_domain");
        ShopifyClient.storefront_access_token = services.optString("storefront_access_token");
        // Explicit fallbacks keep the field defaults when a key is missing; the optInt calls
        // without one fall back to 0.
        drawerDesign = s.optInt("drawer_design", 1);
        sideDrawerTabDesign = s.optInt("side_drawer_tab_design", 1);
        menuDesign = s.optInt("menu_design", 1);
        display_login = s.optInt("display_login");
        bottom_search = s.optInt("bottom_search");
        header_margin = s.optInt("header_margin");
        product_add_animation = s.optInt("product_add_animation", 2);
        app_prod_design = s.optInt("app_prod_design", 1);
        default_max_limit = s.optInt("default_max_limit", 10);
        color_variant_height = s.optInt("color_variant_height");
        abandoned_cart_notification_time = s.optInt("abandoned_cart_notification_time", 60);
        isLoyaltyEnabled = s.optBoolean("loyalty_enabled");
        isSafePayEnabled = s.optBoolean("safepay_enabled");
        // The store location orders are matched to: the settings' default store location.
        JSONObject location = s.optJSONObject("default_location");
        // radius falls back to "0" so the Double.parseDouble in parseVariant receives a number
        // even when the settings omit it.
        matchLocation = location == null ? null : new MatchLocation(location.optString("location_id"),
                location.optString("radius", "0"), location.optString("shipping_amount", null));
        // An empty label when the settings have no chat_support object.
        chat_support_label = chat_support == null ? "" : chat_support.optString("chat_support_label");
        package_name = ctx.getPackageName();
        try {
            // A failed package lookup leaves the version empty instead of stopping the load, and a
            // null versionName is turned into "" just below.
            version_name = ctx.getPackageManager().getPackageInfo(package_name, 0).versionName;
        } catch (Exception e) {
            version_name = "";
        }
        if (version_name == null) version_name = "";
        if (ip_country_code.isEmpty()) ip_country_code = shop_country_code;
        // The cached lists are reset so that each getter rebuilds from the newly loaded settings
        // on its next call.
        tabModelArrayList = null;
        navigationDataArrayList = null;
        superCategoryDataArrayList = null;
        webDetailDataArrayList = null;
        deliveryCityArrayList = null;
        sortKeyDataArrayList = null;
        // The country list is built right away, unlike the lists that are built lazily by their
        // getters.
        countryDataArrayList = buildCountries();
        selectedAddress = UserHelper.getSelectedAddress();
        // The saved cart is loaded only when no cart is in memory yet, so a cart already held
        // survives a reload of the settings.
        if (cartDataArrayList == null) getCartDataArrayList();
    }

    /** The shop's countries; "Rest of World" stands for every country there is. */
    private static ArrayList<CountryData> buildCountries() {
        // Countries keep the order of countries_list, and any ISO countries added for "Rest of
        // World" follow after them.
        ArrayList<CountryData> list = new ArrayList<>();
        boolean restOfWorld = false;
        for (int i = 0; i < countries_list.length(); i++) {
            JSONObject c = countries_list.optJSONObject(i);
            // The "Rest of World" entry is not listed itself; it only switches on the fill below.
            if (c.optString("name").equals("Rest of World")) {
                restOfWorld = true;
            } else {
                list.add(country(c.optString("id"), c.optString("name"), c.optString("code")));
            }
        }
        if (restOfWorld) {
            // Every ISO country code not yet in the list is added with its code as both id and
            // code and its English display name, while listed countries keep their own ids.
            for (String code : Locale.getISOCountries()) {
                String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
                boolean listed = false;
                // Matches by country code and keeps scanning the whole list, so each ISO code
                // costs one pass over it.
                for (CountryData c : list) listed |= c.getCountry_code().equals(code);
                if (!listed) list.add(country(code, name, code));
            }
        }
        return list;
    }

    private static CountryData country(String id, String name, String code) {
        CountryData countryData = new CountryData();
        countryData.setCountry_id(id);
        countryData.setCountry_name(name);
        countryData.setCountry_code(code);
        return countryData;
    }

    // ---------------------------------------------------------------------------------------------
    // Shared lists

    /** The one cart list; on first use it is read back from the saved cart JSON. */
    public static ArrayList<CartData> getCartDataArrayList() {
        // Read from storage once; later calls return the same object, so changes made by any
        // screen are shared, and nothing here writes the list back.
        if (cartDataArrayList == null) {
            cartDataArrayList = fromJson(UserHelper.getCartList(), new TypeToken<ArrayList<CartData>>() {
            });
        }
        return cartDataArrayList;
    }

    /** The cart badge number: the quantities of all cart lines added up. */
    public static int getAllProductCount() {
        int count = 0;
        // Adds quantities, not lines: two cart lines of 3 and 1 give a badge of 4, and an empty
        // cart gives 0.
        for (CartData cartData : getCartDataArrayList()) count += cartData.getProductQuantity();
        return count;
    }

    public static ArrayList<ProductData> getFavouriteDataArrayList() {
        // Same pattern as the cart: read once from the saved wishlist JSON and then shared as one
        // object.
        if (favouriteDataArrayList == null) {
            favouriteDataArrayList = fromJson(UserHelper.getWishListStr(), new TypeToken<ArrayList<ProductData>>() {
            });
        }
        return favouriteDataArrayList;
    }

    /**
     * Null JSON, empty JSON, JSON that parses to null and a parse failure all give a new empty
     * list, so callers never receive null; a failure is printed, not thrown.
     */
    private static <T> ArrayList<T> fromJson(String json, TypeToken<ArrayList<T>> type) {
        ArrayList<T> list = null;
        if (json != null && !json.isEmpty()) {
            try {
                list = new Gson().fromJson(json, type.getType());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * These getters create an empty list on first use; there is no stored source behind them.
     */
    public static ArrayList<OrderData> getOrderDataArrayList() {
        if (orderDataArrayList == null) orderDataArrayList = new ArrayList<>();
        return orderDataArrayList;
    }

    public static ArrayList<FaqsData> getFaqsDataArrayList() {
        if (faqsDataArrayList == null) faqsDataArrayList = new ArrayList<>();
        return faqsDataArrayList;
    }

    /**
     * The field starts non-null, so the null check matters only after something sets the list to
     * null.
     */
    public static ArrayList<BillingData> getBillingDataArrayList() {
        if (billingDataArrayList == null) billingDataArrayList = new ArrayList<>();
        return billingDataArrayList;
    }

    /** The countries shown in the address form; a fresh empty list after it is set to null. */
    public static ArrayList<CountryData> getCountryDataArrayList() {
        // loadSettings fills this list through buildCountries; the empty list appears only when
        // the field has been set to null.
        if (countryDataArrayList == null) countryDataArrayList = new ArrayList<>();
        return countryDataArrayList;
    }

    /** The cities of the city dialog, filled by the form from cities_list. */
    public static ArrayList<CityData> getCityDataArrayList() {
        if (cityDataArrayList == null) cityDataArrayList = new ArrayList<>();
        return cityDataArrayList;
    }

    /** The signed-in user's saved addresses, started from the stored user. */
    public static ArrayList<AddressData> getAddressDataArrayList() {
        // The stored user's addresses are copied only on the first call, and loadSettings does not
        // reset this list, so later changes to the stored user do not reach it.
        if (addressDataArrayList == null) {
            addressDataArrayList = new ArrayList<>();
            // A stored user without an address list leaves the new list empty.
            if (UserHelper.getCurrentUser().getAddressDataArrayList() != null)
                addressDataArrayList.addAll(UserHelper.getCurrentUser().getAddressDataArrayList());
        }
        return addressDataArrayList;
    }

    /** The checkout's legacy delivery options (the checkout screen rebuilds it). */
    public static ArrayList<DeliveryDateData> getDeliveryDateDataArrayList() {
        if (deliveryDateDataArrayList == null) deliveryDateDataArrayList = new ArrayList<>();
        return deliveryDateDataArrayList;
    }

    /** Per-city delivery prices from the settings' delivery_cities. */
    public static ArrayList<DeliveryCity> getDeliveryCityArrayList() {
        if (deliveryCityArrayList == null) {
            deliveryCityArrayList = new ArrayList<>();
            // Missing delivery_cities gives an empty list, which is cached like a filled one.
            JSONArray cities = settings.optJSONArray("delivery_cities");
            for (int i = 0; cities != null && i < cities.length(); i++) {
                JSONObject c = cities.optJSONObject(i);
                DeliveryCity deliveryCity = new DeliveryCity();
                deliveryCity.setCity(c.optString("city"));
                deliveryCity.setPrice(c.optString("price"));
                deliveryCity.setFree_delivery(c.optString("free_delivery"));
                deliveryCityArrayList.add(deliveryCity);
            }
        }
        return deliveryCityArrayList;
    }

    /** The bottom tabs in the settings' order; rebuilt after it is set to null. */
    public static ArrayList<TabModel> getTabModelArrayList() {
        if (tabModelArrayList == null) {
            tabModelArrayList = new ArrayList<>();
            JSONArray tabs = settings.optJSONArray("tabs");
            for (int i = 0; tabs != null && i < tabs.length(); i++) {
                JSONObject t = tabs.optJSONObject(i);
                TabModel tabModel = new TabModel();
                tabModel.setTab_id(t.optString("tab_id"));
                tabModel.setTab_name(t.optString("tab_name"));
                // Only the first tab starts selected.
                tabModel.setSelected(i == 0);
                tabModelArrayList.add(tabModel);
            }
        }
        return tabModelArrayList;
    }

    /** Position, as text, of the tab with this id ("1" home, "2" orders, "3" cart …); "0" if absent. */
    public static String getTabIndex(String tabId) {
        ArrayList<TabModel> tabs = getTabModelArrayList();
        for (int i = 0; i < tabs.size(); i++) {
            // Returns the position as text; with tabs whose ids are "3" then "2", getTabIndex("2")
            // gives "1", and a missing id gives "0", the same answer as the first tab.
            if (tabs.get(i).getTab_id().equals(tabId)) return String.valueOf(i);
        }
        return "0";
    }

    /**
     * The drawer's items from menus.navigation. Items with "login": "in" show only to a signed-in
     * user and "out" only to a guest; the list is rebuilt when the login state changes.
     */
    public static ArrayList<NavigationData> getNavigationDataArrayList() {
        // The login value is read on every call, so the list follows sign-in and sign-out without
        // anything clearing it.
        String login = UserHelper.getCurrentUser().getLogin();
        // Rebuilt on the first call or when the login value differs from the one the list was
        // built for, for example after a sign-in sets it to "true".
        if (navigationDataArrayList == null || !login.equals(navigationLoginState)) {
            navigationLoginState = login;
            navigationDataArrayList = new ArrayList<>();
            JSONObject menus = settings.optJSONObject("menus");
            JSONArray items = menus == null ? null : menus.optJSONArray("navigation");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                String when = item.optString("login");
                // && binds tighter than ||, so an item is skipped when it is "in" and the user is
                // not signed in, or "out" and the user is signed in; any other value, missing
                // included, shows to both.
                if (when.equals("in") && !login.equals("true") || when.equals("out") && login.equals("true"))
                    continue;
                NavigationData navigationData = new NavigationData();
                navigationData.setNavigation_id(item.optString("id"));
                navigationData.setNavigation_name(item.optString("name"));
                navigationData.setNavigation_type(item.optString("type"));
                navigationDataArrayList.add(navigationData);
            }
        }
        return navigationDataArrayList;
    }

    /** The drawer's top categories from menus.categories. */
    public static ArrayList<SuperCategoryData> getSuperCategoryDataArrayList() {
        if (superCategoryDataArrayList == null) {
            superCategoryDataArrayList = new ArrayList<>();
            JSONObject menus = settings.optJSONObject("menus");
            try {
                // The top-level categories array is wrapped as {"children": [...]} so
                // parseCategories can treat the menu root like any other node; a JSON error is
                // printed and leaves the list as far as it was filled.
                if (menus != null && menus.has("categories"))
                    superCategoryDataArrayList.addAll(parseCategories(new JSONObject().put("children", menus.getJSONArray("categories"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return superCategoryDataArrayList;
    }

    /**
     * The child categories of one menu node ({"children": [...]}). Each child keeps its own JSON as
     * menu_identifier, so opening it parses its children in turn.
     */
    public static ArrayList<SuperCategoryData> parseCategories(JSONObject menuObject) throws JSONException {
        ArrayList<SuperCategoryData> list = new ArrayList<>();
        JSONArray children = menuObject.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject c = children.getJSONObject(i);
            SuperCategoryData data = new SuperCategoryData();
            // A child without a type is treated as a collection link.
            String type = c.optString("type", "collection");
            String id = c.optString("id");
            data.setType(type);
            data.setTag(type);
            data.setCategory_name(c.optString("title"));
            data.setPage_title(c.optString("title"));
            data.setCategory_image(c.optString("image"));
            // linkId turns a numeric collection or product id into its Storefront id; handles and
            // other link types are kept as written.
            data.setCategory_id(linkId(type, id));
            data.setProduct_id(type.equals("product") ? linkId(type, id) : "");
            data.setWeb_identifier(id);
            data.setUrl(type.equals("url") ? id : "");
            data.setPolicy_type(type.equals("policy") ? id : "");
            data.setStore_page(type.equals("store_page") ? id : "");
            data.setInner_identifier(type.equals("app_page") ? id : "");
            data.setProductType(linkProductType(type, id));
            // Only app_page links look their page up in app_json's pages; a page not found gives
            // an empty setting and "0" for display_category_page.
            JSONObject page = type.equals("app_page") ? app_json.optJSONObject("pages").optJSONObject(id) : null;
            data.setCategory_page_setting(page == null ? "" : page.toString());
            data.setDisplay_category_page(page == null ? "0" : "1");
            JSONArray sub = c.optJSONArray("children");
            // "1" only when the child has at least one child of its own.
            data.setDisplay_category_menu(sub != null && sub.length() > 0 ? "1" : "0");
            data.setMenu_identifier(c.toString());
            // Starts empty; sub-categories are not parsed at this point.
            data.categoryDataArrayList = new ArrayList<>();
            list.add(data);
        }
        return list;
    }

    /** The store's information pages (settings web_details: tab id, title, type, content or URL). */
    public static ArrayList<WebDetailData> getWebDetailDataArrayList() {
        if (webDetailDataArrayList == null) {
            webDetailDataArrayList = new ArrayList<>();
            JSONArray pages = settings.optJSONArray("web_details");
            for (int i = 0; pages != null && i < pages.length(); i++) {
                JSONObject p = pages.optJSONObject(i);
                WebDetailData data = new WebDetailData();
                data.setTab_id(p.optString("tab_id"));
                data.setTab_name(p.optString("tab_name"));
                data.setTab_type(p.optString("tab_type"));
                data.setContent_tab(p.optString("content"));
                data.setUrl_tab(p.optString("url"));
                webDetailDataArrayList.add(data);
            }
        }
        return webDetailDataArrayList;
    }

    /**
     * The sort choices of a product list: collection sort keys for a collection ("category"), search
     * sort keys for vendor and tag lists. Cached per status so selection flags stay on the same objects.
     */
    public static ArrayList<SortKeyData> getSortKeyDataArrayList(String status) {
        // Any status other than "category", null included, gets the search sort keys.
        boolean collection = "category".equals(status);
        String key = collection ? "category" : "search";
        // The list is rebuilt only when switching between the category and search sets; asking
        // again with the same set returns the cached list with its selection flags.
        if (sortKeyDataArrayList == null || !sortKeyStatus.equals(key)) {
            sortKeyStatus = key;
            sortKeyDataArrayList = new ArrayList<>();
            // Each row is a label, a sort key and a reverse flag; collections use
            // COLLECTION_DEFAULT and CREATED, while searches use RELEVANCE and CREATED_AT, and
            // "Alphabetically, Z-A" is TITLE reversed.
            String[][] keys = collection
                    ? new String[][]{{"Featured", "COLLECTION_DEFAULT", "0"}, {"Best selling", "BEST_SELLING", "0"}, {"Alphabetically, A-Z", "TITLE", "0"}, {"Alphabetically, Z-A", "TITLE", "1"}, {"Price, low to high", "PRICE", "0"}, {"Price, high to low", "PRICE", "1"}, {"Date, new to old", "CREATED", "1"}, {"Date, old to new", "CREATED", "0"}}
                    : new String[][]{{"Relevance", "RELEVANCE", "0"}, {"Best selling", "BEST_SELLING", "0"}, {"Alphabetically, A-Z", "TITLE", "0"}, {"Alphabetically, Z-A", "TITLE", "1"}, {"Price, low to high", "PRICE", "0"}, {"Price, high to low", "PRICE", "1"}, {"Date, new to old", "CREATED_AT", "1"}, {"Date, old to new", "CREATED_AT", "0"}};
            for (String[] k : keys) {
                SortKeyData data = new SortKeyData();
                data.setSortName(k[0]);
                data.setSortKey(k[1]);
                data.setReverse(k[2].equals("1"));
                // Only the first entry, Featured or Relevance, starts selected.
                data.setSelected(sortKeyDataArrayList.isEmpty());
                sortKeyDataArrayList.add(data);
            }
        }
        return sortKeyDataArrayList;
    }

    // ---------------------------------------------------------------------------------------------
    // Storefront ids

    /** The Storefront id of a number: Base64 of "gid://shopify/<type>/<number>". Ids already in gid form pass. */
    public static String encodeString(String type, String number) {
        // A null number is treated as "", which then goes through the same checks as any other
        // text.
        if (number == null) number = "";
        // A plain gid is Base64-encoded as given, and the type argument is ignored.
        if (number.startsWith("gid://")) return Base64.encodeToString(number.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // Text that already is a Base64 gid is returned unchanged, so encoding an already encoded
        // id gives the same id back.
        if (!decodeGid(number).isEmpty()) return number;
        return Base64.encodeToString(("gid://shopify/" + type + "/" + number).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The number of a Storefront id, Base64 or plain gid; what follows the number ("?model_name=…")
     * is kept. Anything else comes back unchanged.
     */
    public static String decodeString(String id) {
        if (id == null) return "";
        // A plain gid is used as given; any other text is tried as Base64.
        String gid = id.startsWith("gid://") ? id : decodeGid(id);
        // Text that is a gid in neither form comes back unchanged, so a plain number such as "123"
        // passes through.
        if (gid.isEmpty()) return id;
        String tail = gid.substring("gid://".length());
        int query = tail.indexOf('?');
        String path = query < 0 ? tail : tail.substring(0, query);
        return path.substring(path.lastIndexOf('/') + 1) + (query < 0 ? "" : tail.substring(query));
    }

    /** The gid a Base64 text stands for, or "" when it is no Base64 gid. */
    private static String decodeGid(String text) {
        try {
            String decoded = new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
            return decoded.startsWith("gid://") ? decoded : "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Small helpers

    public static String getRandomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        // Each character is drawn independently from the 62 letters and digits, and a length of 0
        // gives "".
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** The message shown for a failed HTTP call with this status code. */
    public static String getReturnError(String code) {
        // Codes are matched as text; any code not listed here gets the generic communication
        // message.
        switch (code) {
            case "400":
                return "The request could not be processed. Please check your details and try again.";
            case "401":
            case "403":
                return "You are not authorised to do this. Please log in again.";
            case "404":
                return "The requested information was not found.";
            case "408":
                return "The server took too long to answer. Please try again.";
            case "422":
                return "Some of the details are not valid. Please check them and try again.";
            case "429":
                return "Too many requests. Please wait a moment and try again.";
            case "500":
            case "502":
            case "503":
            case "504":
                return "The server is unavailable at the moment. Please try again later.";
            default:
                return "There was an error communicating with the server. Please try again";
        }
    }

    public static boolean isValidEmail(CharSequence email) {
        // Empty or null input is rejected before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A Storefront DateTime ("2024-05-01T10:00:00Z") as local "yyyy-MM-dd HH:mm:ss"; other text unchanged. */
    public static String dateTime(String value) {
        // Text that none of the patterns accept, such as "", is returned as given; parsed values
        // are printed in the device's time zone.
        Date date = parseDate(value);
        return date == null ? value : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    private static Date parseDate(String value) {
        if (value == null) return null;
        // The patterns are tried in order and the first to parse wins; because parse accepts a
        // leading match, the date-only pattern comes last so it cannot cut the time off a full
        // timestamp.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                // Patterns with a 'T' parse in UTC, while the plain ones use the device's time
                // zone.
                if (pattern.contains("'T'")) format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(value);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** Days since the product was published (created when it has no publish date); 0 when unknown. */
    public static int getDaysDiff(ProductData data) {
        Date date = parseDate(data.getPublishAt());
        if (date == null) date = parseDate(data.getCreatedAt());
        if (date == null) return 0;
        // Whole days, rounded toward zero: 36 hours ago gives 1, 12 hours ahead gives 0 and 36
        // hours ahead gives -1.
        return (int) ((System.currentTimeMillis() - date.getTime()) / (24L * 60 * 60 * 1000));
    }

    /** A CDN image URL asking for the given width; "", "default" or "original" keep the URL as is. */
    public static String updateImageSize(String url, String resolution) {
        // Only an all-digit resolution changes the URL, so "", "default" and "original" return it
        // untouched, and so do a null or empty URL.
        if (url == null || url.isEmpty() || resolution == null || !resolution.matches("\\d+")) return url;
        // A protocol-relative URL first gets "https:" in front.
        if (url.startsWith("//")) url = "https:" + url;
        // An URL that already has a query gets "&width=300" for resolution "300", otherwise
        // "?width=300".
        return url + (url.contains("?") ? "&" : "?") + "width=" + resolution;
    }

    /**
     * The downloaded font a settings font value names ({"font_family": "...", "font_size": "14"}),
     * or null when the value is not such a font or its file is not in the app's files directory.
     */
    public static FontData getMatchedFont(Context context, String fontValue) {
        try {
            JSONObject font = new JSONObject(fontValue);
            // The file is looked for in the app's files directory under the font family plus
            // ".ttf".
            String fileName = font.getString("font_family") + ".ttf";
            if (!new File(context.getFilesDir(), fileName).exists()) return null;
            FontData fontData = new FontData();
            fontData.setFileName(fileName);
            // A font without a size gets "14".
            fontData.setSize(font.optString("font_size", "14"));
            return fontData;
        } catch (JSONException e) {
            // Also reached when fontValue is not JSON or has no font_family, because getString
            // throws JSONException.
            return null;
        }
    }

    /** A font size in sp as pixels, a quarter larger on tablets. */
    public static float getFontSizeWithScreenSizes(Context context, int size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
        // For example, 14 sp at density 2 and font scale 1 gives 28 px, and 35 px on a device
        // DeviceUtils reports as "tablet".
        return DeviceUtils.getDeviceType(context).equals("tablet") ? px * 1.25f : px;
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** True while the system reports a connected network. */
    public static boolean isInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) BaseApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity manager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being on is enough.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Saves the address picked on the map (latitude, longitude, address, city, country) for later starts. */
    public static void StoreAddress(Context context) {
        // Built from the shared latitude, longitude, originalAddress, city and country fields, so
        // the map screen has to set them before calling.
        AddressData addressData = new AddressData();
        addressData.setLatitude(String.valueOf(latitude));
        addressData.setLongitude(String.valueOf(longitude));
        addressData.setStreetAddress(originalAddress);
        addressData.setOriginalAddress(originalAddress);
        addressData.setCityName(city);
        addressData.setCountryName(country);
        UserHelper.saveSelectedAddress(addressData);
    }

    // ---------------------------------------------------------------------------------------------
    // Dashboard

    /** The activity's fragment manager and the container that full screens are added to. */
    public static void setScreenFrameId(FragmentManager fragmentManager, int frameId) {
        screenFragmentManager = fragmentManager;
        screenFrameId = frameId;
    }

    /** The measured height of the bottom tab strip. */
    public static void setTabViewHeight(int height) {
        tabViewHeight = height;
    }

    /** The tab pages, one per settings tab in its order, chosen by the tab's name. */
    public static PagerAdapter setupViewPager(FragmentManager fragmentManager) {
        // With BEHAVIOR_SET_USER_VISIBLE_HINT the tab fragments get setUserVisibleHint calls as
        // pages change.
        return new FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // Chosen by the tab's name, not its id; any name not listed here, "Home" included,
                // gives a HomeFragment.
                switch (getTabModelArrayList().get(position).getTab_name()) {
                    case "Search":
                        return new CategorySearchFragment();
                    case "Categories":
                        return new NavCategoryFragment();
                    case "Cart":
                        return new CartFragment();
                    case "Orders":
                        return new OrderFragment();
                    case "Wishlist":
                        return new WishlistFragment();
                    case "Settings":
                        return new MoreFragment();
                    default:
                        return new HomeFragment();
                }
            }

            @Override
            public int getCount() {
                // Counts the same cached tab list that getItem indexes, so positions and count
                // agree.
                return getTabModelArrayList().size();
            }
        };
    }

    /** Opens the product search over the given container, tagged "CategorySearch". */
    public static void openSearchScreen(FragmentManager fragmentManager, int containerId, boolean isTabScreen) {
        // Added on top instead of replacing, with a back-stack entry, so Back removes the search
        // and leaves the screen below in place.
        fragmentManager.beginTransaction()
                .setCustomAnimations(com.ixlero.ownsdk.R.anim.enter, com.ixlero.ownsdk.R.anim.exit, com.ixlero.ownsdk.R.anim.pop_enter, com.ixlero.ownsdk.R.anim.pop_exit)
                .add(containerId, new CategorySearchFragment(isTabScreen), "CategorySearch")
                .addToBackStack(null).commit();
    }

    // ---------------------------------------------------------------------------------------------
    // Storefront products

    /** Everything parseSingleProduct reads, for queries of whole products. */
    public static void productFields(Storefront.ProductQuery product) {
        List<Storefront.HasMetafieldsIdentifier> productKeys = new ArrayList<>();
        // Product limits and customisation are requested as metafields in the "custom" namespace,
        // and the variant keys below are built the same way.
        for (String key : new String[]{"tech_andaz_product_max_limit", "tech_andaz_product_min_limit", "tech_andaz_product_customization"})
            productKeys.add(new Storefront.HasMetafieldsIdentifier(key).setNamespace("custom"));
        List<Storefront.HasMetafieldsIdentifier> variantKeys = new ArrayList<>();
        for (String key : new String[]{"tech_andaz_variant_max_limit", "tech_andaz_variant_min_limit", "tech_andaz_variant_customization"})
            variantKeys.add(new Storefront.HasMetafieldsIdentifier(key).setNamespace("custom"));
        JSONObject template = product_template == null ? null : product_template.optJSONObject("settings");
        // The call-for-price metafield is requested only when product_template has a settings
        // object, with the key and namespace taken from it.
        if (template != null)
            variantKeys.add(new Storefront.HasMetafieldsIdentifier(template.optString("call_for_price_key")).setNamespace(template.optString("call_for_price_namespace")));
        // The size-guide metafield is requested only when size_guides is loaded.
        if (size_guides != null)
            productKeys.add(new Storefront.HasMetafieldsIdentifier(size_guides.optString("dynamic_sizeguide_key")).setNamespace(size_guides.optString("dynamic_sizeguide_namespace")));
        // Lists are capped at their first 250 entries and images at 1024 pixels on each side; the
        // unnamed metafield requested is delivery_time, which parseSingleProduct reads through
        // getMetafield.
        product.title().handle().descriptionHtml().productType().tags().vendor().availableForSale()
                .createdAt().updatedAt().publishedAt().totalInventory()
                .metafield("delivery_time", a -> a.namespace("custom"), m -> m.key().namespace().value().type().description())
                .metafields(productKeys, m -> m.key().namespace().value().type().description())
                .collections(a -> a.first(250), c -> c.edges(e -> e.node(n -> n.title())))
                .priceRange(r -> r.minVariantPrice(p -> p.amount()).maxVariantPrice(p -> p.amount()))
                .images(a -> a.first(250), c -> c.edges(e -> e.node(n -> n.id().transformedSrc(t -> t.maxWidth(1024).maxHeight(1024)))))
                .media(a -> a.first(250), c -> c.edges(e -> e.node(m -> m.onVideo(v -> v.sources(s -> s.url().format())))))
                .options(a -> a.first(250), o -> o.name().values())
                .variants(a -> a.first(250), c -> c.edges(e -> e.node(v -> v
                        .title().sku().availableForSale().quantityAvailable().currentlyNotInStock().weight().weightUnit()
                        .price(p -> p.amount()).compareAtPrice(p -> p.amount())
                        .metafields(variantKeys, m -> m.key().namespace().value().type().description())
                        .selectedOptions(o -> o.name().value())
                        .image(i -> i.id().transformedSrc(t -> t.maxWidth(1024).maxHeight(1024)))
                        .storeAvailability(a2 -> a2.first(250), sc -> sc.edges(se -> se.node(sa -> sa.available().quantityAvailable()
                                .location(l -> l.address(ad -> ad.address1().address2().city().latitude().longitude()))))))));
    }

    /**
     * A Storefront product as the app's ProductData: prices (price = list price, compareAtPrice =
     * selling price, as the cart code keeps them), images, mp4 videos, options and colour swatches,
     * variants with their limits, customisation, call-for-price and store stock, collections and
     * the product limits, delivery time and customisation. Fields the query left out stay empty.
     * handle is the product's handle when the caller looked it up by one.
     */
    public static ProductData parseSingleProduct(Storefront.Product product, String handle) {
        ProductData data = new ProductData();
        String id = product.getId() == null ? "" : product.getId().toString();
        data.setOriginal_id(id);
        data.setProduct_id(decodeString(id));
        data.setProduct_name(text(product.getTitle()));
        data.setProduct_desc(text(product.getDescriptionHtml()));
        data.setRating("0");
        data.setVendor(text(product.getVendor()));
        data.setProductType(text(product.getProductType()));
        data.setCreatedAt(dateTime(text(product.getCreatedAt())));
        data.setUpdatedAt(dateTime(text(product.getUpdatedAt())));
        data.setPublishAt(dateTime(text(product.getPublishedAt())));
        data.setTagDataArrayList(product.getTags() == null ? new ArrayList<>() : new ArrayList<>(product.getTags()));
        // A missing availability value counts as false, so the text is always "true" or "false".
        data.setAvailableForSale(String.valueOf(Boolean.TRUE.equals(product.getAvailableForSale())));
        data.setTotalInventory(String.valueOf(product.getTotalInventory() == null ? 0 : product.getTotalInventory()));
        if (product.getPriceRange() != null && product.getPriceRange().getMinVariantPrice() != null) {
            // Both prices start at the lowest variant price; the variant step further down
            // overwrites them whenever the product has variants.
            data.setOriginalPrice(product.getPriceRange().getMinVariantPrice().getAmount());
            data.setDiscountPrice(product.getPriceRange().getMinVariantPrice().getAmount());
        }
        if (product.getMetafield() != null && product.getMetafield().getValue() != null) {
            String deliveryTime = product.getMetafield().getValue();
            data.setDelivery_label(deliveryTime);
            // The first run of digits in the label becomes the count: "Ships in 3-5 days" turns
            // into " 3 5 ", then "3 5", and gives "3"; a label without digits gives "".
            data.setDelivery_count(deliveryTime.replaceAll("\\D+", " ").trim().split(" ")[0]);
        }
        if (product.getMetafields() != null) {
            for (Storefront.Metafield m : product.getMetafields()) {
                if (m == null || m.getValue() == null) continue;
                // Every metafield with a value is kept whatever its namespace; only non-empty ones
                // in "custom" go on to set limits.
                data.getMetaFieldDataArrayList().add(metaField(m));
                if (!"custom".equals(m.getNamespace()) || m.getValue().isEmpty()) continue;
                if (m.getKey().equals("tech_andaz_product_max_limit")) data.setProductMaxLimit(m.getValue());
                if (m.getKey().equals("tech_andaz_product_min_limit")) {
                    data.setProductMinLimit(m.getValue());
                    // The minimum limit also becomes the minimum quantity.
                    data.setMinimumLimitedQty(m.getValue());
                }
                if (m.getKey().equals("tech_andaz_product_customization") && isAddonKey(m.getValue()))
                    data.setCustomizedAttribute(true);
            }
        }
        if (product.getCollections() != null) {
            for (Storefront.CollectionEdge edge : product.getCollections().getEdges()) {
                String collectionId = edge.getNode().getId().toString();
                data.getOriginalCollectionsList().add(collectionId);
                data.getCollectionsArrayList().add(decodeString(collectionId));
            }
        }
        if (product.getMedia() != null) {
            for (Storefront.MediaEdge edge : product.getMedia().getEdges()) {
                // Only video media count, and of each video only its last source is used, and only
                // when that source is mp4.
                if (!(edge.getNode() instanceof Storefront.Video) || ((Storefront.Video) edge.getNode()).getSources() == null) continue;
                List<Storefront.VideoSource> sources = ((Storefront.Video) edge.getNode()).getSources();
                Storefront.VideoSource last = sources.isEmpty() ? null : sources.get(sources.size() - 1);
                if (last != null && "mp4".equals(last.getFormat())) {
                    VideoData videoData = new VideoData();
                    videoData.setVideo_format(last.getFormat());
                    videoData.setVideo_url(last.getUrl());
                    data.videoDataArrayList.add(videoData);
                }
            }
        }
        if (product.getImages() != null) {
            for (Storefront.ImageEdge edge : product.getImages().getEdges()) {
                ImageData imageData = new ImageData();
                imageData.setImage_id(decodeString(String.valueOf(edge.getNode().getId())));
                imageData.setImage_url(edge.getNode().getTransformedSrc());
                data.imageDataArrayList.add(imageData);
            }
        }
        // Without images the sidebar logo is used as image "0", so imageDataArrayList is never
        // empty after this step.
        if (data.imageDataArrayList.size() > 0) {
            data.setProduct_image(data.imageDataArrayList.get(0).getImage_url());
        } else {
            ImageData imageData = new ImageData();
            imageData.setImage_id("0");
            imageData.setImage_url(side_bar_image);
            data.setProduct_image(side_bar_image);
            data.imageDataArrayList.add(imageData);
        }
        ArrayList<Float> deductions = new ArrayList<>();
        if (product.getVariants() != null) {
            for (Storefront.ProductVariantEdge edge : product.getVariants().getEdges()) {
                VariantData variantData = parseVariant(edge.getNode());
                if (variantData.isCustomizedAttribute()) data.setCustomizedAttribute(true);
                data.variantDataArrayList.add(variantData);
                // The difference is the list price minus the selling price; list 120 and selling
                // 90 give 30.
                deductions.add(Float.parseFloat(variantData.getPrice()) - Float.parseFloat(variantData.getCompareAtPrice()));
            }
        }
        if (data.variantDataArrayList.size() == 1) {
            // A single variant titled "Default Title" means the product offers no real choice.
            data.setVariantAvailable(!data.variantDataArrayList.get(0).getTitle().equals("Default Title"));
            data.setDefaultTitleOnLocation(data.variantDataArrayList.get(0).isVariantAvailableOnLocation());
        } else if (data.variantDataArrayList.size() > 1) {
            data.setVariantAvailable(true);
        }
        if (deductions.size() > 0) {
            // "lowest" picks the variant with the smallest difference and any other setting the
            // largest, and indexOf takes the first on a tie; differences [30, 0, 10] give index 0
            // by default and index 1 for "lowest".
            int main = variant_price.equals("lowest") ? deductions.indexOf(Collections.min(deductions)) : deductions.indexOf(Collections.max(deductions));
            VariantData v = data.variantDataArrayList.get(main);
            // Following the variant fields, the selling price goes into discountPrice and the list
            // price into originalPrice, and the discount flag is set when selling is below list.
            data.setDiscountPrice(v.getCompareAtPrice());
            data.setOriginalPrice(v.getPrice());
            data.setDiscount(Float.parseFloat(v.getCompareAtPrice()) < Float.parseFloat(v.getPrice()));
            data.setPreOrder(v.isPreOrder());
            data.setCallForPriceFound(v.isCallForPriceFound());
        }
        // The first variant is preselected, which need not be the one chosen for the price above.
        if (!data.variantDataArrayList.isEmpty()) data.setSelectVariant(data.variantDataArrayList.get(0));
        List<Storefront.ProductOption> options = product.getOptions();
        // && binds tighter than ||, so options count as default only when they are missing, or
        // when there is exactly one option whose single value is "Default Title" in any case.
        boolean defaultOnly = options == null || options.size() == 1 && options.get(0).getValues().size() == 1
                && options.get(0).getValues().get(0).equalsIgnoreCase("Default Title");
        if (!defaultOnly) {
            for (Storefront.ProductOption option : options) {
                OptionHeader header = new OptionHeader();
                header.setHeader_id(decodeString(String.valueOf(option.getId())));
                header.setHeaderName(option.getName());
                header.optionDataArrayList = new ArrayList<>();
                // The lowercased name matches color, colour, colors or colours.
                boolean colour = option.getName().toLowerCase(Locale.ROOT).matches("colou?rs?");
                for (int i = 0; i < option.getValues().size(); i++) {
                    OptionData optionData = new OptionData();
                    optionData.setHeader_name(option.getName());
                    optionData.setId(String.valueOf(i));
                    optionData.setName(option.getValues().get(i));
                    boolean inStock = false;
                    for (VariantData v : data.variantDataArrayList) {
                        // Variants with no quantity are skipped; pre-order variants carry "99"
                        // from parseVariant and therefore count as in stock.
                        if (Integer.parseInt(v.getQuantityAvailable()) <= 0) continue;
                        for (SelectOptions o : v.selectOptionsArrayList)
                            if (o.getName().equals(option.getName()) && o.getValue().equals(optionData.getName())) inStock = true;
                    }
                    optionData.setAvailable(inStock);
                    optionData.setSold(!inStock);
                    header.optionDataArrayList.add(optionData);
                    // Swatch ids count from 1 by value position; values that yield no swatch add
                    // nothing.
                    ColorData swatch = colour ? swatch(data, option.getValues().get(i), i + 1) : null;
                    if (swatch != null) data.colorDataArrayList.add(swatch);
                }
                data.optionHeaderArrayList.add(header);
            }
            // The first three swatches are shown, and any extra become one "more" chip: five
            // swatches give three plus " +2".
            data.selectedColorSwatches = new ArrayList<>(data.colorDataArrayList.subList(0, Math.min(3, data.colorDataArrayList.size())));
            if (data.colorDataArrayList.size() > 3) {
                ColorData more = new ColorData();
                more.setColor_id("more");
                more.setValue(" +" + (data.colorDataArrayList.size() - 3));
                more.setType("text");
                data.selectedColorSwatches.add(more);
            }
        }
        return data;
    }

    /** One variant, as the cart keeps it; stock without a count but for sale counts as pre-order. */
    private static VariantData parseVariant(Storefront.ProductVariant node) {
        VariantData v = new VariantData();
        v.setOriginalId(node.getId().toString());
        v.setVariantId(decodeString(node.getId().toString()));
        v.setTitle(text(node.getTitle()));
        v.setSku(text(node.getSku()));
        // A missing selling price counts as "0".
        String selling = node.getPrice() == null ? "0" : node.getPrice().getAmount();
        // A missing compare-at price is treated as equal to the selling price.
        String list = node.getCompareAtPrice() == null || node.getCompareAtPrice().getAmount() == null ? selling : node.getCompareAtPrice().getAmount();
        // The higher of the two is stored as price, so price is never below compareAtPrice:
        // selling 90 with compare-at 120 gives 120 and 90, and a compare-at of 80 gives 90 and 90.
        v.setPrice(Float.parseFloat(list) > Float.parseFloat(selling) ? list : selling);
        v.setCompareAtPrice(selling);
        if (node.getImage() != null) {
            v.setImageId(decodeString(String.valueOf(node.getImage().getId())));
            v.setVariantImage(node.getImage().getTransformedSrc());
        }
        v.setWeight(String.valueOf(node.getWeight() == null ? 0 : node.getWeight()));
        v.setWeightUnit(String.valueOf(node.getWeightUnit()));
        v.setAvailableForSale(String.valueOf(Boolean.TRUE.equals(node.getAvailableForSale())));
        int quantity = node.getQuantityAvailable() == null ? 0 : node.getQuantityAvailable();
        v.setActualQuantity(String.valueOf(quantity));
        v.setQuantityAvailable(String.valueOf(quantity));
        // A variant for sale with no stock becomes pre-order with 99 available, so the
        // availability checks pass, while actualQuantity keeps the real count.
        if (v.getAvailableForSale().equals("true") && quantity <= 0) {
            v.setPreOrder(true);
            v.setQuantityAvailable("99");
        }
        v.setCurrentlyNotInStock(String.valueOf(Boolean.TRUE.equals(node.getCurrentlyNotInStock())));
        v.selectOptionsArrayList = new ArrayList<>();
        if (node.getSelectedOptions() != null) {
            for (Storefront.SelectedOption o : node.getSelectedOptions()) {
                SelectOptions selectOptions = new SelectOptions();
                selectOptions.setName(o.getName());
                selectOptions.setValue(o.getValue());
                v.selectOptionsArrayList.add(selectOptions);
            }
        }
        v.metaFieldDataArrayList = new ArrayList<>();
        if (node.getMetafields() != null) {
            for (Storefront.Metafield m : node.getMetafields()) {
                if (m == null || m.getValue() == null) continue;
                v.metaFieldDataArrayList.add(metaField(m));
                if (!"custom".equals(m.getNamespace()) || m.getValue().isEmpty()) continue;
                if (m.getKey().equals("tech_andaz_variant_max_limit")) v.setVariantMaxLimit(m.getValue());
                if (m.getKey().equals("tech_andaz_variant_min_limit")) {
                    v.setVariantMinLimit(m.getValue());
                    v.setMinimumLimitedQty(m.getValue());
                }
                if (m.getKey().equals("tech_andaz_variant_customization") && isAddonKey(m.getValue()))
                    v.setCustomizedAttribute(true);
            }
        }
        v.storeAvailabilityDataArrayList = new ArrayList<>();
        boolean atLocation = false;
        if (node.getStoreAvailability() != null) {
            for (Storefront.StoreAvailabilityEdge edge : node.getStoreAvailability().getEdges()) {
                Storefront.StoreAvailability sa = edge.getNode();
                // Entries without a location are skipped and not kept.
                if (sa.getLocation() == null) continue;
                StoreAvailabilityData s = new StoreAvailabilityData();
                s.setQuantityAvailable(sa.getQuantityAvailable());
                s.setAvailable(sa.getAvailable());
                s.setLocation_id(decodeString(String.valueOf(sa.getLocation().getId())));
                if (sa.getLocation().getAddress() != null) {
                    s.setAddress_1(sa.getLocation().getAddress().getAddress1());
                    s.setAddress_2(sa.getLocation().getAddress().getAddress2());
                    s.setCity(sa.getLocation().getAddress().getCity());
                    s.setWareHouseLat(sa.getLocation().getAddress().getLatitude());
                    s.setWareHouseLong(sa.getLocation().getAddress().getLongitude());
                }
                v.storeAvailabilityDataArrayList.add(s);
                // Stock counts at the store location only when the decoded location id matches
                // matchLocation and the entry is available with a positive quantity.
                if (matchLocation != null && matchLocation.getLocation_id().equals(s.getLocation_id())
                        && Boolean.TRUE.equals(sa.getAvailable()) && sa.getQuantityAvailable() != null && sa.getQuantityAvailable() > 0) {
                    atLocation = true;
                    // The radius text from the settings is parsed here; loadSettings defaults it
                    // to "0".
                    v.setAreaRadius(Double.parseDouble(matchLocation.getRadius()));
                }
            }
        }
        // With "location_inventory" availability comes only from the matched location; otherwise a
        // variant has to be for sale with a positive quantity, which a pre-order's 99 satisfies.
        v.setVariantAvailableOnLocation(product_add_status.equals("location_inventory") ? atLocation
                : v.getAvailableForSale().equals("true") && Integer.parseInt(v.getQuantityAvailable()) > 0);
        try {
            JSONObject s = product_template == null ? null : product_template.optJSONObject("settings");
            // Call for price needs call_for_price_product set to "1" and a matching metafield
            // whose value is exactly "1"; a missing key or namespace setting throws, is printed
            // below, and leaves the flag unset.
            if (s != null && s.optString("call_for_price_product").equals("1")) {
                for (MetaFieldData m : v.metaFieldDataArrayList) {
                    if (m.getNamespace().equals(s.getString("call_for_price_namespace")) && m.getKey().equals(s.getString("call_for_price_key")) && m.getValue().equals("1"))
                        v.setCallForPriceFound(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Null parts become "", except the id, which String.valueOf turns into "null" when it is
     * missing.
     */
    private static MetaFieldData metaField(Storefront.Metafield m) {
        MetaFieldData metaFieldData = new MetaFieldData();
        metaFieldData.setId(String.valueOf(m.getId()));
        metaFieldData.setNamespace(text(m.getNamespace()));
        metaFieldData.setKey(text(m.getKey()));
        metaFieldData.setDescription(text(m.getDescription()));
        metaFieldData.setValue(text(m.getValue()));
        metaFieldData.setType(text(m.getType()));
        return metaFieldData;
    }

    /** True when some add-on set of the settings (addons_fields) is keyed by this metafield value. */
    private static boolean isAddonKey(String value) {
        if (addons_fields == null) return false;
        // Each entry of addons_fields is checked, and entries that are not objects are skipped.
        for (Iterator<String> it = addons_fields.keys(); it.hasNext(); ) {
            JSONObject addon = addons_fields.optJSONObject(it.next());
            if (addon != null && value.equals(addon.optString("metafield_value"))) return true;
        }
        return false;
    }

    /** The swatch of a colour value: its library hex, or the image of the first variant with that value. */
    private static ColorData swatch(ProductData data, String value, int id) {
        String type = color_swatches == null ? "" : color_swatches.optString("swatch_display_type");
        String swatchValue = null;
        if (type.equals("color")) {
            JSONArray library = color_swatches.optJSONArray("color_library");
            for (int i = 0; library != null && i < library.length(); i++) {
                // Matching ignores case, and since the loop does not stop, the last matching
                // library entry wins.
                if (value.equalsIgnoreCase(library.optJSONObject(i).optString("color")))
                    swatchValue = library.optJSONObject(i).optString("hex_code");
            }
        } else if (type.equals("image")) {
            // For the image type the value starts as "", so a colour without a variant image still
            // gets a swatch with an empty value; the first variant with that option value supplies
            // the image.
            swatchValue = "";
            for (VariantData v : data.variantDataArrayList) {
                for (SelectOptions o : v.selectOptionsArrayList) {
                    if (o.getValue().equals(value) && swatchValue.isEmpty()) swatchValue = text(v.getVariantImage());
                }
            }
        }
        // No swatch for any other display type, or for a colour that is not in the library.
        if (swatchValue == null) return null;
        ColorData colorData = new ColorData();
        colorData.setColor_id(String.valueOf(id));
        colorData.setValue(swatchValue);
        colorData.setType(type);
        return colorData;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    // ---------------------------------------------------------------------------------------------
    // Page sections
    //
    // A page section of the settings is {"type", "visibility", "settings": {...}, "blocks": {...}}.
    // Each builder turns one into a SliderHeader row; header_id is the section's position, which the
    // pages sort on. Row types: 0 slideshow, 1 shop by category, 2 image carousel, 3 image grid,
    // 4 card grid, 5 html, 6 ticker, 7 announcement, 8 video carousel, 9 youtube video,
    // 42 before/after slider, 43 vertical slideshow, 44 image spotlight, 45 custom text,
    // 51 product carousel, 52 instagram feed, 53 blog posts, 999 video.
    // A block links with "link_type" (collection, product, tag, vendor, url, store_page, policy,
    // app_page, none) and "link_id" (a number for collections and products, else the handle, tag,
    // vendor, URL, page id, policy name or page key).

    private static SliderHeader header(int type, int sectionNumber, String key, JSONObject section) throws JSONException {
        // Every builder starts from this common header; a section without settings is read as an
        // empty object, so every look value falls back to its default.
        JSONObject s = settingsOf(section);
        SliderHeader h = new SliderHeader();
        h.setType(type);
        h.setHeader_id(String.valueOf(sectionNumber));
        h.setValue(key);
        // getString means a section without "type" throws JSONException out to the caller.
        h.setBlock_type(section.getString("type"));
        h.setHeader_name(s.optString("title"));
        h.setTitle(s.optString("title"));
        h.setTitle_font(s.optString("title_font"));
        h.setTitle_details(s.optString("subtitle"));
        h.setTitle_details_text_color(s.optString("subtitle_color", "#666666"));
        h.setText_colour(s.optString("text_color", "#222222"));
        h.setBlock_colour(s.optString("background_color", "#FFFFFF"));
        h.setCard_colour(s.optString("card_background_color", "#FFFFFF"));
        h.setTop_padding(s.optString("top_padding", "0"));
        h.setBottom_padding(s.optString("bottom_padding", "0"));
        h.setList_type(s.optString("design"));
        h.setShow_categorization(s.optString("show_categorization", "0"));
        return h;
    }

    private static JSONObject settingsOf(JSONObject section) {
        JSONObject s = section.optJSONObject("settings");
        return s == null ? new JSONObject() : s;
    }

    /** The section's visible blocks, in their order. */
    private static ArrayList<JSONObject> blocks(JSONObject section) {
        ArrayList<JSONObject> list = new ArrayList<>();
        JSONObject blocks = section.optJSONObject("blocks");
        if (blocks == null) return list;
        // Blocks follow the iteration order of the blocks object's keys.
        for (Iterator<String> it = blocks.keys(); it.hasNext(); ) {
            JSONObject b = blocks.optJSONObject(it.next());
            // Visibility defaults to true, so only an explicit false hides a block.
            if (b != null && b.optBoolean("visibility", true)) list.add(b);
        }
        return list;
    }

    /** The id a link hands to the screens: Storefront ids for collections and products, else link_id as is. */
    private static String linkId(String type, String id) {
        // Non-numeric ids pass unchanged, such as a handle; ("product", "42") gives the Storefront
        // id of Product 42, while ("tag", "42") stays "42".
        if (!id.matches("\\d+")) return id;
        if (type.equals("collection")) return encodeString("Collection", id);
        if (type.equals("product")) return encodeString("Product", id);
        return id;
    }

    /** "deep_url" marks a collection given by handle, which the product list then loads by handle. */
    private static String linkProductType(String type, String id) {
        // A numeric collection id gives "", and a collection handle gives "deep_url".
        return type.equals("collection") && !id.matches("\\d+") ? "deep_url" : "";
    }

    private static SliderHeader bannerSection(int type, int sectionNumber, String key, JSONObject section) throws JSONException {
        SliderHeader h = header(type, sectionNumber, key, section);
        for (JSONObject b : blocks(section)) {
            // Banner blocks default to the link type "none", whereas shop-by-category tiles
            // default to "collection".
            String linkType = b.optString("link_type", "none"), id = b.optString("link_id");
            BannerData banner = new BannerData();
            banner.setImage(b.optString("image"));
            banner.setDescription(b.optString("description"));
            banner.setType(linkType);
            banner.setPage_title(b.optString("title"));
            banner.setBase_id(linkId(linkType, id));
            banner.setProduct_type(linkProductType(linkType, id));
            banner.setInner_page_identifier(linkType.equals("app_page") ? id : "");
            banner.setWeb_identifier(id);
            h.getBannerDataArrayList().add(banner);
        }
        return h;
    }

    public static SliderHeader generateSectionSlideshow(int sectionNumber, String key, JSONObject section) throws JSONException {
        // The seven banner builders differ only in the row type they hand to bannerSection.
        return bannerSection(0, sectionNumber, key, section);
    }

    public static SliderHeader generateSectionImageCarousel(int sectionNumber, String key, JSONObject section) throws JSONException {
        return bannerSection(2, sectionNumber, key, section);
    }

    public static SliderHeader generateSectionImageGrid(int sectionNumber, String key, JSONObject section) throws JSONException {
        return bannerSection(3, sectionNumber, key, section);
    }

    public static SliderHeader generateSectionCardGrid(int sectionNumber, String key, JSONObject section) throws JSONException {
        return bannerSection(4, sectionNumber, key, section);
    }

    public static SliderHeader generateSectionBeforeAfterSlider(int sectionNumber, String key, JSONObject section) throws JSONException {
        return bannerSection(42, sectionNumber, key, section);
    }

    public static SliderHeader generateSectionVerticalSlideShow(int sectionNumber, String key, JSONObject section) throws JSONException {
        return bannerSection(43, sectionNumber, key, section);
    }

    public static SliderHeader generateImageSpotlight(int sectionNumber, String key, JSONObject section) throws JSONException {
        return bannerSection(44, sectionNumber, key, section);
    }

    /** Category tiles; each tile is a SuperCategoryData whose tag is its link type. */
    public static SliderHeader generateSectionShopByCategory(int sectionNumber, String key, JSONObject section) throws JSONException {
        SliderHeader h = header(1, sectionNumber, key, section);
        for (JSONObject b : blocks(section)) {
            // A tile without a link type is treated as a collection.
            String linkType = b.optString("link_type", "collection"), id = b.optString("link_id");
            SuperCategoryData tile = new SuperCategoryData();
            tile.setType(linkType);
            tile.setTag(linkType);
            tile.setCategory_id(linkId(linkType, id));
            tile.setCategory_name(b.optString("title"));
            tile.setPage_title(b.optString("title"));
            tile.setCategory_image(b.optString("image"));
            tile.setProductType(linkProductType(linkType, id));
            tile.setWeb_identifier(id);
            tile.setInner_identifier(linkType.equals("app_page") ? id : "");
            h.categoryDataArrayList.add(tile);
        }
        return h;
    }

    /** Text content (settings.content) shown as HTML: html sections and custom text. */
    public static SliderHeader generateSectionHTML(int sectionNumber, String key, JSONObject section) throws JSONException {
        SliderHeader h = header(5, sectionNumber, key, section);
        // The section's content replaces the subtitle that the header set.
        h.setTitle_details(settingsOf(section).optString("content"));
        return h;
    }

    public static SliderHeader generateCustomText(int sectionNumber, String key, JSONObject section) throws JSONException {
        SliderHeader h = generateSectionHTML(sectionNumber, key, section);
        // Built as an html section and then given type 45; everything else is the same.
        h.setType(45);
        return h;
    }

    private static SliderHeader tickerSection(int type, int sectionNumber, String key, JSONObject section) throws JSONException {
        SliderHeader h = header(type, sectionNumber, key, section);
        StringBuilder texts = new StringBuilder();
        for (JSONObject b : blocks(section)) {
            String linkType = b.optString("link_type", "none"), id = b.optString("link_id");
            AnnouncementData a = new AnnouncementData();
            a.setType(b.optString("ticker_type", "information_ticker"));
            a.setText(b.optString("text"));
            a.setLink_type(linkType);
            a.setLink_id(linkId(linkType, id));
            a.setLink_identifier(id);
            a.setPage_title(b.optString("title"));
            a.setWeb_identifier(id);
            h.getAnnouncementDataArrayList().add(a);
            // Item texts are joined with three spaces, so "A" and "B" become "A   B"; no blocks
            // give "".
            texts.append(texts.length() > 0 ? "   " : "").append(a.getText());
        }
        // This replaces the title that the header set as the header name.
        h.setHeader_name(texts.toString());
        return h;
    }

    /** Scrolling text items; the header name is their text, empty when there is nothing to show. */
    public static SliderHeader generateSectionTicker(int sectionNumber, String key, JSONObject section) throws JSONException {
        return tickerSection(6, sectionNumber, key, section);
    }

    public static SliderHeader generateSectionAnnouncement(int sectionNumber, String key, JSONObject section) throws JSONException {
        return tickerSection(7, sectionNumber, key, section);
    }

    private static SliderHeader videoSection(int type, String format, int sectionNumber, String key, JSONObject section) throws JSONException {
        SliderHeader h = header(type, sectionNumber, key, section);
        ArrayList<JSONObject> items = blocks(section);
        // With no blocks the section's own settings act as one block, so a single-video section
        // can keep video_url in its settings.
        if (items.isEmpty()) items.add(settingsOf(section));
        for (JSONObject b : items) {
            // Items without a video URL are skipped.
            if (b.optString("video_url").isEmpty()) continue;
            VideoData v = new VideoData();
            v.setVideo_url(b.optString("video_url"));
            // A block's own "format" overrides the default format of its row type.
            v.setVideo_format(b.optString("format", format));
            h.getVideoDataArrayList().add(v);
        }
        return h;
    }

    public static SliderHeader generateSectionVideo(int sectionNumber, String key, JSONObject section) throws JSONException {
        return videoSection(999, "mp4", sectionNumber, key, section);
    }

    public static SliderHeader generateSectionVideoCarousel(int sectionNumber, String key, JSONObject section) throws JSONException {
        return videoSection(8, "mp4", sectionNumber, key, section);
    }

    public static SliderHeader generateYoutubeSectionVideo(int sectionNumber, String key, JSONObject section) throws JSONException {
        return videoSection(9, "youtube", sectionNumber, key, section);
    }

    /**
     * A product carousel: the first settings.products_to_display products of settings.collection (a
     * collection number or handle), loaded from the Storefront. The listener is told on the main thread.
     */
    public static void generateSectionCarouselGrid(Context context, int sectionNumber, String key, JSONObject section, SectionResponseListener listener) throws JSONException {
        SliderHeader h = header(51, sectionNumber, key, section);
        JSONObject s = settingsOf(section);
        // getString means a section without a collection throws before any request is made.
        String collection = s.getString("collection");
        // products_to_display has to be digits; other text makes Integer.parseInt throw
        // NumberFormatException, which is not a JSONException.
        int count = Integer.parseInt(s.optString("products_to_display", "8"));
        boolean byHandle = !collection.matches("\\d+");
        h.setPage_title(s.optString("title"));
        // A numeric collection becomes its Storefront id, while a handle is kept and marked
        // "deep_url", the same rule as linkProductType.
        h.setCategory_id(byHandle ? collection : encodeString("Collection", collection));
        h.setProduct_type(byHandle ? "deep_url" : "");
        h.setStatus("category");
        h.setSortKey(String.valueOf(Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT));
        h.setCard_template_settings(product_card_template);
        h.setView_all_text(s.optString("view_all_text"));
        // The query looks the collection up by handle or by id, following the same test.
        Storefront.QueryRootQuery query = Storefront.query(directives, root -> root.collection(a -> {
            if (byHandle) a.handle(collection);
            else a.id(new ID(h.getCategory_id()));
        }, c -> c.title().products(a -> a.first(count).sortKey(Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT),
                pc -> pc.edges(e -> e.node(Constants::productFields)))));
        Handler main = new Handler(Looper.getMainLooper());
        // The answer is parsed on the client's callback thread, and only the listener calls are
        // posted to the main thread.
        ShopifyClient.getGraphClient().queryGraph(query).enqueue(result -> {
            Storefront.Collection found = null;
            if (result instanceof GraphCallResult.Success && !((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getHasErrors())
                found = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getData().getCollection();
            // A failed call, GraphQL errors or an unknown collection all lead to onFailure.
            if (found == null || found.getProducts() == null) {
                main.post(listener::onFailure);
                return Unit.INSTANCE;
            }
            ArrayList<ProductData> products = new ArrayList<>();
            // Products are parsed with an empty handle because they come from a collection, not
            // from a handle lookup.
            for (Storefront.ProductEdge edge : found.getProducts().getEdges())
                products.add(parseSingleProduct(edge.getNode(), ""));
            // The header built before the request is filled here and handed to the listener as the
            // same object.
            h.setSliderDataArrayList(products);
            main.post(() -> listener.onResponse(h));
            return Unit.INSTANCE;
        });
    }

    /** Blog articles (settings.blog_handle, settings.total_posts) from the Storefront, with the blog settings. */
    public static void generateBlogPosts(int sectionNumber, String key, JSONObject section, SectionResponseListener listener) throws JSONException {
        SliderHeader h = header(53, sectionNumber, key, section);
        JSONObject s = settingsOf(section);
        h.setTotal_posts(s.optString("total_posts", "3"));
        h.setDisplay_author(s.optString("display_author", "0"));
        h.setDisplay_date(s.optString("display_date", "0"));
        h.setDisplay_excerpt(s.optString("display_excerpt", "1"));
        h.setShow_card(s.optString("show_card", "1"));
        h.setView_all_text(s.optString("view_all_text"));
        // total_posts has to be digits; other text makes Integer.parseInt throw
        // NumberFormatException.
        int count = Integer.parseInt(s.optString("total_posts", "3"));
        // Without blog_handle the blog "news" is used, and only each article's title and HTML
        // content are requested.
        Storefront.QueryRootQuery query = Storefront.query(directives, root -> root.blog(a -> a.handle(s.optString("blog_handle", "news")),
                b -> b.title().articles(a -> a.first(count), ac -> ac.edges(e -> e.node(n -> n.title().contentHtml())))));
        Handler main = new Handler(Looper.getMainLooper());
        ShopifyClient.getGraphClient().queryGraph(query).enqueue(result -> {
            Storefront.Blog blog = null;
            if (result instanceof GraphCallResult.Success && !((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getHasErrors())
                blog = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getData().getBlog();
            // A failed call, GraphQL errors or an unknown blog all lead to onFailure.
            if (blog == null || blog.getArticles() == null) {
                main.post(listener::onFailure);
                return Unit.INSTANCE;
            }
            for (Storefront.ArticleEdge edge : blog.getArticles().getEdges()) {
                BlogArticle article = new BlogArticle();
                article.setTitle(text(edge.getNode().getTitle()));
                article.setContentHtml(text(edge.getNode().getContentHtml()));
                h.getBlogArticleArrayList().add(article);
            }
            main.post(() -> listener.onResponse(h));
            return Unit.INSTANCE;
        });
    }

    /** An Instagram feed needs the Instagram API, which this build has no access to: it always fails. */
    public static void generateInstagramSectionFeed(int sectionNumber, String key, JSONObject section, SectionResponseListener listener) {
        // Posted rather than called directly, so onFailure runs later on the main thread, after
        // this method has returned.
        new Handler(Looper.getMainLooper()).post(listener::onFailure);
    }

    // ---------------------------------------------------------------------------------------------
    // Orders and outside services

    /**
     * An order of the order portal (its Shopify-style order JSON) into guestOrder: the gid, the
     * order name, the date as "dd-MMM-yyyy", "Cancelled"/"Completed"/"Pending", and the fulfilment
     * status (the payment status while nothing is fulfilled), upper case.
     */
    public static void parseOrderObject(JSONObject order) {
        guestOrder = new OrderData();
        String id = order.optString("id");
        guestOrder.setOriginal_id(order.optString("admin_graphql_api_id", id.isEmpty() ? "" : "gid://shopify/Order/" + id));
        // The order's name is used if present, otherwise "#" followed by order_number.
        guestOrder.setOrder_id(order.optString("name", "#" + order.optString("order_number")));
        Date created = parseDate(order.optString("created_at"));
        // An unparsable date shows the current date, and the month abbreviation follows the
        // device's default locale.
        guestOrder.setOrder_date(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(created == null ? new Date() : created));
        // isNull is checked because optString turns a JSON null into the text "null".
        String fulfillment = order.isNull("fulfillment_status") ? "" : order.optString("fulfillment_status");
        String financial = order.isNull("financial_status") ? "" : order.optString("financial_status");
        // A set cancelled_at gives "Cancelled" whatever else holds, "fulfilled" gives "Completed",
        // and anything else, partial included, gives "Pending".
        guestOrder.setOrder_status(!order.isNull("cancelled_at") && !order.optString("cancelled_at").isEmpty() ? "Cancelled"
                : fulfillment.equalsIgnoreCase("fulfilled") ? "Completed" : "Pending");
        // With no fulfilment status the payment status is shown: a null fulfilment and "paid" give
        // "PAID".
        guestOrder.setFulfillment_status((fulfillment.isEmpty() ? financial : fulfillment).toUpperCase(Locale.ROOT));
        JSONArray items = order.optJSONArray("line_items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            ProductData line = new ProductData();
            // decodeString leaves a plain number unchanged, so a numeric product_id stays as it is
            // before the gid is built from it.
            line.setProduct_id(decodeString(item.optString("product_id")));
            line.setOriginal_id("gid://shopify/Product/" + line.getProduct_id());
            line.setProduct_name(item.optString("title"));
            // Quantity defaults to 1, and the price is stored as double text, so 19.99 becomes
            // "19.99" and 20 becomes "20.0".
            line.setProductQuantity(String.valueOf(item.optInt("quantity", 1)));
            line.setDiscountPrice(String.valueOf(item.optDouble("price", 0)));
            VariantData variant = new VariantData();
            variant.setVariantId(decodeString(item.optString("variant_id")));
            variant.setOriginalId("gid://shopify/ProductVariant/" + variant.getVariantId());
            variant.setTitle(item.optString("variant_title"));
            line.setSelectVariant(variant);
            guestOrder.getProductDataArrayList().add(line);
        }
        double shipping = 0;
        JSONArray shippingLines = order.optJSONArray("shipping_lines");
        // Shipping is the sum of every shipping line: 5 and 2.5 give "7.5", and no lines give
        // "0.0".
        for (int i = 0; shippingLines != null && i < shippingLines.length(); i++)
            shipping += shippingLines.optJSONObject(i).optDouble("price", 0);
        guestOrder.setSubtotal_price(String.valueOf(order.optDouble("subtotal_price", 0)));
        guestOrder.setShipping_price(String.valueOf(shipping));
        guestOrder.setTotal_price(String.valueOf(order.optDouble("total_price", 0)));
        JSONObject address = order.optJSONObject("shipping_address");
        if (address != null) {
            ArrayList<String> parts = new ArrayList<>();
            // City and zip share one line, blank parts are dropped and the rest are joined with
            // newlines.
            for (String part : new String[]{text(address, "name"), text(address, "address1"), text(address, "address2"),
                    text(address, "city") + " " + text(address, "zip"), text(address, "country")})
                if (!part.trim().isEmpty()) parts.add(part.trim());
            guestOrder.setShipping_address(TextUtils.join("\n", parts));
        }
    }

    private static String text(JSONObject object, String key) {
        // A JSON null or a missing key gives "" instead of the text "null".
        return object.isNull(key) ? "" : object.optString(key);
    }

    /**
     * After a guest paid on a hosted gateway page: looks the order up at the order portal, keeps it
     * among the device's guest orders and shows it on the orders tab.
     */
    public static void getOrderFromId(User user, String orderId) {
        // No request is made without an order id.
        if (orderId == null || orderId.isEmpty()) return;
        RestApiClient.getClient(RestApiClient.order_url).getFetchOrderFromId(RestApiClient.payment_api_key, orderId, user.getEmail(), user.getPhone_number())
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        try {
                            // The body is read from its JSON text; a missing body becomes "null",
                            // which fails to parse and is printed below.
                            JSONObject body = new JSONObject(String.valueOf(response.body()));
                            // Only status "1" counts; any other answer is dropped without a
                            // message.
                            if (!body.optString("status").equals("1")) return;
                            parseOrderObject(body.getJSONObject("data"));
                            // The orders tab is found by tab id "2", and the order just parsed
                            // travels with the event.
                            GlobalBus.getBus().post(new Event.BackAllScreens(getTabIndex("2"), true, guestOrder));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        // A failed call is only printed, and nothing is shown to the user.
                        t.printStackTrace();
                    }
                });
    }

    /** Loads the card-payment customer's saved cards (still valid, not deleted) onto the stored user. */
    public static void getPaymentMethods(String customerToken) {
        SafePayClient.getClient(SafePayClient.dev_url).paymentMethods(customerToken, RestApiClient.payment_api_key).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    JSONObject body = new JSONObject(String.valueOf(response.body()));
                    if (!body.optString("status").equals("1")) return;
                    JSONArray methods = body.getJSONArray("payment_methods");
                    User user = UserHelper.getCurrentUser();
                    ArrayList<PaymentData> cards = new ArrayList<>();
                    for (int i = 0; i < methods.length(); i++) {
                        JSONObject m = methods.getJSONObject(i);
                        Date expires = parseDate(m.optString("expires_at"));
                        // Deleted cards, cards without a readable expiry and cards already expired
                        // are skipped.
                        if (m.optBoolean("is_deleted") || expires == null || expires.before(new Date())) continue;
                        PaymentData card = new PaymentData();
                        card.setToken(m.getString("token"));
                        card.setKind(m.optInt("kind"));
                        card.setScheme(m.optInt("scheme"));
                        card.setType("card");
                        card.setStatus("paid");
                        card.setLast_four(m.optString("last_four"));
                        card.setPaymentName("**** **** **** " + m.optString("last_four"));
                        card.setExpiry_month(m.optString("expiry_month"));
                        card.setExpiry_year(m.optString("expiry_year"));
                        card.setExpires_at(m.optString("expires_at"));
                        card.setMax_usage(m.optInt("max_usage"));
                        card.setUsage_count(m.optInt("usage_count"));
                        card.setUsage_interval(m.optInt("usage_interval"));
                        cards.add(card);
                    }
                    // The whole card list on the stored user is replaced and saved, so cards
                    // dropped above disappear from it.
                    user.setPaymentCardDataArrayList(cards);
                    UserHelper.saveCurrentUser(user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Customer metafields (the card customer token, discount usage) are written through the shop's
     * Admin API, which this build has no access to; nothing is written.
     */
    public static void updateCustomerMetafields(String key, User user, JSONObject discount, int usageCount) {
        // Only logs; the key, user, discount and usage count are not sent anywhere.
        Log.i("Constants", "customer metafield " + key + " not written: no Admin API access");
    }

    /** Order tags are set through the shop's Admin API, which this build has no access to; nothing is tagged. */
    public static void updateOrderTags(String orderId) {
        Log.i("Constants", "order " + orderId + " not tagged: no Admin API access");
    }

    /** No push-campaign service is configured in this build; the opened campaign is only logged. */
    public static void campaignPushToken(String campaignId, User user) {
        Log.i("Constants", "campaign " + campaignId + " opened; no campaign service to report to");
    }

    /** No push service is configured (push_token stays empty); there is no token to update. */
    public static void updatePushToken(User user) {
        Log.i("Constants", "push token not updated: no push service");
    }

    /** Chat opens only when the settings enable chat support and give it an app key. */
    public static boolean checkChatAuthKey() {
        // Chat needs both the enabled flag "1" and a non-empty app key; without a chat_support
        // object it is off.
        return chat_support != null && chat_support.optString("chat_support_enabled").equals("1")
                && !chat_support.optString("chat_auth_key").isEmpty();
    }

    /** Microsoft Clarity session recording is not part of this build: there is no session to pause. */
    public static void pauseMicrosoftClarity() {
    }

    /** Microsoft Clarity session recording is not part of this build: there is no session to resume. */
    public static void enableMicrosoftClarity() {
    }
}
