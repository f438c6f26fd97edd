/*
 * Carries a single public int, position, which is zero unless the sender sets it.
 */
package com.zs.app.entity;

public class BondsManEvent {
    public int position;
}
