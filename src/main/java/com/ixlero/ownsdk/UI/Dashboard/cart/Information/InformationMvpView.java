/*
 * Declares no behaviour; the implementing screen receives checkout results (web checkout URL and
 * id, an order, an updated buyer, a created address, a raw shop option response), a progress stop
 * and a failure with title and detail.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.Information;

import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.Order.OrderData;
import com.ixlero.ownsdk.Data.User;

// What InformationPresenter reports to the information step.
public interface InformationMvpView {

    void onWebCheckOut(User user, String checkout_url, String checkoutId);

    void onOrderFromCheckOut(OrderData orderData);

    void onCartBuyerIdentityUpdate(User user);

    void onResponseSafePayGuest(User user);

    void onAddressCreated(AddressData addressData);

    void onShopSmartOptionResponse(String response);

    void onHideProgress();

    void onFailure(String title, String detail);
}
