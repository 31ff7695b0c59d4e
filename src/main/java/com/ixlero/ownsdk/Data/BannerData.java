/*
 * Carries one banner: its image and description, plus the strings that describe what a tap opens
 * (type, page title, base id, product type and identifiers). Each field has a matching getter and
 * setter and nothing else.
 */
package com.ixlero.ownsdk.Data;

// A banner and where tapping it leads.
public class BannerData {
    /**
     * Stored as a plain string and empty until set. Like every field here it never reads as null
     * unless null is passed in.
     */
    private String image = "";
    private String description = "";
    private String type = "";
    private String page_title = "";
    private String base_id = "";
    private String product_type = "";
    private String inner_page_identifier = "";
    private String web_identifier = "";

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPage_title() {
        return page_title;
    }

    public void setPage_title(String page_title) {
        this.page_title = page_title;
    }

    public String getBase_id() {
        return base_id;
    }

    public void setBase_id(String base_id) {
        this.base_id = base_id;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getInner_page_identifier() {
        return inner_page_identifier;
    }

    public void setInner_page_identifier(String inner_page_identifier) {
        this.inner_page_identifier = inner_page_identifier;
    }

    public String getWeb_identifier() {
        return web_identifier;
    }

    public void setWeb_identifier(String web_identifier) {
        this.web_identifier = web_identifier;
    }
}
