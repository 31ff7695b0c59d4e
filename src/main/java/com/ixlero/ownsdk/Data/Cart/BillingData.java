/*
 * Holds one bill row with every value as a string: name, type, label and value, plus discount
 * type, limit flag, limit and a combined product-prices string. The numeric-looking fields default
 * to "0" and the rest to empty.
 */
package com.ixlero.ownsdk.Data.Cart;

// One row of the checkout bill (sub-total, discount, delivery, net payable).
public class BillingData {
    /**
     * Has a setter but no getter in this class.
     */
    private String billing_id = "";
    private String billing_name = "";
    private String billing_type = "";
    /**
     * billing_label, billing_value and discount_limit all start as "0", so a fresh row reads as a
     * zero amount.
     */
    private String billing_label = "0";
    private String billing_value = "0";
    private String discount_type = "";
    /**
     * A string rather than a boolean, so callers compare its text.
     */
    private String isAllowLimit = "";
    private String discount_limit = "0";
    /**
     * A single string for all product prices, not a list; any splitting is left to callers.
     */
    private String all_product_prices = "";

    public void setBilling_id(String billing_id) {
        this.billing_id = billing_id;
    }

    public String getBilling_name() {
        return billing_name;
    }

    public void setBilling_name(String billing_name) {
        this.billing_name = billing_name;
    }

    public String getBilling_type() {
        return billing_type;
    }

    public void setBilling_type(String billing_type) {
        this.billing_type = billing_type;
    }

    public String getBilling_label() {
        return billing_label;
    }

    public void setBilling_label(String billing_label) {
        this.billing_label = billing_label;
    }

    public String getBilling_value() {
        return billing_value;
    }

    public void setBilling_value(String billing_value) {
        this.billing_value = billing_value;
    }

    public String getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(String discount_type) {
        this.discount_type = discount_type;
    }

    public String getIsAllowLimit() {
        return isAllowLimit;
    }

    public void setIsAllowLimit(String isAllowLimit) {
        this.isAllowLimit = isAllowLimit;
    }

    public String getDiscount_limit() {
        return discount_limit;
    }

    public void setDiscount_limit(String discount_limit) {
        this.discount_limit = discount_limit;
    }

    public String getAll_product_prices() {
        return all_product_prices;
    }

    public void setAll_product_prices(String all_product_prices) {
        this.all_product_prices = all_product_prices;
    }
}
