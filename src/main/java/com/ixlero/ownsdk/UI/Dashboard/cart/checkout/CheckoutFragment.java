
/*
 * Runs the checkout screen: it shows the buyer's contact details, the cart summary, billing
 * totals, shipping rates, payment methods, delivery slots, coupons and loyalty rewards, and then
 * places the order. Most of its state lives in static collections on Constants, such as the cart,
 * billing lines, payment list and shipping list, which this fragment rebuilds and mutates in
 * place. CheckoutPresenter makes the network calls and answers through the CheckoutMvpView
 * callbacks further down. initBilling recomputes the billing lines whenever a discount, shipping
 * rate or payment choice changes, and the payment list is always rebuilt by calling
 * initCardPayments, paymentsGateways and initPayment in that order. An order starts at a button or
 * slider and goes through placeOrder, an optional server-time check of the chosen slot, and the
 * presenter. It ends either in onResponse or in a hosted payment web view whose result reaches
 * paymentBack.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlero.ownsdk.ApiClient.RestApiClient;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Application.BaseApp;
import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.Cart.BillingData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.DeliveryDateData;
import com.ixlero.ownsdk.Data.Cart.PaymentData;
import com.ixlero.ownsdk.Data.ContactInfo;
import com.ixlero.ownsdk.Data.DeliveryCity;
import com.ixlero.ownsdk.Data.DeliverySlotsData;
import com.ixlero.ownsdk.Data.LoyaltyInfoData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.ScheduleDeliveryData;
import com.ixlero.ownsdk.Data.ShippingRate;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.DrawerLocker;
import com.ixlero.ownsdk.UI.Dashboard.cart.Billing.BillingAdapter;
import com.ixlero.ownsdk.UI.Dashboard.cart.checkout.ScheduleDelivery.DeliverySlotsAdapter;
import com.ixlero.ownsdk.UI.Dashboard.cart.checkout.ScheduleDelivery.ScheduleDeliveryAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentCheckoutBinding;
import com.ixlero.ownsdk.views_customs.slidetounlock.ISlideChangeListener;
import com.ixlero.ownsdk.views_customs.slidetounlock.ISlideListener;
import com.ixlero.ownsdk.views_customs.slidetounlock.SlideLayout;
import com.ixlero.ownsdk.views_customs.slidetounlock.renderers.ScaleRenderer;
import com.ixlero.ownsdk.views_customs.slidetounlock.sliders.HorizontalSlider;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment implements the adapter listener interfaces and the slider listener, so every list
 * and slider reports its selections straight back here. It is also the CheckoutMvpView the
 * presenter calls into. Several of those callbacks wrap their work in runOnUiThread before they
 * touch views.
 */
public class CheckoutFragment extends Fragment implements View.OnClickListener, PaymentAdapter.PaymentListener, DeliveryDateAdapter.DeliveryDateListener, ISlideListener, CheckoutMvpView, ShippingRatesAdapter.ShippingRateListener, ScheduleDeliveryAdapter.ScheduleDeliveryListener {
    /**
     * View binding for the checkout layout. onCreateView assigns it, and every init method
     * dereferences it, so none of them may run before onCreateView.
     */
    FragmentCheckoutBinding checkoutBinding;
    /**
     * Created in onCreateView with this fragment as its view, so every network result returns
     * through the CheckoutMvpView methods of this class.
     */
    CheckoutPresenter checkoutPresenter;
    /**
     * The buyer whose first order address (index 0 of getOrderAddressDataArrayList) feeds the
     * contact card, the shipping zone lookup, the country-based payment rules and the coupon
     * country check. Only the constructors set it.
     */
    User user;
    /**
     * Set only in initViews, on the branch for one specific package name, by looking up the child
     * fragment with id map. currentMap needs it to be non-null.
     */
    SupportMapFragment mapFragment;

    /**
     * The host activity, cast in onAttach. A successful order calls unlockDrawer on it to release
     * the side menu.
     */
    DrawerLocker drawerLocker;
    /**
     * When it equals "abandoned_checkout", onCreateView hides the back arrow and swallows the
     * hardware back key. Any other value, including the default empty string, keeps normal
     * navigation.
     */
    String checkoutType = "";

    /**
     * Android recreates fragments through the public no-argument constructor. That path leaves
     * user null and checkoutType empty.
     */
    public CheckoutFragment() {
    }

    /**
     * Used when the caller supplies the buyer but no checkout type, so checkoutType keeps its
     * empty default.
     */
    public CheckoutFragment(User user) {
        this.user = user;
    }

    /**
     * The only constructor that can put the screen into the "abandoned_checkout" mode that
     * onCreateView checks.
     */
    public CheckoutFragment(User user, String checkoutType) {
        this.user = user;
        this.checkoutType = checkoutType;
    }

    /**
     * The slider that most recently finished with done set to true. resetSlider calls reset on it
     * before it reconfigures all sliders.
     */
    SlideLayout slider;
    /**
     * Created by initShippingRates only when shipping rates exist. onShippingRate calls setData on
     * it, so that callback assumes a non-empty rate list.
     */
    ShippingRatesAdapter shippingRatesAdapter;
    /**
     * Bound to Constants.loyaltyInfoDataArrayList. onLoyaltyInfoResponse refreshes it in place, or
     * rebuilds it through initLoyaltyInfoListRv when it is still null.
     */
    LoyaltyInfoAdapter loyaltyInfoAdapter;
    /**
     * onDeliveryDateListener and the date picker callback call setData on it to redraw the fixed
     * delivery-date options.
     */
    DeliveryDateAdapter dateAdapter;
    /**
     * Recreated by every initPayment call. onPayment uses it to redraw the selection.
     */
    PaymentAdapter paymentAdapter;
    /**
     * Each lifecycle method forwards to it only after a null check, so the screen also works when
     * no MapView was ever set.
     */
    MapView mMapView;
    /**
     * Created lazily on the UI thread at the end of initBilling. Later recomputations only call
     * setData on it.
     */
    BillingAdapter billingAdapter;
    /**
     * Holds at most one spinner at a time. showLoadingDialog dismisses the previous one before it
     * creates another, and loadingDismiss hides whichever one is current.
     */
    Dialog loadingDialog;
    /**
     * The new-customer form for the loyalty program. It is kept in a field so that
     * onLoyaltyCustomerDetailsUpdateResponse can close it after the save succeeds.
     */
    Dialog saveCustomerDetailsDialog;
    /**
     * The OTP entry dialog. It is kept so that onLoyaltyVerifyOTPResponse can dismiss it once the
     * code is accepted.
     */
    Dialog otpDialog;
    /**
     * The initial day, month and year of the delivery date picker. showDatePickerDialog fills
     * them, using tomorrow for a "Next Day" option.
     */
    int mDay;
    int mMonth;
    int mYear;
    /**
     * The currently chosen shipping rate. initBilling matches its id against the zone rates, and
     * the shipping_method payment rule compares it with a gateway's rate list. It stays null when
     * no rates were known at creation and initShippingRates finds none.
     */
    ShippingRate shippingRate;
    /**
     * The display rows for the order summary. initSummaryProducts recreates it on every call.
     */
    ArrayList<ProductData> summaryDataArrayList = new ArrayList<>();
    /**
     * A shallow clone of Constants.shippingRateArrayList taken in onCreateView, so the
     * ShippingRate objects are shared with the global list. Its size decides whether initBilling
     * looks only for the selected rate's id or rebuilds the global list from zone data.
     */
    ArrayList<ShippingRate> dummyshippingRateArrayList = new ArrayList<>();
    /**
     * The slots of the first schedulable day. initDeliveryDate uses them to fill the slots list
     * before the user taps another day.
     */
    ArrayList<DeliverySlotsData> todaySlotsDataArrayList = new ArrayList<>();
    /**
     * The note sent with the order. placeOrder composes it, and onTimeResponse reuses it once the
     * slot check passes.
     */
    String orderNote = "";
    /**
     * The last reason a coupon was refused. checkAppDiscounts, onDiscountLimit and
     * getShippingPrice write it, and the error dialogs read it.
     */
    String message = "";
    /**
     * An optional custom text for the slot-unavailable dialog, read from the page settings. When
     * it is empty, onTimeResponse uses a fixed sentence instead.
     */
    String slot_unavailable_text = "";
    /**
     * The subtotal that coupon minimums and the redeem-points check are measured against.
     * initBilling sets it to the whole cart, and the coupon checks overwrite it with only the
     * eligible items.
     */
    float itemSubTotal = 0.0F;
    /**
     * The item count for quantity-based coupons. getMatchProductsInDiscount adds to it, so callers
     * reset it to zero first.
     */
    int allItems = 0;
    /**
     * The base edge, in pixels, of the square drag ring. It is set to 60sdp in initViews, and the
     * drag listeners grow it by up to 23 px.
     */
    int value = 0;
    /**
     * The ring size last applied by the drag listeners. Both drag sliders share it, so dragging
     * either one resizes both rings.
     */
    int temp = 0;
    /**
     * When true, a successful coupon is applied silently. extras sets it for saved or auto-applied
     * coupons, and manual entry and payment taps clear it.
     */
    boolean isAutoApply = false;
    /**
     * Set to true when initBilling matches any zone rate. Nothing in this class sets it back to
     * false.
     */
    boolean isShippingZoneAvailable = false;
    /**
     * Set by a "Shipping" type app discount. initBilling then forces the shipping charge to zero.
     */
    boolean isFreeShippingDiscount = false;
    /**
     * Set by onPayment and cleared at the end of checkAppDiscounts. While it is set, re-validating
     * the coupon after a payment change neither shows dialogs nor saves preCouponValue.
     */
    boolean isFromPaymentClick = false;
    /**
     * The settings object of the checkout page from the app JSON. It stays null when the page has
     * none, and then the sliders fall back to fixed colours and the adapters receive null.
     */
    JSONObject checkoutSetting = null;
    /**
     * The sync id of the selected gateway. A coupon whose discount_type is "Payment" is eligible
     * only when its payment_method equals this value.
     */
    String payment_id = "";
    String payment_name = "";
    /**
     * "click" shows plain place-order buttons, "drag" shows the drag ring sliders, and any other
     * value, including empty, shows the swipe sliders.
     */
    String checkout_button_style = "";
    /**
     * The default drag ring border colour. Page settings replace it only with a non-empty value,
     * so it is never empty when the ring is drawn.
     */
    String dragBorderColor = "#000000";
    String dragIcon = "";
    /**
     * "sticky" hides the place-order bar until the user scrolls past half of the page. Any other
     * value keeps the static bar visible.
     */
    String checkout_button_display_type = "static";
    /**
     * Unless it equals "subtotal", initBilling subtracts the discounts before matching price-based
     * shipping rates against the order amount.
     */
    String checkShippingPrice = "netPayable";
    /**
     * "1" turns on delivery scheduling. initDeliveryDate then builds day and slot lists, and
     * placeOrder checks the slot against server time before it submits.
     */
    String schedule_delivery = "0";
    String schedule_delivery_days = "0";
    /**
     * The gender sent with a new loyalty customer. It starts as "M" and is kept across dialog
     * openings because only the gender taps change it.
     */
    String genderType = "M";
    /**
     * Cleared whenever the loyalty form opens. Submitting is refused until the date picker fills
     * it.
     */
    String date_of_birth = "";
    /**
     * URL fragments on which the hosted payment page may be left with back. onResponse loads them
     * for the selected gateway before showPayment opens.
     */
    ArrayList<String> generated_urls = new ArrayList<>();
    /**
     * Starts as the device time and is replaced by the server time in onTimeResponse. Slot lists
     * decide "Today", "Tomorrow" and which slots have already passed by comparing against it.
     */
    Date currentMobileDateTime = new Date();
    String currentTime = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement DrawerLocker fails here with a ClassCastException
            // instead of later, when an order completes.
            drawerLocker = (DrawerLocker) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MyInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        checkoutBinding = FragmentCheckoutBinding.inflate(inflater, container, false);
        // The presenter needs this fragment as its view before any init method below triggers a
        // network call.
        checkoutPresenter = new CheckoutPresenter(this);

        // The snapshot is taken before initBilling and initShippingRates may replace
        // Constants.shippingRateArrayList. ArrayList.clone copies only references, so selection
        // flags set on a rate show up in both lists.
        dummyshippingRateArrayList = (ArrayList<ShippingRate>) Constants.shippingRateArrayList.clone();

        // The first known rate becomes the default choice, and its name is published for the
        // order. initShippingRates later re-selects index 0 of the possibly rebuilt global list.
        if (dummyshippingRateArrayList.size() > 0) {
            shippingRate = dummyshippingRateArrayList.get(0);
            Constants.shipping_name = shippingRate.getShipping_name();
        }

        // The order matters. initViews reads the page settings (checkoutSetting, button style,
        // schedule_delivery) that later steps use. initCardPayments, called inside initViews,
        // empties the global payment list that paymentsGateways then appends to. initBilling
        // writes the subtotal and net payable labels that amount-based gateway rules read.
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

        // For a guest, the presenter looks up an existing customer by email or phone.
        // onResponseCustomerViaEmailNumber then rebuilds the payment list so that tag rules can be
        // evaluated.
        if (!UserHelper.getCurrentUser().getLogin().equals("true")) {
            showLoadingDialog();
            checkoutPresenter.getCustomerViaEmailNumber(this.user);
        }

        // Any earlier spinner is replaced, because showLoadingDialog dismisses first. The fetched
        // saved cards arrive in onPaymentMethodsResponse, which rebuilds the payment list.
        showLoadingDialog();
        checkoutPresenter.getPaymentMethods(UserHelper.getCurrentUser().getSafePayPaymentToken(), false);

        // schedule_delivery was read from the page settings inside initViews. The "slots" mode
        // makes onTimeResponse store the server time and then request the delivery slots.
        if (schedule_delivery.equals("1")) {
            //fetch current time
            showLoadingDialog();
            checkoutPresenter.getCurrentTimeApi("slots");
        }


