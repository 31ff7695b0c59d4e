package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import android.view.View;
import androidx.fragment.app.Fragment;
import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.Cart.BillingData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.PaymentData;
import com.ixlero.ownsdk.Data.DeliverySlotsData;
import com.ixlero.ownsdk.Data.ScheduleDeliveryData;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.cart.checkout.ScheduleDelivery.ScheduleDeliveryAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentCheckoutBinding;
import com.ixlero.ownsdk.views_customs.slidetounlock.ISlideListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutFragment extends Fragment implements View.OnClickListener, PaymentAdapter.PaymentListener, DeliveryDateAdapter.DeliveryDateListener, ISlideListener, CheckoutMvpView, ShippingRatesAdapter.ShippingRateListener, ScheduleDeliveryAdapter.ScheduleDeliveryListener {
    FragmentCheckoutBinding checkoutBinding;
    String orderNote="";
    User user;
    CheckoutPresenter checkoutPresenter;
    String message="";
    float itemSubTotal=0;
    int allItems=0;
    boolean isAutoApply=false;

    String payment_id="";
    String payment_name="";
    String slot_unavailable_text="";
    Date currentMobileDateTime=new Date();
    String currentTime="";

    @Override
    public void onDiscountLimit(int responseCode, String responseBody, String couponCode, boolean isSuccess) {
        try {
            if (responseCode == 200) {
                JSONObject json=new JSONObject(responseBody);
                int status=json.getInt("status");
                if(isSuccess){
                    if(status==1){
                        Constants.match_rule=new JSONObject();
                        if(json.has("discount") && !json.isNull("discount")){
                            Constants.singleDiscount=json.getJSONObject("discount");
                        }
                        if(json.has("price_rule") && !json.isNull("price_rule")){
                            Constants.match_rule=json.getJSONObject("price_rule");

                            // Any discount row already present is removed first, so a newly
                            // applied coupon replaces the old one rather than stacking. The break
                            // after remove is required: continuing a for-each over a list it just
                            // modified would throw ConcurrentModificationException. At most one
                            // discount row is expected.
                            for(BillingData billingData:Constants.getBillingDataArrayList()){
                                if(billingData.getBilling_type().equals("discount")){
                                    Constants.getBillingDataArrayList().remove(billingData);
                                    break;
                                }
                            }

                            // "apply" with amount "0" means the rule has no prerequisite, and the
                            // later switch then always accepts it. The blocks below run in
                            // sequence, so a later block overrides an earlier one. A quantity
                            // ratio or an entitlement purchase replaces any subtotal or quantity
                            // minimum found above.
                            String prerequisite_selection="apply";
                            String prerequisite_amount="0";
                            if(!Constants.match_rule.isNull("prerequisite_subtotal_range")){
                                JSONObject prerequisite_subtotal_range=Constants.match_rule.getJSONObject("prerequisite_subtotal_range");
                                if(!prerequisite_subtotal_range.isNull("greater_than_or_equal_to")){
                                    prerequisite_amount=prerequisite_subtotal_range.getString("greater_than_or_equal_to");
                                    prerequisite_selection="price";

                                }
                            }else if(!Constants.match_rule.isNull("prerequisite_quantity_range")){
                                JSONObject prerequisite_quantity_range=Constants.match_rule.getJSONObject("prerequisite_quantity_range");
                                if(!prerequisite_quantity_range.isNull("greater_than_or_equal_to")){
                                    prerequisite_amount=prerequisite_quantity_range.getString("greater_than_or_equal_to");
                                    prerequisite_selection="quantity";
                                }
                            }
                            // Stays "0" unless the rule gives an entitled quantity. "0" or empty
                            // later means no minimum count of entitled products is enforced.
                            String entitled_points="0";
                            if(!Constants.match_rule.isNull("prerequisite_to_entitlement_quantity_ratio")){
                                JSONObject prerequisite_to_entitlement_quantity_ratio=Constants.match_rule.getJSONObject("prerequisite_to_entitlement_quantity_ratio");
                                if(!prerequisite_to_entitlement_quantity_ratio.isNull("prerequisite_quantity")){
                                    prerequisite_amount=prerequisite_to_entitlement_quantity_ratio.getString("prerequisite_quantity");
                                    prerequisite_selection="buy_x_quantity";
                                }
                                if(!prerequisite_to_entitlement_quantity_ratio.isNull("entitled_quantity")){
                                    entitled_points=prerequisite_to_entitlement_quantity_ratio.getString("entitled_quantity");
                                }
                            }
                            if(!Constants.match_rule.isNull("prerequisite_to_entitlement_purchase")){
                                JSONObject prerequisite_to_entitlement_purchase=Constants.match_rule.getJSONObject("prerequisite_to_entitlement_purchase");
                                if(!prerequisite_to_entitlement_purchase.isNull("prerequisite_amount")){
                                    prerequisite_amount=prerequisite_to_entitlement_purchase.getString("prerequisite_amount");
                                    prerequisite_selection="buy_x_price";
                                }
                            }

                            Calendar mCalendar = Calendar.getInstance();
                            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault());
                            // Formatting and re-parsing with the same pattern drops the
                            // milliseconds. The current time is therefore compared at one-second
                            // resolution, like the rule dates. For example, 10:15:30.842 becomes
                            // 10:15:30.
                            Date currentDate=sdf.parse(sdf.format(mCalendar.getTime()));

                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                            // "starts_at" must carry a numeric offset such as +0530, as the 'Z'
                            // pattern letter requires. Any other form throws ParseException and
                            // reports the generic error.
                            Date startDate=sdf1.parse(Constants.match_rule.getString("starts_at"));

                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
                            SimpleDateFormat sdf3 = new SimpleDateFormat("hh:mm:ss a",Locale.getDefault());

                            // The start instant is rewritten as local wall-clock text and parsed
                            // back with the same pattern as currentDate. Both values then share
                            // the same truncation before they are compared.
                            Date startDate1=sdf.parse(sdf2.format(startDate)+" "+sdf3.format(startDate));

                            Date endDate1=null;
                            // A null "ends_at" means the coupon never expires, and endDate1 stays
                            // null.
                            if(!Constants.match_rule.isNull("ends_at")) {
                                Date endDate = sdf1.parse(Constants.match_rule.getString("ends_at"));
                                endDate1 = sdf.parse(sdf2.format(endDate) + " " + sdf3.format(endDate));
                            }
                            boolean canBeApplied=true;
                            message="This coupon is not applicable at this time";

                            // The start moment itself counts as valid (equals). The end moment is
                            // also inclusive below, so the window is [start, end].
                            if (currentDate.before(startDate1)) {
                                canBeApplied = false;
                            } else if (currentDate.after(startDate1) || currentDate.equals(startDate1)) {
                                canBeApplied = true;
                            }

                            if (canBeApplied) {
                                if(endDate1!=null){
                                    if (currentDate.before(endDate1)) {
                                        canBeApplied = true;
                                    } else if (currentDate.after(endDate1)) {
                                        canBeApplied = false;
                                    } else if(currentDate.equals(endDate1)){
                                        canBeApplied = true;
                                    }
                                }else{
                                    canBeApplied = true;

                                }
                            }else{
                                message="This coupon is not applicable at this time";

                            }

                            if(!Constants.match_rule.isNull("customer_selection")){
                                if(Constants.match_rule.getString("customer_selection").equals("prerequisite")){
                                    // A rule limited to chosen customers is refused outright for a
                                    // user who is not logged in. A logged-in user passes if their
                                    // user id appears in either the segment id list or the
                                    // customer id list.
                                    if(UserHelper.getCurrentUser().getLogin().equals("true")){
                                        boolean segment_prerequisite_ids=false;
                                        boolean customerFound=false;
                                        if(!Constants.match_rule.isNull("customer_segment_prerequisite_ids")){
                                            JSONArray customer_segment_prerequisite_ids=Constants.match_rule.getJSONArray("customer_segment_prerequisite_ids");
                                            for(int i=0;i<customer_segment_prerequisite_ids.length();i++){
                                                if(customer_segment_prerequisite_ids.getString(i).equals(UserHelper.getCurrentUser().getUser_id())){
                                                    segment_prerequisite_ids=true;
                                                    break;
                                                }
                                            }
                                        }

                                        if(!Constants.match_rule.isNull("prerequisite_customer_ids")){
                                            JSONArray prerequisite_customer_ids=Constants.match_rule.getJSONArray("prerequisite_customer_ids");
                                            for(int i=0;i<prerequisite_customer_ids.length();i++){
                                                if(prerequisite_customer_ids.getString(i).equals(UserHelper.getCurrentUser().getUser_id())){
                                                    customerFound=true;
                                                    break;
                                                }
                                            }
                                        }

                                        if(!segment_prerequisite_ids && !customerFound){
                                            canBeApplied=false;
                                            message="This coupon code is not applicable for you";
                                        }
                                    }else{
                                        canBeApplied=false;
                                        message="This coupon code is not applicable for you";

                                    }
                                }
                            }

                            if(canBeApplied){
                                if(!Constants.match_rule.isNull("target_selection")){
                                    // For "all" targets, the count and subtotal cover the whole
                                    // cart, including extra prices. For example, price 10.00 plus
                                    // extra 2.50 at quantity 2 gives a subtotal of 25.00 and a
                                    // count of 2.
                                    if(Constants.match_rule.getString("target_selection").equals("all")){
                                        allItems=0;
                                        itemSubTotal=0;
                                        for(CartData cartData:Constants.getCartDataArrayList()){
                                            allItems+=cartData.getProductQuantity();
                                            itemSubTotal+=(Float.parseFloat(cartData.getProductPrice())+Float.parseFloat(cartData.getExtraPrice()))*cartData.getProductQuantity();
                                        }
                                    }else{
                                        allItems=0;
                                        itemSubTotal=0;
                                        itemSubTotal=getMatchProductsInDiscount(prerequisite_selection,Constants.match_rule,null);
                                    }
                                }

                                // prerequisite_amount must be numeric or NumberFormatException
                                // escapes the catch blocks. The "quantity" and "buy_x_quantity"
                                // cases compare an integer item count against this float, so "3"
                                // means at least 3 items.
                                float minimum_subtotal_price=Float.parseFloat(prerequisite_amount);
                                switch (prerequisite_selection){
                                    case "price":{
                                        if(itemSubTotal>=minimum_subtotal_price){
                                            canBeApplied=true;
                                        }else{
                                            canBeApplied=false;
                                            message="This coupon code is applicable on minimum "+minimum_subtotal_price+" amount of order";
                                        }
                                        break;
                                    }
                                    case "quantity":{
                                        if(allItems>=minimum_subtotal_price){
                                            canBeApplied=true;
                                        }else{
                                            canBeApplied=false;
                                            message="This coupon code is applicable on buying "+prerequisite_amount+" items per order";
                                        }
                                        break;
                                    }
                                    case "buy_x_quantity":{
                                        if(allItems>=minimum_subtotal_price){
                                            canBeApplied=true;
                                        }else{
                                            canBeApplied=false;
                                            message=checkoutBinding.discountCodeEt.getText().toString()+" is applicable on buying minimum "+prerequisite_amount+" prerequisite products";
                                        }
                                        break;
                                    }
                                    case "buy_x_price":{
                                        if(itemSubTotal>=minimum_subtotal_price){
                                            canBeApplied=true;
                                        }else{
                                            canBeApplied=false;
                                            message=checkoutBinding.discountCodeEt.getText().toString()+" is applicable on buying prerequisite products of "+Constants.app_currency+minimum_subtotal_price;
                                        }
                                        break;
                                    }
                                    case "apply":{
                                        canBeApplied=true;
                                        break;
                                    }
                                }

                                // Read with getString, so "target_type" must be present here. A
                                // missing key throws JSONException and reports the generic error.
                                if(Constants.match_rule.getString("target_type").equals("shipping_line")){
                                    if(!Constants.match_rule.isNull("prerequisite_shipping_price_range")){
                                        if(!Constants.match_rule.getJSONObject("prerequisite_shipping_price_range").isNull("less_than_or_equal_to")) {
                                            // This result overrides any earlier outcome, including
                                            // a failed prerequisite.
                                            canBeApplied = getShippingPrice(Constants.match_rule);
                                        }
                                    }

                                    if(!Constants.match_rule.isNull("entitled_country_ids")){
                                        boolean check_country_entitled_ids=false;
                                        JSONArray entitled_country_ids=Constants.match_rule.getJSONArray("entitled_country_ids");

                                        // An entitled country id counts only when its name in
                                        // countries_list equals the country name of the first
                                        // order address. That address list must hold at least one
                                        // entry. A match breaks only the inner loop; the outer
                                        // loop keeps scanning, but the flag stays true.
                                        for(int i=0;i<entitled_country_ids.length();i++) {
                                            for (int j = 0; j < Constants.countries_list.length(); j++) {
                                                if (Constants.countries_list.getJSONObject(j).getInt("id") == entitled_country_ids.getInt(i)) {
                                                    AddressData addressData = user.getOrderAddressDataArrayList().get(0);
                                                    if (addressData.getCountryName().equals(Constants.countries_list.getJSONObject(j).getString("name"))) {
                                                        check_country_entitled_ids = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        if(!check_country_entitled_ids){
                                            canBeApplied=false;
                                            message="This coupon code is not applicable in your country";

                                        }
                                    }

                                }

                                if(canBeApplied){
                                    // The rule value is stored as a negative number; stripping the
                                    // minus gives the positive amount shown on the bill. For
                                    // example, "-15.0" becomes "15.0".
                                    String total_discount_value=Constants.match_rule.getString("value").replace("-","");
                                    BillingData billingData = new BillingData();
                                    // Billing id "4" marks this row as the coupon row.
                                    billingData.setBilling_id("4");
                                    billingData.setBilling_name(Constants.match_rule.getString("title"));

                                    if(!Constants.match_rule.isNull("target_selection")){
                                        if(Constants.match_rule.getString("target_selection").equals("all")){
                                            billingData.setAll_product_prices("all");
                                        }else if(Constants.match_rule.getString("target_selection").equals("entitled")){
                                            // allItems is reset before the entitled-products
                                            // match, so the comparison below reads only what that
                                            // call leaves in it.
                                            allItems=0;
                                            float prices=getMatchProductsInDiscount("entitled_products",Constants.match_rule,null);
                                            if(prices>0){
                                                if(!entitled_points.isEmpty() && !entitled_points.equals("0")){
                                                    // When an entitled quantity is set, the discount
                                                    // applies only if enough entitled items are in the
                                                    // cart. It is then capped at their price through the
                                                    // limit fields. Otherwise the row is marked "0" and
                                                    // the coupon is rejected below.
                                                    if(allItems>=Integer.parseInt(entitled_points)){
                                                        billingData.setAll_product_prices(String.valueOf(prices));
                                                        billingData.setIsAllowLimit("Yes");
                                                        billingData.setDiscount_limit(String.valueOf(prices));
                                                    }else{
                                                        billingData.setAll_product_prices("0");
                                                        message=checkoutBinding.discountCodeEt.getText().toString()+" is applicable on buying minimum "+entitled_points+" entitled products";
                                                    }
                                                }else{
                                                    billingData.setAll_product_prices(String.valueOf(prices));
                                                }
                                            }else{
                                                billingData.setAll_product_prices("0");
                                                message="This coupon code is not applicable for the products in cart";
                                            }
                                        }
                                    }
                                    billingData.setDiscount_type(Constants.match_rule.getString("value_type"));

                                    if(!Constants.match_rule.isNull("target_type")){
                                        // A shipping coupon takes its amount from the current
                                        // delivery row, so it cancels exactly the delivery charge.
                                        // If no delivery row exists, the rule's value is kept.
                                        if(Constants.match_rule.getString("target_type").equals("shipping_line")){
                                            for(BillingData billing:Constants.getBillingDataArrayList()){
                                                if(billing.getBilling_type().equals("delivery")){
                                                    total_discount_value=billing.getBilling_value();
                                                    break;
                                                }
                                            }
                                            billingData.setDiscount_type("shipping_line");
                                        }
                                    }

                                    billingData.setBilling_value(total_discount_value);
                                    // The label always has two decimals, using the default
                                    // locale's number format. For example, 15 becomes "15.00".
                                    billingData.setBilling_label(String.format("%.02f", Float.parseFloat(total_discount_value)));
                                    billingData.setBilling_type("discount");

                                    // "0" is the marker for "no eligible products". A null from a
                                    // rule without target_selection would throw here.
                                    if(!billingData.getAll_product_prices().equals("0")){
                                        if(!Constants.match_rule.isNull("usage_limit")){
                                            // A usage limit of 0 or less means unlimited. A
                                            // positive limit is enforced against "usage_count" of
                                            // the separate discount object. That object must then
                                            // be present, or parsing fails.
                                            if(Integer.parseInt(Constants.match_rule.getString("usage_limit"))>0){
                                                if(Integer.parseInt(Constants.singleDiscount.getString("usage_count"))<Integer.parseInt(Constants.match_rule.getString("usage_limit"))){
                                                    // The row is inserted at index 1, just after the
                                                    // first billing row. The list must already hold at
                                                    // least one row, or add throws
                                                    // IndexOutOfBoundsException.
                                                    Constants.getBillingDataArrayList().add(1,billingData);
                                                    Constants.preCouponValue=checkoutBinding.discountCodeEt.getText().toString();
                                                    // Auto-applied coupons are added silently. Only a
                                                    // manual entry shows the success dialog.
                                                    if(!isAutoApply){
                                                        errorDialog("Coupon","The coupon "+Constants.preCouponValue+" was applied successfully!");
                                                    }
                                                }else{
                                                    errorDialog("Error","The coupon code "+couponCode+" usage limit is over");
                                                    // Clearing preCouponValue on every rejection keeps a
                                                    // refused code from being remembered as applied.
                                                    Constants.preCouponValue="";
                                                }
                                            }else{
                                                Constants.getBillingDataArrayList().add(1,billingData);
                                                Constants.preCouponValue=checkoutBinding.discountCodeEt.getText().toString();
                                                if(!isAutoApply){
                                                    errorDialog("Coupon","The coupon "+Constants.preCouponValue+" was applied successfully!");
                                                }
                                            }
                                        }else{
                                            Constants.getBillingDataArrayList().add(1,billingData);
                                            Constants.preCouponValue=checkoutBinding.discountCodeEt.getText().toString();
                                            if(!isAutoApply){
                                                errorDialog("Coupon","The coupon "+Constants.preCouponValue+" was applied successfully!");
                                            }
                                        }
                                    }else{
                                        errorDialog("Error",message);
                                        Constants.preCouponValue="";
                                    }
                                }else{
                                    errorDialog("Error",message);
                                    Constants.preCouponValue="";

                                }
                            }else{
                                errorDialog("Error",message);
                                Constants.preCouponValue="";

                            }
                            // The billing view is rebuilt whether or not the coupon was accepted,
                            // so a removed old discount row also disappears from the screen.
                            initBilling();
                            loadingDismiss();
                        }else{
                            errorDialog("Error",checkoutBinding.discountCodeEt.getText().toString()+" is wrong coupon code");
                            loadingDismiss();
                        }
                    }else{
                        // This local variable shadows the field. The first non-empty server error
                        // message wins, and the default text is kept when all are empty.
                        String message="This coupon is not applicable";
                        if(!json.isNull("errors")){
                            JSONObject errors=json.getJSONObject("errors");
                            Iterator<String> keys = errors.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                if (errors.getString(key).length() > 0) {
                                    message = errors.getString(key);
                                    break;
                                }
                            }
                        }

                        errorDialog("Error",message);
                        loadingDismiss();
                    }

                }else{
                    errorDialog("Error","This coupon is not applicable");
                    loadingDismiss();
                }
            }else{
                // Any non-200 reply is mapped to a message by its status code.
                onFailure(Constants.getReturnError(String.valueOf(responseCode)),true);
                loadingDismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(getString(R.string.error_msg),true);
            loadingDismiss();
        } catch (ParseException e) {
            onFailure(getString(R.string.error_msg),true);
            loadingDismiss();
        }
    }

    @Override
    public void onAddCardResponse(String responseBody) {
        Constants.pauseMicrosoftClarity();
        addCardWebView(responseBody);
    }

    /**
     * Rebuilds the card, gateway and payment lists, then remembers the selected method. The loop
     * has no break, so if several are selected, the last one wins. If none is selected, the
     * previous id and name are kept.
     */
    @Override
    public void onPaymentMethodsResponse(JSONObject responseBody) {
        initCardPayments();
        paymentsGateways();
        initPayment();

        for(PaymentData paymentData:Constants.paymentDataArrayList){
            if(paymentData.isSelected()){
                payment_id=paymentData.getSync_id();
                payment_name=paymentData.getPaymentName();
            }
        }
    }

    @Override
    public void onResponseCustomerViaEmailNumber(User user) {
        // This callback is posted to the UI thread because it rebuilds views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initCardPayments();
                paymentsGateways();
                initPayment();

                for(PaymentData paymentData:Constants.paymentDataArrayList){
                    if(paymentData.isSelected()){
                        payment_id=paymentData.getSync_id();
                        payment_name=paymentData.getPaymentName();
                    }
                }
            }
        });
    }

    @Override
    public void onTimeResponse(Date mobileDateTime,String currentTime,String mode) {
        this.currentMobileDateTime=mobileDateTime;
        this.currentTime=currentTime;
        if(mode.equals("slots")){
            checkoutPresenter.getDeliverySlots();
            loadingDismiss();
        }else if(mode.equals("order")){
            boolean isAvailable=false;
            String unavailable="";
            // Only the first selected day and its first selected slot are checked. If nothing is
            // selected, isAvailable stays false and the unavailable dialog is shown.
            for(ScheduleDeliveryData scheduleDeliveryData:Constants.scheduleDeliveryDataArrayList){
                if(scheduleDeliveryData.isSelected()){
                    if(!scheduleDeliveryData.getName().equals("Unavailable")){
                        for(DeliverySlotsData deliverySlotsData:scheduleDeliveryData.getDeliverySlotsDataArrayList()){
                            if(deliverySlotsData.isSelected()){
                                // A "time" slot is still bookable only while the current time is
                                // strictly before its start. Slots that are not time-based are
                                // always accepted.
                                if(deliverySlotsData.getDate_based().equals("time")){
                                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date date=new Date();
                                        // Round-tripping through the same pattern gives the same
                                        // second-level precision as the parsed slot times.
                                        date=dateFormat.parse(dateFormat.format(currentMobileDateTime));

                                        Date time_start=dateFormat.parse(deliverySlotsData.getTime_start());
                                        Date time_end=dateFormat.parse(deliverySlotsData.getTime_end());
                                        if(date.before(time_start)){
                                            isAvailable=true;
                                        }else{
                                            isAvailable=false;
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        // a slot time that cannot be parsed counts as available
                                        isAvailable=true;
                                    }
                                }else{
                                    isAvailable=true;
                                }
                                break;
                            }
                        }
                    }else{
                        unavailable="Unavailable";
                    }

                    break;
                }
            }

            if(isAvailable){
                checkoutPresenter.onRestApiCheckout(user,Constants.selectedAddress,orderNote,Constants.paymentDataArrayList);
            }else{
                // Delivery dates are reloaded only when the selected day was not itself marked
                // "Unavailable".
                if(!unavailable.equals("Unavailable")){
                    initDeliveryDate();
                }
                loadingDismiss();
                // A custom unavailable text, when set, replaces the default message.
                if(slot_unavailable_text.isEmpty()){
                    errorDialog("Slot Unavailable","The selected slot is unavailable. Please select another available slot to continue");
                }else{
                    errorDialog("Slot Unavailable",slot_unavailable_text);
                }
                // The slider is reset so the user can slide to order again after picking a new
                // slot.
                resetSlider();
            }
        }
    }

    @Override
    public void onCustomerTagVerificationResponse(String subTag,User user,JSONArray tagIds) {
        // The activity is checked because the fragment may already be detached when this callback
        // arrives.
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initCardPayments();
                    paymentsGateways();
                    initPayment();

                    for(PaymentData paymentData:Constants.paymentDataArrayList){
                        if(paymentData.isSelected()){
                            payment_id=paymentData.getSync_id();
                            payment_name=paymentData.getPaymentName();
                        }
                    }
                }
            });
        }
    }

}
