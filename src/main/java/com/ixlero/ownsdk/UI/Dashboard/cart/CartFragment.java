/*
 * Every handler changes Constants' shared cart list and then redraws from it. Taps and bus events
 * go to CartPresenter for stock checks, cart fetches, line updates and removals. Each presenter
 * answer arrives through CartMvpView and is moved to the main thread by ui; most answers then save
 * the list as JSON and redraw. A clean stock check builds a fresh three-row bill in Constants and
 * adds InformationFragment. Otherwise a notice line and a dialog explain the problem. A
 * non-cancelable loading dialog covers each request until a callback dismisses it.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.ixlero.ownsdk.Data.Cart.BillingData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.CheckoutModel;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.DashboardTabFragment;
import com.ixlero.ownsdk.UI.Dashboard.cart.Information.InformationFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentCartBinding;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// The Cart tab: lists Constants' cart lines with their totals, keeps them in step with the
// Storefront cart and goes on to the checkout information step. As a tab root it also opens the
// screens the DashToHome and ProductToScreen events ask of the "Cart" tab, over its frame.
public class CartFragment extends DashboardTabFragment implements CartMvpView, CartAdapter.CartListener {
    FragmentCartBinding cartBinding;
    CartPresenter cartPresenter;
    CartAdapter cartAdapter;
    /**
     * At most one is kept; showLoadingDialog dismisses the previous one before making another.
     */
    Dialog loadingDialog;
    /**
     * Presenter answers can arrive off the main thread; ui posts them through this handler.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected String tabName() {
        return "Cart";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate, so one presenter serves the fragment across view recreations.
        cartPresenter = new CartPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cartBinding = FragmentCartBinding.inflate(inflater, container, false);
        cartBinding.cartRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        cartAdapter = new CartAdapter(getActivity(), Constants.getCartDataArrayList(), this);
        cartBinding.cartRv.setAdapter(cartAdapter);
        cartBinding.clearAllTv.setOnClickListener(v -> confirmClearAll());
        cartBinding.checkoutBtn.setOnClickListener(v -> startStockCheck("checkout", null));
        // A missing key inside header or general throws JSONException, which skips the rest of the
        // styling and keeps the default look.
        try {
            JSONObject colors = Constants.app_colors;
            if (colors != null && colors.has("header") && !colors.isNull("header")) {
                cartBinding.cartTitleTv.setBackgroundColor(Color.parseColor(colors.getJSONObject("header").getString("background_color")));
                cartBinding.cartTitleTv.setTextColor(Color.parseColor(colors.getJSONObject("header").getString("text_color")));
            }
            if (colors != null && colors.has("general") && !colors.isNull("general")) {
                cartBinding.checkoutBtn.setBackgroundColor(Color.parseColor(colors.getJSONObject("general").getString("button_background")));
                cartBinding.checkoutBtn.setTextColor(Color.parseColor(colors.getJSONObject("general").getString("button_text")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showCart();
        return cartBinding.getRoot();
    }

    /** Redraws the lines, the empty state and the totals from Constants' cart list. */
    private void showCart() {
        // Bus events can arrive before the view exists; then there is nothing to draw.
        if (cartBinding == null) return;
        ArrayList<CartData> list = Constants.getCartDataArrayList();
        cartAdapter.setData(list);
        boolean empty = list.isEmpty();
        cartBinding.emptyCartTv.setVisibility(empty ? View.VISIBLE : View.GONE);
        cartBinding.cartRv.setVisibility(empty ? View.GONE : View.VISIBLE);
        cartBinding.cartSummaryLl.setVisibility(empty ? View.GONE : View.VISIBLE);
        // The notice is hidden only for an empty cart; otherwise it stays until showNotice changes
        // it.
        if (empty) cartBinding.cartNoticeTv.setVisibility(View.GONE);
        cartBinding.cartItemsTv.setText("Subtotal (" + Constants.getAllProductCount() + " items)");
        cartBinding.cartSubtotalTv.setText(CartAdapter.price(subtotal()));
    }

    private void showNotice(String notice) {
        if (cartBinding == null) return;
        cartBinding.cartNoticeTv.setText(notice);
        cartBinding.cartNoticeTv.setVisibility(notice.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private float subtotal() {
        // Sums price times quantity in float, e.g. 2 × 100.00 + 1 × 49.50 = 249.50.
        float total = 0;
        for (CartData cartData : Constants.getCartDataArrayList())
            total += Float.parseFloat(cartData.getProductPrice()) * cartData.getProductQuantity();
        return total;
    }

    private void saveCart() {
        // The whole list is serialized on each change, not just the edited line.
        UserHelper.saveCartList(new Gson().toJson(Constants.getCartDataArrayList()));
    }

    /** Saves and redraws the cart, then tells the other screens (badges) it changed. */
    private void cartChanged() {
        saveCart();
        showCart();
        GlobalBus.getBus().post(new Event.CartUpdate(""));
    }

    private static boolean sameLine(CartData a, CartData b) {
        // Lines match on product id and selected variant id, so two variants of one product are
        // separate lines.
        return a.getProduct_id().equals(b.getProduct_id()) && a.getSelectVariant().getVariantId().equals(b.getSelectVariant().getVariantId());
    }

    /** Runs on the main thread while the fragment is attached. */
    private void ui(Runnable runnable) {
        mainHandler.post(() -> {
            // isAdded is checked when the runnable runs, not when posted, so a reply after leaving
            // the screen is dropped.
            if (isAdded()) runnable.run();
        });
    }

    /** Checks every line against the store; onResponse decides what follows. */
    private void startStockCheck(String calledFrom, CheckoutModel checkoutModel) {
        // An empty cart makes no request; it only redraws the empty state.
        if (Constants.getCartDataArrayList().isEmpty()) {
            showCart();
            return;
        }
        showLoadingDialog();
        // The presenter gets a copy, so later edits to the shared list do not change the list it
        // is checking.
        cartPresenter.stockCheck(new ArrayList<>(Constants.getCartDataArrayList()), checkoutModel, calledFrom);
    }

    private static BillingData billRow(String type, String label, String value) {
        BillingData billingData = new BillingData();
        billingData.setBilling_type(type);
        billingData.setBilling_label(label);
        billingData.setBilling_value(value);
        return billingData;
    }

    /** A fresh bill for the information and checkout steps, which fill in delivery, discounts and the total. */
    private void buildBill() {
        // No grouping here, unlike price, e.g. 1250.5 gives "1250.50".
        String subtotal = String.format("%.02f", subtotal());
        ArrayList<BillingData> bill = Constants.getBillingDataArrayList();
        // Cleared in place, so every holder of the same list sees the new rows.
        bill.clear();
        bill.add(billRow("subTotal", subtotal, subtotal));
        // Delivery starts as label "Free" with value "0"; BillingAdapter shows that label as is.
        bill.add(billRow("delivery", "Free", "0"));
        bill.add(billRow("netPayable", subtotal, subtotal));
    }

    private void openInformation(CheckoutModel checkoutModel, String calledFrom) {
        buildBill();
        // Any other caller ("checkout", "buy_now") becomes a "cart" checkout.
        String checkoutType = calledFrom.equals("abandoned_checkout") ? "abandoned_checkout" : "cart";
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .add(R.id.dashboardframe, new InformationFragment(subtotal(), checkoutType, checkoutModel))
                .addToBackStack(null).commit();
    }

    // ------------------------------------------------------------------ events from other screens

    @Subscribe
    public void getMessage(Event.CartUpdate event) {
        // A CartUpdate only saves and redraws; no network call.
        ui(() -> {
            saveCart();
            showCart();
        });
    }

    @Subscribe
    public void getMessage(Event.GetCart event) {
        ui(() -> {
            // No fetch is made for an empty cart or when no Storefront cart is saved; the local
            // list is just drawn.
            if (Constants.getCartDataArrayList().isEmpty() || UserHelper.getShopifyCart() == null) {
                showCart();
            } else {
                showLoadingDialog();
                cartPresenter.getCart();
            }
        });
    }

    @Subscribe
    public void getMessage(Event.BuyNowStockCheck event) {
        ui(() -> startStockCheck("buy_now", null));
    }

    @Subscribe
    public void getMessage(Event.DashToCart event) {
        // The abandoned checkout's CheckoutModel rides through the stock check to
        // InformationFragment.
        ui(() -> startStockCheck("abandoned_checkout", event.getCheckoutModel()));
    }

    // ------------------------------------------------------------------ row buttons

    @Override
    public void onPlus(CartData cartData, int position) {
        showLoadingDialog();
        cartPresenter.updateCartItem(cartData, "plus");
    }

    @Override
    public void onMinus(CartData cartData, int position) {
        // The last unit goes as a delete.
        if (cartData.getProductQuantity() <= 1) {
            // So minus at quantity 1 shows the delete confirmation instead of going to zero.
            onDelete(cartData, position);
        } else {
            showLoadingDialog();
            cartPresenter.updateCartItem(cartData, "minus");
        }
    }

    @Override
    public void onDelete(CartData cartData, int position) {
        confirm(getActivity(), "Delete Product", "Are you sure to remove this product from cart?", () -> {
            showLoadingDialog();
            cartPresenter.deleteCartItems(cartData);
        });
    }

    private void confirmClearAll() {
        confirm(getActivity(), "Clear Cart", "Are you sure to remove all products from cart?", () -> {
            if (UserHelper.getShopifyCart() == null) {
                // Without a saved Storefront cart there is nothing remote to remove, so the local
                // list is cleared as if the server had answered with null.
                onCartRemoveResponse(null);
            } else {
                showLoadingDialog();
                cartPresenter.deleteCartItems(null);
            }
        });
    }

    /** A YES/NO confirm in the app's alert layout; YES closes it and runs onYes. */
    public static void confirm(Activity activity, String title, String message, Runnable onYes) {
        Dialog dialog = new Dialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.alert_content_layout, null);
        dialog.setContentView(view);
        // An empty BitmapDrawable draws nothing, leaving only the layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        ((TextView) view.findViewById(R.id.textView)).setText(title);
        ((TextView) view.findViewById(R.id.textView2)).setText(message);
        TextView yes = view.findViewById(R.id.yes_btn);
        yes.setText("YES");
        TextView no = view.findViewById(R.id.no_btn);
        no.setText("NO");
        no.setOnClickListener(v -> dialog.dismiss());
        yes.setOnClickListener(v -> {
            // The confirm closes first, so any loading or error dialog the action opens is not
            // stacked under it.
            dialog.dismiss();
            onYes.run();
        });
        showSized(activity, dialog);
    }

    // ------------------------------------------------------------------ CartMvpView

    @Override
    public void onHideProgress() {
        ui(this::loadingDismiss);
    }

    @Override
    public void onFailure() {
        ui(() -> {
            loadingDismiss();
            // The message depends on connectivity at the moment of failure.
            errorDialog("Error", getString(Constants.isInternetConnected() ? R.string.error_msg : R.string.no_internet));
        });
    }

    @Override
    public void onResponse(boolean isSold, boolean isDiscounted, boolean isUnlink, CheckoutModel checkoutModel, String calledFrom) {
        // Checks run in order: location (isUnlink false), then sold out (isSold false), then price
        // change; only when all pass does checkout go on. E.g. isUnlink true, isSold false gives
        // "Sold Out".
        ui(() -> {
            saveCart();
            showCart();
            if (!isUnlink) {
                showNotice("Some products in your cart are not available at your location.");
                errorDialog("Unavailable", "Some products in your cart are not available at your location. Please remove them to continue.");
            } else if (!isSold) {
                showNotice("Some products in your cart are sold out or no longer available.");
                errorDialog("Sold Out", "Some products in your cart are sold out or no longer available. Please remove them to continue.");
            } else if (isDiscounted) {
                showNotice("Prices of some products in your cart have changed.");
                errorDialog("Price Changed", "Prices of some products in your cart have changed. Please review your cart before checkout.");
            } else {
                showNotice("");
                openInformation(checkoutModel, calledFrom);
            }
        });
    }

    @Override
    public void onGetCartResponse(boolean isSold, boolean isDiscounted) {
        // Unlike onResponse, a price change is reported before sold-out lines, and nothing blocks
        // or opens checkout.
        ui(() -> {
            saveCart();
            showCart();
            if (isDiscounted)
                showNotice("Prices of some products in your cart have changed.");
            else if (!isSold)
                showNotice("Some products in your cart are sold out or no longer available.");
            else
                showNotice("");
        });
    }

    @Override
    public void onCartUpdateResponse(CartData cartData, int quantity, String update_type, boolean isQuantityAvailable) {
        ui(() -> {
            // Even at the quantity limit the cart is still saved and redrawn.
            if (!isQuantityAvailable)
                errorDialog("Maximum quantity reached", "No more selected variants are available for " + cartData.getProduct_name() + " for sale.");
            cartChanged();
        });
    }

    @Override
    public void onCartRemoveResponse(CartData cartData) {
        ui(() -> {
            // null stands for the whole cart, as the local clear-all path sends.
            if (cartData == null) {
                Constants.getCartDataArrayList().clear();
            } else {
                for (CartData line : Constants.getCartDataArrayList()) {
                    if (sameLine(line, cartData)) {
                        Constants.getCartDataArrayList().remove(line);
                        // Only the first match goes; break also stops the loop, since iterating on
                        // after remove would throw ConcurrentModificationException.
                        break;
                    }
                }
            }
            cartChanged();
        });
    }

    // ------------------------------------------------------------------ dialogs

    private void errorDialog(String title, String message) {
        Dialog dialog = new Dialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.error_content_layout, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        ((TextView) view.findViewById(R.id.textView)).setText(title);
        ((TextView) view.findViewById(R.id.textView2)).setText(message);
        TextView ok = view.findViewById(R.id.yes_btn);
        ok.setText("OK");
        ok.setOnClickListener(v -> dialog.dismiss());
        showSized(getActivity(), dialog);
    }

    private static void showSized(Activity activity, Dialog dialog) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Integer division comes first, e.g. 1080 px wide gives 10 × 85 = 850, not 918.
        lp.width = (displayMetrics.widthPixels / 100) * 85;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    private void showLoadingDialog() {
        loadingDismiss();
        loadingDialog = new Dialog(getActivity());
        // Back cannot close it while a request runs; only loadingDismiss does.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.loading_dialog, null));
        loadingDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        loadingDialog.show();
    }

    private void loadingDismiss() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }
}
