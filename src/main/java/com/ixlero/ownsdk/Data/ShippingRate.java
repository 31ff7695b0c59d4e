/*
 * Holds one shipping choice's id, name, price and selected flag through plain accessors, with the
 * strings starting empty.
 */
package com.ixlero.ownsdk.Data;

// A shipping rate choice.
public class ShippingRate {
    private String id = "";
    private String shipping_name = "";
    /**
     * Holds the price as text. Nothing here parses or formats it, so any conversion happens where
     * it is read.
     */
    private String shipping_price = "";
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShipping_name() {
        return shipping_name;
    }

    public void setShipping_name(String shipping_name) {
        this.shipping_name = shipping_name;
    }

    public String getShipping_price() {
        return shipping_price;
    }

    public void setShipping_price(String shipping_price) {
        this.shipping_price = shipping_price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
