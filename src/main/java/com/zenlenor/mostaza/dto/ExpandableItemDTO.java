/*
 * Plain holder for a header, a secondary title, an integer view type and two display flags, read
 * and changed through getters and setters.
 */
package com.zenlenor.mostaza.dto;

public class ExpandableItemDTO {

    private String header;
    private String secondaryTitle;
    private int viewType;
    private boolean isPotatoType;
    private boolean isColorChanged;

    /**
     * The potato flag is set false explicitly and the color flag keeps the boolean default, so
     * both start false. viewType is stored as given, with no range check.
     */
    public ExpandableItemDTO (String header, String secondaryTitle, int viewType) {
        this.header = header;
        this.secondaryTitle = secondaryTitle;
        this.isPotatoType = false;
        this.viewType = viewType;
    }

    public boolean isColorChanged() {
        return isColorChanged;
    }

    public void setColorChanged(boolean colorChanged) {
        isColorChanged = colorChanged;
    }

    public boolean isPotatoType() {
        return isPotatoType;
    }

    public void setPotatoType(boolean potatoType) {
        isPotatoType = potatoType;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setSecondaryTitle(String secondaryTitle) {
        this.secondaryTitle = secondaryTitle;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getSecondaryTitle() {
        return secondaryTitle;
    }
}
