/*
 * Holds one tab as a plain bean: its id and name start as empty strings rather than null, and
 * selected starts false until setSelected changes it.
 */
package com.ixlero.ownsdk.Data;

// A tab of the bottom tab bar.
public class TabModel {
    private String tab_id = "";
    private String tab_name = "";
    private boolean selected;

    public String getTab_id() {
        return tab_id;
    }

    public void setTab_id(String tab_id) {
        this.tab_id = tab_id;
    }

    public String getTab_name() {
        return tab_name;
    }

    public void setTab_name(String tab_name) {
        this.tab_name = tab_name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
