/*
 * Holds one option value, with an id, a display name, the name of its header, and three flags. It
 * is Serializable so it can travel inside a serialized OptionHeader.
 */
package com.ixlero.ownsdk.Data.Cart;

import java.io.Serializable;

// One value of a product option.
public class OptionData implements Serializable {
    private String id = "";
    private String name = "";
    private String header_name = "";
    /**
     * The three flags are independent and all start false; no method here keeps them consistent,
     * so callers decide whether, say, a sold value may stay selected.
     */
    private boolean selected;
    private boolean available;
    private boolean sold;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeader_name() {
        return header_name;
    }

    public void setHeader_name(String header_name) {
        this.header_name = header_name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isSold() {
        return sold;
    }

    public void setSold(boolean sold) {
        this.sold = sold;
    }
}
