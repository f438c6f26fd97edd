/*
 * Holds a family string and a work string, set only by the constructor; the class has no getters
 * or setters.
 */
package com.zs.app.bean;

public class AddressFamilyWork {
    private String family;
    private String work;

    public AddressFamilyWork(String family, String work) {
        this.family = family;
        this.work = work;
    }
}
