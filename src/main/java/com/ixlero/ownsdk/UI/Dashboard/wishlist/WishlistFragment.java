/*
 * Builds and drives a dashboard screen that shows the saved wishlist products alongside page
 * sections read from the app's JSON configuration, and lets the user add those products to the
 * local cart. The shared state is the row list wishlistParentDataArrayList. getDataFromJson fills
 * it, some rows arrive later through callbacks and are re-sorted by row id, and the adapter
 * renders it. Event-bus handlers and adapter callbacks change its rows and call notifyItemChanged.
 * Cart and wishlist changes go through the global lists in Constants, are saved with Gson through
 * UserHelper, and are announced with GlobalBus events, which this fragment also receives while its
 * view exists. Taps on banners, categories, tickers and products open child fragments in
 * R.id.frame, open screens in the activity's dashboard frame, or post events, and a map dialog
 * captures a delivery position before the first add in one package-specific flow.
 */
package com.ixlero.ownsdk.UI.Dashboard.wishlist;

import android.Manifest;
import android.animation.Animator;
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
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shopify.buy3.Storefront;
import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.AnnouncementData;
import com.ixlero.ownsdk.Data.BannerData;
import com.ixlero.ownsdk.Data.BlogArticle;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.OptionData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.Cart.StoreAvailabilityData;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.Cart.VideoData;
import com.ixlero.ownsdk.Data.Cart.WishlistParentData;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Data.InstagramFeed;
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
import com.ixlero.ownsdk.UI.Dashboard.video.VideoFragment;
import com.ixlero.ownsdk.UI.Register.LoginFragment;
import com.ixlero.ownsdk.UI.auth.AuthFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentWishlistBinding;
import com.ixlero.ownsdk.views_customs.CircleAnimationUtil;
import com.ixlero.ownsdk.views_customs.SingleShotLocationProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class WishlistFragment extends Fragment implements WishListAdapter.WishListListener, View.OnClickListener, OnMapReadyCallback, SlideHeaderInterface, ProductListener {

    /**
     * View binding for the wishlist layout. It is created in onCreateView and used by every method
     * that touches views, including the delayed setup and the event handlers, so those run only
     * after it has been assigned.
     */
    FragmentWishlistBinding wishlistBinding;
    /**
     * Rows shown by the parent adapter. Row type 0 is the wishlist itself, type 2 is the
     * placeholder used in its place when the favourites list is empty, and type 1 is any other
     * configured section. Row ids are the section's index in the page JSON and decide the order
     * once asynchronous sections arrive.
     */
    ArrayList<WishlistParentData> wishlistParentDataArrayList = new ArrayList<>();
    /**
     * Adapter over the rows. initWishList replaces it together with the list, and it is refreshed
     * through setData or notifyItemChanged(i), where i must be the row's current index in
     * wishlistParentDataArrayList.
     */
    WishlistParentAdapter wishListAdapter;
    /**
     * Assigned only in mapDialog, so the forwarding in onResume, onPause and onLowMemory does
     * nothing until a map dialog has been opened at least once.
     */
    MapView mMapView;
    /**
     * Map handed over in onMapReady. The location callbacks check it for null because location
     * requests start before the map is ready, and a fix that arrives first is only stored in
     * Constants.
     */
    GoogleMap googleMap;
    ArrayList<String> otherCityTags = new ArrayList<>();
    boolean isFirst = true;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. The
     * DashToHome handler also calls it to stack a fresh instance of this screen.
     */
    public WishlistFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        wishlistBinding = FragmentWishlistBinding.inflate(inflater, container, false);

        // Setup runs 500 ms later on a Handler bound to the calling thread's looper, so the view
        // is returned at once with an empty list, and the rows, listeners and header colours
        // appear after the delay. initWishList must run before initViews, because initViews builds
        // rows into the adapter that initWishList creates.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initWishList();
                initViews();
                otherCityTags.add("other city");
                otherCityTags.add("Other City");
                otherCityTags.add("other City");
                otherCityTags.add("Other city");
                otherCityTags.add("other cities");
                otherCityTags.add("other Cities");
                otherCityTags.add("Other cities");
                otherCityTags.add("Other Cities");
                otherCityTags.add("othercities");
                otherCityTags.add("OtherCities");
            }
        }, 500);

        return wishlistBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView stays null until mapDialog runs. Once it exists, the MapView's resume and pause
        // are kept in step with this fragment's lifecycle.
        if (mMapView != null) {
            mMapView.onResume();
        }
        // The subscriber is registered on resume and guarded against double registration. It is
        // unregistered with its view, so events keep arriving while the fragment is paused.
        if (!GlobalBus.getBus().isRegistered(this)) {
            GlobalBus.getBus().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering pairs with the registration in onResume. Once this runs, none of the
        // subscriber methods below are called with the destroyed binding.
        if (GlobalBus.getBus().isRegistered(this)) {
            GlobalBus.getBus().unregister(this);
        }
    }

    @Override
    public void onLowMemory() {
        // Low-memory callbacks reach the map only when a map dialog has created one.
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    /**
     * Handles CartAPI events whose status is createCartApiResponse or deleteCartApiResponse and
     * whose screen is Wishlist. For a create reply it copies the matching variant's cart line id,
     * stock, sale flag and prices onto the stored product in a section row and adjusts its cart
     * quantity. It then mirrors the quantity into the global cart and shows a dialog, posts a cart
     * update or plays the add animation. A delete reply clears the product's cart state and
     * removes the global line.
     */
    @Subscribe
    public void getMessage(Event.CartAPI updateCart) {
        // The body runs through runOnUiThread because it notifies the adapter and may show
        // dialogs, while a subscriber with the default thread mode runs on the thread that posted
        // the event. getActivity() must still be non-null when the event arrives.
        getActivity().runOnUiThread(() -> {
            if (updateCart.getEventStatus().equals("createCartApiResponse") && updateCart.getEventScreen().equals("Wishlist")) {
                ProductData productData = new ProductData();
                VariantData finalVariantData = new VariantData();
                // validQuantity, productData and finalVariantData keep the values of the last
                // matched variant across all rows and sliders. The checks after the loop use them
                // to decide which message or action follows.
                boolean validQuantity = true;
                for (int i = 0; i < wishlistParentDataArrayList.size(); i++) {
                    WishlistParentData parentData = wishlistParentDataArrayList.get(i);
                    // Only section rows that hold slider headers are searched. Wishlist and
                    // placeholder rows (types 0 and 2) are skipped.
                    if (parentData.getRow_type() == 1 && parentData.getSliderHeaderArrayList().size() > 0) {
                        for (int j = 0; j < parentData.getSliderHeaderArrayList().size(); j++) {
                            SliderHeader sliderHeader = parentData.getSliderHeaderArrayList().get(j);
                            if (sliderHeader.getType() == 51) {
                                // The label lets a variant match end the product loop outright.
                                // The plain break further down ends it when the product matched
                                // but none of its variants did, so at most one product per slider
                                // header is updated.
                                productLoop:
                                for (ProductData product : sliderHeader.getSliderDataArrayList()) {
                                    if (product.getProduct_id().equals(updateCart.getCartData().getProduct_id())) {
                                        for (VariantData modelData : updateCart.getVariantDataArrayList()) {
                                            for (VariantData variantData : product.getVariantDataArrayList()) {
                                                if (modelData.getVariantId().equals(variantData.getVariantId())) {
                                                    variantData.setCart_line_id(modelData.getCart_line_id());
                                                    variantData.setAvailableForSale(modelData.getAvailableForSale());
                                                    variantData.setQuantityAvailable(modelData.getQuantityAvailable());
                                                    variantData.setCurrentlyNotInStock(modelData.getCurrentlyNotInStock());
                                                    variantData.setPrice(modelData.getPrice());
                                                    variantData.setCompareAtPrice(modelData.getCompareAtPrice());

                                                    product.setCart_line_id(modelData.getCart_line_id());
                                                    product.setOriginalPrice(modelData.getPrice());
                                                    product.setDiscountPrice(modelData.getCompareAtPrice());

                                                    // The discount flag is set only when the compare-at
                                                    // price is below the price, for example compare-at
                                                    // 80.0 against price 100.0. Otherwise the existing
                                                    // flag is left as it was.
                                                    float compareAtPrice = Float.parseFloat(modelData.getCompareAtPrice());
                                                    float priceF = Float.parseFloat(modelData.getPrice());
                                                    if (compareAtPrice < priceF) {
                                                        product.setDiscount(true);
                                                    }

                                                    // Quantities change only when the variant is for
                                                    // sale and its stock parses above zero. Otherwise
                                                    // only the product's sale flag is copied from the
                                                    // reply.
                                                    if (modelData.getAvailableForSale().equals("true") && Integer.parseInt(modelData.getQuantityAvailable()) > 0) {
                                                        int limitQuantity = Integer.parseInt(modelData.getQuantityAvailable());
                                                        int updatedQuantity = product.getCartQuantity();
                                                        // plus and minus come from the quantity stepper. Any
                                                        // other button value, such as the empty string sent
                                                        // by onAdd, is treated as a first add.
                                                        if (updateCart.getCurrentBtn().equals("plus") || updateCart.getCurrentBtn().equals("minus")) {
                                                            if (updateCart.getCurrentBtn().equals("plus")) {
                                                                // Plus is checked against the variant's stock. With
                                                                // 4 in the cart and 5 available, the quantity
                                                                // becomes 5. With 5 already in the cart, 6 exceeds
                                                                // 5, validQuantity turns false and the quantity
                                                                // stays at 5.
                                                                updatedQuantity = updatedQuantity + 1;
                                                                if (updatedQuantity <= limitQuantity) {
                                                                    validQuantity = true;
                                                                } else {
                                                                    validQuantity = false;
                                                                }
                                                                if (validQuantity) {
                                                                    product.setCartQuantity(updatedQuantity);
                                                                }
                                                            } else {
                                                                // Minus lowers the quantity with no lower bound in
                                                                // this handler. Removing the last unit goes through
                                                                // the separate deletecartapi request that onMinus
                                                                // sends when isRemoved is true.
                                                                updatedQuantity = updatedQuantity - 1;
                                                                product.setCartQuantity(updatedQuantity);
                                                            }
                                                            // Only the first global cart line with the same
                                                            // product id is updated, whatever its variant, so
                                                            // the global cart count matches the product's count.
                                                            cartLoop:
                                                            for (CartData cartData : Constants.getCartDataArrayList()) {
                                                                if (cartData.getProduct_id().equals(product.getProduct_id())) {
                                                                    cartData.setProductQuantity(product.getCartQuantity());
                                                                    break cartLoop;
                                                                }
                                                            }
                                                        } else {
                                                            // On a first add, a product whose isVariantAvailable
                                                            // flag is false is marked as in the cart with
                                                            // quantity 1. A product with that flag set keeps its
                                                            // state.
                                                            if (!product.isVariantAvailable()) {
                                                                product.setCartAvailable(true);
                                                                product.setCartQuantity(1);
                                                            }
                                                        }
                                                    } else {
                                                        product.setAvailableForSale(modelData.getAvailableForSale());
                                                    }
                                                    // The matched product and the reply's variant are
                                                    // kept for the checks after the loop.
                                                    productData = product;
                                                    finalVariantData = modelData;
                                                    break productLoop;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // Every searched section row is flagged and redrawn, whether or not it
                        // held the product.
                        parentData.setUpdateAvailable(true);
                        wishListAdapter.notifyItemChanged(i);
                    }
                }

                // After the loop, the reply's variant decides the outcome. Out of stock shows
                // Unavailable. A stepper press posts CartUpdate, plus a toast when
                // product_add_animation is 2, or shows a Maximum quantity dialog if plus went past
                // stock. A first add runs the two-argument cartAnimation, which appends a new cart
                // line.
                if (finalVariantData.getAvailableForSale().equals("true") && Integer.parseInt(finalVariantData.getQuantityAvailable()) > 0) {
                    if (updateCart.getCurrentBtn().equals("plus") || updateCart.getCurrentBtn().equals("minus")) {
                        if (validQuantity) {
                            Event.CartUpdate cartUpdate = new Event.CartUpdate("");
                            GlobalBus.getBus().post(cartUpdate);
                            if (Constants.product_add_animation == 2) {
                                Event.ToastPopUpWindow cartWindow = new Event.ToastPopUpWindow("update");
                                GlobalBus.getBus().post(cartWindow);
                            }
                        } else {
                            //Show error dialog
                            errorDialog("Maximum quantity reached", "No more selected variants are available for " + productData.getProduct_name() + " for sale.");
                        }
                    } else {
                        cartAnimation(updateCart.getImageView(), productData);
                    }
                } else {
                    //Show error dialog
                    errorDialog("Unavailable", "This product is not available for sale.");
                }
            } else if (updateCart.getEventStatus().equals("deleteCartApiResponse") && updateCart.getEventScreen().equals("Wishlist")) {
                // For a delete reply, each type-51 slider resets the matching product to
                // not-in-cart with quantity 1. The first global cart line with the same product id
                // and the same selected variant id is removed.
                for (int i = 0; i < wishlistParentDataArrayList.size(); i++) {
                    WishlistParentData parentData = wishlistParentDataArrayList.get(i);
                    if (parentData.getRow_type() == 1 && parentData.getSliderHeaderArrayList().size() > 0) {
                        for (int j = 0; j < parentData.getSliderHeaderArrayList().size(); j++) {
                            SliderHeader sliderHeader = parentData.getSliderHeaderArrayList().get(j);
                            if (sliderHeader.getType() == 51) {
                                for (ProductData product : sliderHeader.getSliderDataArrayList()) {
                                    if (product.getProduct_id().equals(updateCart.getCartData().getProduct_id())) {
                                        product.setCartAvailable(false);
                                        product.setCartQuantity(1);
                                        break;
                                    }
                                }

                                for (CartData cartData : Constants.getCartDataArrayList()) {
                                    if (cartData.getProduct_id().equals(updateCart.getCartData().getProduct_id()) && cartData.getSelectVariant().getVariantId().equals(updateCart.getCartData().getSelectVariant().getVariantId())) {
                                        // The loop breaks right after remove, so the for-each
                                        // iterator is never advanced over a list it has just
                                        // changed, which would throw
                                        // ConcurrentModificationException.
                                        Constants.getCartDataArrayList().remove(cartData);
                                        break;
                                    }
                                }
                                // A CartUpdate is posted for each type-51 slider header in each
                                // section row, so one delete can post several. This fragment's own
                                // CartUpdate handler then flags the section rows for redraw again.
                                Event.CartUpdate cartUpdate = new Event.CartUpdate("");
                                GlobalBus.getBus().post(cartUpdate);

                            }
                        }
                        parentData.setUpdateAvailable(true);
                        wishListAdapter.notifyItemChanged(i);
                    }
                }
            }
        });
    }

    /**
     * Handles UpdateAllCart events with status update. It copies stock, sale flag, cart line id
     * and prices from the event's product onto the matching product in the first type-51 slider of
     * each section row. Cart quantities and the global cart list are not touched.
     */
    @Subscribe
    public void getMessage(Event.UpdateAllCart updateAllCart) {
        getActivity().runOnUiThread(() -> {
            if (updateAllCart.getStatus().equals("update")) {
                for (int i = 0; i < wishlistParentDataArrayList.size(); i++) {
                    WishlistParentData parentData = wishlistParentDataArrayList.get(i);
                    if (parentData.getRow_type() == 1 && parentData.getSliderHeaderArrayList().size() > 0) {
                        for (int j = 0; j < parentData.getSliderHeaderArrayList().size(); j++) {
                            SliderHeader sliderHeader = parentData.getSliderHeaderArrayList().get(j);
                            if (sliderHeader.getType() == 51) {
                                for (ProductData product : sliderHeader.getSliderDataArrayList()) {
                                    if (product.getProduct_id().equals(updateAllCart.getCartData().getProduct_id())) {
                                        // Variant ids from the event's product are matched against
                                        // the stored product's variants, and the first match ends
                                        // both loops through the label.
                                        variantLoop:
                                        for (VariantData apiVariantData : updateAllCart.getProductData().getVariantDataArrayList()) {
                                            for (VariantData variantData : product.getVariantDataArrayList()) {
                                                if (apiVariantData.getVariantId().equals(variantData.getVariantId())) {
                                                    variantData.setCart_line_id(apiVariantData.getCart_line_id());
                                                    variantData.setAvailableForSale(apiVariantData.getAvailableForSale());
                                                    variantData.setQuantityAvailable(apiVariantData.getQuantityAvailable());
                                                    variantData.setCurrentlyNotInStock(apiVariantData.getCurrentlyNotInStock());
                                                    variantData.setPrice(apiVariantData.getPrice());
                                                    variantData.setCompareAtPrice(apiVariantData.getCompareAtPrice());

                                                    product.setCart_line_id(apiVariantData.getCart_line_id());
                                                    product.setOriginalPrice(apiVariantData.getPrice());
                                                    product.setDiscountPrice(apiVariantData.getCompareAtPrice());

                                                    float compareAtPrice = Float.parseFloat(apiVariantData.getCompareAtPrice());
                                                    float priceF = Float.parseFloat(apiVariantData.getPrice());
                                                    if (compareAtPrice < priceF) {
                                                        product.setDiscount(true);
                                                    }

                                                    // Unlike the CartAPI reply, this handler copies the
                                                    // sale flag in every case, with no stock check.
                                                    product.setAvailableForSale(apiVariantData.getAvailableForSale());
                                                    break variantLoop;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                                // This break stops after the first type-51 slider header of a row,
                                // so later type-51 headers in the same row are not searched.
                                break;
                            }
                        }
                        parentData.setUpdateAvailable(true);
                        wishListAdapter.notifyItemChanged(i);
                    }
                }
            }
        });
    }

    /**
     * Handles WishListUpdate events. A message equal to Not Updated is ignored: the methods here
     * that have already refreshed their rows post that text. onWishList posts an empty message so
     * that this handler does the refresh. Any other message flips each wishlist or placeholder row
     * between types 0 and 2 according to whether favourites exist, flags section rows for redraw,
     * and updates the empty-state views.
     */
    @Subscribe
    public void getMessage(Event.WishListUpdate wishListUpdate) {
        if (wishListUpdate.getMessage().equals("Not Updated")) {

        } else {
            for (int i = 0; i < wishlistParentDataArrayList.size(); i++) {
                if (wishlistParentDataArrayList.get(i).getRow_type() == 0 || wishlistParentDataArrayList.get(i).getRow_type() == 2) {
                    if (Constants.getFavouriteDataArrayList().size() > 0) {
                        wishlistParentDataArrayList.get(i).setRow_type(0);
                    } else {
                        wishlistParentDataArrayList.get(i).setRow_type(2);
                    }
                } else {
                    if (wishlistParentDataArrayList.get(i).getRow_type() == 1) {
                        wishlistParentDataArrayList.get(i).setUpdateAvailable(true);
                    }
                }
                wishListAdapter.notifyItemChanged(i);
            }

            checkWishlistEmpty();
        }
    }

    /**
     * Any CartUpdate, whether posted here or elsewhere, redraws the section rows so product cards
     * can show current cart counts.
     */
    @Subscribe
    public void getMessage(Event.CartUpdate cartUpdate) {
        updateTableView();
    }

    /**
     * HomeTableUpdate carries a screen name, and only the Wishlist one redraws rows here.
     */
    @Subscribe
    public void getMessage(Event.HomeTableUpdate tableUpdate) {
        if (tableUpdate.getMessage().equals("Wishlist")) {
            updateTableView();
        }
    }

    /**
     * Opens a product detail for a ProductToScreen event addressed to Wishlist. An open side menu
     * is asked to close first. Every visible fragment except TreeCategoryFragment then pops one
     * entry from its child back stack, so one level of nested screens is removed before the detail
     * is added.
     */
    @Subscribe
    public void getMessage(Event.ProductToScreen productToScreen) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        }

        if (productToScreen.getScreenName().equals("Wishlist")) {
            //Pop the child back stacks of visible fragments
            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible() && !(fragment instanceof TreeCategoryFragment)) {
                    FragmentManager manager = fragment.getChildFragmentManager();
                    if (manager.getBackStackEntryCount() > 0) {
                        manager.popBackStack();
                    }
                }
            }

            // Web links carry a product URL rather than an id, so the value goes into the
            // productUrl argument, which only the product_page_3 layout receives. Otherwise it is
            // passed as the product id.
            if (productToScreen.isFromWebLink()) {
                openProductDetail(null, "", "cart", productToScreen.getProduct_id());
            } else {
                openProductDetail(null, productToScreen.getProduct_id(), "cart", "");
            }
        }
    }

    /**
     * Routes a DashToHome event addressed to Wishlist. Search opens the search screen, and
     * Wishlist stacks a new WishlistFragment. Other categories open either a sub-collection page
     * built from the page JSON or a product listing described through Constants.sliderHeader.
     */
    @Subscribe
    public void getMessage(Event.DashToHome dashToHome) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        }

        if (dashToHome.getScreenName().equals("Wishlist")) {

            //Pop the child back stacks of visible fragments
            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible() && !(fragment instanceof TreeCategoryFragment)) {
                    FragmentManager manager = fragment.getChildFragmentManager();
                    if (manager.getBackStackEntryCount() > 0) {
                        manager.popBackStack();
                    }
                }
            }

            // Matching is on the category name, so a category named exactly Search or Wishlist
            // always takes these branches.
            if (dashToHome.getMessage().getCategory_name().equals("Search")) {
                Constants.openSearchScreen(getChildFragmentManager(), R.id.frame, false);
            } else if (dashToHome.getMessage().getCategory_name().equals("Wishlist")) {
                getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                        .add(R.id.frame, new WishlistFragment(), "Wishlist")
                        .addToBackStack(null)
                        .commit();
            } else {

                //For Sub Collections
                if (dashToHome.getMessage().getDisplay_category_page().equals("1")) {

                    // The pages object is scanned for the key equal to the category's inner
                    // identifier, and that page's JSON is stored as the category page setting. If
                    // no key matches, the setting keeps whatever value it already had, and a JSON
                    // error only logs.
                    try {
                        JSONObject pageObject = Constants.app_json.getJSONObject("pages");
                        Iterator<String> customKeys = pageObject.keys();
                        while (customKeys.hasNext()) {
                            String keyValue = customKeys.next();
                            JSONObject JSONObject = pageObject.getJSONObject(keyValue);
                            if (dashToHome.getMessage().getInner_identifier().equals(keyValue)) {
                                dashToHome.getMessage().setCategory_page_setting(JSONObject.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // With no page setting, the category is shown as a product listing:
                    // Constants.sliderHeader is filled with the category id, name and tag, sorted
                    // by the collection default, before the listing opens.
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
                        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                                .add(R.id.frame, new SubCollectionFragment(dashToHome.getMessage(), null), "SubDetail")
                                .addToBackStack(null)
                                .commit();
                    }

                } else {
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
     * A location change rebuilds the whole screen from the stored wishlist and page JSON. In the
     * location_inventory mode it then recomputes which favourite products can be sold at
     * Constants.matchLocation.
     */
    @Subscribe
    public void getMessage(Event.LocationUpdateToAllScreens locationUpdateToAllScreens) {
        initWishList();
        initViews();

        //Set inventory if location inventory available
        if (Constants.product_add_status.equals("location_inventory")) {
            // Stock is recomputed only when a type 0 wishlist row exists, which means at least one
            // favourite was stored when the rows were built.
            boolean wishlistAvailable = false;

            for (WishlistParentData parentData : wishlistParentDataArrayList) {
                if (parentData.getRow_type() == 0) {
                    wishlistAvailable = true;
                    break;
                }
            }

            if (wishlistAvailable) {
                for (ProductData product : Constants.getFavouriteDataArrayList()) {
                    // This list collects matching variants across all variants of the product.
                    // Each variant is marked as available at the location only when it added
                    // itself to the list.
                    ArrayList<VariantData> locationVariantArray = new ArrayList<>();

                    // With no matched location, no variant is checked, the list stays empty, and
                    // every favourite is marked as not for sale below.
                    if (Constants.matchLocation != null) {
                        for (VariantData variantData : product.getVariantDataArrayList()) {
                            int matchedBefore = locationVariantArray.size();
                            for (StoreAvailabilityData availabilityData : variantData.getStoreAvailabilityDataArrayList()) {
                                // A variant matches when one of its store entries has positive
                                // stock, is flagged available and belongs to the matched location.
                                // The location's radius string is parsed into the variant, and the
                                // first such entry ends the store scan.
                                if (availabilityData.getQuantityAvailable() > 0) {
                                    if (availabilityData.isAvailable()) {
                                        if (Constants.matchLocation.getLocation_id().equals(availabilityData.getLocation_id())) {
                                            variantData.setAreaRadius(Double.parseDouble(Constants.matchLocation.getRadius()));
                                            locationVariantArray.add(variantData);
                                            break;
                                        }
                                    }
                                }
                            }

                            //check if location has variants
                            if (locationVariantArray.size() > matchedBefore) {
                                variantData.setVariantAvailableOnLocation(true);
                            } else {
                                if (Constants.product_render_type.equals("do_not_render")) {
                                    variantData.setVariantAvailableOnLocation(false);
                                } else {
                                    variantData.setVariantAvailableOnLocation(false);
                                }
                            }
                        }
                    }

                    //Check if the variant exist in the location then add its for sale is true;
                    if (locationVariantArray.size() > 0) {
                        product.setAvailableForSale("true");
                    } else {
                        product.setAvailableForSale("false");
                    }
                }
            }
        }
    }

    /**
     * Flags every section row (type 1) for redraw and notifies it, leaving wishlist and
     * placeholder rows alone. The activity check stops the work when an event arrives while the
     * fragment has no activity.
     */
    private void updateTableView() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                for (int i = 0; i < wishlistParentDataArrayList.size(); i++) {
                    WishlistParentData parentData = wishlistParentDataArrayList.get(i);
                    if (parentData.getRow_type() == 1) {
                        parentData.setUpdateAvailable(true);
                        wishListAdapter.notifyItemChanged(i);
                    }
                }
            });
        }
    }

    /**
     * Loads the saved wishlist into Constants.favouriteDataArrayList, sets the click and touch
     * listeners and applies header colours from the app configuration. It then builds the rows
     * with getDataFromJson and sets the empty-state views. It runs after initWishList, both on
     * first display and when the location changes.
     */
    private void initViews() {
        // The stored JSON replaces the global favourites only when it is non-empty. With an empty
        // string the global list keeps its current contents.
        if (UserHelper.getWishListStr().length() > 0) {
            Constants.favouriteDataArrayList = null;
            String wishlistString = UserHelper.getWishListStr();
            Gson gson = new Gson();
            Constants.favouriteDataArrayList = gson.fromJson(wishlistString, new TypeToken<ArrayList<ProductData>>() {
            }.getType());
        }

        wishlistBinding.getRoot().setOnClickListener(this);
        wishlistBinding.cardView.setOnClickListener(this);
        wishlistBinding.emptyWishList.setOnClickListener(this);

        wishlistBinding.deleteIv.setOnClickListener(this);
        wishlistBinding.searchViewIv.setOnClickListener(this);

        // Touching the list closes an open side menu. Returning false leaves the touch unconsumed,
        // so scrolling still works.
        wishlistBinding.favouriteRv.setOnTouchListener((v, event) -> {
            closeMenu();
            return false;
        });

        // The square corner style removes the rounding of the menu button card.
        if (Constants.app_corners_style.equals("square")) {
            wishlistBinding.cardView.setRadius(0);
        }

        try {

            // With a positive header margin, the list's top margin is set to 12sdp, a size from
            // the sdp dimension library that scales with screen width.
            if (Constants.header_margin > 0) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) wishlistBinding.favouriteRv.getLayoutParams();
                layoutParams.topMargin = getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._12sdp);
                wishlistBinding.favouriteRv.setLayoutParams(layoutParams);
            }

            //Header Appearance
            if (Constants.app_header_appearance != null) {
                // The header appearance object sets the header, title, menu button and icon
                // colours. app_colors.header is applied afterwards, so its background and text
                // colours win when both exist.
                wishlistBinding.favouriteHeader.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                wishlistBinding.screenNameTv.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));

                wishlistBinding.cardView.setCardBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_menu_icon_background_color")));
                wishlistBinding.listIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_menu_icon_color")));

                wishlistBinding.searchViewIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
                wishlistBinding.deleteIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
            }

            if (Constants.app_colors != null) {
                if (Constants.app_colors.has("header")) {
                    if (!Constants.app_colors.isNull("header")) {
                        wishlistBinding.favouriteHeader.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                        wishlistBinding.screenNameTv.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
                    }
                }
            }

            // Rows are built inside the same try block, so a JSONException from a missing colour
            // key above jumps past this call and no rows are built.
            getDataFromJson("wishlist", Constants.app_json);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        // This runs after getDataFromJson, so its choice for the delete icon replaces the
        // display_delete_icon setting in every case.
        checkWishlistEmpty();
    }

    /**
     * Decides the empty state from the number of rows, not the number of favourites. Any
     * configured section hides the empty view, while the delete icon appears only when at least
     * one favourite exists. With no rows at all, the empty view replaces the list.
     */
    private void checkWishlistEmpty() {
        if (wishlistParentDataArrayList.size() > 0) {
            wishlistBinding.emptyWishList.setVisibility(View.GONE);
            wishlistBinding.favouriteRv.setVisibility(View.VISIBLE);

            if (Constants.getFavouriteDataArrayList().size() > 0) {
                wishlistBinding.deleteIv.setVisibility(View.VISIBLE);
            } else {
                wishlistBinding.deleteIv.setVisibility(View.GONE);
            }
        } else {
            wishlistBinding.emptyWishList.setVisibility(View.VISIBLE);
            wishlistBinding.favouriteRv.setVisibility(View.GONE);
            wishlistBinding.deleteIv.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a fresh row list and adapter and attaches them to the RecyclerView, dropping any
     * rows from an earlier build. The fragment itself is passed as the adapter's three listener
     * arguments.
     */
    private void initWishList() {
        wishlistParentDataArrayList = new ArrayList<>();

        wishlistBinding.favouriteRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        wishListAdapter = new WishlistParentAdapter(getActivity(), wishlistParentDataArrayList, this, this, this);
        wishlistBinding.favouriteRv.setAdapter(wishListAdapter);
    }

    /**
     * Builds the rows from pages[page_name] of the app JSON. Page settings set the title and the
     * visibility of the search and delete icons. Each section is then read in key order, and
     * position counts every section, visible or not, so row ids keep the JSON order. For example,
     * sections A (visible), B (hidden) and C (visible) give rows with ids 0 and 2. A null json
     * leaves the rows untouched.
     */
    private void getDataFromJson(String page_name, JSONObject json) {
        if (json != null) {
            try {
                JSONObject jsonObject = json.getJSONObject("pages");
                JSONObject wishList_json = jsonObject.getJSONObject(page_name);
                if (!wishList_json.isNull("settings")) {
                    JSONObject settings_json = wishList_json.getJSONObject("settings");
                    wishlistBinding.screenNameTv.setText(settings_json.getString("page_title"));

                    if (settings_json.getString("display_search_icon").equals("1")) {
                        wishlistBinding.searchViewIv.setVisibility(View.VISIBLE);
                    } else {
                        wishlistBinding.searchViewIv.setVisibility(View.INVISIBLE);
                    }

                    if (settings_json.getString("display_delete_icon").equals("1")) {
                        wishlistBinding.deleteIv.setVisibility(View.VISIBLE);
                    } else {
                        wishlistBinding.deleteIv.setVisibility(View.INVISIBLE);
                    }
                }
                if (!wishList_json.isNull("sections")) {
                    // A new list replaces the one given to the adapter in initWishList. setData
                    // after the loop hands the new list over, and the asynchronous callbacks read
                    // the field when they run.
                    wishlistParentDataArrayList = new ArrayList<>();
                    JSONObject sectionJSONObject = wishList_json.getJSONObject("sections");
                    Iterator<String> customKeys = sectionJSONObject.keys();
                    int position = 0;
                    while (customKeys.hasNext()) {
                        String keyValue = customKeys.next();
                        JSONObject section_json = sectionJSONObject.getJSONObject(keyValue);
                        // Hidden sections add no row but still advance position, because the
                        // increment sits outside this check.
                        if (section_json.getBoolean("visibility")) {
                            if (section_json.getString("type").equals("wishlist_template")) {
                                JSONObject settings_json = section_json.getJSONObject("settings");

                                // Design values 1 to 4 map to Constants.wishListDesign values 0 to
                                // 3. Any other value leaves the previous design in place.
                                switch (settings_json.getString("design")) {
                                    case "1":
                                        Constants.wishListDesign = 0;
                                        break;
                                    case "2":
                                        Constants.wishListDesign = 1;
                                        break;
                                    case "3":
                                        Constants.wishListDesign = 2;
                                        break;
                                    case "4":
                                        Constants.wishListDesign = 3;
                                        break;
                                }

                                // The wishlist section yields a type 0 row given the global
                                // favourites list when that list has items, and a type 2
                                // placeholder row otherwise. Both carry the placeholder text,
                                // colour, optional font and image.
                                if (Constants.getFavouriteDataArrayList().size() > 0) {
                                    WishlistParentData wishlistParentData = new WishlistParentData();
                                    wishlistParentData.setRow_id(String.valueOf(position));
                                    wishlistParentData.setRow_name("wishlist");
                                    wishlistParentData.setRow_type(0);
                                    wishlistParentData.setFavouriteDataArrayList(Constants.getFavouriteDataArrayList());

                                    wishlistParentData.setPlaceholder_text(settings_json.getString("placeholder_text"));
                                    wishlistParentData.setPlaceholder_text_color(settings_json.getString("placeholder_text_color"));

                                    // element_font is optional. When it is null, the row keeps its
                                    // default font value.
                                    if(!settings_json.isNull("element_font")){
                                        wishlistParentData.setPlaceholder_text_font(settings_json.getString("element_font"));
                                    }

                                    wishlistParentData.setPlaceholder_image(settings_json.getString("placeholder_image"));

                                    wishlistParentDataArrayList.add(wishlistParentData);
                                } else {
                                    WishlistParentData wishlistParentData = new WishlistParentData();
                                    wishlistParentData.setRow_id(String.valueOf(position));
                                    wishlistParentData.setRow_name("placeHolder");
                                    wishlistParentData.setRow_type(2);
                                    wishlistParentData.setPlaceholder_text(settings_json.getString("placeholder_text"));

                                    wishlistParentData.setPlaceholder_text_color(settings_json.getString("placeholder_text_color"));

                                    if(!settings_json.isNull("element_font")){
                                        wishlistParentData.setPlaceholder_text_font(settings_json.getString("element_font"));
                                    }

                                    wishlistParentData.setPlaceholder_image(settings_json.getString("placeholder_image"));
                                    wishlistParentDataArrayList.add(wishlistParentData);
                                }
                            } else if (section_json.getString("type").equals("carousel_grid")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();

                                // carousel_grid rows are filled through a callback. The row is
                                // added only if the loaded slider has products. All rows are then
                                // sorted by numeric row id and the adapter is reset, so a late
                                // carousel still takes its JSON position. A failure adds nothing.
                                Constants.generateSectionCarouselGrid(getActivity(), position, keyValue, section_json, new SectionResponseListener() {
                                    @Override
                                    public void onResponse(SliderHeader sliderHeader) {
                                        if (sliderHeader.getSliderDataArrayList().size() > 0) {
                                            wishlistParentData.getSliderHeaderArrayList().add(sliderHeader);
                                            wishlistParentDataArrayList.add(wishlistParentData);
                                        }

                                        try {
                                            // Bubble sort on Integer.parseInt of the row id: ids
                                            // 0, 3, 1 become 0, 1, 3, and numeric parsing keeps 10
                                            // after 9, which comparing text would not. A pair
                                            // whose ids fail to parse is logged and left in place.
                                            for (int i = 0; i < wishlistParentDataArrayList.size() - 1; i++) {
                                                for (int j = 0; j < wishlistParentDataArrayList.size() - i - 1; j++) {
                                                    try {
                                                        int pos1 = Integer.parseInt(wishlistParentDataArrayList.get(j).getRow_id());
                                                        int pos2 = Integer.parseInt(wishlistParentDataArrayList.get(j + 1).getRow_id());
                                                        if (pos1 > pos2) {
                                                            Collections.swap(wishlistParentDataArrayList, j, (j + 1));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // setData runs on each callback and also once after the
                                        // section loop, so the adapter may be reset several times
                                        // as sections arrive.
                                        wishListAdapter.setData(wishlistParentDataArrayList);
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            } else if (section_json.getString("type").equals("slideshow")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();
                                // Slideshows are built synchronously and added only when they
                                // produce at least one banner.
                                SliderHeader sliderHeader = Constants.generateSectionSlideshow(position, keyValue, section_json);
                                if (sliderHeader.getBannerDataArrayList().size() > 0) {
                                    wishlistParentData.getSliderHeaderArrayList().add(sliderHeader);
                                    wishlistParentDataArrayList.add(wishlistParentData);
                                }
                            } else if (section_json.getString("type").equals("shop_by")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();
                                // This and the other synchronous section types below always add a
                                // row, whatever their builder returns.
                                wishlistParentData.getSliderHeaderArrayList().add(Constants.generateSectionShopByCategory(position, keyValue, section_json));
                                wishlistParentDataArrayList.add(wishlistParentData);
                            } else if (section_json.getString("type").equals("image_carousel")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();
                                wishlistParentData.getSliderHeaderArrayList().add(Constants.generateSectionImageCarousel(position, keyValue, section_json));
                                wishlistParentDataArrayList.add(wishlistParentData);
                            } else if (section_json.getString("type").equals("image_grid")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();
                                wishlistParentData.getSliderHeaderArrayList().add(Constants.generateSectionImageGrid(position, keyValue, section_json));
                                wishlistParentDataArrayList.add(wishlistParentData);
                            } else if (section_json.getString("type").equals("card_grid")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();
                                wishlistParentData.getSliderHeaderArrayList().add(Constants.generateSectionCardGrid(position, keyValue, section_json));
                                wishlistParentDataArrayList.add(wishlistParentData);
                            } else if (section_json.getString("type").equals("video_carousel")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();
                                wishlistParentData.getSliderHeaderArrayList().add(Constants.generateSectionVideoCarousel(position, keyValue, section_json));
                                wishlistParentDataArrayList.add(wishlistParentData);
                            } else if (section_json.getString("type").equals("video")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();
                                wishlistParentData.getSliderHeaderArrayList().add(Constants.generateSectionVideo(position, keyValue, section_json));
                                wishlistParentDataArrayList.add(wishlistParentData);
                            } else if (section_json.getString("type").equals("html")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();
                                wishlistParentData.getSliderHeaderArrayList().add(Constants.generateSectionHTML(position, keyValue, section_json));
                                wishlistParentDataArrayList.add(wishlistParentData);
                            } else if (section_json.getString("type").equals("announcement")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();
                                wishlistParentData.getSliderHeaderArrayList().add(Constants.generateSectionAnnouncement(position, keyValue, section_json));
                                wishlistParentDataArrayList.add(wishlistParentData);
                            } else if (section_json.getString("type").equals("ticker")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();
                                wishlistParentData.getSliderHeaderArrayList().add(Constants.generateSectionTicker(position, keyValue, section_json));
                                wishlistParentDataArrayList.add(wishlistParentData);
                            } else if (section_json.getString("type").equals("before_after_slider")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();
                                wishlistParentData.getSliderHeaderArrayList().add(Constants.generateSectionBeforeAfterSlider(position, keyValue, section_json));
                                wishlistParentDataArrayList.add(wishlistParentData);
                            } else if (section_json.getString("type").equals("vertical_slideshow")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();
                                wishlistParentData.getSliderHeaderArrayList().add(Constants.generateSectionVerticalSlideShow(position, keyValue, section_json));
                                wishlistParentDataArrayList.add(wishlistParentData);
                            } else if (section_json.getString("type").equals("youtube_video")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();
                                wishlistParentData.getSliderHeaderArrayList().add(Constants.generateYoutubeSectionVideo(position, keyValue, section_json));
                                wishlistParentDataArrayList.add(wishlistParentData);
                            } else if (section_json.getString("type").equals("instagram_feed")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();

                                // Instagram feeds load through a callback. Unlike carousel_grid,
                                // the row is added whatever the response holds, and a failure adds
                                // no row.
                                Constants.generateInstagramSectionFeed(position, keyValue, section_json, new SectionResponseListener() {
                                    @Override
                                    public void onResponse(SliderHeader sliderHeader) {
                                        // The Instagram row is added before the sort and the
                                        // adapter is reset afterwards, so it takes its place by
                                        // row id.
                                        wishlistParentData.getSliderHeaderArrayList().add(sliderHeader);
                                        wishlistParentDataArrayList.add(wishlistParentData);
                                        try {
                                            // Bubble sort the rows by row id
                                            for (int i = 0; i < wishlistParentDataArrayList.size() - 1; i++) {
                                                for (int j = 0; j < wishlistParentDataArrayList.size() - i - 1; j++) {
                                                    try {
                                                        int pos1 = Integer.parseInt(wishlistParentDataArrayList.get(j).getRow_id());
                                                        int pos2 = Integer.parseInt(wishlistParentDataArrayList.get(j + 1).getRow_id());
                                                        if (pos1 > pos2) {
                                                            Collections.swap(wishlistParentDataArrayList, j, (j + 1));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The adapter is reset so the sorted rows are shown.
                                        wishListAdapter.setData(wishlistParentDataArrayList);
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            } else if (section_json.getString("type").equals("image_spotlight")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();
                                wishlistParentData.getSliderHeaderArrayList().add(Constants.generateImageSpotlight(position, keyValue, section_json));
                                wishlistParentDataArrayList.add(wishlistParentData);
                            } else if (section_json.getString("type").equals("custom_text")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();
                                wishlistParentData.getSliderHeaderArrayList().add(Constants.generateCustomText(position, keyValue, section_json));
                                wishlistParentDataArrayList.add(wishlistParentData);
                            } else if (section_json.getString("type").equals("blog_posts")) {
                                WishlistParentData wishlistParentData = new WishlistParentData();
                                wishlistParentData.setRow_id(String.valueOf(position));
                                wishlistParentData.setRow_name("related");
                                wishlistParentData.setRow_type(1);
                                wishlistParentData.sliderHeaderArrayList = new ArrayList<>();

                                // Blog posts load through a callback in the same way as the
                                // Instagram feed, and a failure adds no row.
                                Constants.generateBlogPosts(position, keyValue, section_json, new SectionResponseListener() {
                                    @Override
                                    public void onResponse(SliderHeader sliderHeader) {
                                        // Like the Instagram row, the blog row is added before
                                        // the sort and the adapter is reset afterwards.
                                        wishlistParentData.getSliderHeaderArrayList().add(sliderHeader);
                                        wishlistParentDataArrayList.add(wishlistParentData);
                                        try {
                                            // Bubble sort the rows by row id
                                            for (int i = 0; i < wishlistParentDataArrayList.size() - 1; i++) {
                                                for (int j = 0; j < wishlistParentDataArrayList.size() - i - 1; j++) {
                                                    try {
                                                        int pos1 = Integer.parseInt(wishlistParentDataArrayList.get(j).getRow_id());
                                                        int pos2 = Integer.parseInt(wishlistParentDataArrayList.get(j + 1).getRow_id());
                                                        if (pos1 > pos2) {
                                                            Collections.swap(wishlistParentDataArrayList, j, (j + 1));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        wishListAdapter.setData(wishlistParentDataArrayList);
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            }
                        }
                        position++;
                    }
                    // Shows the synchronously built rows. Rows from callbacks join later through
                    // their own setData calls.
                    wishListAdapter.setData(wishlistParentDataArrayList);
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }

    @Override
    public void onWishListParent(ProductData productData, View view) {
        // Tapping a wishlist card while the side menu is open only closes the menu. A tap with the
        // menu closed opens the product detail, recorded in the back stack under wishList.
        if (Constants.slidingRootNav != null && Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        } else {
            openProductDetail(productData, "", "wishList", "");
        }
    }

    @Override
    public void onCallForPrice(ProductData productData) {
        // Posts a CallForPrice event with the mechanism and number from the product template
        // settings when the product is flagged call-for-price. Without the flag or a template
        // nothing happens, and a missing key only logs the exception.
        if (productData.isCallForPriceFound()) {
            if (Constants.product_template != null) {
                JSONObject settings_json;
                try {
                    settings_json = Constants.product_template.getJSONObject("settings");
                    String mechanism = settings_json.getString("call_for_price_mechanism");
                    String phone = settings_json.getString("call_for_price_number");

                    Event.CallForPrice callForPrice = new Event.CallForPrice(mechanism, phone);
                    GlobalBus.getBus().post(callForPrice);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Add-to-cart from a wishlist card. Call-for-price products post the call event, and a product
     * whose only variant is titled Default Title is added directly. A product with several
     * variants, or a single variant with another title, opens the product detail instead.
     */
    @Override
    public void onWishListItem(ProductData productData, View view) {
        if (Constants.slidingRootNav != null && Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        } else {
            if (productData.isCallForPriceFound()) {
                if (Constants.product_template != null) {
                    JSONObject settings_json;
                    try {
                        settings_json = Constants.product_template.getJSONObject("settings");
                        String mechanism = settings_json.getString("call_for_price_mechanism");
                        String phone = settings_json.getString("call_for_price_number");

                        Event.CallForPrice callForPrice = new Event.CallForPrice(mechanism, phone);
                        GlobalBus.getBus().post(callForPrice);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                if (productData.getVariantDataArrayList().size() == 1) {
                    VariantData variantData = productData.getVariantDataArrayList().get(0);
                    if (variantData.getTitle().equals("Default Title")) {
                        // For one hard-coded package name, location is required before the first
                        // add. A missing permission or disabled location shows an error, an empty
                        // cart with no selected address opens the map dialog, and otherwise the
                        // product is added at once.
                        if (Constants.package_name.equals("com.ixlero.alfatahstore")) {
                            if (Constants.cityTag == null) {
                                Constants.cityTag = "";
                            }

                            // The error needs both fine and coarse permission to be missing;
                            // either one is enough to continue.
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                errorDialog("Location Services", getString(R.string.unableLocation));
                            } else if (!Constants.isLocationEnabled(getActivity())) {
                                errorDialog("Location Services", getString(R.string.unableLocation));
                            } else {
                                // The map is shown only for the very first add, when the cart is
                                // empty and no address has been chosen. Once Continue sets
                                // Constants.selectedAddress, later adds skip the dialog.
                                if (Constants.getCartDataArrayList().size() == 0 && Constants.selectedAddress == null) {
                                    mapDialog(view, productData, variantData);
                                } else {
                                    cartAnimation(view, productData, variantData);
                                }
                            }
                        } else {
                            cartAnimation(view, productData, variantData);
                        }
                    } else {
                        openProductDetail(productData, null);
                    }
                } else {
                    openProductDetail(productData, null);
                }
            }
        }
    }

    /**
     * Removes the favourite at the adapter's position, so position must index the global
     * favourites list directly. The list is then saved as JSON, rows are flipped between wishlist
     * and placeholder types and redrawn, and the empty state is updated. Not Updated is posted,
     * and this fragment's own handler ignores that text.
     */
    @Override
    public void onWishListDelete(ProductData productData, View view, int position) {
        //Remove from favourite list
        Constants.getFavouriteDataArrayList().remove(position);
        Gson gson = new Gson();
        String json = gson.toJson(Constants.getFavouriteDataArrayList());
        UserHelper.saveWishListStr(json);

        for (int i = 0; i < wishlistParentDataArrayList.size(); i++) {
            if (wishlistParentDataArrayList.get(i).getRow_type() == 0 || wishlistParentDataArrayList.get(i).getRow_type() == 2) {
                if (Constants.getFavouriteDataArrayList().size() > 0) {
                    wishlistParentDataArrayList.get(i).setRow_type(0);
                } else {
                    wishlistParentDataArrayList.get(i).setRow_type(2);
                }
            } else {
                if (wishlistParentDataArrayList.get(i).getRow_type() == 1) {
                    wishlistParentDataArrayList.get(i).setUpdateAvailable(true);
                }
            }
            wishListAdapter.notifyItemChanged(i);
        }

        checkWishlistEmpty();

        Event.WishListUpdate wishListUpdate = new Event.WishListUpdate("Not Updated");
        GlobalBus.getBus().post(wishListUpdate);
    }

    @Override
    public void onWishListUpdate() {
        // Runs the same row refresh as a delete for changes the adapter made to the favourites
        // itself. Nothing is saved here.
        for (int i = 0; i < wishlistParentDataArrayList.size(); i++) {
            if (wishlistParentDataArrayList.get(i).getRow_type() == 0 || wishlistParentDataArrayList.get(i).getRow_type() == 2) {
                if (Constants.getFavouriteDataArrayList().size() > 0) {
                    wishlistParentDataArrayList.get(i).setRow_type(0);
                } else {
                    wishlistParentDataArrayList.get(i).setRow_type(2);
                }
            } else {
                if (wishlistParentDataArrayList.get(i).getRow_type() == 1) {
                    wishlistParentDataArrayList.get(i).setUpdateAvailable(true);
                }
            }

            wishListAdapter.notifyItemChanged(i);
        }

        checkWishlistEmpty();

        Event.WishListUpdate wishListUpdate = new Event.WishListUpdate("Not Updated");
        GlobalBus.getBus().post(wishListUpdate);
    }

    /**
     * Adds the detail screen chosen by Constants.app_product_page into R.id.frame, with the back
     * stack name from. Constants.detailScreenTap gates it: the flag is cleared after any attempt,
     * so repeated taps add only one screen until something sets the flag true again. An unknown
     * page value adds nothing but still clears the flag.
     */
    public void openProductDetail(ProductData productData, String productId, String from, String productUrl) {
        if (Constants.detailScreenTap) {
            switch (Constants.app_product_page) {
                case "product_page_1":
                    getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                            .add(R.id.frame, new ProductDetailFragment(true, productData, false, productId))
                            .addToBackStack(from)
                            .commit();
                    break;
                case "product_page_2":
                    getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                            .add(R.id.frame, new ProductPageOneFragment(true, productData, false, productId))
                            .addToBackStack(from)
                            .commit();
                    break;
                case "product_page_3":
                    getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                            .add(R.id.frame, new ProductPageTwoFragment(true, productData, false, productId, productUrl))
                            .addToBackStack(from)
                            .commit();
                    break;
            }
            Constants.detailScreenTap = false;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view identity. Taps on the background, the empty view or the
        // list only close an open side menu.
        if (view == wishlistBinding.getRoot()) {
            closeMenu();
        } else if (view == wishlistBinding.cardView) {
            //For Opening Menu when click on list view from navigation
            if (Constants.slidingRootNav != null) {
                if (Constants.slidingRootNav.isMenuOpened()) {
                    Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                    GlobalBus.getBus().post(closeMenu);
                } else {
                    Event.UpdateLayout updateLayout = new Event.UpdateLayout(true);
                    GlobalBus.getBus().post(updateLayout);
                }
            } else {
                Event.UpdateLayout updateLayout = new Event.UpdateLayout(true);
                GlobalBus.getBus().post(updateLayout);
            }
        } else if (view == wishlistBinding.emptyWishList) {
            closeMenu();
        } else if (view == wishlistBinding.favouriteRv) {
            closeMenu();
        } else if (view == wishlistBinding.deleteIv) {
            showClearWishlist();
        } else if (view == wishlistBinding.searchViewIv) {
            if (Constants.slidingRootNav.isMenuOpened()) {
                Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                GlobalBus.getBus().post(closeMenu);
            } else {
                //Go to search Fragment
                Constants.openSearchScreen(getChildFragmentManager(), R.id.frame, false);
            }
        }
    }

    /**
     * Confirmation dialog for emptying the wishlist. The buttons get default colours and a corner
     * radius from the corner style, and alert_popups colours replace them when configured. YES
     * clears and saves the favourites and runs the same row refresh as a delete; NO only
     * dismisses.
     */
    private void showClearWishlist() {
        Dialog dialog = new Dialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_content_layout, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        CardView layoutDialog = view.findViewById(R.id.rootCvView);

        TextView header = view.findViewById(R.id.textView);
        TextView content = view.findViewById(R.id.textView2);
        content.setText("Are you sure you want to remove all products from wishlist?");
        header.setText("Empty Wishlist");

        TextView yesBtn = view.findViewById(R.id.yes_btn);
        yesBtn.setText("YES");

        TextView noBtn = view.findViewById(R.id.no_btn);
        noBtn.setText("NO");

        if (Constants.app_corners_style.equals("square")) {
            layoutDialog.setRadius(0);
        }

        if (Constants.app_corners_style.equals("square")) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(getResources().getColor(R.color.white));
            shape.setCornerRadius(0);
            view.setBackground(shape);
        }

        GradientDrawable yes_btn_shape = new GradientDrawable();
        yes_btn_shape.setColor(getResources().getColor(R.color.second_primary_color));
        if (Constants.app_corners_style.equals("square")) {
            yes_btn_shape.setCornerRadius(0);
        } else {
            yes_btn_shape.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
        }
        yesBtn.setBackground(yes_btn_shape);

        GradientDrawable no_btn_shape = new GradientDrawable();
        no_btn_shape.setColor(getResources().getColor(R.color.App_theme_color));
        if (Constants.app_corners_style.equals("square")) {
            no_btn_shape.setCornerRadius(0);
        } else {
            no_btn_shape.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
        }
        noBtn.setBackground(no_btn_shape);

        try {
            if (Constants.alert_popups != null) {
                // With alert_popups set, each button background is rebuilt in the configured
                // colour, and the 25sdp radius drops to 0 for square corners, matching the
                // defaults above.
                GradientDrawable yes_btn_color = new GradientDrawable();
                yes_btn_color.setColor(Color.parseColor((Constants.alert_popups.getString("success_button_background_color"))));
                yes_btn_color.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                if (Constants.app_corners_style.equals("square")) {
                    yes_btn_color.setCornerRadius(0);
                }
                yesBtn.setBackground(yes_btn_color);
                yesBtn.setTextColor(Color.parseColor((Constants.alert_popups.getString("success_button_text_color"))));

                GradientDrawable no_btn_color = new GradientDrawable();
                no_btn_color.setColor(Color.parseColor((Constants.alert_popups.getString("fail_button_background_color"))));
                if (Constants.app_corners_style.equals("square")) {
                    no_btn_color.setCornerRadius(0);
                } else {
                    no_btn_color.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                }

                noBtn.setBackground(no_btn_color);
                noBtn.setTextColor(Color.parseColor((Constants.alert_popups.getString("fail_button_text_color"))));

                content.setTextColor(Color.parseColor((Constants.alert_popups.getString("message_text_color"))));
                header.setTextColor(Color.parseColor((Constants.alert_popups.getString("heading_text_color"))));
                layoutDialog.setCardBackgroundColor(Color.parseColor((Constants.alert_popups.getString("popup_background_color"))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        yesBtn.setOnClickListener((viewYesBtn) -> {
            // Clearing is saved as an empty JSON array, which Gson writes as [], so the next
            // initViews load reads back no favourites.
            Constants.getFavouriteDataArrayList().clear();
            Gson gson = new Gson();
            String json = gson.toJson(Constants.getFavouriteDataArrayList());
            UserHelper.saveWishListStr(json);

            for (int i = 0; i < wishlistParentDataArrayList.size(); i++) {
                if (wishlistParentDataArrayList.get(i).getRow_type() == 0 || wishlistParentDataArrayList.get(i).getRow_type() == 2) {
                    if (Constants.getFavouriteDataArrayList().size() > 0) {
                        wishlistParentDataArrayList.get(i).setRow_type(0);
                    } else {
                        wishlistParentDataArrayList.get(i).setRow_type(2);
                    }
                } else {
                    if (wishlistParentDataArrayList.get(i).getRow_type() == 1) {
                        wishlistParentDataArrayList.get(i).setUpdateAvailable(true);
                    }
                }
                wishListAdapter.notifyItemChanged(i);
            }

            checkWishlistEmpty();

            // Not Updated tells this fragment's own WishListUpdate handler to skip the refresh
            // that has just been done.
            Event.WishListUpdate wishListUpdate = new Event.WishListUpdate("Not Updated");
            GlobalBus.getBus().post(wishListUpdate);

            dialog.dismiss();
        });

        noBtn.setOnClickListener((viewExit) -> {
            dialog.dismiss();
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The dialog is 85 percent of the screen width, with integer division done first: 1080
        // pixels gives 1080 / 100 = 10, then 10 * 85 = 850 pixels.
        layoutParams.width = (width / 100) * 85;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    private void closeMenu() {
        if (Constants.slidingRootNav != null) {
            if (Constants.slidingRootNav.isMenuOpened()) {
                Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                GlobalBus.getBus().post(closeMenu);
            }
        }
    }

    /**
     * Single-button dialog with the given heading and message. Square corners flatten the card,
     * background and button, and alert_popups colours override the defaults when configured.
     */
    private void errorDialog(String id, String msg) {
        Dialog dialog = new Dialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.error_content_layout, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        CardView layoutDialog = view.findViewById(R.id.errorCardView);

        TextView noForLocation = view.findViewById(R.id.textView);
        noForLocation.setText(id);

        TextView failed_msg = view.findViewById(R.id.textView2);
        failed_msg.setText(msg);

        TextView checkLocation = view.findViewById(R.id.yes_btn);
        checkLocation.setText("OK");

        checkLocation.setOnClickListener((viewExit) -> {
            dialog.dismiss();
        });

        if (Constants.app_corners_style.equals("square")) {
            layoutDialog.setRadius(0);

            GradientDrawable shape = new GradientDrawable();
            shape.setColor(getResources().getColor(R.color.white));
            shape.setCornerRadius(0);
            view.setBackground(shape);

            GradientDrawable errorShape = new GradientDrawable();
            errorShape.setColor(getResources().getColor(R.color.App_theme_color));
            errorShape.setCornerRadius(0);
            checkLocation.setBackground(errorShape);
        }

        try {
            if (Constants.alert_popups != null) {
                GradientDrawable no_btn_color = new GradientDrawable();
                no_btn_color.setColor(Color.parseColor((Constants.alert_popups.getString("fail_button_background_color"))));
                no_btn_color.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                if (Constants.app_corners_style.equals("square")) {
                    no_btn_color.setCornerRadius(0);
                }

                checkLocation.setBackground(no_btn_color);
                checkLocation.setTextColor(Color.parseColor((Constants.alert_popups.getString("fail_button_text_color"))));

                failed_msg.setTextColor(Color.parseColor((Constants.alert_popups.getString("message_text_color"))));
                noForLocation.setTextColor(Color.parseColor((Constants.alert_popups.getString("heading_text_color"))));
                layoutDialog.setCardBackgroundColor(Color.parseColor((Constants.alert_popups.getString("popup_background_color"))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        checkLocation.setOnClickListener((viewCheckLocation) -> {
            dialog.dismiss();
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = (width / 100) * 85;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();
    }

    /**
     * Map dialog for picking a delivery point before the first add. Location lookup starts before
     * the MapView is created. Map camera moves, the current fix and later updates all write
     * Constants.latitude and longitude. Continue turns those into Constants.selectedAddress,
     * dismisses the dialog and adds the product.
     */
    private void mapDialog(View parentView, ProductData productData, VariantData variantData) {
        Dialog dialog = new Dialog(getActivity());
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.map_layout, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        getCurrentLocation();

        mMapView = dialog.findViewById(R.id.map);
        // A MapView inside a dialog gets no fragment lifecycle, so its onCreate and onResume are
        // called here by hand. getMapAsync then calls onMapReady on this fragment.
        mMapView.onCreate(dialog.onSaveInstanceState());
        mMapView.onResume();
        mMapView.getMapAsync(this);

        // Dismissing stops the location updates registered in getCurrentLocation. This works
        // because the same locationListener instance is passed to both calls.
        dialog.setOnDismissListener(dialogInterface -> {
            LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                lm.removeUpdates(locationListener);
            }
        });

        TextView continueShopping = view.findViewById(R.id.continue_btn);
        continueShopping.setOnClickListener((viewExit) -> {

            // The address fields come from Constants after StoreAddress runs. The latitude and
            // longitude are whatever the map centre or the location callbacks wrote last.
            Constants.StoreAddress(getActivity());

            Constants.selectedAddress = new AddressData();
            Constants.selectedAddress.setLatitude(String.valueOf(Constants.latitude));
            Constants.selectedAddress.setLongitude(String.valueOf(Constants.longitude));
            Constants.selectedAddress.setStreetAddress(Constants.originalAddress);
            Constants.selectedAddress.setCityName(Constants.city);
            Constants.selectedAddress.setCountryName(Constants.country);

            // Dismissing first removes the location updates, then the chosen variant is added
            // through the three-argument cartAnimation.
            dialog.dismiss();
            cartAnimation(parentView, productData, variantData);

            //Set isManualMapAddress
            Constants.isManualMapAddress = true;
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The map dialog takes 75 percent of the screen height and 90 percent of the width: a 2000
        // by 1080 pixel screen gives 20 * 75 = 1500 by 10 * 90 = 900 pixels.
        layoutParams.height = (height / 100) * 75;
        layoutParams.width = (width / 100) * 90;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * Finds a starting position in two ways. One is a single request through
     * SingleShotLocationProvider. The other, when either location permission is held, is the last
     * known GPS or network fix plus continuous updates. Each result stores the coordinates in
     * Constants and moves an existing map to zoom 16, and any exception is only logged.
     */
    private void getCurrentLocation() {
        try {
            SingleShotLocationProvider.requestSingleUpdate(getActivity(),
                    location -> {
                        LatLng latLng = new LatLng(location.latitude, location.longitude);
                        Constants.latitude = location.latitude;
                        Constants.longitude = location.longitude;

                        if (googleMap != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                        }
                    });

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                Location location = null;
                if (lm != null) {
                    location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    // Updates are requested with no minimum interval and a 10 m minimum distance.
                    // The listener is removed when the dialog closes.
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);
                }

                boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // When both providers are enabled, a GPS last-known location is read last and
                // overrides the network one.
                if (network_enabled) {
                    if (lm != null) {
                        location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, locationListener);
                    }
                }

                if (gps_enabled) {
                    if (lm != null) {
                        Location gpsLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (gpsLocation != null) location = gpsLocation;
                        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);
                    }
                }

                // A null location means no provider had a cached fix. The map then waits for the
                // single request or the listener callbacks.
                if (location != null) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    Constants.latitude = location.getLatitude();
                    Constants.longitude = location.getLongitude();

                    if (googleMap != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * One listener instance is shared by every requestLocationUpdates call and by removeUpdates in
     * the map dialog's dismiss handler. Each fix overwrites Constants.latitude and longitude and
     * recentres an existing map at zoom 16.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                Constants.latitude = location.getLatitude();
                Constants.longitude = location.getLongitude();

                if (googleMap != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The interface declares these callbacks, and this screen has nothing to do on status or
        // provider changes.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Stores the map and hides the zoom and toolbar controls. When a location permission is held,
     * it also shows the my-location layer, caps zoom at 21 and tracks the map centre. Without
     * either permission it returns before those steps, so the centre is not tracked.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.setMaxZoomPreference(21.0f);

        //Track the map center as the selected location
        this.googleMap.setOnCameraMoveListener(() -> {
            // Each camera move overwrites the global coordinates with the map centre, so Continue
            // uses the last position written, whether by panning or by a location fix moving the
            // camera.
            CameraPosition position = googleMap.getCameraPosition();

            LatLng target = position.target;
            Constants.latitude = target.latitude;
            Constants.longitude = target.longitude;
        });
    }

    /**
     * Adds one unit of the given variant to the global cart, matching existing lines by product id
     * only. An existing line gains one unit if stock allows and has its product fields, prices and
     * options refreshed in place. A new line starts at the minimum quantity. Both paths tell the
     * Storefront cart about the added units through addToStorefrontCart and post CartUpdate, and
     * an error dialog appears when stock is exhausted.
     */
    private void cartAnimation(View parentView, ProductData productData, VariantData variantData) {
        boolean isAvailable = false, validQuantity = true;
        // findIndex tracks the loop position so the refreshed line can be written back at the same
        // index.
        int findIndex = 0;
        for (CartData cartData : Constants.getCartDataArrayList()) {
            if (cartData.getProduct_id().equals(productData.getProduct_id())) {
                isAvailable = true;

                cartData.setOriginal_id(productData.getOriginal_id());
                cartData.setProduct_id(productData.getProduct_id());
                cartData.setProduct_name(productData.getProduct_name());
                cartData.setProduct_desc(productData.getProduct_desc());
                cartData.setProduct_image(productData.getProduct_image());
                cartData.setProductMaxLimit(productData.getProductMaxLimit());
                cartData.setProductMinLimit(productData.getProductMinLimit());
                cartData.setMinimumLimitedQty(productData.getMinimumLimitedQty());

                // Stock is read from the existing line's selected variant, before the passed
                // variant replaces it. A line with 3 units and quantityAvailable 3 gives 4, which
                // is refused.
                int limitQuantity = Integer.parseInt(cartData.getSelectVariant().getQuantityAvailable());
                int updatedQuantity = cartData.getProductQuantity() + 1;
                if (updatedQuantity <= limitQuantity) {
                    validQuantity = true;
                } else {
                    validQuantity = false;
                }

                if (validQuantity) {
                    cartData.setProductQuantity(updatedQuantity);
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

                    // The lower of compare-at and price becomes the unit price. Compare-at 80 and
                    // price 100 store 80.0, since concatenating a float gives that text. A
                    // compare-at of 120 with price 100 stores 100.0.
                    float compareAtPrice = Float.parseFloat(variantData.getCompareAtPrice());
                    float price = Float.parseFloat(variantData.getPrice());
                    if (compareAtPrice < price) {
                        cartData.setProductPrice(compareAtPrice + "");
                        cartData.setTotalPrice(compareAtPrice);
                    } else {
                        cartData.setProductPrice(price + "");
                        cartData.setTotalPrice(price);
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

                    // Option headers and their entries are rebuilt as new objects with the same
                    // ids, names, selection and availability, so the cart line's option objects
                    // are separate from the product's.
                    cartData.optionHeaderArrayList = new ArrayList<>();
                    for (OptionHeader optionHeader : productData.getOptionHeaderArrayList()) {
                        OptionHeader header = new OptionHeader();
                        header.setHeader_id(optionHeader.getHeader_id());
                        header.setHeaderName(optionHeader.getHeaderName());
                        header.setLastSelection(optionHeader.getLastSelection());

                        header.optionDataArrayList = new ArrayList<>();
                        for (OptionData optionData : optionHeader.getOptionDataArrayList()) {
                            OptionData data = new OptionData();
                            data.setId(optionData.getId());
                            data.setName(optionData.getName());
                            data.setHeader_name(optionData.getHeader_name());
                            data.setSelected(optionData.isSelected());
                            data.setAvailable(optionData.isAvailable());
                            header.optionDataArrayList.add(data);
                        }

                        cartData.optionHeaderArrayList.add(header);
                    }

                    // cartData is already the element at findIndex, so set writes the same object
                    // back into its slot.
                    Constants.getCartDataArrayList().set(findIndex, cartData);
                }

                // Only the first line with the product id is considered, whatever its variant.
                break;
            }
            findIndex++;
        }

        if (!isAvailable) {
            CartData cartData = new CartData();
            cartData.setOriginal_id(productData.getOriginal_id());
            cartData.setProduct_id(productData.getProduct_id());
            cartData.setProduct_name(productData.getProduct_name());
            cartData.setProduct_desc(productData.getProduct_desc());
            cartData.setProduct_image(productData.getProduct_image());
            cartData.setProductMaxLimit(productData.getProductMaxLimit());
            cartData.setProductMinLimit(productData.getProductMinLimit());
            cartData.setMinimumLimitedQty(productData.getMinimumLimitedQty());

            // Starting quantity is 1, replaced by the product's minimum when set, then by the
            // variant's minimum when set. Product 3 and variant 5 give 5; product 3 and an empty
            // variant minimum give 3.
            int markCart = 1;
            if (!productData.getMinimumLimitedQty().isEmpty()) {
                markCart = Integer.parseInt(productData.getMinimumLimitedQty());
            }
            if(!variantData.getMinimumLimitedQty().isEmpty()){
                markCart = Integer.parseInt(variantData.getMinimumLimitedQty());
            }

            cartData.setProductQuantity(markCart);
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

            float compareAtPrice = Float.parseFloat(variantData.getCompareAtPrice());
            float price = Float.parseFloat(variantData.getPrice());
            if (compareAtPrice < price) {
                cartData.setProductPrice(compareAtPrice + "");
                cartData.setTotalPrice(compareAtPrice);
            } else {
                cartData.setProductPrice(price + "");
                cartData.setTotalPrice(price);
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

            cartData.optionHeaderArrayList = new ArrayList<>();
            for (OptionHeader optionHeader : productData.getOptionHeaderArrayList()) {
                OptionHeader header = new OptionHeader();
                header.setHeader_id(optionHeader.getHeader_id());
                header.setHeaderName(optionHeader.getHeaderName());
                header.setLastSelection(optionHeader.getLastSelection());

                header.optionDataArrayList = new ArrayList<>();
                for (OptionData optionData : optionHeader.getOptionDataArrayList()) {
                    OptionData data = new OptionData();
                    data.setId(optionData.getId());
                    data.setName(optionData.getName());
                    data.setHeader_name(optionData.getHeader_name());
                    data.setSelected(optionData.isSelected());
                    data.setAvailable(optionData.isAvailable());
                    header.optionDataArrayList.add(data);
                }

                cartData.optionHeaderArrayList.add(header);
            }

            Constants.getCartDataArrayList().add(cartData);
            // The Storefront request gets the full starting quantity, while the existing-line path
            // below sends only the single added unit.
            addToStorefrontCart(productData, variantData, markCart);

            Event.CartUpdate cartUpdate = new Event.CartUpdate("");
            GlobalBus.getBus().post(cartUpdate);
            if (Constants.product_add_animation == 1) {
                // Animation mode 1 flies the tapped view to wishlistBinding.view over 500 ms, and
                // mode 2 posts a toast-style popup event. Any other value shows nothing.
                new CircleAnimationUtil().attachActivity(getActivity()).setTargetView(parentView).setMoveDuration(500).setDestView(wishlistBinding.view).setAnimationListener(new Animator.AnimatorListener() {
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
                Event.ToastPopUpWindow cartWindow = new Event.ToastPopUpWindow("update");
                GlobalBus.getBus().post(cartWindow);
            }
        } else {
            if (validQuantity) {
                addToStorefrontCart(productData, variantData, 1);
                if (Constants.product_add_animation == 2) {
                    Event.ToastPopUpWindow cartWindow = new Event.ToastPopUpWindow("update");
                    GlobalBus.getBus().post(cartWindow);
                }
                Event.CartUpdate cartUpdate = new Event.CartUpdate("");
                GlobalBus.getBus().post(cartUpdate);
            } else {
                //Show error dialog
                errorDialog("Maximum quantity reached", "No more " + productData.getProduct_name() + " are available for sale. Thank you");
            }
        }
    }

    /**
     * The units just put on the device's cart go into the Storefront cart too, by the dashboard's cart
     * request; no screen answers it, as the device's line is already made.
     */
    private void addToStorefrontCart(ProductData productData, VariantData variantData, int quantity) {
        // The line carries only the product id, the quantity and the chosen variant. btnStatus add
        // with an empty current button matches the first-add shape used by onAdd.
        CartData line = new CartData();
        line.setProduct_id(productData.getProduct_id());
        line.setProductQuantity(quantity);
        line.setSelectVariant(variantData);
        Event.CartAPI cartAPI = new Event.CartAPI();
        cartAPI.setEventStatus("callcartapi");
        // The screen name WishlistItem differs from Wishlist, the only screen the CartAPI handler
        // here acts on, so a reply tagged with this screen does not enter that handler's branches.
        cartAPI.setEventScreen("WishlistItem");
        cartAPI.setBtnStatus("add");
        cartAPI.setCurrentBtn("");
        cartAPI.setCartData(line);
        GlobalBus.getBus().post(cartAPI);
    }

    /**
     * Header taps only close an open side menu.
     */
    @Override
    public void onHeaderClick(SliderHeader sliderHeader, int position) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        }
    }

    /**
     * Routes a banner tap by its type. collection, vendor and tag fill Constants.sliderHeader and
     * open the product listing; product opens its detail; app_page posts DashToHome; store_page,
     * url and policy post UrlContent with the web identifier. Unknown types leave a blank
     * Constants.sliderHeader and do nothing else.
     */
    @Override
    public void onBannerClick(SliderHeader sliderHeader, BannerData bannerData, int position) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        } else {
            Constants.sliderHeader = new SliderHeader();

            switch (bannerData.getType()) {
                case "collection":
                    Constants.sliderHeader.setHeader_name(bannerData.getPage_title());
                    Constants.sliderHeader.setStatus("category");
                    // Collections sort by the collection default, while vendor and tag listings
                    // below sort by relevance.
                    Constants.sliderHeader.setSortKey("" + Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT);
                    Constants.sliderHeader.setHeader_id(bannerData.getBase_id());
                    Constants.sliderHeader.setProduct_type(bannerData.getProduct_type());

                    onDashboardItemClick();
                    break;
                case "vendor":
                    Constants.sliderHeader.setHeader_name(bannerData.getPage_title());
                    Constants.sliderHeader.setStatus(bannerData.getType());
                    Constants.sliderHeader.setValue(bannerData.getBase_id());
                    Constants.sliderHeader.setSortKey("" + Storefront.ProductSortKeys.RELEVANCE);

                    onDashboardItemClick();
                    break;
                case "tag":
                    Constants.sliderHeader.setHeader_name(bannerData.getPage_title());
                    Constants.sliderHeader.setStatus(bannerData.getType());
                    Constants.sliderHeader.setValue(bannerData.getBase_id());
                    Constants.sliderHeader.setSortKey("" + Storefront.ProductSortKeys.RELEVANCE);

                    onDashboardItemClick();
                    break;
                case "product":
                    openProductDetail(null, bannerData.getBase_id());
                    break;
                case "app_page":
                    SuperCategoryData superCategoryData = new SuperCategoryData();
                    superCategoryData.setCategory_id(bannerData.getBase_id());
                    superCategoryData.setCategory_name(bannerData.getPage_title());
                    superCategoryData.setInner_identifier(bannerData.getInner_page_identifier());
                    superCategoryData.setDisplay_category_page("1");

                    // App pages are not opened directly. A DashToHome event with
                    // display_category_page 1 carries the id, title and inner identifier to
                    // whichever handler matches its screen name.
                    Event.DashToHome dashToHome = new Event.DashToHome(superCategoryData, "WishList");
                    GlobalBus.getBus().post(dashToHome);
                    break;
                case "store_page":
                    SuperCategoryData superCategoryData2 = new SuperCategoryData();
                    superCategoryData2.setType(bannerData.getType());
                    superCategoryData2.setStore_page(bannerData.getWeb_identifier());

                    Event.UrlContent urlContent = new Event.UrlContent(superCategoryData2);
                    GlobalBus.getBus().post(urlContent);
                    break;
                case "url":
                    SuperCategoryData superCategoryData1 = new SuperCategoryData();
                    superCategoryData1.setType(bannerData.getType());
                    superCategoryData1.setUrl(bannerData.getWeb_identifier());

                    Event.UrlContent content = new Event.UrlContent(superCategoryData1);
                    GlobalBus.getBus().post(content);
                    break;
                case "policy":
                    SuperCategoryData superCategoryData3 = new SuperCategoryData();
                    superCategoryData3.setType(bannerData.getType());
                    superCategoryData3.setPolicy_type(bannerData.getWeb_identifier());

                    Event.UrlContent urlContent1 = new Event.UrlContent(superCategoryData3);
                    GlobalBus.getBus().post(urlContent1);
                    break;
            }
        }
    }

    /**
     * Same routing as banner taps, for category tiles. The tile's category name becomes the title,
     * with its page title used when the name is empty.
     */
    @Override
    public void onHeaderCategoryClick(SliderHeader sliderHeader, SuperCategoryData superCategoryData, int position) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        } else {
            Constants.sliderHeader = new SliderHeader();

            switch (superCategoryData.getType()) {
                case "collection":
                    Constants.sliderHeader.setHeader_name(superCategoryData.getCategory_name());
                    if (superCategoryData.getCategory_name().isEmpty()) {
                        Constants.sliderHeader.setHeader_name(superCategoryData.getPage_title());
                    }
                    Constants.sliderHeader.setStatus("category");
                    Constants.sliderHeader.setSortKey("" + Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT);
                    Constants.sliderHeader.setHeader_id(superCategoryData.getCategory_id());
                    Constants.sliderHeader.setProduct_type(superCategoryData.getProductType());
                    Constants.sliderHeader.setValue("category");
                    Constants.sliderHeader.setShow_categorization(sliderHeader.getShow_categorization());
                    Constants.sliderHeader.setBlock_type(sliderHeader.getBlock_type());

                    // Only a shop_by block with show_categorization 1 passes its sibling
                    // categories on, each copied with its tag stored as the type.
                    if (sliderHeader.getBlock_type().equals("shop_by")) {
                        if (sliderHeader.getShow_categorization().equals("1")) {
                            Constants.sliderHeader.categoryDataArrayList = new ArrayList<>();
                            for (SuperCategoryData categoryData : sliderHeader.getCategoryDataArrayList()) {
                                SuperCategoryData superCategoryData1 = new SuperCategoryData();
                                superCategoryData1.setCategory_id(categoryData.getCategory_id());
                                superCategoryData1.setCategory_name(categoryData.getCategory_name());
                                superCategoryData1.setType(categoryData.getTag());
                                Constants.sliderHeader.categoryDataArrayList.add(superCategoryData1);
                            }
                        }
                    }

                    onDashboardItemClick();
                    break;
                case "vendor":
                    Constants.sliderHeader.setHeader_name(superCategoryData.getCategory_name());
                    if (superCategoryData.getCategory_name().isEmpty()) {
                        Constants.sliderHeader.setHeader_name(superCategoryData.getPage_title());
                    }
                    Constants.sliderHeader.setStatus(superCategoryData.getType());
                    Constants.sliderHeader.setValue(superCategoryData.getCategory_id());
                    Constants.sliderHeader.setSortKey("" + Storefront.ProductSortKeys.RELEVANCE);

                    onDashboardItemClick();
                    break;
                case "tag":
                    Constants.sliderHeader.setHeader_name(superCategoryData.getCategory_name());
                    if (superCategoryData.getCategory_name().isEmpty()) {
                        Constants.sliderHeader.setHeader_name(superCategoryData.getPage_title());
                    }
                    Constants.sliderHeader.setStatus(superCategoryData.getType());
                    Constants.sliderHeader.setValue(superCategoryData.getCategory_id());
                    Constants.sliderHeader.setSortKey("" + Storefront.ProductSortKeys.RELEVANCE);

                    onDashboardItemClick();
                    break;
                case "product":
                    openProductDetail(null, superCategoryData.getCategory_id());
                    break;
                case "app_page":
                    SuperCategoryData superCategoryData2 = new SuperCategoryData();
                    superCategoryData2.setCategory_id(superCategoryData.getCategory_id());
                    superCategoryData2.setCategory_name(superCategoryData.getPage_title());
                    superCategoryData2.setInner_identifier(superCategoryData.getInner_identifier());
                    superCategoryData2.setDisplay_category_page("1");

                    Event.DashToHome dashToHome = new Event.DashToHome(superCategoryData2, "WishList");
                    GlobalBus.getBus().post(dashToHome);
                    break;
                case "store_page":
                    SuperCategoryData superCategoryData3 = new SuperCategoryData();
                    superCategoryData3.setType(superCategoryData.getType());
                    superCategoryData3.setStore_page(superCategoryData.getWeb_identifier());

                    Event.UrlContent urlContent = new Event.UrlContent(superCategoryData3);
                    GlobalBus.getBus().post(urlContent);
                    break;
                case "url":
                    SuperCategoryData superCategoryData1 = new SuperCategoryData();
                    superCategoryData1.setType(superCategoryData.getType());
                    superCategoryData1.setUrl(superCategoryData.getWeb_identifier());

                    Event.UrlContent content = new Event.UrlContent(superCategoryData1);
                    GlobalBus.getBus().post(content);
                    break;
                case "policy":
                    SuperCategoryData superCategoryData4 = new SuperCategoryData();
                    superCategoryData4.setType(superCategoryData.getType());
                    superCategoryData4.setPolicy_type(superCategoryData.getWeb_identifier());

                    Event.UrlContent urlContent1 = new Event.UrlContent(superCategoryData4);
                    GlobalBus.getBus().post(urlContent1);
                    break;
            }
        }
    }

    /**
     * Two-argument form used for section taps. It uses the same page selection and detailScreenTap
     * gate as the four-argument form, but the first constructor argument is false, the back stack
     * entry has no name, and product_page_3 gets an empty URL.
     */
    public void openProductDetail(ProductData productData, String productId) {
        if (Constants.detailScreenTap) {
            if (Constants.app_product_page.equals("product_page_1")) {
                getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                        .add(R.id.frame, new ProductDetailFragment(false, productData, false, productId))
                        .addToBackStack(null)
                        .commit();
            } else if (Constants.app_product_page.equals("product_page_2")) {
                getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                        .add(R.id.frame, new ProductPageOneFragment(false, productData, false, productId))
                        .addToBackStack(null)
                        .commit();
            } else if (Constants.app_product_page.equals("product_page_3")) {
                getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                        .add(R.id.frame, new ProductPageTwoFragment(false, productData, false, productId, ""))
                        .addToBackStack(null)
                        .commit();
            }
            Constants.detailScreenTap = false;
        }
    }

    /**
     * The all-categories tap does nothing on this screen.
     */
    @Override
    public void onAllCategoriesClick(SliderHeader sliderHeader, int position) {
    }

    /**
     * Opens the full product list for a section. The section's title, sort, collection, list type,
     * card settings, already loaded products and filters go into Constants.sliderHeader, and the
     * category list is rebuilt from the global super categories.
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
        for (SuperCategoryData categoryData : Constants.getSuperCategoryDataArrayList()) {
            SuperCategoryData superCategoryData1 = new SuperCategoryData();
            superCategoryData1.setCategory_id(categoryData.getCategory_id());
            superCategoryData1.setCategory_name(categoryData.getCategory_name());
            superCategoryData1.setType(categoryData.getTag());
            Constants.sliderHeader.categoryDataArrayList.add(superCategoryData1);
        }

        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .add(R.id.frame, new ProductFragment(true, true), "Product")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onVideoClick(VideoData videoData, int position) {
        // Videos open in the activity's dashboardframe container instead of this fragment's child
        // frame, and without transition animations.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.dashboardframe, new VideoFragment(videoData))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Routes ticker taps. Login tickers open the login screen chosen by Constants.auth_design over
     * the whole dashboard. Information tickers route by link type like banners, with vendor and
     * tag sharing one branch. Update tickers open the store listing for this app's package.
     */
    @Override
    public void onTickerClick(SliderHeader sliderHeader, AnnouncementData announcementData, int position) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        } else {
            if (announcementData.getType().equals("login_ticker")) {
                if (Constants.auth_design.equals("1")) {
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                            .add(R.id.dashboardframe, new LoginFragment(false, false, true))
                            .addToBackStack(null)
                            .commit();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                            .add(R.id.dashboardframe, new AuthFragment(false, false, true, 0))
                            .addToBackStack(null)
                            .commit();
                }
            } else if (announcementData.getType().equals("information_ticker")) {
                Constants.sliderHeader = new SliderHeader();

                switch (announcementData.getLink_type()) {
                    case "collection":
                        Constants.sliderHeader.setHeader_name(announcementData.getPage_title());
                        Constants.sliderHeader.setStatus("category");
                        Constants.sliderHeader.setSortKey("" + Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT);
                        Constants.sliderHeader.setHeader_id(announcementData.getLink_id());
                        // Ticker collections carry no product type, so an empty one is set
                        // explicitly.
                        Constants.sliderHeader.setProduct_type("");
                        Constants.sliderHeader.setValue("category");

                        onDashboardItemClick();
                        break;
                    case "vendor":
                    case "tag":
                        Constants.sliderHeader.setHeader_name(announcementData.getPage_title());
                        Constants.sliderHeader.setStatus(announcementData.getLink_type());
                        Constants.sliderHeader.setValue(announcementData.getLink_id());
                        Constants.sliderHeader.setSortKey("" + Storefront.ProductSortKeys.RELEVANCE);

                        onDashboardItemClick();
                        break;
                    case "product":
                        openProductDetail(null, announcementData.getLink_id());
                        break;
                    case "app_page":
                        SuperCategoryData superCategoryData2 = new SuperCategoryData();
                        superCategoryData2.setCategory_id(announcementData.getLink_id());
                        superCategoryData2.setCategory_name(announcementData.getPage_title());
                        superCategoryData2.setInner_identifier(announcementData.getLink_identifier());
                        superCategoryData2.setDisplay_category_page("1");

                        Event.DashToHome dashToHome = new Event.DashToHome(superCategoryData2, "Wishlist");
                        GlobalBus.getBus().post(dashToHome);
                        break;
                    case "store_page":
                        SuperCategoryData superCategoryData3 = new SuperCategoryData();
                        superCategoryData3.setType(announcementData.getLink_type());
                        superCategoryData3.setStore_page(announcementData.getWeb_identifier());

                        Event.UrlContent urlContent = new Event.UrlContent(superCategoryData3);
                        GlobalBus.getBus().post(urlContent);
                        break;
                    case "url":
                        SuperCategoryData superCategoryData1 = new SuperCategoryData();
                        superCategoryData1.setType(announcementData.getLink_type());
                        superCategoryData1.setUrl(announcementData.getWeb_identifier());

                        Event.UrlContent content = new Event.UrlContent(superCategoryData1);
                        GlobalBus.getBus().post(content);
                        break;
                    case "policy":
                        SuperCategoryData superCategoryData4 = new SuperCategoryData();
                        superCategoryData4.setType(announcementData.getLink_type());
                        superCategoryData4.setPolicy_type(announcementData.getWeb_identifier());

                        Event.UrlContent urlContent1 = new Event.UrlContent(superCategoryData4);
                        GlobalBus.getBus().post(urlContent1);
                        break;
                }
            } else if (announcementData.getType().equals("update_app_ticker")) {
                String url = Constants.package_name;
                try {
                    // The https store URL is tried first, and the market scheme only if no
                    // activity can handle it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url)));
                } catch (ActivityNotFoundException exception) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url)));
                }
            }
        }
    }

    @Override
    public void onNextScrollBlock(int position, String direction) {
        // Scrolls to the neighbouring row when a block asks. Position 3 with top goes to row 2,
        // and with bottom to row 4.
        if (direction.equals("top")) {
            // Scrolling up is skipped for the first row and scrolling down for the last row.
            if (position > 0) {
                wishlistBinding.favouriteRv.scrollToPosition(position - 1);
            }
        } else if (direction.equals("bottom")) {
            if (position < (wishlistParentDataArrayList.size() - 1)) {
                wishlistBinding.favouriteRv.scrollToPosition(position + 1);
            }
        }
    }

    /**
     * Opens the post permalink in the Instagram app by setting its package. When that app is
     * missing, the same link opens in any app that handles it.
     */
    @Override
    public void onInstagramFeedClick(SliderHeader sliderHeader, InstagramFeed instagramFeed, int position) {
        Uri uri = Uri.parse(instagramFeed.getPermalink());

        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        likeIng.setPackage("com.instagram.android");
        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instagramFeed.getPermalink())));
        }
    }

    @Override
    public void onBlogViewAllClick(SliderHeader sliderHeader, int position) {
        // Opens the full blog article list in this fragment's child frame.
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .add(R.id.frame, new BlogArticleFragment(sliderHeader))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBlogClick(SliderHeader sliderHeader, BlogArticle articleData, int position) {
        showWebView(articleData);
    }

    /**
     * Shows the article HTML full screen in a dialog with the header colours. The WebView gets
     * JavaScript enabled and an empty base URL, and the layout's scroll view is hidden so only the
     * WebView shows.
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

                    ConstraintLayout dialogSecondConstraint = view.findViewById(R.id.secondConstraint);
                    ImageView exitDialog = view.findViewById(R.id.exit_dialog_btn);
                    exitDialog.setColorFilter(getActivity().getResources().getColor(R.color.white));
                    TextView dialogTitle = view.findViewById(R.id.dialog_title);
                    NestedScrollView nestedScrollView = view.findViewById(R.id.nestedScrollView);
                    WebView webView = view.findViewById(R.id.webView);
                    dialogTitle.setText(webDetailData.getTitle());

                    //Apply Header Colors to popup
                    try {
                        if (Constants.app_header_appearance != null) {
                            dialogSecondConstraint.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                            dialogTitle.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));

                            //Set tint color to alert close icon
                            exitDialog.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
                        }

                        if (Constants.app_colors.has("header")) {
                            if (!Constants.app_colors.isNull("header")) {
                                dialogSecondConstraint.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                                dialogTitle.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The overrides only call through, so with a WebViewClient set, followed links
                    // keep loading inside this WebView.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                        }
                    });
                    webView.getSettings().setJavaScriptEnabled(true);

                    webView.setVisibility(View.VISIBLE);
                    nestedScrollView.setVisibility(View.INVISIBLE);

                    webView.loadDataWithBaseURL("", webDetailData.getContentHtml(), "text/html", "utf-8", "");

                    exitDialog.setOnClickListener((theDialog) -> {
                        dialog.dismiss();
                    });

                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int height = metrics.heightPixels;
                    int width = metrics.widthPixels;

                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    // leftAnimation gives the full-screen dialog its enter and exit animation.
                    layoutParams.windowAnimations = R.style.leftAnimation;
                    dialog.getWindow().setAttributes(layoutParams);

                    dialog.show();
                }
            });
        }
    }

    @Override
    public void onProduct(ImageView view, ProductData productData, int position) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        } else {
            // A card named View All does nothing here; every other card opens the product detail.
            if (productData.getProduct_name().equals("View All")) {

            } else {
                openProductDetail(productData, "");
            }
        }
    }

    @Override
    public void onCallPrice(ProductData productData, int position) {
        // Posts the same call-for-price event as onCallForPrice, for product cards in section
        // rows.
        if (productData.isCallForPriceFound()) {
            if (Constants.product_template != null) {
                JSONObject settings_json;
                try {
                    settings_json = Constants.product_template.getJSONObject("settings");
                    String mechanism = settings_json.getString("call_for_price_mechanism");
                    String phone = settings_json.getString("call_for_price_number");

                    Event.CallForPrice callForPrice = new Event.CallForPrice(mechanism, phone);
                    GlobalBus.getBus().post(callForPrice);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onAdd(ImageView view, ProductData productData, int scrollPosition, int position) {
        // Add button on section product cards. The scroll position is saved globally before
        // anything else. Products needing a variant choice or custom attributes open the detail.
        // The rest post a callcartapi add request for the Wishlist screen, and the CartAPI handler
        // above acts on a createCartApiResponse tagged Wishlist.
        Constants.scrollPosition = scrollPosition;
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu closeMenu = new Event.CloseMenu(true);
            GlobalBus.getBus().post(closeMenu);
        } else {
            if (productData.isCallForPriceFound()) {
                if (Constants.product_template != null) {
                    JSONObject settings_json;
                    try {
                        settings_json = Constants.product_template.getJSONObject("settings");
                        String mechanism = settings_json.getString("call_for_price_mechanism");
                        String phone = settings_json.getString("call_for_price_number");

                        Event.CallForPrice callForPrice = new Event.CallForPrice(mechanism, phone);
                        GlobalBus.getBus().post(callForPrice);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (productData.isVariantAvailable()) {
                    openProductDetail(productData, "", "wishlist", "");
                } else {
                    if (productData.isCustomizedAttribute()) {
                        openProductDetail(productData, "", "wishlist", "");
                    } else {
                        Event.CartAPI updateCart = new Event.CartAPI();
                        updateCart.setEventStatus("callcartapi");
                        updateCart.setEventScreen("Wishlist");
                        updateCart.setBtnStatus("add");
                        updateCart.setCurrentBtn("");
                        updateCart.setCartData(createCartObject(productData));
                        // The tapped image travels with the event so the reply handler can start
                        // the add animation from it.
                        updateCart.setImageView(view);
                        GlobalBus.getBus().post(updateCart);
                    }

                }
            }
        }
    }

    /**
     * Builds the minimal cart line used in cart requests: line id, product ids, the product's
     * current cart quantity, and a variant holding only the selected variant's two ids. The
     * product's selected variant must be set.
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
     * Adds a new cart line for the product's first variant without looking for an existing line,
     * then posts CartUpdate and plays the configured add animation. The CartAPI handler calls it
     * after a first-add reply.
     */
    private void cartAnimation(ImageView view, ProductData productData) {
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

        // Uses the same starting-quantity rule as the three-argument cartAnimation: 1, then the
        // product minimum, then the variant minimum.
        int markCart = 1;
        if (!productData.getMinimumLimitedQty().isEmpty()) {
            markCart = Integer.parseInt(productData.getMinimumLimitedQty());
        }
        if(!variantData.getMinimumLimitedQty().isEmpty()){
            markCart = Integer.parseInt(variantData.getMinimumLimitedQty());
        }

        cartData.setProductQuantity(markCart);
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

        float compareAtPrice = Float.parseFloat(variantData.getCompareAtPrice());
        float price = Float.parseFloat(variantData.getPrice());
        if (compareAtPrice < price) {
            cartData.setProductPrice(compareAtPrice + "");
            cartData.setTotalPrice(compareAtPrice);
        } else {
            cartData.setProductPrice(price + "");
            cartData.setTotalPrice(price);
        }

        cartData.setOriginalPrice(productData.getOriginalPrice());
        cartData.setSelectVariant(variantData);

        cartData.setImageDataArrayList(productData.getImageDataArrayList());
        cartData.setVideoDataArrayList(productData.getVideoDataArrayList());

        cartData.setTagDataArrayList(productData.getTagDataArrayList());
        cartData.setMetaFieldDataArrayList(productData.getMetaFieldDataArrayList());
        cartData.setVariantDataArrayList(productData.getVariantDataArrayList());
        cartData.setOriginalCollectionsList(productData.getOriginalCollectionsList());
        cartData.setCollectionsArrayList(productData.getCollectionsArrayList());

        cartData.optionHeaderArrayList = new ArrayList<>();
        for (OptionHeader optionHeader : productData.getOptionHeaderArrayList()) {
            OptionHeader header = new OptionHeader();
            header.setHeader_id(optionHeader.getHeader_id());
            header.setHeaderName(optionHeader.getHeaderName());
            header.setLastSelection(optionHeader.getLastSelection());

            header.optionDataArrayList = new ArrayList<>();
            for (OptionData optionData : optionHeader.getOptionDataArrayList()) {
                OptionData data = new OptionData();
                data.setId(optionData.getId());
                data.setName(optionData.getName());
                data.setHeader_name(optionData.getHeader_name());
                data.setSelected(optionData.isSelected());
                data.setAvailable(optionData.isAvailable());
                header.optionDataArrayList.add(data);
            }

            cartData.optionHeaderArrayList.add(header);
        }

        Constants.getCartDataArrayList().add(cartData);

        Event.CartUpdate cartUpdate = new Event.CartUpdate("");
        GlobalBus.getBus().post(cartUpdate);
        if (Constants.product_add_animation == 1) {
            new CircleAnimationUtil().attachActivity(getActivity()).setTargetView(view).setMoveDuration(500).setDestView(wishlistBinding.view).setAnimationListener(new Animator.AnimatorListener() {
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
            Event.ToastPopUpWindow cartWindow = new Event.ToastPopUpWindow("update");
            GlobalBus.getBus().post(cartWindow);
        }
    }

    @Override
    public void onPlus(ImageView view, ProductData productData, int position) {
        // Plus and minus send update requests carrying the current quantity. The quantity itself
        // changes when the reply handler above sees plus or minus.
        Event.CartAPI updateCart = new Event.CartAPI();
        updateCart.setEventStatus("callcartapi");
        updateCart.setEventScreen("Wishlist");
        updateCart.setBtnStatus("update");
        updateCart.setCurrentBtn("plus");
        updateCart.setCartData(createCartObject(productData));
        GlobalBus.getBus().post(updateCart);
    }

    @Override
    public void onMinus(ImageView view, ProductData productData, int position, boolean isRemoved) {
        // When isRemoved is true, a delete request is sent instead, and the deleteCartApiResponse
        // branch above clears the product's cart state.
        if (isRemoved) {

            Event.CartAPI deleteCart = new Event.CartAPI();
            deleteCart.setEventStatus("deletecartapi");
            deleteCart.setEventScreen("Wishlist");
            deleteCart.setBtnStatus("delete");
            deleteCart.setCurrentBtn("");
            deleteCart.setCartData(createCartObject(productData));
            GlobalBus.getBus().post(deleteCart);
        } else {

            Event.CartAPI updateCart = new Event.CartAPI();
            updateCart.setEventStatus("callcartapi");
            updateCart.setEventScreen("Wishlist");
            updateCart.setBtnStatus("update");
            updateCart.setCurrentBtn("minus");
            updateCart.setCartData(createCartObject(productData));
            GlobalBus.getBus().post(updateCart);
        }
    }

    /**
     * Adds or removes a favourite by product id, saves the list as JSON and posts a WishListUpdate
     * with an empty message, which this fragment's own handler treats as a real change. Adding an
     * id that is already present does nothing. Removing stops after the first match, breaking
     * before the iterator moves on.
     */
    @Override
    public void onWishList(ProductData productData, int position, String additionStatus) {
        if (additionStatus.equals("add")) {
            boolean alreadyAdded = false;
            for (ProductData data : Constants.getFavouriteDataArrayList()) {
                if (data.getProduct_id().equals(productData.getProduct_id())) {
                    alreadyAdded = true;
                    break;
                }
            }
            if (!alreadyAdded) {
                Constants.getFavouriteDataArrayList().add(productData);
            }
        } else if (additionStatus.equals("remove")) {
            for (ProductData data : Constants.getFavouriteDataArrayList()) {
                if (data.getProduct_id().equals(productData.getProduct_id())) {
                    Constants.getFavouriteDataArrayList().remove(data);
                    break;
                }
            }
        }

        Gson gson = new Gson();
        String json = gson.toJson(Constants.getFavouriteDataArrayList());
        UserHelper.saveWishListStr(json);

        Event.WishListUpdate wishListUpdate = new Event.WishListUpdate("");
        GlobalBus.getBus().post(wishListUpdate);
    }

    /**
     * Opens the product listing in the child frame. Each caller sets Constants.sliderHeader just
     * before calling.
     */
    private void onDashboardItemClick() {

        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .add(R.id.frame, new ProductFragment(true, false), "Product")
                .addToBackStack(null)
                .commit();
    }
}
