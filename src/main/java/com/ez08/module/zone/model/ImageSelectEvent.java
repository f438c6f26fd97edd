package com.ez08.module.zone.model;

/**
 * Posted when the picture at index (path) was selected in the gallery grid.
 */
public class ImageSelectEvent {

    private String path;

    private int index;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
