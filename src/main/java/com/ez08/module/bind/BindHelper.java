/*
 * Static gateway to the account-binding REST endpoints. init creates a BindApi proxy for a base
 * URL and keeps the context; each binding method then forwards its arguments to one BindApi call
 * with the caller's Retrofit callback. Calls for an already logged-in account also send the
 * current token and cookie from EzAuthHelper. init must run before any other call, since each one
 * dereferences mBindApi and weiboLogin also reads mContext.
 */
package com.ez08.module.bind;

import android.app.Application;
import android.content.Context;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzParseJson2Map;

import com.zs.app.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.mime.TypedByteArray;

public class BindHelper {
    /**
     * The instance returned by getInstance holds no state: all members are static, so using it is
     * the same as calling the class directly.
     */
    private static BindHelper module = new BindHelper();
    private static Context mContext;
    public static BindApi mBindApi;

    private BindHelper() {
    }

    public static BindHelper getInstance() {
        return module;
    }

    /**
     * Keeps the context for weiboLogin, which needs it for the MAC address and the resource array;
     * calling init again replaces both the context and the API proxy.
     */
    public static void init(Context context, String url) {
        mContext = context;
        mBindApi = RestApiCreater.createRestApi(url, BindApi.class);
    }

    public static void mobileBnding(String phone, String code, Callback<String> callback) {
        mBindApi.mobileBnding(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), phone, code, callback);
    }

    public static void unbinding(String who, Callback<String> callback) {
        mBindApi.unbinding(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), who, callback);
    }

    public static void weChatBinding(WeChatModel weChatModel, Callback<String> callback) {
        mBindApi.weChatBinding(
                EzAuthHelper.getToken(),
                EzAuthHelper.getCookie(),
                weChatModel.getUnionid(),
                weChatModel.getNickname(),
                weChatModel.getSex(),
                weChatModel.getProvince(),
                weChatModel.getCity(),
                weChatModel.getCountry(),
                weChatModel.getHeadimgurl(), callback);
    }

    /**
     * Sends no token or cookie, unlike the other binding calls: the WeChat profile travels
     * together with the phone, code and password in one request.
     */
    public static void weRegisterBinding(WeChatModel weChatModel, String phone, String code,
                                         String password, Callback<String> callback) {
        mBindApi.weRegisterBinding(
                weChatModel.getUnionid(),
                weChatModel.getNickname(),
                weChatModel.getSex(),
                weChatModel.getProvince(),
                weChatModel.getCity(),
                weChatModel.getCountry(),
                weChatModel.getHeadimgurl(),
                phone,
                code,
                password, callback);
    }

    public static void weiboBinding(WeiboModel wModel, Callback<String> callback){
        // The three empty strings fill the arguments between the gender and the HD avatar, for
        // which the Weibo model supplies nothing here.
        mBindApi.weibo_binding(EzAuthHelper.getToken(), EzAuthHelper.getCookie()
        , wModel.getId(), wModel.getNickname(), wModel.getGender(), ""
        ,"",""
        ,wModel.getAvatar_hd(),callback);
    }

    /**
     * Builds a JSON body by hand rather than sending form fields. It holds the Weibo profile, the
     * global appid, the device MAC address and a session_data object made from the session_data
     * string-array resource, then posts it as UTF-8 JSON bytes.
     */
    public static void weiboLogin(WeiboModel wModel, Callback<String> callback) {
        String appid = EZGlobalProperties.appid;
        String macaddr = DeviceUtils.getMacAddr((Application) mContext.getApplicationContext());
        Map<String, String> map = EzParseJson2Map.parseStringArray(mContext, R.array.session_data);
        JSONObject sessionData = new JSONObject(map);
        JSONObject body = new JSONObject();
        try {
            body.put("weiboid", wModel.getId());
            body.put("nickname", wModel.getNickname());
            body.put("sex", wModel.getGender());

            body.put("headimgurl", wModel.getAvatar_hd());
            body.put("appid", appid);
            body.put("macaddr", macaddr);
            body.put("session_data", sessionData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TypedByteArray typedByte = new TypedByteArray("application/json;charset=UTF-8", body.toString().getBytes());
        mBindApi.weiboRegisterBinding(typedByte, callback);

    }

}
