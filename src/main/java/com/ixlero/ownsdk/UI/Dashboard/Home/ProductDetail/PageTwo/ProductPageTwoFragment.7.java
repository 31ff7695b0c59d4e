/*
 * Handles the shopper's actions on a product detail page made of template cells: changing the
 * quantity, toggling the wish list, opening the size guide and a content dialog, and checking
 * everything before an add-to-cart request. The handlers share the fields `productData`,
 * `compareVariant`, `quantity` and `customAttributesDataArrayList`, and the global lists in
 * `Constants` (cart, favourites, template cells). They report results by posting events on
 * `GlobalBus` and by refreshing single cells through `customProdTempAdapter`. Quantity and cart
 * actions do nothing until `compareVariant` is set, so a variant must be chosen before they have
 * any effect.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.Application.BaseApp;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.CustomAttributesData;
import com.ixlero.ownsdk.Data.Cart.ImageData;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.CustomProdTempData;
import com.ixlero.ownsdk.Data.More.WebDetailData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomAttributeTableView.CustomAttributesAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomProductTemplate.CustomProdTempAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.ImagePagerAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.Listener.ProductDetailMvpView;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.OptionItemListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most of the listener interfaces are callbacks from the template adapter
 * (`CustomProdTempAdapter.CustomProdTempListener`), whose cell buttons land in the `on...Button`
 * methods below.
 */
public class ProductPageTwoFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, ImagePagerAdapter.ImagePagerListener, OptionItemListener, OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener ,ProductListener, SlideHeaderInterface, ProductDetailMvpView, CustomAttributesAdapter.CustomAttributesListener , CustomProdTempAdapter.CustomProdTempListener {

    /**
     * Refreshed one cell at a time after quantity or wish-list changes. Every use is null-checked,
     * so the handlers still update state when no adapter is attached.
     */
    CustomProdTempAdapter customProdTempAdapter;

    ProductData productData;

    /**
     * `unitPrice` copies `productPrice` and `totalPrice` is `unitPrice` times `quantity`. Both are
     * only recomputed in `setTotalPrice`.
     */
    float productPrice = 0.0f;
    float unitPrice = 0.0f;
    float totalPrice = 0.0f;

    /**
     * Starts at 1. Plus and minus move it within stock, maximum and minimum limits, and the
     * add-to-cart checks compare it against the same limits.
     */
    int quantity = 1;

    /**
     * Passed unchanged to `showStorePage` when the size-guide button is tapped. Until it is
     * assigned, it is an empty id.
     */
    String size_chart_page_id = "";

    /**
     * The chosen variant. A null value makes plus, minus and add-to-cart return without doing
     * anything.
     */
    VariantData compareVariant = null;
    /**
     * Add-on attributes checked in `onAddToCartButton`. An empty list passes validation.
     */
    ArrayList<CustomAttributesData> customAttributesDataArrayList = new ArrayList<>();

    JSONObject settings = new JSONObject();

    /**
     * Overwritten with a shallow copy of the favourites list on each wish-list tap, so lookups run
     * over a snapshot while the real list is changed.
     */
    ArrayList<ProductData> dummyFavourite = new ArrayList<>();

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
                // below applies to every other type.
                if(customAttributesData.getType().equals("text")) continue;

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

}
