/*
 * Holds one FAQ entry: an id, a description, four card colour strings for the background,
 * question, answer and icon, a selected flag, and a list of strings. Strings start empty, the flag
 * starts false and the list starts empty.
 */
package com.ixlero.ownsdk.Data.More;

import java.util.ArrayList;

// A question of the FAQ page with its answers.
public class FaqsData {
    private String id = "";
    private String description = "";
    private String card_background_color = "";
    private String card_question_color = "";
    private String card_answer_color = "";
    private String card_icon_color = "";
    /**
     * Starts false; changing it affects only this entry, so whether one or several entries can be
     * selected at once is decided by the caller.
     */
    private boolean selected;
    /**
     * Exposed both as a public field and through getStringArrayList, which return the same list;
     * with no setter, entries are added in place.
     */
    public ArrayList<String> stringArrayList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCard_background_color() {
        return card_background_color;
    }

    public void setCard_background_color(String card_background_color) {
        this.card_background_color = card_background_color;
    }

    public String getCard_question_color() {
        return card_question_color;
    }

    public void setCard_question_color(String card_question_color) {
        this.card_question_color = card_question_color;
    }

    public String getCard_answer_color() {
        return card_answer_color;
    }

    public void setCard_answer_color(String card_answer_color) {
        this.card_answer_color = card_answer_color;
    }

    public String getCard_icon_color() {
        return card_icon_color;
    }

    public void setCard_icon_color(String card_icon_color) {
        this.card_icon_color = card_icon_color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<String> getStringArrayList() {
        return stringArrayList;
    }
}
