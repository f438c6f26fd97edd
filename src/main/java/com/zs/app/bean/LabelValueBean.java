/*
 * Pairs a display label with a value, and also carries a user name and a password string. All four
 * come from the constructor, and each has a plain getter and setter with no checks, so any of them
 * may hold null.
 */
package com.zs.app.bean;

public class LabelValueBean {
    private String label;
    private String value;


    /**
     * Both credentials are kept as plain strings beside the label and value, and either can be
     * replaced later through its setter.
     */
    private String userName,userPass;

    public LabelValueBean(String label, String value, String userName, String userPass) {
        this.label = label;
        this.value = value;
        this.userName = userName;
        this.userPass = userPass;
    }

    public String getLabel() {
        return label;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPass() {
        return userPass;
    }

    public String getValue() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPass(String userPass) {
        this.userPass = userPass;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
