/*
 * Holds a customer's profile as a Serializable bean: names, contact details, a login flag and
 * tokens as text, plus lists of addresses, payment cards and customer tags. Every String starts
 * empty or with a set text, and every list starts empty, so getters return non-null values until a
 * setter stores null. Serializing a User also writes its lists, so the AddressData and PaymentData
 * objects in them must be serializable too, or writing fails with NotSerializableException.
 */
package com.ixlero.ownsdk.Data;

import com.ixlero.ownsdk.Data.Cart.PaymentData;
import java.io.Serializable;
import java.util.ArrayList;

// The signed-in customer, or a guest's contact details.
public class User implements Serializable {
    /**
     * Login state is text starting at "false", not a boolean, so callers compare strings rather
     * than test a flag.
     */
    private String login = "false";
    private String user_id = "";
    private String email = "";
    private String first_name = "";
    private String last_name = "";
    private String full_name = "";
    private String phone_number = "";
    private String access_token = "";
    private String safePayPaymentToken = "";
    /**
     * Starts as the text "[]" and has only a getter, so the methods of this class cannot change
     * it.
     */
    private String discount_limit_usage = "[]";
    private boolean phoneNumberFound;
    /**
     * This list and paymentCardDataArrayList are public as well as reachable through a getter and
     * setter, so code can reach each one either way and both ways see the same object.
     */
    public ArrayList<AddressData> orderAddressDataArrayList = new ArrayList<>();
    private ArrayList<AddressData> addressDataArrayList = new ArrayList<>();
    public ArrayList<PaymentData> paymentCardDataArrayList = new ArrayList<>();
    private ArrayList<String> customerTagsDataArrayList = new ArrayList<>();

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getSafePayPaymentToken() {
        return safePayPaymentToken;
    }

    public void setSafePayPaymentToken(String safePayPaymentToken) {
        this.safePayPaymentToken = safePayPaymentToken;
    }

    public String getDiscount_limit_usage() {
        return discount_limit_usage;
    }

    public boolean isPhoneNumberFound() {
        return phoneNumberFound;
    }

    public void setPhoneNumberFound(boolean phoneNumberFound) {
        this.phoneNumberFound = phoneNumberFound;
    }

    /**
     * Returns the held list, not a copy, so adding or removing items changes this user.
     */
    public ArrayList<AddressData> getOrderAddressDataArrayList() {
        return orderAddressDataArrayList;
    }

    /**
     * Replaces the list reference; passing null makes the getter return null afterwards.
     */
    public void setOrderAddressDataArrayList(ArrayList<AddressData> orderAddressDataArrayList) {
        this.orderAddressDataArrayList = orderAddressDataArrayList;
    }

    public ArrayList<AddressData> getAddressDataArrayList() {
        return addressDataArrayList;
    }

    public void setAddressDataArrayList(ArrayList<AddressData> addressDataArrayList) {
        this.addressDataArrayList = addressDataArrayList;
    }

    public ArrayList<PaymentData> getPaymentCardDataArrayList() {
        return paymentCardDataArrayList;
    }

    public void setPaymentCardDataArrayList(ArrayList<PaymentData> paymentCardDataArrayList) {
        this.paymentCardDataArrayList = paymentCardDataArrayList;
    }

    public ArrayList<String> getCustomerTagsDataArrayList() {
        return customerTagsDataArrayList;
    }

    public void setCustomerTagsDataArrayList(ArrayList<String> customerTagsDataArrayList) {
        this.customerTagsDataArrayList = customerTagsDataArrayList;
    }
}
