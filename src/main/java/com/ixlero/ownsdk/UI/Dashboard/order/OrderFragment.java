/*
 * Shows the orders tab of the dashboard as a vertical RecyclerView whose rows are built from the
 * "orders" page of the app JSON (Constants.app_json): one orders row, or a placeholder row when no
 * order fits the selected tab, plus content sections such as slideshows, carousels, videos, blog
 * posts and feeds. When the user is logged in, orders come from OrderPresenter through the
 * OrderMvpView callbacks; otherwise they come from a JSON list saved through UserHelper, and both
 * end in the static Constants order list that the past and current tab filters read. The fragment
 * subscribes on the global EventBus for login changes, tab switches, order status, cart responses
 * and navigation requests. It answers adapter taps by filling the shared Constants.sliderHeader
 * and adding child fragments in R.id.frame or activity fragments in R.id.dashboardframe.
 * initOrdersParentList must run before initViews, because initViews reaches getDataFromJson, which
 * hands the rows to the adapter created there.
 */
package com.ixlero.ownsdk.UI.Dashboard.order;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shopify.buy3.Storefront;
import com.ixlero.ownsdk.Data.AnnouncementData;
import com.ixlero.ownsdk.Data.BannerData;
import com.ixlero.ownsdk.Data.BlogArticle;
import com.ixlero.ownsdk.Data.Cart.AttributesOptionData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.CustomAttributesData;
import com.ixlero.ownsdk.Data.Cart.OptionData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.Cart.SelectOptions;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.Cart.VideoData;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Data.InstagramFeed;
import com.ixlero.ownsdk.Data.Order.OrderData;
import com.ixlero.ownsdk.Data.Order.OrderParentData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageOne.ProductPageOneFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.ProductDetailFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ProductFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.SectionResponseListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.sub_collections.SubCollectionFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.UI.Dashboard.TreeCategoryFragment;
import com.ixlero.ownsdk.UI.Dashboard.blog.BlogArticleFragment;
import com.ixlero.ownsdk.UI.Dashboard.order.OrderDetail.OrderDetailFragment;
import com.ixlero.ownsdk.UI.Dashboard.video.VideoFragment;
import com.ixlero.ownsdk.UI.Dashboard.wishlist.WishlistFragment;
import com.ixlero.ownsdk.UI.Register.LoginFragment;
import com.ixlero.ownsdk.UI.auth.AuthFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentOrderBinding;
import com.ixlero.ownsdk.views_customs.CircleAnimationUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the view for OrderPresenter and the listener for order rows, slider headers,
 * product cells and the parent rows' load-more request, so every adapter callback lands in the
 * methods below. Row type 0 is an orders list, type 1 a content section and type 2 the
 * empty-orders placeholder.
 */
