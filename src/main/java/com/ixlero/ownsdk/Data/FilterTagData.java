/*
 * Holds one filter tag for a product list as an id and a display name, with a selected flag that
 * starts false; each setter changes only this tag, not others in the list.
 */
package com.ixlero.ownsdk.Data;

// A selectable filter tag of the product list.
public class FilterTagData {
    private String id = "";
    private boolean selected;
    private String name = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
