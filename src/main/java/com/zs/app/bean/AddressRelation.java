/*
 * Carries one contact as relation, name and mobile strings, filled only by the constructor; the
 * class has no accessors.
 */
package com.zs.app.bean;

public class AddressRelation{
    private String relation;
    private String name;
    private String mobile;

    public AddressRelation(String relation, String name, String mobile) {
        this.relation = relation;
        this.name = name;
        this.mobile = mobile;
    }
}
