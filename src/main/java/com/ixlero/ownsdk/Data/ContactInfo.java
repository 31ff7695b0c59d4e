package com.ixlero.ownsdk.Data;

// A labelled contact value (name, email, phone) shown at checkout.
public class ContactInfo {
    private String keyName = "";
    private String keyValue = "";

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }
}
