package com.ixlero.ownsdk.UI.Dashboard.cart;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.CheckoutModel;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.cart.Information.InformationFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentCartBinding;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// The Cart tab: lists Constants' cart lines with their totals, keeps them in step with the
// Storefront cart and goes on to the checkout information step.
public class CartFragment extends Fragment implements CartMvpView, CartAdapter.CartListener {
    FragmentCartBinding cartBinding;
    CartPresenter cartPresenter;
    CartAdapter cartAdapter;
    Dialog loadingDialog;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cartPresenter = new CartPresenter(this);
        if (!GlobalBus.getBus().isRegistered(this)) {
            GlobalBus.getBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cartBinding = FragmentCartBinding.inflate(inflater, container, false);
        cartBinding.cartRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        cartAdapter = new CartAdapter(getActivity(), Constants.getCartDataArrayList(), this);
        cartBinding.cartRv.setAdapter(cartAdapter);
        cartBinding.clearAllTv.setOnClickListener(v -> confirmClearAll());
        cartBinding.checkoutBtn.setOnClickListener(v -> startStockCheck("checkout", null));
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalBus.getBus().unregister(this);
    }

    /** Redraws the lines, the empty state and the totals from Constants' cart list. */
    private void showCart() {
        if (cartBinding == null) return;
        ArrayList<CartData> list = Constants.getCartDataArrayList();
        cartAdapter.setData(list);
        boolean empty = list.isEmpty();
        cartBinding.emptyCartTv.setVisibility(empty ? View.VISIBLE : View.GONE);
        cartBinding.cartRv.setVisibility(empty ? View.GONE : View.VISIBLE);
        cartBinding.cartSummaryLl.setVisibility(empty ? View.GONE : View.VISIBLE);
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
        float total = 0;
        for (CartData cartData : Constants.getCartDataArrayList())
            total += Float.parseFloat(cartData.getProductPrice()) * cartData.getProductQuantity();
        return total;
    }

    private void saveCart() {
        UserHelper.saveCartList(new Gson().toJson(Constants.getCartDataArrayList()));
    }

    /** Saves and redraws the cart, then tells the other screens (badges) it changed. */
    private void cartChanged() {
        saveCart();
        showCart();
        GlobalBus.getBus().post(new Event.CartUpdate(""));
    }

    private static boolean sameLine(CartData a, CartData b) {
        return a.getProduct_id().equals(b.getProduct_id()) && a.getSelectVariant().getVariantId().equals(b.getSelectVariant().getVariantId());
    }

    /** Runs on the main thread while the fragment is attached. */
    private void ui(Runnable runnable) {
        mainHandler.post(() -> {
            if (isAdded()) runnable.run();
        });
    }

    /** Checks every line against the store; onResponse decides what follows. */
    private void startStockCheck(String calledFrom, CheckoutModel checkoutModel) {
        if (Constants.getCartDataArrayList().isEmpty()) {
            showCart();
            return;
        }
        showLoadingDialog();
        cartPresenter.stockCheck(new ArrayList<>(Constants.getCartDataArrayList()), checkoutModel, calledFrom);
    }

    private void openInformation(CheckoutModel checkoutModel, String calledFrom) {
        String checkoutType = calledFrom.equals("abandoned_checkout") ? "abandoned_checkout" : "cart";
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .add(R.id.dashboardframe, new InformationFragment(subtotal(), checkoutType, checkoutModel))
                .addToBackStack(null).commit();
    }

    // ------------------------------------------------------------------ events from other screens

    @Subscribe
    public void getMessage(Event.CartUpdate event) {
        ui(() -> {
            saveCart();
            showCart();
        });
    }

