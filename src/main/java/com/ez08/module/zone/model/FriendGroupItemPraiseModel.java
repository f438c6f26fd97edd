package com.ez08.module.zone.model;

/**
 * One user of a like (or follow) list: uid, display name and avatar url.
 */
public class FriendGroupItemPraiseModel {

    public String uid;
    public String name;
    public String picture;
}
