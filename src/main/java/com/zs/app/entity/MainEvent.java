/*
 * Holds one public int, status, which starts at -1 rather than Java's default of zero.
 */
package com.zs.app.entity;

public class MainEvent {
    public int status = -1;
}
