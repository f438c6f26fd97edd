package com.ez08.module.zone.model;

/**
 * One comment of a node, as the zone comment list delivers it. The parent* fields are empty
 * unless the comment answers another comment.
 */
public class FriendGroupItemCommentModel {

    public String Nid;
    public String commentID;
    public String comment;
    public String ParentCid;
    public String comnmentAuthorUid;
    public String commentAuthor;
    public String authorPic;
    public String parentAuthorUid;
    public String parentAuthor;
    public String parentAuthorPic;
    public String time;
}
