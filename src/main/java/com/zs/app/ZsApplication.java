/*
 * Sets up the process before any screen opens. attachBaseContext installs MultiDex, then onCreate
 * starts push, Bugly crash reporting, Umeng analytics and the share platforms, and fills the
 * shared EZGlobalProperties with activity routes, flags, the app id and the base URLs. The base
 * URLs have to be read before the auth, network, zone, chat and address helpers are initialised,
 * because each helper gets a URL built from USER_URL. sInstance is set only partway through
 * onCreate, so getInstance returns null to anything that calls it earlier. Of the account
 * callbacks, registSuccess and loginSuccess return false and the other four do nothing.
 */
package com.zs.app;

import android.content.Context;
import android.support.multidex.MultiDex;

import cn.fraudmetrix.octopus.aspirit.main.OctopusManager;

import com.alibaba.security.rp.RPSDK;
import com.ez08.EZApplication;
import com.ez08.activity.ControllerHelper;
import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EzDrupalHelper;
import com.ez08.module.addrmanager.EzAddrHelper;
import com.ez08.module.auth.AppInit;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.qz17.Qz17ZoneHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.thirdpartypush.EzThirdPartyPushHelper;
import com.ez08.tools.EZGlobalProperties;
import com.meituan.android.walle.WalleChannelReader;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.tinker.TinkerManager;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ZsApplication extends EZApplication {

    private static int MAX_MEM = 1024 * 1024 * 30;
    public String TAG = getClass().getSimpleName();
    public static ZsApplication sInstance;

    /**
     * Null until onCreate reads it from the wx_app_id string resource; the Weixin share setup in
     * onCreate uses it right after that.
     */
    public static String WX_APP_ID = null;

    public synchronized static ZsApplication getInstance() {
        return sInstance;
    }

    /**
     * Runs before onCreate. Installing MultiDex here lets classes from secondary dex files load
     * once onCreate starts calling into the SDKs.
     */
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EzThirdPartyPushHelper.initPushService(this);
        WX_APP_ID = getResources().getString(R.string.wx_app_id);


        // The channel read from the installed package is given to Bugly before Bugly.init, so
        // reports are tagged with it.
        String channel = WalleChannelReader.getChannel(TinkerManager.getApplication());
        Bugly.setAppChannel(TinkerManager.getApplication(), channel);
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);


        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(true);

//      初始化友盟 第二参数为 微信  APP ID  ,第三参数为  AppSecret
        PlatformConfig.setWeixin(WX_APP_ID, "YOUR_WECHAT_APP_SECRET");
//      初始化友盟QQ QQ APP ID,  QQ AppSecret
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY","YOUR_WEIBO_APP_SECRET","http://sns.whalecloud.com");

        EZGlobalProperties.mApplication = this;
        // Keys are short route names and values are class names kept as plain strings, so the
        // compiler does not check them. Renaming or moving one of these activities needs the
        // matching string changed here.
        EZGlobalProperties.activityMap.put("TalkActivity", "com.ez08.module.chat.activity.TalkActivity1");
        EZGlobalProperties.activityMap.put("setting", "com.zs.app.activity.SystemSettingActivity");
        //消息中心
        EZGlobalProperties.activityMap.put("chat", "com.zs.app.activity.MessageListActivity");

        EZGlobalProperties.activityMap.put("person", "com.ez08.module.auth.activity.PersonCenterActivity");

        EZGlobalProperties.activityMap.put("AudioCallActivity", "ez08.com.hw_caas.activity.AudioCallActivity");
        EZGlobalProperties.activityMap.put("VideoCallActivity", "ez08.com.hw_caas.activity.VideoCallActivity");
        EZGlobalProperties.activityMap.put("ChatActivity", "com.ez08.module.chat.activity.ChatActivity");
        EZGlobalProperties.activityMap.put("EZWebViewController", "com.ez08.activity.EZWebViewController");
        EZGlobalProperties.activityMap.put("OrderDetailActivity","com.zs.app.activity.OrderDetailActivity");
        EZGlobalProperties.activityMap.put("CreatedBondsmanActivity","com.zs.app.activity.CreatedBondsmanActivity");
        EZGlobalProperties.activityMap.put("DanBaoDetailActivity","com.zs.app.activity.DanBaoDetailActivity");
        // Set after the SDK and push setup above, so any of those that reach getInstance during
        // their own init get null.
        sInstance = this;
        EZGlobalProperties.showAd = false;
        EZGlobalProperties.mustLogin = true;
        EZGlobalProperties.appid = getString(R.string.appId);
        EZGlobalProperties.messageuri = "com.ez08.module.chat.activity.ChatActivity";
        // Takes the main screen's class name from the class itself, so unlike the string routes it
        // follows a rename.
        EZGlobalProperties.mainuri = MainContentActivity.class.getName();
        //应用的采集地址
        EZGlobalProperties.USER_URL =getResources().getString(R.string.http_url);
        //图片的采集地址
        EZGlobalProperties.IMAGE_URL = getResources().getString(R.string.http_img_url);
        //初始化登录模块
        EzAuthHelper.init(this, EZGlobalProperties.USER_URL + "userapi");
        // 初始化网络模块
        EzDrupalHelper.init(EZGlobalProperties.USER_URL + "userapi/",EZGlobalProperties.USER_URL + "userapi/");
        // 初始化zone模块
        EzZoneHelper.init(this, EZGlobalProperties.USER_URL + "userapi/");
        //初始化chat模块
        EzChatHelper.init(getApplicationContext(), EZGlobalProperties.USER_URL + "userapi",
                EZGlobalProperties.IMAGE_URL);
        // As with the helpers just above, the URL is USER_URL plus a suffix, so it depends on
        // USER_URL having been read from resources first.
        Qz17ZoneHelper.init(this, EZGlobalProperties.USER_URL + "userapi/");
        // Map.put with an existing key replaces the entry. These two keys were already put with
        // the same values, so the map is unchanged.
        EZGlobalProperties.activityMap.put("AudioCallActivity", "ez08.com.hw_caas.activity.AudioCallActivity");
        EZGlobalProperties.activityMap.put("VideoCallActivity", "ez08.com.hw_caas.activity.VideoCallActivity");

        EZGlobalProperties.activityMap.put("serivce","com.zs.app.activity.ArticleDetailActivity");
        ControllerHelper.init(this, MainContentActivity.class.getName());
        // 初始化区域下拉
        EzAddrHelper.init(EZGlobalProperties.USER_URL + "userapi/");
        // initNew takes the bare USER_URL, while init above takes USER_URL plus "userapi/".
        EzAddrHelper.initNew(EZGlobalProperties.USER_URL );
        new AppInit(this).start();
        EzAttachement.registerAttachementMimeType("medicine_chinese","attachement_zhongyao");
        OctopusManager.b().a(this, "YOUR_PARTNER_CODE", "YOUR_PARTNER_KEY");
        RPSDK.initialize(this);
    }

    @Override
    public boolean registSuccess(Context context, String username, Response response) {
        return false;
    }

    @Override
    public void registFailure(Context context, RetrofitError error) {

    }

    @Override
    public boolean loginSuccess(Context context, String account, Response response) {
        return false;
    }

    @Override
    public void loginFailure(Context context, RetrofitError error) {

    }

    @Override
    public void logoutSuccess(Context context, String account, Response response) {

    }

    @Override
    public void logoutFailure(Context context, RetrofitError error) {

    }
}
