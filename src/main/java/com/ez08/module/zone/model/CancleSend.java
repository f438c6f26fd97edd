package com.ez08.module.zone.model;

/**
 * Tells the feed that the user dropped the node whose upload failed. Carries no data.
 */
public class CancleSend {
}
