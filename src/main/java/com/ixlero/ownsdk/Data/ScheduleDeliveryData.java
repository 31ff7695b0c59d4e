/*
 * Holds one delivery day's name, date strings, selection flag and slot list, read and written
 * through plain accessors. The strings start empty and the slot list starts empty rather than
 * null.
 */
package com.ixlero.ownsdk.Data;

import java.util.ArrayList;

// A delivery day with its time slots.
public class ScheduleDeliveryData {
    private String name = "";
    private String deliveryDate = "";
    private String date = "";
    private String date_based = "";
    /**
     * Starts false. Nothing here clears the flag on other days when one day is selected.
     */
    private boolean selected;
    /**
     * Public as well as exposed by its getter. The setter swaps in the caller's list without
     * copying it, so a null argument makes the getter return null.
     */
    public ArrayList<DeliverySlotsData> deliverySlotsDataArrayList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDate_based(String date_based) {
        this.date_based = date_based;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<DeliverySlotsData> getDeliverySlotsDataArrayList() {
        return deliverySlotsDataArrayList;
    }

    public void setDeliverySlotsDataArrayList(ArrayList<DeliverySlotsData> deliverySlotsDataArrayList) {
        this.deliverySlotsDataArrayList = deliverySlotsDataArrayList;
    }
}
