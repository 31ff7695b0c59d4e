/*
 * Holds one row of the orders page: an id, a name and an integer type, a load-more flag, a list of
 * orders, a list of slider headers, and placeholder text, colour, font and image. Strings and
 * lists start empty and the type starts at 0, so a freshly created row reads as an empty row of
 * type 0 until its setters are called.
 */
package com.ixlero.ownsdk.Data.Order;

import com.ixlero.ownsdk.Data.SliderHeader;
import java.util.ArrayList;

// A row of the orders page (orders, sections or placeholder).
public class OrderParentData {
    private String row_id = "";
    private String row_name = "";
    private int row_type;
    private boolean updateAvailable;
    /**
     * Starts false; the class only stores it, so whatever further loading it stands for happens in
     * the code that reads isLoadMore.
     */
    private boolean loadMore;
    /**
     * Can be replaced through the setter, which stores the given list itself; the slider header
     * list below is public with a getter only and can only be changed in place.
     */
    private ArrayList<OrderData> orderDataArrayList = new ArrayList<>();
    public ArrayList<SliderHeader> sliderHeaderArrayList = new ArrayList<>();
    private String placeholder_text = "";
    private String placeholder_text_color = "";
    private String placeholder_text_font = "";
    private String placeholder_image = "";

    public String getRow_id() {
        return row_id;
    }

    public void setRow_id(String row_id) {
        this.row_id = row_id;
    }

    public void setRow_name(String row_name) {
        this.row_name = row_name;
    }

    public int getRow_type() {
        return row_type;
    }

    public void setRow_type(int row_type) {
        this.row_type = row_type;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public ArrayList<OrderData> getOrderDataArrayList() {
        return orderDataArrayList;
    }

    public void setOrderDataArrayList(ArrayList<OrderData> orderDataArrayList) {
        this.orderDataArrayList = orderDataArrayList;
    }

    public ArrayList<SliderHeader> getSliderHeaderArrayList() {
        return sliderHeaderArrayList;
    }

    public String getPlaceholder_text() {
        return placeholder_text;
    }

    public void setPlaceholder_text(String placeholder_text) {
        this.placeholder_text = placeholder_text;
    }

    public String getPlaceholder_text_color() {
        return placeholder_text_color;
    }

    public void setPlaceholder_text_color(String placeholder_text_color) {
        this.placeholder_text_color = placeholder_text_color;
    }

    public String getPlaceholder_text_font() {
        return placeholder_text_font;
    }

    public void setPlaceholder_text_font(String placeholder_text_font) {
        this.placeholder_text_font = placeholder_text_font;
    }

    public String getPlaceholder_image() {
        return placeholder_image;
    }

    public void setPlaceholder_image(String placeholder_image) {
        this.placeholder_image = placeholder_image;
    }
}
