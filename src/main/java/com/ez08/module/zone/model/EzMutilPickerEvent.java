package com.ez08.module.zone.model;

/**
 * Asks a multi-image picker to drop the image at location.
 */
public class EzMutilPickerEvent {

    public int location;
}
