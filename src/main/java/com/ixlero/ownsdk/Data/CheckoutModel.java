/*
 * Gathers a recovered cart or order into one Serializable object: id and currency, buyer email,
 * phone and names, a shipping address, subtotal and total amounts each paired with a currency
 * code, and lists of custom attributes, discount applications and line items. Strings start empty
 * and the three lists start empty, while the shipping address stays null until set. The lists have
 * no setters and are filled in place through their getters or public fields.
 */
package com.ixlero.ownsdk.Data;

import com.ixlero.ownsdk.LineItem;
import java.io.Serializable;
import java.util.ArrayList;

// A recovered cart or order: buyer, address, lines and discounts.
public class CheckoutModel implements Serializable {
    private String id = "";
    private String currencyCode = "";
    private String email = "";
    private String phone = "";
    private String first_name = "";
    private String last_name = "";
    private String fullName = "";
    /**
     * Null by default, unlike the string fields, so readers of getShippingAddress must handle a
     * model with no address; Java serialization of the model also needs AddressData to be
     * serializable.
     */
    private AddressData shippingAddress;
    /**
     * Amounts are kept as strings beside a separate code string, so no number parsing or rounding
     * happens here.
     */
    private String moneyV2SubtotalPrice = "";
    private String moneyV2SubtotalPriceCode = "";
    private String moneyV2TotalPrice = "";
    private String moneyV2TotalPriceCode = "";
    public ArrayList<CustomAttribute> customAttributes = new ArrayList<>();
    public ArrayList<DiscountApplication> discountApplications = new ArrayList<>();
    /**
     * Serializing the model writes each line item too, so LineItem must also be serializable for
     * that to succeed.
     */
    public ArrayList<LineItem> lineItemArrayList = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public AddressData getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(AddressData shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public void setMoneyV2SubtotalPrice(String moneyV2SubtotalPrice) {
        this.moneyV2SubtotalPrice = moneyV2SubtotalPrice;
    }

    public void setMoneyV2SubtotalPriceCode(String moneyV2SubtotalPriceCode) {
        this.moneyV2SubtotalPriceCode = moneyV2SubtotalPriceCode;
    }

    public void setMoneyV2TotalPrice(String moneyV2TotalPrice) {
        this.moneyV2TotalPrice = moneyV2TotalPrice;
    }

    public void setMoneyV2TotalPriceCode(String moneyV2TotalPriceCode) {
        this.moneyV2TotalPriceCode = moneyV2TotalPriceCode;
    }

    public ArrayList<CustomAttribute> getCustomAttributes() {
        return customAttributes;
    }

    public ArrayList<DiscountApplication> getDiscountApplications() {
        return discountApplications;
    }

    public ArrayList<LineItem> getLineItemArrayList() {
        return lineItemArrayList;
    }
}
