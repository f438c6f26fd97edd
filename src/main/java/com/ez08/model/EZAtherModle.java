package com.ez08.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One item of a multi-valued field whose sub-keys are given by the caller, posted as
 * field[und][i][key]=value (e.g. target_id, uid, nid, tid).
 */
public class EZAtherModle implements Serializable {
    public Map<String, String> map = new HashMap<String, String>();
}
