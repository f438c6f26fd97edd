/*
 * Holds one monthly bill. The id, amount, deadline and fee are strings; there are flags for
 * whether it can be paid and whether it is late, a late-month count and an unpaid count. Each
 * field sits behind a plain getter and setter with no checks. The primitive fields default to
 * false or zero, so an unfilled bean reads as not payable and not late, with zero late months and
 * zero unpaid.
 */
package com.zs.app.entity;

public class MonthBillBean {

    private String fp_bill_id;
    private String amount;
    private String deadline;
    private boolean canpay;
    private String fee;
    private boolean late;
    /**
     * This count is a long, while the unpaid count is an int.
     */
    private long late_months;
    private int unpayedcount;

    public String getAmount() {
        return amount;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getFee() {
        return fee;
    }

    public String getFp_bill_id() {
        return fp_bill_id;
    }

    public long getLate_months() {
        return late_months;
    }

    public int getUnpayedcount() {
        return unpayedcount;
    }

    public boolean isCanpay() {
        return canpay;
    }

    public boolean isLate() {
        return late;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCanpay(boolean canpay) {
        this.canpay = canpay;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setFp_bill_id(String fp_bill_id) {
        this.fp_bill_id = fp_bill_id;
    }

    public void setLate(boolean late) {
        this.late = late;
    }

    public void setLate_months(long late_months) {
        this.late_months = late_months;
    }

    public void setUnpayedcount(int unpayedcount) {
        this.unpayedcount = unpayedcount;
    }


}
