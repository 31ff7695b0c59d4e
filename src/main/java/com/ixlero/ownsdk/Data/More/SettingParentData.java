/*
 * Holds one row of the settings page as plain mutable fields: an id, an integer cell type, display
 * styling strings, a phone block and an email block (each with its own alert text and colours),
 * and either a single WebDetailData or lists of tabs and slider headers. Every string field starts
 * as an empty string, so its getter returns "" rather than null unless a setter was given null.
 * The class has no logic of its own: values go in through setters and come back unchanged through
 * getters.
 */
package com.ixlero.ownsdk.Data.More;

import com.ixlero.ownsdk.Data.SliderHeader;
import java.util.ArrayList;

// A row of the settings page (account, tabs, sections, contact).
public class SettingParentData {
    private String row_id = "";
    /**
     * Defaults to 0 when never set, and the class does not restrict its range, so the meaning of
     * each value lives with the code that reads getCellType.
     */
    private int cellType;
    private boolean updateAvailable;
    private String alignment = "";
    private String image = "";
    private String headerName = "";
    private String card_background_color = "";
    private String primary_color = "";
    private String secondary_color = "";
    private String label_color = "";
    private String title_font = "";
    /**
     * The only object field without a default, so getWebDetailData returns null until
     * setWebDetailData is called and readers must check for null.
     */
    private WebDetailData webDetailData;
    /**
     * The phone group's four fields (number, alert text, background colour and text colour) are
     * set and read independently, and nothing here ties them together; the email group below works
     * the same way.
     */
    private String phone = "";
    private String phone_alert = "";
    private String phone_background_color = "";
    private String phone_text_color = "";
    private String email = "";
    private String email_alert = "";
    private String email_background_color = "";
    private String email_text_color = "";
    /**
     * Both lists are public and created empty, and their getters hand back these same list
     * objects, so adding to a getter's result changes this row directly; there are no setters to
     * replace them.
     */
    public ArrayList<SliderHeader> sliderHeaderArrayList = new ArrayList<>();
    public ArrayList<WebDetailData> webDetailDataArrayList = new ArrayList<>();

    public String getRow_id() {
        return row_id;
    }

    public void setRow_id(String row_id) {
        this.row_id = row_id;
    }

    public int getCellType() {
        return cellType;
    }

    public void setCellType(int cellType) {
        this.cellType = cellType;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public String getCard_background_color() {
        return card_background_color;
    }

    public void setCard_background_color(String card_background_color) {
        this.card_background_color = card_background_color;
    }

    public String getPrimary_color() {
        return primary_color;
    }

    public void setPrimary_color(String primary_color) {
        this.primary_color = primary_color;
    }

    public String getSecondary_color() {
        return secondary_color;
    }

    public void setSecondary_color(String secondary_color) {
        this.secondary_color = secondary_color;
    }

    public String getLabel_color() {
        return label_color;
    }

    public void setLabel_color(String label_color) {
        this.label_color = label_color;
    }

    public void setTitle_font(String title_font) {
        this.title_font = title_font;
    }

    public WebDetailData getWebDetailData() {
        return webDetailData;
    }

    public void setWebDetailData(WebDetailData webDetailData) {
        this.webDetailData = webDetailData;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone_alert() {
        return phone_alert;
    }

    public void setPhone_alert(String phone_alert) {
        this.phone_alert = phone_alert;
    }

    public String getPhone_background_color() {
        return phone_background_color;
    }

    public void setPhone_background_color(String phone_background_color) {
        this.phone_background_color = phone_background_color;
    }

    public String getPhone_text_color() {
        return phone_text_color;
    }

    public void setPhone_text_color(String phone_text_color) {
        this.phone_text_color = phone_text_color;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail_alert() {
        return email_alert;
    }

    public void setEmail_alert(String email_alert) {
        this.email_alert = email_alert;
    }

    public String getEmail_background_color() {
        return email_background_color;
    }

    public void setEmail_background_color(String email_background_color) {
        this.email_background_color = email_background_color;
    }

    public String getEmail_text_color() {
        return email_text_color;
    }

    public void setEmail_text_color(String email_text_color) {
        this.email_text_color = email_text_color;
    }

    public ArrayList<SliderHeader> getSliderHeaderArrayList() {
        return sliderHeaderArrayList;
    }

    public ArrayList<WebDetailData> getWebDetailDataArrayList() {
        return webDetailDataArrayList;
    }
}
