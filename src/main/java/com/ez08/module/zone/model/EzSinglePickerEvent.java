package com.ez08.module.zone.model;

/**
 * Asks a single-image picker to drop the image at location; requestCode tells which picker.
 */
public class EzSinglePickerEvent {

    public int requestCode;

    public int location;
}
