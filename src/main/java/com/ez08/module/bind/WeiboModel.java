/*
 * Plain holder with a getter and setter for each of four Weibo profile fields, with no checking or
 * conversion.
 */
package com.ez08.module.bind;

/**
 * Weibo profile of a user, filled from the platform's profile keys.
 */
public class WeiboModel {

    private String id;
    private String gender;
    private String nickname;
    /**
     * The underscore name is kept in the getter and setter as well.
     */
    private String avatar_hd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar_hd() {
        return avatar_hd;
    }

    public void setAvatar_hd(String avatar_hd) {
        this.avatar_hd = avatar_hd;
    }
}
