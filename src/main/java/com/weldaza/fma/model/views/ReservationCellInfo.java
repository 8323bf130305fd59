package com.weldaza.fma.model.views;

/**
 * A row of the booking screen: what it sets and its current value.
 */
public class ReservationCellInfo {

    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
