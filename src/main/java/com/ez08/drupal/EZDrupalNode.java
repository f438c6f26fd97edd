/*
 * Node flavor of EZDrupalEntity: every constructor sets mIDName to "nid" after the base
 * constructor runs.
 */
package com.ez08.drupal;

import java.util.Map;

import org.json.JSONObject;

public class EZDrupalNode extends EZDrupalEntity {
    public EZDrupalNode() {

        mIDName = "nid";
    }

    public EZDrupalNode(String json) {
        super(json);

        mIDName = "nid";
    }

    public EZDrupalNode(String table, String json) {
        super(table, json);

        mIDName = "nid";
    }

    public EZDrupalNode(String table, Map<String, Object> map) {
        super(table, map);

        mIDName = "nid";
    }

    public EZDrupalNode(JSONObject json) {
        super(json);

        mIDName = "nid";
    }

    /**
     * Builds from another entity's JSON, copies its mName and takes the id from its nid field,
     * which must be present.
     */
    public EZDrupalNode(EZDrupalEntity node){

        this(node.getJson());

        mName = node.mName;

        Map<String, ?> map = node.getFields();

        setId(map.get("nid").toString());
    }
}