        if (checkoutType.equals("abandoned_checkout")) {
            checkoutBinding.backCheckoutIv.setVisibility(View.GONE);
            // Key events go to the focused view, so the root must be focusable and focused for the
            // listener below to see the back key.
            checkoutBinding.getRoot().setFocusableInTouchMode(true);
            checkoutBinding.getRoot().requestFocus();
            // swallow the back key so an abandoned checkout cannot be left
            checkoutBinding.getRoot().setOnKeyListener((v, keyCode, event) -> {

                // Only the ACTION_UP of the back key is consumed. Other events return false and
                // reach the default handling.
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


    @Override
    public void onResume() {
        // MapView needs its lifecycle forwarded by hand. The null check covers screens where no
        // map view was assigned.
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
        // onResume runs on every return to the screen, and EventBus throws when the same
        // subscriber registers twice, hence the check. The matching unregister is in
        // onDestroyView, not onPause.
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
        // Map teardown and event bus unregistration happen together when the view goes away. After
        // this, posted events no longer reach getMessage.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (GlobalBus.getBus().isRegistered(this))
            GlobalBus.getBus().unregister(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes the system low-memory signal on to the map so it can release cached tiles.
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    /*
     * Wires up the checkout screen's views and listeners, styles its backgrounds and
     * sliders, and decides which parts of the layout are visible.
     */
    private void initViews() {

        // Every clickable control below goes to onClick, which tells them apart by comparing view
        // references.
        checkoutBinding.backCheckoutIv.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.editContactBtn.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.keyName.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.keyImage.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.keyImage.setColorFilter(getResources().getColor(R.color.App_theme_color));
        checkoutBinding.applyCodeTv.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.placeOrderBtn.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.StaticplaceOrderBtn.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.addCardCl.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.applyLoyaltyTv.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.redeemApplyTv.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.discountCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the coupon field re-runs the discount check with an empty user code.
                // That first removes the current discount line and then recomputes billing. The
                // keyboard is hidden because there is nothing left to apply.
                if (checkoutBinding.discountCodeEt.getText().length() <= 0) {
                    isAutoApply = false;
                    checkAppDiscounts("userCode", "");
                    Constants.hideKeyboard(getActivity(), checkoutBinding.getRoot());
                }
            }
        });
        checkoutBinding.orderNoteText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The note is copied into the shared buyer data on every keystroke, but only
                // afterTextChanged also sends it through the presenter. Emptying the field skips
                // both, so the previous note stays in cartBuyerData.
                if (checkoutBinding.orderNoteText.getText().length() > 0) {
                    Constants.cartBuyerData.setNote(checkoutBinding.orderNoteText.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (checkoutBinding.orderNoteText.getText().length() > 0) {
                    Constants.cartBuyerData.setNote(checkoutBinding.orderNoteText.getText().toString());
                    checkoutPresenter.cartNotUpdate(Constants.cartBuyerData.getNote());
                }
            }
        });
        // The loyalty area has three states. Without a loyalty options object everything is
        // hidden. With rewards already fetched, the rewards panel shows. Otherwise
        // checkNewLoyaltyCustomer chooses between the registration message and the phone entry
        // section.
        if (Constants.shopSmartOptionsObject != null) {
            checkoutBinding.loyaltyLabelTv.setVisibility(View.VISIBLE);
            checkoutBinding.loyaltyTextTv.setVisibility(View.VISIBLE);
            checkoutBinding.loyaltyLayout.setVisibility(View.VISIBLE);

            if (Constants.loyaltyInfoData != null && Constants.isLoyaltyRewardsFound) {
                checkoutBinding.loyaltyLabelTv.setVisibility(View.GONE);
                checkoutBinding.loyaltyTextTv.setVisibility(View.GONE);
                checkoutBinding.loyaltyLayout.setVisibility(View.GONE);

                checkoutBinding.rewardLabelTv.setVisibility(View.VISIBLE);
                checkoutBinding.rewardsTextTv.setVisibility(View.VISIBLE);
                checkoutBinding.loyaltyInfoLayout.setVisibility(View.VISIBLE);

                // A positive redeemable amount shows the points input and the apply button. At
                // zero, only the "nothing to redeem" text shows.
                if (Constants.redeemAmnt > 0) {
                    checkoutBinding.noRedeemTextTv.setVisibility(View.GONE);
                    checkoutBinding.redeemNumberEt.setVisibility(View.VISIBLE);
                    checkoutBinding.redeemApplyTv.setVisibility(View.VISIBLE);
                    checkoutBinding.loyaltyInfoListRv.setVisibility(View.VISIBLE);
                } else {
                    checkoutBinding.noRedeemTextTv.setVisibility(View.VISIBLE);
                    checkoutBinding.redeemNumberEt.setVisibility(View.GONE);
                    checkoutBinding.redeemApplyTv.setVisibility(View.GONE);
                    checkoutBinding.loyaltyInfoListRv.setVisibility(View.GONE);
                }
            } else {
                checkoutBinding.rewardLabelTv.setVisibility(View.GONE);
                checkoutBinding.rewardsTextTv.setVisibility(View.GONE);
                checkoutBinding.loyaltyInfoLayout.setVisibility(View.GONE);
                checkNewLoyaltyCustomer();
            }
        } else {
            checkoutBinding.loyaltyLabelTv.setVisibility(View.GONE);
            checkoutBinding.loyaltyTextTv.setVisibility(View.GONE);
            checkoutBinding.loyaltyLayout.setVisibility(View.GONE);

            checkoutBinding.rewardLabelTv.setVisibility(View.GONE);
            checkoutBinding.rewardsTextTv.setVisibility(View.GONE);
            checkoutBinding.loyaltyInfoLayout.setVisibility(View.GONE);
        }
        // An empty delivery text hides its view entirely rather than showing a blank line.
        if (Constants.delivery_text.isEmpty()) {
            checkoutBinding.deliveryText.setVisibility(View.GONE);
        } else {
            checkoutBinding.deliveryText.setText(Constants.delivery_text);
        }
        // Restores the note typed in an earlier visit from the shared buyer data.
        if (Constants.cartBuyerData != null) {
            checkoutBinding.orderNoteText.setText(Constants.cartBuyerData.getNote());
        }
        // Square corner style gives every card a flat white background. getDataFromJson runs later
        // in this method and replaces these backgrounds when card_background_color is configured.
        if (Constants.app_corners_style.equals("square")) {
            GradientDrawable contactCard = new GradientDrawable();
            contactCard.setColor(getActivity().getResources().getColor(R.color.white));
            contactCard.setCornerRadius(0);
            checkoutBinding.contactInfoLayout.setBackground(contactCard);

            GradientDrawable checkout_card = new GradientDrawable();
            checkout_card.setColor(getActivity().getResources().getColor(R.color.white));
            checkout_card.setCornerRadius(0);
            checkoutBinding.summaryProductsLl.setBackground(checkout_card);

            GradientDrawable discount_code = new GradientDrawable();
            discount_code.setColor(getActivity().getResources().getColor(R.color.white));
            discount_code.setCornerRadius(0);
            checkoutBinding.discountLayout.setBackground(discount_code);

            GradientDrawable discount_et = new GradientDrawable();
            discount_et.setColor(getActivity().getResources().getColor(R.color.white));
            discount_et.setCornerRadius(0);
            discount_et.setStroke(1, getActivity().getResources().getColor(R.color.dark_grey));
            checkoutBinding.discountCodeEt.setBackground(discount_et);

            GradientDrawable apply_code = new GradientDrawable();
            apply_code.setColor(getActivity().getResources().getColor(R.color.second_primary_color));
            apply_code.setCornerRadius(0);
            checkoutBinding.applyCodeTv.setBackground(apply_code);

            GradientDrawable billing_ll = new GradientDrawable();
            billing_ll.setColor(getActivity().getResources().getColor(R.color.white));
            billing_ll.setCornerRadius(0);
            checkoutBinding.billingLl.setBackground(billing_ll);

            checkoutBinding.shippingLinearLayout.setRadius(0);

            GradientDrawable order_note_et = new GradientDrawable();
            order_note_et.setColor(getActivity().getResources().getColor(R.color.white));
            order_note_et.setCornerRadius(0);
            order_note_et.setStroke(1, getActivity().getResources().getColor(R.color.dark_grey));
            checkoutBinding.orderNoteText.setBackground(order_note_et);

            GradientDrawable payment_method = new GradientDrawable();
            payment_method.setColor(getActivity().getResources().getColor(R.color.white));
            payment_method.setCornerRadius(0);
            checkoutBinding.paymentLinearLayout.setBackground(payment_method);

            GradientDrawable dateTimeLayout = new GradientDrawable();
            dateTimeLayout.setColor(getActivity().getResources().getColor(R.color.white));
            dateTimeLayout.setCornerRadius(0);
            checkoutBinding.dateTimeLl.setBackground(dateTimeLayout);


            GradientDrawable slideChild = new GradientDrawable();
            slideChild.setColor(getActivity().getResources().getColor(R.color.white));
            slideChild.setCornerRadius(0);
            checkoutBinding.slideChild.setBackground(slideChild);


        }
        // A JSONException from any colour lookup jumps to the catch. That also skips
        // initCardPayments and getDataFromJson at the end of the block, and the page settings then
        // keep their defaults.
        try {
            // Any positive header_margin applies the same fixed 12sdp top margin. The value itself
            // only acts as a switch.
            if (Constants.header_margin > 0) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) checkoutBinding.coordinateLayout.getLayoutParams();
                int margin_top = getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._12sdp);
                params.topMargin = margin_top;
                checkoutBinding.coordinateLayout.setLayoutParams(params);

            }
            // The header appearance colours are applied first. The header colours from app_colors
            // run afterwards and therefore win whenever both are present.
            if (Constants.app_header_appearance != null) {
                checkoutBinding.checkoutHeader.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                checkoutBinding.checkoutLabelTv.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                checkoutBinding.backCheckoutIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));

            }
            if (Constants.app_colors != null) {
                if (Constants.app_colors.has("header") && !Constants.app_colors.isNull("header")) {
                    checkoutBinding.checkoutHeader.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                    checkoutBinding.checkoutLabelTv.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
                }
                // The checkout colour block styles only the apply-coupon button. Its 6sdp radius
                // drops to zero for square corners.
                if (Constants.app_colors.has("checkout") && !Constants.app_colors.isNull("checkout")) {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(Color.parseColor(Constants.app_colors.getJSONObject("checkout").getString("button_background")));
                    gradientDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._6sdp));
                    if (Constants.app_corners_style.equals("square")) {
                        gradientDrawable.setCornerRadius(0f);
                    }
                    checkoutBinding.applyCodeTv.setBackground(gradientDrawable);
                    checkoutBinding.applyCodeTv.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("checkout").getString("button_text")));

                }
            }

            // Empties the global payment list and adds saved cards. paymentsGateways later appends
            // the gateways to the same list.
            initCardPayments();
            // Sets checkoutSetting, checkout_button_style, checkout_button_display_type and
            // schedule_delivery, so it must run before the style branches below and before
            // initDeliveryDate.
            getDataFromJson("checkout", Constants.app_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both modes keep parentView hidden and toggle only StaticParentView. The sticky mode
        // starts with that bar hidden too and leaves it to the scroll listener.
        if (checkout_button_display_type.equals("sticky")) {
            checkoutBinding.parentView.setVisibility(View.GONE);
            checkoutBinding.StaticParentView.setVisibility(View.GONE);

        } else {
            checkoutBinding.parentView.setVisibility(View.GONE);
            checkoutBinding.StaticParentView.setVisibility(View.VISIBLE);

        }
        checkoutBinding.checkoutNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
                // In sticky mode, scrolling up first hides the bar and then lets
                // adjustPlaceOrderSlider show it again when past half the page. Reaching the very
                // top hides it. Scrolling down re-checks the 50% mark.
                if (checkout_button_display_type.equals("sticky")) {
                    checkoutBinding.parentView.setVisibility(View.GONE);
                    if (y < oldY) {
                        Log.e("TAG", "Scroll UP");
                        checkoutBinding.StaticParentView.setVisibility(View.GONE);
                        adjustPlaceOrderSlider();

                    }

                    if (y == 0) {
                        Log.e("TAG", "TOP SCROLL");
                        checkoutBinding.StaticParentView.setVisibility(View.GONE);
                    }

                    if (y > oldY) {
                        adjustPlaceOrderSlider();
                    }
                } else {
                    checkoutBinding.parentView.setVisibility(View.GONE);
                    checkoutBinding.StaticParentView.setVisibility(View.VISIBLE);

                }

            }
        });
        // The click style shows only the plain buttons, in both the scrolling and the static bars.
        if (checkout_button_style.equals("click")) {
            checkoutBinding.parentView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            checkoutBinding.StaticParentView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));

            checkoutBinding.slide2.setVisibility(View.GONE);
            checkoutBinding.Staticslide2.setVisibility(View.GONE);
            checkoutBinding.placeOrderBtn.setVisibility(View.VISIBLE);
            checkoutBinding.StaticplaceOrderBtn.setVisibility(View.VISIBLE);
            checkoutBinding.parentSlideView.setVisibility(View.GONE);
            checkoutBinding.StaticParentSlideView.setVisibility(View.GONE);

        } else if (checkout_button_style.equals("drag")) {
            checkoutBinding.parentView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            checkoutBinding.StaticParentView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));

            checkoutBinding.slide2.setVisibility(View.GONE);
            checkoutBinding.Staticslide2.setVisibility(View.GONE);
            checkoutBinding.placeOrderBtn.setVisibility(View.GONE);
            checkoutBinding.StaticplaceOrderBtn.setVisibility(View.GONE);

            checkoutBinding.parentSlideView.setVisibility(View.VISIBLE);
            checkoutBinding.StaticParentSlideView.setVisibility(View.VISIBLE);

            // The drag colours and icon from the settings replace the defaults only when they are
            // non-null and non-empty.
            if (checkoutSetting != null) {
                try {
                    if (!checkoutSetting.isNull("drag_border_color") && !checkoutSetting.getString("drag_border_color").isEmpty()) {
                        dragBorderColor = checkoutSetting.getString("drag_border_color");
                    }
                    if (!checkoutSetting.isNull("drag_icon") && !checkoutSetting.getString("drag_icon").isEmpty()) {
                        dragIcon = checkoutSetting.getString("drag_icon");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The same icon URL goes into all four drag images: the handle and the animated image
            // in both bars. Disk caching of all versions avoids re-downloading on each load.
            if (!dragIcon.isEmpty()) {
                Glide.with(getActivity()).load(dragIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkoutBinding.slideDragChild);
                Glide.with(getActivity()).load(dragIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkoutBinding.StaticslideDragChild);
                Glide.with(getActivity()).load(dragIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkoutBinding.animView);
                Glide.with(getActivity()).load(dragIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkoutBinding.StaticAnimView);
            }
            // Builds a white ring with a 2 px border in the drag colour and an 8sdp radius, or
            // square corners. Each bar gets its own drawable.
            if (!dragBorderColor.isEmpty()) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(getActivity().getResources().getColor(R.color.white));

                gradientDrawable.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._8sdp));

                if (Constants.app_corners_style.equals("square")) {
                    gradientDrawable.setCornerRadius(0);
                }
                gradientDrawable.setStroke(2, Color.parseColor(dragBorderColor));
                checkoutBinding.view2.setBackground(gradientDrawable);

                GradientDrawable gradientDrawable2 = new GradientDrawable();
                gradientDrawable2.setColor(getActivity().getResources().getColor(R.color.white));

                gradientDrawable2.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._8sdp));

                if (Constants.app_corners_style.equals("square")) {
                    gradientDrawable2.setCornerRadius(0);
                }
                gradientDrawable2.setStroke(2, Color.parseColor(dragBorderColor));
                checkoutBinding.StaticView2.setBackground(gradientDrawable2);
            }
            // For example, if 60sdp resolves to 180 px on a device, the ring starts at 180 px
            // square and reaches 203 px near the end of a drag.
            value = getActivity().getResources().getDimensionPixelOffset(com.intuit.sdp.R.dimen._60sdp);
            checkoutBinding.dragSlider.setRenderer(new ScaleRenderer());
            checkoutBinding.dragSlider.setSlider(new HorizontalSlider());
            checkoutBinding.dragSlider.setChildId(R.id.slideDragChild);
            // Configured the same way as in resetSlider, so a reset slider behaves like a freshly
            // built one. The swipe style below uses 0.95 instead.
            checkoutBinding.dragSlider.setThreshold(0.8f);
            checkoutBinding.dragSlider.setStyle("drag");

            checkoutBinding.dragSlider.addSlideChangeListener(new ISlideChangeListener() {
                @Override
                public void onSlideStart(SlideLayout slider) {
                }

                @Override
                public void onSlideChanged(SlideLayout slider, float fraction) {
                    // The hint text fades with progress. At a fraction of 0.25 its alpha is 0.75,
                    // and at 1.0 it is invisible.
                    checkoutBinding.txtDragText.setAlpha(1 - fraction);

                    // Below 0.3 the ring only shrinks back to its base size if it had grown. From
                    // 0.3 up, each tenth sets base plus 5, 10, 12, 15, 18, 20 and then 23 px. The
                    // tests are strict, so exact values such as 0.1 or 0.5 match no branch and
                    // leave the size unchanged.
                    if (fraction >= 0 && fraction < 0.1) {
                        if (temp > value) {
                            temp = value;
                            slideChangesEffect(temp);
                        }
                    } else if (fraction > 0.1 && fraction < 0.2) {

                        if (temp > value) {
                            temp = value;
                            slideChangesEffect(temp);
                        }
                    } else if (fraction > 0.2 && fraction < 0.3) {
                        if (temp > value) {
                            temp = value;
                            slideChangesEffect(temp);
                        }
                    } else if (fraction > 0.3 && fraction < 0.4) {
                        temp = value + 5;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.4 && fraction < 0.5) {
                        temp = value + 10;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.5 && fraction < 0.6) {
                        temp = value + 12;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.6 && fraction < 0.7) {
                        temp = value + 15;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.7 && fraction < 0.8) {
                        temp = value + 18;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.8 && fraction < 0.9) {
                        temp = value + 20;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.9 && fraction <= 1.0) {
                        temp = value + 23;
                        slideChangesEffect(temp);
                    }
                }

                @Override
                public void onSlideFinished(SlideLayout slider, boolean done) {
                    // Every finished drag goes to onSlideDone, which places the order only when
                    // done is true.
                    CheckoutFragment.this.onSlideDone(slider, done);
                }
            });
            checkoutBinding.StaticDragSlider.setRenderer(new ScaleRenderer());
            checkoutBinding.StaticDragSlider.setSlider(new HorizontalSlider());
            checkoutBinding.StaticDragSlider.setChildId(R.id.StaticslideDragChild);
            checkoutBinding.StaticDragSlider.setThreshold(0.8f);
            checkoutBinding.StaticDragSlider.setStyle("drag");

            // The static bar's drag slider mirrors the one above. It shares temp and value, and
            // slideChangesEffect resizes both rings whichever slider moves.
            checkoutBinding.StaticDragSlider.addSlideChangeListener(new ISlideChangeListener() {
                @Override
                public void onSlideStart(SlideLayout slider) {
                }

                @Override
                public void onSlideChanged(SlideLayout slider, float fraction) {
                    checkoutBinding.StaticTxtDragText.setAlpha(1 - fraction);

                    if (fraction >= 0 && fraction < 0.1) {
                        if (temp > value) {
                            temp = value;
                            slideChangesEffect(temp);
                        }
                    } else if (fraction > 0.1 && fraction < 0.2) {

                        if (temp > value) {
                            temp = value;
                            slideChangesEffect(temp);
                        }
                    } else if (fraction > 0.2 && fraction < 0.3) {
                        if (temp > value) {
                            temp = value;
                            slideChangesEffect(temp);
                        }
                    } else if (fraction > 0.3 && fraction < 0.4) {
                        temp = value + 5;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.4 && fraction < 0.5) {
                        temp = value + 10;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.5 && fraction < 0.6) {
                        temp = value + 12;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.6 && fraction < 0.7) {
                        temp = value + 15;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.7 && fraction < 0.8) {
                        temp = value + 18;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.8 && fraction < 0.9) {
                        temp = value + 20;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.9 && fraction <= 1.0) {
                        temp = value + 23;
                        slideChangesEffect(temp);
                    }
                }

                @Override
                public void onSlideFinished(SlideLayout slider, boolean done) {
                    CheckoutFragment.this.onSlideDone(slider, done);
                }
            });
        } else {
            // The swipe style is the fallback for any button style other than click or drag. It
            // shows both swipe sliders and hides the plain buttons and drag containers.
            checkoutBinding.slide2.setVisibility(View.VISIBLE);
            checkoutBinding.Staticslide2.setVisibility(View.VISIBLE);
            checkoutBinding.placeOrderBtn.setVisibility(View.GONE);
            checkoutBinding.StaticplaceOrderBtn.setVisibility(View.GONE);

            checkoutBinding.parentSlideView.setVisibility(View.GONE);
            checkoutBinding.StaticParentSlideView.setVisibility(View.GONE);

            GradientDrawable gradientDrawable = new GradientDrawable();
            // The fill shape starts with a fixed colour. A non-empty twenty_percent_completion
            // setting replaces it, and zero_percent_completion colours both bar backgrounds.
            gradientDrawable.setColor(Color.parseColor("#1C1C1C"));
            if (checkoutSetting != null) {
                try {
                    if (!checkoutSetting.isNull("zero_percent_completion") && !checkoutSetting.getString("zero_percent_completion").isEmpty()) {
                        checkoutBinding.parentView.setBackgroundColor(Color.parseColor(checkoutSetting.getString("zero_percent_completion")));
                        checkoutBinding.StaticParentView.setBackgroundColor(Color.parseColor(checkoutSetting.getString("zero_percent_completion")));
                    }
                    if (!checkoutSetting.isNull("twenty_percent_completion") && !checkoutSetting.getString("twenty_percent_completion").isEmpty()) {
                        gradientDrawable.setColor(Color.parseColor(checkoutSetting.getString("twenty_percent_completion")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The 25sdp radius gives the swipe fill rounded ends unless square corners are
            // configured.
            gradientDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
            if (Constants.app_corners_style.equals("square")) {
                gradientDrawable.setCornerRadius(0);
            }
            checkoutBinding.alphaView.setBackground(gradientDrawable);

            // A second drawable is built for the static bar, because one drawable instance should
            // not be the background of two views at once.
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setColor(Color.parseColor("#1C1C1C"));
            if (checkoutSetting != null) {
                try {
                    if (!checkoutSetting.isNull("zero_percent_completion") && !checkoutSetting.getString("zero_percent_completion").isEmpty()) {
                        checkoutBinding.parentView.setBackgroundColor(Color.parseColor(checkoutSetting.getString("zero_percent_completion")));
                        checkoutBinding.StaticParentView.setBackgroundColor(Color.parseColor(checkoutSetting.getString("zero_percent_completion")));
                    }
                    if (!checkoutSetting.isNull("twenty_percent_completion") && !checkoutSetting.getString("twenty_percent_completion").isEmpty()) {
                        gradientDrawable2.setColor(Color.parseColor(checkoutSetting.getString("twenty_percent_completion")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            gradientDrawable2.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
            if (Constants.app_corners_style.equals("square")) {
                gradientDrawable2.setCornerRadius(0);
            }
            checkoutBinding.StaticalphaView.setBackground(gradientDrawable2);
            // Swipe sliders use a 0.95 threshold. resetSlider applies the same value after every
            // attempt.
            checkoutBinding.slide2.setRenderer(new ScaleRenderer());
            checkoutBinding.slide2.setSlider(new HorizontalSlider());
            checkoutBinding.slide2.setChildId(R.id.slide_child);
            checkoutBinding.slide2.setThreshold(0.95f);
            checkoutBinding.slide2.setStyle("swipe");
            checkoutBinding.slide2.addSlideChangeListener(new ISlideChangeListener() {
                @Override
                public void onSlideStart(SlideLayout slider) {
                }

                @Override
                public void onSlideChanged(SlideLayout slider, float fraction) {
                    checkoutBinding.txtText.setAlpha(1 - fraction);
                    // With settings present, progress picks a colour pair per fifth: 0 to 0.2 uses
                    // the zero and twenty keys, up to the eighty and hundred pair. Exact
                    // boundaries such as 0.2, and 1.0 itself, match no branch. A missing key
                    // throws JSONException, and the catch leaves the colours as they were.
                    try {
                        if (checkoutSetting != null) {
                            if (fraction >= 0 && fraction < 0.2) {
                                sliderBackgroundColor(checkoutSetting.getString("zero_percent_completion"), checkoutSetting.getString("twenty_percent_completion"));
                            } else if (fraction > 0.2 && fraction < 0.4) {
                                sliderBackgroundColor(checkoutSetting.getString("twenty_percent_completion"), checkoutSetting.getString("forty_percent_completion"));
                            } else if (fraction > 0.4 && fraction < 0.6) {
                                sliderBackgroundColor(checkoutSetting.getString("forty_percent_completion"), checkoutSetting.getString("sixty_percent_completion"));
                            } else if (fraction > 0.6 && fraction < 0.8) {
                                sliderBackgroundColor(checkoutSetting.getString("sixty_percent_completion"), checkoutSetting.getString("eighty_percent_completion"));
                            } else if (fraction > 0.8 && fraction < 1) {
                                sliderBackgroundColor(checkoutSetting.getString("eighty_percent_completion"), checkoutSetting.getString("hundred_percent_completion"));
                            }
                        } else {
                            // Without page settings, fixed fallback colours step every fifth of
                            // the track, each tenth repeating its neighbour's pair.
                            if (fraction >= 0 && fraction < 0.1) {
                                sliderBackgroundColor("#323232", "#1C1C1C");
                            } else if (fraction > 0.1 && fraction < 0.2) {
                                sliderBackgroundColor("#323232", "#1C1C1C");
                            } else if (fraction > 0.2 && fraction < 0.3) {
                                sliderBackgroundColor("#3C3C3C", "#1C1C1C");
                            } else if (fraction > 0.3 && fraction < 0.4) {
                                sliderBackgroundColor("#3C3C3C", "#1C1C1C");
                            } else if (fraction > 0.4 && fraction < 0.5) {
                                sliderBackgroundColor("#464646", "#1C1C1C");
                            } else if (fraction > 0.5 && fraction < 0.6) {
                                sliderBackgroundColor("#464646", "#1C1C1C");
                            } else if (fraction > 0.6 && fraction < 0.7) {
                                sliderBackgroundColor("#505050", "#1C1C1C");
                            } else if (fraction > 0.7 && fraction < 0.8) {
                                sliderBackgroundColor("#505050", "#1C1C1C");
                            } else if (fraction > 0.8 && fraction < 0.9) {
                                sliderBackgroundColor("#5A5A5A", "#1C1C1C");
                            } else if (fraction > 0.9 && fraction <= 1.0) {
                                sliderBackgroundColor("#5A5A5A", "#1C1C1C");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onSlideFinished(SlideLayout slider, boolean done) {
                    // The swipe slider reports completion through the same onSlideDone path as the
                    // drag sliders.
                    CheckoutFragment.this.onSlideDone(slider, done);
                }
            });
            checkoutBinding.Staticslide2.setRenderer(new ScaleRenderer());
            checkoutBinding.Staticslide2.setSlider(new HorizontalSlider());
            checkoutBinding.Staticslide2.setChildId(R.id.Staticslide_child);
            checkoutBinding.Staticslide2.setThreshold(0.95f);
            checkoutBinding.Staticslide2.setStyle("swipe");
            // The static bar's swipe slider mirrors the scrolling one. sliderBackgroundColor
            // recolours both bars, so either slider changes both.
            checkoutBinding.Staticslide2.addSlideChangeListener(new ISlideChangeListener() {
                @Override
                public void onSlideStart(SlideLayout slider) {
                }

                @Override
                public void onSlideChanged(SlideLayout slider, float fraction) {
                    checkoutBinding.StatictxtText.setAlpha(1 - fraction);

                    try {
                        if (checkoutSetting != null) {
                            if (fraction >= 0 && fraction < 0.2) {
                                sliderBackgroundColor(checkoutSetting.getString("zero_percent_completion"), checkoutSetting.getString("twenty_percent_completion"));
                            } else if (fraction > 0.2 && fraction < 0.4) {
                                sliderBackgroundColor(checkoutSetting.getString("twenty_percent_completion"), checkoutSetting.getString("forty_percent_completion"));
                            } else if (fraction > 0.4 && fraction < 0.6) {
                                sliderBackgroundColor(checkoutSetting.getString("forty_percent_completion"), checkoutSetting.getString("sixty_percent_completion"));
                            } else if (fraction > 0.6 && fraction < 0.8) {
                                sliderBackgroundColor(checkoutSetting.getString("sixty_percent_completion"), checkoutSetting.getString("eighty_percent_completion"));
                            } else if (fraction > 0.8 && fraction < 1) {
                                sliderBackgroundColor(checkoutSetting.getString("eighty_percent_completion"), checkoutSetting.getString("hundred_percent_completion"));

                            }
                        } else {
                            if (fraction >= 0 && fraction < 0.1) {
                                sliderBackgroundColor("#323232", "#1C1C1C");
                            } else if (fraction > 0.1 && fraction < 0.2) {
                                sliderBackgroundColor("#323232", "#1C1C1C");
                            } else if (fraction > 0.2 && fraction < 0.3) {
                                sliderBackgroundColor("#3C3C3C", "#1C1C1C");
                            } else if (fraction > 0.3 && fraction < 0.4) {
                                sliderBackgroundColor("#3C3C3C", "#1C1C1C");
                            } else if (fraction > 0.4 && fraction < 0.5) {
                                sliderBackgroundColor("#464646", "#1C1C1C");
                            } else if (fraction > 0.5 && fraction < 0.6) {
                                sliderBackgroundColor("#464646", "#1C1C1C");
                            } else if (fraction > 0.6 && fraction < 0.7) {
                                sliderBackgroundColor("#505050", "#1C1C1C");
                            } else if (fraction > 0.7 && fraction < 0.8) {
                                sliderBackgroundColor("#505050", "#1C1C1C");
                            } else if (fraction > 0.8 && fraction < 0.9) {
                                sliderBackgroundColor("#5A5A5A", "#1C1C1C");
                            } else if (fraction > 0.9 && fraction <= 1.0) {
                                sliderBackgroundColor("#5A5A5A", "#1C1C1C");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onSlideFinished(SlideLayout slider, boolean done) {
                    CheckoutFragment.this.onSlideDone(slider, done);
                }
            });
        }
        // Only one specific build, recognised by its package name, shows the delivery date/time
        // card, the address card and the map. For that build an "out_of_city" address type hides
        // them again.
        if (Constants.package_name.equals("com.ixlero.alfatahstore")) {
            if (Constants.selectedAddress.getAddressType().equals("out_of_city")) {
                checkoutBinding.deliveryDateTimeTv.setVisibility(View.GONE);
                checkoutBinding.dateTimeLl.setVisibility(View.GONE);
                checkoutBinding.addressLayout.setVisibility(View.GONE);
            } else {
                checkoutBinding.deliveryDateTimeTv.setVisibility(View.VISIBLE);
                checkoutBinding.dateTimeLl.setVisibility(View.VISIBLE);
                checkoutBinding.addressLayout.setVisibility(View.VISIBLE);
                // Obtain the SupportMapFragment before showing the current map.
                mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                // mapFragment was just looked up in the child fragment manager, and currentMap
                // calls getMapAsync on it directly.
                currentMap();
            }
        } else {
            checkoutBinding.deliveryDateTimeTv.setVisibility(View.GONE);
            checkoutBinding.dateTimeLl.setVisibility(View.GONE);
            checkoutBinding.addressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the loyalty layout when no rewards are loaded. A just-registered customer sees a
     * confirmation inside the rewards panel with the redeem controls hidden. Otherwise the phone
     * entry section shows and the rewards panel is hidden.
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
     * Measures scroll progress as a percentage of the scrollable range, which is the child's
     * bottom minus the viewport height. For example, a bottom of 3000 px, a viewport of 1000 px
     * and scrollY 1200 give 1200 / 2000 × 100 = 60, so the bar shows. If the content fits the
     * viewport, 0 / 0 is NaN and nothing happens. The method never hides the bar.
     */
    private void adjustPlaceOrderSlider() {
        double offset = (double) (checkoutBinding.checkoutNestedScrollView.getChildAt(0).getBottom() - checkoutBinding.checkoutNestedScrollView.getHeight());
        double verticalOffset = (double) checkoutBinding.checkoutNestedScrollView.getScrollY();
        double aOpaque = (verticalOffset / offset) * 100;
        Log.e("scrollview", "scroll Percent Y: " + (int) aOpaque);

        if (aOpaque >= 50) {

            checkoutBinding.StaticParentView.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Starts a fresh global payment list. When card payments are enabled, it fills the list with
     * copies of the user's saved cards. paymentsGateways must follow, because it appends the
     * gateways to this same list.
     */
    public void initCardPayments() {

        Constants.paymentDataArrayList = new ArrayList<>();
        final User currentUser = UserHelper.getCurrentUser();

        if (Constants.isSafePayEnabled) {
            checkoutBinding.addCardCl.setVisibility(View.VISIBLE);

            // With saved cards, the add row reads "Add new Card" with an arrow icon. Without them,
            // it presents itself as the card payment option with a card icon and no tint.
            if (currentUser.getPaymentCardDataArrayList().size() > 0) {
                checkoutBinding.deliveryItemTv.setText("Add new Card");
                checkoutBinding.iconView.setImageResource(R.drawable.forward_screen);
                checkoutBinding.iconView.setColorFilter(getActivity().getResources().getColor(R.color.black));

                for (PaymentData paymentData : currentUser.getPaymentCardDataArrayList()) {

                    // Each card is copied field by field, so the selection and primary flags set
                    // later land on these copies and not on the user's stored card objects.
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
     * Appends one entry per gateway whose visibility flag is true, filtered by its optional
     * conditions. It then re-derives selection and primary flags across the whole list, saved
     * cards included.
     */
    public void paymentsGateways() {

        for (int i = 0; i < Constants.payment_gateways.length(); i++) {
            try {

                final JSONObject jsonObject = Constants.payment_gateways.getJSONObject(i);

                if (jsonObject.getBoolean("visibility")) {

                    PaymentData paymentData = new PaymentData();
                    // The payment id is the gateway's index in the JSON array, not its position in
                    // the list, so skipped gateways leave gaps.
                    paymentData.setPaymentId(String.valueOf(i));

                    // This early selection of the first gateway is cleared again by the loop at
                    // the end of the method, which picks the selection afresh.
                    if (i == 0) {
                        paymentData.setSelected(true);
                    }

                    paymentData.setPaymentName(jsonObject.getString("name"));
                    paymentData.setContent(jsonObject.getString("content"));

                    // The sync id doubles as the hosted gateway identifier. onResponse uses it to
                    // find the gateway's enabled URLs.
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
                                // Icons are resized through Constants.updateImageSize unless the
                                // resolution is "original" or "default". An empty resolution also
                                // leaves the URL alone.
                                if (!jsonObject.getString("icon_resolution").equals("original") && !jsonObject.getString("icon_resolution").equals("default") && !paymentData.getIcon().isEmpty()) {
                                    paymentData.setIcon(Constants.updateImageSize(paymentData.getIcon(), jsonObject.getString("icon_resolution")));
                                }
                            }

                        }

                    }

                    // Every gateway uses the same hosted payment URL from the API client class.
                    // The sync id posted in showPayment tells the gateways apart.
                    paymentData.setHosted_gateway_url(ShopifyClient.payment_url);

                    // Manual gateways stay "pending", and hosted ones are marked "paid". Any other
                    // block_type keeps the "pending" default.
                    paymentData.setStatus("pending");
                    if (!jsonObject.isNull("block_type")) {
                        if (jsonObject.getString("block_type").equals("manual_payment_gateway")) {
                            paymentData.setStatus("pending");
                        } else if (jsonObject.getString("block_type").equals("hosted_payment_gateway")) {
                            paymentData.setStatus("paid");
                        }
                    }

                    // Condition "0" always adds the gateway. Condition "1" applies one rule,
                    // chosen by based_on: tag, amount, country or shipping_method. When the rule
                    // matches, the gateway is dropped, or kept but disabled with the
                    // disabled_content text if display_type is "1". When the rule does not match,
                    // the gateway is added normally. Other values add nothing.
                    if (!jsonObject.isNull("conditions")) {

                        if (!jsonObject.isNull("conditions")) {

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

                                        // For a logged-in user, the tag must equal one of the
                                        // customer's own tags exactly, including case.
                                        if (UserHelper.getCurrentUser().getLogin().equals("true")) {

                                            boolean show = true;

                                            for (String t : UserHelper.getCurrentUser().getCustomerTagsDataArrayList()) {

                                                // The first matching tag decides. The break stops
                                                // further comparison, and show stays false, so the
                                                // gateway is not added a second time after the loop.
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

                                            // Guests have no tags of their own. The customers
                                            // returned by the lookup are searched for one whose
                                            // email equals the user's, or whose phone, with "+"
                                            // removed, equals the user's phone ignoring case.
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

                                                    phone = phone.replace("+", "");

                                                    if (user.getEmail().equals(email) || user.getPhone_number().equalsIgnoreCase(phone)) {

                                                        JSONArray tagsArray = new JSONArray();

                                                        if (!nodeObject1.isNull("tags")) {
                                                            tagsArray = nodeObject1.getJSONArray("tags");
                                                        }

                                                        boolean show = true;

                                                        for (int tagIndex = 0; tagIndex < tagsArray.length(); tagIndex++) {

                                                            String t = tagsArray.getString(tagIndex);

                                                            // Customer tags are trimmed and compared ignoring
                                                            // case here, which is looser than the logged-in
                                                            // comparison above.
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

                                                        // The first matching customer decides the outcome,
                                                        // and the break leaves flag true so the gateway is
                                                        // not added again below.
                                                        break;

                                                    }


                                                    // Reached the last customer without a match

                                                    if (customerIndex == (Constants.customers.length() - 1)) {

                                                        flag = false;

                                                    }

                                                }

                                                // No customer matched the current user

                                                if (!flag) {

                                                    // flag turns false only when the last customer is
                                                    // passed without a match. For example, with three
                                                    // customers and no match it drops at index 2 and the
                                                    // gateway is added. A match at index 1 breaks out
                                                    // with flag still true.
                                                    Constants.paymentDataArrayList.add(paymentData);

                                                }

                                            } else {

                                                // Without any customer data the gateway is shown
                                                // normally, as for a user without the tag.
                                                Constants.paymentDataArrayList.add(paymentData);

                                            }

                                        }

                                    } else {
                                        // A tag rule with an empty tag is treated as having no
                                        // restriction.
                                        Constants.paymentDataArrayList.add(paymentData);
                                    }

                                } else if (based_on.equals("amount")) {

                                    // amount_based_on "0" reads the subtotal billing label and "1"
                                    // the net payable label. For example, an amount of "5000"
                                    // against a net payable label of "5200.00" meets the
                                    // threshold, so the gateway is dropped or disabled. Those
                                    // labels are "%.02f" strings without grouping separators, so
                                    // parseFloat reads them.
                                    float amountFloat = 0;

                                    if (!amount.isEmpty()) {

                                        if (!amount_based_on.isEmpty()) {


                                            for (BillingData billingData : Constants.billingDataArrayList) {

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


                                        // amountFloat stays 0 when amount_based_on is empty or no
                                        // matching billing line exists, so the rule then matches
                                        // only for an amount of 0 or less.
                                        if (amountFloat >= Float.parseFloat(amount)) {

                                            if (displayType.equals("1")) {

                                                paymentData.setMatchCondition(true);
                                                paymentData.setContent(disableContent);
                                                Constants.paymentDataArrayList.add(paymentData);

                                            }

                                        } else {
                                            // Orders below the threshold keep the gateway
                                            // available and unmarked.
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

                                            // Country sync ids are compared with the country id of
                                            // the user's first order address.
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

                                            // The gateway's shipping rate ids are compared with
                                            // the currently selected rate, so onShippingRate has
                                            // to rebuild this list after every rate change.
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

                        // A gateway without a conditions block is always offered.
                        Constants.paymentDataArrayList.add(paymentData);

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error in one gateway also stops all later gateways because of this break.
                // Entries added so far remain.
                break;
            }

        }

        // Only the entry at index 0 of the whole list can become primary, and only if it is a
        // card. initCardPayments adds saved cards before any gateway, so this is the first saved
        // card when one exists.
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

        // The first entry that no condition disabled becomes selected. If every entry is disabled,
        // nothing is selected, and placeOrder then asks the user to choose a method.
        for (PaymentData paymentData : Constants.paymentDataArrayList) {

            if (!paymentData.isMatchCondition()) {
                paymentData.setSelected(true);
                break;
            }

        }

    }

    /**
     * Resizes both drag rings to the given square size in pixels. view2 and StaticView2 must be
     * ViewGroups with a LayoutTransition from the layout, because getLayoutTransition returns null
     * otherwise. Enabling CHANGING makes the size change animate.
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
     * Restores the drag handle after an attempt: border, icons and both drag sliders visible
     * again. It does nothing for the click and swipe styles.
     */
    public void dragFinishedClearView() {

        if (checkout_button_style.equals("drag")) {

            // The theme border and launcher icon are placeholders. They stay when no drag icon is
            // configured, and the Glide loads and the stroke drawable below replace them
            // otherwise.
            checkoutBinding.view2.setBackgroundResource(R.drawable.theme_border);
            checkoutBinding.StaticView2.setBackgroundResource(R.drawable.theme_border);
            checkoutBinding.animView.setVisibility(View.INVISIBLE);
            checkoutBinding.StaticAnimView.setVisibility(View.INVISIBLE);
            checkoutBinding.slideDragChild.setBackgroundResource(R.drawable.launcher_icon);
            checkoutBinding.StaticslideDragChild.setBackgroundResource(R.drawable.launcher_icon);

            if (!dragIcon.isEmpty()) {

                Glide.with(getActivity()).load(dragIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkoutBinding.slideDragChild);
                Glide.with(getActivity()).load(dragIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkoutBinding.StaticslideDragChild);
                Glide.with(getActivity()).load(dragIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkoutBinding.animView);
                Glide.with(getActivity()).load(dragIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkoutBinding.StaticAnimView);

            }

            checkoutBinding.dragSlider.setVisibility(View.VISIBLE);
            checkoutBinding.StaticDragSlider.setVisibility(View.VISIBLE);

            if (!dragBorderColor.isEmpty()) {

                GradientDrawable shape = new GradientDrawable();
                shape.setColor(getActivity().getResources().getColor(R.color.white));
                shape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._8sdp));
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

    private void currentMap() {
        // The map loads asynchronously. The callback clears earlier markers so that repeated calls
        // show a single pin.
        mapFragment.getMapAsync(googleMap -> {
            googleMap.clear();

            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            // Zoom controls, the toolbar and gestures are all off, so the map is a static preview
            // of the delivery location.
            googleMap.getUiSettings().setScrollGesturesEnabled(false); // false to disable
            googleMap.getUiSettings().setZoomGesturesEnabled(false); // false to disable

            googleMap.setMinZoomPreference(13f);
            LatLng sydney = null;
            if (Constants.selectedAddress != null) {
                // Only when both coordinates are empty are they replaced by "0". The defaults are
                // written back into the selected address itself.
                if (Constants.selectedAddress.getLatitude().isEmpty() && Constants.selectedAddress.getLongitude().isEmpty()) {
                    Constants.selectedAddress.setLatitude("0");
                    Constants.selectedAddress.setLongitude("0");
                }
                sydney = new LatLng(Double.parseDouble(Constants.selectedAddress.getLatitude()), Double.parseDouble(Constants.selectedAddress.getLongitude()));
            } else {
                // Without a selected address, the coordinates stored on Constants are used.
                sydney = new LatLng(Constants.latitude, Constants.longitude);
            }

            BitmapDrawable bitmapDrawable = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.branchpin);
            Bitmap b = bitmapDrawable.getBitmap();
            // The pin bitmap is scaled to 60 × 60 px without filtering, whatever the source
            // drawable's size.
            Bitmap markerIcon = Bitmap.createScaledBitmap(b, 60, 60, false);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerIcon));
            markerOptions.position(sydney);
            googleMap.addMarker(markerOptions);
            // The camera zooms to 16, above the minimum of 13 set earlier, centred on the pin.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, 16f));
        });

    }


    /**
     * Reads pages.<pageName>.settings from the app JSON, keeps it as checkoutSetting, and applies
     * the page's colours, texts and behaviour flags. Keys that are null or empty are skipped. A
     * missing required key, such as page_title, throws, and the catch skips everything after it.
     */
    private void getDataFromJson(String pageName, JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                // A missing "pages" object, or a missing page entry, throws JSONException at once
                // and leaves every setting at its default.
                JSONObject object = jsonObj.getJSONObject("pages").getJSONObject(pageName);

                if (!object.isNull("settings")) {
                    JSONObject settings = object.getJSONObject("settings");


                    // Stored before the optional keys are read, so the adapters and sliders see
                    // the settings even when a later key fails.
                    checkoutSetting =settings;

                    checkoutBinding.checkoutLabelTv.setText(settings.getString("page_title"));

                    if (!settings.isNull("checkout_button_style") && !settings.getString("checkout_button_style").isEmpty()) {
                        checkout_button_style = settings.getString("checkout_button_style");
                    }


                    if (!settings.isNull("page_background_color") && !settings.getString("page_background_color").isEmpty()) {
                       checkoutBinding.getRoot().setBackgroundColor(Color.parseColor(settings.getString("page_background_color")));
                    }

                    // A configured card colour replaces the white square backgrounds from
                    // initViews on every card, with a 10sdp radius, or zero for square corners.
                    if (!settings.isNull("card_background_color") && !settings.getString("card_background_color").isEmpty()) {
                        GradientDrawable Contactshape = new GradientDrawable();
                        Contactshape.setColor(Color.parseColor(settings.getString("card_background_color")));
                        Contactshape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._10sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            Contactshape.setCornerRadius(0);
                        }
                        checkoutBinding.contactInfoLayout.setBackground(Contactshape);



                        GradientDrawable addressShape = new GradientDrawable();
                        addressShape.setColor(Color.parseColor(settings.getString("card_background_color")));
                        addressShape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._10sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            addressShape.setCornerRadius(0);
                        }
                        checkoutBinding.summaryProductsLl.setBackground(addressShape);


                        GradientDrawable discountshape = new GradientDrawable();
                        discountshape.setColor(Color.parseColor(settings.getString("card_background_color")));
                        discountshape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._10sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            discountshape.setCornerRadius(0);
                        }
                        checkoutBinding.discountLayout.setBackground(discountshape);


                        GradientDrawable summaryshape = new GradientDrawable();
                        summaryshape.setColor(Color.parseColor(settings.getString("card_background_color")));
                        summaryshape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._10sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            summaryshape.setCornerRadius(0);
                        }
                        checkoutBinding.summaryProductsLl.setBackground(summaryshape);


                        GradientDrawable billingshape = new GradientDrawable();
                        billingshape.setColor(Color.parseColor(settings.getString("card_background_color")));
                        billingshape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._10sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            billingshape.setCornerRadius(0);
                        }
                        checkoutBinding.billingLl.setBackground(billingshape);


                        // The shipping card is a CardView, so its colour is set directly rather
                        // than through a drawable.
                        checkoutBinding.shippingLinearLayout.setCardBackgroundColor(Color.parseColor(settings.getString("card_background_color")));

                        GradientDrawable paymentshape = new GradientDrawable();
                        paymentshape.setColor(Color.parseColor(settings.getString("card_background_color")));
                        paymentshape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._10sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            paymentshape.setCornerRadius(0);
                        }
                        checkoutBinding.paymentLinearLayout.setBackground(paymentshape);


                        GradientDrawable dateTimeshape = new GradientDrawable();
                        dateTimeshape.setColor(Color.parseColor(settings.getString("card_background_color")));
                        dateTimeshape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._10sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            dateTimeshape.setCornerRadius(0);
                        }
                        checkoutBinding.dateTimeLl.setBackground(dateTimeshape);

                    }

                    // The primary colour tints the section headings, the note toggle label and its
                    // arrow.
                    if (!settings.isNull("primary_color") && !settings.getString("primary_color").isEmpty()) {
                        checkoutBinding.addressDetailTv.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.contactInfoLabel.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.orderReSummaryTv.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.discountLabelTv.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.paymentReSummaryTv.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.shippingLabel.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.keyName.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.paymentLabel.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.deliveryDateTimeTv.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.keyImage.setColorFilter(Color.parseColor(settings.getString("primary_color")));
                    }

                    if (!settings.isNull("secondary_color") && !settings.getString("secondary_color").isEmpty()) {
                        checkoutBinding.editContactBtn.setTextColor(Color.parseColor(settings.getString("secondary_color")));
                    }

                    // The apply-coupon button gets a 6sdp radius and both place-order buttons get
                    // 25sdp. Square corners zero all three.
                    if (!settings.isNull("button_background_color") && !settings.getString("button_background_color").isEmpty()) {


                        GradientDrawable bgshape2 = new GradientDrawable();
                        bgshape2.setColor(Color.parseColor(settings.getString("button_background_color")));
                        bgshape2.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._6sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            bgshape2.setCornerRadius(0);
                        }
                        checkoutBinding.applyCodeTv.setBackground(bgshape2);




                        GradientDrawable bgshape3 = new GradientDrawable();
                        bgshape3.setColor(Color.parseColor(settings.getString("button_background_color")));
                        bgshape3.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            bgshape3.setCornerRadius(0);
                        }
                        checkoutBinding.placeOrderBtn.setBackground(bgshape3);



                        GradientDrawable bgshape4 = new GradientDrawable();
                        bgshape4.setColor(Color.parseColor(settings.getString("button_background_color")));
                        bgshape4.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            bgshape4.setCornerRadius(0);
                        }
                        checkoutBinding.StaticplaceOrderBtn.setBackground(bgshape4);
                    }

                    if (!settings.isNull("button_text_color") && !settings.getString("button_text_color").isEmpty()) {
                        checkoutBinding.applyCodeTv.setTextColor(Color.parseColor(settings.getString("button_text_color")));
                        checkoutBinding.placeOrderBtn.setTextColor(Color.parseColor(settings.getString("button_text_color")));
                        checkoutBinding.StaticplaceOrderBtn.setTextColor(Color.parseColor(settings.getString("button_text_color")));
                    }
                    // These flags are only stored here. initDeliveryDate and placeOrder act on
                    // schedule_delivery afterwards.
                    if (!settings.isNull("schedule_delivery") && !settings.getString("schedule_delivery").isEmpty()) {
                        schedule_delivery =settings.getString("schedule_delivery");
                   }
                    if (!settings.isNull("schedule_delivery_days") && !settings.getString("schedule_delivery_days").isEmpty()) {
                        schedule_delivery_days =settings.getString("schedule_delivery_days");
                   }
                  if (!settings.isNull("slider_text") && !settings.getString("slider_text").isEmpty()) {
                        checkoutBinding.slideChild.setText(settings.getString("slider_text"));
                      checkoutBinding.StaticslideChild.setText(settings.getString("slider_text"));
                   }
                    if (!settings.isNull("slider_text_to_order") && !settings.getString("slider_text_to_order").isEmpty()) {
                        checkoutBinding.txtText.setText(settings.getString("slider_text_to_order"));
                        checkoutBinding.StatictxtText.setText(settings.getString("slider_text_to_order"));
                   }
                    if (!settings.isNull("slider_text_color") && !settings.getString("slider_text_color").isEmpty()) {
                        checkoutBinding.txtText.setTextColor(Color.parseColor(settings.getString("slider_text_color")));
                        checkoutBinding.StatictxtText.setTextColor(Color.parseColor(settings.getString("slider_text_color")));
                   }
                    // Unlike most shapes in this method, both swipe buttons keep the 25sdp radius
                    // even with square corners configured.
                    if (!settings.isNull("swipe_button_background_color") && !settings.getString("swipe_button_background_color").isEmpty()) {


                        GradientDrawable bgshape5 = new GradientDrawable();
                        bgshape5.setShape(GradientDrawable.RECTANGLE);
                        bgshape5.setColor(Color.parseColor(settings.getString("swipe_button_background_color")));
                        bgshape5.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                        checkoutBinding.slideChild.setBackground(bgshape5);



                        GradientDrawable bgshape6 = new GradientDrawable();
                        bgshape6.setShape(GradientDrawable.RECTANGLE);
                        bgshape6.setColor(Color.parseColor(settings.getString("swipe_button_background_color")));
                        bgshape6.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                        checkoutBinding.StaticslideChild.setBackground(bgshape6);
                   }
                    if (!settings.isNull("swipe_button_text_color") && !settings.getString("swipe_button_text_color").isEmpty()) {
                        checkoutBinding.slideChild.setTextColor(Color.parseColor(settings.getString("swipe_button_text_color")));
                        checkoutBinding.StaticslideChild.setTextColor(Color.parseColor(settings.getString("swipe_button_text_color")));
                   }
                    if (!settings.isNull("drag_text") && !settings.getString("drag_text").isEmpty()) {
                        checkoutBinding.txtDragText.setText(settings.getString("drag_text"));
                        checkoutBinding.StaticTxtDragText.setText(settings.getString("drag_text"));
                   }
                    if (!settings.isNull("drag_text_color") && !settings.getString("drag_text_color").isEmpty()) {
                        checkoutBinding.txtDragText.setTextColor(Color.parseColor(settings.getString("drag_text_color")));
                        checkoutBinding.StaticTxtDragText.setTextColor(Color.parseColor(settings.getString("drag_text_color")));
                   }


                    // Read last among the display flags. initViews consults it after this method
                    // returns to decide the bar's initial visibility.
                    if (!settings.isNull("checkout_button_display_type") && !settings.getString("checkout_button_display_type").isEmpty()) {
                        checkout_button_display_type =settings.getString("checkout_button_display_type");
                    }
                    if (!settings.isNull("slot_unavailable_text") && !settings.getString("slot_unavailable_text").isEmpty()) {
                        slot_unavailable_text =settings.getString("slot_unavailable_text");
                    }



                }


                if (!object.isNull("sections")) {
                    JSONObject sectionsDataObj = object.getJSONObject("sections");
                    Iterator<?> keys = sectionsDataObj.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        JSONObject sectionDataObj = sectionsDataObj.getJSONObject(key);


                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds key/value rows from the user and the first order address. Postal code and province
     * rows appear only when non-empty, and the province row's key is the address's own label name.
     */
    private void initContactInfo() {
        ArrayList<ContactInfo> contactInfoArrayList = new ArrayList<>();
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setKeyName("Email");
        contactInfo.setKeyValue(user.getEmail());
        contactInfoArrayList.add(contactInfo);

        contactInfo = new ContactInfo();
        contactInfo.setKeyName("Name");
        contactInfo.setKeyValue(user.getFull_name());
        contactInfoArrayList.add(contactInfo);

        contactInfo = new ContactInfo();
        contactInfo.setKeyName("Phone");
        contactInfo.setKeyValue(user.getPhone_number());
        contactInfoArrayList.add(contactInfo);

        contactInfo = new ContactInfo();
        contactInfo.setKeyName("Address Details");
        // The optional street part, when present, is put in front. For example, an optional part A
        // and a street B give "A, B".
        if (user.getOrderAddressDataArrayList().get(0).getStreetAddressOptional().isEmpty()) {
            contactInfo.setKeyValue(user.getOrderAddressDataArrayList().get(0).getStreetAddress());
        } else {
            contactInfo.setKeyValue(user.getOrderAddressDataArrayList().get(0).getStreetAddressOptional() + ", " + user.getOrderAddressDataArrayList().get(0).getStreetAddress());
        }
        contactInfoArrayList.add(contactInfo);

        contactInfo = new ContactInfo();
        contactInfo.setKeyName("City");
        contactInfo.setKeyValue(user.getOrderAddressDataArrayList().get(0).getCityName());
        contactInfoArrayList.add(contactInfo);


        if (!user.getOrderAddressDataArrayList().get(0).getPostalCode().isEmpty()) {
            contactInfo = new ContactInfo();
            contactInfo.setKeyName("Postal Code");
            contactInfo.setKeyValue(user.getOrderAddressDataArrayList().get(0).getPostalCode());
            contactInfoArrayList.add(contactInfo);
        }

        if (!user.getOrderAddressDataArrayList().get(0).getProvince().isEmpty()) {
            contactInfo = new ContactInfo();
            contactInfo.setKeyName(user.getOrderAddressDataArrayList().get(0).getLabelName());
            contactInfo.setKeyValue(user.getOrderAddressDataArrayList().get(0).getProvince());
            contactInfoArrayList.add(contactInfo);
        }

        contactInfo = new ContactInfo();
        contactInfo.setKeyName("Country");
        contactInfo.setKeyValue(user.getOrderAddressDataArrayList().get(0).getCountryName());
        contactInfoArrayList.add(contactInfo);

        checkoutBinding.contactInfoRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        ContactInfoAdapter adapter = new ContactInfoAdapter(getActivity(), contactInfoArrayList);
        checkoutBinding.contactInfoRv.setAdapter(adapter);

    }

    /**
     * Collects the distinct delivery labels into inGroups in first-seen order, with empty labels
     * grouped under "empty". It then builds one summary row per cart line.
     */
    private void initSummaryProducts() {
        summaryDataArrayList = new ArrayList<>();

        ArrayList<CartData> cartDataArrayList = (ArrayList<CartData>) Constants.getCartDataArrayList().clone();
        ArrayList<String> labelsArrayList = new ArrayList<>();

        ArrayList<String> inGroups = new ArrayList<>();

        for (CartData cartData1 : Constants.getCartDataArrayList()) {
            if (cartData1.getDelivery_label().isEmpty()) {
                if (!labelsArrayList.contains("empty")){
                    // For every new label, labelsArrayList gains one entry per cart line that
                    // carries it, so it also records how many lines share each label.
                    for (CartData cartData2 : cartDataArrayList) {
                        if (cartData2.getDelivery_label().isEmpty()) {
                            labelsArrayList.add("empty");
                        }
                    }
                    inGroups.add("empty");
                }
            } else {
                if (!labelsArrayList.contains(cartData1.getDelivery_label())) {

                    for (CartData cartData2 : cartDataArrayList) {
                        if (cartData1.getDelivery_label().equals(cartData2.getDelivery_label())) {
                            labelsArrayList.add(cartData2.getDelivery_label());
                        }
                    }
                    inGroups.add(cartData1.getDelivery_label());
                }
            }
        }

        for (CartData cartData : Constants.getCartDataArrayList()) {
            ProductData summaryProduct = new ProductData();
            summaryProduct.setProduct_id(cartData.getProduct_id());
            summaryProduct.setProductQuantity(cartData.getProductQuantity() + "");
            summaryProduct.setProduct_name(cartData.getProductQuantity() + "x " + cartData.getProduct_name());

            // The extra price is added once per line, not per unit. For example, 2 × 150 plus an
            // extra of 20 gives 320.
            float price = cartData.getProductQuantity() * Float.parseFloat(cartData.getProductPrice()) + Float.parseFloat(cartData.getExtraPrice());


            // The "%,.02f" pattern adds grouping separators from the default locale. For example,
            // 1234.5 becomes "1,234.50" in an English locale.
            summaryProduct.setProductPrice( Constants.app_currency + " " + String.format("%,.02f", price));

            summaryDataArrayList.add(summaryProduct);
        }

        checkoutBinding.summaryProductsRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        SummaryProductAdapter adapter = new SummaryProductAdapter(getActivity(), summaryDataArrayList, false);
        checkoutBinding.summaryProductsRv.setAdapter(adapter);

    }

    /**
     * Recomputes the cart totals, the shipping charge and the billing lines, then shows them.
     */
    private void initBilling() {
        // Shipping starts at zero and stays there unless a zone rate or the matched location
        // supplies a price.
        float shipping = 0.0f;
        itemSubTotal = 0.0f;
        allItems = 0;
        float subTotal = 0.0f;
        float weight = 0.0f;
        // The subtotal sums (price + extra) × quantity per line. For example, lines of (100 + 0) ×
        // 2 and (50 + 10) × 1 give 260. Weight adds one variant weight per line regardless of
        // quantity, and empty weights are stored back as "0".
        for (CartData cartData : Constants.getCartDataArrayList()) {
            allItems += cartData.getProductQuantity();
            float itemPrice = Float.parseFloat(cartData.getProductPrice()) + Float.parseFloat(cartData.getExtraPrice());
            itemPrice = itemPrice * cartData.getProductQuantity();
            subTotal += itemPrice;
            if (cartData.getSelectVariant().getWeight().isEmpty()) {
                cartData.getSelectVariant().setWeight("0");
            }
            weight += Float.parseFloat(cartData.getSelectVariant().getWeight());
        }
        itemSubTotal = subTotal;

        for (DeliveryCity deliveryCity : Constants.getDeliveryCityArrayList()) {
            AddressData addressData = user.getOrderAddressDataArrayList().get(0);
            if (addressData.getCityName().equalsIgnoreCase(deliveryCity.getCity())) {
                deliveryCity.getPrice();
                deliveryCity.getFree_delivery();
                break;
            }
        }

        // Order amount the shipping rates are matched against; discounts are taken off unless the plain subtotal is used
        float discountedTotal = subTotal;
        // A worked example: subtotal 1000 with a 10% discount and no limit gives 10 × (1000 / 100)
        // = 100 off, so rates are matched against 900. A fixed 150 with an allowed limit of 100 is
        // capped to 100.
        if (!checkShippingPrice.equals("subtotal")) {
            for (BillingData billingData : Constants.getBillingDataArrayList()) {
                if (billingData.getBilling_type().equals("discount")) {

                    // A shipping_line discount subtracts its stored value, which is the delivery
                    // charge copied in when the coupon was applied.
                    switch (billingData.getDiscount_type()) {
                        case "shipping_line":
                            discountedTotal -= Float.parseFloat(billingData.getBilling_value());
                            break;

                        case "fixed_amount":
                            float amount = Float.parseFloat(billingData.getBilling_value());
                            // A fixed amount is capped only when the limit is allowed and
                            // positive. A limit of 0 leaves the amount uncapped.
                            if (billingData.getIsAllowLimit().equals("Yes")) {
                                float limit = Float.parseFloat(billingData.getDiscount_limit());
                                if (limit > 0.0f) {
                                    if (amount > limit)
                                        amount = Float.parseFloat(billingData.getDiscount_limit());
                                }
                            }
                            billingData.setBilling_label(String.format("%.02f", amount));
                            discountedTotal -= amount;
                            break;

                        case "percentage":
                            float percent = Float.parseFloat(billingData.getBilling_value());
                            float totalPrice = 0.0f;
                            // With a positive limit, the percentage applies to the eligible
                            // products' total stored on the line and not to the running total. For
                            // example, 20% of an eligible 500 is 100, which a limit of 80 then
                            // caps.
                            if (billingData.getIsAllowLimit().equals("Yes")) {
                                float limit = Float.parseFloat(billingData.getDiscount_limit());
                                if (limit > 0.0f) {
                                    totalPrice = Float.parseFloat(billingData.getAll_product_prices()) / 100.0f;
                                } else {
                                    totalPrice = discountedTotal / 100.0f;
                                }
                            } else {
                                totalPrice = discountedTotal / 100.0f;
                            }

                            float price = percent * totalPrice;

                            // This cap also applies when the limit is zero, so an allowed limit of
                            // "0.0" reduces a percentage discount to nothing.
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

        // Every build except the one specific package prices shipping from the shop's shipping
        // zones. That one build takes a flat amount from the matched location.
        if (!Constants.package_name.equals("com.ixlero.alfatahstore")) {
            shipping = 0.0f;
            String country_name = user.getOrderAddressDataArrayList().get(0).getCountryName();
            // A missing zone list becomes an empty array, so both loops below simply find nothing.
            if (Constants.shopping_zones == null) {
                Constants.shopping_zones = new JSONArray();
            }
            // Stays false only when no zone for the address country had a usable rate. In that
            // case the "Rest of World" zones are tried afterwards.
            boolean isLocationExist = false;
            try {
                zoneLoop:
                for (int i = 0; i < Constants.shopping_zones.length(); i++) {
                    JSONObject jsonObject = Constants.shopping_zones.getJSONObject(i);

                    JSONArray countries = jsonObject.getJSONArray("countries");
                    for (int j = 0; j < countries.length(); j++) {
                        // Zones are found by country name, compared ignoring case with the country
                        // name of the first order address.
                        if (countries.getJSONObject(j).getString("name").equalsIgnoreCase(country_name)) {

                            JSONArray weight_based_shipping_rates = jsonObject.getJSONArray("weight_based_shipping_rates");

                            for (int k = 0; k < weight_based_shipping_rates.length(); k++) {
                                // When a rate was known at creation, only the rate with the
                                // selected id is priced. Otherwise the global rate list is rebuilt
                                // from the first rate that fits.
                                if (dummyshippingRateArrayList.size() > 0) {
                                    if (shippingRate.getId().equals(weight_based_shipping_rates.getJSONObject(k).getString("id"))) {
                                        // The weight check applies only when the cart has weight.
                                        // A weightless cart takes the matched rate as it is.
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
                                            // Without an upper bound, the rate fits when the
                                            // weight reaches weight_low, or when weight_low is 0.
                                            // For example, weight 3 with a low bound of 5 is out
                                            // of range. With an upper bound present, the test
                                            // looks at discountedTotal between 0 and 1,000,000, or
                                            // at a zero low bound, and not at the weight.
                                            if (weight_high == 0.0f) {
                                                inRange = weight >= weight_low || (weight_low == 0.0f);
                                            } else {
                                                inRange = (discountedTotal >= 0.0f && discountedTotal <= 1000000.0f) || (weight_low == 0.0f);
                                            }
                                            // A rate out of range still counts as a known
                                            // location, so no fallback to "Rest of World" happens,
                                            // and the next rate is tried.
                                            if (!inRange) {
                                                isLocationExist = true;
                                                continue;
                                            }
                                        }
                                        isShippingZoneAvailable = true;
                                        shipping = Float.parseFloat(weight_based_shipping_rates.getJSONObject(k).getString("price"));
                                        if (shipping == 0.0f)
                                            shipping = 0.0f;
                                        isLocationExist = true;
                                        // This break leaves only the weight-rate loop. The
                                        // price-based rates of the same zone are still scanned
                                        // below and can overwrite the shipping charge.
                                        break;
                                    }
                                } else {
                                    // In rebuild mode the global list is recreated for every
                                    // candidate rate, so it ends with at most the single rate that
                                    // fitted.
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

                            // Price-based rates are read from the same zone right after the
                            // weight-based ones.
                            JSONArray price_based_shipping_rates = jsonObject.getJSONArray("price_based_shipping_rates");

                            for (int k = 0; k < price_based_shipping_rates.length(); k++) {

                                if (dummyshippingRateArrayList.size() > 0) {
                                    if (shippingRate.getId().equals(price_based_shipping_rates.getJSONObject(k).getString("id"))) {
                                        // A "null" minimum means the rate applies from zero up to
                                        // its maximum. Without a maximum as well, it never ends
                                        // the search.
                                        if (price_based_shipping_rates.getJSONObject(k).getString("min_order_subtotal").equals("null")) {
                                            shipping = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("price"));
                                            if (shipping == 0.0f)
                                                shipping = 0.0f;

                                            if (!price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal").equals("null")) {
                                                float max_order_subtotal = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal"));
                                                // A fitting price range ends the whole zone search
                                                // through the labelled break. The shipping charge
                                                // keeps this rate's price.
                                                if (discountedTotal >= 0.0f && discountedTotal <= max_order_subtotal) {
                                                    isShippingZoneAvailable = true;
                                                    isLocationExist = true;
                                                    break zoneLoop;
                                                }
                                            }
                                        } else {
                                            // A missing maximum is treated as 1,000,000. For
                                            // example, with rates "0 to 2999 costs 250" and "3000
                                            // upward costs 0", a total of 3500 skips the first and
                                            // ends on the second with free shipping.
                                            float min_order_subtotal = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("min_order_subtotal"));

                                            float max_order_subtotal = 1000000.0f;
                                            if (!price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal").equals("null")) {
                                                max_order_subtotal = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("max_order_subtotal"));
                                            }

                                            // The price is assigned before the range test. When no
                                            // range fits, the last examined rate's price stays in
                                            // shipping.
                                            shipping = Float.parseFloat(price_based_shipping_rates.getJSONObject(k).getString("price"));
                                            if (shipping == 0.0f)
                                                shipping = 0.0f;

                                            if (discountedTotal >= min_order_subtotal && discountedTotal <= max_order_subtotal) {
                                                isShippingZoneAvailable = true;
                                                isLocationExist = true;
                                                break zoneLoop;
                                            }
                                        }
                                        // Finding the selected rate's id counts as a known
                                        // location even when its range does not fit, so the
                                        // fallback below is skipped.
                                        isLocationExist = true;
                                    }
                                } else {
                                    // Rebuild mode recreates the global list for each price rate
                                    // as well, discarding anything the weight pass added.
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
                    // The fallback repeats the same weight and price matching for zones that list
                    // a country named "Rest of World", without changing isLocationExist.
                    restOfWorldLoop:
                    for (int z = 0; z < Constants.shopping_zones.length(); z++) {
                        JSONObject jsonObject1 = Constants.shopping_zones.getJSONObject(z);
                        JSONArray countries = jsonObject1.getJSONArray("countries");
                        for (int c = 0; c < countries.length(); c++) {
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
                                                    // Out-of-range fallback rates are skipped silently,
                                                    // because there is no further fallback beyond this
                                                    // one.
                                                    continue;
                                                }
                                            }
                                            isShippingZoneAvailable = true;
                                            shipping = Float.parseFloat(weight_based_shipping_rates.getJSONObject(k).getString("price"));
                                            if (shipping == 0.0f)
                                                shipping = 0.0f;
                                            // A weight match leaves only the weight loop. The
                                            // price rates of this fallback zone can still
                                            // overwrite the charge.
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
                                                        // A fitting fallback price range ends the entire
                                                        // fallback search.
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

                                // This plain break leaves only this zone's country loop, so later
                                // zones are still scanned.
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Any malformed zone entry ends the matching with whatever shipping value was set
                // so far.
                e.printStackTrace();
            }
        } else {
            shipping = 0.0f;
            // The flat charge comes from the matched location only when both the location and its
            // amount exist. Otherwise shipping stays zero.
            if (Constants.matchLocation != null) {
                if (Constants.matchLocation.getShipping_amount() != null)
                    shipping = Float.parseFloat(Constants.matchLocation.getShipping_amount());
            }
        }

        // A free-shipping coupon wins over any charge found above, for every build.
        if (isFreeShippingDiscount) {
            shipping = 0.0f;
        }

        // The second pass walks the billing lines in list order with a running total, so the
        // lines' order matters. Discounts are inserted at index 1, ahead of delivery and net
        // payable. For example, subtotal 1000, then 10% off gives 900, then delivery 200 gives a
        // net payable label of "1100.00".
        float total = subTotal;
        for (BillingData billingData : Constants.getBillingDataArrayList()) {
            if (billingData.getBilling_type().equals("subTotal")) {
                billingData.setBilling_label(String.format("%.02f", subTotal));
            }

            if (billingData.getBilling_type().equals("discount")) {

                // The discount arithmetic repeats the first pass but works on the running total. A
                // percentage is therefore taken of whatever has accumulated when its line is
                // reached.
                switch (billingData.getDiscount_type()) {
                    case "shipping_line":
                        total -= Float.parseFloat(billingData.getBilling_value());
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

            // Delivery is added to the total. A zero charge shows "Free" with a value of "0", and
            // any other charge stores String.valueOf, such as "250.0", which shipping-line coupons
            // later copy as their discount value.
            if (billingData.getBilling_type().equals("delivery")) {
                total += shipping;
                if (shipping == 0.0f) {
                    billingData.setBilling_value("0");
                    billingData.setBilling_label("Free");
                } else {
                    billingData.setBilling_value(String.valueOf(shipping));
                    billingData.setBilling_label(String.format("%.02f", shipping));
                }
            }


            // The net payable label is whatever total has accumulated by the time this line is
            // reached. Lines after it do not change it.
            if (billingData.getBilling_type().equals("netPayable")) {
                billingData.setBilling_label(String.format("%.02f", total));
            }
        }

        // The adapter is updated on the UI thread. The first call creates and attaches it, and
        // later calls only call setData.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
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
     * Marks the first rate as selected, makes it the current rate and publishes its name. An empty
     * list hides the shipping section entirely.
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

    /**
     * Bound to the current global loyalty list. onLoyaltyInfoResponse replaces that list, so it
     * calls setData rather than relying on this binding.
     */
    private void initLoyaltyInfoListRv() {
        checkoutBinding.loyaltyInfoListRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        loyaltyInfoAdapter = new LoyaltyInfoAdapter(getActivity(), Constants.loyaltyInfoDataArrayList);
        checkoutBinding.loyaltyInfoListRv.setAdapter(loyaltyInfoAdapter);
    }

    /**
     * Binds the payment list to a new adapter. The list is created only if it is missing.
     */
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


        if (Constants.paymentDataArrayList==null) {
            Constants.paymentDataArrayList = new ArrayList<>();
        }else {
            Constants.paymentDataArrayList.size();
        }

        // A new adapter is bound on every call, showing whatever the global payment list holds
        // right now. Callers rebuild that list first through initCardPayments and
        // paymentsGateways.
        checkoutBinding.paymentRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        paymentAdapter = new PaymentAdapter(getActivity(), checkoutSetting, Constants.paymentDataArrayList, this);
        checkoutBinding.paymentRv.setAdapter(paymentAdapter);
    }

    /**
     * Rebuilds the delivery days and slots from app_delivery_slots when scheduling is on. The
     * fixed delivery-date list is emptied each time.
     */
    private void initDeliveryDate() {
        Constants.deliveryDateDataArrayList = null;
        Constants.deliveryDateDataArrayList = new ArrayList<>();

        Constants.scheduleDeliveryDataArrayList = new ArrayList<>();
        todaySlotsDataArrayList = new ArrayList<>();

        if (schedule_delivery.equals("1")){
            if (Constants.app_delivery_slots != null) {
                checkoutBinding.deliveryDateTimeTv.setVisibility(View.VISIBLE);
                checkoutBinding.dateTimeLl.setVisibility(View.VISIBLE);
                try {
                    boolean locationMatched = false;
                    int index = 0;
                    // Looks for slot data keyed by the matched location's id. The index passed
                    // along is the key's position in iteration order.
                    Iterator<String> key = Constants.app_delivery_slots.keys();
                    while (key.hasNext()) {
                        String k = key.next();
                        JSONObject dataObj = Constants.app_delivery_slots.getJSONObject(k);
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

            // The first day becomes selected unless it already is. An earlier day selection is
            // kept when the first day was already selected.
            if (Constants.scheduleDeliveryDataArrayList.size()>0) {
                if (!Constants.scheduleDeliveryDataArrayList.get(0).isSelected()) {
                    for (ScheduleDeliveryData data : Constants.scheduleDeliveryDataArrayList) {
                        data.setSelected(false);
                    }
                    Constants.scheduleDeliveryDataArrayList.get(0).setSelected(true);
                }
                todaySlotsDataArrayList = Constants.scheduleDeliveryDataArrayList.get(0).getDeliverySlotsDataArrayList();
            }

            // The day strip is rebuilt with a new adapter on every call, including after the slot
            // recheck in onTimeResponse.
            checkoutBinding.scheduleDeliveryRv.setVisibility(View.VISIBLE);
            checkoutBinding.scheduleDeliveryRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            ScheduleDeliveryAdapter scheduleDeliveryAdapter = new ScheduleDeliveryAdapter(getActivity(), Constants.scheduleDeliveryDataArrayList, this);
            checkoutBinding.scheduleDeliveryRv.setAdapter(scheduleDeliveryAdapter);

            // The first slot of the first day starts selected, matching what addingSlotsArray did
            // for every day.
            if (todaySlotsDataArrayList.size() > 0) {

                for (DeliverySlotsData data : todaySlotsDataArrayList) {
                    data.setSelected(false);
                }
                todaySlotsDataArrayList.get(0).setSelected(true);

            }
            checkoutBinding.deliverySlotsRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            // This listener's body is empty, unlike the one onScheduleDelivery installs, which
            // stores the updated list on the tapped day.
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
     * Uses the location's own date entries when one of its keys is today's date, taken from
     * currentMobileDateTime as yyyy-MM-dd. Otherwise it uses the "default" entry's dates.
     */
    private void createSlots(int index,String key, JSONObject dataObj) {
        try {
            boolean isDateMatched = false;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentMobileDateTime);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String strDateFormat = dateFormat.format(calendar.getTime());
            // Formatting and re-parsing drops the time of day, leaving midnight of the current
            // date for exact date comparisons.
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
                // When there is no "default" key either, the empty object yields no days, and the
                // schedule stays empty.
                addingSlotsArray(dataObject2.keys(), dataObject2);
            }

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each date key into a ScheduleDeliveryData named "Today", "Tomorrow" or the English
     * weekday, with a "MMM dd" label. Only keys whose value is a JSONArray produce a day.
     * Android's org.json keeps keys in insertion order, so days appear in the order the JSON lists
     * them.
     */
    public void addingSlotsArray( Iterator<String> daysKey, JSONObject dataObj) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentMobileDateTime);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String strDateFormat = dateFormat.format(calendar.getTime());
            Date presentDate = dateFormat.parse(strDateFormat);

            // Counts every key iterated, including keys skipped below. The cutoff for passed time
            // slots applies only while it is 0.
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
                    // Tomorrow is derived from currentMobileDateTime, so a server time set by
                    // onTimeResponse shifts the "Tomorrow" label as well.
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
                if (dataObj.get(keyDays) instanceof JSONArray) {
                    JSONArray dataObjArray = dataObj.getJSONArray(keyDays);
                    // Past dates get no slots. They are still added below, named "Unavailable",
                    // and placeOrder then treats them as unavailable.
                    if (!requiredDate.before(presentDate)) {

                        if (requiredDate.after(presentDate) || requiredDate.equals(presentDate)) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                            for (int index3 = 0; index3 < dataObjArray.length(); index3++) {

                                String slot_basedStr = dataObjArray.getJSONObject(index3).getString("slot_based");

                                // Time slots carry full "yyyy-MM-dd HH:mm:ss" start and end
                                // stamps. For the first key they are kept only when the current
                                // time is before the start. A stamp that fails to parse leaves
                                // timeFormat true, so the slot is kept.
                                if (slot_basedStr.equals("time")) {

                                    boolean timeFormat = true;
                                    DeliverySlotsData deliverySlotsData = new DeliverySlotsData();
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

                                    // For example, with a server time of 14:00 on the first date,
                                    // a slot starting at 13:00 is dropped and one starting at
                                    // 15:00 stays. On every later date both would stay.
                                    if (index2 == 0) {
                                        if (timeFormat) {
                                            scheduleDeliveryData.getDeliverySlotsDataArrayList().add(deliverySlotsData);
                                        }
                                    } else {
                                        scheduleDeliveryData.getDeliverySlotsDataArrayList().add(deliverySlotsData);
                                    }
                                } else {
                                    // Slots that are not time-based are always kept, whatever the
                                    // current time.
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
                    // Each day with slots has its first slot selected, and its date_based marker
                    // is cleared. A day left with no slots is renamed "Unavailable".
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
     * Re-applies a coupon remembered from an earlier visit, or else looks for an auto-apply
     * discount. Both paths set isAutoApply, so success shows no dialog.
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
     * The first colour paints both bar backgrounds. The second paints both swipe fills, with a
     * 25sdp radius unless square corners are configured.
     */
    private void sliderBackgroundColor(String primaryColor, String primary_text_color) {

        checkoutBinding.parentView.setBackgroundColor(Color.parseColor(primaryColor));
        checkoutBinding.StaticParentView.setBackgroundColor(Color.parseColor(primaryColor));

        // The fill shapes need resources from the activity, so only the bar backgrounds change
        // when the fragment is detached.
        if (getActivity() != null) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor(primary_text_color));
            shape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));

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
        // An unfinished slide does nothing. Only a completed one is remembered for resetSlider and
        // starts placeOrder.
        if (isDone) {
            slider = statusSeekBar;
            placeOrder();
        }
    }

    /**
     * Returns every slider to its starting state after an attempt. For the drag style, the drag
     * sliders are hidden and the animated icon shown. dragFinishedClearView makes the sliders
     * visible again.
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
     * Composes the order note, checks that a usable payment method is selected, and then either
     * verifies the slot against server time or submits directly. On a validation error the spinner
     * goes, an error shows and the slider resets.
     */
    public void placeOrder() {
        showLoadingDialog();
        orderNote = checkoutBinding.orderNoteText.getText().toString();

        String deliverySlotStr = "";
        // Delivery-date id "3" is the pick-a-date option, so its text includes the chosen date.
        // Any other option contributes its name.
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

        // The delivery text is appended to the typed note. For example, a note N with option text
        // D becomes "N - D". With no selected option the suffix is empty, so the note ends in " -
        // ".
        if (orderNote.isEmpty()) {
            orderNote = deliverySlotStr;
        } else {
            orderNote = orderNote + " - " + deliverySlotStr;
        }

        boolean paymentGatewaysValid = true;
        String errStr = "";
        boolean paySelected = false;
        // A blank PaymentData stands in when nothing is selected, so the card check below still
        // has an object. The later !paySelected check then replaces its error text.
        PaymentData selPaymentData = new PaymentData();
        for (PaymentData paymentData : Constants.paymentDataArrayList) {
            if (paymentData.isSelected()) {
                paySelected = true;
                selPaymentData = paymentData;
                break;
            }
        }

        if (selPaymentData.getType().equals("card")) {
            // A card is blocked when it has a usage interval, a max_usage other than -1, and a
            // usage count above that maximum. For example, max 5 with count 6 is blocked, while
            // count 5 passes.
            if (selPaymentData.getUsage_interval() != 0 && selPaymentData.getMax_usage() != -1
                    && selPaymentData.getUsage_count() > selPaymentData.getMax_usage()) {
                errStr = "Payment card exceeds the limit. Please select another payment method to place order";
                paymentGatewaysValid = false;
            }
        }

        if (!paySelected) {
            errStr = "Please select payment method to place order";
            paymentGatewaysValid = false;
        }

        if (paymentGatewaysValid) {
            // With scheduling on, onTimeResponse in "order" mode rechecks the chosen slot and
            // submits only when it is still available.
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

    @Override
    public void onClick(View view) {
        if (view == checkoutBinding.backCheckoutIv) {
            // Both back and edit contact return to the previous screen, where the contact details
            // are entered.
            getFragmentManager().popBackStack();
        } else if (view == checkoutBinding.editContactBtn) {
            getFragmentManager().popBackStack();
        } else if (view == checkoutBinding.keyName) {
            // The label and the arrow both toggle the note field and flip the arrow between up and
            // down.
            if (checkoutBinding.orderNoteText.getVisibility() == View.GONE) {
                checkoutBinding.orderNoteText.setVisibility(View.VISIBLE);
                checkoutBinding.keyImage.setImageResource(R.drawable.up);
            } else {
                checkoutBinding.orderNoteText.setVisibility(View.GONE);
                checkoutBinding.keyImage.setImageResource(R.drawable.down);
            }
        } else if (view == checkoutBinding.keyImage) {
            if (checkoutBinding.orderNoteText.getVisibility() == View.GONE) {
                checkoutBinding.orderNoteText.setVisibility(View.VISIBLE);
                checkoutBinding.keyImage.setImageResource(R.drawable.up);
            } else {
                checkoutBinding.orderNoteText.setVisibility(View.GONE);
                checkoutBinding.keyImage.setImageResource(R.drawable.down);
            }
        } else if (view == checkoutBinding.applyCodeTv) {
            // An empty code is refused locally. Otherwise the code is checked with isAutoApply
            // cleared, so the user sees the outcome.
            if (checkoutBinding.discountCodeEt.getText().toString().isEmpty()) {
                errorDialog("Error", "Please Enter Discount Coupon");
                return;
            }
            showLoadingDialog();

            isAutoApply = false;
            checkAppDiscounts("userCode", checkoutBinding.discountCodeEt.getText().toString());
            Constants.hideKeyboard(getActivity(), checkoutBinding.getRoot());
        } else if (view == checkoutBinding.placeOrderBtn) {
            placeOrder();
        } else if (view == checkoutBinding.StaticplaceOrderBtn) {
            placeOrder();
        } else if (view == checkoutBinding.addCardCl) {
            showLoadingDialog();
            // The presenter requests an add-card URL with the user's saved payment token.
            // onAddCardResponse opens it in a web view.
            checkoutPresenter.addCardApi(UserHelper.getCurrentUser().getSafePayPaymentToken());
        } else if (view == checkoutBinding.applyLoyaltyTv) {
            if (checkoutBinding.loyaltyNumberEt.getText().toString().isEmpty()) {
                errorDialog("Error", "Please Enter Phone Number");
                return;
            }

            // An order key is created only once per order, as epoch seconds followed by four
            // random characters. Loyalty calls and the hosted payment cart id rely on it, and a
            // completed order clears it.
            if (UserHelper.getOrderKey().isEmpty()) {
                String token = System.currentTimeMillis() / 1000 + "" + Constants.getRandomString(4);
                UserHelper.saveOrderKey(token);
            }
            String customerNumber = checkoutBinding.loyaltyNumberEt.getText().toString();
            showLoadingDialog();
            Constants.loyaltyCustomerNumber = customerNumber;
            // The presenter checks whether the number is already enrolled.
            // onLoyaltyCustomerExistingResponse then opens either the OTP dialog or the
            // new-customer form.
            checkoutPresenter.checkLoyaltyCustomerExisting(customerNumber);
        } else if (view == checkoutBinding.redeemApplyTv) {
            if (checkoutBinding.redeemNumberEt.getText().toString().isEmpty()) {
                errorDialog("Error", "Please Enter Redeem Points");
                return;
            }
            if (UserHelper.getOrderKey().isEmpty()) {
                String token = System.currentTimeMillis() / 1000 + "" + Constants.getRandomString(4);
                UserHelper.saveOrderKey(token);
            }
            String points = checkoutBinding.redeemNumberEt.getText().toString();
            float redeemPoints = Float.parseFloat(points);
            // Points are compared directly with the item subtotal. For example, with a subtotal of
            // 1200, redeeming 1500 is refused and redeeming 1000 goes ahead.
            if (redeemPoints > itemSubTotal) {
                errorDialog("Error", "The value must be less than the subtotal");
                return;
            }
            showLoadingDialog();
            // The redemption uses the loyalty number stored during lookup. onLoyaltyRedeemResponse
            // turns the result into a discount code.
            checkoutPresenter.redeemPoints(Constants.loyaltyCustomerNumber, points);
        }
    }


    /**
     * Shows a modal form for enrolling a new loyalty member with gender and date of birth. The
     * form stays open until onLoyaltyCustomerDetailsUpdateResponse dismisses it after the save.
     */
    private void addLoyaltyCustomerDetailsDialog(String mobileNumber) {
        saveCustomerDetailsDialog = new Dialog(getActivity());

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams") View layout = layoutInflater.inflate(R.layout.loyalty_add_customer_layout, null);
        saveCustomerDetailsDialog.setContentView(layout);
        // A cancelled form would leave the lookup unresolved, so only the close button dismisses
        // it.
        saveCustomerDetailsDialog.setCancelable(false);
        saveCustomerDetailsDialog.getWindow().setBackgroundDrawable(null);
        date_of_birth = "";

        ConstraintLayout closePopLayout = layout.findViewById(R.id.closePopLayout);
        ImageView closePopIv = layout.findViewById(R.id.closePopIv);
        closePopIv.setColorFilter(getActivity().getResources().getColor(R.color.white));

        TextView textFieldDOBEt = layout.findViewById(R.id.textFieldDOBEt);
        TextView submitNextTv = layout.findViewById(R.id.submitNextTv);

        ImageView male_check_iv = layout.findViewById(R.id.male_check_iv);
        ImageView female_check_iv = layout.findViewById(R.id.female_check_iv);
        ImageView male = layout.findViewById(R.id.male);
        ImageView female = layout.findViewById(R.id.female);

        if (Constants.app_corners_style.equals("square")) {
            GradientDrawable dialogProduct = new GradientDrawable();
            dialogProduct.setColor(getResources().getColor(R.color.white));
            dialogProduct.setCornerRadius(0);
            layout.setBackground(dialogProduct);

            GradientDrawable colorDrawable = new GradientDrawable();
            colorDrawable.setShape(GradientDrawable.RECTANGLE);
            colorDrawable.setColor(getResources().getColor(R.color.App_theme_color));
            colorDrawable.setCornerRadius(0);
            closePopLayout.setBackground(colorDrawable);

            GradientDrawable colorDrawtable = new GradientDrawable();
            colorDrawtable.setColor(getResources().getColor(R.color.App_theme_color));
            colorDrawtable.setCornerRadius(0);
            submitNextTv.setBackground(colorDrawtable);
        }

        closePopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCustomerDetailsDialog.dismiss();
            }
        });

        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderType = "M";
                male_check_iv.setVisibility(View.VISIBLE);
                female_check_iv.setVisibility(View.GONE);
            }
        });
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderType = "F";
                male_check_iv.setVisibility(View.GONE);
                female_check_iv.setVisibility(View.VISIBLE);
            }
        });

        textFieldDOBEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (view, year, monthOfYear, dayOfMonth) -> {
                    DecimalFormat mFormat = new DecimalFormat("00");
                    // DatePicker months are zero-based, so one is added, and single digits are
                    // padded. For example, month index 2 and day 5 become "-03-05".
                    textFieldDOBEt.setText(year + "-" + mFormat.format(monthOfYear + 1) + "-" + mFormat.format(dayOfMonth));
                    date_of_birth = textFieldDOBEt.getText().toString();
                }, mYear, mMonth, mDay);
                // The latest selectable birth date is today.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
        submitNextTv.setOnClickListener(v -> {
            if (date_of_birth.isEmpty()) {
                errorDialog("Error", "Please enter date of birth");
                return;
            }
            if (genderType.isEmpty()) {
                errorDialog("Error", "Please select gender");
                return;
            }

            // The date is taken from the field again, which holds the same text the picker wrote.
            date_of_birth = textFieldDOBEt.getText().toString();
            if (UserHelper.getOrderKey().isEmpty()) {
                String token = System.currentTimeMillis() / 1000 + "" + Constants.getRandomString(4);
                UserHelper.saveOrderKey(token);
            }
            Constants.loyaltyCustomerNumber = mobileNumber;
            checkoutPresenter.saveLoyaltyCustomerDetails(mobileNumber, genderType, date_of_birth);
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = saveCustomerDetailsDialog.getWindow().getAttributes();
        // Integer division comes before the multiplication. For example, a width of 1080 px gives
        // 1080 / 100 = 10 and then 10 × 90 = 900 px, slightly under a true 90%.
        layoutParams.width = (int) (displayWidth / 100) * 90;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        saveCustomerDetailsDialog.getWindow().setAttributes(layoutParams);
        saveCustomerDetailsDialog.show();
    }

    /**
     * Shows a modal OTP entry for an enrolled loyalty member. It can resend the code and submit it
     * for verification.
     */
    private void showOtpDialog(String mobileNumber) {
        otpDialog = new Dialog(getActivity());

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams") View layout = layoutInflater.inflate(R.layout.loyalty_otp_layout, null);
        otpDialog.setContentView(layout);
        otpDialog.setCancelable(false);
        otpDialog.getWindow().setBackgroundDrawable(null);

        ConstraintLayout closePopLayout = layout.findViewById(R.id.closePopLayout);
        ImageView closePopIv = layout.findViewById(R.id.closePopIv);
        closePopIv.setColorFilter(getActivity().getResources().getColor(R.color.white));

        EditText textFieldOTPEt = layout.findViewById(R.id.textFieldOTPEt);
        TextView submitNextTv = layout.findViewById(R.id.submitNextTv);
        TextView resendOtpTv = layout.findViewById(R.id.resendOtpTv);


        // The resend button's rounded, outlined shape is replaced by a square variant when square
        // corners are configured.
        GradientDrawable shapeCheckbox = new GradientDrawable();
        shapeCheckbox.setColor(getResources().getColor(R.color.white));
        shapeCheckbox.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._6sdp));// here set radius
        shapeCheckbox.setStroke(1, getResources().getColor(R.color.App_theme_color));// here set border color and width
        resendOtpTv.setBackground(shapeCheckbox);

        if (Constants.app_corners_style.equals("square")) {
            GradientDrawable dialogProduct = new GradientDrawable();
            dialogProduct.setColor(getResources().getColor(R.color.white));
            dialogProduct.setCornerRadius(0);
            layout.setBackground(dialogProduct);

            GradientDrawable colorDrawable = new GradientDrawable();
            colorDrawable.setShape(GradientDrawable.RECTANGLE);
            colorDrawable.setColor(getResources().getColor(R.color.App_theme_color));
            colorDrawable.setCornerRadius(0);
            closePopLayout.setBackground(colorDrawable);

            GradientDrawable colorDrawable1 = new GradientDrawable();
            colorDrawable1.setColor(getResources().getColor(R.color.App_theme_color));
            colorDrawable1.setCornerRadius(0);
            submitNextTv.setBackground(colorDrawable1);

            GradientDrawable shapeCheckbox1 = new GradientDrawable();
            shapeCheckbox1.setColor(getResources().getColor(R.color.white));
            shapeCheckbox1.setCornerRadius(0);// here set radius
            shapeCheckbox1.setStroke(1, getResources().getColor(R.color.App_theme_color));// here set border color and width
            resendOtpTv.setBackground(shapeCheckbox1);
        }

        closePopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpDialog.dismiss();
            }
        });
        submitNextTv.setOnClickListener(v -> {
            if (textFieldOTPEt.getText().toString().isEmpty()) {
                errorDialog("Error", "Please enter otp code");
                return;
            }
            showLoadingDialog();
            Constants.loyaltyCustomerNumber = mobileNumber;
            // onLoyaltyVerifyOTPResponse closes this dialog and loads the member's rewards only
            // when verification succeeds. On failure the dialog stays open.
            checkoutPresenter.verifyOtp(mobileNumber, textFieldOTPEt.getText().toString());
        });

        resendOtpTv.setOnClickListener(v -> {
            // Resending only repeats the request. The result callback onLoyaltyOTPResponse does
            // nothing with it.
            checkoutPresenter.sendOtp(mobileNumber);
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = otpDialog.getWindow().getAttributes();
        layoutParams.width = (int) (displayWidth / 100) * 90;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        otpDialog.getWindow().setAttributes(layoutParams);
        otpDialog.show();
    }

    /**
     * Opens the add-card page full screen and watches the visited URLs for configured success or
     * error markers. It then either refreshes the saved cards or shows an error.
     */
    private void addCardWebView(String url) {
        Dialog addCustomPaymentMethod = new Dialog(getActivity());
        addCustomPaymentMethod.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams") View layout = layoutInflater.inflate(R.layout.content_dialog, null);
        addCustomPaymentMethod.setContentView(layout);
        addCustomPaymentMethod.getWindow().setBackgroundDrawable(new BitmapDrawable());

        ConstraintLayout secondConstraint = layout.findViewById(R.id.secondConstraint);
        ImageView exit_dialog_btn = layout.findViewById(R.id.exit_dialog_btn);
        exit_dialog_btn.setColorFilter(getActivity().getResources().getColor(R.color.white));
        TextView dialog_title = layout.findViewById(R.id.dialog_title);
        NestedScrollView nestedScrollView = layout.findViewById(R.id.nestedScrollView);
        WebView webView = layout.findViewById(R.id.webView);
        dialog_title.setText("Add Card");
        try {
            if (Constants.app_header_appearance != null) {
                secondConstraint.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                dialog_title.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                exit_dialog_btn.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
            }
            // app_colors is dereferenced without a null check here, unlike in initViews.
            if (Constants.app_colors.has("header") && !Constants.app_colors.isNull("header")) {
                secondConstraint.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                dialog_title.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
            }
        } catch (JSONException ee) {
            ee.printStackTrace();
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                boolean isSuccess = false;
                boolean isFailure = false;

                // Any success marker contained in the URL sets success. A later error marker
                // overrides it, so a URL containing both counts as a failure.
                try {
                    if (Constants.embedded_card_add_success_url != null) {
                        for (int i = 0; i < Constants.embedded_card_add_success_url.length(); i++) {
                            if (url.contains(Constants.embedded_card_add_success_url.getString(i))) {
                                isSuccess = true;
                            }
                        }
                    }
                    if (Constants.embedded_card_add_error_url != null) {
                        for (int i = 0; i < Constants.embedded_card_add_error_url.length(); i++) {
                            if (url.contains(Constants.embedded_card_add_error_url.getString(i))) {
                                isSuccess = false;
                                isFailure = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final boolean finalIsSuccess = isSuccess;
                final boolean finalIsFailure = isFailure;

                // The no-argument Handler binds to the current thread's looper.
                // doUpdateVisitedHistory runs on the UI thread, so the delayed block can touch
                // dialogs.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (finalIsSuccess) {
                            showLoadingDialog();
                            addCustomPaymentMethod.dismiss();
                            // After 1.5 seconds, success closes the page and re-fetches the
                            // payment methods with the refresh flag. A URL with neither marker
                            // keeps the page open.
                            checkoutPresenter.getPaymentMethods(UserHelper.getCurrentUser().getSafePayPaymentToken(), true);
                        } else if (finalIsFailure) {
                            addCustomPaymentMethod.dismiss();
                            errorDialog("Error", "There was an error.Please try again");
                        }
                    }
                }, 1500);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
        nestedScrollView.setVisibility(View.GONE);

        exit_dialog_btn.setOnClickListener(v -> addCustomPaymentMethod.dismiss());
        // Every way of closing the page runs the enable hook on Constants, paired with the pause
        // hook called before the page opened, and removes the spinner.
        addCustomPaymentMethod.setOnDismissListener(dialog -> {
            Constants.enableMicrosoftClarity();
            loadingDismiss();
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = addCustomPaymentMethod.getWindow().getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addCustomPaymentMethod.getWindow().setAttributes(layoutParams);
        addCustomPaymentMethod.show();
    }

    /**
     * Makes the tapped method the only selected one. It then re-validates the typed coupon
     * quietly, because Payment-type coupons depend on payment_id, recomputes billing and logs an
     * add_payment_info analytics event.
     */
    @Override
    public void onPayment(PaymentData paymentData) {
        for (PaymentData data : Constants.paymentDataArrayList) {
            data.setSelected(false);
        }
        paymentData.setSelected(true);
        paymentAdapter.setData(Constants.paymentDataArrayList);
        payment_id = paymentData.getSync_id();
        payment_name = paymentData.getPaymentName();
        isFromPaymentClick = true;
        showLoadingDialog();
        isAutoApply = false;
        // isFromPaymentClick keeps this re-check from opening dialogs or overwriting
        // preCouponValue. A coupon that no longer fits is cleared from the field.
        checkAppDiscounts("userCode", checkoutBinding.discountCodeEt.getText().toString());

        initBilling();

        Bundle params = new Bundle();
        params.putString("payment_type", paymentData.getPaymentName());
        params.putString("screen_name", "Checkout Screen");
        BaseApp.mFirebaseAnalytics.logEvent("add_payment_info", params);
    }

    @Override
    public void onDeletePayment(PaymentData paymentData) {
        showLoadingDialog();
        // Deletes the card by its token under the user's saved payment token. The presenter
        // reports the refreshed list through its callbacks.
        checkoutPresenter.deletePaymentMethods(UserHelper.getCurrentUser().getSafePayPaymentToken(), paymentData.getToken());
    }


    /**
     * Marks the tapped delivery option as the only selected one. Option id "3" then opens the date
     * picker to choose the day.
     */
    @Override
    public void onDeliveryDateListener(DeliveryDateData deliveryDateData, int position) {
        for (DeliveryDateData data : Constants.getDeliveryDateDataArrayList()) {
            data.setSelected(false);
        }
        deliveryDateData.setSelected(true);
        dateAdapter.setData(Constants.getDeliveryDateDataArrayList());
        if (deliveryDateData.getId().equals("3")) {
            showDatePickerDialog(deliveryDateData);
        }
    }

    @Override
    public void onResponse(String type, JSONObject jsonObject, User selectedUser) {
        // Presenter results can arrive off the main thread, so everything below runs on the UI
        // thread.
        getActivity().runOnUiThread(() -> {
            // "paid" means a hosted gateway must collect the payment. The net payable label
            // becomes the amount shown, and the selected payment decides the gateway page.
            if (type.equals("paid")){
                //Net payable label
                PaymentData paymentData = new PaymentData();
                String grand_total = "";
                for (BillingData billingData:Constants.getBillingDataArrayList()){
                    if (billingData.getBilling_type().equals("netPayable")){
                        grand_total = billingData.getBilling_label();
                        break;
                    }}
                //Select Payment
                for (PaymentData paymentData1:Constants.paymentDataArrayList){
                    if (paymentData1.isSelected()){
                        paymentData = paymentData1;
                        break;
                    }}
                try {
                    generated_urls = new ArrayList<>();
                    // Finds the gateway entry whose identifier equals the selected payment's, and
                    // parses its enabled_urls string as a JSON array. Those URLs become the pages
                    // where the payment view allows going back.
                    for (int i = 0; i < Constants.gateway_urls.length(); i++) {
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
                showPayment(jsonObject.toString(), grand_total, paymentData);
                dragFinishedClearView();
            }else{
                // Any other type is a completed order. The success dialog goes through errorDialog
                // with a "Success" title.
                errorDialog("Success", "Your order has been placed successfully");
                StringBuilder product_ids = new StringBuilder();
                StringBuilder product_names = new StringBuilder();
                for (CartData cartData:Constants.getCartDataArrayList()){
                    product_names.append(cartData.getProduct_name()).append(", ");
                    product_ids.append(cartData.getProduct_id()).append(", ");
                }
                double order_value = 0.0;
                boolean isDiscount = false;
                // The order value is parsed from the net payable label, which initBilling writes
                // as a plain "%.02f" number. Any discount line marks the order as discounted for
                // the usage counter below.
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
                    // The purchase is reported to Facebook app events in the fixed PKR currency,
                    // while the content currency parameter comes from Constants. Any analytics
                    // failure is caught so that it cannot block the cleanup below.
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
                // The cart, the stored cart ids and the order key are cleared before the
                // CartUpdate event, so listeners see an empty cart.
                Constants.getCartDataArrayList().clear();
                UserHelper.saveShopifyCart("", "");
                UserHelper.saveOrderKey("");
                Event.CartUpdate cartUpdate = new Event.CartUpdate("");
                GlobalBus.getBus().post(cartUpdate);
                //Unlock Side Menu
                drawerLocker.unlockDrawer();
                Event.ParentUpdateView parentUpdateView = new Event.ParentUpdateView("");
                GlobalBus.getBus().post(parentUpdateView);
                //Remove Back Stacks
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // popBackStack is asynchronous, so the entry count does not shrink during the
                // loop, and one pop is queued per existing entry.
                for(int i = 0; i < fm.getBackStackEntryCount(); i++)
                    fm.popBackStack();
                Constants.loading = true;
                //Remove Tabs Screen
                Event.BackAllScreens backScreen = null;
                // Guests return with their order object, while logged-in users return without one.
                // A limited exclusive discount used by a logged-in user also raises its usage
                // count and stores it in the customer's metafields.
                if (!UserHelper.getCurrentUser().getLogin().equals("true")){
                    backScreen = new Event.BackAllScreens(Constants.getTabIndex("2"),true, Constants.guestOrder);
                }else{
                    backScreen = new Event.BackAllScreens(Constants.getTabIndex("2"),true, null);
                    try{if (Constants.exclusive_discount != null && isDiscount) {
                        JSONObject info = Constants.exclusive_discount.getJSONObject("info");
                        if (!info.isNull("usage_limit")) {
                            if (info.getString("usage_limit").equals("Limited")) {
                                Constants.discount_usage_limit++;
                                Constants.updateCustomerMetafields("customer_discount", UserHelper.getCurrentUser(), Constants.exclusive_discount, Constants.discount_usage_limit);
                            }}}}catch (JSONException e) { e.printStackTrace(); }
                }
                GlobalBus.getBus().post(backScreen);
            }
            // Runs for both outcomes. On the paid path it hides the drag sliders again while the
            // payment dialog is open, and the dialog's dismiss listener restores them.
            resetSlider();
        });
    }

    /**
     * Handles the hosted gateway's result. type "1", the status query parameter, means paid and
     * repeats the order-completion cleanup. Any other status shows the gateway's message and
     * leaves the cart intact.
     */
    public void paymentBack(String type, String data, String payment_mode) {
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
            Constants.getCartDataArrayList().clear();
            UserHelper.saveShopifyCart("", "");
            Event.CartUpdate cartUpdate = new Event.CartUpdate("");
            GlobalBus.getBus().post(cartUpdate);
            //Unlock Side Menu
            drawerLocker.unlockDrawer();
            Event.ParentUpdateView parentUpdateView = new Event.ParentUpdateView("");
            GlobalBus.getBus().post(parentUpdateView);
            //Remove Back Stacks
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // As in onResponse, one asynchronous pop is queued per back stack entry.
            for(int i = 0; i < fm.getBackStackEntryCount(); i++)
                fm.popBackStack();
            Constants.loading = true;
            // Unlike in onResponse, the order key is cleared only after the back stack pops are
            // queued.
            UserHelper.saveOrderKey("");
            //Remove Tabs Screen
            Event.BackAllScreens backScreen = null;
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
                // The navigation event is posted inside the try, so a JSON error in the discount
                // bookkeeping also keeps it from being posted.
                GlobalBus.getBus().post(backScreen);
            }catch (JSONException e) { e.printStackTrace(); }
        }else{
            errorDialog("Payment Gateway" , data);
        }
        resetSlider();
    }

    /**
     * Applies a price rule returned for a remotely validated code. It replaces the current
     * discount line, recomputes billing and then hides the spinner.
     */
    @Override
    public void onDiscountBill(String string, JSONObject jsonObject, String code) {
        try {
            JSONObject jsonObject1 = new JSONObject(string);
            Constants.price_rules = new JSONArray();
            Constants.match_rule = new JSONObject();
            Constants.price_rules.put(jsonObject1.getJSONObject("price_rule"));
            // The array holds exactly one rule here, so match_rule ends up as that rule.
            for (int i = 0; i < Constants.price_rules.length(); i++) {
                Constants.match_rule = Constants.price_rules.getJSONObject(i);
            }
            //Update Billing
            for (BillingData billingData : Constants.getBillingDataArrayList()) {
                // Only the first discount line is removed. Breaking right after remove avoids the
                // ConcurrentModificationException that continuing the for-each loop would throw.
                if (billingData.getBilling_type().equals("discount")) {
                    Constants.getBillingDataArrayList().remove(billingData);
                    break;
                }}
            // Rule values are negative, so the sign is dropped. For example, "-10.0" becomes
            // "10.0" for the billing line.
            String value = Constants.match_rule.getString("value").replace("-", "");
            BillingData billingData1 = new BillingData();
            billingData1.setBilling_id("4");
            billingData1.setBilling_name(Constants.match_rule.getString("title"));
            billingData1.setAll_product_prices("all");
            billingData1.setDiscount_type(Constants.match_rule.getString("value_type"));
            if (!Constants.match_rule.isNull("target_type")) {
                // A shipping-line rule discounts the current delivery charge. The delivery line's
                // value is copied in so that initBilling can subtract exactly that amount.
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
            billingData1.setBilling_label(String.format("%.02f", Float.parseFloat(value)));
            billingData1.setBilling_type("discount");
            // Index 1 puts the discount just after the first billing line, so initBilling
            // subtracts it before delivery and net payable are reached.
            Constants.getBillingDataArrayList().add(1, billingData1);
            Constants.preCouponValue = checkoutBinding.discountCodeEt.getText().toString();
            if (!isAutoApply){
                errorDialog("Coupon", "The coupon " + Constants.preCouponValue + " was applied successfully!");
            }
            initBilling();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onHideProgress();
    }

    /**
     * Validates a remote coupon response. It checks dates, the customer, prerequisites, shipping
     * and usage limits, then either inserts a discount line or shows the reason, and finally
     * recomputes billing. Non-200 codes and parse errors go to onFailure.
     */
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

                            // The old discount line is removed before validation, so a rejected
                            // coupon also leaves no discount in the bill.
                            for(BillingData billingData:Constants.getBillingDataArrayList()){
                                if(billingData.getBilling_type().equals("discount")){
                                    Constants.getBillingDataArrayList().remove(billingData);
                                    break;
                                }
                            }

                            // The prerequisite kind defaults to "apply", meaning no minimum. Later
                            // blocks override earlier ones, so buy-x purchase beats buy-x
                            // quantity, which beats a subtotal or quantity range.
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

                            // The current time comes from the device clock, not from the server
                            // time kept in currentMobileDateTime.
                            Calendar mCalendar = Calendar.getInstance();
                            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault());
                            Date currentDate=sdf.parse(sdf.format(mCalendar.getTime()));

                            // The rule's start and end carry a zone offset. They are reformatted
                            // into the local "yyyy-MM-dd hh:mm:ss a" form, so the comparison
                            // ignores milliseconds.
                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                            Date startDate=sdf1.parse(Constants.match_rule.getString("starts_at"));

                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
                            SimpleDateFormat sdf3 = new SimpleDateFormat("hh:mm:ss a",Locale.getDefault());

                            Date startDate1=sdf.parse(sdf2.format(startDate)+" "+sdf3.format(startDate));

                            Date endDate1=null;
                            if(!Constants.match_rule.isNull("ends_at")) {
                                Date endDate = sdf1.parse(Constants.match_rule.getString("ends_at"));
                                endDate1 = sdf.parse(sdf2.format(endDate) + " " + sdf3.format(endDate));
                            }
                            boolean canBeApplied=true;
                            message="This coupon is not applicable at this time";

                            if (currentDate.before(startDate1)) {
                                canBeApplied = false;
                            } else if (currentDate.after(startDate1) || currentDate.equals(startDate1)) {
                                canBeApplied = true;
                            }

                            // Without an end date, a started rule stays applicable. Equal to the
                            // end second still counts as within the range.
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

                            // "prerequisite" rules apply only to logged-in users whose id appears
                            // in either the segment list or the customer id list. Guests are
                            // always refused.
                            if(!Constants.match_rule.isNull("customer_selection")){
                                if(Constants.match_rule.getString("customer_selection").equals("prerequisite")){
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
                                    // "all" targets recount the whole cart as (price + extra) ×
                                    // quantity. Other targets count only the prerequisite items
                                    // through getMatchProductsInDiscount.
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

                                // For example, a "price" prerequisite of "500" with an eligible
                                // subtotal of 450 refuses the coupon and reports the 500.0
                                // minimum. The quantity kinds compare allItems against the same
                                // parsed number.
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

                                // Reads target_type without a null check, so a rule lacking it
                                // throws JSONException and ends in onFailure.
                                if(Constants.match_rule.getString("target_type").equals("shipping_line")){
                                    if(!Constants.match_rule.isNull("prerequisite_shipping_price_range")){
                                        if(!Constants.match_rule.getJSONObject("prerequisite_shipping_price_range").isNull("less_than_or_equal_to")) {
                                            // A shipping-line rule with a shipping price cap
                                            // applies only when the current delivery value is
                                            // within it. getShippingPrice writes the refusal
                                            // message.
                                            canBeApplied = getShippingPrice(Constants.match_rule);
                                        }
                                    }

                                    if(!Constants.match_rule.isNull("entitled_country_ids")){
                                        boolean check_country_entitled_ids=false;
                                        JSONArray entitled_country_ids=Constants.match_rule.getJSONArray("entitled_country_ids");

                                        // The rule's country ids are mapped to names through the
                                        // countries list. The coupon fits only if one of them
                                        // names the first order address's country.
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
                                    String total_discount_value=Constants.match_rule.getString("value").replace("-","");
                                    BillingData billingData = new BillingData();
                                    billingData.setBilling_id("4");
                                    billingData.setBilling_name(Constants.match_rule.getString("title"));

                                    // For "entitled" targets, the eligible item value becomes the
                                    // discount base. When an entitled quantity is required, fewer
                                    // entitled items than that leaves the base at "0", which
                                    // refuses the coupon below.
                                    if(!Constants.match_rule.isNull("target_selection")){
                                        if(Constants.match_rule.getString("target_selection").equals("all")){
                                            billingData.setAll_product_prices("all");
                                        }else if(Constants.match_rule.getString("target_selection").equals("entitled")){
                                            allItems=0;
                                            float prices=getMatchProductsInDiscount("entitled_products",Constants.match_rule,null);
                                            if(prices>0){
                                                if(!entitled_points.isEmpty() && !entitled_points.equals("0")){
                                                    // For example, an entitled quantity of 2 with 3
                                                    // entitled items in the cart keeps the line. The
                                                    // limit is set to the eligible value, so the
                                                    // discount cannot exceed what those items cost.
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
                                    billingData.setBilling_label(String.format("%.02f", Float.parseFloat(total_discount_value)));
                                    billingData.setBilling_type("discount");

                                    if(!billingData.getAll_product_prices().equals("0")){
                                        if(!Constants.match_rule.isNull("usage_limit")){
                                            if(Integer.parseInt(Constants.match_rule.getString("usage_limit"))>0){
                                                // With a positive usage limit, the coupon applies
                                                // only while the discount's usage count is still
                                                // below it. For example, a limit of 100 with 100
                                                // uses is refused as over.
                                                if(Integer.parseInt(Constants.singleDiscount.getString("usage_count"))<Integer.parseInt(Constants.match_rule.getString("usage_limit"))){
                                                    Constants.getBillingDataArrayList().add(1,billingData);
                                                    Constants.preCouponValue=checkoutBinding.discountCodeEt.getText().toString();
                                                    if(!isAutoApply){
                                                        errorDialog("Coupon","The coupon "+Constants.preCouponValue+" was applied successfully!");
                                                    }
                                                }else{
                                                    errorDialog("Error","The coupon code "+couponCode+" usage limit is over");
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
                            // Billing is recomputed whether or not the coupon was applied, because
                            // the old discount line was removed earlier.
                            initBilling();
                            loadingDismiss();
                        }else{
                            // A response with status 1 but no price_rule means the code itself is
                            // unknown.
                            errorDialog("Error",checkoutBinding.discountCodeEt.getText().toString()+" is wrong coupon code");
                            loadingDismiss();
                        }
                    }else{
                        // On a failed status, the first non-empty error text from the response
                        // replaces the generic message.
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
        // Calls the pause hook on Constants before the add-card page opens. That page's dismiss
        // listener calls the matching enable hook.
        Constants.pauseMicrosoftClarity();
        addCardWebView(responseBody);
    }

    /**
     * Rebuilds the payment list after the saved cards arrive and records the sync id and name of
     * the selected entry.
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

    /**
     * Rebuilds the payment list on the UI thread once the guest customer lookup has finished, so
     * tag-based gateway rules can now match.
     */
    @Override
    public void onResponseCustomerViaEmailNumber(User user) {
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

    /**
     * Stores the server time and its text. "slots" mode then fetches the slots and drops the
     * spinner, while "order" mode rechecks the chosen slot before submitting.
     */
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
            // Only the selected day and its selected slot are examined. A day named "Unavailable"
            // refuses at once, and a missing selection leaves isAvailable false.
            for(ScheduleDeliveryData scheduleDeliveryData:Constants.scheduleDeliveryDataArrayList){
                if(scheduleDeliveryData.isSelected()){
                    if(!scheduleDeliveryData.getName().equals("Unavailable")){
                        for(DeliverySlotsData deliverySlotsData:scheduleDeliveryData.getDeliverySlotsDataArrayList()){
                            if(deliverySlotsData.isSelected()){
                                // A time-based slot is still open only when the server time is
                                // before its start. For example, a start of 18:00 checked at 17:30
                                // passes, and at 18:00 it fails.
                                if(deliverySlotsData.getDate_based().equals("time")){
                                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date date=new Date();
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
                                    // Slots that are not time-based are always open.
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

            // The note composed by placeOrder goes to the presenter with the selected address and
            // the global payment list.
            if(isAvailable){
                checkoutPresenter.onRestApiCheckout(user,Constants.selectedAddress,orderNote,Constants.paymentDataArrayList);
            }else{
                // When the chosen slot has expired, the days are rebuilt with the new server time,
                // so the expired slot disappears before the user picks again. An "Unavailable" day
                // is not rebuilt.
                if(!unavailable.equals("Unavailable")){
                    initDeliveryDate();
                }
                loadingDismiss();
                if(slot_unavailable_text.isEmpty()){
                    errorDialog("Slot Unavailable","The selected slot is unavailable. Please select another available slot to continue");
                }else{
                    errorDialog("Slot Unavailable",slot_unavailable_text);
                }
                resetSlider();
            }
        }
    }

    /**
     * Rebuilds the payment list on the UI thread after tag verification, because tag rules decide
     * which gateways appear.
     */
    @Override
    public void onCustomerTagVerificationResponse(String subTag,User user,JSONArray tagIds) {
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

    /**
     * A zero returnvalue together with success means the number is enrolled. An OTP is then sent
     * and the OTP dialog opened. Any other combination opens the new-customer form.
     */
    @Override
    public void onLoyaltyCustomerExistingResponse(JSONObject jsonObject, String loyalty_num) {
        try {
            int returnValue = jsonObject.isNull("returnvalue") ? 0 : jsonObject.getInt("returnvalue");
            boolean success = !jsonObject.isNull("success") && jsonObject.getBoolean("success");

            if (returnValue == 0 && success) {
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
     * Closes the form if it is still showing and switches the loyalty area to the just-registered
     * message.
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

    /**
     * On a verified OTP, the dialog closes and the member's rewards are fetched. Any failed
     * response leaves the dialog open.
     */
    @Override
    public void onLoyaltyVerifyOTPResponse(JSONObject jsonObject, String loyalty_num) {
        try {
            int returnValue = jsonObject.isNull("returnvalue") ? 0 : jsonObject.getInt("returnvalue");
            boolean success = !jsonObject.isNull("success") && jsonObject.getBoolean("success");

            if (returnValue == 0 && success) {
                if (otpDialog != null && otpDialog.isShowing()) {
                    otpDialog.dismiss();
                }
                showLoadingDialog();

                Constants.loyaltyCustomerNumber = loyalty_num;
                checkoutPresenter.getLoyaltyInfo(loyalty_num);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the member's details as display rows, sets the redeemable amount, and switches the
     * loyalty area to the rewards panel. Fields missing from the response simply get no row.
     */
    @Override
    public void onLoyaltyInfoResponse(JSONObject jsonObject, String loyalty_num) {
        try {
            if (!jsonObject.isNull("success") && jsonObject.getBoolean("success")) {
                Constants.isLoyaltyRewardsFound = true;
                Constants.loyaltyInfoData = jsonObject;
                // Reset before parsing, so a response without redeemable_amt leaves nothing to
                // redeem.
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
                    redeemableAmount.setValue("Rs." + jsonObject.getString("redeemable_amt"));

                    Constants.loyaltyInfoDataArrayList.add(redeemableAmount);

                    // The amount is parsed with Integer.parseInt, so a value with decimals throws.
                    // The catch below then stops the update after the rows already added.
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
                // When no detail rows were produced, the phone entry section shows again instead
                // of an empty rewards panel.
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
     * For an "ACTIVE" result, takes the first discount code from codes.edges and sends it through
     * webCheckOut like a typed coupon. Without any edge the code stays empty.
     */
    @Override
    public void onLoyaltyRedeemResponse(JSONObject jsonObject, String loyalty_num) {
        try {
            if (!jsonObject.isNull("status") && jsonObject.getString("status").equals("ACTIVE")) {
                JSONObject codesObject = new JSONObject(), edgesObject;
                JSONArray codesArray = new JSONArray();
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
     * The slot data is in place, so the day and slot lists are rebuilt on the UI thread.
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
     * Restores the drag handle, resets the sliders and hides the spinner. The user sees the
     * message, or a no-internet text when offline.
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
     * Always resets the sliders and the spinner. The message appears only when showError is true,
     * and is replaced by a no-internet text when offline.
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
     * Checks a coupon against the app's own discounts and writes a discount line or a
     * free-shipping flag. A code unknown to the app goes to the presenter's webCheckOut instead.
     * It always ends by recomputing billing and clearing isFromPaymentClick.
     */
    private void checkAppDiscounts(String type, String discount_code) {
        try {

            // At most one discount line exists, and it is dropped first. Breaking right after
            // remove avoids a ConcurrentModificationException from the for-each loop.
            for (BillingData billingData : Constants.getBillingDataArrayList()) {
                if (billingData.getBilling_type().equals("discount")) {
                    Constants.getBillingDataArrayList().remove(billingData);
                    break;
                }
            }

            boolean isEligible = false;
            message = "";
            // User codes match on discount_code or discount_name, ignoring case. A "Payment"
            // discount is eligible only when its payment_method equals the selected gateway's sync
            // id.
            if (type.equals("userCode")) {
                for (int i = 0; i < Constants.app_discounts.length(); i++) {
                    JSONObject discountInfoObj = Constants.app_discounts.getJSONObject(i).getJSONObject("info");

                    if (discountInfoObj.getString("discount_code").toLowerCase().equals(discount_code.toLowerCase()) ||
                            Constants.app_discounts.getJSONObject(i).getString("discount_name").toLowerCase().equals(discount_code.toLowerCase())) {
                        Constants.exclusive_discount = Constants.app_discounts.getJSONObject(i);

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
                // The auto path takes the first discount whose auto_apply is "1" and writes its
                // code into the field.
                for (int i = 0; i < Constants.app_discounts.length(); i++) {
                    JSONObject disNew = Constants.app_discounts.getJSONObject(i).getJSONObject("info");

                    if (disNew.getString("auto_apply").equals("1")) {
                        Constants.exclusive_discount = Constants.app_discounts.getJSONObject(i);
                        isEligible = true;
                        checkoutBinding.discountCodeEt.setText(disNew.getString("discount_code"));
                        break;
                    }
                }
            }
            if (isEligible) {
                JSONObject discountInfo = Constants.exclusive_discount.getJSONObject("info");

                // A discount that is not "Active" is handled like an unknown code, which means it
                // is sent to the presenter for remote checking.
                if (discountInfo.getString("discount_status").equals("Active")) {
                    isEligible = true;

                    Calendar calendarToday = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                    String formattedDate = dateFormat.format(calendarToday.getTime());
                    Date currentDate = dateFormat.parse(formattedDate);

                    Date startDate = dateFormat.parse(discountInfo.getString("start_date"));

                    Date endDate;


                    // An empty end date is treated as today, so an open-ended discount always
                    // passes the end check.
                    if (discountInfo.getString("end_date").isEmpty()) {
                        endDate = dateFormat.parse(formattedDate);
                    } else {
                        endDate = dateFormat.parse(discountInfo.getString("end_date"));
                    }

                    // Dates are compared at day granularity. A discount starting tomorrow is
                    // refused, and one ending today still applies.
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

                            // "All" counts the whole cart as (price + extra) × quantity. Any cart
                            // line makes the discount eligible.
                            if (discountInfo.getString("discount_applied_to").equals("All")) {
                                itemSubTotal = 0f;
                                isEligible = false;
                                for (CartData cartData : Constants.getCartDataArrayList()) {
                                    itemSubTotal += (Float.parseFloat(cartData.getProductPrice()) + Float.parseFloat(cartData.getExtraPrice())) * cartData.getProductQuantity();
                                    isEligible = true;
                                }
                            } else {
                                itemSubTotal = 0f;
                                isEligible = false;
                                ArrayList<String> collectionProductIds = new ArrayList<>();
                                if (!discountInfo.isNull("selected_collections")) {
                                    JSONArray cartArray = discountInfo.getJSONArray("selected_collections");

                                    for (CartData cartData : Constants.cartDataArrayList) {
                                        for (int i = 0; i < cartArray.length(); i++) {
                                            // Collection matches count price × quantity without
                                            // extras. A product matched through a collection is
                                            // not counted again by the product list below.
                                            if (cartData.getCollectionsArrayList().contains(cartArray.getString(i))) {
                                                itemSubTotal += Float.parseFloat(cartData.getProductPrice()) * cartData.getProductQuantity();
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


                        // A zero eligible subtotal refuses the coupon. For example, a minimum of
                        // "2000" against an eligible 1500 refuses it with the minimum in the
                        // message.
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

                        // Limited discounts need a logged-in user. That user's stored usage for
                        // this sync id plus this order must not exceed limit_per_user. For
                        // example, a limit of 2 with 2 past uses gives 3, which is refused.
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
                                            // The stored usage is kept, so that a successful order
                                            // can increment it and save it back to the customer's
                                            // metafields.
                                            Constants.discount_usage_limit = useCount;
                                        }
                                    }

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

                        String discountAmount = discountInfo.getString("discount_amount").replace("-", "");
                        BillingData billingData = new BillingData();

                        billingData.setBilling_id("4");
                        billingData.setBilling_name(Constants.exclusive_discount.getString("discount_name"));

                        if (discountInfo.has("discount_limited") && !discountInfo.isNull("discount_limited")) {
                            if (discountInfo.getString("discount_limited").equals("Limited")) {
                                billingData.setIsAllowLimit("Yes");
                                // An empty max_discount becomes 0 through numeric promotion to
                                // float, so the limit string is "0.0". initBilling then leaves a
                                // fixed amount uncapped but reduces a percentage to zero.
                                billingData.setDiscount_limit(String.valueOf(discountInfo.getString("max_discount").equals("") ? 0 : Float.parseFloat(discountInfo.getString("max_discount"))));

                            } else {
                                billingData.setIsAllowLimit("No");

                            }
                        }
                        // The eligible subtotal is stored on the line. initBilling uses it as the
                        // percentage base when a positive limit applies.
                        billingData.setAll_product_prices(String.valueOf(itemSubTotal));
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
                            // Percentage and Amount discounts become a billing line at index 1. A
                            // Shipping discount adds no line and only zeroes the delivery charge
                            // in initBilling.
                            if ((discountInfo.getString("discount_calculation").equals("Percentage") || discountInfo.getString("discount_calculation").equals("Amount"))) {
                                // add discount to checkout billing
                                Constants.getBillingDataArrayList().add(1, billingData);
                                isFreeShippingDiscount = false;
                            } else if (discountInfo.getString("discount_calculation").equals("Shipping")) {
                                isFreeShippingDiscount = true;
                            }

                            // The code is remembered for later visits only when the user typed it.
                            // A re-check from a payment tap does not store it.
                            if (type.equals("userCode")) {
                                if (!isFromPaymentClick) {
                                    Constants.preCouponValue = discount_code;
                                    if (!isAutoApply) {
                                        errorDialog("Coupon", "The coupon " + discount_code + " was applied successfully!");
                                    }
                                }
                            }
                        } else {
                            // When the coupon is refused, a re-check from a payment tap or the
                            // auto path just clears the field. A typed code shows the reason
                            // instead.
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

                    // The remote check runs only for a non-empty typed code and not during a
                    // payment re-check. Its answer arrives in onDiscountLimit or onDiscountBill.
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

            // Billing is recomputed on every path through the try, so the removed or added
            // discount is reflected right away.
            initBilling();
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
            loadingDismiss();

            isFreeShippingDiscount = false;
        }
        // Cleared after the catch as well, so a failed re-check cannot leave later coupon checks
        // silent.
        isFromPaymentClick = false;
    }

    @Subscribe
    public void getMessage(Event.ParentUpdateView parentUpdateView) {

    }

    /**
     * Sums the value of cart lines targeted by a rule and adds their quantities to allItems, which
     * callers reset first. An empty method with a null rule reads product_list from
     * customerGetsMap. The buy-x kinds use prerequisite products and variants. Any other kind uses
     * entitled collections, products and variants.
     */
    public float getMatchProductsInDiscount(String allocation_method, JSONObject targetSelection, JSONObject customerGetsMap)
    {
        float price = 0f;
        try {
            if(allocation_method.equals("") && targetSelection==null)
            {
                if(!customerGetsMap.isNull("product_list"))
                {
                    JSONArray productList = customerGetsMap.getJSONArray("product_list");
                    for (int i=0;i<productList.length();i++)
                    {
                        for(CartData cartData:Constants.cartDataArrayList)
                        {
                            // The outer loop walks the listed ids and stops at the first cart line
                            // for each id. A product present in two cart lines therefore counts
                            // only once.
                            if(productList.getString(i).equals(cartData.getProduct_id()))
                            {
                                price = price + (Float.parseFloat(cartData.getProductPrice())*cartData.getProductQuantity());
                                break;
                            }
                        }
                    }
                }
                return price;
            }
            else if(allocation_method.equals("buy_x_quantity") || allocation_method.equals("buy_x_price"))
            {
                if(!targetSelection.isNull("prerequisite_product_ids"))
                {
                    JSONArray prerequisite_product_ids = targetSelection.getJSONArray("prerequisite_product_ids");
                    for (int i=0;i<prerequisite_product_ids.length();i++)
                    {
                        for (CartData cartData:Constants.cartDataArrayList)
                        {
                            if(prerequisite_product_ids.getString(i).equals(cartData.getProduct_id()))
                            {
                                price = price + (Float.parseFloat(cartData.getProductPrice())*cartData.getProductQuantity());
                                allItems = allItems + cartData.getProductQuantity();
                                break;
                            }
                        }
                    }
                }
                if(!targetSelection.isNull("prerequisite_variant_ids"))
                {
                    JSONArray prerequisite_product_ids = targetSelection.getJSONArray("prerequisite_variant_ids");
                    for (int i=0;i<prerequisite_product_ids.length();i++)
                    {
                        for (CartData cartData:Constants.cartDataArrayList)
                        {
                            if(prerequisite_product_ids.getString(i).equals(cartData.getSelectVariant().getVariantId()))
                            {
                                // Variant matches are priced at the variant's compare-at price
                                // rather than the cart line's price.
                                price = price + (Float.parseFloat(cartData.getSelectVariant().getCompareAtPrice())*cartData.getProductQuantity());
                                allItems = allItems + cartData.getProductQuantity();
                                break;
                            }
                        }
                    }
                }
                return price;
            }
            else
            {
                ArrayList<String> productId = new ArrayList();
                if(!targetSelection.isNull("entitled_collection_ids"))
                {
                    JSONArray entitled_collection_ids = targetSelection.getJSONArray("entitled_collection_ids");
                    for (CartData cartData:Constants.cartDataArrayList)
                    {
                        for (int i=0;i<entitled_collection_ids.length();i++) {
                            // Entitled collection matches are recorded by product id, so the
                            // product and variant passes below skip those products and avoid
                            // double counting.
                            if(cartData.getCollectionsArrayList().contains(entitled_collection_ids.getString(i))) {
                                price = price + (Float.parseFloat(cartData.getProductPrice())*cartData.getProductQuantity());
                                allItems = allItems + cartData.getProductQuantity();
                                productId.add(cartData.getProduct_id());
                                break;
                            }
                        }
                    }
                }
                if(!targetSelection.isNull("entitled_product_ids"))
                {
                    JSONArray entitled_product_ids = targetSelection.getJSONArray("entitled_product_ids");
                    for (CartData cartData:Constants.cartDataArrayList)
                    {
                        for (int i=0;i<entitled_product_ids.length();i++)
                        {
                            if(entitled_product_ids.getString(i).equals(cartData.getProduct_id())){
                                if(!productId.contains(cartData.getProduct_id()))
                                {
                                    price = price + (Float.parseFloat(cartData.getProductPrice())*cartData.getProductQuantity());
                                    allItems = allItems + cartData.getProductQuantity();
                                    break;
                                }
                            }
                        }
                    }
                }
                if(!targetSelection.isNull("entitled_variant_ids"))
                {
                    JSONArray entitled_variant_ids = targetSelection.getJSONArray("entitled_variant_ids");
                    for (CartData cartData:Constants.cartDataArrayList)
                    {
                        for (int i=0;i<entitled_variant_ids.length();i++)
                        {
                            if(entitled_variant_ids.getString(i).equals(cartData.getSelectVariant().getVariantId()))
                            {
                                if(!productId.contains(cartData.getProduct_id()))
                                {
                                    price = price + (Float.parseFloat(cartData.getSelectVariant().getCompareAtPrice())*cartData.getProductQuantity());
                                    allItems = allItems + cartData.getProductQuantity();
                                    break;

                                }
                            }
                        }
                    }
                }
                // A shipping-line rule adds the whole cart, including extras, on top of any
                // entitled items counted above.
                if(targetSelection.getString("target_type").equals("shipping_line")) {
                    for (CartData cartData:Constants.getCartDataArrayList())
                    {
                        allItems = allItems + cartData.getProductQuantity();
                        price = price + ((Float.parseFloat(cartData.getProductPrice())+Float.parseFloat(cartData.getExtraPrice()))*(cartData.getProductQuantity()));
                    }
                }

                return price;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return price;
        }
    }

    /**
     * Returns true when the delivery line's value is at most the rule's shipping price cap. For
     * example, a cap of 300 with delivery "250.0" passes. With no delivery line the result is
     * false, and a JSON error yields true.
     */
    public boolean getShippingPrice(JSONObject entity)
    {
        try {
            float shippingPrice = 0;
            // Without a cap in the rule, the cap stays 0, so only a free delivery value of "0"
            // passes.
            if(!entity.isNull("prerequisite_shipping_price_range"))
            {
                JSONObject prerequisite_shipping_price_range = entity.getJSONObject("prerequisite_shipping_price_range");
                if(!prerequisite_shipping_price_range.isNull("less_than_or_equal_to"))
                {
                    shippingPrice = Float.parseFloat(prerequisite_shipping_price_range.getString("less_than_or_equal_to"));
                }
            }


            for (BillingData billingData:Constants.getBillingDataArrayList())
            {
                if(billingData.getBilling_type().equals("delivery"))
                {
                    if(Float.parseFloat(billingData.getBilling_value())<=shippingPrice)
                    {
                        return true;
                    }
                    else
                    {
                        message = "This coupon code is applicable if delivery charges is less than or equal to "+shippingPrice+".";
                    }
                    break;
                }
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Opens a picker for the pick-a-date option. The earliest day is today, or tomorrow for a
     * "Next Day" option, and the latest is today plus the option's day count.
     */
    private void showDatePickerDialog(DeliveryDateData data) {

        Calendar cal = Calendar.getInstance();
        if(data.getStatus().equals("Next Day")) {
            cal.add(Calendar.DATE, 1);
        }
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                (view, year, monthOfYear, dayOfMonth) -> {
                    // The chosen date is shown as day/month/year with a one-based month. For
                    // example, the picker's month index 0 becomes month 1.
                    data.setDate(dayOfMonth+"/"+(monthOfYear+1)+"/"+year);
                    data.setName("Delivery on Date ("+data.getDate()+")");

                    int i=0;
                    for (DeliveryDateData deliveryDateData:Constants.getDeliveryDateDataArrayList())
                    {
                        if(deliveryDateData.getId().equals(data.getId()))
                        {
                            deliveryDateData.setName(data.getName());
                            // The delivery time keeps the current time of day on the chosen date
                            // and is formatted with the local zone offset.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                            Calendar deliveryDate = Calendar.getInstance();
                            deliveryDate.set(Calendar.YEAR,year);
                            deliveryDate.set(Calendar.MONTH,monthOfYear);
                            deliveryDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                            deliveryDateData.setDeliveryTime(formatter.format(deliveryDate.getTime()));
                            Constants.getDeliveryDateDataArrayList().set(i,deliveryDateData);
                            break;
                        }
                        i++;
                    }
                    dateAdapter.setData(Constants.getDeliveryDateDataArrayList());
                }, mYear, mMonth, mDay);
        // The minimum comes from the same calendar as the starting date, so "Next Day" options
        // cannot pick today.
        datePickerDialog.getDatePicker().setMinDate(cal.getTimeInMillis());
        Calendar maxDate = Calendar.getInstance();
        // The option's day count is parsed as an integer. For example, "7" allows dates up to a
        // week from now.
        maxDate.add(Calendar.DATE,Integer.parseInt(data.getDay()));
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Replaces any current spinner with a new non-cancelable one, so repeated calls never stack
     * dialogs.
     */
    private void showLoadingDialog() {
        loadingDismiss();
        loadingDialog = new Dialog(getActivity());
        loadingDialog.setCancelable(false);

        LayoutInflater li = LayoutInflater.from(getActivity());
        View layout = li.inflate(R.layout.loading_dialog, null);
        loadingDialog.setContentView(layout);
        loadingDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        CardView loadingRootCv = layout.findViewById(R.id.loadingRootCv);
        if (Constants.app_corners_style.equals("square")){
            loadingRootCv.setRadius(0);
        }
        // Every build except one specific package shows the spinner without the card's background.
        if(!Constants.package_name.equals("com.ixlero.alfatahstore")) {
            loadingRootCv.setCardBackgroundColor(Color.TRANSPARENT);
        }
        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        int width = display.widthPixels;

        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        loadingDialog.getWindow().setAttributes(params);

        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    /**
     * Safe to call when no spinner exists or it is already hidden, so callers use it freely before
     * showing messages.
     */
    private void loadingDismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows a one-button message dialog on the UI thread. Success messages also use it, with a
     * "Success" or "Coupon" title. Nothing is shown once the fragment is detached.
     */
    private void errorDialog(String title, String subTitle) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog errorDialog = new Dialog(getActivity());
                    LayoutInflater li = LayoutInflater.from(getActivity());
                    View layout = li.inflate(R.layout.error_content_layout, null);
                    errorDialog.setContentView(layout);
                    errorDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                    TextView msg = layout.findViewById(R.id.textView);
                    msg.setText(title);
                    TextView msg2 = layout.findViewById(R.id.textView2);
                    msg2.setText(subTitle);

                    TextView doneButton = layout.findViewById(R.id.yes_btn);
                    doneButton.setText("OK");
                    doneButton.setOnClickListener(view -> {
                        errorDialog.dismiss();
                    });

                    if (Constants.app_corners_style.equals("square")){
                        GradientDrawable shape1 =  new GradientDrawable();
                        shape1.setColor(getResources().getColor(R.color.white));
                        shape1.setCornerRadius(0);
                        layout.setBackground(shape1);

                        GradientDrawable shape2 =  new GradientDrawable();
                        shape2.setColor(getResources().getColor(R.color.App_theme_color));
                        shape2.setCornerRadius(0);
                        doneButton.setBackground(shape2);
                    }

                    try {
                        // General button colours from app_colors restyle the OK button and
                        // override the square default when present.
                        if (Constants.app_colors.has("general") && !Constants.app_colors.isNull("general")) {
                            GradientDrawable shape =  new GradientDrawable();
                            shape.setColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_background")));
                            if (Constants.app_corners_style.equals("square")){
                                shape.setCornerRadius(0);
                            }else {
                                shape.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                            }
                            doneButton.setBackground(shape);
                            doneButton.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_text")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DisplayMetrics display = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
                    int width = display.widthPixels;

                    WindowManager.LayoutParams params = errorDialog.getWindow().getAttributes();
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    // Integer division comes first. For example, 1080 px gives 10 × 85 = 850 px.
                    params.width = width / 100 * 85;
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    errorDialog.getWindow().setAttributes(params);
                    errorDialog.show();
                }
            });
        }
    }

    /**
     * Opens the hosted payment page in a full-screen dialog by posting the order to the gateway
     * URL. It watches finished pages for the result URL and locks back navigation outside the
     * allowed pages.
     */
    public void showPayment(String order, String orderAmount, PaymentData paymentData)
    {
        Dialog useKey = new Dialog(getActivity());
        LayoutInflater li1 = LayoutInflater.from(getActivity());
        View layout1 = li1.inflate(R.layout.activity_payment, null);
        useKey.setContentView(layout1);
        useKey.getWindow().setBackgroundDrawable(new BitmapDrawable());
        // A one-element array lets the lambdas and the anonymous client below change the flag,
        // because captured locals must be effectively final.
        boolean[] allow_back = {true};
        String hosted_gateway_url = paymentData.getHosted_gateway_url();
        String postData = "";
        try {
            // The cart id is the payment API key joined to the order key with "_". Every part is
            // URL-encoded because the body is sent as form data.
            postData = "api_key=" + URLEncoder.encode(RestApiClient.payment_api_key, "UTF-8")
                    + "&cart_id=" + URLEncoder.encode(RestApiClient.payment_api_key + "_" + UserHelper.getOrderKey(), "UTF-8")
                    + "&sync_id=" + URLEncoder.encode(paymentData.getSync_id(), "UTF-8")
                    + "&sales_channel=" + URLEncoder.encode("Android", "UTF-8")
                    + "&order=" +  URLEncoder.encode(order,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        TextView title = layout1.findViewById(R.id.textView11);
        title.setText(paymentData.getPaymentName());
        WebView web = layout1.findViewById(R.id.webView);
        ImageView backIv = layout1.findViewById(R.id.backIv);

        try {
            if (Constants.app_header_appearance != null) {
                title.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                title.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                backIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
            }
            if (Constants.app_colors.has("header") && !Constants.app_colors.isNull("header")) {
                title.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                title.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        backIv.setOnClickListener(view -> {
            useKey.dismiss();
            resetSlider();
            dragFinishedClearView();
        });

        // Any dismissal resets the sliders, restores the drag handle, and calls the enable hook
        // paired with the pause before the page opened.
        useKey.setOnDismissListener(dialog -> {
            resetSlider();
            dragFinishedClearView();
            Constants.enableMicrosoftClarity();
        });

        useKey.setOnKeyListener((dialog, keyCode, event) -> {
            // Back is always consumed. It closes the dialog only on key-up, and only while the
            // current page allows it.
            if ((keyCode ==  KeyEvent.KEYCODE_BACK)) {
                if(event.getAction() ==  KeyEvent.ACTION_UP) {
                    if(allow_back[0]) {
                        resetSlider();
                        dragFinishedClearView();
                        useKey.dismiss();
                    }
                }
                return true;
            }
            return false;
        });


        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setDatabaseEnabled(true);
        // Each payment page starts without cached pages, history or saved form entries from
        // earlier sessions.
        web.clearCache(true);
        web.clearHistory();
        web.clearFormData();
        web.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Acts only when the page reports full progress, so redirects that finish early do
                // not toggle back navigation.
                if (view.getProgress()==100) {
                    boolean isMatched = false;
                    for (String str:generated_urls)
                    {
                        if (url.contains(str))
                        {
                            isMatched = true;
                            break;
                        }
                    }

                    // Back is allowed, and the back icon shown, only on pages whose URL contains
                    // one of the gateway's enabled URLs. Elsewhere the user must finish or fail
                    // the payment.
                    if (!isMatched)
                    {
                        allow_back[0] = false;
                        backIv.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        allow_back[0] = true;
                        backIv.setVisibility(View.VISIBLE);
                    }

                    // A URL carrying both status and message parameters is the gateway's result
                    // page. Its status and message go to paymentBack, and the dialog then closes.
                    if (url.contains("status=") && url.contains("message="))
                    {
                        Uri uri = Uri.parse(url);
                        uri.getAuthority();
                        uri.getPath();
                        uri.getScheme();
                        uri.getQueryParameterNames();

                        String status = uri.getQueryParameter("status");
                        String message = uri.getQueryParameter("message");
                        String orderId = uri.getQueryParameter("order_id");

                        // Guests also have their order fetched by the order id from the result
                        // URL, after guestOrder is cleared.
                        if(!UserHelper.getCurrentUser().getLogin().equals("true"))
                        {
                            showLoadingDialog();
                            loadingDismiss();
                            Constants.guestOrder = null;
                            paymentBack(status,message,orderId);
                            Constants.getOrderFromId(user,orderId);
                        }
                        else {
                            paymentBack(status, message, "");
                        }


                        useKey.dismiss();
                    }
                }
            }
        });
        // The form body is posted as raw bytes to the gateway URL stored on the selected payment.
        web.postUrl(hosted_gateway_url, postData.getBytes());

        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);

        WindowManager.LayoutParams params = useKey.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        useKey.getWindow().setAttributes(params);
        useKey.show();
    }

    /**
     * Selects the tapped rate and recomputes billing with its price. The payment list is then
     * rebuilt, because shipping_method gateway rules depend on the selected rate.
     */
    @Override
    public void onShippingRate(ShippingRate shippingRate, int position) {
        for (ShippingRate shippingRate2:Constants.shippingRateArrayList)
        {
            shippingRate2.setSelected(false);
        }
        shippingRate.setSelected(true);
        this.shippingRate = shippingRate;

        Constants.shipping_name = shippingRate.getShipping_name();
        shippingRatesAdapter.setData(Constants.shippingRateArrayList);
        initBilling();
        initCardPayments();
        paymentsGateways();
        initPayment();
        for (PaymentData paymentData:Constants.paymentDataArrayList)
        {
            if (paymentData.isSelected())
            {
                payment_id = paymentData.getSync_id();
                payment_name = paymentData.getPaymentName();
            }
        }
    }


    /**
     * Results of sending or resending an OTP are ignored. The OTP dialog is opened independently
     * by onLoyaltyCustomerExistingResponse.
     */
    @Override
    public void onLoyaltyOTPResponse(JSONObject response) {

    }

    /**
     * Shows the tapped day's slots in a new adapter. Slot taps store the adapter's updated list
     * back on that day, so placeOrder and onTimeResponse see the choice.
     */
    @Override
    public void onScheduleDelivery(ScheduleDeliveryData scheduleDeliveryData, int position) {
        checkoutBinding.deliverySlotsRv.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        DeliverySlotsAdapter adapter = new DeliverySlotsAdapter(getActivity(),
                scheduleDeliveryData.getDeliverySlotsDataArrayList(),
                new DeliverySlotsAdapter.DeliverySlotsListener() {
                    @Override
                    public void onDeliverySlot(ArrayList<DeliverySlotsData> data,DeliverySlotsData deliverySlotsData, int position) {
                        scheduleDeliveryData.setDeliverySlotsDataArrayList(data);
                    }
                });
        checkoutBinding.deliverySlotsRv.setAdapter(adapter);
    }
}
