/*
 * Hosts the dashboard's popups and passes cart results on to other parts of the app. showContent
 * opens a full-screen dialog whose WebView loads a policy URL, a plain URL or inline HTML, chosen
 * by the category's type. While a page loads, showLoadingDialog and loadingDismiss share the
 * single loadingDialog field, so only the newest loading overlay is ever referenced. Error, exit
 * and "Cart Updated" popups are styled from Constants in two steps: the corner style first, then
 * the alert_popups JSON colours, which override the earlier choices. The DashboardMvpView
 * callbacks copy each cart response into a new Event.CartAPI posted on GlobalBus, and report
 * failures or finished work through the same dialogs.
 */
package com.ixlero.minionfy.ui.dashboard;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import com.ixlero.ownsdk.Application.BaseApp;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.UI.Dashboard.DrawerLocker;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.category.SuperCategoryAdapter;
import com.ixlero.ownsdk.UI.Dashboard.navigation.NavigationAdapter;
import com.ixlero.ownsdk.UI.Dashboard.tabs.TabRVAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import java.util.ArrayList;
import org.json.JSONException;

/**
 * The callbacks below that touch dialogs wrap their work in runOnUiThread, so they only change
 * views on the main thread, whichever thread invokes them.
 */
public class DashboardActivity extends AppCompatActivity implements DrawerLocker, TabRVAdapter.TabClick, NavigationAdapter.NavigationListener, SuperCategoryAdapter.SuperCategoryListener, View.OnClickListener, DashboardMvpView {

    /**
     * Shared by showLoadingDialog and loadingDismiss. It is null until the first loading dialog
     * opens, and it is replaced, not reused, each time a new one is shown.
     */
    Dialog loadingDialog;
    /**
     * Anchor for showToastView's popup. It must be non-null and already laid out before that
     * method runs, because its measured height sets the popup's vertical offset.
     */
    ConstraintLayout view2;
    WebView webView;

    /**
     * Method to show content dialog
     *
     * @param superCategoryData the super category data
     */
    private void showContent(SuperCategoryData superCategoryData) {
        // Wrapped in runOnUiThread so the method can be called from any thread. When the caller is
        // already on the UI thread, the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog contentDialog = new Dialog(DashboardActivity.this);
                final View contentDialogLayout = LayoutInflater.from(DashboardActivity.this).inflate(com.ixlero.maztonshop.R.layout.content_dialog, null);
                contentDialog.setContentView(contentDialogLayout);
                // An empty BitmapDrawable replaces the default window background, so only the
                // inflated layout's own shapes and colours are visible.
                contentDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                ConstraintLayout secondaryLayout = contentDialogLayout.findViewById(com.ixlero.maztonshop.R.id.secondConstraint);
                ImageView exitConstraint = contentDialogLayout.findViewById(com.ixlero.maztonshop.R.id.exit_dialog_btn);
                exitConstraint.setColorFilter(getResources().getColor(com.ixlero.minionfy.R.color.white));
                TextView dialogHeadingTV = contentDialogLayout.findViewById(com.ixlero.maztonshop.R.id.dialog_title);
                NestedScrollView contentNestedScroll = contentDialogLayout.findViewById(com.ixlero.maztonshop.R.id.nestedScrollView);
                WebView contentWebView = contentDialogLayout.findViewById(com.ixlero.maztonshop.R.id.webView);
                dialogHeadingTV.setText(superCategoryData.getCategory_name());

                //color setup
                try {
                    // Header colours apply only when the "header" key exists and is not JSON null.
                    // A missing background_color or text_color throws JSONException, which is
                    // caught and logged; in that case the background may already be set while the
                    // title keeps its layout colour. Color.parseColor throws
                    // IllegalArgumentException for a malformed colour string, and this catch does
                    // not handle that.
                    if (Constants.app_colors.has("header") && !Constants.app_colors.isNull("header")) {
                        secondaryLayout.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                        dialogHeadingTV.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                // Each page load is bracketed by the shared loading overlay. Every onPageStarted
                // replaces any overlay already showing, so repeated starts never stack dialogs,
                // and onPageFinished removes it.
                contentWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        showLoadingDialog();
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        loadingDismiss();
                    }
                });
                // JavaScript is enabled for every content source, including inline HTML taken from
                // getTag.
                contentWebView.getSettings().setJavaScriptEnabled(true);
                contentWebView.setVisibility(View.VISIBLE);
                // getType must not be null, because equals is called on it. The branches exclude
                // each other: "policy" picks one of four Constants URLs by policy type, "url"
                // loads getUrl and "text" renders getTag. Any other type, or an unlisted policy
                // type, loads nothing and leaves the WebView blank.
                if (superCategoryData.getType().equals("policy")) {
                    switch (superCategoryData.getPolicy_type()) {
                        case "SHIPPING_POLICY":
                            contentWebView.loadUrl(Constants.shipping);
                            break;
                        case "REFUND_POLICY":
                            contentWebView.loadUrl(Constants.refund);
                            break;
                        case "TERMS_OF_SERVICE":
                            contentWebView.loadUrl(Constants.terms);
                            break;
                        case "PRIVACY_POLICY":
                            contentWebView.loadUrl(Constants.privacy);
                            break;
                        default:
                            break;
                    }
                } else {
                    if (superCategoryData.getType().equals("url")) {
                        contentWebView.loadUrl(superCategoryData.getUrl());
                    } else {
                        if (superCategoryData.getType().equals("text")) {
                            // The tag is loaded as text/html in UTF-8, so markup inside it is
                            // rendered as HTML, not shown as literal text.
                            contentWebView.loadDataWithBaseURL("", superCategoryData.getTag(), "text/html", "utf-8", "");
                        }
                    }
                }

