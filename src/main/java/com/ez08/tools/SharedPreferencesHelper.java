/*
 * Wraps one private SharedPreferences file named after the package. The getters return defaults
 * for absent keys (false, 0, 0L, ""). The setters write in the background with apply, except the
 * String setter, which also calls commit. getInstance shares one instance, while the public
 * constructor makes independent ones on the same file.
 */
package com.ez08.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class SharedPreferencesHelper {
    private  final String  APP_NAME;
    protected  SharedPreferences  sharedPreferences;
    protected Context mContext;
    public static SharedPreferencesHelper instance = null;//单例

    public SharedPreferencesHelper(Context context){
        mContext =  context ;
        APP_NAME = mContext.getPackageName();
        sharedPreferences = mContext.getSharedPreferences(APP_NAME,Context.MODE_PRIVATE);
    }

    public synchronized static SharedPreferencesHelper getInstance(Context context) {
        if(instance == null){
            // Uses the application context, so the singleton does not keep the caller's Activity.
            instance = new SharedPreferencesHelper(context.getApplicationContext());
        }
        return  instance;
    }

    public void clear(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear(); // 清空
        editor.apply();// 提交
    }


    /**
     * Reading a key stored under another type throws ClassCastException.
     */
    public Boolean getBoolValue(String key){
        return sharedPreferences.getBoolean(key, false);

    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public int  getIntValue(String key){
        return sharedPreferences.getInt(key, 0);
    }

    public Long getLongValue(String key){
        return sharedPreferences.getLong(key, 0);
    }

    public Set<String> getSaveKeys(){
        // getAll returns a snapshot, so the key set doesn't follow later writes.
        Map<String,?> keys = sharedPreferences.getAll();
        return keys.keySet();
    }

    public String getValue(String key){
        // A stored empty string and an absent key read the same.
        return sharedPreferences.getString(key, "");

    }

    public void remove(String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public void setValue(String key ,int value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,value);
        editor.apply();
    }

    public void setValue(String key ,long value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key,value);
        editor.apply();
    }

    /**
     * A null Boolean throws NullPointerException when unboxed.
     */
    public void setValue(String key ,Boolean value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key,value);
        editor.apply();

    }
    public void  setValue(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
        // commit writes to disk on the calling thread, and its boolean result is ignored.
        editor.commit();
    }
}
