/*
 * Holds one delivery date choice as text fields plus a selected flag. The id, day and status
 * fields have getters but no setters, so through this class's methods they stay at their empty
 * defaults. Unlike most neighbouring data classes, it does not implement Serializable.
 */
package com.ixlero.ownsdk.Data.Cart;

// A delivery date choice at checkout.
public class DeliveryDateData {
    private String id = "";
    private String name = "";
    private String date = "";
    private String day = "";
    private String status = "";
    private String deliveryTime = "";
    /**
     * The only flag, false until setSelected is called; the class itself does nothing to keep
     * other instances deselected.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public String getStatus() {
        return status;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
