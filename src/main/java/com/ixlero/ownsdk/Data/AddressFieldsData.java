/*
 * Holds one address form field: its type, name, current value and last choice, plus the option
 * strings a dropdown offers.
 */
package com.ixlero.ownsdk.Data;

import java.util.ArrayList;

// One field of the address form (text field or dropdown).
public class AddressFieldsData {
    private String type = "";
    private String name = "";
    private String value = "";
    private String lastSelection = "";
    /**
     * Public and starting as an empty list. The setter stores the list it is given, not a copy, so
     * later edits by the caller show here, and passing null leaves the field null.
     */
    public ArrayList<String> optionsDataArrayList = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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

    public String getLastSelection() {
        return lastSelection;
    }

    public void setLastSelection(String lastSelection) {
        this.lastSelection = lastSelection;
    }

    public void setOptionsDataArrayList(ArrayList<String> optionsDataArrayList) {
        this.optionsDataArrayList = optionsDataArrayList;
    }
}
