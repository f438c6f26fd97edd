package com.ez08.module.zone.model;

/**
 * Posted when a node could not be uploaded: body is the text of the node, _id the local row of
 * the node where one was stored.
 */
public class SendNodeFailure {

    public String body;

    public long _id;
}
