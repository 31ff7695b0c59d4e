/*
 * Holds one filter value as text: a name, a split value, two range ends, a minimum and maximum
 * price and a free input, plus a selected flag. The class only stores these and does no parsing or
 * range checking.
 */
package com.ixlero.ownsdk.Data.Cart;

// One value of a product filter.
public class FilterItems {
    private String item_name = "";
    private String splitValue = "";
    private String rangeLeft = "";
    private String rangeRight = "";
    /**
     * The price bounds are strings, so a numeric comparison needs parsing; Double.parseDouble("")
     * throws on the empty default, so check for emptiness first.
     */
    private String minPrice = "";
    private String maxPrice = "";
    /**
     * Starts false; toggling it here does not affect any FilterData that holds this item.
     */
    private boolean selected;
    /**
     * Free text that starts empty; nothing here checks it against minPrice or maxPrice.
     */
    private String input = "";

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getSplitValue() {
        return splitValue;
    }

    public void setSplitValue(String splitValue) {
        this.splitValue = splitValue;
    }

    public void setRangeLeft(String rangeLeft) {
        this.rangeLeft = rangeLeft;
    }

    public void setRangeRight(String rangeRight) {
        this.rangeRight = rangeRight;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }
}
