/*
 * Simple holder that pairs a term name with an ezAction string, read and written through its
 * getters and setters.
 */
package com.ez08.module.zone.model;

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
