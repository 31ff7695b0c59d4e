/*
 * Product detail fragment that tracks the chosen variant (compareVariant), quantity, prices,
 * option headers and custom add-on attributes, and turns them into a cart request. The buy-now
 * path runs in a fixed order. It runs location checks for one package name, then validates
 * required and ranged add-ons, then enforces stock and per-product limits. Only after those pass
 * does createCartObject build a detached snapshot, which is posted as an Event.CartAPI on
 * GlobalBus. The option picker reorders a header's options in place, with available ones first. It
 * then shows them in a bottom pop-up as a swatch grid or a plain list, and a blur overlay stays
 * visible while the pop-up is open.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.Data.Cart.AttributesOptionData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.CustomAttributesData;
import com.ixlero.ownsdk.Data.Cart.ImageData;
import com.ixlero.ownsdk.Data.Cart.OptionData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.Cart.SelectOptions;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.CustomProdTempData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomAttributeTableView.CustomAttributesAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomProductTemplate.CustomProdTempAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.ImagePagerAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.Listener.ProductDetailMvpView;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.OptionItemListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.SwatchesAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.DeviceUtils;
import com.ixlero.ownsdk.databinding.FragmentProductPageTwoBinding;
import com.ixlero.ownsdk.external_dependencies.FlowLayoutManager.Alignment;
import com.ixlero.ownsdk.external_dependencies.FlowLayoutManager.FlowLayoutManager;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements many listener interfaces so that the adapters, map and product templates can all call
 * back into this one fragment. Only a few of those callbacks are implemented here.
 */
public class ProductPageTwoFragment extends Fragment implements View.OnClickListener, ImagePagerAdapter.ImagePagerListener, OptionItemListener, OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener, ProductListener, SlideHeaderInterface, ProductDetailMvpView,
        CustomAttributesAdapter.CustomAttributesListener, CustomProdTempAdapter.CustomProdTempListener {
    /**
     * Product currently shown. createCartObject and the limit checks read its fields, so it must
     * be set before buy-now is used.
     */
    ProductData productData;
    FragmentProductPageTwoBinding detailBinding;
    /**
     * Option headers whose nested OptionData objects are deep-copied into every cart snapshot.
     * This keeps later selections on this screen from changing an entry already sent.
     */
    ArrayList<OptionHeader> optionHeaderArrayList = new ArrayList<>();
    PopupWindow popupWindow;
    ShopInnerOptionsAdapter optionsAdapter;
    SwatchesAdapter swatchesAdapter;
    /**
     * unitPrice and extraPrice reach the cart as strings through string concatenation, while
     * totalPrice is passed as a float.
     */
    float unitPrice = 0f, totalPrice = 0f, extraPrice = 0f;
    /**
     * Starts at 1. It is checked against the variant's available quantity and added to the
     * quantities of other variants before the limit check.
     */
    int quantity = 1;
    /**
     * Copied into the cart only when at least one custom attribute exists.
     */
    String addon_type = "";
    /**
     * Selected variant. Buy-now does nothing while it is null, and createCartObject dereferences
     * it without a check, so it must be non-null there.
     */
    VariantData compareVariant = null;
    /**
     * Reassigned each time the options pop-up is built, so it always refers to the header of the
     * most recently opened pop-up.
     */
    ConstraintLayout popUpHeaderCl;
    /**
     * Live add-on attributes edited on this screen. createCartObject copies them field by field
     * into the cart entry.
     */
    ArrayList<CustomAttributesData> customAttributesDataArrayList = new ArrayList<>();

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
                // any type other than "text" is range-checked inclusively. Example: bounds "1" and
                // "10" with saved "12" fails with "should be between 1 - 10".
                if (customAttributesData.getCell_type() == 0) {
                    if (customAttributesData.getIs_required().equals("1") && customAttributesData.getSavedValue().isEmpty()) {
                        allow_addToCart = false;
                        popup_title = "Required Addon";
                        popup_message = customAttributesData.getAttribute_label() + " is required to add this product in cart";
                        break;
                    } else {
                        if (!customAttributesData.getType().equals("text")) {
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


}
