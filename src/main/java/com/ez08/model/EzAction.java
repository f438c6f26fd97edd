/*
 * Plain Serializable bean of nine String properties, each read and written directly by its own
 * getter and setter with no validation or defaults. No method derives one field from another, so
 * every value a reader gets is exactly what some caller set, or null.
 */
package com.ez08.model;

import java.io.Serializable;

public class EzAction implements Serializable {
    /**
     * The four ez-prefixed fields and the four unprefixed target fields are set independently;
     * filling one group never fills the other, so readers must check the group they expect.
     */
    private String ezTargetType;
    private String ezTargetXib;
    private String ezTargetClass;
    private String ezTargetData;
    /**
     * With no explicit serialVersionUID, adding or removing a field changes the computed UID, and
     * data serialized before such a change will fail to deserialize.
     */
    private String url;
    private String targetClass;
    private String targetStb;
    private String targetLayout;
    private String targetData;

    public String getEzTargetClass() {
        return ezTargetClass;
    }

    public String getEzTargetData() {
        return ezTargetData;
    }

    public String getEzTargetType() {
        return ezTargetType;
    }

    public String getEzTargetXib() {
        return ezTargetXib;
    }

    public String getTargetClass() {
        return targetClass;
    }

    public String getTargetData() {
        return targetData;
    }

    public String getTargetLayout() {
        return targetLayout;
    }

    public String getTargetStb() {
        return targetStb;
    }

    public String getUrl() {
        return url;
    }

    public void setEzTargetClass(String ezTargetClass) {
        this.ezTargetClass = ezTargetClass;
    }

    public void setEzTargetData(String ezTargetData) {
        this.ezTargetData = ezTargetData;
    }

    public void setEzTargetType(String ezTargetType) {
        this.ezTargetType = ezTargetType;
    }

    public void setEzTargetXib(String ezTargetXib) {
        this.ezTargetXib = ezTargetXib;
    }

    public void setTargetClass(String targetClass) {
        this.targetClass = targetClass;
    }

    public void setTargetData(String targetData) {
        this.targetData = targetData;
    }

    public void setTargetLayout(String targetLayout) {
        this.targetLayout = targetLayout;
    }

    public void setTargetStb(String targetStb) {
        this.targetStb = targetStb;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
