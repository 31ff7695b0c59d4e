/*
 * Gathers the message types exchanged through GlobalBus. A screen builds one of these objects and
 * posts it, and EventBus hands it to every registered @Subscribe method whose parameter is that
 * class, so the class itself is the message kind and its fields are the payload. Each type is a
 * static nested class, so it can be created without an Event instance. Most fix their payload as
 * final fields in the constructor; CartAPI, and parts of CartUpdate, ProductToScreen and
 * UpdateAllCart, are filled by setters instead, which must run before posting if receivers are to
 * see the values. Payloads are held by reference, so a receiver works on the very object the
 * sender passed.
 */
package com.ixlero.ownsdk.Event;

import android.widget.ImageView;

import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.CheckoutModel;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Data.Order.OrderData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.Utils.UserHelper;

import java.util.ArrayList;

// The events posted on GlobalBus between screens, one nested class each.
public class Event {

    // Moves the dashboard to a tab (selection is the tab index as text), with a placed guest order if any.
    public static class BackAllScreens {
        /**
         * Kept as text; turning it into a tab index, and handling text that is not a number, is up
         * to the receiver.
         */
        private final String selection;
        private final boolean refresh;
        /**
         * May be null when there is no order; the constructor stores whatever it is given.
         */
        private final OrderData order;

        /**
         * All three values are fixed here and cannot change afterwards, so each new target needs a
         * new event.
         */
        public BackAllScreens(String selection, boolean refresh, OrderData order) {
            this.selection = selection;
            this.refresh = refresh;
            this.order = order;
        }

        public String getSelection() {
            return selection;
        }

        public OrderData getOrder() {
            return order;
        }
    }

    // Tells the address screens to go back to the start.
    public static class BackToHomeAddress {
        private final String message;
        private final String value;

        public BackToHomeAddress(String message, String value) {
            this.message = message;
            this.value = value;
        }
    }

    // A buy-now button was pressed.
    public static class BuyNowButton {
        private final String message;

        public BuyNowButton(String message) {
            this.message = message;
        }
    }

    // Asks for a stock check before buying now.
    public static class BuyNowStockCheck {
        private final String message;

        public BuyNowStockCheck(String message) {
            this.message = message;
        }
    }

    // Opens the dialer or a messaging app for a call-for-price product.
    public static class CallForPrice {
        private final String call_mechanism;
        private final String call_number;

        /**
         * Both values are stored exactly as passed; choosing between the dialer and a messaging
         * app from call_mechanism is the receiver's job.
         */
        public CallForPrice(String call_mechanism, String call_number) {
            this.call_mechanism = call_mechanism;
            this.call_number = call_number;
        }

        public String getCall_mechanism() {
            return call_mechanism;
        }

        public String getCall_number() {
            return call_number;
        }
    }

    // A cart request (add, update, delete) for the dashboard, and its answer back to the screen.
    public static class CartAPI {
        /**
         * CartAPI has no constructor, so eventStatus, eventScreen, btnStatus, currentBtn, cartData
         * and imageView all start null until their setters are called; a receiver calling equals
         * on one that was never set throws NullPointerException.
         */
        private String eventStatus;
        private String eventScreen;
        private String btnStatus;
        private String currentBtn;
        private CartData cartData;
        /**
         * The only field that starts non-null: an empty list, so a receiver can loop over it
         * without a check unless setVariantDataArrayList was given null.
         */
        private ArrayList<VariantData> variantDataArrayList = new ArrayList<>();
        /**
         * Holds a live view. As long as the event object is referenced, the view and the Context
         * it belongs to stay reachable too.
         */
        private ImageView imageView;

        public String getEventStatus() {
            return eventStatus;
        }

        public void setEventStatus(String eventStatus) {
            this.eventStatus = eventStatus;
        }

        public String getEventScreen() {
            return eventScreen;
        }

        public void setEventScreen(String eventScreen) {
            this.eventScreen = eventScreen;
        }

        public String getBtnStatus() {
            return btnStatus;
        }

