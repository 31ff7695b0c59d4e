package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;
import android.animation.LayoutTransition;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Data.Cart.BillingData;
import com.ixlero.ownsdk.Data.Cart.PaymentData;
import com.ixlero.ownsdk.Data.ShippingRate;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.cart.checkout.ScheduleDelivery.ScheduleDeliveryAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentCheckoutBinding;
import com.ixlero.ownsdk.views_customs.slidetounlock.ISlideListener;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout screen that builds the payment method list from shared state in Constants, shows the
 * loyalty block and styles the drag-to-place-order slider, which exists twice: once in the
 * scrolling content and once in the static view.
 */
public class CheckoutFragment extends Fragment implements View.OnClickListener, PaymentAdapter.PaymentListener, DeliveryDateAdapter.DeliveryDateListener, ISlideListener, CheckoutMvpView, ShippingRatesAdapter.ShippingRateListener, ScheduleDeliveryAdapter.ScheduleDeliveryListener {

    FragmentCheckoutBinding checkoutBinding;
    ShippingRate shippingRate;
    User user;

    String checkout_button_style = "";
    String dragBorderColor = "#000000";
    String dragIcon = "";

    /**
     * Toggles the loyalty block between the new-member message and the redeem form. Each branch
     * sets every view, so the result does not depend on the previous state.
     */
    private void checkNewLoyaltyCustomer() {

        if (Constants.isLoyaltyCustomerNew) {

            checkoutBinding.loyaltyLabelTv.setVisibility(View.GONE);
            checkoutBinding.loyaltyTextTv.setVisibility(View.GONE);
            checkoutBinding.loyaltyLayout.setVisibility(View.GONE);
            checkoutBinding.noRedeemTextTv.setText("You have been successfully registered for our loyalty program! Earn rewards with every order you place");
            checkoutBinding.noRedeemTextTv.setVisibility(View.VISIBLE);
            checkoutBinding.redeemNumberEt.setVisibility(View.GONE);
            checkoutBinding.redeemApplyTv.setVisibility(View.GONE);
            checkoutBinding.loyaltyInfoListRv.setVisibility(View.GONE);
            checkoutBinding.rewardLabelTv.setVisibility(View.VISIBLE);
            checkoutBinding.rewardsTextTv.setVisibility(View.GONE);
            checkoutBinding.loyaltyInfoLayout.setVisibility(View.VISIBLE);

        } else {

            checkoutBinding.loyaltyLabelTv.setVisibility(View.VISIBLE);
            checkoutBinding.loyaltyTextTv.setVisibility(View.VISIBLE);
            checkoutBinding.loyaltyLayout.setVisibility(View.VISIBLE);
            checkoutBinding.noRedeemTextTv.setText("You have 0 rewards to redeem");
            checkoutBinding.noRedeemTextTv.setVisibility(View.GONE);
            checkoutBinding.loyaltyInfoListRv.setVisibility(View.VISIBLE);
            checkoutBinding.redeemNumberEt.setVisibility(View.VISIBLE);
            checkoutBinding.redeemApplyTv.setVisibility(View.VISIBLE);
            checkoutBinding.rewardLabelTv.setVisibility(View.GONE);
            checkoutBinding.rewardsTextTv.setVisibility(View.GONE);
            checkoutBinding.loyaltyInfoLayout.setVisibility(View.GONE);

        }

    }

