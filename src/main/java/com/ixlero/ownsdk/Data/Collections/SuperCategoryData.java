/*
 * Models a node of a category menu tree: each node has identifiers, display settings, link targets
 * such as a URL, store page, policy type, product id or page title, and a list of child nodes of
 * the same type. The children list starts empty and is shared between the public field and its
 * getter, so sub-categories are added in place. Every string starts empty, and because the class
 * is Serializable a whole node and its subtree can be passed as one serialized object.
 */
package com.ixlero.ownsdk.Data.Collections;

import java.io.Serializable;
import java.util.ArrayList;

// A menu category or link (collection, page, product, URL) with sub-categories.
public class SuperCategoryData implements Serializable {
    private String category_id = "";
    private String category_name = "";
    private String inner_identifier = "";
    private String display_category_page = "";
    private String display_category_menu = "";
    private String category_page_setting = "";
    private String menu_identifier = "";
    /**
     * A plain string with no validation here; which of the link fields below apply is left to
     * whoever reads it.
     */
    private String type = "";
    private String tag = "";
    private String url = "";
    private String store_page = "";
    private String policy_type = "";
    private String product_id = "";
    private String page_title = "";
    private String productType = "";
    private String web_identifier = "";
    /**
     * Starts false; the setter does not clear the flag on sibling nodes, so single selection, if
     * wanted, must be kept by the caller.
     */
    private boolean selected;
    /**
     * Holds children of the same type, so the tree can nest to any depth, and serializing a node
     * writes every descendant too.
     */
    public ArrayList<SuperCategoryData> categoryDataArrayList = new ArrayList<>();
    /**
     * Image reference kept as a string like the other fields and empty until set.
     */
    private String category_image = "";

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getInner_identifier() {
        return inner_identifier;
    }

    public void setInner_identifier(String inner_identifier) {
        this.inner_identifier = inner_identifier;
    }

    public String getDisplay_category_page() {
        return display_category_page;
    }

    public void setDisplay_category_page(String display_category_page) {
        this.display_category_page = display_category_page;
    }

    public String getDisplay_category_menu() {
        return display_category_menu;
    }

    public void setDisplay_category_menu(String display_category_menu) {
        this.display_category_menu = display_category_menu;
    }

    public String getCategory_page_setting() {
        return category_page_setting;
    }

    public void setCategory_page_setting(String category_page_setting) {
        this.category_page_setting = category_page_setting;
    }

    public String getMenu_identifier() {
        return menu_identifier;
    }

    public void setMenu_identifier(String menu_identifier) {
        this.menu_identifier = menu_identifier;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStore_page() {
        return store_page;
    }

    public void setStore_page(String store_page) {
        this.store_page = store_page;
    }

    public String getPolicy_type() {
        return policy_type;
    }

    public void setPolicy_type(String policy_type) {
        this.policy_type = policy_type;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getPage_title() {
        return page_title;
    }

    public void setPage_title(String page_title) {
        this.page_title = page_title;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getWeb_identifier() {
        return web_identifier;
    }

    public void setWeb_identifier(String web_identifier) {
        this.web_identifier = web_identifier;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns the live child list, not a copy.
     */
    public ArrayList<SuperCategoryData> getCategoryDataArrayList() {
        return categoryDataArrayList;
    }

    public String getCategory_image() {
        return category_image;
    }

    public void setCategory_image(String category_image) {
        this.category_image = category_image;
    }
}
