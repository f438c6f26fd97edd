/*
 * Profile flavor of EZDrupalEntity: every constructor sets mIDName to "pid" after the base
 * constructor runs.
 */
package com.ez08.drupal;

import java.util.Map;

import org.json.JSONObject;

public class EzDrupalProfile extends EZDrupalEntity {
    public EzDrupalProfile() {

        mIDName = "pid";
    }

    public EzDrupalProfile(String json) {
        super(json);

        mIDName = "pid";
    }

    public EzDrupalProfile(String table, String json) {
        super(table, json);

        mIDName = "pid";
    }

    public EzDrupalProfile(String table, Map<String, Object> map) {
        super(table, map);

        mIDName = "pid";
    }

    public EzDrupalProfile(JSONObject json) {
        super(json);

        mIDName = "pid";
    }

    /**
     * Builds from another entity's JSON, copies its mName and takes the id from its pid field,
     * which must be present.
     */
    public EzDrupalProfile(EZDrupalEntity node){

        this(node.getJson());

        mName = node.mName;

        Map<String, ?> map = node.getFields();

        setId(map.get("pid").toString());
    }
}
