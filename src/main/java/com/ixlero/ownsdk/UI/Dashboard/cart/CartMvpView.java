package com.ixlero.ownsdk.UI.Dashboard.cart;

import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.CheckoutModel;

// What CartPresenter reports to the cart screen; called on the Storefront client's thread.
public interface CartMvpView {

    void onHideProgress();

    void onFailure();

    void onResponse(boolean isSold, boolean isDiscounted, boolean isUnlink, CheckoutModel checkoutModel, String calledFrom);

    void onGetCartResponse(boolean isSold, boolean isDiscounted);

    void onCartUpdateResponse(CartData cartData, int quantity, String update_type, boolean isQuantityAvailable);

    void onCartRemoveResponse(CartData cartData);
}
