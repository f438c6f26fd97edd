package com.ez08.module.zone.model;

/**
 * Posted after a composed node was saved locally; createTime is the time it was stored under.
 */
public class SaveNodeBus {

    public long createTime;
}
