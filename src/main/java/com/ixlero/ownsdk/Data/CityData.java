/*
 * Holds a city's id and name for a picker list, with a selected flag that starts false and is
 * changed through setSelected.
 */
package com.ixlero.ownsdk.Data;

// A city of the city picker.
public class CityData {
    private String city_id = "";
    private String city_name = "";
    private boolean selected;

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
