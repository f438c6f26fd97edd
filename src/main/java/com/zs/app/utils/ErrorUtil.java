package com.zs.app.utils;

import android.content.Context;
import android.widget.Toast;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Tells the user why a request failed: no connection, or the server's status and reason.
 */
public class ErrorUtil {

    public static void init(Context context, RetrofitError error) {
        if (context == null) {
            return;
        }
        String msg;
        if (error == null) {
            msg = "请求失败，请稍后重试";
        } else if (error.getKind() == RetrofitError.Kind.NETWORK) {
            msg = "网络连接失败，请检查网络";
        } else {
            Response response = error.getResponse();
            if (response == null) {
                msg = "请求失败，请稍后重试";
            } else if (response.getStatus() == 401 || response.getStatus() == 403) {
                msg = "登录已失效，请重新登录";
            } else if (response.getStatus() >= 500) {
                msg = "服务器异常（" + response.getStatus() + "），请稍后重试";
            } else {
                msg = "请求失败（" + response.getStatus() + " " + response.getReason() + "）";
            }
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
