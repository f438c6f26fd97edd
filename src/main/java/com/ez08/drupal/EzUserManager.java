/*
 * Exposes user entities, named "user" with ID field "uid", through EzEntityManager and wraps each
 * returned entity in EzDrupalUser. Reads return any locally stored value at once and may deliver
 * fetched values later through the callback. Updates return false when offline.
 */
package com.ez08.drupal;

import com.ez08.module.auth.EzAuthHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 用户信息管理对象
 */
public class EzUserManager {
	static final boolean D = true;
	static final String tag="EzUserManager";
	
	// 请求的间隔时间
	public static int MIN_REQUEST_INTERVAL = 100;
	// 默认用户地址
	public static String DEFAULT_USER_URL = "";



	
	/**
	 * 更新用户信息
	 * 
	 * @param url
	 * @param entity
	 * @param callBack
	 * @param callback
	 * @return
	 */
	public static boolean updateUserInfo(String url, EZDrupalEntity entity,EzFileCallBack callBack,
			Callback callback) {
		// Deletions, uploads and the submit run in that order. Returning true only means they were
		// started.
		return EzEntityManager.updateEntity("user",
				"uid", url, entity, callBack,callback);
	}
	
	/**
	 * 获取用户信息，如果本地不存在，则下载
	 * 
	 * @param uid 为空时使用当前登录用户
	 * @param url
	 * @param diffTime
	 * @param callback
	 * @return
	 */
	public static EzDrupalUser getUserInfo(String uid, String url, long diffTime,
			final Callback<EzDrupalUser>callback) {
		EzDrupalUser userRet = null;
		// A null or empty uid falls back to the logged-in user's ID from EzAuthHelper, so
		// getUserInfo(null, ...) reads the current user.
		if(uid==null||uid.equals("")){
			uid=EzAuthHelper.getUid();
		}

		// If the stored copy is fresh, no request is made and the callback is not called;
		// otherwise the result comes later.
		EZDrupalEntity newEntity = EzEntityManager.getEntity("user",
				"uid", uid, url, diffTime, new Callback<EZDrupalEntity>() {
					
					@Override
					public void success(EZDrupalEntity arg0, Response arg1) {
						EzDrupalUser newUser = new EzDrupalUser(arg0);
						callback.success(newUser, arg1);
					}
					
					@Override
					public void failure(RetrofitError arg0) {
						callback.failure(arg0);
					}
				});

		if (newEntity != null) {
			userRet = new EzDrupalUser(newEntity);
		}
		// Null here only means there is no local copy; the result may still come through the
		// callback.
		return userRet;
	}
	
	/**
	 * 获取账户归属所有用户
	 * 
	 * @param url
	 * @param maxDiffTime
	 * @param callback
	 * @return
	 */
	public static List<EzDrupalUser> getUsersInfo(String url, long maxDiffTime,
			final Callback<List<EzDrupalUser>> callback) {
		List<EzDrupalUser> usersList = new ArrayList<EzDrupalUser>();
		// No ID list is passed, so the URL alone defines the query, and a fetch replaces the rows
		// stored under that URL.
		List<EZDrupalEntity> userList = EzEntityManager.getEntitys(
				"user", "uid", null,
				url, maxDiffTime, new Callback<List<EZDrupalEntity>>() {

					@Override
					public void failure(RetrofitError arg0) {
						callback.failure(arg0);
					}

					@Override
					public void success(List<EZDrupalEntity> arg0, Response arg1) {
						List<EzDrupalUser> newList = new ArrayList<EzDrupalUser>();
						for (int i = 0; i < arg0.size(); i++) {
							EzDrupalUser newNode = new EzDrupalUser(arg0.get(i));
							newList.add(newNode);
						}
						callback.success(newList, arg1);
					}

				});
			// Converts the rows read before any fetch; a fetch's rows reach only the callback.
			for (int i = 0; i < userList.size(); i++) {
				EzDrupalUser newUser = new EzDrupalUser(userList.get(i));
				usersList.add(newUser);
			}
		return usersList;
	}

	/**
	 * 获取多个用户信息
	 * 
	 * @param uids
	 * @param url
	 * @param maxDiffTime
	 * @param callback
	 * @return
	 */
	public static List<EzDrupalUser> getUsersInfo(List<String> uids, String url,
			long maxDiffTime, final Callback<List<EzDrupalUser>> callback) {
		List<EzDrupalUser> usersList = new ArrayList<EzDrupalUser>();
		// Same flow as the URL-only overload, with the ID list passed on to the local read.
		List<EZDrupalEntity> userList = EzEntityManager.getEntitys(
				"user", "uid", uids,
				url, maxDiffTime, new Callback<List<EZDrupalEntity>>() {

					@Override
					public void failure(RetrofitError arg0) {
						callback.failure(arg0);
					}

					@Override
					public void success(List<EZDrupalEntity> arg0, Response arg1) {
						List<EzDrupalUser> newList = new ArrayList<EzDrupalUser>();
						for (int i = 0; i < arg0.size(); i++) {
							EzDrupalUser newUser = new EzDrupalUser(arg0.get(i));
							newList.add(newUser);
						}
						callback.success(newList, arg1);
					}

				});
		for (int i = 0; i < userList.size(); i++) {
			EzDrupalUser newUser = new EzDrupalUser(userList.get(i));
			usersList.add(newUser);
		}

		return usersList;
	}
	
	/**
	 * 更新本地用户信息
	 * 
	 * @param user
	 * @param isLogin
	 * @return
	 */
	public static boolean updateLocalUserInfo(EzDrupalUser user, boolean isLogin) {
		// Ignores both arguments and always reports true.
		return true;
	}


}
