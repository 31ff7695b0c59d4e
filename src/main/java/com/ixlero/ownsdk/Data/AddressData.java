/*
 * Holds one postal address as separate string parts, coordinates and a selected flag. Every string
 * starts empty rather than null, so callers can read any part without null checks. Because it is
 * Serializable, a whole address can travel in an Intent extra or Bundle.
 */
package com.ixlero.ownsdk.Data;

import java.io.Serializable;

// A postal address (shipping or saved).
public class AddressData implements Serializable {
    private String id = "";
    /**
     * Has a setter but no getter in this class.
     */
    private String originalId = "";
    /**
     * Its own field, not assembled from the parts below. Setting the parts does not update it, and
     * setting it does not update them.
     */
    private String originalAddress = "";
    private String streetAddress = "";
    private String streetAddressOptional = "";
    private String cityName = "";
    private String postalCode = "";
    private String area = "";
    private String province = "";
    private String labelName = "";
    private String countryName = "";
    /**
     * Set independently of countryName; nothing here keeps the two consistent.
     */
    private String country_id = "";
    /**
     * Latitude and longitude are strings, empty until set, so callers must parse them before doing
     * any arithmetic.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * Has a getter but no setter in this class.
     */
    private String addressType = "";
    /**
     * False on a new address until setSelected(true) is called. It is serialized along with the
     * other fields.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }

    public String getOriginalAddress() {
        return originalAddress;
    }

    public void setOriginalAddress(String originalAddress) {
        this.originalAddress = originalAddress;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getStreetAddressOptional() {
        return streetAddressOptional;
    }

    public void setStreetAddressOptional(String streetAddressOptional) {
        this.streetAddressOptional = streetAddressOptional;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddressType() {
        return addressType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
