package com.ez08.module.zone.model;

/**
 * Posted when a node changed. action tells what happened ("send" after a new node was uploaded);
 * it may be null.
 */
public class NodeEvent {

    public String action;
}
