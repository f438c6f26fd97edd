/*
 * Reads user attributes out of the inherited field map mFields and creates, loads and updates
 * linked profile entities through EzDrupalProfile at the "entity_profile2" endpoint. Most getters
 * accept a field either as a list, taking its first element, or as a bare value, and fall back to
 * "" or null when it is absent. Creating a profile chains a refresh. On success the user's
 * personal data is fetched again, cached in shared preferences and my-info is updated. getPids
 * finds a profile id in the "pids" field and creates a profile first when none is recorded.
 */
package com.ez08.drupal;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.bind.WeChatModel;
import com.ez08.module.bind.WeiboModel;
import com.ez08.module.chat.activity.ForwardActivity;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 适用于用户节点，继承自EZDrupalEntity 用户的其余信息使用个人资料实体存储
 */

public class EzDrupalUser extends EZDrupalEntity implements ForwardActivity.IForward {

	/**
	 * Filled by getActors from the "roles" field, and repeated calls merge entries into it by key.
	 */
	protected Map<String, String> mActors = new HashMap<String, String>();

	/**
	 * Endpoint name passed to every profile request made by createProfile, getProfile and
	 * updateProfile.
	 */
	String profileUrl = "entity_profile2";

	protected Map<String, String> Pids = new HashMap<String, String>();

	public EzDrupalUser() {
		super();
		// Sets "uid" as this entity's id field name, which EzEntityDAO.saveEntity stores as
		// entity_id_name.
		this.mIDName = "uid";
	}

	public EzDrupalUser(EZDrupalEntity entity) {
		// Rebuilds from the other entity's JSON, then copies its type name and takes the id from
		// its "uid" field, so that field must be present for toString to succeed.
		this(entity.getJson());
		this.mName = entity.mName;
		this.setId((entity.getFields().get("uid")).toString());

	}

	public EzDrupalUser(JSONObject json) {
		super(json);
		this.mIDName = "uid";
	}

	public EzDrupalUser(String json) {
		super(json);
		this.mIDName = "uid";
	}

	public EzDrupalUser(String id, String json) {
		super(id, json);
		this.mIDName = "uid";
	}

	public EzDrupalUser(String json, Map<String, Object> fields) {
		super(json, fields);
		this.mIDName = "uid";
	}

	/**
	 * 创建个人资料
	 * 
	 * @param profileType
	 * @param fields
	 * @param callback
	 */
	public EzDrupalProfile createProfile(String profileType, Map fields,
			final Callback<String> callback) {
		EzDrupalProfile profile = new EzDrupalProfile();
		profile.setFields(fields);
		profile.setType(profileType);
		profile.setUrl(profileUrl);
		// Fields, bundle type and endpoint must all be set before createNode sends the request.
		profile.createNode(new Callback<String>() {
			@Override
			public void failure(RetrofitError error) {
				callback.failure(error);
			}

			// 刷新个人资料数据
			@Override
			public void success(String result, Response response) {
				// After the server confirms creation, the personal data for getUid() is fetched
				// again so the cached user JSON is refreshed; a failure of this fetch is ignored.
				EzAuthHelper.getPersonalData(getUid(), new Callback<String>() {

					@Override
					public void failure(RetrofitError error) {
					}

					@Override
					public void success(String userJson, Response userResponse) {
						// The cache key is the app id plus "_user_json", and updateMyInfo runs
						// again after the write so it sees the new JSON.
						SharedPreferencesHelper.getInstance(EZGlobalProperties.mApplication).setValue(
								EzAuthHelper.appid + "_user_json", userJson);
						EzAuthHelper.updateMyInfo();

					}
				});

				// These run at once, without waiting for the re-fetch above, so the caller's
				// success can arrive before the cached JSON is refreshed.
				EzAuthHelper.updateMyInfo();
				callback.success(result, response);
			}
		});
		// Returned before createNode's callback fires, so the caller gets the object while
		// creation is still pending.
		return profile;
	}

	public Map<String, String> getActors() {

		// Requires "roles" to be present as a JSONObject. Each key is copied with its string
		// value, and a value getString rejects is stored as null.
		JSONObject temp = (JSONObject) mFields.get("roles");

		Iterator it = temp.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = null;
			try {
				value = temp.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mActors.put(key, value);

		}
		return mActors;

	}

	/*
	 * field_address
	 */
	public String getAddress() {
		String result = "";

		// For a list, the first element is returned, and an empty list gives "". Any other value
		// is cast to String, with null or "" normalised to "".
		if (mFields.get("field_address") instanceof List) {
			ArrayList<String> tempList = (ArrayList<String>) mFields
					.get("field_address");
			if (tempList != null && tempList.size() > 0) {
				result = tempList.get(0);
			} else {
				result = "";
			}
		} else {
			result = (String) mFields.get("field_address");
			if (result == null || result.equals("")) {
				result = "";
			}
		}

		return result;
	}

