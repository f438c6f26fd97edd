package com.ez08.module.contacts;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.net.http.RestApiCreater;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;

/**
 * Invite codes for inviting contacts.
 */
public class EzContactsHelper {

	interface EzContactsApi {
		/**
		 * The reply body is the signed-in user's invite code as plain text.
		 */
		@GET("/mobile/invite_code")
		void getInviteCode(@Header("X-CSRF-TOKEN") String token,
				@Header("Cookie") String cookie,
				Callback<String> c);
	}

	static EzContactsApi mContactsApi;

	/**
	 * @param serverAddr the "userapi" endpoint
	 */
	public static void init(String serverAddr) {
		mContactsApi = RestApiCreater.createRestApi(serverAddr, EzContactsApi.class);
	}

	public static void getInviteCode(Callback<String> callback) {
		mContactsApi.getInviteCode(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), callback);
	}
}