public class OrderFragment extends Fragment implements View.OnClickListener, OrderMvpView,
        OrderAdapter.OrderListener,
        SlideHeaderInterface, ProductListener, OrderParentAdapter.OrderParentListener {


    /**
     * View binding inflated in onCreateView; the fragment's own views are reached through it,
     * including from code posted to the UI thread by the EventBus handlers.
     */
    FragmentOrderBinding orderBinding;
    /**
     * Created once in onCreateView with this fragment as its view; getOrders and loadMore ask for
     * orders, and the results come back through onResponse, onHideProgress or onFailure.
     */
    OrderPresenter orderPresenter;
    /**
     * Set by showLoadingDialog, which first dismisses the previous dialog, and closed by
     * loadingDismiss; null until the first loading dialog is shown.
     */
    Dialog loadingDialog;
    /**
     * Becomes true at the first drag in the scroll listener and is not reset in this class, so
     * onScrolled toggles pull-to-refresh only after the user has dragged the list at least once.
     */
    boolean isUserScrolling;
    OrderParentAdapter orderAdapter;
    String orderRating = "1";
    Boolean isTouched = false;
    /**
     * Set when showOrderRateReviewScreen opens a review screen; after that, no further review
     * screen opens automatically for this fragment instance.
     */
    boolean isReviewShow = false;
    /**
     * Selected tab: true for past orders (status "Cancelled" or "Completed"), false for current
     * orders (any other status). It starts true, which matches getDataFromJson, because that
     * method always builds the first orders row from past orders.
     */
    boolean isPastSelected = true;
    /**
     * Set to true only by getDataFromJson when the page setting display_cart is "1"; the cart
     * event handlers update the badge only while it is true.
     */
    boolean isCartEnabled = false;
    /**
     * Rows given to OrderParentAdapter. initOrdersParentList and getDataFromJson each replace the
     * field with a new list. Asynchronous section callbacks append to whichever list the field
     * holds when they fire, then hand it to the adapter again.
     */
    ArrayList<OrderParentData> orderParentDataArrayList = new ArrayList<>();
    /**
     * Orders for the selected tab, rebuilt as a new list on every filter pass;
     * showOrderRateReviewScreen scans it, so it must be filled before that call.
     */
    ArrayList<OrderData> filterOrdersArrayList = new ArrayList<>();
    ArrayList<OrderData> pastOrdersArrayList = new ArrayList<>();
    ArrayList<OrderData> currentOrdersArrayList = new ArrayList<>();
    /**
     * Tab colours from the orders_template section. An empty string means the black and grey
     * resource colours set in onClick and onResponse stay in place.
     */
    String tab_active_color = "";
    String tab_inactive_color = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        orderBinding = FragmentOrderBinding.inflate(inflater, container, false);
        // Arms the load-more check in the scroll listener; it is cleared when a page is requested
        // and set again by onResponse.
        Constants.loading = true;
        orderPresenter = new OrderPresenter(this);
        // The first build is posted 500 ms after the view is returned. Glide, the adapter and the
        // JSON-driven layout therefore run once the fragment is attached. The runnable does
        // nothing if the fragment is no longer attached when it fires.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (getActivity() == null)
                    return;
                // Drops the static order cache before the rows are built, so the orders row does
                // not start from a list left over from an earlier state; the getter is called at
                // once, as in the login handler.
                Constants.orderDataArrayList = null;
                Constants.getOrderDataArrayList();
                // Glide plays the spinner drawable into spinnerLoading. That view is made visible
                // only while a further page of orders is being fetched.
                Glide.with(getActivity()).load(R.drawable.spinner_loading).into(orderBinding.spinnerLoading);
                // initOrdersParentList creates the adapter that initViews needs: initViews calls
                // getDataFromJson, which ends in orderAdapter.setData. Swapping these two calls
                // would reach setData before any adapter exists on the first run.
                initOrdersParentList();
                initViews();
            }
        }, 500);
        return orderBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens in onResume and is guarded because EventBus rejects a second
        // registration of the same subscriber. onDestroyView unregisters, so the fragment keeps
        // receiving events while paused but not after its view is gone.
        if (!GlobalBus.getBus().isRegistered(this))
            GlobalBus.getBus().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (GlobalBus.getBus().isRegistered(this))
            GlobalBus.getBus().unregister(this);
    }

    /**
     * Reacts to a login change. A "true" message with a logged-in user rebuilds the screen and
     * asks the presenter for the account's orders. Any other message disables pull-to-refresh and
     * rebuilds from the order list saved for guests. A "true" message while UserHelper still
     * reports no login only clears the cache.
     */
    @Subscribe
    public void getMessage(Event.UpdateLoginInfo event) {
        // The cache is cleared on every login event, before any UI work, so the rebuild reads
        // either fresh presenter data or the saved guest list.
        Constants.orderDataArrayList = null;
        Constants.getOrderDataArrayList();
        if (getActivity() != null) {
            // EventBus delivers on the posting thread by default, so view work is moved to the UI
            // thread; nothing happens if the fragment has no activity.
            getActivity().runOnUiThread(() -> {
                if (event.getMessage().equals("true")) {
                    if (UserHelper.getCurrentUser().getLogin().equals("true")) {
                        Constants.loading = true;
                        initOrdersParentList();
                        initViews();
                        orderBinding.OrderSwipeRefresh.setEnabled(true);
                        orderPresenter.getOrders();
                    }
                } else {
                    orderBinding.OrderSwipeRefresh.setEnabled(false);
                    // The guest list is stored as a JSON string and read back with a Gson
                    // TypeToken for ArrayList<OrderData>. An empty string keeps whatever list the
                    // getter returned.
                    if (UserHelper.getOrderListStr().length() > 0)
                        Constants.orderDataArrayList = new Gson().fromJson(UserHelper.getOrderListStr(), new TypeToken<ArrayList<OrderData>>() {
                        }.getType());
                    initOrdersParentList();
                    initViews();
                }
            });
        }
    }

    /**
     * Runs when the app switches to the tab whose index Constants.getTabIndex gives for "2".
     * Guests get a refreshed cart badge and, when the event carries an order, that order is put
     * first, saved and shown. Logged-in users get a loading dialog and a full rebuild.
     */
    @Subscribe
    public void getMessage(Event.BackAllScreens event) {
        if (event.getSelection().equals(Constants.getTabIndex("2"))) {
            if (!UserHelper.getCurrentUser().getLogin().equals("true")) {
                getActivity().runOnUiThread(() -> {
                    loadingDismiss();
                    if (isCartEnabled) {
                        if (Constants.getAllProductCount() > 0) {
                            orderBinding.cartQuantity.setVisibility(View.VISIBLE);
                            orderBinding.cartQuantity.setText("" + Constants.getAllProductCount());
                        } else {
                            orderBinding.cartQuantity.setVisibility(View.GONE);
                        }
                    }
                    orderBinding.OrderSwipeRefresh.setEnabled(false);
                    // Only a guest event that carries an order changes the saved list; without
                    // one, the existing rows stay as they are.
                    if (event.getOrder() != null) {
                        // Adding at index 0 puts the newest order first; the whole list is then
                        // saved, so a guest's order survives a restart.
                        Constants.getOrderDataArrayList().add(0, event.getOrder());
                        UserHelper.saveOrderList(new Gson().toJson(Constants.getOrderDataArrayList()));
                        initOrdersParentList();
                        initViews();
                    }
                });
            } else {
                Constants.loading = true;
                // The dialog shown here is dismissed by onResponse, onHideProgress or onFailure
                // once the getOrders call made inside initViews answers.
                showLoadingDialog();
                initOrdersParentList();
                initViews();
                orderBinding.OrderSwipeRefresh.setEnabled(true);
            }
        }
    }

    /**
     * Applies a status change to a guest's saved order. The first order with the same order id is
     * replaced, the list is saved and the selected tab's filter is rebuilt. Each orders or
     * placeholder row then becomes type 0 with the new list, or type 2 when the list is empty.
     * Logged-in users are not handled here.
     */
    @Subscribe
    public void getMessage(Event.OrderStatus event) {
        if (!UserHelper.getCurrentUser().getLogin().equals("true")) {
            // index follows the position of the current element so that set can replace it in
            // place; when no id matches, the list is unchanged but is still saved.
            int index = 0;
            for (OrderData orderData : Constants.getOrderDataArrayList()) {
                if (orderData.getOrder_id().equals(event.getOrderData().getOrder_id())) {
                    Constants.getOrderDataArrayList().set(index, event.getOrderData());
                    break;
                }
                index++;
            }
            UserHelper.saveOrderList(new Gson().toJson(Constants.getOrderDataArrayList()));
            filterOrdersArrayList = new ArrayList<>();

            // Example: with the past tab selected and the event's order now "Completed", that
            // order joins filterOrdersArrayList; with the current tab selected, it would drop out
            // of it.
            if (isPastSelected) {
                for (OrderData orderData : Constants.getOrderDataArrayList()) {
                    if (orderData.getOrder_status().equals("Cancelled") || orderData.getOrder_status().equals("Completed"))
                        filterOrdersArrayList.add(orderData);
                }
            } else {
                for (OrderData orderData : Constants.getOrderDataArrayList()) {
                    if (!(orderData.getOrder_status().equals("Cancelled") || orderData.getOrder_status().equals("Completed")))
                        filterOrdersArrayList.add(orderData);
                }
            }
            // Every row is notified, content rows included, but only types 0 and 2 are changed. A
            // type-2 row becomes type 0 as soon as the filter holds one order.
            for (int i = 0; i < orderParentDataArrayList.size(); i++) {
                if (orderParentDataArrayList.get(i).getRow_type() == 0 || orderParentDataArrayList.get(i).getRow_type() == 2) {
                    if (filterOrdersArrayList.size() > 0) {
                        orderParentDataArrayList.get(i).setOrderDataArrayList(filterOrdersArrayList);
                        orderParentDataArrayList.get(i).setRow_type(0);
                    } else {
                        orderParentDataArrayList.get(i).setRow_type(2);
                    }
                }
                orderAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Refreshes the cart badge from Constants.getAllProductCount while the cart icon is enabled:
     * the count is shown when above zero and hidden at zero.
     */
    @Subscribe
    public void getMessage(Event.CartUpdate event) {
        if (isCartEnabled) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Constants.getAllProductCount() > 0) {
                            orderBinding.cartQuantity.setVisibility(View.VISIBLE);
                            orderBinding.cartQuantity.setText("" + Constants.getAllProductCount());
                        } else {
                            orderBinding.cartQuantity.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }


    /**
     * Same badge refresh as the CartUpdate handler, run for the CartCountUpdate event.
     */
    @Subscribe
    public void getMessage(Event.CartCountUpdate event) {
        if (isCartEnabled) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Constants.getAllProductCount() > 0) {
                            orderBinding.cartQuantity.setVisibility(View.VISIBLE);
                            orderBinding.cartQuantity.setText("" + Constants.getAllProductCount());
                        } else {
                            orderBinding.cartQuantity.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }


    /**
     * Handles cart API responses addressed to this screen (event screen "Orders"). On a create
     * response, the product is found in the content rows and its variant data refreshed from the
     * response. Its cart quantity is moved for plus or minus, and the outcome chooses between an
     * error dialog, a cart update event and the add animation. On a delete response, the product
     * is reset and its cart entry removed.
     */
    @Subscribe
    public void getMessage(Event.CartAPI event) {
        getActivity().runOnUiThread(() -> {
            // Start as blank objects and are replaced by the matched product and variant, so the
            // checks after the loops can read them.
            ProductData productData = new ProductData();
            VariantData variantData = new VariantData();
            // Stays true unless a plus step would go past the variant's available quantity.
            boolean mapSpecificQty = true;
            if (event.getEventStatus().equals("createCartApiResponse") && event.getEventScreen().equals("Orders")) {
                for (int i = 0; i < orderParentDataArrayList.size(); i++) {
                    OrderParentData orderParentData = orderParentDataArrayList.get(i);
                    // Only content rows (type 1) are searched, and within them only slider headers
                    // of type 51.
                    if (orderParentData.getRow_type() == 1) {
                        if (orderParentData.getSliderHeaderArrayList().size() > 0) {
                            for (int j = 0; j < orderParentData.getSliderHeaderArrayList().size(); j++) {
                                SliderHeader sliderHeader = orderParentData.getSliderHeaderArrayList().get(j);
                                if (sliderHeader.getType() == 51) {
                                    for (ProductData productData1 : sliderHeader.getSliderDataArrayList()) {
                                        // Matching is by the product id in the response's cart
                                        // data. After the first match in a header, the product
                                        // loop ends, so later products with the same id in that
                                        // header are not touched.
                                        if (productData1.getProduct_id().equals(event.getCartData().getProduct_id())) {
                                            for (VariantData variantData1 : event.getVariantDataArrayList()) {
                                                boolean isVariantFound = false;
                                                for (VariantData variantData2 : productData1.getVariantDataArrayList()) {
                                                    // Copies the response's stock and price fields onto
                                                    // the stored variant, and mirrors the line id and
                                                    // prices onto the product, so the cell redraws with
                                                    // the server's values.
                                                    if (variantData1.getVariantId().equals(variantData2.getVariantId())) {
                                                        variantData2.setCart_line_id(variantData1.getCart_line_id());
                                                        variantData2.setAvailableForSale(variantData1.getAvailableForSale());
                                                        variantData2.setQuantityAvailable(variantData1.getQuantityAvailable());
                                                        variantData2.setCurrentlyNotInStock(variantData1.getCurrentlyNotInStock());
                                                        variantData2.setPrice(variantData1.getPrice());
                                                        variantData2.setCompareAtPrice(variantData1.getCompareAtPrice());
                                                        productData1.setCart_line_id(variantData1.getCart_line_id());
                                                        productData1.setOriginalPrice(variantData1.getPrice());
                                                        productData1.setDiscountPrice(variantData1.getCompareAtPrice());
                                                        float comparePrice = Float.parseFloat(variantData1.getCompareAtPrice());
                                                        float price = Float.parseFloat(variantData1.getPrice());
                                                        // A discount is flagged when the compare-at price is
                                                        // below the price, for example compare 80 and price
                                                        // 100; the flag is only ever raised here, never
                                                        // cleared.
                                                        if (comparePrice < price) {
                                                            productData1.setDiscount(true);
                                                        }
                                                        // Quantity changes apply only when the variant is
                                                        // for sale and has stock above zero; otherwise only
                                                        // the product's availability is copied from the
                                                        // response.
                                                        if (variantData1.getAvailableForSale().equals("true") && Integer.parseInt(variantData1.getQuantityAvailable()) > 0) {
                                                            int cart_qty = productData1.getCartQuantity();
                                                            if (event.getCurrentBtn().equals("plus") || event.getCurrentBtn().equals("minus")) {
                                                                // Example: cart quantity 3 and quantityAvailable
                                                                // "3". Plus gives 4, and 4 <= 3 is false, so
                                                                // mapSpecificQty becomes false and the quantity
                                                                // stays 3, which leads to the maximum quantity
                                                                // dialog below. Minus subtracts one, with no lower
                                                                // bound checked here.
                                                                if (event.getCurrentBtn().equals("plus")) {
                                                                    cart_qty = cart_qty + 1;
                                                                    mapSpecificQty = cart_qty <= Integer.parseInt(variantData1.getQuantityAvailable());
                                                                    if (mapSpecificQty) {
                                                                        productData1.setCartQuantity(cart_qty);
                                                                    }
                                                                } else {
                                                                    cart_qty = cart_qty - 1;
                                                                    productData1.setCartQuantity(cart_qty);
                                                                }
                                                                // The new quantity is copied into the first cart
                                                                // entry with the same product id, so the shared cart
                                                                // list agrees with the cell.
                                                                for (CartData cartData : Constants.getCartDataArrayList()) {
                                                                    if (cartData.getProduct_id().equals(productData1.getProduct_id())) {
                                                                        cartData.setProductQuantity(productData1.getCartQuantity());
                                                                        break;
                                                                    }
                                                                }
                                                            } else {
                                                                // A plain add response: a product without variants
                                                                // is marked as in the cart with quantity 1.
                                                                if (!productData1.isVariantAvailable()) {
                                                                    productData1.setCartAvailable(true);
                                                                    productData1.setCartQuantity(1);
                                                                }
                                                            }
                                                        } else {
                                                            productData1.setAvailableForSale(variantData1.getAvailableForSale());
                                                        }
                                                        variantData = variantData1;
                                                        productData = productData1;
                                                        isVariantFound = true;
                                                        break;
                                                    }
                                                }
                                                // Stops at the first response variant that matched,
                                                // so at most one variant per product is applied for
                                                // each response.
                                                if (isVariantFound)
                                                    break;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            // Every content row that has headers is flagged and redrawn, whether
                            // or not it held the product.
                            orderParentData.setUpdateAvailable(true);
                            orderAdapter.notifyItemChanged(i);
                        }
                    }
                }

                // Reads the last matched variant, with the same stock test as inside the loop.
                // Example: availableForSale "true" with quantityAvailable "0" gives the
                // unavailable dialog.
                if (!(variantData.getAvailableForSale().equals("true") && Integer.parseInt(variantData.getQuantityAvailable()) > 0))
                    errorDialog("Unavailable", "This product is not available for sale.");
                else {
                    // Plus and minus end in an error dialog when the limit was hit. Otherwise they
                    // post a CartUpdate and, for animation setting 2, a toast. A plain add goes
                    // through cartAnimation instead, which adds the product to the cart list.
                    if (event.getCurrentBtn().equals("plus") || event.getCurrentBtn().equals("minus")) {
                        if (!mapSpecificQty) {
                            errorDialog("Maximum quantity reached", "No more selected variants are available for " + productData.getProduct_name() + " for sale.");
                        } else {
                            Event.CartUpdate event1 = new Event.CartUpdate("");
                            GlobalBus.getBus().post(event1);
                            if (Constants.product_add_animation == 2) {
                                Event.ToastPopUpWindow event2 = new Event.ToastPopUpWindow("update");
                                GlobalBus.getBus().post(event2);
                            }
                        }
                    } else {
                        cartAnimation(event.getImageView(), productData);
                    }
                }
            } else if (event.getEventStatus().equals("deleteCartApiResponse") && event.getEventScreen().equals("Orders")) {
                // Delete response: the matching product cell goes back to not-in-cart with
                // quantity 1.
                for (int i = 0; i < orderParentDataArrayList.size(); i++) {
                    OrderParentData orderParentData = orderParentDataArrayList.get(i);
                    if (orderParentData.getRow_type() == 1) {
                        if (orderParentData.getSliderHeaderArrayList().size() > 0) {
                            for (int j = 0; j < orderParentData.getSliderHeaderArrayList().size(); j++) {
                                SliderHeader sliderHeader = orderParentData.getSliderHeaderArrayList().get(j);
                                if (sliderHeader.getType() == 51) {
                                    for (ProductData productData1 : sliderHeader.getSliderDataArrayList()) {
                                        if (productData1.getProduct_id().equals(event.getCartData().getProduct_id())) {
                                            productData1.setCartAvailable(false);
                                            productData1.setCartQuantity(1);
                                            break;
                                        }
                                    }

                                    // The cart entry is removed only when both the product id and
                                    // the selected variant id match. The break right after remove
                                    // ends the for-each before it could continue over the changed
                                    // list.
                                    for (CartData cartData : Constants.getCartDataArrayList()) {
                                        if (cartData.getProduct_id().equals(event.getCartData().getProduct_id())) {
                                            if (cartData.getSelectVariant().getVariantId().equals(event.getCartData().getSelectVariant().getVariantId())) {
                                                Constants.getCartDataArrayList().remove(cartData);
                                                break;
                                            }
                                        }
                                    }
                                    // Posted once for each type-51 header scanned, because it sits
                                    // inside the header loop.
                                    Event.CartUpdate event1 = new Event.CartUpdate("");
                                    GlobalBus.getBus().post(event1);
                                }
                            }
                            orderParentData.setUpdateAvailable(true);
                            orderAdapter.notifyItemChanged(i);
                        }
                    }
                }

            }

        });
    }

    /**
     * Applies an "update" status by copying variant stock and price data from the event's product
     * onto the matching product in the content rows. Cart quantities are not touched, and
     * availability is copied in every matched case. Other statuses do nothing.
     */
    @Subscribe
    public void getMessage(Event.UpdateAllCart event) {
        getActivity().runOnUiThread(() -> {
            if (event.getStatus().equals("update")) {
                for (int i = 0; i < orderParentDataArrayList.size(); i++) {
                    OrderParentData orderParentData = orderParentDataArrayList.get(i);
                    if (orderParentData.getRow_type() == 1) {
                        if (orderParentData.getSliderHeaderArrayList().size() > 0) {
                            for (int j = 0; j < orderParentData.getSliderHeaderArrayList().size(); j++) {
                                SliderHeader sliderHeader = orderParentData.getSliderHeaderArrayList().get(j);
                                if (sliderHeader.getType() == 51) {
                                    for (ProductData productData1 : sliderHeader.getSliderDataArrayList()) {
                                        if (productData1.getProduct_id().equals(event.getCartData().getProduct_id())) {
                                            for (VariantData variantData1 : event.getProductData().getVariantDataArrayList()) {
                                                boolean isVariantFound = false;
                                                for (VariantData variantData2 : productData1.getVariantDataArrayList()) {
                                                    if (variantData1.getVariantId().equals(variantData2.getVariantId())) {
                                                        variantData2.setCart_line_id(variantData1.getCart_line_id());
                                                        variantData2.setAvailableForSale(variantData1.getAvailableForSale());
                                                        variantData2.setQuantityAvailable(variantData1.getQuantityAvailable());
                                                        variantData2.setCurrentlyNotInStock(variantData1.getCurrentlyNotInStock());
                                                        variantData2.setPrice(variantData1.getPrice());
                                                        variantData2.setCompareAtPrice(variantData1.getCompareAtPrice());
                                                        productData1.setCart_line_id(variantData1.getCart_line_id());
                                                        productData1.setOriginalPrice(variantData1.getPrice());
                                                        productData1.setDiscountPrice(variantData1.getCompareAtPrice());
                                                        float comparePrice = Float.parseFloat(variantData1.getCompareAtPrice());
                                                        float price = Float.parseFloat(variantData1.getPrice());
                                                        if (comparePrice < price) {
                                                            productData1.setDiscount(true);
                                                        }
                                                        productData1.setAvailableForSale(variantData1.getAvailableForSale());
                                                        isVariantFound = true;
                                                        break;
                                                    }
                                                }
                                                if (isVariantFound)
                                                    break;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            orderParentData.setUpdateAvailable(true);
                            orderAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        });
    }

    /**
     * Redraws the content rows only when the event names this screen.
     */
    @Subscribe
    public void getMessage(Event.HomeTableUpdate event) {
        if (event.getMessage().equals("Orders"))
            updateTableView();
    }

    /**
     * Flags and redraws the first content row only, because the loop breaks at the first type-1
     * row whether or not it has headers. Example: rows of types 0, 1, 1 notify position 1 alone.
     */
    private void updateTableView() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                for (int i = 0; i < orderParentDataArrayList.size(); i++) {
                    OrderParentData orderParentData = orderParentDataArrayList.get(i);
                    if (orderParentData.getRow_type() == 1) {
                        if (orderParentData.getSliderHeaderArrayList().size() > 0) {
                            orderParentData.setUpdateAvailable(true);
                            orderAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            });
        }
    }

    /**
     * Opens a product requested for this screen from elsewhere. Each visible activity fragment
     * except TreeCategoryFragment first has one child back-stack entry popped, then
     * openProductDetail runs.
     */
    @Subscribe
    public void getMessage(Event.ProductToScreen event) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu event1 = new Event.CloseMenu(true);
            GlobalBus.getBus().post(event1);
        }
        if (event.getScreenName().equals("Orders")) {
            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    if (!(fragment instanceof TreeCategoryFragment)) {
                        FragmentManager manager = fragment.getChildFragmentManager();
                        if (manager.getBackStackEntryCount() > 0)
                            manager.popBackStack();
                    }
                }
            }
            // A web-link request passes its id as the handle with an empty product id; other
            // requests pass it as the product id. Only the product_page_3 fragment in
            // openProductDetail receives the handle.
            if (event.isFromWebLink())
                openProductDetail(null, "", "cart", event.getProduct_id());
            else
                openProductDetail(null, event.getProduct_id(), "cart", "");
        }
    }

    /**
     * Handles navigation to a category or app page requested for this screen, including app_page
     * taps from this fragment's own banners, headers and tickers. The child back stacks of visible
     * fragments are emptied, then Search, Wishlist, a sub-collection page or a product list is
     * opened.
     */
    @Subscribe
    public void getMessage(Event.DashToHome event) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu event2 = new Event.CloseMenu(true);
            GlobalBus.getBus().post(event2);
        }
        if (event.getScreenName().equals("Orders")) {
            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    if (!(fragment instanceof TreeCategoryFragment)) {
                        FragmentManager manager = fragment.getChildFragmentManager();
                        // popBackStack is asynchronous, so the entry count does not drop inside
                        // the loop, and one pop is queued per entry. Example: 3 entries queue 3
                        // pops and the stack ends empty.
                        for (int i = 0; i < manager.getBackStackEntryCount(); i++)
                            manager.popBackStack();
                    }
                }
            }
            if (event.getMessage().getCategory_name().equals("Search")) {
                Constants.openSearchScreen(getChildFragmentManager(), R.id.frame, false);
            } else if (event.getMessage().getCategory_name().equals("Wishlist")) {
                getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).add(R.id.frame, new WishlistFragment(), "Wishlist").addToBackStack(null).commit();
            } else {
                // With display_category_page "1", the page whose key equals inner_identifier in
                // the app JSON pages is looked up and its JSON stored as the category page
                // settings. If no key matches and the settings stay empty, the product list opens
                // instead of a sub-collection page.
                if (event.getMessage().getDisplay_category_page().equals("1")) {
                    try {
                        JSONObject pages = Constants.app_json.getJSONObject("pages");
                        Iterator<String> page_Iterator = pages.keys();
                        while (page_Iterator.hasNext()) {
                            String pageKey = page_Iterator.next();
                            JSONObject page_json = pages.getJSONObject(pageKey);
                            if (event.getMessage().getInner_identifier().equals(pageKey)) {
                                event.getMessage().setCategory_page_setting(page_json.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Constants.sliderHeader carries the collection to the product list, which is
                    // created without a header argument. Status and value "category" with the
                    // default collection sort select a collection listing.
                    if (event.getMessage().getCategory_page_setting().isEmpty()) {
                        Constants.sliderHeader = new SliderHeader();
                        Constants.sliderHeader.setHeader_name(event.getMessage().getCategory_name());
                        Constants.sliderHeader.setStatus("category");
                        Constants.sliderHeader.setValue("category");
                        Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT));
                        Constants.sliderHeader.setHeader_id(event.getMessage().getCategory_id());
                        Constants.sliderHeader.setProduct_type(event.getMessage().getTag());
                        onDashboardItemClick();
                    } else {
                        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).add(R.id.frame, new SubCollectionFragment(event.getMessage(), null), "SubDetail").addToBackStack(null).commit();
                    }
                } else {
                    Constants.sliderHeader = new SliderHeader();
                    Constants.sliderHeader.setHeader_name(event.getMessage().getCategory_name());
                    Constants.sliderHeader.setStatus("category");
                    Constants.sliderHeader.setValue("category");
                    Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT));
                    Constants.sliderHeader.setHeader_id(event.getMessage().getCategory_id());
                    Constants.sliderHeader.setProduct_type(event.getMessage().getTag());
                    onDashboardItemClick();
                }
            }


        }
    }

    /**
     * A location change rebuilds the whole screen, list and adapter included, and initViews
     * requests orders again when the user is logged in.
     */
    @Subscribe
    public void getMessage(Event.LocationUpdateToAllScreens event) {
        initOrdersParentList();
        initViews();
    }


    /**
     * Wires the fragment's views and starts the data load: click listeners, cart badge,
     * pull-to-refresh, the order source for the current login state, the page layout from the app
     * JSON, header colours and the empty view. It calls getDataFromJson, so the adapter from
     * initOrdersParentList must already exist.
     */
    private void initViews() {
        orderBinding.getRoot().setOnClickListener(this);
        orderBinding.cardView.setOnClickListener(this);
        orderBinding.pastOrderTv.setOnClickListener(this);
        orderBinding.currentOrderTv.setOnClickListener(this);
        orderBinding.cartIconIv.setOnClickListener(this);
        orderBinding.cartQuantity.setOnClickListener(this);
        orderBinding.searchViewIv.setOnClickListener(this);

        if (Constants.getAllProductCount() > 0) {
            orderBinding.cartQuantity.setVisibility(View.VISIBLE);
            orderBinding.cartQuantity.setText("" + Constants.getAllProductCount());
        } else {
            orderBinding.cartQuantity.setVisibility(View.GONE);
        }
        orderBinding.OrderSwipeRefresh.setColorSchemeResources(R.color.second_primary_color, R.color.second_primary_color, R.color.second_primary_color, R.color.second_primary_color);
        // Returning false leaves the touch to the RecyclerView, so scrolling still works while any
        // open menu is closed.
        orderBinding.ordersRv.setOnTouchListener((v, event) -> {
            closeMenu();
            return false;
        });

        // Pull-to-refresh does nothing for guests; their list changes only through events.
        orderBinding.OrderSwipeRefresh.setOnRefreshListener(() -> {
            if (UserHelper.getCurrentUser().getLogin().equals("true"))
                orderPresenter.getOrders();
        });

        // The guest list must be loaded before getDataFromJson below, because that method builds
        // the orders row from Constants.getOrderDataArrayList.
        if (UserHelper.getCurrentUser().getLogin().equals("true")) {
            orderBinding.OrderSwipeRefresh.setEnabled(true);
            orderPresenter.getOrders();
        } else {
            orderBinding.OrderSwipeRefresh.setEnabled(false);
            if (UserHelper.getOrderListStr().length() > 0) {
                Constants.orderDataArrayList = new Gson().fromJson(UserHelper.getOrderListStr(), new TypeToken<ArrayList<OrderData>>() {
                }.getType());
            }
        }

        getDataFromJson("orders", Constants.app_json);

        // The "square" corner style removes the header card's rounding; any other value keeps the
        // radius from the layout.
        if (Constants.app_corners_style.equals("square")) {
            orderBinding.cardView.setRadius(0);
        }

        try {
            // Each header colour key is read as a colour string. A missing key throws
            // JSONException: the colours applied before that key stay, and the rest are skipped.
            if (Constants.app_header_appearance != null) {
                orderBinding.orderHeader.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                orderBinding.screenNameTv.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                orderBinding.cardView.setCardBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_menu_icon_background_color")));
                orderBinding.listIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_menu_icon_color")));
                orderBinding.searchViewIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
                orderBinding.cartIconIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_cart_icon_color")));
                GradientDrawable gradientBackground1 = new GradientDrawable();
                gradientBackground1.setColor(Color.parseColor(Constants.app_header_appearance.getString("header_cart_count_background_color")));
                // The count badge gets a large corner radius so its ends are fully rounded, unless
                // corners are square.
                gradientBackground1.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._120sdp));
                if (Constants.app_corners_style.equals("square"))
                    gradientBackground1.setCornerRadius(0);
                orderBinding.cartQuantity.setBackground(gradientBackground1);
                orderBinding.cartQuantity.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_cart_count_color")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // emptyCart shows only when no row was built synchronously. A placeholder row counts as a
        // row, and rows added later by asynchronous sections are not seen here.
        if (orderParentDataArrayList.size() > 0)
            orderBinding.emptyCart.setVisibility(View.GONE);
        else {
            orderBinding.emptyCart.setVisibility(View.VISIBLE);
            orderBinding.textView.setText("No Orders Yet");
        }

        // getDataFromJson makes the badge visible whenever display_cart is "1", even with a count
        // of zero, so the count is checked again here to hide it.
        if (isCartEnabled) {
            if (Constants.getAllProductCount() > 0) {
                orderBinding.cartQuantity.setVisibility(View.VISIBLE);
                orderBinding.cartQuantity.setText("" + Constants.getAllProductCount());
            } else {
                orderBinding.cartQuantity.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the screen from pages[page_name] of the given JSON. The settings set the title,
     * search icon and cart icon, and each visible section becomes a row. Synchronous sections are
     * added at once; carousel grids, Instagram feeds and blog posts arrive later through callbacks
     * that re-sort by row_id. Any JSONException skips the rest of the method, including the
     * setData call and the tab colours.
     */
    private void getDataFromJson(String page_name, JSONObject jsonObject) {
        try {
            if (jsonObject != null && !jsonObject.isNull("pages")) {
                JSONObject pages_obj = jsonObject.getJSONObject("pages");
                JSONObject homepageJson = pages_obj.getJSONObject(page_name);
                if (!homepageJson.isNull("settings")) {
                    JSONObject settings_obj = homepageJson.getJSONObject("settings");
                    orderBinding.screenNameTv.setText(settings_obj.getString("page_title"));
                    // Search icon: "1" shows it; any other value makes it INVISIBLE, which keeps
                    // its space in the header.
                    if (settings_obj.getString("display_search_icon").equals("1"))
                        orderBinding.searchViewIv.setVisibility(View.VISIBLE);
                    else
                        orderBinding.searchViewIv.setVisibility(View.INVISIBLE);
                    if (settings_obj.getString("display_cart").equals("1")) {
                        isCartEnabled = true;
                        orderBinding.cartIconIv.setVisibility(View.VISIBLE);
                        orderBinding.cartQuantity.setVisibility(View.VISIBLE);
                    } else {
                        orderBinding.cartIconIv.setVisibility(View.GONE);
                        orderBinding.cartQuantity.setVisibility(View.GONE);
                    }
                }

                if (!homepageJson.isNull("sections")) {
                    orderParentDataArrayList = new ArrayList<>();
                    JSONObject parentJsonObjects = homepageJson.getJSONObject("sections");
                    Iterator<String> sectionIterator = parentJsonObjects.keys();
                    // rowCount advances only for visible sections, so row ids number the visible
                    // sections in key order. Example: sections A visible, B hidden, C visible give
                    // A id 0 and C id 1.
                    int rowCount = 0;
                    while (sectionIterator.hasNext()) {
                        String sectionKey = sectionIterator.next();
                        JSONObject childJsonObject = parentJsonObjects.getJSONObject(sectionKey);
                        if (childJsonObject.getBoolean("visibility")) {
                            if (childJsonObject.getString("type").equals("orders_template")) {
                                JSONObject sectionSettings = childJsonObject.getJSONObject("settings");
                                // Designs "1", "2" and "3" map to Constants.orderDesign 0, 1 and
                                // 2; any other value leaves the previous design in place.
                                switch (sectionSettings.getString("design")) {
                                    case "1":
                                        Constants.orderDesign = 0;
                                        break;
                                    case "2":
                                        Constants.orderDesign = 1;
                                        break;
                                    case "3":
                                        Constants.orderDesign = 2;
                                        break;
                                }
                                tab_active_color = sectionSettings.getString("tab_active_color");
                                tab_inactive_color = sectionSettings.getString("tab_inactive_color");
                                // The first orders row always uses the past filter (Cancelled or
                                // Completed), whatever tab was selected. With no matching order,
                                // or no orders at all, a placeholder row of type 2 is built
                                // instead.
                                if (Constants.getOrderDataArrayList().size() > 0) {
                                    filterOrdersArrayList = new ArrayList<>();
                                    for (OrderData orderData : Constants.getOrderDataArrayList()) {
                                        if (orderData.getOrder_status().equals("Cancelled") || orderData.getOrder_status().equals("Completed"))
                                            filterOrdersArrayList.add(orderData);
                                    }
                                    if (filterOrdersArrayList.size() > 0) {
                                        OrderParentData orderParentData = new OrderParentData();
                                        orderParentData.setRow_id(String.valueOf(rowCount));
                                        orderParentData.setRow_name("order");
                                        orderParentData.setRow_type(0);
                                        orderParentData.setOrderDataArrayList(filterOrdersArrayList);
                                        orderParentData.setPlaceholder_text(sectionSettings.getString("placeholder_text"));
                                        // placeholder_Font is optional. placeholder_text,
                                        // placeholder_text_color and placeholder_image are read
                                        // with getString, so a missing one throws and ends the
                                        // whole build.
                                        if (!sectionSettings.isNull("placeholder_Font")) {
                                            orderParentData.setPlaceholder_text_font(sectionSettings.getString("placeholder_Font"));
                                        }
                                        orderParentData.setPlaceholder_text_color(sectionSettings.getString("placeholder_text_color"));
                                        orderParentData.setPlaceholder_image(sectionSettings.getString("placeholder_image"));
                                        orderParentDataArrayList.add(orderParentData);
                                    } else {
                                        OrderParentData orderParentData = new OrderParentData();
                                        orderParentData.setRow_id(String.valueOf(rowCount));
                                        orderParentData.setRow_name("placeHolder");
                                        orderParentData.setRow_type(2);
                                        orderParentData.setPlaceholder_text(sectionSettings.getString("placeholder_text"));
                                        if (!sectionSettings.isNull("placeholder_Font")) {
                                            orderParentData.setPlaceholder_text_font(sectionSettings.getString("placeholder_Font"));
                                        }
                                        orderParentData.setPlaceholder_text_color(sectionSettings.getString("placeholder_text_color"));
                                        orderParentData.setPlaceholder_image(sectionSettings.getString("placeholder_image"));
                                        orderParentDataArrayList.add(orderParentData);
                                    }
                                } else {
                                    OrderParentData orderParentData = new OrderParentData();
                                    orderParentData.setRow_id(String.valueOf(rowCount));
                                    orderParentData.setRow_name("placeHolder");
                                    orderParentData.setRow_type(2);
                                    orderParentData.setPlaceholder_text(sectionSettings.getString("placeholder_text"));
                                    if (!sectionSettings.isNull("placeholder_Font")) {
                                        orderParentData.setPlaceholder_text_font(sectionSettings.getString("placeholder_Font"));
                                    }
                                    orderParentData.setPlaceholder_text_color(sectionSettings.getString("placeholder_text_color"));
                                    orderParentData.setPlaceholder_image(sectionSettings.getString("placeholder_image"));
                                    orderParentDataArrayList.add(orderParentData);
                                }

                            } else if (childJsonObject.getString("type").equals("slideshow")) {
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                SliderHeader sliderHeader = Constants.generateSectionSlideshow(rowCount, sectionKey, childJsonObject);
                                // A slideshow row is added only when it has at least one banner,
                                // but isOtherSectionsFound is set either way.
                                if (sliderHeader.getBannerDataArrayList().size() > 0) {
                                    orderParentData.getSliderHeaderArrayList().add(sliderHeader);
                                    orderParentDataArrayList.add(orderParentData);
                                }
                                // isOtherSectionsFound turns off automatic load-more, both in
                                // initOrdersParentList and in the scroll listener.
                                Constants.isOtherSectionsFound = true;
                            } else if (childJsonObject.getString("type").equals("carousel_grid")) {
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                Constants.isOtherSectionsFound = true;
                                // Carousel grid data arrives through the listener, possibly after
                                // setData below has already run; the row is appended only when it
                                // has products.
                                Constants.generateSectionCarouselGrid(getActivity(), rowCount, sectionKey, childJsonObject, new SectionResponseListener() {
                                    @Override
                                    public void onResponse(SliderHeader sliderHeader) {
                                        if (sliderHeader.getSliderDataArrayList().size() > 0) {
                                            orderParentData.getSliderHeaderArrayList().add(sliderHeader);
                                            orderParentDataArrayList.add(orderParentData);
                                        }
                                        try {
                                            // A bubble sort by numeric row_id puts the late row
                                            // back in JSON order. Example: ids 0, 2, 1 become 0,
                                            // 1, 2 after one swap. A row_id that is not a number
                                            // skips only that comparison.
                                            for (int i = 0; i < orderParentDataArrayList.size() - 1; i++) {
                                                for (int j = 0; j < orderParentDataArrayList.size() - i - 1; j++) {
                                                    try {
                                                        if (Integer.parseInt(orderParentDataArrayList.get(j).getRow_id()) > Integer.parseInt(orderParentDataArrayList.get(j + 1).getRow_id())) {
                                                            Collections.swap(orderParentDataArrayList, j, j + 1);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        orderAdapter.setData(orderParentDataArrayList);
                                    }

                                    // On failure no row is added, so the section does not appear.
                                    @Override
                                    public void onFailure() {

                                    }
                                });

                            } else if (childJsonObject.getString("type").equals("shop_by")) {
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                orderParentData.getSliderHeaderArrayList().add(Constants.generateSectionShopByCategory(rowCount, sectionKey, childJsonObject));
                                orderParentDataArrayList.add(orderParentData);
                                Constants.isOtherSectionsFound = true;
                            } else if (childJsonObject.getString("type").equals("image_carousel")) {
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                orderParentData.getSliderHeaderArrayList().add(Constants.generateSectionImageCarousel(rowCount, sectionKey, childJsonObject));
                                orderParentDataArrayList.add(orderParentData);
                                Constants.isOtherSectionsFound = true;
                            } else if (childJsonObject.getString("type").equals("image_grid")) {
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                orderParentData.getSliderHeaderArrayList().add(Constants.generateSectionImageGrid(rowCount, sectionKey, childJsonObject));
                                orderParentDataArrayList.add(orderParentData);
                                Constants.isOtherSectionsFound = true;
                            } else if (childJsonObject.getString("type").equals("card_grid")) {
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                orderParentData.getSliderHeaderArrayList().add(Constants.generateSectionCardGrid(rowCount, sectionKey, childJsonObject));
                                orderParentDataArrayList.add(orderParentData);
                                Constants.isOtherSectionsFound = true;
                            } else if (childJsonObject.getString("type").equals("video_carousel")) {
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                orderParentData.getSliderHeaderArrayList().add(Constants.generateSectionVideoCarousel(rowCount, sectionKey, childJsonObject));
                                orderParentDataArrayList.add(orderParentData);
                                Constants.isOtherSectionsFound = true;
                            } else if (childJsonObject.getString("type").equals("video")) {
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                orderParentData.getSliderHeaderArrayList().add(Constants.generateSectionVideo(rowCount, sectionKey, childJsonObject));
                                orderParentDataArrayList.add(orderParentData);
                                Constants.isOtherSectionsFound = true;
                            } else if (childJsonObject.getString("type").equals("html")) {
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                orderParentData.getSliderHeaderArrayList().add(Constants.generateSectionHTML(rowCount, sectionKey, childJsonObject));
                                orderParentDataArrayList.add(orderParentData);
                                Constants.isOtherSectionsFound = true;
                            } else if (childJsonObject.getString("type").equals("announcement")) {
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                orderParentData.getSliderHeaderArrayList().add(Constants.generateSectionAnnouncement(rowCount, sectionKey, childJsonObject));
                                orderParentDataArrayList.add(orderParentData);
                                Constants.isOtherSectionsFound = true;
                            } else if (childJsonObject.getString("type").equals("ticker")) {
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                orderParentData.getSliderHeaderArrayList().add(Constants.generateSectionTicker(rowCount, sectionKey, childJsonObject));
                                orderParentDataArrayList.add(orderParentData);
                                Constants.isOtherSectionsFound = true;
                            } else if (childJsonObject.getString("type").equals("before_after_slider")) {
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                orderParentData.getSliderHeaderArrayList().add(Constants.generateSectionBeforeAfterSlider(rowCount, sectionKey, childJsonObject));
                                orderParentDataArrayList.add(orderParentData);
                                Constants.isOtherSectionsFound = true;
                            } else if (childJsonObject.getString("type").equals("vertical_slideshow")) {
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                orderParentData.getSliderHeaderArrayList().add(Constants.generateSectionVerticalSlideShow(rowCount, sectionKey, childJsonObject));
                                orderParentDataArrayList.add(orderParentData);
                                Constants.isOtherSectionsFound = true;
                            } else if (childJsonObject.getString("type").equals("youtube_video")) {
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                orderParentData.getSliderHeaderArrayList().add(Constants.generateYoutubeSectionVideo(rowCount, sectionKey, childJsonObject));
                                orderParentDataArrayList.add(orderParentData);
                                Constants.isOtherSectionsFound = true;
                            } else if (childJsonObject.getString("type").equals("instagram_feed")) {
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                // For the Instagram feed, the header is attached, the row is
                                // appended and the list is sorted by row_id before the adapter
                                // is given the list again.
                                Constants.generateInstagramSectionFeed(rowCount, sectionKey, childJsonObject, new SectionResponseListener() {
                                    @Override
                                    public void onResponse(SliderHeader sliderHeader) {
                                        // Unlike the carousel grid, the feed row is appended even
                                        // when the header holds no items.
                                        orderParentData.getSliderHeaderArrayList().add(sliderHeader);
                                        orderParentDataArrayList.add(orderParentData);
                                        try {
                                            for (int i = 0; i < orderParentDataArrayList.size() - 1; i++) {
                                                for (int j = 0; j < orderParentDataArrayList.size() - i - 1; j++) {
                                                    try {
                                                        if (Integer.parseInt(orderParentDataArrayList.get(j).getRow_id()) > Integer.parseInt(orderParentDataArrayList.get(j + 1).getRow_id())) {
                                                            Collections.swap(orderParentDataArrayList, j, j + 1);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        orderAdapter.setData(orderParentDataArrayList);
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            } else if (childJsonObject.getString("type").equals("image_spotlight")) {
                                // Image spotlight and custom text rows do not set
                                // isOtherSectionsFound. A page holding only these sections next to
                                // the orders therefore keeps load-more on scroll.
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                orderParentData.getSliderHeaderArrayList().add(Constants.generateImageSpotlight(rowCount, sectionKey, childJsonObject));
                                orderParentDataArrayList.add(orderParentData);
                            } else if (childJsonObject.getString("type").equals("custom_text")) {
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                orderParentData.getSliderHeaderArrayList().add(Constants.generateCustomText(rowCount, sectionKey, childJsonObject));
                                orderParentDataArrayList.add(orderParentData);
                            } else if (childJsonObject.getString("type").equals("blog_posts")) {
                                OrderParentData orderParentData = new OrderParentData();
                                orderParentData.setRow_id(String.valueOf(rowCount));
                                orderParentData.setRow_name("related");
                                orderParentData.setRow_type(1);
                                orderParentData.sliderHeaderArrayList = new ArrayList<>();
                                // Blog posts follow the same pattern as the Instagram feed: append
                                // the row, sort by row_id, then give the adapter the list again.
                                Constants.generateBlogPosts(rowCount, sectionKey, childJsonObject, new SectionResponseListener() {
                                    @Override
                                    public void onResponse(SliderHeader sliderHeader) {
                                        orderParentData.getSliderHeaderArrayList().add(sliderHeader);
                                        orderParentDataArrayList.add(orderParentData);
                                        try {
                                            for (int i = 0; i < orderParentDataArrayList.size() - 1; i++) {
                                                for (int j = 0; j < orderParentDataArrayList.size() - i - 1; j++) {
                                                    try {
                                                        if (Integer.parseInt(orderParentDataArrayList.get(j).getRow_id()) > Integer.parseInt(orderParentDataArrayList.get(j + 1).getRow_id())) {
                                                            Collections.swap(orderParentDataArrayList, j, j + 1);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        orderAdapter.setData(orderParentDataArrayList);
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            }
                        }
                        // Counted inside the visibility check only, so hidden sections do not use
                        // up a row id, while visible sections of an unknown type still use one.
                        rowCount = rowCount + 1;
                    }
                }
            }
            // Gives the adapter the rows built so far; asynchronous sections call setData again
            // when they arrive. The past tab is then styled as active, matching the past-filtered
            // orders row.
            orderAdapter.setData(orderParentDataArrayList);

            if (!tab_active_color.isEmpty()) {
                orderBinding.pastOrderTv.setTextColor(Color.parseColor(tab_active_color));
                orderBinding.view3.setBackgroundColor(Color.parseColor(tab_active_color));
            }

            if (!tab_inactive_color.isEmpty()) {
                orderBinding.currentOrderTv.setTextColor(Color.parseColor(tab_inactive_color));
                orderBinding.view4.setBackgroundColor(Color.parseColor(tab_inactive_color));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a close request only when a sliding menu exists and is open; otherwise it does
     * nothing.
     */
    private void closeMenu() {
        if (Constants.slidingRootNav != null) {
            if (Constants.slidingRootNav.isMenuOpened()) {
                Event.CloseMenu event = new Event.CloseMenu(true);
                GlobalBus.getBus().post(event);
            }
        }
    }

    /**
     * Starts a fresh, empty rows list and a new adapter on the RecyclerView. It checks once
     * whether the end of the list is already in view, to ask for another page, and installs the
     * scroll listener that drives load-more and pull-to-refresh.
     */
    private void initOrdersParentList() {
        orderParentDataArrayList = new ArrayList<>();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        orderBinding.ordersRv.setLayoutManager(mLayoutManager);
        orderAdapter = new OrderParentAdapter(getActivity(), orderParentDataArrayList, this, OrderFragment.this, this, this);
        orderBinding.ordersRv.setAdapter(orderAdapter);
        int totalCount = mLayoutManager.getItemCount();
        int lastVisible = mLayoutManager.findLastVisibleItemPosition();
        // The end counts as reached when the last visible position plus 5 reaches the item count.
        // Example: 4 items with nothing laid out yet, so findLastVisibleItemPosition is -1: -1 + 5
        // = 4 >= 4, so isLastItem is true.
        int endHasBeenReached = lastVisible + 5;
        boolean isLastItem = false;
        if (endHasBeenReached >= totalCount)
            isLastItem = true;
        // loading is cleared whenever items exist and the end is in view, even when the spinner or
        // section check then skips the request.
        if (totalCount > 0 && isLastItem) {
            Constants.loading = false;
            if (orderBinding.spinnerLoading.getVisibility() == View.GONE && !Constants.isOtherSectionsFound) {
                orderBinding.spinnerLoading.setVisibility(View.VISIBLE);
                orderPresenter.loadMore();
            }
        }
        // A new scroll listener is added each time this method runs. The RecyclerView itself is
        // reused, so earlier listeners are cleared first and only one remains.
        orderBinding.ordersRv.clearOnScrollListeners();
        orderBinding.ordersRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any drag marks the list as moved by the user, which onScrolled needs before it
                // toggles pull-to-refresh.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isUserScrolling = true;
                }
                // All conditions must hold: loading is armed, there are no content sections, the
                // list cannot scroll further down (canScrollVertically(1) is false at the bottom),
                // the scroll has stopped, the spinner is hidden and the user is logged in. loading
                // is cleared first, so later idle events do not ask again until onResponse re-arms
                // it.
                if (Constants.loading) {
                    if (!Constants.isOtherSectionsFound) {
                        if (!recyclerView.canScrollVertically(1)) {
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                Constants.loading = false;
                                if (orderBinding.spinnerLoading.getVisibility() == View.GONE) {
                                    Constants.loading = false;
                                    if (UserHelper.getCurrentUser().getLogin().equals("true")){
                                        orderBinding.spinnerLoading.setVisibility(View.VISIBLE);
                                        // The visible spinner also blocks a second request,
                                        // because the check above needs it hidden; onResponse,
                                        // onHideProgress and onFailure hide it again.
                                        orderPresenter.loadMore();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int scrollPosition = recyclerView.computeVerticalScrollOffset();
                int recyclerViewHeight = recyclerView.computeVerticalScrollExtent();
                // Percent scrolled from the top. Example: offset 300 with range 1300 and extent
                // 700 gives 300 * 100 / 600 = 50, and offset 0 gives 0. When range equals extent,
                // the float division gives NaN or infinity, and the int cast turns NaN into 0.
                int scrollPercent = (int) (((float) scrollPosition * 100) / (recyclerView.computeVerticalScrollRange() - recyclerViewHeight));
                if (isUserScrolling) {
                    if (UserHelper.getCurrentUser().getLogin().equals("true")) {
                        // Scrolling down always disables pull-to-refresh; scrolling up enables it
                        // only at the very top, so the pull gesture does not fight the list's own
                        // scroll.
                        if (dy > 0) {
                            orderBinding.OrderSwipeRefresh.setEnabled(false);
                        } else {
                            if (scrollPercent <= 0)
                                orderBinding.OrderSwipeRefresh.setEnabled(true);
                            else
                                orderBinding.OrderSwipeRefresh.setEnabled(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * A tap while the menu is open only closes the menu. Otherwise the order detail is added over
     * the whole dashboard in R.id.dashboardframe with a back-stack entry.
     */
    @Override
    public void onOrderListener(OrderData orderData, int type) {
        if (Constants.slidingRootNav != null && Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu event = new Event.CloseMenu(true);
            GlobalBus.getBus().post(event);
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).add(R.id.dashboardframe, new OrderDetailFragment(orderData)).addToBackStack(null).commit();
        }
    }

    /**
     * The presenter looks up the order's products and answers through onReorderProductsResponse.
     */
    @Override
    public void onReorder(OrderData orderData, int type) {
        orderPresenter.getProductsFromIds(orderData);
    }

    /**
     * Opens the rate-and-review screen for the tapped order on the activity's dashboard frame.
     */
    @Override
    public void onRateReview(OrderData orderData, int type) {
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).add(R.id.dashboardframe, new RateReviewFragment(orderData)).addToBackStack(null).commit();
    }

    /**
     * Routes taps on the header and the two tabs. The menu card opens or closes the sliding menu
     * through events, and the cart icon and count move to the cart tab. Search opens in the child
     * frame, and each tab restyles itself and refilters the orders rows.
     */
    @Override
    public void onClick(View v) {
        if (v == orderBinding.getRoot()) {
            closeMenu();
        } else if (v == orderBinding.cardView) {
            if (Constants.slidingRootNav != null) {
                if (Constants.slidingRootNav.isMenuOpened()) {
                    Event.CloseMenu event = new Event.CloseMenu(true);
                    GlobalBus.getBus().post(event);
                } else {
                    Event.UpdateLayout event1 = new Event.UpdateLayout(true);
                    GlobalBus.getBus().post(event1);
                }
            } else {
                Event.UpdateLayout event1 = new Event.UpdateLayout(true);
                GlobalBus.getBus().post(event1);
            }
        } else if (v == orderBinding.cartIconIv) {
            // Moves to the tab that Constants.getTabIndex gives for "3"; the CartUpdate that
            // follows refreshes the badges.
            Event.BackAllScreens event = new Event.BackAllScreens(Constants.getTabIndex("3"), false, null);
            GlobalBus.getBus().post(event);
            Event.CartUpdate event2 = new Event.CartUpdate("");
            GlobalBus.getBus().post(event2);
        } else if (v == orderBinding.cartQuantity) {
            Event.BackAllScreens event = new Event.BackAllScreens(Constants.getTabIndex("3"), false, null);
            GlobalBus.getBus().post(event);
            Event.CartUpdate event2 = new Event.CartUpdate("");
            GlobalBus.getBus().post(event2);
        } else if (v == orderBinding.searchViewIv) {
            if (Constants.slidingRootNav.isMenuOpened()) {
                Event.CloseMenu event = new Event.CloseMenu(true);
                GlobalBus.getBus().post(event);
            } else {
                Constants.openSearchScreen(getChildFragmentManager(), R.id.frame, false);
            }
        } else if (v == orderBinding.pastOrderTv) {
            // Default black and grey colours are set first, then replaced by the configured tab
            // colours when present.
            isPastSelected = true;
            orderBinding.pastOrderTv.setTextColor(getActivity().getResources().getColor(R.color.black));
            orderBinding.view3.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
            orderBinding.currentOrderTv.setTextColor(getActivity().getResources().getColor(R.color.border_grey_color));
            orderBinding.view4.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_grey));
            if (!tab_active_color.isEmpty()) {
                orderBinding.pastOrderTv.setTextColor(Color.parseColor(tab_active_color));
                orderBinding.view3.setBackgroundColor(Color.parseColor(tab_active_color));
            }

            if (!tab_inactive_color.isEmpty()) {
                orderBinding.currentOrderTv.setTextColor(Color.parseColor(tab_inactive_color));
                orderBinding.view4.setBackgroundColor(Color.parseColor(tab_inactive_color));
            }

            // Past filter: orders whose status is "Cancelled" or "Completed". Example: statuses
            // Pending, Completed and Cancelled keep the last two.
            filterOrdersArrayList = new ArrayList<>();
            for (OrderData orderData : Constants.getOrderDataArrayList()) {
                if (orderData.getOrder_status().equals("Cancelled") || orderData.getOrder_status().equals("Completed"))
                    filterOrdersArrayList.add(orderData);
            }

            for (int i = 0; i < orderParentDataArrayList.size(); i++) {
                if (orderParentDataArrayList.get(i).getRow_type() == 0 || orderParentDataArrayList.get(i).getRow_type() == 2) {
                    if (filterOrdersArrayList.size() > 0) {
                        orderParentDataArrayList.get(i).setOrderDataArrayList(filterOrdersArrayList);
                        orderParentDataArrayList.get(i).setRow_type(0);
                    } else {
                        orderParentDataArrayList.get(i).setRow_type(2);
                    }
                }
                orderAdapter.notifyItemChanged(i);
            }

            // Stops any running refresh indicator and allows pull-to-refresh only for logged-in
            // users.
            orderBinding.OrderSwipeRefresh.setRefreshing(false);
            if (UserHelper.getCurrentUser().getLogin().equals("true"))
                orderBinding.OrderSwipeRefresh.setEnabled(true);
            else
                orderBinding.OrderSwipeRefresh.setEnabled(false);

        } else if (v == orderBinding.currentOrderTv) {
            isPastSelected = false;
            orderBinding.currentOrderTv.setTextColor(getActivity().getResources().getColor(R.color.black));
            orderBinding.view4.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
            orderBinding.pastOrderTv.setTextColor(getActivity().getResources().getColor(R.color.border_grey_color));
            orderBinding.view3.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_grey));

            if (!tab_active_color.isEmpty()) {
                orderBinding.currentOrderTv.setTextColor(Color.parseColor(tab_active_color));
                orderBinding.view4.setBackgroundColor(Color.parseColor(tab_active_color));
            }

            if (!tab_inactive_color.isEmpty()) {
                orderBinding.pastOrderTv.setTextColor(Color.parseColor(tab_inactive_color));
                orderBinding.view3.setBackgroundColor(Color.parseColor(tab_inactive_color));
            }

            filterOrdersArrayList = new ArrayList<>();
            for (OrderData orderData : Constants.getOrderDataArrayList()) {
                // The current filter is the complement: every status other than Cancelled or
                // Completed.
                if (!(orderData.getOrder_status().equals("Cancelled") || orderData.getOrder_status().equals("Completed")))
                    filterOrdersArrayList.add(orderData);
            }
            for (int i = 0; i < orderParentDataArrayList.size(); i++) {
                if (orderParentDataArrayList.get(i).getRow_type() == 0 || orderParentDataArrayList.get(i).getRow_type() == 2) {
                    if (filterOrdersArrayList.size() > 0) {
                        orderParentDataArrayList.get(i).setOrderDataArrayList(filterOrdersArrayList);
                        orderParentDataArrayList.get(i).setRow_type(0);
                    } else {
                        orderParentDataArrayList.get(i).setRow_type(2);
                    }
                }
                orderAdapter.notifyItemChanged(i);
            }
            orderBinding.OrderSwipeRefresh.setRefreshing(false);
            if (UserHelper.getCurrentUser().getLogin().equals("true"))
                orderBinding.OrderSwipeRefresh.setEnabled(true);
            else
                orderBinding.OrderSwipeRefresh.setEnabled(false);
        }
    }

    @Override
    public void showProgress() {
        showLoadingDialog();
    }

    /**
     * Receives a page of orders. When isMore is false, the cache is replaced by this page;
     * otherwise the page is appended. The selected tab is restyled, the filter rebuilt and the
     * orders rows updated, and the review prompt is checked on a first page only.
     */
    @Override
    public void onResponse(ArrayList<OrderData> orderDataArrayList, boolean isMore, boolean callApi) {
        if (!isMore)
            Constants.orderDataArrayList = null;
        // Example: a first page of 10 then a second of 10 gives 20 cached orders; a refresh with
        // isMore false goes back to the 10 orders of the new page.
        Constants.getOrderDataArrayList().addAll(orderDataArrayList);
        // Re-arms automatic load-more after every page.
        Constants.loading = true;
        filterOrdersArrayList = new ArrayList<>();
        pastOrdersArrayList = new ArrayList<>();
        currentOrdersArrayList = new ArrayList<>();
        loadingDismiss();
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                orderBinding.spinnerLoading.setVisibility(View.GONE);
                // With an empty cache, the filter stays empty and every orders row turns into the
                // type-2 placeholder.
                if (Constants.getOrderDataArrayList().size() > 0) {
                    if (isPastSelected) {
                        orderBinding.pastOrderTv.setTextColor(getActivity().getResources().getColor(R.color.black));
                        orderBinding.view3.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
                        orderBinding.currentOrderTv.setTextColor(getActivity().getResources().getColor(R.color.border_grey_color));
                        orderBinding.view4.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_grey));
                        if (!tab_active_color.isEmpty()) {
                            orderBinding.pastOrderTv.setTextColor(Color.parseColor(tab_active_color));
                            orderBinding.view3.setBackgroundColor(Color.parseColor(tab_active_color));
                        }

                        if (!tab_inactive_color.isEmpty()) {
                            orderBinding.currentOrderTv.setTextColor(Color.parseColor(tab_inactive_color));
                            orderBinding.view4.setBackgroundColor(Color.parseColor(tab_inactive_color));
                        }

                        for (OrderData orderData : Constants.getOrderDataArrayList()) {
                            if (orderData.getOrder_status().equals("Cancelled") || orderData.getOrder_status().equals("Completed"))
                                filterOrdersArrayList.add(orderData);
                        }
                    } else {
                        orderBinding.currentOrderTv.setTextColor(getActivity().getResources().getColor(R.color.black));
                        orderBinding.view4.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
                        orderBinding.pastOrderTv.setTextColor(getActivity().getResources().getColor(R.color.border_grey_color));
                        orderBinding.view3.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_grey));
                        if (!tab_active_color.isEmpty()) {
                            orderBinding.currentOrderTv.setTextColor(Color.parseColor(tab_active_color));
                            orderBinding.view4.setBackgroundColor(Color.parseColor(tab_active_color));
                        }

                        if (!tab_inactive_color.isEmpty()) {
                            orderBinding.pastOrderTv.setTextColor(Color.parseColor(tab_inactive_color));
                            orderBinding.view3.setBackgroundColor(Color.parseColor(tab_inactive_color));
                        }
                        for (OrderData orderData : Constants.getOrderDataArrayList()) {
                            if (!(orderData.getOrder_status().equals("Cancelled") || orderData.getOrder_status().equals("Completed")))
                                filterOrdersArrayList.add(orderData);
                        }
                    }
                    // The review prompt is checked only for a first page that produced orders in
                    // the selected tab.
                    if (filterOrdersArrayList.size() > 0) {
                        if (!isMore)
                            showOrderRateReviewScreen();
                    }
                }
                // Type-0 and type-2 rows take the new filter; every row is notified afterwards.
                for (int i = 0; i < orderParentDataArrayList.size(); i++) {
                    if (orderParentDataArrayList.get(i).getRow_type() == 0 || orderParentDataArrayList.get(i).getRow_type() == 2) {
                        if (filterOrdersArrayList.size() > 0) {
                            orderParentDataArrayList.get(i).setOrderDataArrayList(filterOrdersArrayList);
                            orderParentDataArrayList.get(i).setRow_type(0);
                            // callApi is stored on the orders row as its load-more flag, and
                            // onOrderParentLoadMore answers when that row asks for more.
                            orderParentDataArrayList.get(i).setLoadMore(callApi);
                        } else {
                            orderParentDataArrayList.get(i).setRow_type(2);
                        }
                    }
                    orderAdapter.notifyItemChanged(i);
                }
                orderBinding.ordersRv.setVisibility(View.VISIBLE);
                orderBinding.OrderSwipeRefresh.setRefreshing(false); // Disables the refresh icon
                if (UserHelper.getCurrentUser().getLogin().equals("true"))
                    orderBinding.OrderSwipeRefresh.setEnabled(true);
                else
                    orderBinding.OrderSwipeRefresh.setEnabled(false);
            });
        }
    }

    /**
     * Reorder: the whole cart is cleared and refilled from the order's products, then the badge is
     * refreshed and the app moves to the cart tab. Each product is copied into a new CartData.
     * Option headers, options, custom attributes and their options are rebuilt as new objects,
     * while images, videos, tags, variants, meta fields and collections are passed to the setters
     * as they are.
     */
    @Override
    public void onReorderProductsResponse(OrderData orderData, ArrayList<ProductData> productDataArrayList) {
        Constants.getCartDataArrayList().clear();
        for (ProductData productData : productDataArrayList) {
            CartData cartData = new CartData();
            cartData.setOriginal_id(productData.getOriginal_id());
            cartData.setProduct_id(productData.getProduct_id());
            cartData.setProduct_name(productData.getProduct_name());
            cartData.setProduct_desc(productData.getProduct_desc());
            cartData.setProduct_image(productData.getProduct_image());
            // The product quantity string from the order is parsed to an int and becomes the cart
            // quantity.
            cartData.setProductQuantity(Integer.parseInt(productData.getProductQuantity()));
            cartData.setRating(productData.getRating());
            cartData.setProductType(productData.getProductType());
            cartData.setVendor(productData.getVendor());
            cartData.setAvailableForSale(productData.getAvailableForSale());
            cartData.setDiscount(productData.isDiscount());
            cartData.setNewProduct(productData.isNewProduct());
            cartData.setVariantAvailable(productData.isVariantAvailable());
            cartData.setCustomizedAttribute(productData.isCustomizedAttribute());
            cartData.setDiscountPrice(productData.getDiscountPrice());
            cartData.setDelivery_label(productData.getDelivery_label());
            cartData.setDelivery_count(productData.getDelivery_count());
            // The cart's product price takes the discount price, while the total starts from the
            // original price parsed as a float.
            cartData.setProductPrice(productData.getDiscountPrice());
            cartData.setOriginalPrice(productData.getOriginalPrice());
            cartData.setTotalPrice(Float.parseFloat(productData.getOriginalPrice()));
            cartData.setExtraPrice(productData.getExtraPrice());
            cartData.setProductMaxLimit(productData.getProductMaxLimit());
            cartData.setProductMinLimit(productData.getProductMinLimit());
            cartData.setMinimumLimitedQty(productData.getMinimumLimitedQty());
            VariantData variantData = new VariantData();
            variantData.setOriginalId(productData.getSelectVariant().getOriginalId());
            variantData.setVariantId(productData.getSelectVariant().getVariantId());
            variantData.setTitle(productData.getSelectVariant().getTitle());
            variantData.setSku(productData.getSelectVariant().getSku());
            variantData.setWeight(productData.getSelectVariant().getWeight());
            variantData.setWeightUnit(productData.getSelectVariant().getWeightUnit());
            variantData.setPrice(productData.getSelectVariant().getPrice());
            variantData.setCompareAtPrice(productData.getSelectVariant().getCompareAtPrice());
            variantData.setVariantMaxLimit(productData.getSelectVariant().getVariantMaxLimit());
            variantData.setVariantMinLimit(productData.getSelectVariant().getVariantMinLimit());
            variantData.setMinimumLimitedQty(productData.getSelectVariant().getMinimumLimitedQty());
            variantData.setImageId(productData.getSelectVariant().getImageId());
            variantData.setVariantImage(productData.getSelectVariant().getVariantImage());
            variantData.setAvailableForSale(productData.getSelectVariant().getAvailableForSale());
            variantData.setAvailable(productData.getSelectVariant().getAvailable());
            variantData.setQuantityAvailable(productData.getSelectVariant().getQuantityAvailable());
            variantData.setCurrentlyNotInStock(productData.getSelectVariant().getCurrentlyNotInStock());
            variantData.setStoreAvailabilityDataArrayList(productData.getSelectVariant().getStoreAvailabilityDataArrayList());
            variantData.setMetaFieldDataArrayList(productData.getSelectVariant().getMetaFieldDataArrayList());
            variantData.setCustomAttributesDataArrayList(productData.getSelectVariant().getCustomAttributesDataArrayList());
            // Select options are copied into new objects, so the cart's variant does not share
            // them with the product's selected variant.
            variantData.selectOptionsArrayList = new ArrayList<>();
            for (SelectOptions selectOptions : productData.getSelectVariant().getSelectOptionsArrayList()) {
                SelectOptions options = new SelectOptions();
                options.setName(selectOptions.getName());
                options.setValue(selectOptions.getValue());
                variantData.selectOptionsArrayList.add(options);
            }
            cartData.setSelectVariant(variantData);
            cartData.setImageDataArrayList(productData.getImageDataArrayList());
            cartData.setVideoDataArrayList(productData.getVideoDataArrayList());
            cartData.setTagDataArrayList(productData.getTagDataArrayList());
            cartData.setVariantDataArrayList(productData.getVariantDataArrayList());
            cartData.setMetaFieldDataArrayList(productData.getMetaFieldDataArrayList());

            cartData.setOriginalCollectionsList(productData.getOriginalCollectionsList());
            cartData.setCollectionsArrayList(productData.getCollectionsArrayList());
            // Option headers and their options are copied one by one, keeping the last selection
            // and the selected, available and sold flags.
            cartData.optionHeaderArrayList = new ArrayList<>();
            for (OptionHeader optionHeader : productData.getOptionHeaderArrayList()) {
                OptionHeader optionHeader1 = new OptionHeader();
                optionHeader1.setHeader_id(optionHeader.getHeader_id());
                optionHeader1.setHeaderName(optionHeader.getHeaderName());
                optionHeader1.setType(optionHeader.getType());
                optionHeader1.setLastSelection(optionHeader.getLastSelection());
                optionHeader1.optionDataArrayList = new ArrayList<>();
                for (OptionData optionData : optionHeader.getOptionDataArrayList()) {
                    OptionData optionData1 = new OptionData();
                    optionData1.setId(optionData.getId());
                    optionData1.setName(optionData.getName());
                    optionData1.setHeader_name(optionData.getHeader_name());
                    optionData1.setSelected(optionData.isSelected());
                    optionData1.setAvailable(optionData.isAvailable());
                    optionData1.setSold(optionData.isSold());
                    optionHeader1.optionDataArrayList.add(optionData1);
                }
                cartData.optionHeaderArrayList.add(optionHeader1);
            }

            // Custom attributes and their option lists are copied field by field, including saved
            // values and selection limits.
            cartData.customAttributesDataArrayList = new ArrayList<>();
            for (CustomAttributesData customAttributesData : productData.getCustomAttributesDataArrayList()) {
                CustomAttributesData customAttributesData1 = new CustomAttributesData();
                customAttributesData1.setAddon_type(customAttributesData.getAddon_type());
                customAttributesData1.setParent_id(customAttributesData.getParent_id());
                customAttributesData1.setCustom_id(customAttributesData.getCustom_id());
                customAttributesData1.setId(customAttributesData.getId());
                customAttributesData1.setAttribute(customAttributesData.getAttribute());
                customAttributesData1.setSavedValue(customAttributesData.getSavedValue());
                customAttributesData1.setMax_selection(customAttributesData.getMax_selection());
                customAttributesData1.setMin_selection(customAttributesData.getMin_selection());
                customAttributesData1.setIs_required(customAttributesData.getIs_required());
                customAttributesData1.setSelectionList(customAttributesData.getSelectionList());
                customAttributesData1.setMulti_select(customAttributesData.getMulti_select());
                customAttributesData1.setCell_type(customAttributesData.getCell_type());
                customAttributesData1.setAttribute_field_type(customAttributesData.getAttribute_field_type());
                customAttributesData1.setMin_allowed_number(customAttributesData.getMin_allowed_number());
                customAttributesData1.setMax_allowed_number(customAttributesData.getMax_allowed_number());
                customAttributesData1.setDecimal_allowed(customAttributesData.getDecimal_allowed());
                customAttributesData1.setType(customAttributesData.getType());
                customAttributesData1.setAttribute_label(customAttributesData.getAttribute_label());
                customAttributesData1.attributesOptionDataArrayList = new ArrayList<>();
                for (AttributesOptionData attributesOptionData : customAttributesData.getAttributesOptionDataArrayList()) {
                    AttributesOptionData attributesOptionData1 = new AttributesOptionData();
                    attributesOptionData1.setParent_id(attributesOptionData.getParent_id());
                    attributesOptionData1.setChained(attributesOptionData.getChained());
                    attributesOptionData1.setAdditional_charge(attributesOptionData.getAdditional_charge());
                    attributesOptionData1.setId(attributesOptionData.getId());
                    attributesOptionData1.setSelected(attributesOptionData.isSelected());
                    attributesOptionData1.setLabel(attributesOptionData.getLabel());
                    customAttributesData1.getAttributesOptionDataArrayList().add(attributesOptionData1);
                }
                cartData.getCustomAttributesDataArrayList().add(customAttributesData1);
            }
            // The add-on type is copied only when the product has custom attributes.
            if (productData.getCustomAttributesDataArrayList().size() > 0) {
                cartData.setAddon_type(productData.getAddon_type());
            }
            // Inserting at index 0 reverses the order: products A then B leave the cart as B, A.
            Constants.getCartDataArrayList().add(0, cartData);
        }

        Event.CartUpdate event2 = new Event.CartUpdate("");
        GlobalBus.getBus().post(event2);
        Event.BackAllScreens event = new Event.BackAllScreens(Constants.getTabIndex("3"), false, null);
        GlobalBus.getBus().post(event);
    }

    /**
     * The orders row asked for more orders: a dialog covers the screen while the presenter fetches
     * the next page.
     */
    @Override
    public void onOrderParentLoadMore(OrderParentData orderParentData, int position) {
        showLoadingDialog();
        orderPresenter.loadMore();
    }

    /**
     * Opens the rate-and-review screen for the first order in the selected tab that needs one. It
     * runs only for logged-in users, at most once per fragment instance, and only when
     * order_reviews_mandatory is "Yes". The order must have no review, match the configured
     * fulfilment rule and be at least order_reviews_delay days old.
     */
    public void showOrderRateReviewScreen() {
        try {
            // Dates are compared as whole days in dd-MMM-yyyy. MMM is read in the default locale,
            // so order_date must use that locale's month names; a date that does not parse ends
            // the whole scan through the ParseException catch.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            String rate_review_settings = "";
            if (!Constants.app_json.isNull("order_reviews_settings")) {
                rate_review_settings = Constants.app_json.getString("order_reviews_settings");
            }
            int rate_review_delay = 0;
            if (!Constants.app_json.isNull("order_reviews_delay")) {
                rate_review_delay = Integer.parseInt(Constants.app_json.getString("order_reviews_delay"));
            }
            String order_reviews_mandatory = "";
            if (!Constants.app_json.isNull("order_reviews_mandatory")) {
                order_reviews_mandatory = Constants.app_json.getString("order_reviews_mandatory");
            }
            if (UserHelper.getCurrentUser().getLogin().equals("true")) {
                if (!isReviewShow) {
                    if (order_reviews_mandatory.equals("Yes")) {
                        for (OrderData orderData : filterOrdersArrayList) {
                            if (!orderData.isReviewAdded()) {
                                Date currentDate = new Date();
                                Date orderDate = new Date();
                                // Formatting and then parsing the current time drops the time of
                                // day, so both dates fall at midnight.
                                currentDate = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
                                orderDate = sdf.parse(orderData.getOrder_date());
                                long difference = currentDate.getTime() - orderDate.getTime();
                                // Example: an order placed three days before today differs by 3 *
                                // 86400000 ms, giving dayCount 3; with a delay of 3, the screen
                                // opens.
                                long dayCount = difference / (24 * 60 * 60 * 1000);
                                // "paid_fullfilled" needs fulfilment status "PAID", and
                                // "fullfilled" needs "FULFILLED"; any other setting opens nothing.
                                if (rate_review_settings.equals("paid_fullfilled")) {
                                    if (orderData.getFulfillment_status().equals("PAID")) {
                                        if (dayCount >= rate_review_delay) {
                                            isReviewShow = true;
                                            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).add(R.id.dashboardframe, new RateReviewFragment(orderData)).addToBackStack(null).commit();
                                            break;
                                        }
                                    }
                                } else if (rate_review_settings.equals("fullfilled")) {
                                    if (orderData.getFulfillment_status().equals("FULFILLED")) {
                                        if (dayCount >= rate_review_delay) {
                                            isReviewShow = true;
                                            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).add(R.id.dashboardframe, new RateReviewFragment(orderData)).addToBackStack(null).commit();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides both the inline spinner and the loading dialog on the UI thread.
     */
    @Override
    public void onHideProgress() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    orderBinding.spinnerLoading.setVisibility(View.GONE);
                    loadingDismiss();
                }
            });
        }
    }

    /**
     * Ends every loading indicator and shows the presenter's message in an error dialog.
     */
    @Override
    public void onFailure(String error_msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                loadingDismiss();
                orderBinding.spinnerLoading.setVisibility(View.GONE);
                errorDialog("Error", error_msg);
                orderBinding.OrderSwipeRefresh.setRefreshing(false); // Disables the refresh icon
            });
        }
    }

    /**
     * A header tap here only closes an open menu.
     */
    @Override
    public void onHeaderClick(SliderHeader sliderHeader, int position) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu event = new Event.CloseMenu(true);
            GlobalBus.getBus().post(event);
        }
    }

    /**
     * Routes a banner tap by its type. Link types become a UrlContent event carrying
     * web_identifier in the field for that type, and products open the detail screen. Collection,
     * tag and vendor open the product list through Constants.sliderHeader. app_page posts
     * DashToHome for this screen, which this fragment handles itself, and unknown types only leave
     * a blank header.
     */
    @Override
    public void onBannerClick(SliderHeader sliderHeader, BannerData bannerData, int position) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu event = new Event.CloseMenu(true);
            GlobalBus.getBus().post(event);
        } else {
            // The shared header is replaced before the switch, so a branch never sees values left
            // by an earlier tap.
            Constants.sliderHeader = new SliderHeader();
            switch (bannerData.getType()) {
                case "url":
                    SuperCategoryData superCategoryData = new SuperCategoryData();
                    superCategoryData.setType(bannerData.getType());
                    superCategoryData.setUrl(bannerData.getWeb_identifier());
                    Event.UrlContent urlContent = new Event.UrlContent(superCategoryData);
                    GlobalBus.getBus().post(urlContent);
                    break;
                case "store_page":
                    SuperCategoryData superCategoryData2 = new SuperCategoryData();
                    superCategoryData2.setType(bannerData.getType());
                    superCategoryData2.setStore_page(bannerData.getWeb_identifier());
                    Event.UrlContent urlContent2 = new Event.UrlContent(superCategoryData2);
                    GlobalBus.getBus().post(urlContent2);
                    break;
                case "policy":
                    SuperCategoryData superCategoryData1 = new SuperCategoryData();
                    superCategoryData1.setType(bannerData.getType());
                    superCategoryData1.setPolicy_type(bannerData.getWeb_identifier());
                    Event.UrlContent event = new Event.UrlContent(superCategoryData1);
                    GlobalBus.getBus().post(event);
                    break;
                case "product":
                    openProductDetail(null, bannerData.getBase_id(), "cart", "");
                    break;
                case "collection":
                    // Collections use the default collection sort and the banner's product type;
                    // tag and vendor listings use relevance sort with the banner's base id as the
                    // value.
                    Constants.sliderHeader.setHeader_name(bannerData.getPage_title());
                    Constants.sliderHeader.setStatus("category");
                    Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT));
                    Constants.sliderHeader.setHeader_id(bannerData.getBase_id());
                    Constants.sliderHeader.setProduct_type(bannerData.getProduct_type());
                    onDashboardItemClick();
                    break;
                case "tag":
                    Constants.sliderHeader.setHeader_name(bannerData.getPage_title());
                    Constants.sliderHeader.setStatus(bannerData.getType());
                    Constants.sliderHeader.setValue(bannerData.getBase_id());
                    Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductSortKeys.RELEVANCE));
                    onDashboardItemClick();
                    break;
                case "vendor":
                    Constants.sliderHeader.setHeader_name(bannerData.getPage_title());
                    Constants.sliderHeader.setStatus(bannerData.getType());
                    Constants.sliderHeader.setValue(bannerData.getBase_id());
                    Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductSortKeys.RELEVANCE));
                    onDashboardItemClick();
                    break;
                case "app_page":
                    SuperCategoryData superCategoryData3 = new SuperCategoryData();
                    superCategoryData3.setCategory_id(bannerData.getBase_id());
                    superCategoryData3.setCategory_name(bannerData.getPage_title());
                    superCategoryData3.setInner_identifier(bannerData.getInner_page_identifier());
                    // display_category_page "1" makes the DashToHome handler look the page up in
                    // the app JSON.
                    superCategoryData3.setDisplay_category_page("1");
                    Event.DashToHome event2 = new Event.DashToHome(superCategoryData3, "Orders");
                    GlobalBus.getBus().post(event2);
                    break;
            }
        }
    }

    /**
     * Same routing as onBannerClick for a category inside a header, reading the category id and
     * name; an empty category name falls back to the page title.
     */
    @Override
    public void onHeaderCategoryClick(SliderHeader sliderHeader, SuperCategoryData superCategoryData, int position) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu event = new Event.CloseMenu(true);
            GlobalBus.getBus().post(event);
        } else {
            Constants.sliderHeader = new SliderHeader();
            switch (superCategoryData.getType()) {
                case "url":
                    SuperCategoryData superCategoryData2 = new SuperCategoryData();
                    superCategoryData2.setType(superCategoryData.getType());
                    superCategoryData2.setUrl(superCategoryData.getWeb_identifier());
                    Event.UrlContent urlContent = new Event.UrlContent(superCategoryData2);
                    GlobalBus.getBus().post(urlContent);
                    break;
                case "store_page":
                    SuperCategoryData superCategoryData3 = new SuperCategoryData();
                    superCategoryData3.setType(superCategoryData.getType());
                    superCategoryData3.setStore_page(superCategoryData.getWeb_identifier());
                    Event.UrlContent urlContent2 = new Event.UrlContent(superCategoryData3);
                    GlobalBus.getBus().post(urlContent2);
                    break;
                case "policy":
                    SuperCategoryData superCategoryData1 = new SuperCategoryData();
                    superCategoryData1.setType(superCategoryData.getType());
                    superCategoryData1.setPolicy_type(superCategoryData.getWeb_identifier());
                    Event.UrlContent event = new Event.UrlContent(superCategoryData1);
                    GlobalBus.getBus().post(event);
                    break;
                case "product":
                    openProductDetail(null, superCategoryData.getCategory_id(), "cart", "");
                    break;
                case "collection":
                    Constants.sliderHeader.setHeader_name(superCategoryData.getCategory_name());
                    if (superCategoryData.getCategory_name().isEmpty())
                        Constants.sliderHeader.setHeader_name(superCategoryData.getPage_title());
                    Constants.sliderHeader.setStatus("category");
                    Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT));
                    Constants.sliderHeader.setHeader_id(superCategoryData.getCategory_id());
                    Constants.sliderHeader.setProduct_type(superCategoryData.getProductType());
                    Constants.sliderHeader.setValue("category");
                    Constants.sliderHeader.setShow_categorization(sliderHeader.getShow_categorization());
                    Constants.sliderHeader.setBlock_type(sliderHeader.getBlock_type());

                    // Only a shop_by block with show_categorization "1" copies its category list
                    // to the product list, with each entry's type taken from its tag.
                    if (sliderHeader.getBlock_type().equals("shop_by") && sliderHeader.getShow_categorization().equals("1")) {
                        Constants.sliderHeader.categoryDataArrayList = new ArrayList<>();
                        for (SuperCategoryData categoryData : sliderHeader.getCategoryDataArrayList()) {
                            SuperCategoryData categoryData1 = new SuperCategoryData();
                            categoryData1.setCategory_id(categoryData.getCategory_id());
                            categoryData1.setCategory_name(categoryData.getCategory_name());
                            categoryData1.setType(categoryData.getTag());
                            Constants.sliderHeader.categoryDataArrayList.add(categoryData1);
                        }
                    }
                    onDashboardItemClick();
                    break;
                case "tag":
                    Constants.sliderHeader.setHeader_name(superCategoryData.getCategory_name());
                    if (superCategoryData.getCategory_name().isEmpty())
                        Constants.sliderHeader.setHeader_name(superCategoryData.getPage_title());
                    Constants.sliderHeader.setStatus(superCategoryData.getType());
                    Constants.sliderHeader.setValue(superCategoryData.getCategory_id());
                    Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductSortKeys.RELEVANCE));
                    onDashboardItemClick();
                    break;
                case "vendor":
                    Constants.sliderHeader.setHeader_name(superCategoryData.getCategory_name());
                    if (superCategoryData.getCategory_name().isEmpty())
                        Constants.sliderHeader.setHeader_name(superCategoryData.getPage_title());
                    Constants.sliderHeader.setStatus(superCategoryData.getType());
                    Constants.sliderHeader.setValue(superCategoryData.getCategory_id());
                    Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductSortKeys.RELEVANCE));
                    onDashboardItemClick();
                    break;
                case "app_page":
                    SuperCategoryData superCategoryData4 = new SuperCategoryData();
                    superCategoryData4.setCategory_id(superCategoryData.getCategory_id());
                    superCategoryData4.setCategory_name(superCategoryData.getPage_title());
                    superCategoryData4.setInner_identifier(superCategoryData.getInner_identifier());
                    superCategoryData4.setDisplay_category_page("1");
                    Event.DashToHome event2 = new Event.DashToHome(superCategoryData4, "Orders");
                    GlobalBus.getBus().post(event2);
                    break;
            }
        }
    }

    /**
     * Adds the detail screen chosen by Constants.app_product_page to the child frame:
     * product_page_1, _2 and _3 map to three fragments, and any other value opens nothing. Callers
     * pass either productData or a product id. handle is used only by the third design, and tag
     * names the back-stack entry.
     */
    public void openProductDetail(ProductData productData, String product_id, String tag, String handle) {
        if (Constants.app_product_page.equals("product_page_1")) {
            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).add(R.id.frame, new ProductDetailFragment(false, productData, false, product_id)).addToBackStack(tag).commit();
        } else if (Constants.app_product_page.equals("product_page_2")) {
            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).add(R.id.frame, new ProductPageOneFragment(false, productData, false, product_id)).addToBackStack(tag).commit();
        } else if (Constants.app_product_page.equals("product_page_3")) {
            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).add(R.id.frame, new ProductPageTwoFragment(false, productData, false, product_id, handle)).addToBackStack(tag).commit();
        }
    }

    /**
     * Opens the full product list for a header. Its title, sort, collection, product type, list
     * type, card settings, products and filters are copied to Constants.sliderHeader, together
     * with every category from the global category list.
     */
    @Override
    public void onAllProductsClick(SliderHeader sliderHeader, int position) {
        Constants.sliderHeader = new SliderHeader();
        Constants.sliderHeader.setHeader_name(sliderHeader.getPage_title());
        Constants.sliderHeader.setSortKey(sliderHeader.getSortKey());
        Constants.sliderHeader.setStatus("category");
        Constants.sliderHeader.setValue("category");
        Constants.sliderHeader.setHeader_id(sliderHeader.getCategory_id());
        Constants.sliderHeader.setProduct_type(sliderHeader.getProduct_type());
        Constants.sliderHeader.setList_type(sliderHeader.getList_type());
        Constants.sliderHeader.setCard_template_settings(sliderHeader.getCard_template_settings());
        Constants.sliderHeader.setSliderDataArrayList(sliderHeader.getSliderDataArrayList());
        Constants.sliderHeader.setFilterDataArrayList(sliderHeader.getFilterDataArrayList());
        Constants.sliderHeader.categoryDataArrayList = new ArrayList<>();
        for (SuperCategoryData superCategoryData : Constants.getSuperCategoryDataArrayList()) {
            SuperCategoryData superCategoryData1 = new SuperCategoryData();
            superCategoryData1.setCategory_id(superCategoryData.getCategory_id());
            superCategoryData1.setCategory_name(superCategoryData.getCategory_name());
            superCategoryData1.setType(superCategoryData.getTag());
            Constants.sliderHeader.categoryDataArrayList.add(superCategoryData1);
        }
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).add(R.id.frame, new ProductFragment(true, true), "Product").addToBackStack(null).commit();
    }

    /**
     * The video opens over the dashboard without the custom animations the other screens use.
     */
    @Override
    public void onVideoClick(VideoData videoData, int position) {
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.dashboardframe, new VideoFragment(videoData)).addToBackStack(null).commit();
    }

    /**
     * Routes a ticker tap. Login tickers open the login screen for auth design "1" and the auth
     * screen otherwise. Information tickers follow their link type as banners do, and update
     * tickers open the store listing for this app's package.
     */
    @Override
    public void onTickerClick(SliderHeader sliderHeader, AnnouncementData announcementData, int position) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu event = new Event.CloseMenu(true);
            GlobalBus.getBus().post(event);
        } else {
            if (announcementData.getType().equals("login_ticker")) {
                if (Constants.auth_design.equals("1"))
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).add(R.id.dashboardframe, new LoginFragment(false, false, true)).addToBackStack(null).commit();
                else
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).add(R.id.dashboardframe, new AuthFragment(false, false, true, 0)).addToBackStack(null).commit();
            } else if (announcementData.getType().equals("information_ticker")) {
                Constants.sliderHeader = new SliderHeader();
                switch (announcementData.getLink_type()) {
                    case "url":
                        SuperCategoryData superCategoryData = new SuperCategoryData();
                        superCategoryData.setType(announcementData.getLink_type());
                        superCategoryData.setUrl(announcementData.getWeb_identifier());
                        Event.UrlContent urlContent = new Event.UrlContent(superCategoryData);
                        GlobalBus.getBus().post(urlContent);
                        break;
                    case "store_page":
                        SuperCategoryData superCategoryData2 = new SuperCategoryData();
                        superCategoryData2.setType(announcementData.getLink_type());
                        superCategoryData2.setStore_page(announcementData.getWeb_identifier());
                        Event.UrlContent urlContent2 = new Event.UrlContent(superCategoryData2);
                        GlobalBus.getBus().post(urlContent2);
                        break;
                    case "policy":
                        SuperCategoryData superCategoryData1 = new SuperCategoryData();
                        superCategoryData1.setType(announcementData.getLink_type());
                        superCategoryData1.setPolicy_type(announcementData.getWeb_identifier());
                        Event.UrlContent event = new Event.UrlContent(superCategoryData1);
                        GlobalBus.getBus().post(event);
                        break;
                    case "product":
                        openProductDetail(null, announcementData.getLink_id(), "cart", "");
                        break;
                    case "collection":
                        Constants.sliderHeader.setHeader_name(announcementData.getPage_title());
                        Constants.sliderHeader.setStatus("category");
                        Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT));
                        Constants.sliderHeader.setHeader_id(announcementData.getLink_id());
                        Constants.sliderHeader.setProduct_type("");
                        Constants.sliderHeader.setValue("category");
                        onDashboardItemClick();
                        break;
                    case "tag":
                    // Tag and vendor share one branch: the link type becomes the status and the
                    // link id the value.
                    case "vendor":
                        Constants.sliderHeader.setHeader_name(announcementData.getPage_title());
                        Constants.sliderHeader.setStatus(announcementData.getLink_type());
                        Constants.sliderHeader.setValue(announcementData.getLink_id());
                        Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductSortKeys.RELEVANCE));
                        onDashboardItemClick();
                        break;
                    case "app_page":
                        SuperCategoryData superCategoryData3 = new SuperCategoryData();
                        superCategoryData3.setCategory_id(announcementData.getLink_id());
                        superCategoryData3.setCategory_name(announcementData.getPage_title());
                        superCategoryData3.setInner_identifier(announcementData.getLink_identifier());
                        superCategoryData3.setDisplay_category_page("1");
                        Event.DashToHome event2 = new Event.DashToHome(superCategoryData3, "Orders");
                        GlobalBus.getBus().post(event2);
                        break;
                }
            } else if (announcementData.getType().equals("update_app_ticker")) {
                String packageName = Constants.package_name;
                try {
                    // The web store address is tried first; if no activity can handle it, the
                    // market scheme is tried instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                }
            }
        }
    }

    @Override
    public void onNextScrollBlock(int position, String which) {
        if (which.equals("top")) {
            // A neighbouring block is scrolled to only when one exists in the requested
            // direction.
            if (position > 0)
                orderBinding.ordersRv.scrollToPosition(position - 1);
        } else if (which.equals("bottom")) {
            // Example: with 3 rows, position 1 scrolls to 2, while position 2, the last row, does
            // nothing.
            if (position >= 0 && position < orderParentDataArrayList.size() - 1)
                orderBinding.ordersRv.scrollToPosition(position + 1);
        }
    }

    /**
     * Opens a feed post's permalink, pinned to the Instagram app's package; when no activity of
     * that package handles it, the same link goes to any app that can.
     */
    @Override
    public void onInstagramFeedClick(SliderHeader sliderHeader, InstagramFeed instagramFeed, int position) {
        Uri uri = Uri.parse(instagramFeed.getPermalink());
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.instagram.android");
        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            Intent likeIngIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagramFeed.getPermalink()));
            startActivity(likeIngIntent);
        }
    }

    @Override
    public void onBlogViewAllClick(SliderHeader sliderHeader, int position) {
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).add(R.id.frame, new BlogArticleFragment(sliderHeader)).addToBackStack(null).commit();
    }

    @Override
    public void onBlogClick(SliderHeader sliderHeader, BlogArticle blogArticle, int position) {
        showWebView(blogArticle);
    }

    /**
     * Shows a blog article's HTML in a full-screen dialog. Header colours come from the header
     * appearance settings and are then overridden by app_colors.header when present. The loading
     * dialog is shown while the page loads and dismissed when it finishes or the dialog closes.
     */
    private void showWebView(BlogArticle webDetailData) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = new Dialog(getActivity());
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.content_dialog, null);
                    dialog.setContentView(view);
                    dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                    ConstraintLayout secondConstraint = view.findViewById(R.id.secondConstraint);
                    ImageView exit_dialog_btn = view.findViewById(R.id.exit_dialog_btn);
                    exit_dialog_btn.setColorFilter(getActivity().getResources().getColor(R.color.white));
                    TextView dialog_title = view.findViewById(R.id.dialog_title);
                    NestedScrollView nestedScrollView = view.findViewById(R.id.nestedScrollView);
                    WebView webView = view.findViewById(R.id.webView);
                    dialog_title.setText(webDetailData.getTitle());

                    try {
                        if (Constants.app_header_appearance != null) {
                            secondConstraint.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                            dialog_title.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                            exit_dialog_btn.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
                        }
                        // The app_colors header is applied only when the key exists and is not
                        // null; its colours replace those set from the header appearance just
                        // above.
                        if (Constants.app_colors.has("header") && !Constants.app_colors.isNull("header")) {
                            secondConstraint.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                            dialog_title.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    webView.setWebViewClient(new WebViewClient() {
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
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setVisibility(View.VISIBLE);
                    // The web view takes the place of the scroll view's content in this dialog
                    // layout.
                    nestedScrollView.setVisibility(View.INVISIBLE);
                    // The article HTML is loaded as inline data with an empty base URL, as UTF-8
                    // text/html.
                    webView.loadDataWithBaseURL("", webDetailData.getContentHtml(), "text/html", "utf-8", "");

                    exit_dialog_btn.setOnClickListener(v -> {
                        dialog.dismiss();
                    });

                    // Closing the dialog mid-load would leave up the loading dialog opened by
                    // onPageStarted; this listener dismisses it.
                    dialog.setOnDismissListener(dialogInterface -> {
                        loadingDismiss();
                    });

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int height = displaymetrics.heightPixels;
                    int width = displaymetrics.widthPixels;
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    // The dialog fills the screen and enters with the leftAnimation style.
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    lp.windowAnimations = R.style.leftAnimation;
                    dialog.getWindow().setAttributes(lp);
                    dialog.show();
                }
            });

        }
    }

    /**
     * Product cell tap: the menu is closed if open; otherwise the detail opens, except for a cell
     * named "View All".
     */
    @Override
    public void onProduct(ImageView view, ProductData productData, int position) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu event = new Event.CloseMenu(true);
            GlobalBus.getBus().post(event);
        } else {
            if (!productData.getProduct_name().equals("View All"))
                openProductDetail(productData, "", "cart", "");
        }
    }

    /**
     * Posts the call-for-price mechanism and number from the product template settings. Nothing is
     * posted when the product has no call-for-price flag, there is no template, or a key is
     * missing.
     */
    @Override
    public void onCallPrice(ProductData productData, int position) {
        if (productData.isCallForPriceFound()) {
            if (Constants.product_template != null) {
                try {
                    JSONObject productSettings = Constants.product_template.getJSONObject("settings");
                    String type = productSettings.getString("call_for_price_mechanism");
                    String phone = productSettings.getString("call_for_price_number");
                    Event.CallForPrice event = new Event.CallForPrice(type, phone);
                    GlobalBus.getBus().post(event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAllCategoriesClick(SliderHeader sliderHeader, int position) {

    }

    /**
     * Add button on a product cell; the scroll position is saved first. With the menu open, the
     * tap closes it. Otherwise call-for-price products post the call event, and products with
     * variants or custom attributes open the detail screen so a choice can be made. Plain products
     * post a cart API request whose response returns to the CartAPI handler in this class.
     */
    @Override
    public void onAdd(ImageView imageView, ProductData productData, int slidePosition, int position) {
        Constants.scrollPosition = slidePosition;
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu event = new Event.CloseMenu(true);
            GlobalBus.getBus().post(event);
        } else {
            if (productData.isCallForPriceFound()) {
                if (Constants.product_template != null) {
                    try {
                        JSONObject productSettings = Constants.product_template.getJSONObject("settings");
                        String type = productSettings.getString("call_for_price_mechanism");
                        String phone = productSettings.getString("call_for_price_number");
                        Event.CallForPrice event = new Event.CallForPrice(type, phone);
                        GlobalBus.getBus().post(event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (productData.isVariantAvailable()) {
                openProductDetail(productData, "", "wishlist", "");
            } else {
                if (productData.isCustomizedAttribute()) {
                    openProductDetail(productData, "", "wishlist", "");
                } else {

                    // An empty current button marks a plain add, which makes the CartAPI handler
                    // run cartAnimation when the response reports stock.
                    Event.CartAPI event = new Event.CartAPI();
                    event.setEventStatus("callcartapi");
                    event.setEventScreen("Orders");
                    event.setBtnStatus("add");
                    event.setCurrentBtn("");
                    event.setCartData(createCartObject(productData));
                    event.setImageView(imageView);
                    GlobalBus.getBus().post(event);

                }
            }
        }
    }

    /**
     * Builds the minimal cart entry a cart API request needs: line id, ids, current cart quantity
     * and only the selected variant's ids.
     */
    private CartData createCartObject(ProductData productData) {
        CartData cartData = new CartData();
        cartData.setCart_line_id(productData.getCart_line_id());
        cartData.setOriginal_id(productData.getOriginal_id());
        cartData.setProduct_id(productData.getProduct_id());
        cartData.setProductQuantity(productData.getCartQuantity());
        VariantData variantData = new VariantData();
        variantData.setOriginalId(productData.getSelectVariant().getOriginalId());
        variantData.setVariantId(productData.getSelectVariant().getVariantId());
        cartData.setSelectVariant(variantData);
        return cartData;
    }

    /**
     * Adds a product to the shared cart list after a successful add response, using its first
     * variant, then refreshes the badge and plays the configured feedback.
     */
    private void cartAnimation(ImageView imageView, ProductData productData) {
        // get(0) needs at least one variant in the product's list.
        VariantData variantData = productData.getVariantDataArrayList().get(0);
        CartData cartData = new CartData();
        cartData.setCart_line_id(productData.getCart_line_id());
        cartData.setOriginal_id(productData.getOriginal_id());
        cartData.setProduct_id(productData.getProduct_id());
        cartData.setProduct_name(productData.getProduct_name());
        cartData.setProduct_desc(productData.getProduct_desc());
        cartData.setProduct_image(productData.getProduct_image());
        cartData.setProductMaxLimit(productData.getProductMaxLimit());
        cartData.setProductMinLimit(productData.getProductMinLimit());
        cartData.setMinimumLimitedQty(productData.getMinimumLimitedQty());
        // The quantity starts at 1, the product's minimum replaces it when set, and the variant's
        // minimum wins over both. Example: product "2" and variant "" give 2; variant "3" gives 3.
        int cartLimit = 1;

        if (!productData.getMinimumLimitedQty().isEmpty())
            cartLimit = Integer.parseInt(productData.getMinimumLimitedQty());

        if (!variantData.getMinimumLimitedQty().isEmpty())
            cartLimit = Integer.parseInt(variantData.getMinimumLimitedQty());

        cartData.setProductQuantity(cartLimit);
        cartData.setRating(productData.getRating());
        cartData.setProductType(productData.getProductType());
        cartData.setVendor(productData.getVendor());
        cartData.setAvailableForSale(productData.getAvailableForSale());
        cartData.setDiscount(productData.isDiscount());
        cartData.setNewProduct(productData.isNewProduct());
        cartData.setVariantAvailable(productData.isVariantAvailable());
        cartData.setDiscountPrice(productData.getDiscountPrice());
        cartData.setDelivery_label(productData.getDelivery_label());
        cartData.setDelivery_count(productData.getDelivery_count());

        float comparePrice = Float.parseFloat(variantData.getCompareAtPrice());
        float price = Float.parseFloat(variantData.getPrice());

        // The lower of the compare-at price and the price is used. Example: compare 80 and price
        // 100 give "80.0" and a total of 80.0, since a float concatenated to a string prints one
        // decimal.
        if (comparePrice < price) {
            cartData.setProductPrice("" + comparePrice);
            cartData.setTotalPrice(comparePrice);
        } else {
            cartData.setProductPrice("" + price);
            cartData.setTotalPrice(price);
        }

        cartData.setOriginalPrice(productData.getOriginalPrice());
        // The variant object itself becomes the cart's selected variant.
        cartData.setSelectVariant(variantData);
        cartData.setImageDataArrayList(productData.getImageDataArrayList());
        cartData.setVideoDataArrayList(productData.getVideoDataArrayList());
        cartData.setTagDataArrayList(productData.getTagDataArrayList());
        cartData.setVariantDataArrayList(productData.getVariantDataArrayList());
        cartData.setMetaFieldDataArrayList(productData.getMetaFieldDataArrayList());
        cartData.setOriginalCollectionsList(productData.getOriginalCollectionsList());
        cartData.setCollectionsArrayList(productData.getCollectionsArrayList());
        cartData.optionHeaderArrayList = new ArrayList<>();

        for (OptionHeader optionHeader : productData.getOptionHeaderArrayList()) {
            OptionHeader optionHeader1 = new OptionHeader();
            optionHeader1.setHeader_id(optionHeader.getHeader_id());
            optionHeader1.setHeaderName(optionHeader.getHeaderName());
            optionHeader1.setLastSelection(optionHeader.getLastSelection());
            optionHeader1.optionDataArrayList = new ArrayList<>();
            for (OptionData optionData : optionHeader.getOptionDataArrayList()) {
                OptionData optionData1 = new OptionData();
                optionData1.setId(optionData.getId());
                optionData1.setName(optionData.getName());
                optionData1.setHeader_name(optionData.getHeader_name());
                optionData1.setSelected(optionData.isSelected());
                optionData1.setAvailable(optionData.isAvailable());
                optionHeader1.optionDataArrayList.add(optionData1);
            }
            cartData.optionHeaderArrayList.add(optionHeader1);
        }

        // Appended at the end of the cart list, whereas reorder inserts at the front.
        Constants.getCartDataArrayList().add(cartData);

        Event.CartUpdate event = new Event.CartUpdate("");
        GlobalBus.getBus().post(event);

        // Setting 1 flies the tapped image to orderBinding.view over 500 ms, and setting 2 posts a
        // toast event; other values show nothing.
        if (Constants.product_add_animation == 1) {
            new CircleAnimationUtil().attachActivity(getActivity()).setTargetView(imageView).setMoveDuration(500).setDestView(orderBinding.view).setAnimationListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).startAnimation();
        } else if (Constants.product_add_animation == 2) {
            Event.ToastPopUpWindow event2 = new Event.ToastPopUpWindow("update");
            GlobalBus.getBus().post(event2);
        }
    }

    /**
     * Plus on a cell sends an update request marked "plus" with the cell's current quantity; the
     * response handler raises it by one if stock allows.
     */
    @Override
    public void onPlus(ImageView imageView, ProductData productData, int position) {
        Event.CartAPI event = new Event.CartAPI();
        event.setEventStatus("callcartapi");
        event.setEventScreen("Orders");
        event.setBtnStatus("update");
        event.setCurrentBtn("plus");
        event.setCartData(createCartObject(productData));
        GlobalBus.getBus().post(event);
    }

    /**
     * Minus on a cell: with remove set, it sends a delete request; otherwise it sends an update
     * marked "minus", which lowers the quantity by one when the response arrives.
     */
    @Override
    public void onMinus(ImageView imageView, ProductData productData, int position, boolean remove) {
        if (remove) {
            Event.CartAPI event = new Event.CartAPI();
            event.setEventStatus("deletecartapi");
            event.setEventScreen("Orders");
            event.setBtnStatus("delete");
            event.setCurrentBtn("");
            event.setCartData(createCartObject(productData));
            GlobalBus.getBus().post(event);

        } else {
            Event.CartAPI event = new Event.CartAPI();
            event.setEventStatus("callcartapi");
            event.setEventScreen("Orders");
            event.setBtnStatus("update");
            event.setCurrentBtn("minus");
            event.setCartData(createCartObject(productData));
            GlobalBus.getBus().post(event);
        }
    }

    /**
     * Adds a product to the favourites unless one with the same product id is already there, or
     * removes the first with that id. In every case the list is then saved as JSON and a
     * WishListUpdate event posted, also for other type values.
     */
    @Override
    public void onWishList(ProductData productData, int position, String type) {
        if (type.equals("add")) {
            boolean isFound = false;
            for (ProductData product : Constants.getFavouriteDataArrayList()) {
                if (product.getProduct_id().equals(productData.getProduct_id())) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound)
                Constants.getFavouriteDataArrayList().add(productData);
        } else if (type.equals("remove")) {
            for (ProductData product : Constants.getFavouriteDataArrayList()) {
                if (product.getProduct_id().equals(productData.getProduct_id())) {
                    // The break right after remove keeps the for-each from reading the changed
                    // list.
                    Constants.getFavouriteDataArrayList().remove(product);
                    break;
                }
            }
        }
        UserHelper.saveWishListStr(new Gson().toJson(Constants.getFavouriteDataArrayList()));
        Event.WishListUpdate event = new Event.WishListUpdate("");
        GlobalBus.getBus().post(event);
    }


    /**
     * Opens the product list in the child frame; callers fill Constants.sliderHeader before
     * calling this.
     */
    private void onDashboardItemClick() {
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).add(R.id.frame, new ProductFragment(true, false), "Product").addToBackStack(null).commit();
    }

    private void showLoadingDialog() {
        // Any dialog still showing is dismissed first. Each call then creates a new dialog and
        // keeps it in the field for loadingDismiss.
        loadingDismiss();
        loadingDialog = new Dialog(getActivity());
        loadingDialog.setCancelable(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.loading_dialog, null);
        loadingDialog.setContentView(view);
        loadingDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        CardView loadingRootCv = view.findViewById(R.id.loadingRootCv);
        // The "square" corner style removes the card's rounding.
        if (Constants.app_corners_style.equals("square"))
            loadingRootCv.setRadius(0);
        // Only the package name tested here keeps the card's own background; all other builds make
        // it transparent.
        if (!Constants.package_name.equals("com.ixlero.alfatahstore")) {
            loadingRootCv.setCardBackgroundColor(Color.TRANSPARENT);
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        loadingDialog.getWindow().setAttributes(lp);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    /**
     * Does nothing when no dialog was created or the current one is already closed.
     */
    private void loadingDismiss() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    /**
     * Shows a one-button error dialog. Square corners give a flat white body and a theme-coloured
     * button; the alert_popups colours, when set, then replace the button, text and card colours.
     */
    private void errorDialog(String title, String message) {
        Dialog dialog = new Dialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.error_content_layout, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        CardView errorCardView = view.findViewById(R.id.errorCardView);
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(title);
        TextView textView2 = view.findViewById(R.id.textView2);
        textView2.setText(message);
        TextView yes_btn = view.findViewById(R.id.yes_btn);
        yes_btn.setText("OK");
        yes_btn.setOnClickListener(v -> {
            dialog.dismiss();
        });

        if (Constants.app_corners_style.equals("square")) {
            errorCardView.setRadius(0);
            GradientDrawable gradientBackground = new GradientDrawable();
            gradientBackground.setColor(getResources().getColor(R.color.white)); // set the background color
            gradientBackground.setCornerRadius(0);
            view.setBackground(gradientBackground);
            GradientDrawable gradientBackground2 = new GradientDrawable();
            gradientBackground2.setColor(getResources().getColor(R.color.App_theme_color)); // set the background color
            gradientBackground2.setCornerRadius(0);
            yes_btn.setBackground(gradientBackground2);
        }

        try {
            if (Constants.alert_popups != null) {
                GradientDrawable gradientBackground = new GradientDrawable();
                gradientBackground.setColor(Color.parseColor(Constants.alert_popups.getString("fail_button_background_color"))); // set the background color
                gradientBackground.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                if (Constants.app_corners_style.equals("square"))
                    gradientBackground.setCornerRadius(0);
                yes_btn.setBackground(gradientBackground);
                yes_btn.setTextColor(Color.parseColor(Constants.alert_popups.getString("fail_button_text_color")));
                textView2.setTextColor(Color.parseColor(Constants.alert_popups.getString("message_text_color")));
                textView.setTextColor(Color.parseColor(Constants.alert_popups.getString("heading_text_color")));
                errorCardView.setCardBackgroundColor(Color.parseColor(Constants.alert_popups.getString("popup_background_color")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        yes_btn.setOnClickListener(v -> {
            dialog.dismiss();
        });

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Integer division comes first: a 1080 px wide screen gives 1080 / 100 = 10, times 85 =
        // 850 px rather than 918.
        lp.width = (width / 100) * 85;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }


}
