/*
 * Converts between org.json trees and MapItem trees in both directions, and also reads "key|value"
 * string-array resources into a map. Parsing goes from parseJsonFromObject or paresJsonFromArray
 * into fromObject, which handles each value through fromValue and recurses into nested objects and
 * arrays. Writing goes from parseMapItem2Json into toJson, which calls back into parseMapItem2Json
 * for nested MapItems. No state is kept between calls.
 */
package com.ez08.tools;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON into MapItems and back. Scalars become Strings, objects become MapItems, arrays
 * become Lists, JSON null becomes null.
 */
public class EzParseJson2Map extends MapItem {

    /**
     * Returns null when the text is not a JSON object.
     */
    public static EzParseJson2Map parseJsonFromObject(String json) {
        if (json == null)
            return null;
        try {
            // Malformed text throws here and the method returns null, never a partly filled item.
            return fromObject(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The objects of a JSON array, in order; other elements are left out. Text that is not a JSON
     * array gives an empty list.
     */
    public static List<MapItem> paresJsonFromArray(String json) {
        List<MapItem> items = new ArrayList<MapItem>();
        if (json == null)
            return items;
        // If parsing fails partway through, the loop stops and the list keeps the objects added
        // before the failure.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                Object value = array.get(i);
                if (value instanceof JSONObject)
                    items.add(fromObject((JSONObject) value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    public static JSONObject parseMapItem2Json(MapItem item) {
        JSONObject object = new JSONObject();
        if (item == null || item.getMap() == null)
            return object;
        for (Map.Entry<String, Object> entry : item.getMap().entrySet()) {
            try {
                // An entry that JSONObject.put rejects, such as a NaN Double, is logged and
                // skipped, and the other entries are still written.
                object.put(entry.getKey(), toJson(entry.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Reads a string-array resource whose items are "key|value".
     */
    public static Map<String, String> parseStringArray(Context context, int arrayRes) {
        Map<String, String> map = new HashMap<String, String>();
        String[] items = context.getResources().getStringArray(arrayRes);
        for (String item : items) {
            // Only the first '|' splits, so "a|b|c" maps "a" to "b|c". An item with no '|' (at =
            // -1) or one that starts with '|' (at = 0) is skipped, and a repeated key keeps its
            // last value.
            int at = item.indexOf('|');
            if (at > 0)
                map.put(item.substring(0, at), item.substring(at + 1));
        }
        return map;
    }

    private static EzParseJson2Map fromObject(JSONObject object) throws JSONException {
        EzParseJson2Map item = new EzParseJson2Map();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            item.getMap().put(key, fromValue(object.get(key)));
        }
        return item;
    }

    private static Object fromValue(Object value) throws JSONException {
        if (value instanceof JSONObject)
            return fromObject((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++)
                list.add(fromValue(array.get(i)));
            return list;
        }
        // This check must come before toString, which would store JSONObject.NULL as the text
        // "null".
        if (value == JSONObject.NULL)
            return null;
        // Numbers and booleans lose their type here: 5 becomes "5" and true becomes "true".
        return value.toString();
    }

    private static Object toJson(Object value) {
        if (value == null)
            return JSONObject.NULL;
        if (value instanceof MapItem)
            return parseMapItem2Json((MapItem) value);
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object o : (List<?>) value)
                array.put(toJson(o));
            return array;
        }
        // Any other value, such as the Strings made by fromValue, goes to JSONObject unchanged.
        return value;
    }
}
