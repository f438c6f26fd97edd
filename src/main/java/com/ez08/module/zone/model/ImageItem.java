package com.ez08.module.zone.model;

import java.io.Serializable;

/**
 * One picture of the device gallery. imageTime is the time it was added (seconds), isSelected
 * its selection state in the picker.
 */
public class ImageItem implements Serializable {

    public String imagePath;

    public String thumbnailPath;

    public long imageTime;

    public boolean isSelected = false;
}
