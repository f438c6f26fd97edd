package com.ez08.module.zone.model;

import java.util.List;

/**
 * One folder of the device gallery with its pictures; count is the number of pictures.
 */
public class ImageBucket {

    public int count = 0;

    public String bucketName;

    public List<ImageItem> imageList;
}
