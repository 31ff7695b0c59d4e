/*
 * Holds the format and URL of a product video as two strings that start empty; being Serializable,
 * it can travel inside serialized product state.
 */
package com.ixlero.ownsdk.Data.Cart;

import java.io.Serializable;

// A product video source.
public class VideoData implements Serializable {
    private String video_format = "";
    private String video_url = "";

    public void setVideo_format(String video_format) {
        this.video_format = video_format;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
