/*
 * Models a logistics tracking result: shipper code, logistic code, business id, state, a success
 * flag and a list of trace entries, each entry holding an accept station and an accept time. The
 * setters assign the fields directly. setTraces stores the caller's list reference, and getTraces
 * returns that same reference, so changes made through either side show in the object. The list is
 * null until setTraces runs.
 */
package com.zs.app.entity;

import java.util.List;

public class MessContent {

    private String ShipperCode;
    /**
     * This is a primitive boolean, so it reads false until setSuccess is called.
     */
    private boolean Success;
    private String LogisticCode;
    private String EBusinessID;
    private String State;
    private List<TracesBean> Traces;

    public String getEBusinessID() {
        return EBusinessID;
    }

    public String getLogisticCode() {
        return LogisticCode;
    }

    public String getShipperCode() {
        return ShipperCode;
    }

    public String getState() {
        return State;
    }

    public List<TracesBean> getTraces() {
        return Traces;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setEBusinessID(String EBusinessID) {
        this.EBusinessID = EBusinessID;
    }

    public void setLogisticCode(String logisticCode) {
        LogisticCode = logisticCode;
    }

    public void setShipperCode(String shipperCode) {
        ShipperCode = shipperCode;
    }

    public void setState(String state) {
        State = state;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public void setTraces(List<TracesBean> traces) {
        Traces = traces;
    }

    /**
     * A static nested type, so it can be created without an enclosing MessContent; each instance
     * is one station and time pair, both kept as strings.
     */
    public static class TracesBean {

        private String AcceptStation;
        private String AcceptTime;

        public String getAcceptStation() {
            return AcceptStation;
        }

        public String getAcceptTime() {
            return AcceptTime;
        }

        public void setAcceptStation(String acceptStation) {
            AcceptStation = acceptStation;
        }

        public void setAcceptTime(String acceptTime) {
            AcceptTime = acceptTime;
        }

    }
}
