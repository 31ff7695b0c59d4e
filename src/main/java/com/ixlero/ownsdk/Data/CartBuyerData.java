/*
 * Carries the buyer's email, phone with country code, first and last name, a note and a list of
 * order addresses for the cart. Strings start empty and the address list starts empty; the list is
 * reachable both as a public field and through its getter, which return the same object.
 */
package com.ixlero.ownsdk.Data;

import java.util.ArrayList;

// The buyer identity sent with the cart.
public class CartBuyerData {
    private String email = "";
    private String phone_number = "";
    private String country_code = "";
    private String first_name = "";
    private String last_name = "";
    private String note = "";
    /**
     * Filled in place; there is no setter, so the list object only changes if the public field
     * itself is reassigned.
     */
    public ArrayList<AddressData> orderAddressDataArrayList = new ArrayList<>();

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public ArrayList<AddressData> getOrderAddressDataArrayList() {
        return orderAddressDataArrayList;
    }
}
