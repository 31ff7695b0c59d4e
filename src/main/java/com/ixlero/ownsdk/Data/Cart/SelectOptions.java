/*
 * Holds one name and value pair as two strings that start empty, and is Serializable so it can
 * travel inside a serialized VariantData.
 */
package com.ixlero.ownsdk.Data.Cart;

import java.io.Serializable;

// One selected option (name and value) of a variant.
public class SelectOptions implements Serializable {
    private String name = "";
    private String value = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
