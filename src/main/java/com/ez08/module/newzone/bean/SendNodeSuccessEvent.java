package com.ez08.module.newzone.bean;

/**
 * Posted when a stored node was uploaded: json is the server's reply, _id the node's local row.
 */
public class SendNodeSuccessEvent {

    public String json;

    public long _id;
}
