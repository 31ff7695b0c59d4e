package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.Cart.BillingData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.DeliveryCity;
import com.ixlero.ownsdk.Data.ShippingRate;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.UI.Dashboard.cart.Billing.BillingAdapter;
import com.ixlero.ownsdk.UI.Dashboard.cart.checkout.ScheduleDelivery.ScheduleDeliveryAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.FragmentCheckoutBinding;
import com.ixlero.ownsdk.views_customs.slidetounlock.ISlideListener;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutFragment extends Fragment implements View.OnClickListener, PaymentAdapter.PaymentListener,
        DeliveryDateAdapter.DeliveryDateListener,
        ISlideListener, CheckoutMvpView, ShippingRatesAdapter.ShippingRateListener,
        ScheduleDeliveryAdapter.ScheduleDeliveryListener {

    FragmentCheckoutBinding checkoutBinding;

    BillingAdapter billingAdapter;

    User user;

    ShippingRate shippingRate;
    ArrayList<ShippingRate> dummyshippingRateArrayList = new ArrayList<>();

    float itemSubTotal = 0.0f;
    int allItems = 0;
    boolean isShippingZoneAvailable = false;
    boolean isFreeShippingDiscount = false;

    JSONObject checkoutSetting = null;

    /**
     * Recomputes the cart totals, the shipping charge and the billing lines, then shows them.
     */
    private void initBilling() {
        // Every run starts from zero and rebuilds the totals from the cart, so calling this again
        // after the cart, address or rate choice changes gives fresh figures instead of adding to
        // old ones.
        float shipping = 0.0f;
        itemSubTotal = 0.0f;
        allItems = 0;
        float subTotal = 0.0f;
        float weight = 0.0f;
        for (CartData cartData : Constants.getCartDataArrayList()) {
            allItems += cartData.getProductQuantity();
            // Price and extra price are stored as strings and must parse as numbers, or
            // Float.parseFloat throws. For example, price "100" plus extra "20" at quantity 2 adds
            // 240 to the subtotal.
            float itemPrice = Float.parseFloat(cartData.getProductPrice()) + Float.parseFloat(cartData.getExtraPrice());
            itemPrice = itemPrice * cartData.getProductQuantity();
            subTotal += itemPrice;
            // An empty variant weight is written back as "0" on the cart item itself, so it parses
            // and stays "0" on later runs.
            if (cartData.getSelectVariant().getWeight().isEmpty()) {
                cartData.getSelectVariant().setWeight("0");
            }
            weight += Float.parseFloat(cartData.getSelectVariant().getWeight());
        }
        // The fields keep the plain item subtotal and item count after the method ends; the local
        // weight is used only for rate matching below.
        itemSubTotal = subTotal;

        for (DeliveryCity deliveryCity : Constants.getDeliveryCityArrayList()) {
            // The first order address must exist. The same entry is read again for the country
            // when matching zones.
            AddressData addressData = user.getOrderAddressDataArrayList().get(0);
            if (addressData.getCityName().equalsIgnoreCase(deliveryCity.getCity())) {
                deliveryCity.getPrice();
                deliveryCity.getFree_delivery();
                break;
            }
        }

        // Order amount the shipping rates are matched against; discounts are taken off unless the plain subtotal is used
        float discountedTotal = subTotal;
        // With the default "netPayable" the discounts are taken off before rates are matched. With
        // "subtotal" the rates are matched against the undiscounted subtotal.
        if (!checkShippingPrice.equals("subtotal")) {
            for (BillingData billingData : Constants.getBillingDataArrayList()) {
                if (billingData.getBilling_type().equals("discount")) {

                    switch (billingData.getDiscount_type()) {
                        case "shipping_line":
                            discountedTotal -= Float.parseFloat(billingData.getBilling_value());
                            break;

                        case "fixed_amount":
                            float amount = Float.parseFloat(billingData.getBilling_value());
                            if (billingData.getIsAllowLimit().equals("Yes")) {
                                float limit = Float.parseFloat(billingData.getDiscount_limit());
                                if (limit > 0.0f) {
                                    if (amount > limit)
                                        amount = Float.parseFloat(billingData.getDiscount_limit());
                                }
                            }
                            // This label is set again by the second pass below, which uses the
                            // same rules against the running total.
                            billingData.setBilling_label(String.format("%.02f", amount));
                            discountedTotal -= amount;
                            break;

                        case "percentage":
                            float percent = Float.parseFloat(billingData.getBilling_value());
                            float totalPrice = 0.0f;
                            if (billingData.getIsAllowLimit().equals("Yes")) {
                                float limit = Float.parseFloat(billingData.getDiscount_limit());
                                if (limit > 0.0f) {
                                    // With a positive limit the percentage is taken on the stored
                                    // all-product price, not on the running total. For example, 10
                                    // percent of "500" gives 50, and a limit of "30" then cuts it
                                    // to 30.
                                    totalPrice = Float.parseFloat(billingData.getAll_product_prices()) / 100.0f;
                                } else {
                                    totalPrice = discountedTotal / 100.0f;
                                }
                            } else {
                                totalPrice = discountedTotal / 100.0f;
                            }

                            // The percent is a whole number, because the base was divided by 100.
                            // For example, 15 on a base of 200 gives 15 × 2 = 30.
                            float price = percent * totalPrice;

                            if (billingData.getIsAllowLimit().equals("Yes")) {
                                if (price > Float.parseFloat(billingData.getDiscount_limit())) {
                                    price = Float.parseFloat(billingData.getDiscount_limit());
                                }
                            }
                            billingData.setBilling_label(String.format("%.02f", price));
                            discountedTotal -= price;
                            break;

                    }

                }
            }
        }

        // One package name takes its shipping from Constants.matchLocation. Every other build
        // works the charge out from the shipping zones JSON.
        if (!Constants.package_name.equals("com.ixlero.alfatahstore")) {
            shipping = 0.0f;
            String country_name = user.getOrderAddressDataArrayList().get(0).getCountryName();
            // A missing zones array is treated as empty. No zone then matches, the fallback finds
            // nothing, and shipping stays 0.
            if (Constants.shopping_zones == null) {
                Constants.shopping_zones = new JSONArray();
            }
            boolean isLocationExist = false;
            try {
                // This label lets a price-based match stop the search over every zone at once, not
                // just the inner loop.
                zoneLoop:
                for (int i = 0; i < Constants.shopping_zones.length(); i++) {
                    JSONObject jsonObject = Constants.shopping_zones.getJSONObject(i);

                    JSONArray countries = jsonObject.getJSONArray("countries");
                    for (int j = 0; j < countries.length(); j++) {
                        if (countries.getJSONObject(j).getString("name").equalsIgnoreCase(country_name)) {

                            JSONArray weight_based_shipping_rates = jsonObject.getJSONArray("weight_based_shipping_rates");

                            for (int k = 0; k < weight_based_shipping_rates.length(); k++) {
                                // A non-empty dummy list means a rate is already chosen, so only
                                // the rate with that id is priced. Otherwise matching rates are
                                // collected into Constants.shippingRateArrayList for the user to
                                // pick from.
                                if (dummyshippingRateArrayList.size() > 0) {
                                    if (shippingRate.getId().equals(weight_based_shipping_rates.getJSONObject(k).getString("id"))) {
                                        if (weight > 0.0f) {
                                            float weight_low = 0.0f;
                                            // org.json returns the text "null" from getString for
                                            // a JSON null, so that text stands for "no bound" and
                                            // leaves the bound at 0.
                                            if (!weight_based_shipping_rates.getJSONObject(k).getString("weight_low").equals("null")) {
                                                weight_low = Float.parseFloat(weight_based_shipping_rates.getJSONObject(k).getString("weight_low"));
                                            }

                                            float weight_high = 0.0f;
                                            if (!weight_based_shipping_rates.getJSONObject(k).getString("weight_high").equals("null")) {
                                                weight_high = Float.parseFloat(weight_based_shipping_rates.getJSONObject(k).getString("weight_high"));
                                            }
                                            boolean inRange;
                                            // With no upper weight, a rate fits when the cart
                                            // weight reaches the lower bound or the lower bound is
                                            // 0. With an upper weight, the test is on
                                            // discountedTotal lying within 0 to 1000000, or a zero
                                            // lower bound.
                                            if (weight_high == 0.0f) {
                                                inRange = weight >= weight_low || (weight_low == 0.0f);
                                            } else {
                                                inRange = (discountedTotal >= 0.0f && discountedTotal <= 1000000.0f) || (weight_low == 0.0f);
                                            }
                                            if (!inRange) {
                                                // A country match counts as found even when the
                                                // weight does not fit, so the Rest of World fallback
                                                // is not tried for this address.
                                                isLocationExist = true;
                                                continue;
                                            }
                                        }
                                        isShippingZoneAvailable = true;
                                        shipping = Float.parseFloat(weight_based_shipping_rates.getJSONObject(k).getString("price"));
                                        if (shipping == 0.0f)
                                            shipping = 0.0f;
                                        isLocationExist = true;
                                        // This leaves only the weight loop. The price-based rates
                                        // below are still scanned and can replace the shipping
                                        // value.
                                        break;
                                    }
                                } else {
                                    // The list is recreated on every pass of this loop and again
                                    // in the price-based loop, so it holds only rates added after
                                    // the last reset.
                                    Constants.shippingRateArrayList = new ArrayList<>();
                                    if (weight > 0.0f) {
                                        float weight_low = 0.0f;
                                        if (!weight_based_shipping_rates.getJSONObject(k).getString("weight_low").equals("null")) {
                                            weight_low = Float.parseFloat(weight_based_shipping_rates.getJSONObject(k).getString("weight_low"));
                                        }

                                        float weight_high = 0.0f;
                                        if (!weight_based_shipping_rates.getJSONObject(k).getString("weight_high").equals("null")) {
                                            weight_high = Float.parseFloat(weight_based_shipping_rates.getJSONObject(k).getString("weight_high"));
                                        }
                                        boolean inRange;
                                        if (weight_high == 0.0f) {
                                            inRange = weight >= weight_low || (weight_low == 0.0f);
                                        } else {
                                            inRange = (discountedTotal >= 0.0f && discountedTotal <= 1000000.0f) || (weight_low == 0.0f);
                                        }
                                        if (!inRange) {
                                            isLocationExist = true;
                                            continue;
                                        }
                                    }
                                    isShippingZoneAvailable = true;
                                    shipping = Float.parseFloat(weight_based_shipping_rates.getJSONObject(k).getString("price"));
                                    if (shipping == 0.0f)
                                        shipping = 0.0f;
                                    ShippingRate shippingRate = new ShippingRate();
                                    shippingRate.setId(weight_based_shipping_rates.getJSONObject(k).getString("id"));
                                    shippingRate.setShipping_name(weight_based_shipping_rates.getJSONObject(k).getString("name"));
                                    shippingRate.setShipping_price(weight_based_shipping_rates.getJSONObject(k).getString("price"));
                                    Constants.shippingRateArrayList.add(shippingRate);
                                    isLocationExist = true;
                                    break;
                                }
                            }

                            // Price-based rates run after the weight-based ones, so a match here
                            // overrides a weight-based shipping amount.
                            JSONArray price_based_shipping_rates = jsonObject.getJSONArray("price_based_shipping_rates");

                            for (int k = 0; k < price_based_shipping_rates.length(); k++) {

                                if (dummyshippingRateArrayList.size() > 0) {
                                    if (shippingRate.getId().equals(price_based_shipping_rates.getJSONObject(k).getString("id"))) {
                                        // With no minimum, the rate applies from 0 up to
                                        // max_order_subtotal. When there is no maximum either,
                                        // nothing matches in this branch, but the price is still
                                        // written to shipping.
                                        if (price_based_shipping_rates.getJSONObject(k).getString("min_order_subtotal").equals("null")) {
                                            // Shipping is set before the range test, so a rate
                                            // that does not match still leaves its price behind
                                            // when no later rate matches.
                                            shipping = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("price"));
                                            if (shipping == 0.0f)
                                                shipping = 0.0f;

                                            if (!price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal").equals("null")) {
                                                float max_order_subtotal = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal"));
                                                if (discountedTotal >= 0.0f && discountedTotal <= max_order_subtotal) {
                                                    isShippingZoneAvailable = true;
                                                    isLocationExist = true;
                                                    // A price match ends the search over every zone and
                                                    // every country.
                                                    break zoneLoop;
                                                }
                                            }
                                        } else {
                                            float min_order_subtotal = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("min_order_subtotal"));

                                            // A missing maximum is treated as 1000000, so only the
                                            // minimum limits the range.
                                            float max_order_subtotal = 1000000.0f;
                                            if (!price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal").equals("null")) {
                                                max_order_subtotal = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal"));
                                            }

                                            shipping = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("price"));
                                            if (shipping == 0.0f)
                                                shipping = 0.0f;

                                            if (discountedTotal >= min_order_subtotal && discountedTotal <= max_order_subtotal) {
                                                isShippingZoneAvailable = true;
                                                isLocationExist = true;
                                                break zoneLoop;
                                            }
                                        }
                                        // An id match outside its range still counts as a found
                                        // location, which keeps the Rest of World fallback from
                                        // running.
                                        isLocationExist = true;
                                    }
                                } else {
                                    // Each price-based pass starts a new list, so a rate collected
                                    // by the weight loop above is dropped once this loop runs.
                                    Constants.shippingRateArrayList = new ArrayList<>();

                                    if (price_based_shipping_rates.getJSONObject(k).getString("min_order_subtotal").equals("null")) {
                                        shipping = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("price"));
                                        if (shipping == 0.0f)
                                            shipping = 0.0f;

                                        if (!price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal").equals("null")) {
                                            float max_order_subtotal = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal"));
                                            if (discountedTotal >= 0.0f && discountedTotal <= max_order_subtotal) {
                                                isShippingZoneAvailable = true;
                                                ShippingRate shippingRate = new ShippingRate();
                                                shippingRate.setId(price_based_shipping_rates.getJSONObject(k).getString("id"));
                                                shippingRate.setShipping_name(price_based_shipping_rates.getJSONObject(k).getString("name"));
                                                shippingRate.setShipping_price(price_based_shipping_rates.getJSONObject(k).getString("price"));
                                                Constants.shippingRateArrayList.add(shippingRate);
                                                isLocationExist = true;
                                                break zoneLoop;
                                            }
                                        }
                                    } else {
                                        float min_order_subtotal = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("min_order_subtotal"));

                                        float max_order_subtotal = 1000000.0f;
                                        if (!price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal").equals("null")) {
                                            max_order_subtotal = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal"));
                                        }

                                        shipping = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("price"));
                                        if (shipping == 0.0f)
                                            shipping = 0.0f;

                                        if (discountedTotal >= min_order_subtotal && discountedTotal <= max_order_subtotal) {
                                            isShippingZoneAvailable = true;
                                            ShippingRate shippingRate = new ShippingRate();
                                            shippingRate.setId(price_based_shipping_rates.getJSONObject(k).getString("id"));
                                            shippingRate.setShipping_name(price_based_shipping_rates.getJSONObject(k).getString("name"));
                                            shippingRate.setShipping_price(price_based_shipping_rates.getJSONObject(k).getString("price"));
                                            Constants.shippingRateArrayList.add(shippingRate);
                                            isLocationExist = true;
                                            break zoneLoop;
                                        }
                                    }
                                    isLocationExist = true;
                                }
                            }
                        }
                    }
                }

                // No rate matched the address country, so fall back to the "Rest of World" zones
                if (!isLocationExist) {
                    // The fallback runs only when no zone listed the address country at all. It
                    // uses the same matching, but never sets isLocationExist.
                    restOfWorldLoop:
                    for (int z = 0; z < Constants.shopping_zones.length(); z++) {
                        JSONObject jsonObject1 = Constants.shopping_zones.getJSONObject(z);
                        JSONArray countries = jsonObject1.getJSONArray("countries");
                        for (int c = 0; c < countries.length(); c++) {
                            // Only an entry named exactly "Rest of World", ignoring case, is used
                            // here.
                            if (countries.getJSONObject(c).getString("name").equalsIgnoreCase("Rest of World")) {
                                JSONArray weight_based_shipping_rates = jsonObject1.getJSONArray("weight_based_shipping_rates");
                                for (int k = 0; k < weight_based_shipping_rates.length(); k++) {
                                    if (dummyshippingRateArrayList.size() > 0) {
                                        if (shippingRate.getId().equals(weight_based_shipping_rates.getJSONObject(k).getString("id"))) {
                                            if (weight > 0.0f) {
                                                float weight_low = 0.0f;
                                                if (!weight_based_shipping_rates.getJSONObject(k).getString("weight_low").equals("null")) {
                                                    weight_low = Float.parseFloat(weight_based_shipping_rates.getJSONObject(k).getString("weight_low"));
                                                }

                                                float weight_high = 0.0f;
                                                if (!weight_based_shipping_rates.getJSONObject(k).getString("weight_high").equals("null")) {
                                                    weight_high = Float.parseFloat(weight_based_shipping_rates.getJSONObject(k).getString("weight_high"));
                                                }
                                                boolean inRange;
                                                if (weight_high == 0.0f) {
                                                    inRange = weight >= weight_low || (weight_low == 0.0f);
                                                } else {
                                                    inRange = (discountedTotal >= 0.0f && discountedTotal <= 1000000.0f) || (weight_low == 0.0f);
                                                }
                                                if (!inRange) {
                                                    continue;
                                                }
                                            }
                                            isShippingZoneAvailable = true;
                                            shipping = Float.parseFloat(weight_based_shipping_rates.getJSONObject(k).getString("price"));
                                            if (shipping == 0.0f)
                                                shipping = 0.0f;
                                            break;
                                        }
                                    } else {
                                        Constants.shippingRateArrayList = new ArrayList<>();
                                        if (weight > 0.0f) {
                                            float weight_low = 0.0f;
                                            if (!weight_based_shipping_rates.getJSONObject(k).getString("weight_low").equals("null")) {
                                                weight_low = Float.parseFloat(weight_based_shipping_rates.getJSONObject(k).getString("weight_low"));
                                            }

                                            float weight_high = 0.0f;
                                            if (!weight_based_shipping_rates.getJSONObject(k).getString("weight_high").equals("null")) {
                                                weight_high = Float.parseFloat(weight_based_shipping_rates.getJSONObject(k).getString("weight_high"));
                                            }
                                            boolean inRange;
                                            if (weight_high == 0.0f) {
                                                inRange = weight >= weight_low || (weight_low == 0.0f);
                                            } else {
                                                inRange = (discountedTotal >= 0.0f && discountedTotal <= 1000000.0f) || (weight_low == 0.0f);
                                            }
                                            if (!inRange) {
                                                continue;
                                            }
                                        }
                                        isShippingZoneAvailable = true;
                                        shipping = Float.parseFloat(weight_based_shipping_rates.getJSONObject(k).getString("price"));
                                        if (shipping == 0.0f)
                                            shipping = 0.0f;
                                        ShippingRate shippingRate = new ShippingRate();
                                        shippingRate.setId(weight_based_shipping_rates.getJSONObject(k).getString("id"));
                                        shippingRate.setShipping_name(weight_based_shipping_rates.getJSONObject(k).getString("name"));
                                        shippingRate.setShipping_price(weight_based_shipping_rates.getJSONObject(k).getString("price"));
                                        Constants.shippingRateArrayList.add(shippingRate);
                                        break;
                                    }
                                }

                                JSONArray price_based_shipping_rates = jsonObject1.getJSONArray("price_based_shipping_rates");

                                for (int k = 0; k < price_based_shipping_rates.length(); k++) {

                                    if (dummyshippingRateArrayList.size() > 0) {
                                        if (shippingRate.getId().equals(price_based_shipping_rates.getJSONObject(k).getString("id"))) {
                                            if (price_based_shipping_rates.getJSONObject(k).getString("min_order_subtotal").equals("null")) {
                                                shipping = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("price"));
                                                if (shipping == 0.0f)
                                                    shipping = 0.0f;

                                                if (!price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal").equals("null")) {
                                                    float max_order_subtotal = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal"));
                                                    if (discountedTotal >= 0.0f && discountedTotal <= max_order_subtotal) {
                                                        isShippingZoneAvailable = true;
                                                        // This ends the whole fallback search on the first
                                                        // price-based match.
                                                        break restOfWorldLoop;
                                                    }
                                                }
                                            } else {
                                                float min_order_subtotal = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("min_order_subtotal"));

                                                float max_order_subtotal = 1000000.0f;
                                                if (!price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal").equals("null")) {
                                                    max_order_subtotal = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal"));
                                                }

                                                shipping = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("price"));
                                                if (shipping == 0.0f)
                                                    shipping = 0.0f;

                                                if (discountedTotal >= min_order_subtotal && discountedTotal <= max_order_subtotal) {
                                                    isShippingZoneAvailable = true;
                                                    break restOfWorldLoop;
                                                }
                                            }
                                        }
                                    } else {
                                        Constants.shippingRateArrayList = new ArrayList<>();

                                        if (price_based_shipping_rates.getJSONObject(k).getString("min_order_subtotal").equals("null")) {
                                            shipping = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("price"));
                                            if (shipping == 0.0f)
                                                shipping = 0.0f;

                                            if (!price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal").equals("null")) {
                                                float max_order_subtotal = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal"));
                                                if (discountedTotal >= 0.0f && discountedTotal <= max_order_subtotal) {
                                                    isShippingZoneAvailable = true;
                                                    ShippingRate shippingRate = new ShippingRate();
                                                    shippingRate.setId(price_based_shipping_rates.getJSONObject(k).getString("id"));
                                                    shippingRate.setShipping_name(price_based_shipping_rates.getJSONObject(k).getString("name"));
                                                    shippingRate.setShipping_price(price_based_shipping_rates.getJSONObject(k).getString("price"));
                                                    Constants.shippingRateArrayList.add(shippingRate);
                                                    break restOfWorldLoop;
                                                }
                                            }
                                        } else {
                                            float min_order_subtotal = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("min_order_subtotal"));

                                            float max_order_subtotal = 1000000.0f;
                                            if (!price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal").equals("null")) {
                                                max_order_subtotal = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal"));
                                            }

                                            shipping = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("price"));
                                            if (shipping == 0.0f)
                                                shipping = 0.0f;

                                            if (discountedTotal >= min_order_subtotal && discountedTotal <= max_order_subtotal) {
                                                isShippingZoneAvailable = true;
                                                ShippingRate shippingRate = new ShippingRate();
                                                shippingRate.setId(price_based_shipping_rates.getJSONObject(k).getString("id"));
                                                shippingRate.setShipping_name(price_based_shipping_rates.getJSONObject(k).getString("name"));
                                                shippingRate.setShipping_price(price_based_shipping_rates.getJSONObject(k).getString("price"));
                                                Constants.shippingRateArrayList.add(shippingRate);
                                                break restOfWorldLoop;
                                            }
                                        }
                                    }

                                }

                                // After a zone's "Rest of World" entry is handled, its other
                                // countries are skipped and the search moves on to the next zone.
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            shipping = 0.0f;
            // A missing location or shipping amount leaves shipping at 0.
            if (Constants.matchLocation != null) {
                if (Constants.matchLocation.getShipping_amount() != null)
                    shipping = Float.parseFloat(Constants.matchLocation.getShipping_amount());
            }
        }

        // A free-shipping discount overrides any matched rate, whatever the zone gave.
        if (isFreeShippingDiscount) {
            shipping = 0.0f;
        }

        // This second pass works in billing-list order with a running total. A percentage discount
        // uses the total reached so far, delivery is added when its row comes up, and the
        // netPayable label shows the total at that point. Moving netPayable before other rows
        // leaves them out of the shown amount.
        float total = subTotal;
        for (BillingData billingData : Constants.getBillingDataArrayList()) {
            if (billingData.getBilling_type().equals("subTotal")) {
                billingData.setBilling_label(String.format("%.02f", subTotal));
            }

            if (billingData.getBilling_type().equals("discount")) {

                switch (billingData.getDiscount_type()) {
                    case "shipping_line":
                        // A shipping_line discount takes off its raw value without any limit
                        // check.
                        total -= Float.parseFloat(billingData.getBilling_value());
                        break;

                    case "fixed_amount":
                        float amount = Float.parseFloat(billingData.getBilling_value());
                        if (billingData.getIsAllowLimit().equals("Yes")) {
                            float limit = Float.parseFloat(billingData.getDiscount_limit());
                            if (limit > 0.0f) {
                                // The cap applies only when the limit is positive. For example, a
                                // value of 50 with a limit of 20 shows and takes off 20.
                                if (amount > limit)
                                    amount = Float.parseFloat(billingData.getDiscount_limit());
                            }
                        }
                        billingData.setBilling_label(String.format("%.02f", amount));
                        total -= amount;
                        break;

                    case "percentage":
                        float percent = Float.parseFloat(billingData.getBilling_value());
                        float totalPrice = 0.0f;
                        if (billingData.getIsAllowLimit().equals("Yes")) {
                            float limit = Float.parseFloat(billingData.getDiscount_limit());
                            if (limit > 0.0f) {
                                totalPrice = Float.parseFloat(billingData.getAll_product_prices()) / 100.0f;
                            } else {
                                totalPrice = total / 100.0f;
                            }
                        } else {
                            totalPrice = total / 100.0f;
                        }

                        float price = percent * totalPrice;

                        // The cap compares against the limit even when it is not positive. A limit
                        // of "0" with "Yes" turns any positive percentage discount into 0.
                        if (billingData.getIsAllowLimit().equals("Yes")) {
                            if (price > Float.parseFloat(billingData.getDiscount_limit())) {
                                price = Float.parseFloat(billingData.getDiscount_limit());
                            }
                        }
                        billingData.setBilling_label(String.format("%.02f", price));
                        total -= price;
                        break;

                }

            }

            if (billingData.getBilling_type().equals("delivery")) {
                total += shipping;
                // A zero charge is stored as "0" and shown as "Free", not as a formatted amount.
                if (shipping == 0.0f) {
                    billingData.setBilling_value("0");
                    billingData.setBilling_label("Free");
                } else {
                    // The delivery value keeps the raw float text, while the label is rounded to
                    // two decimals, for example 12.5 becomes "12.50".
                    billingData.setBilling_value(String.valueOf(shipping));
                    billingData.setBilling_label(String.format("%.02f", shipping));
                }
            }


            if (billingData.getBilling_type().equals("netPayable")) {
                billingData.setBilling_label(String.format("%.02f", total));
            }
        }

        // The adapter is updated on the UI thread because this method may run off it. When the
        // fragment is not attached there is no activity, so nothing is shown, but the billing data
        // is still updated.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list and its adapter are set up once. Later runs only pass the same
                    // billing list back to the adapter.
                    if (billingAdapter != null) {
                        billingAdapter.setData(Constants.getBillingDataArrayList());
                    } else {
                        checkoutBinding.billingRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        billingAdapter = new BillingAdapter(getActivity(), false, checkoutSetting, Constants.getBillingDataArrayList());
                        checkoutBinding.billingRv.setAdapter(billingAdapter);
                    }
                }
            });
        }
    }

    /**
     * Chooses the amount shipping rates are matched against. Only "subtotal" skips the discounts;
     * any other value, including the default, subtracts them first.
     */
    String checkShippingPrice = "netPayable";

}