    @Subscribe
    public void getMessage(Event.GetCart event) {
        ui(() -> {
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
        ui(() -> startStockCheck("abandoned_checkout", event.getCheckoutModel()));
    }

    /** Replies of the dashboard's cart calls that this screen started (screen "Cart"). */
    @Subscribe
    public void getMessage(Event.CartAPI event) {
        if (!"Cart".equals(event.getEventScreen())) return;
        ui(() -> {
            if (event.getEventStatus().equals("createCartApiResponse")) {
                CartData sent = event.getCartData();
                for (CartData cartData : Constants.getCartDataArrayList()) {
                    if (!sameLine(cartData, sent)) continue;
                    for (VariantData variant : event.getVariantDataArrayList()) {
                        if (!variant.getVariantId().equals(cartData.getSelectVariant().getVariantId())) continue;
                        cartData.setCart_line_id(variant.getCart_line_id());
                        cartData.getSelectVariant().setCart_line_id(variant.getCart_line_id());
                        cartData.setAvailableForSale(variant.getAvailableForSale());
                        cartData.getSelectVariant().setAvailableForSale(variant.getAvailableForSale());
                        cartData.getSelectVariant().setQuantityAvailable(variant.getQuantityAvailable());
                        cartData.setSold(!variant.getAvailableForSale().equals("true"));
                        boolean plus = event.getCurrentBtn().equals("plus");
                        int quantity = sent.getProductQuantity() + (plus ? 1 : -1);
                        if (plus && quantity > Integer.parseInt(variant.getQuantityAvailable())) {
                            errorDialog("Maximum quantity reached", "No more selected variants are available for " + cartData.getProduct_name() + " for sale.");
                        } else {
                            cartData.setProductQuantity(quantity);
                        }
                        break;
                    }
                    break;
                }
                cartChanged();
            } else if (event.getEventStatus().equals("deleteCartApiResponse")) {
                for (CartData cartData : Constants.getCartDataArrayList()) {
                    if (sameLine(cartData, event.getCartData())) {
                        Constants.getCartDataArrayList().remove(cartData);
                        break;
                    }
                }
                cartChanged();
            }
        });
    }

    // ------------------------------------------------------------------ row buttons

    private void postCartApi(CartData cartData, String status, String btnStatus, String currentBtn) {
        Event.CartAPI event = new Event.CartAPI();
        event.setEventStatus(status);
        event.setEventScreen("Cart");
        event.setBtnStatus(btnStatus);
        event.setCurrentBtn(currentBtn);
        event.setCartData(cartData.clone(cartData));
        GlobalBus.getBus().post(event);
    }

    @Override
    public void onPlus(CartData cartData, int position) {
        postCartApi(cartData, "callcartapi", "update", "plus");
    }

    @Override
    public void onMinus(CartData cartData, int position) {
        // The last unit goes as a delete, as on the other screens.
        if (cartData.getProductQuantity() <= 1)
            onDelete(cartData, position);
        else
            postCartApi(cartData, "callcartapi", "update", "minus");
    }

    @Override
    public void onDelete(CartData cartData, int position) {
        postCartApi(cartData, "deletecartapi", "delete", "");
    }

    private void confirmClearAll() {
        Dialog dialog = new Dialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_content_layout, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        ((TextView) view.findViewById(R.id.textView)).setText("Clear Cart");
        ((TextView) view.findViewById(R.id.textView2)).setText("Are you sure to remove all products from cart?");
        TextView yes = view.findViewById(R.id.yes_btn);
        yes.setText("YES");
        TextView no = view.findViewById(R.id.no_btn);
        no.setText("NO");
        no.setOnClickListener(v -> dialog.dismiss());
        yes.setOnClickListener(v -> {
            dialog.dismiss();
            if (UserHelper.getShopifyCart() == null) {
                onCartRemoveResponse(null);
            } else {
                showLoadingDialog();
                cartPresenter.deleteCartItems(null);
            }
        });
        showSized(dialog);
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
            errorDialog("Error", getString(Constants.isInternetConnected() ? R.string.error_msg : R.string.no_internet));
        });
    }

    @Override
    public void onResponse(boolean isSold, boolean isDiscounted, boolean isUnlink, CheckoutModel checkoutModel, String calledFrom) {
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
            if (!isQuantityAvailable)
                errorDialog("Maximum quantity reached", "No more selected variants are available for " + cartData.getProduct_name() + " for sale.");
            cartChanged();
        });
    }

    @Override
    public void onCartRemoveResponse(CartData cartData) {
        ui(() -> {
            if (cartData == null) {
                Constants.getCartDataArrayList().clear();
            } else {
                for (CartData line : Constants.getCartDataArrayList()) {
                    if (sameLine(line, cartData)) {
                        Constants.getCartDataArrayList().remove(line);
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
        showSized(dialog);
    }

    private void showSized(Dialog dialog) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = (displayMetrics.widthPixels / 100) * 85;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    private void showLoadingDialog() {
        loadingDismiss();
        loadingDialog = new Dialog(getActivity());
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
