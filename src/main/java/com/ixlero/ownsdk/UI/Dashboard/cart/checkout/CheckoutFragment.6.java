package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ixlero.ownsdk.Data.Cart.DeliveryDateData;
import com.ixlero.ownsdk.Data.Cart.PaymentData;
import com.ixlero.ownsdk.Data.DeliverySlotsData;
import com.ixlero.ownsdk.Data.ScheduleDeliveryData;
import com.ixlero.ownsdk.Data.ShippingRate;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.cart.checkout.ScheduleDelivery.DeliverySlotsAdapter;
import com.ixlero.ownsdk.UI.Dashboard.cart.checkout.ScheduleDelivery.ScheduleDeliveryAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.FragmentCheckoutBinding;
import com.ixlero.ownsdk.views_customs.slidetounlock.ISlideListener;
import com.ixlero.ownsdk.views_customs.slidetounlock.SlideLayout;
import com.ixlero.ownsdk.views_customs.slidetounlock.renderers.ScaleRenderer;
import com.ixlero.ownsdk.views_customs.slidetounlock.sliders.HorizontalSlider;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout screen: lists shipping rates, payment methods, loyalty info and, when schedule_delivery
 * is "1", delivery days and slots, and places the order once the slide control completes.
 */
public class CheckoutFragment extends Fragment implements View.OnClickListener, PaymentAdapter.PaymentListener
        , DeliveryDateAdapter.DeliveryDateListener, ISlideListener, CheckoutMvpView,
        ShippingRatesAdapter.ShippingRateListener, ScheduleDeliveryAdapter.ScheduleDeliveryListener {

    FragmentCheckoutBinding checkoutBinding;
    PaymentAdapter paymentAdapter;
    CheckoutPresenter checkoutPresenter;
    SlideLayout slider;
    ShippingRate shippingRate;
    ShippingRatesAdapter shippingRatesAdapter;
    LoyaltyInfoAdapter loyaltyInfoAdapter;
    ArrayList<DeliverySlotsData> todaySlotsDataArrayList = new ArrayList<>();
    String orderNote = "";
    User user;
    boolean isAutoApply = false;
    JSONObject checkoutSetting =null;
    String checkout_button_style = "";
    String schedule_delivery = "0";

    /**
     * Captured once when the fragment is created; every "today", "tomorrow" and slot-cutoff check
     * compares against this value, not the clock at the time of the check.
     */
    Date currentMobileDateTime = new Date();

    /**
     * Always preselects the first shipping rate and clears every other one, so shippingRate and
     * Constants.shipping_name match the first entry. With an empty list, the rate list and its
     * label are hidden and shippingRate stays null.
     */
    private void initShippingRates() {
        if (Constants.shippingRateArrayList.size() > 0) {
            int index=0;
            for (ShippingRate rate : Constants.shippingRateArrayList) {
                if (index==0){
                    rate.setSelected(true);
                    shippingRate = rate;
                    Constants.shipping_name = rate.getShipping_name();
                } else {
                    rate.setSelected(false);
                }
                index++;
            }

            checkoutBinding.shippingRatesRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            shippingRatesAdapter = new ShippingRatesAdapter(getActivity(), checkoutSetting, Constants.shippingRateArrayList, this);
            checkoutBinding.shippingRatesRv.setAdapter(shippingRatesAdapter);
        } else {
            checkoutBinding.shippingRatesRv.setVisibility(View.GONE);
            checkoutBinding.shippingLabel.setVisibility(View.GONE);
        }
    }

    private void initLoyaltyInfoListRv() {
        checkoutBinding.loyaltyInfoListRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        loyaltyInfoAdapter = new LoyaltyInfoAdapter(getActivity(), Constants.loyaltyInfoDataArrayList);
        checkoutBinding.loyaltyInfoListRv.setAdapter(loyaltyInfoAdapter);
    }

    private void initPayment() {

        PaymentData paymentData = new PaymentData();
        paymentData.setPaymentId("1");
        paymentData.setPaymentName("Cash on Delivery");
        paymentData.setStatus("pending");
        paymentData.setSelected(true);

        PaymentData paymentData2 = new PaymentData();
        paymentData2.setPaymentId("2");
        paymentData2.setPaymentName("Card Machine on COD");
        paymentData2.setStatus("pending");

        PaymentData paymentData3 = new PaymentData();
        paymentData3.setPaymentId("3");
        paymentData3.setPaymentName("Credit/Debit Card");
        paymentData3.setStatus("paid");


        // The payment list is created empty when missing, so the adapter and the loop in
        // placeOrder never see null.
        if (Constants.paymentDataArrayList==null) {
            Constants.paymentDataArrayList = new ArrayList<>();
        }else {
            Constants.paymentDataArrayList.size();
        }

        checkoutBinding.paymentRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        paymentAdapter = new PaymentAdapter(getActivity(), checkoutSetting, Constants.paymentDataArrayList, this);
        checkoutBinding.paymentRv.setAdapter(paymentAdapter);
    }

    /**
     * Rebuilds the shared schedule and slot lists from scratch on each call, so days from an
     * earlier visit never pile up.
     */
    private void initDeliveryDate() {
        Constants.deliveryDateDataArrayList = null;
        Constants.deliveryDateDataArrayList = new ArrayList<>();

        Constants.scheduleDeliveryDataArrayList = new ArrayList<>();
        todaySlotsDataArrayList = new ArrayList<>();

        // Only the exact string "1" turns scheduling on; any other value hides the date and time
        // section.
        if (schedule_delivery.equals("1")){
            if (Constants.app_delivery_slots != null) {
                checkoutBinding.deliveryDateTimeTv.setVisibility(View.VISIBLE);
                checkoutBinding.dateTimeLl.setVisibility(View.VISIBLE);
                try {
                    boolean locationMatched = false;
                    int index = 0;
                    // index only counts keys passed over before a match and is not otherwise used
                    // in the search. The first key equal to the matched location id wins.
                    Iterator<String> key = Constants.app_delivery_slots.keys();
                    while (key.hasNext()) {
                        String k = key.next();
                        JSONObject dataObj = Constants.app_delivery_slots.getJSONObject(k);
                        // Constants.matchLocation must be non-null here; a null value would throw
                        // outside the JSONException handler.
                        if (Constants.matchLocation.getLocation_id().equals(k)) {
                            createSlots(index,k,dataObj);
                            locationMatched = true;
                            break;
                        }
                        index++;
                    }
                    // Fall back to the "default" slots when no location-specific slots exist
                    if (!locationMatched) {
                        int index1 = 0;
                        Iterator<String> key1 = Constants.app_delivery_slots.keys();
                        while (key1.hasNext()) {
                            String k1 = key1.next();
                            JSONObject dataObj = Constants.app_delivery_slots.getJSONObject(k1);
                            if (k1.equals("default")) {
                                createSlots(index1,k1,dataObj);
                                break;
                            }
                            index1++;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                checkoutBinding.deliveryDateTimeTv.setVisibility(View.GONE);
                checkoutBinding.dateTimeLl.setVisibility(View.GONE);
            }

            // Makes sure the first day is the selected one, then shows that day's slots. A later
            // selected day is cleared, because only the first entry is checked.
            if (Constants.scheduleDeliveryDataArrayList.size()>0) {
                if (!Constants.scheduleDeliveryDataArrayList.get(0).isSelected()) {
                    for (ScheduleDeliveryData data : Constants.scheduleDeliveryDataArrayList) {
                        data.setSelected(false);
                    }
                    Constants.scheduleDeliveryDataArrayList.get(0).setSelected(true);
                }
                todaySlotsDataArrayList = Constants.scheduleDeliveryDataArrayList.get(0).getDeliverySlotsDataArrayList();
            }

            checkoutBinding.scheduleDeliveryRv.setVisibility(View.VISIBLE);
            checkoutBinding.scheduleDeliveryRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            ScheduleDeliveryAdapter scheduleDeliveryAdapter = new ScheduleDeliveryAdapter(getActivity(), Constants.scheduleDeliveryDataArrayList, this);
            checkoutBinding.scheduleDeliveryRv.setAdapter(scheduleDeliveryAdapter);

            // The first slot of the first day is always selected by default.
            if (todaySlotsDataArrayList.size() > 0) {

                for (DeliverySlotsData data : todaySlotsDataArrayList) {
                    data.setSelected(false);
                }
                todaySlotsDataArrayList.get(0).setSelected(true);

            }
            checkoutBinding.deliverySlotsRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            // The slot callback is empty. Slot choice lives only in each DeliverySlotsData's
            // selected flag, which the adapter is expected to update.
            DeliverySlotsAdapter deliverySlotsAdapter = new DeliverySlotsAdapter(getActivity(), todaySlotsDataArrayList, new DeliverySlotsAdapter.DeliverySlotsListener() {
                @Override
                public void onDeliverySlot(ArrayList<DeliverySlotsData> deliverySlotsDataArrayList, DeliverySlotsData selectedSlotsData, int position) {
                }

            });
            checkoutBinding.deliverySlotsRv.setAdapter(deliverySlotsAdapter);

        } else {
            checkoutBinding.deliveryDateTimeTv.setVisibility(View.GONE);
            checkoutBinding.dateTimeLl.setVisibility(View.GONE);
        }

    }

    /**
     * Uses the location's own days when one key equals today's "yyyy-MM-dd" date. Otherwise the
     * whole "default" object is used, even if the location has later days. With no "default" key,
     * an empty object is used and no days are added.
     */
    private void createSlots(int index,String key, JSONObject dataObj) {
        try {
            boolean isDateMatched = false;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentMobileDateTime);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String strDateFormat = dateFormat.format(calendar.getTime());
            // Formatting to "yyyy-MM-dd" and parsing back drops the time of day, so presentDate is
            // local midnight and can be compared with equals() against parsed day keys.
            Date presentDate = dateFormat.parse(strDateFormat);
            List<String> slotsDateList = new ArrayList<>();
            Iterator<String> daysKey = dataObj.keys();
            while (daysKey.hasNext()) {
                String kDays = daysKey.next();
                slotsDateList.add(kDays);
            }

            if (slotsDateList.contains(dateFormat.format(presentDate))) {
                isDateMatched = true;
            }
            if (isDateMatched) {
                addingSlotsArray(dataObj.keys(), dataObj);
            } else {
                Iterator<String> daysKey2 = Constants.app_delivery_slots.keys();
                JSONObject dataObject2 = new JSONObject();
                while (daysKey2.hasNext()) {
                    String keyDays = daysKey2.next();
                    if (keyDays.equals("default")) {
                        dataObject2 = Constants.app_delivery_slots.getJSONObject(keyDays);
                        break;
                    }
                }
                addingSlotsArray(dataObject2.keys(), dataObject2);
            }

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each day key (a "yyyy-MM-dd" string) into a ScheduleDeliveryData named "Today",
     * "Tomorrow" or the English weekday, e.g. a key two days ahead becomes "Friday" with date "Mar
     * 15". A key that cannot be parsed throws ParseException and ends the whole build.
     */
    public void addingSlotsArray( Iterator<String> daysKey, JSONObject dataObj) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentMobileDateTime);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String strDateFormat = dateFormat.format(calendar.getTime());
            Date presentDate = dateFormat.parse(strDateFormat);

            int index2 = 0;
            while (daysKey.hasNext()) {
                String keyDays = daysKey.next();
                ScheduleDeliveryData scheduleDeliveryData = new ScheduleDeliveryData();
                Date requiredDate = dateFormat.parse(keyDays);

                if (requiredDate.equals(presentDate)) {
                    scheduleDeliveryData = new ScheduleDeliveryData();
                    scheduleDeliveryData.setName("Today");
                    SimpleDateFormat monthFormat = new SimpleDateFormat("MMM dd");
                    String month_name = monthFormat.format(requiredDate.getTime());
                    scheduleDeliveryData.setSelected(true);
                    scheduleDeliveryData.setDeliveryDate(dateFormat.format(requiredDate.getTime()));
                    scheduleDeliveryData.setDate(month_name);
                } else {
                    // Tomorrow is also truncated to midnight so equals() matches a parsed key.
                    // Calendar.add handles month and year rollover.
                    Calendar calendarForTomorrow = Calendar.getInstance();
                    calendarForTomorrow.setTime(currentMobileDateTime);
                    calendarForTomorrow.add(Calendar.DATE, 1);
                    Date tomorrowDate = dateFormat.parse(dateFormat.format(calendarForTomorrow.getTime()));
                    if (requiredDate.equals(tomorrowDate)) {
                        scheduleDeliveryData = new ScheduleDeliveryData();
                        scheduleDeliveryData.setName("Tomorrow");
                        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM dd");
                        String month_name = monthFormat.format(calendarForTomorrow.getTime());
                        scheduleDeliveryData.setDeliveryDate(dateFormat.format(calendarForTomorrow.getTime()));
                        scheduleDeliveryData.setDate(month_name);
                    } else {
                        scheduleDeliveryData = new ScheduleDeliveryData();
                        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM dd");
                        String month_name = monthFormat.format(requiredDate.getTime());
                        scheduleDeliveryData.setDeliveryDate(dateFormat.format(requiredDate.getTime()));
                        scheduleDeliveryData.setDate(month_name);
                        String day_name = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(requiredDate.getTime());
                        scheduleDeliveryData.setName(day_name);
                    }
                }

                scheduleDeliveryData.deliverySlotsDataArrayList = new ArrayList<>();
                // Days whose value is not a JSON array are skipped entirely and never added to the
                // list.
                if (dataObj.get(keyDays) instanceof JSONArray) {
                    JSONArray dataObjArray = dataObj.getJSONArray(keyDays);
                    // Past days get no slots, so they are added as "Unavailable".
                    if (!requiredDate.before(presentDate)) {

                        if (requiredDate.after(presentDate) || requiredDate.equals(presentDate)) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                            for (int index3 = 0; index3 < dataObjArray.length(); index3++) {

                                String slot_basedStr = dataObjArray.getJSONObject(index3).getString("slot_based");

                                // Timed slots need "time_start" and "time_end" as full "yyyy-MM-dd
                                // HH:mm:ss" values. They are dropped only on the first key (index2
                                // == 0) when the start is not after the captured time, which
                                // assumes the first key is today. If a time cannot be parsed,
                                // timeFormat stays true and the slot is kept.
                                if (slot_basedStr.equals("time")) {

                                    boolean timeFormat = true;
                                    DeliverySlotsData deliverySlotsData = new DeliverySlotsData();
                                    // The slot id is its position in the day's JSON array, so ids
                                    // stay unique only within one day.
                                    deliverySlotsData.setId(String.valueOf(index3));
                                    deliverySlotsData.setDate_based(slot_basedStr);
                                    deliverySlotsData.setSlot_label(dataObjArray.getJSONObject(index3).getString("label"));
                                    deliverySlotsData.setTime_start(dataObjArray.getJSONObject(index3).getString("time_start"));
                                    deliverySlotsData.setTime_end(dataObjArray.getJSONObject(index3).getString("time_end"));
                                    try {
                                        Date currentDateTime = new Date();
                                        String currentStr = format.format(currentMobileDateTime);
                                        currentDateTime = format.parse(currentStr);
                                        String start_dateTimeStr = deliverySlotsData.getTime_start();
                                        Date start_dateTime = format.parse(start_dateTimeStr);
                                        String end_dateTimeStr = deliverySlotsData.getTime_end();
                                        Date end_dateTime = format.parse(end_dateTimeStr);

                                        timeFormat = currentDateTime.before(start_dateTime);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    if (index2 == 0) {
                                        if (timeFormat) {
                                            scheduleDeliveryData.getDeliverySlotsDataArrayList().add(deliverySlotsData);
                                        }
                                    } else {
                                        scheduleDeliveryData.getDeliverySlotsDataArrayList().add(deliverySlotsData);
                                    }
                                } else {
                                    DeliverySlotsData deliverySlotsData = new DeliverySlotsData();
                                    deliverySlotsData.setId(String.valueOf(index3));
                                    deliverySlotsData.setDate_based(slot_basedStr);
                                    deliverySlotsData.setSlot_label(dataObjArray.getJSONObject(index3).getString("label"));
                                    deliverySlotsData.setTime_start(dataObjArray.getJSONObject(index3).getString("time_start"));
                                    deliverySlotsData.setTime_end(dataObjArray.getJSONObject(index3).getString("time_end"));
                                    scheduleDeliveryData.getDeliverySlotsDataArrayList().add(deliverySlotsData);
                                }
                            }
                        }
                    }
                    // Days with no usable slots are still listed but named "Unavailable".
                    // Otherwise the first slot is selected by default.
                    if (scheduleDeliveryData.getDeliverySlotsDataArrayList().size() > 0) {

                        for (DeliverySlotsData data : scheduleDeliveryData.getDeliverySlotsDataArrayList()) {
                            data.setSelected(false);
                        }
                        scheduleDeliveryData.getDeliverySlotsDataArrayList().get(0).setSelected(true);
                        scheduleDeliveryData.setDate_based("");
                    } else {
                        scheduleDeliveryData.setName("Unavailable");
                    }
                    Constants.scheduleDeliveryDataArrayList.add(scheduleDeliveryData);
                }
                index2++;
            }

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored coupon is applied as a user code. Without one, the automatic coupon is requested.
     * Both paths set isAutoApply and show the loading dialog first.
     */
    private void extras() {

        if (!Constants.preCouponValue.isEmpty()) {
            checkoutBinding.discountCodeEt.setText(Constants.preCouponValue);
            showLoadingDialog();
            isAutoApply = true;
            checkAppDiscounts("userCode", checkoutBinding.discountCodeEt.getText().toString());
        } else {
            showLoadingDialog();
            isAutoApply = true;
            checkAppDiscounts("autoCoupon", "");
        }
    }

    /**
     * Both colours must be strings Color.parseColor accepts, or it throws
     * IllegalArgumentException. The swipe views and their static copies are styled the same way.
     */
    private void sliderBackgroundColor(String primaryColor, String primary_text_color) {

        checkoutBinding.parentView.setBackgroundColor(Color.parseColor(primaryColor));
        checkoutBinding.StaticParentView.setBackgroundColor(Color.parseColor(primaryColor));

        if (getActivity() != null) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor(primary_text_color));
            shape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));

            // Square corner style overrides the 25sdp radius that was set just before.
            if (Constants.app_corners_style.equals("square")) {
                shape.setCornerRadius(0);
            }
            checkoutBinding.alphaView.setBackground(shape);


            GradientDrawable shape2 = new GradientDrawable();
            shape2.setColor(Color.parseColor(primary_text_color));
            shape2.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));

            if (Constants.app_corners_style.equals("square")) {
                shape2.setCornerRadius(0);
            }
            checkoutBinding.StaticalphaView.setBackground(shape2);
        }

    }

    @Override
    public void onSlideDone(SlideLayout statusSeekBar, boolean isDone) {
        if (isDone) {
            slider = statusSeekBar;
            placeOrder();
        }
    }

    /**
     * Reconfigures both swipe sliders and, in "drag" style, both drag sliders, so a failed or
     * rejected order can be tried again. The swipe threshold is 95% of the track and the drag
     * threshold is 80%.
     */
    public void resetSlider() {
        if (slider != null)
            slider.reset();

        checkoutBinding.slide2.setRenderer(new ScaleRenderer());
        checkoutBinding.slide2.setSlider(new HorizontalSlider());
        checkoutBinding.slide2.setChildId(R.id.slide_child);
        checkoutBinding.slide2.setThreshold(.95f);
        checkoutBinding.slide2.setStyle("swipe");

        checkoutBinding.Staticslide2.setRenderer(new ScaleRenderer());
        checkoutBinding.Staticslide2.setSlider(new HorizontalSlider());
        checkoutBinding.Staticslide2.setChildId(R.id.Staticslide_child);
        checkoutBinding.Staticslide2.setThreshold(.95f);
        checkoutBinding.Staticslide2.setStyle("swipe");

        //Drag Slider
        if (checkout_button_style.equals("drag")) {
            checkoutBinding.dragSlider.setRenderer(new ScaleRenderer());
            checkoutBinding.dragSlider.setSlider(new HorizontalSlider());
            checkoutBinding.dragSlider.setChildId(R.id.slideDragChild);
            checkoutBinding.dragSlider.setThreshold(.8f);
            checkoutBinding.dragSlider.setVisibility(View.INVISIBLE);
            checkoutBinding.view2.setBackgroundResource(0);
            checkoutBinding.StaticView2.setBackgroundResource(0);
            checkoutBinding.animView.setVisibility(View.VISIBLE);
            checkoutBinding.StaticAnimView.setVisibility(View.VISIBLE);

            checkoutBinding.StaticDragSlider.setRenderer(new ScaleRenderer());
            checkoutBinding.StaticDragSlider.setSlider(new HorizontalSlider());
            checkoutBinding.StaticDragSlider.setChildId(R.id.StaticslideDragChild);
            checkoutBinding.StaticDragSlider.setThreshold(.8f);
            checkoutBinding.StaticDragSlider.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * The loading dialog is shown before validation, so every failure path must dismiss it, as the
     * else branch at the end does.
     */
    public void placeOrder() {
        showLoadingDialog();
        orderNote = checkoutBinding.orderNoteText.getText().toString();

        String deliverySlotStr = "";
        // Only the first selected delivery option is used. Id "3" adds its date, e.g. "Delivery on
        // Date (2024-05-01)". The result is added to the order note after " - ".
        for (DeliveryDateData deliveryDateData : Constants.getDeliveryDateDataArrayList()) {
            if (deliveryDateData.isSelected()) {
                if (deliveryDateData.getId().equals("3")) {
                    deliverySlotStr = "Delivery on Date" + " (" + deliveryDateData.getDate() + ")";
                } else {
                    deliverySlotStr = deliveryDateData.getName();
                }
                break;
            }
        }

        if (orderNote.isEmpty()) {
            orderNote = deliverySlotStr;
        } else {
            orderNote = orderNote + " - " + deliverySlotStr;
        }

        boolean paymentGatewaysValid = true;
        String errStr = "";
        boolean paySelected = false;
        // The placeholder is used when nothing is selected. getType() on it must return non-null,
        // or the card check throws before the "select payment" error is reached.
        PaymentData selPaymentData = new PaymentData();
        for (PaymentData paymentData : Constants.paymentDataArrayList) {
            if (paymentData.isSelected()) {
                paySelected = true;
                selPaymentData = paymentData;
                break;
            }
        }

        // The card limit applies only when usage_interval is not 0 and max_usage is not -1 (-1
        // means no limit). Usage equal to the maximum still passes.
        if (selPaymentData.getType().equals("card")) {
            if (selPaymentData.getUsage_interval() != 0 && selPaymentData.getMax_usage() != -1
                    && selPaymentData.getUsage_count() > selPaymentData.getMax_usage()) {
                errStr = "Payment card exceeds the limit. Please select another payment method to place order";
                paymentGatewaysValid = false;
            }
        }

        // Checked after the card limit, so the missing-payment message takes priority.
        if (!paySelected) {
            errStr = "Please select payment method to place order";
            paymentGatewaysValid = false;
        }

        if (paymentGatewaysValid) {
            // With scheduling on, the server time is fetched first ("order"), and the order is
            // expected to continue from that response. Otherwise the checkout call is made
            // directly.
            if (schedule_delivery.equals("1")){
                checkoutPresenter.getCurrentTimeApi("order");
            } else {
                checkoutPresenter.onRestApiCheckout(user, Constants.selectedAddress, orderNote, Constants.paymentDataArrayList);
            }
        } else {
            loadingDismiss();
            errorDialog("Error", errStr);
            resetSlider();
        }


    }


}
