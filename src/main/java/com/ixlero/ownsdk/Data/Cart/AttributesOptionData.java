/*
 * Holds one selectable choice of a custom add-on field: its id, the id of the field it belongs to,
 * label, chained value, extra charge and selected flag. Because it is Serializable, choices can
 * travel in an Intent or Bundle.
 */
package com.ixlero.ownsdk.Data.Cart;

import java.io.Serializable;

// One choice of a custom add-on field.
public class AttributesOptionData implements Serializable {
    private String id = "";
    private String parent_id = "";
    private String label = "";
    private String chained = "";
    /**
     * A whole number, 0 unless set. Being an int, it cannot hold a fractional charge.
     */
    private int additional_charge;
    /**
     * False until setSelected(true); the class does nothing else with it.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getChained() {
        return chained;
    }

    public void setChained(String chained) {
        this.chained = chained;
    }

    public int getAdditional_charge() {
        return additional_charge;
    }

    public void setAdditional_charge(int additional_charge) {
        this.additional_charge = additional_charge;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
