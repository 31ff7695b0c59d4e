/*
 * Shows a single product's detail page, reached with a ready ProductData, a Storefront node ID
 * (base_id) or a product handle. onCreateView themes the header from the static Constants JSON
 * settings, shows a loading dialog and, after a 500 ms delay, picks a loading path. With only an
 * ID, getProductDetail runs a Storefront GraphQL query, parses the node through
 * Constants.parseSingleProduct, then on the UI thread resolves the size guide and calls initViews;
 * a handle is passed to ProductDetailPresenter.getProductByHandle instead. getSizeGuideDetail must
 * run only after productData is set, because it reads that product's tags and metafields. The
 * fragment joins the GlobalBus in onResume and posts drawer and parent-refresh events in
 * onDestroy.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;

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
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Application.BaseApp;
import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.AnnouncementData;
import com.ixlero.ownsdk.Data.BannerData;
import com.ixlero.ownsdk.Data.BlogArticle;
import com.ixlero.ownsdk.Data.Cart.AttributesOptionData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.CustomAttributesData;
import com.ixlero.ownsdk.Data.Cart.ImageData;
import com.ixlero.ownsdk.Data.Cart.OptionData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.Cart.SelectOptions;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.Cart.VideoData;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Data.CustomProdTempData;
import com.ixlero.ownsdk.Data.InstagramFeed;
import com.ixlero.ownsdk.Data.MetaFieldData;
import com.ixlero.ownsdk.Data.More.WebDetailData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.DrawerLocker;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomAttributeTableView.CustomAttributesAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomProductTemplate.CustomProdTempAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.ImagePagerAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.Listener.ProductDetailMvpView;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.Listener.ProductDetailPresenter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.OptionHeaderAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.OptionItemListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.SwatchesAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.UI.Dashboard.cart.CartFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.DeviceUtils;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentProductPageTwoBinding;
import com.ixlero.ownsdk.external_dependencies.FlowLayoutManager.Alignment;
import com.ixlero.ownsdk.external_dependencies.FlowLayoutManager.FlowLayoutManager;
import com.ixlero.ownsdk.views_customs.CircleAnimationUtil;
import com.ixlero.ownsdk.views_customs.SingleShotLocationProvider;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements listener interfaces for the adapters, the map camera, the presenter and the slider
 * and product tables, so each of them calls back into this one fragment instead of into separate
 * listener objects.
 */
public class ProductPageTwoFragment extends Fragment implements View.OnClickListener,
        ImagePagerAdapter.ImagePagerListener, OptionItemListener, OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, ProductListener,
        SlideHeaderInterface, ProductDetailMvpView, CustomAttributesAdapter.CustomAttributesListener,
        CustomProdTempAdapter.CustomProdTempListener {

    //    view_binding   view_binding   view_binding   view_binding   view_binding   view_binding   view_binding
    /**
     * Read by the cart badge handlers, so it must be bound before CartUpdate or CartCountUpdate
     * arrive while isCartEnabled is true.
     *
     * View binding through which every click target and RecyclerView is reached; it must be
     * assigned before initViews runs.
     *
     * View binding for the page; its view field is the destination the add-to-cart animation moves
     * toward.
     *
     * Binding for the fragment layout; onProduct and onAdd scroll its customProdTempRv back to the
     * top after loading a new product.
     *
     * View binding for the page layout; its view field is the target that the add-to-cart circle
     * animation flies toward.
     */
    FragmentProductPageTwoBinding detailBinding;
    /**
     * Created in onCreateView with this fragment as its view; the handle path of the delayed
     * loader depends on it.
     *
     * Receives the content requests for metafield and store-page boxes; if it is null when such a
     * box is reached, the resulting exception is caught below and ends block generation early.
     */
    ProductDetailPresenter presenter;
    /**
     * Set to null in onDestroy together with optionHeaderArrayList, so anything that reaches
     * either list after destruction gets null, not an empty list.
     *
     * Shallow copy of the global favourites list, taken when initViews starts.
     *
     * Overwritten with a shallow copy of the favourites list on each wish-list tap, so lookups run
     * over a snapshot while the real list is changed.
     */
    ArrayList<ProductData> dummyFavourite = new ArrayList<>();
    /**
     * When present, both adapters are handed the tapped header's options after onOption recomputes
     * availability; either may be null.
     */
    SwatchesAdapter swatchesAdapter;
    ShopInnerOptionsAdapter optionsAdapter;
    /**
     * Per-page copies of the product's option headers and options, so selection and availability
     * changes stay off the product's own lists.
     *
     * Variant option headers; a variant picker block is created only if this list has at least one
     * entry when blocks are generated.
     *
     * Passed to the dummy table's OptionHeaderAdapter, so changes to this list are what that
     * adapter sees.
     *
     * Option headers with their option values and selected flags as the page holds them. addToCart
     * rebuilds each header and each option into new objects on the cart line, so the cart's
     * OptionData objects are distinct from these.
     *
     * Option headers whose nested OptionData objects are deep-copied into every cart snapshot.
     * This keeps later selections on this screen from changing an entry already sent.
     *
     * Ordered headers; onOption treats each header as the parent of the next, so availability is
     * only recomputed downward from the tapped position.
     *
     * Option groups with their per-option selected and available flags; getMatchVariant reads this
     * list and does not change it.
     */
    ArrayList<OptionHeader> optionHeaderArrayList = new ArrayList<>();
    /**
     * Reassigned each time the options pop-up is built, so it always refers to the header of the
     * most recently opened pop-up.
     *
     * Its layout params are cast to LinearLayout.LayoutParams in calculatePopUpHeight, so this view
     * has to sit inside a LinearLayout.
     */
    ConstraintLayout popUpHeaderCl;
    TextView currentCityTv, currentAddressTv,continue_btn;
    /**
     * These map and dialog view references are reassigned on every mapDialog call, so they always
     * point at the most recently opened dialog.
     */
    MapView mMapView;
    GoogleMap googleMap;
    /**
     * Null means no centre marker exists yet. onMapReady creates one only when this is null, and
     * the dialog's dismiss listener resets it so the next dialog gets a fresh marker.
     */
    MarkerOptions markerOptions;
    Marker markerCenter;
    /**
     * Only touched by the blurView tap, which dismisses it if it is currently showing.
     *
     * Dismissed at the end of onOption if it is showing, so picking an option also closes the
     * picker.
     */
    PopupWindow popupWindow;
    ArrayList<ImageData> imageDataArrayList = new ArrayList<>();
    DrawerLocker drawerLocker;
    /**
     * While false, both cart badge handlers return without touching the view.
     *
     * Set to true only when the page settings enable the cart; nothing here sets it back to false.
     */
    boolean isCartEnabled = false; //Flag for button enable/disable
    /**
     * isCart:
     * When true, the option cascade in initViews is skipped, and initCustomAttributesRv may reuse
     * the product's saved add-on data.
     *
     * isCustomizedKeyMatch:
     * Set only when an entry in Constants.addons_fields carries the resolved customization key; it
     * gates the restore step in initCustomAttributesRv.
     *
     * isBackButton:
     * Chooses how the back icon leaves the screen: true pops this fragment's manager back stack,
     * false delegates to the activity's onBackPressed.
     *
     * isCart, isBackButton:
     * isBackButton picks what happens after an add or update that is not buy-now. When false, a
     * ParentUpdateView event for "Products" is posted; when true, the fragment manager pops its
     * back stack instead. isCart is read only where the cart quantity is written.
     */
    boolean isBackButton, isCart,isCustomizedKeyMatch = false;
    /**
     * All prices start at 0 and quantity starts at 1; none of them is changed by the methods in
     * this class.
     *
     * productPrice, extraPrice:
     * productPrice is set in displayVariantPrice to the lower of the two compared prices and is
     * pushed to payment blocks; extraPrice is parsed from productData there too.
     *
     * unitPrice, totalPrice, extraPrice:
     * Prices written to the cart line. unitPrice and extraPrice become strings by concatenation
     * with "", so 12.5f becomes "12.5" and 0f becomes "0.0"; totalPrice is passed as a float. All
     * three start at 0, and addToCart reads them but never recomputes them.
     *
     * productPrice:
     * `unitPrice` copies `productPrice` and `totalPrice` is `unitPrice` times `quantity`. Both are
     * only recomputed in `setTotalPrice`.
     *
     * unitPrice, totalPrice, extraPrice:
     * unitPrice and extraPrice reach the cart as strings through string concatenation, while
     * totalPrice is passed as a float.
     *
     * extraPrice:
     * Running sum of additional_charge for custom_item options: selecting a 3 charge and then a 2
     * charge gives 5, and deselecting the 3 leaves 2.
     */
    float productPrice = 0, unitPrice = 0, totalPrice = 0, extraPrice = 0;
    /**
     * Starts at 1 and is overwritten by updateTableView with either the cart line quantity or a
     * minimum limit, then written as a string into type 8 template entries.
     *
     * Overwritten in initViews from the product's quantity string, so the default of 1 only holds
     * until then.
     *
     * Starting quantity, copied as text into the product_quantity entry, so the default gives "1".
     *
     * Quantity written to the cart line in both the update and insert paths. It starts at 1 and
     * replaces any earlier quantity on the line rather than being added to it.
     *
     * Starts at 1. Plus and minus move it within stock, maximum and minimum limits, and the
     * add-to-cart checks compare it against the same limits.
     *
     * Starts at 1. It is checked against the variant's available quantity and added to the
     * quantities of other variants before the limit check.
     *
     * Reset to 1 by onOption whenever a variant option is picked.
     *
     * Quantity shown for the current choice. availableVariant, unavailableVariant and the cart
     * lookup in getMatchVariant all overwrite it.
     */
    int quantity = 1;
    /**
     * base_id and handle start as empty strings rather than null, so the isEmpty checks in the
     * delayed loader work without null guards when a constructor leaves them untouched.
     *
     * addon_type:
     * Add-on type of the matched add-on entry, or the product's saved type in cart mode; reset to
     * empty on every initCustomAttributesRv call.
     *
     * size_chart_html:
     * After a successful page fetch exactly one of size_chart_html and sizeChart is non-empty: the
     * page HTML body, or the page's online store URL when the body is empty.
     *
     * addon_type:
     * Add-on type copied to the cart line only when customAttributesDataArrayList has at least one
     * entry. With an empty list the line keeps its earlier value (update path) or its CartData
     * default (insert path).
     *
     * size_chart_page_id:
     * Passed unchanged to `showStorePage` when the size-guide button is tapped. Until it is
     * assigned, it is an empty id.
     *
     * addon_type:
     * Copied into the cart only when at least one custom attribute exists.
     *
     * addon_type:
     * Copied into every chained child attribute built in onAttributeSelect.
     *
     * fullHeaderName:
     * Selected option names joined with " / ", rebuilt on every getMatchVariant call and compared
     * against variant titles.
     */
    String fullHeaderName = "", base_id = "", size_chart_page_id = "", size_chart_html = "", sizeChart = "", addon_type = "";
    /**
     * One JSONObject per variant whose available quantity is above zero, mapping option name to
     * value, for example {"Size":"M","Color":"Red"}.
     *
     * Each entry maps an option header name to one variant's value, read with
     * jsonObject.get(headerName); a missing key throws JSONException, which ends the filtering
     * loop early.
     */
    ArrayList<JSONObject> variants;
    /**
     * The selected variant used to match cart lines by variant id; while null, a variant product
     * is never matched against the cart.
     *
     * Read by initCustomAttributesRv; when null, no variant-level customization key is looked up.
     *
     * Variant used for the variant metafield lookup; while it is null, a variant_metafield box is
     * recorded but no lookup starts.
     *
     * When non-null, displayVariantPrice takes its prices from this variant instead of from
     * productData.
     *
     * Variant whose details fill the cart line's selected variant. It starts null, and addToCart
     * reads it in every path, the no-variant branch included, so it must be assigned before
     * addToCart runs. In the variant branch its variant id is also part of the match key.
     *
     * The chosen variant. A null value makes plus, minus and add-to-cart return without doing
     * anything.
     *
     * Selected variant. Buy-now does nothing while it is null, and createCartObject dereferences
     * it without a check, so it must be non-null there.
     *
     * Variant chosen by the last match. unavailableVariant sets it back to null, so later steps
     * treat an unavailable choice as having no variant.
     */
    VariantData compareVariant = null;
    /**
     * Entry for the most recent variant_metafield content box; a later box of the same kind
     * overwrites it.
     *
     * Passed unchanged to the presenter together with variantContentBox when variant metafields
     * are requested.
     */
    CustomProdTempData variantContentData = null;
    /**
     * Scratch list of the variant objects matching the tapped option; rebuilt at the start of
     * onOption and set to null at its end.
     */
    ArrayList<JSONObject> optionDataArrayList = new ArrayList<>();
    /**
     * Raw JSON of that same box, overwritten together with variantContentData.
     *
     * Holds the metafield namespace, key and content type keys; when null, no metafield request is
     * made.
     */
    JSONObject variantContentBox = null;
    /**
     * May be null; every notify call is guarded, so template entries are still mutated and show up
     * once an adapter is built over the same list.
     *
     * Adapter over the shared template list; it stays null until initCustomProdTempRv runs, and
     * initCustomAttributesRv checks for that.
     *
     * Adapter for the page's template entries. It may be null, so every notify call is guarded,
     * and the entries in Constants.customProdTempDataArrayList are still changed when it is null.
     *
     * Refreshed one cell at a time after quantity or wish-list changes. Every use is null-checked,
     * so the handlers still update state when no adapter is attached.
     *
     * Refreshed at the index of the type 6 or type 7 entry in the shared template list; while it
     * is null the refresh is skipped, but the shared data is still updated.
     *
     * May be null. Every notifyItemChanged call is guarded, so items still change in the list but
     * are not redrawn.
     *
     * Adapter over Constants.customProdTempDataArrayList; it may still be null when callbacks
     * arrive, so every use checks it first.
     */
    CustomProdTempAdapter customProdTempAdapter;
    /**
     * Custom attributes handed to the custom_addons entry; that block is added even when this list
     * is empty.
     *
     * Custom attribute choices for the product. addToCart rebuilds each attribute and each of its
     * option rows into new objects on the cart line, and uses this list's size to decide whether
     * addon_type is written.
     *
     * Add-on attributes checked in `onAddToCartButton`. An empty list passes validation.
     *
     * Live add-on attributes edited on this screen. createCartObject copies them field by field
     * into the cart entry.
     *
     * Attribute rows as shown, with chained children inserted right after the row that produced
     * them.
     */
    ArrayList<CustomAttributesData> customAttributesDataArrayList = new ArrayList<>();
    /**
     * Shallow snapshot of the list above; removal loops iterate this copy so they can remove from
     * the real list without a ConcurrentModificationException.
     */
    ArrayList<CustomAttributesData> customAttributesCloneList = new ArrayList<>();
    /**
     * True while the camera is moving. The continue button ignores clicks while this is set, so a
     * location cannot be confirmed before the address lookup for the final position has finished.
     */
    boolean isUserMapScrolling=false;
    /**
     * isSizeGuideAllow:
     * Gate for the size_guide block; while it stays false, size guide blocks are dropped.
     *
     * isPreOrder, isCallForPriceFound:
     * Both flags are copied unchanged into every type-2 price block by displayVariantPrice.
     */
    boolean isSizeGuideAllow = false, isPreOrder = false, isCallForPriceFound = false;
    /**
     * Handed to price blocks; methods that declare a local named settings shadow this field.
     *
     * Copy of the template's "settings" object, or an empty object when no product template is
     * loaded.
     */
    JSONObject settings = new JSONObject();
    //All Customizable data
    /**
     * Slider headers shared with the recently-viewed block; the block stores this same list
     * reference rather than a copy.
     */
    ArrayList<SliderHeader> sliderHeaderArrayList = new ArrayList<>();
    /**
     * The first image of the product, which is also the one marked selected.
     *
     * When non-null, its image URL is attached to the add-to-cart and buy-now entries; when null,
     * those entries carry no image.
     *
     * Last image whose id matched a variant's image id. It keeps its old value when no image
     * matches.
     */
    ImageData imageData;
    /**
     * The sort key is kept as the enum constant's name string, and the page size is kept as the
     * string "12", not as a number.
     */
    String sort_key =String.valueOf(Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT), products_to_display = "12", handle ="";
    /**
     * Shown by showLoadingDialog before loading; getProductDetail's success path closes it with
     * loadingDialog.dismiss() directly, while its error and failure paths call loadingDismiss.
     */
    Dialog loadingDialog;
    //Moves the map camera to the device location on every location update
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                // Coordinates are written to the shared Constants before the map check, so the
                // latest fix is kept even while googleMap is still null.
                Constants.latitude = location.getLatitude();
                Constants.longitude = location.getLongitude();
                if (googleMap != null) {
                    // moveCamera jumps without animation and sets zoom level 16 on every update,
                    // which replaces any zoom the user chose.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Provider and status changes are ignored; only location updates have an effect.
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    /**
     * Either passed to the constructor or filled in by getProductDetail from the query result; it
     * stays null until one of these happens.
     *
     * The product on display; initViews changes it directly by setting its favourite flag and
     * replacing an empty discount price.
     *
     * Product shown on this page; every template entry receives this same reference, and the title
     * falls back to its name.
     *
     * Product being shown. addToCart copies its product-level fields (ids, name, images, limits,
     * flags, media and collection lists) into the cart line. It also uses getProduct_id() as the
     * key that finds an existing line, and never writes back to this object.
     *
     * Product currently shown. createCartObject and the limit checks read its fields, so it must
     * be set before buy-now is used.
     *
     * Supplies the in-stock check in onOption through getVariantDataArrayList and the chosen
     * variant's option values through getSelectVariant, so it must be set before any option is
     * tapped.
     *
     * Product currently shown, replaced in onProductByHandle; cartAnimation and the list callbacks
     * use their own productData parameter and not this field.
     */
    ProductData productData;

    /**
     * The framework needs a public no-argument constructor to re-create a fragment; with it every
     * field keeps its default value.
     */
    public ProductPageTwoFragment() {
    }

    /**
     * The values are also kept in the arguments Bundle, which onCreateView reads back when the
     * system has re-created the fragment through the empty constructor.
     */
    public ProductPageTwoFragment(boolean isBackButton, ProductData productData, boolean isCart, String base_id, String handle) {
        this.productData = productData;
        this.isCart = isCart;
        this.base_id = base_id;
        this.isBackButton = isBackButton;
        this.handle = handle;
        Bundle arguments = new Bundle();
        arguments.putSerializable("productData", productData);
        arguments.putBoolean("isCart", isCart);
        arguments.putString("base_id", base_id);
        arguments.putBoolean("isBackButton", isBackButton);
        arguments.putString("handle", handle);
        setArguments(arguments);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement DrawerLocker; onDestroy calls unlockDrawer through
            // this reference, so it has to be set before the view exists.
            this.drawerLocker = (DrawerLocker) activity;
        } catch (final ClassCastException e) {
            // A failed cast is thrown again as a ClassCastException whose message includes the
            // activity, so the host stops right when it attaches.
            throw new ClassCastException(activity + " must implement MyInterface");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager attaches the returned root view
        // itself.
        detailBinding = FragmentProductPageTwoBinding.inflate(inflater, container, false);
        if (productData == null && getArguments() != null) {
            productData = (ProductData) getArguments().getSerializable("productData");
            isCart = getArguments().getBoolean("isCart");
            base_id = getArguments().getString("base_id");
            isBackButton = getArguments().getBoolean("isBackButton");
            handle = getArguments().getString("handle");
        }
        presenter = new ProductDetailPresenter(this);
        // Marks in shared state that the detail screen is showing.
        Constants.detailScreenTap = true;
        //Applying header settings
        try {
            // Without header settings the theme is skipped. A missing key throws JSONException
            // partway through, and every setter after that key is then skipped.
            if (Constants.app_header_appearance!= null) {
                detailBinding.detailHeader.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                detailBinding.itemName.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                detailBinding.backDetailIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
                detailBinding.searchViewIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
                detailBinding.cartIconIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_cart_icon_color")));
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Color.parseColor(Constants.app_header_appearance.getString("header_cart_count_background_color")));
                // A radius of _120sdp turns the cart count badge into a pill or circle; the
                // "square" corner style sets it back to 0.
                shape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._120sdp));
                if (Constants.app_corners_style.equals("square"))
                    shape.setCornerRadius(0f);
                detailBinding.cartQuantity.setBackground(shape);
                detailBinding.cartQuantity.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_cart_count_color")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The ready-data branch below closes this dialog right after initViews, and the ID branch
        // closes it in the query callback.
        showLoadingDialog();
        //Views initialization
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Decision trace: productData null with base_id set runs the query; productData
                // given with handle "" sets up right away; a non-empty handle always goes to the
                // presenter, even when productData was also given.
                if (productData == null && !base_id.isEmpty()) {
                    getProductDetail();
                } else {
                    if (handle.isEmpty()) {
                        getSizeGuideDetail();
                        initViews();
                        loadingDismiss();
                    } else {
                        presenter.getProductByHandle(handle);
                    }
                }
            }
        }, 500);
