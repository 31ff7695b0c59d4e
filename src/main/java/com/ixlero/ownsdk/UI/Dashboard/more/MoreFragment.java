/*
 * Builds the settings screen as a scrolling list of rows read from the "settings_tab" page of the
 * app JSON, and keeps those rows in step with the shared cart, wishlist and login state. Shortly
 * after the view is created, an adapter is attached and the JSON sections become row objects. Some
 * rows arrive later from section callbacks and are sorted back into JSON order. Taps on rows,
 * cards and header buttons come back through the listener methods, which open dialogs, a popup,
 * child or activity fragments or outside apps, or post bus events. Cart changes go out as bus
 * requests, and the replies handled here update matching product cards, the shared cart list and
 * the badge. The fragment listens on the bus from its first resume until its view is destroyed,
 * and calls its presenter only to log out.
 */
package com.ixlero.ownsdk.UI.Dashboard.more;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Application.BaseApp;
import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.AnnouncementData;
import com.ixlero.ownsdk.Data.BannerData;
import com.ixlero.ownsdk.Data.BlogArticle;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.OptionData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.Cart.VideoData;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Data.InstagramFeed;
import com.ixlero.ownsdk.Data.More.FaqsData;
import com.ixlero.ownsdk.Data.More.SettingParentData;
import com.ixlero.ownsdk.Data.More.SocialMedia;
import com.ixlero.ownsdk.Data.More.WebDetailData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.Data.User;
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
import com.ixlero.ownsdk.UI.Dashboard.account.ProfileFragment;
import com.ixlero.ownsdk.UI.Dashboard.blog.BlogArticleFragment;
import com.ixlero.ownsdk.UI.Dashboard.chat.InboxFragment;
import com.ixlero.ownsdk.UI.Dashboard.helpcenter.HelpCenterFragment;
import com.ixlero.ownsdk.UI.Dashboard.more.StoreLocator.StoreLocatorFragment;
import com.ixlero.ownsdk.UI.Dashboard.more.TableView.ContactAdapter;
import com.ixlero.ownsdk.UI.Dashboard.more.TableView.FAQAdapter;
import com.ixlero.ownsdk.UI.Dashboard.more.TableView.TabDetailListener;
import com.ixlero.ownsdk.UI.Dashboard.video.VideoFragment;
import com.ixlero.ownsdk.UI.Dashboard.wishlist.WishlistFragment;
import com.ixlero.ownsdk.UI.Register.LoginFragment;
import com.ixlero.ownsdk.UI.auth.AuthFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.DeviceUtils;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentMoreBinding;
import com.ixlero.ownsdk.views_customs.CircleAnimationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the callback target for its own adapters and its presenter. It implements the
 * tab, FAQ, contact, slider-header and product listener interfaces, the view click interface and
 * the presenter's view interface. Taps on the list rows, product cards and header buttons, and the
 * outcome of a logout request, therefore all arrive at methods of this class. The screen state
 * that several handlers share is held in the fields below, in static Constants members and in the
 * JSON settings.
 */
public class MoreFragment extends Fragment implements TabDetailListener, FAQAdapter.FAQClick, ContactAdapter.ContactListener, View.OnClickListener, MoreMvpView, SlideHeaderInterface, ProductListener {
    /**
     * View binding created in onCreateView. Every header view, the badge, the blur view, the popup
     * anchor and the list are reached through it, so it must exist before any handler touches the
     * screen.
     */
    FragmentMoreBinding moreBinding;

    /**
     * Adapter for the settings list. It is replaced by each call to initWebDetails, and the cart
     * and login handlers notify whichever instance the field holds when they run.
     */
    SettingParentAdapter settingParentAdapter;
    /**
     * Rows shown in the list, kept in JSON order by their numeric row id. The field is null until
     * the delayed setup runs. getDataFromJson replaces it when the page has sections, and the late
     * section callbacks append to it. The handlers walk it with a running index, and that index
     * matches the adapter position because the adapter was given this same list.
     */
    ArrayList<SettingParentData> settingParentDataArrayList;
    /**
     * Created in onCreateView with this fragment as its view. It is used here only to start
     * logout, and the outcome comes back through onResponse, onFailure, onUserError and
     * hideProgress.
     */
    MorePresenter morePresenter;
    /**
     * Background colour of the FAQ dialog. A settings_faq section that carries its own
     * page_background_color overwrites it; otherwise the white default stays and showFAQ applies
     * that.
     */
    String page_background_color = "#ffffff";
    /**
     * The contact popup most recently shown. Each call to showContactUsPopUpWindow builds a new
     * window and stores it here.
     */
    PopupWindow popupWindow;
    /**
     * The single loading dialog this fragment tracks. showLoadingDialog closes the old one before
     * replacing it, and loadingDismiss acts only when the dialog exists and is showing, so both
     * may be called repeatedly and in any order.
     */
    Dialog loadingDialog;

    //FAQ
    FAQAdapter faqAdapter;

    //login
    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;
    /**
     * Becomes true when the page settings ask for the cart icon. It gates the badge redraws done
     * by the CartUpdate and CartCountUpdate handlers. Nothing in this class sets it back to false.
     */
    boolean isCartEnabled = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned root itself.
        moreBinding = FragmentMoreBinding.inflate(inflater, container, false);
        morePresenter = new MorePresenter(this);

