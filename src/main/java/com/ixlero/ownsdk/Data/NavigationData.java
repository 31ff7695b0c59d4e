/*
 * Holds one side-menu item: id, name and type strings that start empty, and a selected flag that
 * starts false. Nothing here makes selection exclusive, so keeping only one item selected is up to
 * the code that calls setSelected.
 */
package com.ixlero.ownsdk.Data;

// An item of the side menu.
public class NavigationData {
    private String navigation_id = "";
    private String navigation_name = "";
    private String navigation_type = "";
    private boolean selected;

    public void setNavigation_id(String navigation_id) {
        this.navigation_id = navigation_id;
    }

    public String getNavigation_name() {
        return navigation_name;
    }

    public void setNavigation_name(String navigation_name) {
        this.navigation_name = navigation_name;
    }

    public String getNavigation_type() {
        return navigation_type;
    }

    public void setNavigation_type(String navigation_type) {
        this.navigation_type = navigation_type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
