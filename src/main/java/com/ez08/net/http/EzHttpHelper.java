/*
 * EzHttpHelper sends GET requests to a path on one configured server and attaches the current auth
 * token and cookie. init must run first, or get refuses and returns false.
 */
package com.ez08.net.http;

import com.ez08.module.auth.EzAuthHelper;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

public class EzHttpHelper {

	interface EzHttpApi {
		@GET("/{url}")
		void get(@Header("X-CSRF-TOKEN") String mToken,
				@Header("Cookie") String mCookie,
				@Path(value = "url", encode = false) String url,
				Callback<String> jsonRsp);
	}
	static EzHttpApi mHttpApi;
	
	public static boolean get(String serverInterface, Callback<String> callback) {
		if(mHttpApi == null) {
			return false;
		}

		mHttpApi.get(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), serverInterface, callback);
		
		return true;
	}
	public static void init(String serverAddr) {
		if(serverAddr == null) return;

		// The Retrofit service comes from RestApiCreater, so requests use its timeouts and its 403
		// handling.
		mHttpApi = RestApiCreater.createRestApi(serverAddr, EzHttpApi.class);
	}
}
