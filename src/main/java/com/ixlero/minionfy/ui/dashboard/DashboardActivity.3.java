/*
 * Handles deep links for the dashboard: an EventBus subscriber receives a link string and sends it
 * to one of four destinations. Cart recovery links become a Storefront cart ID, which is queried
 * through the shared GraphQL client. The response is mapped into a CheckoutModel with line items,
 * variants, discounts and address, then posted to the cart screen. Collection and product links
 * become bus events carrying the last path segment and the currently selected tab. Account
 * activation links open a login or auth fragment over the dashboard frame. Much of the behaviour
 * is steered by shared static settings in Constants, such as inventory mode, render type and
 * quantity limits.
 */
package com.ixlero.minionfy.ui.dashboard;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.Cart.SelectOptions;
import com.ixlero.ownsdk.Data.Cart.StoreAvailabilityData;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.CheckoutModel;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Data.CustomAttribute;
import com.ixlero.ownsdk.Data.DiscountApplication;
import com.ixlero.ownsdk.Data.MetaFieldData;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.LineItem;
import com.ixlero.ownsdk.UI.Dashboard.DrawerLocker;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.category.SuperCategoryAdapter;
import com.ixlero.ownsdk.UI.Dashboard.navigation.NavigationAdapter;
import com.ixlero.ownsdk.UI.Dashboard.tabs.TabRVAdapter;
import com.ixlero.ownsdk.UI.Register.LoginFragment;
import com.ixlero.ownsdk.UI.auth.AuthFragment;
import com.ixlero.ownsdk.Utils.Constants;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that serves as listener for tabs, navigation, super categories and clicks, and as the
 * dashboard MVP view; its deep link handler reads the selected tab from tabRVAdapter when posting
 * navigation events.
 */
