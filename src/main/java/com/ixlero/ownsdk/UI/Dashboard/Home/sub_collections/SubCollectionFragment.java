/*
 * Shows a category page as a vertical RecyclerView of section blocks and keeps those blocks in
 * step with cart, wish-list and navigation events. The block list is built in one of two ways:
 * from the category's JSON page setting, one block per visible section, or, when a SliderHeader is
 * passed in, as a single category-grid block of type 41. Sections that load asynchronously are
 * counted in cellCount. Once none are pending, updateRemaining recreates the adapter over the
 * finished list and closes the loading dialog. The fragment listens on the global event bus from
 * onResume to onDestroyView and shares state with other screens through static fields of
 * Constants: the cart list, the favourites, the location, and Constants.sliderHeader, which click
 * handlers fill before opening a product list.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.sub_collections;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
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
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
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
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.DrawerLocker;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageOne.ProductPageOneFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.ProductDetailFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ProductFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.SectionResponseListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SliderHeaderAdapter;
import com.ixlero.ownsdk.UI.Dashboard.blog.BlogArticleFragment;
import com.ixlero.ownsdk.UI.Dashboard.video.VideoFragment;
import com.ixlero.ownsdk.UI.Register.LoginFragment;
import com.ixlero.ownsdk.UI.auth.AuthFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentSubCollectionBinding;
import com.ixlero.ownsdk.views_customs.CircleAnimationUtil;
import com.ixlero.ownsdk.views_customs.SingleShotLocationProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the header's click listener, the product-cell listener, the map callback for the
 * location dialog and the block callback. initSubCategories passes this instance to
 * SliderHeaderAdapter in two listener arguments, so cell and block clicks in the list arrive in
 * the methods below.
 */
public class SubCollectionFragment extends Fragment implements View.OnClickListener, ProductListener, OnMapReadyCallback, SlideHeaderInterface {
    /**
     * Set in onCreateView and read by the event handlers, which run between onResume and
     * onDestroyView while the fragment is registered on the bus.
     */
    FragmentSubCollectionBinding collectionBinding;
    /**
     * Category whose page is shown. When it is null, initViews adds no blocks and only closes the
     * loading dialog.
     */
    SuperCategoryData categoryData;
    SliderHeaderAdapter collectionAdapter;
    /**
     * The blocks in display order. It is replaced with a new list in onCreateView, in initViews
     * and on location updates, but the adapter keeps the list it was built with. After each
     * replacement the adapter only sees the new list once initSubCategories runs again, which
     * updateRemaining does when no section is pending.
     */
    ArrayList<SliderHeader> collectionDataArrayList = new ArrayList<>();
    DrawerLocker drawerLocker;
    /**
     * Set just before this fragment posts a DashToHome event for an app page, and cleared by the
     * DashToHome handler. Other instances of this class keep the flag false and so ignore the same
     * event.
     */
    boolean isSubPress = false;
    /**
     * True only when the page settings set display_cart to "1". The two cart-count handlers change
     * the badge only while it is true.
     */
    boolean isCartEnabled = false;
    /**
     * Number of section requests still waiting for an answer. The counted asynchronous sections
     * raise it before their request and lower it in both the success and the failure callback;
     * updateRemaining rebuilds the list only at zero or below.
     */
    int cellCount = 0;
    /**
     * The one loading dialog tracked at a time. showLoadingDialog closes the previous one before
     * making a new one, and loadingDismiss closes it if it is showing.
     */
    Dialog loadingDialog;
    /**
     * When set, the page shows this header's category list as one block instead of parsing the
     * category's page setting, and the search and cart controls are hidden.
     */
    SliderHeader sliderHeader;
    /**
     * Map of the location dialog, set in onMapReady. Both map fields are cleared when that dialog
     * is dismissed, so location callbacks check googleMap for null before moving the camera.
     */
    GoogleMap googleMap;
    MapView mMapView;

    /**
     * Leaves categoryData and sliderHeader null, so the page shows an empty list and only closes
     * its loading dialog.
     */
    public SubCollectionFragment() {

    }

    /**
     * A null header makes initViews build the page from category.getCategory_page_setting(). A
     * non-null header makes it show that header's categories as one block.
     */
    public SubCollectionFragment(SuperCategoryData category, SliderHeader header) {
        this.categoryData = category;
        this.sliderHeader = header;
    }

    /**
     * Uses the Activity overload of onAttach. The activity must implement DrawerLocker, because
     * onDestroyView and the UnlockDrawer handler call it; any other activity makes this throw a
     * ClassCastException with its own message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.drawerLocker = (DrawerLocker) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MyInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        collectionBinding = FragmentSubCollectionBinding.inflate(inflater, container, false);
        // Touches on the page frame post CloseMenu when the side menu is open. Returning false
        // leaves the touch event unconsumed.
        collectionBinding.frame.setOnTouchListener((v, event) -> {
            if (Constants.slidingRootNav != null) {
                if (Constants.slidingRootNav.isMenuOpened()) {
                    Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                    GlobalBus.getBus().post(closeMenu);
                }
            }
            return false;
        });

        // The root is made focusable in touch mode and given focus because key events go to the
        // focused view; without focus the back-key listener below would not be called.
        collectionBinding.getRoot().setFocusableInTouchMode(true);
        collectionBinding.getRoot().requestFocus();
        // When the back key is released, the first video block of type 999 is flagged through
        // Constants.closeInnerPlayer and redrawn so its player can close. Then the activity's back
        // handling runs and the key is consumed. The listener runs on the main thread, so
        // runOnUiThread executes the loop at once, before onBackPressed.
        collectionBinding.getRoot().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().runOnUiThread(() -> {
                        for (int q = 0; q < collectionDataArrayList.size(); q++) {
                            if (collectionDataArrayList.get(q).getType() == 999) {
                                Constants.closeInnerPlayer = true;
                                collectionAdapter.notifyItemChanged(q);
                                break;
                            }
                        }
                    });
                    getActivity().onBackPressed();
                    return true;
                }
            }
            return false;
        });

        // The order of these steps matters. The dialog is shown first, and initSubCategories gives
        // the list an adapter over an empty list. initViews then fills a new list and starts any
        // section requests. updateRemaining rebuilds the adapter over that list at once if no
        // request is pending; otherwise the last answer to arrive does it.
        showLoadingDialog();
        collectionDataArrayList = new ArrayList<>();
        initSubCategories();
        initViews();
        updateRemaining();

        return collectionBinding.getRoot();
    }

    /**
     * Registers on the bus each time the fragment resumes. The check is needed because EventBus
     * throws when the same subscriber registers twice. Registration lasts until onDestroyView, so
     * events still arrive while the fragment sits under another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!GlobalBus.getBus().isRegistered(this)) {
            GlobalBus.getBus().register(this);
        }
    }

    /**
     * On an UnlockDrawer event this calls lockDrawer on the activity.
     */
    @Subscribe
    public void getMessage(Event.UnlockDrawer drawer) {
        drawerLocker.lockDrawer();
    }

