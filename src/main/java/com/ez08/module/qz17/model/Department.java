/*
 * Holds two strings, an action value and a term name, each read and written through a plain getter
 * and setter.
 */
package com.ez08.module.qz17.model;

public class Department {
    String ezAction;
    String termName;

    public String getEzAction() {
        return ezAction;
    }

    public String getTermName() {
        return termName;
    }

    public void setEzAction(String ezAction) {
        this.ezAction = ezAction;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }
}
