/*
 * Plain holder with a getter and setter for each of the seven WeChat profile fields; it does no
 * checking or conversion. The field names match the JSON keys Gson reads, so renaming a field
 * stops it from being filled from the wechat object.
 */
package com.ez08.module.bind;

/**
 * WeChat profile of a user: filled from the platform's profile keys, or read with Gson from
 * the user's "wechat" object.
 */
public class WeChatModel {

    /**
     * The seven fields line up one to one with the WeChat form fields of the BindApi binding
     * calls.
     */
    private String unionid;
    private String nickname;
    private String sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
