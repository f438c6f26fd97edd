/*
 * Keeps an in-memory map from string keys to string values, shared through a lazily created
 * singleton. The map is a ConcurrentHashMap, so it allows concurrent access and removal during
 * iteration. Its contents last only as long as the process.
 */
package com.ez08.tools;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EzCacheHelper {
    private static EzCacheHelper instance = null;
    Map<String, String> cacheMap;
    Context context;
    public EzCacheHelper(Context context) {
        this.context = context;
        cacheMap = new ConcurrentHashMap<String, String>();
    }

    /**
     * Only the first caller's context is kept, and later contexts are ignored.
     */
    public synchronized static EzCacheHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EzCacheHelper(context);

        }
        return instance;
    }

    public void clear(String key) {
        Iterator<Map.Entry<String, String>> iterator = cacheMap.entrySet().iterator();

        while (iterator.hasNext()) {
            String tmp = iterator.next().getKey();
            // Matches by suffix or by key followed by "?". For example, clear("news") removes
            // "a/news", "a/news?p=2" and also "bignews". A null key removes nothing.
            if(key!=null&&(tmp.endsWith(key)||tmp.contains(key+"?"))) {
                cacheMap.remove(tmp);
            }
        }


    }
    public void clearAll() {
        cacheMap.clear();

    }


    public String get(String key) {
        Log.e("EzCacheHelper","get  key-- >"+key);
        // The null check is needed because ConcurrentHashMap rejects null keys.
        return key == null ? null : cacheMap.get(key);
    }


    public boolean isCached(String key) {
        String value = get(key);
        if (value != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isFull() {
        // True above 20 entries. put doesn't consult this.
        return cacheMap.size() > 20;
    }

    public void put(String key, String value) {
        Log.e("EzCacheHelper","put  key-- >"+key +"---->value"+value);
        // A null key or value throws NullPointerException here.
        cacheMap.put(key, value);

    }


}
