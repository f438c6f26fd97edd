/*
 * Holds a user's avatar, nickname, username, uid and the sort letters that group the user in a
 * list, each behind a plain accessor.
 */
package com.ez08.module.qz17.model;

/**
 * 用于显示分组后的用户列表
 */
public class Qz17UserModel {
    /**
     * Declared as Object, so getField_avator returns Object even though the setter only accepts a
     * String.
     */
    private Object field_avator;
    private String field_nickname;
    private String username;
    private String uid;
    private String sortLetters;

    public Object getField_avator() {
        return field_avator;
    }

    public String getField_nickname() {
        return field_nickname;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setField_avator(String field_avator) {
        this.field_avator = field_avator;
    }

    public void setField_nickname(String field_nickname) {
        this.field_nickname = field_nickname;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