public class DashboardActivity extends AppCompatActivity implements
        DrawerLocker,
        TabRVAdapter.TabClick,
        NavigationAdapter.NavigationListener,
        SuperCategoryAdapter.SuperCategoryListener,
        View.OnClickListener,
        DashboardMvpView {
    /**
     * Tab adapter whose getSelected() supplies the tab index attached to collection and product
     * events, so it must be assigned before such a link is handled or those branches throw a
     * NullPointerException.
     */
    TabRVAdapter tabRVAdapter;

    // Routes an incoming deep link to checkout recovery, a collection, a product or account activation.
    @Subscribe
    public void getMessage(Event.DeepLinkView deepLinkView) {
        // The raw link text carried by the event; every branch below matches on substrings or path
        // pieces of it.
        String value = deepLinkView.getValue();
        // The shared flag is cleared on every delivery, before the null check, so even an event
        // without a value resets it.
        Constants.isFromTimeDeepLink = false;
        // With a null value nothing else happens beyond the flag reset.
        if (value != null) {
            // A recovery link needs both markers; a link with only one of them falls through to
            // the path-based routing in the else branch.
            if (value.contains("/checkouts/") && value.contains("/recover?")) {
                // The question mark is escaped because split takes a regex. For
                // checkouts/c1/recover?key=k1&utm=a this gives checkouts/c1 and key=k1&utm=a.
                String[] checkoutUrlArr = value.split("/recover\\?");
                Log.e("checkoutUrlArr", checkoutUrlArr.toString());
                if (checkoutUrlArr.length > 0) {
                    // The last slash-separated piece of the prefix is the cart token, c1 in the
                    // example.
                    String[] checkoutIdArr = checkoutUrlArr[0].split("/");
                    // Only the first ampersand-separated parameter is kept, key=k1 in the example;
                    // any later parameters are dropped.
                    String[] keyArr = checkoutUrlArr[1].split("&");
                    String checkoutId = "gid://shopify/Cart/" + checkoutIdArr[checkoutIdArr.length - 1] + "?" + keyArr[0];
                    // The logged ID leaves out the key suffix that the query uses.
                    Log.e("checkoutId", "gid://shopify/Cart/" + checkoutIdArr[checkoutIdArr.length - 1]);

                    // Builds product-level metafield identifiers in the custom namespace for
                    // delivery time, min and max limits and customization.
                    List<Storefront.HasMetafieldsIdentifier> productCard = new ArrayList<>();
                    productCard.add(new Storefront.HasMetafieldsIdentifier("delivery_time").setNamespace("custom"));
                    productCard.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_max_limit").setNamespace("custom"));
                    productCard.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_min_limit").setNamespace("custom"));
                    productCard.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_customization").setNamespace("custom"));
                    // When a size guide config exists, its configured namespace and key are added
                    // too; a null field becomes an empty string instead of skipping the entry.
                    if (Constants.size_guides != null) {
                        try {
                            String namespace = !Constants.size_guides.isNull("dynamic_sizeguide_namespace") ? Constants.size_guides.getString("dynamic_sizeguide_namespace") : "";
                            String key = !Constants.size_guides.isNull("dynamic_sizeguide_key") ? Constants.size_guides.getString("dynamic_sizeguide_key") : "";
                            productCard.add(new Storefront.HasMetafieldsIdentifier(key).setNamespace(namespace));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Variant-level identifiers for max limit, min limit and customization,
                    // mirroring the product ones.
                    List<Storefront.HasMetafieldsIdentifier> productDetail = new ArrayList<>();
                    productDetail.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_max_limit").setNamespace("custom"));
                    productDetail.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_min_limit").setNamespace("custom"));
                    productDetail.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_customization").setNamespace("custom"));

                    // The call-for-price identifier comes from the template's settings object. A
                    // missing settings object adds nothing, while a null key or namespace is added
                    // as an empty string.
                    if (Constants.product_template != null) {
                        try {
                            if (!Constants.product_template.isNull("settings")) {
                                JSONObject settings = Constants.product_template.getJSONObject("settings");
                                String namespace = !settings.isNull("call_for_price_namespace") ? settings.getString("call_for_price_namespace") : "";
                                String key = !settings.isNull("call_for_price_key") ? settings.getString("call_for_price_key") : "";
                                productDetail.add(new Storefront.HasMetafieldsIdentifier(key).setNamespace(namespace));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Checks the configured image resolution; a missing config, a null field
                        // or an empty value skips the check entirely.
                        if (Constants.product_card != null && !Constants.product_card.isNull("product_card_image_resolution") && !Constants.product_card.getString("product_card_image_resolution").isEmpty()) {
                            String transform_res = Constants.product_card.getString("product_card_image_resolution");
                            // Any value other than original or default must parse as an integer;
                            // otherwise the NumberFormatException is caught and printed, and the
                            // flow continues.
                            if (!transform_res.equals("original") && !transform_res.equals("default")) {
                                Integer.parseInt(transform_res);
                            }
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // The query selects the cart by the built ID and asks for its checkout URL.
                    Storefront.QueryRootQuery query = Storefront.query(new Storefront.QueryRootQueryDefinition() {
                        @Override
                        public void define(Storefront.QueryRootQuery query) {
                            query.cart(new ID(checkoutId), new Storefront.CartQueryDefinition() {
                                @Override
                                public void define(Storefront.CartQuery argument) {
                                    argument.checkoutUrl();
                                }
                            });
                        }
                    });

                    // The request runs asynchronously and this lambda is its completion callback;
                    // the callback is a Kotlin function type, so it must return Unit.INSTANCE on
                    // every path.
                    ShopifyClient.getGraphClient().queryGraph(query).enqueue((response -> {
                        // Failed calls, responses with GraphQL errors and an empty node all fall
                        // through silently, and no event is posted.
                        if (response instanceof GraphCallResult.Success) {
                            if (!((GraphCallResult.Success<Storefront.QueryRoot>) response).getResponse().getHasErrors()
                                    && ((GraphCallResult.Success<Storefront.QueryRoot>) response).getResponse().getData().getNode() != null) {
                                // The node is read as an Order, whose fields feed all of the
                                // mapping below.
                                Storefront.Order order = (Storefront.Order) ((GraphCallResult.Success<Storefront.QueryRoot>) response).getResponse().getData().getNode();
                                if (order != null) {
                                    // Builds the model the cart screen receives. Every list on it
                                    // is set to an empty list first, so consumers get empty lists
                                    // rather than null when the order has none.
                                    CheckoutModel checkoutModel = new CheckoutModel();
                                    checkoutModel.setId(order.getId().toString());

                                    // Order-level custom attributes are copied one by one as key
                                    // and value pairs.
                                    checkoutModel.customAttributes = new ArrayList<>();
                                    if (order.getCustomAttributes() != null) {
                                        for (Storefront.Attribute attribute : order.getCustomAttributes()) {
                                            CustomAttribute customAttribute = new CustomAttribute();
                                            customAttribute.setKey(attribute.getKey());
                                            customAttribute.setValue(attribute.getValue());
                                            checkoutModel.getCustomAttributes().add(customAttribute);
                                        }
                                    }
                                    // The currency code stays unset when the order has none.
                                    if (order.getCurrencyCode() != null) {
                                        checkoutModel.setCurrencyCode(order.getCurrencyCode().toString());
                                    }
                                    checkoutModel.discountApplications = new ArrayList<>();
                                    // Each discount edge adds one DiscountApplication. A node that
                                    // is neither a code nor a manual discount still adds an empty
                                    // entry.
                                    if (order.getDiscountApplications() != null && order.getDiscountApplications().getEdges().size() > 0) {
                                        for (Storefront.DiscountApplicationEdge discountApplicationEdge : order.getDiscountApplications().getEdges()) {
                                            DiscountApplication discountApplication = new DiscountApplication();
                                            // Code discounts keep target, allocation,
                                            // applicability and code. The amount, currency and
                                            // code are filled only when the value is a MoneyV2, so
                                            // a percentage value leaves them unset.
                                            if (discountApplicationEdge.getNode() instanceof Storefront.DiscountCodeApplication) {
                                                Storefront.DiscountCodeApplication discountCodeApplication = (Storefront.DiscountCodeApplication) discountApplicationEdge.getNode();
                                                discountApplication.setTargetType(discountCodeApplication.getTargetType().toString());
                                                discountApplication.setTargetSelection(discountCodeApplication.getTargetSelection().toString());
                                                discountApplication.setAllocationMethod(discountCodeApplication.getAllocationMethod().toString());
                                                discountApplication.setApplicable(discountCodeApplication.getApplicable());
                                                if (discountApplicationEdge.getNode().getValue() instanceof Storefront.MoneyV2) {
                                                    Storefront.MoneyV2 moneyV2 = (Storefront.MoneyV2) discountApplicationEdge.getNode().getValue();
                                                    discountApplication.setCode(discountCodeApplication.getCode());
                                                    discountApplication.setMoneyV2Value(moneyV2.getAmount());
                                                    discountApplication.setMoneyV2ValueCode(moneyV2.getCurrencyCode().toString());
                                                }

                                            } else if (discountApplicationEdge.getNode() instanceof Storefront.ManualDiscountApplication) {
                                                // Manual discounts have no code, so their title goes
                                                // into the code field, again only for MoneyV2
                                                // values.
                                                Storefront.ManualDiscountApplication manualDiscountApplication = (Storefront.ManualDiscountApplication) discountApplicationEdge.getNode();
                                                discountApplication.setTargetType(manualDiscountApplication.getTargetType().toString());
                                                discountApplication.setTargetSelection(manualDiscountApplication.getTargetSelection().toString());
                                                discountApplication.setAllocationMethod(manualDiscountApplication.getAllocationMethod().toString());
                                                if (discountApplicationEdge.getNode().getValue() instanceof Storefront.MoneyV2) {
                                                    Storefront.MoneyV2 moneyV2 = (Storefront.MoneyV2) discountApplicationEdge.getNode().getValue();
                                                    discountApplication.setCode(manualDiscountApplication.getTitle());
                                                    discountApplication.setMoneyV2Value(moneyV2.getAmount());
                                                    discountApplication.setMoneyV2ValueCode(moneyV2.getCurrencyCode().toString());
                                                }
                                            }
                                            checkoutModel.getDiscountApplications().add(discountApplication);
                                        }
                                    }
                                    // Street, city, country, province, postal code and the
                                    // contact's phone and names are copied only when a shipping
                                    // address exists; otherwise they stay unset on the model.
                                    if (order.getShippingAddress() != null) {
                                        AddressData addressData = new AddressData();
                                        addressData.setStreetAddress(order.getShippingAddress().getAddress1());
                                        addressData.setStreetAddressOptional(order.getShippingAddress().getAddress2());
                                        addressData.setCityName(order.getShippingAddress().getCity());
                                        addressData.setCountryName(order.getShippingAddress().getCountry());
                                        addressData.setProvince(order.getShippingAddress().getProvince());
                                        addressData.setPostalCode(order.getShippingAddress().getZip());
                                        checkoutModel.setPhone(order.getShippingAddress().getPhone());
                                        checkoutModel.setFirst_name(order.getShippingAddress().getFirstName());
                                        checkoutModel.setLast_name(order.getShippingAddress().getLastName());
                                        checkoutModel.setFullName(order.getShippingAddress().getName());
                                        // The formatted address is stored through the toString of
                                        // the value the API returns.
                                        addressData.setOriginalAddress(order.getShippingAddress().getFormatted().toString());
                                        addressData.setArea(order.getShippingAddress().getFormattedArea());
                                        checkoutModel.setShippingAddress(addressData);
                                    }
                                    // Subtotal and total are read without null checks, so the
                                    // order must carry both prices and their currency codes.
                                    checkoutModel.setMoneyV2SubtotalPrice(order.getSubtotalPrice().getAmount());
                                    checkoutModel.setMoneyV2SubtotalPriceCode(order.getSubtotalPrice().getCurrencyCode().toString());
                                    checkoutModel.setMoneyV2TotalPrice(order.getTotalPrice().getAmount());
                                    checkoutModel.setMoneyV2TotalPriceCode(order.getTotalPrice().getCurrencyCode().toString());
                                    checkoutModel.setEmail(order.getEmail());
                                    // Line items are rebuilt from the order edges. An item whose
                                    // variant is null is still added, carrying only title,
                                    // quantity, price and attributes.
                                    checkoutModel.lineItemArrayList = new ArrayList<>();
                                    if (order.getLineItems() != null && order.getLineItems().getEdges().size() > 0) {
                                        for (Storefront.OrderLineItemEdge orderLineItemEdge : order.getLineItems().getEdges()) {
                                            LineItem lineItem = new LineItem();
                                            lineItem.setTitle(orderLineItemEdge.getNode().getTitle());
                                            lineItem.setQuantity(orderLineItemEdge.getNode().getQuantity());
                                            if (orderLineItemEdge.getNode().getOriginalTotalPrice() != null) {
                                                // The line's original total price goes into the
                                                // unit-price fields, and only when it is present.
                                                lineItem.setMoneyV2UnitPrice(orderLineItemEdge.getNode().getOriginalTotalPrice().getAmount());
                                                lineItem.setMoneyV2UnitPriceCode(orderLineItemEdge.getNode().getOriginalTotalPrice().getCurrencyCode().toString());
                                            }

                                            // Per-line custom attributes are copied the same way
                                            // as the order-level ones.
                                            lineItem.customAttributes = new ArrayList<>();
                                            if (orderLineItemEdge.getNode().getCustomAttributes() != null) {
                                                for (Storefront.Attribute attribute : orderLineItemEdge.getNode().getCustomAttributes()) {
                                                    CustomAttribute customAttribute = new CustomAttribute();
                                                    customAttribute.setKey(attribute.getKey());
                                                    customAttribute.setValue(attribute.getValue());
                                                    lineItem.getCustomAttributes().add(customAttribute);
                                                }
                                            }
                                            // Maps the variant into VariantData: ids, pricing,
                                            // stock, options, metafields and store availability,
                                            // mostly as strings.
                                            if (orderLineItemEdge.getNode().getVariant() != null) {
                                                Storefront.ProductVariant productVariant = orderLineItemEdge.getNode().getVariant();
                                                VariantData variantData = new VariantData();
                                                // Both the raw global ID and the value produced by
                                                // Constants.decodeString are kept.
                                                variantData.setOriginalId(productVariant.getId().toString());
                                                variantData.setVariantId(Constants.decodeString(productVariant.getId().toString()));
                                                variantData.setTitle(productVariant.getTitle());
                                                variantData.setSku(productVariant.getSku());

                                                // The compare-at amount is tried first and the
                                                // selling price is used when it is absent.
                                                if (productVariant.getCompareAtPrice() != null && productVariant.getCompareAtPrice().getAmount() != null) {
                                                    variantData.setPrice(productVariant.getCompareAtPrice().getAmount()); // compare-at price as the initial price
                                                    // Falls back to the selling price when the
                                                    // compare-at value is zero or below, or not above
                                                    // the selling price. For example, compare-at 120
                                                    // with price 100 keeps 120, while compare-at 80 with
                                                    // price 100 gives 100.
                                                    if ((Float.parseFloat(productVariant.getCompareAtPrice().getAmount()) <= 0)
                                                            || (Float.parseFloat(productVariant.getCompareAtPrice().getAmount()) <= Float.parseFloat(productVariant.getPrice().getAmount()))) {
                                                        variantData.setPrice(productVariant.getPrice().getAmount());
                                                    }
                                                } else {
                                                    variantData.setPrice(productVariant.getPrice().getAmount());
                                                }
                                                // The compare-at field always receives the selling
                                                // price, so compare-at 120 with price 100 ends as
                                                // price 120 and compare-at 100.
                                                variantData.setCompareAtPrice(productVariant.getPrice().getAmount());
                                                // An empty or zero price is replaced by the selling
                                                // price now held in the compare-at field; other
                                                // non-numeric text would make parseFloat throw.
                                                if ((variantData.getPrice().isEmpty() ? (float) 0.00 : Float.parseFloat(variantData.getPrice())) == 0) {
                                                    variantData.setPrice(variantData.getCompareAtPrice());
                                                }

                                                // Image ID and transformed source are set only when
                                                // the variant has an image.
                                                if (productVariant.getImage() != null) {
                                                    variantData.setImageId(Constants.decodeString(productVariant.getImage().getId().toString()));
                                                    variantData.setVariantImage(productVariant.getImage().getTransformedSrc());
                                                }
                                                // Availability and stock are kept as text. The
                                                // availableForSale and quantityAvailable values must
                                                // be non-null here, and the quantity must parse as
                                                // an integer below.
                                                variantData.setAvailableForSale(productVariant.getAvailableForSale().toString());
                                                variantData.setQuantityAvailable(productVariant.getQuantityAvailable().toString());
                                                variantData.setWeight(String.valueOf(productVariant.getWeight()));
                                                variantData.setWeightUnit(productVariant.getWeightUnit().toString());

                                                // Available variants without stock on hand get a nominal quantity.
                                                if (variantData.getAvailableForSale().equals("true") && Integer.parseInt(variantData.getQuantityAvailable()) <= 0) {
                                                    // For example, an available variant reporting 0 or
                                                    // -3 becomes 99 before the cap that follows.
                                                    variantData.setQuantityAvailable("99");
                                                }
                                                // Caps the quantity at the default maximum. With a
                                                // limit of 10, a quantity of 99 becomes 10, and a
                                                // quantity of 4 stays 4.
                                                int defaultQty = Constants.default_max_limit <= Integer.parseInt(variantData.getQuantityAvailable()) ? Constants.default_max_limit : Integer.parseInt(variantData.getQuantityAvailable());
                                                // A zero or negative result is not written back. An
                                                // unavailable variant at -2 keeps -2, and a default
                                                // limit of 0 leaves the quantity uncapped.
                                                if (defaultQty > 0) {
                                                    variantData.setQuantityAvailable(String.valueOf(defaultQty));
                                                }

                                                variantData.setCurrentlyNotInStock(productVariant.getCurrentlyNotInStock().toString());
                                                // Selected options are copied in the order the API
                                                // returns them.
                                                variantData.selectOptionsArrayList = new ArrayList<>();
                                                for (Storefront.SelectedOption selectedOption : productVariant.getSelectedOptions()) {
                                                    SelectOptions selectOptions = new SelectOptions();
                                                    selectOptions.setName(selectedOption.getName());
                                                    selectOptions.setValue(selectedOption.getValue());
                                                    variantData.selectOptionsArrayList.add(selectOptions);
                                                }
                                                variantData.metaFieldDataArrayList = new ArrayList<>();
                                                // Null entries in the metafield list are skipped,
                                                // and every other entry is stored whatever its key.
                                                if (productVariant.getMetafields() != null) {
                                                    for (Storefront.Metafield metafield : productVariant.getMetafields()) {
                                                        if (metafield != null) {
                                                            MetaFieldData metaFieldData = new MetaFieldData();
                                                            metaFieldData.setId(metafield.getId().toString());
                                                            metaFieldData.setNamespace(metafield.getNamespace());
                                                            metaFieldData.setKey(metafield.getKey());
                                                            metaFieldData.setDescription(metafield.getDescription());
                                                            metaFieldData.setValue(metafield.getValue());
                                                            metaFieldData.setType(metafield.getType());
                                                            variantData.metaFieldDataArrayList.add(metaFieldData);

                                                            // Limits are taken only from the custom namespace
                                                            // and only when the value is non-empty. The min
                                                            // value also becomes the minimum purchase quantity
                                                            // checked after this loop.
                                                            if (metafield.getKey().equals("tech_andaz_variant_max_limit") && metafield.getNamespace().equals("custom") && metafield.getValue() != null && !metafield.getValue().isEmpty()) {
                                                                variantData.setVariantMaxLimit(metafield.getValue());
                                                            }
                                                            if (metafield.getKey().equals("tech_andaz_variant_min_limit") && metafield.getNamespace().equals("custom") && metafield.getValue() != null && !metafield.getValue().isEmpty()) {
                                                                variantData.setVariantMinLimit(metafield.getValue());
                                                                variantData.setMinimumLimitedQty(metafield.getValue());
                                                            }
                                                            // Handling customization fields metafield for the variant.
                                                            if (metafield.getKey().equals("tech_andaz_variant_customization") && metafield.getNamespace().equals("custom")) {
                                                                // The variant counts as customized when its
                                                                // metafield value equals the metafield_value of any
                                                                // entry in the shared addons config. The first match
                                                                // ends the scan, and an entry that is not a JSON
                                                                // object is printed and skipped.
                                                                JSONObject addonsFields = Constants.addons_fields;
                                                                if (addonsFields != null) {
                                                                    Iterator<String> metafield_keys = addonsFields.keys();
                                                                    while (metafield_keys.hasNext()) {
                                                                        String currentDynamicKey = metafield_keys.next();
                                                                        try {
                                                                            JSONObject metafieldObj = addonsFields.getJSONObject(currentDynamicKey);
                                                                            if (!metafieldObj.isNull("metafield_value")) {
                                                                                if (metafield.getValue().equals(metafieldObj.getString("metafield_value"))) {
                                                                                    variantData.setCustomizedAttribute(true);
                                                                                    break;
                                                                                }
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // With no min limit the minimum is 1. For example, a
                                                // min of 5 with 3 available marks the variant not
                                                // for sale, while a min of 2 with 10 available
                                                // changes nothing.
                                                int minimum_qty = variantData.getMinimumLimitedQty().isEmpty() ? 1 : Integer.parseInt(variantData.getMinimumLimitedQty());
                                                if (minimum_qty > Integer.parseInt(variantData.getQuantityAvailable())) {
                                                    variantData.setAvailableForSale("false");
                                                }


                                                // Only availability edges that have a location are
                                                // recorded, each with decoded location ID, street
                                                // lines, city and coordinates.
                                                variantData.storeAvailabilityDataArrayList = new ArrayList<>();
                                                if (productVariant.getStoreAvailability() != null) {
                                                    for (Storefront.StoreAvailabilityEdge storeAvailabilityEdge : productVariant.getStoreAvailability().getEdges()) {
                                                        if (storeAvailabilityEdge.getNode().getLocation() != null) {
                                                            StoreAvailabilityData storeAvailabilityData = new StoreAvailabilityData();
                                                            storeAvailabilityData.setQuantityAvailable(storeAvailabilityEdge.getNode().getQuantityAvailable());
                                                            storeAvailabilityData.setAvailable(storeAvailabilityEdge.getNode().getAvailable());
                                                            Storefront.Location location = storeAvailabilityEdge.getNode().getLocation();
                                                            storeAvailabilityData.setLocation_id(Constants.decodeString(location.getId().toString()));
                                                            storeAvailabilityData.setAddress_1(location.getAddress().getAddress1());
                                                            storeAvailabilityData.setAddress_2(location.getAddress().getAddress2());
                                                            storeAvailabilityData.setCity(location.getAddress().getCity());
                                                            storeAvailabilityData.setWareHouseLat(location.getAddress().getLatitude());
                                                            storeAvailabilityData.setWareHouseLong(location.getAddress().getLongitude());
                                                            variantData.getStoreAvailabilityDataArrayList().add(storeAvailabilityData);
                                                        }
                                                    }
                                                }
                                                // In location inventory mode, the variant is
                                                // attached only if it has stock at the matched
                                                // location.
                                                if (Constants.product_add_status.equals("location_inventory")) {
                                                    ArrayList<VariantData> newArrayList = new ArrayList<>();
                                                    // Without a matched location the list stays empty,
                                                    // and the variant is treated as unavailable there.
                                                    if (Constants.matchLocation != null) {
                                                        if (productVariant.getStoreAvailability() != null) {
                                                            for (Storefront.StoreAvailabilityEdge storeAvailabilityEdge : productVariant.getStoreAvailability().getEdges()) {
                                                                // An edge qualifies when its quantity is positive,
                                                                // it is available, and its decoded location ID
                                                                // equals the match's ID. The first hit stores the
                                                                // match radius as a double and stops the scan, so
                                                                // the list holds at most this one variant.
                                                                if (storeAvailabilityEdge.getNode().getQuantityAvailable() > 0 && storeAvailabilityEdge.getNode().getAvailable() && storeAvailabilityEdge.getNode().getLocation() != null) {
                                                                    String locationID = Constants.decodeString(storeAvailabilityEdge.getNode().getLocation().getId().toString());
                                                                    if (Constants.matchLocation.getLocation_id().equals(locationID)) {
                                                                        variantData.setAreaRadius(Double.parseDouble(Constants.matchLocation.getRadius()));
                                                                        newArrayList.add(variantData);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // A match marks the variant as available on the
                                                    // location and attaches it to the line item.
                                                    if (newArrayList.size() > 0) {
                                                        newArrayList.get(0).setVariantAvailableOnLocation(true);
                                                        lineItem.setVariant(newArrayList.get(0));
                                                    } else {
                                                        // no variants on given location
                                                        if (Constants.product_render_type.equals("do_not_render")) {
                                                            // With do_not_render, the line item keeps no variant
                                                            // but is still added to the model; any other render
                                                            // type attaches the variant flagged as unavailable.
                                                            variantData.setVariantAvailableOnLocation(false);
                                                        } else {
                                                            variantData.setVariantAvailableOnLocation(false);
                                                            lineItem.setVariant(variantData);
                                                        }
                                                    }
                                                } else {
                                                    // Outside location mode, a variant counts as
                                                    // available when its for-sale flag is true and its
                                                    // capped quantity is positive; the min check above
                                                    // may already have turned the flag to false.
                                                    if (variantData.getAvailableForSale().equals("true") && Integer.parseInt(variantData.getQuantityAvailable()) > 0) {
                                                        variantData.setVariantAvailableOnLocation(true);
                                                        lineItem.setVariant(variantData);
                                                    } else {
                                                        // The same render-type rule as in location mode
                                                        // decides whether the unavailable variant is
                                                        // attached.
                                                        if (Constants.product_render_type.equals("do_not_render")) {
                                                            variantData.setVariantAvailableOnLocation(false);
                                                        } else {
                                                            variantData.setVariantAvailableOnLocation(false);
                                                            lineItem.setVariant(variantData);
                                                        }
                                                    }
                                                }
                                                // The parsed product gets this variant as its
                                                // selected one, even when the variant was not
                                                // attached to the line item above.
                                                if (productVariant.getProduct() != null) {
                                                    lineItem.setProductData(Constants.parseSingleProduct(productVariant.getProduct(), "Product"));
                                                    lineItem.getProductData().setSelectVariant(variantData);
                                                }
                                            }
                                            // Each line item is appended in edge order, so the
                                            // cart shows the order's own item order.
                                            checkoutModel.getLineItemArrayList().add(lineItem);
                                        }
                                    }
                                    // BackAllScreens, for the tab index Constants returns for key
                                    // 3, is posted before DashToCart, so subscribers get the
                                    // unwind request before the cart model arrives.
                                    Event.BackAllScreens backAllScreens = new Event.BackAllScreens(Constants.getTabIndex("3"), false, null);
                                    GlobalBus.getBus().post(backAllScreens);
                                    Event.DashToCart dashToCart = new Event.DashToCart(checkoutModel);
                                    GlobalBus.getBus().post(dashToCart);
                                }
                            }
                        }
                        return Unit.INSTANCE;
                    }));

                }
            } else {
                // Any other link is split on slashes and matched by whole pieces, so collections
                // or products must appear as a complete path piece.
                String[] urlArr = value.split("/");
                List<String> list = new ArrayList<>(Arrays.asList(urlArr));
                if (list.size() > 0) {
                    String last = "";
                    // The target handle comes from Uri path segments, which leave out the query
                    // and fragment; for shop/collections/summer?x=1 it is summer.
                    List<String> segments = Uri.parse(value).getPathSegments();
                    if (segments.size() > 0) {
                        last = segments.get(segments.size() - 1);
                    }
                    // Collections are checked before products, so a link containing both pieces
                    // goes to the collection.
                    if (list.contains("collections")) {
                        // The handle goes in as the category ID, with empty name and identifier,
                        // display page 0 and the deep_url tag.
                        SuperCategoryData superCategoryData = new SuperCategoryData();
                        superCategoryData.setCategory_id(last);
                        superCategoryData.setCategory_name("");
                        superCategoryData.setInner_identifier("");
                        superCategoryData.setDisplay_category_page("0");
                        superCategoryData.setTag("deep_url");
                        // The event carries the tab currently selected in the tab adapter.
                        Event.DashToHome makeCall = new Event.DashToHome(superCategoryData, tabRVAdapter.getSelected());
                        GlobalBus.getBus().post(makeCall);
                    } else if (list.contains("products")) {
                        // The last path segment is the product reference, and the event is flagged
                        // as coming from a web link.
                        Event.ProductToScreen productToScreen = new Event.ProductToScreen(last, tabRVAdapter.getSelected());
                        productToScreen.setFromWebLink(true);
                        GlobalBus.getBus().post(productToScreen);
                    } else if (value.contains("/account/activate/")) {
                        // Activation links open over the dashboard frame: auth design 1 uses
                        // LoginFragment and any other value uses AuthFragment, and both receive
                        // the full link. A link matching none of the three patterns does nothing.
                        if (Constants.auth_design.equals("1")) {
                            // add plus addToBackStack keeps the dashboard content underneath, so
                            // pressing back removes the login screen and returns to it.
                            getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit,
                                            com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit)
                                    .add(com.ixlero.minionfy.R.id.dashboardframe, new LoginFragment(false, true, true, value))
                                    .addToBackStack(null)
                                    .commit();
                        } else {
                            // Same transaction and animations as the login variant, with
                            // AuthFragment taking an extra trailing 0 argument.
                            getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(com.ixlero.maztonshop.R.anim.enter, com.ixlero.maztonshop.R.anim.exit,
                                            com.ixlero.maztonshop.R.anim.pop_enter, com.ixlero.maztonshop.R.anim.pop_exit)
                                    .add(com.ixlero.minionfy.R.id.dashboardframe, new AuthFragment(false, true, true, value, 0))
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }
                }
            }
        }
    }

}
