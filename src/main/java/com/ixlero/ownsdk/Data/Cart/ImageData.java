/*
 * Pairs an image identifier with its address string and a selected flag that starts false; it is
 * Serializable.
 */
package com.ixlero.ownsdk.Data.Cart;

import java.io.Serializable;

// A product image.
public class ImageData implements Serializable {
    private String image_id = "";
    private String image_url = "";
    private boolean selected;

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
