package com.ez08.module.qz17.model;

/**
 * A user mentioned with "@" in a post: uid, display name and avatar url.
 */
public class Qz17AtModel {

    public String id;
    public String name;
    public String img;
}
