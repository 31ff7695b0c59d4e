package com.ixlero.ownsdk.Data;

// An Instagram post of the feed section.
public class InstagramFeed {
    private String permalink = "";

    public String getPermalink() {
        return permalink;
    }
}
