/*
 * Holds an article's title and its HTML body text.
 */
package com.ixlero.ownsdk.Data;

// A blog article.
public class BlogArticle {
    private String title = "";
    /**
     * Raw HTML as a string, empty by default.
     */
    private String contentHtml = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }
}
