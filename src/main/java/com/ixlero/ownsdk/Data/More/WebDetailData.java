/*
 * Describes one settings tab: an id, name, type, font, URL, content text and image, plus a list of
 * social media links. All strings start empty. The list is public and created empty, and it has
 * neither a getter nor a setter, so code reaches it through the field.
 */
package com.ixlero.ownsdk.Data.More;

import java.io.Serializable;
import java.util.ArrayList;

// A tab of the settings page (content, URL, social links).
public class WebDetailData implements Serializable {
    private String tab_id = "";
    private String tab_name = "";
    private String tab_type = "";
    private String tab_name_font = "";
    private String url_tab = "";
    private String content_tab = "";
    private String tabImage = "";
    /**
     * Default Java serialization of a tab writes this list too, which works because SocialMedia is
     * also Serializable; changes made through this field alter the tab in place.
     */
    public ArrayList<SocialMedia> socialMediaListArrayList = new ArrayList<>();

    public String getTab_id() {
        return tab_id;
    }

    public void setTab_id(String tab_id) {
        this.tab_id = tab_id;
    }

    public String getTab_name() {
        return tab_name;
    }

    public void setTab_name(String tab_name) {
        this.tab_name = tab_name;
    }

    public String getTab_type() {
        return tab_type;
    }

    public void setTab_type(String tab_type) {
        this.tab_type = tab_type;
    }

    public void setTab_name_font(String tab_name_font) {
        this.tab_name_font = tab_name_font;
    }

    public String getUrl_tab() {
        return url_tab;
    }

    public void setUrl_tab(String url_tab) {
        this.url_tab = url_tab;
    }

    public String getContent_tab() {
        return content_tab;
    }

    public void setContent_tab(String content_tab) {
        this.content_tab = content_tab;
    }

    public String getTabImage() {
        return tabImage;
    }

    public void setTabImage(String tabImage) {
        this.tabImage = tabImage;
    }
}
