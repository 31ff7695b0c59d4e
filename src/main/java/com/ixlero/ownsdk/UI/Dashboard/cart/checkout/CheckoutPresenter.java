/*
 * Turns the checkout screen's actions into network calls and sends every outcome back to the
 * CheckoutMvpView it was built with. The current time comes from a three-step chain: the
 * world-time service first, then getTimeFromServer, then the device clock via getMobileTime.
 * onRestApiCheckout builds one order JSON from global state (the Constants billing lines, cart,
 * discount rule, delivery choices) and then places it through placeOrder, charges a saved card
 * through safePayChargeCustomer, or hands it straight back to the view. A discount code is first
 * applied to the stored Storefront cart in webCheckOut, and checkUsageLimit then runs only if the
 * cart reports the code as applicable. The other methods manage saved cards, load delivery slots
 * and call the loyalty service, and several of them share the persisted order key from UserHelper.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import android.util.Log;

import com.google.gson.JsonElement;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import com.ixlero.ownsdk.ApiClient.RestApiClient;
import com.ixlero.ownsdk.ApiClient.SafePayClient;
import com.ixlero.ownsdk.ApiClient.ShopSmartApiClient;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.Cart.BillingData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.CustomAttributesData;
import com.ixlero.ownsdk.Data.Cart.DeliveryDateData;
import com.ixlero.ownsdk.Data.Cart.PaymentData;
import com.ixlero.ownsdk.Data.DeliverySlotsData;
import com.ixlero.ownsdk.Data.ScheduleDeliveryData;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every request is queued, so each public method returns at once and its result arrives later
 * through a callback on the view. Apart from the two time fields, the presenter keeps no state of
 * its own.
 */
public class CheckoutPresenter {
    // Cookie header sent with every ShopSmart loyalty request
    private static final String basic_header = "SHOPSMART_COOKIE_PLACEHOLDER";

    /**
     * Receives every result and error, and almost every request path ends by calling
     * onHideProgress on it. The time lookups are the exception, because they report only through
     * onTimeResponse.
     */
    CheckoutMvpView checkoutMvpView;
    /**
     * getMobileTime sets both this field and currentTime, and the device-clock fallbacks in
     * getTimeFromServer read them on the very next line. Until the first fallback runs they hold
     * the time of construction and an empty string.
     */
    Date currentMobileDateTime = new Date();
    String currentTime = "";

    /**
     * Stores the view and does nothing else. No request starts until one of the public methods is
     * called.
     */
    public CheckoutPresenter(CheckoutMvpView mvpView) {
        this.checkoutMvpView = mvpView;

    }