        public void setBtnStatus(String btnStatus) {
            this.btnStatus = btnStatus;
        }

        public String getCurrentBtn() {
            return currentBtn;
        }

        public void setCurrentBtn(String currentBtn) {
            this.currentBtn = currentBtn;
        }

        public CartData getCartData() {
            return cartData;
        }

        public void setCartData(CartData cartData) {
            this.cartData = cartData;
        }

        public ArrayList<VariantData> getVariantDataArrayList() {
            return variantDataArrayList;
        }

        /**
         * Stores the caller's list itself, so later changes the caller makes to that list show up
         * in the event.
         */
        public void setVariantDataArrayList(ArrayList<VariantData> variantDataArrayList) {
            this.variantDataArrayList = variantDataArrayList;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }
    }

    // The cart item count changed.
    public static class CartCountUpdate {
    }

    // The cart changed; the message names the screen or reason.
    public static class CartUpdate {
        private final String message;
        private String btnStatus;

        /**
         * Only the message is required; btnStatus stays null unless setBtnStatus is called before
         * posting.
         */
        public CartUpdate(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public void setBtnStatus(String btnStatus) {
            this.btnStatus = btnStatus;
        }
    }

    // Closes the side menu.
    public static class CloseMenu {
        private final boolean close;

        public CloseMenu(boolean close) {
            this.close = close;
        }
    }

    // Hands a recovered cart to the cart screen.
    public static class DashToCart {
        /**
         * The same CheckoutModel object the sender had, so a change made by either side is seen by
         * the other.
         */
        private final CheckoutModel checkoutModel;

        public DashToCart(CheckoutModel checkoutModel) {
            this.checkoutModel = checkoutModel;
        }

        public CheckoutModel getCheckoutModel() {
            return checkoutModel;
        }
    }

    // Opens a category or link from the dashboard in the named tab's screen.
    public static class DashToHome {
        /**
         * Despite its name, message is a category object, not text; screenName is the text that
         * says which tab's screen should act on it.
         */
        private final SuperCategoryData message;
        private final String screenName;

        public DashToHome(SuperCategoryData message, String screenName) {
            this.message = message;
            this.screenName = screenName;
        }

        public SuperCategoryData getMessage() {
            return message;
        }

        public String getScreenName() {
            return screenName;
        }
    }

    // A promotional pop-up to show on the dashboard after a delay (milliseconds as text).
    public static class DashboardPopUp {
        // Told which page the pop-up leads to when it is tapped.
        public interface PopUpListener {
            /**
             * A single method, so a lambda can implement it. It takes five texts; the last,
             * currentPage, is not among the stored pop-up fields and is supplied by the caller.
             */
            void onPopUp(String title, String type, String id, String appPage, String currentPage);
        }

        private final String status;
        /**
         * Text, not a number; converting it to a delay, including when it is empty, is left to the
         * receiver.
         */
        private final String popup_delay;
        private final String popup_design;
        private final String popup_image;
        private final String popup_page_title;
        private final String popup_type;
        private final String popup_id;
        private final String popup_app_page;
        /**
         * Stored as passed, so it may be null; a receiver must check before calling onPopUp.
         */
        private final PopUpListener listener;

        /**
         * All nine values are stored in parameter order. The first eight are all String, so
         * swapping two of them still compiles and silently moves data into the wrong field.
         */
        public DashboardPopUp(String status, String popup_delay, String popup_design, String popup_image,
                              String popup_page_title, String popup_type, String popup_id,
                              String popup_app_page, PopUpListener listener) {
            this.status = status;
            this.popup_delay = popup_delay;
            this.popup_design = popup_design;
            this.popup_image = popup_image;
            this.popup_page_title = popup_page_title;
            this.popup_type = popup_type;
            this.popup_id = popup_id;
            this.popup_app_page = popup_app_page;
            this.listener = listener;
        }

        public String getStatus() {
            return status;
        }

        public String getPopup_delay() {
            return popup_delay;
        }

        public String getPopup_design() {
            return popup_design;
        }

        public String getPopup_image() {
            return popup_image;
        }

