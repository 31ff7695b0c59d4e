package com.ixlero.ownsdk.Data;

import java.io.Serializable;

// A key/value attribute of a cart or line.
public class CustomAttribute implements Serializable {
    private String key = "";
    private String value = "";

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
