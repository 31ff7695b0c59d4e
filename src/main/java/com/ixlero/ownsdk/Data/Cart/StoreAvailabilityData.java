/*
 * Holds stock of a variant at one location: a count, a location id, address lines, a city,
 * coordinates and an availability flag. Boxed types let the count, coordinates and flag be null,
 * and isAvailable guards against that for the flag. The class is Serializable.
 */
package com.ixlero.ownsdk.Data.Cart;

import java.io.Serializable;

// Stock of a variant at one store location.
public class StoreAvailabilityData implements Serializable {
    /**
     * A boxed Integer starting at 0, but setQuantityAvailable accepts null, after which unboxing
     * getQuantityAvailable() into an int throws NullPointerException.
     */
    private Integer quantityAvailable = 0;
    private String location_id = "";
    private String address_1 = "";
    private String address_2 = "";
    private String city = "";
    /**
     * Boxed Doubles with no initializer, so both stay null until set.
     */
    private Double wareHouseLat;
    private Double wareHouseLong;
    private Boolean available = false;

    /**
     * Treats null as false, so a caller never hits an unboxing NullPointerException; after
     * setAvailable(null), isAvailable() returns false.
     */
    public boolean isAvailable() {
        return available != null && available;
    }

    public Integer getQuantityAvailable() {
        return quantityAvailable;
    }

    public void setQuantityAvailable(Integer quantityAvailable) {
        this.quantityAvailable = quantityAvailable;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public void setAddress_1(String address_1) {
        this.address_1 = address_1;
    }

    public void setAddress_2(String address_2) {
        this.address_2 = address_2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setWareHouseLat(Double wareHouseLat) {
        this.wareHouseLat = wareHouseLat;
    }

    public void setWareHouseLong(Double wareHouseLong) {
        this.wareHouseLong = wareHouseLong;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }
}
