package com.ez08.tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads a flat JSON object such as {"title":"txt_title"} into a String map.
 */
public class Json2Map {

    /**
     * Null or unparsable text gives an empty map.
     */
    public static Map<String, String> convert(String json) {
        Map<String, String> map = new HashMap<String, String>();
        if (json == null)
            return map;
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
