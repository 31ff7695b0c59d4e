/*
 * Declares only callbacks for the implementing checkout screen. Most results arrive as raw
 * org.json objects or arrays, or as plain strings, for the screen to read; customer lookups arrive
 * as User objects.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import com.ixlero.ownsdk.Data.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

// What CheckoutPresenter reports back to the checkout screen.
public interface CheckoutMvpView {
    void onTimeResponse(Date mobileDateTime, String currentTime, String mode);

    void onHideProgress();

    void onCustomerTagVerificationResponse(String status, User user, JSONArray customers);

    void onCheckoutFailure(String message);

    void onResponse(String status, JSONObject order, User user);

    /**
     * Carries the response code and raw body, with the coupon code tried and a success flag, so
     * the screen can handle both outcomes in one place.
     */
    void onDiscountLimit(int responseCode, String responseBody, String couponCode, boolean isSuccess);

    void onFailure(String message, boolean showError);

    void onAddCardResponse(String url);

    void onPaymentMethodsResponse(JSONObject body);

    void onDeliverySlotsResponse();

    void onLoyaltyCustomerExistingResponse(JSONObject data, String phone);

    void onLoyaltyCustomerDetailsUpdateResponse(JSONObject data, String phone);

    void onLoyaltyOTPResponse(JSONObject data);

    void onLoyaltyVerifyOTPResponse(JSONObject data, String phone);

    void onLoyaltyInfoResponse(JSONObject data, String phone);

    void onLoyaltyRedeemResponse(JSONObject data, String phone);

    void onDiscountBill(String priceRule, JSONObject json, String code);

    void onResponseCustomerViaEmailNumber(User user);
}
