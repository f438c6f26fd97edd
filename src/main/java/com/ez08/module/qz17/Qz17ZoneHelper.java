/*
 * Static gateway to the Qz17 REST API: init builds the shared Qz17ZoneApi client for an endpoint
 * and stores the context, and every other request method calls that client, so init has to run
 * first. Several calls add the login cookie from EzAuthHelper, and some check a required id first,
 * showing a message instead of sending the request. initTerms fills the shared mTermMap cache with
 * every term, and saveNode2Location writes a MapItem to app storage and then posts a SaveNodeBus
 * event.
 */
package com.ez08.module.qz17;

import android.content.Context;
import android.text.TextUtils;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.net.Qz17ZoneApi;
import com.ez08.module.zone.model.SaveNodeBus;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Qz17ZoneHelper {
	private static Qz17ZoneApi mZoneApi;
	private static String mEndpoint;
	private static Qz17ZoneHelper instance;
	// 缓存所有的terms
	public static Map<String, EzDrupalTerm> mTermMap = new HashMap<String, EzDrupalTerm>();
	/**
	 * Set by init; used for the validation messages and for the files folder in saveNode2Location.
	 */
	private static Context mContext;

	public static void getFollowItems(String username, int page, Callback<String> cb) {
		mZoneApi.getQz17ZoneItem(username,page,cb);
	}

	/**
	 * 获取全部术语
	 * 
	 * @param cb
	 */
	public static void getQz17AllTerms(Callback<String> cb) {
		mZoneApi.getQz17AllTerms(EzAuthHelper.getCookie(), cb);
	}

	/**
	 * 获取服务器节点评论信息
	 * 
	 * @param nid
	 * @param cb
	 */
	public static void getQz17Comments(String nid, Callback<String> cb) {
		// An empty nid shows a message and returns at once, so the caller's callback gets neither
		// success nor failure.
		if (TextUtils.isEmpty(nid)) {
			SystemUtils.show_msg(mContext, "缺少必须参数-nid");
			return;
		}
		mZoneApi.getQz17Comments(nid, cb);
	}

	/**
	 * 获取关注列表
	 * 
	 * @param uid
	 * @param cb
	 */
	public static void getQz17FollowList(String uid, int page, Callback<String> cb) {
		// Same guard as above: an empty uid means no request and no callback at all.
		if (TextUtils.isEmpty(uid)) {
			SystemUtils.show_msg(mContext, "缺少必要参数-username");
			return;
		}
		mZoneApi.getQz17Followlist(EzAuthHelper.getCookie(), uid,page, cb);
	}

	/**
	 * 获取关注列表
	 * 
	 * @param uid
	 * @param cb
	 */
	public static void getQz17FollowedList(String uid, int page, Callback<String> cb) {
		if (TextUtils.isEmpty(uid)) {
			SystemUtils.show_msg(mContext, "缺少必要参数-username");
			return;
		}
		mZoneApi.getQz17Followedlist(EzAuthHelper.getCookie(), uid,page, cb);
	}

	/**
	 * 获取文章列表
	 * 
	 * @param tids
	 * @param cb
	 */
	public static void getQz17Items(String tids, String uid, int page,  Callback<String> cb) {
		mZoneApi.getQz17Items(tids, uid, page,cb);
	}

	/**
	 * 节点被喜欢列表
	 * @param cb
	 */
	public static void getQz17Likelist(String username, int page, Callback<String> cb) {
		if (TextUtils.isEmpty(username)) {
			SystemUtils.show_msg(mContext, "缺少必要参数-nid");
			return;
		}
		mZoneApi.getQz17Likelist(username, page, cb);
	}

	/**
	 * 获取术语
	 * 
	 * @param vid
	 * @param cb
	 */
	public static void getQz17Terms(String vid, Callback<String> cb) {
		mZoneApi.getQz17Terms(EzAuthHelper.getCookie(), vid, cb);
	}

	public static void getQz17UserItems(String uid, int type, Callback<String> cb) {
		mZoneApi.getQz17UserItems(EzAuthHelper.getCookie(), uid, type, cb);
	}

	/**
	 * 初始化
	 * 
	 * @param mEndpoint
	 */
	public static void init(Context mContext, String mEndpoint) {
		// Repeated calls replace the context, endpoint and client, so the latest init decides
		// where every later request goes.
		if (instance == null) {
			instance = new Qz17ZoneHelper();
		}
		Qz17ZoneHelper.mContext = mContext;
		Qz17ZoneHelper.mEndpoint = mEndpoint;
		mZoneApi = RestApiCreater.createRestApi(mEndpoint, Qz17ZoneApi.class);
	}

	/**
	 * 加载所有的术语
	 */
	public static void initTerms() {
		mZoneApi.getQz17AllTerms(EzAuthHelper.getCookie(), new Callback<String>() {
			@Override
			public void success(String t, Response response) {
				Gson gson = new Gson();
				// The response body is parsed as a JSON array of terms; a parse error throws here,
				// before the map is cleared, so the old cache is kept.
				List<EzDrupalTerm> mTermList = gson.fromJson(t, new TypeToken<List<EzDrupalTerm>>() {
				}.getType());
				mTermMap.clear();
				// 将全部分类术语加入到内存
				for (EzDrupalTerm tempTerm : mTermList) {
					// When two terms share a termID, the one seen last stays in the map.
					mTermMap.put(tempTerm.termID, tempTerm);
				}

			}

			// Failures are ignored, so the cache keeps whatever it held before.
			@Override
			public void failure(RetrofitError error) {

			}
		});
	}

	/**
	 * 保存完相关信息之后更新数据
	 * 
	 * @param mapItem
	 */
	public static void saveNode2Location(MapItem mapItem) {

		FileOutputStream fileOutputStream = null;
		try {
			// Each save overwrites node.text in the app's own files folder.
			fileOutputStream = new FileOutputStream(mContext.getFilesDir().getPath() + "/node.text");
			ObjectOutputStream os;
			// writeObject needs a Serializable MapItem; otherwise it throws
			// NotSerializableException, an IOException caught below, and no event is posted.
			os = new ObjectOutputStream(fileOutputStream);

			os.writeObject(mapItem);
			os.flush();
			// 通知已保存新的数据
			EventBus.getDefault().post(new SaveNodeBus());
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the file stream on every path, including the error path where os.close was
			// never reached.
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
