/*
 * Holds one order: ids, status, date, fulfilment status and shipping address as strings, three
 * prices, a review flag and the list of ordered products. The prices are stored as text defaulting
 * to "0", so code that parses them gets zero for an order whose prices were never set. The class
 * does no arithmetic and does not check that the total equals subtotal plus shipping.
 */
package com.ixlero.ownsdk.Data.Order;

import com.ixlero.ownsdk.Data.ProductData;
import java.io.Serializable;
import java.util.ArrayList;

// A customer's order; kept as JSON for guests.
public class OrderData implements Serializable {
    /**
     * Kept apart from order_id; the class sets and returns each one independently and does not
     * derive one from the other.
     */
    private String original_id = "";
    private String order_id = "";
    private String order_status = "";
    private String order_date = "";
    private String fulfillment_status = "";
    private boolean reviewAdded;
    private String shipping_address = "";
    private String subtotal_price = "0";
    private String shipping_price = "0";
    private String total_price = "0";
    /**
     * The getter returns this list itself and the setter stores the caller's list rather than a
     * copy, so later changes on either side show up in the order; passing null to the setter makes
     * the getter return null.
     */
    private ArrayList<ProductData> productDataArrayList = new ArrayList<>();

    public String getOriginal_id() {
        return original_id;
    }

    public void setOriginal_id(String original_id) {
        this.original_id = original_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getFulfillment_status() {
        return fulfillment_status;
    }

    public void setFulfillment_status(String fulfillment_status) {
        this.fulfillment_status = fulfillment_status;
    }

    public boolean isReviewAdded() {
        return reviewAdded;
    }

    public void setReviewAdded(boolean reviewAdded) {
        this.reviewAdded = reviewAdded;
    }

    public String getShipping_address() {
        return shipping_address;
    }

    public void setShipping_address(String shipping_address) {
        this.shipping_address = shipping_address;
    }

    public String getSubtotal_price() {
        return subtotal_price;
    }

    public void setSubtotal_price(String subtotal_price) {
        this.subtotal_price = subtotal_price;
    }

    public String getShipping_price() {
        return shipping_price;
    }

    public void setShipping_price(String shipping_price) {
        this.shipping_price = shipping_price;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public ArrayList<ProductData> getProductDataArrayList() {
        return productDataArrayList;
    }

    public void setProductDataArrayList(ArrayList<ProductData> productDataArrayList) {
        this.productDataArrayList = productDataArrayList;
    }
}
