/*
 * Exposes profile entities, named "profile" with ID field "pid", through EzEntityManager and wraps
 * each returned entity in EzDrupalProfile. Reads return any locally stored value at once and
 * deliver fetched values later through the callback. Writes return false when offline and
 * otherwise report through the callbacks.
 */
package com.ez08.drupal;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 用户信息管理对象
 */
public class EzProfileManager {
	static final boolean D = true;
	static final String tag="EzProfileManager";
	
	// 请求的间隔时间
	public static int MIN_REQUEST_INTERVAL = 100;
	// 默认用户地址
	public static String DEFAULT_USER_URL = "";


	
	/**
	 * 创建用户信息
	 * 
	 * @param url
	 * @param entity
	 * @param callBack
	 * @param callback
	 * @return
	 */
	public static boolean createProfile(String url, EZDrupalEntity entity,EzFileCallBack callBack,
			final Callback<EzDrupalProfile> callback) {
		// The file callback sees attachment uploads and can stop creation by returning false. The
		// profile callback receives the server's created entity.
		return EzEntityManager.createEntity("profile",
				"pid", url, entity, callBack, new Callback<EZDrupalEntity>() {

					@Override
					public void failure(RetrofitError arg0) {
						callback.failure(arg0);
					}

					@Override
					public void success(EZDrupalEntity arg0, Response arg1) {
						EzDrupalProfile newProfile = new EzDrupalProfile(arg0);
						callback.success(newProfile, arg1);
					}
				});
	}

	/**
	 * 删除某个用户信息
	 * 
	 * @param url
	 * @param id
	 * @param callback
	 * @return
	 */
	public static boolean deleteProfileInfo(String url, String id, final Callback<String> callback) {
		// On success the local row is removed before the callback runs.
		return EzEntityManager.deleteEntity("profile",
				url, id, callback);
	}

	/**
	 * 获取用户信息，如果本地不存在，则下载
	 * 
	 * @param id
	 * @param url
	 * @param diffTime
	 * @param callback
	 * @return
	 */
	public static EzDrupalProfile getProfileInfo(String id, final String url, long diffTime,
			final Callback<EzDrupalProfile> callback) {
		EzDrupalProfile infoRet = null;

		// The callback may run after this method has returned, even when a stale stored copy was
		// returned.
		EZDrupalEntity newEntity = EzEntityManager.getEntity("profile",
				"pid", id, url, diffTime,
				new Callback<EZDrupalEntity>() {

					@Override
					public void failure(RetrofitError arg0) {
						callback.failure(arg0);
					}

					@Override
					public void success(EZDrupalEntity arg0, Response arg1) {
						EzDrupalProfile newProfile = new EzDrupalProfile(arg0);
						callback.success(newProfile, arg1);
					}
				});

		if (newEntity != null) {
			infoRet = new EzDrupalProfile(newEntity);
		}
		// Null means nothing was stored locally, not that the read failed; the result may still
		// arrive through the callback.
		return infoRet;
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
	public static List<EzDrupalProfile> getProfilesInfo(List<String> uids, String url,
			long maxDiffTime, final Callback<List<EzDrupalProfile>> callback) {
		List<EzDrupalProfile> profilesList = new ArrayList<EzDrupalProfile>();
		// The URL also keys the stored list that a fetch replaces.
		List<EZDrupalEntity> userList = EzEntityManager.getEntitys(
				"profile", "pid", uids,
				url, maxDiffTime, new Callback<List<EZDrupalEntity>>() {

					@Override
					public void failure(RetrofitError arg0) {
						callback.failure(arg0);
					}

					@Override
					public void success(List<EZDrupalEntity> arg0, Response arg1) {
						List<EzDrupalProfile> newList = new ArrayList<EzDrupalProfile>();
						for (int i = 0; i < arg0.size(); i++) {
							EzDrupalProfile newProfile = new EzDrupalProfile(arg0
									.get(i));
							newList.add(newProfile);
						}
						callback.success(newList, arg1);
					}

				});
		// These wrap the rows read locally before any fetch; fetched rows arrive only through the
		// callback.
		for (int i = 0; i < userList.size(); i++) {
			EzDrupalProfile newProfile = new EzDrupalProfile(userList.get(i));
			profilesList.add(newProfile);
		}

		return profilesList;
	}

	
	/**
	 * 更新本地profile用户信息
	 * 
	 * @param user
	 * @param isLogin
	 * @return
	 */
	public static boolean updateLocalUserInfo(EzDrupalUser user, boolean isLogin) {
		// Uses neither argument and always reports true.
		return true;
	}

	/**
	 * 更新用户信息
	 * 
	 * @param url
	 * @param entity
	 * @param callBack
	 * @param callback
	 * @return
	 */
	public static boolean updateProfileInfo(String url, EZDrupalEntity entity, EzFileCallBack callBack,
			Callback callback) {
		// Files listed for deletion are removed first, then attachments are uploaded, then the
		// profile is submitted.
		return EzEntityManager.updateEntity("profile",
				"pid", url, entity,callBack, callback);
	}

}
