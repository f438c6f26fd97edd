/*
 * Fills a new object of a given class from a flat JSON object by reflection, matching each
 * declared field to the JSON key of the same name.
 */
package com.ez08.drupal;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzDrupalParse {

    String json;

    public EzDrupalParse(String str){
        json = str;
    }

    /**
     * The class needs a no-argument constructor, and its declared fields must be String-typed and
     * settable from here. A missing key, bad JSON or an access failure is caught and printed, and
     * the object filled so far is returned, or null if creating it failed.
     */
    public <T> T fromJson(Class<T> clas){

        T node = null;

        try {

            node = clas.newInstance();

            Field[] field = node.getClass().getDeclaredFields();

            JSONObject data = new JSONObject(json);

            for(int i = 0; i < field.length; i ++){
                String name = field[i].getName();

                String value = data.getString(name);

                // Names starting with field_ hold a nested value: {"und":[{"value":"x"}]} yields
                // "x", and "[]" yields an empty string.
                if(name.startsWith("field_")){
                    if(value != null && !value.equals("")){
                        if(value.trim().equals("[]")){
                            field[i].set(node, "");
                            continue;
                        }
                        JSONObject val = new JSONObject(value);

                        JSONArray list = val.getJSONArray("und");

                        JSONObject  strs = (JSONObject) list.get(0);

                        String str = strs.getString("value");

                        field[i].set(node, str);
                    }

                }else{

                    field[i].set(node, value);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return node;
    }

    public static Map<String, EZDrupalField> getFieldList(String str){

        return null;
    }
}
