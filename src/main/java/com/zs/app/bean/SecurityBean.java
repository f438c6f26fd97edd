/*
 * Bundles a mobile number, a long time value and a sign string, all fixed by the constructor, with
 * no accessors.
 */
package com.zs.app.bean;

public class SecurityBean {
    private String mobile;
    private long time;
    private String sign;

    public  SecurityBean (String mobile,long time,String sign){
        this.mobile = mobile;
        this.time = time;
        this.sign = sign;
    }

}
