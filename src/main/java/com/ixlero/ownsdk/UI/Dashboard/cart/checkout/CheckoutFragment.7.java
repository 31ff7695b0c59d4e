package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import com.ixlero.ownsdk.Application.BaseApp;
import com.ixlero.ownsdk.Data.Cart.DeliveryDateData;
import com.ixlero.ownsdk.Data.Cart.PaymentData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.cart.checkout.ScheduleDelivery.ScheduleDeliveryAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentCheckoutBinding;
import com.ixlero.ownsdk.views_customs.slidetounlock.ISlideListener;
import java.text.DecimalFormat;
import java.util.Calendar;
import org.json.JSONException;

/**
 * Checkout screen fragment. It receives taps from its own views and callbacks from the payment,
 * delivery date, shipping rate and schedule adapters, and it is also the presenter's view. Fields
 * such as payment_id, genderType and date_of_birth carry state between these callbacks, so they
 * must be set before the presenter calls that read them.
 */
public class CheckoutFragment extends Fragment implements View.OnClickListener, PaymentAdapter.PaymentListener, DeliveryDateAdapter.DeliveryDateListener, ISlideListener, CheckoutMvpView, ShippingRatesAdapter.ShippingRateListener, ScheduleDeliveryAdapter.ScheduleDeliveryListener {
    FragmentCheckoutBinding checkoutBinding;
    /**
     * Upper bound for redeemable points in the redeem branch of onClick. While it is 0, any
     * positive point value is rejected.
     */
    float itemSubTotal = 0;
    boolean isAutoApply = false;
    boolean isFromPaymentClick = false;

    CheckoutPresenter checkoutPresenter;
    PaymentAdapter paymentAdapter;
    DeliveryDateAdapter dateAdapter;
    String payment_id = "";
    String payment_name = "";

    Dialog saveCustomerDetailsDialog;
    Dialog otpDialog;
    /**
     * Defaults to "M" and is only ever set to "M" or "F". The empty check in the customer details
     * submit can therefore never fail.
     */
    String genderType = "M";
    String date_of_birth = "";

    @Override
    public void onClick(View view) {
        // The back arrow and the edit contact button both just pop the back stack. Editing contact
        // details means returning to the previous screen.
        if (view == checkoutBinding.backCheckoutIv) {
            getFragmentManager().popBackStack();
        } else if (view == checkoutBinding.editContactBtn) {
            getFragmentManager().popBackStack();
        } else if (view == checkoutBinding.keyName) {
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
            if (checkoutBinding.discountCodeEt.getText().toString().isEmpty()) {
                errorDialog("Error", "Please Enter Discount Coupon");
                return;
            }
            showLoadingDialog();

            // A manual apply clears the auto-apply flag before the request, so the discount
            // response is handled as a user-entered code.
            isAutoApply = false;
            checkAppDiscounts("userCode", checkoutBinding.discountCodeEt.getText().toString());
            Constants.hideKeyboard(getActivity(), checkoutBinding.getRoot());
        } else if (view == checkoutBinding.placeOrderBtn) {
            placeOrder();
        } else if (view == checkoutBinding.StaticplaceOrderBtn) {
            placeOrder();
        } else if (view == checkoutBinding.addCardCl) {
            showLoadingDialog();
            checkoutPresenter.addCardApi(UserHelper.getCurrentUser().getSafePayPaymentToken());
        } else if (view == checkoutBinding.applyLoyaltyTv) {
            if (checkoutBinding.loyaltyNumberEt.getText().toString().isEmpty()) {
                errorDialog("Error", "Please Enter Phone Number");
                return;
            }

            // An order key is created once and reused. It is the current epoch in seconds followed
            // by four random characters, for example 1700000000 plus "ab12" gives
            // "1700000000ab12". The loyalty lookup, redeem and customer save all create it when it
            // is empty, so whichever runs first fixes the key for the order.
            if (UserHelper.getOrderKey().isEmpty()) {
                String token = System.currentTimeMillis() / 1000 + "" + Constants.getRandomString(4);
                UserHelper.saveOrderKey(token);
            }
            String customerNumber = checkoutBinding.loyaltyNumberEt.getText().toString();
            showLoadingDialog();
            // The number is stored globally before the lookup so later redeem calls use it. Redeem
            // reads Constants.loyaltyCustomerNumber, not the text field.
            Constants.loyaltyCustomerNumber = customerNumber;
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
            // parseFloat throws NumberFormatException on text that is not a number. Only empty
            // text is checked above.
            float redeemPoints = Float.parseFloat(points);
            // Points are compared with the subtotal as plain numbers. A value equal to the
            // subtotal passes, and only larger values are rejected.
            if (redeemPoints > itemSubTotal) {
                errorDialog("Error", "The value must be less than the subtotal");
                return;
            }
            showLoadingDialog();
            checkoutPresenter.redeemPoints(Constants.loyaltyCustomerNumber, points);
        }
    }