                // The nested scroll area is hidden, so the WebView is the only content below the
                // header.
                contentNestedScroll.setVisibility(View.GONE);
                exitConstraint.setOnClickListener(v -> contentDialog.dismiss());
                // Closing the content dialog by any means, the exit icon or Back, also closes the
                // loading overlay. Otherwise the overlay could stay on screen if the page never
                // finishes loading.
                contentDialog.setOnDismissListener(dialog -> loadingDismiss());

                //get display metrics
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int height = dm.heightPixels;
                int width = dm.widthPixels;
                WindowManager.LayoutParams dialogParameter = contentDialog.getWindow().getAttributes();
                // MATCH_PARENT in both directions makes the dialog fill the window. leftAnimation
                // must be placed in these attributes before setAttributes so that it drives the
                // show and dismiss transitions.
                dialogParameter.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogParameter.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialogParameter.gravity = Gravity.CENTER_HORIZONTAL;
                dialogParameter.windowAnimations = com.ixlero.maztonshop.R.style.leftAnimation;
                contentDialog.getWindow().setAttributes(dialogParameter);
                contentDialog.show();
            }
        });
    }

    /**
     * Method to show loading dialog
     */
    private void showLoadingDialog() {
        runOnUiThread(() -> {
            // This lambda already runs on the UI thread, so loadingDismiss's own runOnUiThread
            // executes immediately and the previous dialog is dismissed before the field is
            // overwritten. Without this step, the old dialog would lose its last reference while
            // still showing and could never be closed.
            loadingDismiss();
            loadingDialog = new Dialog(DashboardActivity.this);
            final View loadingDialogLayout = LayoutInflater.from(DashboardActivity.this).inflate(com.ixlero.maztonshop.R.layout.loading_dialog, null);
            loadingDialog.setContentView(loadingDialogLayout);
            loadingDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            CardView loadingCardView = loadingDialogLayout.findViewById(com.ixlero.maztonshop.R.id.loadingRootCv);
            // Only the "square" corner style removes the card's rounding; every other value keeps
            // the radius set in the layout.
            if (Constants.app_corners_style.equals("square")) {
                loadingCardView.setRadius(0f);
            }
            // For every package except one specific package name, the card behind the loader is
            // made transparent.
            if (!Constants.package_name.equals("com.ixlero.alfatahstore")) {
                loadingCardView.setCardBackgroundColor(Color.TRANSPARENT);
            }

            //get display metrics
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            WindowManager.LayoutParams dialogParameter = loadingDialog.getWindow().getAttributes();
            // WRAP_CONTENT with CENTER keeps the loader small and in the middle of the screen.
            dialogParameter.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogParameter.width = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogParameter.gravity = Gravity.CENTER;
            loadingDialog.getWindow().setAttributes(dialogParameter);
            loadingDialog.show();
            // Because it is not cancelable, Back and outside touches cannot close it. Only
            // loadingDismiss removes it, reached from onPageFinished, the content dialog's dismiss
            // listener, onHideProgress or the next showLoadingDialog.
            loadingDialog.setCancelable(false);
        });

    }

    /**
     * Method to dismiss loading dialog
     */
    private void loadingDismiss() {
        // Does nothing when no loading dialog exists or it is already hidden. That lets callers
        // invoke it repeatedly and in any order.
        runOnUiThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Method to show error dialog
     *
     * @param heading error title
     * @param message error message
     */
    private void showErrorDialog(String heading, String message) {
        runOnUiThread(() -> {
            final Dialog errorDialog = new Dialog(DashboardActivity.this);
            final View errorDialogLayout = LayoutInflater.from(DashboardActivity.this).inflate(com.ixlero.maztonshop.R.layout.error_content_layout, null);
            errorDialog.setContentView(errorDialogLayout);
            errorDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            CardView secondaryDialogRootLayout = errorDialogLayout.findViewById(com.ixlero.maztonshop.R.id.errorCardView);
            TextView errorMainHeading = errorDialogLayout.findViewById(com.ixlero.maztonshop.R.id.textView);
            errorMainHeading.setText(heading);
            TextView errorDescription = errorDialogLayout.findViewById(com.ixlero.minionfy.R.id.textView2);
            errorDescription.setText(message);
            TextView okButton = errorDialogLayout.findViewById(com.ixlero.maztonshop.R.id.yes_btn);
            okButton.setText("OK");
            // The square style flattens three things: the card radius, the whole layout (given a
            // white background) and the OK button (given an App_theme_color background).
            if (Constants.app_corners_style.equals("square")) {
                secondaryDialogRootLayout.setRadius(0f);
                GradientDrawable mainDialogShape = new GradientDrawable();
                mainDialogShape.setColor(getResources().getColor(com.ixlero.minionfy.R.color.white));
                mainDialogShape.setCornerRadius(0f);
                errorDialogLayout.setBackground(mainDialogShape);
                GradientDrawable okShape = new GradientDrawable();
                okShape.setColor(getResources().getColor(com.ixlero.minionfy.R.color.App_theme_color));
                okShape.setCornerRadius(0f);
                okButton.setBackground(okShape);
            }
            // The alert_popups colours are applied after the corner-style step, so they override
            // the OK background. The button radius starts at 25sdp and drops to 0 for square. A
            // missing key throws JSONException partway through, which keeps the colours already
            // set and leaves the rest at their layout values.
            try {
                if (Constants.alert_popups != null) {
                    GradientDrawable yesButtonShape = new GradientDrawable();
                    yesButtonShape.setColor(Color.parseColor(Constants.alert_popups.getString("fail_button_background_color")));
                    yesButtonShape.setCornerRadius(getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
                    if (Constants.app_corners_style.equals("square")) {
                        yesButtonShape.setCornerRadius(0);
                    }
                    okButton.setBackground(yesButtonShape);

                    okButton.setTextColor(Color.parseColor(Constants.alert_popups.getString("fail_button_text_color")));
                    errorDescription.setTextColor(Color.parseColor(Constants.alert_popups.getString("message_text_color")));
                    errorMainHeading.setTextColor(Color.parseColor(Constants.alert_popups.getString("heading_text_color")));
                    secondaryDialogRootLayout.setCardBackgroundColor(Color.parseColor(Constants.alert_popups.getString("popup_background_color")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(v -> {
                errorDialog.dismiss();
            });
            //get display metrics
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            WindowManager.LayoutParams dialogParameter = errorDialog.getWindow().getAttributes();
            dialogParameter.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Width is 85 percent of the screen, computed with integer division first. For 1080
            // pixels, 1080 / 100 = 10, and 10 × 85 = 850. A 1079-pixel screen also gives 850,
            // because the remainder is dropped before multiplying.
            dialogParameter.width = (width / 100) * 85;
            dialogParameter.gravity = Gravity.CENTER_HORIZONTAL;
            errorDialog.getWindow().setAttributes(dialogParameter);
            errorDialog.show();
        });
    }

    /**
     * Unlike the other dialogs, this method does not switch threads, so it must be called on the
     * UI thread.
     */
    private void exitDialog() {
        Dialog exitDialog = new Dialog(this);
        final View exitDialogLayout = LayoutInflater.from(this).inflate(com.ixlero.maztonshop.R.layout.alert_content_layout, null);
        exitDialog.setContentView(exitDialogLayout);
        exitDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        CardView mainDialogRootLayout = exitDialogLayout.findViewById(com.ixlero.maztonshop.R.id.rootCvView);
        TextView exitMainHeading = exitDialogLayout.findViewById(com.ixlero.maztonshop.R.id.textView);
        exitMainHeading.setText("Exit");
        TextView exitDescription = exitDialogLayout.findViewById(com.ixlero.minionfy.R.id.textView2);
        exitDescription.setText("Are you sure you want to exit?");
        TextView yesButton = exitDialogLayout.findViewById(com.ixlero.maztonshop.R.id.yes_btn);
        yesButton.setText("YES");
        TextView noButton = exitDialogLayout.findViewById(com.ixlero.maztonshop.R.id.no_btn);
        noButton.setText("NO");
        // The square style removes the card radius here. The white square background below is
        // attached to the layout only in that same case.
        if (Constants.app_corners_style.equals("square")) {
            mainDialogRootLayout.setRadius(0f);
        }

        GradientDrawable mainDialog = new GradientDrawable();
        if (Constants.app_corners_style.equals("square")) {
            mainDialog.setColor(getResources().getColor(com.ixlero.minionfy.R.color.white));
            mainDialog.setCornerRadius(0f);
            exitDialogLayout.setBackground(mainDialog);
        }

        //proceed background
        GradientDrawable yesButtonShape = new GradientDrawable();
        // Default button styling, used when alert_popups is absent: YES uses second_primary_color
        // and NO uses App_theme_color, both rounded to 25sdp unless the style is square.
        yesButtonShape.setColor(getResources().getColor(com.ixlero.minionfy.R.color.second_primary_color));
        if (Constants.app_corners_style.equals("square")) {
            yesButtonShape.setCornerRadius(0);
        } else {
            yesButtonShape.setCornerRadius(getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
        }
        yesButton.setBackground(yesButtonShape);

        //cancel background
        GradientDrawable noButtonShape = new GradientDrawable();
        noButtonShape.setColor(getResources().getColor(com.ixlero.minionfy.R.color.App_theme_color));
        if (Constants.app_corners_style.equals("square")) {
            noButtonShape.setCornerRadius(0);
        } else {
            noButtonShape.setCornerRadius(getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
        }
        noButton.setBackground(noButtonShape);

        // When alert_popups exists, YES takes the success colours and NO takes the fail colours,
        // replacing the defaults above. A JSONException on any key stops the remaining styling but
        // keeps what was already applied.
        try {
            if (Constants.alert_popups != null) {
                GradientDrawable yesButton2Shape = new GradientDrawable();
                yesButton2Shape.setColor(Color.parseColor(Constants.alert_popups.getString("success_button_background_color")));
                yesButton2Shape.setCornerRadius(getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
                if (Constants.app_corners_style.equals("square")) {
                    yesButton2Shape.setCornerRadius(0);
                }
                yesButton.setBackground(yesButton2Shape);

                yesButton.setTextColor(Color.parseColor(Constants.alert_popups.getString("success_button_text_color")));


                GradientDrawable noButton2Shape = new GradientDrawable();
                noButton2Shape.setColor(Color.parseColor(Constants.alert_popups.getString("fail_button_background_color")));
                if (Constants.app_corners_style.equals("square")) {
                    noButton2Shape.setCornerRadius(0);
                } else {
                    noButton2Shape.setCornerRadius(getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._25sdp));
                }
                noButton.setBackground(noButton2Shape);

                noButton.setTextColor(Color.parseColor(Constants.alert_popups.getString("fail_button_text_color")));

                exitDescription.setTextColor(Color.parseColor(Constants.alert_popups.getString("message_text_color")));
                exitMainHeading.setTextColor(Color.parseColor(Constants.alert_popups.getString("heading_text_color")));
                mainDialogRootLayout.setCardBackgroundColor(Color.parseColor(Constants.alert_popups.getString("popup_background_color")));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // First posts ExitScreen on GlobalBus for any subscriber to react to. The dialog is then
        // dismissed before finish, so its window is closed while the activity is still alive.
        yesButton.setOnClickListener(v -> {
            //exit application
            Event.ExitScreen exitScreen = new Event.ExitScreen();
            GlobalBus.getBus().post(exitScreen);
            exitDialog.dismiss();
            finish();

        });
        noButton.setOnClickListener(v -> {
            //dismiss dialog
            exitDialog.dismiss();
        });

        //get display metrics
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        WindowManager.LayoutParams dialogParameter = exitDialog.getWindow().getAttributes();
        dialogParameter.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Same 85 percent integer calculation as in showErrorDialog, e.g. 720 pixels gives 7 × 85
        // = 595.
        dialogParameter.width = (width / 100) * 85;
        dialogParameter.gravity = Gravity.CENTER_HORIZONTAL;
        exitDialog.getWindow().setAttributes(dialogParameter);
        exitDialog.show();
    }

    /**
     * Method to show toast as pop up view
     */
    public void showToastView() {
        //Get the LayoutInflater
        LayoutInflater layoutInflater = (LayoutInflater) BaseApp.getAppContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        //inflate the custom popup layout
        View inflatedView = layoutInflater.inflate(
                com.ixlero.maztonshop.R.layout.item_add_layout,
                null
        );

        //find the widgets in the custom layout
        CardView rootCv = inflatedView.findViewById(com.ixlero.ownsdk.R.id.popWindowCv);
        // Views come from a layout inflated with the application context from BaseApp, not this
        // activity, so they take the application's theme.
        ImageView checkMarkIV = inflatedView.findViewById(com.ixlero.minionfy.R.id.tickIV);
        TextView textLabelTV = inflatedView.findViewById(com.ixlero.minionfy.R.id.textLabel);
        textLabelTV.setText("Cart Updated");
        checkMarkIV.setColorFilter(BaseApp.getAppContext().getResources().getColor(com.ixlero.minionfy.R.color.white));
        // Default for square corners only: a flat second_primary_color background. Other styles
        // keep the card's own look unless alert_popups is present.
        if (Constants.app_corners_style.equals("square")) {
            GradientDrawable yesButton2Shape = new GradientDrawable();
            yesButton2Shape.setColor(BaseApp.getAppContext().getResources().getColor(com.ixlero.minionfy.R.color.second_primary_color));
            yesButton2Shape.setCornerRadius(0f);
            rootCv.setBackground(yesButton2Shape);
        }
        // alert_popups overrides the background with the success button colour, using a 5sdp
        // radius or 0 for square. It also tints both the label and the tick icon with the success
        // text colour.
        try {
            if (Constants.alert_popups != null) {
                GradientDrawable yesButton2Shape = new GradientDrawable();
                yesButton2Shape.setColor(Color.parseColor(Constants.alert_popups.getString("success_button_background_color")));
                yesButton2Shape.setCornerRadius(BaseApp.getAppContext().getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._5sdp));
                if (Constants.app_corners_style.equals("square")) {
                    yesButton2Shape.setCornerRadius(0);
                } else {
                    yesButton2Shape.setCornerRadius(BaseApp.getAppContext().getResources().getDimensionPixelSize(com.ixlero.maztonshop.R.dimen._5sdp));
                }
                rootCv.setBackground(yesButton2Shape);
                textLabelTV.setTextColor(Color.parseColor(Constants.alert_popups.getString("success_button_text_color")));
                checkMarkIV.setColorFilter(Color.parseColor(Constants.alert_popups.getString("success_button_text_color")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Initialize a new instance of popup window
        PopupWindow mPopupWindow = new PopupWindow(BaseApp.getAppContext());

        // Set the custom layout as content view
        mPopupWindow.setContentView(inflatedView);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Neither outside-touchable nor focusable, so the popup never takes input and touches pass
        // to the activity. It closes only through the delayed dismiss 2000 ms later. The
        // no-argument Handler binds to the calling thread's Looper, so this method must run on a
        // thread that has one, normally the UI thread.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);

        //show over the anchor layout
        ConstraintLayout anchorLayout = this.view2;
        // The negative y offset equal to the anchor's height moves the popup from below view2 up
        // onto it. For example, a 200-pixel-tall view2 gives an offset of -200, putting the
        // popup's top at view2's top.
        mPopupWindow.showAsDropDown(anchorLayout, 0, (-anchorLayout.getHeight()), Gravity.CENTER);

        //dismiss after two seconds
        new Handler().postDelayed(() -> {
            // Dismiss the popup window
            mPopupWindow.dismiss();
        }, 2000);
    }

    /**
     * Override methods of interface
     */
    @Override
    public void onCreateCartApiResponse(Event.CartAPI data, ArrayList<VariantData> variantData) {
        // Builds a new event rather than reposting the incoming one. It copies the button, screen,
        // cart data and image view, attaches the newly returned variant list, and marks the event
        // with the status "createCartApiResponse".
        Event.CartAPI cartData = new Event.CartAPI();
        cartData.setEventStatus("createCartApiResponse");
        cartData.setCurrentBtn(data.getCurrentBtn());
        cartData.setEventScreen(data.getEventScreen());
        cartData.setVariantDataArrayList(variantData);
        cartData.setCartData(data.getCartData());
        cartData.setImageView(data.getImageView());
        GlobalBus.getBus().post(cartData);
    }

    @Override
    public void onUpdateCartApiResponse(Event.CartAPI data, ArrayList<VariantData> variantData) {
        // Built exactly like onCreateCartApiResponse, including the same status string, so a
        // subscriber that checks the status sees both replies as the same kind.
        Event.CartAPI cartData = new Event.CartAPI();
        cartData.setEventStatus("createCartApiResponse");
        cartData.setCurrentBtn(data.getCurrentBtn());
        cartData.setEventScreen(data.getEventScreen());
        cartData.setVariantDataArrayList(variantData);
        cartData.setCartData(data.getCartData());
        cartData.setImageView(data.getImageView());
        GlobalBus.getBus().post(cartData);
    }

    @Override
    public void onDeleteCartApiResponse(Event.CartAPI data) {
        // Delete replies copy only the button, screen and cart data, with no variant list or image
        // view, and are marked "deleteCartApiResponse".
        Event.CartAPI cartData = new Event.CartAPI();
        cartData.setEventStatus("deleteCartApiResponse");
        cartData.setCurrentBtn(data.getCurrentBtn());
        cartData.setEventScreen(data.getEventScreen());
        cartData.setCartData(data.getCartData());
        GlobalBus.getBus().post(cartData);
    }

    @Override
    public void onHideProgress() {
        //hide progress bar
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loadingDismiss already moves itself onto the UI thread. This outer runOnUiThread
                // only adds one more hop and does not change the result.
                loadingDismiss();
            }
        });
    }

    @Override
    public void onFailure(String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every failure is shown under the fixed heading "Error", with the supplied
                // message as the body text.
                showErrorDialog("Error", errorMessage);
            }
        });

    }

}