//Closing the side menu
        detailBinding.frameLayout.setOnTouchListener((v, event) -> {
            // Posts CloseMenu only while the sliding menu is open, so touches on the page close
            // the drawer first.
            if (Constants.slidingRootNav != null && Constants.slidingRootNav.isMenuOpened()) {
                Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                GlobalBus.getBus().post(closeMenu);
            }
            // Returning false lets the touch continue to the child views, so the page still
            // scrolls and takes taps.
            return false;
        });
        if (isBackButton) {
            // Both branches make the root focusable and request focus; without focus the key
            // listener would not receive the back key.
            detailBinding.getRoot().setFocusableInTouchMode(true);
            detailBinding.getRoot().requestFocus();
            detailBinding.getRoot().setOnKeyListener((v, keyCode, event) -> {
                //You can check back key pressed
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    // A viewPagerCount of 2 or 3 pops at once. Otherwise the wishlist setting is
                    // checked, but the "1" case, a JSON error and the fall-through all pop too, so
                    // every back release pops the stack and is consumed.
                    if (Constants.viewPagerCount == 2 || Constants.viewPagerCount == 3) {//Back button click
                        getFragmentManager().popBackStack();
                        return true;
                    } else {
                        try {
                            //wishlist
                            if (!Constants.app_json.isNull("side_bar_display_wish_list")) {
                                if (Constants.app_json.getString("side_bar_display_wish_list").equals("1")) {
                                    getFragmentManager().popBackStack();
                                    return true;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getFragmentManager().popBackStack();
                        return true;
                    }
                }
                // Only ACTION_UP is handled, so one press fires once; other keys and ACTION_DOWN
                // return false and pass on.
                return false;
            });
        } else {
            detailBinding.getRoot().setFocusableInTouchMode(true);
            detailBinding.getRoot().requestFocus();
            detailBinding.getRoot().setOnKeyListener((v, keyCode, event) -> {
                //You can check back key pressed
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Without a back button the back key is left to the activity's onBackPressed
                    // rather than to this fragment's stack.
                    getActivity().onBackPressed();
                    return true;
                }
                return false;
            });
        }
        try {
            // Runs after the header appearance theme, so when both settings exist these header
            // background and title colours win.
            if (Constants.app_colors != null && Constants.app_colors.has("header") && !Constants.app_colors.isNull("header")) {
                detailBinding.detailHeader.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                detailBinding.itemName.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return detailBinding.getRoot();
    }

    /**
     * Sets isSizeGuideAllow and the chart fields in a fixed order of precedence: a tag matching
     * the global disable tag, then a matching dynamic metafield with a value, then a tag matching
     * the default disable tag, then a non-empty default guide. Requires productData and
     * Constants.size_guides to be set; on a missing settings key the JSONException ends the method
     * and leaves the flag as it was.
     */
    private void getSizeGuideDetail() {
        try {
            if (productData.getTagDataArrayList().size() > 0) {
                for (String tag : productData.getTagDataArrayList()) {
                    // Example: tags ["sale","new"] with both_sizeguide_disable_tag "sale" disables
                    // the guide at once, before metafields are even checked.
                    if (Constants.size_guides.getString("both_sizeguide_disable_tag").equals(tag)) {
                        isSizeGuideAllow = false;
                        return;
                    }
                }
                for (MetaFieldData metaData : productData.getMetaFieldDataArrayList()) {
                    // Namespace and key must both match; a matching metafield with an empty value
                    // is skipped, and the default-guide steps then run.
                    if (Constants.size_guides.getString("dynamic_sizeguide_namespace").equals(metaData.getNamespace()) && Constants.size_guides.getString("dynamic_sizeguide_key").equals(metaData.getKey())) {//dynamic size chart found
                        if (!metaData.getValue().isEmpty()) {//dynamic size chart found with value
                            isSizeGuideAllow = true;
                            size_chart_page_id = metaData.getValue();
                            // The same value always becomes the page id; the display type chooses
                            // whether it is also stored as HTML content or as the chart value.
                            if (Constants.size_guides.getString("dynamic_sizeguide_display_type").equals("page_content")) {
                                size_chart_html = metaData.getValue();
                            } else {
                                sizeChart = metaData.getValue();
                            }
                            isSizeGuideAllow = true;
                            return;
                        }
                    }
                }
                // This tag check runs only after no dynamic chart was found, so a product with a
                // dynamic chart ignores the default disable tag.
                for (String tag : productData.getTagDataArrayList()) {
                    if (Constants.size_guides.getString("default_sizeguide_disable_tag").equals(tag)) {
                        isSizeGuideAllow = false;
                        return;
                    }
                }
                // An empty default guide setting turns the guide off; otherwise the default value
                // is stored the same way as a dynamic one, split by its own display type.
                if (!Constants.size_guides.getString("default_size_guide").isEmpty()) {
                    isSizeGuideAllow = true;
                    size_chart_page_id = Constants.size_guides.getString("default_size_guide");
                    if (Constants.size_guides.getString("default_sizeguide_display_type").equals("page_content")) {
                        size_chart_html = Constants.size_guides.getString("default_size_guide");
                    } else {
                        sizeChart = Constants.size_guides.getString("default_size_guide");
                    }
                } else {
                    isSizeGuideAllow = false;
                }
                return;
            }
            //Products without tags get no size guide
            isSizeGuideAllow = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a typed Storefront query for node base_id with product fields, metafields, media,
     * options and variants, runs it through ShopifyClient's graph client without blocking, and on
     * success stores the parsed product and builds the views.
     */
    private void getProductDetail() {
        // Default of 1024 px; "original" and "default" keep it, and any other setting is parsed as
        // a number, so "512" limits transformed images to 512 by 512.
        int product_card_image_resolution = 1024;
        try {
            if (Constants.product_card != null && !Constants.product_card.isNull("product_card_image_resolution") && !Constants.product_card.getString("product_card_image_resolution").isEmpty()) {
                String resolution = Constants.product_card.getString("product_card_image_resolution");
                if (!resolution.equals("original") && !resolution.equals("default")) {
                    product_card_image_resolution = Integer.parseInt(resolution);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<Storefront.HasMetafieldsIdentifier> metafieldsIdentifiers = new ArrayList<>();
        List<Storefront.HasMetafieldsIdentifier> variantIdentifiers = new ArrayList<>();
        // Product metafields are asked for by key in the "custom" namespace; the list is passed to
        // metafields below in a single request.
        metafieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("delivery_time").setNamespace("custom"));
        metafieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_max_limit").setNamespace("custom"));
        metafieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_min_limit").setNamespace("custom"));
        metafieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_customization").setNamespace("custom"));
        if (Constants.size_guides != null) {
            try {
                // Null size-guide settings become empty strings, so an identifier is always added
                // once size_guides exists, even with an empty key or namespace.
                String size_chart_namespace = Constants.size_guides.isNull("dynamic_sizeguide_namespace") ? "" : Constants.size_guides.getString("dynamic_sizeguide_namespace");
                String size_chart_key = Constants.size_guides.isNull("dynamic_sizeguide_key") ? "" : Constants.size_guides.getString("dynamic_sizeguide_key");
                metafieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier(size_chart_key).setNamespace(size_chart_namespace));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Variant-level identifiers are kept apart from product identifiers because they go into
        // each variant's own metafields selection.
        variantIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_max_limit").setNamespace("custom"));
        variantIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_min_limit").setNamespace("custom"));
        variantIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_customization").setNamespace("custom"));

        if (Constants.product_template != null) {
            try {
                if (!Constants.product_template.isNull("settings")) {
                    JSONObject settingsObject = Constants.product_template.getJSONObject("settings");
                    String call_for_price_namespace = settingsObject.isNull("call_for_price_namespace") ? "" : settingsObject.getString("call_for_price_namespace");
                    String call_for_price_key = settingsObject.isNull("call_for_price_key") ? "" : settingsObject.getString("call_for_price_key");
                    // The call-for-price identifier is read from the product template settings;
                    // null entries again become empty strings.
                    variantIdentifiers.add(new Storefront.HasMetafieldsIdentifier(call_for_price_key).setNamespace(call_for_price_namespace));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The lambdas below may capture only effectively final locals, so the resolution is copied
        // into one that is never changed.
        int finalProduct_card_image_resolution = product_card_image_resolution;
        Storefront.QueryRootQuery query = Storefront.query(Constants.directives, root -> {
            // node() looks the ID up across all types, and onProduct selects fields only when the
            // node is a Product.
            root.node(new ID(base_id), nodeRoot -> {
                nodeRoot.onProduct(product -> {
                    product.title()
                            .description()
                            .descriptionHtml()
                            .productType()
                            .tags()
                            .vendor()
                            .availableForSale()
                            .createdAt()
                            .handle()
                            .publishedAt()
                            .updatedAt()
                            .totalInventory()
                            .metafield("delivery_time", deliveryTimeArgs -> {
                                deliveryTimeArgs.namespace("custom");
                            }, dt -> {
                                dt.key();
                                dt.type();
                                dt.namespace();
                                dt.description();
                                dt.value();
                            })
                            .metafields(metafieldsIdentifiers, identifiers -> {
                                identifiers.key();
                                identifiers.type();
                                identifiers.namespace();
                                identifiers.description();
                                identifiers.value();
                            })
                            .collections(arg -> arg.first(250), collection -> {
                                collection.edges(edge -> {
                                    edge.node(collectionNode -> {
                                        collectionNode.title();
                                    });
                                });
                            })
                            .compareAtPriceRange(compareAtPriceRange -> {
                                compareAtPriceRange.maxVariantPrice(p -> p.amount());
                                compareAtPriceRange.minVariantPrice(p -> p.amount());
                            })
                            .priceRange(item -> {
                                item.maxVariantPrice(p -> p.amount());
                                item.minVariantPrice(p -> p.amount());
                            })
                            .images(imgs -> imgs.first(250), imgs -> {
                                imgs.edges(imageEdges -> {
                                    imageEdges.node(node -> {
                                        node.id();
                                        // The transformed URL is bounded in both width and height
                                        // by the chosen resolution, while src and originalSrc
                                        // return the image as uploaded.
                                        node.transformedSrc(args -> args
                                                .maxWidth(finalProduct_card_image_resolution)
                                                .maxHeight(finalProduct_card_image_resolution));
                                        node.src();
                                        node.originalSrc();
                                    });
                                });
                            })
                            .media(medias -> medias.first(250), mediaEdges -> {
                                mediaEdges.edges(edge -> {
                                    edge.node(mediaMode -> {
                                        // Only video media ask for fields, here their source URLs
                                        // and formats; other media types come back as empty nodes.
                                        mediaMode.onVideo(video -> {
                                            video.sources(mediaSource -> {
                                                mediaSource.url();
                                                mediaSource.format();
                                            });
                                        });
                                    });
                                });
                            }).options(options -> options.first(250), option -> {
                                option.name();
                                option.values();
                            })
                            .variants(args -> args.first(250), connection -> {
                                connection.edges(edge -> {
                                    edge.node(variant -> {
                                        variant.price(variantPrice -> variantPrice.amount());
                                        variant.compareAtPrice(compareAtPrice -> compareAtPrice.amount());
                                        variant.title();
                                        variant.availableForSale();
                                        variant.weight();
                                        variant.weightUnit();
                                        variant.sku();
                                        // Each variant's store availability carries pickup time,
                                        // stock and the store's address with latitude and
                                        // longitude, up to 250 stores per variant.
                                        variant.storeAvailability(arg -> arg.first(250), store -> {
                                            store.edges(edge1 -> {
                                                edge1.node(storeAvailability -> {
                                                    storeAvailability.available();
                                                    storeAvailability.pickUpTime();
                                                    storeAvailability.quantityAvailable();
                                                    storeAvailability.location(location -> {
                                                        location.address(loction -> {
                                                            loction.city();
                                                            loction.address1();
                                                            loction.address2();
                                                            loction.latitude();
                                                            loction.longitude();
                                                        });
                                                    });
                                                });
                                            });
                                        });
                                        variant.metafields(variantIdentifiers, identifiers -> {
                                            identifiers.key();
                                            identifiers.type();
                                            identifiers.namespace();
                                            identifiers.description();
                                            identifiers.value();
                                        });
                                        variant.quantityAvailable();
                                        variant.requiresShipping();
                                        variant.currentlyNotInStock();
                                        variant.selectedOptions(selectedOption -> {
                                            selectedOption.name();
                                            selectedOption.value();
                                        });
                                        variant.image(i -> {
                                            i.id();
                                            i.transformedSrc(args -> args
                                                    .maxWidth(finalProduct_card_image_resolution)
                                                    .maxHeight(finalProduct_card_image_resolution));
                                            i.src();
                                            i.url();
                                            i.originalSrc();
                                        });
                                    });
                                });
                            });
                });
            });
        });
        // enqueue returns at once; the callback runs later, so UI work is passed to runOnUiThread
        // below.
        ShopifyClient.getGraphClient().queryGraph(query).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.QueryRoot> queryResult = (GraphCallResult.Success<Storefront.QueryRoot>) result;
                // A response with GraphQL errors is only logged and the dialog closed; productData
                // stays unchanged and no views are built.
                if (queryResult.getResponse().getHasErrors()) {
                    Log.e("message", queryResult.getResponse().getFormattedErrorMessage());
                    loadingDismiss();
                } else {
                    loadingDialog.dismiss();
                    // A null node, such as an unknown ID, leaves productData null, and the UI step
                    // then shows the "Unavailable" dialog.
                    if (queryResult.getResponse().getData().getNode() != null) {
                        this.productData = Constants.parseSingleProduct((Storefront.Product) queryResult.getResponse().getData().getNode(), handle);

                    }
                    // The fragment may already be detached when the response arrives; then
                    // getActivity is null and nothing is shown.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            if (productData != null) {
                                getSizeGuideDetail();
                                initViews();
                            } else {
                                errorDialog("Unavailable", "This product is not available");
                            }
                        });
                    }
                }
            } else {
                // Any non-Success result is treated as a Failure; its error message is logged
                // after the dialog is closed.
                loadingDismiss();
                Log.e("Failed query", ((GraphCallResult.Failure) result).getError().getLocalizedMessage());
            }
            // The callback is a Kotlin function type, so it has to return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        //Register for bus events once
        if (!GlobalBus.getBus().isRegistered(this)) {
            // The isRegistered guard matters because EventBus throws when one subscriber is
            // registered twice, and onResume runs on every return to the page.
            GlobalBus.getBus().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlocks the drawer through the host reference saved in onAttach, then posts UnlockDrawer
        // and ParentUpdateView with empty strings so other subscribers can restore their state.
        drawerLocker.unlockDrawer();
        dummyFavourite = null;
        optionHeaderArrayList = null;
        Event.UnlockDrawer blankEvent = new Event.UnlockDrawer("");
        GlobalBus.getBus().post(blankEvent);
        Event.ParentUpdateView parentUpdateView = new Event.ParentUpdateView("");
        GlobalBus.getBus().post(parentUpdateView);
        // Sets the shared detail-screen flag to true again as the fragment goes away.
        Constants.detailScreenTap = true;
        stopLocationUpdates();
        if (GlobalBus.getBus().isRegistered(this)) {
            GlobalBus.getBus().unregister(this);
        }

    }

    /**
     * Finds the first template entry in the shared Constants list whose type is 0, flags its
     * player to close and refreshes only that row, passing the data as payload; the loop stops
     * after that first match.
     */
    @Subscribe
    public void getMessage(Event.VideoPlayerClose close) {
        for (int i = 0; i < Constants.customProdTempDataArrayList.size(); i++) {
            CustomProdTempData data = Constants.customProdTempDataArrayList.get(i);
            if (data.getType() == 0) {
                data.setClosePlayer(true);
                // The adapter exists only after initViews; before that the flag is still set on
                // the shared data, but no row is refreshed.
                if (customProdTempAdapter != null)
                    customProdTempAdapter.notifyItemChanged(i, data);
                break;
            }
        }
    }

    /**
     * A table-refresh event from the bus is handed to updateTableView.
     */
    @Subscribe
    public void getMessage(Event.HomeTableUpdate homeTableUpdate) {
        updateTableView();
    }

    /*
     * Keeps a product detail page in step with the shared cart, wishlist and custom template lists
     * held in Constants, reacting to events posted on GlobalBus. updateTableView works out the
     * quantity to show for the product or its selected variant, either from a matching cart line or
     * from a minimum quantity, and writes it into the template entries, notifying
     * customProdTempAdapter by position. The @Subscribe handlers refresh the favourite flag, the cart
     * badge, variant stock and price after a cart-creation response, and product entries inside slider
     * templates. The CartAPI handler posts UpdateAllCart, which this same class also handles. Most
     * handlers hop to the UI thread through getActivity(), so they rely on the fragment being
     * attached.
     */
    private void updateTableView() {
        // Returns early when detached, because the whole update is posted through the activity's
        // UI thread.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            boolean isCartFindStatus = false;
            // Variant products match a cart line on both product id and variant id; non-variant
            // products match on product id only.
            if (productData.isVariantAvailable()) {
                if (compareVariant != null) {
                    for (CartData cartData : Constants.getCartDataArrayList()) {
                        if (cartData.getProduct_id().equals(productData.getProduct_id())) {
                            if (cartData.getSelectVariant().getVariantId().equals(compareVariant.getVariantId())) {
                                // A cart line's quantity takes precedence over any minimum limit.
                                quantity = cartData.getProductQuantity();
                                isCartFindStatus = true;
                                break;
                            }
                        }
                    }
                }
                // With no cart match the quantity falls back to 1, then the product minimum, then
                // the variant minimum; for example, product "2" and variant "3" give 3, and both
                // empty give 1.
                if (!isCartFindStatus) {
                    quantity = 1;
                    // Empty strings are skipped, but Integer.parseInt throws NumberFormatException
                    // on any other non-numeric text.
                    if (!productData.getMinimumLimitedQty().isEmpty()) {
                        quantity = Integer.parseInt(productData.getMinimumLimitedQty());
                    }
                    if (compareVariant != null) {
                        if (!compareVariant.getMinimumLimitedQty().isEmpty()) {
                            quantity = Integer.parseInt(compareVariant.getMinimumLimitedQty());
                        }
                    }
                    // The counter is the entry's index in Constants.customProdTempDataArrayList
                    // and is passed as the adapter position, so list order must match adapter
                    // order; it advances for every entry, not only matched ones.
                    int customProdTempDataCount = 0;
                    for (CustomProdTempData customProdTempData : Constants.customProdTempDataArrayList) {
                        if (customProdTempData.getType() == 8) {
                            customProdTempData.setAvailable(true);
                            customProdTempData.setQuantity("" + quantity);
                            if (customProdTempAdapter != null) {
                                customProdTempAdapter.notifyItemChanged(customProdTempDataCount, customProdTempData);
                            }
                        } else if (customProdTempData.getType() == 9 || customProdTempData.getType() == 15) {
                            customProdTempData.setAvailable(true);
                            customProdTempData.setCartStatus("");
                            customProdTempData.setAddCartBtnName("ADD TO CART");
                            if (customProdTempAdapter != null) {
                                customProdTempAdapter.notifyItemChanged(customProdTempDataCount, customProdTempData);
                            }
                        }
                        customProdTempDataCount++;
                    }
                } else {
                    // When a cart line was found, only type 8 quantities are rewritten; button
                    // entries keep their current state.
                    int customProdTempDataCount = 0;
                    for (CustomProdTempData customProdTempData : Constants.customProdTempDataArrayList) {
                        if (customProdTempData.getType() == 8) {
                            customProdTempData.setAvailable(true);
                            customProdTempData.setQuantity("" + quantity);
                            if (customProdTempAdapter != null) {
                                customProdTempAdapter.notifyItemChanged(customProdTempDataCount, customProdTempData);
                            }
                        }
                        customProdTempDataCount++;
                    }
                }
            } else {
                // No quantity is taken here; quantity keeps whatever value it already held.
                for (CartData cartData : Constants.getCartDataArrayList()) {
                    if (cartData.getProduct_id().equals(productData.getProduct_id())) {
                        isCartFindStatus = true;
                        break;
                    }
                }
            }
            // product-level update, run for variant and non-variant products alike
            if (!isCartFindStatus) {
                // This pass recomputes quantity from the product minimum, then, for variant
                // products, the selected variant's minimum.
                quantity = 1;
                if (!productData.getMinimumLimitedQty().isEmpty()) {
                    quantity = Integer.parseInt(productData.getMinimumLimitedQty());
                }
                if (productData.isVariantAvailable() && compareVariant != null && !compareVariant.getMinimumLimitedQty().isEmpty()) {
                    quantity = Integer.parseInt(compareVariant.getMinimumLimitedQty());
                }
                int customProdTempDataCount = 0;
                for (CustomProdTempData customProdTempData : Constants.customProdTempDataArrayList) {
                    if (customProdTempData.getType() == 8) {
                        customProdTempData.setAvailable(true);
                        customProdTempData.setQuantity("" + quantity);
                        if (customProdTempAdapter != null) {
                            customProdTempAdapter.notifyItemChanged(customProdTempDataCount, customProdTempData);
                        }
                    } else if (customProdTempData.getType() == 9 || customProdTempData.getType() == 15) {
                        customProdTempData.setAvailable(true);
                        customProdTempData.setCartStatus("");
                        customProdTempData.setAddCartBtnName("ADD TO CART");
                        if (customProdTempAdapter != null) {
                            customProdTempAdapter.notifyItemChanged(customProdTempDataCount, customProdTempData);
                        }
                    }
                    customProdTempDataCount++;
                }
            } else {
                // The quantity set earlier, from the cart line or the previous value, is written
                // into type 8 entries again.
                int customProdTempDataCount = 0;
                for (CustomProdTempData customProdTempData : Constants.customProdTempDataArrayList) {
                    if (customProdTempData.getType() == 8) {
                        customProdTempData.setAvailable(true);
                        customProdTempData.setQuantity("" + quantity);
                        if (customProdTempAdapter != null) {
                            customProdTempAdapter.notifyItemChanged(customProdTempDataCount, customProdTempData);
                        }
                    }
                    customProdTempDataCount++;
                }
            }
            // Runs on the UI thread after every branch, so the loading indicator is dismissed
            // whether or not a cart line was found.
            loadingDismiss();
        });
    }

    /**
     * Sets the favourite flag by product id membership in the favourites list; an empty list gives
     * false. Only the flag changes, so there is no UI thread hop.
     */
    @Subscribe
    public void getMessage(Event.WishListUpdate object) {
        if (Constants.getFavouriteDataArrayList().size() > 0) {
            boolean isFind = false;
            for (ProductData data : Constants.getFavouriteDataArrayList()) {
                if (data.getProduct_id().equals(productData.getProduct_id())) {
                    isFind = true;
                    break;
                }
            }
            productData.setFavourite(isFind);
        } else {
            productData.setFavourite(false);
        }
    }

    /**
     * The badge shows the total product count and is hidden when that count is zero.
     */
    @Subscribe
    public void getMessage(Event.CartUpdate object) {
        if (isCartEnabled) {
            if (Constants.getAllProductCount() > 0) {
                detailBinding.cartQuantity.setVisibility(View.VISIBLE);
                detailBinding.cartQuantity.setText(Constants.getAllProductCount() + "");
            } else {
                detailBinding.cartQuantity.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same badge logic as the CartUpdate handler, triggered by a different event.
     */
    @Subscribe
    public void getMessage(Event.CartCountUpdate object) {
        if (isCartEnabled) {
            if (Constants.getAllProductCount() > 0) {
                detailBinding.cartQuantity.setVisibility(View.VISIBLE);
                detailBinding.cartQuantity.setText(Constants.getAllProductCount() + "");
            } else {
                detailBinding.cartQuantity.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only a createCartApiResponse aimed at the product_detail screen is handled; any other status
     * or screen is ignored.
     */
    @Subscribe
    public void getMessage(Event.CartAPI object) {
        getActivity().runOnUiThread(() -> {
            if (object.getEventStatus().equals("createCartApiResponse") && object.getEventScreen().equals("product_detail")) {
                // Starts as an empty VariantData and is replaced by the first response variant
                // whose id matches one of the product's variants.
                VariantData varianCartData = new VariantData();
                boolean isVariantFound = false;
                // The nested loops stop at the first id match, copying cart line id, stock and
                // price fields from the response into the product's own variant.
                for (VariantData data1 : object.getVariantDataArrayList()) {
                    for (VariantData data : productData.getVariantDataArrayList()) {
                        if (data1.getVariantId().equals(data.getVariantId())) {
                            data.setCart_line_id(data1.getCart_line_id());
                            data.setAvailableForSale(data1.getAvailableForSale());
                            data.setQuantityAvailable(data1.getQuantityAvailable());
                            data.setCurrentlyNotInStock(data1.getCurrentlyNotInStock());
                            data.setPrice(data1.getPrice());
                            data.setCompareAtPrice(data1.getCompareAtPrice());
                            varianCartData = data1;
                            // When the matched variant is the selected one, compareVariant is
                            // pointed at the product's updated instance so later reads see the new
                            // stock and price.
                            if (compareVariant.getVariantId().equals(data.getVariantId())) {
                                compareVariant = data;
                            }
                            isVariantFound = true;
                            break;
                        }
                    }
                    if (isVariantFound) {
                        break;
                    }
                }
                // Needs availableForSale equal to the string "true" and a positive stock; for
                // example, a requested quantity of 5 against "3" available calls showMaximumLimit,
                // while 3 adds to cart and posts UpdateAllCart.
                if (varianCartData.getAvailableForSale().equals("true") && Integer.parseInt(varianCartData.getQuantityAvailable()) > 0) {
                    if (object.getCartData().getProductQuantity() <= Integer.parseInt(varianCartData.getQuantityAvailable())) {
                        addToCart(varianCartData, object.getCurrentBtn());
                        // Carries the cart line, the matched variant and the product so slider
                        // entries elsewhere can be refreshed; this class receives it in the
                        // UpdateAllCart handler.
                        Event.UpdateAllCart event = new Event.UpdateAllCart("update");
                        event.setCartData(object.getCartData());
                        event.setVariantData(varianCartData);
                        event.setProductData(productData);
                        GlobalBus.getBus().post(event);
                    } else {
                        showMaximumLimit();
                    }

                } else {
                    // When unavailable or out of stock, the variant is matched again and its price
                    // redisplayed instead of adding to cart.
                    getMatchVariant();
                    displayVariantPrice();
                }

            }
        });
    }

    /**
     * For status "update", scans template entries of type 11 and, inside their slider headers, a
     * type 51 header for the product whose id matches the event's cart line.
     */
    @Subscribe
    public void getMessage(Event.UpdateAllCart object) {
        getActivity().runOnUiThread(() -> {
            if (object.getStatus().equals("update")) {
                int customTempCount = 0;
                for (CustomProdTempData tempData : Constants.customProdTempDataArrayList) {
                    if (tempData.getType() == 11) {
                        //slider adapter data
                        for (int i = 0; i < tempData.getSliderHeaderArrayList().size(); i++) {
                            SliderHeader sliderHeader = tempData.getSliderHeaderArrayList().get(i);
                            if (sliderHeader.getType() == 51) {
                                //update data
                                for (ProductData data : sliderHeader.getSliderDataArrayList()) {
                                    if (data.getProduct_id().equals(object.getCartData().getProduct_id())) {
                                        boolean isVariantFound = false;
                                        // Outer loop over the event product's variants, inner loop
                                        // over the slider product's variants; the first id match
                                        // copies stock and price fields and then sets the
                                        // product-level fields from that variant.
                                        for (VariantData variantData : object.getProductData().getVariantDataArrayList()) {
                                            for (VariantData variantData1 : data.getVariantDataArrayList()) {
                                                if (variantData.getVariantId().equals(variantData1.getVariantId())) {
                                                    variantData1.setCart_line_id(variantData.getCart_line_id());
                                                    variantData1.setAvailableForSale(variantData.getAvailableForSale());
                                                    variantData1.setQuantityAvailable(variantData.getQuantityAvailable());
                                                    variantData1.setCurrentlyNotInStock(variantData.getCurrentlyNotInStock());
                                                    variantData1.setPrice(variantData.getPrice());
                                                    variantData1.setCompareAtPrice(variantData.getCompareAtPrice());
                                                    isVariantFound = true;
                                                    break;
                                                }
                                            }

                                            if (isVariantFound) {
                                                data.setCart_line_id(variantData.getCart_line_id());
                                                data.setOriginalPrice(variantData.getPrice());
                                                data.setDiscountPrice(variantData.getCompareAtPrice());
                                                // Discount is set only when compareAtPrice is below
                                                // price, for example "8.0" against "10.0"; it is
                                                // never cleared here, and Float.parseFloat throws on
                                                // non-numeric text.
                                                if (Float.parseFloat(variantData.getCompareAtPrice()) < Float.parseFloat(variantData.getPrice())) {
                                                    data.setDiscount(true);
                                                }

                                                data.setAvailableForSale(variantData.getAvailableForSale());
                                                break;
                                            }
                                        }
                                        // Stops after the first product with a matching id.
                                        break;
                                    }
                                }
                                // only the first product slider is looked at
                                break;
                            }
                        }
                        // Notifies with the type 11 entry's index even when nothing inside it
                        // matched.
                        if (customProdTempAdapter != null) {
                            customProdTempAdapter.notifyItemChanged(customTempCount, tempData);
                        }
                    }
                    // Counts every entry so the index stays aligned with the adapter position.
                    customTempCount++;
                }

            }
        });
    }

    /*
     * Builds the second product-detail page from a ProductData and keeps the option, variant and
     * add-on state that the page's lists show. initViews runs in a fixed order. It sets the favourite
     * flag, selects and preloads the images, reads the quantity and wires the clicks. It copies the
     * option headers and turns in-stock variants into name-to-value maps. Unless the page is in cart
     * mode, it cascades availability and default selections from each option header to the next. It
     * then fills the shared template list, prices, tables and related lists, and logs view events.
     * initCustomAttributesRv picks a customization key from the variant or the product, builds or
     * reuses the add-on fields, restores saved choices, and pushes them into the matching template
     * row.
     */
    private void initViews() {
        // ArrayList.clone copies the list but not the ProductData objects inside it.
        dummyFavourite = (ArrayList<ProductData>) Constants.getFavouriteDataArrayList().clone();

        // Favourite status is found by matching product ids; an empty favourites list means the
        // product is not a favourite.
        if (Constants.getFavouriteDataArrayList().size() > 0) {
            boolean isFavourite = false;
            for (ProductData favProductData : Constants.getFavouriteDataArrayList()) {
                if (favProductData.getProduct_id().equals(productData.getProduct_id())) {
                    isFavourite = true;
                    break;
                }
            }

            productData.setFavourite(isFavourite);
        } else {
            productData.setFavourite(false);
        }

        // A fresh list on every call keeps a repeated initViews from appending the images twice.
        imageDataArrayList = new ArrayList<>();
        imageDataArrayList.addAll(productData.getImageDataArrayList());

        if (imageDataArrayList.size() > 0) {
            int pos = 0;
            for (ImageData imageData : imageDataArrayList) {
                // Only the image at position 0 is marked selected and kept in the imageData field;
                // the selected flags of the others are left as they came.
                if (pos == 0) {
                    imageData.setSelected(true);
                    this.imageData = imageData;
                }

                // Preload every product image into the disk cache
                Glide.with(getActivity()).load(imageData.getImage_url()).diskCacheStrategy(DiskCacheStrategy.ALL).downloadOnly(1024, 1024);
                pos++;
            }
        }

        // An empty discount price becomes "0", so the product never keeps an empty discount
        // string.
        if (productData.getDiscountPrice().isEmpty()) {
            productData.setDiscountPrice("0");
        }

        // Integer.parseInt throws NumberFormatException when the quantity string is empty or not
        // numeric.
        quantity = Integer.parseInt(productData.getProductQuantity());


        // All five views report to this fragment as its View.OnClickListener.
        detailBinding.backDetailIv.setOnClickListener(this);
        detailBinding.blurView.setOnClickListener(this);
        detailBinding.searchViewIv.setOnClickListener(this);
        detailBinding.cartIconIv.setOnClickListener(this);
        detailBinding.cartQuantity.setOnClickListener(this);


        optionHeaderArrayList = new ArrayList<>();


        // Work on copies so the product's own option state stays untouched
        if (productData.getOptionHeaderArrayList().size() > 0) {
            for (OptionHeader optionHeader : productData.getOptionHeaderArrayList()) {
                // Only the header id, name, type and last selection are copied onto the new
                // header.
                OptionHeader newOh = new OptionHeader();
                newOh.setHeader_id(optionHeader.getHeader_id());
                newOh.setHeaderName(optionHeader.getHeaderName());
                newOh.setType(optionHeader.getType());
                newOh.setLastSelection(optionHeader.getLastSelection());
                newOh.optionDataArrayList = new ArrayList<>();

                for (OptionData optionData : optionHeader.getOptionDataArrayList()) {
                    OptionData newOptionData = new OptionData();
                    newOptionData.setId(optionData.getId());
                    newOptionData.setName(optionData.getName());
                    // Selected, available and sold flags start out as they are on the product; the
                    // cascade below then rewrites them.
                    newOptionData.setSelected(optionData.isSelected());
                    newOptionData.setAvailable(optionData.isAvailable());
                    newOptionData.setHeader_name(optionData.getHeader_name());
                    newOptionData.setSold(optionData.isSold());

                    newOh.optionDataArrayList.add(newOptionData);
                }

                optionHeaderArrayList.add(newOh);
            }
        }


        // Option name -> value map for each variant that is in stock
        variants = new ArrayList<>();

        // A variant counts as in stock only when its parsed available quantity is above zero;
        // variants at zero or below get no map.
        for (VariantData variantData : productData.getVariantDataArrayList()) {
            if (Integer.parseInt(variantData.getQuantityAvailable()) > 0) {
                JSONObject jsonObject = new JSONObject();

                for (SelectOptions selectOptions : variantData.getSelectOptionsArrayList()) {
                    try {
                        // JSONObject.put replaces an earlier value, so if a variant repeats an
                        // option name, the last value wins.
                        jsonObject.put(selectOptions.getName(), selectOptions.getValue());
                    } catch (Exception e) {
                    }
                }

                variants.add(jsonObject);
            }
        }


        // In cart mode the copied flags are shown unchanged, and no default option is chosen here.
        if (!isCart) {

            // Each header index i first gathers the in-stock variant maps that carry one of its
            // option values, then rewrites the flags of the headers after it.
            for (int i = 0; i < optionHeaderArrayList.size(); i++) {
                OptionHeader optionHeader = optionHeaderArrayList.get(i);
                ArrayList<JSONObject> matchJsonArray = new ArrayList<>();

                for (OptionData optionData : optionHeader.getOptionDataArrayList()) {
                    try {

                        for (int j = 0; j < variants.size(); j++) {
                            JSONObject variant = variants.get(j);

                            // variant.get throws JSONException when the map lacks this header's
                            // name; the catch below logs it and moves on to the next option.
                            if (variant.get(optionHeader.getHeaderName()).equals(optionData.getName())) {
                                String lastSelection = getLastSelection(i);

                                // With no last selection, every variant carrying this option value
                                // is collected.
                                if (lastSelection.isEmpty()) {
                                    matchJsonArray.add(variant);
                                } else {

                                    // With a last selection, the variant is added once as soon as
                                    // any in-stock variant has that selection as one of its option
                                    // values; contains() stops repeats.
                                    for (VariantData variantData : productData.getVariantDataArrayList()) {
                                        if (Integer.parseInt(variantData.getQuantityAvailable()) > 0) {
                                            for (SelectOptions selectOptions : variantData.getSelectOptionsArrayList()) {
                                                if (lastSelection.equals(selectOptions.getValue())) {

                                                    if (!matchJsonArray.contains(variant)) {
                                                        matchJsonArray.add(variant);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }


                    } catch (Exception e) {
                        Log.e("Exception", e.getMessage());
                    }
                }


                // Every header except the last is paired with the one before it, moving forward
                // from i+1, so each choice limits the headers that follow.
                if (i != optionHeaderArrayList.size() - 1) {
                    // Mark the following header's options available only if they combine with the previous selection
                    for (int k = i + 1; k < optionHeaderArrayList.size(); k++) {
                        OptionHeader current = optionHeaderArrayList.get(k);
                        OptionHeader previous = optionHeaderArrayList.get(k - 1);

                        // Resetting the check lets exactly one option of the previous header be
                        // selected again in the loop below.
                        previous.setSelectionCheck(0);

                        // Each option of the previous header is cleared, then re-selected only if
                        // it is the first still-available option found in an in-stock variant.
                        for (OptionData previousOption : previous.getOptionDataArrayList()) {
                            previousOption.setSelected(false);

                            skipForLoop:
                            for (VariantData variantData : productData.getVariantDataArrayList()) {

                                if (Integer.parseInt(variantData.getQuantityAvailable()) > 0) {
                                    for (SelectOptions selectOptions : variantData.getSelectOptionsArrayList()) {
                                        // selectionCheck == 0 means no option of this header has
                                        // been picked yet; once set to 1, later options stay
                                        // unselected.
                                        if (previous.getHeaderName().equals(selectOptions.getName()) &&
                                                previousOption.getName().equals(selectOptions.getValue()) &&
                                                previous.getSelectionCheck() == 0 && previousOption.isAvailable()) {

                                            previousOption.setSelected(true);
                                            previous.setLastSelection(previousOption.getName());
                                            previous.setSelectionCheck(1);
                                            // The labelled break leaves the variant loop as soon
                                            // as this option has been chosen.
                                            break skipForLoop;
                                        }
                                    }
                                }
                            }

                            // Records whether this previous option appears with any option of the
                            // current header in a collected variant; if not, the previous option
                            // is marked sold.
                            boolean containInStock = false;

                            // Every option of the current header starts unselected, unavailable
                            // and sold, and becomes available only when a collected variant backs
                            // it.
                            for (OptionData optionData : optionHeaderArrayList.get(k).getOptionDataArrayList()) {
                                current.setSelectionCheck(0);
                                optionData.setSelected(false);
                                optionData.setAvailable(false);
                                optionData.setSold(true);

                                for (JSONObject matchJson : matchJsonArray) {
                                    try {

                                        // Example: previous header Size with last selection "M",
                                        // and collected maps {Size:M,Color:Red} and
                                        // {Size:L,Color:Blue}. Red becomes available, while Blue
                                        // stays sold.
                                        if (optionData.getName().equals(matchJson.get(optionData.getHeader_name()).toString()) && previous.getLastSelection().equals(matchJson.get(previous.getHeaderName()).toString())) {
                                            optionData.setAvailable(true);
                                            optionData.setSold(false);
                                        } else {
                                            OptionData current1 = optionHeaderArrayList.get(k).getOptionDataArrayList().get(0);
                                        }

                                        if (optionData.getName().equals(matchJson.get(optionData.getHeader_name()).toString()) && previousOption.getName().equals(matchJson.get(previous.getHeaderName()).toString())) {
                                            containInStock = true;
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                            if (!containInStock) {
                                previousOption.setSold(true);
                            }


                            // After availability is known, the first available option of the
                            // current header that an in-stock variant carries becomes its
                            // selection and last selection.
                            for (OptionData optionData : optionHeaderArrayList.get(k).getOptionDataArrayList()) {

                                for (VariantData variantData : productData.getVariantDataArrayList()) {
                                    if (Integer.parseInt(variantData.getQuantityAvailable()) > 0) {

                                        for (SelectOptions selectOptions : variantData.getSelectOptionsArrayList()) {
                                            if (current.getHeaderName().equals(selectOptions.getName())) {

                                                if (optionData.getName().equals(selectOptions.getValue()) && current.getSelectionCheck() == 0 && optionData.isAvailable()) {
                                                    optionData.setSelected(true);
                                                    current.setLastSelection(optionData.getName());
                                                    current.setSelectionCheck(1);
                                                    // This break only leaves the option loop of one
                                                    // variant; selectionCheck == 1 stops any further
                                                    // option from being selected.
                                                    break;
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                } else {
                    // The last header has no next header to cascade into. Its options are cleared,
                    // and the first available option found in an in-stock variant is chosen.
                    for (OptionData optionData : optionHeader.getOptionDataArrayList()) {
                        optionData.setSelected(false);

                        // If an earlier pass already set this header's check to 1, its options are
                        // only cleared here, and the fallback below picks one.
                        if (optionHeader.getSelectionCheck() == 0) {

                            skipForLoop:
                            for (VariantData variantData : productData.getVariantDataArrayList()) {

                                if (Integer.parseInt(variantData.getQuantityAvailable()) > 0) {
                                    for (SelectOptions selectOptions : variantData.getSelectOptionsArrayList()) {
                                        if (optionHeader.getHeaderName().equals(selectOptions.getName()) &&
                                                optionData.getName().equals(selectOptions.getValue()) &&
                                                optionData.isAvailable()) {

                                            optionData.setSelected(true);
                                            optionHeader.setLastSelection(optionData.getName());
                                            optionHeader.setSelectionCheck(1);
                                            break skipForLoop;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // With a single header, availability is read straight from the variant whose title
                // equals the option name. Example: a variant titled "Red" with quantity 0 makes
                // the option "Red" sold.
                if (optionHeaderArrayList.size() == 1) {
                    for (VariantData variantData : productData.getVariantDataArrayList()) {

                        for (OptionData optionData : optionHeaderArrayList.get(0).getOptionDataArrayList()) {
                            if (optionData.getName().equals(variantData.getTitle())) {
                                if (Integer.parseInt(variantData.getQuantityAvailable()) > 0) {
                                    optionData.setAvailable(true);
                                    optionData.setSold(false);
                                } else {
                                    optionData.setAvailable(false);
                                    optionData.setSold(true);
                                }
                                // Only the first option whose name matches the variant title is
                                // updated for that variant.
                                break;
                            }
                        }

                    }
                }

                // Without a selection, fall back to the first available option
                boolean showSelected = true;
                // Any selected option suppresses the fallback below.
                for (OptionData optionData : optionHeader.getOptionDataArrayList()) {
                    if (optionData.isSelected()) {
                        showSelected = false;
                        break;
                    }
                }

                if (showSelected) {
                    for (OptionData optionData : optionHeader.getOptionDataArrayList()) {
                        // If no option is available, the header is left without a selection; the
                        // fallback sets the last selection but not selectionCheck.
                        if (optionData.isAvailable()) {
                            optionData.setSelected(true);
                            optionHeader.setLastSelection(optionData.getName());
                            break;
                        }
                    }

                }
            }
        }


        // A fresh shared template list is created before getDataFromJson runs, and
        // initCustomProdTempRv then gives that same list to the adapter.
        Constants.customProdTempDataArrayList = new ArrayList<>();
        getDataFromJson("product", Constants.app_json);
        initCustomProdTempRv();

        // getMatchVariant runs before initCustomAttributesRv, which reads compareVariant, and
        // initCustomAttributesRv runs after the adapter exists, so its row update reaches the
        // screen.
        getMatchVariant();
        displayVariantPrice();
        initDummyTable();
        initRelatedProductRv();
        checkRecentlyViewedProducts();
        initCustomAttributesRv();

        // Event logging is wrapped so that a failure, such as an unparseable original price, does
        // not stop setTotalPrice from running.
        try {

            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());

            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, productData.getProduct_name());
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productData.getProduct_id());
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, Constants.price_currency);

            // Double.parseDouble throws on an empty or non-numeric original price; the catch below
            // handles it.
            logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, Double.parseDouble(productData.getOriginalPrice()), parameters);


            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, productData.getProduct_id());
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, productData.getProduct_name());
            params.putString(FirebaseAnalytics.Param.CURRENCY, Constants.price_currency);
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Product Detail Screen");

            BaseApp.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The total price is set last, after variant, price and add-on state are all in place.
        setTotalPrice();
    }

    /**
     * Lays the shared template list out vertically; the fragment passes itself for every listener
     * parameter of the adapter.
     */
    private void initCustomProdTempRv() {
        detailBinding.customProdTempRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        customProdTempAdapter = new CustomProdTempAdapter(getActivity(), Constants.customProdTempDataArrayList, this, this, this, this, this, this);
        detailBinding.customProdTempRv.setAdapter(customProdTempAdapter);

        customProdTempAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the add-on field list for the current variant and product, restores saved values,
     * then gives the list to the template row.
     */
    private void initCustomAttributesRv() {
        customAttributesDataArrayList = new ArrayList<>();
        // A variant-level customization key takes precedence over the product-level one
        String tech_andaz_variant_customization = "";
        // The variant key is read only when a compare variant exists and is flagged as customized;
        // the first metafield with this key in the "custom" namespace wins.
        if (compareVariant != null && compareVariant.isCustomizedAttribute()) {
            for (MetaFieldData metaFieldData : compareVariant.getMetaFieldDataArrayList()) {
                if (metaFieldData.getKey().equals("tech_andaz_variant_customization") && metaFieldData.getNamespace().equals("custom")) {
                    tech_andaz_variant_customization = metaFieldData.getValue();
                    break;
                }
            }
        }

        // Starting from the variant key means the product metafield is consulted only when no
        // variant key was found.
        String tech_andaz_product_customization = tech_andaz_variant_customization;
        if (tech_andaz_variant_customization.isEmpty() && productData.isCustomizedAttribute()) {
            for (MetaFieldData metaFieldData : productData.getMetaFieldDataArrayList()) {
                if (metaFieldData.getKey().equals("tech_andaz_product_customization") && metaFieldData.getNamespace().equals("custom")) {
                    tech_andaz_product_customization = metaFieldData.getValue();
                    break;
                }
            }
        }

        // Both are reset on every call, so a previous match cannot carry over.
        isCustomizedKeyMatch = false;
        addon_type = "";

        // In cart mode with the compare variant equal to the product's selected variant, the saved
        // list and add-on type are reused as is. isCustomizedKeyMatch stays false, so the restore
        // step below is skipped.
        if (isCart && compareVariant != null && compareVariant.getVariantId().equals(productData.getSelectVariant().getVariantId())) {
            customAttributesDataArrayList = productData.getCustomAttributesDataArrayList();
            addon_type = productData.getAddon_type();
        } else {
            try {

                // When Constants.addons_fields is null, the list stays empty and nothing is
                // matched.
                if (Constants.addons_fields != null) {
                    JSONObject jsonObject = Constants.addons_fields;

                    JSONObject addonJson = null;
                    Iterator<String> keys = jsonObject.keys();

                    // Entries are scanned in key order, and the first whose metafield_value equals
                    // the resolved key is used; entries with a null metafield_value are skipped.
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // getJSONObject throws JSONException when the value is not an object; the
                        // catch at the end of this block abandons the whole parse.
                        addonJson = jsonObject.getJSONObject(key);

                        if (!addonJson.isNull("metafield_value")) {
                            if (tech_andaz_product_customization.equals(addonJson.getString("metafield_value"))) {
                                isCustomizedKeyMatch = true;
                                addon_type = addonJson.getString("addon_type");
                                break;
                            }
                        }
                    }


                    // addonJson still holds the matching entry here, because the scan broke out as
                    // soon as it found it.
                    if (isCustomizedKeyMatch) {
                        if (addonJson != null && !addonJson.isNull("addons")) {
                            JSONArray addonArray = addonJson.getJSONArray("addons");

                            for (int i = 0; i < addonArray.length(); i++) {
                                JSONObject jsonObject1 = addonArray.getJSONObject(i);

                                CustomAttributesData customAttributesData = new CustomAttributesData();
                                // Both ids are new random five-character strings each time this
                                // list is built.
                                customAttributesData.setId(Constants.getRandomString(5));
                                customAttributesData.setAddon_type(addon_type);
                                customAttributesData.setCustom_id(Constants.getRandomString(5));
                                customAttributesData.setAttribute_label(jsonObject1.getString("label"));
                                customAttributesData.setType(jsonObject1.getString("type"));
                                customAttributesData.setAttribute(jsonObject1.getString("attribute"));
                                customAttributesData.setAttribute_field_type(jsonObject1.getString("type"));

                                // Optional settings that are absent or JSON null keep the defaults
                                // of CustomAttributesData.
                                if (!jsonObject1.isNull("is_required")) {
                                    customAttributesData.setIs_required(jsonObject1.getString("is_required"));
                                }

                                if (!jsonObject1.isNull("min_selection")) {
                                    customAttributesData.setMin_selection(jsonObject1.getString("min_selection"));
                                }

                                if (!jsonObject1.isNull("max_selection")) {
                                    customAttributesData.setMax_selection(jsonObject1.getString("max_selection"));
                                }

                                if (!jsonObject1.isNull("multi_select")) {
                                    customAttributesData.setMulti_select(jsonObject1.getString("multi_select"));
                                }

                                if (!jsonObject1.isNull("options")) {
                                    customAttributesData.attributesOptionDataArrayList = new ArrayList<>();

                                    JSONArray optionsJson = jsonObject1.getJSONArray("options");

                                    for (int j = 0; j < optionsJson.length(); j++) {
                                        AttributesOptionData attributesOptionData = new AttributesOptionData();
                                        // An option's id is its index in the options array, for
                                        // example "0", "1", "2".
                                        attributesOptionData.setId(String.valueOf(j));
                                        attributesOptionData.setLabel(optionsJson.getJSONObject(j).getString("label"));

                                        if (!optionsJson.getJSONObject(j).isNull("chained")) {
                                            attributesOptionData.setChained(optionsJson.getJSONObject(j).getString("chained"));
                                        }

                                        if (!optionsJson.getJSONObject(j).isNull("additional_charge")) {
                                            // JSONObject.getInt also accepts a numeric string, and
                                            // throws JSONException on any other value.
                                            attributesOptionData.setAdditional_charge(optionsJson.getJSONObject(j).getInt("additional_charge"));
                                        }

                                        customAttributesData.attributesOptionDataArrayList.add(attributesOptionData);
                                    }
                                }

                                // Field type picks the cell layout: "number" and "text" use cell
                                // type 0, "radio" uses 1 and "radio_card" uses 2; any other type
                                // keeps the default cell type.
                                if (jsonObject1.getString("type").equals("number")) {
                                    customAttributesData.setCell_type(0);

                                    // Only number fields read the min, max and decimal_allowed
                                    // limits.
                                    if (!jsonObject1.isNull("min")) {
                                        customAttributesData.setMin_allowed_number(jsonObject1.getString("min"));
                                    }

                                    if (!jsonObject1.isNull("max")) {
                                        customAttributesData.setMax_allowed_number(jsonObject1.getString("max"));
                                    }

                                    if (!jsonObject1.isNull("decimal_allowed")) {
                                        customAttributesData.setDecimal_allowed(jsonObject1.getString("decimal_allowed"));
                                    }


                                } else if (jsonObject1.getString("type").equals("text")) {
                                    customAttributesData.setCell_type(0);
                                } else if (jsonObject1.getString("type").equals("radio")) {
                                    customAttributesData.setCell_type(1);
                                } else if (jsonObject1.getString("type").equals("radio_card")) {
                                    customAttributesData.setCell_type(2);
                                }


                                customAttributesDataArrayList.add(customAttributesData);

                            }

                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Restore previously saved values and selections
        if (isCustomizedKeyMatch && customAttributesDataArrayList.size() > 0) {
            for (CustomAttributesData customAttributesData : customAttributesDataArrayList) {

                if (isCart) {
                    // In cart mode, saved values come from the selected variant when the compare
                    // variant is that same variant, and from the product otherwise. A saved entry
                    // applies only when its id equals the field's id.
                    if (compareVariant.getVariantId().equals(productData.getSelectVariant().getVariantId())) {

                        for (CustomAttributesData savedCustomAttributes : productData.getSelectVariant().getCustomAttributesDataArrayList()) {
                            if (customAttributesData.getId().equals(savedCustomAttributes.getId())) {
                                customAttributesData.setSavedValue(savedCustomAttributes.getSavedValue());
                                customAttributesData.setSelectionList(savedCustomAttributes.getSelectionList());
                                break;
                            }
                        }

                    } else {

                        for (CustomAttributesData savedCustomAttributes : productData.getCustomAttributesDataArrayList()) {
                            if (customAttributesData.getId().equals(savedCustomAttributes.getId())) {
                                customAttributesData.setSavedValue(savedCustomAttributes.getSavedValue());
                                customAttributesData.setSelectionList(savedCustomAttributes.getSelectionList());
                                break;
                            }
                        }

                    }
                } else {
                    // Outside cart mode, saved values always come from the product's own list.
                    for (CustomAttributesData savedCustomAttributes : productData.getCustomAttributesDataArrayList()) {
                        if (customAttributesData.getId().equals(savedCustomAttributes.getId())) {
                            customAttributesData.setSavedValue(savedCustomAttributes.getSavedValue());
                            customAttributesData.setSelectionList(savedCustomAttributes.getSelectionList());
                            break;
                        }
                    }
                }


                // Option flags are rebuilt from the restored data. With multi_select "1", an
                // option is selected when its label is in the selection list; otherwise only the
                // option whose label equals the saved value is selected.
                for (AttributesOptionData attributesOptionData : customAttributesData.getAttributesOptionDataArrayList()) {
                    attributesOptionData.setSelected(false);
                    if (customAttributesData.getMulti_select().equals("1")) {
                        for (String label : customAttributesData.getSelectionList()) {
                            if (attributesOptionData.getLabel().equals(label)) {
                                attributesOptionData.setSelected(true);
                                break;
                            }
                        }
                    } else {
                        if (attributesOptionData.getLabel().equals(customAttributesData.getSavedValue())) {
                            attributesOptionData.setSelected(true);
                        }
                    }
                }
            }
        }


        // Hand the attributes to the custom-attributes template row (type 7)
        int position = 0;
        // position counts the rows before the first row of this type, so notifyItemChanged
        // refreshes that row with itself as payload. If no such row exists, nothing is updated.
        for (CustomProdTempData customProdTempData : Constants.customProdTempDataArrayList) {
            if (customProdTempData.getType() == 7) {
                customProdTempData.setCustomAttributesDataArrayList(customAttributesDataArrayList);
                if (customProdTempAdapter != null) {
                    customProdTempAdapter.notifyItemChanged(position, customProdTempData);
                }
                break;
            }

            position = position + 1;
        }
    }

    /*
     * Builds the product detail page's header and its ordered list of template blocks from JSON
     * configuration. getDataFromJson reads one page's settings to show or hide the search and cart
     * icons, fill the cart badge and choose the title. When Constants.product_template holds a blocks
     * object, it then passes that object to generateProductTemplateBlocks. That method walks the
     * blocks, skips hidden ones, and turns each recognised block_type into a CustomProdTempData entry
     * with a numeric type and styling values, appending it to the shared static
     * Constants.customProdTempDataArrayList. Some content boxes are not appended here; they are handed
     * to the presenter along with their entry. The fragment fields (product, option headers,
     * attributes, quantity, image, compare variant, size-guide flag) are read at the moment blocks are
     * generated, so they must already hold their final values.
     *
     * One instance serves as the listener for clicks, the image pager, option items, map camera
     * events, products, slide headers, the detail MVP view and both template adapters, so all of those
     * callbacks arrive on this fragment.
     */
    /**
     * Applies one page's settings to the header, then builds the template blocks. pageName selects
     * an object under jsonPages.pages. A missing page or a missing required settings key throws
     * JSONException, which is only printed; because the template step sits in the same try, it is
     * skipped as well.
     */
    private void getDataFromJson(String pageName, JSONObject jsonPages) {
        try {
            JSONObject productDetails = jsonPages.getJSONObject("pages").getJSONObject(pageName);

            // A page whose settings are absent or null leaves the header views as they are but
            // still goes on to build the blocks.
            if (!productDetails.isNull("settings")) {
                JSONObject appSettings = productDetails.getJSONObject("settings");
                // Only the exact string "1" shows the icon; any other value hides it.
                if (appSettings.getString("display_search_icon").equals("1")) {
                    detailBinding.searchViewIv.setVisibility(View.VISIBLE);
                } else {
                    detailBinding.searchViewIv.setVisibility(View.GONE);
                }
                if (appSettings.getString("display_cart").equals("1")) {
                    detailBinding.cartQuantity.setVisibility(View.VISIBLE);
                    detailBinding.cartIconIv.setVisibility(View.VISIBLE);
                    isCartEnabled = true;
                    // The badge appears only for a positive count: three items shows "3", while
                    // zero hides the badge and keeps the cart icon visible.
                    if (Constants.getAllProductCount() > 0) {
                        detailBinding.cartQuantity.setVisibility(View.VISIBLE);
                        detailBinding.cartQuantity.setText(Constants.getAllProductCount() + "");
                    } else {
                        detailBinding.cartQuantity.setVisibility(View.GONE);
                    }
                } else {
                    detailBinding.cartQuantity.setVisibility(View.GONE);
                    detailBinding.cartIconIv.setVisibility(View.GONE);
                }
                // Without page_title_type the title text is left as it was; generic_message shows
                // display_message, and any other value shows the product name.
                if (!appSettings.isNull("page_title_type")) {
                    if (appSettings.getString("page_title_type").equals("generic_message")) {
                        detailBinding.itemName.setText(appSettings.getString("display_message"));
                    } else {
                        detailBinding.itemName.setText(productData.getProduct_name());
                    }
                }

            }

            // The template comes from the shared Constants field, not from jsonPages. blocks must
            // be a JSONObject keyed by block id; any other kind of value, such as an array, is
            // skipped.
            if (Constants.product_template != null && !Constants.product_template.isNull("blocks")) {
                if (Constants.product_template.get("blocks") instanceof JSONObject) {
                    generateProductTemplateBlocks(Constants.product_template.getJSONObject("blocks"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the blocks in the order the keys iterator returns and appends one entry per visible,
     * recognised block to the shared list. The list is only appended to and never cleared here, so
     * a second call adds duplicates. Unrecognised block types are ignored. Any exception ends the
     * loop, for example a value that is not an object or a missing visibility, block_type or
     * design key. Entries appended before that point remain in the list.
     */
    private void generateProductTemplateBlocks(JSONObject blocks) {
        try {
            // k counts every key, including hidden and dropped blocks, so it is the block's
            // position in the JSON rather than in the list. With keys a (hidden), b and c, key c
            // gets k = 2 even though at most two entries exist.
            int k = 0;
            Iterator<String> iterator = blocks.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject blockData = blocks.getJSONObject(key);
                // visibility is required. A block marked false produces no entry but still
                // advances k.
                if (blockData.getBoolean("visibility")) {
                    // Each recognised block_type gets its own type code: gallery 0, title 1, price
                    // 2, size guide 3, SKU 5, variant picker 6, addons 7, quantity 8, add to cart
                    // 9, content box 14 or 10, payment calculator 13, buy now 15.
                    if (blockData.getString("block_type").equals("image_gallery")) {
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        customProdTempData.setBlock_name(blockData.getString("block_type"));
                        // For the gallery, block_type holds the design value rather than the block
                        // type, so two galleries with different designs differ there; design is
                        // mandatory.
                        customProdTempData.setBlock_type(blockData.getString("design"));
                        customProdTempData.setProductData(productData);
                        customProdTempData.setType(0);
                        // Optional style keys are copied only when present and non-null; otherwise
                        // the entry keeps the default CustomProdTempData provides.
                        if (!blockData.isNull("background_color")) {
                            customProdTempData.setBackground_color(blockData.getString("background_color"));
                        }
                        if (!blockData.isNull("top_padding")) {
                            customProdTempData.setTop_padding(blockData.getString("top_padding"));
                        }
                        if (!blockData.isNull("bottom_padding")) {
                            customProdTempData.setBottom_padding(blockData.getString("bottom_padding"));
                        }
                        if (!blockData.isNull("pagination_dot_color")) {
                            customProdTempData.setPagination_dot_color(blockData.getString("pagination_dot_color"));
                        }
                        if (!blockData.isNull("pagination_dot_color_active")) {
                            customProdTempData.setPagination_dot_color_active(blockData.getString("pagination_dot_color_active"));
                        }
                        Constants.customProdTempDataArrayList.add(customProdTempData);
                    } else if (blockData.getString("block_type").equals("product_title")) {
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        customProdTempData.setBlock_name(blockData.getString("block_type"));
                        customProdTempData.setBlock_type(blockData.getString("block_type"));
                        customProdTempData.setProductData(productData);
                        customProdTempData.setType(1);
                        if (!blockData.isNull("background_color")) {
                            customProdTempData.setBackground_color(blockData.getString("background_color"));
                        }
                        if (!blockData.isNull("text_color")) {
                            customProdTempData.setText_color(blockData.getString("text_color"));
                        }
                        if (!blockData.isNull("text_size")) {
                            customProdTempData.setText_size(blockData.getString("text_size"));
                        }
                        if (!blockData.isNull("text_underline")) {
                            customProdTempData.setText_underline(blockData.getString("text_underline"));
                        }
                        if (!blockData.isNull("text_bold")) {
                            customProdTempData.setText_bold(blockData.getString("text_bold"));
                        }
                        if (!blockData.isNull("display_wishlist")) {
                            customProdTempData.setDisplay_wishlist(blockData.getString("display_wishlist"));
                        }
                        if (!blockData.isNull("product_title_font")) {
                            customProdTempData.setText_font(blockData.getString("product_title_font"));
                        }
                        Constants.customProdTempDataArrayList.add(customProdTempData);
                    } else if (blockData.getString("block_type").equals("product_sku")) {
                        // The SKU block exists only when the shared display_sku setting is exactly
                        // "1"; otherwise it is dropped without notice.
                        if (Constants.display_sku.equals("1")) {
                            CustomProdTempData customProdTempData = new CustomProdTempData();
                            customProdTempData.setId(key);
                            customProdTempData.setBlock_name(blockData.getString("block_type"));
                            customProdTempData.setBlock_type(blockData.getString("block_type"));
                            customProdTempData.setProductData(productData);
                            customProdTempData.setType(5);
                            if (!blockData.isNull("background_color")) {
                                customProdTempData.setBackground_color(blockData.getString("background_color"));
                            }
                            if (!blockData.isNull("text_color")) {
                                customProdTempData.setText_color(blockData.getString("text_color"));
                            }
                            if (!blockData.isNull("text_size")) {
                                customProdTempData.setText_size(blockData.getString("text_size"));
                            }
                            if (!blockData.isNull("text_underline")) {
                                customProdTempData.setText_underline(blockData.getString("text_underline"));
                            }
                            if (!blockData.isNull("text_bold")) {
                                customProdTempData.setText_bold(blockData.getString("text_bold"));
                            }
                            if (!blockData.isNull("product_sku_font")) {
                                customProdTempData.setText_font(blockData.getString("product_sku_font"));
                            }
                            Constants.customProdTempDataArrayList.add(customProdTempData);
                        }
                    } else if (blockData.getString("block_type").equals("product_price")) {
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        customProdTempData.setBlock_name(blockData.getString("block_type"));
                        customProdTempData.setBlock_type(blockData.getString("block_type"));
                        customProdTempData.setProductData(productData);
                        customProdTempData.setType(2);
                        if (!blockData.isNull("background_color")) {
                            customProdTempData.setBackground_color(blockData.getString("background_color"));
                        }
                        // Compare-price styles reuse the general text_* fields, while sale-price
                        // styles go to the separate *_sale_price fields.
                        if (!blockData.isNull("text_color_compare_price")) {
                            customProdTempData.setText_color(blockData.getString("text_color_compare_price"));
                        }
                        if (!blockData.isNull("text_size_compare_price")) {
                            customProdTempData.setText_size(blockData.getString("text_size_compare_price"));
                        }
                        if (!blockData.isNull("text_underline_compare_price")) {
                            customProdTempData.setText_underline(blockData.getString("text_underline_compare_price"));
                        }
                        if (!blockData.isNull("text_bold_compare_price")) {
                            customProdTempData.setText_bold(blockData.getString("text_bold_compare_price"));
                        }

                        if (!blockData.isNull("text_color_sale_price")) {
                            customProdTempData.setText_color_sale_price(blockData.getString("text_color_sale_price"));
                        }
                        if (!blockData.isNull("text_size_sale_price")) {
                            customProdTempData.setText_size_sale_price(blockData.getString("text_size_sale_price"));
                        }
                        if (!blockData.isNull("text_underline_sale_price")) {
                            customProdTempData.setText_underline_sale_price(blockData.getString("text_underline_sale_price"));
                        }
                        if (!blockData.isNull("text_bold_sale_price")) {
                            customProdTempData.setText_bold_sale_price(blockData.getString("text_bold_sale_price"));
                        }
                        if (!blockData.isNull("product_price_font")) {
                            customProdTempData.setText_font(blockData.getString("product_price_font"));
                        }
                        // The compare-price font goes into the secondary font slot; the primary
                        // font comes from product_price_font.
                        if (!blockData.isNull("text_color_compare_price_font")) {
                            customProdTempData.setSecondary_text_font(blockData.getString("text_color_compare_price_font"));
                        }
                        Constants.customProdTempDataArrayList.add(customProdTempData);
                    } else if (blockData.getString("block_type").equals("size_guide")) {
                        // The size guide is added only if isSizeGuideAllow is already true at this
                        // point; changing the flag later does not add the block.
                        if (isSizeGuideAllow) {
                            CustomProdTempData customProdTempData = new CustomProdTempData();
                            customProdTempData.setId(key);
                            customProdTempData.setBlock_name(blockData.getString("block_type"));
                            customProdTempData.setBlock_type(blockData.getString("block_type"));
                            customProdTempData.setProductData(productData);
                            customProdTempData.setType(3);
                            if (!blockData.isNull("background_color")) {
                                customProdTempData.setBackground_color(blockData.getString("background_color"));
                            }
                            if (!blockData.isNull("button_background_color")) {
                                customProdTempData.setButton_background_color(blockData.getString("button_background_color"));
                            }
                            if (!blockData.isNull("button_border_color")) {
                                customProdTempData.setButton_border_color(blockData.getString("button_border_color"));
                            }
                            if (!blockData.isNull("button_text_color")) {
                                customProdTempData.setButton_text_color(blockData.getString("button_text_color"));
                            }
                            if (!blockData.isNull("button_text")) {
                                customProdTempData.setButton_text(blockData.getString("button_text"));
                            }

                            Constants.customProdTempDataArrayList.add(customProdTempData);
                        }
                    } else if (blockData.getString("block_type").equals("variant_picker")) {
                        // An empty option list drops the picker block entirely. Like the gallery,
                        // its block_type comes from the mandatory design key.
                        if (optionHeaderArrayList.size() > 0) {
                            CustomProdTempData customProdTempData = new CustomProdTempData();
                            customProdTempData.setId(key);
                            customProdTempData.setBlock_name(blockData.getString("block_type"));
                            customProdTempData.setBlock_type(blockData.getString("design"));
                            customProdTempData.setProductData(productData);
                            customProdTempData.setOptionHeaderArrayList(optionHeaderArrayList);
                            customProdTempData.setType(6);
                            // The whole block JSON is stored as the styling object instead of
                            // copying single keys, here and in each later block that calls
                            // setStylingObject.
                            customProdTempData.setStylingObject(blockData);
                            Constants.customProdTempDataArrayList.add(customProdTempData);
                        }
                    } else if (blockData.getString("block_type").equals("custom_addons")) {
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        customProdTempData.setBlock_name(blockData.getString("block_type"));
                        customProdTempData.setBlock_type(blockData.getString("block_type"));
                        customProdTempData.setProductData(productData);
                        // Attributes are attached whether or not the list has entries, so this
                        // block is always added when visible.
                        customProdTempData.setCustomAttributesDataArrayList(customAttributesDataArrayList);
                        customProdTempData.setType(7);
                        customProdTempData.setStylingObject(blockData);
                        Constants.customProdTempDataArrayList.add(customProdTempData);
                    } else if (blockData.getString("block_type").equals("product_quantity")) {
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        customProdTempData.setBlock_name(blockData.getString("block_type"));
                        customProdTempData.setBlock_type(blockData.getString("block_type"));
                        customProdTempData.setProductData(productData);
                        customProdTempData.setAvailable(true);
                        // Quantity is stored as text, and the entry is always marked available
                        // when it is created.
                        customProdTempData.setQuantity(quantity + "");
                        customProdTempData.setType(8);
                        customProdTempData.setStylingObject(blockData);
                        if (!blockData.isNull("product_quantity_font")) {
                            customProdTempData.setText_font(blockData.getString("product_quantity_font"));
                        }
                        Constants.customProdTempDataArrayList.add(customProdTempData);
                    } else if (blockData.getString("block_type").equals("add_to_cart_button")) {
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        customProdTempData.setBlock_name(blockData.getString("block_type"));
                        customProdTempData.setBlock_type(blockData.getString("block_type"));
                        customProdTempData.setProductData(productData);
                        // The cart status starts empty and the button label is fixed at "ADD TO
                        // CART"; any button text in the block JSON is not read into this field.
                        customProdTempData.setCartStatus("");
                        customProdTempData.setAddCartBtnName("ADD TO CART");
                        if (imageData != null) {
                            customProdTempData.setLoadImage(imageData.getImage_url());
                        }
                        if (!blockData.isNull("button_text_font")) {
                            customProdTempData.setText_font(blockData.getString("button_text_font"));
                        }
                        customProdTempData.setType(9);
                        customProdTempData.setStylingObject(blockData);
                        Constants.customProdTempDataArrayList.add(customProdTempData);
                    } else if (blockData.getString("block_type").equals("payment_calculator")) {
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        customProdTempData.setBlock_name(blockData.getString("block_type"));
                        customProdTempData.setBlock_type(blockData.getString("block_type"));
                        customProdTempData.setProductData(productData);
                        // The payment price starts at zero for every calculator block.
                        customProdTempData.setPaymentGatewayPrice(0.0F);
                        customProdTempData.setType(13);
                        customProdTempData.setStylingObject(blockData);
                        if (!blockData.isNull("text_font")) {
                            customProdTempData.setText_font(blockData.getString("text_font"));
                        }
                        Constants.customProdTempDataArrayList.add(customProdTempData);
                    } else if (blockData.getString("block_type").equals("content_box")) {
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        // The block name comes from the mandatory title key. block_type is set
                        // below only for the description and html kinds.
                        customProdTempData.setBlock_name(blockData.getString("title"));
                        customProdTempData.setProductData(productData);
                        customProdTempData.setType(14);
                        if (!blockData.isNull("title_font")) {
                            customProdTempData.setText_font(blockData.getString("title_font"));
                        }
                        // The type starts at 14. When display_type is present, it stays 14 only
                        // for "basic" and becomes 10 for any other value, so an empty string gives
                        // 10; a missing display_type keeps 14.
                        if (!blockData.isNull("display_type")) {
                            if (!blockData.getString("display_type").isEmpty() && blockData.getString("display_type").equals("basic")) {
                                customProdTempData.setType(14);
                            } else {
                                customProdTempData.setType(10);
                            }
                        }
                        customProdTempData.setStylingObject(blockData);
                        // A content box with no content_type, an empty one, or an unrecognised one
                        // is never added.
                        if (!blockData.isNull("content_type") && !blockData.getString("content_type").isEmpty()) {
                            if (blockData.getString("content_type").equals("product_description")) {
                                customProdTempData.setBlock_type("description");
                                // Only description and non-empty html boxes are appended here. The
                                // metafield and store-page kinds are passed to presenter calls
                                // with their entry, and this method never appends them itself.
                                Constants.customProdTempDataArrayList.add(customProdTempData);
                            } else if (blockData.getString("content_type").equals("product_metafield")) {
                                String namespace = "";
                                String key1 = "";
                                if (!blockData.isNull("product_metafield_namespace") && !blockData.getString("product_metafield_namespace").isEmpty()) {
                                    namespace = blockData.getString("product_metafield_namespace");
                                }
                                if (!blockData.isNull("product_metafield_key") && !blockData.getString("product_metafield_key").isEmpty()) {
                                    key1 = blockData.getString("product_metafield_key");
                                }
                                // The namespace and the key must both be non-empty; otherwise no
                                // request is made and the block produces nothing.
                                if (!key1.isEmpty() && !namespace.isEmpty()) {
                                    presenter.getProductMetaField(customProdTempData.getProductData(), key1, namespace, blockData.getString("content_type"), customProdTempData);
                                }
                            } else if (blockData.getString("content_type").equals("variant_metafield")) {
                                // Only the last variant_metafield box is kept in the fields;
                                // earlier ones are replaced.
                                variantContentBox = blockData;
                                variantContentData = customProdTempData;
                                // block_index records k, the JSON position described above. It is
                                // set only for this kind of box.
                                customProdTempData.setBlock_index(k);
                                String namespace = "";
                                String key1 = "";
                                if (!blockData.isNull("variant_metafield_namespace") && !blockData.getString("variant_metafield_namespace").isEmpty()) {
                                    namespace = blockData.getString("variant_metafield_namespace");
                                }
                                if (!blockData.isNull("variant_metafield_key") && !blockData.getString("variant_metafield_key").isEmpty()) {
                                    key1 = blockData.getString("variant_metafield_key");
                                }
                                // The lookup needs a non-empty key and namespace and a non-null
                                // compareVariant; without them the entry is kept in the fields but
                                // nothing is requested.
                                if (!key1.isEmpty() && !namespace.isEmpty() && compareVariant != null) {
                                    presenter.getProductVariantMetaField(customProdTempData.getProductData(), compareVariant, key1, namespace, blockData.getString("content_type"), customProdTempData);
                                }
                            } else if (blockData.getString("content_type").equals("metafield")) {
                                String namespace = "";
                                String key1 = "";
                                if (!blockData.isNull("metafield_namespace") && !blockData.getString("metafield_namespace").isEmpty()) {
                                    namespace = blockData.getString("metafield_namespace");
                                }
                                if (!blockData.isNull("metafield_key") && !blockData.getString("metafield_key").isEmpty()) {
                                    key1 = blockData.getString("metafield_key");
                                }
                                if (!key1.isEmpty() && !namespace.isEmpty()) {
                                    // Shop-level metafields are requested without the product,
                                    // using only key, namespace and content type.
                                    presenter.getShopMetaField(key1, namespace, blockData.getString("content_type"), customProdTempData);
                                }
                            } else if (blockData.getString("content_type").equals("store_page")) {
                                // A missing or empty store_page value means no request and no
                                // entry; otherwise the page is requested with the fixed "content"
                                // argument.
                                if (!blockData.isNull("store_page") && !blockData.getString("store_page").isEmpty())
                                    presenter.getStorePageDetails(blockData.getString("store_page"), "content", customProdTempData);
                            } else if (blockData.getString("content_type").equals("html")) {
                                customProdTempData.setBlock_type("html");
                                // An html box with empty or missing html is dropped even though
                                // its block_type was already set.
                                if (!blockData.isNull("html") && !blockData.getString("html").isEmpty()) {
                                    customProdTempData.setValue(blockData.getString("html"));
                                    Constants.customProdTempDataArrayList.add(customProdTempData);
                                }

                            }
                        }
                    } else if (blockData.getString("block_type").equals("buy_now_button")) {
                        // Buy-now entries mirror the add-to-cart setup, including the fixed "ADD
                        // TO CART" label, but read no font key and use type 15.
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        customProdTempData.setBlock_name(blockData.getString("block_type"));
                        customProdTempData.setBlock_type(blockData.getString("block_type"));
                        customProdTempData.setProductData(productData);
                        customProdTempData.setCartStatus("");
                        customProdTempData.setAddCartBtnName("ADD TO CART");
                        if (imageData != null) {
                            customProdTempData.setLoadImage(imageData.getImage_url());
                        }
                        customProdTempData.setType(15);
                        customProdTempData.setStylingObject(blockData);

                        Constants.customProdTempDataArrayList.add(customProdTempData);
                    }
                }
                // k advances for every key, visible or not, recognised or not.
                k++;
            }
        } catch (Exception e) {
            // Any failure is only printed. Blocks after the failing one are skipped, and entries
            // already appended to the shared list stay there.
            e.printStackTrace();
        }
    }

    /*
     * Builds the second product-detail page's content blocks, which are held in the shared
     * Constants.customProdTempDataArrayList and shown through customProdTempAdapter. It folds the
     * current product into the global recently-viewed list and turns that list into a slider block. It
     * asks the presenter for related-product recommendations. It writes the computed prices into the
     * price and payment blocks, and it routes toolbar taps to drawer, search and cart events on
     * GlobalBus. Storefront pages are fetched and shown in a full-screen size-chart dialog.
     * productData, presenter and Constants.app_json must be set before these methods run;
     * customProdTempAdapter may still be null, so every block update checks it before notifying.
     */
    //start recently viewed products
    private void checkRecentlyViewedProducts() {
        // Does nothing unless a visible "recently_viewed" section exists in the product page JSON.
        JSONObject settings = getProductSectionSettings("recently_viewed");
        if (settings != null) {
            int i = 0, position = 0;
            boolean isUpdate = false;
            // Linear search by product id; on a match i is that entry's index, otherwise the loop
            // ends without using i.
            for (ProductData data : Constants.recentlyViewedProductDataArrayLst) {
                if (data.getProduct_id().equals(productData.getProduct_id())) {
                    isUpdate = true;
                    break;
                }
                i++;
            }
            // A product already in the list is replaced where it sits, so its position is kept; a
            // product seen for the first time is inserted at index 0.
            if (isUpdate) {
                Constants.recentlyViewedProductDataArrayLst.set(i, productData);
            } else {
                Constants.recentlyViewedProductDataArrayLst.add(0, productData);
            }

            // Defaults used when keys are missing; keys read before a JSONException keep their
            // values, but type is reset to 1.
            String sectionTitle = "Recently Viewed Products";
            int type = 1;
            String title_font = "";
            int productsToDisplay = 20;
            try {
                sectionTitle = settings.getString("section_title");
                if (!settings.isNull("title_font")) {
                    title_font = settings.getString("title_font");
                }
                productsToDisplay = Integer.parseInt(settings.getString("products_to_display"));

                // Maps the design name to a numeric slider view type; a design name not listed
                // here leaves type at 1.
                if (settings.getString("design").equals("carousel_1")) {
                    type = 1;
                } else if (settings.getString("design").equals("grid_1")) {
                    type = 4;
                } else if (settings.getString("design").equals("carousel_2")) {
                    type = 10;
                } else if (settings.getString("design").equals("grid_2")) {
                    type = 11;
                } else if (settings.getString("design").equals("carousel_3")) {
                    type = 13;
                } else if (settings.getString("design").equals("grid_3")) {
                    type = 333;
                } else if (settings.getString("design").equals("carousel_4")) {
                    type = 12;
                } else if (settings.getString("design").equals("grid_4")) {
                    type = 18;
                } else if (settings.getString("design").equals("carousel_5")) {
                    type = 19;
                } else if (settings.getString("design").equals("grid_5")) {
                    type = 20;
                } else if (settings.getString("design").equals("grid_6")) {
                    type = 24;
                } else if (settings.getString("design").equals("carousel_6")) {
                    type = 25;
                } else if (settings.getString("design").equals("grid_7")) {
                    type = 26;
                } else if (settings.getString("design").equals("carousel_7")) {
                    type = 27;
                } else if (settings.getString("design").equals("grid_8")) {
                    type = 35;
                } else if (settings.getString("design").equals("carousel_8")) {
                    type = 36;
                }
            } catch (JSONException e) {
                type = 1;
                e.printStackTrace();
            }
            SliderHeader sliderHeader = new SliderHeader();
            sliderHeader.setHeader_id("123456");
            sliderHeader.setHeader_name(sectionTitle);
            sliderHeader.setTitle_font(title_font);
            sliderHeader.setType(type);

            // A global card template, when present, overrides whatever design type was chosen with
            // type 51.
            if (Constants.product_card_template != null) {
                sliderHeader.setCard_template_settings(Constants.product_card_template);
                sliderHeader.setType(51);
            }
            // Copies at most productsToDisplay entries from the front of the list; with 25 stored
            // and a limit of 20, entries 0 to 19 are added.
            for (ProductData data : Constants.recentlyViewedProductDataArrayLst) {
                if (position < productsToDisplay) {
                    sliderHeader.getSliderDataArrayList().add(data);
                }
                position++;
            }
            // An empty header is never added; a non-empty one goes to index 0, ahead of any
            // headers already in the list.
            if (sliderHeader.getSliderDataArrayList().size() > 0) {
                sliderHeaderArrayList.add(0, sliderHeader);
            }

            // Reuses i to locate the first type-11 block; an existing one is updated in place and
            // redrawn with a payload, otherwise a new type-11 block with id "11" is appended
            // without notifying the adapter.
            if (sliderHeaderArrayList.size() > 0 && Constants.customProdTempDataArrayList.size() > 0) {
                i = 0;
                boolean isFound = false;
                for (CustomProdTempData data : Constants.customProdTempDataArrayList) {
                    if (data.getType() == 11) {
                        isFound = true;
                        break;
                    }
                    i++;
                }
                if (isFound) {
                    Constants.customProdTempDataArrayList.get(i).setBlock_name(sectionTitle);
                    Constants.customProdTempDataArrayList.get(i).setBlock_type("recently");
                    Constants.customProdTempDataArrayList.get(i).setSliderHeaderArrayList(sliderHeaderArrayList);
                    if (customProdTempAdapter != null) {
                        customProdTempAdapter.notifyItemChanged(i, Constants.customProdTempDataArrayList.get(i));
                    }

                } else {
                    CustomProdTempData data = new CustomProdTempData();
                    data.setId("11");
                    data.setBlock_name(sectionTitle);
                    data.setBlock_type("recently");
                    data.setProductData(productData);
                    data.setSliderHeaderArrayList(sliderHeaderArrayList);
                    data.setType(11);
                    Constants.customProdTempDataArrayList.add(data);
                }
            }
        }
    }

    //end recently viewed products

    //show related products in slider
    private void initRelatedProductRv() {
        // Starts a fresh list, so headers added earlier are dropped here while blocks that
        // received the old list keep it.
        sliderHeaderArrayList = new ArrayList<>();
        JSONObject settings = getProductSectionSettings("related_products");
        if (settings != null) {

            // Only requested when the related_products section is visible; the product id is first
            // encoded with the "Product" type by Constants.encodeString.
            presenter.productsRecommendations(settings, Constants.encodeString("Product", productData.getProduct_id()));
        }
    }
    //end show related products in slider


    //update data in the single product
    private void displayVariantPrice() {
        float oldPrice = 0.0f, newPrice = 0.0f;
        // A variant's price of zero or less falls back to its compareAtPrice; all price strings
        // must parse as floats.
        if (compareVariant != null) {
            oldPrice = Float.parseFloat(compareVariant.getCompareAtPrice());
            newPrice = Float.parseFloat(compareVariant.getPrice());
            if (newPrice <= 0) {
                newPrice = Float.parseFloat(compareVariant.getCompareAtPrice());
            }
        } else {
            oldPrice = Float.parseFloat(productData.getDiscountPrice());
            newPrice = Float.parseFloat(productData.getOriginalPrice());
        }
        extraPrice = Float.parseFloat(productData.getExtraPrice());
        int i = 0;
        // Example: compared values 80 and 100 give isDiscount true and productPrice 80; 100 and 80
        // give isDiscount false and productPrice 80 as well, so productPrice is always the lower
        // value.
        boolean isDiscount = oldPrice < newPrice;
        if (isDiscount) {
            productPrice = oldPrice;
        } else {
            productPrice = newPrice;
        }
        // i counts list positions and is used as the adapter position, which assumes the adapter
        // shows this list in the same order.
        for (CustomProdTempData data : Constants.customProdTempDataArrayList) {
            if (data.getType() == 2) {
                data.setDiscount(isDiscount);
                // setNewPrice receives the formatted oldPrice and setOldPrice the newPrice;
                // "%,.2f" groups thousands, so 1234.5 becomes "1,234.50" in a locale that uses a
                // comma, prefixed with the currency and a space.
                data.setNewPrice(Constants.app_currency + " " + String.format("%,.2f", oldPrice));
                data.setOldPrice(Constants.app_currency + " " + String.format("%,.2f", newPrice));
                data.setCallForPriceFound(isCallForPriceFound);
                data.setSettings(settings);
                data.setPreOrder(isPreOrder);
                if (customProdTempAdapter != null) {
                    customProdTempAdapter.notifyItemChanged(i, data);
                }
            } else if (data.getType() == 12 || data.getType() == 13) {
                // Types 12 and 13 only receive productPrice, not the formatted labels.
                data.setPaymentGatewayPrice(productPrice);
                if (customProdTempAdapter != null) {
                    customProdTempAdapter.notifyItemChanged(i, data);
                }
            }
            i++;
        }
        // Called only after productPrice and extraPrice have both been assigned above.
        setTotalPrice();
    }
    //end update data in the single product

    //show the options list in dummy table
    private void initDummyTable() {
        // INVISIBLE keeps the table laid out and taking space while hiding it from view.
        detailBinding.dummyTableView.setVisibility(View.INVISIBLE);
        detailBinding.dummyTableView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // Passes null as the second adapter argument and this fragment as the option listener.
        OptionHeaderAdapter optionHeaderAdapter = new OptionHeaderAdapter(getActivity(), null, productData, optionHeaderArrayList, this);
        detailBinding.dummyTableView.setAdapter(optionHeaderAdapter);
    }
    //end show the options list in dummy table


    public JSONObject getProductSectionSettings(String type) {
        // Reads app_json.pages.product.sections and walks every section; when several visible
        // sections share the type, the last one iterated wins.
        JSONObject settings = null;
        try {
            JSONObject jsonObject = Constants.app_json.getJSONObject("pages").getJSONObject("product");
            if (!jsonObject.isNull("sections")) {
                jsonObject = jsonObject.getJSONObject("sections");

                for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                    JSONObject object = jsonObject.getJSONObject(it.next());
                    if (object.getBoolean("visibility") && object.getString("type").equals(type)) {
                        settings = object.getJSONObject("settings");
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return settings;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the binding's fields.
        if (v == detailBinding.blurView) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

        } else if (v == detailBinding.backDetailIv) {
            // The drawer is unlocked before navigating, then UnlockDrawer and ParentUpdateView are
            // posted so other listeners refresh.
            drawerLocker.unlockDrawer();
            if (isBackButton) {
                getFragmentManager().popBackStack();
            } else {
                getActivity().onBackPressed();
            }
            Event.UnlockDrawer unlockDrawer = new Event.UnlockDrawer("");
            GlobalBus.getBus().post(unlockDrawer);
            Event.ParentUpdateView parentUpdateView = new Event.ParentUpdateView("");
            GlobalBus.getBus().post(parentUpdateView);
        } else if (v == detailBinding.searchViewIv) {
            // While the sliding menu is open, the tap only closes the menu; search opens only when
            // it is closed.
            if (Constants.slidingRootNav.isMenuOpened()) {
                Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                GlobalBus.getBus().post(closeMenu);
            } else {
                Constants.openSearchScreen(getActivity().getSupportFragmentManager(), R.id.frameLayout, false);
            }
        } else if (v == detailBinding.cartIconIv || v == detailBinding.cartQuantity) {
            if (Constants.slidingRootNav.isMenuOpened()) {
                Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                GlobalBus.getBus().post(closeMenu);
            } else {
                // Returns to the tab resolved for "3" and then posts CartUpdate so the cart
                // refreshes.
                Event.BackAllScreens allScreensCat = new Event.BackAllScreens(Constants.getTabIndex("3"), false, null);
                GlobalBus.getBus().post(allScreensCat);
                Event.CartUpdate cartUpdate = new Event.CartUpdate("");
                GlobalBus.getBus().post(cartUpdate);
            }
        }
    }


    public void showMaximumLimit() {
        // The wording depends on whether the product has selectable variants.
        if (productData.isVariantAvailable()) {
            errorDialog("Maximum quantity reached", "No more selected variants are available for " + productData.getProduct_name() + " for sale.");
        } else {
            errorDialog("Maximum quantity reached", "No more " + productData.getProduct_name() + " are available for sale.");
        }
    }

    //start show page content in alert
    private void showStorePage(String pageUrl) {
        // The loader is shown up front, and every result path below dismisses it.
        showLoadingDialog();
        if (pageUrl.contains("/OnlineStorePage/")) {
            String[] parts = pageUrl.split("//");
            String urlSpace = parts[1];
            String pageId = "";
            String[] u = urlSpace.split("/");
            if (u != null && u.length > 0) {
                pageId = u[u.length - 1];
            }
            pageUrl = pageId;
        }
        String finalPageId = pageUrl;
        // The id is re-encoded with the "Page" type before querying the body, summary, handle, URL
        // and title.
        Storefront.QueryRootQuery query = Storefront.query(rootQuery -> rootQuery
                .page(
                        args -> args
                                .id(new ID(Constants.encodeString("Page", finalPageId))),
                        pageQuery -> pageQuery
                                .body()
                                .bodySummary()
                                .handle()
                                .onlineStoreUrl()
                                .title()
                )
        );
        // The result callback may run off the main thread, so building the dialog is posted with
        // runOnUiThread.
        ShopifyClient.getGraphClient().queryGraph(query).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                GraphCallResult.Success success = (GraphCallResult.Success) result;

                if (success.getResponse().getHasErrors()) {
                    loadingDismiss();
                    errorDialog("Error", ((GraphCallResult.Success<?>) result).getResponse().getFormattedErrorMessage());
                } else {
                    if (((Storefront.QueryRoot) success.getResponse().getData()).getPage() != null) {
                        Storefront.Page page = ((Storefront.QueryRoot) success.getResponse().getData()).getPage();
                        size_chart_html = "";
                        size_chart_html = page.getBody();
                        sizeChart = "";
                        // A null or empty body switches to the online store URL, leaving
                        // size_chart_html empty so showSizeChart loads the URL.
                        if (page.getBody() == null || page.getBody().isEmpty()) {
                            sizeChart = page.getOnlineStoreUrl();
                            size_chart_html = "";
                        } else {
                            sizeChart = "";
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSizeChart();
                            }
                        });
                        loadingDismiss();
                    } else {
                        loadingDismiss();
                        errorDialog("Error", "No Page Found");
                    }
                }
            } else {
                loadingDismiss();
                errorDialog("Error", "No Page Found");
            }
            // The callback is a Kotlin function type, so it must return Unit.
            return Unit.INSTANCE;
        });
    }

    private void showSizeChart() {
        // Title bar removed and a blank drawable set as the window background before the content
        // is sized.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_size_chart, null);
        dialog.setContentView(mView);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        ImageView exit_btn = mView.findViewById(R.id.exit_btn);
        TextView screen_title = mView.findViewById(R.id.screen_title);
        WebView size_html = mView.findViewById(R.id.size_html);
        // The loader is shown on every page start and dismissed on finish, including navigation
        // inside the web view.
        size_html.setWebViewClient(new WebViewClient() {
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
        size_html.getSettings().setJavaScriptEnabled(true);
        // The title comes from Constants.size_guides only when page_title is present and non-null.
        if (!Constants.size_guides.isNull("page_title")) {
            try {
                screen_title.setText(Constants.size_guides.getString("page_title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A URL takes priority; otherwise the stored HTML is loaded with empty base and history
        // URLs.
        if (!sizeChart.isEmpty()) {
            size_html.setVisibility(View.VISIBLE);
            size_html.loadUrl(sizeChart);
        } else {
            size_html.loadDataWithBaseURL("", size_chart_html, "text/html", "utf-8", "");
        }
        exit_btn.setOnClickListener(v -> {
            dialog.dismiss();
        });
        int height, width;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        // Attributes are applied after setContentView and before show: full screen, centred
        // horizontally, with the leftAnimation window animation.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.windowAnimations = R.style.leftAnimation;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

    }

    /*
     * Writes the product shown on a product detail page into the app-wide cart list held by Constants,
     * then refreshes the page's cart button entries and posts events that tell other screens the cart
     * changed. addToCart first looks for an existing cart line for the same product, and for products
     * with variants also the same selected variant. If it finds one it overwrites it field by field;
     * otherwise it builds a new line and inserts it at the front of the list. Product fields come from
     * productData, variant fields from compareVariant, and option and attribute choices from the
     * fragment's own lists, rebuilt into new objects. After the list is written, buttonStatus and the
     * stored add-to-cart label choose a buy-now, update or add path, each of which may animate toward
     * detailBinding.view before posting navigation events.
     *
     * Product detail design two page.
     */
    /**
     * Creates or updates one cart line for productData, then runs the after-add UI steps. Only
     * getCart_line_id() is read from variantData; every other variant field comes from
     * compareVariant. buttonStatus "buyNowButton" selects the buy-now path, and any other value
     * selects the add or update path. The cart list is changed before any UI work, so it is
     * changed even when the fragment has no activity.
     */
    private void addToCart(VariantData variantData, String buttonStatus) {
        // Products with variants can have one cart line per variant, so their match needs both
        // product and variant. Products without variants match on the product alone.
        if (productData.isVariantAvailable()) {
            //Chk product have variants
            boolean addFlag = true;
            // Index of the current loop element, kept in step with the for-each so the matched
            // line can be written back with set. Example: cart [A, B, C] with C matching counts 0,
            // 1, then 2 when the match is found, so set(2, ...) is called.
            int cartPosition = 0;
            // Linear scan of the shared cart list held by Constants. An empty list skips the loop
            // entirely and falls through to the insert path.
            for (CartData cartData : Constants.getCartDataArrayList()) {

                // First part of the match: same product id. equals is called on the cart line's
                // id, so each cart line must carry a non-null product id.
                if (cartData.getProduct_id().equals(productData.getProduct_id())) {
                    // Second part of the match: the line's selected variant must carry
                    // compareVariant's variant id. The same product with a different variant does
                    // not match and gets its own new line.
                    if (cartData.getSelectVariant().getVariantId().equals(compareVariant.getVariantId())) {
                        // The matched line is overwritten in place. Every product field is taken
                        // from productData again, so product data that changed since the line was
                        // made is picked up.
                        cartData.setCart_line_id(variantData.getCart_line_id());
                        // setIndex is called only on this update path; a line built by the insert
                        // path below has no index set here.
                        cartData.setIndex(productData.getIndex());
                        cartData.setOriginal_id(productData.getOriginal_id());
                        cartData.setProduct_id(productData.getProduct_id());
                        cartData.setProduct_name(productData.getProduct_name());
                        cartData.setProduct_desc(productData.getProduct_desc());
                        cartData.setProduct_image(productData.getProduct_image());
                        cartData.setProductType(productData.getProductType());
                        cartData.setVendor(productData.getVendor());
                        cartData.setAvailableForSale(productData.getAvailableForSale());
                        cartData.setProductMaxLimit(productData.getProductMaxLimit());
                        cartData.setProductMinLimit(productData.getProductMinLimit());
                        cartData.setMinimumLimitedQty(productData.getMinimumLimitedQty());

                        // Both arms write the same value: the line's quantity becomes quantity,
                        // replacing the old count. Example: a line holding 2 with quantity 3 ends
                        // at 3, not 5.
                        if (!isCart) cartData.setProductQuantity(quantity);
                        else cartData.setProductQuantity(quantity);
                        cartData.setRating(productData.getRating());
                        cartData.setDiscount(productData.isDiscount());
                        cartData.setNewProduct(productData.isNewProduct());
                        cartData.setVariantAvailable(productData.isVariantAvailable());
                        cartData.setCustomizedAttribute(productData.isCustomizedAttribute());
                        cartData.setDiscountPrice(productData.getDiscountPrice());
                        cartData.setDelivery_label(productData.getDelivery_label());
                        cartData.setDelivery_count(productData.getDelivery_count());
                        // Unit price stored as text; a float such as 9.99f turns into its Java
                        // string form "9.99".
                        cartData.setProductPrice(unitPrice + "");
                        cartData.setOriginalPrice(productData.getOriginalPrice());
                        // Total price stays numeric on the cart line, unlike the unit and extra
                        // prices stored as text.
                        cartData.setTotalPrice(totalPrice);
                        cartData.setExtraPrice(extraPrice + "");

                        // A new VariantData is filled from compareVariant rather than storing
                        // compareVariant itself, so the line holds its own variant object.
                        VariantData variantData1 = new VariantData();
                        variantData1.setOriginalId(compareVariant.getOriginalId());
                        variantData1.setVariantId(compareVariant.getVariantId());
                        variantData1.setTitle(compareVariant.getTitle());
                        variantData1.setSku(compareVariant.getSku());
                        variantData1.setWeight(compareVariant.getWeight());
                        variantData1.setWeightUnit(compareVariant.getWeightUnit());
                        variantData1.setPrice(compareVariant.getPrice());
                        variantData1.setCompareAtPrice(compareVariant.getCompareAtPrice());
                        variantData1.setVariantMaxLimit(compareVariant.getVariantMaxLimit());
                        variantData1.setVariantMinLimit(compareVariant.getVariantMinLimit());
                        variantData1.setMinimumLimitedQty(compareVariant.getMinimumLimitedQty());
                        variantData1.setImageId(compareVariant.getImageId());
                        variantData1.setVariantImage(compareVariant.getVariantImage());
                        variantData1.setAvailableForSale(compareVariant.getAvailableForSale());
                        variantData1.setAvailable(compareVariant.getAvailable());
                        variantData1.setQuantityAvailable(compareVariant.getQuantityAvailable());
                        variantData1.setActualQuantity(compareVariant.getActualQuantity());
                        variantData1.setPreOrder(compareVariant.isPreOrder());
                        variantData1.setCallForPriceFound(compareVariant.isCallForPriceFound());
                        variantData1.setCurrentlyNotInStock(compareVariant.getCurrentlyNotInStock());
                        variantData1.setStoreAvailabilityDataArrayList(compareVariant.getStoreAvailabilityDataArrayList());
                        variantData1.setMetaFieldDataArrayList(compareVariant.getMetaFieldDataArrayList());

                        // The fragment's attribute list object itself goes to the variant copy's
                        // setter. The line's own attribute list is rebuilt further down.
                        variantData1.setCustomAttributesDataArrayList(customAttributesDataArrayList);

                        // Selected option name/value pairs are rebuilt as new SelectOptions
                        // objects; if compareVariant has no pairs, the list stays empty.
                        variantData1.selectOptionsArrayList=new ArrayList<>();
                        for (SelectOptions selectOptions2:compareVariant.getSelectOptionsArrayList()){
                            SelectOptions selectOptions1=new SelectOptions();
                            selectOptions1.setName(selectOptions2.getName());
                            selectOptions1.setValue(selectOptions2.getValue());
                            variantData1.selectOptionsArrayList.add(selectOptions1);
                        }

                        // Replaces the line's previous selected variant with the copy just built.
                        cartData.setSelectVariant(variantData1);
                        // Media, tag, variant, meta field and collection lists are handed over as
                        // productData's getters return them.
                        cartData.setImageDataArrayList(productData.getImageDataArrayList());
                        cartData.setVideoDataArrayList(productData.getVideoDataArrayList());
                        cartData.setTagDataArrayList(productData.getTagDataArrayList());
                        cartData.setVariantDataArrayList(productData.getVariantDataArrayList());
                        cartData.setMetaFieldDataArrayList(productData.getMetaFieldDataArrayList());
                        cartData.setOriginalCollectionsList(productData.getOriginalCollectionsList());
                        cartData.setCollectionsArrayList(productData.getCollectionsArrayList());

                        // Each header gets a new list of new OptionData objects holding id, name,
                        // header name and the selected, available and sold flags. Later selection
                        // changes on the page's OptionData objects therefore do not alter this
                        // line's objects. An empty optionHeaderArrayList leaves the line with an
                        // empty list.
                        cartData.optionHeaderArrayList=new ArrayList<>();
                        for (OptionHeader optionHeader1:optionHeaderArrayList){
                            OptionHeader optionHeader=new OptionHeader();
                            optionHeader.setHeader_id(optionHeader1.getHeader_id());
                            optionHeader.setHeaderName(optionHeader1.getHeaderName());
                            optionHeader.setType(optionHeader1.getType());
                            optionHeader.setLastSelection(optionHeader1.getLastSelection());
                            optionHeader.optionDataArrayList=new ArrayList<>();
                            for (OptionData optionData1:optionHeader1.getOptionDataArrayList()){
                                OptionData optionData=new OptionData();
                                optionData.setId(optionData1.getId());
                                optionData.setName(optionData1.getName());
                                optionData.setHeader_name(optionData1.getHeader_name());
                                optionData.setSelected(optionData1.isSelected());
                                optionData.setAvailable(optionData1.isAvailable());
                                optionData.setSold(optionData1.isSold());
                                optionHeader.optionDataArrayList.add(optionData);
                            }
                            cartData.optionHeaderArrayList.add(optionHeader);
                        }

                        // A new attribute list replaces whatever the line held, so attributes no
                        // longer on the page are dropped from the line.
                        cartData.customAttributesDataArrayList=new ArrayList<>();

                        // Each attribute is rebuilt field by field. The selection list is passed
                        // on as its getter returns it, while the option rows are rebuilt in the
                        // inner loop.
                        for (CustomAttributesData customAttributesData1:customAttributesDataArrayList){
                            CustomAttributesData customAttributesData=new CustomAttributesData();
                            customAttributesData.setAddon_type(customAttributesData1.getAddon_type());
                            customAttributesData.setParent_id(customAttributesData1.getParent_id());
                            customAttributesData.setCustom_id(customAttributesData1.getCustom_id());
                            customAttributesData.setId(customAttributesData1.getId());
                            customAttributesData.setAttribute(customAttributesData1.getAttribute());
                            customAttributesData.setSavedValue(customAttributesData1.getSavedValue());
                            customAttributesData.setMax_selection(customAttributesData1.getMax_selection());
                            customAttributesData.setMin_selection(customAttributesData1.getMin_selection());
                            customAttributesData.setIs_required(customAttributesData1.getIs_required());
                            customAttributesData.setSelectionList(customAttributesData1.getSelectionList());
                            customAttributesData.setMulti_select(customAttributesData1.getMulti_select());
                            customAttributesData.setCell_type(customAttributesData1.getCell_type());
                            customAttributesData.setAttribute_field_type(customAttributesData1.getAttribute_field_type());
                            customAttributesData.setMin_allowed_number(customAttributesData1.getMin_allowed_number());
                            customAttributesData.setMax_allowed_number(customAttributesData1.getMax_allowed_number());
                            customAttributesData.setDecimal_allowed(customAttributesData1.getDecimal_allowed());
                            customAttributesData.setType(customAttributesData1.getType());
                            customAttributesData.setAttribute_label(customAttributesData1.getAttribute_label());
                            customAttributesData.attributesOptionDataArrayList=new ArrayList<>();

                            // An attribute's option rows, with their selected flag and additional
                            // charge, are copied into new AttributesOptionData objects.
                            for (AttributesOptionData attributesOptionData1:customAttributesData1.getAttributesOptionDataArrayList()){
                                AttributesOptionData attributesOptionData=new AttributesOptionData();
                                attributesOptionData.setParent_id(attributesOptionData1.getParent_id());
                                attributesOptionData.setChained(attributesOptionData1.getChained());
                                attributesOptionData.setAdditional_charge(attributesOptionData1.getAdditional_charge());
                                attributesOptionData.setId(attributesOptionData1.getId());
                                attributesOptionData.setSelected(attributesOptionData1.isSelected());
                                attributesOptionData.setLabel(attributesOptionData1.getLabel());
                                customAttributesData.getAttributesOptionDataArrayList().add(attributesOptionData);
                            }

                            cartData.getCustomAttributesDataArrayList().add(customAttributesData);
                        }

                        // Writes addon_type only when at least one attribute exists; otherwise the
                        // line's earlier add-on type stays.
                        if (customAttributesDataArrayList.size()>0){
                            cartData.setAddon_type(addon_type);
                        }

                        // Puts the updated line back at the index it was read from.
                        Constants.getCartDataArrayList().set(cartPosition, cartData);
                        // Clearing addFlag skips the insert path, and the break stops the scan at
                        // the first match, so at most one line changes per call.
                        addFlag = false;
                        break;
                    }
                }
                // Reached only for elements that did not match, since a match breaks out before
                // this point.
                cartPosition++;
            }
            // No line matched, so a new line is built from the same sources as the update path.
            if (addFlag) {
                // New lines always go to index 0.
                int position = 0;
                // New CartData; any field not set below keeps its CartData default.
                CartData cartData = new CartData();
                cartData.setCart_line_id(variantData.getCart_line_id());
                cartData.setOriginal_id(productData.getOriginal_id());
                cartData.setProduct_id(productData.getProduct_id());
                cartData.setProduct_name(productData.getProduct_name());
                cartData.setProduct_desc(productData.getProduct_desc());
                cartData.setProduct_image(productData.getProduct_image());
                // Quantity for a new line is the page's quantity, which starts at 1.
                cartData.setProductQuantity(quantity);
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
                cartData.setProductPrice(unitPrice + "");
                cartData.setOriginalPrice(productData.getOriginalPrice());
                cartData.setTotalPrice(totalPrice);
                cartData.setExtraPrice(extraPrice + "");
                cartData.setProductMaxLimit(productData.getProductMaxLimit());
                cartData.setProductMinLimit(productData.getProductMinLimit());
                cartData.setMinimumLimitedQty(productData.getMinimumLimitedQty());

                // Same variant copy as in the update path, built field by field from
                // compareVariant.
                VariantData variantData1 = new VariantData();
                variantData1.setOriginalId(compareVariant.getOriginalId());
                variantData1.setVariantId(compareVariant.getVariantId());
                variantData1.setTitle(compareVariant.getTitle());
                variantData1.setSku(compareVariant.getSku());
                variantData1.setWeight(compareVariant.getWeight());
                variantData1.setWeightUnit(compareVariant.getWeightUnit());
                variantData1.setPrice(compareVariant.getPrice());
                variantData1.setCompareAtPrice(compareVariant.getCompareAtPrice());
                variantData1.setVariantMaxLimit(compareVariant.getVariantMaxLimit());
                variantData1.setVariantMinLimit(compareVariant.getVariantMinLimit());
                variantData1.setMinimumLimitedQty(compareVariant.getMinimumLimitedQty());
                variantData1.setImageId(compareVariant.getImageId());
                variantData1.setVariantImage(compareVariant.getVariantImage());
                variantData1.setAvailableForSale(compareVariant.getAvailableForSale());
                variantData1.setAvailable(compareVariant.getAvailable());
                variantData1.setQuantityAvailable(compareVariant.getQuantityAvailable());
                variantData1.setActualQuantity(compareVariant.getActualQuantity());
                variantData1.setPreOrder(compareVariant.isPreOrder());
                variantData1.setCallForPriceFound(compareVariant.isCallForPriceFound());
                variantData1.setCurrentlyNotInStock(compareVariant.getCurrentlyNotInStock());
                variantData1.setStoreAvailabilityDataArrayList(compareVariant.getStoreAvailabilityDataArrayList());
                variantData1.setMetaFieldDataArrayList(compareVariant.getMetaFieldDataArrayList());

                // The fragment's attribute list object is passed to the variant copy's setter here
                // too.
                variantData1.setCustomAttributesDataArrayList(customAttributesDataArrayList);

                // Name/value pairs of the chosen variant's options, rebuilt one by one for the new
                // line.
                variantData1.selectOptionsArrayList=new ArrayList<>();
                for (SelectOptions selectOptions2:compareVariant.getSelectOptionsArrayList()){
                    SelectOptions selectOptions1=new SelectOptions();
                    selectOptions1.setName(selectOptions2.getName());
                    selectOptions1.setValue(selectOptions2.getValue());
                    variantData1.selectOptionsArrayList.add(selectOptions1);
                }

                cartData.setSelectVariant(variantData1);
                cartData.setImageDataArrayList(productData.getImageDataArrayList());
                cartData.setVideoDataArrayList(productData.getVideoDataArrayList());
                cartData.setTagDataArrayList(productData.getTagDataArrayList());
                cartData.setVariantDataArrayList(productData.getVariantDataArrayList());
                cartData.setMetaFieldDataArrayList(productData.getMetaFieldDataArrayList());
                cartData.setOriginalCollectionsList(productData.getOriginalCollectionsList());
                cartData.setCollectionsArrayList(productData.getCollectionsArrayList());

                // Option headers and their options are rebuilt as new objects for the new line.
                cartData.optionHeaderArrayList=new ArrayList<>();
                for (OptionHeader optionHeader1:optionHeaderArrayList){
                    OptionHeader optionHeader=new OptionHeader();
                    optionHeader.setHeader_id(optionHeader1.getHeader_id());
                    optionHeader.setHeaderName(optionHeader1.getHeaderName());
                    optionHeader.setType(optionHeader1.getType());
                    optionHeader.setLastSelection(optionHeader1.getLastSelection());
                    optionHeader.optionDataArrayList=new ArrayList<>();

                    for (OptionData optionData1:optionHeader1.getOptionDataArrayList()){
                        OptionData optionData=new OptionData();
                        optionData.setId(optionData1.getId());
                        optionData.setName(optionData1.getName());
                        optionData.setHeader_name(optionData1.getHeader_name());
                        optionData.setSelected(optionData1.isSelected());
                        optionData.setAvailable(optionData1.isAvailable());
                        optionData.setSold(optionData1.isSold());
                        optionHeader.optionDataArrayList.add(optionData);
                    }
                    cartData.optionHeaderArrayList.add(optionHeader);
                }

                // The new line gets its own attribute list, filled below.
                cartData.customAttributesDataArrayList=new ArrayList<>();


                // Attributes and their option rows are rebuilt exactly as in the update path.
                for (CustomAttributesData customAttributesData1:customAttributesDataArrayList){
                    CustomAttributesData customAttributesData=new CustomAttributesData();
                    customAttributesData.setAddon_type(customAttributesData1.getAddon_type());
                    customAttributesData.setParent_id(customAttributesData1.getParent_id());
                    customAttributesData.setCustom_id(customAttributesData1.getCustom_id());
                    customAttributesData.setId(customAttributesData1.getId());
                    customAttributesData.setAttribute(customAttributesData1.getAttribute());
                    customAttributesData.setSavedValue(customAttributesData1.getSavedValue());
                    customAttributesData.setMax_selection(customAttributesData1.getMax_selection());
                    customAttributesData.setMin_selection(customAttributesData1.getMin_selection());
                    customAttributesData.setIs_required(customAttributesData1.getIs_required());
                    customAttributesData.setSelectionList(customAttributesData1.getSelectionList());
                    customAttributesData.setMulti_select(customAttributesData1.getMulti_select());
                    customAttributesData.setCell_type(customAttributesData1.getCell_type());
                    customAttributesData.setAttribute_field_type(customAttributesData1.getAttribute_field_type());
                    customAttributesData.setMin_allowed_number(customAttributesData1.getMin_allowed_number());
                    customAttributesData.setMax_allowed_number(customAttributesData1.getMax_allowed_number());
                    customAttributesData.setDecimal_allowed(customAttributesData1.getDecimal_allowed());
                    customAttributesData.setType(customAttributesData1.getType());
                    customAttributesData.setAttribute_label(customAttributesData1.getAttribute_label());
                    customAttributesData.attributesOptionDataArrayList=new ArrayList<>();

                    for (AttributesOptionData attributesOptionData1:customAttributesData1.getAttributesOptionDataArrayList()){
                        AttributesOptionData attributesOptionData=new AttributesOptionData();
                        attributesOptionData.setParent_id(attributesOptionData1.getParent_id());
                        attributesOptionData.setChained(attributesOptionData1.getChained());
                        attributesOptionData.setAdditional_charge(attributesOptionData1.getAdditional_charge());
                        attributesOptionData.setId(attributesOptionData1.getId());
                        attributesOptionData.setSelected(attributesOptionData1.isSelected());
                        attributesOptionData.setLabel(attributesOptionData1.getLabel());
                        customAttributesData.getAttributesOptionDataArrayList().add(attributesOptionData);
                    }

                    cartData.getCustomAttributesDataArrayList().add(customAttributesData);
                }

                // Same rule as the update path: addon_type is written only with a non-empty
                // attribute list.
                if (customAttributesDataArrayList.size()>0){
                    cartData.setAddon_type(addon_type);
                }
                // Inserting at 0 shifts the existing lines right. Example: cart [A, B] becomes [N,
                // A, B], so the newest line comes first.
                Constants.getCartDataArrayList().add(position, cartData);
            }
        } else {
            //Chk product have no variants
            boolean addFlag = true;
            // Index of the current element, counted the same way as in the variant branch.
            int cartPosition = 0;
            for (CartData cartData : Constants.getCartDataArrayList()) {
                // Without variants the product id alone is the key, so any existing line for this
                // product is overwritten whatever variant it holds.
                if (cartData.getProduct_id().equals(productData.getProduct_id())) {
                    // The matched line takes its line id from variantData and its other product
                    // fields from productData.
                    cartData.setCart_line_id(variantData.getCart_line_id());
                    cartData.setIndex(productData.getIndex());
                    cartData.setOriginal_id(productData.getOriginal_id());
                    cartData.setProduct_id(productData.getProduct_id());
                    cartData.setProduct_name(productData.getProduct_name());
                    cartData.setProduct_desc(productData.getProduct_desc());
                    cartData.setProduct_image(productData.getProduct_image());
                    cartData.setProductType(productData.getProductType());
                    cartData.setVendor(productData.getVendor());
                    cartData.setAvailableForSale(productData.getAvailableForSale());
                    cartData.setProductMaxLimit(productData.getProductMaxLimit());
                    cartData.setProductMinLimit(productData.getProductMinLimit());
                    cartData.setMinimumLimitedQty(productData.getMinimumLimitedQty());

                    // Quantity replaces the stored count on this path as well.
                    if (!isCart) cartData.setProductQuantity(quantity);
                    else cartData.setProductQuantity(quantity);
                    cartData.setRating(productData.getRating());
                    cartData.setDiscount(productData.isDiscount());
                    cartData.setNewProduct(productData.isNewProduct());
                    cartData.setVariantAvailable(productData.isVariantAvailable());
                    cartData.setCustomizedAttribute(productData.isCustomizedAttribute());
                    cartData.setDiscountPrice(productData.getDiscountPrice());
                    cartData.setDelivery_label(productData.getDelivery_label());
                    cartData.setDelivery_count(productData.getDelivery_count());
                    // Unit and extra prices go in as text, the total price as a float.
                    cartData.setProductPrice(unitPrice + "");
                    cartData.setOriginalPrice(productData.getOriginalPrice());
                    cartData.setTotalPrice(totalPrice);
                    cartData.setExtraPrice(extraPrice + "");

                    // Even without variants the selected variant is copied from compareVariant, so
                    // compareVariant must be non-null on this path too.
                    VariantData variantData1 = new VariantData();
                    variantData1.setOriginalId(compareVariant.getOriginalId());
                    variantData1.setVariantId(compareVariant.getVariantId());
                    variantData1.setTitle(compareVariant.getTitle());
                    variantData1.setSku(compareVariant.getSku());
                    variantData1.setWeight(compareVariant.getWeight());
                    variantData1.setWeightUnit(compareVariant.getWeightUnit());
                    variantData1.setPrice(compareVariant.getPrice());
                    variantData1.setCompareAtPrice(compareVariant.getCompareAtPrice());
                    variantData1.setVariantMaxLimit(compareVariant.getVariantMaxLimit());
                    variantData1.setVariantMinLimit(compareVariant.getVariantMinLimit());
                    variantData1.setMinimumLimitedQty(compareVariant.getMinimumLimitedQty());
                    variantData1.setImageId(compareVariant.getImageId());
                    variantData1.setVariantImage(compareVariant.getVariantImage());
                    variantData1.setAvailableForSale(compareVariant.getAvailableForSale());
                    variantData1.setAvailable(compareVariant.getAvailable());
                    variantData1.setQuantityAvailable(compareVariant.getQuantityAvailable());
                    variantData1.setActualQuantity(compareVariant.getActualQuantity());
                    variantData1.setPreOrder(compareVariant.isPreOrder());
                    variantData1.setCallForPriceFound(compareVariant.isCallForPriceFound());
                    variantData1.setCurrentlyNotInStock(compareVariant.getCurrentlyNotInStock());
                    variantData1.setStoreAvailabilityDataArrayList(compareVariant.getStoreAvailabilityDataArrayList());
                    variantData1.setMetaFieldDataArrayList(compareVariant.getMetaFieldDataArrayList());

                    // The variant copy receives the fragment's attribute list object, as in the
                    // variant branch.
                    variantData1.setCustomAttributesDataArrayList(customAttributesDataArrayList);

                    // compareVariant's option pairs are rebuilt for this line.
                    variantData1.selectOptionsArrayList=new ArrayList<>();
                    for (SelectOptions selectOptions2:compareVariant.getSelectOptionsArrayList()){
                        SelectOptions selectOptions1=new SelectOptions();
                        selectOptions1.setName(selectOptions2.getName());
                        selectOptions1.setValue(selectOptions2.getValue());
                        variantData1.selectOptionsArrayList.add(selectOptions1);
                    }

                    // Product media and collection lists are handed over from productData's
                    // getters.
                    cartData.setSelectVariant(variantData1);
                    cartData.setImageDataArrayList(productData.getImageDataArrayList());
                    cartData.setVideoDataArrayList(productData.getVideoDataArrayList());
                    cartData.setTagDataArrayList(productData.getTagDataArrayList());
                    cartData.setVariantDataArrayList(productData.getVariantDataArrayList());
                    cartData.setMetaFieldDataArrayList(productData.getMetaFieldDataArrayList());
                    cartData.setOriginalCollectionsList(productData.getOriginalCollectionsList());
                    cartData.setCollectionsArrayList(productData.getCollectionsArrayList());

                    // Header and option objects are rebuilt; an empty header list leaves the line
                    // with none.
                    cartData.optionHeaderArrayList=new ArrayList<>();
                    for (OptionHeader optionHeader1:optionHeaderArrayList){
                        OptionHeader optionHeader=new OptionHeader();
                        optionHeader.setHeader_id(optionHeader1.getHeader_id());
                        optionHeader.setHeaderName(optionHeader1.getHeaderName());
                        optionHeader.setType(optionHeader1.getType());
                        optionHeader.setLastSelection(optionHeader1.getLastSelection());
                        optionHeader.optionDataArrayList=new ArrayList<>();

                        for (OptionData optionData1:optionHeader1.getOptionDataArrayList()){
                            OptionData optionData=new OptionData();
                            optionData.setId(optionData1.getId());
                            optionData.setName(optionData1.getName());
                            optionData.setHeader_name(optionData1.getHeader_name());
                            optionData.setSelected(optionData1.isSelected());
                            optionData.setAvailable(optionData1.isAvailable());
                            optionData.setSold(optionData1.isSold());
                            optionHeader.optionDataArrayList.add(optionData);
                        }
                        cartData.optionHeaderArrayList.add(optionHeader);
                    }

                    // A new, empty attribute list for the matched line, filled from the page's
                    // attributes below.
                    cartData.customAttributesDataArrayList=new ArrayList<>();


                    // Attribute copies keep the page's saved values, selection bounds, required
                    // flag and number rules.
                    for (CustomAttributesData customAttributesData1:customAttributesDataArrayList){
                        CustomAttributesData customAttributesData=new CustomAttributesData();
                        customAttributesData.setAddon_type(customAttributesData1.getAddon_type());
                        customAttributesData.setParent_id(customAttributesData1.getParent_id());
                        customAttributesData.setCustom_id(customAttributesData1.getCustom_id());
                        customAttributesData.setId(customAttributesData1.getId());
                        customAttributesData.setAttribute(customAttributesData1.getAttribute());
                        customAttributesData.setSavedValue(customAttributesData1.getSavedValue());
                        customAttributesData.setMax_selection(customAttributesData1.getMax_selection());
                        customAttributesData.setMin_selection(customAttributesData1.getMin_selection());
                        customAttributesData.setIs_required(customAttributesData1.getIs_required());
                        customAttributesData.setSelectionList(customAttributesData1.getSelectionList());
                        customAttributesData.setMulti_select(customAttributesData1.getMulti_select());
                        customAttributesData.setCell_type(customAttributesData1.getCell_type());
                        customAttributesData.setAttribute_field_type(customAttributesData1.getAttribute_field_type());
                        customAttributesData.setMin_allowed_number(customAttributesData1.getMin_allowed_number());
                        customAttributesData.setMax_allowed_number(customAttributesData1.getMax_allowed_number());
                        customAttributesData.setDecimal_allowed(customAttributesData1.getDecimal_allowed());
                        customAttributesData.setType(customAttributesData1.getType());
                        customAttributesData.setAttribute_label(customAttributesData1.getAttribute_label());
                        customAttributesData.attributesOptionDataArrayList=new ArrayList<>();

                        // Option rows with their selected flag and additional charge are copied
                        // into new objects.
                        for (AttributesOptionData attributesOptionData1:customAttributesData1.getAttributesOptionDataArrayList()){
                            AttributesOptionData attributesOptionData=new AttributesOptionData();
                            attributesOptionData.setParent_id(attributesOptionData1.getParent_id());
                            attributesOptionData.setChained(attributesOptionData1.getChained());
                            attributesOptionData.setAdditional_charge(attributesOptionData1.getAdditional_charge());
                            attributesOptionData.setId(attributesOptionData1.getId());
                            attributesOptionData.setSelected(attributesOptionData1.isSelected());
                            attributesOptionData.setLabel(attributesOptionData1.getLabel());
                            customAttributesData.getAttributesOptionDataArrayList().add(attributesOptionData);
                        }

                        cartData.getCustomAttributesDataArrayList().add(customAttributesData);
                    }

                    // addon_type is guarded by the attribute count.
                    if (customAttributesDataArrayList.size()>0){
                        cartData.setAddon_type(addon_type);
                    }
                    // Written back at the counted index.
                    Constants.getCartDataArrayList().set(cartPosition, cartData);
                    // Stops after the first line with this product id.
                    addFlag = false;
                    break;
                }
                cartPosition++;
            }
            // No line had this product id, so a new line is built.
            if (addFlag) {
                // Insert position fixed at the front of the list.
                int position = 0;
                CartData cartData = new CartData();
                // Cart line id taken from variantData; index is not set on this path.
                cartData.setCart_line_id(variantData.getCart_line_id());
                cartData.setOriginal_id(productData.getOriginal_id());
                cartData.setProduct_id(productData.getProduct_id());
                cartData.setProduct_name(productData.getProduct_name());
                cartData.setProduct_desc(productData.getProduct_desc());
                cartData.setProduct_image(productData.getProduct_image());
                // Starting quantity is the page's quantity.
                cartData.setProductQuantity(quantity);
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
                cartData.setProductPrice(unitPrice + "");
                cartData.setOriginalPrice(productData.getOriginalPrice());
                cartData.setTotalPrice(totalPrice);
                cartData.setExtraPrice(extraPrice + "");
                cartData.setProductMaxLimit(productData.getProductMaxLimit());
                cartData.setProductMinLimit(productData.getProductMinLimit());
                cartData.setMinimumLimitedQty(productData.getMinimumLimitedQty());

                // Variant copy built from compareVariant again.
                VariantData variantData1 = new VariantData();
                variantData1.setOriginalId(compareVariant.getOriginalId());
                variantData1.setVariantId(compareVariant.getVariantId());
                variantData1.setTitle(compareVariant.getTitle());
                variantData1.setSku(compareVariant.getSku());
                variantData1.setWeight(compareVariant.getWeight());
                variantData1.setWeightUnit(compareVariant.getWeightUnit());
                variantData1.setPrice(compareVariant.getPrice());
                variantData1.setCompareAtPrice(compareVariant.getCompareAtPrice());
                variantData1.setVariantMaxLimit(compareVariant.getVariantMaxLimit());
                variantData1.setVariantMinLimit(compareVariant.getVariantMinLimit());
                variantData1.setMinimumLimitedQty(compareVariant.getMinimumLimitedQty());
                variantData1.setImageId(compareVariant.getImageId());
                variantData1.setVariantImage(compareVariant.getVariantImage());
                variantData1.setAvailableForSale(compareVariant.getAvailableForSale());
                variantData1.setAvailable(compareVariant.getAvailable());
                variantData1.setQuantityAvailable(compareVariant.getQuantityAvailable());
                variantData1.setActualQuantity(compareVariant.getActualQuantity());
                variantData1.setPreOrder(compareVariant.isPreOrder());
                variantData1.setCallForPriceFound(compareVariant.isCallForPriceFound());
                variantData1.setCurrentlyNotInStock(compareVariant.getCurrentlyNotInStock());
                variantData1.setStoreAvailabilityDataArrayList(compareVariant.getStoreAvailabilityDataArrayList());
                variantData1.setMetaFieldDataArrayList(compareVariant.getMetaFieldDataArrayList());

                variantData1.setCustomAttributesDataArrayList(customAttributesDataArrayList);

                // Option pairs for the new line's variant.
                variantData1.selectOptionsArrayList=new ArrayList<>();
                for (SelectOptions selectOptions2:compareVariant.getSelectOptionsArrayList()){
                    SelectOptions selectOptions1=new SelectOptions();
                    selectOptions1.setName(selectOptions2.getName());
                    selectOptions1.setValue(selectOptions2.getValue());
                    variantData1.selectOptionsArrayList.add(selectOptions1);
                }

                // Lists handed over from productData.
                cartData.setSelectVariant(variantData1);
                cartData.setImageDataArrayList(productData.getImageDataArrayList());
                cartData.setVideoDataArrayList(productData.getVideoDataArrayList());
                cartData.setTagDataArrayList(productData.getTagDataArrayList());
                cartData.setVariantDataArrayList(productData.getVariantDataArrayList());
                cartData.setMetaFieldDataArrayList(productData.getMetaFieldDataArrayList());
                cartData.setOriginalCollectionsList(productData.getOriginalCollectionsList());
                cartData.setCollectionsArrayList(productData.getCollectionsArrayList());

                // Header and option objects rebuilt for the new line.
                cartData.optionHeaderArrayList=new ArrayList<>();
                for (OptionHeader optionHeader1:optionHeaderArrayList){
                    OptionHeader optionHeader=new OptionHeader();
                    optionHeader.setHeader_id(optionHeader1.getHeader_id());
                    optionHeader.setHeaderName(optionHeader1.getHeaderName());
                    optionHeader.setType(optionHeader1.getType());
                    optionHeader.setLastSelection(optionHeader1.getLastSelection());
                    optionHeader.optionDataArrayList=new ArrayList<>();
                    for (OptionData optionData1:optionHeader1.getOptionDataArrayList()){
                        OptionData optionData=new OptionData();
                        optionData.setId(optionData1.getId());
                        optionData.setName(optionData1.getName());
                        optionData.setHeader_name(optionData1.getHeader_name());
                        optionData.setSelected(optionData1.isSelected());
                        optionData.setAvailable(optionData1.isAvailable());
                        optionData.setSold(optionData1.isSold());
                        optionHeader.optionDataArrayList.add(optionData);
                    }
                    cartData.optionHeaderArrayList.add(optionHeader);
                }

                // Attribute list for the new line.
                cartData.customAttributesDataArrayList=new ArrayList<>();

                // Attribute rebuild, with the nested option rows copied below.
                for (CustomAttributesData customAttributesData1:customAttributesDataArrayList){
                    CustomAttributesData customAttributesData=new CustomAttributesData();
                    customAttributesData.setAddon_type(customAttributesData1.getAddon_type());
                    customAttributesData.setParent_id(customAttributesData1.getParent_id());
                    customAttributesData.setCustom_id(customAttributesData1.getCustom_id());
                    customAttributesData.setId(customAttributesData1.getId());
                    customAttributesData.setAttribute(customAttributesData1.getAttribute());
                    customAttributesData.setSavedValue(customAttributesData1.getSavedValue());
                    customAttributesData.setMax_selection(customAttributesData1.getMax_selection());
                    customAttributesData.setMin_selection(customAttributesData1.getMin_selection());
                    customAttributesData.setIs_required(customAttributesData1.getIs_required());
                    customAttributesData.setSelectionList(customAttributesData1.getSelectionList());
                    customAttributesData.setMulti_select(customAttributesData1.getMulti_select());
                    customAttributesData.setCell_type(customAttributesData1.getCell_type());
                    customAttributesData.setAttribute_field_type(customAttributesData1.getAttribute_field_type());
                    customAttributesData.setMin_allowed_number(customAttributesData1.getMin_allowed_number());
                    customAttributesData.setMax_allowed_number(customAttributesData1.getMax_allowed_number());
                    customAttributesData.setDecimal_allowed(customAttributesData1.getDecimal_allowed());
                    customAttributesData.setType(customAttributesData1.getType());
                    customAttributesData.setAttribute_label(customAttributesData1.getAttribute_label());
                    customAttributesData.attributesOptionDataArrayList=new ArrayList<>();

                    // Option rows copied into new objects.
                    for (AttributesOptionData attributesOptionData1:customAttributesData1.getAttributesOptionDataArrayList()){
                        AttributesOptionData attributesOptionData=new AttributesOptionData();
                        attributesOptionData.setParent_id(attributesOptionData1.getParent_id());
                        attributesOptionData.setChained(attributesOptionData1.getChained());
                        attributesOptionData.setAdditional_charge(attributesOptionData1.getAdditional_charge());
                        attributesOptionData.setId(attributesOptionData1.getId());
                        attributesOptionData.setSelected(attributesOptionData1.isSelected());
                        attributesOptionData.setLabel(attributesOptionData1.getLabel());
                        customAttributesData.getAttributesOptionDataArrayList().add(attributesOptionData);
                    }

                    cartData.getCustomAttributesDataArrayList().add(customAttributesData);
                }
                // addon_type written only if attributes exist.
                if (customAttributesDataArrayList.size()>0){
                    cartData.setAddon_type(addon_type);
                }
                // Inserted at the front of the cart list.
                Constants.getCartDataArrayList().add(position, cartData);
            }
        }

        // Holds the add-to-cart label as stored before this call. It stays "" if no template entry
        // of type 9 exists, and then the add path below is taken.
        String cartBtnName="";
        for (CustomProdTempData customProdTempData:Constants.customProdTempDataArrayList){
            // Only the first entry with type 9 is read. This read must come before the loops
            // below, which overwrite that label with "UPDATE CART".
            if (customProdTempData.getType()==9){
                cartBtnName=customProdTempData.getAddCartBtnName();
                break;
            }
        }
        // buttonStatus decides the path. Because equals is called on it, a null value throws
        // NullPointerException after the cart list has already been changed.
        if (buttonStatus.equals("buyNowButton")) {
            // With no attached activity the whole buy-now UI step is skipped, but the cart list
            // keeps its new or updated line.
            if (getActivity() != null) {
                // runOnUiThread runs the steps at once when already on the main thread and posts
                // them to it otherwise.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Constants.detailScreenTap is set to true before any event is posted.
                        Constants.detailScreenTap = true;
                        // Adapter index of the template entry being changed, counted alongside the
                        // loop.
                        int position=0;
                        // Start view for the animation. It stays this new, unattached ImageView
                        // when no template entry of type 9 or 15 exists.
                        ImageView cartImageView=new ImageView(getActivity());
                        for (CustomProdTempData customProdTempData:Constants.customProdTempDataArrayList){
                            // The first entry with type 9 or 15 is marked available, given cart
                            // status "added" and relabelled "UPDATE CART". The next call on this
                            // page therefore takes the update path.
                            if (customProdTempData.getType()==9||customProdTempData.getType()==15){
                                customProdTempData.setAvailable(true);
                                customProdTempData.setCartStatus("added");
                                customProdTempData.setAddCartBtnName("UPDATE CART");
                                // That entry's cart button view becomes the animation's start
                                // point.
                                cartImageView=customProdTempData.getCartUpdateBtn();
                                if (customProdTempAdapter!=null){
                                    // Notifies the adapter of a change at the counted index,
                                    // passing the entry as payload.
                                    customProdTempAdapter.notifyItemChanged(position,customProdTempData);
                                }
                                break;
                            }
                            position++;
                        }
                        // Posts a CartUpdate with an empty argument and no button status on the
                        // buy-now path.
                        Event.CartUpdate cartUpdate = new Event.CartUpdate("");
                        GlobalBus.getBus().post(cartUpdate);
                        // Constants.product_add_animation picks the finish. 1 animates and
                        // navigates when the animation ends, 2 navigates at once, and any other
                        // value posts nothing beyond the CartUpdate.
                        if (Constants.product_add_animation == 1) {
                            // Animates from the cart button view to detailBinding.view, with 500
                            // passed as the move duration.
                            new CircleAnimationUtil()
                                    .attachActivity(getActivity())
                                    .setTargetView(cartImageView)
                                    .setMoveDuration(500)
                                    .setDestView(detailBinding.view)
                                    .setAnimationListener(new Animator.AnimatorListener() {
                                        // The start, cancel and repeat callbacks do nothing; only
                                        // the end callback acts.
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // After the animation, posts ParentUpdateView
                                            // "Products", pops this fragment off the back stack,
                                            // then posts BuyNowButton, in that order.
                                            Event.ParentUpdateView parentUpdateView = new Event.ParentUpdateView("Products");
                                            GlobalBus.getBus().post(parentUpdateView);
                                            getFragmentManager().popBackStack();
                                            Event.BuyNowButton buyNow=new Event.BuyNowButton("");
                                            GlobalBus.getBus().post(buyNow);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                    }).startAnimation();
                        } else if (Constants.product_add_animation == 2) {
                            // The same three steps as at the end of the animation, run without
                            // animating.
                            Event.ParentUpdateView parentUpdateView = new Event.ParentUpdateView("Products");
                            GlobalBus.getBus().post(parentUpdateView);
                            getFragmentManager().popBackStack();
                            Event.BuyNowButton buyNow=new Event.BuyNowButton("");
                            GlobalBus.getBus().post(buyNow);
                        }
                    }
                });
            }
        } else {
            // A stored label of "UPDATE CART" means the page already put this product in the cart,
            // so this path reports an update.
            if (cartBtnName.equals("UPDATE CART")) {
                // In animation mode 2, a ToastPopUpWindow "update" event is posted first.
                if (Constants.product_add_animation==2){
                    Event.ToastPopUpWindow toastPopUpWindow=new Event.ToastPopUpWindow("update");
                    GlobalBus.getBus().post(toastPopUpWindow);
                }
                // This path runs its steps directly on the calling thread, without runOnUiThread
                // and without checking getActivity().
                Constants.detailScreenTap = true;
                // Relabels the first type 9 or 15 entry the same way, without taking its cart
                // button view, since nothing is animated here.
                int position=0;
                for (CustomProdTempData customProdTempData:Constants.customProdTempDataArrayList){
                    if (customProdTempData.getType()==9||customProdTempData.getType()==15){
                        customProdTempData.setAvailable(true);
                        customProdTempData.setCartStatus("added");
                        customProdTempData.setAddCartBtnName("UPDATE CART");
                        if (customProdTempAdapter!=null){
                            customProdTempAdapter.notifyItemChanged(position,customProdTempData);
                        }
                        break;
                    }
                    position++;
                }
                // CartUpdate carries button status "update" here, unlike the add path's "add" and
                // the buy-now path's unset status.
                Event.CartUpdate cartUpdate = new Event.CartUpdate("");
                cartUpdate.setBtnStatus("update");
                GlobalBus.getBus().post(cartUpdate);
                // When isBackButton is false the page stays and ParentUpdateView "Products" is
                // posted; when true the back stack is popped.
                if (!isBackButton){
                    Event.ParentUpdateView pU=new Event.ParentUpdateView("Products");
                    GlobalBus.getBus().post(pU);
                }else {
                    getFragmentManager().popBackStack();
                }
            } else {
                // Add path: like buy-now, it needs an attached activity and runs on the UI thread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Constants.detailScreenTap = true;
                            int position=0;
                            // Fallback animation start view for when no type 9 or 15 entry exists.
                            ImageView cartImageView=new ImageView(getActivity());
                            for (CustomProdTempData customProdTempData:Constants.customProdTempDataArrayList){
                                // Relabels the first type 9 or 15 entry to "UPDATE CART", so a
                                // second tap on this page takes the update path.
                                if (customProdTempData.getType()==9||customProdTempData.getType()==15){
                                    customProdTempData.setAvailable(true);
                                    customProdTempData.setCartStatus("added");
                                    customProdTempData.setAddCartBtnName("UPDATE CART");
                                    cartImageView=customProdTempData.getCartUpdateBtn();
                                    if (customProdTempAdapter!=null){
                                        customProdTempAdapter.notifyItemChanged(position,customProdTempData);
                                    }
                                    break;
                                }
                                position++;
                            }
                            // CartUpdate posted with button status "add".
                            Event.CartUpdate cartUpdate = new Event.CartUpdate("");
                            cartUpdate.setBtnStatus("add");
                            GlobalBus.getBus().post(cartUpdate);
                            // Mode 1 animates and then navigates. Mode 2 posts a toast event and
                            // navigates at once.
                            if (Constants.product_add_animation == 1) {
                                new CircleAnimationUtil()
                                        .attachActivity(getActivity())
                                        .setTargetView(cartImageView)
                                        .setMoveDuration(500)
                                        .setDestView(detailBinding.view)
                                        .setAnimationListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Navigation after the animation follows
                                                // isBackButton, as in the update path.
                                                if (!isBackButton){
                                                    Event.ParentUpdateView pU=new Event.ParentUpdateView("Products");
                                                    GlobalBus.getBus().post(pU);
                                                }else {
                                                    getFragmentManager().popBackStack();
                                                }
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {
                                            }
                                        }).startAnimation();
                            } else if (Constants.product_add_animation == 2) {
                                // In mode 2 a ToastPopUpWindow event is posted with "update" as
                                // its argument on this add path too.
                                Event.ToastPopUpWindow toastPopUpWindow=new Event.ToastPopUpWindow("update");
                                GlobalBus.getBus().post(toastPopUpWindow);
                                // The same isBackButton choice, made without animation.
                                if (!isBackButton){
                                    Event.ParentUpdateView pU=new Event.ParentUpdateView("Products");
                                    GlobalBus.getBus().post(pU);
                                }else {
                                    getFragmentManager().popBackStack();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /*
     * Handles the shopper's actions on a product detail page made of template cells: changing the
     * quantity, toggling the wish list, opening the size guide and a content dialog, and checking
     * everything before an add-to-cart request. The handlers share the fields `productData`,
     * `compareVariant`, `quantity` and `customAttributesDataArrayList`, and the global lists in
     * `Constants` (cart, favourites, template cells). They report results by posting events on
     * `GlobalBus` and by refreshing single cells through `customProdTempAdapter`. Quantity and cart
     * actions do nothing until `compareVariant` is set, so a variant must be chosen before they have
     * any effect.
     *
     * Most of the listener interfaces are callbacks from the template adapter
     * (`CustomProdTempAdapter.CustomProdTempListener`), whose cell buttons land in the `on...Button`
     * methods below.
     */
    /**
     * After a 700 ms delay, works out which product list is on screen and posts a
     * `HomeTableUpdate` naming it, so that list can refresh itself.
     */
    private void notifyProducts(){
        new Handler().postDelayed(() -> {
            String fragmentName = "";
            for(Fragment fragment1 : getActivity().getSupportFragmentManager().getFragments()){
                if(fragment1.isVisible()){
                    FragmentManager fragmentManager = fragment1.getChildFragmentManager();
                    // The three checks run in this order for every visible fragment, so a later
                    // match overrides an earlier one. "CategorySearch" beats "Product", which
                    // beats "SubDetail", and the last visible fragment scanned has the final say.
                    if(fragmentManager.findFragmentByTag("SubDetail") != null && !fragmentManager.isDestroyed()) fragmentName = "SubDetail";
                    if(fragmentManager.findFragmentByTag("Product") != null && !fragmentManager.isDestroyed()) fragmentName = "Product";
                    if(fragmentManager.findFragmentByTag("CategorySearch") != null && !fragmentManager.isDestroyed()) fragmentName = "CategorySearch";
                }
            }

            // When no visible fragment's child manager holds any of the three tags, the update
            // goes to "Home".
            if(fragmentName.isEmpty()) fragmentName = "Home";

            Event.HomeTableUpdate homeTableUpdate = new Event.HomeTableUpdate(fragmentName);
            GlobalBus.getBus().post(homeTableUpdate);
        }, 700);
    }

    /**
     * Example: a `productPrice` of 12.5 with a `quantity` of 3 gives a `unitPrice` of 12.5 and a
     * `totalPrice` of 37.5.
     */
    private void setTotalPrice(){
        unitPrice = productPrice;
        totalPrice = unitPrice * quantity;
    }

    /**
     * Shows a dialog with a title and HTML text taken from the first entry in
     * `Constants.getWebDetailDataArrayList()` whose tab id is "5".
     */
    private void showWebView() {
        String title = "";
        String content = "";

        Dialog dialog = new Dialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.content_dialog, null);

        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        ImageView exit_btn = view.findViewById(R.id.exit_dialog_btn);
        exit_btn.setColorFilter(getActivity().getResources().getColor(R.color.white));
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        TextView content_text = view.findViewById(R.id.content_text);
        NestedScrollView nestedScrollView = view.findViewById(R.id.nestedScrollView);
        WebView webView = view.findViewById(R.id.webView);

        // The text goes into the scrolling `TextView`, not the `WebView`, so the web view stays
        // hidden while its space is kept.
        webView.setVisibility(View.INVISIBLE);
        nestedScrollView.setVisibility(View.VISIBLE);

        // Stops at the first match. If no entry has that id, the dialog opens with an empty title
        // and empty text.
        for(WebDetailData data : Constants.getWebDetailDataArrayList()){
            if(data.getTab_id().equals("5")){
                title = data.getTab_name();
                content = data.getContent_tab();
                break;
            }
        }
        dialogTitle.setText(title);
        content_text.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));

        exit_btn.setOnClickListener(v -> dialog.dismiss());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Integer division runs before the multiplication. Example: a height of 1920 px gives
        // 1920/100 = 19, then 19*90 = 1710; a width of 1080 px gives 10*95 = 950.
        params.height = height/100*90;
        params.width = width/100*95;
        // Only horizontal centering is requested, so the vertical position follows the window's
        // default.
        params.gravity = Gravity.CENTER_HORIZONTAL;

        dialog.getWindow().setAttributes(params);

        dialog.show();

    }

    @Override
    public void onImageTab(ProductData productData, ImageData imageData) {
        showImage(productData, imageData);
    }

    /**
     * Toggles the product's favourite flag and adds or removes it in the global favourites list.
     * It then saves the whole list, posts a `WishListUpdate` and refreshes the first template cell
     * of type 1.
     */
    @Override
    public void onWishLsiButton(CustomProdTempData customProdTempData, ProductData productData) {
        // The clone copies the list but not its items, so the `ProductData` objects are shared
        // with the original.
        dummyFavourite = (ArrayList<ProductData>) Constants.getFavouriteDataArrayList().clone();
        if(productData.isFavourite()){
            productData.setFavourite(false);

            ProductData delete = null;
            for(ProductData favData : dummyFavourite){
                if(favData.getProduct_id().equals(productData.getProduct_id())){
                    delete = favData;
                    break;
                }}
            // Removes the entry whose product id matches, which may be a different object than
            // `productData`. When nothing matches, only the flag is cleared.
            if(delete != null) Constants.getFavouriteDataArrayList().remove(delete);
        }else{
            productData.setFavourite(true);
            // Guards against duplicates. If the id is already listed, the flag is set but no entry
            // is added and no analytics events are logged.
            boolean already_added = false;
            for(ProductData favData : dummyFavourite){
                if(favData.getProduct_id().equals(productData.getProduct_id())){
                    already_added = true;
                    break;
                }}
            if(!already_added){

                Constants.getFavouriteDataArrayList().add(productData);

                AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
                Bundle params = new Bundle();
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productData.getProduct_id());
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, productData.getProduct_name());
                params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, Constants.price_currency);
                // The event value is `getOriginalPrice()` parsed as a double. The content-type
                // parameter carries the product name.
                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, Double.parseDouble(productData.getOriginalPrice()), params);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productData.getProduct_id());
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productData.getProduct_name());
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, Constants.price_currency);
                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Product Detail Screen");
                BaseApp.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, bundle);
            }}

        // Runs after either branch, so the stored JSON always matches the in-memory favourites
        // list after a tap.
        String json = new Gson().toJson(Constants.getFavouriteDataArrayList());
        UserHelper.saveWishListStr(json);

        Event.WishListUpdate wishListUpdate = new Event.WishListUpdate("");
        GlobalBus.getBus().post(wishListUpdate);

        // `position` counts the cells before the first type-1 cell, giving the adapter index to
        // refresh.
        int position = 0;
        CustomProdTempData wishItem = null;
        for(CustomProdTempData customProdTempData1 : Constants.customProdTempDataArrayList) {
            if(customProdTempData1.getType() == 1){
                wishItem = customProdTempData1;
                break;
            }
            position++;
        }

        // When no type-1 cell exists, nothing is refreshed. The favourites change and the event
        // above still take effect.
        if(wishItem != null){
            wishItem.setProductData(productData);
            if (customProdTempAdapter != null) customProdTempAdapter.notifyItemChanged(position, wishItem);
        }

    }

    @Override
    public void onSizeGuideButton(CustomProdTempData customProdTempData, ProductData product) {
        showStorePage(size_chart_page_id);
    }

    /**
     * Raises `quantity` by one when stock and purchase limits allow it; otherwise it shows the
     * maximum-limit message.
     */
    @Override
    public void onPlusButton(CustomProdTempData customProdTempData, ProductData product) {
        if(compareVariant != null){

            // The limit defaults to 99. A product limit replaces it, and a variant limit replaces
            // that, so the variant's value wins when both are set.
            int max_limit = 99;
            if(!productData.getProductMaxLimit().isEmpty()) max_limit = Integer.parseInt(productData.getProductMaxLimit());
            if(!compareVariant.getVariantMaxLimit().isEmpty()) max_limit = Integer.parseInt(compareVariant.getVariantMaxLimit());

            int position = 0;
            int cart_product_quantity = 0;
            // Cart lines for this product and the same variant are skipped, and the quantities of
            // its other variants are summed. Example: other-variant lines of 2 and 1 give 3.
            for(CartData cartData : Constants.getCartDataArrayList()){
                if(cartData.getProduct_id().equals(productData.getProduct_id()) && cartData.getSelectVariant().getVariantId().equals(compareVariant.getVariantId())){
                } else if(productData.getProduct_id().equals(cartData.getProduct_id())){
                    cart_product_quantity = cart_product_quantity + cartData.getProductQuantity();
                }
            }

            int total = cart_product_quantity + quantity;

            // Strict comparisons: with 5 in stock, the increment is allowed only while `quantity`
            // is below 5. With a limit of 10, 3 in the cart and a `quantity` of 6, `total` is 9
            // and the step goes ahead.
            if(quantity < Integer.parseInt(compareVariant.getQuantityAvailable())){

                if(total < max_limit){

                    setTotalPrice();

                    boolean isExit = false;
                    // `quantity` only changes if a type-8 cell exists. `position` is then that
                    // cell's index for the partial refresh.
                    for(CustomProdTempData customProdTempData1 : Constants.customProdTempDataArrayList) {
                        if(customProdTempData1.getType() == 8){
                            isExit = true;
                            break;
                        }
                        position++;
                    }

                    if(isExit){
                        ++quantity;
                        setTotalPrice();
                        customProdTempData.setQuantity(quantity + "");
                        if (customProdTempAdapter != null) customProdTempAdapter.notifyItemChanged(position, customProdTempData);
                    }
                }else{
                    showMaximumLimit();
                }
            }else{
                showMaximumLimit();
            }
        }
    }

    /**
     * Lowers `quantity` by one unless it is already at or below the minimum. A variant minimum
     * overrides a product minimum, and the default is 1.
     */
    @Override
    public void onMinusButton(CustomProdTempData customProdTempData, ProductData product) {
        if(compareVariant != null){

            int minimum_qty = 1;

            if(!productData.getMinimumLimitedQty().isEmpty()){
                minimum_qty = Integer.parseInt(productData.getMinimumLimitedQty());
            }

            if(!compareVariant.getMinimumLimitedQty().isEmpty()){
                minimum_qty = Integer.parseInt(compareVariant.getMinimumLimitedQty());
            }

            // Example: with a minimum of 2, a `quantity` of 3 drops to 2. At 2, the "Minimum
            // Quantity Reached" dialog appears and `quantity` stays unchanged.
            if(!(quantity <= minimum_qty)){

                boolean isExit = false;
                int position = 0;
                for(CustomProdTempData customProdTempData1 : Constants.customProdTempDataArrayList) {
                    if(customProdTempData1.getType() == 8){
                        isExit = true;
                        break;
                    }
                    position++;
                }

                if(isExit){
                    --quantity;
                    customProdTempData.setQuantity(quantity + "");
                    if (customProdTempAdapter != null) customProdTempAdapter.notifyItemChanged(position, customProdTempData);
                }

            }else{
                errorDialog("Minimum Quantity Reached", "You can buy minimum " + minimum_qty + " " + productData.getProduct_name());
            }
            // Recomputes `totalPrice` whether or not `quantity` changed.
            setTotalPrice();
        }
    }

    /**
     * Checks run in a fixed order, each of which can return early: call-for-price, the
     * out-of-stock label, a chosen variant, the location and address rules for one package name,
     * add-on validation, then stock and maximum limits. Only when all pass is a `CartAPI` event
     * posted.
     */
    @Override
    public void onAddToCartButton(ImageView imageView, CustomProdTempData customProdTempData, ProductData product) {
        // For call-for-price items, the mechanism and number are read from the cell settings and
        // posted as a `CallForPrice` event. The method then returns whether or not the settings
        // exist or parse, so no cart event follows.
        if(customProdTempData.isCallForPriceFound()){
            if(customProdTempData.getSettings() != null){
                JSONObject jsonObject = customProdTempData.getSettings();
                try {
                    String mechanism = jsonObject.getString("call_for_price_mechanism");
                    String number = jsonObject.getString("call_for_price_number");

                    Event.CallForPrice callForPrice = new Event.CallForPrice(mechanism,number);
                    GlobalBus.getBus().post(callForPrice);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // This exact button label blocks the add.
        if(customProdTempData.getAddCartBtnName().equals("OUT OF STOCK")){
            return;
        }

        // Reached only for priced, in-stock cells. Without a chosen variant, nothing happens and
        // no message is shown.
        if(compareVariant == null) return;

        // Applies only when `Constants.package_name` equals this value. Either fine or coarse
        // location permission is enough, but location services must also be on.
        if(Constants.package_name.equals("com.ixlero.alfatahstore")){
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                errorDialog("Location Services", getString(R.string.firstCheckLocation));
                return;
            }

            if (!Constants.isLocationEnabled(getActivity())) {
                errorDialog("Location Services", getString(R.string.unableLocation));
                return;
            }

            // With an empty cart and no selected address, the map dialog opens instead of adding.
            // A non-empty cart skips the address check.
            if(Constants.getCartDataArrayList().size() == 0){
                if(Constants.selectedAddress == null){
                    mapDialog();
                    return;
                }
            }
        }

        // Validate the selected add-ons before adding to cart
        boolean validAddonFound = true;
        String validAddonTitle = "";
        String validAddonMessage = "";
        // Stops at the first failing attribute, so only one error is shown even if several add-ons
        // are invalid.
        for(CustomAttributesData customAttributesData : customAttributesDataArrayList) {
            if(customAttributesData.getCell_type() == 0){
                if(customAttributesData.getIs_required().equals("1")){
                    if(customAttributesData.getSavedValue().isEmpty()){
                        validAddonTitle = "Required Addon";
                        validAddonMessage = customAttributesData.getAttribute_label() + " is required to add this product in cart";
                        validAddonFound = false;
                        break;
                    }
                }
                // Text inputs only need to be non-empty when required. The numeric range check
                // below applies to every other type when a value is entered.
                if(customAttributesData.getType().equals("text") || customAttributesData.getSavedValue().isEmpty()) continue;

                // The saved value must lie within the inclusive range. Example: with min "1" and
                // max "5", a value of 5 passes, while 7 shows "should be between 1 - 5".
                double enter_value = Double.parseDouble(customAttributesData.getSavedValue());
                double min_amount = Double.parseDouble(customAttributesData.getMin_allowed_number());
                double max_amount = Double.parseDouble(customAttributesData.getMax_allowed_number());
                if(!(enter_value >= min_amount && enter_value <= max_amount)){
                    validAddonTitle = customAttributesData.getAttribute_label();
                    validAddonMessage = "The value for " + customAttributesData.getAttribute_label() + " should be between " + customAttributesData.getMin_allowed_number() + " - " + customAttributesData.getMax_allowed_number();
                    validAddonFound = false;
                    break;
                }
            }else if(customAttributesData.getCell_type() == 1 || customAttributesData.getCell_type() == 2){
                if(customAttributesData.getIs_required().equals("1")){

                    int min_selection = 0;
                    // An empty minimum means 0, so a required multi-select with no minimum accepts
                    // an empty selection.
                    if(!customAttributesData.getMin_selection().isEmpty()) min_selection = Integer.parseInt(customAttributesData.getMin_selection());

                    if(customAttributesData.getMulti_select().equals("1")){
                        if(customAttributesData.getSelectionList().size() < min_selection){
                            validAddonTitle = "Minimum Limit";
                            validAddonMessage = "You have to select minimum " + customAttributesData.getMin_selection() + " for " + customAttributesData.getAttribute_label() + " to add this product in cart";
                            validAddonFound = false;
                            break;
                        }
                    } else{
                        if(customAttributesData.getSavedValue().isEmpty()){
                            validAddonTitle = "Minimum Limit";
                            validAddonMessage = "You have to select minimum 1 for " + customAttributesData.getAttribute_label() + " to add this product in cart";
                            validAddonFound = false;
                            break;
                        }}
                }
            }}
        if(!validAddonFound){
            errorDialog(validAddonTitle, validAddonMessage);
            return;
        }

        // Uses the same limit rules and cart sum as `onPlusButton`, but inclusive. Example: with 4
        // in stock, a `quantity` of 4 passes, and with a limit of 10, a `total` of 10 passes.
        int max_limit = 99;
        if(!productData.getProductMaxLimit().isEmpty()) max_limit = Integer.parseInt(productData.getProductMaxLimit());
        if(!compareVariant.getVariantMaxLimit().isEmpty()) max_limit = Integer.parseInt(compareVariant.getVariantMaxLimit());

        int cart_product_quantity = 0;
        for(CartData cartData : Constants.getCartDataArrayList()){
            if(cartData.getProduct_id().equals(productData.getProduct_id()) && cartData.getSelectVariant().getVariantId().equals(compareVariant.getVariantId())){
            } else if(productData.getProduct_id().equals(cartData.getProduct_id())){
                cart_product_quantity = cart_product_quantity + cartData.getProductQuantity();
            }
        }

        int total = cart_product_quantity + quantity;

        if(quantity <= Integer.parseInt(compareVariant.getQuantityAvailable())){

            if(total <= max_limit){

                // The label of the first type-9 cell decides the button status. Exactly "UPDATE
                // CART" sends "update", and any other label, or no type-9 cell, sends "add".
                String add_cart_btn = "";
                for(CustomProdTempData ctd : Constants.customProdTempDataArrayList){
                    if(ctd.getType() == 9){
                        add_cart_btn = ctd.getAddCartBtnName();
                        break;
                    }}

                Event.CartAPI cartAPI = new Event.CartAPI();
                cartAPI.setEventStatus("callcartapi");
                cartAPI.setEventScreen("product_detail");
                if(add_cart_btn.equals("UPDATE CART")){
                    cartAPI.setBtnStatus("update");
                }else{
                    cartAPI.setBtnStatus("add");
                }

                cartAPI.setCurrentBtn("");
                // The cart line comes from `createCartObject()`. This method only posts the
                // request as an event and makes no network call itself.
                CartData cartData = createCartObject();
                cartAPI.setCartData(cartData);
                GlobalBus.getBus().post(cartAPI);
            }
            else{
                showMaximumLimit();
            }
        }
        else{
            showMaximumLimit();
        }
    }

    /*
     * Product detail fragment that tracks the chosen variant (compareVariant), quantity, prices,
     * option headers and custom add-on attributes, and turns them into a cart request. The buy-now
     * path runs in a fixed order. It runs location checks for one package name, then validates
     * required and ranged add-ons, then enforces stock and per-product limits. Only after those pass
     * does createCartObject build a detached snapshot, which is posted as an Event.CartAPI on
     * GlobalBus. The option picker reorders a header's options in place, with available ones first. It
     * then shows them in a bottom pop-up as a swatch grid or a plain list, and a blur overlay stays
     * visible while the pop-up is open.
     *
     * Implements many listener interfaces so that the adapters, map and product templates can all call
     * back into this one fragment. Only a few of those callbacks are implemented here.
     */
    /**
     * Builds a fresh CartData from the product, the selected variant and the current quantity and
     * prices. Option headers, option data, select options and custom attributes are rebuilt as new
     * objects. Image, video, tag, variant, meta-field and collection lists are handed to the
     * setters as they are, without building new lists here.
     */
    private CartData createCartObject() {
        CartData cartData = new CartData();
        // Reuses the variant's cart line id, so the snapshot carries whatever line id the selected
        // variant already holds.
        cartData.setCart_line_id(compareVariant.getCart_line_id());
        cartData.setOriginal_id(productData.getOriginal_id());
        cartData.setProduct_id(productData.getProduct_id());
        cartData.setProduct_name(productData.getProduct_name());
        cartData.setProduct_desc(productData.getProduct_desc());
        cartData.setProduct_image(productData.getProduct_image());
        cartData.setProductQuantity(quantity);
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
        // Empty-string concatenation turns the float into text, so 12.5f becomes "12.5".
        cartData.setProductPrice(unitPrice + "");
        cartData.setOriginalPrice(productData.getOriginalPrice());
        cartData.setTotalPrice(totalPrice);
        cartData.setExtraPrice(extraPrice + "");
        cartData.setProductMaxLimit(productData.getProductMaxLimit());
        cartData.setProductMinLimit(productData.getProductMinLimit());
        cartData.setMinimumLimitedQty(productData.getMinimumLimitedQty());
        VariantData variantData = new VariantData();
        variantData.setOriginalId(compareVariant.getOriginalId());
        variantData.setVariantId(compareVariant.getVariantId());
        variantData.setTitle(compareVariant.getTitle());
        variantData.setSku(compareVariant.getSku());
        variantData.setWeight(compareVariant.getWeight());
        variantData.setWeightUnit(compareVariant.getWeightUnit());
        variantData.setPrice(compareVariant.getPrice());
        variantData.setCompareAtPrice(compareVariant.getCompareAtPrice());
        variantData.setVariantMaxLimit(compareVariant.getVariantMaxLimit());
        variantData.setVariantMinLimit(compareVariant.getVariantMinLimit());
        variantData.setMinimumLimitedQty(compareVariant.getMinimumLimitedQty());
        variantData.setImageId(compareVariant.getImageId());
        variantData.setVariantImage(compareVariant.getVariantImage());
        variantData.setAvailableForSale(compareVariant.getAvailableForSale());
        variantData.setAvailable(compareVariant.getAvailable());
        variantData.setQuantityAvailable(compareVariant.getQuantityAvailable());
        variantData.setActualQuantity(compareVariant.getActualQuantity());
        variantData.setPreOrder(compareVariant.isPreOrder());
        variantData.setCallForPriceFound(compareVariant.isCallForPriceFound());
        variantData.setCurrentlyNotInStock(compareVariant.getCurrentlyNotInStock());
        variantData.setStoreAvailabilityDataArrayList(compareVariant.getStoreAvailabilityDataArrayList());
        variantData.setMetaFieldDataArrayList(compareVariant.getMetaFieldDataArrayList());
        // The variant receives the fragment's live attribute list itself, unlike cartData, which
        // receives per-field copies further down.
        variantData.setCustomAttributesDataArrayList(customAttributesDataArrayList);
        variantData.selectOptionsArrayList = new ArrayList<>();
        // Copies only name and value of each selected option into new SelectOptions objects.
        for (SelectOptions selectOptions : compareVariant.getSelectOptionsArrayList()) {
            SelectOptions selectOptions1 = new SelectOptions();
            selectOptions1.setName(selectOptions.getName());
            selectOptions1.setValue(selectOptions.getValue());
            variantData.selectOptionsArrayList.add(selectOptions1);
        }
        cartData.setSelectVariant(variantData);
        cartData.setImageDataArrayList(productData.getImageDataArrayList());
        cartData.setVideoDataArrayList(productData.getVideoDataArrayList());
        cartData.setTagDataArrayList(productData.getTagDataArrayList());
        cartData.setVariantDataArrayList(productData.getVariantDataArrayList());
        cartData.setMetaFieldDataArrayList(productData.getMetaFieldDataArrayList());
        cartData.setOriginalCollectionsList(productData.getOriginalCollectionsList());
        cartData.setCollectionsArrayList(productData.getCollectionsArrayList());
        // Assigned directly to the public field, and then filled with copies that keep each
        // option's selected, available and sold flags.
        cartData.optionHeaderArrayList = new ArrayList<>();
        for (OptionHeader optionHeader : optionHeaderArrayList) {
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
        cartData.customAttributesDataArrayList = new ArrayList<>();
        for (CustomAttributesData customAttributesData : customAttributesDataArrayList) {
            CustomAttributesData attributesData = new CustomAttributesData();
            attributesData.setAddon_type(customAttributesData.getAddon_type());
            attributesData.setParent_id(customAttributesData.getParent_id());
            attributesData.setCustom_id(customAttributesData.getCustom_id());
            attributesData.setId(customAttributesData.getId());
            attributesData.setAttribute(customAttributesData.getAttribute());
            attributesData.setSavedValue(customAttributesData.getSavedValue());
            attributesData.setMax_selection(customAttributesData.getMax_selection());
            attributesData.setMin_selection(customAttributesData.getMin_selection());
            attributesData.setIs_required(customAttributesData.getIs_required());
            // The selection list is passed as the same reference. Only the option entries below
            // are rebuilt.
            attributesData.setSelectionList(customAttributesData.getSelectionList());
            attributesData.setMulti_select(customAttributesData.getMulti_select());
            attributesData.setCell_type(customAttributesData.getCell_type());
            attributesData.setAttribute_field_type(customAttributesData.getAttribute_field_type());
            attributesData.setMin_allowed_number(customAttributesData.getMin_allowed_number());
            attributesData.setMax_allowed_number(customAttributesData.getMax_allowed_number());
            attributesData.setDecimal_allowed(customAttributesData.getDecimal_allowed());
            attributesData.setType(customAttributesData.getType());
            attributesData.setAttribute_label(customAttributesData.getAttribute_label());
            attributesData.attributesOptionDataArrayList = new ArrayList<>();
            for (AttributesOptionData attributesOptionData : customAttributesData.getAttributesOptionDataArrayList()) {
                AttributesOptionData optionData1 = new AttributesOptionData();
                optionData1.setParent_id(attributesOptionData.getParent_id());
                optionData1.setChained(attributesOptionData.getChained());
                optionData1.setAdditional_charge(attributesOptionData.getAdditional_charge());
                optionData1.setId(attributesOptionData.getId());
                optionData1.setSelected(attributesOptionData.isSelected());
                optionData1.setLabel(attributesOptionData.getLabel());
                // Adding through the getter works because the list field was assigned a new
                // ArrayList just above.
                attributesData.getAttributesOptionDataArrayList().add(optionData1);
            }

            cartData.getCustomAttributesDataArrayList().add(attributesData);
        }
        // Without any attributes the cart's addon type keeps whatever default CartData has.
        if (customAttributesDataArrayList.size() > 0) {
            cartData.setAddon_type(addon_type);
        }
        return cartData;
    }
    
    /**
     * Buy-now handler. It only proceeds when the template button does not read "OUT OF STOCK" and
     * a variant is selected. Each failed check shows one dialog and returns, so at most one
     * message appears per tap.
     */
    @Override
    public void onBuyNowCartButton(ImageView view, CustomProdTempData customProdTempData,
                                   ProductData productData) {
        if (!customProdTempData.getAddCartBtnName().equals("OUT OF STOCK") && compareVariant != null) {
            // The location gate applies only when Constants.package_name equals this exact value.
            // Every other package skips straight to add-on validation.
            if (Constants.package_name.equals("com.ixlero.alfatahstore")) {
                // Blocks only when both fine and coarse permissions are missing. Either one
                // granted lets the flow continue.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    errorDialog("Location Services", getString(R.string.firstCheckLocation));
                    return;
                }
                // Permission alone is not enough; the device's location setting must also be on,
                // as reported by Constants.isLocationEnabled.
                if (Constants.isLocationEnabled(getActivity()) == false) {
                    errorDialog("Location Services", getString(R.string.unableLocation));
                    return;
                }
                // The map dialog is opened only for the first item, meaning an empty cart with no
                // selected address. Once either exists, this step is skipped.
                if (Constants.getCartDataArrayList().size() == 0 && Constants.selectedAddress == null) {
                    mapDialog();
                    return;
                }
            }
            // The title and message are filled by the first failing attribute. break stops the
            // loop there, so later attributes are not checked.
            String popup_title = "", popup_message = "";
            boolean allow_addToCart = true;
            for (CustomAttributesData customAttributesData : customAttributesDataArrayList) {
                // For cell type 0, a required attribute with an empty saved value fails. Otherwise
                // a non-empty value of any type other than "text" is range-checked inclusively.
                // Example: bounds "1" and "10" with saved "12" fails with "should be between 1 - 10".
                if (customAttributesData.getCell_type() == 0) {
                    if (customAttributesData.getIs_required().equals("1") && customAttributesData.getSavedValue().isEmpty()) {
                        allow_addToCart = false;
                        popup_title = "Required Addon";
                        popup_message = customAttributesData.getAttribute_label() + " is required to add this product in cart";
                        break;
                    } else {
                        if (!customAttributesData.getType().equals("text") && !customAttributesData.getSavedValue().isEmpty()) {
                            // Double.parseDouble requires the saved value and both bounds to be
                            // numeric strings, and a non-numeric string throws
                            // NumberFormatException.
                            double val = Double.parseDouble(customAttributesData.getSavedValue());
                            double minValAllowed = Double.parseDouble(customAttributesData.getMin_allowed_number());
                            double maxValAllowed = Double.parseDouble(customAttributesData.getMax_allowed_number());
                            if (val < minValAllowed || val > maxValAllowed) {
                                allow_addToCart = false;
                                popup_title = customAttributesData.getAttribute_label();
                                popup_message = "The value for " + customAttributesData.getAttribute_label() + " should be between " + customAttributesData.getMin_allowed_number() + " - " + customAttributesData.getMax_allowed_number();
                                break;
                            }
                        }
                    }
                } else if (customAttributesData.getCell_type() == 1 || customAttributesData.getCell_type() == 2) {
                    if (customAttributesData.getIs_required().equals("1")) {
                        int satisfyingFactor = 0;
                        if (!customAttributesData.getMin_selection().isEmpty()) {
                            satisfyingFactor = Integer.parseInt(customAttributesData.getMin_selection());
                        }
                        if (customAttributesData.getMulti_select().equals("1")) {
                            // Multi-select counts the selection list. Example: min_selection "2"
                            // with one item selected gives 1 < 2, which blocks the add.
                            if (customAttributesData.getSelectionList().size() < satisfyingFactor) {
                                allow_addToCart = false;
                                popup_title = "Minimum Limit";
                                popup_message = "You have to select minimum " + customAttributesData.getMin_selection() + " for " + customAttributesData.getAttribute_label() + " to add this product in cart";
                                break;
                            }
                        } else {
                            // Single-select only needs some saved value, so its message always
                            // states a minimum of 1.
                            if (customAttributesData.getSavedValue().isEmpty()) {
                                allow_addToCart = false;
                                popup_title = "Minimum Limit";
                                popup_message = "You have to select minimum 1 for " + customAttributesData.getAttribute_label() + " to add this product in cart";
                                break;
                            }
                        }
                    }
                }
            }
            if (!allow_addToCart) {
                errorDialog(popup_title, popup_message);
            } else {
                // Limit precedence is: default 99, then the product max if set, then the variant
                // max if set. Example: product "10" with an empty variant max gives 10, and
                // variant "5" gives 5.
                int productCustomLimit = 99;
                if (!productData.getProductMaxLimit().isEmpty())
                    productCustomLimit = Integer.parseInt(productData.getProductMaxLimit());
                if (!compareVariant.getVariantMaxLimit().isEmpty())
                    productCustomLimit = Integer.parseInt(compareVariant.getVariantMaxLimit());
                // quantity of this product already in the cart under other variants
                int productQtyAdded = 0;
                // Skips the cart line for this same product and variant and sums every other
                // variant of the product. Example: the cart holds A×3 and B×2, and A is added with
                // quantity 4. Then productQtyAdded is 2 and totalQty is 6.
                for (CartData cartData : Constants.getCartDataArrayList()) {
                    if (cartData.getProduct_id().equals(productData.getProduct_id()) && cartData.getSelectVariant().getVariantId().equals(compareVariant.getVariantId())) {
                        continue;
                    }
                    if (productData.getProduct_id().equals(cartData.getProduct_id())) {
                        productQtyAdded += cartData.getProductQuantity();
                    }
                }
                int totalQty = productQtyAdded + quantity;
                // Stock is compared against this tap's quantity alone, while the custom limit
                // below uses the combined total. Both failures lead to showMaximumLimit.
                if (quantity <= Integer.parseInt(compareVariant.getQuantityAvailable())) {
                    if (totalQty <= productCustomLimit) {
                        String btn_status = "";
                        // The first type-9 template's button label decides the request mode.
                        // "UPDATE CART" sends "update", and anything else, including no match,
                        // sends "add".
                        for (CustomProdTempData customProdTempData1 : Constants.customProdTempDataArrayList) {
                            if (customProdTempData1.getType() == 9) {
                                btn_status = customProdTempData1.getAddCartBtnName();
                                break;
                            }
                        }
                        Event.CartAPI cartAPI = new Event.CartAPI();
                        cartAPI.setEventStatus("callcartapi");
                        cartAPI.setEventScreen("product_detail");
                        if (btn_status.equals("UPDATE CART")) {
                            cartAPI.setBtnStatus("update");
                        } else {
                            cartAPI.setBtnStatus("add");
                        }
                        cartAPI.setCurrentBtn("buyNowButton");
                        // The cart snapshot is built only now, after every check has passed, so
                        // failed attempts never build a CartData.
                        cartAPI.setCartData(createCartObject());
                        // Posted on the shared bus. Whatever subscribes to CartAPI events carries
                        // out the cart call, and this fragment does not wait for it.
                        GlobalBus.getBus().post(cartAPI);
                    } else {
                        showMaximumLimit();
                    }
                } else {
                    showMaximumLimit();
                }
            }
        }
    }

    /**
     * Shows one product image in a dialog sized from the screen. The image is loaded with Glide,
     * using full disk caching, only when its URL is non-empty.
     */
    private void showImage(ProductData productData, ImageData imageData) {
        final Dialog dialog = new Dialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.image_dialog, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        ImageView close = view.findViewById(R.id.exit_dialog_btn);
        close.setColorFilter(getActivity().getResources().getColor(R.color.white));
        TextView productName = view.findViewById(R.id.dialog_title);
        ImageView productImage = view.findViewById(R.id.product_img);
        productName.setText(productData.getProduct_name());
        if (!imageData.getImage_url().isEmpty()) {
            Glide.with(getActivity()).load(imageData.getImage_url()).diskCacheStrategy(DiskCacheStrategy.ALL).into(productImage);
        }
        close.setOnClickListener(view1 -> {
            dialog.dismiss();
        });
        // Square style replaces the layout background with a white, zero-radius shape. Otherwise
        // the layout's own background is kept.
        if (Constants.app_corners_style.equals("square")) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(getResources().getColor(R.color.white));
            gd.setCornerRadius(0);
            view.setBackground(gd);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Division happens before multiplication, so the size snaps to whole hundredths. Example:
        // 2340 px high gives 23 × 80 = 1840, and 1080 px wide gives 10 × 95 = 1026.
        int drawHeight = (height / 100) * 80;
        int drawWidth = (width / 100) * 95;
        layoutParams.height = drawHeight;
        layoutParams.width = drawWidth;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * Option-header tap from the templates; it only opens the picker for that header.
     */
    @Override
    public void onHeaderVariant(CustomProdTempData customProdTempData, int position, OptionHeader optionHeader) {
        showOptionsPopUpWindow(position, customProdTempData, optionHeader);
    }

    /**
     * Builds a fresh pop-up on every call, reorders the header's options, chooses the swatch or
     * list adapter, anchors the pop-up to detailBinding.popUpWindow, and shows the blur overlay.
     */
    private void showOptionsPopUpWindow(int position, CustomProdTempData customProdTempData, OptionHeader optionHeader) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View popWindowView = inflater.inflate(R.layout.shop_style_layout, null);
        LinearLayout parentViewPop = popWindowView.findViewById(R.id.parentViewPop);
        popUpHeaderCl = popWindowView.findViewById(R.id.popUpHeaderCl);
        // Rounded top corners are applied to both the body and the header unless the app uses the
        // square style.
        if (!Constants.app_corners_style.equals("square")) {
            parentViewPop.setBackgroundResource(R.drawable.top_corner_rounded);
            popUpHeaderCl.setBackgroundResource(R.drawable.top_corner_rounded);
        }
        TextView headerNameTv = popWindowView.findViewById(R.id.headerNameTv);
        headerNameTv.setText(optionHeader.getHeaderName());
        //adding back button to go back
        ImageView close = popWindowView.findViewById(R.id.imageView8);
        //adding the reycler to show the list
        RecyclerView optionsRv = popWindowView.findViewById(R.id.shopOptionsRv);
        // available options first, unavailable ones after
        ArrayList<OptionData> optionDataArrayList = (ArrayList<OptionData>) optionHeader.getOptionDataArrayList().clone();
        // Reversing first and then inserting available options at index 0 restores their original
        // order. Unavailable ones are appended in reversed order. Example: [A1,U1,A2,U2] becomes
        // [A1,A2,U2,U1].
        Collections.reverse(optionDataArrayList);
        // The header's own list is cleared and refilled, so the new order persists on the header
        // after the pop-up closes. ArrayList.clone is shallow, so the same OptionData objects are
        // reused.
        optionHeader.getOptionDataArrayList().clear();
        for (OptionData optionData : optionDataArrayList) {
            if (optionData.isAvailable()) {
                optionHeader.getOptionDataArrayList().add(0, optionData);
            } else {
                optionHeader.getOptionDataArrayList().add(optionData);
            }
        }
        // A swatch grid is used when the header name matches the configured colour option,
        // ignoring case, and the display type is not "text". Every other header gets a vertical
        // list.
        if (optionHeader.getHeaderName().equalsIgnoreCase(Constants.color_swatches_option) && !Constants.color_swatches_display_type.equals("text")) {
            FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
            flowLayoutManager.setAutoMeasureEnabled(true);
            flowLayoutManager.setAlignment(Alignment.LEFT);
            flowLayoutManager.setAutoMeasureEnabled(true);
            flowLayoutManager.setMeasurementCacheEnabled(true);
            optionsRv.setLayoutManager(flowLayoutManager);
            // The decoration adds only right and bottom spacing to each swatch, drawn from the sdp
            // dimension resources.
            optionsRv.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.set(0, 0, getActivity().getResources().getDimensionPixelOffset(com.intuit.sdp.R.dimen._6sdp), getActivity().getResources().getDimensionPixelOffset(com.intuit.sdp.R.dimen._4sdp));
                }
            });
            // Both adapters receive this fragment as their listener and the reordered list itself,
            // not a copy.
            swatchesAdapter = new SwatchesAdapter(getActivity(), productData, position, optionHeader, optionHeader.getOptionDataArrayList(), this);
            optionsRv.setAdapter(swatchesAdapter);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            optionsRv.setLayoutManager(linearLayoutManager);
            optionsAdapter = new ShopInnerOptionsAdapter(getActivity(), customProdTempData, productData, position, optionHeader, optionHeader.getOptionDataArrayList(), this);
            optionsRv.setAdapter(optionsAdapter);
        }
        //instantiating the popWindows
        popupWindow = new PopupWindow(getActivity());
        //Setting the view of the popupWindow
        popupWindow.setContentView(popWindowView);
        //Setting the background
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //Setting the Width
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //Setting the height
        popupWindow.setHeight(calculatePopUpHeight(optionHeader));
        // Outside-touch and focusable together let a tap outside or the back key close the pop-up.
        // Every close path goes through the dismiss listener.
        popupWindow.setAnimationStyle(R.style.DialogAnimation);
        //To tell the popupWindow whether it is dismissed by touches outside
        popupWindow.setOutsideTouchable(true);
        //To set the focusable true
        popupWindow.setFocusable(true);
        // Hiding the blur in the dismiss listener covers every way the pop-up can close, including
        // the close button below.
        popupWindow.setOnDismissListener(() -> {
            detailBinding.blurView.setVisibility(View.GONE);
        });
        // On tablets the pop-up is offset upward by the anchor's height, and on other devices it
        // is offset downward by the same amount.
        if (DeviceUtils.getDeviceType(getActivity()).equals("tablet")) {
            popupWindow.showAsDropDown(detailBinding.popUpWindow, 0, -detailBinding.popUpWindow.getHeight(), Gravity.BOTTOM);
        } else {
            popupWindow.showAsDropDown(detailBinding.popUpWindow, 0, detailBinding.popUpWindow.getHeight(), Gravity.BOTTOM);
        }
        // The blur is shown only after the pop-up has been shown, and it is hidden again by the
        // dismiss listener.
        detailBinding.blurView.setVisibility(View.VISIBLE);
        close.setOnClickListener(v -> {
            popupWindow.dismiss();
        });
    }

    /*
     * Drives the product page's variant option pickers and custom add-on attributes, keeping option
     * availability, the attribute rows and an add-on price total in fields that all the listener
     * callbacks share. Picking a variant option filters the JSON variants by that choice, then walks
     * each later option header in order, marking which of its options still occur with the previous
     * header's choice and auto-selecting one. Selecting or deselecting a custom attribute option
     * inserts or removes the child rows that its chained JSON describes. Both paths write their
     * updated lists into the matching entries of the shared Constants.customProdTempDataArrayList and
     * refresh customProdTempAdapter at that index.
     *
     * One object is the callback target for all of these listeners, so every callback below reads and
     * writes the same fields.
     */
    /**
     * position is the tapped header's index in optionHeaderArrayList and data the chosen option;
     * the variant filter must finish before the header loop, which reads its result.
     */
    @Override
    public void onOption(int position, OptionHeader optionHeader, OptionData data, int pos) {
        optionDataArrayList = new ArrayList<>();
        try {
            for (int i = 0; i < variants.size(); i++) {
                JSONObject jsonObject = variants.get(i);
                // Keeps a variant only when its value for the tapped header equals the chosen
                // option name.
                if (jsonObject.get(optionHeader.getHeaderName()).equals(data.getName())) {
                    /**
                     * Verify if the last selection option present in any other variant which is in stock
                     */
                    String selectedOption = getLastSelection(position);
                    // With no earlier choice recorded for this position, every matching variant is
                    // kept; otherwise a variant is kept only if some variant whose quantity parses
                    // above zero lists that earlier choice among its values.
                    if (selectedOption.isEmpty()) {
                        optionDataArrayList.add(jsonObject);
                    } else {
                        for (VariantData variantData : productData.getVariantDataArrayList()) {
                            // A quantity that is not an integer throws NumberFormatException,
                            // which the outer catch logs, leaving only the variants added so far.
                            if (Integer.parseInt(variantData.getQuantityAvailable()) > 0) {
                                for (SelectOptions selectOptions : variantData.getSelectOptionsArrayList()) {
                                    if (selectedOption.equals(selectOptions.getValue())) {
                                        // The contains check stops one variant from being added
                                        // once per matching in-stock variant.
                                        if (!optionDataArrayList.contains(jsonObject)) {
                                            optionDataArrayList.add(jsonObject);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }


        // Header i is judged against header i-1's last selection, which the previous pass has just
        // set, so choices cascade: with Size, Color and Material and Size tapped, Color is
        // filtered by the new size, then Material by whichever color gets auto-selected.
        for (int i = position + 1; i < optionHeaderArrayList.size(); i++) {
            final OptionHeader child_optionHeader = optionHeaderArrayList.get(i);
            final OptionHeader parent_optionHeader = optionHeaderArrayList.get(i - 1);
            final ArrayList<OptionData> child_options = optionHeaderArrayList.get(i).getOptionDataArrayList();

            for (OptionData optionData : child_options) {

                // Saved before the reset below, so the header keeps its old choice as
                // lastSelection when nothing gets selected afterwards.
                if(optionData.isSelected()){
                    optionHeaderArrayList.get(i).setLastSelection(optionData.getName());
                }

                // Every option starts unavailable, unselected and sold, and becomes available only
                // when a filtered variant carries both this option's name and the parent's last
                // selection.
                optionData.setAvailable(false);
                optionData.setSelected(false);
                optionData.setSold(true);

                for (JSONObject jsonObject : optionDataArrayList) {
                    try {
                        if (optionData.getName().equals(jsonObject.get(optionData.getHeader_name()).toString())
                                && parent_optionHeader.getLastSelection().equals(jsonObject.get(parent_optionHeader.getHeaderName()).toString())) {
                            optionData.setAvailable(true);
                            optionData.setSold(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A single available option is selected automatically; a single unavailable one leaves
            // the header with no selection.
            if (child_optionHeader.getOptionDataArrayList().size() == 1) {
                if (child_optionHeader.getOptionDataArrayList().get(0).isAvailable()) {
                    child_optionHeader.getOptionDataArrayList().get(0).setSelected(true);
                    child_optionHeader.setLastSelection(child_optionHeader.getOptionDataArrayList().get(0).getName());
                }
            } else {
                // flag turns on once the parent's last selection is found among the selected
                // variant's values and stays on for the rest of the scan, across child options
                // too, so only values from that point on can select a child option.
                boolean isAnyOptionSelected = false;
                boolean flag = false;
                for (OptionData optionData : child_optionHeader.getOptionDataArrayList()) {
                    for (SelectOptions options : productData.getSelectVariant().getSelectOptionsArrayList()) {
                        if (parent_optionHeader.getLastSelection().equals(options.getValue())) {
                            flag = true;
                        }
                        if(flag) {
                            if (optionData.isAvailable()) {
                                if (optionData.getName().equals(options.getValue())) {
                                    optionData.setSelected(true);
                                    child_optionHeader.setLastSelection(optionData.getName());
                                    isAnyOptionSelected = true;
                                   // This break ends only the scan over variant values; the outer
                                   // loop still visits the remaining child options.
                                   break;
                                }
                            }
                        }
                    }

                }

                // Falls back to the first available option in list order; if none is available the
                // header stays unselected.
                if (!isAnyOptionSelected) {
                    for (OptionData optionData : child_optionHeader.getOptionDataArrayList()) {
                        if (optionData.isAvailable()) {
                            optionData.setSelected(true);
                            child_optionHeader.setLastSelection(optionData.getName());
                            break;
                        }
                    }
                }
            }
        }

        // o is the index of the first type 6 template, which matches the adapter row only when the
        // adapter shows this shared list in the same order.
        int o = 0;
        for (CustomProdTempData customProdTempData : Constants.customProdTempDataArrayList) {
            if (customProdTempData.getType() == 6) {
                customProdTempData.setOptionHeaderArrayList(optionHeaderArrayList);
                if(customProdTempAdapter!=null) {
                    customProdTempAdapter.notifyItemChanged(o, customProdTempData);
                }
                break;
            }
            o++;
        }

        // The adapters get the tapped header's options; the cascaded headers below reach the UI
        // through the type 6 template refresh.
        if(optionsAdapter!=null) {
            optionsAdapter.setData(optionHeader.getOptionDataArrayList());
        }

        if(swatchesAdapter!=null) {
            swatchesAdapter.setData(optionHeader.getOptionDataArrayList());
        }

        // Quantity is reset to 1 on every option change, before getMatchVariant and
        // displayVariantPrice are called.
        quantity = 1;
        getMatchVariant();
        displayVariantPrice();
        // The next onOption call reassigns this list before reading it.
        optionDataArrayList = null;
        initCustomAttributesRv();
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Returns the popup height in pixels and also applies it to popUpHeaderCl: color headers get
     * Constants.color_variant_height, others one _50sdp row per option, both plus _52sdp of top
     * padding.
     */
    public int calculatePopUpHeight(OptionHeader optionHeader) {
        int height = 0;
        // getActivity() must be non-null here, so this only works while the fragment is attached.
        int top_padding = getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._52sdp);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int windowHeight = displayMetrics.heightPixels;
        // Only these eight exact spellings count as a color header; other casings such as COLOR
        // take the per-row branch.
        if (optionHeader.getHeaderName().equals("color") || optionHeader.getHeaderName().equals("colors")
                || optionHeader.getHeaderName().equals("Color") || optionHeader.getHeaderName().equals("Colors")
                || optionHeader.getHeaderName().equals("colour") || optionHeader.getHeaderName().equals("Colour")
                || optionHeader.getHeaderName().equals("colours") || optionHeader.getHeaderName().equals("Colours")) {
            height = top_padding + Constants.color_variant_height;
        } else {
            int item_height = getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._50sdp);
            height = top_padding + (item_height * optionHeader.getOptionDataArrayList().size());
        }


        // The cap divides before multiplying: a 1920 px display gives 1920 / 100 = 19, then 19 *
        // 70 = 1330 px instead of 1344.
        int max_height = (windowHeight / 100) * 70;
        if (height >= max_height) {
            height = max_height;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) popUpHeaderCl.getLayoutParams();
        params.height = height;
        popUpHeaderCl.setLayoutParams(params);
        return height;

    }
    @Override
    public void onAttributeMessage(CustomAttributesData customAttributesData, AttributesOptionData optionData, String msg) {
        errorDialog("Maximum Limit", "You can select maximum " + customAttributesData.getMax_selection() + " for " + customAttributesData.getAttribute_label());
    }

    /**
     * Runs after the option's selected flag has changed; position is the attribute's index in
     * customAttributesDataArrayList, and chained children are inserted right after it.
     */
    @Override
    public void onAttributeSelect(CustomAttributesData customAttributesData, int position, AttributesOptionData optionData,
                                  int j) {

        /**
         * Create parent_id
         */
        String parent_id = customAttributesData.getParent_id();
        // Top-level attributes have an empty parent id, so Size with option Large gives
        // Size-Large; nested attributes pass their own parent id on, so chained rows at every
        // depth under one top-level option share that id.
        if (customAttributesData.getParent_id().isEmpty()) {
            parent_id = customAttributesData.getAttribute_label() + "-" + optionData.getLabel();
        }

        // Snapshot taken before any insert or removal, so the deselect branch can iterate it while
        // removing from the real list.
        customAttributesCloneList = new ArrayList<>();
        customAttributesCloneList = (ArrayList<CustomAttributesData>) customAttributesDataArrayList.clone();

        // The flag already holds the new state, which decides whether chained rows are added or
        // removed.
        if (optionData.isSelected()) {
            /**
             * If chained options present, then save the chained items as child data
             */

            if (!optionData.getChained().isEmpty()) {
                try {
                    // A JSONException anywhere stops the loop, keeping the children already
                    // inserted but leaving the clone unrefreshed.
                    JSONArray chained = new JSONArray(optionData.getChained());
                    for (int i = 0; i < chained.length(); i++) {
                        JSONObject chainedObject = chained.getJSONObject(i);
                        CustomAttributesData childAttributesData = new CustomAttributesData();
                        // New random ids are drawn on each selection, so reselecting an option
                        // builds rows with different ids.
                        childAttributesData.setId(Constants.getRandomString(5));
                        childAttributesData.setCustom_id(Constants.getRandomString(5));
                        childAttributesData.setAddon_type(addon_type);
                        childAttributesData.setParent_id(parent_id);
                        childAttributesData.setAttribute_label(chainedObject.getString("label"));
                        childAttributesData.setType(chainedObject.getString("type"));
                        childAttributesData.setAttribute(chainedObject.getString("attribute"));
                        childAttributesData.setAttribute_field_type(chainedObject.getString("type"));
                        childAttributesData.setSavedValue("");

                        // Optional keys are copied only when present and non-null; otherwise the
                        // child keeps its defaults.
                        if (!chainedObject.isNull("is_required")) {
                            childAttributesData.setIs_required(chainedObject.getString("is_required"));
                        }

                        if (!chainedObject.isNull("min_selection")) {
                            childAttributesData.setMin_selection(chainedObject.getString("min_selection"));
                        }

                        if (!chainedObject.isNull("max_selection")) {
                            childAttributesData.setMax_selection(chainedObject.getString("max_selection"));
                        }

                        if (!chainedObject.isNull("multi_select")) {
                            childAttributesData.setMulti_select(chainedObject.getString("multi_select"));
                        }

                        if (!chainedObject.isNull("options")) {
                            childAttributesData.attributesOptionDataArrayList = new ArrayList<>();
                            JSONArray optionsJsonArray = chainedObject.getJSONArray("options");
                            for (int k = 0; k < optionsJsonArray.length(); k++) {
                                AttributesOptionData attributesOptionData = new AttributesOptionData();
                                // Option ids are their index strings, "0", "1" and so on, unique
                                // only within this child.
                                attributesOptionData.setId(String.valueOf(k));
                                attributesOptionData.setLabel(optionsJsonArray.getJSONObject(k).getString("label"));

                                if (!optionsJsonArray.getJSONObject(k).isNull("chained")) {
                                    attributesOptionData.setChained(optionsJsonArray.getJSONObject(k).getString("chained"));
                                }

                                if (!optionsJsonArray.getJSONObject(k).isNull("additional_charge")) {
                                    // getInt throws JSONException when additional_charge is not
                                    // numeric, aborting the whole chained loop.
                                    attributesOptionData.setAdditional_charge(optionsJsonArray.getJSONObject(k).getInt("additional_charge"));
                                }
                                childAttributesData.attributesOptionDataArrayList.add(attributesOptionData);
                            }
                        }

                        // Cell type 0 covers number and text, 1 radio, 2 radio_card; any other
                        // type leaves the cell type unchanged.
                        if (chainedObject.getString("type").equals("number")) {
                            childAttributesData.setCell_type(0);

                            if (!chainedObject.isNull("min")) {
                                childAttributesData.setMin_allowed_number(chainedObject.getString("min"));
                            }
                            if (!chainedObject.isNull("max")) {
                                childAttributesData.setMax_allowed_number(chainedObject.getString("max"));
                            }
                            if (!chainedObject.isNull("decimal_allowed")) {
                                childAttributesData.setDecimal_allowed(chainedObject.getString("decimal_allowed"));
                            }
                        } else if (chainedObject.getString("type").equals("text")) {
                            childAttributesData.setCell_type(0);
                        } else if (chainedObject.getString("type").equals("radio")) {
                            childAttributesData.setCell_type(1);
                        } else if (chainedObject.getString("type").equals("radio_card")) {
                            childAttributesData.setCell_type(2);
                        }
                        // Every child goes to position + 1, pushing earlier ones down, so chained
                        // items A, B end up as parent, B, A.
                        customAttributesDataArrayList.add((position + 1), childAttributesData);
                    }
                    // Refreshed after the inserts so the snapshot matches the grown list.
                    customAttributesCloneList = (ArrayList<CustomAttributesData>) customAttributesDataArrayList.clone();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            int i = 0;
            // Puts the updated list into the first type 7 template and refreshes that row, with i
            // counting the index as o does in onOption.
            for (CustomProdTempData customProdTempData : Constants.customProdTempDataArrayList) {
                if (customProdTempData.getType() == 7) {
                    customProdTempData.setCustomAttributesDataArrayList(customAttributesDataArrayList);
                    if(customProdTempAdapter!=null) {
                        customProdTempAdapter.notifyItemChanged(i, customProdTempData);
                    }
                    break;
                }
                i++;
            }
        } else {
            // Removes every row carrying this parent id, which by the id rule above includes
            // nested chained rows, not only direct children.
            for (CustomAttributesData attributesData : customAttributesCloneList) {
                if (!attributesData.getParent_id().isEmpty()) {
                    if (attributesData.getParent_id().equals(parent_id)) {
                        customAttributesDataArrayList.remove(attributesData);
                    }
                }
            }
            customAttributesCloneList = (ArrayList<CustomAttributesData>) customAttributesDataArrayList.clone();
            int i = 0;
            for (CustomProdTempData customProdTempData : Constants.customProdTempDataArrayList) {
                if (customProdTempData.getType() == 7) {
                    customProdTempData.setCustomAttributesDataArrayList(customAttributesDataArrayList);
                    if(customProdTempAdapter!=null) {
                        customProdTempAdapter.notifyItemChanged(i, customProdTempData);
                    }
                    break;
                }
                i++;
            }
        }

        // Only custom_item attributes change extraPrice, once per select or deselect event.
        if(customAttributesData.getAddon_type().equals("custom_item")) {
            if (optionData.isSelected()) {
                extraPrice = extraPrice + optionData.getAdditional_charge();
            } else {
                extraPrice = extraPrice - optionData.getAdditional_charge();
            }
        }

    }

    /**
     * Edits customAttributesDataArrayList in place; extraPrice and the template adapter are left
     * untouched here.
     */
    @Override
    public void onAttributeUnSelect(CustomAttributesData customAttributesData, int position, AttributesOptionData optionData,
                                    int j) {

        String parent_id = customAttributesData.getParent_id();

        customAttributesCloneList = new ArrayList<>();
        customAttributesCloneList = (ArrayList<CustomAttributesData>) customAttributesDataArrayList.clone();

        // No chained text, or text that fails to parse, leaves an empty array, which makes the
        // nested branch below remove nothing.
        JSONArray chainedArray = new JSONArray();
        if (!optionData.getChained().isEmpty()) {
            try {
                chainedArray = new JSONArray(optionData.getChained());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The child id is rebuilt exactly as in onAttributeSelect, so the same Size-Large style id
        // finds the rows to drop.
        if (customAttributesData.getParent_id().isEmpty()) {
            /**
             * Remove the children of this top-level attribute option
             */
            String temp_parent_id = customAttributesData.getAttribute_label() + "-" + optionData.getLabel();
            for (CustomAttributesData attributesData : customAttributesCloneList) {
                if (attributesData.getParent_id().equals(temp_parent_id)) {
                    customAttributesDataArrayList.remove(attributesData);
                }
            }
        } else {
            // A row is removed only if it belongs to another attribute label, its saved value
            // differs from the option label, the option has chained items, and it shares this
            // attribute's non-empty parent id.
            for (CustomAttributesData attributesData : customAttributesCloneList) {
                if (!attributesData.getAttribute_label().equals(customAttributesData.getAttribute_label())) {
                    if (!attributesData.getSavedValue().equals(optionData.getLabel())) {
                        if (chainedArray.length() > 0) {
                            if (!attributesData.getParent_id().isEmpty()) {
                                if (attributesData.getParent_id().equals(parent_id)) {
                                    customAttributesDataArrayList.remove(attributesData);
                                }
                            }


                        }
                    }
                }
            }
        }
    }

    /*
     * Works out which product variant the shopper's option choices pick and whether it can be bought,
     * then writes the result into the shared template item list that a product page adapter draws.
     * getMatchVariant is the entry point: it builds the variant title from the selections and applies
     * pre-order, call-for-price, stock, location and minimum-quantity rules. It then hands off to
     * availableVariant or unavailableVariant, sets the cart button from the cart list and may request
     * variant metafields from the presenter. The other helpers show an error popup and a single
     * loading dialog, both styled from app-wide settings.
     *
     * Every item update goes through the static Constants.customProdTempDataArrayList, and each
     * adapter notification uses an item's index in that list. The list's order must therefore match
     * the adapter's item positions, or the wrong rows are redrawn.
     */
    /**
     * Resets the derived state, then runs the matching, availability, cart and item-update steps
     * in that order. Each later step reads fields set by the earlier ones.
     */
    private void getMatchVariant() {
        fullHeaderName = "";
        compareVariant = null;
        boolean isVariantAvailable = false;
        isPreOrder = false;
        isCallForPriceFound = false;
        settings = new JSONObject();
        int i2 = 0;
        // Gets one entry per option that is both selected and available. Its size is later
        // compared with the header count to tell whether every group has a usable selection.
        ArrayList<String> optionAvailability = new ArrayList<>();
        for (OptionHeader optionHeader : optionHeaderArrayList) {
            for (OptionData data : optionHeader.getOptionDataArrayList()) {
                if (data.isSelected()) {
                    if (data.isAvailable()) {
                        optionAvailability.add(String.valueOf(data.isAvailable()));
                    }
                    // The separator depends on the header's index, not on the option. With headers
                    // Color and Size and selections Red and Large, the name becomes "Red / Large".
                    if (i2 != optionHeaderArrayList.size() - 1) {
                        fullHeaderName += data.getName() + " / ";
                    } else {
                        fullHeaderName += data.getName();
                    }
                }
            }
            i2++;
        }
        String newSku = "";
        // Stops at the first variant whose title equals the joined name. The else branch resets
        // the flag on each miss, so after the loop it is true only when a match was found.
        for (VariantData variantData : productData.getVariantDataArrayList()) {
            if (variantData.getTitle().equals(fullHeaderName)) {
                compareVariant = variantData;
                newSku = variantData.getSku();
                isVariantAvailable = true;
                break;
            } else {
                isVariantAvailable = false;
            }
        }

        // When no title matched, the first variant's SKU is used instead. The SKU stays empty only
        // when the product has no variants.
        if (newSku.isEmpty()) {
            for (VariantData data : productData.getVariantDataArrayList()) {
                newSku = data.getSku();
                break;
            }
        }

        boolean isAvailable;
        // This branch runs only when the counts agree and a title matched. For example, two
        // headers each with one selected available option give size 2 == 2.
        if (optionAvailability.size() == optionHeaderArrayList.size() && compareVariant != null) {

            settings = new JSONObject();
            String call_for_price_product = "";
            if (Constants.product_template != null) {
                try {
                    // If "settings" or "call_for_price_product" is missing, the exception is
                    // printed and call-for-price stays off.
                    settings = Constants.product_template.getJSONObject("settings");
                    call_for_price_product = settings.getString("call_for_price_product");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Call-for-price needs both the variant flag and the template switch equal to "1";
            // pre-order below works the same way with "pre_order_product".
            if (compareVariant.isCallForPriceFound() && call_for_price_product.equals("1")) {
                isCallForPriceFound = true;
            }

            if (compareVariant.isPreOrder()) {
                try {
                    if (settings.getString("pre_order_product").equals("1")) {
                        isPreOrder = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Pre-order and call-for-price count as available no matter what the stock is, so the
            // quantity checks below are skipped.
            if (isPreOrder || isCallForPriceFound) {
                isAvailable = true;
                availableVariant(isPreOrder, isCallForPriceFound, settings);
            } else if (Integer.parseInt(compareVariant.getQuantityAvailable()) <= 0) {
                isAvailable = false;
                unavailableVariant(isPreOrder, isCallForPriceFound, settings);
            } else {

                if (compareVariant.isVariantAvailableOnLocation()) {
                    // availableVariant runs before the minimum check. If the minimum then fails,
                    // unavailableVariant overwrites the same items, so the unavailable state is
                    // what remains.
                    availableVariant(false, false, null);
                    if (compareVariant.getMinimumLimitedQty().isEmpty()) {
                        isAvailable = true;
                    } else {
                        // The variant is buyable only if its minimum fits in stock. For example,
                        // minimum "3" with 5 available passes, but minimum "6" fails.
                        if (Integer.parseInt(compareVariant.getMinimumLimitedQty()) <= Integer.parseInt(compareVariant.getQuantityAvailable())) {
                            isAvailable = true;
                        } else {
                            isAvailable = false;
                            unavailableVariant(isPreOrder, isCallForPriceFound, settings);
                        }
                    }
                } else {
                    isAvailable = false;
                    unavailableVariant(isPreOrder, isCallForPriceFound, settings);
                }
            }

        } else {
            // Products without variant options fall back to their first variant
            if (!productData.isVariantAvailable() && productData.getVariantDataArrayList().size() > 0) {
                isVariantAvailable = true;
            }

            // Reached when some group lacks a selected available option or no title matched. Only
            // products flagged as having no variant options get past this check.
            if (!isVariantAvailable) {
                isAvailable = false;
                unavailableVariant(isPreOrder, isCallForPriceFound, settings);
            } else if (productData.getVariantDataArrayList().size() <= 0) {
                isAvailable = false;
                unavailableVariant(isPreOrder, isCallForPriceFound, settings);

            } else {

                // The first variant stands in for the product. Its rules mirror the matched
                // branch, except that the product-level minimum applies when the variant has none.
                compareVariant = productData.getVariantDataArrayList().get(0);

                settings = new JSONObject();
                String call_for_price_product = "";
                if (Constants.product_template != null) {
                    try {
                        settings = Constants.product_template.getJSONObject("settings");
                        call_for_price_product = settings.getString("call_for_price_product");
                        settings.getString("call_for_price_display_soldout");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (compareVariant.isCallForPriceFound() && call_for_price_product.equals("1")) {
                    isCallForPriceFound = true;
                }

                if (compareVariant.isPreOrder()) {
                    try {
                        if (settings.getString("pre_order_product").equals("1")) {
                            isPreOrder = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (isPreOrder || isCallForPriceFound) {
                    isAvailable = true;
                    availableVariant(isPreOrder, isCallForPriceFound, settings);
                } else {
                    if (Integer.parseInt(compareVariant.getQuantityAvailable()) <= 0) {
                        isAvailable = false;
                        unavailableVariant(isPreOrder, isCallForPriceFound, settings);
                    } else {

                        if (!compareVariant.isVariantAvailableOnLocation()) {
                            isAvailable = false;
                            unavailableVariant(isPreOrder, isCallForPriceFound, settings);
                        } else {
                            availableVariant(false, false, null);
                            if (!compareVariant.getMinimumLimitedQty().isEmpty()) {
                                if (Integer.parseInt(compareVariant.getMinimumLimitedQty()) <= Integer.parseInt(compareVariant.getQuantityAvailable())) {
                                    isAvailable = true;
                                } else {
                                    isAvailable = false;
                                    unavailableVariant(isPreOrder, isCallForPriceFound, settings);
                                }
                            } else {
                                // Example: product minimum "2" with variant stock "1" gives
                                // unavailable; an empty product minimum means the item is
                                // available.
                                if (!productData.getMinimumLimitedQty().isEmpty()) {
                                    if (Integer.parseInt(productData.getMinimumLimitedQty()) <= Integer.parseInt(compareVariant.getQuantityAvailable())) {
                                        isAvailable = true;
                                    } else {
                                        isAvailable = false;
                                        unavailableVariant(isPreOrder, isCallForPriceFound, settings);
                                    }
                                } else {
                                    isAvailable = true;
                                }

                            }

                        }
                    }
                }
            }
        }

        String cartStatus = "";
        String addCartButtonText = "ADD TO CART";

        // For products without variant options, a cart line matches by product id alone, and its
        // quantity is taken over. Otherwise quantity falls back to 1 or to the product minimum.
        if (!productData.isVariantAvailable()) {
            ArrayList<CartData> dataArrayList = Constants.getCartDataArrayList();
            boolean isFound = false;
            for (CartData cartData : dataArrayList) {
                if (cartData.getProduct_id().equals(productData.getProduct_id())) {
                    isFound = true;
                    quantity = cartData.getProductQuantity();
                    break;
                }
            }
            if (isFound) {
                cartStatus = "added";
                addCartButtonText = "UPDATE CART";
            } else {
                quantity = 1;
                if (!productData.getMinimumLimitedQty().isEmpty()) {
                    // This replaces the quantity that availableVariant may already have set for
                    // the same product.
                    quantity = Integer.parseInt(productData.getMinimumLimitedQty());
                }
            }

        } else {
            boolean isFound = false;
            // Because unavailableVariant clears compareVariant, an unavailable choice always ends
            // with an empty cart status here. Matching needs both the product id and the variant
            // id.
            if (compareVariant != null) {
                for (CartData cartData : Constants.getCartDataArrayList()) {
                    if (cartData.getProduct_id().equals(productData.getProduct_id()) && cartData.getSelectVariant().getVariantId().equals(compareVariant.getVariantId())) {
                        isFound = true;
                        quantity = cartData.getProductQuantity();
                        addCartButtonText = "UPDATE CART";
                        cartStatus = "added";
                        break;
                    }
                }
            }
            if (!isFound) {
                addCartButtonText = "ADD TO CART";
                cartStatus = "";
            }
        }

        // Unavailability always wins over any cart state found above.
        if (!isAvailable) {
            addCartButtonText = "OUT OF STOCK";
            cartStatus = "outofstock";
        }

        int pos = 0;
        // Type 5 items receive the SKU, type 8 items the availability and quantity, and type 9 and
        // 15 items the button text and cart status. Other types are only counted, so their
        // positions stay aligned.
        for (CustomProdTempData data : Constants.customProdTempDataArrayList) {
            if (data.getType() == 5) {
                data.getProductData().setSku(newSku);
                if (customProdTempAdapter != null)
                    customProdTempAdapter.notifyItemChanged(pos, data);
            } else if (data.getType() == 8) {
                data.setAvailable(isAvailable);
                data.setQuantity(quantity + "");
                if (customProdTempAdapter != null)
                    customProdTempAdapter.notifyItemChanged(pos, data);
            } else if (data.getType() == 9 || data.getType() == 15) {
                data.setAvailable(isAvailable);
                data.setAddCartBtnName(addCartButtonText);
                data.setCartStatus(cartStatus);
                if (customProdTempAdapter != null)
                    customProdTempAdapter.notifyItemChanged(pos, data);
            }

            pos++;
        }

        // availableForSale is compared as the exact string "true". Any other value marks the items
        // sold out after everything above has run.
        if (!productData.getAvailableForSale().equals("true")) {
            unavailableVariant(isPreOrder, isCallForPriceFound, settings);
        }

        // Skipped when compareVariant was cleared or no content box is configured. Empty or null
        // namespace and key are sent as empty strings.
        if (compareVariant != null && variantContentBox != null) {

            try {
                String metafield_namespace = "";
                String metafield_key = "";

                if (!variantContentBox.isNull("variant_metafield_namespace") && !variantContentBox.getString("variant_metafield_namespace").isEmpty()) {
                    metafield_namespace = variantContentBox.getString("variant_metafield_namespace");
                }
                if (!variantContentBox.isNull("variant_metafield_key") && !variantContentBox.getString("variant_metafield_key").isEmpty()) {
                    metafield_key = variantContentBox.getString("variant_metafield_key");
                }

                presenter.getProductVariantMetaField(productData, compareVariant, metafield_key, metafield_namespace, variantContentBox.getString("content_type"), variantContentData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clamps the quantity, then marks images and the quantity and button items as available. It
     * expects compareVariant to be non-null.
     */
    private void availableVariant(boolean isPreOrder, boolean isCallForPriceFound, JSONObject settings) {

        // The later assignments override this cap. For example, quantity 10 with stock 4 becomes
        // 4; a product minimum "2" then makes it 2, and a variant minimum "3" makes it 3.
        if (quantity > Integer.parseInt(compareVariant.getQuantityAvailable())) {
            quantity = Integer.parseInt(compareVariant.getQuantityAvailable());
        }

        if (!productData.getMinimumLimitedQty().isEmpty()) {
            quantity = Integer.parseInt(productData.getMinimumLimitedQty());
        }

        if (!compareVariant.getMinimumLimitedQty().isEmpty()) {
            quantity = Integer.parseInt(compareVariant.getMinimumLimitedQty());
        }

        int pos = 0;
        for (CustomProdTempData data : Constants.customProdTempDataArrayList) {
            if (data.getType() == 0) {
                int i2 = 0;
                // Marks exactly the image whose id equals the variant's image id as selected, and
                // records its index. If no image matches, all are deselected and the index is left
                // unchanged.
                for (ImageData imageData : data.getProductData().getImageDataArrayList()) {
                    if (imageData.getImage_id().equals(compareVariant.getImageId())) {
                        imageData.setSelected(true);
                        this.imageData = imageData;
                        data.setImageIndex(i2);
                    } else {
                        imageData.setSelected(false);
                    }
                    i2++;
                }
                if (customProdTempAdapter != null)
                    customProdTempAdapter.notifyItemChanged(pos, data);
            } else if (data.getType() == 8) {
                data.setAvailable(true);
                data.setQuantity(quantity + "");
                if (customProdTempAdapter != null)
                    customProdTempAdapter.notifyItemChanged(pos, data);

            } else if (data.getType() == 9 || data.getType() == 15) {

                data.setAvailable(true);
                // Uses the image found by this or an earlier call; with no image, the load image
                // is left as it was.
                if (this.imageData != null) {
                    data.setLoadImage(this.imageData.getImage_url());
                }
                data.setAddCartBtnName("ADD TO CART");
                data.setCartStatus("");
                data.setCallForPriceFound(isCallForPriceFound);
                data.setSettings(settings);
                data.setPreOrder(isPreOrder);
                if (customProdTempAdapter != null)
                    customProdTempAdapter.notifyItemChanged(pos, data);
            }
            pos++;
        }
    }

    /**
     * Marks the quantity and button items sold out and resets compareVariant and quantity. The
     * call-for-price flag and settings passed in may be cleared first.
     */
    private void unavailableVariant(boolean isPreOrder, boolean isCallForPriceFound, JSONObject settings) {

        // Call-for-price stays visible on sold out items only when the template allows it
        try {
            // Reassigning the parameters affects only what is written to the items below; the
            // fields isCallForPriceFound and settings keep their values.
            if (!settings.getString("call_for_price_display_soldout").equals("1")) {
                isCallForPriceFound = false;
                settings = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Clearing the variant here changes the later cart lookup and the metafield request in
        // getMatchVariant.
        compareVariant = null;
        quantity = 1;
        int pos = 0;
        for (CustomProdTempData data : Constants.customProdTempDataArrayList) {
            if (data.getType() == 8) {
                data.setAvailable(false);
                data.setQuantity(quantity + "");
                if (customProdTempAdapter != null)
                    customProdTempAdapter.notifyItemChanged(pos, data);

            } else if (data.getType() == 9 || data.getType() == 15) {
                data.setAvailable(false);
                data.setAddCartBtnName("OUT OF STOCK");
                data.setCartStatus("outofstock");
                data.setSettings(settings);
                data.setPreOrder(isPreOrder);
                data.setCallForPriceFound(isCallForPriceFound);
                if (customProdTempAdapter != null)
                    customProdTempAdapter.notifyItemChanged(pos, data);
            }
            pos++;
        }
    }

    /**
     * Returns the name of the selected option in the group before the given position. For example,
     * position 2 reads group 1, and position 0 returns "".
     */
    private String getLastSelection(int position) {
        String lastSelection = "";
        if (position > 0) {
            for (OptionData data : optionHeaderArrayList.get(position - 1).getOptionDataArrayList()) {
                if (data.isSelected()) {
                    lastSelection = data.getName();
                    break;
                }
            }
        }
        return lastSelection;
    }

    /**
     * Builds a one-button popup with the given title and message. A square corner style removes
     * rounding, and alert_popups colours, when present, override the defaults.
     */
    private void errorDialog(String title, String msgText) {
        Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(com.ixlero.ownsdk.R.layout.error_content_layout, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        CardView cardView = view.findViewById(com.ixlero.ownsdk.R.id.errorCardView);
        TextView heading = view.findViewById(com.ixlero.ownsdk.R.id.textView);
        heading.setText(title);
        TextView msg = view.findViewById(com.ixlero.ownsdk.R.id.textView2);
        msg.setText(msgText);
        TextView popupBtn = view.findViewById(com.ixlero.ownsdk.R.id.yes_btn);
        popupBtn.setText("OK");

        popupBtn.setOnClickListener(v -> dialog.dismiss());

        if (Constants.app_corners_style.equals("square")) {
            cardView.setRadius(0);
            GradientDrawable drawableShape = new GradientDrawable();
            drawableShape.setColor(getResources().getColor(com.ixlero.ownsdk.R.color.white));
            drawableShape.setCornerRadius(0);
            view.setBackground(drawableShape);

            GradientDrawable drawableShape2 = new GradientDrawable();
            drawableShape2.setColor(getResources().getColor(com.ixlero.ownsdk.R.color.App_theme_color));
            drawableShape2.setCornerRadius(0);
            popupBtn.setBackground(drawableShape2);
        }

        try {
            if (Constants.alert_popups != null) {
                GradientDrawable drawableShape = new GradientDrawable();
                drawableShape.setColor(Color.parseColor(Constants.alert_popups.getString("fail_button_background_color")));
                // Pill-shaped by default; the square corner style sets the radius back to 0.
                drawableShape.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                if (Constants.app_corners_style.equals("square")) {
                    drawableShape.setCornerRadius(0);
                }
                popupBtn.setBackground(drawableShape);
                popupBtn.setTextColor(Color.parseColor(Constants.alert_popups.getString("fail_button_text_color")));
                msg.setTextColor(Color.parseColor(Constants.alert_popups.getString("message_text_color")));
                heading.setTextColor(Color.parseColor(Constants.alert_popups.getString("heading_text_color")));
                cardView.setCardBackgroundColor(Color.parseColor(Constants.alert_popups.getString("popup_background_color")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Integer division runs first. For a width of 1080 pixels, (1080 / 100) * 85 = 10 * 85 =
        // 850, slightly under an exact 85%.
        layoutParams.width = (width / 100) * 85;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * Dismisses any dialog this fragment is already showing before creating a new one. This keeps
     * one loading dialog on screen, referenced by loadingDialog.
     */
    private void showLoadingDialog() {
        loadingDismiss();
        loadingDialog = new Dialog(getActivity());
        loadingDialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(com.ixlero.ownsdk.R.layout.loading_dialog, null);
        loadingDialog.setContentView(view);
        loadingDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        CardView cardView = view.findViewById(com.ixlero.ownsdk.R.id.loadingRootCv);
        if (Constants.app_corners_style.equals("square")) {
            cardView.setRadius(0);
        }

        // The card background is made transparent unless the app's package name equals one fixed
        // value.
        if (!Constants.package_name.equals("com.example.partnerstore")){
            cardView.setCardBackgroundColor(Color.TRANSPARENT);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        WindowManager.LayoutParams layoutParams = loadingDialog.getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        loadingDialog.getWindow().setAttributes(layoutParams);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    /**
     * Safe to call when no dialog was ever created or it is already hidden; the reference is kept
     * after dismissal.
     */
    private void loadingDismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /*
     * Shows a full-screen map dialog where the user picks a location, and handles the product-list
     * callbacks of the detail page. mapDialog builds the dialog, starts a location fix through
     * getCurrentLocation and requests the map asynchronously. onMapReady then centres the camera on
     * the coordinates held in Constants, keeps a marker pinned to the camera centre and writes every
     * camera target back into Constants. Camera movement blocks confirmation through
     * isUserMapScrolling; when the camera settles, a background geocode fills the address labels and
     * allows confirmation again, which copies the Constants fields into Constants.selectedAddress.
     * Product callbacks close an open side menu, post call-for-price events, reload the page for
     * another product, or animate an add to cart.
     */
    private void mapDialog() {
        final Dialog MyLocMapDialog = new Dialog(getActivity());
        MyLocMapDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.map_layout, null);
        MyLocMapDialog.setContentView(view);
        // A BitmapDrawable with no bitmap makes the window background see-through, so only the
        // inflated layout's own backgrounds show.
        MyLocMapDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        // The fix is requested before the map exists; its callbacks move the camera only once
        // googleMap is set, so an early fix just updates Constants and onMapReady later centres on
        // it.
        getCurrentLocation();
        mMapView = MyLocMapDialog.findViewById(R.id.map);
        // The dialog's own state bundle is passed to the MapView, which requires onCreate and
        // onResume before getMapAsync can deliver the map.
        Bundle mapViewBundle = MyLocMapDialog.onSaveInstanceState();
        mMapView.onCreate(mapViewBundle);
        mMapView.onResume();
        mMapView.getMapAsync(this);
        continue_btn = view.findViewById(R.id.continue_btn);
        currentAddressTv = view.findViewById(R.id.currentAddressTv);
        currentCityTv = view.findViewById(R.id.currentCityTv);
        LinearLayout parentLinearFrag = MyLocMapDialog.findViewById(R.id.parentLinearFrag);
        LinearLayout autoCompleteLinearFrag = MyLocMapDialog.findViewById(R.id.autoCompleteLinearFrag);
        ConstraintLayout contentAddressCl = MyLocMapDialog.findViewById(R.id.contentAddressCl);
        ImageView closeView = view.findViewById(R.id.closeView);

        closeView.setColorFilter(getActivity().getResources().getColor(R.color.black));

        // For the square style, each rounded panel gets a flat colour drawable with radius 0. The
        // eight zeros are the x and y radii of the four corners.
        if (Constants.app_corners_style.equals("square")){
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(getActivity().getResources().getColor(R.color.white));
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0});
            shape.setCornerRadius(0);
            closeView.setBackground(shape);
            GradientDrawable shape1 = new GradientDrawable();
            shape1.setColor(getActivity().getResources().getColor(R.color.white));
            shape1.setCornerRadius(0);
            contentAddressCl.setBackground(shape1);
            GradientDrawable shape2 = new GradientDrawable();
            shape2.setColor(getActivity().getResources().getColor(R.color.dark_grey));
            shape2.setCornerRadius(0);
            autoCompleteLinearFrag.setBackground(shape2);
            GradientDrawable shape3 = new GradientDrawable();
            shape3.setColor(getActivity().getResources().getColor(R.color.white));
            shape3.setCornerRadius(0);
            parentLinearFrag.setBackground(shape3);
        }
        // Places must be initialized once per process before the autocomplete fragment is used;
        // the check avoids initializing it again on later dialog opens.
        if (!Places.isInitialized()) {
            Places.initialize(getActivity(), getString(R.string.google_map_api), Locale.US);
        }
        // The autocomplete fragment is looked up in the activity's fragment manager by id. If no
        // fragment with that id is found there, the setup calls below throw a
        // NullPointerException.
        AutocompleteSupportFragment fragmentAuto = (AutocompleteSupportFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.autoCompleteFrag);
        List<Place.Field> fieldList = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
        fragmentAuto.setPlaceFields(fieldList);
        // Suggestions are limited to the country code passed here, and only the four listed place
        // fields are returned with a selection.
        fragmentAuto.setCountries("PK");
        fragmentAuto.setHint("Search a place");
        fragmentAuto.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                // A selection only moves the camera. The camera-move and idle listeners then
                // update Constants, the marker and the address labels.
                if (googleMap != null) {
                    LatLng latLng = place.getLatLng();

                    if (latLng != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                    }
                }
            }

            @Override
            public void onError(@NonNull Status status) {
            }
        });
        // Confirming stores the current Constants coordinates and the address fields through
        // Constants.StoreAddress. It then builds a new selectedAddress from the same values and
        // sets isManualMapAddress. While the camera is moving, the click does nothing.
        continue_btn.setOnClickListener(v -> {
            if (!isUserMapScrolling) {
                Constants.StoreAddress(getActivity());
                Constants.selectedAddress = new AddressData();
                Constants.selectedAddress.setLatitude(String.valueOf(Constants.latitude));
                Constants.selectedAddress.setLongitude(String.valueOf(Constants.longitude));
                Constants.selectedAddress.setStreetAddress(Constants.originalAddress);
                Constants.selectedAddress.setCityName(Constants.city);
                Constants.selectedAddress.setCountryName(Constants.country);
                MyLocMapDialog.dismiss();
                Constants.isManualMapAddress = true;
            }
        });
        closeView.setOnClickListener(v -> MyLocMapDialog.dismiss());
        MyLocMapDialog.setOnDismissListener(dialog1 -> {
            stopLocationUpdates();
            markerOptions = null;
            markerCenter = null;
        });
        // Layout params are set before show so the dialog fills the screen instead of using the
        // default dialog size.
        WindowManager.LayoutParams params = MyLocMapDialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        MyLocMapDialog.getWindow().setAttributes(params);
        MyLocMapDialog.show();

    }

    private void getCurrentLocation() {
        try {
            // Any failure in this method, including a SecurityException when permission is
            // missing, reaches the catch below and only prints a stack trace.
            SingleShotLocationProvider.requestSingleUpdate(getActivity(), location -> {
                LatLng latLng = new LatLng(location.latitude, location.longitude);
                Constants.latitude = location.latitude;
                Constants.longitude = location.longitude;
                if (googleMap != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                }
            });
            // Either fine or coarse permission is enough to read cached fixes and to register
            // locationListener for updates.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                boolean isNetworkEnabled = false, isGPSenabled = false;
                LocationManager lms = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                Location location = lms.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // Updates are requested with no minimum time and a minimum distance of 10 metres.
                lms.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);
                isNetworkEnabled = lms.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                isGPSenabled = lms.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // Order decides which cached fix wins. With both providers on, a non-null GPS fix
                // read last replaces the network one.
                if (isNetworkEnabled) {
                    location = lms.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    lms.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, locationListener);
                }
                if (isGPSenabled) {
                    Location gpsLocation = lms.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (gpsLocation != null) location = gpsLocation;
                    lms.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);
                }
                // A cached fix is copied into Constants right away, so the map and the geocoder
                // have coordinates before a fresh update arrives.
                if (location != null) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    Constants.latitude = location.getLatitude();
                    Constants.longitude = location.getLongitude();
                    if (googleMap != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopLocationUpdates() {
        if (getActivity() == null) return;
        LocationManager lms = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (lms != null) lms.removeUpdates(locationListener);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap2) {
        this.googleMap = googleMap2;
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Without location permission, the map keeps its default camera and gets no marker or
        // camera listeners, so the continue button is never set back to its confirm state here.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
            googleMap.setMaxZoomPreference(21);
            // Zoom 16 is used for every programmatic camera move in this class; user zoom is
            // capped at 21.
            LatLng latLng = new LatLng(Constants.latitude, Constants.longitude);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            googleMap.setOnCameraIdleListener(this);
            googleMap.setOnCameraMoveStartedListener(this);
            // The map keeps a single move listener, so the lambda registered below replaces this
            // one.
            googleMap.setOnCameraMoveListener(this);
            googleMap.setOnCameraMoveCanceledListener(this);
            // The marker is created at the camera target right after moveCamera, so it starts at
            // the Constants coordinates.
            if (markerOptions == null) {
                markerOptions = new MarkerOptions().position(googleMap.getCameraPosition().target);
                markerCenter = googleMap.addMarker(markerOptions);
            }
            // On each move frame, the camera centre becomes the selected coordinate and the marker
            // follows it. The pin therefore always marks the point that will be geocoded and
            // confirmed.
            googleMap.setOnCameraMoveListener(() -> {
                LatLng target = googleMap.getCameraPosition().target;
                Constants.latitude = target.latitude;
                Constants.longitude = target.longitude;
                if (markerCenter != null) markerCenter.setPosition(target);
            });
            // After the first map load, the button is enabled and the starting position is
            // geocoded, because no idle event may have fired yet.
            googleMap.setOnMapLoadedCallback(() -> {
                if (continue_btn != null) continue_btn.setEnabled(true);
                getAddressFromLocation();
            });
            // Starts in the confirm-ready state; the first camera move switches it to the waiting
            // state.
            checkLocationOnMove(true);
        }
    }

    @Override
    public void onCameraIdle() {
        getAddressFromLocation();
    }

    @Override
    public void onCameraMoveStarted(int i) {
        checkLocationOnMove(false);
    }

    /**
     * Switches the continue button between its confirm style (true: yellow or second primary
     * colour, black text, clicks accepted) and its waiting style (false: grey, white text, clicks
     * ignored). The square style replaces the oval drawable with a flat one. The flag and label
     * change even when the style is unchanged.
     */
    public void checkLocationOnMove(boolean isVisible) {
        if (continue_btn != null) {
            if (isVisible) {
                continue_btn.setBackgroundResource(R.drawable.yellow_oval_rounded);
                continue_btn.setTextColor(getResources().getColor(R.color.black));

                if (Constants.app_corners_style.equals("square")){
                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(getActivity().getResources().getColor(R.color.second_primary_color));
                    shape.setCornerRadius(0);
                    continue_btn.setBackground(shape);
                }
                isUserMapScrolling = false;
            } else {
                continue_btn.setBackgroundResource(R.drawable.grey_oval_rounded);
                continue_btn.setTextColor(getResources().getColor(R.color.white));

                if (Constants.app_corners_style.equals("square")){
                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(getActivity().getResources().getColor(R.color.dark_grey));
                    shape.setCornerRadius(0);
                    continue_btn.setBackground(shape);
                }
                isUserMapScrolling = true;
            }
            continue_btn.setText("CONFIRM LOCATION");
        }
    }

    public void getAddressFromLocation() {
        // Geocoder may do network I/O, so the lookup runs on a new single-thread executor. A new
        // executor is created on every camera idle.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses = null;

                // When the labels are not bound, no lookup happens and addresses stays null, but
                // the button is still reset below.
                if (currentAddressTv != null) {

                    try {
                        // Only the first match for the current Constants coordinates is requested.
                        // An IOException leaves addresses null, so the labels keep their previous
                        // text.
                        addresses = new Geocoder(getActivity(), Locale.getDefault()).getFromLocation(Constants.latitude, Constants.longitude, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // The lambda below needs an effectively final variable, so the result is copied
                // into one.
                final List<Address> finalAddresses = addresses;
                // getActivity is read again when the lookup finishes; if the fragment has been
                // detached by then, this call throws a NullPointerException.
                getActivity().runOnUiThread(() -> {
                    if (currentAddressTv != null && finalAddresses != null && finalAddresses.size() > 0) {

                        currentAddressTv.setText(finalAddresses.get(0).getAddressLine(0));
                    }
                    if (currentCityTv != null && finalAddresses != null && finalAddresses.size() > 0) {
                        currentCityTv.setText((finalAddresses.get(0).getLocality()));
                    }
                    // Runs whether or not an address was found, so a failed lookup does not leave
                    // the button blocked.
                    checkLocationOnMove(true);
                });
            }
        });
    }

    @Override
    public void onInstagramFeedClick(SliderHeader home, InstagramFeed feed, int index) {
        Uri uri = Uri.parse(feed.getPermalink());
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        // Pinning the intent to the Instagram package opens the post in the app. When the app is
        // missing, startActivity throws ActivityNotFoundException and the same link is reopened
        // with any viewer.
        likeIng.setPackage("com.instagram.android");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(feed.getPermalink())));
        }
    }

    @Override
    public void onProduct(ImageView iv, ProductData cd, int position) {


        // While the side menu is open, a product tap only posts a CloseMenu event and does not
        // open the product.
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu event = new Event.CloseMenu(true);
            GlobalBus.getBus().post(event);

        }else {
            // The "View All" tile has no product of its own, so it is skipped. Any other product
            // replaces productData, and the page reloads its size guide and views, then scrolls
            // its template list to the top.
            if (!cd.getProduct_name().equals("View All")) {
                this.productData =cd;
                getSizeGuideDetail();
                initViews();
                detailBinding.customProdTempRv.scrollTo(0,0);
            }
        }

    }

    @Override
    public void onCallPrice(ProductData cd, int position) {
        // An event is posted only when the product is call-for-price, a template is loaded and it
        // has a non-null settings object. A missing mechanism or number key throws JSONException,
        // which is printed, and nothing is posted.
        if (cd.isCallForPriceFound() && Constants.product_template != null){
            JSONObject template = Constants.product_template;
            try {
                if (!template.isNull("settings")){
                    JSONObject setting = template.getJSONObject("settings");
                    String mechanism = setting.getString("call_for_price_mechanism");
                    String number = setting.getString("call_for_price_number");
                    Event.CallForPrice event1 = new Event.CallForPrice(mechanism,number);
                    GlobalBus.getBus().post(event1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides what an add-to-cart tap does. Menu open: close it. Call-for-price product: post a
     * CallForPrice event built from the template settings. Product with variants or customized
     * attributes: load it into this page so the options can be chosen. Otherwise: add qty directly
     * through cartAnimation.
     */
    @Override
    public void onAdd(ImageView iv, ProductData cd, int position, int qty) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu event = new Event.CloseMenu(true);
            GlobalBus.getBus().post(event);

        }else {
            // A call-for-price product never reaches the cart. If no template is loaded, the tap
            // does nothing.
            if (cd.isCallForPriceFound()){
                if (Constants.product_template != null){
                    JSONObject template = Constants.product_template;
                    try {
                        if (!template.isNull("settings")){
                            JSONObject setting = template.getJSONObject("settings");
                            String mechanism = setting.getString("call_for_price_mechanism");
                            String number = setting.getString("call_for_price_number");
                            Event.CallForPrice event1 = new Event.CallForPrice(mechanism,number);
                            GlobalBus.getBus().post(event1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                // The variant and customized-attribute branches perform the same reload; a product
                // that has both takes the first branch.
                if (cd.isVariantAvailable()) {
                    this.productData =cd;
                    getSizeGuideDetail();
                    initViews();
                    detailBinding.customProdTempRv.scrollTo(0,0);
                } else if (cd.isCustomizedAttribute()){
                    this.productData =cd;
                    getSizeGuideDetail();
                    initViews();
                    detailBinding.customProdTempRv.scrollTo(0,0);
                }else {
                    cartAnimation(qty, iv, cd);
                }
            }
        }
    }

    /*
     * Handles a product detail page's callbacks by building cart entries, updating quantities and the
     * wishlist, and turning related-product and content-box results into blocks of the shared custom
     * product template list. State lives in static lists reached through Constants: the cart, the
     * favourites and customProdTempDataArrayList. After each change a GlobalBus event is posted so
     * other screens can refresh. Results arriving through ProductDetailMvpView callbacks are handed to
     * the UI thread with runOnUiThread, and only while getActivity() is not null. Many of the
     * implemented listener methods, such as the map camera, banner, blog and header callbacks, have
     * empty bodies.
     *
     * Implements several adapter, map and view interfaces at once, so one instance acts as the
     * listener for the page's image pager, option items, product cards, template blocks and presenter
     * results.
     */
    /**
     * Builds a new cart entry from the product and its first variant, appends it to the shared
     * cart and runs the add feedback chosen by Constants.product_add_animation. The variant list
     * must hold at least one element, and the variant's price and compare-at price must parse as
     * floats.
     */
    private void cartAnimation(int position, ImageView previewImageView, final ProductData productData) {
        VariantData variantData = productData.getVariantDataArrayList().get(0);
        CartData cartData = new CartData();
        cartData.setOriginal_id(productData.getOriginal_id());
        cartData.setProduct_id(productData.getProduct_id());
        cartData.setProduct_name(productData.getProduct_name());
        cartData.setProduct_desc(productData.getProduct_desc());
        cartData.setProduct_image(productData.getProduct_image());
        cartData.setProductMaxLimit(productData.getProductMaxLimit());
        cartData.setProductMinLimit(productData.getProductMinLimit());
        cartData.setMinimumLimitedQty(productData.getMinimumLimitedQty());
        // Quantity falls back to 1 when the product's minimum quantity string is empty; for
        // example product "3" with an empty variant minimum gives 3, a variant minimum of "5"
        // gives 5, and both empty gives 1.
        int qty = 1;
        if (!productData.getMinimumLimitedQty().isEmpty()){
            qty = Integer.parseInt(productData.getMinimumLimitedQty());
        }
        // the variant's minimum quantity wins over the product's
        cartData.setProductQuantity(!variantData.getMinimumLimitedQty().isEmpty()
                ? Integer.parseInt(variantData.getMinimumLimitedQty()) : qty);
        cartData.setRating(productData.getRating());
        cartData.setProductType(productData.getProductType());
        cartData.setVendor(productData.getVendor());

        cartData.setAvailableForSale(productData.getAvailableForSale());
        cartData.setDiscount(productData.isDiscount());
        cartData.setNewProduct(productData.isNewProduct());
        cartData.setVariantAvailable(productData.isVariantAvailable());
        cartData.setDiscountPrice(productData.getDiscountPrice());

        // Both prices are read from the first variant only, not from any currently selected one.
        float compareAtPrice = Float.parseFloat(variantData.getCompareAtPrice());
        float price = Float.parseFloat(variantData.getPrice());
        // use the lower of compare-at price and price
        if (compareAtPrice < price) {
            // The float is turned into text by concatenation, so a compare-at price of 80 against
            // a price of 100 stores "80.0" and a total of 80.0.
            cartData.setProductPrice(""+compareAtPrice);
            cartData.setTotalPrice(compareAtPrice);
        } else {
            cartData.setProductPrice(""+price);
            cartData.setTotalPrice(price);
        }
        cartData.setOriginalPrice(productData.getOriginalPrice());

        cartData.setSelectVariant(variantData);
        cartData.setImageDataArrayList(productData.getImageDataArrayList());
        cartData.setVideoDataArrayList(productData.getVideoDataArrayList());
        cartData.setTagDataArrayList(productData.getTagDataArrayList());
        cartData.setVariantDataArrayList(productData.getVariantDataArrayList());
        cartData.setOriginalCollectionsList(productData.getOriginalCollectionsList());
        cartData.setCollectionsArrayList(productData.getCollectionsArrayList());
        // Option headers and their option items are copied into new objects, so later selection
        // changes on the product's own OptionData objects do not alter this cart entry.
        cartData.optionHeaderArrayList = new ArrayList<>();
        for (OptionHeader optionHeader : productData.getOptionHeaderArrayList()){
            OptionHeader head = new OptionHeader();
            head.setHeader_id(optionHeader.getHeader_id());
            head.setHeaderName(optionHeader.getHeaderName());
            head.setLastSelection(optionHeader.getLastSelection());
            head.optionDataArrayList = new ArrayList<>();
            for (OptionData data : optionHeader.getOptionDataArrayList()){
                OptionData d = new OptionData();
                d.setId(data.getId());
                d.setName(data.getName());
                d.setHeader_name(data.getHeader_name());
                d.setSelected(data.isSelected());
                d.setAvailable(data.isAvailable());
                head.optionDataArrayList.add(d);
            }
            cartData.optionHeaderArrayList.add(head);
        }

        // The entry is always appended; this method does not look for an existing cart line with
        // the same product_id.
        Constants.getCartDataArrayList().add(cartData);
        Event.CartUpdate cartUpdate = new Event.CartUpdate("");
        GlobalBus.getBus().post(cartUpdate);
        // Mode 1 plays the flying-circle animation from the preview image to detailBinding.view
        // over 500 ms, mode 2 posts a toast event, and any other value gives no visual feedback.
        if (Constants.product_add_animation == 1) {
            new CircleAnimationUtil()
                    .attachActivity(getActivity())
                    .setTargetView(previewImageView)
                    .setMoveDuration(500)
                    .setDestView(detailBinding.view)
                    .setAnimationListener(new Animator.AnimatorListener() {
                        // Animation callbacks are empty; the cart has already been updated before
                        // the animation starts.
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
        }else if (Constants.product_add_animation == 2) {
            Event.ToastPopUpWindow cartPopUpWindow = new Event.ToastPopUpWindow("update");
            GlobalBus.getBus().post(cartPopUpWindow);
        }
    }

    @Override
    public void onPlus(ImageView previewImageView, ProductData productData, int position) {
        for (CartData data : Constants.getCartDataArrayList()){
            if (data.getProduct_id().equals(productData.getProduct_id())){
                productData.setCartQuantity(data.getProductQuantity() + 1);
                data.setProductQuantity(productData.getCartQuantity());
                break;
            }
        }
        Event.CartUpdate cartUpdate = new Event.CartUpdate("");
        GlobalBus.getBus().post(cartUpdate);
        // Only mode 2 gives feedback on quantity changes; the mode 1 animation is used only when a
        // new entry is added.
        if (Constants.product_add_animation == 2){
            Event.ToastPopUpWindow cartPopUpWindow = new Event.ToastPopUpWindow("update");
            GlobalBus.getBus().post(cartPopUpWindow);
        }
    }

    @Override
    public void onMinus(ImageView previewImageView, ProductData productData, int position, boolean openCartSheet) {
        for (CartData data : Constants.getCartDataArrayList()){
            if (data.getProduct_id().equals(productData.getProduct_id())){
                // At the least quantity the line goes only after the "Delete Product" confirm.
                if (openCartSheet) {
                    CartFragment.confirm(getActivity(), "Delete Product", "Are you sure to remove this product to cart?", () -> {
                        Constants.getCartDataArrayList().remove(data);
                        GlobalBus.getBus().post(new Event.CartUpdate(""));
                        customProdTempAdapter.notifyDataSetChanged();
                    });
                    return;
                }
                productData.setCartQuantity(data.getProductQuantity() - 1);
                data.setProductQuantity(productData.getCartQuantity());
                break;
            }
        }
        Event.CartUpdate cartUpdate = new Event.CartUpdate("");
        GlobalBus.getBus().post(cartUpdate);
        if (Constants.product_add_animation == 2){
            Event.ToastPopUpWindow cartPopUpWindow = new Event.ToastPopUpWindow("update");
            GlobalBus.getBus().post(cartPopUpWindow);
        }
    }

    @Override
    public void onWishList(ProductData productData, int position, String action) {
        if (action.equals("add")){
            boolean isAvailable = false;
            for (ProductData data : Constants.getFavouriteDataArrayList()){
                if (data.getProduct_id().equals(productData.getProduct_id())){
                    isAvailable = true;
                    break;
                }
            }
            // Keeps product ids unique; adding a product that is already a favourite is a no-op.
            if (!isAvailable){
                Constants.getFavouriteDataArrayList().add(productData);
            }
        }else{
            if (action.equals("remove")){
                ProductData productData1 = null;
                for (ProductData data : Constants.getFavouriteDataArrayList()){
                    if (data.getProduct_id().equals(productData.getProduct_id())){
                        productData1 = data;
                        break;
                    }
                }
                if (productData1 != null){
                    Constants.getFavouriteDataArrayList().remove(productData1);
                }
            }

        }
        // The full favourites list is serialised to JSON with Gson and stored through UserHelper
        // on every call, so storage always matches the in-memory list.
        String favouritesDataStr = new Gson().toJson(Constants.getFavouriteDataArrayList());
        UserHelper.saveWishListStr(favouritesDataStr);
        Event.WishListUpdate wishListUpdate = new Event.WishListUpdate("");
        GlobalBus.getBus().post(wishListUpdate);
    }

    @Override
    public void onRelatadProducts(JSONObject jsonObject, ArrayList<ProductData> productDataArrayList, String header_name) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    // Defaults hold if a key is missing: title from header_name, no font, 20
                    // products and type 1. A JSONException stops parsing partway, so values read
                    // before the missing key are kept.
                    String section_title = header_name;
                    String section_title_font = "";
                    int prod_disp = 20;
                    int type = 1;

                    try {
                        section_title = jsonObject.getString("section_title");
                        if (!jsonObject.isNull("title_font")) {
                            section_title_font = jsonObject.getString("title_font");
                        }
                        prod_disp = Integer.parseInt(jsonObject.getString("products_to_display"));
                        // Maps the design name to a slider type number; an unrecognised design
                        // keeps the default type 1.
                        if (jsonObject.getString("design").equals("carousel_1")) {
                            type = 1;
                        } else if (jsonObject.getString("design").equals("grid_1")) {
                            type = 4;
                        } else if (jsonObject.getString("design").equals("carousel_2")) {
                            type = 10;
                        } else if (jsonObject.getString("design").equals("grid_2")) {
                            type = 11;
                        } else if (jsonObject.getString("design").equals("carousel_3")) {
                            type = 13;
                        } else if (jsonObject.getString("design").equals("grid_3")) {
                            type = 333;
                        } else if (jsonObject.getString("design").equals("carousel_4")) {
                            type = 12;
                        } else if (jsonObject.getString("design").equals("grid_4")) {
                            type = 18;
                        } else if (jsonObject.getString("design").equals("carousel_5")) {
                            type = 19;
                        } else if (jsonObject.getString("design").equals("grid_5")) {
                            type = 20;
                        } else if (jsonObject.getString("design").equals("grid_6")) {
                            type = 24;
                        } else if (jsonObject.getString("design").equals("carousel_6")) {
                            type = 25;
                        } else if (jsonObject.getString("design").equals("grid_7")) {
                            type = 26;
                        } else if (jsonObject.getString("design").equals("carousel_7")) {
                            type = 27;
                        }  else if (jsonObject.getString("design").equals("grid_8")) {
                            type = 35;
                        } else if (jsonObject.getString("design").equals("carousel_8")) {
                            type = 36;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    SliderHeader collectionProductData = new SliderHeader();
                    collectionProductData.setHeader_id("123");
                    collectionProductData.setHeader_name(section_title);
                    collectionProductData.setTitle_font(section_title_font);
                    collectionProductData.setType(type);

                    // A global product card template overrides the design mapping, and the section
                    // then always uses type 51.
                    if (Constants.product_card_template != null) {
                        collectionProductData.setCard_template_settings(Constants.product_card_template);
                        collectionProductData.setType(51);
                    }

                    // Keeps only the first prod_disp products; for example 25 products with a
                    // limit of 20 add the first 20, and the rest are only counted.
                    int z = 0;
                    for (ProductData productData : productDataArrayList) {
                        if (z < prod_disp) {
                            collectionProductData.getSliderDataArrayList().add(productData);
                        }
                        z++;
                    }

                    // The section is inserted at index 0 of the field list, so every call puts its
                    // section ahead of those added earlier, and an empty product list adds
                    // nothing.
                    if (collectionProductData.getSliderDataArrayList().size() > 0) {
                        sliderHeaderArrayList.add(0, collectionProductData);
                    }

                    // When the shared template list is empty, nothing is placed in it, even if a
                    // section was just built.
                    if (sliderHeaderArrayList.size() > 0 && Constants.customProdTempDataArrayList.size() > 0) {
                        int s = 0;
                        boolean isAvailable = false;
                        // s ends as the index of the first type-11 block; the template list is
                        // searched, not the slider list.
                        for (CustomProdTempData prodTempData : Constants.customProdTempDataArrayList) {
                            if (prodTempData.getType() == 11) {
                                isAvailable = true;
                                break;
                            }
                            s++;
                        }
                        if (isAvailable) {
                            CustomProdTempData customProdTempData = Constants.customProdTempDataArrayList.get(s);
                            customProdTempData.setBlock_name(section_title);
                            customProdTempData.setBlock_type("recently");
                            customProdTempData.setSliderHeaderArrayList(sliderHeaderArrayList);
                            // Only an existing block is refreshed in the adapter; a newly appended
                            // block reaches the adapter only through a later setData.
                            if (customProdTempAdapter != null) {
                                customProdTempAdapter.notifyItemChanged(s, customProdTempData);
                            }
                        } else {
                            CustomProdTempData customProdTempData = new CustomProdTempData();
                            customProdTempData.setId("11");
                            customProdTempData.setBlock_name(section_title);
                            customProdTempData.setBlock_type("recently");
                            // The new block carries the page's current productData field, which
                            // may differ from the related products just received.
                            customProdTempData.setProductData(productData);
                            customProdTempData.setSliderHeaderArrayList(sliderHeaderArrayList);
                            customProdTempData.setType(11);
                            Constants.customProdTempDataArrayList.add(customProdTempData);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onProductByHandle(ProductData productTemp) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    productData = productTemp;
                    if (productData != null) {
                        getSizeGuideDetail();
                        initViews();
                    } else {
                        String title = "Unavailable";
                        String msg = "This product is not available at your location";
                        errorDialog(title, msg);
                    }
                }
            });
        }
    }

    @Override
    public void onNextScrollBlock(int position, String type) {

    }

    @Override
    public void onValueForContentBox(String value, String type, CustomProdTempData customProdTempData) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loop works on a shallow clone so it can remove items; the blocks
                    // themselves are shared, so setValue also changes the object held in the
                    // global list.
                    ArrayList<CustomProdTempData> customProdTempDataArrayList = (ArrayList<CustomProdTempData>) Constants.customProdTempDataArrayList.clone();
                    int j = 0;
                    for (CustomProdTempData d : customProdTempDataArrayList){
                        if (d.getId().equals(customProdTempData.getId())){
                            if (value.isEmpty()){
                                customProdTempDataArrayList.remove(d);
                            }else{
                                d.setValue(value);
                                d.setBlock_type(type);
                                if (customProdTempAdapter != null){
                                    // j is the matching block's position; for ids [a, b, c],
                                    // updating b refreshes position 1 only.
                                    customProdTempAdapter.notifyItemChanged(j, d);
                                }
                            }
                            break;
                        }
                        j++;
                    }
                    // Removal replaces the global list with the trimmed clone and resets the
                    // adapter, because positions after the removed block shift.
                    if (value.isEmpty()){
                        Constants.customProdTempDataArrayList = customProdTempDataArrayList;
                        if (customProdTempAdapter != null){
                            customProdTempAdapter.setData(Constants.customProdTempDataArrayList);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onValueVariantContentBox(String value, String type, CustomProdTempData customProdTempData) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (CustomProdTempData d : Constants.customProdTempDataArrayList){
                        if (d.getId().equals(customProdTempData.getId())){
                            // Removing during the for-each is followed at once by break, so the
                            // loop never advances after the list changes.
                            Constants.customProdTempDataArrayList.remove(d);
                            break;
                        }
                    }
                    if (!value.isEmpty()){
                        customProdTempData.setValue(value);
                        customProdTempData.setBlock_type(type);
                        // block_index must not exceed the list size after removal, or add throws;
                        // for example with 3 blocks left, index 3 appends and index 4 fails.
                        Constants.customProdTempDataArrayList.add(customProdTempData.getBlock_index(), customProdTempData);
                    }
                    // The adapter is reset in both cases, since insertion or removal shifts later
                    // positions.
                    if (customProdTempAdapter != null){
                        customProdTempAdapter.setData(Constants.customProdTempDataArrayList);
                    }
                }
            });
        }
    }

    @Override
    public void onHideProgress() {
        loadingDismiss();
    }

    @Override
    public void onFailure(String error) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (error.isEmpty()) {
                        String title = "Error";
                        String msg = "This product is not available";
                        errorDialog(title, msg);
                    }
                }
            });
        }
    }

    /**
     * Always returns true, whatever the product.
     */
    private boolean checkAvailProdInCity() {
        return true;
    }

    @Override
    public void onAllCategoriesClick(SliderHeader sliderHeader, int position) {

    }

    @Override
    public void onAllProductsClick(SliderHeader sliderHeader, int position) {

    }

    /**
     * EventBus subscriber for parent view updates; the body is empty, so receiving the event has
     * no effect here.
     */
    @Subscribe
    public void getMessage(Event.ParentUpdateView parentUpdateView) {

    }

    @Subscribe
    public void getMessage(Event.UnlockDrawer unlockDrawer) {

    }

    @Override
    public void onHeaderCategoryClick(SliderHeader sliderHeader, SuperCategoryData superCategoryData, int position) {

    }

    @Override
    public void onHeaderClick(SliderHeader sliderHeader, int position) {

    }

    @Override
    public void onCameraMoveCanceled() {

    }

    @Override
    public void onCameraMove() {

    }

    @Override
    public void onBannerClick(SliderHeader sliderHeader, BannerData bannerData, int position) {

    }

    @Override
    public void onTickerClick(SliderHeader sliderHeader, AnnouncementData announcementData, int position) {

    }

    @Override
    public void onVideoClick(VideoData videoData, int position) {

    }

    @Override
    public void onBlogClick(SliderHeader sliderHeader, BlogArticle blogArticle, int position) {

    }

    @Override
    public void onBlogViewAllClick(SliderHeader sliderHeader, int position) {

    }

    /**
     * Size guide option taps are received but not acted on.
     */
    @Override
    public void onSizeGuideOption(int position, OptionHeader optionHeader) {

    }

    @Override
    public void onBackOption(int position, OptionHeader optionHeader) {

    }
}
