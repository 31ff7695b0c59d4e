/*
 * Holds one name and value pair for a loyalty member's details; both start as empty strings and
 * each setter stores its argument unchanged, null included.
 */
package com.ixlero.ownsdk.Data;

// A name/value line of the loyalty member's details.
public class LoyaltyInfoData {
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
