package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.ixlero.ownsdk.Data.DeliverySlotsData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.ShippingRate;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.UI.Dashboard.DrawerLocker;
import com.ixlero.ownsdk.UI.Dashboard.cart.Billing.BillingAdapter;
import com.ixlero.ownsdk.UI.Dashboard.cart.checkout.ScheduleDelivery.ScheduleDeliveryAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentCheckoutBinding;
import com.ixlero.ownsdk.views_customs.slidetounlock.ISlideListener;
import com.ixlero.ownsdk.views_customs.slidetounlock.SlideLayout;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONObject;

public class CheckoutFragment extends Fragment implements View.OnClickListener, PaymentAdapter.PaymentListener, DeliveryDateAdapter.DeliveryDateListener, ISlideListener, CheckoutMvpView, ShippingRatesAdapter.ShippingRateListener, ScheduleDeliveryAdapter.ScheduleDeliveryListener {
    FragmentCheckoutBinding checkoutBinding;
    CheckoutPresenter checkoutPresenter;
    User user;
    SupportMapFragment mapFragment;

    DrawerLocker drawerLocker;
    String checkoutType = "";

    public CheckoutFragment() {
    }

    public CheckoutFragment(User user) {
        this.user = user;
    }

    public CheckoutFragment(User user, String checkoutType) {
        this.user = user;
        this.checkoutType = checkoutType;
    }

    SlideLayout slider;
    ShippingRatesAdapter shippingRatesAdapter;
    LoyaltyInfoAdapter loyaltyInfoAdapter;
    DeliveryDateAdapter dateAdapter;
    PaymentAdapter paymentAdapter;
    MapView mMapView;
    BillingAdapter billingAdapter;
    Dialog loadingDialog;
    Dialog saveCustomerDetailsDialog;
    Dialog otpDialog;
    int mDay;
    int mMonth;
    int mYear;
    ShippingRate shippingRate;
    ArrayList<ProductData> summaryDataArrayList = new ArrayList<>();
    ArrayList<ShippingRate> dummyshippingRateArrayList = new ArrayList<>();
    ArrayList<DeliverySlotsData> todaySlotsDataArrayList = new ArrayList<>();
    String orderNote = "";
    String message = "";
    String slot_unavailable_text = "";
    float itemSubTotal = 0.0F;
    int allItems = 0;
    int value = 0;
    int temp = 0;
    boolean isAutoApply = false;
    boolean isShippingZoneAvailable = false;
    boolean isFreeShippingDiscount = false;
    boolean isFromPaymentClick = false;
    JSONObject checkoutSetting = null;
    String payment_id = "";
    String payment_name = "";
    String checkout_button_style = "";
    String dragBorderColor = "#000000";
    String dragIcon = "";
    String checkout_button_display_type = "static";
    String checkShippingPrice = "netPayable";
    String schedule_delivery = "0";
    String schedule_delivery_days = "0";
    String genderType = "M";
    String date_of_birth = "";
    ArrayList<String> generated_urls = new ArrayList<>();
    Date currentMobileDateTime = new Date();
    String currentTime = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            drawerLocker = (DrawerLocker) activity;
        } catch (ClassCastException e) {
            // The original ClassCastException is replaced, so its cause is not chained into the
            // new one.
            throw new ClassCastException(activity.toString() + " must implement MyInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        checkoutBinding = FragmentCheckoutBinding.inflate(inflater, container, false);
        checkoutPresenter = new CheckoutPresenter(this);

        // A shallow clone: this fragment's list can be reordered or trimmed without touching
        // Constants.shippingRateArrayList, but the ShippingRate objects inside are still shared
        // with it.
        dummyshippingRateArrayList = (ArrayList<ShippingRate>) Constants.shippingRateArrayList.clone();

        // On an empty rate list shippingRate stays null and Constants.shipping_name keeps whatever
        // it held before.
        if (dummyshippingRateArrayList.size() > 0) {
            shippingRate = dummyshippingRateArrayList.get(0);
            Constants.shipping_name = shippingRate.getShipping_name();
        }

        initViews();
        initContactInfo();
        initSummaryProducts();
        initBilling();
        paymentsGateways();
        initPayment();
        initDeliveryDate();
        extras();
        initShippingRates();
        initLoyaltyInfoListRv();

        // Only non-logged-in users get the customer lookup; getLogin() is compared with the string
        // "true", so any other value, including "false", takes this path.
        if (!UserHelper.getCurrentUser().getLogin().equals("true")) {
            showLoadingDialog();
            checkoutPresenter.getCustomerViaEmailNumber(this.user);
        }

        // The loading dialog can be shown up to three times here, once per request started, before
        // any response arrives.
        showLoadingDialog();
        checkoutPresenter.getPaymentMethods(UserHelper.getCurrentUser().getSafePayPaymentToken(), false);

        // This test runs after extras() and the other init calls, so any change they make to
        // schedule_delivery decides whether the current-time request is sent.
        if (schedule_delivery.equals("1")) {
            //fetch current time
            showLoadingDialog();
            checkoutPresenter.getCurrentTimeApi("slots");
        }


        // An abandoned checkout hides the back arrow and grabs focus, because the key listener
        // below only receives keys while the root view holds focus.
        if (checkoutType.equals("abandoned_checkout")) {
            checkoutBinding.backCheckoutIv.setVisibility(View.GONE);
            checkoutBinding.getRoot().setFocusableInTouchMode(true);
            checkoutBinding.getRoot().requestFocus();
            // swallow the back key so an abandoned checkout cannot be left
            checkoutBinding.getRoot().setOnKeyListener((v, keyCode, event) -> {

                // Only ACTION_UP is consumed; the matching ACTION_DOWN returns false, so it still
                // reaches other handlers.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            });
        } else {
            checkoutBinding.backCheckoutIv.setVisibility(View.VISIBLE);
        }
        return checkoutBinding.getRoot();

    }


    /**
     * The map view is resumed before super.onResume(), while the bus registration comes after it;
     * the isRegistered check prevents a second registration when the fragment resumes again.
     */
    @Override
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
        if (!GlobalBus.getBus().isRegistered(this)) {
            GlobalBus.getBus().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMapView != null) {
            mMapView.onDestroy();
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }
}
