/*
 * Drives the product page's variant option pickers and custom add-on attributes, keeping option
 * availability, the attribute rows and an add-on price total in fields that all the listener
 * callbacks share. Picking a variant option filters the JSON variants by that choice, then walks
 * each later option header in order, marking which of its options still occur with the previous
 * header's choice and auto-selecting one. Selecting or deselecting a custom attribute option
 * inserts or removes the child rows that its chained JSON describes. Both paths write their
 * updated lists into the matching entries of the shared Constants.customProdTempDataArrayList and
 * refresh customProdTempAdapter at that index.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.intuit.sdp.R;
import com.ixlero.ownsdk.Data.Cart.AttributesOptionData;
import com.ixlero.ownsdk.Data.Cart.CustomAttributesData;
import com.ixlero.ownsdk.Data.Cart.OptionData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.Cart.SelectOptions;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.CustomProdTempData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomAttributeTableView.CustomAttributesAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomProductTemplate.CustomProdTempAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.ImagePagerAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.Listener.ProductDetailMvpView;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.OptionItemListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.SwatchesAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.Utils.Constants;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object is the callback target for all of these listeners, so every callback below reads and
 * writes the same fields.
 */
public class ProductPageTwoFragment extends Fragment implements View.OnClickListener, ImagePagerAdapter.ImagePagerListener,
        OptionItemListener, OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, ProductListener, SlideHeaderInterface,
        ProductDetailMvpView, CustomAttributesAdapter.CustomAttributesListener, CustomProdTempAdapter.CustomProdTempListener
{


    /**
     * Supplies the in-stock check in onOption through getVariantDataArrayList and the chosen
     * variant's option values through getSelectVariant, so it must be set before any option is
     * tapped.
     */
    ProductData productData;
   /**
    * Its layout params are cast to LinearLayout.LayoutParams in calculatePopUpHeight, so this view
    * has to sit inside a LinearLayout.
    */
   ConstraintLayout popUpHeaderCl;
    /**
     * Dismissed at the end of onOption if it is showing, so picking an option also closes the
     * picker.
     */
    PopupWindow popupWindow;

    /**
     * When present, both adapters are handed the tapped header's options after onOption recomputes
     * availability; either may be null.
     */
    SwatchesAdapter swatchesAdapter;
    ShopInnerOptionsAdapter optionsAdapter;

    /**
     * Refreshed at the index of the type 6 or type 7 entry in the shared template list; while it
     * is null the refresh is skipped, but the shared data is still updated.
     */
    CustomProdTempAdapter customProdTempAdapter;

    /**
     * Each entry maps an option header name to one variant's value, read with
     * jsonObject.get(headerName); a missing key throws JSONException, which ends the filtering
     * loop early.
     */
    ArrayList<JSONObject> variants;

    /**
     * Ordered headers; onOption treats each header as the parent of the next, so availability is
     * only recomputed downward from the tapped position.
     */
    ArrayList<OptionHeader> optionHeaderArrayList = new ArrayList<>();

    /**
     * Running sum of additional_charge for custom_item options: selecting a 3 charge and then a 2
     * charge gives 5, and deselecting the 3 leaves 2.
     */
    float extraPrice = 0.0F;
    /**
     * Copied into every chained child attribute built in onAttributeSelect.
     */
    String addon_type = "";

    /**
     * Scratch list of the variant objects matching the tapped option; rebuilt at the start of
     * onOption and set to null at its end.
     */
    ArrayList<JSONObject> optionDataArrayList = new ArrayList<>();

    /**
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
        int top_padding = getActivity().getResources().getDimensionPixelSize(R.dimen._52sdp);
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
            int item_height = getActivity().getResources().getDimensionPixelSize(R.dimen._50sdp);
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

    /**
     * Reset to 1 by onOption whenever a variant option is picked.
     */
    int quantity = 1;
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

}
