/*
 * Stores an identifier, a value and a type as three strings that start empty rather than null,
 * behind plain getters and setters, and implements Serializable so an instance can be written
 * whole with Java serialization.
 */
package com.ixlero.ownsdk.Data.Cart;

import java.io.Serializable;

// A colour swatch of a product option ("color", "image" or "text").
public class ColorData implements Serializable {
    private String color_id = "";
    private String value = "";
    private String type = "";

    public String getColor_id() {
        return color_id;
    }

    public void setColor_id(String color_id) {
        this.color_id = color_id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
