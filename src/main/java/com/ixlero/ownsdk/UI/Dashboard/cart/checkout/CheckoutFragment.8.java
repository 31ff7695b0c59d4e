package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import android.os.Bundle;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlero.ownsdk.Application.BaseApp;
import com.ixlero.ownsdk.Data.Cart.BillingData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.PaymentData;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.UI.Dashboard.DrawerLocker;
import com.ixlero.ownsdk.UI.Dashboard.cart.checkout.ScheduleDelivery.ScheduleDeliveryAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentCheckoutBinding;
import com.ixlero.ownsdk.views_customs.slidetounlock.ISlideListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout screen that handles order placement, hosted-payment results and coupon billing; it
 * works on the shared lists in Constants rather than its own copies.
 */
public class CheckoutFragment extends Fragment implements View.OnClickListener, PaymentAdapter.PaymentListener, DeliveryDateAdapter.DeliveryDateListener, ISlideListener, CheckoutMvpView, ShippingRatesAdapter.ShippingRateListener, ScheduleDeliveryAdapter.ScheduleDeliveryListener{

    FragmentCheckoutBinding checkoutBinding;
    DrawerLocker drawerLocker;
    boolean isAutoApply = false;
    ArrayList<String> generated_urls = new ArrayList<>();

    @Override
    public void onResponse(String type, JSONObject jsonObject, User selectedUser) {
        // The response may arrive off the main thread, so all UI and shared-state changes are
        // posted to the UI thread.
        getActivity().runOnUiThread(() -> {
            // Only "paid" opens the hosted payment screen; any other type is treated as an order
            // already placed, for example cash on delivery.
            if (type.equals("paid")){
                //Net payable label
                PaymentData paymentData = new PaymentData();
                // Stays empty if no billing row of type "netPayable" exists, so the payment screen
                // is then shown with an empty total.
                String grand_total = "";
                for (BillingData billingData:Constants.getBillingDataArrayList()){
                    if (billingData.getBilling_type().equals("netPayable")){
                        grand_total = billingData.getBilling_label();
                        break;
                    }}
                //Select Payment
                for (PaymentData paymentData1:Constants.paymentDataArrayList){
                    // The first selected method wins; if none is selected, the empty PaymentData
                    // above is passed on.
                    if (paymentData1.isSelected()){
                        paymentData = paymentData1;
                        break;
                    }}
                try {
                    // Rebuilt on every payment so that URLs from an earlier gateway never carry
                    // over to this one.
                    generated_urls = new ArrayList<>();
                    for (int i = 0; i < Constants.gateway_urls.length(); i++) {
                        // Only the first gateway entry whose identifier matches is used;
                        // "enabled_urls" is itself a JSON array stored as a string, hence the
                        // second parse.
                        if (Constants.gateway_urls.getJSONObject(i).getString("identifier").equals(paymentData.getHosted_gateway_identifier())) {
                            JSONArray arrys = new JSONArray(Constants.gateway_urls.getJSONObject(i).getString("enabled_urls"));
                            for (int c = 0; c < arrys.length(); c++) {
                                generated_urls.add(arrys.getString(c));
                            }
                            break;
                        }}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //Show payment screen
                Constants.pauseMicrosoftClarity();
                // The order JSON is handed over as a string so the payment screen can rebuild it.
                showPayment(jsonObject.toString(), grand_total, paymentData);
                dragFinishedClearView();
            }else{
                errorDialog("Success", "Your order has been placed successfully");
                // Both lists keep a trailing ", ", for example "12, 15, " for two items.
                StringBuilder product_ids = new StringBuilder();
                StringBuilder product_names = new StringBuilder();
                for (CartData cartData:Constants.getCartDataArrayList()){
                    product_names.append(cartData.getProduct_name()).append(", ");
                    product_ids.append(cartData.getProduct_id()).append(", ");
                }
                double order_value = 0.0;
                boolean isDiscount = false;
                for (BillingData billingData:Constants.getBillingDataArrayList()){
                    if (billingData.getBilling_type().equals("netPayable")){
                        // The label is parsed as a number, so a non-numeric netPayable label
                        // throws here, outside the try below.
                        order_value = Double.parseDouble(billingData.getBilling_label());
                    }
                    if(billingData.getBilling_type().equals("discount")){
                        isDiscount = true;
                    }}
                //Log Facebook events
                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
                    Bundle params = new Bundle();
                    params.putInt("fb_success", 1);
                    logger.logEvent("fb_mobile_add_payment_info", params);
                    AppEventsLogger logger_pr = AppEventsLogger.newLogger(getActivity());
                    Bundle params_pr = new Bundle();
                    // The item count is the number of cart rows, not the sum of their quantities.
                    params_pr.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, Constants.getCartDataArrayList().size());
                    params_pr.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, product_names.toString());
                    params_pr.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, product_ids.toString());
                    params_pr.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, Constants.price_currency);
                    // The purchase is always logged in PKR, while the currency parameter comes
                    // from Constants.price_currency.
                    logger_pr.logPurchase(BigDecimal.valueOf(order_value), Currency.getInstance("PKR"), params_pr);
                    //Firebase Analytics
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_LIST_ID, product_ids.toString());
                    bundle.putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, product_names.toString());
                    bundle.putString(FirebaseAnalytics.Param.QUANTITY, String.valueOf(Constants.getCartDataArrayList().size()));
                    bundle.putString(FirebaseAnalytics.Param.CURRENCY, Constants.price_currency);
                    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Checkout Screen");
                    bundle.putString(FirebaseAnalytics.Param.PRICE, String.format("%.2f", order_value));
                    BaseApp.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
                }catch (Exception ignored){
                    ignored.printStackTrace();
                }
                //Remove Coupon
                Constants.preCouponValue = "";
                //Update UI
                dragFinishedClearView();
                // The cart is cleared only after analytics has read its names, ids and size.
                Constants.getCartDataArrayList().clear();
                // An empty order key marks that no order is pending any more.
                UserHelper.saveOrderKey("");
                Event.CartUpdate cartUpdate = new Event.CartUpdate("");
                GlobalBus.getBus().post(cartUpdate);
                //Unlock Side Menu
                drawerLocker.unlockDrawer();
                Event.ParentUpdateView parentUpdateView = new Event.ParentUpdateView("");
                GlobalBus.getBus().post(parentUpdateView);
                //Remove Back Stacks
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // The loop bound is read on each pass, and every queued pop is one step back.
                for(int i = 0; i < fm.getBackStackEntryCount(); i++)
                    fm.popBackStack();
                // Set before posting BackAllScreens so the next screen reloads.
                Constants.loading = true;
                //Remove Tabs Screen
                Event.BackAllScreens backScreen = null;
                // Any login value other than "true" counts as a guest, and the guest order is
                // passed along to the tabs screen.
                if (!UserHelper.getCurrentUser().getLogin().equals("true")){
                    backScreen = new Event.BackAllScreens(Constants.getTabIndex("2"),true, Constants.guestOrder);
                }else{
                    backScreen = new Event.BackAllScreens(Constants.getTabIndex("2"),true, null);
                    // The usage count is raised only for a logged-in user, when an exclusive
                    // discount is loaded and a discount row was billed.
                    try{if (Constants.exclusive_discount != null && isDiscount) {
                        JSONObject info = Constants.exclusive_discount.getJSONObject("info");
                        if (!info.isNull("usage_limit")) {
                            if (info.getString("usage_limit").equals("Limited")) {
                                // Incremented locally first, then the new count is written to the
                                // customer's metafields.
                                Constants.discount_usage_limit++;
                                Constants.updateCustomerMetafields("customer_discount", UserHelper.getCurrentUser(), Constants.exclusive_discount, Constants.discount_usage_limit);
                            }}}}catch (JSONException e) { e.printStackTrace(); }
                }
                GlobalBus.getBus().post(backScreen);
            }
            // Runs on both branches so the slide control can be used again.
            resetSlider();
        });
    }

    /**
     * Result from the hosted payment screen; type "1" means success, and data is either the
     * success text or the gateway's error message.
     */
    public void paymentBack(String type, String data, String payment_mode) {
        // The slider state is cleared before the result is shown, whether the payment succeeded or
        // failed.
        dragFinishedClearView();
        if (type.equals("1")){
            errorDialog("Success", data);
            StringBuilder product_ids = new StringBuilder();
            StringBuilder product_names = new StringBuilder();
            for (CartData cartData:Constants.getCartDataArrayList()){
                product_names.append(cartData.getProduct_name()).append(", ");
                product_ids.append(cartData.getProduct_id()).append(", ");
            }
            double order_value = 0.0;
            boolean isDiscount = false;
            for (BillingData billingData:Constants.getBillingDataArrayList()){
                if (billingData.getBilling_type().equals("netPayable")){
                    order_value = Double.parseDouble(billingData.getBilling_label());
                }
                if(billingData.getBilling_type().equals("discount")){
                    isDiscount = true;
                }}
            //Log Facebook events
            try {
                AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
                Bundle params = new Bundle();
                params.putInt("fb_success", 1);
                logger.logEvent("fb_mobile_add_payment_info", params);
                AppEventsLogger logger_pr = AppEventsLogger.newLogger(getActivity());
                Bundle params_pr = new Bundle();
                params_pr.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, Constants.getCartDataArrayList().size());
                params_pr.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, product_names.toString());
                params_pr.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, product_ids.toString());
                params_pr.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, Constants.price_currency);
                logger_pr.logPurchase(BigDecimal.valueOf(order_value), Currency.getInstance("PKR"), params_pr);
                //Firebase Analytics
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_LIST_ID, product_ids.toString());
                bundle.putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, product_names.toString());
                bundle.putString(FirebaseAnalytics.Param.QUANTITY, String.valueOf(Constants.getCartDataArrayList().size()));
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, Constants.price_currency);
                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Checkout Screen");
                bundle.putString(FirebaseAnalytics.Param.PRICE, String.format("%.2f", order_value));
                BaseApp.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
            }catch (Exception ignored){
                ignored.printStackTrace();
            }
            //Remove Coupon
            Constants.preCouponValue = "";
            //Update UI
            dragFinishedClearView();
            // This path repeats the order-placed steps of onResponse, and the order key is cleared
            // only after the back stack is popped.
            Constants.getCartDataArrayList().clear();
            Event.CartUpdate cartUpdate = new Event.CartUpdate("");
            GlobalBus.getBus().post(cartUpdate);
            //Unlock Side Menu
            drawerLocker.unlockDrawer();
            Event.ParentUpdateView parentUpdateView = new Event.ParentUpdateView("");
            GlobalBus.getBus().post(parentUpdateView);
            //Remove Back Stacks
            FragmentManager fm = getActivity().getSupportFragmentManager();
            for(int i = 0; i < fm.getBackStackEntryCount(); i++)
                fm.popBackStack();
            Constants.loading = true;
            UserHelper.saveOrderKey("");
            //Remove Tabs Screen
            Event.BackAllScreens backScreen = null;
            // Unlike onResponse, a JSON error here also skips posting BackAllScreens, because the
            // post sits inside the same try block.
            try{
                if (!UserHelper.getCurrentUser().getLogin().equals("true")){
                    backScreen = new Event.BackAllScreens(Constants.getTabIndex("2"),true, Constants.guestOrder);
                }else{
                    backScreen = new Event.BackAllScreens(Constants.getTabIndex("2"),true, null);
                    if (Constants.exclusive_discount != null && isDiscount){
                        JSONObject info = Constants.exclusive_discount.getJSONObject("info");
                        if (!info.isNull("usage_limit")){
                            if (info.getString("usage_limit").equals("Limited")){
                                Constants.discount_usage_limit++;
                                Constants.updateCustomerMetafields("customer_discount",UserHelper.getCurrentUser(),Constants.exclusive_discount,Constants.discount_usage_limit);
                            }}}}
                GlobalBus.getBus().post(backScreen);
            }catch (JSONException e) { e.printStackTrace(); }
        }else{
            errorDialog("Payment Gateway" , data);
        }
        resetSlider();
    }

    @Override
    public void onDiscountBill(String string, JSONObject jsonObject, String code) {
        try {
            // The response wraps a single "price_rule", so match_rule always ends up as that one
            // rule.
            JSONObject jsonObject1 = new JSONObject(string);
            Constants.price_rules = new JSONArray();
            Constants.match_rule = new JSONObject();
            Constants.price_rules.put(jsonObject1.getJSONObject("price_rule"));
            for (int i = 0; i < Constants.price_rules.length(); i++) {
                Constants.match_rule = Constants.price_rules.getJSONObject(i);
            }
            //Update Billing
            for (BillingData billingData : Constants.getBillingDataArrayList()) {
                if (billingData.getBilling_type().equals("discount")) {
                    // The loop breaks at once after removing, which avoids iterating a list that
                    // has just been changed.
                    Constants.getBillingDataArrayList().remove(billingData);
                    break;
                }}
            // The rule value is negative, so the sign is dropped; for example "-10.0" becomes
            // "10.0".
            String value = Constants.match_rule.getString("value").replace("-", "");
            BillingData billingData1 = new BillingData();
            billingData1.setBilling_id("4");
            billingData1.setBilling_name(Constants.match_rule.getString("title"));
            billingData1.setAll_product_prices("all");
            billingData1.setDiscount_type(Constants.match_rule.getString("value_type"));
            if (!Constants.match_rule.isNull("target_type")) {
                // A shipping discount takes the delivery charge as its value, which makes delivery
                // free; if no delivery row exists, the rule value is kept.
                if (Constants.match_rule.getString("target_type").equals("shipping_line")) {
                    //Update Discount Value
                    for (BillingData billingData : Constants.getBillingDataArrayList()) {
                        if (billingData.getBilling_type().equals("delivery")) {
                            value = billingData.getBilling_value();
                            break;
                        }}
                    billingData1.setDiscount_type("shipping_line");
                }}
            billingData1.setBilling_value(value);
            // The label is formatted to two decimals, for example "10.5" becomes "10.50"; a
            // non-numeric value throws an unchecked error that this catch does not handle.
            billingData1.setBilling_label(String.format("%.02f", Float.parseFloat(value)));
            billingData1.setBilling_type("discount");
            // Inserted at index 1 so the discount appears right after the first billing row; an
            // empty list throws here.
            Constants.getBillingDataArrayList().add(1, billingData1);
            // The code is taken from the input field, not from the code argument, and is kept so
            // it can be applied again.
            Constants.preCouponValue = checkoutBinding.discountCodeEt.getText().toString();
            // Auto-applied coupons are added without telling the user.
            if (!isAutoApply){
                errorDialog("Coupon", "The coupon " + Constants.preCouponValue + " was applied successfully!");
            }
            initBilling();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs on both the success and the JSON-failure path, so the progress indicator is always
        // hidden.
        onHideProgress();
    }

}
