/*
 * Asks the server for its version config and, when the local app is older, shows an update dialog
 * whose update button starts UpdataService with the download URL. checkVersion sends an
 * asynchronous request; its success callback parses the reply, stores the download URL on the
 * instance and then picks a forced or an optional prompt. startUpdata reads that stored URL, so it
 * only has a URL to send after a callback has set it. Request failures are handed to ErrorUtil.
 */
package com.zs.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.service.UpdataService;
import com.ez08.tools.UtilTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 检查更新
 *
 */
public class CheckVersionUpdate {

    /**
     * Used for dialogs, toasts and starting the service; the forced-update buttons cast it to
     * Activity, so it must be one on that path.
     */
    private Context mContext;
    /**
     * Null until a successful check finds a download URL; startUpdata sends whatever the latest
     * check stored.
     */
    String apkUrl;

    public CheckVersionUpdate(Context context) {
        mContext = context;
    }

    /**
     * show_toast only decides whether an up-to-date result is reported; initVer is passed through
     * to the server request.
     */
    public void checkVersion(final boolean show_toast, String initVer) {
        // Created before the request so the callback can fill in the message and buttons that suit
        // the result.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");

        ApiUtil.userApi.getUpdateVersion(initVer, EzAuthHelper.getToken(),
                EzAuthHelper.getCookie(), new Callback<String>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        ErrorUtil.init(mContext,retrofitError);
                    }

                    @Override
                    public void success(String s, Response response) {
                        try {
                            // The server version is read from field_initconfig_ver.und[0].value.
                            JSONObject jo = new JSONObject(s);
                            //后台最新版本号
                            String ver = (String) ((JSONObject) ((JSONArray) ((JSONObject) jo
                                    .get("field_initconfig_ver")).get("und")).get(0))
                                    .get("value");
                            //当前本地版本号
                            String localver = UtilTools.getVersion(mContext);
                            // Nothing else happens unless the download URL field is a JSON object:
                            // no dialog and no toast, even when show_toast is true.
                            if (jo.get("field_initconfig_download_url") instanceof JSONObject) {
                                // This local shadows the field, so it is copied into the field
                                // below for startUpdata to use.
                                String apkUrl = ((JSONObject) ((JSONObject) jo
                                        .get("field_initconfig_download_url"))
                                        .getJSONArray("und").get(0)).getString("value");
                                // The minimum supported version, read like the others from
                                // und[0].value.
                                String least = ((JSONObject) ((JSONObject) jo
                                        .get("field_initconfig_ver_least"))
                                        .getJSONArray("und").get(0)).getString("value");
                                Log.e("least", least);
                                CheckVersionUpdate.this.apkUrl = apkUrl;
                                //与本地版本号作比较，如果后台版本高，进入更新提示方法；否则如果是手动点击的检查，提示版本已是最新版本
                                if (UtilTools.VersionComparison(ver, localver) == 1) {
                                    try {
                                        // When even the minimum version is newer than the local
                                        // one, the update is forced; any other result gives an
                                        // optional prompt.
                                        if (UtilTools.VersionComparison(least, localver) == 1) {
                                            builder.setMessage("新版本可以更新，否则无法使用");
                                            // Not cancelable, so back or an outside touch cannot
                                            // dismiss it; both buttons end the Activity.
                                            builder.setCancelable(false);
                                            builder.setNegativeButton("取消",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            ((Activity) mContext).finish();

                                                        }
                                                    });
                                            builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The service is started before the Activity
                                                    // finishes, so the download goes ahead while the
                                                    // screen closes.
                                                    startUpdata();
                                                    ((Activity) mContext).finish();
                                                }
                                            });
                                            builder.show();
                                        } else {
                                            // Optional prompt: cancel only closes the dialog and
                                            // the app keeps running.
                                            builder.setMessage("有新版本可以更新");
                                            builder.setNegativeButton("取消",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();

                                                        }
                                                    });
                                            builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    startUpdata();
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.show();
                                        }
                                    } catch (Exception e) {
                                        // Errors while building or showing the dialog, such as the
                                        // Activity cast, are logged rather than thrown.
                                        Log.e("CheckVersionUpdate", "update dialog failed", e);
                                    }
                                } else if (show_toast)
                                    Toast.makeText(mContext, "当前版本是最新版", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Malformed or missing fields end the check here, with no dialog or
                            // toast.
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void startUpdata() {
        Intent intent = new Intent(mContext, UpdataService.class);
        // Carries the URL from the latest successful check under the "url" extra.
        intent.putExtra("url", apkUrl);
		/* 启动服务 */
        mContext.startService(intent);
    }

}
