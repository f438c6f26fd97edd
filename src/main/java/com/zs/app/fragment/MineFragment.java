package com.zs.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.baoyz.widget.PullRefreshLayout;
import com.ez08.EZApplication;
import com.ez08.activity.ControllerHelper;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EzDrupalProfile;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.addrmanager.AddrListActivity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.BindAccountActivity;
import com.ez08.module.auth.activity.CodeScanActivity;
import com.ez08.module.auth.activity.EditNameActivity;
import com.ez08.module.auth.activity.ImageGridActivity1;
import com.ez08.module.auth.activity.InvateFriendActivity;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.module.auth.activity.PersonInfoActivity;
import com.ez08.module.auth.activity.QrCodeActivity;
import com.ez08.module.auth.activity.ShowHeadPhotoActivity;
import com.ez08.module.auth.activity.UpdateNewActivity;
import com.ez08.module.auth.view.EZAvatarView;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.activity.ChatActivity;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.FeedBackActivity;
import com.ez08.module.zone.model.UpNodeSuc;
import com.ez08.module.zone.tools.BitmapZoom;
import com.ez08.module.zone.tools.FileUtils;
import com.ez08.module.zone.tools.PermissionHelper;
import com.ez08.module.zone.tools.Photo;
import com.ez08.module.zone.view.SelectPopupWindow;
import com.ez08.tools.ActionManager;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzActionHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigDialog;
import com.mylhyl.circledialog.params.DialogParams;
import com.zs.app.AppManager;
import com.zs.app.BaseFragment;
import com.zs.app.R;
import com.zs.app.activity.CreditExtensionActivity;
import com.zs.app.activity.HuanKuanRecordActivity;
import com.zs.app.activity.KefuCenterActivity;
import com.zs.app.activity.LateListActivity;
import com.zs.app.activity.MessageListActivity;
import com.zs.app.activity.MyBankCardActivity;
import com.zs.app.activity.MyDanBaoActivity;
import com.zs.app.activity.MyPigActivity;
import com.zs.app.activity.MyYajinActivity;
import com.zs.app.activity.OrderListActivity;
import com.zs.app.activity.PayActivity;
import com.zs.app.activity.SystemSettingActivity;
import com.zs.app.activity.XueliCreditActivity;
import com.zs.app.activity.ZhiMaXiYongActivity;
import com.zs.app.entity.HeTongEvent;
import com.zs.app.entity.MineEvent;
import com.zs.app.entity.MonthBillBean;
import com.zs.app.entity.UpdatePersonInfoEvent;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.DateUtils;
import com.zs.app.utils.ErrorUtil;
import com.zs.app.utils.Util;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    static
    {
        field_zfb_renzheng_status = "";
    }


    private String             field_credit_result;
    private String             field_isblack;
    public static final int    TAG_MAIL        = 0;
    public static final int    TAG_NAME        = 1;
    public static final int    TAG_PASS        = 2;

    EzDrupalUser user          = null;
    private     EZAvatarView       mAvatar;

    TextView mUsername;
    private Activity activity;

    Context mContext;

    private EZApplication application;

    private String imagePath;

    private static final int REGISTER_STORAGE_PERMISSION_CODE=0;
    private static final int REGISTER_CAMERA_PERMISSION_CODE=1;

    private Uri outUri;
    private String uri;


    @BindView(R.id.txt_school_name)
    TextView txt_school_name;
    @BindView(R.id.txt_phone)
    TextView txt_phone;
    private TextView    updatePassWord;
    TextView ll_message_center;
    TextView feedback;
    TextView vip_service;
    TextView share_friend;
    TextView setting;
    TextView exit;
    TextView qcode;
    TextView scan;
    LinearLayout ll_lineaylayout;
    TextView title;
    TextView BindViewAccount;
    TextView addrManager;
    private String                    singleList;
    private SelectPopupWindow menuWindow;
    public static String     field_education_authenti_state;
    public static String     field_zfb_renzheng_status;

    private static final int     REQUEST_CODE_SCAN = 11;

    private LocalBroadcastManager mLocalBMgr;
    @BindView(R.id.swipeRefreshLayout)
    PullRefreshLayout             pullRefreshLayout;

    ProgressDialog pDialog;
    private BroadcastReceiver     notifyUIReceiver  =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int count = EzChatHelper.getUnreadMessageNum(EzAuthHelper.getUid());
            if(count>0&&count<100){
                tv_unread_num.setVisibility(View.VISIBLE);
                tv_unread_num.setText(String.valueOf(count));
            }else if(count>=100){
                tv_unread_num.setVisibility(View.VISIBLE);
                tv_unread_num.setText("99+");
            }
            else{
                tv_unread_num.setVisibility(View.GONE);
            }

        }
    };
    @BindView(R.id.tv_unread_num)
    TextView tv_unread_num;
    @BindView(R.id.txt_dead_line)
    TextView txt_dead_line;
    @BindView(R.id.txt_fee)
    TextView txt_fee;
    @BindView(R.id.txt_unpayedcount)
    TextView txt_unpayedcount;
    @BindView(R.id.txt_amount)
    TextView txt_amount;
    @BindView(R.id.txt_late)
    TextView txt_late;
    @BindView(R.id.rl_monthbill)
    RelativeLayout rl_monthbill;
    String orderId;
    String zfb_pid;
    String xueli_pid;

    boolean canPay;


    public void getRenzhengxinxi(){


    }


    // 拍照
    private void fromCamera() {
        String state = Environment.getExternalStorageState();
        if ( ! TextUtils.equals(state, Environment.MEDIA_MOUNTED)) {
            SystemUtils.show_msg(mContext,"未检测到SD卡");
        } else {
            //保存的路径
            File file=new File(FileUtils.SDPATH);
            if(!file.exists()){
                file.mkdir();
            }
            File outFile = new File(FileUtils.SDPATH,
                    String.valueOf(System.currentTimeMillis()) + ".png");

            Uri uri;
            // 把文件地址转换成Uri格式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile( mContext, mContext
                        .getPackageName() + ".fileprovider", outFile);
            } else {
                uri = Uri.fromFile(outFile);
            }
            imagePath = outFile.getPath(); //打开照相机的时候，将当前文件的路径放到全局变量中
            //调用相机
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 17);
        }
    }


    private void fromPicture() {

        Intent intent = new Intent(mContext, ImageGridActivity1.class);
        intent.putExtra("ezMaxImages", 1);
        startActivityForResult(intent, 18);
    }

    private void getCreditStatus(final String content){
        EzAuthHelper.getPids("credit_level_profile", "level_pid", new Callback<String>() {
            @Override
            public void success(String node, Response response) {
                final EzDrupalProfile ezDrupalProfile = new EzDrupalProfile();
                ezDrupalProfile.setUrl("entity_profile2");
                ezDrupalProfile.setIDName("pid");
                ezDrupalProfile.setId(node);
                Map<String, Object> mymap = new HashMap<>();
                mymap.put("type", "credit_level_profile");
                ezDrupalProfile.setFields(mymap);


                ezDrupalProfile.getNode(new Callback() {
                                            @Override
                                            public void success(Object o, Response response) {
                                                final EzDrupalProfile creditProfile = new EzDrupalProfile((String) o);
                                                if (creditProfile.getSingleFieldValue("field_credit_result") != null) {
                                                    field_credit_result = creditProfile.getSingleFieldValue("field_credit_result").toString();
                                                    field_isblack = String.valueOf(creditProfile.getSingleFieldValue("field_isblack"));
                                                    if (field_credit_result.equals("1") || field_credit_result.equals("2")) {
                                                        if (content!=null){
                                                            if(content.equals("zhimaxinyong")){
                                                                Intent intent = new Intent(getActivity(), ZhiMaXiYongActivity.class);
                                                                startActivity(intent);
                                                            }else {
                                                                Intent intent = new Intent(getActivity(), XueliCreditActivity.class);
                                                                intent.putExtra("flag", "flag");
                                                                startActivity(intent);
                                                            }
                                                        }
                                                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();


                                                    } else if(field_credit_result.equals("0")||field_credit_result.equals("3")){
                                                        new CircleDialog.Builder(getActivity())
                                                                .setTitle("提示")
                                                                .setText("尚未获得授信，请前往申请授信")
                                                                .setTextColor(getResources().getColor(R.color.color_deep_default))
                                                                .setWidth(0.7f)
                                                                .setPositive("前往申请授信", new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        Intent intent = new Intent(getActivity(),CreditExtensionActivity.class);
                                                                        startActivity(intent);
                                                                    }
                                                                })
                                                                .setNegative("取消",null)
                                                                .show();
                                                    }
                                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                                }

                                            }

                                            @Override
                                            public void failure(RetrofitError retrofitError) {
                                                ErrorUtil.init(getActivity(), retrofitError);
                                                Log.e("", retrofitError.toString());
                                                pullRefreshLayout.setRefreshing(false);
                                            }
                                        }
                );
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                ErrorUtil.init(getActivity(), retrofitError);
                pullRefreshLayout.setRefreshing(false);
            }
        });
    }

    @OnClick({R.id.txt_late,R.id.bt_huankuan,R.id.delivery_address_manager,R.id.rl_wodeyajin,R.id.rl_wodedanbao,R.id.rl_zulinjilu,R.id.rl_huankuanjilu,R.id.rl_my_cards,R.id.rl_kefu,R.id.rl_xueli,R.id.rl_zhimaxinyong,R.id.rl_wodexiaozhu,R.id.btn_go_next})
    public void submit(View view){
        boolean isanonymousAccount;
        switch (view.getId()){
            case R.id.bt_huankuan:
                isanonymousAccount= EzAuthHelper.isAnonymousAccount();
                if (isanonymousAccount){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }else {
                    if (canPay){
                        Intent intent = new Intent(getActivity(), PayActivity.class);
                        intent.putExtra("orderId",orderId);
                        intent.putExtra("paytype","monthpay");
                        intent.putExtra("totalprice", Double.valueOf(txt_amount.getText().toString()));
                        startActivity(intent);
                    }else {
                        new CircleDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setText("上期租金已归还，\n本期租金次月1日方可还款")
                                .setTextColor(getResources().getColor(R.color.color_deep_default))
                                .setWidth(0.7f)
                                .configDialog(new ConfigDialog() {
                                    @Override
                                    public void onConfig(DialogParams params) {

                                    }
                                })
                                .setPositive("知道了",null)
                                .show();
                    }
                }
                break;
            case R.id.txt_late:
                isanonymousAccount= EzAuthHelper.isAnonymousAccount();
                if (isanonymousAccount){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }else {
                    startActivity(new Intent(getActivity(), LateListActivity.class));
                }

                break;
            case R.id.rl_my_cards:
                isanonymousAccount= EzAuthHelper.isAnonymousAccount();
                if (isanonymousAccount){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }else {
                    if(HomeFragment.field_credit_result.equals("1")){
                        startActivity(new Intent(getActivity(), MyBankCardActivity.class));
                    }else {
                        new CircleDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setText("添加银行卡需要先申请授信")
                                .setTextColor(getResources().getColor(R.color.color_deep_default))
                                .setWidth(0.7f)
                                .setPositive("前往申请", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(),CreditExtensionActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .setNegative("取消",null)
                                .show();
                    }

                }

                break;
            case R.id.btn_go_next:
                isanonymousAccount= EzAuthHelper.isAnonymousAccount();
                if (isanonymousAccount){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }else {
                    startActivity(new Intent(getActivity(), MessageListActivity.class));}
                break;
            case R.id.delivery_address_manager:
                isanonymousAccount= EzAuthHelper.isAnonymousAccount();
                if (isanonymousAccount){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }else {
                    startActivity(new Intent(getActivity(), AddrListActivity.class));}
                break;
            case R.id.rl_wodeyajin:
                isanonymousAccount= EzAuthHelper.isAnonymousAccount();
                if (isanonymousAccount){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }else {
                    startActivity(new Intent(getActivity(), MyYajinActivity.class));}
                break;
            case R.id.rl_wodedanbao:
                isanonymousAccount= EzAuthHelper.isAnonymousAccount();
                if (isanonymousAccount){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }else {
                    startActivity(new Intent(getActivity(), MyDanBaoActivity.class));}
                break;
            case R.id.rl_zulinjilu:
                isanonymousAccount= EzAuthHelper.isAnonymousAccount();
                if (isanonymousAccount){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }else {
                    startActivity(new Intent(getActivity(), OrderListActivity.class));}
                break;
            case R.id.rl_huankuanjilu:
                isanonymousAccount= EzAuthHelper.isAnonymousAccount();
                if (isanonymousAccount){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }else {
                    startActivity(new Intent(getActivity(), HuanKuanRecordActivity.class));}
                break;
            case R.id.rl_kefu:
                startActivity(new Intent(getActivity(), KefuCenterActivity.class));
                break;
            case R.id.rl_xueli:
                isanonymousAccount= EzAuthHelper.isAnonymousAccount();
                if(isanonymousAccount){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }else {
                    getCreditStatus("xueli");
                }
                break;
            case R.id.rl_zhimaxinyong:
                isanonymousAccount= EzAuthHelper.isAnonymousAccount();
                if(isanonymousAccount){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }else {
                    getCreditStatus("zhimaxinyong");
                }
                break;
            case R.id.rl_wodexiaozhu:
                startActivity(new Intent(getActivity(), MyPigActivity.class));
                break;
        }
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_person_center;
    }


    private void getPersonInfo() {

        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(final String s, Response response) {
                SharedPreferencesHelper.getInstance(getActivity()).setValue(EZGlobalProperties.appid+"_user_json", s);

                EzAuthHelper.updateMyInfo();
                // 延迟1秒后在主线程刷新用户信息
                Observable.timer(1L, TimeUnit.SECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                user = EzAuthHelper.getEZDrupalUser();
                                if (user!=null){
                                    mUsername.setText(user.getNickName());
                                    String phonenum = user.getPhoneNum();
                                    if (phonenum != null && phonenum.length() >= 11) {
                                        txt_phone.setText(phonenum.substring(0, 3) + "****" + phonenum.substring(7, 11));
                                    }
                                }
                            }
                        });


            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        boolean isAnonymousAccount = EzAuthHelper.isAnonymousAccount();
        if (!isAnonymousAccount) {
            user = EzAuthHelper.getEZDrupalUser();
            if (user == null) {
                return;
            }
            EZDrupalAttachment avarta = user.getHeadImage();
            if (avarta != null) {
                if (avarta.getUrl().contains("userapi")) {
                    String fid = avarta.getUrl().substring(avarta.getUrl().lastIndexOf("/") + 1);
                    avarta.setUrl(EZGlobalProperties.IMAGE_URL + fid);
                }
                uri = avarta.getUrl();
            }
            mAvatar.setNameAndImageUrl(user.getNickName(), uri);
            mUsername.setText(user.getNickName());

            String phonenum = user.getPhoneNum();
            if (phonenum != null && phonenum.length() >= 11) {
                txt_phone.setText(phonenum.substring(0, 3) + "****" + phonenum.substring(7, 11));
            }


            if(TextUtils.isEmpty(phonenum)){
                updatePassWord.setVisibility(View.GONE);
            }

            getRenzhengxinxi();


        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(result !=null){
        if(result.getContents() != null){
            //扫描成功，判断扫描的是否是二维码action，是则执行
            System.out.println(result.getContents());
            String scanned = result.getContents();
            HashMap<String, Object> qcodeActionParams = new HashMap<>();
            scanned = scanned.substring(scanned.indexOf("?")+1,scanned.length());
            String[] params = scanned.split("&");
            for (String param : params) {
                String[] keyvalue = param.split("=");
                if(keyvalue[0].equals("action") && keyvalue.length > 1){
                    String value = keyvalue[1];
                    byte[] decode;
                    try {
                        decode = Base64.decode(value, Base64.DEFAULT);
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                    value = new String(decode);
                    MapItem action = EzParseJson2Map.parseJsonFromObject(value);
                    // Only the kind of code the app makes (QrCodeActivity: a user's home) is run.
                    if (action != null && "userhome".equals(action.getMap().get("target")))
                        ActionManager.execute(getActivity(), action);
                }
            }

            MapItem mapItem = new MapItem();
            mapItem.setMap(qcodeActionParams);
            ActionManager.execute(getActivity(),mapItem);
        }
    }else{
        super.onActivityResult(requestCode, resultCode, data);
    }
        if ((resultCode == Activity.RESULT_OK) || ( resultCode == 136 )) {
        switch (requestCode) {
            case 17:
                int degree = BitmapZoom.readPictureDegree(imagePath);
                outUri = Uri.fromFile(new File(imagePath));
                String tamp;
                if(degree != 0){
                    String compress1 = BitmapZoom.compress((Activity) mContext, imagePath);
                    tamp = BitmapZoom.toturn1(compress1, degree);
                }else{
                    tamp = BitmapZoom.compress((Activity) mContext, imagePath);
                }
                Photo.zoomPhoto((Activity) mContext, tamp, outUri, 102);
                break;

            case 18:
                if (data != null) {
                    singleList = data.getStringExtra("paths");
                    if (!TextUtils.isEmpty(singleList) && !TextUtils.isEmpty(singleList)) {
                        // The picked file is the crop input; the crop writes to a new file.
                        File cropFile = new File(FileUtils.SDPATH, System.currentTimeMillis() + ".png");
                        cropFile.getParentFile().mkdirs();
                        outUri = Uri.fromFile(cropFile);
                        Photo.zoomPhoto((Activity) mContext, singleList, outUri, 102);
                    }
                }
                break;

            case 102:
                if (data != null) {
                    Uri photoUri;
                    if(outUri != null){
                        photoUri = outUri;
                        outUri = null;
                        upPhoto(photoUri.getPath());
                    } else{
                        photoUri = (Uri) data.getParcelableExtra("imgUri");
                        if (photoUri != null) {
                            upPhoto(photoUri.getPath());
                        }

                    }
                }
                break;

        }
    }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.userinfo_photo) {//  更换头像

            if(TextUtils.isEmpty(uri)){
                showSelectorPopup();
            } else {
                startActivityForResult(ShowHeadPhotoActivity.newIntent(getActivity(), uri), 102);

            }

        } else if (i == R.id.exit) {//    退出
            exit.setClickable(false);
            AppManager.getAppManager().finishAllActivity();
            logoutload();
        } else if (i == R.id.feedback) {// 意见反馈
            startActivity(new Intent(getContext(),FeedBackActivity.class));
        } else if (i == R.id.txt_name) {// 用户名
            startActivity(new Intent(getActivity(), EditNameActivity.class));
        } else if (i == R.id.ll_message_center) {
            // 消息中心

            startActivity(new Intent(getActivity(), ChatActivity.class));
        } else if (i == R.id.vip_service) {
            Toast.makeText(getActivity(), "vip_service", Toast.LENGTH_SHORT).show();
        } else if (i == R.id.share_friend) {
            // 分享好友
            Toast.makeText(getActivity(), "share_friend", Toast.LENGTH_SHORT).show();
        } else if (i == R.id.setting) {
            startActivity(new Intent(getActivity(), SystemSettingActivity.class));
        } else if (i == R.id.btn_take_photo) {
            boolean storagePermission = PermissionHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mContext);
            boolean cameraPermission = PermissionHelper.checkPermission(Manifest.permission.CAMERA, mContext);
            if(cameraPermission && storagePermission){
                fromCamera();
            }else{
                String[] array={Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionHelper.registerPermission(getActivity(),array,REGISTER_CAMERA_PERMISSION_CODE);
            }
            menuWindow.dismiss();

        } else if (i == R.id.btn_pick_photo) {
            //检测用户是否允许权限
            boolean bRead = PermissionHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mContext);
            if(bRead){
                fromPicture();
            } else{
                String[] array=new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionHelper.registerPermission(getActivity(),array,REGISTER_STORAGE_PERMISSION_CODE);
            }
            menuWindow.dismiss();
        } else if (i == R.id.update_password) {// 修改密码
            startActivity(new Intent(getActivity(), UpdateNewActivity.class));

        } else if (i == R.id.qrcode) {

            startActivity(new Intent(getActivity(), QrCodeActivity.class));

        } else if (i == R.id.scan) {


            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(MineFragment.this);
            integrator.setCameraId(0);
            integrator.setCaptureActivity(CodeScanActivity.class);
            integrator.initiateScan();

        } else if (i == R.id.center_header) {
            startActivity(new Intent(getActivity(), PersonInfoActivity.class));
        } else if (i == R.id.black_table) {
            SystemUtils.show_msg(getActivity(),"黑名单");
        }else if(i == R.id.bind_account){
            Intent i_bindAccount = new Intent(getActivity(),BindAccountActivity.class);
            startActivity(i_bindAccount);
        }else if(i == R.id.addr_manager){
            Intent i_addrManager = new Intent(getActivity(),AddrListActivity.class);
            startActivity(i_addrManager);
        }
    }





    @Override
    protected void setData() {

        if (!EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().register(this);
    }

        mContext = getActivity();
        divide_line.setVisibility(View.GONE);
        img_back.setVisibility(View.GONE);
        btn_go_next.setVisibility(View.VISIBLE);
        img_next.setVisibility(View.VISIBLE);
        img_next.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.news));
        setCustomTitle("我的");


        application = (EZApplication) getActivity().getApplication();


        mAvatar = view.findViewById(R.id.user_avatar);
        mUsername = view.findViewById(R.id.txt_name);

        ll_lineaylayout = view.findViewById(R.id.ll_lineaylayout);
        title = view.findViewById(R.id.textView1);

        ll_message_center= view.findViewById(R.id.ll_message_center);
        feedback = view.findViewById(R.id.feedback);
        vip_service = view.findViewById(R.id.vip_service);
        share_friend = view.findViewById(R.id.share_friend);
        setting = view.findViewById(R.id.setting);
        exit = view.findViewById(R.id.exit);
        qcode = view.findViewById(R.id.qrcode);
        scan = view.findViewById(R.id.scan);
        view.findViewById(R.id.center_header).setOnClickListener(this);
        view.findViewById(R.id.userinfo_photo).setOnClickListener(this);
        view.findViewById(R.id.black_table).setOnClickListener(this);
        updatePassWord = view.findViewById(R.id.update_password);
        BindViewAccount = view.findViewById(R.id.bind_account);
        addrManager = view.findViewById(R.id.addr_manager);

        addrManager.setOnClickListener(this);
        BindViewAccount.setOnClickListener(this);
        qcode.setOnClickListener(this);
        scan.setOnClickListener(this);
        updatePassWord.setOnClickListener(this);
        ll_message_center.setOnClickListener(this);
        feedback.setOnClickListener(this);
        vip_service.setOnClickListener(this);
        share_friend.setOnClickListener(this);
        setting.setOnClickListener(this);
        exit.setOnClickListener(this);
        view.findViewById(R.id.img_back).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().finish();
                            }
                        });
        mLocalBMgr=LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("im.action.message.received");
        intentFilter.addAction("ez08.ezpush.shakehand.fail");
        intentFilter.addAction("ez08.ezpush.shakehand.success");
        mLocalBMgr.unregisterReceiver(notifyUIReceiver);
        mLocalBMgr.registerReceiver(notifyUIReceiver,intentFilter);

        IMDao.getInstance(getActivity());

        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        if(EzAuthHelper.isAnonymousAccount())
        {
            rl_monthbill.setVisibility(View.VISIBLE);
        }

    }
    @Override
    protected void showBusyDialog() {

        pDialog= new ProgressDialog(mContext);

        pDialog.setMessage("请稍候...");
        pDialog.setCancelable(true);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            pDialog.show();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog.show();
                }
            });
        }
    }

    @Override
    protected void dismissBusyDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REGISTER_CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0) {
                boolean bCamera=true;
                boolean bStorage=true;
                for(int index=0;index<permissions.length;index++){
                    String permission=permissions[index];
                    if(permission.equals(Manifest.permission.CAMERA)){
                        if(grantResults.length>index){
                            if(grantResults[index]!=PackageManager.PERMISSION_GRANTED){
                                bCamera=false;
                            }
                        }else{
                            bCamera=false;
                        }
                    }else if(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                        if(grantResults.length>index){
                            if(grantResults[index]!=PackageManager.PERMISSION_GRANTED){
                                bStorage=false;
                            }
                        }else{
                            bStorage=false;
                        }
                    }
                }

                if(bCamera && bStorage){
                    fromCamera();
                }
                else{
                    if(!bCamera) {
                        SystemUtils.show_msg(mContext, "摄像头权限未开启,无法拍照!");
                    }
                    else {
                        SystemUtils.show_msg(mContext, "存储空间权限未开启，无法拍照!");
                    }
                }
            } else {
                SystemUtils.show_msg(mContext, "摄像头权限未开启，无法拍照");
            }
            return;
        }

        if (requestCode == REGISTER_STORAGE_PERMISSION_CODE) {
            if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)&&grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fromPicture();
            } else {
                SystemUtils.show_msg(mContext, "存储空间权限未开启，无法打开图库!");
            }
        }
    }

    private void showSelectorPopup() {
        View view_selector = LayoutInflater.from(mContext).inflate(R.layout.item_user_center_edit_avatar, null);
        menuWindow = new SelectPopupWindow(this.view, mContext, view_selector);
        //给popwindow添加事件
        view_selector.findViewById(R.id.btn_take_photo).setOnClickListener(this);
        view_selector.findViewById(R.id.btn_pick_photo).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        user = EzAuthHelper.getEZDrupalUser();
        if (!EzAuthHelper.isAnonymousAccount() && user != null) {
            mUsername.setText(user.getNickName());
            String phonenum = user.getPhoneNum();
            if (phonenum != null && phonenum.length() >= 11) {
                txt_phone.setText(phonenum.substring(0, 3) + "****" + phonenum.substring(7, 11));
            }

            EZDrupalAttachment avarta = user.getHeadImage();

            if (avarta != null) {
                if (avarta.getUrl().contains("userapi")) {
                    String fid = avarta.getUrl().substring(avarta.getUrl().lastIndexOf("/") + 1);
                    avarta.setUrl(EZGlobalProperties.IMAGE_URL + fid);
                }
                uri = avarta.getUrl();
            }
            mAvatar.setNameAndImageUrl(user.getNickName(), uri);

            getRenzhengxinxi();

            int count = EzChatHelper.getUnreadMessageNum(EzAuthHelper.getUid());
            if(count>0&&count<100){
                tv_unread_num.setVisibility(View.VISIBLE);
                tv_unread_num.setText(String.valueOf(count));
            }else if(count>=100){
                tv_unread_num.setVisibility(View.VISIBLE);
                tv_unread_num.setText("99+");
            }
            else{
                tv_unread_num.setVisibility(View.GONE);
            }
            getHuanKuanInfo();
        }
    }



    private void upPhoto(final String path) {

        File file = new File(BitmapZoom.compress((Activity) mContext,path));

        //既然是图片上传，上传的数据就是图片文件流
        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart("files[" + file.getName() + "]", new TypedFile("multipart/form-data", file));
        EzZoneHelper.updatePic(multipartTypedOutput, new Callback<String>() {
            @Override
            public void success(String pictureResult, Response response) {
                //request success
                //解析json得到图片的fid

                Gson gson = new Gson();
                Type type = new TypeToken<List<UpNodeSuc>>() {
                }.getType();
                List<UpNodeSuc> nodeSucs = gson.fromJson(pictureResult, type);

                updateHeadPhoto(nodeSucs);
                FileUtils.delFile2Path(path);
                FileUtils.delFile("imagePicker.png");

            }

            @Override
            public void failure(RetrofitError error) {
                //request failure
                FileUtils.delFile2Path(path);
                FileUtils.delFile("imagePicker.png");
            }
        });

    }

    private void updateHeadPhoto(List<UpNodeSuc> pictureResult) {

        //首先得到上传图片的fid
        UpNodeSuc nodeSuc = pictureResult.get(0);
        String fid = nodeSuc.fid;

        //开始使用这张图片作为头像
        EzAuthHelper.updatePic( EzAuthHelper.getUid(), fid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject avatarobj = jsonObject.getJSONObject("field_user_avatar");
                    JSONArray arrphoto = avatarobj.getJSONArray("und");
                    JSONObject obj = arrphoto.getJSONObject(0);
                    String filid = obj.getString("fid");
                    getFidPic(filid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SystemUtils.show_msg(getActivity(), "头像更新失败");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                SystemUtils.show_msg(getActivity(), error.toString());
            }
        });


    }

    private void getFidPic(String fid){
        //得到刚刚的图片的fid后，获取这张图片的地址
        EzAuthHelper.getPicInfo(fid, "0", new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Log.e("s",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String url;
                    if(jsonObject.getString("uri").contains("public"))
                    { url = EZGlobalProperties.IMAGE_URL + jsonObject.getString("uri").substring(jsonObject.getString("uri").lastIndexOf("/")+1);
                    }
                    else {
                        url = jsonObject.getString("uri");
                    }
                    mAvatar.setImageUrl(url);
                    uri = url;
                    getPersonInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void logoutload(){
        showBusyDialog();
        EzAuthHelper.logout(null);
        if(!EZGlobalProperties.mustLogin)
        {
            Intent intent = new Intent();
            intent.putExtra("needlogin",0);
            EzActionHelper.JumpToMainActivity(getContext(), intent);
        }
        else{
            Context context = getContext();
            Intent i_login = new Intent();
            ControllerHelper.startActivity(context,i_login,"auth_login");
        }
        getActivity().finish();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mLocalBMgr != null) {
            mLocalBMgr.unregisterReceiver(notifyUIReceiver);
        }

    }

    public void onEvent(MineEvent mineEvent) {
        getRenzhengxinxi();
        pullRefreshLayout.setRefreshing(true);
        reloadData();
    }
    public void onEvent(HeTongEvent heTongEvent) {

        pullRefreshLayout.setRefreshing(true);
        reloadData();
    }

    private void reloadData() {
        if (!EzAuthHelper.isAnonymousAccount()) {
            getHuanKuanInfo();
            getRenzhengxinxi();
            getPersonInfo();
        } else {
            pullRefreshLayout.setRefreshing(false);
        }
    }
    private void getHuanKuanInfo(){
        ApiUtil.userApi.getMonthBill(EzAuthHelper.getUid(), EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {

                if (s.equals("[]")) {
                    txt_late.setVisibility(View.GONE);
                    pullRefreshLayout.setRefreshing(false);
                    return;
                }
                try {
                    Gson gson = new Gson();
                    MonthBillBean monthBillBean = gson.fromJson(s, MonthBillBean.class);
                    if (monthBillBean != null) {
                        rl_monthbill.setVisibility(View.VISIBLE);
                        double totalPay = Double.parseDouble(monthBillBean.getAmount());
                        orderId = monthBillBean.getFp_bill_id();

                        txt_amount.setText(Util.decimalFormat(totalPay));
                        double fee = Double.parseDouble(monthBillBean.getFee());
                        if (fee > 0) {
                            txt_fee.setVisibility(View.VISIBLE);
                            txt_fee.setText("滞纳金" + Util.decimalFormat(monthBillBean.getFee()) + "元");
                        } else {
                            txt_fee.setText("滞纳金0元");
                            txt_fee.setVisibility(View.VISIBLE);
                        }
                        canPay = monthBillBean.isCanpay();
                        txt_dead_line.setText("还款期限 " + DateUtils.times2(monthBillBean.getDeadline()));
                        txt_unpayedcount.setText("剩余期次 " + monthBillBean.getUnpayedcount());
                        if (monthBillBean.isLate()) {
                            txt_late.setText("已逾期 " + monthBillBean.getLate_months() + " 期");
                            txt_late.setVisibility(View.VISIBLE);
                        } else {
                            txt_late.setVisibility(View.GONE);
                        }
                    }else{
                        rl_monthbill.setVisibility(View.GONE);
                    }
                }catch (JsonSyntaxException ex){
                    rl_monthbill.setVisibility(View.GONE);
                }
                pullRefreshLayout.setRefreshing(false);

            }

            @Override
            public void failure(RetrofitError error) {

                ErrorUtil.init(getActivity(),error);
                rl_monthbill.setVisibility(View.GONE);

                pullRefreshLayout.setRefreshing(false);

            }
        });
    }

    public void invate(){
        Intent i_invite = new Intent(getActivity(), InvateFriendActivity.class);
        startActivity(i_invite);
    }

    public void onEvent(UpdatePersonInfoEvent updatePersonInfoEvent){
        getPersonInfo();
    }
}
