package com.ez08.module.auth.model;

/**
 * Reply of a check call, read with Gson: {"result":"true"} when the check passed.
 */
public class Result {

    private String result;

    public String getResult() {
        return result;
    }
}
