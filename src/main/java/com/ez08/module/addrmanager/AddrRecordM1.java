package com.ez08.module.addrmanager;

import java.io.Serializable;

/**
 * One address of the user's address list: nid is the address node, title the receiver's name,
 * field_ai_area the region and field_ai_address the street address. Serializable so it can travel
 * as an Intent extra ("node", "addr").
 */
public class AddrRecordM1 implements Serializable {
    public String nid;
    public String title;
    public String field_ai_mobile;
    public String field_ai_area;
    public String field_ai_address;
}
