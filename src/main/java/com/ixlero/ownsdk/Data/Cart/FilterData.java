/*
 * Groups a list of FilterItems under an id, a type and a name, with a selected flag. The item list
 * is private with a getter and no setter, so items are added through the returned live list. The
 * class is not Serializable.
 */
package com.ixlero.ownsdk.Data.Cart;

import java.util.ArrayList;

// A product filter group (values/tags or a price range).
public class FilterData {
    private boolean selected;
    private String filter_id = "";
    private String filterType = "";
    private ArrayList<FilterItems> filterItemsArrayList = new ArrayList<>();
    private String filter_name = "";

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFilter_id() {
        return filter_id;
    }

    public void setFilter_id(String filter_id) {
        this.filter_id = filter_id;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    /**
     * Returns the same list object on every call; it is the only way to add or remove items.
     */
    public ArrayList<FilterItems> getFilterItemsArrayList() {
        return filterItemsArrayList;
    }

    public String getFilter_name() {
        return filter_name;
    }

    public void setFilter_name(String filter_name) {
        this.filter_name = filter_name;
    }
}
