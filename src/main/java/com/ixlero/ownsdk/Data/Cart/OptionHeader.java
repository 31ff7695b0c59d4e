/*
 * Collects OptionData values under one header with an id, a name, a type, the last selection as
 * text and an int selection check. The value list is public and also returned by its getter, and
 * both give the same object. Being Serializable, it serializes the whole value list with it.
 */
package com.ixlero.ownsdk.Data.Cart;

import java.io.Serializable;
import java.util.ArrayList;

// A product option (e.g. Size) with its values.
public class OptionHeader implements Serializable {
    private String header_id = "";
    private String headerName = "";
    private String lastSelection = "";
    private String type = "";
    /**
     * An int that starts at 0; this class never changes it by itself, only setSelectionCheck does.
     */
    private int selectionCheck;
    /**
     * Public with no setter, so this class never replaces the list object; callers fill it through
     * the field or the getter.
     */
    public ArrayList<OptionData> optionDataArrayList = new ArrayList<>();

    public String getHeader_id() {
        return header_id;
    }

    public void setHeader_id(String header_id) {
        this.header_id = header_id;
    }

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    /**
     * Returns text, independent of the selected flags in optionDataArrayList; nothing here keeps
     * the two in step.
     */
    public String getLastSelection() {
        return lastSelection;
    }

    public void setLastSelection(String lastSelection) {
        this.lastSelection = lastSelection;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSelectionCheck() {
        return selectionCheck;
    }

    public void setSelectionCheck(int selectionCheck) {
        this.selectionCheck = selectionCheck;
    }

    public ArrayList<OptionData> getOptionDataArrayList() {
        return optionDataArrayList;
    }
}