    /**
     * First step of the time chain. otherData is never read; it is passed unchanged to
     * onTimeResponse so the view can tell which action asked for the time. A missing body, bad
     * JSON, an empty datetime, a parse error or a transport failure each falls through to
     * getTimeFromServer, so this method itself never reports a failure.
     */
    public void getCurrentTimeApi(String otherData) {
        RestApiClient.getClient("https://worldtimeapi.org/").getWorldTime()
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        // A body that is missing, for example on a non-2xx reply, is treated like
                        // a failed call and passed on to the next time source.
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body().toString());
// Parse the date string to a Date object
                                if (!object.isNull("datetime") && !object.getString("datetime").isEmpty()) {
                                    // Cuts the fractional seconds to three digits. For example,
                                    // 10:15:30.123456+05:00 becomes 10:15:30.123+05:00. Without
                                    // this cut, SSS would read all six digits as milliseconds and
                                    // shift the time by about two minutes.
                                    String inputDateStr = object.getString("datetime").replaceAll("(\\.\\d{3})\\d+", "$1");
                                    // The pattern has no zone field, and DateFormat.parse stops
                                    // once the pattern is used up. The trailing offset is
                                    // therefore ignored, and the wall-clock digits are read as
                                    // local time in the device's default zone.
                                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                                    try {
                                        Date date = inputFormat.parse(inputDateStr);
                                        // Formatting to whole seconds and parsing back removes the
                                        // milliseconds. The Date and the string given to the view
                                        // then name the same second, as the other two time sources
                                        // do.
                                        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                        String transformedDate = outputFormat.format(date);
                                        Date date2 = outputFormat.parse(transformedDate);
                                        checkoutMvpView.onTimeResponse(date2, transformedDate, otherData);
                                    } catch (ParseException e) {
                                        // A datetime the pattern cannot read falls back to the
                                        // app's own server instead of stopping the chain.
                                        getTimeFromServer(otherData);
                                    }
                                } else {
                                    getTimeFromServer(otherData);
                                }


                            } catch (JSONException e) {
                                getTimeFromServer(otherData);
                            }
                        } else {
                            getTimeFromServer(otherData);
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        getTimeFromServer(otherData);
                    }
                });
    }

    /**
     * Second step of the time chain, against the app's own base URL. It accepts only status
     * "success" with current_date_time in the same pattern as the first source. Every other
     * outcome runs getMobileTime and reports the device time, so each path ends in exactly one
     * onTimeResponse call.
     */
    public void getTimeFromServer(String otherData) {
        RestApiClient.getClient(RestApiClient.base_url).getTimeFromServer()
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body().toString());
// Parse the date string to a Date object
                                if (!object.isNull("status") && object.getString("status").equals("success")) {
                                    // Read with getString and no isNull guard. A missing key
                                    // throws JSONException and lands in the device-time fallback
                                    // below.
                                    String inputDateStr = object.getString("current_date_time");
                                    // No regex cut is applied here, so the server's value must
                                    // already have at most three fractional digits. More digits
                                    // would be read as extra milliseconds.
                                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                                    try {
                                        Date date = inputFormat.parse(inputDateStr);
                                        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                        String transformedDate = outputFormat.format(date);
                                        Date date2 = outputFormat.parse(transformedDate);
                                        checkoutMvpView.onTimeResponse(date2, transformedDate, otherData);
                                    } catch (ParseException e) {
                                        // getMobileTime has to run first because it fills the two
                                        // fields that the next line sends to the view.
                                        getMobileTime();
                                        checkoutMvpView.onTimeResponse(currentMobileDateTime, currentTime, otherData);
                                    }
                                } else {
                                    getMobileTime();
                                    checkoutMvpView.onTimeResponse(currentMobileDateTime, currentTime, otherData);
                                }


                            } catch (JSONException e) {
                                getMobileTime();
                                checkoutMvpView.onTimeResponse(currentMobileDateTime, currentTime, otherData);
                            }
                        } else {
                            getMobileTime();
                            checkoutMvpView.onTimeResponse(currentMobileDateTime, currentTime, otherData);

                        }

                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        getMobileTime();
                        checkoutMvpView.onTimeResponse(currentMobileDateTime, currentTime, otherData);
                    }
                });
    }

    /**
     * Builds the device-clock fallback in the same whole-second form as the network sources. If
     * parsing back fails, currentMobileDateTime keeps the unrounded time set just before the try
     * block, while currentTime still holds the formatted text.
     */
    public void getMobileTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        // Resetting the field before parsing means a failed parse leaves the current time behind
        // rather than a stale value from an earlier call.
        currentMobileDateTime = new Date();
        // For example, a clock reading 10:15:30.789 gives the text 10:15:30, and parsing that text
        // back gives a Date with zero milliseconds.
        currentTime = sdf.format(cal.getTime());
        try {
            currentMobileDateTime = sdf.parse(currentTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the order service whether a customer exists for this email and phone, and stores the
     * matches globally in Constants.customers. Only status "1" reaches
     * onCustomerTagVerificationResponse. Every other outcome, including network failure, only
     * hides progress and shows no message.
     */
    public void getCustomerViaEmailNumber(User user) {
        // String.replace removes every "+", not only a leading one. For example, "+12345" is sent
        // as "12345". A null phone number would throw before any request is queued.
        String number = user.getPhone_number().replace("+", "");
        RestApiClient.getClient(RestApiClient.order_url).getCustomerTagVerification(RestApiClient.payment_api_key, user.getEmail(), number)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body().toString());
                                // A missing or null status counts as failure, the same as any
                                // value other than "1".
                                if (!object.isNull("status") && object.getString("status").equals("1")) {
                                    // The instanceof check also covers a customers value that is
                                    // an array or a plain value. In that case the global list is
                                    // reset to empty rather than left holding an earlier result.
                                    if (!object.isNull("customers") && object.get("customers") instanceof JSONObject) {
                                        Constants.customers = object.getJSONObject("customers").getJSONArray("edges");
                                    } else {
                                        Constants.customers = new JSONArray();
                                    }
                                    // Progress is hidden before the view handles the verification,
                                    // so the view can start new work without a spinner still
                                    // showing.
                                    checkoutMvpView.onHideProgress();
                                    checkoutMvpView.onCustomerTagVerificationResponse(object.getString("status"), user, Constants.customers);
                                } else {
                                    checkoutMvpView.onHideProgress();
                                }
                            } catch (JSONException e) {
                                checkoutMvpView.onHideProgress();
                            }


                        } else {
                            checkoutMvpView.onHideProgress();


                        }

                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        checkoutMvpView.onHideProgress();
                    }
                });
    }

    /**
     * Builds the whole order payload, nested under the key "order", from the arguments and from
     * global state in Constants and UserHelper, then chooses how to submit it. Any JSONException
     * while building reports a generic checkout failure and returns before anything is sent.
     * Preconditions: the user's order address list is not empty, billing labels other than "Free"
     * are numeric strings, and a netPayable and a subTotal billing line exist, because later lines
     * read those keys back with get.
     */
    public void onRestApiCheckout(User user, AddressData selectLocation, String note, ArrayList<PaymentData> paymentDataList) {
        JSONObject order = new JSONObject();
        JSONObject order_obj = new JSONObject();
        JSONObject customer = new JSONObject();
        JSONArray line_items_arr = new JSONArray();
        JSONObject payment_details = new JSONObject();
        JSONObject payment_terms = new JSONObject();
        JSONArray payment_gateway_names_arr = new JSONArray();
        JSONArray transactions_arr = new JSONArray();
        JSONArray tags_arr = new JSONArray();
        JSONArray tax_lines_arr = new JSONArray();
        JSONArray shipping_lines_arr = new JSONArray();
        // The payment fields are declared outside the try block because the routing code after it
        // reads status, sync_id, payment_type, payment_token and payment_scheme. If no payment is
        // selected they stay empty strings.
        boolean isStaffMember = Constants.isStaffMember;
        String payment_name = "";
        // The staff flag changes only the source tag that is added to the order's tags near the
        // end.
        String source_type = isStaffMember ? "whatsapp" : "android";
        String status = "";
        float current_total_price = 0;
        String sync_id = "";
        String payment_type = "";
        String payment_token = "";
        String payment_scheme = "";

        try {
            // get(0) throws IndexOutOfBoundsException on an empty list, and nothing here catches
            // it. selectLocation is used only when that first entry is null; otherwise the saved
            // address wins even if a location was passed.
            AddressData addressData = user.getOrderAddressDataArrayList().get(0);
            if (selectLocation != null && addressData == null) {
                addressData = selectLocation;
            }

            JSONObject shipping_address = new JSONObject();
            // For this one package name the zip field carries the area instead of the postal code.
            // The same switch is repeated for the shipping address and for the extra note
            // attributes further down.
            if (Constants.package_name.equals("com.ixlero.alfatahstore")) {
                shipping_address.put("zip", addressData.getArea());
            } else {
                shipping_address.put("zip", addressData.getPostalCode());
            }
            shipping_address.put("city", addressData.getCityName());
            shipping_address.put("name", user.getFirst_name() + " " + user.getLast_name());
            shipping_address.put("phone", user.getPhone_number());
            shipping_address.put("country", addressData.getCountryName());
            shipping_address.put("address1", addressData.getStreetAddress());
            shipping_address.put("address2", addressData.getStreetAddressOptional());
            shipping_address.put("latitude", addressData.getLatitude());
            shipping_address.put("last_name", user.getLast_name());
            shipping_address.put("longitude", addressData.getLongitude());
            shipping_address.put("first_name", user.getFirst_name());
            shipping_address.put("country_code", Constants.country_code);

            // The object built under the name shipping_address is stored as the billing address. A
            // second object with the same fields is built later for shipping_address itself.
            order_obj.put("billing_address", shipping_address);

            // Z writes the numeric zone offset, such as +0500. Formatting, parsing back and
            // formatting again normally gives the same text, and the empty-string branch covers
            // only a failed parse.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            String currentDateandTime = sdf.format(new Date());
            Date createdAtDate = null;
            try {
                createdAtDate = sdf.parse(currentDateandTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // created_at is later copied into payment_schedules.issued_at with getString, so it
            // must exist even when it is empty.
            if (createdAtDate != null) {
                order_obj.put("created_at", sdf.format(createdAtDate));
            } else {
                order_obj.put("created_at", "");
            }

            // Both the order and the customer record use the same global currency code.
            order_obj.put("currency", Constants.price_currency);
            float discount_amount = 0;
            float current_shipping_price = 0;
            boolean isDiscountApplied = false;
            // Billing lines are matched by type, and unknown types are skipped. If a type repeats,
            // the last line wins. Example: subTotal "1200", discount "100", delivery "Free",
            // netPayable "1100" set the subtotal to 1200, discount_amount to 100 with
            // isDiscountApplied true, shipping to 0, and the total to 1100.
            for (BillingData billingData : Constants.getBillingDataArrayList()) {
                switch (billingData.getBilling_type()) {
                    case "subTotal":
                        order_obj.put("current_subtotal_price", Float.parseFloat(billingData.getBilling_label()));
                        break;
                    case "discount":
                        discount_amount = Float.parseFloat(billingData.getBilling_label());
                        isDiscountApplied = true;
                        order_obj.put("current_total_discounts", discount_amount);
                        break;
                    case "delivery":
                        // Only the exact text "Free" means zero shipping. Any other label is
                        // parsed as a number, and a non-numeric label throws
                        // NumberFormatException, which the JSONException handler does not catch.
                        if (billingData.getBilling_label().equals("Free")) {
                            current_shipping_price = 0;
                        } else {
                            current_shipping_price = Float.parseFloat(billingData.getBilling_label());
                        }
                        break;
                    case "netPayable":
                        order_obj.put("current_total_price", Float.parseFloat(billingData.getBilling_label()));
                        // Kept in a local as well because transactions.amount uses this float. The
                        // other totals read it back from order_obj, and that read throws when no
                        // netPayable line existed.
                        current_total_price = Float.parseFloat(billingData.getBilling_label());
                        break;
                }
            }

            // A logged-in user is referenced only by id. A guest gets an inline customer record
            // with empty ids, which carries email, names, currency and the marketing and verified
            // flags.
            if (UserHelper.getCurrentUser().getLogin().equals("true")) {
                customer.put("id", UserHelper.getCurrentUser().getUser_id());
                customer.put("admin_graphql_api_id", "gid://shopify/Customer/" + UserHelper.getCurrentUser().getUser_id());
            } else {
                // For a guest, both ids are sent as empty strings rather than left out.
                customer.put("id", "");
                customer.put("admin_graphql_api_id", "");
                customer.put("email", user.getEmail());
                if (UserHelper.getCurrentUser().getLogin().equals("true")) {
                    customer.put("phone", user.getPhone_number());
                }
                customer.put("currency", Constants.price_currency);
                customer.put("addresses", new JSONArray());
                customer.put("last_name", user.getLast_name());
                customer.put("first_name", user.getFirst_name());
                customer.put("verified_email", true);
                customer.put("accepts_marketing", true);
            }
            order_obj.put("customer", customer);


            // At most one discount application is written. The match_rule discount takes priority
            // over exclusive_discount, and each needs a discount billing line to have been seen.
            // Without one, neither discount_applications nor discount_codes is added.
            JSONArray discount_applications = new JSONArray();
            JSONObject discounts_obj = new JSONObject();
            // The rule's value is stored negative, so the minus sign is stripped. For a fixed
            // rule, "-50.0" becomes 50.0 with the rule's own value_type.
            if (Constants.match_rule != null && isDiscountApplied) {
                    discounts_obj.put("type", "discount_code");
                    discounts_obj.put("code", Constants.match_rule.getString("title"));
                    String discount_text = Constants.match_rule.getString("value").replace("-", "");
                    boolean isPercentage = Constants.match_rule.getString("value_type").equals("percentage");
                        // A percentage rule is sent as a fixed amount equal to the billing
                        // discount. For example, a 10 percent rule with a billing discount of
                        // "150" becomes value 150 with value_type fixed_amount.
                        if (isPercentage) {
                            discounts_obj.put("value", discount_amount);
                            discounts_obj.put("value_type", "fixed_amount");
                        } else {
                            discounts_obj.put("value", Float.parseFloat(discount_text));
                            discounts_obj.put("value_type", Constants.match_rule.getString("value_type"));
                        }

                        discounts_obj.put("allocation_method", Constants.match_rule.getString("allocation_method"));
                        discounts_obj.put("target_selection", Constants.match_rule.getString("target_selection"));
                        discounts_obj.put("target_type", Constants.match_rule.getString("target_type"));
                        discount_applications.put(discounts_obj);
                        order_obj.put("discount_applications", discount_applications);

                        JSONArray discount_codes = new JSONArray();
                        JSONObject discounts_codes_obj = new JSONObject();
                        discounts_codes_obj.put("code", Constants.match_rule.getString("title"));
                        boolean isPercentage1 = Constants.match_rule.getString("value_type").equals("percentage");
                        if (isPercentage1) {
                            discounts_codes_obj.put("amount", discount_amount);
                            discounts_codes_obj.put("type", "fixed_amount");
                        } else {
                            // Unlike the float value above, this amount is sent as the stripped
                            // string. "-50.0" becomes "50.0".
                            discounts_codes_obj.put("amount", Constants.match_rule.getString("value").replace("-", ""));
                            discounts_codes_obj.put("type", Constants.match_rule.getString("value_type"));
                        }

                        discount_codes.put(discounts_codes_obj);
                        order_obj.put("discount_codes", discount_codes);
            }else if (Constants.exclusive_discount != null && isDiscountApplied) {
                // The exclusive discount keeps its header fields under info, while the per-item
                // product_list and amount fields used further down sit on the top-level object.
                JSONObject infoObject = Constants.exclusive_discount.getJSONObject("info");
                        discounts_obj.put("type", "discount_code");
                        // Payment-type discounts are named by discount_name, and every other type
                        // by discount_code. The discount_codes entry below makes the same choice
                        // with the test reversed.
                        if (infoObject.getString("discount_type").equals("Payment")) {
                            discounts_obj.put("code", infoObject.getString("discount_name"));
                        } else {
                            discounts_obj.put("code", infoObject.getString("discount_code"));
                        }
                        String discount_amount1 = infoObject.getString("discount_amount").replace("-", "");
                        // Only the exact text "Percentage" gets the same treatment as a percentage
                        // rule: the billing discount is sent as a fixed amount. Any other
                        // calculation text is sent with the stripped amount as its value.
                        boolean isPercentage1 = infoObject.getString("discount_calculation").equals("Percentage");
                        if (isPercentage1) {
                            discounts_obj.put("value", discount_amount);
                            discounts_obj.put("value_type", "fixed_amount");
                        } else {
                            discounts_obj.put("value", Float.parseFloat(discount_amount1));
                            discounts_obj.put("value_type", infoObject.getString("discount_calculation"));
                        }
                        // allocation_method is fixed to "across" here. The match_rule branch takes
                        // it from the rule instead.
                        discounts_obj.put("allocation_method", "across");
                        discounts_obj.put("target_selection", infoObject.getString("discount_applied_to"));
                        discounts_obj.put("target_type", infoObject.getString("discount_type"));
                        discount_applications.put(discounts_obj);
                        order_obj.put("discount_applications", discount_applications);

                        JSONArray discount_codes = new JSONArray();
                        JSONObject discounts_codes_obj = new JSONObject();
                        if (!infoObject.getString("discount_type").equals("Payment")) {
                            discounts_codes_obj.put("code", infoObject.getString("discount_code"));
                        } else {
                            discounts_codes_obj.put("code", infoObject.getString("discount_name"));
                        }
                        boolean isPercentage2 = infoObject.getString("discount_calculation").equals("Percentage");
                        if (isPercentage2) {
                            discounts_codes_obj.put("amount", discount_amount);
                            discounts_codes_obj.put("type", "fixed_amount");
                        } else {
                            discounts_codes_obj.put("amount", infoObject.getString("discount_amount").replace("-", ""));
                            discounts_codes_obj.put("type", infoObject.getString("discount_calculation"));
                        }

                        discount_codes.put(discounts_codes_obj);
                        order_obj.put("discount_codes", discount_codes);
                    }
            // The order email comes from the user argument, not from UserHelper's stored user.
            order_obj.put("email", user.getEmail());

            // ArrayList.clone copies the list but not its elements. Inserting entries here leaves
            // the global cart list unchanged, but changing an element does change the object the
            // global cart also holds.
            ArrayList<CartData> cartDataArrayListNew = (ArrayList<CartData>) Constants.getCartDataArrayList().clone();

            // Custom items get a copy with their attributes placed right after them; the copy is skipped
            int cartIndex = 0;
            // size() is read again on each pass because the list grows during the loop. Example:
            // [A(custom, 2 attributes), B] becomes [A(attributes cleared), copy of A, B]. The
            // double increment then moves past the copy, so the copy is never split again.
            while (cartIndex < cartDataArrayListNew.size()) {
                CartData cartData = cartDataArrayListNew.get(cartIndex);
                // All three conditions must hold. Customised items of any other addon type keep
                // their attributes and produce one line item.
                if (cartData.isCustomizedAttribute() && cartData.getCustomAttributesDataArrayList().size() > 0 && cartData.getAddon_type().equals("custom_item")) {
                    cartDataArrayListNew.add(cartIndex + 1, cartData.clone(cartData));
                    cartData.setCustomAttributesDataArrayList(new ArrayList<>());
                    // This increment skips the inserted copy. Together with the one after the if
                    // block, it moves the index two places for a split item.
                    cartIndex++;
                }
                cartIndex++;
            }

            // Total weight in grams: the sum of quantity times unit grams over all line items,
            // including the inserted copies.
            double total_weight = 0;
            for (CartData cartData : cartDataArrayListNew) {
                JSONObject lineItem_obj = new JSONObject();
                lineItem_obj.put("id", cartData.getProduct_id());
                lineItem_obj.put("sku", cartData.getSelectVariant().getSku());
                // A variant titled "Default Title" gets the plain product name. Other variants get
                // "Product - Variant".
                if (cartData.getSelectVariant().getTitle().equals("Default Title")) {
                    lineItem_obj.put("name", cartData.getProduct_name());
                } else {
                    lineItem_obj.put("name", cartData.getProduct_name() + " - " + cartData.getSelectVariant().getTitle());
                }
                double grams = 0;
                // Weight units convert to grams. For example, 0.5 KILOGRAMS becomes 500, 2 POUNDS
                // becomes 907.2 and 8 OUNCES becomes 226.8. Any other unit, GRAMS included, is
                // used as it is, and a non-numeric weight throws NumberFormatException.
                if (cartData.getSelectVariant().getWeightUnit().equals("KILOGRAMS")) {
                    grams = Double.parseDouble(cartData.getSelectVariant().getWeight()) * 1000;
                } else if (cartData.getSelectVariant().getWeightUnit().equals("POUNDS")) {
                    grams = Double.parseDouble(cartData.getSelectVariant().getWeight()) * 453.6;
                } else if (cartData.getSelectVariant().getWeightUnit().equals("OUNCES")) {
                    grams = Double.parseDouble(cartData.getSelectVariant().getWeight()) * 28.35;
                } else {
                    grams = Double.parseDouble(cartData.getSelectVariant().getWeight());
                }
                lineItem_obj.put("grams", grams);
                // For example, quantity 3 of a 500 g variant adds 1500 to total_weight.
                total_weight = total_weight + (cartData.getProductQuantity() * grams);
                lineItem_obj.put("title", cartData.getProduct_name());
                lineItem_obj.put("vendor", cartData.getVendor());
                lineItem_obj.put("quantity", cartData.getProductQuantity());
                lineItem_obj.put("product_id", cartData.getProduct_id());
                lineItem_obj.put("variant_id", cartData.getSelectVariant().getVariantId());
                lineItem_obj.put("variant_title", cartData.getSelectVariant().getTitle());
                lineItem_obj.put("requires_shipping", true);
                lineItem_obj.put("fulfillment_status", null);
                lineItem_obj.put("fulfillable_quantity", cartData.getProductQuantity());

                JSONArray properties = new JSONArray();
                // Variants marked pre-order get a fixed pre_order property so the order shows
                // them.
                if (cartData.getSelectVariant() != null && cartData.getSelectVariant().isPreOrder()) {
                    JSONObject property = new JSONObject();
                    property.put("name", "pre_order");
                    property.put("value", "Pre Order");
                    properties.put(property);
                }
                // Items whose attributes were cleared by the split loop skip this block, so they
                // send no custom properties.
                if (cartData.isCustomizedAttribute() && cartData.getCustomAttributesDataArrayList().size() > 0) {
                    for (CustomAttributesData customAttributesData : cartData.getCustomAttributesDataArrayList()) {
                        // Cell type 0 sends its saved value. Types 1 and 2 send either a joined
                        // selection list or the saved value, and any other cell type adds nothing.
                        if (customAttributesData.getCell_type() == 0) {
                            JSONObject property = new JSONObject();
                            property.put("name", customAttributesData.getAttribute_label());
                            property.put("value", customAttributesData.getSavedValue());
                            properties.put(property);
                        }
                        // The type 0 check above has no else, so both checks run. A cell type can
                        // match only one of them.
                        if (customAttributesData.getCell_type() == 1 || customAttributesData.getCell_type() == 2) {
                            JSONObject property = new JSONObject();
                            property.put("name", customAttributesData.getAttribute_label());
                            // Only the text "1" means multi-select. Any other value sends the
                            // single saved value.
                            if (customAttributesData.getMulti_select().equals("1")) {
                                StringBuilder dataValue = new StringBuilder();
                                int inc = 0;
                                for (String newStr : customAttributesData.getSelectionList()) {
                                    // The separator goes between entries but not after the last
                                    // one. For example, ["Red", "Blue"] becomes "Red, Blue", and
                                    // an empty selection list gives an empty value.
                                    if (inc == customAttributesData.getSelectionList().size() - 1) {
                                        dataValue.append(newStr);
                                    } else {
                                        dataValue.append(newStr).append(", ");
                                    }
                                    inc++;
                                }
                                property.put("value", dataValue);
                            } else {
                                property.put("value", customAttributesData.getSavedValue());
                            }
                            properties.put(property);
                        }
                    }
                }
                // The properties key is added only when at least one property was collected.
                if (properties.length() > 0) {
                    lineItem_obj.put("properties", properties);
                }
                // Per-line discounts follow the same priority as the order-level discount.
                // Collections are checked first, then products, then variants, and a later match
                // can overwrite total_discount set by an earlier one. Lines that match nothing get
                // no discount fields.
                if (Constants.match_rule != null && isDiscountApplied) {
                    ArrayList<String> discountedArray = new ArrayList<>();
                    if (!Constants.match_rule.isNull("entitled_collection_ids")) {
                        JSONArray entitledCollectionIds = Constants.match_rule.getJSONArray("entitled_collection_ids");
                        for (int i = 0; i < entitledCollectionIds.length(); i++) {
                            if (cartData.getCollectionsArrayList().contains(entitledCollectionIds.getString(i))) {
                                // A fixed rule puts the full stripped rule value on the line,
                                // without multiplying by quantity, and adds no
                                // discount_allocations entry.
                                if (Constants.match_rule.getString("value_type").equals("fixed_amount")) {
                                    lineItem_obj.put("total_discount", Float.parseFloat(Constants.match_rule.getString("value").replace("-", "")));
                                } else if (Constants.match_rule.getString("value_type").equals("percentage")) {
                                    // For example, price "200", quantity 2 and rule value "-10"
                                    // give 400 × 10 / 100 = 40. The allocation points at index 0,
                                    // the single discount application written above.
                                    double dis_amount = (Float.parseFloat(cartData.getProductPrice()) * cartData.getProductQuantity()) * Float.parseFloat(Constants.match_rule.getString("value").replace("-", "")) / 100;
                                    lineItem_obj.put("total_discount", dis_amount);
                                    JSONArray discount_allocations_list = new JSONArray();
                                    JSONObject discount_allocations = new JSONObject();
                                    discount_allocations.put("amount", dis_amount);
                                    discount_allocations.put("discount_application_index", 0);
                                    discount_allocations_list.put(discount_allocations);
                                    lineItem_obj.put("discount_allocations", discount_allocations_list);
                                }
                                // Recording the product here makes the product-id and variant-id
                                // checks skip a line that already matched by collection. This list
                                // is created fresh for each line item.
                                discountedArray.add(cartData.getProduct_id());
                                break;
                            }
                        }
                    }

                    // Only a line that did not match by collection is discounted here, and the
                    // first matching id ends the search.
                    if (!Constants.match_rule.isNull("entitled_product_ids")) {
                        JSONArray entitledProductIds = Constants.match_rule.getJSONArray("entitled_product_ids");
                        for (int i = 0; i < entitledProductIds.length(); i++) {
                            if (entitledProductIds.getString(i).equals(cartData.getProduct_id())) {
                                // discountedArray is filled only by the collection branch, so a
                                // line matched here can still be matched again by variant id
                                // below.
                                if (!discountedArray.contains(cartData.getProduct_id())) {

                                    if (Constants.match_rule.getString("value_type").equals("fixed_amount")) {
                                        lineItem_obj.put("total_discount", Float.parseFloat(Constants.match_rule.getString("value").replace("-", "")));
                                    } else if (Constants.match_rule.getString("value_type").equals("percentage")) {
                                        double dis_amount = (Float.parseFloat(cartData.getProductPrice()) * cartData.getProductQuantity()) * Float.parseFloat(Constants.match_rule.getString("value").replace("-", "")) / 100;
                                        lineItem_obj.put("total_discount", dis_amount);
                                        JSONArray discount_allocations_list = new JSONArray();
                                        JSONObject discount_allocations = new JSONObject();
                                        discount_allocations.put("amount", dis_amount);
                                        discount_allocations.put("discount_application_index", 0);
                                        discount_allocations_list.put(discount_allocations);
                                        lineItem_obj.put("discount_allocations", discount_allocations_list);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // Variant matching compares against the selected variant's id and uses the
                    // same fixed or percentage rules as the product check.
                    if (!Constants.match_rule.isNull("entitled_variant_ids")) {
                        JSONArray entitledVariantIds = Constants.match_rule.getJSONArray("entitled_variant_ids");
                        for (int i = 0; i < entitledVariantIds.length(); i++) {
                            if (entitledVariantIds.getString(i).equals(cartData.getSelectVariant().getVariantId())) {
                                if (!discountedArray.contains(cartData.getProduct_id())) {
                                    if (Constants.match_rule.getString("value_type").equals("fixed_amount")) {
                                        lineItem_obj.put("total_discount", Float.parseFloat(Constants.match_rule.getString("value").replace("-", "")));
                                    } else if (Constants.match_rule.getString("value_type").equals("percentage")) {
                                        // A percentage here is taken from the variant's compare-at
                                        // price, not from the product price. A compare-at price
                                        // that is missing or not numeric makes parseFloat throw.
                                        double dis_amount = (Float.parseFloat(cartData.getSelectVariant().getCompareAtPrice()) * cartData.getProductQuantity()) * Float.parseFloat(Constants.match_rule.getString("value").replace("-", "")) / 100;
                                        lineItem_obj.put("total_discount", dis_amount);
                                        JSONArray discount_allocations_list = new JSONArray();
                                        JSONObject discount_allocations = new JSONObject();
                                        discount_allocations.put("amount", dis_amount);
                                        discount_allocations.put("discount_application_index", 0);
                                        discount_allocations_list.put(discount_allocations);
                                        lineItem_obj.put("discount_allocations", discount_allocations_list);
                                    }
                                    break;
                                }
                            }
                        }
                    }


                } else if (Constants.exclusive_discount != null && isDiscountApplied) {
                    // Exclusive discounts apply only to products listed in product_list, and the
                    // first match ends the search. The amount is read without stripping a minus
                    // sign, unlike the match_rule branch.
                    if (!Constants.exclusive_discount.isNull("product_list")) {
                        JSONArray product_list = Constants.exclusive_discount.getJSONArray("product_list");
                        for (int i = 0; i < product_list.length(); i++) {
                            if (product_list.getString(i).equals(cartData.getProduct_id())) {
                                // The type names here are "Fixed Amount" and "Percentage". Any
                                // other value leaves the line undiscounted even when the product
                                // is listed.
                                if (Constants.exclusive_discount.getString("discount_type").equals("Fixed Amount")) {
                                    lineItem_obj.put("total_discount", Float.parseFloat(Constants.exclusive_discount.getString("discount_amount")));
                                } else if (Constants.exclusive_discount.getString("discount_type").equals("Percentage")) {
                                    // For example, price "80", quantity 5 and amount "10" give 400
                                    // × 10 / 100 = 40.
                                    double dis_amount = (Float.parseFloat(cartData.getProductPrice()) * cartData.getProductQuantity()) * Float.parseFloat(Constants.exclusive_discount.getString("discount_amount")) / 100;
                                    lineItem_obj.put("total_discount", dis_amount);
                                    JSONArray discount_allocations_list = new JSONArray();
                                    JSONObject discount_allocations = new JSONObject();
                                    discount_allocations.put("amount", dis_amount);
                                    discount_allocations.put("discount_application_index", 0);
                                    discount_allocations_list.put(discount_allocations);
                                    lineItem_obj.put("discount_allocations", discount_allocations_list);
                                }
                                break;
                            }
                        }
                    }
                }

                line_items_arr.put(lineItem_obj);
            }


            order_obj.put("line_items", line_items_arr);
            // Set to an empty string first, so the key is still present when no location was
            // chosen.
            order_obj.put("location_id", "");
            if (selectLocation != null) {
                order_obj.put("location_id", selectLocation.getId());

            }

            // All card detail fields are sent empty. Card data, if any, travels separately in the
            // charge request.
            payment_details.put("avs_result_code", "");
            payment_details.put("credit_card_bin", "");
            payment_details.put("cvv_result_code", "");
            payment_details.put("credit_card_number", "");
            payment_details.put("credit_card_company", "");
            order_obj.put("payment_details", payment_details);

            // This get throws JSONException when no netPayable billing line existed, which sends
            // the whole checkout down the failure path.
            payment_terms.put("amount", order_obj.get("current_total_price"));
            payment_terms.put("currency", Constants.price_currency);

            String payment_date = "";
            // Only the first selected delivery date counts. Its day goes to due_in_days and its
            // time becomes due_at in the payment schedule. With none selected, due_in_days is left
            // out and due_at is an empty string.
            for (DeliveryDateData deliveryDateData : Constants.getDeliveryDateDataArrayList()) {
                if (deliveryDateData.isSelected()) {
                    payment_terms.put("due_in_days", deliveryDateData.getDay());
                    payment_date = deliveryDateData.getDeliveryTime();
                    break;
                }
            }

            // A null note is stored as an absent key, because org.json's put removes a key when
            // given null.
            order_obj.put("note", note);

            // The app type and version attributes are always sent. Address details, the guest
            // token, the cart id and the chosen slot are added only under the conditions below.
            JSONArray note_attributes = new JSONArray();
            JSONObject note_obj = new JSONObject();
            note_obj.put("name", "minionfy_app_type");
            note_obj.put("value", "android");
            note_attributes.put(note_obj);
            JSONObject note_obj3 = new JSONObject();
            note_obj3.put("name", "minionfy_app_version");
            note_obj3.put("value", Constants.version_name);
            note_attributes.put(note_obj3);
            // Only this one package name adds the area, coordinates and address text as separate
            // note attributes.
            if (Constants.package_name.equals("com.ixlero.alfatahstore")) {
                JSONObject note_obj4 = new JSONObject();
                note_obj4.put("name", "tech_andaz_app_area");
                note_obj4.put("value", addressData.getArea());
                note_attributes.put(note_obj4);

                JSONObject note_obj5 = new JSONObject();
                note_obj5.put("name", "tech_andaz_lat");
                note_obj5.put("value", addressData.getLatitude());
                note_attributes.put(note_obj5);

                JSONObject note_obj6 = new JSONObject();
                note_obj6.put("name", "tech_andaz_long");
                note_obj6.put("value", addressData.getLongitude());
                note_attributes.put(note_obj6);

                // The push token is attached only for guests, because a guest order carries no
                // customer id.
                if (!UserHelper.getCurrentUser().getLogin().equals("true")) {
                    JSONObject note_obj7 = new JSONObject();
                    note_obj7.put("name", "tech_andaz_app_guest_token");
                    note_obj7.put("value", Constants.push_token);
                    note_attributes.put(note_obj7);
                }

                JSONObject note_obj8 = new JSONObject();
                note_obj8.put("name", "google_address");
                // The original address text is preferred, with the street address used when it is
                // empty. A null original address would throw NullPointerException here.
                if (!addressData.getOriginalAddress().isEmpty()) {
                    note_obj8.put("value", addressData.getOriginalAddress());
                } else {
                    note_obj8.put("value", addressData.getStreetAddress());
                }
                note_attributes.put(note_obj8);
            }


            // The cart id attribute carries the shared order key. The loyalty calls and the card
            // charge send that same key.
            if (Constants.shopSmartOptionsObject != null) {
                JSONObject note_obj1 = new JSONObject();
                note_obj1.put("name", "ss_cart_id");
                // The key is created only once and then persisted. Its format is the current Unix
                // time in whole seconds followed by four random characters from
                // Constants.getRandomString.
                if (UserHelper.getOrderKey().isEmpty()) {
                    UserHelper.saveOrderKey((System.currentTimeMillis() / 1000) + Constants.getRandomString(4));
                }
                note_obj1.put("value", UserHelper.getOrderKey());
                note_attributes.put(note_obj1);
            }

            // Only the first selected slot of the first selected day is sent. A time-based slot
            // adds start and end attributes; any other slot adds day_wise_time with its label, or
            // an empty string.
            if (Constants.scheduleDeliveryDataArrayList.size() > 0) {
                scheduleLoop:
                for (ScheduleDeliveryData scheduleDeliveryData : Constants.scheduleDeliveryDataArrayList) {
                    if (scheduleDeliveryData.isSelected()) {
                        for (DeliverySlotsData deliverySlotsData : scheduleDeliveryData.getDeliverySlotsDataArrayList()) {
                            if (deliverySlotsData.isSelected()) {
                                // Only the exact text "time" selects the start and end form.
                                if (deliverySlotsData.getDate_based().equals("time")) {
                                    JSONObject note_obj1 = new JSONObject();
                                    note_obj1.put("name", "time_slot_start");
                                    note_obj1.put("value", deliverySlotsData.getTime_start());
                                    note_attributes.put(note_obj1);

                                    JSONObject note_obj2 = new JSONObject();
                                    note_obj2.put("name", "time_slot_end");
                                    note_obj2.put("value", deliverySlotsData.getTime_end());
                                    note_attributes.put(note_obj2);
                                } else {
                                    // A null or empty slot label is sent as an empty string, so
                                    // the attribute is always present for day-based slots.
                                    String dayTimeValue = "";
                                    if (deliverySlotsData.getSlot_label() != null && !deliverySlotsData.getSlot_label().isEmpty()) {
                                        dayTimeValue = deliverySlotsData.getSlot_label();
                                    }
                                    JSONObject note_obj2 = new JSONObject();
                                    note_obj2.put("name", "day_wise_time");
                                    note_obj2.put("value", dayTimeValue);
                                    note_attributes.put(note_obj2);
                                }
                                // The labelled break leaves both loops. Without it, a selected day
                                // later in the list could add a second slot.
                                break scheduleLoop;
                            }
                        }
                    }
                }
            }


            order_obj.put("note_attributes", note_attributes);

            // The loop has no break, so if several payments are selected the last one wins. If
            // none is selected, status stays empty and the order goes to placeOrder with an empty
            // sync_id.
            for (PaymentData newPaymentData : paymentDataList) {
                if (newPaymentData.isSelected()) {
                    status = newPaymentData.getStatus();
                    payment_name = newPaymentData.getPaymentName();
                    sync_id = newPaymentData.getSync_id();
                    // Card payments always use a fixed gateway name instead of the masked card
                    // number set by getPaymentMethods.
                    if (newPaymentData.getType().equals("card")) {
                        payment_name = "Safe Pay";
                    }
                    payment_type = newPaymentData.getType();
                    payment_token = newPaymentData.getToken();
                    // Scheme codes 1 and 2 map to their fixed scheme names. Any other code sends
                    // an empty scheme.
                    if (newPaymentData.getScheme() == 1) {
                        payment_scheme = "Visa";
                    } else if (newPaymentData.getScheme() == 2) {
                        payment_scheme = "Mastercard";
                    }
                }
            }
            order_obj.put("payment_gateway_names", payment_gateway_names_arr);

            // One sale transaction for the net payable amount. It is marked success only when the
            // selected payment's status is exactly "paid", and pending otherwise.
            JSONObject transactions_obj = new JSONObject();
            transactions_obj.put("kind", "sale");
            // Cards loaded by getPaymentMethods carry status "paid", so a card checkout is
            // recorded as a successful sale before the charge call has run.
            if (status.equals("paid")) {
                transactions_obj.put("status", "success");
            } else {
                transactions_obj.put("status", "pending");
            }
            transactions_obj.put("amount", current_total_price);
            transactions_obj.put("gateway", payment_name);
            transactions_arr.put(transactions_obj);
            order_obj.put("transactions", transactions_arr);

            // The schedule repeats the total and currency, and uses created_at as its issue time.
            // completed_at is always empty.
            JSONObject payment_schedules = new JSONObject();
            payment_schedules.put("amount", order_obj.get("current_total_price"));
            // payment_date is the selected delivery date's time from the loop above, or an empty
            // string when none was selected.
            payment_schedules.put("due_at", payment_date);
            payment_schedules.put("currency", Constants.price_currency);
            payment_schedules.put("issued_at", order_obj.getString("created_at"));
            payment_schedules.put("completed_at", "");
            payment_schedules.put("expected_payment_method", payment_name);

            payment_terms.put("payment_schedules", payment_schedules);
            order_obj.put("payment_terms", payment_terms);


            order_obj.put("fulfillment_status", null);
            order_obj.put("gateway", payment_name);
            order_obj.put("financial_status", status);

            // The top-level phone is added only for logged-in users. Guests still have their phone
            // in both addresses.
            if (UserHelper.getCurrentUser().getLogin().equals("true")) {
                order_obj.put("phone", user.getPhone_number());
            }
            order_obj.put("presentment_currency", Constants.price_currency);
            order_obj.put("processing_method", "manual");


            // The fields match the billing address above, including the per-package zip rule.
            JSONObject shipping_address1 = new JSONObject();
            if (Constants.package_name.equals("com.ixlero.alfatahstore")) {
                shipping_address1.put("zip", addressData.getArea());
            } else {
                shipping_address1.put("zip", addressData.getPostalCode());
            }
            shipping_address1.put("city", addressData.getCityName());
            shipping_address1.put("name", user.getFirst_name() + " " + user.getLast_name());
            shipping_address1.put("phone", user.getPhone_number());
            shipping_address1.put("country", addressData.getCountryName());
            shipping_address1.put("address1", addressData.getStreetAddress());
            shipping_address1.put("address2", addressData.getStreetAddressOptional());
            shipping_address1.put("latitude", addressData.getLatitude());
            shipping_address1.put("last_name", user.getLast_name());
            shipping_address1.put("longitude", addressData.getLongitude());
            shipping_address1.put("first_name", user.getFirst_name());
            shipping_address1.put("country_code", Constants.country_code);

            order_obj.put("shipping_address", shipping_address1);
            // subtotal_price and total_price copy values already in order_obj, so a missing
            // subTotal or netPayable line throws JSONException here.
            order_obj.put("subtotal_price", order_obj.get("current_subtotal_price"));
            // The first tag depends on the package name and is one of two fixed texts. It is
            // followed by the version tag and the source tag.
            if (Constants.package_name.equals("com.ixlero.alfatahstore")) {
                tags_arr.put("Tech Andaz");
            } else {
                tags_arr.put("minionfy");
            }
            // For example, version name "2.3" gives the tag V=2.3.
            tags_arr.put("V=" + Constants.version_name);
            tags_arr.put(source_type);
            order_obj.put("tags", tags_arr);
            order_obj.put("source_name", "app");
            // Asks the order backend to reduce stock without applying inventory policy checks.
            order_obj.put("inventory_behaviour", "decrement_ignoring_policy");

            // Tax is always sent as a single zero-rate line, and total_tax as "0.00".
            JSONObject tax_lines_obj = new JSONObject();
            tax_lines_obj.put("rate", 0.0);
            tax_lines_obj.put("price", 0.0);
            tax_lines_obj.put("title", "");
            tax_lines_obj.put("channel_liable", true);
            tax_lines_arr.put(tax_lines_obj);
            order_obj.put("tax_lines", tax_lines_arr);
            // total_price and total_weight repeat values computed earlier. Weight is in grams,
            // from the line-item loop.
            order_obj.put("total_price", order_obj.get("current_total_price"));
            order_obj.put("total_weight", total_weight);

            // The shipping line code is the country code. Its price and discounted price are both
            // the delivery billing value, so any shipping discount is not reflected here.
            JSONObject shipping_lines_obj = new JSONObject();
            shipping_lines_obj.put("code", Constants.country_code);
            shipping_lines_obj.put("title", Constants.shipping_name);
            shipping_lines_obj.put("source", "");
            shipping_lines_obj.put("price", current_shipping_price);
            shipping_lines_obj.put("discounted_price", current_shipping_price);
            shipping_lines_arr.put(shipping_lines_obj);
            order_obj.put("shipping_lines", shipping_lines_arr);
            // The order-level discount is the billing discount, or 0 when there is no discount
            // line.
            order_obj.put("total_discounts", discount_amount);
            order_obj.put("total_tax", "0.00");
            // user_id is only sent for logged-in users.
            if (UserHelper.getCurrentUser().getLogin().equals("true")) {
                order_obj.put("user_id", UserHelper.getCurrentUser().getUser_id());
            }
            order_obj.put("send_receipt", "true");

            // Wrapping order_obj under "order" gives the body that all three submission routes
            // receive.
            order.put("order", order_obj);
        } catch (JSONException e) {
            e.printStackTrace();
            checkoutMvpView.onHideProgress();
            checkoutMvpView.onCheckoutFailure(Constants.getReturnError(""));
            return;
        }
        JSONObject finalOrder = order;

        // Routing rule: a "paid" card charges the saved card, any other "paid" payment goes
        // straight to the view without a network call, and everything else is placed through the
        // order portal.
        if (status.equals("paid")) {
            if (UserHelper.getOrderKey().isEmpty()) {
                UserHelper.saveOrderKey((System.currentTimeMillis() / 1000) + Constants.getRandomString(4));
            }
            // The order key must exist before the charge because the charge sends it. This is why
            // it is created just above, even when the cart id attribute was not added.
            if (payment_type.equals("card")) {
                safePayChargeCustomer("pending", finalOrder, user, payment_token, payment_scheme);

            } else {
                // For a paid payment that is not a card, the view receives the built order unsent,
                // together with status "paid".
                checkoutMvpView.onHideProgress();
                checkoutMvpView.onResponse(status, finalOrder, user);

            }
        } else {
            // Unpaid orders pass the selected payment's sync_id so the portal can match the
            // payment method.
            placeOrder(status, sync_id, finalOrder, user);
        }
    }

    /**
     * Sends the built order to the order portal. On success the returned order is parsed into
     * global state before the view is told. Each path hides progress and calls exactly one of
     * onResponse or onCheckoutFailure, and status is passed back unchanged.
     */
    public void placeOrder(String status, String sync_id, JSONObject finalOrder, User user) {
        RestApiClient.getClient(RestApiClient.order_url).placeOrderViaPortal(RestApiClient.payment_api_key, sync_id, "Android", finalOrder)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body().toString());
                                // getString("status") throws when the key is missing, which ends
                                // in the generic JSON error below. A "1" status without an order
                                // object counts as failure.
                                if (object.getString("status").equals("1") && object.has("order") && !object.isNull("order")) {
                                    // The order is parsed before onResponse so the view can read
                                    // the global order data in that callback.
                                    Constants.parseOrderObject(object.getJSONObject("order"));
                                    checkoutMvpView.onHideProgress();
                                    checkoutMvpView.onResponse(status, finalOrder, user);
                                } else {
                                    // The message is the first non-empty value in the errors
                                    // object, in key order. Values that are not strings are
                                    // converted by getString.
                                    String messageError = "";
                                    if (!object.isNull("errors")) {
                                        JSONObject errorObject = object.getJSONObject("errors");
                                        // A non-object errors value makes getJSONObject throw,
                                        // which lands in the generic error handler.
                                        Iterator<String> iter = errorObject.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            if (errorObject.getString(key).length() > 0) {
                                                messageError = errorObject.getString(key);
                                                break;
                                            }
                                        }
                                    }
                                    checkoutMvpView.onHideProgress();
                                    // When no usable message is found, Constants.getReturnError
                                    // turns the HTTP code into the message. For example, a 200
                                    // reply with status "0" and no errors passes "200".
                                    if (messageError.isEmpty()) {
                                        checkoutMvpView.onCheckoutFailure(Constants.getReturnError(response.code() + ""));
                                    } else {
                                        checkoutMvpView.onCheckoutFailure(messageError);
                                    }
                                }
                            } catch (JSONException e) {
                                // An unreadable body gives the generic error, which getReturnError
                                // produces for an empty code.
                                checkoutMvpView.onCheckoutFailure(Constants.getReturnError(""));
                                checkoutMvpView.onHideProgress();
                            }
                        } else {
                            // A missing body, for example on a non-2xx reply, is reported through
                            // the HTTP code.
                            checkoutMvpView.onCheckoutFailure(Constants.getReturnError(response.code() + ""));
                            checkoutMvpView.onHideProgress();
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        // Transport failures show the throwable's own localized message, which may
                        // be null.
                        checkoutMvpView.onHideProgress();
                        checkoutMvpView.onCheckoutFailure(t.getLocalizedMessage());
                    }
                });
    }

    /**
     * Second step of discount validation. It asks the order service about the code and passes the
     * HTTP code and raw body to onDiscountLimit, which decides whether the limit allows the code.
     * On that path progress is not hidden here, so the view has to do it.
     */
    public void checkUsageLimit(boolean isDiscountApplied, String discountCode) {
        RestApiClient.getClient(RestApiClient.order_url).getDiscountCode(RestApiClient.payment_api_key, discountCode)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response.body() != null) {
                            // isDiscountApplied is only passed through. webCheckOut calls this
                            // only after the cart has accepted the code, so there it is always
                            // true.
                            checkoutMvpView.onDiscountLimit(response.code(), response.body().toString(), discountCode, isDiscountApplied);
                        } else {
                            checkoutMvpView.onFailure(Constants.getReturnError(response.code() + ""), true);
                            checkoutMvpView.onHideProgress();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        checkoutMvpView.onFailure(t.getLocalizedMessage(), true);
                        checkoutMvpView.onHideProgress();
                    }
                });
    }

    /**
     * First step of discount validation. It replaces the stored cart's discount codes with a list
     * holding only this code, and continues to checkUsageLimit only if the returned cart lists the
     * code as applicable. Every rejection shows the same "not applicable" message. user and
     * cartDataArrayList are not read.
     */
    public void webCheckOut(String discountCode, User user, ArrayList<CartData> cartDataArrayList) {
        String cartSecretKey = "";
        try {
            // The cart id comes from the stored cart JSON. If reading it fails, the id stays an
            // empty string and the mutation is still sent.
            JSONObject jsonObject = new JSONObject(UserHelper.getShopifyCart().toString());
            cartSecretKey = jsonObject.getString("cart_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String discountCodeAdd = discountCode;

        // A one-element list, so any code that was on the cart before is no longer part of the
        // update.
        ArrayList<String> discountCodes = new ArrayList<>();
        discountCodes.add(discountCodeAdd);
        String finalCartSecretKey = cartSecretKey;
        // The mutation asks back for the checkout URL, the note, each discount code with its
        // applicable flag, and any user errors, so the result can be checked without a second
        // query.
        Storefront.MutationQuery mutationQuery = Storefront.mutation(Constants.directives, mutation -> mutation
                .cartDiscountCodesUpdate(new ID(finalCartSecretKey), arguments -> arguments
                                .discountCodes(discountCodes),
                        queryCart -> queryCart
                                .cart(queryCart2 -> queryCart2
                                                .checkoutUrl()
                                                .note()
                                                .discountCodes(queryCart3 -> queryCart3
                                                        .applicable()
                                                        .code()
                                                )
                                ).userErrors(queryUserError -> queryUserError.field()
                                        .message()
                                )));


        // The Storefront client runs this lambda when the call completes, whether it succeeded or
        // failed. The lambda has to return Unit because the client's callback is a Kotlin
        // function.
        ShopifyClient.getGraphClient().mutateGraph(mutationQuery).enqueue(graphCallResult -> {
            boolean isValid = false;
            // Anything other than Success, such as a network or HTTP failure, is reported to the
            // user as an inapplicable coupon.
            if (graphCallResult instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.Mutation> mutationSuccess = (GraphCallResult.Success<Storefront.Mutation>) graphCallResult;
                if (mutationSuccess.getResponse().getHasErrors()) {
                    checkoutMvpView.onHideProgress();
                    checkoutMvpView.onFailure("This coupon is not applicable", true);

                } else {
                    // Both GraphQL errors and user errors from the mutation end in the same
                    // rejection message.
                    if (mutationSuccess.getResponse().getData().getCartDiscountCodesUpdate() != null) {
                        Storefront.CartDiscountCodesUpdatePayload cartUpdatePayload = mutationSuccess.getResponse().getData().getCartDiscountCodesUpdate();
                        // A non-empty user error list means the cart refused the update.
                        if (cartUpdatePayload.getUserErrors().size() > 0) {
                            checkoutMvpView.onHideProgress();
                            checkoutMvpView.onFailure("This coupon is not applicable", true);
                        } else {
                            Storefront.Cart cart = cartUpdatePayload.getCart();
                            // A note returned by the cart is copied into the shared buyer data, if
                            // that data exists, so later checkout steps see it.
                            if (cart.getNote() != null && !cart.getNote().isEmpty()) {
                                if (Constants.cartBuyerData != null) {
                                    Constants.cartBuyerData.setNote(cart.getNote());
                                }
                            }
                            // The code must come back with the same text, compared with case, and
                            // be marked applicable. A code that is on the cart but not applicable
                            // is rejected.
                            if (cart != null && cart.getDiscountCodes() != null) {
                                boolean b = false;
                                for (Storefront.CartDiscountCode code : cart.getDiscountCodes()) {
                                    // A case-sensitive match against the code that was sent. The
                                    // loop stops at the first applicable match.
                                    if (code.getCode().equals(discountCodeAdd)) {
                                        if (code.getApplicable()) {
                                            b = true;
                                            break;
                                        }
                                    }
                                }
                                isValid = b;
                            }
                            // Only an applicable code moves on to the usage-limit check, which
                            // then handles progress and the final answer.
                            if (isValid) {
                                checkUsageLimit(isValid, discountCodeAdd);
                            } else {
                                checkoutMvpView.onHideProgress();
                                checkoutMvpView.onFailure("This coupon is not applicable", true);
                            }
                        }
                    }

                }

            } else {
                checkoutMvpView.onHideProgress();
                checkoutMvpView.onFailure("This coupon is not applicable", true);

            }
            // The Kotlin callback needs a Unit result. The value itself carries no meaning.
            return Unit.INSTANCE;
        });
    }

    /**
     * Charges a saved card and submits the order in the same request. It sends the user's payment
     * token, the card token, the platform, the scheme name, the shared order key, the API key and
     * the full order JSON. onRestApiCheckout passes "pending" as status, and that is the status
     * the view receives on success.
     */
    public void safePayChargeCustomer(String status, JSONObject finalOrder, User user, String token, String payment_scheme) {
        JSONObject object = finalOrder;
        // The order key must already exist, because it is read here as the charge reference.
        // onRestApiCheckout creates it before calling this method.
        SafePayClient.getClient(SafePayClient.dev_url).charge_customer(UserHelper.getCurrentUser().getSafePayPaymentToken(), token, "android", payment_scheme, UserHelper.getOrderKey()
                , RestApiClient.payment_api_key, object)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body().toString());
                                // Unlike placeOrder, success here does not require an order
                                // object. One is parsed into global state only when it is present.
                                if (object.getString("status").equals("1")) {
                                    if (object.has("order") && !object.isNull("order")) {
                                        Constants.parseOrderObject(object.getJSONObject("order"));
                                    }
                                    checkoutMvpView.onHideProgress();
                                    // The view gets the same order JSON that was sent, not the
                                    // server's copy.
                                    checkoutMvpView.onResponse(status, finalOrder, user);

                                } else {
                                    // Error handling matches placeOrder: the first non-empty
                                    // errors value, otherwise the message for the HTTP code.
                                    String messageError = "";
                                    object = new JSONObject(response.body().toString());
                                    if (!object.isNull("errors")) {
                                        JSONObject errorObject = object.getJSONObject("errors");

                                        Iterator<String> iter = errorObject.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            if (errorObject.getString(key).length() > 0) {
                                                messageError = errorObject.getString(key);
                                                break;
                                            }
                                        }
                                    }
                                    checkoutMvpView.onHideProgress();

                                    // An empty message means no usable error text came back, so
                                    // the HTTP code decides the message.
                                    if (messageError.isEmpty()) {
                                        checkoutMvpView.onCheckoutFailure(Constants.getReturnError(response.code() + ""));
                                    } else {
                                        checkoutMvpView.onCheckoutFailure(messageError);

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                checkoutMvpView.onCheckoutFailure(Constants.getReturnError(""));
                                checkoutMvpView.onHideProgress();
                            }
                        } else {
                            checkoutMvpView.onCheckoutFailure(Constants.getReturnError(response.code() + ""));
                            checkoutMvpView.onHideProgress();
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        checkoutMvpView.onCheckoutFailure(t.getLocalizedMessage());
                        checkoutMvpView.onHideProgress();
                    }
                });
    }

    /**
     * Starts adding a card. On status "1" the view gets the URL returned by the card vault and is
     * expected to open it. Every other outcome is reported through onFailure with its flag set to
     * true.
     */
    public void addCardApi(String currentToken) {
        SafePayClient.getClient(SafePayClient.embedded_card_vault_url).addCard(RestApiClient.payment_api_key, currentToken)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body().toString());
                                // A missing status or url key throws JSONException and ends in the
                                // generic error.
                                if (object.getString("status").equals("1")) {
                                    String redirectUrl = object.getString("url");
                                    checkoutMvpView.onHideProgress();
                                    checkoutMvpView.onAddCardResponse(redirectUrl);
                                } else {
                                    // If the errors object is missing or every value is empty,
                                    // onFailure receives an empty string as its message.
                                    String messageError = "";
                                    if (!object.isNull("errors")) {
                                        JSONObject errorObject = object.getJSONObject("errors");

                                        Iterator<String> iter = errorObject.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            if (errorObject.getString(key).length() > 0) {
                                                messageError = errorObject.getString(key);
                                                break;
                                            }
                                        }
                                    }
                                    checkoutMvpView.onHideProgress();
                                    // Unlike the checkout paths, no HTTP-code message is used here
                                    // when the server gives no error text.
                                    checkoutMvpView.onFailure(messageError, true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                checkoutMvpView.onHideProgress();
                                checkoutMvpView.onFailure(Constants.getReturnError(""), true);
                            }
                        } else {
                            checkoutMvpView.onHideProgress();
                            checkoutMvpView.onFailure(Constants.getReturnError(response.code() + ""), true);
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        checkoutMvpView.onHideProgress();
                        checkoutMvpView.onFailure(t.getLocalizedMessage(), true);
                    }
                });
    }

    /**
     * Reloads the saved cards into the current user's stored card list and saves the user. The
     * onFailure flag is only passed through to every onFailure call. Each saved card is marked as
     * a paid card payment, which is what sends card checkouts to safePayChargeCustomer.
     */
    public void getPaymentMethods(String eToken, boolean onFailure) {
        SafePayClient.getClient(SafePayClient.dev_url).paymentMethods(eToken, RestApiClient.payment_api_key)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body().toString());
                                if (object.getString("status").equals("1")) {

                                    // A missing payment_methods array, or a missing field in any
                                    // entry, throws. The handler below then only hides progress,
                                    // without saving the user or telling the view.
                                    JSONArray paymentMethodsArray = object.getJSONArray("payment_methods");
                                    User user = UserHelper.getCurrentUser();
                                    // The list is rebuilt from scratch, so cards that are no
                                    // longer returned disappear after the save below.
                                    user.paymentCardDataArrayList = new ArrayList<>();
                                    for (int i = 0; i < paymentMethodsArray.length(); i++) {
                                        JSONObject object1 = paymentMethodsArray.getJSONObject(i);
                                        PaymentData paymentData = new PaymentData();
                                        paymentData.setToken(object1.getString("token"));
                                        paymentData.setKind(object1.getInt("kind"));
                                        paymentData.setScheme(object1.getInt("scheme"));
                                        // Type "card" and status "paid" are the two values
                                        // onRestApiCheckout uses to choose the card charge.
                                        paymentData.setType("card");
                                        paymentData.setStatus("paid");
                                        // Scheme codes 1 and 2 get their scheme images. Any other
                                        // code leaves the image unset.
                                        if (paymentData.getScheme() == 1) {
                                            paymentData.setImage(R.drawable.visa_iv);
                                        } else if (paymentData.getScheme() == 2) {
                                            paymentData.setImage(R.drawable.mastercard_iv);
                                        }
                                        paymentData.setMax_usage(object1.getInt("max_usage"));
                                        paymentData.setUsage_count(object1.getInt("usage_count"));
                                        paymentData.setUsage_interval(object1.getInt("usage_interval"));
                                        paymentData.setIs_deleted(object1.getBoolean("is_deleted"));
                                        paymentData.setLast_four(object1.getString("last_four"));
                                        // The display name masks all but the last four digits. For
                                        // example, last four "1234" becomes "**** **** **** 1234".
                                        paymentData.setPaymentName("**** **** **** " + object1.getString("last_four"));
                                        paymentData.setExpiry_month(object1.getString("expiry_month"));
                                        paymentData.setExpiry_year(object1.getString("expiry_year"));
                                        paymentData.setExpires_at(object1.getString("expires_at"));

                                        // Every entry must contain a nested cybersource object
                                        // with token, customer_payment_method and bin. A missing
                                        // object aborts the whole reload.
                                        JSONObject cybersource = object1.getJSONObject("cybersource");
                                        paymentData.setCybersource_token(cybersource.getString("token"));
                                        paymentData.setCustomer_payment_method(cybersource.getString("customer_payment_method"));
                                        paymentData.setBin(cybersource.getString("bin"));

                                        // No locale is given, so the device's default locale is
                                        // used. expires_at must be in this exact pattern, or the
                                        // card is skipped through the ParseException handler.
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        String expiresAt = paymentData.getExpires_at();
                                        try {
                                            Date date = format.parse(expiresAt);
                                            // Formatting and parsing the current time drops its
                                            // milliseconds, so both times have whole-second
                                            // precision.
                                            Date currentDate = format.parse(format.format(Calendar.getInstance().getTime()));

                                            // Whole days until expiry, rounded toward zero. For
                                            // example, 30 days and 23 hours gives 30 and shows
                                            // "Expires soon", while 45 days gives 45 and an empty
                                            // label.
                                            long difference = (date.getTime() - currentDate.getTime()) / (1000 * 60 * 60 * 24);
                                            if (difference <= 30) {
                                                paymentData.setContent("Expires soon");
                                            } else {
                                                paymentData.setContent("");
                                            }


                                            // Only cards that are not deleted and not yet expired
                                            // are kept. An expired card is dropped even though it
                                            // got a label above.
                                            if (!paymentData.isIs_deleted() && currentDate.compareTo(date) < 0) {
                                                user.getPaymentCardDataArrayList().add(paymentData);
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The filtered list is saved with the user, so later checkouts
                                    // read it from UserHelper.
                                    UserHelper.saveCurrentUser(user);
                                    checkoutMvpView.onHideProgress();
                                    // The view receives the raw response, while the filtered cards
                                    // are available through the saved user.
                                    checkoutMvpView.onPaymentMethodsResponse(object);
                                } else {
                                    String messageError = "";
                                    if (!object.isNull("errors")) {
                                        JSONObject errorObject = object.getJSONObject("errors");
                                        Iterator<String> iter = errorObject.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            if (errorObject.getString(key).length() > 0) {
                                                messageError = errorObject.getString(key);
                                                break;
                                            }
                                        }
                                    }
                                    checkoutMvpView.onHideProgress();
                                    // When the server gives no error text, the message is an empty
                                    // string and the caller's flag is passed through.
                                    checkoutMvpView.onFailure(messageError, onFailure);

                                }
                            } catch (JSONException e) {
                                // A parse error in the failure branch, or anywhere in the success
                                // branch, only hides progress and reports nothing.
                                e.printStackTrace();
                                checkoutMvpView.onHideProgress();
                            }
                        } else {
                            checkoutMvpView.onHideProgress();
                            checkoutMvpView.onFailure(Constants.getReturnError(response.code() + ""), onFailure);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        checkoutMvpView.onHideProgress();
                        checkoutMvpView.onFailure(t.getLocalizedMessage(), onFailure);
                    }
                });
    }

    /**
     * Deletes one saved card. On success it reloads the list instead of removing the card locally,
     * so the stored user matches what the server now holds.
     */
    public void deletePaymentMethods(String eToken, String paymentToken) {
        SafePayClient.getClient(SafePayClient.dev_url).deletePaymentMethod(eToken, paymentToken, RestApiClient.payment_api_key)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body().toString());
                                // A missing status key throws JSONException, and the handler below
                                // only hides progress.
                                if (object.getString("status").equals("1")) {
                                    // Progress is not hidden here, because the reload hides it
                                    // when it finishes.
                                    getPaymentMethods(eToken, true);

                                } else {
                                    String messageError = "";
                                    if (!object.isNull("errors")) {
                                        JSONObject errorObject = object.getJSONObject("errors");

                                        Iterator<String> iter = errorObject.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            if (errorObject.getString(key).length() > 0) {
                                                messageError = errorObject.getString(key);
                                                break;
                                            }
                                        }
                                    }
                                    checkoutMvpView.onHideProgress();
                                    checkoutMvpView.onFailure(messageError, true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                checkoutMvpView.onHideProgress();
                            }
                        } else {
                            checkoutMvpView.onHideProgress();
                            checkoutMvpView.onFailure(Constants.getReturnError(response.code() + ""), true);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        checkoutMvpView.onHideProgress();
                        checkoutMvpView.onFailure(t.getLocalizedMessage(), true);
                    }
                });
    }

    /**
     * Loads the delivery-slot settings from a Storefront metaobject into the global
     * Constants.app_delivery_slots. Errors, a missing metaobject or missing fields produce no view
     * callback and leave the previous value as it was.
     */
    public void getDeliverySlots() {
        String sitemetaKey = "app_delivery_slots";
        // The same text is used for the metaobject handle and its type, and for the field key
        // matched below.
        Storefront.QueryRootQuery query = Storefront.query(rootQuery -> rootQuery
                .metaobject(arguments -> arguments
                                .handle(new Storefront.MetaobjectHandleInput(sitemetaKey, sitemetaKey)),
                        query1 -> query1.handle().type().updatedAt()
                                .fields(query2 -> query2.key().type().value())

                ));

        ShopifyClient.getGraphClient().queryGraph(query).enqueue(graphCallResult -> {
            if (graphCallResult instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.QueryRoot> rootGraphCallResult = (GraphCallResult.Success<Storefront.QueryRoot>) graphCallResult;

                if (!rootGraphCallResult.getResponse().getHasErrors()) {
                    if (rootGraphCallResult.getResponse().getData().getMetaobject() != null) {
                        Storefront.Metaobject metaobject = rootGraphCallResult.getResponse().getData().getMetaobject();

                        if (metaobject.getFields() != null) {
                            for (Storefront.MetaobjectField newMetaobject : metaobject.getFields()) {
                                // Only the field whose key equals the handle text is read, and the
                                // loop stops at the first one.
                                if (newMetaobject.getKey().equals(sitemetaKey)) {
                                    String metafieldJsonString = newMetaobject.getValue();
                                    // An empty value is skipped, and JSON that fails to parse is
                                    // only logged. In both cases the earlier global value stays.
                                    if (!metafieldJsonString.isEmpty()) {
                                        try {
                                            Constants.app_delivery_slots = new JSONObject(metafieldJsonString);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The break runs even when the value was empty or invalid, so
                                    // no later field with the same key is tried.
                                    break;
                                }
                            }
                            // Guarantees that readers find an object rather than null after the
                            // first successful load, even when no usable field was found.
                            if (Constants.app_delivery_slots == null) {
                                Constants.app_delivery_slots = new JSONObject();
                            }
                            // The view is told once the metaobject has fields, whether or not a
                            // slot config was read from them.
                            checkoutMvpView.onDeliverySlotsResponse();

                        }
                    }
                }
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Asks the loyalty service whether a customer exists for this phone number, sending the shared
     * order key and the "app" channel. The same parsing is used by every loyalty call below:
     * success needs error to be false or absent, code 200 and the message "Success" in any case.
     * Each path reports once and then hides progress.
     */
    public void checkLoyaltyCustomerExisting(String phoneNumber) {
        // basic_header is sent as the request's header value on every loyalty call.
        ShopSmartApiClient.getClient(ShopSmartApiClient.store_url).getCustomerExisting(basic_header, phoneNumber, "app", UserHelper.getOrderKey())
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        try {
                            if (response.body() != null) {
                                JSONObject object = new JSONObject(response.body().toString());
                                // The defaults decide missing fields. A missing code stays 0 and
                                // so never counts as success, a missing error counts as no error,
                                // and a missing message keeps the generic text shown to the user.
                                int code = 0;
                                if (!object.isNull("code")) {
                                    code = object.getInt("code");
                                }
                                boolean error = false;
                                if (!object.isNull("error")) {
                                    error = object.getBoolean("error");
                                }
                                // The server's message is shown to the user on failure. For
                                // example, code 404 with message "Not found" shows "Not found".
                                String message = "There was an communication error. Please try again";
                                if (!object.isNull("message")) {
                                    message = object.getString("message");
                                }

                                // A true error flag fails even if code and message look
                                // successful. The server's message is then shown.
                                if (!error) {
                                    if (code == 200 && message.equalsIgnoreCase("Success") && (!object.isNull("data"))) {
                                        JSONObject data = object.getJSONObject("data");
                                        checkoutMvpView.onLoyaltyCustomerExistingResponse(data, phoneNumber);
                                    } else {
                                        checkoutMvpView.onFailure(message, true);
                                    }
                                } else {
                                    checkoutMvpView.onFailure(message, true);
                                }
                            } else {
                                // A missing body, for example on a non-2xx reply, is reported
                                // through the message for the HTTP code.
                                checkoutMvpView.onFailure(Constants.getReturnError(response.code() + ""), true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            checkoutMvpView.onFailure("There was an communication error. Please try again", true);
                        }
                        // Runs after the try block, so progress is hidden whether the response
                        // succeeded, failed, or could not be parsed.
                        checkoutMvpView.onHideProgress();
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        checkoutMvpView.onFailure(t.getLocalizedMessage(), true);
                        checkoutMvpView.onHideProgress();
                    }
                });
    }


    /**
     * Saves the customer's name and email for this phone number on the loyalty service, linked to
     * the shared order key and the "app" channel. It uses the same success test as the other
     * loyalty calls, but does not need a data object.
     */
    public void saveLoyaltyCustomerDetails(String phoneNumber, String firstName, String email) {
        ShopSmartApiClient.getClient(ShopSmartApiClient.store_url).updateCustomerDetails(basic_header, phoneNumber, UserHelper.getOrderKey(), firstName, email, "app")
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        try {
                            if (response.body() != null) {
                                JSONObject object = new JSONObject(response.body().toString());
                                int code = 0;
                                if (!object.isNull("code")) {
                                    code = object.getInt("code");
                                }
                                boolean error = false;
                                if (!object.isNull("error")) {
                                    error = object.getBoolean("error");
                                }
                                String message = "There was an communication error. Please try again";
                                if (!object.isNull("message")) {
                                    message = object.getString("message");
                                }

                                if (!error) {
                                    // Success does not look at any data in the response.
                                    if (code == 200 && message.equalsIgnoreCase("Success")) {
                                        // The view always receives an empty object here, so it
                                        // cannot read any data returned by the update.
                                        checkoutMvpView.onLoyaltyCustomerDetailsUpdateResponse(new JSONObject(), phoneNumber);
                                    } else {
                                        checkoutMvpView.onFailure(message, true);
                                    }
                                } else {
                                    checkoutMvpView.onFailure(message, true);
                                }
                            } else {
                                checkoutMvpView.onFailure(Constants.getReturnError(response.code() + ""), true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            checkoutMvpView.onFailure("There was an communication error. Please try again", true);
                        }
                        checkoutMvpView.onHideProgress();
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        checkoutMvpView.onFailure(t.getLocalizedMessage(), true);
                        checkoutMvpView.onHideProgress();
                    }
                });
    }

    /**
     * Asks the loyalty service to send a one-time code to this phone number. Success also needs a
     * data object, which is passed to onLoyaltyOTPResponse.
     */
    public void sendOtp(String phoneNumber) {
        ShopSmartApiClient.getClient(ShopSmartApiClient.store_url)
                .sendOTP(basic_header, phoneNumber).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        try {
                            if (response.body() != null) {
                                JSONObject object = new JSONObject(response.body().toString());
                                int code = 0;
                                if (!object.isNull("code")) {
                                    code = object.getInt("code");
                                }
                                boolean error = false;
                                if (!object.isNull("error")) {
                                    error = object.getBoolean("error");
                                }
                                String message = "There was an communication error. Please try again";
                                if (!object.isNull("message")) {
                                    message = object.getString("message");
                                }

                                if (!error) {
                                    if (code == 200 && message.equalsIgnoreCase("Success")) {
                                        // A successful reply without data is still shown as a
                                        // failure, using the server's message, which is typically
                                        // "Success".
                                        if (!object.isNull("data")) {
                                            JSONObject data = object.getJSONObject("data");
                                            checkoutMvpView.onLoyaltyOTPResponse(data);
                                        } else {
                                            checkoutMvpView.onFailure(message, true);
                                        }
                                    } else {
                                        checkoutMvpView.onFailure(message, true);
                                    }
                                } else {
                                    checkoutMvpView.onFailure(message, true);
                                }
                            } else {
                                checkoutMvpView.onFailure(Constants.getReturnError(response.code() + ""), true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            checkoutMvpView.onFailure("There was an communication error. Please try again", true);
                        }
                        checkoutMvpView.onHideProgress();
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        checkoutMvpView.onFailure(t.getLocalizedMessage(), true);
                        checkoutMvpView.onHideProgress();
                    }
                });
    }

    /**
     * Checks the code the customer entered for this number. Success needs the same fields as
     * sendOtp, and the number is passed back so the view can tell which customer was verified.
     */
    public void verifyOtp(String customer_number, String customer_otp) {
        ShopSmartApiClient.getClient(ShopSmartApiClient.store_url)
                .verifyOTP(basic_header, customer_number, customer_otp).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        try {
                            if (response.body() != null) {
                                JSONObject object = new JSONObject(response.body().toString());
                                int code = 0;
                                if (!object.isNull("code")) {
                                    code = object.getInt("code");
                                }
                                boolean error = false;
                                if (!object.isNull("error")) {
                                    error = object.getBoolean("error");
                                }
                                String message = "There was an communication error. Please try again";
                                if (!object.isNull("message")) {
                                    message = object.getString("message");
                                }

                                if (!error) {
                                    if (code == 200 && message.equalsIgnoreCase("Success")) {
                                        if (!object.isNull("data")) {
                                            JSONObject data = object.getJSONObject("data");
                                            // The data from a successful check goes to the view
                                            // together with the number that was checked.
                                            checkoutMvpView.onLoyaltyVerifyOTPResponse(data, customer_number);
                                        } else {
                                            checkoutMvpView.onFailure(message, true);
                                        }
                                    } else {
                                        checkoutMvpView.onFailure(message, true);
                                    }
                                } else {
                                    checkoutMvpView.onFailure(message, true);
                                }
                            } else {
                                checkoutMvpView.onFailure(Constants.getReturnError(response.code() + ""), true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            checkoutMvpView.onFailure("There was an communication error. Please try again", true);
                        }
                        checkoutMvpView.onHideProgress();
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        checkoutMvpView.onFailure(t.getLocalizedMessage(), true);
                        checkoutMvpView.onHideProgress();
                    }
                });
    }

    /**
     * Fetches the loyalty balance and details for a customer number. It uses the same success test
     * and requires a data object, which goes to onLoyaltyInfoResponse along with the number.
     */
    public void getLoyaltyInfo(String customerNumber) {
        // The "0" argument is a fixed value sent with every request.
        ShopSmartApiClient.getClient(ShopSmartApiClient.store_url)
                .getLoyaltyInfo(basic_header, customerNumber, "0").enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        try {
                            if (response.body() != null) {
                                JSONObject object = new JSONObject(response.body().toString());
                                int code = 0;
                                if (!object.isNull("code")) {
                                    code = object.getInt("code");
                                }
                                boolean error = false;
                                if (!object.isNull("error")) {
                                    error = object.getBoolean("error");
                                }
                                String message = "There was an communication error. Please try again";
                                if (!object.isNull("message")) {
                                    message = object.getString("message");
                                }

                                if (!error) {
                                    if (code == 200 && message.equalsIgnoreCase("Success")) {
                                        if (!object.isNull("data")) {
                                            JSONObject data = object.getJSONObject("data");
                                            checkoutMvpView.onLoyaltyInfoResponse(data, customerNumber);
                                        } else {
                                            checkoutMvpView.onFailure(message, true);
                                        }
                                    } else {
                                        checkoutMvpView.onFailure(message, true);
                                    }
                                } else {
                                    checkoutMvpView.onFailure(message, true);
                                }
                            } else {
                                checkoutMvpView.onFailure(Constants.getReturnError(response.code() + ""), true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            checkoutMvpView.onFailure("There was an communication error. Please try again", true);
                        }
                        checkoutMvpView.onHideProgress();
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        checkoutMvpView.onFailure(t.getLocalizedMessage(), true);
                        checkoutMvpView.onHideProgress();
                    }
                });
    }
    /**
     * Redeems redeem_amount points for this phone number against the shared order key, so the
     * redemption is linked to the current cart. The "0" and "app" arguments are fixed. Success
     * needs a data object, which goes to onLoyaltyRedeemResponse with the phone number.
     */
    public void redeemPoints(String phoneNumber, String redeem_amount) {
        // The order key is read as it is. If no key has been created yet, the redemption is sent
        // with whatever UserHelper currently returns.
        ShopSmartApiClient.getClient(ShopSmartApiClient.store_url).redeem(basic_header, phoneNumber, UserHelper.getOrderKey(), redeem_amount, "0", "app").enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.body() != null) {
                        JSONObject object = new JSONObject(response.body().toString());
                        int code = 0;
                        if (!object.isNull("code")) {
                            code = object.getInt("code");
                        }
                        boolean error = false;
                        if (!object.isNull("error")) {
                            error = object.getBoolean("error");
                        }
                        String message = "There was an communication error. Please try again";
                        if (!object.isNull("message")) {
                            message = object.getString("message");
                        }

                        if (!error) {
                            if (code == 200 && message.equalsIgnoreCase("Success")) {
                                if (!object.isNull("data")) {
                                    JSONObject data = object.getJSONObject("data");
                                    checkoutMvpView.onLoyaltyRedeemResponse(data, phoneNumber);
                                } else {
                                    checkoutMvpView.onFailure(message, true);
                                }
                            } else {
                                checkoutMvpView.onFailure(message, true);
                            }
                        } else {
                            checkoutMvpView.onFailure(message, true);
                        }
                    } else {
                        checkoutMvpView.onFailure(Constants.getReturnError(response.code() + ""), true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    checkoutMvpView.onFailure("There was an communication error. Please try again", true);
                }
                checkoutMvpView.onHideProgress();
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                checkoutMvpView.onFailure(t.getLocalizedMessage(), true);
                checkoutMvpView.onHideProgress();
            }
        });
    }
    /**
     * Writes the note to the stored Storefront cart and never tells the view. Failures are only
     * logged, so callers cannot know whether the note was saved.
     */
    public void cartNotUpdate(String note){
        String cartSecretKey = "";
        try {
            JSONObject jsonObject = new JSONObject(UserHelper.getShopifyCart().toString());
            cartSecretKey = jsonObject.getString("cart_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String finalCartSecretKey = cartSecretKey;
        // The mutation asks back only for user errors, because nothing else in the result is used.
        Storefront.MutationQuery mutationQuery = Storefront.mutation(Constants.directives, mutation -> mutation
                .cartNoteUpdate(new ID(finalCartSecretKey), note,
                        queryCart -> queryCart.userErrors(queryUserError -> queryUserError.field()
                                .message()
                        )));

        // The Kotlin callback returns Unit. The result is only checked to decide whether to log.
        ShopifyClient.getGraphClient().mutateGraph(mutationQuery).enqueue(graphCallResult -> {

            if (graphCallResult instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.Mutation> mutationSuccess = (GraphCallResult.Success<Storefront.Mutation>) graphCallResult;
                if (mutationSuccess.getResponse().getHasErrors()) {
                    // GraphQL errors, user errors and call failures all log the same tag and
                    // message, so the log cannot tell them apart.
                    Log.e("getHasErrors", "getHasErrors");

                } else {
                    if (mutationSuccess.getResponse().getData().getCartNoteUpdate() != null) {
                        Storefront.CartNoteUpdatePayload cartUpdatePayload = mutationSuccess.getResponse().getData().getCartNoteUpdate();
                        if (cartUpdatePayload.getUserErrors().size() > 0) {
                            Log.e("getHasErrors", "getHasErrors");
                        }
                    }

                }

            } else {
                Log.e("getHasErrors", "getHasErrors");

            }
            return Unit.INSTANCE;
        });
    }
}
