package com.ez08.view;

/**
 * A view that picks images for a node: at most a given number, read back as uris.
 */
public interface EZImageNodeView {
    void setEzMaxImagesNumber(int number);

    void setImages(String[] imagesUri);

    String[] getImageUri();
}