        public String getPopup_page_title() {
            return popup_page_title;
        }

        public String getPopup_type() {
            return popup_type;
        }

        public String getPopup_id() {
            return popup_id;
        }

        public String getPopup_app_page() {
            return popup_app_page;
        }

        public PopUpListener getListener() {
            return listener;
        }
    }

    // A deep link to route.
    public static class DeepLinkView {
        /**
         * Stored exactly as given; parsing the link is left to the subscriber.
         */
        private final String value;

        public DeepLinkView(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // Asks the app to leave.
    public static class ExitScreen {
    }

    // Asks for the cart to be fetched.
    public static class GetCart {
        private final String message;

        public GetCart(String message) {
            this.message = message;
        }
    }

    // Tells the named tab's screen to refresh its table.
    public static class HomeTableUpdate {
        /**
         * Receivers compare this text with their own tab name. For example,
         * CategorySearchFragment, on "Search" while its view exists, posts a fresh
         * HomeTableUpdate("Product"), so one refresh passes on to the results list stacked over
         * it.
         */
        private final String message;

        public HomeTableUpdate(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    // The location or login changed; screens go back to their roots.
    public static class LocationUpdateToAllScreens {
        private final String content;

        public LocationUpdateToAllScreens(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    // Goes back on the dashboard to the given category.
    public static class ManageBackScreen {
        private final SuperCategoryData message;

        public ManageBackScreen(SuperCategoryData message) {
            this.message = message;
        }

        public SuperCategoryData getMessage() {
            return message;
        }
    }

    // Starts ("start") or cancels the abandoned-cart reminder.
    public static class NotifyService {
        private final String message;

        public NotifyService(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    // Opens the chat view of a conversation.
    public static class OpenChatView {
        private final String conversation_id;

        public OpenChatView(String conversation_id) {
            this.conversation_id = conversation_id;
        }

        public String getConversation_id() {
            return conversation_id;
        }
    }

    // An order changed (e.g. was reviewed).
    public static class OrderStatus {
        /**
         * Holds the changed order itself, not a copy, so a receiver reads its state at the moment
         * it looks.
         */
        private final OrderData orderData;

        public OrderStatus(OrderData orderData) {
            this.orderData = orderData;
        }

        public OrderData getOrderData() {
            return orderData;
        }
    }

    // Tells the dashboard to refresh a view.
    public static class ParentUpdateView {
        private final String message;

        public ParentUpdateView(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    // Opens a product page in the named tab's screen.
    public static class ProductToScreen {
        private final String product_id;
        private final String screenName;
        /**
         * Not part of the constructor, so it starts false; call setFromWebLink before posting if
         * receivers are to see true.
         */
        private boolean fromWebLink;

        /**
         * Both values are required. As with DashToHome, screenName names the tab whose screen
         * opens the product.
         */
        public ProductToScreen(String product_id, String screenName) {
            this.product_id = product_id;
            this.screenName = screenName;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getScreenName() {
            return screenName;
        }

        public boolean isFromWebLink() {
            return fromWebLink;
        }

        public void setFromWebLink(boolean fromWebLink) {
            this.fromWebLink = fromWebLink;
        }
    }

    // A push notification campaign to act on.
    public static class PushNotificationType {
        private final String campaign_action;
        private final String page_id;
        private final String track_facebook;
        private final String track_google;
        private final String track_event_name;
        private final String campaign_id;

        /**
         * Six String parameters are stored in order. Since all share one type, a swapped pair
         * compiles without warning, so check the argument order against the field list when
         * calling.
         */
        public PushNotificationType(String campaign_action, String page_id, String track_facebook,
                                    String track_google, String track_event_name, String campaign_id) {
            this.campaign_action = campaign_action;
            this.page_id = page_id;
            this.track_facebook = track_facebook;
            this.track_google = track_google;
            this.track_event_name = track_event_name;
            this.campaign_id = campaign_id;
        }

        public String getCampaign_action() {
            return campaign_action;
        }

        public String getPage_id() {
            return page_id;
        }

        public String getTrack_facebook() {
            return track_facebook;
        }

        public String getTrack_google() {
            return track_google;
        }

        public String getTrack_event_name() {
            return track_event_name;
        }

        public String getCampaign_id() {
            return campaign_id;
        }
    }

    // Shows the "Cart Updated" toast.
    public static class ToastPopUpWindow {
        private final String message;

        public ToastPopUpWindow(String message) {
            this.message = message;
        }
    }

    // Opens the category tree screen for a category.
    public static class TreeCategoryScreen {
        private final SuperCategoryData message;
        private final String value;

        public TreeCategoryScreen(SuperCategoryData message, String value) {
            this.message = message;
            this.value = value;
        }

        public SuperCategoryData getMessage() {
            return message;
        }

        public String getValue() {
            return value;
        }
    }

    // Unlocks ("Main") or locks the side drawer.
    public static class UnlockDrawer {
        private final String message;

        public UnlockDrawer(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    // A cart line changed; screens showing the product update it.
    public static class UpdateAllCart {
        private final String status;
        /**
         * cartData, variantData and productData start null and are each set separately, so a
         * receiver must allow any of them to be absent.
         */
        private CartData cartData;
        private VariantData variantData;
        private ProductData productData;

        /**
         * Only status is needed at construction; the rest come from setters, called before
         * posting.
         */
        public UpdateAllCart(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        public CartData getCartData() {
            return cartData;
        }

        public void setCartData(CartData cartData) {
            this.cartData = cartData;
        }

        public void setVariantData(VariantData variantData) {
            this.variantData = variantData;
        }

        public ProductData getProductData() {
            return productData;
        }

        public void setProductData(ProductData productData) {
            this.productData = productData;
        }
    }

    // Asks the dashboard to redo its layout.
    public static class UpdateLayout {
        private final boolean update;

        public UpdateLayout(boolean update) {
            this.update = update;
        }
    }

    // The login state changed ("true" = logged in).
    public static class UpdateLoginInfo {
        private final String message;
        private final boolean update;

        public UpdateLoginInfo(String message, boolean update) {
            this.message = message;
            this.update = update;
        }

        public String getMessage() {
            return message;
        }
    }

    // Tells the settings page to refresh.
    public static class UpdateMoreInfo {
    }

    // Shows a category's content (store page, policy, URL, text).
    public static class UrlContent {
        /**
         * The category whose content is shown; it is the same object the sender holds.
         */
        private final SuperCategoryData superCategoryData;

        public UrlContent(SuperCategoryData superCategoryData) {
            this.superCategoryData = superCategoryData;
        }

        public SuperCategoryData getSuperCategoryData() {
            return superCategoryData;
        }
    }

    // Closes the video player.
    public static class VideoPlayerClose {
        private final String message;

        public VideoPlayerClose(String message) {
            this.message = message;
        }
    }

    // A web checkout to show, or one that finished (key names the poster); carries the buyer.
    public static class WebCheckout {
        private final String webUrl;
        private final String checkoutId;
        private final String key;
        private final User user;

        /**
         * Fills the user by calling UserHelper.getCurrentUser() when the event is built. The event
         * therefore keeps the User reference current at that moment, even if the signed-in user
         * changes before a subscriber handles it.
         */
        public WebCheckout(String webUrl, String checkoutId, String key) {
            this(webUrl, checkoutId, key, UserHelper.getCurrentUser());
        }

        /**
         * Lets the caller name the buyer directly instead of the current user, for example a
         * guest's contact details; the value is stored as given, null included.
         */
        public WebCheckout(String webUrl, String checkoutId, String key, User user) {
            this.webUrl = webUrl;
            this.checkoutId = checkoutId;
            this.key = key;
            this.user = user;
        }

        public String getWebUrl() {
            return webUrl;
        }

        public String getCheckoutId() {
            return checkoutId;
        }

        public String getKey() {
            return key;
        }

        public User getUser() {
            return user;
        }
    }

    // The wishlist changed.
    public static class WishListUpdate {
        private final String message;

        public WishListUpdate(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