    /**
     * Shows the static slider once the content has been scrolled halfway. The percentage is
     * scrollY over the scrollable range. With a 3000 px child bottom and a 1000 px view the range
     * is 2000, so a scrollY of 1000 gives 50. When the content fits the view, the range is 0 and
     * the division gives NaN or infinity, not an exception.
     */
    private void adjustPlaceOrderSlider() {
        double offset = (double) (checkoutBinding.checkoutNestedScrollView.getChildAt(0).getBottom() - checkoutBinding.checkoutNestedScrollView.getHeight());
        double verticalOffset = (double) checkoutBinding.checkoutNestedScrollView.getScrollY();
        double aOpaque = (verticalOffset / offset) * 100;
        Log.e("scrollview", "scroll Percent Y: " + (int) aOpaque);

        // Nothing here hides the static slider again when scrolling back up.
        if (aOpaque >= 50) {

            checkoutBinding.StaticParentView.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Resets Constants.paymentDataArrayList, so it must run before paymentsGateways, which appends
     * to it. Saved cards are copied only when the SafePay flag is on.
     */
    public void initCardPayments() {

        Constants.paymentDataArrayList = new ArrayList<>();
        final User currentUser = UserHelper.getCurrentUser();

        if (Constants.isSafePayEnabled) {
            checkoutBinding.addCardCl.setVisibility(View.VISIBLE);

            // With saved cards the row invites adding another card; with none it shows the generic
            // card entry with its icon untinted.
            if (currentUser.getPaymentCardDataArrayList().size() > 0) {
                checkoutBinding.deliveryItemTv.setText("Add new Card");
                checkoutBinding.iconView.setImageResource(R.drawable.forward_screen);
                checkoutBinding.iconView.setColorFilter(getActivity().getResources().getColor(R.color.black));

                // Each saved card is copied field by field into a new PaymentData, so later
                // changes to selection or primary state touch the copies only. Fields not listed
                // here, such as the selected flag, start at their defaults.
                for (PaymentData paymentData : currentUser.getPaymentCardDataArrayList()) {

                    PaymentData paymentDataItem = new PaymentData();
                    paymentDataItem.setPaymentName(paymentData.getPaymentName());
                    paymentDataItem.setType(paymentData.getType());
                    paymentDataItem.setStatus(paymentData.getStatus());
                    paymentDataItem.setContent(paymentData.getContent());
                    paymentDataItem.setImage(paymentData.getImage());
                    paymentDataItem.setToken(paymentData.getToken());
                    paymentDataItem.setKind(paymentData.getKind());
                    paymentDataItem.setScheme(paymentData.getScheme());
                    paymentDataItem.setMax_usage(paymentData.getMax_usage());
                    paymentDataItem.setUsage_count(paymentData.getUsage_count());
                    paymentDataItem.setUsage_interval(paymentData.getUsage_interval());
                    paymentDataItem.setIs_deleted(paymentData.isIs_deleted());
                    paymentDataItem.setLast_four(paymentData.getLast_four());
                    paymentDataItem.setExpiry_month(paymentData.getExpiry_month());
                    paymentDataItem.setExpiry_year(paymentData.getExpiry_year());
                    paymentDataItem.setExpires_at(paymentData.getExpires_at());
                    paymentDataItem.setCybersource_token(paymentData.getCybersource_token());
                    paymentDataItem.setCustomer_payment_method(paymentData.getCustomer_payment_method());
                    paymentDataItem.setBin(paymentData.getBin());

                    Constants.paymentDataArrayList.add(paymentDataItem);

                }

            } else {

                checkoutBinding.deliveryItemTv.setText("Credit/Debit Card");
                checkoutBinding.iconView.setImageResource(R.drawable.card_icon);
                checkoutBinding.iconView.setColorFilter(Color.TRANSPARENT);

            }

        } else {
            checkoutBinding.addCardCl.setVisibility(View.GONE);
        }

    }

    /**
     * Appends the visible configured gateways to Constants.paymentDataArrayList, after any saved
     * cards added by initCardPayments, then picks the selected and primary entries. Each gateway's
     * id is its index in payment_gateways, counting hidden ones too. So ids can skip numbers:
     * gateways 0 and 2 visible give ids "0" and "2".
     */
    public void paymentsGateways() {

        // The first gateway with a missing key or a wrong type stops the whole loop through the
        // catch below. Gateways after it are never added, while those already added stay in the
        // list.
        for (int i = 0; i < Constants.payment_gateways.length(); i++) {
            try {

                final JSONObject jsonObject = Constants.payment_gateways.getJSONObject(i);

                if (jsonObject.getBoolean("visibility")) {

                    PaymentData paymentData = new PaymentData();
                    paymentData.setPaymentId(String.valueOf(i));

                    // This pre-selection never survives: the pass after the loop clears selected
                    // on every entry and chooses again.
                    if (i == 0) {
                        paymentData.setSelected(true);
                    }

                    paymentData.setPaymentName(jsonObject.getString("name"));
                    paymentData.setContent(jsonObject.getString("content"));

                    if (!jsonObject.isNull("sync_id")) {
                        paymentData.setSync_id(jsonObject.getString("sync_id"));
                        paymentData.setHosted_gateway_identifier(paymentData.getSync_id());
                    }

                    if (!jsonObject.isNull("icon")) {

                        paymentData.setIcon(jsonObject.getString("icon"));

                        if (!paymentData.getIcon().isEmpty()) {

                            String finalString = paymentData.getIcon();

                            if (!paymentData.getIcon().contains("https:")) {
                                finalString = "https:" + paymentData.getIcon();
                            }

                            paymentData.setIcon(finalString);

                            if (!jsonObject.isNull("icon_resolution") && !jsonObject.getString("icon_resolution").isEmpty()) {
                                // "original" and "default" keep the icon URL unchanged; any other
                                // resolution is passed to Constants.updateImageSize.
                                if (!jsonObject.getString("icon_resolution").equals("original") && !jsonObject.getString("icon_resolution").equals("default") && !paymentData.getIcon().isEmpty()) {
                                    paymentData.setIcon(Constants.updateImageSize(paymentData.getIcon(), jsonObject.getString("icon_resolution")));
                                }
                            }

                        }

                    }

                    paymentData.setHosted_gateway_url(ShopifyClient.payment_url);

                    // Status defaults to "pending" and becomes "paid" only for
                    // hosted_payment_gateway; any other block_type, or none, stays "pending".
                    paymentData.setStatus("pending");
                    if (!jsonObject.isNull("block_type")) {
                        if (jsonObject.getString("block_type").equals("manual_payment_gateway")) {
                            paymentData.setStatus("pending");
                        } else if (jsonObject.getString("block_type").equals("hosted_payment_gateway")) {
                            paymentData.setStatus("paid");
                        }
                    }

                    if (!jsonObject.isNull("conditions")) {

                        if (!jsonObject.isNull("conditions")) {

                            // Rule for conditions: "0" always adds the gateway; "1" checks
                            // based_on. When the condition matches, the gateway is left out,
                            // unless display_type is "1". In that case it is added, marked
                            // matchCondition, with disabled_content as its text. A non-match adds
                            // it normally. Any other condition value, or an unknown based_on, adds
                            // nothing. These getString calls throw when a key is absent, which
                            // ends the loop through the catch.
                            JSONObject jsonObject1 = jsonObject.getJSONObject("conditions");
                            String condition = jsonObject1.getString("condition");
                            String displayType = jsonObject1.getString("display_type");
                            String based_on = jsonObject1.getString("based_on");
                            String disableContent = jsonObject1.getString("disabled_content");

                            String tag = jsonObject1.getString("tag");
                            String amount = "";

                            if (!jsonObject1.isNull("amount")) {
                                amount = jsonObject1.getString("amount");
                            }
                            String amount_based_on = "";

                            if (!jsonObject1.isNull("amount_based_on")) {
                                amount_based_on = jsonObject1.getString("amount_based_on");
                            }

                            JSONArray countries = new JSONArray();

                            if (!jsonObject1.isNull("countries")) {
                                countries = jsonObject1.getJSONArray("countries");
                            }

                            JSONArray shipping_rates = new JSONArray();

                            if (!jsonObject1.isNull("shipping_rates")) {
                                shipping_rates = jsonObject1.getJSONArray("shipping_rates");
                            }

                            if (condition.equals("0")) {
                                Constants.paymentDataArrayList.add(paymentData);
                            } else if (condition.equals("1")) {

                                if (based_on.equals("tag")) {

                                    if (!tag.isEmpty()) {

                                        // A logged-in user is checked against the tags stored on
                                        // the current user; other users are looked up in
                                        // Constants.customers by email or phone.
                                        if (UserHelper.getCurrentUser().getLogin().equals("true")) {

                                            boolean show = true;

                                            // Exact, case-sensitive match here, unlike the
                                            // trimmed, case-insensitive match used on customer
                                            // records below.
                                            for (String t : UserHelper.getCurrentUser().getCustomerTagsDataArrayList()) {

                                                if (t.equals(tag)) {

                                                    show = false;

                                                    if (displayType.equals("1")) {

                                                        paymentData.setMatchCondition(true);
                                                        paymentData.setContent(disableContent);
                                                        Constants.paymentDataArrayList.add(paymentData);

                                                    }

                                                    break;

                                                }

                                            }

                                            if (show) {

                                                Constants.paymentDataArrayList.add(paymentData);

                                            }

                                        } else {

                                            if (Constants.customers != null && Constants.customers.length() > 0) {

                                                boolean flag = true;

                                                for (int customerIndex = 0; customerIndex < Constants.customers.length(); customerIndex++) {

                                                    final JSONObject dataObject1 = Constants.customers.getJSONObject(customerIndex);
                                                    final JSONObject nodeObject1 = dataObject1.getJSONObject("node");

                                                    String email = "";

                                                    if (!nodeObject1.isNull("email")) {
                                                        email = nodeObject1.getString("email");
                                                    }

                                                    String phone = "";

                                                    if (!nodeObject1.isNull("phone")) {
                                                        phone = nodeObject1.getString("phone");
                                                    }

                                                    // The plus sign is stripped from the stored phone
                                                    // before comparing, so "+15550100" compares as
                                                    // "15550100".
                                                    phone = phone.replace("+", "");

                                                    // The first customer matching on email or phone
                                                    // decides, and the loop breaks, so later records
                                                    // with the same contact are ignored.
                                                    if (user.getEmail().equals(email) || user.getPhone_number().equalsIgnoreCase(phone)) {

                                                        JSONArray tagsArray = new JSONArray();

                                                        if (!nodeObject1.isNull("tags")) {
                                                            tagsArray = nodeObject1.getJSONArray("tags");
                                                        }

                                                        boolean show = true;

                                                        for (int tagIndex = 0; tagIndex < tagsArray.length(); tagIndex++) {

                                                            String t = tagsArray.getString(tagIndex);

                                                            if (t.trim().equalsIgnoreCase(tag)) {

                                                                show = false;

                                                                if (displayType.equals("1")) {

                                                                    paymentData.setMatchCondition(true);
                                                                    paymentData.setContent(disableContent);
                                                                    Constants.paymentDataArrayList.add(paymentData);

                                                                }

                                                                break;

                                                            }

                                                        }

                                                        if (show) {

                                                            Constants.paymentDataArrayList.add(paymentData);

                                                        }

                                                        break;

                                                    }


                                                    // Reached the last customer without a match

                                                    if (customerIndex == (Constants.customers.length() - 1)) {

                                                        flag = false;

                                                    }

                                                }

                                                // No customer matched the current user

                                                if (!flag) {

                                                    Constants.paymentDataArrayList.add(paymentData);

                                                }

                                            } else {

                                                Constants.paymentDataArrayList.add(paymentData);

                                            }

                                        }

                                    } else {
                                        Constants.paymentDataArrayList.add(paymentData);
                                    }

                                } else if (based_on.equals("amount")) {

                                    // When amount_based_on is empty, or no billing row of the
                                    // chosen type exists, amountFloat stays 0. The gateway is then
                                    // treated as below the threshold, unless the threshold is 0 or
                                    // negative.
                                    float amountFloat = 0;

                                    if (!amount.isEmpty()) {

                                        if (!amount_based_on.isEmpty()) {


                                            for (BillingData billingData : Constants.billingDataArrayList) {

                                                // "0" compares against the subTotal billing row and
                                                // "1" against netPayable; the row's label must parse
                                                // as a float, or parseFloat throws
                                                // NumberFormatException, which the JSONException
                                                // catch does not handle.
                                                if (amount_based_on.equals("0")) {

                                                    if (billingData.getBilling_type().equals("subTotal")) {

                                                        amountFloat = Float.parseFloat(billingData.getBilling_label());
                                                        break;

                                                    }

                                                } else if (amount_based_on.equals("1")) {

                                                    if (billingData.getBilling_type().equals("netPayable")) {

                                                        amountFloat = Float.parseFloat(billingData.getBilling_label());
                                                        break;

                                                    }

                                                }

                                            }

                                        }


                                        // The threshold is inclusive: with amount "100" and a
                                        // subtotal of 100.0 the condition matches.
                                        if (amountFloat >= Float.parseFloat(amount)) {

                                            if (displayType.equals("1")) {

                                                paymentData.setMatchCondition(true);
                                                paymentData.setContent(disableContent);
                                                Constants.paymentDataArrayList.add(paymentData);

                                            }

                                        } else {
                                            Constants.paymentDataArrayList.add(paymentData);
                                        }

                                    } else {
                                        Constants.paymentDataArrayList.add(paymentData);
                                    }

                                } else if (based_on.equals("country")) {

                                    if (countries.length() > 0) {

                                        boolean flag = true;

                                        for (int countryIndex = 0; countryIndex < countries.length(); countryIndex++) {

                                            String country_sync_id = countries.getString(countryIndex);

                                            // Only the first order address is compared; an empty
                                            // address list makes get(0) throw.
                                            if (country_sync_id.equals(user.getOrderAddressDataArrayList().get(0).getCountry_id())) {

                                                flag = false;

                                                if (displayType.equals("1")) {

                                                    paymentData.setMatchCondition(true);
                                                    paymentData.setContent(disableContent);
                                                    Constants.paymentDataArrayList.add(paymentData);

                                                }

                                                break;

                                            }

                                        }

                                        if (flag) {

                                            Constants.paymentDataArrayList.add(paymentData);

                                        }

                                    } else {

                                        Constants.paymentDataArrayList.add(paymentData);

                                    }

                                } else if (based_on.equals("shipping_method")) {

                                    if (shipping_rates.length() > 0) {

                                        boolean flag = true;

                                        for (int rateIndex = 0; rateIndex < shipping_rates.length(); rateIndex++) {

                                            String id = shipping_rates.getString(rateIndex);

                                            // Compares against the selected shippingRate, which
                                            // must be set before this runs.
                                            if (id.equals(shippingRate.getId())) {

                                                flag = false;

                                                if (displayType.equals("1")) {

                                                    paymentData.setMatchCondition(true);
                                                    paymentData.setContent(disableContent);
                                                    Constants.paymentDataArrayList.add(paymentData);

                                                }

                                                break;

                                            }

                                        }

                                        if (flag) {

                                            Constants.paymentDataArrayList.add(paymentData);

                                        }

                                    } else {

                                        Constants.paymentDataArrayList.add(paymentData);

                                    }

                                }

                            }

                        }

                    } else {

                        Constants.paymentDataArrayList.add(paymentData);

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }

        }

        // index counts every entry, so only a card in the first list position becomes primary; a
        // card at any later position is never primary.
        int index = 0;

        for (PaymentData paymentData : Constants.paymentDataArrayList) {

            paymentData.setSelected(false);

            if (paymentData.getType().equals("card")) {
                if (index == 0) {
                    paymentData.setPrimary(true);
                } else {
                    paymentData.setPrimary(false);
                }
            } else {
                paymentData.setPrimary(false);
            }

            index++;

        }

        // The first entry not marked matchCondition becomes the only selected one. If every entry
        // is disabled, nothing is selected.
        for (PaymentData paymentData : Constants.paymentDataArrayList) {

            if (!paymentData.isMatchCondition()) {
                paymentData.setSelected(true);
                break;
            }

        }

    }

    /**
     * Applies the same square size to both slider thumbs' containers so they stay in step. Each
     * container needs a LayoutTransition, or getLayoutTransition returns null and enabling
     * CHANGING throws.
     */
    private void slideChangesEffect(final int value) {

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) checkoutBinding.view2.getLayoutParams();
        layoutParams.height = value;
        layoutParams.width = value;
        checkoutBinding.view2.setLayoutParams(layoutParams);
        checkoutBinding.view2.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        checkoutBinding.view2.requestLayout();

        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) checkoutBinding.StaticView2.getLayoutParams();
        layoutParams2.height = value;
        layoutParams2.width = value;
        checkoutBinding.StaticView2.setLayoutParams(layoutParams2);
        checkoutBinding.StaticView2.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        checkoutBinding.StaticView2.requestLayout();
    }

    /**
     * Resets both sliders after a drag, but only for the "drag" button style. Each step runs on
     * both the scrolling and the static copy.
     */
    public void dragFinishedClearView() {

        if (checkout_button_style.equals("drag")) {

            checkoutBinding.view2.setBackgroundResource(R.drawable.theme_border);
            checkoutBinding.StaticView2.setBackgroundResource(R.drawable.theme_border);
            checkoutBinding.animView.setVisibility(View.INVISIBLE);
            checkoutBinding.StaticAnimView.setVisibility(View.INVISIBLE);
            checkoutBinding.slideDragChild.setBackgroundResource(R.drawable.launcher_icon);
            checkoutBinding.StaticslideDragChild.setBackgroundResource(R.drawable.launcher_icon);

            // The custom drag icon replaces the launcher image set just above, and is loaded into
            // both thumbs and both animation views.
            if (!dragIcon.isEmpty()) {

                Glide.with(getActivity()).load(dragIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkoutBinding.slideDragChild);
                Glide.with(getActivity()).load(dragIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkoutBinding.StaticslideDragChild);
                Glide.with(getActivity()).load(dragIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkoutBinding.animView);
                Glide.with(getActivity()).load(dragIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkoutBinding.StaticAnimView);

            }

            checkoutBinding.dragSlider.setVisibility(View.VISIBLE);
            checkoutBinding.StaticDragSlider.setVisibility(View.VISIBLE);

            // dragBorderColor defaults to "#000000". Color.parseColor throws
            // IllegalArgumentException on a malformed value.
            if (!dragBorderColor.isEmpty()) {

                GradientDrawable shape = new GradientDrawable();
                shape.setColor(getActivity().getResources().getColor(R.color.white));
                shape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._8sdp));
                // The square corner style overrides the 8sdp radius set on the line before.
                if (Constants.app_corners_style.equals("square")) {
                    shape.setCornerRadius(0);
                }
                shape.setStroke(2, Color.parseColor(dragBorderColor));
                checkoutBinding.view2.setBackground(shape);

                GradientDrawable shape2 = new GradientDrawable();
                shape2.setColor(getActivity().getResources().getColor(R.color.white));
                shape2.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._8sdp));
                if (Constants.app_corners_style.equals("square")) {
                    shape2.setCornerRadius(0);
                }
                shape2.setStroke(2, Color.parseColor(dragBorderColor));
                checkoutBinding.StaticView2.setBackground(shape2);

            }

        }

    }

}
