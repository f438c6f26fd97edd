/*
 * Plain holder for one bill record with nine private string fields: id, uid, date, amount, type,
 * channel, contract, order and remark. Each field is read and written only through its own getter
 * and setter. No value is parsed or checked, so every field stays exactly the text that was set,
 * and each one is null until its setter runs.
 */
package com.zs.app.entity;

public class BillEntity {

    private String field_bill_id;
    private String field_bill_uid;
    /**
     * The date is kept as the given text; no format is imposed or checked here.
     */
    private String field_bill_date;
    /**
     * The amount is a string rather than a number, so callers must parse it themselves; a null or
     * non-numeric value is stored and returned unchanged.
     */
    private String field_bill_amount;
    private String field_bill_type;
    private String field_bill_channel;
    private String field_bill_contract;
    private String field_bill_order;
    private String field_bill_remark;

    public String getField_bill_amount() {
        return field_bill_amount;
    }

    public String getField_bill_channel() {
        return field_bill_channel;
    }

    public String getField_bill_contract() {
        return field_bill_contract;
    }

    public String getField_bill_date() {
        return field_bill_date;
    }

    public String getField_bill_id() {
        return field_bill_id;
    }

    public String getField_bill_order() {
        return field_bill_order;
    }

    public String getField_bill_remark() {
        return field_bill_remark;
    }

    public String getField_bill_type() {
        return field_bill_type;
    }

    public String getField_bill_uid() {
        return field_bill_uid;
    }

    public void setField_bill_amount(String field_bill_amount) {
        this.field_bill_amount = field_bill_amount;
    }

    public void setField_bill_channel(String field_bill_channel) {
        this.field_bill_channel = field_bill_channel;
    }

    public void setField_bill_contract(String field_bill_contract) {
        this.field_bill_contract = field_bill_contract;
    }

    public void setField_bill_date(String field_bill_date) {
        this.field_bill_date = field_bill_date;
    }

    public void setField_bill_id(String field_bill_id) {
        this.field_bill_id = field_bill_id;
    }

    public void setField_bill_order(String field_bill_order) {
        this.field_bill_order = field_bill_order;
    }

    public void setField_bill_remark(String field_bill_remark) {
        this.field_bill_remark = field_bill_remark;
    }

    public void setField_bill_type(String field_bill_type) {
        this.field_bill_type = field_bill_type;
    }

    public void setField_bill_uid(String field_bill_uid) {
        this.field_bill_uid = field_bill_uid;
    }
}
