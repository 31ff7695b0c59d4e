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
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.ixlero.ownsdk.Data.Cart.AttributesOptionData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.CustomAttributesData;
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
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.FragmentProductPageTwoBinding;
import com.ixlero.ownsdk.views_customs.CircleAnimationUtil;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Product detail design two page.
 */
public class ProductPageTwoFragment extends Fragment implements View.OnClickListener, ImagePagerAdapter.ImagePagerListener,
        OptionItemListener, OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, ProductListener, SlideHeaderInterface,
        ProductDetailMvpView, CustomAttributesAdapter.CustomAttributesListener, CustomProdTempAdapter.CustomProdTempListener {

    /**
     * Product being shown. addToCart copies its product-level fields (ids, name, images, limits,
     * flags, media and collection lists) into the cart line. It also uses getProduct_id() as the
     * key that finds an existing line, and never writes back to this object.
     */
    ProductData productData;
    /**
     * isBackButton picks what happens after an add or update that is not buy-now. When false, a
     * ParentUpdateView event for "Products" is posted; when true, the fragment manager pops its
     * back stack instead. isCart is read only where the cart quantity is written.
     */
    boolean isCart,isBackButton;
    /**
     * Option headers with their option values and selected flags as the page holds them. addToCart
     * rebuilds each header and each option into new objects on the cart line, so the cart's
     * OptionData objects are distinct from these.
     */
    ArrayList<OptionHeader> optionHeaderArrayList = new ArrayList<>();
    /**
     * Prices written to the cart line. unitPrice and extraPrice become strings by concatenation
     * with "", so 12.5f becomes "12.5" and 0f becomes "0.0"; totalPrice is passed as a float. All
     * three start at 0, and addToCart reads them but never recomputes them.
     */
    float unitPrice = 0f, totalPrice = 0f, extraPrice = 0f;
    /**
     * Quantity written to the cart line in both the update and insert paths. It starts at 1 and
     * replaces any earlier quantity on the line rather than being added to it.
     */
    int quantity = 1;
    /**
     * Add-on type copied to the cart line only when customAttributesDataArrayList has at least one
     * entry. With an empty list the line keeps its earlier value (update path) or its CartData
     * default (insert path).
     */
    String addon_type = "";
    /**
     * Variant whose details fill the cart line's selected variant. It starts null, and addToCart
     * reads it in every path, the no-variant branch included, so it must be assigned before
     * addToCart runs. In the variant branch its variant id is also part of the match key.
     */
    VariantData compareVariant = null;
    ArrayList<JSONObject> optionDataArrayList=new ArrayList<>();
    /**
     * Custom attribute choices for the product. addToCart rebuilds each attribute and each of its
     * option rows into new objects on the cart line, and uses this list's size to decide whether
     * addon_type is written.
     */
    ArrayList<CustomAttributesData> customAttributesDataArrayList=new ArrayList<>();
    boolean isPreOrder = false, isCallForPriceFound = false;
    /**
     * View binding for the page; its view field is the destination the add-to-cart animation moves
     * toward.
     */
    FragmentProductPageTwoBinding detailBinding;
    /**
     * Adapter for the page's template entries. It may be null, so every notify call is guarded,
     * and the entries in Constants.customProdTempDataArrayList are still changed when it is null.
     */
    CustomProdTempAdapter customProdTempAdapter;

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
}
