/*
 * Holds one sort option for a product list: the key, a display name, a reverse flag for direction
 * and a selected flag marking the current choice. Strings start empty and both flags start false,
 * and each setter stores its value as given.
 */
package com.ixlero.ownsdk.Data.Collections;

// A sort order choice of the product list.
public class SortKeyData {
    private String sortKey = "";
    private boolean selected;
    private String sortName = "";
    private boolean reverse;

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