        // The row list, the adapter and the JSON-driven views are set up 500 ms after the view is
        // returned, not inline. Until this runnable runs, the list field is null and no adapter is
        // attached. Handlers that walk the list or notify the adapter need this setup to have run
        // first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fresh empty list is made first so that initWebDetails can give the adapter a
                // non-null list even when the JSON page has no sections object.
                settingParentDataArrayList = new ArrayList<>();
                // The order matters. initWebDetails creates the adapter, and getDataFromJson,
                // reached through initViews, then calls setData on that adapter. Swapping the two
                // calls would leave setData without an adapter to call.
                initWebDetails();
                initViews();
            }
        }, 500);

        // The root is returned at once, so the bare layout shows first and the rows fill in once
        // the delayed setup has run.
        return moreBinding.getRoot();
    }
    @Override
    public void onResume() {
        // Registration happens on every resume but is guarded. The subscriber stays registered
        // across pause, and the bus rejects registering the same subscriber twice.
        super.onResume();

        if (!GlobalBus.getBus().isRegistered(this)) {
            GlobalBus.getBus().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here ties the subscription to the view's lifetime. From the first resume
        // until the view is torn down, the handlers below may fire, including while the fragment
        // is paused or hidden behind another screen.
        if (GlobalBus.getBus().isRegistered(this))
            GlobalBus.getBus().unregister(this);
    }

    /**
     * Redraws the account row after a login or logout. The loop stops at the first row of cell
     * type 0. The running index equals that row's adapter position because the adapter holds this
     * same list.
     */
    @Subscribe
    public void getMessage(Event.UpdateLoginInfo event){
        // The bus delivers on the posting thread and may do so after the fragment is detached. The
        // host check skips the work when there is no activity, and the update runs on the UI
        // thread because it notifies the adapter.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int index = 0;
                    for (SettingParentData dashboardData : settingParentDataArrayList) {
                        if(dashboardData.getCellType() == 0){ //settings_account
                            settingParentAdapter.notifyItemChanged(index);
                            break;
                        }
                        index++;
                    }

                    // After the login state changes, the shared selected address is replaced with
                    // an empty object when it is null, so later readers find an object rather than
                    // null.
                    if (Constants.selectedAddress == null)
                        Constants.selectedAddress = new AddressData();

                }
            });
        }
    }

    /**
     * Re-creates the adapter around the current row list without rereading the JSON, so rows
     * already built are shown again through a new adapter.
     */
    @Subscribe
    public void getMessage(Event.UpdateMoreInfo event){
        initWebDetails();
    }

    /**
     * Handles replies to cart requests that this screen sent, marked by the screen name
     * "Settings". A create reply updates the matching card in every product section and the shared
     * cart, then shows the outcome. A delete reply takes the product out of the cart state.
     * Replies for other screens fall through both branches and change nothing here.
     */
    @Subscribe
    public void getMessage(Event.CartAPI event) {
        // Runs on the UI thread because the reply notifies the adapter, shows dialogs and may
        // start an animation.
        getActivity().runOnUiThread(() -> {
            if(event.getEventStatus().equals("createCartApiResponse") && event.getEventScreen().equals("Settings")){
                // Starts true, so a first-add reply, which never changes it, passes the quantity
                // check below. For plus it ends true only when the raised quantity still fits the
                // stock. For minus it stays true.
                boolean limitExceeded = true;
                // Placeholders that the first matching variant and its product replace. When no
                // card matches the reply, these empty objects are what the availability check
                // after the loops reads.
                VariantData variantData = new VariantData();
                ProductData productData = new ProductData();

                // Only rows of cell type 3 that hold at least one slider header carry content
                // sections. Within them, only headers of type 51 are product lists that this
                // handler searches.
                for(int index = 0; index < settingParentDataArrayList.size(); index++) {
                    SettingParentData headerData = settingParentDataArrayList.get(index);
                    if (headerData.getCellType() == 3 && headerData.getSliderHeaderArrayList().size() > 0) {
                        for (int headerIndex = 0; headerIndex < headerData.getSliderHeaderArrayList().size(); headerIndex++) {
                            SliderHeader dataM = headerData.getSliderHeaderArrayList().get(headerIndex);
                            if (dataM.getType() == 51) {
                                for (ProductData data : dataM.getSliderDataArrayList()) {
                                    // Cards are matched by product id. After the first matching
                                    // card in a header the product loop breaks, so a product shown
                                    // twice in one header has only its first card updated; the
                                    // same product in another header is updated too.
                                    if (data.getProduct_id().equals(event.getCartData().getProduct_id())) {
                                        // The label lets a match end both variant loops at once.
                                        // Only the first variant id shared by the reply and the
                                        // card is applied.
                                        variants:
                                        for (VariantData variantData1 : event.getVariantDataArrayList()) {
                                            for (VariantData variantData2 : data.getVariantDataArrayList()) {
                                                if (variantData1.getVariantId().equals(variantData2.getVariantId())) {
                                                    variantData = variantData1;
                                                    productData = data;
                                                    // The card's own variant takes the reply's cart line
                                                    // id, sale flag, stock, stock status, price and
                                                    // compare-at price. Later taps on the card build
                                                    // their cart requests from these current values.
                                                    variantData2.setCart_line_id(variantData1.getCart_line_id());
                                                    variantData2.setAvailableForSale(variantData1.getAvailableForSale());
                                                    variantData2.setQuantityAvailable(variantData1.getQuantityAvailable());
                                                    variantData2.setCurrentlyNotInStock(variantData1.getCurrentlyNotInStock());
                                                    variantData2.setPrice(variantData1.getPrice());
                                                    variantData2.setCompareAtPrice(variantData1.getCompareAtPrice());

                                                    // Product-level fields mirror the matched variant.
                                                    // The original price takes the variant price, and
                                                    // the discount price takes the compare-at price.
                                                    data.setCart_line_id(variantData1.getCart_line_id());
                                                    data.setOriginalPrice(variantData1.getPrice());
                                                    data.setDiscountPrice(variantData1.getCompareAtPrice());

                                                    // Example: compare-at "80" and price "100" give 80 <
                                                    // 100, so the discount flag is set. An equal or
                                                    // higher compare-at leaves the flag as it was, since
                                                    // this line only ever sets it. Both strings must
                                                    // parse as floats.
                                                    if (Float.parseFloat(variantData1.getCompareAtPrice()) < Float.parseFloat(variantData1.getPrice()))
                                                        data.setDiscount(true);

                                                    // Stock counts only when the variant is for sale and
                                                    // its available quantity parses above zero.
                                                    // Otherwise only the sale flag is copied to the card
                                                    // and the cart quantity is left alone.
                                                    if (variantData1.getAvailableForSale().equals("true") && Integer.parseInt(variantData1.getQuantityAvailable()) > 0) {

                                                        // The starting point is the quantity the card shows
                                                        // before this reply.
                                                        int selectedQty = data.getCartQuantity();

                                                        // "plus" and "minus" come from the quantity buttons.
                                                        // An empty current button marks the reply to a first
                                                        // add sent by onAdd.
                                                        if (event.getCurrentBtn().equals("plus") || event.getCurrentBtn().equals("minus")){
                                                            limitExceeded = true;

                                                            if(event.getCurrentBtn().equals("plus")){
                                                                selectedQty += 1;
                                                                // Worked example: with 3 available and 2 on the
                                                                // card, plus gives 3, 3 <= 3 keeps the flag true and
                                                                // the card shows 3. With 3 already on the card, plus
                                                                // gives 4, the flag turns false, the card stays at 3
                                                                // and the maximum-quantity dialog follows.
                                                                limitExceeded = selectedQty <= Integer.parseInt(variantData1.getQuantityAvailable());
                                                                if (limitExceeded)
                                                                    data.setCartQuantity(selectedQty);
                                                            }
                                                            else {
                                                                // Minus needs no floor here, because onMinus sends a
                                                                // delete request instead when the item is the last
                                                                // one.
                                                                selectedQty -= 1;
                                                                data.setCartQuantity(selectedQty);
                                                            }

                                                            // The first shared cart entry with the same product
                                                            // id takes the card's quantity. Any further entries
                                                            // for that product keep theirs.
                                                            for (CartData cartData : Constants.getCartDataArrayList()) {
                                                                if (cartData.getProduct_id().equals(data.getProduct_id())) {
                                                                    cartData.setProductQuantity(data.getCartQuantity());
                                                                    break;
                                                                }
                                                            }
                                                        } else {
                                                            // For a first add of a product with no variant
                                                            // choice, the card switches to its in-cart state
                                                            // with quantity 1. Products with variants or custom
                                                            // attributes were sent to the detail screen by onAdd
                                                            // and never reach this branch from there.
                                                            if (!data.isVariantAvailable()){
                                                                data.setCartAvailable(true);
                                                                data.setCartQuantity(1);
                                                            }
                                                        }



                                                    } else {
                                                        data.setAvailableForSale(variantData1.getAvailableForSale());
                                                    }
                                                    break variants;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }

                        // Every product-section row is marked for update and re-bound, whether or
                        // not it held the product. The adapter therefore redraws each content
                        // section once per reply.
                        headerData.setUpdateAvailable(true);
                        settingParentAdapter.notifyItemChanged(index);
                    }
                }

                // The outcome rests on the last variant applied above. An unavailable variant
                // shows the unavailable dialog whatever button was pressed, and no cart event is
                // posted.
                if (!(variantData.getAvailableForSale().equals("true") && Integer.parseInt(variantData.getQuantityAvailable()) > 0)) {
                    showErrorDialog("Unavailable", "This product is not available for sale.");
                } else {
                    // Quantity changes only adjust existing cart entries. A first add, with an
                    // empty current button, goes to cartAnimation instead, which appends a new
                    // cart entry.
                    if (event.getCurrentBtn().equals("plus") || event.getCurrentBtn().equals("minus")) {
                        // A refused plus shows the maximum-quantity dialog and stops. Otherwise
                        // CartUpdate tells the badge and other screens, and add-animation mode 2
                        // also asks for the toast popup.
                        if (!limitExceeded) {
                            showErrorDialog("Maximum quantity reached", "No more selected variants are available for "+ productData.getProduct_name() +" for sale.");
                            return;
                        } else {
                            Event.CartUpdate cartUpdate = new Event.CartUpdate("");
                            GlobalBus.getBus().post(cartUpdate);

                            if (Constants.product_add_animation == 2) {
                                Event.ToastPopUpWindow bus = new Event.ToastPopUpWindow("update");
                                GlobalBus.getBus().post(bus);
                            }
                        }
                    } else
                        cartAnimation(event.getImageView(), productData);
                }
            } else if(event.getEventStatus().equals("deleteCartApiResponse") && event.getEventScreen().equals("Settings")){
                // Delete reply: in each product section, the matching card returns to its
                // not-in-cart state with its quantity reset to 1, ready for the next add.
                for(int index = 0; index < settingParentDataArrayList.size(); index++) {
                    SettingParentData headerData = settingParentDataArrayList.get(index);
                    if (headerData.getCellType() == 3 && headerData.getSliderHeaderArrayList().size() > 0) {
                        for (int headerIndex = 0; headerIndex < headerData.getSliderHeaderArrayList().size(); headerIndex++) {
                            SliderHeader dataM = headerData.getSliderHeaderArrayList().get(headerIndex);
                            if (dataM.getType() == 51) {
                                for (ProductData data : dataM.getSliderDataArrayList()) {
                                    if (data.getProduct_id().equals(event.getCartData().getProduct_id())) {
                                        data.setCartAvailable(false);
                                        data.setCartQuantity(1);
                                        break;
                                    }
                                }

                                // Cart entries must match on both product id and variant id, so
                                // only the deleted variant leaves the shared cart. The loop breaks
                                // right after the removal, so the for-each iterator is never
                                // advanced over the changed list.
                                for (CartData cartData : Constants.getCartDataArrayList()) {
                                    if (cartData.getProduct_id().equals(event.getCartData().getProduct_id())) {
                                        if (cartData.getSelectVariant().getVariantId().equals(event.getCartData().getSelectVariant().getVariantId())) {
                                            Constants.getCartDataArrayList().remove(cartData);
                                            break;
                                        }
                                    }
                                }
                                // CartUpdate is posted once for each type 51 header visited, not
                                // once per reply, so a screen with two product lists posts it
                                // twice.
                                Event.CartUpdate cartUpdate = new Event.CartUpdate("");
                                GlobalBus.getBus().post(cartUpdate);
                            }
                        }
                        // As with the create reply, each content-section row is re-bound after the
                        // delete.
                        headerData.setUpdateAvailable(true);
                        settingParentAdapter.notifyItemChanged(index);
                    }
                }
            }
        });
    }

    /**
     * Applies stock and price data from a product updated elsewhere in the app to the matching
     * card in each product section. Cart quantities and cart state are left alone. Only the
     * "update" status is handled; any other status does nothing.
     */
    @Subscribe
    public void getMessage(Event.UpdateAllCart event){
        getActivity().runOnUiThread(() -> {
            if (event.getStatus().equals("update")){
                for(int index = 0; index < settingParentDataArrayList.size(); index++) {
                    SettingParentData headerData = settingParentDataArrayList.get(index);
                    if (headerData.getCellType() == 3 && headerData.getSliderHeaderArrayList().size() > 0) {
                        for (int headerIndex = 0; headerIndex < headerData.getSliderHeaderArrayList().size(); headerIndex++) {
                            SliderHeader dataM = headerData.getSliderHeaderArrayList().get(headerIndex);
                            if (dataM.getType() == 51) {
                                for (ProductData data : dataM.getSliderDataArrayList()) {
                                    if (data.getProduct_id().equals(event.getCartData().getProduct_id())) {
                                        variants:
                                        for (VariantData variantData1 : event.getProductData().getVariantDataArrayList()) {
                                            for (VariantData variantData2 : data.getVariantDataArrayList()) {
                                                if (variantData1.getVariantId().equals(variantData2.getVariantId())) {
                                                    variantData2.setCart_line_id(variantData1.getCart_line_id());
                                                    variantData2.setAvailableForSale(variantData1.getAvailableForSale());
                                                    variantData2.setQuantityAvailable(variantData1.getQuantityAvailable());
                                                    variantData2.setCurrentlyNotInStock(variantData1.getCurrentlyNotInStock());
                                                    variantData2.setPrice(variantData1.getPrice());
                                                    variantData2.setCompareAtPrice(variantData1.getCompareAtPrice());

                                                    data.setCart_line_id(variantData1.getCart_line_id());
                                                    data.setOriginalPrice(variantData1.getPrice());
                                                    data.setDiscountPrice(variantData1.getCompareAtPrice());

                                                    if (Float.parseFloat(variantData1.getCompareAtPrice()) < Float.parseFloat(variantData1.getPrice()))
                                                        data.setDiscount(true);
                                                    // Unlike the create reply, the sale flag is copied
                                                    // here whatever the stock, and the card's in-cart
                                                    // state stays as it was.
                                                    data.setAvailableForSale(variantData1.getAvailableForSale());
                                                    break variants;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }

                        headerData.setUpdateAvailable(true);
                        settingParentAdapter.notifyItemChanged(index);
                    }
                }
            }
        });

    }

    /**
     * When the event names this screen, re-binds every content section and redraws the badge from
     * Constants.getAllProductCount, hiding it at zero. Unlike the CartUpdate handler, this path
     * does not check isCartEnabled and does not switch to the UI thread for the badge.
     */
    @Subscribe
    public void getMessage(Event.HomeTableUpdate event){

        if(event.getMessage().equals("Settings")) {

            updateTableView();

            if (Constants.getAllProductCount() > 0) {
                moreBinding.cartQuantity.setVisibility(View.VISIBLE);
                moreBinding.cartQuantity.setText("" + Constants.getAllProductCount());
            } else
                moreBinding.cartQuantity.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores the "location_check" message. Otherwise, when the cart icon is enabled and the
     * fragment is attached, it redraws the badge on the UI thread. Example: a total of 0 hides the
     * badge, and a total of 4 shows "4".
     */
    @Subscribe
    public void getMessage(Event.CartUpdate event){
        if(!event.getMessage().equals("location_check")) {
            if (isCartEnabled && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Constants.getAllProductCount() > 0) {
                            moreBinding.cartQuantity.setVisibility(View.VISIBLE);
                            moreBinding.cartQuantity.setText("" + Constants.getAllProductCount());
                        } else
                            moreBinding.cartQuantity.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * The same badge redraw as for CartUpdate, without the message filter.
     */
    @Subscribe
    public void getMessage(Event.CartCountUpdate event){
        if (isCartEnabled && getActivity() != null)     {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Constants.getAllProductCount() > 0) {
                        moreBinding.cartQuantity.setVisibility(View.VISIBLE);
                        moreBinding.cartQuantity.setText("" + Constants.getAllProductCount());
                    } else
                        moreBinding.cartQuantity.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Opens a product detail inside this screen when another part of the app routes a product here
     * with the screen name "Settings". An open side menu is asked to close first, whatever screen
     * the event names.
     */
    @Subscribe
    public void getMessage(Event.ProductToScreen event){

        if (Constants.slidingRootNav.isMenuOpened()) {

            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        }

        if (event.getScreenName().equals("Settings")){

            // Before opening, each visible fragment in the activity, except the category tree,
            // pops one entry from its own child back stack. The most recent screen stacked in each
            // visible container closes, so the detail opens from a cleaner state.
            List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();

            for (Fragment fragment : fragmentList) {
                if (fragment.isVisible()) {

                    if (fragment instanceof TreeCategoryFragment) {
                        continue;
                    } else {

                        FragmentManager fragmentManager = fragment.getChildFragmentManager();
                        if (fragmentManager.getBackStackEntryCount() > 0) {
                            fragmentManager.popBackStack();
                        }
                    }
                }
            }

            // A web-link product id goes in the fourth argument, which only the third product page
            // layout receives. A normal product id goes in the second argument.
            if(event.isFromWebLink())
                openProductDetail(null, "", "cart", event.getProduct_id());
            else
                openProductDetail(null, event.getProduct_id(), "cart", "");
        }
    }

    /**
     * Routes a category chosen elsewhere into this screen when the event names "Settings". Search
     * and Wishlist open their own fragments; other categories open either a matching app page or a
     * product list.
     */
    @Subscribe
    public void getMessage(Event.DashToHome event){

        if (Constants.slidingRootNav.isMenuOpened()) {

            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        }


        if (event.getScreenName().equals("Settings")) {

            List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();

            for (Fragment fragment : fragmentList) {
                if (fragment.isVisible()) {

                    if (fragment instanceof TreeCategoryFragment) {
                        continue;
                    } else {

                        FragmentManager fragmentManager = fragment.getChildFragmentManager();
                        if (fragmentManager.getBackStackEntryCount() > 0) {
                            fragmentManager.popBackStack();
                        }
                    }
                }
            }

            // The search screen opens in this fragment's own frame, so it stacks over the settings
            // rows.
            if(event.getMessage().getCategory_name().equals("Search")) {

                Constants.openSearchScreen(getChildFragmentManager(), R.id.frame, false);
            } else if(event.getMessage().getCategory_name().equals("Wishlist")){

                WishlistFragment wishlistFragment = new WishlistFragment();
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                        .add(R.id.frame, wishlistFragment, "Wishlist")
                        .addToBackStack(null)
                        .commit();
            } else {

                // A display flag of "1" means the category may have its own page layout. The pages
                // object of the app JSON is searched for a key equal to the category's inner
                // identifier, and that page's JSON text is stored on the category.
                if (event.getMessage().getDisplay_category_page().equals("1")) {

                    try {
                        JSONObject pages_settings = Constants.app_json.getJSONObject("pages");
                        Iterator pagesIterator = pages_settings.keys();
                        while (pagesIterator.hasNext()) {
                            String page_type= (String)pagesIterator.next();
                            JSONObject pages_data = pages_settings.getJSONObject(page_type);
                            // Every key is checked, but keys in one JSON object are distinct, so
                            // at most one page matches.
                            if (event.getMessage().getInner_identifier().equals(page_type)) {
                                event.getMessage().setCategory_page_setting(pages_data.toString());
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure is logged and the category goes on with whatever page
                        // setting it already had.
                        e.printStackTrace();
                    }

                    // No matching page leaves the setting empty, so the category opens as a plain
                    // product list through the shared header. Otherwise SubCollectionFragment
                    // renders the stored page.
                    if (event.getMessage().getCategory_page_setting().isEmpty()){

                        // The shared header describes the listing: status and value "category",
                        // the collection's default sort key, the category id as header id and the
                        // tag as product type. onDashboardItemClick then opens the product list.
                        Constants.sliderHeader = new SliderHeader();
                        Constants.sliderHeader.setHeader_name(event.getMessage().getCategory_name());
                        Constants.sliderHeader.setStatus("category");
                        Constants.sliderHeader.setValue("category");
                        Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT));
                        Constants.sliderHeader.setHeader_id(event.getMessage().getCategory_id());
                        Constants.sliderHeader.setProduct_type(event.getMessage().getTag());
                        onDashboardItemClick();
                    } else {
                        getChildFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                                .add(R.id.frame, new SubCollectionFragment(event.getMessage(), null), "SubDetail")
                                .addToBackStack(null)
                                .commit();
                    }
                } else {
                    // Without the display flag, the same listing setup is used directly, with no
                    // page lookup.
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
     * Rebuilds the adapter and then rereads the JSON, in the same order as the first setup, so
     * every section is generated again after a location change.
     */
    @Subscribe
    public void getMessage(Event.LocationUpdateToAllScreens event){
        initWebDetails();
        initViews();
    }

    /**
     * Marks each content-section row of cell type 3 for update and notifies its position; other
     * rows are left alone. Runs on the UI thread, and does nothing when the fragment has no
     * activity.
     */
    private void updateTableView() {
        if(getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                int index = 0;
                for (SettingParentData headerData : settingParentDataArrayList) {
                    if(headerData.getCellType() == 3){ //product
                        headerData.setUpdateAvailable(true);
                        settingParentAdapter.notifyItemChanged(index);
                    }
                    index++;
                }
            });
        }
    }

    /**
     * Wires the header buttons, draws the badge, applies the header colours from the app settings
     * and then builds the rows from the "settings_tab" page.
     */
    private void initViews() {
        // A click on the root is used only to close an open side menu; see onClick.
        moreBinding.getRoot().setOnClickListener(this);
        moreBinding.cardView.setOnClickListener(this);
        moreBinding.cartIconIv.setOnClickListener(this);
        moreBinding.cartQuantity.setOnClickListener(this);
        moreBinding.searchViewIv.setOnClickListener(this);

        if (Constants.getAllProductCount() > 0) {
            moreBinding.cartQuantity.setVisibility(View.VISIBLE);
            moreBinding.cartQuantity.setText("" + Constants.getAllProductCount());
        } else
            moreBinding.cartQuantity.setVisibility(View.GONE);



        // Touching the scroll view closes an open side menu. Returning false leaves the touch to
        // the scroll view itself, so scrolling still works.
        moreBinding.moreScrollView.setOnTouchListener((view, motionEvent) -> {

            if(Constants.slidingRootNav != null){
                if (Constants.slidingRootNav.isMenuOpened()) {
                    Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                    GlobalBus.getBus().post(closeMenu);
                }
            }

            return false;
        });


        //customs
        if(Constants.app_corners_style.equals("square")){

            // The square corner style flattens the menu card and gives the badge a theme-coloured
            // background with no rounding. The header appearance block below may replace that
            // background.
            moreBinding.cardView.setRadius(0);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(getResources().getColor(R.color.App_theme_color));
            gradientDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._120sdp));

            if(Constants.app_corners_style.equals("square"))
                gradientDrawable.setCornerRadius(0);

            moreBinding.cartQuantity.setBackground(gradientDrawable);
        }

        try {
            // A positive header margin pushes the list down by 12sdp, except for one package name,
            // which keeps the margin from its layout.
            if(Constants.header_margin > 0) {
                if(!Constants.package_name.equals("com.ixlero.appleman")){
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) moreBinding.moreRv.getLayoutParams();
                    layoutParams.topMargin = getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._12sdp);
                    moreBinding.moreRv.setLayoutParams(layoutParams);
                }
            }

            // Header appearance colours come first. Each key must exist, since a missing one
            // throws JSONException and skips the rest of this block, including building the rows.
            if(Constants.app_header_appearance != null){

                moreBinding.moreHeader.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                moreBinding.screenNameTv.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                moreBinding.cardView.setCardBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_menu_icon_background_color")));
                moreBinding.listIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_menu_icon_color")));
                moreBinding.searchViewIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
                moreBinding.cartIconIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_cart_icon_color")));

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.parseColor(Constants.app_header_appearance.getString("header_cart_count_background_color")));
                // The 120sdp radius is far larger than the badge, so the badge draws as a pill
                // unless the corner style is square.
                gradientDrawable.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._120sdp));

                if(Constants.app_corners_style.equals("square"))
                    gradientDrawable.setCornerRadius(0);
                moreBinding.cartQuantity.setBackground(gradientDrawable);
                moreBinding.cartQuantity.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_cart_count_color")));
            }

            // Colours under app_colors.header are applied after the appearance colours, so they
            // win for the header background and the title.
            if (Constants.app_colors.has("header")) {
                if (!Constants.app_colors.isNull("header")) {
                    moreBinding.moreHeader.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                    moreBinding.screenNameTv.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
                }
            }

            // The rows are built only after the header styling above has succeeded.
            getDataFromJson("settings_tab", Constants.app_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The version label reads the shared version name and is set even when the JSON steps
        // above failed.
        moreBinding.appVersion.setText("Version : "+Constants.version_name);
    }

    /**
     * Turns one page of the app JSON into rows. Page-level settings style the header and supply
     * default colours. Each visible section then becomes a row, and its cell type is passed to the
     * adapter. The pages object and the named page must both exist, or nothing is built.
     */
    private void getDataFromJson(String page_identifier, JSONObject app_json){
        try {
            JSONObject pages_settings = app_json.getJSONObject("pages");
            JSONObject categories_json = pages_settings.getJSONObject(page_identifier);

            // Defaults used by the tab, FAQ, social and contact rows when the page settings give
            // no colours. The account row reads its own colours instead.
            String card_background_color = "#ffffff";
            String primary_color = "#000000";
            String secondary_color = "#000000";

            if (!categories_json.isNull("settings")) {

                JSONObject settings_object = categories_json.getJSONObject("settings");
                moreBinding.screenNameTv.setText(settings_object.getString("page_title"));


                // Any value other than "1" hides the search icon with INVISIBLE, which keeps its
                // space in the header. The cart icon and badge below are removed with GONE.
                if (settings_object.getString("display_search_icon").equals("1"))
                    moreBinding.searchViewIv.setVisibility(View.VISIBLE);
                else
                    moreBinding.searchViewIv.setVisibility(View.INVISIBLE);

                if (settings_object.getString("display_cart").equals("1")) {
                    isCartEnabled = true;
                    moreBinding.cartIconIv.setVisibility(View.VISIBLE);
                    moreBinding.cartQuantity.setVisibility(View.VISIBLE);
                } else {
                    moreBinding.cartIconIv.setVisibility(View.GONE);
                    moreBinding.cartQuantity.setVisibility(View.GONE);
                }

                // Design "1" and "2" map to 0 and 1 in the shared setting. Any other value leaves
                // the previous setting in place.
                switch (settings_object.getString("design")){
                    case "1":
                        Constants.settingDesign = 0;
                        break;
                    case "2":
                        Constants.settingDesign = 1;
                        break;
                }

                if (!settings_object.isNull("page_background_color")) {
                    moreBinding.getRoot().setBackgroundColor(Color.parseColor(settings_object.getString("page_background_color")));
                }

                if (!settings_object.isNull("card_background_color")) {
                    card_background_color = settings_object.getString("card_background_color");
                }

                if (!settings_object.isNull("primary_color")) {
                    primary_color = settings_object.getString("primary_color");
                }

                if (!settings_object.isNull("secondary_color")) {
                    secondary_color = settings_object.getString("secondary_color");
                }
            }

            // Sections replace the row list as a whole. Without a sections object, the previous
            // list and the adapter's data stay as they were.
            if(!categories_json.isNull("sections")) {
                settingParentDataArrayList = new ArrayList<>();

                JSONObject sections_object = categories_json.getJSONObject("sections");
                Iterator sections_iterator = sections_object.keys();
                // index_count counts every section in JSON order, hidden ones included, and
                // becomes the row id. Example: sections A, hidden B and C give ids 0 and 2. The
                // gap does no harm, because ids are only compared for order.
                int index_count = 0;
                while (sections_iterator.hasNext()) {
                    String section_key = (String) sections_iterator.next();
                    JSONObject sections_data = sections_object.getJSONObject(section_key);

                    // Hidden sections add no row but still advance index_count.
                    if (sections_data.getBoolean("visibility")) {

                        // Cell types set here: 99 for the logo image, 0 for the account row, 1 for
                        // tab and social lists, 2 for FAQ and contact, and 3 for content sections
                        // built by a Constants generator.
                        if(sections_data.getString("type").equals("settings_logo_image")){
                            JSONObject json_object = sections_data.getJSONObject("settings");

                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setCellType(99);
                            data.setAlignment(json_object.getString("alignment"));
                            data.setImage(json_object.getString("image"));
                            settingParentDataArrayList.add(data);

                        } else if (sections_data.getString("type").equals("settings_account")){
                            JSONObject json_object = sections_data.getJSONObject("settings");

                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setCellType(0);
                            data.setHeaderName(json_object.getString("title"));

                            data.setCard_background_color(card_background_color);

                            if(!json_object.isNull("primary_color"))
                                data.setPrimary_color(json_object.getString("primary_color"));

                            if(!json_object.isNull("secondary_color"))
                                data.setSecondary_color(json_object.getString("secondary_color"));


                            if(!json_object.isNull("label_color"))
                                data.setLabel_color(json_object.getString("label_color"));

                            if(!json_object.isNull("title_font"))
                                data.setTitle_font(json_object.getString("title_font"));

                            // The account row carries a tab of type "account". Through
                            // onTabDetail, a tap on it opens the profile screen.
                            WebDetailData account = new WebDetailData();
                            account.setTab_name("Account");
                            account.setTab_type("account");
                            data.setWebDetailData(account);
                            settingParentDataArrayList.add(data);
                        } else if (sections_data.getString("type").equals("carousel_grid")){
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();

                            // Copied into a local that never changes, so the callback can read it.
                            int finalIndex_count = index_count;
                            // The carousel grid arrives through a callback, so its row is appended
                            // later. By then, sections that follow it in the JSON may already be
                            // in the list.
                            Constants.generateSectionCarouselGrid(getActivity(), finalIndex_count, section_key, sections_data, new SectionResponseListener() {
                                @Override
                                public void onResponse(SliderHeader sliderHeader) {

                                    // An empty product result adds no row. The callback reads the
                                    // field when it runs, so it adds to whichever list is current
                                    // at that time.
                                    if (sliderHeader.getSliderDataArrayList().size() > 0) {
                                        data.getSliderHeaderArrayList().add(sliderHeader);
                                        settingParentDataArrayList.add(data);
                                    }

                                    try {
                                        // A bubble sort by numeric row id restores JSON order.
                                        // Example: ids 0, 1 and 3 are present and the late row 2
                                        // is appended, giving 0, 1, 3, 2. The first pass swaps 3
                                        // and 2, and later passes find nothing out of order.
                                        for (int i = 0; i < settingParentDataArrayList.size() - 1; i++) {
                                            for (int j = 0; j < settingParentDataArrayList.size() - i - 1; j++) {
                                                try {
                                                    // A row id that does not parse as an integer throws
                                                    // here. The exception is logged and that pair stays
                                                    // where it is.
                                                    if (Integer.parseInt(settingParentDataArrayList.get(j).getRow_id()) > Integer.parseInt(settingParentDataArrayList.get(j + 1).getRow_id())) {
                                                        Collections.swap(settingParentDataArrayList, j, j + 1);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The sorted list is handed to the adapter each time a late
                                    // section arrives.
                                    settingParentAdapter.setData(settingParentDataArrayList);
                                }

                                @Override
                                public void onFailure() {

                                }
                            });

                        } else if (sections_data.getString("type").equals("slideshow")){
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();

                            // A slideshow without banners adds no row. The generators in the
                            // following branches are added without any size check.
                            SliderHeader sliderHeader = Constants.generateSectionSlideshow(index_count, section_key, sections_data);
                            if (sliderHeader.getBannerDataArrayList().size() > 0) {
                                data.getSliderHeaderArrayList().add(sliderHeader);
                                settingParentDataArrayList.add(data);
                            }
                        } else if (sections_data.getString("type").equals("shop_by")) {
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();
                            SliderHeader sliderHeader = Constants.generateSectionShopByCategory(index_count, section_key, sections_data);
                            data.getSliderHeaderArrayList().add(sliderHeader);

                            settingParentDataArrayList.add(data);
                        } else if (sections_data.getString("type").equals("image_carousel")) {
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();
                            SliderHeader sliderHeader = Constants.generateSectionImageCarousel(index_count, section_key, sections_data);
                            data.getSliderHeaderArrayList().add(sliderHeader);

                            settingParentDataArrayList.add(data);
                        } else if (sections_data.getString("type").equals("image_grid")) {
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();
                            SliderHeader sliderHeader = Constants.generateSectionImageGrid(index_count, section_key, sections_data);
                            data.getSliderHeaderArrayList().add(sliderHeader);

                            settingParentDataArrayList.add(data);
                        } else if (sections_data.getString("type").equals("card_grid")) {
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();
                            SliderHeader sliderHeader = Constants.generateSectionCardGrid(index_count, section_key, sections_data);
                            data.getSliderHeaderArrayList().add(sliderHeader);

                            settingParentDataArrayList.add(data);
                        } else if (sections_data.getString("type").equals("video_carousel")) {
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();
                            SliderHeader sliderHeader = Constants.generateSectionVideoCarousel(index_count, section_key, sections_data);
                            data.getSliderHeaderArrayList().add(sliderHeader);

                            settingParentDataArrayList.add(data);
                        } else if (sections_data.getString("type").equals("video")) {
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();
                            SliderHeader sliderHeader = Constants.generateSectionVideo(index_count, section_key, sections_data);
                            data.getSliderHeaderArrayList().add(sliderHeader);

                            settingParentDataArrayList.add(data);
                        } else if (sections_data.getString("type").equals("html")) {
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();
                            SliderHeader sliderHeader = Constants.generateSectionHTML(index_count, section_key, sections_data);
                            data.getSliderHeaderArrayList().add(sliderHeader);

                            settingParentDataArrayList.add(data);
                        } else if (sections_data.getString("type").equals("announcement")) {
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();
                            SliderHeader sliderHeader = Constants.generateSectionAnnouncement(index_count, section_key, sections_data);
                            data.getSliderHeaderArrayList().add(sliderHeader);

                            settingParentDataArrayList.add(data);
                        } else if (sections_data.getString("type").equals("ticker")) {
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();
                            SliderHeader sliderHeader = Constants.generateSectionTicker(index_count, section_key, sections_data);
                            data.getSliderHeaderArrayList().add(sliderHeader);

                            settingParentDataArrayList.add(data);
                        } else if (sections_data.getString("type").equals("before_after_slider")) {
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();
                            SliderHeader sliderHeader = Constants.generateSectionBeforeAfterSlider(index_count, section_key, sections_data);
                            data.getSliderHeaderArrayList().add(sliderHeader);

                            settingParentDataArrayList.add(data);
                        } else if (sections_data.getString("type").equals("vertical_slideshow")) {
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();
                            SliderHeader sliderHeader = Constants.generateSectionVerticalSlideShow(index_count, section_key, sections_data);
                            data.getSliderHeaderArrayList().add(sliderHeader);

                            settingParentDataArrayList.add(data);
                        } else if (sections_data.getString("type").equals("youtube_video")) {
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();
                            SliderHeader sliderHeader = Constants.generateYoutubeSectionVideo(index_count, section_key, sections_data);
                            data.getSliderHeaderArrayList().add(sliderHeader);

                            settingParentDataArrayList.add(data);
                        } else if (sections_data.getString("type").equals("instagram_feed")) {
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();


                            // Like the carousel grid, the Instagram feed arrives later. Its row is
                            // added on every response, with no size check.
                            int finalIndex_count1 = index_count;
                            Constants.generateInstagramSectionFeed(finalIndex_count1, section_key, sections_data,
                                    new SectionResponseListener() {
                                        @Override
                                        public void onResponse(SliderHeader sliderHeader) {
                                            data.getSliderHeaderArrayList().add(sliderHeader);
                                            settingParentDataArrayList.add(data);

                                            try {
                                                for (int i = 0; i < settingParentDataArrayList.size() - 1; i++) {
                                                    for (int j = 0; j < settingParentDataArrayList.size() - i - 1; j++) {
                                                        try {
                                                            if (Integer.parseInt(settingParentDataArrayList.get(j).getRow_id()) > Integer.parseInt(settingParentDataArrayList.get(j + 1).getRow_id())) {
                                                                Collections.swap(settingParentDataArrayList, j, j + 1);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // The row is added before the sort, and the sorted
                                            // list is pushed to the adapter so the row shows.
                                            settingParentAdapter.setData(settingParentDataArrayList);
                                        }

                                        @Override
                                        public void onFailure() {

                                        }
                                    });
                        } else if (sections_data.getString("type").equals("image_spotlight")) {
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();

                            SliderHeader sliderHeader = Constants.generateImageSpotlight(index_count, section_key, sections_data);
                            data.getSliderHeaderArrayList().add(sliderHeader);

                            settingParentDataArrayList.add(data);

                        } else if (sections_data.getString("type").equals("custom_text")) {
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();

                            SliderHeader sliderHeader = Constants.generateCustomText(index_count, section_key, sections_data);
                            data.getSliderHeaderArrayList().add(sliderHeader);

                            settingParentDataArrayList.add(data);
                        } else if (sections_data.getString("type").equals("blog_posts")) {
                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setHeaderName("related");
                            data.setCellType(3);
                            data.sliderHeaderArrayList = new ArrayList<>();


                            // Blog posts follow the same late path as the Instagram feed, and
                            // their row is added on every response.
                            int finalIndex_count2 = index_count;
                            Constants.generateBlogPosts(finalIndex_count2, section_key, sections_data,
                                    new SectionResponseListener() {
                                        @Override
                                        public void onResponse(SliderHeader sliderHeader) {
                                            data.getSliderHeaderArrayList().add(sliderHeader);
                                            settingParentDataArrayList.add(data);

                                            try {
                                                for (int i = 0; i < settingParentDataArrayList.size() - 1; i++) {
                                                    for (int j = 0; j < settingParentDataArrayList.size() - i - 1; j++) {
                                                        try {
                                                            if (Integer.parseInt(settingParentDataArrayList.get(j).getRow_id()) > Integer.parseInt(settingParentDataArrayList.get(j + 1).getRow_id())) {
                                                                Collections.swap(settingParentDataArrayList, j, j + 1);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Same as the Instagram feed: the row is added before
                                            // sorting and the sorted list is given to the adapter.
                                            settingParentAdapter.setData(settingParentDataArrayList);
                                        }

                                        @Override
                                        public void onFailure() {

                                        }
                                    });
                        } else if (sections_data.getString("type").equals("settings_tab")) {
                            // Builds a list row of tabs. Each visible block becomes one tab, in
                            // block order, styled with the page's default colours.
                            JSONObject json_object = sections_data.getJSONObject("settings");

                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setCellType(1);
                            data.setHeaderName(json_object.getString("title"));

                            if (!json_object.isNull("title_font"))
                                data.setTitle_font(json_object.getString("title_font"));

                            data.setCard_background_color(card_background_color);
                            data.setPrimary_color(primary_color);
                            data.setSecondary_color(secondary_color);

                            data.webDetailDataArrayList = new ArrayList<>();

                            JSONObject blocks_object = sections_data.getJSONObject("blocks");
                            Iterator blocks_iterator = blocks_object.keys();
                            // tab_count also advances for hidden blocks, so each tab id keeps its
                            // block's position in the JSON.
                            int tab_count = 0;
                            while (blocks_iterator.hasNext()) {
                                String block_key = (String) blocks_iterator.next();
                                JSONObject blocks_data = blocks_object.getJSONObject(block_key);

                                if (blocks_data.getBoolean("visibility")) {
                                    WebDetailData webDetailData = new WebDetailData();

                                    if (!blocks_data.isNull("title"))
                                         webDetailData.setTab_name(blocks_data.getString("title"));

                                    if (!blocks_data.isNull("title_font"))
                                        webDetailData.setTab_name_font(blocks_data.getString("title_font"));

                                    webDetailData.setTab_id(String.valueOf(tab_count));

                                    // Block types url and page keep their link or store page id,
                                    // and help_center keeps its own type. Every other type, chat
                                    // included, starts as a text tab with empty content.
                                    if (blocks_data.getString("block_type").equals("url")) {
                                        webDetailData.setTab_type("url");
                                        webDetailData.setUrl_tab(blocks_data.getString("url"));
                                    } else if (blocks_data.getString("block_type").equals("page")) {
                                        webDetailData.setTab_type("page");
                                        webDetailData.setContent_tab(blocks_data.getString("store_page"));
                                    } else if (blocks_data.getString("block_type").equals("help_center")) {
                                        webDetailData.setTab_type(blocks_data.getString("block_type"));
                                    } else {
                                        webDetailData.setTab_type("text");
                                        webDetailData.setContent_tab("");
                                    }

                                    // The icon key is read for every visible block and must exist,
                                    // or the whole build ends here.
                                    webDetailData.setTabImage(blocks_data.getString("icon"));

                                    // Chat blocks are retyped to "chat" and added only when chat
                                    // support settings exist and are enabled with "1". The label
                                    // falls back to "Help Center" when no label is set.
                                    if (blocks_data.getString("block_type").equals("chat")) {
                                        webDetailData.setTab_type("chat");
                                        if (Constants.chat_support != null) {

                                            if (!Constants.chat_support.isNull("chat_support_label") && !Constants.chat_support.getString("chat_support_label").isEmpty())
                                                webDetailData.setTab_name(Constants.chat_support.getString("chat_support_label"));
                                            else
                                                webDetailData.setTab_name("Help Center");

                                            if (!Constants.chat_support.isNull("chat_support_enabled") && Constants.chat_support.getString("chat_support_enabled").equals("1"))
                                                data.getWebDetailDataArrayList().add(webDetailData);
                                        }
                                    } else
                                        data.getWebDetailDataArrayList().add(webDetailData);
                                }

                                tab_count++;
                            }
                            // The row is added even when no tab was visible.
                            settingParentDataArrayList.add(data);
                        } else if (sections_data.getString("type").equals("settings_faq")) {

                            JSONObject json_object = sections_data.getJSONObject("settings");

                            // Stores the FAQ dialog background for showFAQ; the row itself uses
                            // the page's card colour.
                            if (!json_object.isNull("page_background_color"))
                                page_background_color = json_object.getString("page_background_color");

                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setCellType(2);
                            data.setHeaderName(json_object.getString("title"));

                            if (!json_object.isNull("elements_font"))
                                data.setTitle_font(json_object.getString("elements_font"));

                            data.setCard_background_color(card_background_color);
                            data.setPrimary_color(primary_color);
                            data.setSecondary_color(secondary_color);
                            data.webDetailDataArrayList = new ArrayList<>();

                            // The shared FAQ list is reset to null, dropping questions from an
                            // earlier build, and then requested through its getter, which the adds
                            // below use.
                            Constants.faqsDataArrayList = null;
                            Constants.getFaqsDataArrayList();
                            JSONObject blocks_object = sections_data.getJSONObject("blocks");
                            Iterator blocks_iterator = blocks_object.keys();
                            int tab_count = 0;
                            while (blocks_iterator.hasNext()) {
                                String block_key = (String) blocks_iterator.next();
                                JSONObject blocks_data = blocks_object.getJSONObject(block_key);

                                if (blocks_data.getBoolean("visibility")) {
                                    // Each visible block becomes one question, with its id taken
                                    // from tab_count and a single answer. The section's card
                                    // colours are copied onto every question.
                                    FaqsData faqsData = new FaqsData();
                                    faqsData.setId(String.valueOf(tab_count));
                                    faqsData.setDescription(blocks_data.getString("question"));

                                    faqsData.stringArrayList = new ArrayList<>();
                                    faqsData.getStringArrayList().add(blocks_data.getString("answer"));

                                    if (!json_object.isNull("card_background_color"))
                                        faqsData.setCard_background_color(json_object.getString("card_background_color"));

                                    if (!json_object.isNull("card_question_color"))
                                        faqsData.setCard_question_color(json_object.getString("card_question_color"));

                                    if (!json_object.isNull("card_answer_color"))
                                        faqsData.setCard_answer_color(json_object.getString("card_answer_color"));

                                    if (!json_object.isNull("card_icon_color"))
                                        faqsData.setCard_icon_color(json_object.getString("card_icon_color"));

                                    Constants.getFaqsDataArrayList().add(faqsData);
                                }

                                tab_count++;
                            }


                            // The FAQ row appears only when at least one question is visible. Its
                            // tab has type "faq", so a tap opens the FAQ dialog.
                            if (Constants.getFaqsDataArrayList().size() > 0) {
                                WebDetailData webDetailData = new WebDetailData();
                                webDetailData.setTab_name(data.getHeaderName());
                                webDetailData.setTab_id("4");
                                webDetailData.setTab_type("faq");
                                data.setWebDetailData(webDetailData);
                                settingParentDataArrayList.add(data);
                            }
                        } else if (sections_data.getString("type").equals("settings_social")) {
                            // Collects the visible social links into one tab. The row is shown
                            // only when at least one link is visible.
                            JSONObject json_object = sections_data.getJSONObject("settings");

                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setCellType(1);
                            data.setHeaderName(json_object.getString("title"));

                            if (!json_object.isNull("social_font"))
                                data.setTitle_font(json_object.getString("social_font"));

                            data.setCard_background_color(card_background_color);
                            data.setPrimary_color(primary_color);
                            data.setSecondary_color(secondary_color);

                            data.webDetailDataArrayList = new ArrayList<>();

                            ArrayList<SocialMedia> socialMediaArrayList = new ArrayList<>();

                            JSONObject blocks_object = sections_data.getJSONObject("blocks");
                            Iterator blocks_iterator = blocks_object.keys();
                            while (blocks_iterator.hasNext()) {
                                String block_key = (String) blocks_iterator.next();
                                JSONObject blocks_data = blocks_object.getJSONObject(block_key);
                                if (blocks_data.getBoolean("visibility")) {
                                    SocialMedia socialMedia = new SocialMedia();
                                    socialMedia.setMedia_url(blocks_data.getString("url"));
                                    socialMedia.setIcon(blocks_data.getString("icon"));

                                    // Icons are resized only when an icon and a resolution are
                                    // both present and the resolution is neither empty nor
                                    // "original". "default" asks for twice the 23sdp size in
                                    // pixels, for example "120" where 23sdp is 60 px; any other
                                    // value is passed on as given.
                                    if (!socialMedia.getIcon().isEmpty() && !blocks_data.isNull("icon_resolution")) {

                                        socialMedia.setImage_resolution(blocks_data.getString("icon_resolution"));
                                        if (!socialMedia.getImage_resolution().isEmpty() && !socialMedia.getImage_resolution().equals("original")) {

                                            if (socialMedia.getImage_resolution().equals("default")) {
                                                int w = getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._23sdp) * 2;
                                                if (!socialMedia.getIcon().isEmpty())
                                                    socialMedia.setIcon(Constants.updateImageSize(socialMedia.getIcon(), String.valueOf(w)));
                                            } else {
                                                if (!socialMedia.getIcon().isEmpty())
                                                    socialMedia.setIcon(Constants.updateImageSize(socialMedia.getIcon(), socialMedia.getImage_resolution()));
                                            }
                                        }
                                    }

                                    // The media type comes from the first service name found in
                                    // the URL, checked in this order. A URL naming none of them
                                    // keeps the type the object was built with.
                                    if (socialMedia.getMedia_url().contains("facebook"))
                                        socialMedia.setMedia_type("facebook");
                                    else if (socialMedia.getMedia_url().contains("instagram"))
                                        socialMedia.setMedia_type("instagram");
                                    else if (socialMedia.getMedia_url().contains("youtube"))
                                        socialMedia.setMedia_type("youtube");
                                    else if (socialMedia.getMedia_url().contains("whatsapp"))
                                        socialMedia.setMedia_type("whatsapp");

                                    socialMediaArrayList.add(socialMedia);
                                }
                            }

                            if (socialMediaArrayList.size() > 0) {
                                WebDetailData webDetailData = new WebDetailData();
                                webDetailData.setTab_name(data.getHeaderName());
                                webDetailData.setTab_id("3");
                                webDetailData.setTab_type("2");
                                // All links share one tab with id "3" and type "2", and the list
                                // travels to the adapter inside that tab.
                                webDetailData.socialMediaListArrayList = socialMediaArrayList;
                                data.getWebDetailDataArrayList().add(webDetailData);
                                settingParentDataArrayList.add(data);
                            }
                        } else if (sections_data.getString("type").equals("settings_contact")) {
                            // Builds the contact row from required phone and email keys. A missing
                            // key throws and ends the whole page build.
                            JSONObject json_object = sections_data.getJSONObject("settings");

                            SettingParentData data = new SettingParentData();
                            data.setRow_id(String.valueOf(index_count));
                            data.setCellType(2);

                            data.setCard_background_color(card_background_color);
                            data.setPrimary_color(primary_color);
                            data.setSecondary_color(secondary_color);

                            data.setHeaderName(json_object.getString("title"));

                            if (!json_object.isNull("elements_font"))
                                data.setTitle_font(json_object.getString("elements_font"));

                            data.setPhone(json_object.getString("phone"));
                            data.setPhone_alert(json_object.getString("phone_alert"));
                            data.setPhone_background_color(json_object.getString("phone_background_color"));
                            data.setEmail(json_object.getString("email"));
                            data.setEmail_alert(json_object.getString("email_alert"));
                            data.setEmail_background_color(json_object.getString("email_background_color"));
                            data.setPhone_text_color(json_object.getString("phone_text_color"));
                            data.setEmail_text_color(json_object.getString("email_text_color"));
                            WebDetailData webDetailData = new WebDetailData();
                            webDetailData.setTab_name(data.getHeaderName());
                            webDetailData.setTab_type("contact_us");
                            data.setWebDetailData(webDetailData);
                            settingParentDataArrayList.add(data);
                        }
                    }
                    index_count++;
                }
                // Pushes the rows built so far. Late sections arrive afterwards through their
                // callbacks and sort the list again.
                settingParentAdapter.setData(settingParentDataArrayList);
            }

        } catch (JSONException e) {
            // Any JSONException ends the build at that point and skips the setData above. The rows
            // built so far then reach the screen only if a late callback pushes the list.
            e.printStackTrace();
        }
    }

    /**
     * Attaches a vertical layout manager and a new adapter around the current row list, passing
     * this fragment for the adapter's three listener parameters. Rows added later reach the screen
     * through setData or notify calls on this adapter.
     */
    private void initWebDetails(){


        moreBinding.moreRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        settingParentAdapter = new SettingParentAdapter(getActivity(), settingParentDataArrayList, this, this, this);
        moreBinding.moreRv.setAdapter(settingParentAdapter);
    }


    /**
     * Handles header taps by comparing the view with the binding's views. The root only closes an
     * open side menu. The menu card closes the menu when open and otherwise posts UpdateLayout.
     * The cart icon and badge post navigation and cart events, and the search icon opens search.
     */
    @Override
    public void onClick(View view) {

        if(view == moreBinding.getRoot()){

            if(Constants.slidingRootNav != null){
                if (Constants.slidingRootNav.isMenuOpened()) {
                    Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                    GlobalBus.getBus().post(closeMenu);
                    return;
                }
            }
        } else if (view == moreBinding.cardView) {

            if(Constants.slidingRootNav != null){
                if (Constants.slidingRootNav.isMenuOpened()) {
                    Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                    GlobalBus.getBus().post(closeMenu);
                } else {

                    Event.UpdateLayout bus = new Event.UpdateLayout(true);
                    GlobalBus.getBus().post(bus);
                }
            } else {
                Event.UpdateLayout bus = new Event.UpdateLayout(true);
                GlobalBus.getBus().post(bus);
            }
        } else if (view == moreBinding.cartIconIv) {
            // BackAllScreens gets the tab index that Constants gives for key "3". A CartUpdate
            // follows so that listening screens refresh their cart state.
            Event.BackAllScreens backAllScreens = new Event.BackAllScreens(Constants.getTabIndex("3"), false, null);
            GlobalBus.getBus().post(backAllScreens);

            Event.CartUpdate cartUpdate = new Event.CartUpdate("");
            GlobalBus.getBus().post(cartUpdate);
        } else if (view == moreBinding.cartQuantity) {
            Event.BackAllScreens backAllScreens = new Event.BackAllScreens(Constants.getTabIndex("3"), false, null);
            GlobalBus.getBus().post(backAllScreens);

            Event.CartUpdate cartUpdate = new Event.CartUpdate("");
            GlobalBus.getBus().post(cartUpdate);
        } else if (view == moreBinding.searchViewIv) {

            if (Constants.slidingRootNav.isMenuOpened()) {
                Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                GlobalBus.getBus().post(closeMenu);
                return;
            }

            // Opens search in this fragment's frame; an open side menu is closed instead.
            Constants.openSearchScreen(getChildFragmentManager(), R.id.frame, false);
        }
    }

    /**
     * Asks for logout confirmation. YES shows the loading dialog, asks the presenter to log out
     * and closes the prompt. The result comes back through onResponse, onFailure or onUserError.
     */
    private void logoutDialog(){
        Dialog alertDialog = new Dialog(getActivity());
        final View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.alert_content_layout, null);
        alertDialog.setContentView(inflate);
        // An empty BitmapDrawable replaces the default window background, so only the layout's own
        // card shows.
        alertDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        CardView cardView = (CardView) inflate.findViewById(R.id.rootCvView);
        TextView headTv = (TextView) inflate.findViewById(R.id.textView);
        headTv.setText("Log out");

        TextView headDescriptionTv = (TextView) inflate.findViewById(R.id.textView2);
        headDescriptionTv.setText("Are you sure you want to logout?");
        TextView yesBtn = (TextView) inflate.findViewById(R.id.yes_btn);
        yesBtn.setText("YES");
        TextView noBtn = (TextView) inflate.findViewById(R.id.no_btn);
        noBtn.setText("NO");


        if(Constants.app_corners_style.equals("square"))
            cardView.setRadius(0);

        GradientDrawable gradientDrawable = new GradientDrawable();
        if(Constants.app_corners_style.equals("square")) {
            gradientDrawable.setColor(getResources().getColor(R.color.white));
            gradientDrawable.setCornerRadius(0);
            inflate.setBackground(gradientDrawable);
        }

        GradientDrawable buttonGradientDrawable = new GradientDrawable();
        buttonGradientDrawable.setColor(getResources().getColor(R.color.second_primary_color));
        if(Constants.app_corners_style.equals("square"))
            buttonGradientDrawable.setCornerRadius(0);
        else
            buttonGradientDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
        yesBtn.setBackground(buttonGradientDrawable);


        // The NO button reuses the background from its layout and casts it. That background must
        // be a GradientDrawable for the cast to succeed.
        GradientDrawable noDrawable = (GradientDrawable) noBtn.getBackground();
        noDrawable.setColor(getResources().getColor(R.color.App_theme_color));
        if(Constants.app_corners_style.equals("square"))
            noDrawable.setCornerRadius(0);
        else
            noDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
        noBtn.setBackground(noDrawable);

        try {
            // Alert popup colours, when configured, replace the button and text styling above.
            // Each key must exist, or the styling still left is skipped.
            if(Constants.alert_popups != null){
                GradientDrawable successDrawable = new GradientDrawable();
                successDrawable.setColor(Color.parseColor(Constants.alert_popups.getString("success_button_background_color")));
                successDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                if(Constants.app_corners_style.equals("square"))
                    successDrawable.setCornerRadius(0);
                yesBtn.setBackground(successDrawable);

                yesBtn.setTextColor(Color.parseColor(Constants.alert_popups.getString("success_button_text_color")));

                GradientDrawable failDrawable = new GradientDrawable();
                failDrawable.setColor(Color.parseColor(Constants.alert_popups.getString("fail_button_background_color")));
                if(Constants.app_corners_style.equals("square"))
                    failDrawable.setCornerRadius(0);
                else
                    failDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                noBtn.setBackground(failDrawable);

                noBtn.setTextColor(Color.parseColor(Constants.alert_popups.getString("fail_button_text_color")));

                headDescriptionTv.setTextColor(Color.parseColor(Constants.alert_popups.getString("message_text_color")));
                headTv.setTextColor(Color.parseColor(Constants.alert_popups.getString("heading_text_color")));
                cardView.setCardBackgroundColor(Color.parseColor(Constants.alert_popups.getString("popup_background_color")));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        yesBtn.setOnClickListener(view -> {
            showLoadingDialog();
            morePresenter.logout();
            alertDialog.dismiss();
        });

        noBtn.setOnClickListener(view -> {
            alertDialog.dismiss();
        });
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        WindowManager.LayoutParams window_params = alertDialog.getWindow().getAttributes();
        window_params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width uses integer math with the division first. Example: a 1080 px screen gives
        // 1080 / 100 = 10, then 850 px, a little under 85 %.
        window_params.width = width / 100 * 85;
        window_params.gravity = Gravity.CENTER_HORIZONTAL;
        alertDialog.getWindow().setAttributes(window_params);
        alertDialog.show();
    }

    /**
     * Opens the destination for a tapped tab. With the side menu open, the tap only closes it.
     * Chat, help center, store locator and account open over the activity's dashboard frame. Store
     * pages are fetched first, FAQ opens its dialog, and url and text tabs go to showContent. Tab
     * types not listed do nothing here.
     */
    @Override
    public void onTabDetail(WebDetailData webDetailData, int position) {

        if (Constants.slidingRootNav != null && Constants.slidingRootNav.isMenuOpened()) {

            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        }
        else {
            switch (webDetailData.getTab_type()) {
                case "url":
                case "chat":
                case "page":
                case "help_center":
                case "text":
                    if (webDetailData.getTab_type().equals("chat")) {

                        // Chat opens only when a chat auth key is present; otherwise an error
                        // dialog explains that chat is unavailable.
                        if (Constants.checkChatAuthKey()) {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                                    .add(R.id.dashboardframe, new InboxFragment(webDetailData.getTab_name(), false, ""))
                                    .addToBackStack(null).commit();
                        } else {
                            showErrorDialog("Error", "Sorry! Chat Support is currently unavailable. Please check back later");
                        }
                    }
                    else if (webDetailData.getTab_type().equals("help_center")){
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                                .add(R.id.dashboardframe, new HelpCenterFragment())
                                .addToBackStack(null).commit();
                    }
                    else if (webDetailData.getTab_type().equals("page")){
                        showStorePage(webDetailData.getContent_tab());
                    }
                    else {
                        showContent(webDetailData);
                    }
                    break;
                // The store locator opens over the dashboard frame, like the other activity-level
                // screens.
                case "storeLocator": {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                            .add(R.id.dashboardframe, new StoreLocatorFragment(false))
                            .addToBackStack(null).commit();
                }
                break;
                case "account":
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                            .add(R.id.dashboardframe, new ProfileFragment())
                            .addToBackStack(null).commit();
                    break;
                case "faq":
                    showFAQ(webDetailData);
                    break;
            }
        }
    }


    /**
     * Fetches a store page by id through the Storefront API and shows it. The page id is encoded
     * with the type name "Page" through Constants.encodeString to form the global ID the query
     * needs.
     */
    private void showStorePage(String page_id){
        showLoadingDialog();
        Storefront.QueryRootQuery queryRootQuery = Storefront.query(query -> query.page(arguments -> arguments.id(new ID(Constants.encodeString("Page", page_id))), pageQuery -> pageQuery.body().bodySummary().handle().onlineStoreUrl().title()));

        ShopifyClient.getGraphClient().queryGraph(queryRootQuery).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                // A response that carries errors shows their formatted message and closes the
                // loading dialog.
                if (((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getHasErrors()){
                    loadingDismiss();
                    showErrorDialog("Error", ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getFormattedErrorMessage());
                } else {
                    // A page with a body shows as HTML. An empty or missing body falls back to
                    // loading the page's online store URL.
                    if (((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getData().getPage() != null) {
                        Storefront.Page page = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getData().getPage();
                        WebDetailData webDetailData = new WebDetailData();
                        webDetailData.setTab_name(page.getTitle());
                        webDetailData.setTab_type("text");
                        webDetailData.setContent_tab(page.getBody());

                        if (page.getBody() == null || page.getBody().isEmpty()){
                            webDetailData.setTab_type("url");
                            webDetailData.setUrl_tab(page.getOnlineStoreUrl());
                        }

                        // showContent posts its dialog to the UI thread, and its WebView opens its
                        // own loading dialog when the page starts.
                        showContent(webDetailData);
                        loadingDismiss();
                    } else {
                        loadingDismiss();
                        showErrorDialog("Error", "No Page Found");
                    }
                }
            } else {
                loadingDismiss();
                showErrorDialog("Error", "No Page Found");
            }
            // The callback is a Kotlin function type, so it must return Unit.
            return Unit.INSTANCE;
        });
    }

    /**
     * Opens a social link, in its own app where possible. With the side menu open, the tap only
     * closes it. A media type with no case here opens nothing.
     */
    @Override
    public void onSocialMedia(SocialMedia socialMedia, int position) {

        if (Constants.slidingRootNav != null) {
            if (Constants.slidingRootNav.isMenuOpened()) {
                Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                GlobalBus.getBus().post(closeMenu);
                return;
            }
        }
        switch (socialMedia.getMedia_type()) {
            case "facebook":
                showFacebook(socialMedia);
                break;

            case "instagram":
                showInstagram(socialMedia);
                break;

            case "twitter":
                showTwitter(socialMedia);
                break;

            case "youtube":
                showYoutube(socialMedia);
                break;

            case "whatsapp":
                // The stored media URL is appended as the phone parameter of the send link.
                String url = "https://api.whatsapp.com/send?phone=" + socialMedia.getMedia_url();
                String package_name = "com.whatsapp.w4b";

                // The business app is preferred, then the standard app. With neither installed,
                // the name is emptied before the lookup below.
                if (!isAppInstalled(package_name)) {
                    package_name = "com.whatsapp";

                    if (!isAppInstalled(package_name)) {
                        package_name = "";
                    }
                }

                // The package lookup only decides whether the link opens. The intent itself is not
                // tied to that package, so the system picks the handler. A failed lookup shows the
                // not-installed toast.
                try {
                    PackageManager packageManager = getActivity().getPackageManager();
                    packageManager.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(getActivity(), "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onContactUs(SettingParentData webDetailData, int position) {
        // Opens the contact popup for the tapped contact row.
        showContactUsPopUpWindow(webDetailData);
    }

    /**
     * The account row reports "login" or another tab type, and anything but "login" leads to the
     * logout confirmation. Auth design "1" opens LoginFragment; any other value opens
     * AuthFragment.
     */
    @Override
    public void onLogin(SettingParentData webDetailData, int position, String tab_type) {
        if (Constants.slidingRootNav != null && Constants.slidingRootNav.isMenuOpened()) {

            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        } else {

            if (tab_type.equals("login")) {

                if(Constants.auth_design.equals("1")) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                            .add(R.id.dashboardframe, new LoginFragment(false, false, true))
                            .addToBackStack(null).commit();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                            .add(R.id.dashboardframe, new AuthFragment(false, false, true, 0))
                            .addToBackStack(null).commit();
                }
            } else
                logoutDialog();
        }
    }

    /**
     * Shows a bottom popup with call and email buttons coloured from the contact row. The blur
     * view dims the screen while the popup is open.
     */
    private void showContactUsPopUpWindow(SettingParentData settingParentData){
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.contact_us_layout, null);

        LinearLayout callView = (LinearLayout) popupView.findViewById(R.id.callViewLL);
        ImageView callIV = (ImageView) popupView.findViewById(R.id.callIv);
        TextView callTv = (TextView) popupView.findViewById(R.id.callLabelTv);

        LinearLayout emailView = (LinearLayout) popupView.findViewById(R.id.emailViewLL);
        ImageView emailIv = (ImageView) popupView.findViewById(R.id.emailIv);
        TextView emailTv = (TextView) popupView.findViewById(R.id.emailLabelTv);

        popupWindow = new PopupWindow(getActivity());

        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(calculateHeight());
        popupWindow.setAnimationStyle(R.style.DialogAnimation);
        // Outside touches dismiss the popup, and the dismiss listener hides the blur view, so each
        // way of closing the popup also removes the dimming.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(() -> {
            moreBinding.blurView.setVisibility(View.GONE);
        });

        // The colours must parse. A missing or invalid one is logged, and the buttons not yet
        // styled keep their layout look.
        try {

            GradientDrawable callDrawable = new GradientDrawable();
            callDrawable.setColor(Color.parseColor(settingParentData.getPhone_background_color()));
            callDrawable.setCornerRadius(BaseApp.context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
            if(Constants.app_corners_style.equals("square"))
                callDrawable.setCornerRadius(0);
            callView.setBackground(callDrawable);
            callIV.setColorFilter(Color.parseColor(settingParentData.getPhone_text_color()));
            callTv.setTextColor(Color.parseColor(settingParentData.getPhone_text_color()));

            GradientDrawable emailDrawable = new GradientDrawable();
            emailDrawable.setColor(Color.parseColor(settingParentData.getEmail_background_color()));
            emailDrawable.setCornerRadius(BaseApp.context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
            if(Constants.app_corners_style.equals("square"))
                emailDrawable.setCornerRadius(0);
            emailView.setBackground(emailDrawable);
            emailIv.setColorFilter(Color.parseColor(settingParentData.getEmail_text_color()));
            emailTv.setTextColor(Color.parseColor(settingParentData.getEmail_text_color()));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Each button asks for confirmation through contactDialog before dialing or opening email.
        callView.setOnClickListener(view -> {
            contactDialog(settingParentData, "Call");
        });

        emailView.setOnClickListener(view -> {
            contactDialog(settingParentData, "Email");
        });


        // On tablets the popup is moved up by the anchor's height, on other devices down by it.
        if (DeviceUtils.getDeviceType(getActivity()).equals("tablet"))
            popupWindow.showAsDropDown(moreBinding.popUpWindow, 0, -moreBinding.popUpWindow.getHeight(), Gravity.BOTTOM);
        else
            popupWindow.showAsDropDown(moreBinding.popUpWindow, 0, moreBinding.popUpWindow.getHeight(), Gravity.BOTTOM);


        moreBinding.blurView.setVisibility(View.VISIBLE);
    }

    /**
     * A fixed popup height of 80sdp, converted to pixels for the current screen.
     */
    private int calculateHeight(){

        return getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._80sdp);
    }

    /**
     * Checks whether a package is installed by asking the package manager for it.
     * NameNotFoundException means it is not installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Keeps at most one question open. The tapped question flips its state and every other
     * question closes. Example: with question 2 open, tapping 3 closes 2 and opens 3, and tapping
     * 3 again closes it. The list then goes to the FAQ dialog's adapter.
     */
    @Override
    public void onFAQClick(FaqsData faqsData, int position) {
        for (FaqsData faqsData1 : Constants.getFaqsDataArrayList()) {
            if (faqsData1.getId().equals(faqsData.getId())) {
                if (faqsData.isSelected()) {
                    faqsData1.setSelected(false);
                } else {
                    faqsData1.setSelected(true);
                }
            } else {
                faqsData1.setSelected(false);
            }
        }

        faqAdapter.setData(Constants.getFaqsDataArrayList());
    }

    /**
     * Closes the side menu if it is open; otherwise opens the confirmation dialog for the given
     * type, passing no settings row.
     */
    @Override
    public void onContact(String type, int position) {

        if(Constants.slidingRootNav != null) {
            if (Constants.slidingRootNav.isMenuOpened()) {

                Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                GlobalBus.getBus().post(closeMenu);
                return;
            }
        }

        contactDialog(null, type);
    }

    /**
     * Confirms a call or an email for the contact row and then hands off to the dialer or an email
     * app. The type string "Call" picks the phone alert and action; any other type uses the email
     * ones.
     */
    private void contactDialog(SettingParentData setting_data, String type){
        Dialog alertDialog = new Dialog(getActivity());
        final View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.alert_content_layout, null);
        alertDialog.setContentView(inflate);
        alertDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        CardView cardView = (CardView) inflate.findViewById(R.id.rootCvView);
        TextView headTv = (TextView) inflate.findViewById(R.id.textView);
        headTv.setText(type);

        TextView headDescriptionTv = (TextView) inflate.findViewById(R.id.textView2);

        if (type.equals("Call"))
            headDescriptionTv.setText(setting_data.getPhone_alert());
        else
            headDescriptionTv.setText(setting_data.getEmail_alert());

        TextView yesBtn = (TextView) inflate.findViewById(R.id.yes_btn);
        yesBtn.setText("YES");
        TextView noBtn = (TextView) inflate.findViewById(R.id.no_btn);
        noBtn.setText("NO");


        if(Constants.app_corners_style.equals("square"))
            cardView.setRadius(0);

        GradientDrawable gradientDrawable = new GradientDrawable();
        if(Constants.app_corners_style.equals("square")) {
            gradientDrawable.setColor(getResources().getColor(R.color.white));
            gradientDrawable.setCornerRadius(0);
            inflate.setBackground(gradientDrawable);
        }

        GradientDrawable buttonGradientDrawable = new GradientDrawable();
        buttonGradientDrawable.setColor(getResources().getColor(R.color.second_primary_color));
        if(Constants.app_corners_style.equals("square"))
            buttonGradientDrawable.setCornerRadius(0);
        else
            buttonGradientDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
        yesBtn.setBackground(buttonGradientDrawable);


        GradientDrawable noDrawable = new GradientDrawable();
        noDrawable.setColor(getResources().getColor(R.color.App_theme_color));
        if(Constants.app_corners_style.equals("square"))
            noDrawable.setCornerRadius(0);
        else
            noDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
        noBtn.setBackground(noDrawable);

        try {
            if(Constants.alert_popups != null){
                GradientDrawable successDrawable = new GradientDrawable();
                successDrawable.setColor(Color.parseColor(Constants.alert_popups.getString("success_button_background_color")));
                successDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                if(Constants.app_corners_style.equals("square"))
                    successDrawable.setCornerRadius(0);
                yesBtn.setBackground(successDrawable);

                yesBtn.setTextColor(Color.parseColor(Constants.alert_popups.getString("success_button_text_color")));

                GradientDrawable failDrawable = new GradientDrawable();
                failDrawable.setColor(Color.parseColor(Constants.alert_popups.getString("fail_button_background_color")));
                if(Constants.app_corners_style.equals("square"))
                    failDrawable.setCornerRadius(0);
                else
                    failDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                noBtn.setBackground(failDrawable);

                noBtn.setTextColor(Color.parseColor(Constants.alert_popups.getString("fail_button_text_color")));

                headDescriptionTv.setTextColor(Color.parseColor(Constants.alert_popups.getString("message_text_color")));
                headTv.setTextColor(Color.parseColor(Constants.alert_popups.getString("heading_text_color")));
                cardView.setCardBackgroundColor(Color.parseColor(Constants.alert_popups.getString("popup_background_color")));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (type.equals("Call")) {
                    // ACTION_DIAL only fills the dialer with the number; the user still places the
                    // call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + setting_data.getPhone()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "Phone Call failed, please try again later.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A mailto SENDTO intent limits the chooser to email apps, with the address,
                    // subject and greeting filled in.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{setting_data.getEmail()});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Online Support");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "To Store Manager,");
                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send email using..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), "No email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
                alertDialog.dismiss();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        WindowManager.LayoutParams window_params = alertDialog.getWindow().getAttributes();
        window_params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window_params.width = width / 100 * 85;
        window_params.gravity = Gravity.CENTER_HORIZONTAL;
        alertDialog.getWindow().setAttributes(window_params);
        alertDialog.show();
    }

    /**
     * Tries the link in the named app first. When that app is missing, the same URL opens with any
     * app that can view it.
     */
    private void showTwitter(SocialMedia socialMedia){
        Uri uri = Uri.parse(socialMedia.getMedia_url());
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.twitter.android");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(socialMedia.getMedia_url())));
        }
    }

    /**
     * The same app-first pattern as showTwitter, for Instagram.
     */
    private void showInstagram(SocialMedia socialMedia){
        Uri uri = Uri.parse(socialMedia.getMedia_url());
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.instagram.android");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(socialMedia.getMedia_url())));
        }
    }

    /**
     * Opens the Facebook intent from FacebookIntent and falls back to the plain URL when no app
     * can handle it.
     */
    private void showFacebook(SocialMedia socialMedia){
        PackageManager packageManager = getActivity().getPackageManager();
        Intent facebookIntent = FacebookIntent(packageManager, socialMedia);
        try {
            startActivity(facebookIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(socialMedia.getMedia_url())));
        }
    }

    public Intent FacebookIntent(PackageManager pm, SocialMedia socialMedia) {
        Uri uri = Uri.parse(socialMedia.getMedia_url());
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana",
                    0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://page/" + socialMedia.getMedia_url());
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * The same app-first pattern as showTwitter, for YouTube.
     */
    private void showYoutube(SocialMedia socialMedia){
        Uri uri = Uri.parse(socialMedia.getMedia_url());
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.google.android.youtube");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.getMedia_url())));
        }
    }


    /**
     * Shows a full-screen dialog with a WebView: url tabs load their address and other tabs load
     * their HTML. It runs on the UI thread because showStorePage calls it from a network callback.
     */
    private void showContent(WebDetailData contentData) {

        if(getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = new Dialog(getActivity());
                    final View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.content_dialog, null);
                    dialog.setContentView(inflate);
                    dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                    ConstraintLayout secondConstraint = (ConstraintLayout) inflate.findViewById(R.id.secondConstraint);
                    ImageView exitDialog = (ImageView) inflate.findViewById(R.id.exit_dialog_btn);
                    exitDialog.setColorFilter(getActivity().getResources().getColor(R.color.white));
                    TextView textView = (TextView) inflate.findViewById(R.id.dialog_title);
                    NestedScrollView nestedScrollView = (NestedScrollView) inflate.findViewById(R.id.nestedScrollView);
                    WebView webView = (WebView) inflate.findViewById(R.id.webView);
                    textView.setText(contentData.getTab_name());

                    try {
                        if (Constants.app_header_appearance != null) {

                            secondConstraint.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                            textView.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                            exitDialog.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
                        }

                        if (Constants.app_colors.has("header")) {
                            if (!Constants.app_colors.isNull("header")) {
                                secondConstraint.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                                textView.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            // Each page start opens a new loading dialog. Only the latest one is
                            // tracked in loadingDialog, so on repeated starts, such as redirects,
                            // the earlier one is closed first.
                            showLoadingDialog();
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                           loadingDismiss();
                        }
                    });

                    // JavaScript is turned on for both URL and HTML content.
                    webView.getSettings().setJavaScriptEnabled(true);
                    if (contentData.getTab_type().equals("url")) {
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(contentData.getUrl_tab());
                        nestedScrollView.setVisibility(View.GONE);
                    } else {
                        webView.setVisibility(View.VISIBLE);
                        nestedScrollView.setVisibility(View.INVISIBLE);

                        // Text content is rendered as HTML in UTF-8. The scroll view stays
                        // invisible, keeping its space without showing.
                        webView.loadDataWithBaseURL("", contentData.getContent_tab(), "text/html", "utf-8", "");
                    }

                    exitDialog.setOnClickListener(view -> {
                        dialog.dismiss();
                    });

                    // Closing the dialog also closes the loading dialog, so leaving a page that is
                    // still loading does not leave the spinner up.
                    dialog.setOnDismissListener(dialogInterface -> {
                        loadingDismiss();
                    });

                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int height = dm.heightPixels;
                    int width = dm.widthPixels;
                    WindowManager.LayoutParams window_params = dialog.getWindow().getAttributes();
                    window_params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    window_params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window_params.gravity = Gravity.CENTER_HORIZONTAL;
                    // The window slides in with the left animation style and fills the screen.
                    window_params.windowAnimations = R.style.leftAnimation;
                    dialog.getWindow().setAttributes(window_params);
                    dialog.show();
                }
            });
        }
    }

    /**
     * Shows the shared FAQ questions in a full-screen dialog and creates faqAdapter, which
     * onFAQClick later updates.
     */
    private void showFAQ(WebDetailData webDetailData) {
        Dialog dialog = new Dialog(getActivity());
        final View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.faqs_layout, null);
        dialog.setContentView(inflate);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        ConstraintLayout secondConstraint = (ConstraintLayout) inflate.findViewById(R.id.secondConstraint);
        ImageView dialog_btn = (ImageView) inflate.findViewById(R.id.faq_back_btn);
        dialog_btn.setColorFilter(getActivity().getResources().getColor(R.color.white));
        TextView name_view = (TextView) inflate.findViewById(R.id.name_view);
        name_view.setText(webDetailData.getTab_name());
        RecyclerView faqRv = (RecyclerView) inflate.findViewById(R.id.faqRv);

        try {
            if (Constants.app_header_appearance != null) {

                secondConstraint.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                name_view.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                dialog_btn.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
            }

            // Uses the background from the FAQ section, or white by default.
            if (!page_background_color.isEmpty())
                inflate.setBackgroundColor(Color.parseColor(page_background_color));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        faqRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The adapter is built on the shared list that getDataFromJson filled, and it reports taps
        // to onFAQClick.
        faqAdapter = new FAQAdapter(getActivity(), Constants.getFaqsDataArrayList(), this);
        faqRv.setAdapter(faqAdapter);
        faqAdapter.notifyDataSetChanged();


        dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        WindowManager.LayoutParams window_params = dialog.getWindow().getAttributes();
        window_params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window_params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window_params.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(window_params);
        dialog.show();
    }

    /**
     * Presenter errors are shown as they arrive, under the title "Error".
     */
    @Override
    public void onUserError(String error) {
        showErrorDialog("Error", error);
    }

    /**
     * Logout succeeded. The stored user is reset and saved, and the order key, chat token,
     * selected address and cart are cleared. Firebase signs out, and UpdateLoginInfo tells
     * listening screens, this one included, to redraw their login-dependent views.
     */
    @Override
    public void onResponse() {

        getActivity().runOnUiThread(() -> {

            UserHelper.saveOrderKey("");

            User user = UserHelper.getCurrentUser();
            user.setLogin("false");
            user.setCustomerTagsDataArrayList(new ArrayList<>());
            user.setAddressDataArrayList(new ArrayList<>());
            user.setPaymentCardDataArrayList(new ArrayList<>());
            user.setSafePayPaymentToken("");
            UserHelper.saveCurrentUser(user);
            UserHelper.saveChatCustomerToken("");
            UserHelper.saveSelectedAddress(null);
            UserHelper.saveCartList("");

            firebaseAuth = FirebaseAuth.getInstance();
            firebaseUser = firebaseAuth.getCurrentUser();
            firebaseAuth.signOut();

            Constants.isStaffMember = false;

            Constants.enterUser = new User();

            // The push token is updated with the logged-out user, after the user has been reset.
            Constants.updatePushToken(user);

            Event.UpdateLoginInfo bus = new Event.UpdateLoginInfo("", false);
            GlobalBus.getBus().post(bus);
        });

        // Both the reset and this dialog go through runOnUiThread in order, so the reset runs
        // before the dialog is built.
        showErrorDialog("Success", "You have been logged out. Thank you");
    }

    @Override
    public void hideProgress() {
        // Closes the loading dialog that the YES button of the logout prompt opened.
        loadingDismiss();
    }

    @Override
    public void onFailure() {
        // A generic server error, shown whatever the cause of the failure.
        showErrorDialog("Error", "There was an error communicating with the server. Please try again");
    }

    /**
     * Shows a centred loading dialog that cannot be cancelled, after closing any previous one, so
     * only one is tracked at a time.
     */
    private void showLoadingDialog(){
        loadingDismiss();
        loadingDialog = new Dialog(getActivity());
        final View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.loading_dialog, null);
        loadingDialog.setContentView(inflate);
        loadingDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        CardView loadingRootCv = (CardView) inflate.findViewById(R.id.loadingRootCv);
        if(Constants.app_corners_style.equals("square"))
            loadingRootCv.setRadius(0);

        // The card is made transparent for every package name but one.
        if(!Constants.package_name.equals("com.ixlero.alfatahstore"))
            loadingRootCv.setCardBackgroundColor(0);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        WindowManager.LayoutParams window_params = loadingDialog.getWindow().getAttributes();
        window_params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window_params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        loadingDialog.getWindow().setAttributes(window_params);
        loadingDialog.show();
        // Back presses and outside taps cannot close it; only loadingDismiss does.
        loadingDialog.setCancelable(false);

    }

    /**
     * Closes the tracked loading dialog when one exists and is showing; otherwise does nothing.
     */
    private void loadingDismiss(){
        if (loadingDialog != null){
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    /**
     * Shows a one-button message dialog, used here for errors and success messages alike. It goes
     * through runOnUiThread so network callbacks can call it, and it needs the fragment to be
     * attached.
     */
    private void showErrorDialog(String title, String message) {

        getActivity().runOnUiThread(() -> {
            Dialog dialog = new Dialog(getActivity());
            final View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.error_content_layout, null);
            dialog.setContentView(inflate);
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            CardView rootCardView = (CardView) inflate.findViewById(R.id.errorCardView);
            TextView headTv = (TextView) inflate.findViewById(R.id.textView);
            headTv.setText(title);

            TextView headDescriptionTv = (TextView) inflate.findViewById(R.id.textView2);
            headDescriptionTv.setText(message);
            TextView okBtn = (TextView) inflate.findViewById(R.id.yes_btn);
            okBtn.setText("OK");

            okBtn.setOnClickListener(view -> {
                dialog.dismiss();
            });

            if(Constants.app_corners_style.equals("square")){
                rootCardView.setRadius(0);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(getResources().getColor(R.color.white));
                gradientDrawable.setCornerRadius(0);
                inflate.setBackground(gradientDrawable);

                GradientDrawable okDrawable = new GradientDrawable();
                okDrawable.setColor(getResources().getColor(R.color.App_theme_color));
                okDrawable.setCornerRadius(0);
                okBtn.setBackground(okDrawable);
            }

            try {
                if(Constants.alert_popups != null){
                    GradientDrawable failDrawable = new GradientDrawable();
                    failDrawable.setColor(Color.parseColor(Constants.alert_popups.getString("fail_button_background_color")));
                    failDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                    if(Constants.app_corners_style.equals("square"))
                        failDrawable.setCornerRadius(0);
                    okBtn.setBackground(failDrawable);

                    okBtn.setTextColor(Color.parseColor(Constants.alert_popups.getString("fail_button_text_color")));

                    headDescriptionTv.setTextColor(Color.parseColor(Constants.alert_popups.getString("message_text_color")));
                    headTv.setTextColor(Color.parseColor(Constants.alert_popups.getString("heading_text_color")));
                    rootCardView.setCardBackgroundColor(Color.parseColor(Constants.alert_popups.getString("popup_background_color")));
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            WindowManager.LayoutParams window_params = dialog.getWindow().getAttributes();
            window_params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window_params.width = width / 100 * 85;
            window_params.gravity = Gravity.CENTER_HORIZONTAL;
            dialog.getWindow().setAttributes(window_params);
            dialog.show();

        });
    }


    /**
     * A tap on a section header only closes an open side menu.
     */
    @Override
    public void onHeaderClick(SliderHeader sliderHeader, int position) {

        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        }
    }

    /**
     * Routes a banner tap by its type. Listings set the shared header and open the product list,
     * products open their detail, and app pages come back here as DashToHome. Store pages,
     * policies and URLs go out as UrlContent events.
     */
    @Override
    public void onBannerClick(SliderHeader sliderHeader, BannerData bannerData, int position) {

        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        } else {
            // The shared header is replaced before the switch, even for types that do not use it.
            Constants.sliderHeader = new SliderHeader();
            switch (bannerData.getType()) {
                case "vendor":
                    Constants.sliderHeader.setHeader_name(bannerData.getPage_title());
                    Constants.sliderHeader.setStatus(bannerData.getType());
                    Constants.sliderHeader.setValue(bannerData.getBase_id());
                    Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductSortKeys.RELEVANCE));
                    onDashboardItemClick();
                    break;

                case "collection":
                    Constants.sliderHeader.setHeader_name(bannerData.getPage_title());
                    Constants.sliderHeader.setStatus("category");
                    Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT));
                    Constants.sliderHeader.setHeader_id(bannerData.getBase_id());
                    Constants.sliderHeader.setProduct_type(bannerData.getProduct_type());
                    onDashboardItemClick();
                    break;

                case "product":
                    openProductDetail(null, bannerData.getBase_id(), "cart", "");
                    break;

                case "tag":
                    Constants.sliderHeader.setHeader_name(bannerData.getPage_title());
                    Constants.sliderHeader.setStatus(bannerData.getType());
                    Constants.sliderHeader.setValue(bannerData.getBase_id());
                    Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductSortKeys.RELEVANCE));
                    onDashboardItemClick();
                    break;

                case "app_page":
                    SuperCategoryData categoryData2 = new SuperCategoryData();
                    categoryData2.setCategory_id(bannerData.getBase_id());
                    categoryData2.setCategory_name(bannerData.getPage_title());
                    categoryData2.setInner_identifier(bannerData.getInner_page_identifier());
                    categoryData2.setDisplay_category_page("1");

                    // The app_page type is posted as DashToHome for screen "Settings", which this
                    // fragment handles itself, so the app page opens inside this screen with the
                    // display-page flag set.
                    Event.DashToHome dashToHomeBus2 = new Event.DashToHome(categoryData2, "Settings");
                    GlobalBus.getBus().post(dashToHomeBus2);
                    break;

                // Store pages, policies and URLs go out as UrlContent events, carrying the
                // banner's web identifier.
                case "store_page": {
                    SuperCategoryData categoryData1 = new SuperCategoryData();
                    categoryData1.setType(bannerData.getType());
                    categoryData1.setStore_page(bannerData.getWeb_identifier());
                    Event.UrlContent bus = new Event.UrlContent(categoryData1);
                    GlobalBus.getBus().post(bus);
                    break;
                }
                case "policy": {
                    SuperCategoryData categoryData = new SuperCategoryData();
                    categoryData.setType(bannerData.getType());
                    categoryData.setPolicy_type(bannerData.getWeb_identifier());
                    Event.UrlContent bus = new Event.UrlContent(categoryData);
                    GlobalBus.getBus().post(bus);
                    break;
                }
                case "url": {
                    SuperCategoryData categoryData = new SuperCategoryData();
                    categoryData.setType(bannerData.getType());
                    categoryData.setUrl(bannerData.getWeb_identifier());
                    Event.UrlContent bus = new Event.UrlContent(categoryData);
                    GlobalBus.getBus().post(bus);
                    break;
                }
            }
        }
    }

    /**
     * The same routing as onBannerClick, for category tiles. A category with an empty name uses
     * the page title as the header name.
     */
    @Override
    public void onHeaderCategoryClick(SliderHeader sliderHeader, SuperCategoryData categoryData, int position) {

        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        } else {
            Constants.sliderHeader = new SliderHeader();
            switch (categoryData.getType()) {
                case "vendor":
                    Constants.sliderHeader.setHeader_name(categoryData.getCategory_name());
                    if(categoryData.getCategory_name().isEmpty()) {
                        Constants.sliderHeader.setHeader_name(categoryData.getPage_title());
                    }
                    Constants.sliderHeader.setStatus(categoryData.getType());
                    Constants.sliderHeader.setValue(categoryData.getCategory_id());
                    Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductSortKeys.RELEVANCE));
                    onDashboardItemClick();
                    break;

                case "collection":
                    Constants.sliderHeader.setHeader_name(categoryData.getCategory_name());
                    if (categoryData.getCategory_name().isEmpty()) {
                        Constants.sliderHeader.setHeader_name(categoryData.getPage_title());
                    }
                    Constants.sliderHeader.setStatus("category");
                    Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT));
                    Constants.sliderHeader.setHeader_id(categoryData.getCategory_id());
                    Constants.sliderHeader.setProduct_type(categoryData.getProductType());
                    Constants.sliderHeader.setValue("category");
                    Constants.sliderHeader.setShow_categorization(sliderHeader.getShow_categorization());
                    Constants.sliderHeader.setBlock_type(sliderHeader.getBlock_type());

                    // Shop-by sections with categorization "1" copy their sibling categories into
                    // the header, using each category's tag as its type.
                    if (sliderHeader.getBlock_type().equals("shop_by")) {
                        if (sliderHeader.getShow_categorization().equals("1")) {
                            Constants.sliderHeader.categoryDataArrayList = new ArrayList<>();
                            for (SuperCategoryData superCategoryData : sliderHeader.getCategoryDataArrayList()) {
                                SuperCategoryData superCategoryData2 = new SuperCategoryData();
                                superCategoryData2.setCategory_id(superCategoryData.getCategory_id());
                                superCategoryData2.setCategory_name(superCategoryData.getCategory_name());
                                superCategoryData2.setType(superCategoryData.getTag());
                                Constants.sliderHeader.categoryDataArrayList.add(superCategoryData2);
                            }
                        }
                    }
                    onDashboardItemClick();
                    break;

                case "product":
                    openProductDetail(null, categoryData.getCategory_id(), "cart", "");
                    break;

                case "tag":
                    Constants.sliderHeader.setHeader_name(categoryData.getCategory_name());
                    if (categoryData.getCategory_name().isEmpty()) {
                        Constants.sliderHeader.setHeader_name(categoryData.getPage_title());
                    }
                    Constants.sliderHeader.setStatus(categoryData.getType());
                    Constants.sliderHeader.setValue(categoryData.getCategory_id());
                    Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductSortKeys.RELEVANCE));
                    onDashboardItemClick();
                    break;

                case "app_page":
                    SuperCategoryData categoryData2 = new SuperCategoryData();
                    categoryData2.setCategory_id(categoryData.getCategory_id());
                    categoryData2.setCategory_name(categoryData.getPage_title());
                    categoryData2.setInner_identifier(categoryData.getInner_identifier());
                    categoryData2.setDisplay_category_page("1");

                    Event.DashToHome dashToHomeBus2 = new Event.DashToHome(categoryData2, "Settings");
                    GlobalBus.getBus().post(dashToHomeBus2);
                    break;

                case "store_page": {
                    SuperCategoryData categoryData1 = new SuperCategoryData();
                    categoryData1.setType(categoryData.getType());
                    categoryData1.setStore_page(categoryData.getWeb_identifier());
                    Event.UrlContent bus = new Event.UrlContent(categoryData1);
                    GlobalBus.getBus().post(bus);
                    break;
                }
                case "policy": {
                    SuperCategoryData superCategoryData = new SuperCategoryData();
                    superCategoryData.setType(categoryData.getType());
                    superCategoryData.setPolicy_type(categoryData.getWeb_identifier());
                    Event.UrlContent bus2 = new Event.UrlContent(superCategoryData);
                    GlobalBus.getBus().post(bus2);
                    break;
                }
                case "url": {
                    SuperCategoryData categoryData1 = new SuperCategoryData();
                    categoryData1.setType(categoryData.getType());
                    categoryData1.setUrl(categoryData.getWeb_identifier());
                    Event.UrlContent bus2 = new Event.UrlContent(categoryData1);
                    GlobalBus.getBus().post(bus2);
                    break;
                }
            }
        }
    }

    /**
     * Opens the product detail layout chosen by the app_product_page setting inside this
     * fragment's frame, under the given back-stack name. An unknown setting opens nothing.
     */
    public void openProductDetail(ProductData productItem, String product_id, String backStackName, String webLink_product_id){
        if(Constants.app_product_page.equals("product_page_1")){
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                    .add(R.id.frame, new ProductDetailFragment(false, productItem, false, product_id))
                    .addToBackStack(backStackName)
                    .commit();
        } else if (Constants.app_product_page.equals("product_page_2")) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                    .add(R.id.frame, new ProductPageOneFragment(false, productItem, false, product_id))
                    .addToBackStack(backStackName)
                    .commit();
        } else if (Constants.app_product_page.equals("product_page_3")) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                    .add(R.id.frame, new ProductPageTwoFragment(false, productItem, false, product_id, webLink_product_id))
                    .addToBackStack(backStackName)
                    .commit();
        }
    }

    /**
     * Opens the full product list for a section. The header takes the section's title, sort, ids,
     * list type, card template, products and filters, and the category list is rebuilt from the
     * shared super categories.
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
            SuperCategoryData superCategoryData2 = new SuperCategoryData();
            superCategoryData2.setCategory_id(superCategoryData.getCategory_id());
            superCategoryData2.setCategory_name(superCategoryData.getCategory_name());
            superCategoryData2.setType(superCategoryData.getTag());
            Constants.sliderHeader.categoryDataArrayList.add(superCategoryData2);
        }

        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .add(R.id.frame, new ProductFragment(true, true), "Product")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onAllCategoriesClick(SliderHeader sliderHeader, int position) {

    }

    /**
     * Plays a video over the dashboard frame, without the custom animations the other screens use.
     */
    @Override
    public void onVideoClick(VideoData videoData, int position) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.dashboardframe, new VideoFragment(videoData))
                .addToBackStack(null).commit();
    }

    /**
     * Handles three ticker types. Login opens sign-in, information follows its link the way a
     * banner does, and update opens the store listing for this app. With the side menu open, the
     * tap only closes it.
     */
    @Override
    public void onTickerClick(SliderHeader sliderHeader, AnnouncementData ticker_data, int position) {

        if(Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        } else {
            if (ticker_data.getType().equals("login_ticker")){

                if(Constants.auth_design.equals("1")) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                            .add(R.id.dashboardframe, new LoginFragment(false, false, true))
                            .addToBackStack(null).commit();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                            .add(R.id.dashboardframe, new AuthFragment(false, false, true, 0))
                            .addToBackStack(null).commit();
                }
            } else if (ticker_data.getType().equals("information_ticker")){

                Constants.sliderHeader = new SliderHeader();

                // Vendor and tag links share one case: both filter by the link id with relevance
                // sort.
                switch (ticker_data.getLink_type()) {
                    case "vendor":
                    case "tag":
                        Constants.sliderHeader.setHeader_name(ticker_data.getPage_title());
                        Constants.sliderHeader.setStatus(ticker_data.getLink_type());
                        Constants.sliderHeader.setValue(ticker_data.getLink_id());
                        Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductSortKeys.RELEVANCE));
                        onDashboardItemClick();
                        break;

                    case "collection":
                        Constants.sliderHeader.setHeader_name(ticker_data.getPage_title());
                        Constants.sliderHeader.setStatus("category");
                        Constants.sliderHeader.setSortKey(String.valueOf(Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT));
                        Constants.sliderHeader.setHeader_id(ticker_data.getLink_id());
                        Constants.sliderHeader.setProduct_type("");
                        Constants.sliderHeader.setValue("category");
                        onDashboardItemClick();
                        break;

                    case "product":
                        openProductDetail(null, ticker_data.getLink_id(), "cart", "");
                        break;

                    case "app_page":
                        SuperCategoryData categoryData2 = new SuperCategoryData();
                        categoryData2.setCategory_id(ticker_data.getLink_id());
                        categoryData2.setCategory_name(ticker_data.getPage_title());
                        categoryData2.setInner_identifier(ticker_data.getLink_identifier());
                        categoryData2.setDisplay_category_page("1");

                        Event.DashToHome dashToHomeBus2 = new Event.DashToHome(categoryData2, "Settings");
                        GlobalBus.getBus().post(dashToHomeBus2);
                        break;

                    case "store_page": {
                        SuperCategoryData categoryData1 = new SuperCategoryData();
                        categoryData1.setType(ticker_data.getLink_type());
                        categoryData1.setStore_page(ticker_data.getWeb_identifier());
                        Event.UrlContent bus = new Event.UrlContent(categoryData1);
                        GlobalBus.getBus().post(bus);
                        break;
                    }
                    case "policy": {
                        SuperCategoryData superCategoryData = new SuperCategoryData();
                        superCategoryData.setType(ticker_data.getLink_type());
                        superCategoryData.setPolicy_type(ticker_data.getWeb_identifier());
                        Event.UrlContent bus2 = new Event.UrlContent(superCategoryData);
                        GlobalBus.getBus().post(bus2);
                        break;
                    }
                    case "url": {
                        SuperCategoryData categoryData1 = new SuperCategoryData();
                        categoryData1.setType(ticker_data.getLink_type());
                        categoryData1.setUrl(ticker_data.getWeb_identifier());
                        Event.UrlContent bus2 = new Event.UrlContent(categoryData1);
                        GlobalBus.getBus().post(bus2);
                        break;
                    }
                }
            } else if (ticker_data.getType().equals("update_app_ticker")){
                String appPackageName = Constants.package_name;

                try {
                    // The web listing is tried first; if no app can open it, the market scheme is
                    // tried.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                }
            }
        }
    }

    @Override
    public void onNextScrollBlock(int position, String type) {
        if (type.equals("top")){
            // "top" moves one row up from any row but the first, and "bottom" one row down from
            // any row but the last.
            if (position > 0) {
                // scrollToPosition only brings the row into view; it does not place it at the top.
                moreBinding.moreRv.scrollToPosition(position - 1);
            }
        } else if (type.equals("bottom")){
            if (position < settingParentDataArrayList.size() - 1) {
                moreBinding.moreRv.scrollToPosition(position + 1);
            }
        }
    }

    /**
     * Opens the post's permalink in the Instagram app, or with any viewer when that app is
     * missing.
     */
    @Override
    public void onInstagramFeedClick(SliderHeader sliderHeader, InstagramFeed instagramFeed, int position) {

        Uri uri = Uri.parse(instagramFeed.getPermalink());
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.instagram.android");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(instagramFeed.getPermalink())));
        }
    }

    /**
     * Opens the full article list for the blog section in this fragment's frame.
     */
    @Override
    public void onBlogViewAllClick(SliderHeader sliderHeader, int position) {

        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .add(R.id.frame, new BlogArticleFragment(sliderHeader))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBlogClick(SliderHeader sliderHeader, BlogArticle blogArticle, int position) {

        showWebView(blogArticle);
    }

    /**
     * The same full-screen web dialog as showContent, but it always renders the article's HTML
     * under its title.
     */
    private void showWebView(BlogArticle contentData) {

        if (getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = new Dialog(getActivity());
                    final View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.content_dialog, null);
                    dialog.setContentView(inflate);
                    dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                    ConstraintLayout secondConstraint = (ConstraintLayout) inflate.findViewById(R.id.secondConstraint);
                    ImageView exitDialog = (ImageView) inflate.findViewById(R.id.exit_dialog_btn);
                    exitDialog.setColorFilter(getActivity().getResources().getColor(R.color.white));
                    TextView textView = (TextView) inflate.findViewById(R.id.dialog_title);
                    NestedScrollView nestedScrollView = (NestedScrollView) inflate.findViewById(R.id.nestedScrollView);
                    WebView webView = (WebView) inflate.findViewById(R.id.webView);
                    textView.setText(contentData.getTitle());

                    try {
                        if (Constants.app_header_appearance != null) {

                            secondConstraint.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                            textView.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                            exitDialog.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
                        }

                        if (Constants.app_colors.has("header")) {
                            if (!Constants.app_colors.isNull("header")) {
                                secondConstraint.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                                textView.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
                            }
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
                        nestedScrollView.setVisibility(View.INVISIBLE);

                        webView.loadDataWithBaseURL("", contentData.getContentHtml(), "text/html", "utf-8", "");


                    exitDialog.setOnClickListener(view -> {
                        dialog.dismiss();
                    });

                    dialog.setOnDismissListener(dialogInterface -> {
                        loadingDismiss();
                    });

                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int height = dm.heightPixels;
                    int width = dm.widthPixels;
                    WindowManager.LayoutParams window_params = dialog.getWindow().getAttributes();
                    window_params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    window_params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window_params.gravity = Gravity.CENTER_HORIZONTAL;
                    window_params.windowAnimations = R.style.leftAnimation;
                    dialog.getWindow().setAttributes(window_params);
                    dialog.show();
                }
            });
        }
    }


    /**
     * With the side menu open, the tap only closes it. A card named "View All" is ignored here.
     */
    @Override
    public void onProduct(ImageView productImage, ProductData product, int position) {

        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        } else if (product.getProduct_name().equals("View All")) {
        } else // Product opens
            openProductDetail(product, "", "cart", "");
    }


    /**
     * For call-for-price products, reads the mechanism and number from the product template
     * settings and posts them as CallForPrice. Nothing happens without a template.
     */
    @Override
    public void onCallPrice(ProductData product, int position) {

        if (product.isCallForPriceFound() && Constants.product_template != null) {
            try {
                JSONObject settings_object = Constants.product_template.getJSONObject("settings");
                String whatsapp_number = settings_object.getString("call_for_price_mechanism");
                String number = settings_object.getString("call_for_price_number");

                Event.CallForPrice bus = new Event.CallForPrice(whatsapp_number, number);
                GlobalBus.getBus().post(bus);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides what an add tap does. An open menu is closed, call-for-price posts the contact
     * event, and products with variants or custom attributes open their detail. Only simple
     * products send a cart request.
     */
    @Override
    public void onAdd(ImageView imageView, ProductData product, int scrollPosition, int position) {

        // The scroll position is stored before any branch, even when the tap only closes the menu.
        Constants.scrollPosition = scrollPosition;

        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        } else if (product.isCallForPriceFound()) {
            if (Constants.product_template != null) {
                try {
                    JSONObject settings_object = Constants.product_template.getJSONObject("settings");
                    String whatsapp_number = settings_object.getString("call_for_price_mechanism");
                    String number = settings_object.getString("call_for_price_number");

                    Event.CallForPrice bus = new Event.CallForPrice(whatsapp_number, number);
                    GlobalBus.getBus().post(bus);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (product.isVariantAvailable()) {
            openProductDetail(product, "", "wishlist", "");
        } else if (product.isCustomizedAttribute()) {

            openProductDetail(product, "", "wishlist", "");
        } else {
            // The request carries the image view so that the reply, handled by the CartAPI
            // subscriber, can fly the image to the cart.
            Event.CartAPI bus = new Event.CartAPI();
            bus.setEventStatus("callcartapi");
            bus.setEventScreen("Settings");
            bus.setBtnStatus("add");
            bus.setCurrentBtn("");
            bus.setCartData(createCartObject(product));
            bus.setImageView(imageView);
            GlobalBus.getBus().post(bus);
        }
    }


    /**
     * Builds the minimal cart request: line id, ids, the card's current quantity and the selected
     * variant's ids. The variant ids go into a new object, so the request does not share the
     * card's variant.
     */
    private CartData createCartObject(ProductData product){
        CartData cartData = new CartData();
        cartData.setCart_line_id(product.getCart_line_id());
        cartData.setOriginal_id(product.getOriginal_id());
        cartData.setProduct_id(product.getProduct_id());
        cartData.setProductQuantity(product.getCartQuantity());
        VariantData selectVariant = new VariantData();
        selectVariant.setOriginalId(product.getSelectVariant().getOriginalId());
        selectVariant.setVariantId(product.getSelectVariant().getVariantId());
        cartData.setSelectVariant(selectVariant);
        return cartData;
    }

    /**
     * Adds the product to the shared cart after a successful add reply and plays the configured
     * add feedback. The first variant is used, so the product must have at least one.
     */
    private void cartAnimation(ImageView imageView, ProductData product){
        VariantData variantData = product.getVariantDataArrayList().get(0);

        CartData cartData = new CartData();
        cartData.setCart_line_id(product.getCart_line_id());
        cartData.setOriginal_id(product.getOriginal_id());
        cartData.setProduct_id(product.getProduct_id());
        cartData.setProduct_name(product.getProduct_name());
        cartData.setProduct_desc(product.getProduct_desc());
        cartData.setProduct_image(product.getProduct_image());
        cartData.setProductMaxLimit(product.getProductMaxLimit());
        cartData.setProductMinLimit(product.getProductMinLimit());
        cartData.setMinimumLimitedQty(product.getMinimumLimitedQty());

        // The quantity starts at 1, a product minimum replaces it and a variant minimum replaces
        // that. Example: product "2" and variant "3" give 3.
        int selectedQty = 1;
        if (!product.getMinimumLimitedQty().isEmpty())
            selectedQty = Integer.parseInt(product.getMinimumLimitedQty());

        if (!variantData.getMinimumLimitedQty().isEmpty())
            selectedQty = Integer.parseInt(variantData.getMinimumLimitedQty());

        cartData.setProductQuantity(selectedQty);

        cartData.setRating(product.getRating());
        cartData.setProductType(product.getProductType());
        cartData.setVendor(product.getVendor());
        cartData.setAvailableForSale(product.getAvailableForSale());
        cartData.setDiscount(product.isDiscount());
        cartData.setNewProduct(product.isNewProduct());
        cartData.setVariantAvailable(product.isVariantAvailable());
        cartData.setDiscountPrice(product.getDiscountPrice());
        cartData.setDelivery_label(product.getDelivery_label());
        cartData.setDelivery_count(product.getDelivery_count());

        // The cart price is the lower of compare-at and price. Example: 80 and 100 give 80; 120
        // and 100 give 100.
        float discount_price = Float.parseFloat(variantData.getCompareAtPrice());
        float price = Float.parseFloat(variantData.getPrice());

        if (discount_price < price) {
            cartData.setProductPrice(discount_price + "");
            cartData.setTotalPrice(discount_price);
        } else {
            cartData.setProductPrice(price + "");
            cartData.setTotalPrice(price);
        }

        cartData.setOriginalPrice(product.getOriginalPrice());
        cartData.setSelectVariant(variantData);
        cartData.setImageDataArrayList(product.getImageDataArrayList());
        cartData.setVideoDataArrayList(product.getVideoDataArrayList());
        cartData.setTagDataArrayList(product.getTagDataArrayList());
        cartData.setVariantDataArrayList(product.getVariantDataArrayList());
        cartData.setMetaFieldDataArrayList(product.getMetaFieldDataArrayList());
        cartData.setOriginalCollectionsList(product.getOriginalCollectionsList());
        cartData.setCollectionsArrayList(product.getCollectionsArrayList());

        //options
        cartData.optionHeaderArrayList = new ArrayList<>();
        // Option headers and their options are copied into new objects, so later selections on the
        // card do not change the cart entry. The other lists are handed over as they are.
        for (OptionHeader optionHeader : product.getOptionHeaderArrayList()) {
            OptionHeader optionHeader1 = new OptionHeader();
            optionHeader1.setHeader_id(optionHeader.getHeader_id());
            optionHeader1.setHeaderName(optionHeader.getHeaderName());
            optionHeader1.setLastSelection(optionHeader.getLastSelection());
            optionHeader1.optionDataArrayList = new ArrayList<>();
            for (OptionData optionData : optionHeader.getOptionDataArrayList()) {
                OptionData optionData2 = new OptionData();
                optionData2.setId(optionData.getId());
                optionData2.setName(optionData.getName());
                optionData2.setHeader_name(optionData.getHeader_name());
                optionData2.setSelected(optionData.isSelected());
                optionData2.setAvailable(optionData.isAvailable());
                optionHeader1.optionDataArrayList.add(optionData2);
            }
            cartData.optionHeaderArrayList.add(optionHeader1);
        }

        // The entry is added without looking for an existing one; this path runs only for first
        // adds.
        Constants.getCartDataArrayList().add(cartData);


        Event.CartUpdate bus = new Event.CartUpdate("");
        GlobalBus.getBus().post(bus);

        // Mode 1 flies the product image onto the binding's anchor view over 500 ms, mode 2 posts
        // a toast popup, and other values show nothing.
        if (Constants.product_add_animation == 1) {
                new CircleAnimationUtil()
                        .attachActivity(getActivity())
                        .setTargetView(imageView)
                        .setMoveDuration(500)
                        .setDestView(moreBinding.view)
                        .setAnimationListener(new Animator.AnimatorListener() {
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
                        })
                        .startAnimation();
            } else {
                if (Constants.product_add_animation == 2) {
                    Event.ToastPopUpWindow bus1 = new Event.ToastPopUpWindow("update");
                    GlobalBus.getBus().post(bus1);
                }
            }
    }

    /**
     * Sends an update request with current button "plus". The stock check and the quantity change
     * happen in the CartAPI reply handler.
     */
    @Override
    public void onPlus(ImageView imageView, ProductData product, int position) {

        Event.CartAPI bus = new Event.CartAPI();
        bus.setEventStatus("callcartapi");
        bus.setEventScreen("Settings");
        bus.setBtnStatus("update");
        bus.setCurrentBtn("plus");
        bus.setCartData(createCartObject(product));
        GlobalBus.getBus().post(bus);
    }

    /**
     * On the last item, a delete request is sent instead of lowering to zero, and the delete reply
     * resets the card.
     */
    @Override
    public void onMinus(ImageView imageView, ProductData product, int position, boolean isLastItem) {

        if (isLastItem){

            Event.CartAPI bus = new Event.CartAPI();
            bus.setEventStatus("deletecartapi");
            bus.setEventScreen("Settings");
            bus.setBtnStatus("delete");
            bus.setCurrentBtn("");
            bus.setCartData(createCartObject(product));
            GlobalBus.getBus().post(bus);
        } else {
            Event.CartAPI bus = new Event.CartAPI();
            bus.setEventStatus("callcartapi");
            bus.setEventScreen("Settings");
            bus.setBtnStatus("update");
            bus.setCurrentBtn("minus");
            bus.setCartData(createCartObject(product));
            GlobalBus.getBus().post(bus);
        }
    }

    /**
     * Adds or removes a product by id in the shared favourites, then saves the whole list as JSON
     * and posts WishListUpdate. Adding an id already present changes nothing, and any other isFav
     * value only saves again.
     */
    @Override
    public void onWishList(ProductData product, int position, String isFav) {

        if (isFav.equals("add")) {
            boolean alreadyFav = false;
            for (ProductData data : Constants.getFavouriteDataArrayList()) {
                if (data.getProduct_id().equals(product.getProduct_id())) {
                    alreadyFav = true;
                    break;
                }
            }

            if (!alreadyFav)
                Constants.getFavouriteDataArrayList().add(product);
        } else if (isFav.equals("remove")) {
            for (ProductData data : Constants.getFavouriteDataArrayList()) {
                if (data.getProduct_id().equals(product.getProduct_id())) {
                    // The loop breaks straight after the removal, so it never continues over the
                    // changed list.
                    Constants.getFavouriteDataArrayList().remove(data);
                    break;
                }
            }
        }

        UserHelper.saveWishListStr(new Gson().toJson(Constants.getFavouriteDataArrayList()));

        Event.WishListUpdate bus = new Event.WishListUpdate("");
        GlobalBus.getBus().post(bus);
    }

    /**
     * Opens the product list in this fragment's frame under the tag "Product". Its callers set
     * Constants.sliderHeader just before calling.
     */
    private void onDashboardItemClick() {

        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .add(R.id.frame, new ProductFragment(true, false), "Product")
                .addToBackStack(null).commit();
    }
}