    /**
     * Builds a modal dialog that collects the gender and date of birth of a new loyalty customer.
     * The dialog can only be closed by the close bar or the presenter, never by back or an outside
     * tap.
     */
    private void addLoyaltyCustomerDetailsDialog(String mobileNumber) {
        saveCustomerDetailsDialog = new Dialog(getActivity());

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams") View layout = layoutInflater.inflate(R.layout.loyalty_add_customer_layout, null);
        saveCustomerDetailsDialog.setContentView(layout);
        saveCustomerDetailsDialog.setCancelable(false);
        saveCustomerDetailsDialog.getWindow().setBackgroundDrawable(null);
        // Cleared on every open, so a date from an earlier dialog cannot be submitted again
        // without being picked.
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

        // The layout's rounded look is the default. This block only replaces the backgrounds with
        // zero-radius shapes when square corners are configured.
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
                    // DatePicker months are zero based, so 1 is added. Both parts are padded to
                    // two digits, for example year 1990, month 0 and day 5 give "1990-01-05".
                    textFieldDOBEt.setText(year + "-" + mFormat.format(monthOfYear + 1) + "-" + mFormat.format(dayOfMonth));
                    date_of_birth = textFieldDOBEt.getText().toString();
                }, mYear, mMonth, mDay);
                // The latest selectable date is today, so a birth date in the future cannot be
                // chosen. The picker opens on today's date.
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

            // Re-read from the field. It can only hold what the picker last wrote, so it matches
            // the value checked above.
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
        // Integer division happens before the multiply, so the width is rounded down to a whole
        // percent step. For example 1080 px gives 10 * 90 = 970, not 972.
        layoutParams.width = (int) (displayWidth / 100) * 90;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        saveCustomerDetailsDialog.getWindow().setAttributes(layoutParams);
        saveCustomerDetailsDialog.show();
    }

    /**
     * Shows the OTP entry dialog for a loyalty number. Submit verifies the code through the
     * presenter and resend asks it to send the code again.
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


        // Outlined resend button with rounded corners by default. It is replaced below by a square
        // variant when square corners are configured.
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
            checkoutPresenter.verifyOtp(mobileNumber, textFieldOTPEt.getText().toString());
        });

        // Resend does not show the loading dialog, unlike submit.
        resendOtpTv.setOnClickListener(v -> {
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
     * Opens a full-screen dialog with a WebView for adding a card. The result is worked out only
     * from the URLs the page navigates to, checked against the configured success and error
     * fragments.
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
        // The header colours from app_header_appearance are applied first. The header entry in
        // app_colors, when present and not null, overrides the background and text colours. A
        // missing key throws JSONException and skips the rest of the block. A malformed colour
        // string makes parseColor throw IllegalArgumentException, which this catch does not
        // handle.
        try {
            if (Constants.app_header_appearance != null) {
                secondConstraint.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                dialog_title.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                exit_dialog_btn.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
            }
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
                // Every URL change is checked. A substring match against any success entry marks
                // success, and any error match then forces failure, so error wins when a URL
                // matches both lists.
                boolean isSuccess = false;
                boolean isFailure = false;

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

                // The reaction is delayed by 1.5 seconds on the main thread. Success closes the
                // dialog and reloads the payment methods. Failure closes it and shows an error. A
                // URL matching neither list does nothing.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (finalIsSuccess) {
                            showLoadingDialog();
                            addCustomPaymentMethod.dismiss();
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
        // The dismiss listener runs however the dialog closes, so the loading dialog shown from
        // addCardCl is always cleared and Clarity is enabled again.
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
     * Marks only the tapped payment as selected in the shared list. It then re-checks the
     * discount, because discounts may depend on the payment type, and refreshes billing. The
     * analytics event is logged last.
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
        // Tells the discount response that this check came from a payment change, not from the
        // apply button.
        isFromPaymentClick = true;
        showLoadingDialog();
        isAutoApply = false;
        // The code is sent even when the field is empty, unlike the apply button, which rejects
        // empty input.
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
        checkoutPresenter.deletePaymentMethods(UserHelper.getCurrentUser().getSafePayPaymentToken(), paymentData.getToken());
    }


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
}
