/*
 * Holds a country's id, name and code for a picker, plus a selected flag that starts false;
 * strings start empty, so an unset country returns empty text rather than null.
 */
package com.ixlero.ownsdk.Data;

// A country of the country picker.
public class CountryData {
    private String country_id = "";
    private String country_name = "";
    private String country_code = "";
    private boolean selected;

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only this entry changes; clearing the flag on other countries is up to the caller.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
