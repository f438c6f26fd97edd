/*
 * Loads the terms of a vocabulary as a List of MapItem, using EzCacheHelper as a string cache
 * keyed by the vid and EzDrupalHelper.getTerms for the network. Both loaders parse the raw JSON
 * array with EzParseJson2Map and store the fresh response string back under the same vid. They
 * differ only in when the network is asked.
 */
package com.ez08.drupal;

import android.content.Context;
import android.text.TextUtils;

import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.tools.EzCacheHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzVocabularyManager {
	/**
	 * The callback can fire twice: once right away from a non-empty cache, then again when the
	 * network answers, so callers must be able to replace data they already showed.
	 */
	public static void getVocabularys1(Context mContext, final String vid, final Callback<List<MapItem>> callback){
		final EzCacheHelper mHelper = EzCacheHelper.getInstance(mContext);
		String cache = mHelper.get(vid);
		if(!TextUtils.isEmpty(cache)){
			List<MapItem> items = EzParseJson2Map.paresJsonFromArray(cache);
			callback.success(items,null);
		}
		// Runs even after a cache hit, and on success overwrites the cached string, so the next
		// call starts from the newest copy.
		EzDrupalHelper.getTerms(vid, new Callback<String>() {
			@Override
			public void success(String s, Response response) {
				List<MapItem> items = EzParseJson2Map.paresJsonFromArray(s);
				mHelper.put(vid, s);
				callback.success(items,null);
			}

			@Override
			public void failure(RetrofitError e) {
				callback.failure(e);
			}
		});
	}
	/**
	 * Cache-first variant: a non-empty cached string ends the call with a single success, and the
	 * network is asked only when the cache is empty or missing.
	 */
	public static void getVocabularysCache1(Context mContext, final String vid, final Callback<List<MapItem>> callback){
		final EzCacheHelper mHelper = EzCacheHelper.getInstance(mContext);
		String cache = mHelper.get(vid);
		if(!TextUtils.isEmpty(cache)){
			List<MapItem> items = EzParseJson2Map.paresJsonFromArray(cache);
			callback.success(items,null);
		}else {
			EzDrupalHelper.getTerms(vid, new Callback<String>() {
				@Override
				public void success(String s, Response response) {
					List<MapItem> items = EzParseJson2Map.paresJsonFromArray(s);
					mHelper.put(vid, s);
					callback.success(items, null);
				}

				@Override
				public void failure(RetrofitError e) {
					callback.failure(e);
				}
			});
		}
	}
	/**
	 * The TypeToken subclass keeps the List<EzDrupalTerm> element type at runtime, which a plain
	 * List.class would lose to erasure, so Gson can build EzDrupalTerm objects.
	 */
	private static List<EzDrupalTerm> parseJson(String s){
		//用Gson 解析Json
		Gson gson = new Gson();
		Type listType = new TypeToken<List<EzDrupalTerm>>(){}.getType();
		return gson.fromJson(s, listType);
	}
}
