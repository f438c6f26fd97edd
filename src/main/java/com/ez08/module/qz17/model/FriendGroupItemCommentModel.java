package com.ez08.module.qz17.model;

/**
 * One comment of a post, as the qz-comments list delivers it. The parent_* fields are empty
 * unless the comment answers another comment.
 */
public class FriendGroupItemCommentModel {

    public String nid;
    public String cid;
    public String comment;
    public String parent_cid;
    public String comnment_uid;
    public String field_nickname;
    public String field_avator;
    public String parent_field_nickname;
    public String parent_field_avator;
    public String parent_uid;
    public String time;
}
