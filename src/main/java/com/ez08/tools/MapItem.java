package com.ez08.tools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A JSON object as a map: scalar values are Strings, nested objects are MapItems and arrays are
 * Lists. Serializable, so it can travel in Intent extras.
 */
public class MapItem implements Serializable {

    private Map<String, Object> map = new HashMap<String, Object>();

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
