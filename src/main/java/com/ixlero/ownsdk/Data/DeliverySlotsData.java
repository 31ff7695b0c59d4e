/*
 * Describes one delivery slot: an id, a date-based setting, a label, start and end times, and a
 * selected flag that starts false. Times are kept as strings, so ordering or comparing slots needs
 * parsing by the caller.
 */
package com.ixlero.ownsdk.Data;

// A delivery time slot of a day.
public class DeliverySlotsData {
    private String id = "";
    private String date_based = "";
    private String slot_label = "";
    /**
     * Nothing here checks that time_start comes before time_end or that either is set.
     */
    private String time_start = "";
    private String time_end = "";
    private boolean selected;

    public void setId(String id) {
        this.id = id;
    }

    public String getDate_based() {
        return date_based;
    }

    public void setDate_based(String date_based) {
        this.date_based = date_based;
    }

    public String getSlot_label() {
        return slot_label;
    }

    public void setSlot_label(String slot_label) {
        this.slot_label = slot_label;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
