package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import android.app.Dialog;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.ixlero.ownsdk.Data.Cart.BillingData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.LoyaltyInfoData;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.cart.checkout.ScheduleDelivery.ScheduleDeliveryAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentCheckoutBinding;
import com.ixlero.ownsdk.views_customs.slidetounlock.ISlideListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutFragment extends Fragment implements View.OnClickListener, PaymentAdapter.PaymentListener, DeliveryDateAdapter.DeliveryDateListener, ISlideListener, CheckoutMvpView, ShippingRatesAdapter.ShippingRateListener, ScheduleDeliveryAdapter.ScheduleDeliveryListener {

    FragmentCheckoutBinding checkoutBinding;

    Dialog otpDialog;

    User user;
    boolean isAutoApply = false;
    String payment_id = "";
    CheckoutPresenter checkoutPresenter;
    Dialog saveCustomerDetailsDialog;

    LoyaltyInfoAdapter loyaltyInfoAdapter;


    @Override
    public void onLoyaltyCustomerExistingResponse(JSONObject jsonObject, String loyalty_num) {
        try {
            // A missing "returnvalue" counts as 0, so a bare success flag is enough to treat the
            // number as an existing customer.
            int returnValue = jsonObject.isNull("returnvalue") ? 0 : jsonObject.getInt("returnvalue");
            boolean success = !jsonObject.isNull("success") && jsonObject.getBoolean("success");

            // An existing customer gets an OTP and must verify it; any other answer opens the
            // new-customer details form.
            if (returnValue == 0 && success) {
                // The number is stored before the OTP is verified, so later steps can read it from
                // Constants.
                Constants.loyaltyCustomerNumber = loyalty_num;

                checkoutPresenter.sendOtp(loyalty_num);
                showOtpDialog(loyalty_num);
            } else {
                // New Customer
                addLoyaltyCustomerDetailsDialog(loyalty_num);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after new-customer details are saved. It closes the details form and marks the customer
     * as new, whatever the response holds.
     */
    @Override
    public void onLoyaltyCustomerDetailsUpdateResponse(JSONObject jsonObject, String loyalty_num) {
        try {
            if (saveCustomerDetailsDialog != null && saveCustomerDetailsDialog.isShowing()) {
                saveCustomerDetailsDialog.dismiss();
            }

            Constants.isLoyaltyCustomerNew = true;
            checkNewLoyaltyCustomer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoyaltyVerifyOTPResponse(JSONObject jsonObject, String loyalty_num) {
        try {
            int returnValue = jsonObject.isNull("returnvalue") ? 0 : jsonObject.getInt("returnvalue");
            boolean success = !jsonObject.isNull("success") && jsonObject.getBoolean("success");

            // Only a verified OTP closes the dialog and loads loyalty info. On a failed check the
            // dialog stays open so the user can retry.
            if (returnValue == 0 && success) {
                if (otpDialog != null && otpDialog.isShowing()) {
                    otpDialog.dismiss();
                }
                // The loading dialog stays up until the loyalty info response or a failure
                // dismisses it.
                showLoadingDialog();

                Constants.loyaltyCustomerNumber = loyalty_num;
                checkoutPresenter.getLoyaltyInfo(loyalty_num);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the shared loyalty rows from scratch on each success. Only fields that are present
     * and non-null get a row, so the list can be empty.
     */
    @Override
    public void onLoyaltyInfoResponse(JSONObject jsonObject, String loyalty_num) {
        try {
            if (!jsonObject.isNull("success") && jsonObject.getBoolean("success")) {
                Constants.isLoyaltyRewardsFound = true;
                Constants.loyaltyInfoData = jsonObject;
                // Resets the redeemable amount first, so a response without "redeemable_amt"
                // leaves 0 and hides the redeem input.
                Constants.redeemAmnt = 0;

                Constants.loyaltyCustomerNumber = loyalty_num;

                Constants.loyaltyInfoDataArrayList = new ArrayList<>();

                LoyaltyInfoData loyaltyName = new LoyaltyInfoData();
                if (!jsonObject.isNull("cust_name")) {
                    loyaltyName.setName("Name");
                    loyaltyName.setValue(jsonObject.getString("cust_name"));

                    Constants.loyaltyInfoDataArrayList.add(loyaltyName);
                }

                LoyaltyInfoData lifetimeAmount = new LoyaltyInfoData();
                if (!jsonObject.isNull("amount_spent")) {
                    lifetimeAmount.setName("Lifetime amount spent");
                    lifetimeAmount.setValue(jsonObject.getString("amount_spent"));

                    Constants.loyaltyInfoDataArrayList.add(lifetimeAmount);
                }

                LoyaltyInfoData loyaltyType = new LoyaltyInfoData();
                if (!jsonObject.isNull("loyal_type_name")) {
                    loyaltyType.setName("Loyalty tier");
                    loyaltyType.setValue(jsonObject.getString("loyal_type_name"));

                    Constants.loyaltyInfoDataArrayList.add(loyaltyType);
                }

                LoyaltyInfoData redeemableAmount = new LoyaltyInfoData();
                if (!jsonObject.isNull("redeemable_amt")) {
                    redeemableAmount.setName("Redeemable amount");
                    // The row shows the amount with a "Rs." prefix, while redeemAmnt keeps the
                    // bare number.
                    redeemableAmount.setValue("Rs." + jsonObject.getString("redeemable_amt"));

                    Constants.loyaltyInfoDataArrayList.add(redeemableAmount);

                    // Integer.parseInt accepts only whole numbers such as "250". Any other form
                    // throws here, and the catch below ends the method before the views are
                    // updated.
                    Constants.redeemAmnt = Integer.parseInt(jsonObject.getString("redeemable_amt"));
                }

                if (Constants.redeemAmnt > 0) {
                    checkoutBinding.noRedeemTextTv.setVisibility(View.GONE);
                    checkoutBinding.loyaltyInfoListRv.setVisibility(View.VISIBLE);
                    checkoutBinding.redeemNumberEt.setVisibility(View.VISIBLE);
                    checkoutBinding.redeemApplyTv.setVisibility(View.VISIBLE);
                } else {
                    checkoutBinding.loyaltyInfoListRv.setVisibility(View.VISIBLE);
                    checkoutBinding.noRedeemTextTv.setVisibility(View.VISIBLE);
                    checkoutBinding.redeemNumberEt.setVisibility(View.GONE);
                    checkoutBinding.redeemApplyTv.setVisibility(View.GONE);
                }
                // With at least one row, the loyalty entry form is swapped for the rewards panel.
                // The adapter is reused if it already exists, otherwise the list is created.
                if (!Constants.loyaltyInfoDataArrayList.isEmpty()) {
                    checkoutBinding.loyaltyLabelTv.setVisibility(View.GONE);
                    checkoutBinding.loyaltyTextTv.setVisibility(View.GONE);
                    checkoutBinding.loyaltyLayout.setVisibility(View.GONE);
                    checkoutBinding.rewardLabelTv.setVisibility(View.VISIBLE);
                    checkoutBinding.rewardsTextTv.setVisibility(View.VISIBLE);
                    checkoutBinding.loyaltyInfoLayout.setVisibility(View.VISIBLE);
                    if (loyaltyInfoAdapter != null) {
                        loyaltyInfoAdapter.setData(Constants.loyaltyInfoDataArrayList);
                    } else {
                        initLoyaltyInfoListRv();
                    }
                } else {
                    checkoutBinding.loyaltyLabelTv.setVisibility(View.VISIBLE);
                    checkoutBinding.loyaltyTextTv.setVisibility(View.VISIBLE);
                    checkoutBinding.loyaltyLayout.setVisibility(View.VISIBLE);
                    checkoutBinding.rewardLabelTv.setVisibility(View.GONE);
                    checkoutBinding.rewardsTextTv.setVisibility(View.GONE);
                    checkoutBinding.loyaltyInfoLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Continues checkout only when the redeem response has status "ACTIVE". The discount code is
     * taken from codes.edges[0].node.code.
     */
    @Override
    public void onLoyaltyRedeemResponse(JSONObject jsonObject, String loyalty_num) {
        try {
            if (!jsonObject.isNull("status") && jsonObject.getString("status").equals("ACTIVE")) {
                JSONObject codesObject = new JSONObject(), edgesObject;
                JSONArray codesArray = new JSONArray();
                // Stays empty when there are no edges, and checkout then goes ahead without a
                // code.
                String discountCode = "";

                if (!jsonObject.isNull("codes") && jsonObject.get("codes") instanceof JSONObject) {
                    codesObject = jsonObject.getJSONObject("codes");
                }

                if (!codesObject.isNull("edges") && codesObject.get("edges") instanceof JSONArray) {
                    codesArray = codesObject.getJSONArray("edges");
                }

                if (codesArray.length() > 0) {
                    if (codesArray.length() > 0) {
                        edgesObject = codesArray.getJSONObject(0);

                        discountCode = edgesObject.getJSONObject("node").getString("code");
                    }
                }


                showLoadingDialog();
                checkoutPresenter.webCheckOut(discountCode, user, Constants.getCartDataArrayList());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Called when delivery slots arrive. The date list is built on the UI thread, and nothing
     * happens if the fragment is no longer attached to an activity.
     */
    @Override
    public void onDeliverySlotsResponse() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initDeliveryDate();
                }
            });
        }
    }

    @Override
    public void onHideProgress() {
        loadingDismiss();
    }


    /**
     * Clears the drag state and slider before showing the error, so the user can slide again. The
     * shown text depends on connectivity at the moment of failure.
     */
    @Override
    public void onCheckoutFailure(String message) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dragFinishedClearView();
                resetSlider();
                loadingDismiss();

                if (Constants.isInternetConnected()) {
                    errorDialog("Error", message);
                } else {
                    errorDialog("Error", getString(R.string.no_internet));
                }

            }
        });

    }


    /**
     * The slider and loading dialog are always reset. A dialog appears only when showError is
     * true.
     */
    @Override
    public void onFailure(String message, boolean showError) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetSlider();
                loadingDismiss();

                if (showError) {
                    if (Constants.isInternetConnected()) {
                        errorDialog("Error", message);
                    } else {
                        errorDialog("Error", getString(R.string.no_internet));
                    }
                }
            }
        });
    }

    /**
     * Written by checkAppDiscounts. message holds the last reason a coupon was refused, and
     * itemSubTotal holds the amount the coupon applies to.
     */
    String message = "";
    float itemSubTotal = 0;
    boolean isFreeShippingDiscount = false;
    boolean isFromPaymentClick = false;

    /**
     * Checks an app-side coupon and, if it qualifies, adds it to the billing list. type "userCode"
     * matches discount_code against each coupon's code or name; any other type picks the first
     * coupon with auto_apply "1".
     */
    private void checkAppDiscounts(String type, String discount_code) {
        try {

            // Removes the first existing discount row before the new check, so a coupon is never
            // added twice. The break ends the loop right after the removal, which keeps the
            // for-each from continuing over the changed list.
            for (BillingData billingData : Constants.getBillingDataArrayList()) {
                if (billingData.getBilling_type().equals("discount")) {
                    Constants.getBillingDataArrayList().remove(billingData);
                    break;
                }
            }

            boolean isEligible = false;
            message = "";
            if (type.equals("userCode")) {
                for (int i = 0; i < Constants.app_discounts.length(); i++) {
                    JSONObject discountInfoObj = Constants.app_discounts.getJSONObject(i).getJSONObject("info");

                    // The match ignores case and uses the coupon's code or its name. The first
                    // matching coupon wins.
                    if (discountInfoObj.getString("discount_code").toLowerCase().equals(discount_code.toLowerCase()) ||
                            Constants.app_discounts.getJSONObject(i).getString("discount_name").toLowerCase().equals(discount_code.toLowerCase())) {
                        Constants.exclusive_discount = Constants.app_discounts.getJSONObject(i);

                        // A "Payment" coupon qualifies only when its payment_method equals the
                        // payment_id currently chosen.
                        if (discountInfoObj.getString("discount_type").equals("Payment")) {
                            if (discountInfoObj.getString("payment_method").equals(payment_id)) {
                                isEligible = true;
                            }
                        } else {
                            isEligible = true;
                        }
                        break;
                    }
                }
            } else {
                for (int i = 0; i < Constants.app_discounts.length(); i++) {
                    JSONObject disNew = Constants.app_discounts.getJSONObject(i).getJSONObject("info");

                    if (disNew.getString("auto_apply").equals("1")) {
                        Constants.exclusive_discount = Constants.app_discounts.getJSONObject(i);
                        isEligible = true;
                        // Puts the auto-applied code into the input so the user sees which coupon
                        // was used.
                        checkoutBinding.discountCodeEt.setText(disNew.getString("discount_code"));
                        break;
                    }
                }
            }
            if (isEligible) {
                JSONObject discountInfo = Constants.exclusive_discount.getJSONObject("info");

                if (discountInfo.getString("discount_status").equals("Active")) {
                    isEligible = true;

                    // Formatting and then parsing today's date drops the time of day, so the
                    // checks below compare whole days only.
                    Calendar calendarToday = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                    String formattedDate = dateFormat.format(calendarToday.getTime());
                    Date currentDate = dateFormat.parse(formattedDate);

                    Date startDate = dateFormat.parse(discountInfo.getString("start_date"));

                    Date endDate;


                    // An empty end_date is read as today, so the coupon passes the end check for
                    // the current day.
                    if (discountInfo.getString("end_date").isEmpty()) {
                        endDate = dateFormat.parse(formattedDate);
                    } else {
                        endDate = dateFormat.parse(discountInfo.getString("end_date"));
                    }

                    // This rejects only a day before start_date. The start day itself qualifies.
                    if (currentDate.before(startDate) || (!currentDate.after(startDate) && !currentDate.equals(startDate))) {
                        isEligible = false;
                        message = "This coupon is not applicable at this time";
                    }

                    if (isEligible) {
                        if (endDate == null || currentDate.before(endDate) || currentDate.equals(endDate)) {
                            // Valid date range
                        } else {
                            isEligible = false;
                        }
                    }

                    if (isEligible) {

                        // check product limitations
                        if (!discountInfo.isNull("discount_applied_to")) {

                            // For "All", the subtotal includes extra price. For example, price 100
                            // plus extra 20 at quantity 2 gives 240. An empty cart leaves the
                            // coupon ineligible.
                            if (discountInfo.getString("discount_applied_to").equals("All")) {
                                itemSubTotal = 0f;
                                isEligible = false;
                                for (CartData cartData : Constants.getCartDataArrayList()) {
                                    itemSubTotal += (Float.parseFloat(cartData.getProductPrice()) + Float.parseFloat(cartData.getExtraPrice())) * cartData.getProductQuantity();
                                    isEligible = true;
                                }
                            } else {
                                // For selected collections and products, only the base price times
                                // quantity counts. Extra price is left out here.
                                itemSubTotal = 0f;
                                isEligible = false;
                                ArrayList<String> collectionProductIds = new ArrayList<>();
                                if (!discountInfo.isNull("selected_collections")) {
                                    JSONArray cartArray = discountInfo.getJSONArray("selected_collections");

                                    for (CartData cartData : Constants.cartDataArrayList) {
                                        for (int i = 0; i < cartArray.length(); i++) {
                                            if (cartData.getCollectionsArrayList().contains(cartArray.getString(i))) {
                                                itemSubTotal += Float.parseFloat(cartData.getProductPrice()) * cartData.getProductQuantity();
                                                // Each product is recorded once so the product_list
                                                // pass below does not count it a second time.
                                                collectionProductIds.add(cartData.getProduct_id()); // Add valid product IDs to a list
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (!discountInfo.isNull("product_list")) {
                                    JSONArray cartArray = discountInfo.getJSONArray("product_list");

                                    for (CartData cartData : Constants.cartDataArrayList) {
                                        for (int i = 0; i < cartArray.length(); i++) {
                                            if (cartArray.getString(i).equals(cartData.getProduct_id()) &&
                                                    !collectionProductIds.contains(cartData.getProduct_id())) { // Check to avoid duplication
                                                itemSubTotal += Float.parseFloat(cartData.getProductPrice()) * cartData.getProductQuantity();
                                                break;
                                            }
                                        }
                                    }
                                }

                            }


                        } else {
                            isEligible = false;
                        }


                        // A zero subtotal means nothing in the cart qualifies. The minimum-order
                        // check runs only when it is set to "Yes" and has a non-empty amount. For
                        // example, a subtotal of 450 against a minimum of 500 fails.
                        if (itemSubTotal > 0) {
                            if (!discountInfo.isNull("minimum_order_amount_requirement") && discountInfo.getString("minimum_order_amount_requirement").equals("Yes")) {
                                if (!discountInfo.isNull("minimum_order_amount")) {
                                    if (!discountInfo.getString("minimum_order_amount").isEmpty()) {
                                        float orderAmount = Float.parseFloat(discountInfo.getString("minimum_order_amount"));

                                        if (itemSubTotal >= orderAmount) {
                                            isEligible = true;
                                        } else {
                                            isEligible = false;
                                            message = "This coupon code is applicable if subtotal is greater than or equal to " + discountInfo.getString("minimum_order_amount") + ".";
                                        }
                                    }
                                }
                            }
                        } else {
                            isEligible = false;
                            message = "This coupon code is not applicable for the products/collections in cart";
                        }

                        // Limited coupons need a logged-in user. The usage count comes from the
                        // user's stored JSON, matched by sync_id, and the last match wins.
                        if (!discountInfo.isNull("usage_limit") && discountInfo.getString("usage_limit").equals("Limited")) {
                            if (UserHelper.getCurrentUser().getLogin().equals("true")) {
                                if (!discountInfo.isNull("limit_per_user") && !discountInfo.getString("limit_per_user").isEmpty()) {
                                    int limitPerUser = Integer.parseInt(discountInfo.getString("limit_per_user"));

                                    String discount_limit_usage = UserHelper.getCurrentUser().getDiscount_limit_usage();
                                    JSONArray jsonArray = new JSONArray(discount_limit_usage);
                                    int useCount = 0;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        if (jsonObject.getString("sync_id").equals(Constants.exclusive_discount.getString("sync_id"))) {
                                            useCount = Integer.parseInt(jsonObject.getString("usage"));
                                            Constants.discount_usage_limit = useCount;
                                        }
                                    }

                                    // This line counts the use being attempted now. With a limit
                                    // of 2 and 2 uses already recorded, 3 > 2 and the coupon is
                                    // refused.
                                    if (useCount + 1 > limitPerUser) {
                                        // disable coupon due to limit exceeds
                                        isEligible = false;
                                        message = "This coupon code limit is exceeded";
                                    }
                                }
                            } else {
                                isEligible = false;
                                message = "This coupon code is not applicable on guest mode";
                            }
                        }

                        // Removes any minus sign, so "-10" is stored as 10.
                        String discountAmount = discountInfo.getString("discount_amount").replace("-", "");
                        BillingData billingData = new BillingData();

                        // The discount row is built even when the coupon is refused, but it is
                        // added only when eligible.
                        billingData.setBilling_id("4");
                        billingData.setBilling_name(Constants.exclusive_discount.getString("discount_name"));

                        if (discountInfo.has("discount_limited") && !discountInfo.isNull("discount_limited")) {
                            if (discountInfo.getString("discount_limited").equals("Limited")) {
                                billingData.setIsAllowLimit("Yes");
                                // An empty max_discount is stored as the cap "0". Otherwise the
                                // float form is stored, so "50" becomes "50.0".
                                billingData.setDiscount_limit(String.valueOf(discountInfo.getString("max_discount").equals("") ? 0 : Float.parseFloat(discountInfo.getString("max_discount"))));

                            } else {
                                billingData.setIsAllowLimit("No");

                            }
                        }
                        billingData.setAll_product_prices(String.valueOf(itemSubTotal));
                        // The label shows two decimals. For example, "10" is shown as "10.00".
                        if (discountInfo.getString("discount_calculation").equals("Percentage")) {
                            billingData.setDiscount_type("percentage");
                            billingData.setBilling_value(discountAmount);
                            billingData.setBilling_label(String.format("%.02f", Float.parseFloat(discountAmount)));
                        } else if (discountInfo.getString("discount_calculation").equals("Amount")) {
                            billingData.setDiscount_type("fixed_amount");
                            billingData.setBilling_value(discountAmount);
                            billingData.setBilling_label(String.format("%.02f", Float.parseFloat(discountAmount)));
                        }

                        billingData.setBilling_type("discount");
                        loadingDismiss();

                        if (isEligible) {
                            if ((discountInfo.getString("discount_calculation").equals("Percentage") || discountInfo.getString("discount_calculation").equals("Amount"))) {
                                // add discount to checkout billing
                                Constants.getBillingDataArrayList().add(1, billingData);
                                isFreeShippingDiscount = false;
                            } else if (discountInfo.getString("discount_calculation").equals("Shipping")) {
                                isFreeShippingDiscount = true;
                            }

                            if (type.equals("userCode")) {
                                // When the check comes from a payment click, no dialog is shown. A
                                // refused code is then cleared from the input quietly.
                                if (!isFromPaymentClick) {
                                    Constants.preCouponValue = discount_code;
                                    // An auto-applied coupon does not show the success dialog.
                                    if (!isAutoApply) {
                                        errorDialog("Coupon", "The coupon " + discount_code + " was applied successfully!");
                                    }
                                }
                            }
                        } else {
                            isFreeShippingDiscount = false;
                            if (type.equals("userCode")) {
                                if (!isFromPaymentClick) {
                                    errorDialog("Error", message);
                                } else {
                                    checkoutBinding.discountCodeEt.getText().clear();
                                }
                            } else {
                                checkoutBinding.discountCodeEt.getText().clear();
                            }
                            // A refused or failed coupon always clears the remembered coupon
                            // value.
                            Constants.preCouponValue = "";

                        }

                    } else {
                        isFreeShippingDiscount = false;
                        loadingDismiss();

                        if (type.equals("userCode")) {
                            if (!isFromPaymentClick) {
                                errorDialog("Error", message);
                            } else {
                                checkoutBinding.discountCodeEt.getText().clear();
                            }
                        } else {
                            checkoutBinding.discountCodeEt.getText().clear();
                        }
                        Constants.preCouponValue = "";
                    }
                } else {
                    isEligible = false;
                    isFreeShippingDiscount = false;

                    loadingDismiss();

                    // A coupon whose status is not "Active" is sent on to web checkout with the
                    // typed code, unless the code is empty or the check came from a payment click.
                    if (type.equals("userCode")) {
                        if (!discount_code.isEmpty() && !isFromPaymentClick) {
                            showLoadingDialog();
                            checkoutPresenter.webCheckOut(discount_code, user, Constants.getCartDataArrayList());
                        } else {
                            checkoutBinding.discountCodeEt.getText().clear();
                        }
                    } else {
                        checkoutBinding.discountCodeEt.getText().clear();
                    }
                    Constants.preCouponValue = "";

                }
            } else {
                // A code not found among app discounts also goes to web checkout when it is
                // non-empty and typed by the user.
                isFreeShippingDiscount = false;
                loadingDismiss();
                if (type.equals("userCode")) {
                    if (!discount_code.isEmpty() && !isFromPaymentClick) {
                        showLoadingDialog();
                        checkoutPresenter.webCheckOut(discount_code, user, Constants.getCartDataArrayList());

                    }
                }
                Constants.preCouponValue = "";

            }

            // Billing is redrawn on every path that does not throw, so the list reflects any row
            // that was removed or added.
            initBilling();
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
            loadingDismiss();

            isFreeShippingDiscount = false;
        }
        // The payment-click flag is reset on every exit, including after an exception, so the next
        // check is treated as user-typed by default.
        isFromPaymentClick = false;
    }

}
