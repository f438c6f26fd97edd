/*
 * Keeps the app's signed-in session. It wraps the AuthApi REST proxy, holds the current user in
 * MyInfo, and persists the user JSON, token, cookie, password digest and secret key in shared
 * preferences under keys prefixed with appid. init must run first, because it builds mAuthApi, the
 * preferences helper and the appid prefix that every other method reads, and it restores MyInfo
 * from the stored JSON. The login paths parse the server's "user" object and token, take the
 * session cookie from Set-Cookie, store them and open a push or socket connection, and only then
 * call the caller's callback. logout clears all of that state, and many of the remaining methods
 * forward one request with the current token and cookie.
 */
package com.ez08.module.auth;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.bind.WeChatModel;
import com.ez08.module.bind.WeiboModel;
import com.ez08.net.EzPushHelper;
import com.ez08.net.http.RestApiCreater;
import com.ez08.net.socket.SocketAddrManager;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzCacheHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.SharedPreferencesHelper;

import com.zs.app.R;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class EzAuthHelper {
	
	static boolean flag = false;
	
	/**
	 * REST proxy built by init from EndPoint. It is null until init runs, so every request method
	 * needs init to have been called first.
	 */
	static AuthApi mAuthApi;
	/**
	 * Backing store for the session. The keys are appid plus "_token", "_cookie", "_user_json",
	 * "_password" and "_secretkey".
	 */
	static SharedPreferencesHelper preferencesHelper;
	/**
	 * Current user, or null when signed out or when stored JSON failed to parse. Each successful
	 * login or connect replaces it, and logout sets it to null.
	 */
	public static EzDrupalUser MyInfo;
	public static String EndPoint;
	/**
	 * Context from the latest constructor or init call. It is used to read resources, get the MAC
	 * address and reach the Application.
	 */
	static Context mContext;
	
	/**
	 * Copied from EZGlobalProperties.appid by init and prefixed to every preference key, so each
	 * app id keeps its own stored session.
	 */
	public static String appid;
	
	/**
	 * Created once by the first init call. Its constructor also sets mContext.
	 */
	private static EzAuthHelper instance;
	
	/**
	 * Writes the shared static context, so any new instance changes mContext for all static
	 * methods.
	 */
	public EzAuthHelper(Context aContext) {
		mContext = aContext;
	}
	
	/**
	 * Builds the JSON login body and sends it through mAuthApi.newLogin with the given token and
	 * cookie. session_data is a nested object built from the entries of the R.array.session_data
	 * resource. invitecode is added only when non-null. If put throws, the exception is printed
	 * and the body is sent with whatever fields were already set.
	 */
	private static void OkHttpLogin(String aToken, String aCookie, String aAppid, String aMobile, String aUpwd, String aInviteCode, String macAddr, String forceLogin, final Callback<String> aCallback) {

		Map<String, String> parseStringArray = EzParseJson2Map.parseStringArray(mContext,R.array.session_data);
		JSONObject jb = new JSONObject(parseStringArray);

		JSONObject params = new JSONObject();
		try {
			params.put("appid", aAppid);
			params.put("mobile", aMobile);
			params.put("smscode", aUpwd);
			if (aInviteCode != null)
				params.put("invitecode", aInviteCode);
			params.put("macaddr", macAddr);
			params.put("forceflag", forceLogin);
			params.put("session_data", jb);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The body goes out as raw JSON bytes. String.getBytes uses the platform default charset,
		// which on Android is UTF-8 and matches the declared type.
		TypedByteArray tba = new TypedByteArray(
				"application/json;charset=UTF-8", params.toString().getBytes());

		mAuthApi.newLogin(aToken, aCookie, tba, aCallback);
	}
	
	/**
	 * Uses the in-memory EZGlobalProperties token and cookie, which login or init set, rather than
	 * reading preferences as getToken and getCookie do.
	 */
	public static void alterPass(String aUid,String aNewPassword, String aOpassword,Callback<String> aCallback){
		mAuthApi.alterPass(EZGlobalProperties.token, EZGlobalProperties.cookie,aUid, aNewPassword, aOpassword, aCallback);
	}
	
	/**
	 * Sends the verify code, and inviteCode as given, with the in-memory session values.
	 */
	public static void check2Code(String mobile, String verifycode,String inviteCode,Callback<String> aCallback){
		mAuthApi.verify2Code(EZGlobalProperties.token, EZGlobalProperties.cookie, mobile, verifycode, inviteCode, aCallback);
		
	}
	
	public static void checkMobile(String mobile, Callback<String> aCallback)
	{
		mAuthApi.registerFlag(EZGlobalProperties.token, EZGlobalProperties.cookie,mobile, aCallback);
	}
	
	public static void checkVCode(String mobile, String smscode, Callback<String> aCallback)
	{
		mAuthApi.verifySmsCode(EZGlobalProperties.token, EZGlobalProperties.cookie,mobile, smscode, aCallback);
	}
	
	/**
	 * Reads the token and cookie from preferences on each call. Either is passed as null when
	 * nothing is stored.
	 */
	public static void deFriend(String aToUid, Callback<String> aCallback)
	{
		mAuthApi.deFriend(getToken(), getCookie(),aToUid, aCallback);
	}
	
	public static void friend(String aToUid, Callback<String> aCallback)
	{
		mAuthApi.friend(getToken(), getCookie(),aToUid, aCallback);
	}
	
	/**
	 * Returns null when no user is loaded; the other MyInfo getters below follow the same rule.
	 */
	public static String getAccout() {
		return MyInfo != null ? MyInfo.getPhoneNum() : null;
	}
	
	public static Map<String, String> getActors() {
		return MyInfo != null ? MyInfo.getActors() : null;
	}

	/**
	 * Requires a loaded user, because MyInfo is read without a null check. Returns "" when the
	 * user has no head image.
	 */
	public static String getAvater() {
		String aAvaterUrl = "";
		EZDrupalAttachment aAttach;
		aAttach = MyInfo.getHeadImage();
		if (aAttach != null) {
			// A url containing "userapi" keeps only its last path segment behind IMAGE_URL. For
			// example, ".../userapi/file/abc.jpg" becomes IMAGE_URL + "abc.jpg". The attachment is
			// changed in place, so later calls read the new url.
			if (aAttach.getUrl().contains("userapi")) {
				String temp = aAttach.getUrl().substring(aAttach.getUrl().lastIndexOf("/") + 1);
				aAttach.setUrl(EZGlobalProperties.IMAGE_URL + temp);
			}
			aAvaterUrl = aAttach.getUrl();
		}
		return aAvaterUrl;
	}
	
	/**
	 * An empty stored value is mapped to null, so callers need only a null check. getToken and
	 * getPassword do the same.
	 */
	public static String getCookie() {
		String aCookie = preferencesHelper.getValue(appid + "_cookie");
		if (aCookie == null || aCookie.equals("")) {
			aCookie = null;
		}
		return aCookie;
	}
	
	public static void getDeFriendList(Callback<String> aCallback)
	{
		// This request sends only the cookie, with no token.
		mAuthApi.deFriendList(getCookie(), aCallback);
	}
	
	public static void getDestop(Callback<String> aCallback)
	{
		// Reads the desktop entry under the fixed key "desktop". putDestop writes the same key.
		mAuthApi.getDesktop(getToken(), getCookie(),"desktop", aCallback);
	}

	public static EzDrupalUser getEZDrupalUser() {
		return MyInfo != null ? MyInfo : null;
	}
	
	public static String getIcon() {
		return null;
	}
	
	public static String getName() {

		return MyInfo != null ? MyInfo.getUserName() : null;
	}
	
	public static String getNickName() {
		return MyInfo != null ? MyInfo.getNickName() : null;
	}
	
	/**
	 * The stored form of the password last used to sign in or set: its passwordDigest, or null.
	 */
	public static String getPassword() {
		String aPassword = preferencesHelper.getValue(appid + "_password");
		if (aPassword == null || aPassword.equals("")) {
			aPassword = null;
		}
		return aPassword;
	}
	
	/**
	 * A password as it is kept on the device: PBKDF2 (HMAC-SHA1, 10000 rounds, salted with the app
	 * id) in hex, never the password itself.
	 */
	public static String passwordDigest(String password) {
		try {
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
					new PBEKeySpec(password.toCharArray(), (appid + "_password").getBytes(), 10000, 160)).getEncoded();
			// Signum 1 reads the hash as a positive number. toString(16) drops leading zeros, so a
			// hash starting 0x0a prints as "a…" and the digest can be shorter than 40 characters.
			// Compare digests only with other output of this method.
			return new BigInteger(1, hash).toString(16);
		} catch (GeneralSecurityException e) {
			// Wraps the checked exception, which arises when the PBKDF2 algorithm or key spec is
			// unavailable.
			throw new IllegalStateException(e);
		}
	}

	public static void getPersonalData(String id, Callback<String> aCallback)
	{
		// Uses the in-memory session values, like alterPass.
		mAuthApi.getPersonalData(EZGlobalProperties.token, EZGlobalProperties.cookie,id, aCallback);
	}
	
	public static void getPicInfo(String fid, String fileContents, Callback<String> aCallback)
	{
		mAuthApi.getFidPic(getCookie(), fid, fileContents, aCallback);
	}
	public static void getPids(String price, String count, Callback<String> aCallback)
	{
		// With no loaded user, no request is made and aCallback is never called.
		if(MyInfo!=null)
			MyInfo.getPids(price, count, aCallback);
	}
	/**
	 * Unlike getToken and getCookie, an empty stored value is returned as is, not mapped to null.
	 */
	public static String getSecretKey() {
		return preferencesHelper.getValue(appid + "_secretkey");
	}
	
	public static String getToken() {
		String aToken = preferencesHelper.getValue(appid + "_token");
		if (aToken == null || aToken.equals("")) {
			aToken = null;
		}
		return aToken;
	}
	public static String getUid() {
		return MyInfo != null ? MyInfo.getUid() : null;
	}
	
	/**
	 * getVCode, getVCodeByRegister and getVCodeNull differ only in the integer flag (0 or 1) and
	 * in whether the stored token and cookie go along.
	 */
	public static void getVCode(String aMobile, Callback<String> aCallback) {
		mAuthApi.sendSmsCode(getToken(), getCookie(), aMobile, 0, aCallback);
	}
	
	public static void getVCodeByRegister(String aMobile, Callback<String> aCallback) {
		mAuthApi.sendSmsCode(getToken(), getCookie(), aMobile, 1, aCallback);
	}

	public static void getVCodeNull(String aMobile, Callback<String> aCallback) {
		mAuthApi.sendSmsCode(null, null, aMobile, 0, aCallback);
	}
	
	public static void getVersionUpdating(Callback<String> aCallback)
	{
		mAuthApi.versionUpdating(aCallback);
	}

	/**
	 * Each call replaces EndPoint, the context, appid and the API proxy. MyInfo is restored from
	 * preferences only when it is still null, so a user already in memory is kept.
	 */
	public static void init(Context aContext, String aEndPoint) {
		if (instance == null) {
			instance = new EzAuthHelper(aContext);
		}
		EndPoint = aEndPoint;
		mContext = aContext;
		
		// EZGlobalProperties.appid must be set before init, because the preference keys read below
		// are built from it.
		appid = EZGlobalProperties.appid;
		
		mAuthApi = RestApiCreater.createRestApi(EndPoint, AuthApi.class);
		// Starts the bind module against the same endpoint.
		com.ez08.module.bind.BindHelper.init(aContext, EndPoint);
		preferencesHelper = SharedPreferencesHelper.getInstance(aContext);
		// The stored token and cookie are copied into EZGlobalProperties only when the user JSON
		// parses. Malformed JSON leaves MyInfo and the in-memory session values unchanged.
		if (MyInfo == null) {
			String aUserJson = preferencesHelper.getValue(appid + "_user_json");
			if(aUserJson != null && !aUserJson.equals("")) {
				try {
					JSONObject aUserObj = new JSONObject(aUserJson);
					MyInfo = new EzDrupalUser(aUserObj);
					EZGlobalProperties.token = getToken();
					EZGlobalProperties.cookie = getCookie();
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * True when no user is loaded, or when the user has an empty phone number and neither
	 * third-party binding. It calls equals on getPhoneNum's result.
	 */
	public static boolean isAnonymousAccount()
	{
		return getEZDrupalUser()==null || (getEZDrupalUser().getPhoneNum().equals("") && getEZDrupalUser().getWeChat()==null && getEZDrupalUser().getWeibo()==null);
	}
	/**
	 * Requires a loaded user, since getEZDrupalUser's result is read without a null check.
	 */
	public static boolean isPhoneUser()
	{
		return !getEZDrupalUser().getPhoneNum().equals("");
	}
	
	/**
	 * Username and password login. On success it stores the user JSON, the digest of aUpwd (not
	 * the password), the secret key, the token and the mobile number, then the session cookie. It
	 * starts push and only then reports success.
	 */
	public static void login(final String aUsername, final String aUpwd, final Callback<String> aCallback) {
		mAuthApi.login(aUsername, aUpwd, 
			new Callback<String>(){
				public void success(String aResult,Response aResponse) {
					if(aResult != null) {
						// The steps run in order inside one try. A missing key throws, which skips
						// the later stores but keeps the earlier ones. The cookie step below still
						// runs even when aResult is null.
						try {
							JSONObject jobj = new JSONObject(aResult);
							JSONObject aUserObj = jobj.getJSONObject("user");
							MyInfo = new EzDrupalUser(aUserObj);
							preferencesHelper.setValue(appid + "_user_json", aUserObj.toString());
							preferencesHelper.setValue(appid + "_password", passwordDigest(aUpwd));
							preferencesHelper.setValue(appid + "_secretkey", aUserObj.getString("secretkey"));
							String token = jobj.getString("token");
							// The value is discarded, but the call still throws when "sessid" is
							// absent, which skips the token and mobile steps after it.
							jobj.getString("sessid");
							String sessionName = jobj.getString("session_name");
							System.out.println("session_name: " + sessionName);
							EZGlobalProperties.token = token;
							preferencesHelper.setValue(appid + "_token", EZGlobalProperties.token);
							// Reads the mobile from the nested shape
							// {"field_mobile":{"und":[{"value":…}]}}, taking the first entry.
							JSONObject Jb = aUserObj.getJSONObject("field_mobile");
							EZGlobalProperties.mobile = Jb.getJSONArray("und").getJSONObject(0).getString("value");
						} catch(JSONException e) {
							e.printStackTrace();
						}
					}
					// Keeps only the name=value part before the first ";". For example,
					// "SESSx=abc; path=/; HttpOnly" becomes "SESSx=abc". With several Set-Cookie
					// headers the last one wins, and with none the cookie becomes null and null is
					// passed to setValue.
					String set_cookie = null;
					for (int i=0; i<aResponse.getHeaders().size(); i++){
						if (aResponse.getHeaders().get(i).getName().equals("Set-Cookie")) {
							set_cookie = aResponse.getHeaders().get(i).getValue().split(";")[0];
							Log.e("sess-cookie", "session cookie received");
						}
					}
					
					EZGlobalProperties.cookie = set_cookie;
					preferencesHelper.setValue(appid + "_cookie", EZGlobalProperties.cookie);
					
					// Opens push with the socket address and port from string resources, the new
					// user's uid and appid. parseInt throws if the port resource is not a number,
					// and getUid is null if parsing MyInfo failed.
					EzPushHelper.init(mContext.getResources().getString(R.string.socket_ip), Integer.parseInt(mContext.getResources().getString(R.string.socket_port)), getUid(), appid, 1, ((Application)mContext.getApplicationContext()));
					// The caller is notified only after the token, cookie and user are stored, so
					// it can read them back at once.
					aCallback.success(aResult,aResponse);
				}
				public void failure(RetrofitError aError) {
					aCallback.failure(aError);
				}
			}
		);
	}

	/**
	 * Wraps aCallback so that a null callback is allowed.
	 */
	public static void logout(final Callback<String> aCallback) {
		Callback<String> logoutCallback = new Callback<String>() {
			public void success(String aResult, Response aResponse) {
				if (aCallback != null) aCallback.success(aResult, aResponse);
			}
			public void failure(RetrofitError aError) {
				if (aCallback != null) aCallback.failure(aError);
			}
		};
		// Must come before the clearing below, because getToken, getCookie and getUid read the
		// stored session. Local state is cleared right after the request is sent, without waiting
		// for it, so the app signs out locally even if the server call fails.
		mAuthApi.logout(getToken(), getCookie(), getUid(), logoutCallback);
		EZGlobalProperties.user = null;
		EZGlobalProperties.token = null;
		EZGlobalProperties.cookie = null;

		preferencesHelper.remove(appid + "_token");
		preferencesHelper.remove(appid + "_cookie");
		preferencesHelper.remove(appid + "_user_json");
		preferencesHelper.remove(appid + "_password");
		preferencesHelper.remove(appid + "_secretkey");
		MyInfo=null;
		// Also empties the EzCacheHelper cache and closes the push connection.
		EzCacheHelper.getInstance(mContext).clearAll();
		EzPushHelper.disconnect();
	}
	
	public static void modifyPass(String aCode, String aNew,String aType, Callback<String> aCallback)
	{
		mAuthApi.modifyPass(getToken(), getCookie(), aCode, aNew, aType, aCallback);
	}
	/**
	 * 新用户登录
	 * @param aCookie
	 * @param aMobile
	 * @param aUpwd
	 * @param aCallback
	 */
	public static void newLogin(String aCookie, String aMobile, String aUpwd, final Callback<String> aCallback) {
		// aUpwd is sent as the "smscode" field. Unlike login, no password digest is stored, and
		// SocketAddrManager opens the socket instead of EzPushHelper.
		String macAddr = DeviceUtils.getMacAddr((Application) mContext.getApplicationContext());
		
		String cookie = "";
		// A non-empty aCookie takes priority; otherwise the stored cookie is used, which may be
		// null.
		if (aCookie!=null && !aCookie.equals("")) {
			cookie = aCookie;
		} else {
			cookie = getCookie();
		}
		// With EZGlobalProperties.mustLogin true, forceflag is "1", otherwise "0".
		String forceLogin = EZGlobalProperties.mustLogin ? "1" : "0";
		OkHttpLogin(getToken(), cookie, appid, aMobile, aUpwd, null, macAddr, forceLogin,
				new Callback<String>(){
			public void success(String aResult,Response aResponse) {
				if(aResult != null) {
					try {
						JSONObject jobj = new JSONObject(aResult);
						JSONObject aUserObj = jobj.getJSONObject("user");
						MyInfo = new EzDrupalUser(aUserObj);
						preferencesHelper.setValue(appid + "_user_json", aUserObj.toString());
						String token = jobj.getString("token");
						jobj.getString("sessid");
						String sessionName = jobj.getString("session_name");
						System.out.println("session_name: " + sessionName);
						EZGlobalProperties.token = token;
						preferencesHelper.setValue(appid + "_token", EZGlobalProperties.token);
						preferencesHelper.setValue(appid + "_secretkey", aUserObj.getString("secretkey"));
						JSONObject Jb = aUserObj.getJSONObject("field_mobile");
						EZGlobalProperties.mobile = Jb.getJSONArray("und").getJSONObject(0).getString("value");
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
				// Same cookie rule as login: the last Set-Cookie name=value is kept, and null is
				// stored when the header is absent.
				String set_cookie = null;
				for (int i=0; i<aResponse.getHeaders().size(); i++){
					if (aResponse.getHeaders().get(i).getName().equals("Set-Cookie")) {
						set_cookie = aResponse.getHeaders().get(i).getValue().split(";")[0];
						Log.e("sess-cookie", "session cookie received");
					}
				}
				
				EZGlobalProperties.cookie = set_cookie;
				preferencesHelper.setValue(appid + "_cookie", EZGlobalProperties.cookie);
				
				SocketAddrManager.getInstance(mContext).openSocket();
				aCallback.success(aResult,aResponse);
			}
			public void failure(RetrofitError aError) {
				aCallback.failure(aError);
			}
		});
	}
	
	/**
	 * 新用户登录
	 * @param aCookie
	 * @param aMobile
	 * @param aUpwd
	 * @param aInviteCode 推荐码
	 * @param aCallback
	 */
	public static void newLogin1(String aCookie, String aMobile, String aUpwd,String aInviteCode,
								final Callback<String> aCallback) {

		// Same flow as newLogin, except that aInviteCode is also sent; a null invite code is left
		// out of the body.
		String macAddr = DeviceUtils.getMacAddr((Application) mContext.getApplicationContext());
		
		String cookie = "";
		if (aCookie!=null && !aCookie.equals("")) {
			cookie = aCookie;
		} else {
			cookie = getCookie();
		}
		String forceLogin = EZGlobalProperties.mustLogin ? "1" : "0";
		OkHttpLogin(getToken(), cookie, appid, aMobile, aUpwd, aInviteCode, macAddr, forceLogin,
				new Callback<String>(){
			public void success(String aResult,Response aResponse) {
				if(aResult != null) {
					try {
						JSONObject jobj = new JSONObject(aResult);
						JSONObject aUserObj = jobj.getJSONObject("user");
						MyInfo = new EzDrupalUser(aUserObj);
						preferencesHelper.setValue(appid + "_user_json", aUserObj.toString());
						String token = jobj.getString("token");
						jobj.getString("sessid");
						String sessionName = jobj.getString("session_name");
						System.out.println("session_name: " + sessionName);
						EZGlobalProperties.token = token;
						preferencesHelper.setValue(appid + "_token", EZGlobalProperties.token);
						preferencesHelper.setValue(appid + "_secretkey", aUserObj.getString("secretkey"));
						JSONObject Jb = aUserObj.getJSONObject("field_mobile");
						EZGlobalProperties.mobile = Jb.getJSONArray("und").getJSONObject(0).getString("value");
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
				String set_cookie = null;
				for (int i=0; i<aResponse.getHeaders().size(); i++){
					if (aResponse.getHeaders().get(i).getName().equals("Set-Cookie")) {
						set_cookie = aResponse.getHeaders().get(i).getValue().split(";")[0];
						Log.e("sess-cookie", "session cookie received");
					}
				}
				
				EZGlobalProperties.cookie = set_cookie;
				preferencesHelper.setValue(appid + "_cookie", EZGlobalProperties.cookie);
				
				SocketAddrManager.getInstance(mContext).openSocket();
				aCallback.success(aResult,aResponse);
			}
			public void failure(RetrofitError aError) {
				aCallback.failure(aError);
			}
		});
	}
	
	public static void putDestop(String aDesktop,Callback<String> aCallback)
	{
		mAuthApi.putDesktop(getToken(), getCookie(),"desktop", aDesktop, aCallback);
	}
	
	/**
	 * On success the register response is dropped, and the flow chains into newLogin with an empty
	 * cookie, so the stored cookie is used. aPwd is passed as newLogin's aUpwd, and aCallback
	 * receives the login result. A register failure goes straight to aCallback.
	 */
	public static void regist(final String aMobile, final String aPwd, String aSmsCode, String aNickname, String aInviteCode, final Callback aCallback) {
		Callback<String> registCallback = new Callback<String>(){
			public void success(String aResult,Response aResponse) {
				newLogin("", aMobile, aPwd, aCallback);
			}
			public void failure(RetrofitError aError) {
				aCallback.failure(aError);
			}
		};
		// Registration uses the in-memory session values, not the stored ones.
		mAuthApi.register(EZGlobalProperties.token, EZGlobalProperties.cookie, aMobile, aPwd, aSmsCode, aNickname, aInviteCode, registCallback);
	}
	
	public static void reset(String mobile, String newPassword ,String smscode,Callback<String> aCallback)
	{
		mAuthApi.reset(EZGlobalProperties.token, EZGlobalProperties.cookie,mobile, newPassword, smscode, aCallback);
	}
	
	/**
	 * Takes an OkHttp response; its body can be read only once, so it must not be consumed before
	 * this call. It stores the user and token but not the secret key or mobile. An IOException
	 * leaves result null, so only the cookie step runs.
	 */
	public static void savePersonalData(com.squareup.okhttp.Response aResponse)
	{
		String result=null;
		try {
			result = aResponse.body().string();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if(result != null) {
			try {
				JSONObject jobj = new JSONObject(result);
				JSONObject aUserObj = jobj.getJSONObject("user");
				MyInfo = new EzDrupalUser(aUserObj);
				preferencesHelper.setValue(appid + "_user_json", aUserObj.toString());
				EZGlobalProperties.token = jobj.getString("token");
				preferencesHelper.setValue(appid + "_token", EZGlobalProperties.token);
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		String set_cookie = aResponse.header("Set-Cookie");
		// Falls back to the stored cookie when no Set-Cookie header is present, unlike the login
		// paths, which store null in that case.
		set_cookie = set_cookie != null ? set_cookie.split(";")[0] : getCookie();
		
		EZGlobalProperties.cookie = set_cookie;
		preferencesHelper.setValue(appid + "_cookie", EZGlobalProperties.cookie);
	}
	
	/**
	 * Reconnects with the stored token, stored cookie and MAC address, then refreshes the user,
	 * token and secret key. A null aCallback is allowed.
	 */
	public static void startContect(final Callback<String> aCallback) {
		
		String macAddr = DeviceUtils.getMacAddr((Application) mContext.getApplicationContext());
		System.out.println(macAddr);
		
		mAuthApi.startConnect(getToken(), getCookie(), macAddr, appid, new Callback<String>(){
			public void success(String aResult,Response aResponse) {
				if(aResult != null) {
					try {
						JSONObject jobj = new JSONObject(aResult);
						JSONObject aUserObj = jobj.getJSONObject("user");
						MyInfo = new EzDrupalUser(aUserObj);
						preferencesHelper.setValue(appid + "_user_json", aUserObj.toString());
						EZGlobalProperties.token = jobj.getString("token");
						preferencesHelper.setValue(appid + "_token", EZGlobalProperties.token);
						preferencesHelper.setValue(appid + "_secretkey", aUserObj.getString("secretkey"));
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
				// Starts from the stored cookie, so a reply without Set-Cookie keeps the current
				// session cookie.
				String set_cookie = getCookie();
				for (int i=0; i<aResponse.getHeaders().size(); i++){
					if (aResponse.getHeaders().get(i).getName().equals("Set-Cookie")) {
						set_cookie = aResponse.getHeaders().get(i).getValue().split(";")[0];
						Log.e("set-cookie", "session cookie received");
					}
				}
				
				EZGlobalProperties.cookie = set_cookie;
				preferencesHelper.setValue(appid + "_cookie", EZGlobalProperties.cookie);
				
				SocketAddrManager.getInstance(mContext).openSocket();
				if(aCallback != null) aCallback.success(aResult,aResponse);
				
			}
			public void failure(RetrofitError aError) {
				if(aCallback != null)
					aCallback.failure(aError);
			}
		});
	}
	
	/**
	 * Reloads MyInfo from the stored JSON without touching the token or cookie. It leaves MyInfo
	 * unchanged when nothing is stored or the JSON does not parse.
	 */
	public static void updateMyInfo() {
		String aUserJson = preferencesHelper.getValue(appid + "_user_json");
		if(aUserJson != null && !aUserJson.equals("")) {
			try {
				JSONObject aUserObj = new JSONObject(aUserJson);
				MyInfo = new EzDrupalUser(aUserObj);
				Log.e("My",MyInfo.getUid());
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void updateNickName(String uid, String nickiname, Callback<String> aCallback)
	{
		mAuthApi.updateNickName(getToken(), getCookie(),uid, nickiname, aCallback);
	}
	
	public static void updatePic(String uid,String aImgBase64,Callback<String> aCallback)
	{
		mAuthApi.alterPic(getToken(), getCookie(),uid, aImgBase64, aCallback);
	}
	
	/**
	 * Third-party sign-in: the profile fields from wxmodel, appid, the MAC address and
	 * session_data go to weRegisterBinding with no token or cookie. A successful reply is handled
	 * as in newLogin.
	 */
	public static void weChatLogin(WeChatModel wxmodel, final Callback<String> aCallback) {
		String macAddr = DeviceUtils.getMacAddr((Application) mContext.getApplicationContext());

		Map<String, String> parseStringArray = EzParseJson2Map.parseStringArray(mContext,R.array.session_data);
		JSONObject jb = new JSONObject(parseStringArray);
		
		JSONObject params = new JSONObject();
		try {
			params.put("unionid", wxmodel.getUnionid());
			params.put("nickname", wxmodel.getNickname());
			params.put("sex", wxmodel.getSex());
			params.put("province", wxmodel.getProvince());
			params.put("city", wxmodel.getCity());
			params.put("country", wxmodel.getCountry());
			params.put("headimgurl", wxmodel.getHeadimgurl());
			params.put("appid", appid);
			params.put("macaddr", macAddr);
			params.put("session_data", jb);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TypedByteArray tba = new TypedByteArray(
				"application/json;charset=UTF-8", params.toString().getBytes());

		mAuthApi.weRegisterBinding(tba, new Callback<String>(){
			public void success(String aResult,Response aResponse) {
				if(aResult != null) {
					try {
						JSONObject jobj = new JSONObject(aResult);
						JSONObject aUserObj = jobj.getJSONObject("user");
						MyInfo = new EzDrupalUser(aUserObj);
						preferencesHelper.setValue(appid + "_user_json", aUserObj.toString());
						String token = jobj.getString("token");
						jobj.getString("sessid");
						String sessionName = jobj.getString("session_name");
						System.out.println("session_name: " + sessionName);
						EZGlobalProperties.token = token;
						preferencesHelper.setValue(appid + "_token", EZGlobalProperties.token);
						preferencesHelper.setValue(appid + "_secretkey", aUserObj.getString("secretkey"));
						JSONObject Jb = aUserObj.getJSONObject("field_mobile");
						EZGlobalProperties.mobile = Jb.getJSONArray("und").getJSONObject(0).getString("value");
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
				String set_cookie = null;
				for (int i=0; i<aResponse.getHeaders().size(); i++){
					if (aResponse.getHeaders().get(i).getName().equals("Set-Cookie")) {
						set_cookie = aResponse.getHeaders().get(i).getValue().split(";")[0];
						Log.e("sess-cookie", "session cookie received");
					}
				}
				
				EZGlobalProperties.cookie = set_cookie;
				preferencesHelper.setValue(appid + "_cookie", EZGlobalProperties.cookie);
				
				SocketAddrManager.getInstance(mContext).openSocket();
				aCallback.success(aResult,aResponse);
			}
			public void failure(RetrofitError aError) {
				aCallback.failure(aError);
			}
		});
	}

	/**
	 * Same flow as weChatLogin. wbmodel's id, gender and avatar_hd are sent under "weiboid", "sex"
	 * and "headimgurl", and no location fields are sent.
	 */
	public static void weiboLogin(WeiboModel wbmodel, final Callback<String> aCallback) {
		String macAddr = DeviceUtils.getMacAddr((Application) mContext.getApplicationContext());

		Map<String, String> parseStringArray = EzParseJson2Map.parseStringArray(mContext,R.array.session_data);
		JSONObject jb = new JSONObject(parseStringArray);
		
		JSONObject params = new JSONObject();
		try {
			params.put("weiboid", wbmodel.getId());
			params.put("nickname", wbmodel.getNickname());
			params.put("sex", wbmodel.getGender());
			params.put("headimgurl", wbmodel.getAvatar_hd());
			params.put("appid", appid);
			params.put("macaddr", macAddr);
			params.put("session_data", jb);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TypedByteArray tba = new TypedByteArray(
				"application/json;charset=UTF-8", params.toString().getBytes());

		mAuthApi.weiboRegisterBinding(tba, new Callback<String>(){
			public void success(String aResult,Response aResponse) {
				if(aResult != null) {
					try {
						JSONObject jobj = new JSONObject(aResult);
						JSONObject aUserObj = jobj.getJSONObject("user");
						MyInfo = new EzDrupalUser(aUserObj);
						preferencesHelper.setValue(appid + "_user_json", aUserObj.toString());
						String token = jobj.getString("token");
						jobj.getString("sessid");
						String sessionName = jobj.getString("session_name");
						System.out.println("session_name: " + sessionName);
						EZGlobalProperties.token = token;
						preferencesHelper.setValue(appid + "_token", EZGlobalProperties.token);
						preferencesHelper.setValue(appid + "_secretkey", aUserObj.getString("secretkey"));
						JSONObject Jb = aUserObj.getJSONObject("field_mobile");
						EZGlobalProperties.mobile = Jb.getJSONArray("und").getJSONObject(0).getString("value");
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
				String set_cookie = null;
				for (int i=0; i<aResponse.getHeaders().size(); i++){
					if (aResponse.getHeaders().get(i).getName().equals("Set-Cookie")) {
						set_cookie = aResponse.getHeaders().get(i).getValue().split(";")[0];
						Log.e("sess-cookie", "session cookie received");
					}
				}
				
				EZGlobalProperties.cookie = set_cookie;
				preferencesHelper.setValue(appid + "_cookie", EZGlobalProperties.cookie);
				
				SocketAddrManager.getInstance(mContext).openSocket();
				aCallback.success(aResult,aResponse);
			}
			public void failure(RetrofitError aError) {
				aCallback.failure(aError);
			}
		});
	}
}
