/*
 * Describes one configurable field through a set of string settings, an int cell type, a list of
 * strings and a list of AttributesOptionData entries. The counts, bounds and flags are all kept as
 * raw text, so any parsing or comparison happens in the code that reads them. Every string starts
 * empty rather than null, and both lists start empty. Because the class is Serializable, any
 * AttributesOptionData placed in the option list must itself be serializable for the whole object
 * to serialize.
 */
package com.ixlero.ownsdk.Data.Cart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// A custom add-on field of a product (text, number or selection).
public class CustomAttributesData implements Serializable {
    private String addon_type = "";
    private String parent_id = "";
    private String custom_id = "";
    private String id = "";
    private String attribute = "";
    private String attribute_label = "";
    private String attribute_field_type = "";
    private String type = "";
    /**
     * Holds a stored value as plain text; no method here ties it to selectionList or to the option
     * list.
     */
    private String savedValue = "";
    /**
     * The selection bounds are text, so a caller comparing them with a count must parse them and
     * handle the empty default first; Integer.parseInt("") throws NumberFormatException.
     */
    private String min_selection = "";
    private String max_selection = "";
    /**
     * These flags are strings, not booleans, so whatever text stands for true is fixed by the code
     * that fills them, and readers must compare text.
     */
    private String is_required = "";
    private String multi_select = "";
    /**
     * Number bounds are text as well; Double.parseDouble("") throws NumberFormatException, so a
     * fresh instance needs an emptiness check before parsing.
     */
    private String min_allowed_number = "";
    private String max_allowed_number = "";
    private String decimal_allowed = "";
    /**
     * An int with no initializer, so it reads 0 until setCell_type is called.
     */
    private int cell_type;
    /**
     * Replaceable through setSelectionList, while getSelectionList hands back the same list
     * object, so edits made through it change this instance.
     */
    private List<String> selectionList = new ArrayList<>();
    /**
     * Public and without a setter, so the list object itself is never swapped by this class;
     * callers add options either through the field or through the getter, which both reach the
     * same list.
     */
    public ArrayList<AttributesOptionData> attributesOptionDataArrayList = new ArrayList<>();

    public String getAddon_type() {
        return addon_type;
    }

    public void setAddon_type(String addon_type) {
        this.addon_type = addon_type;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getCustom_id() {
        return custom_id;
    }

    public void setCustom_id(String custom_id) {
        this.custom_id = custom_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getAttribute_label() {
        return attribute_label;
    }

    public void setAttribute_label(String attribute_label) {
        this.attribute_label = attribute_label;
    }

    public String getAttribute_field_type() {
        return attribute_field_type;
    }

    public void setAttribute_field_type(String attribute_field_type) {
        this.attribute_field_type = attribute_field_type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSavedValue() {
        return savedValue;
    }

    public void setSavedValue(String savedValue) {
        this.savedValue = savedValue;
    }

    public String getMin_selection() {
        return min_selection;
    }

    public void setMin_selection(String min_selection) {
        this.min_selection = min_selection;
    }

    public String getMax_selection() {
        return max_selection;
    }

    public void setMax_selection(String max_selection) {
        this.max_selection = max_selection;
    }

    public String getIs_required() {
        return is_required;
    }

    public void setIs_required(String is_required) {
        this.is_required = is_required;
    }

    public String getMulti_select() {
        return multi_select;
    }

    public void setMulti_select(String multi_select) {
        this.multi_select = multi_select;
    }

    public String getMin_allowed_number() {
        return min_allowed_number;
    }

    public void setMin_allowed_number(String min_allowed_number) {
        this.min_allowed_number = min_allowed_number;
    }

    public String getMax_allowed_number() {
        return max_allowed_number;
    }

    public void setMax_allowed_number(String max_allowed_number) {
        this.max_allowed_number = max_allowed_number;
    }

    public String getDecimal_allowed() {
        return decimal_allowed;
    }

    public void setDecimal_allowed(String decimal_allowed) {
        this.decimal_allowed = decimal_allowed;
    }

    public int getCell_type() {
        return cell_type;
    }

    public void setCell_type(int cell_type) {
        this.cell_type = cell_type;
    }

    public List<String> getSelectionList() {
        return selectionList;
    }

    /**
     * Stores the given reference as is, so later changes to the caller's list show up here, and
     * passing null makes getSelectionList return null.
     */
    public void setSelectionList(List<String> selectionList) {
        this.selectionList = selectionList;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<AttributesOptionData> getAttributesOptionDataArrayList() {
        return attributesOptionDataArrayList;
    }
}
