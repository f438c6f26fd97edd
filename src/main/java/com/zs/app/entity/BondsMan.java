/*
 * Describes one guarantor tied to an applying user. The id, user, phone, name, education and
 * credit-level strings are fixed by the constructor and can be changed through setters. Because
 * the class implements Serializable, every field, including the selection flag, is part of its
 * serialized form. The selection flag is not a constructor argument: it starts false and is
 * changed through setSelect, so a freshly built guarantor reads as unselected.
 */
package com.zs.app.entity;

import java.io.Serializable;

public class BondsMan implements Serializable {

    /**
     * 担保人ID
     */
    String field_bondsman_id;

    /**
     * 申请用户ID
     */
    String field_bondsman_user;
    /**
     * 担保人手机号
     */
    String field_bondsman_phone;
    /**
     * 担保人姓名
     */
    String field_bondsman_name;
    /**
     * 担保人学历
     */
    String field_bondsman_education;
    /**
     * 担保人信用等级
     */
    String field_bondsman_credit;

    /**
     * This package-private selection flag defaults to false. Since it is not taken by the
     * constructor, it has to be set separately after construction. It is read through isSelect and
     * written through setSelect, following bean-style boolean naming.
     */
    boolean isSelect;


    public BondsMan(String field_bondsman_id, String field_bondsman_user, String field_bondsman_phone,
                    String field_bondsman_name, String field_bondsman_education,
                    String field_bondsman_credit) {
        // Explicit call to Object's constructor; it does nothing beyond what the implicit call
        // would do.
        super();
        this.field_bondsman_id = field_bondsman_id;
        this.field_bondsman_user = field_bondsman_user;
        this.field_bondsman_phone = field_bondsman_phone;
        this.field_bondsman_name = field_bondsman_name;
        this.field_bondsman_education = field_bondsman_education;
        this.field_bondsman_credit = field_bondsman_credit;
    }

    public String getField_bondsman_credit() {
        return field_bondsman_credit;
    }

    public String getField_bondsman_education() {
        return field_bondsman_education;
    }


    public String getField_bondsman_id() {
        return field_bondsman_id;
    }

    public String getField_bondsman_name() {
        return field_bondsman_name;
    }

    public String getField_bondsman_phone() {
        return field_bondsman_phone;
    }

    public String getField_bondsman_user() {
        return field_bondsman_user;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setField_bondsman_credit(String field_bondsman_credit) {
        this.field_bondsman_credit = field_bondsman_credit;
    }

    public void setField_bondsman_education(String field_bondsman_education) {
        this.field_bondsman_education = field_bondsman_education;
    }

    public void setField_bondsman_id(String field_bondsman_id) {
        this.field_bondsman_id = field_bondsman_id;
    }

    public void setField_bondsman_name(String field_bondsman_name) {
        this.field_bondsman_name = field_bondsman_name;
    }

    public void setField_bondsman_phone(String field_bondsman_phone) {
        this.field_bondsman_phone = field_bondsman_phone;
    }

    public void setField_bondsman_user(String field_bondsman_user) {
        this.field_bondsman_user = field_bondsman_user;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

}
