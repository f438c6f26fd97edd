/*
 * Carries one public int, stutas, which is zero until assigned; it has no methods.
 */
package com.zs.app.entity;

public class AskForPayMentEvent {
    public int stutas;

}
