/*
 * Carries one public String, id, which is null until assigned.
 */
package com.zs.app.entity;

public class MyBankcardEvent {

    public String id;

}
