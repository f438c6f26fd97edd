/*
 * Runs the launch screen: it asks a version endpoint first and either offers an update or goes on
 * to an optional splash ad before routing the user onward. When the installed version is current
 * and ads are enabled, getremote() refreshes the ad cache in the background for a later launch,
 * while getLocal() loads the cached json and splash.png from internal storage and sets isCached.
 * Any message sent to loginHandler runs showAd(), which either shows the ad and posts finishLoad
 * after INTERVAL_MILLIS or posts it at once. finishLoad, the skip button and the ad taps all end
 * in moveToMainView(); the taps first remove the pending finishLoad.
 */
package com.ez08.module.guidance;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.activity.ControllerHelper;
import com.ez08.activity.EZWebViewController;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.net.http.RestApiCreater;
import com.ez08.test.testController;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.versionupdate.APKVersionCodeUtils;
import com.ez08.versionupdate.UpdateManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import com.zs.app.R;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    public String TAG = this.getClass().getSimpleName();
    ImageView mAd;
    LinearLayout mAdLayout;
    TextView mCount;
    /**
     * Used both as the countdown length and as the delay before finishLoad; it is declared above
     * timer so the timer's initializer already reads 2000.
     */
    private int INTERVAL_MILLIS = 2000;
    SharedPreferencesHelper spfHelper;
    LinearLayout jump_over;
    LinearLayout jump_to_url;
    /**
     * Read once when the activity is constructed, so later changes to the global flag do not
     * affect this screen.
     */
    boolean isShow = EZGlobalProperties.showAd;
    /**
     * Set only by getLocal() on the current-version path; while it stays false, showAd() forwards
     * at once without showing the ad.
     */
    boolean isCached;
    TextView mTip;
    /**
     * The first ad entry parsed from the stored json; stays null until getLocal() parses it, and
     * both ad click handlers depend on it.
     */
    MapItem mapItem;
    String[] mPermissionList = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public UpdateManager mUpdateManager;

    private String field_version_andriod_url;
    private int field_version_andriod_code = 0;
    private int versionCode = 0;
    public String[] splitVersion;

    /**
     * Created on the main thread, so showAd() and finishLoad run on the UI thread; the message
     * code is ignored and any message triggers showAd().
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showAd();
        }
    };
    /**
     * Compared in milliseconds against the saved "show_interval" time: last shown at t, the ad is
     * eligible again only after t + 10000 ms.
     */
    private static final int SHOWAD_INTERVL_SECOND = 10;//再次显示广告前需相隔的时间

    /**
     * The label shows whole seconds left, truncated by integer division, so 1500 ms remaining
     * displays as "1s".
     */
    private CountDownTimer timer = new CountDownTimer(INTERVAL_MILLIS, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mCount.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Set explicitly because the last tick can arrive before zero is reached.
            mCount.setText("0s");
        }
    };


    private void JumptoMainActivity() {
        ControllerHelper.startActivity(this, new Intent(), "main_page");
    }

    /**
     * Produces the same path as new File(getFilesDir(), "splash.png") in getLocal(), so the
     * download and the cached read use one file.
     */
    private File buildFile(File mCacheDir, String ad) {
        StringBuilder path = new StringBuilder();
        path.append(mCacheDir.getPath());
        path.append(File.separator);
        path.append(ad);
        Log.e("fileName", path.toString());
        return new File(path.toString());
    }

    /**
     * When the network is reported unavailable, this schedules finishLoad after INTERVAL_MILLIS
     * and does nothing more.
     */
    private void checkLogin() {
        if (!NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)) {
            loginHandler.postDelayed(finishLoad, INTERVAL_MILLIS);
            Log.e(TAG, "login: 短登录失败，原因没有网");
        }
    }

    /**
     * The normal exit from the splash; the click handlers remove it from loginHandler so
     * moveToMainView() does not run a second time.
     */
    private Runnable finishLoad = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "finishLoad" + System.currentTimeMillis());
            moveToMainView();
        }
    };

    /**
     * Returns true only when the display gap has passed, stored json exists and parses, and
     * splash.png can be opened; any exception along the way yields false.
     */
    private boolean getLocal() {
        boolean isCached = false;
        long showInterval = SharedPreferencesHelper.getInstance(this).getLongValue("show_interval");
        if (System.currentTimeMillis() - showInterval > SHOWAD_INTERVL_SECOND * 1000L) {
            try {

                String json = SharedPreferencesHelper.getInstance(this).getValue("splash_json");
                if (json.equals("")) {
                    return false;
                }
                // Only the first array element is used; an empty array throws here and is caught
                // below, returning false.
                mapItem = EzParseJson2Map.paresJsonFromArray(json).get(0);
                if (mapItem != null) {
                    // Tapping the ad publishes it through EZGlobalProperties.ad and then routes on
                    // right away.
                    mAdLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EZGlobalProperties.ad = mapItem;
                            loginHandler.removeCallbacks(finishLoad);
                            moveToMainView();
                        }
                    });
                }
                File cacheFile = new File(getFilesDir(), "splash.png");
                FileInputStream fis = new FileInputStream(cacheFile.getPath());
                Bitmap bmp;
                // The stream is closed even if decoding throws.
                try {
                    bmp = BitmapFactory.decodeStream(fis);
                } finally {
                    fis.close();
                }
                mAd.setImageBitmap(bmp);
                // Set once the file opened; BitmapFactory.decodeStream returns null rather than
                // throwing on undecodable data, so isCached can be true with no image shown.
                isCached = true;
            } catch (Exception e) {
                isCached = false;
                e.printStackTrace();
            }
        }
        return isCached;
    }

    /**
     * Fetches the newest ad config and image for a later launch; the current launch shows whatever
     * getLocal() reads, since getLocal() runs right after this call starts the request.
     */
    private void getremote() {
        // Stays empty if the startads.xml asset is missing, fails to parse, or lacks ezDataUrl;
        // the request is still sent with the empty value.
        String ezdataUrl = "";
        //启动页url获取
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            SAXParser parser = factory.newSAXParser();
            EzPlistHandler handler = new EzPlistHandler();
            parser.parse(getAssets().open("startads.xml"), handler);
            final MapItem map = handler.getMapResult();

            if (map.getMap().get("ezDataUrl") != null) {
                ezdataUrl = map.getMap().get("ezDataUrl").toString();
            }
        } catch (IOException e) {
            ezdataUrl = "";
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            ezdataUrl = "";
        } catch (SAXException e) {
            e.printStackTrace();
            ezdataUrl = "";
        }

        RestApiCreater.createRestApi(getResources().getString(R.string.http_url), testController.class).getSplash(ezdataUrl, new retrofit.Callback<String>() {
            @Override
            public void success(final String json, Response response) {
                String oldJson = SharedPreferencesHelper.getInstance(SplashActivity.this).getValue("splash_json");
                // A missing old value or a trimmed difference counts as new; identical json skips
                // the download.
                if (oldJson == null || !oldJson.trim().equals(json.trim())) {
                    // Only the first entry's field_image_ad URL is downloaded.
                    final MapItem mapItem = EzParseJson2Map.paresJsonFromArray(json).get(0);
                    Log.e("fileUri", mapItem.getMap().get("field_image_ad").toString());
                    // saveFile() makes a blocking network call, so it runs on its own thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            Boolean success = saveFile(mapItem.getMap().get("field_image_ad").toString());

                            // The json is stored only when saveFile() succeeds, so getLocal()
                            // never sees new json before this download has finished.
                            if (success) {
                                SharedPreferencesHelper.getInstance(SplashActivity.this).setValue("splash_json", json);
                            }
                            Log.e("success", success + "");
                        }
                    }).start();
                }
            }

            // On failure the existing cache is left as it is.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Downloads fileUrl synchronously and overwrites splash.png; returns true only after every
     * byte has been written and flushed, and false on any IOException.
     */
    private boolean saveFile(String fileUrl) {
        byte[] buf = new byte[1024];
        File mCacheDir = getFilesDir();
        boolean isSuccess = false;
        InputStream is = null;
        FileOutputStream fos = null;
        OkHttpClient mClient = new OkHttpClient();
        // Read timeout 10 s and connect timeout 15 s; a timeout surfaces as an IOException and a
        // false result.
        mClient.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        mClient.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
        Request request = new Request.Builder().url(fileUrl).get().build();
        try {
            com.squareup.okhttp.Response response = mClient.newCall(request).execute();
            is = response.body().byteStream();
            // A non-2xx status goes to the catch block, so the caller does not store the new json.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response.code());
            }
            File ad = buildFile(mCacheDir, "splash.png");
            fos = new FileOutputStream(ad);
            int len;
            // read() returns -1 at end of stream, which ends the loop.
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            isSuccess = true;
            return isSuccess;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed on its own and close errors are ignored, so one failing close
            // does not skip the other.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return isSuccess;
    }


    /**
     * Starts the connection with a null callback, so no result is reported here.
     */
    private void startContect() {
        EzAuthHelper.startContect(null);
    }

    /**
     * Called from onCreate. Every outcome except "update available" sends a message to
     * loginHandler, which leads to showAd(); with an update the flow waits on the permission
     * result instead.
     */
    public void getVersionUpdating() {
        //安卓版本号更新
        EzAuthHelper.getVersionUpdating(new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                try {
                    JSONArray array = new JSONArray(s);
                    JSONObject object = array.optJSONObject(0);
                    // An empty array, or a first element that is not an object, skips the version
                    // check and goes straight on.
                    if (object == null) {
                        loginHandler.sendEmptyMessageDelayed(0, 0);
                        return;
                    }
                    String versionContent = object.optString("field_version_content");
                    if (versionContent != null) {
                        // The content is split on the literal pipe, e.g. "a|b" becomes ["a", "b"],
                        // and passed to UpdateManager.
                        splitVersion = versionContent.split("\\|");
                    }

                    field_version_andriod_url = object.optString("field_version_andriod_url");

                    field_version_andriod_code = object.optInt("field_version_andriod_code");
                    versionCode = APKVersionCodeUtils.getVersionCode(SplashActivity.this);

                    Log.i("+++++++++++++++", "success:前端===" + versionCode + "===后台===" + field_version_andriod_code);
                    // optInt gives 0 when the field is missing, and a 0 on either side skips the
                    // update prompt and goes straight to showAd().
                    if (field_version_andriod_code != 0 && versionCode != 0) {
                        //升级
                        if (versionCode < field_version_andriod_code) {
                            // requestEach emits one Permission per entry in mPermissionList; that
                            // list holds one permission, so accept() runs once.
                            RxPermissions rxPermission = new RxPermissions(SplashActivity.this);//创建对象
                            rxPermission.requestEach(mPermissionList).subscribe(new Consumer<Permission>() {
                                @Override
                                public void accept(Permission permission) {
                                    // The update dialog is shown only when storage write access is
                                    // granted.
                                    if (permission.granted) {//允许权限
                                        mUpdateManager = new UpdateManager(SplashActivity.this, field_version_andriod_url, splitVersion);
                                        mUpdateManager.showNoticeDialog(field_version_andriod_code, versionCode);
                                    } else if (permission.shouldShowRequestPermissionRationale) {//只是拒绝，没有勾选"不再询问"
                                        // Either kind of denial closes the splash without routing
                                        // anywhere.
                                        SplashActivity.this.finish();
                                        Log.d("", permission.name + " is denied. More info should be provided.");
                                    } else {//拒绝并且勾选"以后不询问"
                                        SplashActivity.this.finish();
                                        Log.d("", permission.name + " is denied.");
                                    }
                                }
                            });
                        } else {
                            // The order matters: getremote() only starts an asynchronous request,
                            // getLocal() sets isCached synchronously, and the queued message then
                            // lets showAd() read that value.
                            if (isShow) {
                                getremote();
                                isCached = getLocal();
                                loginHandler.sendEmptyMessageDelayed(0, 0);
                            } else {
                                loginHandler.sendEmptyMessageDelayed(0, 0);
                            }
                        }
                    } else {
                        loginHandler.sendEmptyMessageDelayed(0, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginHandler.sendEmptyMessageDelayed(0, 0);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(TAG, "failure: 失败"+error.toString());
                // On failure the user is told, and the splash still moves on, as after a current version.
                ToastUtil.show("数据获取失败，请重新打开此应用");
                loginHandler.sendEmptyMessageDelayed(0, 0);
            }
        });
    }

    /**
     * First launch always goes to GuideActivity whatever mustLogin says. Later launches go to the
     * main page when a uid exists or login is forced; otherwise a connection is started first and
     * its result decides between the main page and a toast followed by finish().
     */
    public void moveToMainView() {
        SharedPreferencesHelper prefsHelper = SharedPreferencesHelper.getInstance(this);
        if (prefsHelper.getBoolean("isFirstIn", true)) {
            if (!EZGlobalProperties.mustLogin) {
                // The flag is cleared before leaving, so the guide is shown only once.
                prefsHelper.setValue("isFirstIn", false);
                startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                finish();
            } else {
                prefsHelper.setValue("isFirstIn", false);
                startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                finish();
            }
        } else {
            if (EzAuthHelper.getUid() != null) {
                JumptoMainActivity();
                finish();
            } else {
                //是否强制登录
                if (EZGlobalProperties.mustLogin) {
                    JumptoMainActivity();
                    finish();
                } else {
                    // Without a uid and without forced login, the main page opens only after the
                    // connection callback reports success.
                    EzAuthHelper.startContect(new retrofit.Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            JumptoMainActivity();
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(SplashActivity.this, "启动失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Skipping cancels the pending finishLoad before routing, so the user is not routed twice.
        if (view.getId() == R.id.jump_over) {
            loginHandler.removeCallbacks(finishLoad);
            moveToMainView();
        } else if (view.getId() == R.id.jump_to_url) {
            // Without a parsed ad the tap is ignored and the normal timer keeps running.
            if (mapItem != null) {
                loginHandler.removeCallbacks(finishLoad);
                Intent intent = new Intent(this, EZWebViewController.class);
                intent.putExtra("cell", mapItem);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        MobclickAgent.setDebugMode(true);
        mAd = (ImageView) findViewById(R.id.ad);
        mAdLayout = (LinearLayout) findViewById(R.id.ad_layout);
        jump_over = (LinearLayout) findViewById(R.id.jump_over);
        jump_to_url = (LinearLayout) findViewById(R.id.jump_to_url);
        mTip = (TextView) findViewById(R.id.jump_tip);

        jump_over.setOnClickListener(this);
        jump_to_url.setOnClickListener(this);

        mCount = (TextView) findViewById(R.id.count);

        spfHelper = new SharedPreferencesHelper(this);
        // Starts the chain that ends in showAd() or the update dialog.
        getVersionUpdating();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking needs onPause and onResume called in pairs for each activity.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * With a cached ad and ads enabled, the show time is saved first, which starts the 10-second
     * gap; the ad then stays for INTERVAL_MILLIS before finishLoad runs. In every other case
     * finishLoad is posted at once.
     */
    public void showAd() {
        if (isCached && isShow) {
            SharedPreferencesHelper.getInstance(SplashActivity.this).setValue("show_interval", System.currentTimeMillis());
            loginHandler.postDelayed(finishLoad, INTERVAL_MILLIS);
            mAdLayout.setVisibility(View.VISIBLE);
            timer.start();
        } else {
            loginHandler.post(finishLoad);
        }
    }
}
