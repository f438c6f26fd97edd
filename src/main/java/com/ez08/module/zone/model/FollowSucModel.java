package com.ez08.module.zone.model;

/**
 * Reply of a successful follow: rid names the new follow relation.
 */
public class FollowSucModel {

    public String rid;
}
