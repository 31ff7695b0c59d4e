/*
 * Holds a font file's name and size; size is a string starting at "0", not empty, so parsing it
 * while unset yields 0.
 */
package com.ixlero.ownsdk.Data;

// A downloaded font file and its size.
public class FontData {
    private String fileName = "";
    private String size = "0";

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
