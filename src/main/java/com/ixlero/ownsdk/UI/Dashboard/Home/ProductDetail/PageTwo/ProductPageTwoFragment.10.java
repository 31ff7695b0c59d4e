/*
 * Works out which product variant the shopper's option choices pick and whether it can be bought,
 * then writes the result into the shared template item list that a product page adapter draws.
 * getMatchVariant is the entry point: it builds the variant title from the selections and applies
 * pre-order, call-for-price, stock, location and minimum-quantity rules. It then hands off to
 * availableVariant or unavailableVariant, sets the cart button from the cart list and may request
 * variant metafields from the presenter. The other helpers show an error popup and a single
 * loading dialog, both styled from app-wide settings.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.intuit.sdp.R;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.ImageData;
import com.ixlero.ownsdk.Data.Cart.OptionData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.CustomProdTempData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomAttributeTableView.CustomAttributesAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomProductTemplate.CustomProdTempAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.ImagePagerAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.Listener.ProductDetailMvpView;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.Listener.ProductDetailPresenter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.OptionItemListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.Utils.Constants;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every item update goes through the static Constants.customProdTempDataArrayList, and each
 * adapter notification uses an item's index in that list. The list's order must therefore match
 * the adapter's item positions, or the wrong rows are redrawn.
 */
public class ProductPageTwoFragment extends Fragment implements  View.OnClickListener, ImagePagerAdapter.ImagePagerListener, OptionItemListener, OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener,
        ProductListener, SlideHeaderInterface, ProductDetailMvpView, CustomAttributesAdapter.CustomAttributesListener, CustomProdTempAdapter.CustomProdTempListener {

    ProductData productData;
    /**
     * Option groups with their per-option selected and available flags; getMatchVariant reads this
     * list and does not change it.
     */
    ArrayList<OptionHeader> optionHeaderArrayList = new ArrayList<>();
    /**
     * Quantity shown for the current choice. availableVariant, unavailableVariant and the cart
     * lookup in getMatchVariant all overwrite it.
     */
    int quantity = 1;
    /**
     * Selected option names joined with " / ", rebuilt on every getMatchVariant call and compared
     * against variant titles.
     */
    String fullHeaderName = "";
    /**
     * Variant chosen by the last match. unavailableVariant sets it back to null, so later steps
     * treat an unavailable choice as having no variant.
     */
    VariantData compareVariant = null;
    ProductDetailPresenter presenter;
    /**
     * Passed unchanged to the presenter together with variantContentBox when variant metafields
     * are requested.
     */
    CustomProdTempData variantContentData = null;
    /**
     * Holds the metafield namespace, key and content type keys; when null, no metafield request is
     * made.
     */
    JSONObject variantContentBox = null;
    boolean isPreOrder = false, isCallForPriceFound = false;
    /**
     * Copy of the template's "settings" object, or an empty object when no product template is
     * loaded.
     */
    JSONObject settings = new JSONObject();

    /**
     * May be null. Every notifyItemChanged call is guarded, so items still change in the list but
     * are not redrawn.
     */
    CustomProdTempAdapter customProdTempAdapter;
    /**
     * Last image whose id matched a variant's image id. It keeps its old value when no image
     * matches.
     */
    ImageData imageData;

    Dialog loadingDialog;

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
                // Uses the image found by this or an earlier call, so this.imageData must already
                // be set when such an item exists.
                data.setLoadImage(this.imageData.getImage_url());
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
                drawableShape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._25sdp));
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
}
