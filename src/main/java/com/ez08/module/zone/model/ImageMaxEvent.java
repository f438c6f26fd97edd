package com.ez08.module.zone.model;

/**
 * Posted when a picture is selected while the selection is already at its maximum.
 */
public class ImageMaxEvent {
}