	@Override
	public String getChatId() {
		return null;
	}
	
	/*
	 * 部门
	 * field_staff_department
	 */
	public String getDepartment() {
		String result = "";
		// Only the list form is handled here. A missing field gives "", and a non-list value makes
		// the cast throw.
		ArrayList<String> tempList = (ArrayList<String>) mFields
				.get("field_staff_department");
		if (tempList != null && tempList.size() > 0) {
			result = tempList.get(0);
		} else {
			result = "";
		}

		return result;
	}

	/*
	 * field_staff_group
	 */
	public String getGroup() {
		String result = "";
		ArrayList<String> tempList = (ArrayList<String>) mFields
				.get("field_staff_group");

		if (tempList != null && tempList.size() > 0) {
			result = tempList.get(0);
		} else {
			result = "";
		}

		return result;
	}

	/*
	 * field_user_avatar
	 */
	public EZDrupalAttachment getHeadImage() {
		EZDrupalAttachment fileObj = null;
		// Handles three shapes. A list of EZDrupalFile gives fid, name and a rebuilt URL, and an
		// empty list returns null. A JSONObject gives only its "src". Any other value is used
		// directly as the URL.
		if (mFields.get("field_user_avatar") instanceof List) {

			String url = null;
			String fid = null;
			String name = null;
			ArrayList<EZDrupalFile> tempList = (ArrayList<EZDrupalFile>) mFields
					.get("field_user_avatar");
			if (tempList.size() == 0) {
				return null;
			}

			fid = tempList.get(0).mFid;
			// The first nine characters of the stored URL are dropped before IMAGE_URL is
			// prefixed, so a stored URL shorter than nine characters throws.
			url = EZGlobalProperties.IMAGE_URL
					+ tempList.get(0).mUrl.substring(9);
			name = tempList.get(0).mName;

			fileObj = new EZDrupalAttachment();
			fileObj.setUrl(url);
			fileObj.setName(name);
			fileObj.setFid(fid);
		} else if (mFields.get("field_user_avatar") instanceof JSONObject) {
			String src = null;
			try {
				// A JSONObject without "src" makes get throw, and the method then returns null.
				src = (String) ((JSONObject) mFields.get("field_user_avatar"))
						.get("src");
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

			fileObj = new EZDrupalAttachment();
			fileObj.setUrl(src);
		} else {
			// This branch always returns an attachment, even when the field is null, in which case
			// its URL is null.
			String src = (String) mFields.get("field_user_avatar");

			fileObj = new EZDrupalAttachment();
			fileObj.setUrl(src);
		}

		return fileObj;
	}

	/*
	 * field_sms_flag 允许消息
	 */
	public String getIfAllowMessage() {
		String result = "";
		ArrayList<String> tempList = (ArrayList<String>) mFields
				.get("field_sms_flag");
		if (tempList != null && tempList.size() > 0) {
			result = tempList.get(0);
		} else {
			result = "";
		}

		return result;

	}

	/*
	 * field_app_push_flag 允许推送
	 */
	public String getIfAllowPush() {
		String result = "";
		ArrayList<String> tempList = (ArrayList<String>) mFields
				.get("field_app_push_flag");
		if (tempList != null && tempList.size() > 0) {
			result = tempList.get(0);
		} else {
			result = "";
		}

		return result;
	}

	public int getIntegerUid() {
		// Returns -1 for a missing or empty uid. A non-numeric string throws NumberFormatException
		// from parseInt.
		String tempuid = (String) mFields.get("uid");
		if (tempuid == null || tempuid.equals("")) {
			return -1;
		} else {
			return Integer.parseInt(tempuid);
		}

	}

	@Override
	public String getName() {
		// Returns the nickname, the same value as getNickName, not the account "name" that
		// getUserName returns.
		String nickName = "";

		if (mFields.get("field_nickname") instanceof List) {
			ArrayList<String> tempList = (ArrayList<String>) mFields
					.get("field_nickname");
			if (tempList != null && tempList.size() > 0) {
				nickName = tempList.get(0);
			} else {
				nickName = "";
			}
		} else {
			nickName = (String) mFields.get("field_nickname");
			if (nickName == null || nickName.equals("")) {
				nickName = "";
			}
		}

		return nickName;
	}

	/*
	 * field_nickname
	 */
	public String getNickName() {
		String result = "";

		if (mFields.get("field_nickname") instanceof List) {
			ArrayList<String> tempList = (ArrayList<String>) mFields
					.get("field_nickname");
			if (tempList != null && tempList.size() > 0) {
				result = tempList.get(0);
			} else {
				result = "";
			}
		} else {
			result = (String) mFields.get("field_nickname");
			if (result == null || result.equals("")) {
				result = "";
			}
		}

		return result;
	}

	/*
	 * 手机号
	 * field_mobile
	 */
	public String getPhoneNum() {
		String result = "";
		ArrayList<String> tempList = (ArrayList<String>) mFields
				.get("field_mobile");
		if (tempList != null && tempList.size() > 0) {
			result = tempList.get(0);
		} else {
			result = "";
		}

		return result;
	}

	/**
	 * 返回用户头像的url path
	 */
	@Override
	public String getPicture() {
		String url = "";
		// Unlike getHeadImage, a JSONObject value is not handled here, and the String cast accepts
		// only a string or null. An empty list returns null.
		if (mFields.get("field_user_avatar") instanceof List) {
			ArrayList<EZDrupalFile> tempList = (ArrayList<EZDrupalFile>) mFields
					.get("field_user_avatar");
			if (tempList.size() == 0) {
				return null;
			}

			url = EZGlobalProperties.IMAGE_URL
					+ tempList.get(0).mUrl.substring(9);
		} else {
			url = (String) mFields.get("field_user_avatar");
		}
		return url;
	}

	// 取对应个人资料的pid，没有则先创建个人资料
	public void getPids(String bundle, String ids, final Callback<String> callback) {
		// The "ids" argument is the lookup key into "pids", and "bundle" is the type used if a
		// profile must be created. For example, with pids {"7":"12"} and ids "7", "12" is passed
		// straight to the callback. A list-shaped "pids" means no profiles are recorded, so one is
		// created. A missing "pids" reports failure(null).
		Object temp = mFields.get("pids");
		if (temp != null) {

			if (temp instanceof ArrayList) {
				createProfile(bundle, new HashMap(), new Callback<String>() {
					@Override
					public void failure(RetrofitError error) {
						callback.failure(error);
					}

					@Override
					public void success(String result, Response response) {
						try {
							JSONObject json = new JSONObject(result);
							// The pid comes from the creation result JSON, where optString yields
							// "" if it is absent. The Response argument is always null here.
							callback.success(json.optString("pid"), null);
						} catch (JSONException e) {

							e.printStackTrace();
							callback.failure(null);
						}
					}
				});
			} else {
				JSONObject pids = (JSONObject) temp;
				String pid = pids.optString(ids);

				if (pid == null || pid.isEmpty()) {
					createProfile(bundle, new HashMap(), new Callback<String>() {
						@Override
						public void failure(RetrofitError error) {
							callback.failure(error);
						}

						@Override
						public void success(String result, Response response) {
							try {
								JSONObject json = new JSONObject(result);
								callback.success(json.optString("pid"), null);
							} catch (JSONException e) {

								e.printStackTrace();
								callback.failure(null);
							}
						}
					});
				} else {
					callback.success(pid, null);
				}
			}
		}else{
			// With no "pids" field at all, no profile is created and the caller receives failure
			// with a null error.
			callback.failure(null);
		}
		return;
	}

	public EzDrupalProfile getProfile(String type, String bundle,
			Callback<String> callback) {

		EzDrupalProfile profile = new EzDrupalProfile();
		profile.setUrl(profileUrl);
		// The pid is looked up in pidMap by type. A type with no entry makes toString throw before
		// any request is sent.
		profile.setId(pidMap.get(type).toString());
		profile.getNode(callback);

		return profile;
	}

	/*
	 * field_set_pass_flag
	 */
	public String getSetPassFlag() {
		String result = "";
		ArrayList<String> tempList = (ArrayList<String>) mFields
				.get("field_set_pass_flag");
		if (tempList != null && tempList.size() > 0) {
			result = tempList.get(0);
		} else {
			result = "";
		}

		return result;
	}

	/*
	 * field_staff_branch
	 */
	public String getStaffBranch() {
		String result = "";

		// A non-list value is returned as is, so a missing field yields null here, unlike
		// getAddress, which yields "".
		if (mFields.get("field_staff_branch") instanceof ArrayList) {
			ArrayList<String> tempList = (ArrayList<String>) mFields
					.get("field_staff_branch");
			if (tempList != null && tempList.size() > 0) {
				result = tempList.get(0);
			} else {
				result = "";
			}
		} else {
			result = (String) mFields.get("field_staff_branch");
		}

		return result;

	}

	/*
	 * field_staff_id
	 */
	public String getStaffId() {
		String result = "";
		ArrayList<String> tempList = (ArrayList<String>) mFields
				.get("field_staff_id");
		if (tempList != null && tempList.size() > 0) {
			result = tempList.get(0);
		} else {
			result = "";
		}

		return result;
	}

	/*
	 * field_staff_position
	 */
	public String getStaffPosition() {
		String result = "";

		if (mFields.get("field_staff_position") instanceof ArrayList) {
			ArrayList<String> tempList = (ArrayList<String>) mFields
					.get("field_staff_position");
			if (tempList != null && tempList.size() > 0) {
				result = tempList.get(0);
			} else {
				result = "";
			}
		} else {
			result = (String) mFields.get("field_staff_position");
		}

		return result;
	}

	@Override
	public String getUid() {
		String uid = (String) mFields.get("uid");
		// An empty uid is reported as null, the same as a missing one.
		if (uid == null || uid.equals("")) {
			return null;
		} else {
			return uid;
		}

	}

	/*
	 * field_user_department
	 */
	public String getUserDepartment() {
		String result = "";
		if (mFields.get("field_user_department") instanceof ArrayList) {

			ArrayList<String> tempList = (ArrayList<String>) mFields
					.get("field_user_department");
			if (tempList != null && tempList.size() > 0) {
				result = tempList.get(0);
			} else {
				result = "";
			}
		} else {
			result = (String) mFields.get("field_user_department");
		}

		return result;
	}

	public String getUserName() {
		// Reads the account "name" field and maps empty to null.
		String userName = (String) mFields.get("name");
		if (userName == null || userName.equals("")) {
			return null;
		} else {
			return userName;
		}
	}

	/*
	 * user_roles
	 */
	public String getUserRoles() {
		String result = "";
		// Only the first role in a list is returned. A bare string value is returned unchanged.
		if (mFields.get("user_roles") instanceof ArrayList) {
			ArrayList<String> tempList = (ArrayList<String>) mFields
					.get("user_roles");
			if (tempList != null && tempList.size() > 0) {
				result = tempList.get(0);
			} else {
				result = "";
			}
		} else {
			result = (String) mFields.get("user_roles");
		}

		return result;
	}

	public WeChatModel getWeChat() {
		WeChatModel result = null;
		Object temp = mFields.get("wechat");
		if (temp != null) {

			// The value must be a JSONObject. Its text is handed to Gson to build the model.
			JSONObject json = (JSONObject) temp;

			Gson gson = new Gson();
			result = gson.fromJson(json.toString(), WeChatModel.class);

		}

		return result;
	}

	public WeiboModel getWeibo() {
		WeiboModel result = null;
		// Returns a new, empty WeiboModel only when the first list element is a non-empty string,
		// so the result signals presence. The id string itself is not copied into it.
		if (mFields.get("field_user_weiboid") != null) {
			ArrayList<String> tempList = (ArrayList<String>) mFields
					.get("field_user_weiboid");

			if (tempList != null && tempList.size() > 0) {
				String weiboStr = tempList.get(0);
				if (!weiboStr.equals("")) {
					result = new WeiboModel();
				} else {
					result = null;
				}
			} else {
				result = null;
			}
		} else {
			result = null;
		}

		return result;
	}

	/*
	 * field_zhima
	 */
	public String getZhima() {
		String result = "";

		// Same list-or-string rule as getAddress, so null and empty both become "".
		if (mFields.get("field_zhima") instanceof List) {
			ArrayList<String> tempList = (ArrayList<String>) mFields
					.get("field_zhima");
			if (tempList != null && tempList.size() > 0) {
				result = tempList.get(0);
			} else {
				result = "";
			}
		} else {
			result = (String) mFields.get("field_zhima");
			if (result == null || result.equals("")) {
				result = "";
			}
		}

		return result;
	}

	@Override
	public boolean isChat() {

		return false;
	}

	// 更新个人资料
	public EzDrupalProfile updateProfile(String type, String bundle,
			Map fields, Callback<String> callback) {
		EzDrupalProfile profile = new EzDrupalProfile();
		// The pid comes from pidMap by type, and bundle becomes the profile type. The callback
		// goes straight to updateNode, with no cache refresh, unlike createProfile.
		profile.setId(pidMap.get(type).toString());
		profile.setFields(fields);
		profile.setType(bundle);
		profile.setUrl(profileUrl);
		profile.updateNode(callback);

		return profile;
	}
	
	/**
	 * Plain public flag, false by default and not read from mFields.
	 */
	public boolean isOnline = false;
}
