/*
 * Carries a ticker message's text together with the fields naming what a tap opens: link kind, id,
 * identifier, page title and web identifier. Each field is an independent string with its own
 * getter and setter.
 */
package com.ixlero.ownsdk.Data;

// A ticker message and where tapping it leads.
public class AnnouncementData {
    /**
     * Every field starts as an empty string, so getters never return null unless null is set.
     */
    private String type = "";
    private String link_type = "";
    private String link_id = "";
    private String link_identifier = "";
    private String page_title = "";
    private String web_identifier = "";
    private String text = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink_type() {
        return link_type;
    }

    public void setLink_type(String link_type) {
        this.link_type = link_type;
    }

    public String getLink_id() {
        return link_id;
    }

    public void setLink_id(String link_id) {
        this.link_id = link_id;
    }

    public String getLink_identifier() {
        return link_identifier;
    }

    public void setLink_identifier(String link_identifier) {
        this.link_identifier = link_identifier;
    }

    public String getPage_title() {
        return page_title;
    }

    public void setPage_title(String page_title) {
        this.page_title = page_title;
    }

    public String getWeb_identifier() {
        return web_identifier;
    }

    public void setWeb_identifier(String web_identifier) {
        this.web_identifier = web_identifier;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
