/*
 * Holds one social media link as four strings (URL, media type, icon and image resolution), each
 * starting empty so a getter never yields null unless null was set. It is Serializable, as is
 * WebDetailData, which holds a list of these.
 */
package com.ixlero.ownsdk.Data.More;

import java.io.Serializable;

// A social media link.
public class SocialMedia implements Serializable {
    private String media_url = "";
    private String media_type = "";
    private String icon = "";
    private String image_resolution = "";

    public String getMedia_url() {
        return media_url;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage_resolution() {
        return image_resolution;
    }

    public void setImage_resolution(String image_resolution) {
        this.image_resolution = image_resolution;
    }
}
