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
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlero.ownsdk.Application.BaseApp;
import com.ixlero.ownsdk.Data.Cart.AttributesOptionData;
import com.ixlero.ownsdk.Data.Cart.CustomAttributesData;
import com.ixlero.ownsdk.Data.Cart.ImageData;
import com.ixlero.ownsdk.Data.Cart.OptionData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.Cart.SelectOptions;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.CustomProdTempData;
import com.ixlero.ownsdk.Data.MetaFieldData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomAttributeTableView.CustomAttributesAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomProductTemplate.CustomProdTempAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.ImagePagerAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.Listener.ProductDetailMvpView;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.OptionItemListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.FragmentProductPageTwoBinding;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductPageTwoFragment extends Fragment implements View.OnClickListener, ImagePagerAdapter.ImagePagerListener, OptionItemListener, OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, ProductListener, SlideHeaderInterface, ProductDetailMvpView, CustomAttributesAdapter.CustomAttributesListener, CustomProdTempAdapter.CustomProdTempListener {

    /**
     * View binding through which every click target and RecyclerView is reached; it must be
     * assigned before initViews runs.
     */
    FragmentProductPageTwoBinding detailBinding;

    /**
     * The product on display; initViews changes it directly by setting its favourite flag and
     * replacing an empty discount price.
     */
    ProductData productData;
    /**
     * Shallow copy of the global favourites list, taken when initViews starts.
     */
    ArrayList<ProductData> dummyFavourite = new ArrayList<>();
    /**
     * When true, the option cascade in initViews is skipped, and initCustomAttributesRv may reuse
     * the product's saved add-on data.
     */
    boolean isCart;
    /**
     * Per-page copies of the product's option headers and options, so selection and availability
     * changes stay off the product's own lists.
     */
    ArrayList<OptionHeader> optionHeaderArrayList = new ArrayList<>();
    ArrayList<ImageData> imageDataArrayList = new ArrayList<>();
    /**
     * One JSONObject per variant whose available quantity is above zero, mapping option name to
     * value, for example {"Size":"M","Color":"Red"}.
     */
    ArrayList<JSONObject> variants;
    /**
     * Set only when an entry in Constants.addons_fields carries the resolved customization key; it
     * gates the restore step in initCustomAttributesRv.
     */
    boolean isCustomizedKeyMatch = false;

    /**
     * Overwritten in initViews from the product's quantity string, so the default of 1 only holds
     * until then.
     */
    int quantity = 1;

    /**
     * The first image of the product, which is also the one marked selected.
     */
    ImageData imageData;

    /**
     * Add-on type of the matched add-on entry, or the product's saved type in cart mode; reset to
     * empty on every initCustomAttributesRv call.
     */
    String addon_type = "";
    /**
     * Read by initCustomAttributesRv; when null, no variant-level customization key is looked up.
     */
    VariantData compareVariant = null;

    ArrayList<CustomAttributesData> customAttributesDataArrayList = new ArrayList<>();
    /**
     * Adapter over the shared template list; it stays null until initCustomProdTempRv runs, and
     * initCustomAttributesRv checks for that.
     */
    CustomProdTempAdapter customProdTempAdapter;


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

}
