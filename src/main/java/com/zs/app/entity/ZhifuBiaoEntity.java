/*
 * Holds one row of a payment schedule. The fields are the deadline, a reimbursement flag, serial
 * number, principal, change fee, nature, residual principal, interest reduced, maximum interest,
 * rent amount and interest; all but the int flag are strings. Two getters transform the stored
 * value instead of returning it. The deadline goes through DateUtils.times2, and the rent amount
 * is parsed as a double and formatted to two decimals. The other getters and setters pass values
 * straight through.
 */
package com.zs.app.entity;

import com.zs.app.utils.DateUtils;

import java.text.DecimalFormat;

public class ZhifuBiaoEntity {

    String field_payment_deadline;

    /**
     * An int flag that is zero until setField_payment_is_reimbursement runs.
     */
    int field_payment_is_reimbursement;
    String field_payment_serial_number;
    String field_datum_principal;
    String field_datum_change_fee;
    String field_datum_nature;
    String field_datum_residual_principal;
    String field_datum_interest_reduced;
    String max_interest;
    String field_payment_rent_amount;
    /**
     * Interest is the only field with a default, the string "0", so its getter returns that rather
     * than null before any setter has run.
     */
    String field_datum_interest = "0";


    public String getField_datum_change_fee() {
        return field_datum_change_fee;
    }

    public String getField_datum_interest() {
        return field_datum_interest;
    }

    public String getField_datum_interest_reduced() {
        return field_datum_interest_reduced;
    }

    public String getField_datum_nature() {
        return field_datum_nature;
    }

    public String getField_datum_principal() {
        return field_datum_principal;
    }

    public String getField_datum_residual_principal() {
        return field_datum_residual_principal;
    }

    public String getField_payment_deadline() {
        // The stored text is converted by DateUtils.times2 on every call, so this getter need not
        // return the same string the setter stored.
        return DateUtils.times2(field_payment_deadline);
    }

    public int getField_payment_is_reimbursement() {
        return field_payment_is_reimbursement;
    }

    public String getField_payment_rent_amount() {

        // A new formatter is built on every call. The default locale supplies its symbols, so the
        // decimal separator follows that locale.
        DecimalFormat df = new DecimalFormat();
        String style = "0.00";
        // The pattern 0.00 forces exactly two decimal places. For example, a stored 12.5 reads
        // back as 12.50 and 3 as 3.00. Extra digits are rounded using DecimalFormat's default
        // half-even mode.
        df.applyPattern(style);
        // Double.parseDouble throws NumberFormatException on non-numeric text and
        // NullPointerException when the amount was never set. In either case the exception leaves
        // this getter instead of a value being returned.
        double sum = Double.parseDouble(field_payment_rent_amount);

        return df.format(sum);
    }

    public String getField_payment_serial_number() {
        return field_payment_serial_number;
    }

    public String getMax_interest() {
        return max_interest;
    }


    public void setField_datum_change_fee(String field_datum_change_fee) {
        this.field_datum_change_fee = field_datum_change_fee;
    }

    public void setField_datum_interest(String field_datum_interest) {
        this.field_datum_interest = field_datum_interest;
    }

    public void setField_datum_interest_reduced(String field_datum_interest_reduced) {
        this.field_datum_interest_reduced = field_datum_interest_reduced;
    }

    public void setField_datum_nature(String field_datum_nature) {
        this.field_datum_nature = field_datum_nature;
    }

    public void setField_datum_principal(String field_datum_principal) {
        this.field_datum_principal = field_datum_principal;
    }

    public void setField_datum_residual_principal(String field_datum_residual_principal) {
        this.field_datum_residual_principal = field_datum_residual_principal;
    }

    public void setField_payment_deadline(String field_payment_deadline) {
        this.field_payment_deadline = field_payment_deadline;
    }

    public void setField_payment_is_reimbursement(int field_payment_is_reimbursement) {
        this.field_payment_is_reimbursement = field_payment_is_reimbursement;
    }

    public void setField_payment_rent_amount(String field_payment_rent_amount) {
        this.field_payment_rent_amount = field_payment_rent_amount;
    }

    public void setField_payment_serial_number(String field_payment_serial_number) {
        this.field_payment_serial_number = field_payment_serial_number;
    }

    public void setMax_interest(String max_interest) {
        this.max_interest = max_interest;
    }
}