    /**
     * Shows the total product count from Constants.getAllProductCount on the badge, or hides the
     * badge at zero; for example, a count of 3 shows "3". Pages whose settings do not enable the
     * cart ignore the event.
     */
    @Subscribe
    public void getMessage(Event.CartUpdate cartUpdate) {
        if (isCartEnabled) {
            if (Constants.getAllProductCount() > 0) {
                collectionBinding.cartQuantity.setVisibility(View.VISIBLE);
                collectionBinding.cartQuantity.setText("" + Constants.getAllProductCount());
            } else {
                collectionBinding.cartQuantity.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same badge update as the CartUpdate handler, for CartCountUpdate events.
     */
    @Subscribe
    public void getMessage(Event.CartCountUpdate cartUpdate) {
        if (isCartEnabled) {
            if (Constants.getAllProductCount() > 0) {
                collectionBinding.cartQuantity.setVisibility(View.VISIBLE);
                collectionBinding.cartQuantity.setText("" + Constants.getAllProductCount());
            } else {
                collectionBinding.cartQuantity.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies answers to cart requests made from this page; only events whose screen is
     * "subCollection" are used. A createCartApiResponse updates the matching product and variant
     * with server data, changes the quantity for plus or minus, and then shows a toast, shows a
     * dialog or adds the product to the local cart. A deleteCartApiResponse clears the product's
     * cart state. The work runs on the main thread because it changes adapter data and calls
     * notifyItemChanged.
     */
    @Subscribe
    public void getMessage(Event.CartAPI cartAPI) {
        getActivity().runOnUiThread(() -> {
            if (cartAPI.getEventStatus().equals("createCartApiResponse") && cartAPI.getEventScreen().equals("subCollection")) {
                // productData1 and v1 start as fresh objects and are replaced only when a response
                // variant matches one of a product's variants. After the loop, equal product ids
                // between productData1 and the response show that a match was found.
                ProductData productData1 = new ProductData();
                VariantData v1 = new VariantData();
                boolean addProduct = true;

                // Blocks of type 51 are searched in order, and the search stops at the first one
                // whose product took a variant of the response.
                for (int i = 0; i < collectionDataArrayList.size(); i++) {
                    if (collectionDataArrayList.get(i).getType() == 51) {
                        for (ProductData productData : collectionDataArrayList.get(i).getSliderDataArrayList()) {
                            // A product is matched by id. The response variants are then compared
                            // with the product's variants by variant id; the first matching pair
                            // is used and the labelled break skips the rest.
                            if (productData.getProduct_id().equals(cartAPI.getCartData().getProduct_id())) {
                                variantLoop:
                                for (VariantData variantData : cartAPI.getVariantDataArrayList()) {
                                    for (VariantData v : productData.getVariantDataArrayList()) {
                                        if (variantData.getVariantId().equals(v.getVariantId())) {

                                            // The product's own variant takes the server's cart
                                            // line id, availability, stock and prices, so the cell
                                            // and later requests use the current values.
                                            v.setCart_line_id(variantData.getCart_line_id());
                                            v.setAvailableForSale(variantData.getAvailableForSale());
                                            v.setQuantityAvailable(variantData.getQuantityAvailable());
                                            v.setCurrentlyNotInStock(variantData.getCurrentlyNotInStock());
                                            v.setPrice(variantData.getPrice());
                                            v.setCompareAtPrice(variantData.getCompareAtPrice());

                                            // Product-level fields mirror the matched variant:
                                            // originalPrice takes price and discountPrice takes
                                            // compareAtPrice.
                                            productData.setCart_line_id(variantData.getCart_line_id());
                                            productData.setOriginalPrice(variantData.getPrice());
                                            productData.setDiscountPrice(variantData.getCompareAtPrice());
                                            // The discount flag is set when compareAtPrice is
                                            // below price, for example "8.00" against "10.00".
                                            // When it is not below, the flag keeps its earlier
                                            // value, because this branch only sets it. A string
                                            // that does not parse as a float throws
                                            // NumberFormatException.
                                            if (Float.parseFloat(variantData.getCompareAtPrice()) < Float.parseFloat(variantData.getPrice())) {
                                                productData.setDiscount(true);
                                            }
                                            // A variant counts as in stock only when
                                            // availableForSale is the string "true" and
                                            // quantityAvailable parses to more than zero.
                                            if (variantData.getAvailableForSale().equals("true") && Integer.parseInt(variantData.getQuantityAvailable()) > 0) {
                                                int selectQty = productData.getCartQuantity();
                                                // For plus, the quantity grows only if the new total
                                                // stays within stock: 4 selected with 5 available
                                                // becomes 5, while 5 selected with 5 available stays
                                                // 5 and addProduct turns false. Minus lowers the
                                                // quantity by one with no check.
                                                if (cartAPI.getCurrentBtn().equals("plus") || cartAPI.getCurrentBtn().equals("minus")) {
                                                    if (cartAPI.getCurrentBtn().equals("plus")) {
                                                        if ((selectQty + 1) <= Integer.parseInt(variantData.getQuantityAvailable())) {
                                                            addProduct = true;
                                                        } else {
                                                            addProduct = false;
                                                        }
                                                        if (addProduct) {
                                                            productData.setCartQuantity(selectQty + 1);
                                                        }
                                                    } else {
                                                        productData.setCartQuantity(selectQty - 1);
                                                    }

                                                    // The new quantity is copied to the first local cart
                                                    // entry with the same product id; the variant is not
                                                    // compared here.
                                                    for (CartData c1 : Constants.getCartDataArrayList()) {
                                                        if (c1.getProduct_id().equals(productData.getProduct_id())) {
                                                            c1.setProductQuantity(productData.getCartQuantity());
                                                            break;
                                                        }
                                                    }
                                                } else if (!productData.isVariantAvailable()) {
                                                    productData.setCartAvailable(true);
                                                    productData.setCartQuantity(1);
                                                }
                                            } else {
                                                // Out of stock: nothing is added, and the product
                                                // takes the server's availability. The follow-up
                                                // after the loop then shows the unavailable dialog.
                                                addProduct = false;

                                                productData.setAvailableForSale(variantData.getAvailableForSale());
                                            }
                                            // Remembers the matched product and response variant
                                            // for the follow-up after the loop, and leaves both
                                            // variant loops.
                                            productData1 = productData;
                                            v1 = variantData;
                                            break variantLoop;
                                        }
                                    }
                                }
                                // Stops scanning this block's products once the product id has
                                // matched, whether or not a variant matched.
                                break;
                            }
                        }
                        // Each type-51 block that was searched is redrawn, including blocks that
                        // did not hold the product, up to and including the one that matched.
                        collectionAdapter.notifyItemChanged(i);
                        if (productData1.getProduct_id().equals(cartAPI.getCartData().getProduct_id())) {
                            break;
                        }
                    }
                }

                // The follow-up depends on the matched variant. In stock with plus or minus, it
                // posts CartUpdate, plus a toast event when product_add_animation is 2, or shows
                // the maximum-quantity dialog when the stock limit was hit. In stock with a plain
                // add, it calls cartAnimation.
                if (v1.getAvailableForSale().equals("true") && Integer.parseInt(v1.getQuantityAvailable()) > 0) {
                    if (cartAPI.getCurrentBtn().equals("plus") || cartAPI.getCurrentBtn().equals("minus")) {
                        if (addProduct) {
                            Event.CartUpdate cartUpdate = new Event.CartUpdate("Cart");
                            GlobalBus.getBus().post(cartUpdate);
                            if (Constants.product_add_animation == 2) {
                                // Toast
                                Event.ToastPopUpWindow toastPopUpWindow = new Event.ToastPopUpWindow("update");
                                GlobalBus.getBus().post(toastPopUpWindow);
                            }
                        } else {
                            // Maximum quantity reached
                            errorDialog("Maximum quantity reached", "No more selected variants are available for " + productData1.getProduct_name() + " for sale.");
                        }
                    } else {
                        // cartAnimation builds the full cart entry from productData1, using its
                        // first variant, and appends it to Constants' cart list.
                        cartAnimation(cartAPI.getImageView(), productData1);
                    }
                } else if (productData1.getProduct_id().equals(cartAPI.getCartData().getProduct_id())) {
                    // unavailable; a page that does not show the product leaves the answer alone
                    errorDialog("Unavailable", "This product is not available for sale.");
                }
            } else if (cartAPI.getEventStatus().equals("deleteCartApiResponse") && cartAPI.getEventScreen().equals("subCollection")) {

                // found marks whether the current type-51 block holds the deleted product; blocks
                // without it are skipped.
                boolean found = false;
                for (int j = 0; j < collectionDataArrayList.size(); j++) {
                    if (collectionDataArrayList.get(j).getType() == 51) {
                        for (ProductData productData : collectionDataArrayList.get(j).getSliderDataArrayList()) {
                            if (productData.getProduct_id().equals(cartAPI.getCartData().getProduct_id())) {
                                // The product returns to its not-in-cart state with quantity 1,
                                // ready for the next add.
                                productData.setCartAvailable(false);
                                productData.setCartQuantity(1);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            continue;
                        }
                        // Removes the first cart entry whose product id and selected variant id
                        // both match the response. The loop ends right after remove, so the
                        // for-each does not continue over a changed list.
                        for (CartData c1 : Constants.getCartDataArrayList()) {
                            if (c1.getProduct_id().equals(cartAPI.getCartData().getProduct_id()) &&
                                    c1.getSelectVariant().getVariantId().equals(cartAPI.getCartData().getSelectVariant().getVariantId())) {
                                Constants.getCartDataArrayList().remove(c1);
                                break;
                            }
                        }
                        // CartUpdate is posted so that cart badges on registered screens recount.
                        Event.CartUpdate cartUpdate = new Event.CartUpdate("");
                        GlobalBus.getBus().post(cartUpdate);
                        // Only the first block of type 51 that holds the product is refreshed.
                        collectionAdapter.notifyItemChanged(j);
                        break;
                    }
                }
            }
        });
    }

    /**
     * When the status is "update", copies server variant data into every type-51 block that holds
     * the product. Unlike the create response, it changes no quantity and shows no dialog. The
     * product's availability always takes the variant's value, and every type-51 block is redrawn,
     * not only the first match.
     */
    @Subscribe
    public void getMessage(Event.UpdateAllCart updateAllCart) {
        getActivity().runOnUiThread(() -> {
            if (updateAllCart.getStatus().equals("update")) {
                for (int i = 0; i < collectionDataArrayList.size(); i++) {
                    if (collectionDataArrayList.get(i).getType() == 51) {
                        for (ProductData productData : collectionDataArrayList.get(i).getSliderDataArrayList()) {
                            // Blocks are matched by the cart entry's product id, while the
                            // variants come from the event's product data.
                            if (productData.getProduct_id().equals(updateAllCart.getCartData().getProduct_id())) {
                                variantLoop:
                                for (VariantData variantData : updateAllCart.getProductData().getVariantDataArrayList()) {
                                    for (VariantData v : productData.getVariantDataArrayList()) {
                                        if (variantData.getVariantId().equals(v.getVariantId())) {

                                            v.setCart_line_id(variantData.getCart_line_id());
                                            v.setAvailableForSale(variantData.getAvailableForSale());
                                            v.setQuantityAvailable(variantData.getQuantityAvailable());
                                            v.setCurrentlyNotInStock(variantData.getCurrentlyNotInStock());
                                            v.setPrice(variantData.getPrice());
                                            v.setCompareAtPrice(variantData.getCompareAtPrice());

                                            productData.setCart_line_id(variantData.getCart_line_id());
                                            productData.setOriginalPrice(variantData.getPrice());
                                            productData.setDiscountPrice(variantData.getCompareAtPrice());
                                            if (Float.parseFloat(variantData.getCompareAtPrice()) < Float.parseFloat(variantData.getPrice())) {
                                                productData.setDiscount(true);
                                            }
                                            productData.setAvailableForSale(variantData.getAvailableForSale());

                                            break variantLoop;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        collectionAdapter.notifyItemChanged(i);
                    }
                }
            }
        });
    }

    /**
     * Handles two messages. "SubDetail" redraws most blocks through updateTableView.
     * "closePLayer", compared exactly as written, flags the first type-999 block with
     * Constants.closeInnerPlayer and redraws it with the block itself as payload. Other messages,
     * such as the "Home" this fragment posts on destroy, are ignored.
     */
    @Subscribe
    public void getMessage(Event.HomeTableUpdate tableUpdate) {
        if (tableUpdate.getMessage().equals("SubDetail")) {
            updateTableView();
        } else if (tableUpdate.getMessage().equals("closePLayer")) {
            for (int y = 0; y < collectionDataArrayList.size(); y++) {
                if (collectionDataArrayList.get(y).getType() == 999) {
                    Constants.closeInnerPlayer = true;
                    collectionAdapter.notifyItemChanged(y, collectionDataArrayList.get(y));
                    break;
                }
            }
        }
    }

    /**
     * Redraws on the main thread every block whose type is not in the excluded set. Without an
     * activity, as after detach, it does nothing.
     */
    private void updateTableView() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                for (int q = 0; q < collectionDataArrayList.size(); q++) {
                    int type = collectionDataArrayList.get(q).getType();
                    // these block types are not refreshed
                    if (type != 0 && type != 999 && type != 6 && type != 7 && type != 8 && type != 42 && type != 43) {

                        collectionAdapter.notifyItemChanged(q);
                    }
                }
            });
        }
    }

    /**
     * Handles the app-page navigation this fragment asked for. The event is posted from this
     * fragment's own click handlers and, with the default posting mode, is delivered during the
     * post call, so isSubPress is still true here. Instances that did not post it have the flag
     * false and ignore it.
     */
    @Subscribe
    public void getMessage(Event.DashToHome dashToHome) {
        if (isSubPress) {
            if (Constants.slidingRootNav.isMenuOpened()) {
                Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                GlobalBus.getBus().post(closeMenu);
            }

            // The flag is cleared first so that a repeated event does not open the page twice.
            if (dashToHome.getScreenName().equals("SubCollection")) {
                isSubPress = false;

                // When display_category_page is "1", the app JSON's "pages" object is searched for
                // the key equal to the inner identifier, and that page's JSON text becomes the
                // category's page setting. For example, an inner identifier "page_a" matches the
                // key "page_a" and copies that object. A JSONException, such as a missing "pages"
                // object, is logged and leaves the setting unchanged.
                if (dashToHome.getMessage().getDisplay_category_page().equals("1")) {
                    try {
                        JSONObject jsonObject = Constants.app_json.getJSONObject("pages");
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String str = keys.next();
                            JSONObject innerObject = jsonObject.getJSONObject(str);
                            if (dashToHome.getMessage().getInner_identifier().equals(str)) {
                                dashToHome.getMessage().setCategory_page_setting(innerObject.toString());
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Without a page setting, the target is shown as a product list:
                    // Constants.sliderHeader is filled with the category's name, id and tag, and
                    // ProductFragment is opened. With a setting, a new SubCollectionFragment with
                    // no header is added over the frame under the tag "SubDetail", so its
                    // initViews parses the copied page.
                    if (dashToHome.getMessage().getCategory_page_setting().isEmpty()) {
                        Constants.sliderHeader = new SliderHeader();
                        Constants.sliderHeader.setHeader_name(dashToHome.getMessage().getCategory_name());
                        Constants.sliderHeader.setStatus("category");
                        Constants.sliderHeader.setValue("category");
                        Constants.sliderHeader.setSortKey("" + Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT);
                        Constants.sliderHeader.setHeader_id(dashToHome.getMessage().getCategory_id());
                        Constants.sliderHeader.setProduct_type(dashToHome.getMessage().getTag());
                        onDashboardItemClick();
                    } else {
                        getParentFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                                .add(R.id.frame, new SubCollectionFragment(dashToHome.getMessage(), null), "SubDetail")
                                .addToBackStack(null).commit();
                    }
                } else {
                    // A target that is not a page opens as a product list with the collection's
                    // default sort.
                    Constants.sliderHeader = new SliderHeader();
                    Constants.sliderHeader.setHeader_name(dashToHome.getMessage().getCategory_name());
                    Constants.sliderHeader.setStatus("category");
                    Constants.sliderHeader.setValue("category");
                    Constants.sliderHeader.setSortKey("" + Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT);
                    Constants.sliderHeader.setHeader_id(dashToHome.getMessage().getCategory_id());
                    Constants.sliderHeader.setProduct_type(dashToHome.getMessage().getTag());
                    onDashboardItemClick();
                }
            }
        }
    }

    /**
     * Receives ParentUpdateView, which this fragment itself posts on back and on destroy, and does
     * nothing with it.
     */
    @Subscribe
    public void getMessage(Event.ParentUpdateView updateView) {

    }

    /**
     * A location change rebuilds the page from scratch as onCreateView does, but without the
     * loading dialog. Asynchronous sections raise cellCount again, and the adapter is recreated
     * once they have all answered.
     */
    @Subscribe
    public void getMessage(Event.LocationUpdateToAllScreens updateView) {
        collectionDataArrayList = new ArrayList<>();
        initSubCategories();
        initViews();
        updateRemaining();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A page left before its sections answered would otherwise keep its loading dialog.
        loadingDismiss();
        // The drawer is unlocked, then ParentUpdateView and HomeTableUpdate("Home") are posted.
        // Constants.isUpdateTable is set before the second post, so its subscribers see the flag.
        // Both events are posted before unregistering, so this instance still receives them and
        // ignores them.
        drawerLocker.unlockDrawer();
        Event.ParentUpdateView updateView = new Event.ParentUpdateView("");
        GlobalBus.getBus().post(updateView);
        Constants.isUpdateTable = true;
        Event.HomeTableUpdate tableUpdate = new Event.HomeTableUpdate("Home");
        GlobalBus.getBus().post(tableUpdate);

        if (GlobalBus.getBus().isRegistered(this)) {
            GlobalBus.getBus().unregister(this);
        }
    }

    /**
     * Wires the header and shapes the search bar, fills the block list from the page setting or
     * the header, then sets the badge and header colours. Any exception while building the block
     * list is logged, and the badge and colours are still applied.
     */
    private void initViews() {
        collectionBinding.backIv.setOnClickListener(this);
        collectionBinding.searchViewIv.setOnClickListener(this);
        collectionBinding.cartIconIv.setOnClickListener(this);
        collectionBinding.searchCategoryCl.setOnClickListener(this);

        // Search bar background: dark grey with a 25sdp corner radius, or square corners when
        // app_corners_style is "square".
        GradientDrawable sc = new GradientDrawable();
        sc.setColor(getResources().getColor(R.color.dark_grey));
        sc.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
        if (Constants.app_corners_style.equals("square")) {
            sc.setCornerRadius(0);
        }
        collectionBinding.searchCategoryCl.setBackground(sc);

        try {
            if (categoryData == null) {
                loadingDismiss();
            } else {
                collectionBinding.collectionName.setText(categoryData.getCategory_name());

                collectionDataArrayList = new ArrayList<>();
                // With no header, the page setting is JSON text with an optional "settings" object
                // and a required "sections" object. A missing "sections" or a missing flag key
                // inside "settings" throws JSONException, which the outer catch logs; blocks
                // already added stay in the list.
                if (sliderHeader == null) {
                    JSONObject jsonObject = new JSONObject(categoryData.getCategory_page_setting());
                    // Each display flag counts only as the string "1". Any other value hides its
                    // view, and any other display_cart value leaves isCartEnabled false.
                    if (!jsonObject.isNull("settings")) {
                        if (jsonObject.get("settings") instanceof JSONObject) {
                            JSONObject mainJ = jsonObject.getJSONObject("settings");
                            if (mainJ.getString("display_search_bar").equals("1")) {
                                collectionBinding.searchCategoryCl.setVisibility(View.VISIBLE);
                            } else {
                                collectionBinding.searchCategoryCl.setVisibility(View.GONE);
                            }
                            if (mainJ.getString("display_search_icon").equals("1")) {
                                collectionBinding.searchViewIv.setVisibility(View.VISIBLE);
                            } else {
                                collectionBinding.searchViewIv.setVisibility(View.GONE);
                            }
                            if (mainJ.getString("display_cart").equals("1")) {
                                isCartEnabled = true;
                                collectionBinding.cartQuantity.setVisibility(View.VISIBLE);
                                collectionBinding.cartIconIv.setVisibility(View.VISIBLE);
                            } else {
                                collectionBinding.cartQuantity.setVisibility(View.GONE);
                                collectionBinding.cartIconIv.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Sections are read in the iterator's key order. sectionNumber counts every
                    // section, hidden ones included, and is passed to the generators together with
                    // the section's key.
                    JSONObject mainObj = jsonObject.getJSONObject("sections");
                    Iterator<String> keys = mainObj.keys();
                    int sectionNumber = 0;
                    while (keys.hasNext()) {
                        String str = keys.next();
                        JSONObject sectionObj = mainObj.getJSONObject(str);
                        if (sectionObj.getBoolean("visibility")) {
                            if (sectionObj.getString("type").equals("slideshow")) {
                                SliderHeader sliderHeader = Constants.generateSectionSlideshow(sectionNumber, str, sectionObj);
                                // A slideshow without banners is dropped.
                                if (sliderHeader.getBannerDataArrayList().size() > 0) {
                                    collectionDataArrayList.add(sliderHeader);
                                }
                            } else if (sectionObj.getString("type").equals("carousel_grid")) {
                                // carousel_grid loads asynchronously. cellCount is raised before
                                // the request so that updateRemaining waits for the answer.
                                cellCount++;
                                Constants.generateSectionCarouselGrid(getActivity(), sectionNumber, str, sectionObj, new SectionResponseListener() {
                                    @Override
                                    public void onResponse(SliderHeader sliderHeader) {
                                        // The answered block is appended, and the whole list is
                                        // bubble-sorted by header id read as an integer; for
                                        // example, ids 2, 0, 1 end as 0, 1, 2. A pair where either
                                        // id does not parse is logged and left in place, and the
                                        // sort goes on with the next pair.
                                        collectionDataArrayList.add(sliderHeader);
                                        try {
                                            for (int i = 0; i < collectionDataArrayList.size() - 1; i++) {
                                                for (int j = 0; j < collectionDataArrayList.size() - (i + 1); j++) {
                                                    try {
                                                        if (Integer.parseInt(collectionDataArrayList.get(j).getHeader_id()) >
                                                                Integer.parseInt(collectionDataArrayList.get(j + 1).getHeader_id())) {
                                                            Collections.swap(collectionDataArrayList, j, j + 1);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The count is lowered only after the block is in place,
                                        // so the last answer to arrive is the one that rebuilds
                                        // the adapter.
                                        cellCount--;
                                        updateRemaining();
                                    }

                                    @Override
                                    public void onFailure() {
                                        // A failed section still lowers the count, so one failure
                                        // does not keep the loading dialog open; the page is built
                                        // without that block.
                                        cellCount--;
                                        updateRemaining();
                                    }
                                });
                            } else if (sectionObj.getString("type").equals("shop_by")) {
                                collectionDataArrayList.add(Constants.generateSectionShopByCategory(sectionNumber, str, sectionObj));
                            } else if (sectionObj.getString("type").equals("image_carousel")) {
                                collectionDataArrayList.add(Constants.generateSectionImageCarousel(sectionNumber, str, sectionObj));
                            } else if (sectionObj.getString("type").equals("image_grid")) {
                                collectionDataArrayList.add(Constants.generateSectionImageGrid(sectionNumber, str, sectionObj));
                            } else if (sectionObj.getString("type").equals("card_grid")) {
                                collectionDataArrayList.add(Constants.generateSectionCardGrid(sectionNumber, str, sectionObj));
                            } else if (sectionObj.getString("type").equals("video_carousel")) {
                                collectionDataArrayList.add(Constants.generateSectionVideoCarousel(sectionNumber, str, sectionObj));
                            } else if (sectionObj.getString("type").equals("video")) {
                                collectionDataArrayList.add(Constants.generateSectionVideo(sectionNumber, str, sectionObj));
                            } else if (sectionObj.getString("type").equals("html")) {
                                collectionDataArrayList.add(Constants.generateSectionHTML(sectionNumber, str, sectionObj));
                            } else if (sectionObj.getString("type").equals("announcement")) {
                                // The announcement block is generated twice, once to test its name
                                // and once to add it. It is added only when its header name is not
                                // empty, and always at index 0, whatever its position in the JSON.
                                if (Constants.generateSectionAnnouncement(sectionNumber, str, sectionObj).getHeader_name().length() > 0) {
                                    collectionDataArrayList.add(0, Constants.generateSectionAnnouncement(sectionNumber, str, sectionObj));
                                }
                            } else if (sectionObj.getString("type").equals("ticker")) {
                                collectionDataArrayList.add(Constants.generateSectionTicker(sectionNumber, str, sectionObj));
                            } else if (sectionObj.getString("type").equals("before_after_slider")) {
                                collectionDataArrayList.add(Constants.generateSectionBeforeAfterSlider(sectionNumber, str, sectionObj));
                            } else if (sectionObj.getString("type").equals("vertical_slideshow")) {
                                collectionDataArrayList.add(Constants.generateSectionVerticalSlideShow(sectionNumber, str, sectionObj));
                            } else if (sectionObj.getString("type").equals("youtube_video")) {
                                collectionDataArrayList.add(Constants.generateYoutubeSectionVideo(sectionNumber, str, sectionObj));
                            } else if (sectionObj.getString("type").equals("instagram_feed")) {
                                // instagram_feed follows the same counted, sorted pattern as
                                // carousel_grid.
                                cellCount++;
                                Constants.generateInstagramSectionFeed(sectionNumber, str, sectionObj, new SectionResponseListener() {
                                    @Override
                                    public void onResponse(SliderHeader sliderHeader) {
                                        collectionDataArrayList.add(sliderHeader);
                                        try {
                                            for (int i = 0; i < collectionDataArrayList.size() - 1; i++) {
                                                for (int j = 0; j < collectionDataArrayList.size() - (i + 1); j++) {
                                                    try {
                                                        if (Integer.parseInt(collectionDataArrayList.get(j).getHeader_id()) >
                                                                Integer.parseInt(collectionDataArrayList.get(j + 1).getHeader_id())) {
                                                            Collections.swap(collectionDataArrayList, j, j + 1);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        cellCount--;
                                        updateRemaining();
                                    }

                                    @Override
                                    public void onFailure() {
                                        cellCount--;
                                        updateRemaining();
                                    }
                                });
                            } else if (sectionObj.getString("type").equals("image_spotlight")) {
                                collectionDataArrayList.add(Constants.generateImageSpotlight(sectionNumber, str, sectionObj));
                            } else if (sectionObj.getString("type").equals("custom_text")) {
                                collectionDataArrayList.add(Constants.generateCustomText(sectionNumber, str, sectionObj));
                            } else if (sectionObj.getString("type").equals("blog_posts")) {

                                Constants.generateBlogPosts(sectionNumber, str, sectionObj, new SectionResponseListener() {
                                    @Override
                                    public void onResponse(SliderHeader sliderHeader) {
                                        // Blog posts are added only when at least one article came
                                        // back; the list is then sorted by header id in the same
                                        // way.
                                        if (sliderHeader.getBlogArticleArrayList().size() > 0) {
                                            collectionDataArrayList.add(sliderHeader);
                                        }

                                        try {
                                            for (int i = 0; i < collectionDataArrayList.size() - 1; i++) {
                                                for (int j = 0; j < collectionDataArrayList.size() - (i + 1); j++) {
                                                    try {
                                                        if (Integer.parseInt(collectionDataArrayList.get(j).getHeader_id()) >
                                                                Integer.parseInt(collectionDataArrayList.get(j + 1).getHeader_id())) {
                                                            Collections.swap(collectionDataArrayList, j, j + 1);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        cellCount--;
                                        updateRemaining();
                                    }

                                    @Override
                                    public void onFailure() {
                                        cellCount--;
                                        updateRemaining();
                                    }
                                });
                            }
                        }
                        // Counted after the type checks, so hidden sections and unknown types
                        // still take a number.
                        sectionNumber++;
                    }
                } else {
                    // With a header: search and cart are hidden, and the list loses its top margin
                    // and gets a light grey background matching the block colour.
                    collectionBinding.searchCategoryCl.setVisibility(View.GONE);
                    collectionBinding.searchViewIv.setVisibility(View.GONE);
                    collectionBinding.cartQuantity.setVisibility(View.GONE);
                    collectionBinding.cartIconIv.setVisibility(View.GONE);

                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) collectionBinding.subCategoryRv.getLayoutParams();
                    layoutParams.topMargin = 0;
                    collectionBinding.subCategoryRv.setLayoutParams(layoutParams);
                    collectionBinding.subCategoryRv.setBackgroundColor(Color.parseColor("#ebebeb"));

                    // The single block has type 41, the passed header's id, the same grey colour,
                    // top padding "1" and a new list holding the header's category objects.
                    SliderHeader sliderHeader = new SliderHeader();
                    sliderHeader.setHeader_id(this.sliderHeader.getHeader_id());
                    sliderHeader.setType(41);
                    sliderHeader.setBlock_colour("#ebebeb");
                    sliderHeader.setTop_padding("1");
                    sliderHeader.categoryDataArrayList = new ArrayList<>();
                    sliderHeader.categoryDataArrayList.addAll(this.sliderHeader.getCategoryDataArrayList());
                    collectionDataArrayList.add(sliderHeader);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The badge is set once from the current cart count, whatever the page settings decided
        // above.
        if (Constants.getAllProductCount() > 0) {
            collectionBinding.cartQuantity.setVisibility(View.VISIBLE);
            collectionBinding.cartQuantity.setText("" + Constants.getAllProductCount());
        } else {
            collectionBinding.cartQuantity.setVisibility(View.GONE);
        }

        try {
            // A positive Constants.header_margin gives the search bar a 12sdp top margin.
            if (Constants.header_margin > 0) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) collectionBinding.searchCategoryCl.getLayoutParams();
                layoutParams.topMargin = getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._12sdp);
                collectionBinding.searchCategoryCl.setLayoutParams(layoutParams);
            }
            // Header colours come first from app_header_appearance; the "header" entry of
            // app_colors is applied after it and overrides the background and title colours. A
            // missing key throws JSONException and stops the remaining colours. A colour string
            // that Color.parseColor cannot read throws IllegalArgumentException, which this catch
            // does not handle.
            if (Constants.app_header_appearance != null) {
                collectionBinding.constraintLayout2.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                collectionBinding.collectionName.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));

                collectionBinding.backIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
                collectionBinding.searchViewIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
                collectionBinding.cartIconIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_cart_icon_color")));

                // The badge background uses the header's cart-count colour with a 120sdp radius,
                // or square corners for the "square" style.
                GradientDrawable c = new GradientDrawable();
                c.setColor(Color.parseColor(Constants.app_header_appearance.getString("header_cart_count_background_color")));
                c.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._120sdp));
                if (Constants.app_corners_style.equals("square")) {
                    c.setCornerRadius(0);
                }
                collectionBinding.cartQuantity.setBackground(c);
                collectionBinding.cartQuantity.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_cart_count_color")));
            }
            if (Constants.app_colors != null) {
                if (Constants.app_colors.has("header") && !Constants.app_colors.isNull("header")) {
                    collectionBinding.constraintLayout2.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                    collectionBinding.collectionName.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateRemaining() {
        // Runs once at the end of onCreateView and again after each asynchronous section answers.
        // The list is only rebuilt when no answers are pending, so the adapter is created over the
        // complete, sorted list. With no asynchronous sections at all, cellCount stays 0 and the
        // rebuild happens at once. An answer that comes after the fragment has left its activity
        // is dropped.
        if (cellCount <= 0 && getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // Recreates the adapter over the list collectionDataArrayList now refers to, then
                // closes the loading dialog.
                initSubCategories();
                loadingDismiss();
            });

        }
    }

    /**
     * Each call sets a new LinearLayoutManager and a new adapter over categoryData and the current
     * block list. Creating a new adapter is how the list picks up a replaced
     * collectionDataArrayList.
     */
    private void initSubCategories() {
        collectionBinding.subCategoryRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        collectionAdapter = new SliderHeaderAdapter(getActivity(), categoryData, collectionDataArrayList, this, this, true,
                "screen", 0);
        collectionBinding.subCategoryRv.setAdapter(collectionAdapter);

    }

    @Override
    public void onClick(View view) {
        // Back: the adapter is given the current list with the flag true, then the fragment pops
        // itself from the back stack and ParentUpdateView is posted.
        if (view == collectionBinding.backIv) {
            collectionAdapter.setData(collectionDataArrayList, true);
            getFragmentManager().popBackStack();
            Event.ParentUpdateView updateView = new Event.ParentUpdateView("");
            GlobalBus.getBus().post(updateView);
        } else if (view == collectionBinding.searchViewIv || view == collectionBinding.searchCategoryCl) {
            if (Constants.slidingRootNav.isMenuOpened()) {
                Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                GlobalBus.getBus().post(closeMenu);
            } else {
                Constants.openSearchScreen(getParentFragmentManager(), R.id.frame, false);
            }
        } else if (view == collectionBinding.cartIconIv) {
            if (Constants.slidingRootNav.isMenuOpened()) {
                Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                GlobalBus.getBus().post(closeMenu);
            } else {
                Event.BackAllScreens screens = new Event.BackAllScreens(Constants.getTabIndex("3"), false, null);
                GlobalBus.getBus().post(screens);
                Event.CartUpdate cartUpdate = new Event.CartUpdate("");
                GlobalBus.getBus().post(cartUpdate);
            }
        } else if (view == collectionBinding.cartQuantity) {
            if (Constants.slidingRootNav.isMenuOpened()) {
                Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                GlobalBus.getBus().post(closeMenu);
            } else {
                Event.BackAllScreens screens = new Event.BackAllScreens(Constants.getTabIndex("3"), false, null);
                GlobalBus.getBus().post(screens);
                Event.CartUpdate cartUpdate = new Event.CartUpdate("");
                GlobalBus.getBus().post(cartUpdate);
            }
        }
    }

    /**
     * Tapping a block header only closes an open side menu.
     */
    @Override
    public void onHeaderClick(SliderHeader header, int position) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        }
    }

    @Override
    public void onAllCategoriesClick(SliderHeader header, int position) {
    }

    /**
     * Routes a banner tap by its type, replacing Constants.sliderHeader first for every type.
     * collection, vendor and tag fill it and open a product list through onItemClick: collection
     * uses the collection default sort and passes the base id as header id, while vendor and tag
     * sort by relevance and pass the base id as value. product opens the detail page by handle.
     * url, store_page and policy post UrlContent with the type and one identifier, and app_page
     * goes through DashToHome.
     */
    @Override
    public void onBannerClick(SliderHeader header, BannerData bannerData, int position) {
        Constants.sliderHeader = new SliderHeader();
        switch (bannerData.getType()) {
            case "collection":
                Constants.sliderHeader.setHeader_name(bannerData.getPage_title());
                Constants.sliderHeader.setStatus("category");
                Constants.sliderHeader.setSortKey("" + Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT);
                Constants.sliderHeader.setHeader_id(bannerData.getBase_id());
                Constants.sliderHeader.setProduct_type(bannerData.getProduct_type());
                onItemClick(header);
                break;
            case "vendor":
                Constants.sliderHeader.setHeader_name(bannerData.getPage_title());
                Constants.sliderHeader.setStatus(bannerData.getType());
                Constants.sliderHeader.setValue(bannerData.getBase_id());
                Constants.sliderHeader.setSortKey("" + Storefront.ProductSortKeys.RELEVANCE);
                onItemClick(header);
                break;
            case "tag":
                Constants.sliderHeader.setHeader_name(bannerData.getPage_title());
                Constants.sliderHeader.setStatus(bannerData.getType());
                Constants.sliderHeader.setValue(bannerData.getBase_id());
                Constants.sliderHeader.setSortKey("" + Storefront.ProductSortKeys.RELEVANCE);
                onItemClick(header);
                break;
            case "product":
                openProductDetail(null, bannerData.getBase_id());
                break;
            case "url": {
                SuperCategoryData superCategoryData = new SuperCategoryData();
                superCategoryData.setType(bannerData.getType());
                superCategoryData.setUrl(bannerData.getWeb_identifier());
                Event.UrlContent urlContent = new Event.UrlContent(superCategoryData);
                GlobalBus.getBus().post(urlContent);
            }
            break;
            case "store_page": {
                SuperCategoryData superCategoryData = new SuperCategoryData();
                superCategoryData.setType(bannerData.getType());
                superCategoryData.setStore_page(bannerData.getWeb_identifier());
                Event.UrlContent urlContent = new Event.UrlContent(superCategoryData);
                GlobalBus.getBus().post(urlContent);
            }
            break;
            case "policy": {
                SuperCategoryData superCategoryData = new SuperCategoryData();
                superCategoryData.setType(bannerData.getType());
                superCategoryData.setPolicy_type(bannerData.getWeb_identifier());
                Event.UrlContent urlContent = new Event.UrlContent(superCategoryData);
                GlobalBus.getBus().post(urlContent);
            }
            break;
            case "app_page": {
                SuperCategoryData superCategoryData = new SuperCategoryData();
                superCategoryData.setCategory_id(bannerData.getBase_id());
                superCategoryData.setCategory_name(bannerData.getPage_title());
                superCategoryData.setInner_identifier(bannerData.getInner_page_identifier());
                superCategoryData.setDisplay_category_page("1");
                // isSubPress must be set before the post, because the DashToHome handler runs
                // during the post and checks the flag.
                isSubPress = true;
                Event.DashToHome dashToHome = new Event.DashToHome(superCategoryData, "SubCollection");
                GlobalBus.getBus().post(dashToHome);
            }
            break;
        }
    }

    /**
     * Opens the product list over R.id.frame with the tag "Product". Nothing is passed to it
     * directly; every caller fills Constants.sliderHeader first.
     */
    private void onDashboardItemClick() {
        getParentFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .add(R.id.frame, new ProductFragment(false, false), "Product")
                .addToBackStack(null).commit();
    }

    /**
     * Opens the detail page chosen by Constants.app_product_page: product_page_1, product_page_2
     * and product_page_3 map to three different fragments, and any other value opens nothing.
     * Constants.detailScreenTap acts as a one-shot gate that is cleared after each call, so taps
     * arriving before something sets it again open nothing. Callers pass either a product with an
     * empty handle or a null product with a handle.
     */
    public void openProductDetail(ProductData productData, String handle) {
        if (Constants.detailScreenTap) {
            if (Constants.app_product_page.equals("product_page_1")) {
                getParentFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                        .add(R.id.frame, new ProductDetailFragment(false, productData, false, handle)).addToBackStack(null).commit();
            } else if (Constants.app_product_page.equals("product_page_2")) {
                getParentFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                        .add(R.id.frame, new ProductPageOneFragment(false, productData, false, handle)).addToBackStack(null).commit();
            } else if (Constants.app_product_page.equals("product_page_3")) {
                getParentFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                        .add(R.id.frame, new ProductPageTwoFragment(false, productData, false, handle, "")).addToBackStack(null).commit();
            }
            Constants.detailScreenTap = false;
        }
    }

    /**
     * Routes a tap on a category inside a block the same way onBannerClick does, but using the
     * category's fields.
     */
    @Override
    public void onHeaderCategoryClick(SliderHeader header, SuperCategoryData superCategoryData, int position) {
        Constants.sliderHeader = new SliderHeader();
        switch (superCategoryData.getType()) {
            case "collection":
                Constants.sliderHeader.setHeader_name(superCategoryData.getCategory_name());
                // An empty category name falls back to the page title.
                if (superCategoryData.getCategory_name().isEmpty()) {
                    Constants.sliderHeader.setHeader_name(superCategoryData.getPage_title());
                }
                Constants.sliderHeader.setStatus("category");
                Constants.sliderHeader.setSortKey("" + Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT);
                Constants.sliderHeader.setHeader_id(superCategoryData.getCategory_id());
                Constants.sliderHeader.setProduct_type(superCategoryData.getProductType());
                Constants.sliderHeader.setValue("category");
                Constants.sliderHeader.setShow_categorization(header.getShow_categorization());
                Constants.sliderHeader.setBlock_type(header.getBlock_type());
                // For a shop_by block with show_categorization "1", the block's categories are
                // copied into the header as a new list; each copy takes id, name and the
                // category's tag as its type.
                if (header.getBlock_type().equals("shop_by")) {
                    if (header.getShow_categorization().equals("1")) {
                        // category tags
                        Constants.sliderHeader.categoryDataArrayList = new ArrayList<>();
                        for (SuperCategoryData s : header.getCategoryDataArrayList()) {
                            SuperCategoryData s1 = new SuperCategoryData();
                            s1.setCategory_id(s.getCategory_id());
                            s1.setCategory_name(s.getCategory_name());
                            s1.setType(s.getTag());
                            Constants.sliderHeader.categoryDataArrayList.add(s1);
                        }
                    }
                }
                onDashboardItemClick();
                break;
            case "vendor":
                Constants.sliderHeader.setHeader_name(superCategoryData.getCategory_name());
                Constants.sliderHeader.setStatus(superCategoryData.getType());
                Constants.sliderHeader.setValue(superCategoryData.getCategory_id());
                Constants.sliderHeader.setSortKey("" + Storefront.ProductSortKeys.RELEVANCE);
                onDashboardItemClick();
                break;
            case "tag":
                Constants.sliderHeader.setHeader_name(superCategoryData.getCategory_name());
                Constants.sliderHeader.setStatus(superCategoryData.getType());
                Constants.sliderHeader.setValue(superCategoryData.getCategory_id());
                Constants.sliderHeader.setSortKey("" + Storefront.ProductSortKeys.RELEVANCE);
                onDashboardItemClick();
                break;
            case "product":
                openProductDetail(null, superCategoryData.getCategory_id());
                break;
            case "url": {
                SuperCategoryData superCategoryData1 = new SuperCategoryData();
                superCategoryData1.setType(superCategoryData.getType());
                superCategoryData1.setUrl(superCategoryData.getWeb_identifier());
                Event.UrlContent urlContent = new Event.UrlContent(superCategoryData1);
                GlobalBus.getBus().post(urlContent);
            }
            break;
            case "store_page": {
                SuperCategoryData superCategoryData1 = new SuperCategoryData();
                superCategoryData1.setType(superCategoryData.getType());
                superCategoryData1.setStore_page(superCategoryData.getWeb_identifier());
                Event.UrlContent urlContent = new Event.UrlContent(superCategoryData1);
                GlobalBus.getBus().post(urlContent);
            }
            break;
            case "policy": {
                SuperCategoryData superCategoryData1 = new SuperCategoryData();
                superCategoryData1.setType(superCategoryData.getType());
                superCategoryData1.setPolicy_type(superCategoryData.getWeb_identifier());
                Event.UrlContent urlContent = new Event.UrlContent(superCategoryData1);
                GlobalBus.getBus().post(urlContent);
            }
            break;
            case "app_page": {
                SuperCategoryData superCategoryData1 = new SuperCategoryData();
                superCategoryData1.setCategory_id(superCategoryData.getCategory_id());
                superCategoryData1.setCategory_name(superCategoryData.getPage_title());
                superCategoryData1.setInner_identifier(superCategoryData.getInner_identifier());
                superCategoryData.setDisplay_category_page("1");
                isSubPress = true;
                Event.DashToHome dashToHome = new Event.DashToHome(superCategoryData, "SubCollection");
                GlobalBus.getBus().post(dashToHome);
            }
            break;
        }
    }

    /**
     * Opens the full product list for a block. Name, sort key, list type, card template, loaded
     * products and filters come from the clicked header. The category list is copied from the
     * first block on the page with the same type, which can be an earlier block than the one
     * clicked; each copy takes id, name and product type. ProductFragment then opens with its
     * second flag true.
     */
    @Override
    public void onAllProductsClick(SliderHeader header, int position) {
        Constants.sliderHeader = new SliderHeader();
        Constants.sliderHeader.setHeader_name(header.getHeader_name());
        Constants.sliderHeader.setSortKey(header.getSortKey());
        Constants.sliderHeader.setStatus("category");
        Constants.sliderHeader.setValue("category");
        Constants.sliderHeader.setHeader_id(header.getCategory_id());
        Constants.sliderHeader.setProduct_type(header.getProduct_type());
        Constants.sliderHeader.setList_type(header.getList_type());
        Constants.sliderHeader.setCard_template_settings(header.getCard_template_settings());
        Constants.sliderHeader.setSliderDataArrayList(header.getSliderDataArrayList());
        Constants.sliderHeader.setFilterDataArrayList(header.getFilterDataArrayList());
        Constants.sliderHeader.categoryDataArrayList = new ArrayList<>();

        for (SliderHeader h : collectionDataArrayList) {
            if (h.getType() == header.getType()) {
                for (SuperCategoryData s : h.getCategoryDataArrayList()) {
                    SuperCategoryData s1 = new SuperCategoryData();
                    s1.setCategory_id(s.getCategory_id());
                    s1.setCategory_name(s.getCategory_name());
                    s1.setType(s.getProductType());
                    Constants.sliderHeader.categoryDataArrayList.add(s1);
                }
                break;
            }
        }

        getParentFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .add(R.id.frame, new ProductFragment(false, true), "Product")
                .addToBackStack(null).commit();
    }

    /**
     * Videos open on the activity's dashboardframe, above the whole dashboard, with no transition
     * animation. While the side menu is open, the tap only closes it.
     */
    @Override
    public void onVideoClick(VideoData videoData, int position) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.dashboardframe, new VideoFragment(videoData)).addToBackStack(null).commit();
        }
    }

    /**
     * Routes a ticker tap by ticker type. login_ticker opens the login or auth screen on
     * dashboardframe, depending on Constants.auth_design. information_ticker follows its link type
     * as a banner does, and update_app_ticker opens the store listing for this app's package.
     * While the side menu is open, the tap only closes it, and other ticker types do nothing.
     */
    @Override
    public void onTickerClick(SliderHeader sliderHeader, AnnouncementData ticker, int position) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        } else {
            if (ticker.getType().equals("login_ticker")) {
                if (Constants.auth_design.equals("1")) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                            .add(R.id.dashboardframe, new LoginFragment(false, false, true)).addToBackStack(null).commit();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                            .add(R.id.dashboardframe, new AuthFragment(false, false, true, 0)).addToBackStack(null).commit();
                }
            } else if (ticker.getType().equals("information_ticker")) {
                // Constants.sliderHeader is replaced before the link type is checked, so even link
                // types not listed below leave it replaced.
                Constants.sliderHeader = new SliderHeader();
                switch (ticker.getLink_type()) {
                    case "collection":
                        Constants.sliderHeader.setHeader_name(ticker.getPage_title());
                        Constants.sliderHeader.setStatus("category");
                        Constants.sliderHeader.setSortKey("" + Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT);
                        Constants.sliderHeader.setHeader_id(ticker.getLink_id());
                        // Collection links from tickers carry no product type, so it is set to the
                        // empty string.
                        Constants.sliderHeader.setProduct_type("");
                        Constants.sliderHeader.setValue("category");
                        onDashboardItemClick();
                        break;
                    case "vendor":
                    case "tag":
                        Constants.sliderHeader.setHeader_name(ticker.getPage_title());
                        Constants.sliderHeader.setStatus(ticker.getLink_type());
                        Constants.sliderHeader.setValue(ticker.getLink_id());
                        Constants.sliderHeader.setSortKey("" + Storefront.ProductSortKeys.RELEVANCE);
                        onDashboardItemClick();
                        break;
                    case "product":
                        openProductDetail(null, ticker.getLink_id());
                        break;
                    case "url": {
                        SuperCategoryData superCategoryData1 = new SuperCategoryData();
                        superCategoryData1.setType(ticker.getLink_type());
                        superCategoryData1.setUrl(ticker.getWeb_identifier());
                        Event.UrlContent urlContent = new Event.UrlContent(superCategoryData1);
                        GlobalBus.getBus().post(urlContent);
                    }
                    break;
                    case "store_page": {
                        SuperCategoryData superCategoryData1 = new SuperCategoryData();
                        superCategoryData1.setType(ticker.getLink_type());
                        superCategoryData1.setStore_page(ticker.getWeb_identifier());
                        Event.UrlContent urlContent = new Event.UrlContent(superCategoryData1);
                        GlobalBus.getBus().post(urlContent);
                    }
                    break;
                    case "policy": {
                        SuperCategoryData superCategoryData1 = new SuperCategoryData();
                        superCategoryData1.setType(ticker.getLink_type());
                        superCategoryData1.setPolicy_type(ticker.getWeb_identifier());
                        Event.UrlContent urlContent = new Event.UrlContent(superCategoryData1);
                        GlobalBus.getBus().post(urlContent);
                    }
                    break;
                    case "app_page": {
                        SuperCategoryData superCategoryData1 = new SuperCategoryData();
                        superCategoryData1.setCategory_id(ticker.getLink_id());
                        superCategoryData1.setCategory_name(ticker.getPage_title());
                        superCategoryData1.setInner_identifier(ticker.getLink_identifier());
                        // isSubPress is set so this fragment's own DashToHome handler opens the page.
                        superCategoryData1.setDisplay_category_page("1");
                        isSubPress = true;
                        Event.DashToHome dashToHome = new Event.DashToHome(superCategoryData1, "SubCollection");
                        GlobalBus.getBus().post(dashToHome);
                    }
                    break;
                }
            } else if (ticker.getType().equals("update_app_ticker")) {
                // The store listing is first opened as a web address. If no activity can handle
                // that, the market scheme is tried, and a failure there is not caught.
                String app_url = Constants.package_name;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + app_url)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + app_url)));
                }
            }
        }
    }

    @Override
    public void onNextScrollBlock(int blockPos, String type) {
        if (type.equals("top")) {
            // Scrolling up is skipped for the first block and scrolling down for the last block.
            if (blockPos > 0) {
                collectionBinding.subCategoryRv.scrollToPosition(blockPos - 1);
            }
        } else if (type.equals("bottom")) {
            // With 5 blocks, position 2 scrolls to 3, while position 4, the last, does not scroll.
            if (blockPos < collectionDataArrayList.size() - 1) {
                collectionBinding.subCategoryRv.scrollToPosition(blockPos + 1);
            }
        }
    }

    /**
     * Tries the Instagram app first by restricting the view intent to its package. When that app
     * is not installed, the ActivityNotFoundException leads to opening the same permalink with any
     * app that handles it.
     */
    @Override
    public void onInstagramFeedClick(SliderHeader sliderHeader, InstagramFeed instagramFeed, int position) {
        Uri uri = Uri.parse(instagramFeed.getPermalink());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.instagram.android");

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instagramFeed.getPermalink())));
        }
    }

    /**
     * Uses the child fragment manager, so R.id.frame is looked up among this fragment's own views
     * and the article list opens inside this page.
     */
    @Override
    public void onBlogViewAllClick(SliderHeader sliderHeader, int position) {
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .add(R.id.frame, new BlogArticleFragment(sliderHeader)).addToBackStack(null).commit();
    }

    @Override
    public void onBlogClick(SliderHeader sliderHeader, BlogArticle blogArticle, int position) {
        showWebView(blogArticle);
    }

    /**
     * Shows a blog article in a full-screen dialog whose title bar follows the header colours,
     * with the article HTML loaded into a WebView with JavaScript on. A loading dialog is shown
     * whenever a page starts loading and is closed when it finishes or when the article dialog is
     * dismissed.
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

                    ConstraintLayout dialogLayout = (ConstraintLayout) view.findViewById(R.id.secondConstraint);
                    ImageView exitDialogBtn = (ImageView) view.findViewById(R.id.exit_dialog_btn);
                    exitDialogBtn.setColorFilter(getActivity().getResources().getColor(R.color.white));
                    TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
                    NestedScrollView nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
                    WebView webView = (WebView) view.findViewById(R.id.webView);
                    dialog_title.setText(webDetailData.getTitle());
                    try {
                        if (Constants.app_header_appearance != null) {
                            dialogLayout.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                            dialog_title.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                            exitDialogBtn.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
                        }
                        if (Constants.app_colors != null && Constants.app_colors.has("header") && !Constants.app_colors.isNull("header")) {
                            dialogLayout.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                            dialog_title.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            // Every page start shows a new loading dialog; showLoadingDialog
                            // closes the one before it.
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

                    webView.loadDataWithBaseURL("", webDetailData.getContentHtml(), "text/html", "utf-8", "");
                    exitDialogBtn.setOnClickListener(v -> {
                        dialog.dismiss();
                    });
                    // Closing the article dialog also closes the loading dialog, so one left open
                    // by a page that never finished does not stay on screen.
                    dialog.setOnDismissListener(dialog1 -> {
                        loadingDismiss();
                    });
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;
                    int width = displayMetrics.widthPixels;
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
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
     * Copies the categories of the first block with the same type as the tapped one into
     * Constants.sliderHeader, each taking id, name and product type, then opens the product list.
     * The caller must have replaced Constants.sliderHeader first, because this method only adds
     * the category list.
     */
    private void onItemClick(SliderHeader header) {
        Constants.sliderHeader.categoryDataArrayList = new ArrayList<>();
        for (SliderHeader h : collectionDataArrayList) {
            if (h.getType() == header.getType()) {
                for (SuperCategoryData s : h.getCategoryDataArrayList()) {
                    SuperCategoryData s1 = new SuperCategoryData();
                    s1.setCategory_id(s.getCategory_id());
                    s1.setCategory_name(s.getCategory_name());
                    s1.setType(s.getProductType());
                    Constants.sliderHeader.categoryDataArrayList.add(s1);
                }
                break;
            }
        }

        getParentFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .add(R.id.frame, new ProductFragment(false, false), "Product")
                .addToBackStack(null).commit();
    }

    @Override
    public void onProduct(ImageView iv, ProductData productData, int position) {
        // Opening a product from its cell passes the product itself and an empty handle.
        openProductDetail(productData, "");
    }

    /**
     * Only products flagged as call-for-price post CallForPrice, carrying the mechanism and number
     * from the product template's settings. Without a template nothing happens; a missing key is
     * logged and nothing is posted.
     */
    @Override
    public void onCallPrice(ProductData productData, int position) {
        if (productData.isCallForPriceFound()) {
            if (Constants.product_template != null) {
                try {
                    JSONObject jsonObject = Constants.product_template.getJSONObject("settings");
                    String mechanism = jsonObject.getString("call_for_price_mechanism");
                    String number = jsonObject.getString("call_for_price_number");
                    Event.CallForPrice callForPrice = new Event.CallForPrice(mechanism, number);
                    GlobalBus.getBus().post(callForPrice);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decides what an add tap means, in this order: call-for-price products post CallForPrice,
     * products with variants or customised attributes open the detail page for a choice, and the
     * rest post a cart request. The request is tagged "callcartapi" with screen "subCollection",
     * the screen the CartAPI handler above accepts, and carries the image view so the answer can
     * animate from it.
     */
    @Override
    public void onAdd(ImageView iv, ProductData productData, int position, int blockPos) {
        if (productData.isCallForPriceFound()) {
            // call for price
            if (Constants.product_template != null) {
                try {
                    JSONObject jsonObject = Constants.product_template.getJSONObject("settings");
                    String mechanism = jsonObject.getString("call_for_price_mechanism");
                    String number = jsonObject.getString("call_for_price_number");
                    Event.CallForPrice callForPrice = new Event.CallForPrice(mechanism, number);
                    GlobalBus.getBus().post(callForPrice);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (productData.isVariantAvailable()) {
            openProductDetail(productData, "");
        } else if (productData.isCustomizedAttribute()) {
            openProductDetail(productData, "");
        } else {
            Event.CartAPI cartAPI = new Event.CartAPI();
            cartAPI.setEventStatus("callcartapi");
            cartAPI.setEventScreen("subCollection");
            cartAPI.setBtnStatus("add");
            cartAPI.setCurrentBtn("");
            cartAPI.setCartData(createCartObject(productData));
            cartAPI.setImageView(iv);
            GlobalBus.getBus().post(cartAPI);
        }
    }

    /**
     * Builds the small cart entry sent with requests: line id, ids, current quantity and a new
     * variant holding only the selected variant's two ids. The product must have a selected
     * variant.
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
     * Requests an update with currentBtn "plus"; the response handler then adds one only if stock
     * allows.
     */
    @Override
    public void onPlus(ImageView iv, ProductData productData, int position) {
        // update cart api
        Event.CartAPI cartAPI = new Event.CartAPI();
        cartAPI.setEventStatus("callcartapi");
        cartAPI.setEventScreen("subCollection");
        cartAPI.setBtnStatus("update");
        cartAPI.setCurrentBtn("plus");
        cartAPI.setCartData(createCartObject(productData));
        GlobalBus.getBus().post(cartAPI);
    }

    /**
     * When isCrowded is true, sends a delete request, whose answer clears the product's cart
     * state. Otherwise sends an update with currentBtn "minus", whose answer lowers the quantity
     * by one.
     */
    @Override
    public void onMinus(ImageView iv, ProductData productData, int position, boolean isCrowded) {
        if (isCrowded) {
            // delete cart api
            Event.CartAPI cartAPI = new Event.CartAPI();
            cartAPI.setEventStatus("deletecartapi");
            cartAPI.setEventScreen("subCollection");
            cartAPI.setBtnStatus("delete");
            cartAPI.setCurrentBtn("");
            cartAPI.setCartData(createCartObject(productData));
            GlobalBus.getBus().post(cartAPI);
        } else {
            // update cart api
            Event.CartAPI cartAPI = new Event.CartAPI();
            cartAPI.setEventStatus("callcartapi");
            cartAPI.setEventScreen("subCollection");
            cartAPI.setBtnStatus("update");
            cartAPI.setCurrentBtn("minus");
            cartAPI.setCartData(createCartObject(productData));
            GlobalBus.getBus().post(cartAPI);
        }
    }

    /**
     * Adds or removes the product in Constants' favourites, matched by product id. An add never
     * creates a duplicate, and a remove drops the first match and ends the loop right after
     * remove. The whole list is then stored as JSON through UserHelper and WishListUpdate is
     * posted. An unknown status changes nothing but still saves and posts.
     */
    @Override
    public void onWishList(ProductData productData, int position, String status) {
        if (status.equals("add")) {
            boolean isFind = false;
            for (ProductData productData1 : Constants.getFavouriteDataArrayList()) {
                if (productData1.getProduct_id().equals(productData.getProduct_id())) {
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                Constants.getFavouriteDataArrayList().add(productData);
            }
        } else if (status.equals("remove")) {
            for (ProductData p : Constants.getFavouriteDataArrayList()) {
                if (p.getProduct_id().equals(productData.getProduct_id())) {
                    Constants.getFavouriteDataArrayList().remove(p);
                    break;
                }
            }
        }

        // save in storage
        String wishList = new Gson().toJson(Constants.getFavouriteDataArrayList());
        UserHelper.saveWishListStr(wishList);
        Event.WishListUpdate wishListUpdate = new Event.WishListUpdate("");
        GlobalBus.getBus().post(wishListUpdate);

    }

    /**
     * Builds the full local cart entry for a product that was just added and appends it to
     * Constants' cart list, then posts CartUpdate and plays the configured add effect. The variant
     * used is always the product's first one.
     */
    private void cartAnimation(ImageView productIV, ProductData productData) {
        VariantData variantData = (VariantData) productData.getVariantDataArrayList().get(0);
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

        // Quantity starts at 1, a product minimum replaces it, and a variant minimum replaces
        // that. A product minimum of "2" with a variant minimum of "" gives 2; a variant minimum
        // of "3" then gives 3.
        int qty = 1;
        if (!productData.getMinimumLimitedQty().isEmpty()) {
            qty = Integer.parseInt(productData.getMinimumLimitedQty());
        }
        if (!variantData.getMinimumLimitedQty().isEmpty()) {
            qty = Integer.parseInt(variantData.getMinimumLimitedQty());
        }
        cartData.setProductQuantity(qty);

        cartData.setRating(productData.getRating());

        cartData.setProductType(productData.getProductType());
        cartData.setVendor(productData.getVendor());
        cartData.setAvailableForSale(productData.getAvailableForSale());
        cartData.setDiscount(productData.isDiscount());
        cartData.setNewProduct(productData.isNewProduct());
        cartData.setVariantAvailable(productData.isVariantAvailable()); // true - move to detail screen
        cartData.setDiscountPrice(productData.getDiscountPrice());

        cartData.setDelivery_label(productData.getDelivery_label());
        cartData.setDelivery_count(productData.getDelivery_count());

        // The line price is the lower of compareAtPrice and price: compareAtPrice 12.5 with price
        // 10 stores "10.0" and a total of 10.0. Both values must parse as floats.
        float mainPrice = Float.parseFloat(variantData.getCompareAtPrice());
        float discountPrice = Float.parseFloat(variantData.getPrice());
        if (mainPrice < discountPrice) {
            cartData.setProductPrice("" + mainPrice);
            cartData.setTotalPrice(mainPrice);
        } else {
            cartData.setProductPrice("" + discountPrice);
            cartData.setTotalPrice(discountPrice);
        }
        cartData.setOriginalPrice(productData.getOriginalPrice());
        cartData.setSelectVariant(variantData);
        cartData.setImageDataArrayList(productData.getImageDataArrayList());
        cartData.setVideoDataArrayList(productData.getVideoDataArrayList());
        cartData.setTagDataArrayList(productData.getTagDataArrayList());
        cartData.setVariantDataArrayList(productData.getVariantDataArrayList());
        cartData.setMetaFieldDataArrayList(productData.getMetaFieldDataArrayList());
        cartData.setOriginalCollectionsList(productData.getOriginalCollectionsList());
        cartData.setCollectionsArrayList(productData.getCollectionsArrayList());

        // Option headers and their options are copied into new objects, so later option changes on
        // the product do not alter the cart entry.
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

        Constants.getCartDataArrayList().add(cartData);
        Event.CartUpdate cartUpdate = new Event.CartUpdate("");
        GlobalBus.getBus().post(cartUpdate);

        // Mode 1 flies the product image to collectionBinding.view over 500 ms, with a listener
        // that does nothing. Mode 2 posts a toast event, and other modes show no effect.
        if (Constants.product_add_animation == 1) {
            new CircleAnimationUtil().attachActivity(getActivity()).setTargetView(productIV).setMoveDuration(500).
                    setDestView(collectionBinding.view).setAnimationListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).startAnimation();
        } else if (Constants.product_add_animation == 2) {
            // Toast
            Event.ToastPopUpWindow toastPopUpWindow = new Event.ToastPopUpWindow("update");
            GlobalBus.getBus().post(toastPopUpWindow);
        }
    }

    /**
     * Shows a location picker over 90% of the screen width and 75% of its height, starts location
     * lookups and sets up the map. Continue acts only when both Constants.latitude and
     * Constants.longitude are above zero. It then stores the address, fills
     * Constants.selectedAddress, closes the dialog, redraws the blocks and adds the product
     * through cartAnimation.
     */
    private void mapDialog(ImageView productIV, ProductData productData) {
        Dialog dialog = new Dialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.map_layout, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        getCurrentLocation();
        mMapView = (MapView) dialog.findViewById(R.id.map);
        // The MapView is driven by hand: onCreate and onResume are forwarded here before
        // getMapAsync, which later calls onMapReady on this fragment.
        mMapView.onCreate(dialog.onSaveInstanceState());
        mMapView.onResume();
        mMapView.getMapAsync(this);
        TextView continue_btn = (TextView) view.findViewById(R.id.continue_btn);
        continue_btn.setOnClickListener(view1 -> {
            if (Constants.latitude > 0 && Constants.longitude > 0) {
                Constants.StoreAddress(getActivity());
                Constants.selectedAddress = new AddressData();
                Constants.selectedAddress.setLatitude(String.valueOf(Constants.latitude));
                Constants.selectedAddress.setLongitude(String.valueOf(Constants.longitude));
                Constants.selectedAddress.setStreetAddress(Constants.originalAddress);
                Constants.selectedAddress.setCityName(Constants.city);
                Constants.selectedAddress.setCountryName(Constants.country);
                dialog.dismiss();
                updateTableView();
                cartAnimation(productIV, productData);
            }
        });

        dialog.setOnDismissListener(dialog1 -> {
            // Location updates stop and the map references are cleared on dismiss.
            ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            mMapView = null;
            googleMap = null;
        });
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Sizes use integer division before scaling. A width of 1080 gives (1080/100)*90 = 900,
        // not 972, and a height of 2340 gives 23*75 = 1725.
        lp.height = (height / 100) * 75;
        lp.width = (width / 100) * 90;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Kept in a final field so that removeUpdates in the dialog's dismiss listener removes the
     * same listener that requestLocationUpdates registered. Each fix becomes Constants' latitude
     * and longitude and, once the map is ready, moves the camera there at zoom 16.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                LatLng coordinate = new LatLng(location.getLatitude(), location.getLongitude());
                Constants.latitude = location.getLatitude();
                Constants.longitude = location.getLongitude();

                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 16.0f));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Fills Constants.latitude and longitude from several sources. A single-shot request runs
     * first. When fine or coarse location is granted, the method also starts continuous updates
     * every 10 metres from the GPS and network providers and uses the last known fix. Without
     * either permission only the single-shot request runs, and any exception, such as a
     * SecurityException, is logged.
     */
    private void getCurrentLocation() {
        try {
            SingleShotLocationProvider.requestSingleUpdate(getActivity(), new SingleShotLocationProvider.LocationCallback() {
                @Override
                public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                    LatLng coordinate = new LatLng(location.latitude, location.longitude);
                    Constants.latitude = location.latitude;
                    Constants.longitude = location.longitude;

                    if (googleMap != null) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 16.0F));
                    }
                }
            });

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // This first GPS fix stays in use only when the network provider is off and the
                // GPS branch below finds no newer fix.
                Location lastLoc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10f, locationListener);

                boolean isProviderNet = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                boolean isProviderGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // When the network provider is on, its last fix replaces the earlier one, even
                // when that fix is null.
                if (isProviderNet) {
                    lastLoc = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10f, locationListener);
                }
                // GPS is checked after the network provider, so when both are enabled a last GPS
                // fix replaces the network one.
                if (isProviderGPS) {
                    Location gpsLoc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (gpsLoc != null) lastLoc = gpsLoc;
                    manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10f, locationListener);
                }

                if (lastLoc != null) {
                    LatLng coordinate = new LatLng(lastLoc.getLatitude(), lastLoc.getLongitude());
                    Constants.latitude = lastLoc.getLatitude();
                    Constants.longitude = lastLoc.getLongitude();

                    if (googleMap != null) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 16.0F));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the map and hides the zoom controls and toolbar. Without a location permission it
     * stops here, because the my-location layer needs one. With permission, it turns on the
     * my-location layer and limits zoom to 21. Each camera move then writes the map centre into
     * Constants' latitude and longitude, so dragging the map picks the point Continue uses.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.setMaxZoomPreference(21.0F);
        this.googleMap.setOnCameraMoveListener(() -> {
            LatLng latlng = this.googleMap.getCameraPosition().target;
            Constants.latitude = latlng.latitude;
            Constants.longitude = latlng.longitude;
        });
    }

    /**
     * Shows a title and message with one OK button that closes the dialog, at 85% of the screen
     * width: a width of 1080 gives (1080/100)*85 = 850.
     */
    private void errorDialog(String title, String msg) {
        Dialog dialog = new Dialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.error_content_layout, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        ((TextView) view.findViewById(R.id.textView)).setText(title);
        ((TextView) view.findViewById(R.id.textView2)).setText(msg);

        TextView yesBtn = (TextView) view.findViewById(R.id.yes_btn);
        yesBtn.setText("OK");
        yesBtn.setOnClickListener(v -> {
            dialog.dismiss();
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = (width / 100) * 85;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Closes any current loading dialog first, so loadingDialog always refers to the only one
     * shown. The dialog cannot be cancelled by the back key or an outside touch, so only
     * loadingDismiss closes it. Corners are square for the "square" style, and the card background
     * is transparent unless the package name equals one fixed value.
     */
    private void showLoadingDialog() {
        loadingDismiss();
        loadingDialog = new Dialog(getActivity());
        loadingDialog.setCancelable(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.loading_dialog, null);
        loadingDialog.setContentView(view);
        loadingDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        CardView loadingRootCv = (CardView) view.findViewById(R.id.loadingRootCv);
        if (Constants.app_corners_style.equals("square")) {
            loadingRootCv.setRadius(0);
        }
        if (!Constants.package_name.equals("com.example.storeapp")) {
            loadingRootCv.setCardBackgroundColor(Color.TRANSPARENT);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        loadingDialog.getWindow().setAttributes(lp);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    /**
     * Does nothing when no dialog was made or it is already closed, so onDestroyView,
     * updateRemaining and the article dialog can all call it without checks.
     */
    private void loadingDismiss() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
