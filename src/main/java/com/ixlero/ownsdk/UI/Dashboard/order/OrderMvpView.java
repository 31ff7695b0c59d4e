package com.ixlero.ownsdk.UI.Dashboard.order;

import com.ixlero.ownsdk.Data.Order.OrderData;
import com.ixlero.ownsdk.Data.ProductData;

import java.util.ArrayList;

/** What OrderPresenter tells the orders tab; every call comes on the UI thread. */
public interface OrderMvpView {

    void showProgress();

    /** A page of the customer's orders: isMore for a later page, callApi when more pages exist. */
    void onResponse(ArrayList<OrderData> orderDataArrayList, boolean isMore, boolean callApi);

    /** The products of an order's lines, each with its ordered variant and quantity. */
    void onReorderProductsResponse(OrderData orderData, ArrayList<ProductData> productDataArrayList);

    void onHideProgress();

    void onFailure(String error_msg);
}
