/*
 * Runs the credit-authorization screen: it collects a name, identity number and bank card,
 * validates them, and sends them with a device fingerprint string to a four-element check. On
 * start it shows a blocking notice dialog and requests location and phone-state permissions before
 * starting FMAgent, whose callback fills tdBlackBox. It also prefills the three fields from a
 * stored profile that it looks up by pid. Tapping save walks a chain of camera, storage and
 * contacts permission requests into getDetermines, which validates the form and calls
 * getCreditExtension. A server code of 200 leads to getHuoTiRenZheng and RPSDK face verification;
 * a passed audit leads to getMaterials, which saves the entered values to shared preferences and
 * opens ContactInformationActivity. Photo and card-capture results come back through
 * onActivityResult, and the flag field decides which image each result belongs to.
 */
package com.zs.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.tongdun.android.shell.FMAgent;
import cn.tongdun.android.shell.inter.FMCallback;

import com.alibaba.security.rp.RPSDK;
import com.ez08.drupal.EzDrupalProfile;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.zone.tools.FileUtils;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.mylhyl.circledialog.CircleDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zs.app.AppManager;
import com.zs.app.BaseActivity;
import com.zs.app.MainContentActivity;
import com.zs.app.R;
import com.zs.app.entity.UpdatePersonInfoEvent;
import com.zs.app.identitycard.CameraActivity;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;
import com.zs.app.utils.ImageToBase64;
import com.zs.app.utils.ZYValidateUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 申请征信授权页
 */
public class CreditExtensionActivity extends BaseActivity{

    /**
     * Must be checked before getDetermines lets the request go out; if it is unchecked, a long
     * toast is shown and nothing is sent.
     */
    @BindView(R.id.cb_isagree)
    CheckBox cb_isagree;
    @BindView(R.id.bt_save)
    ImageView bt_save;
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.et_idcard)
    EditText et_idcard;
    @BindView(R.id.et_bank_card)
    EditText et_bank_card;

    /**
     * Starts empty, so the profile lookup in onCreate always runs on a new instance; the pid
     * callback then overwrites it.
     */
    String zfb_pid = "";
    /**
     * File path the camera app is asked to write to in fromCamera; onActivityResult reads it back
     * for request 17, so it must be set before that result arrives.
     */
    private String imagePath;
    private Uri outUri;
    /**
     * Time of the last accepted getDetermines call, in milliseconds; because it is static, the
     * 1500 ms window is shared by every instance of this activity in the process.
     */
    private static double DOUBLE_CLICK_TIME = 0;
    /**
     * frontPath, versoPath and handPath hold the string that ImageToBase64.imageToBase64 returns
     * for each image, not a file path.
     */
    public String frontPath;
    public String versoPath;
    /**
     * Device fingerprint delivered by the FMAgent callback; it stays null until a non-empty value
     * arrives and is passed as-is with the four-element request.
     */
    private String tdBlackBox;
    /**
     * Notice dialog shown in onCreate; it is not cancelable, so only its own button closes it.
     */
    private AlertDialog alertDialog1;
    private String msg;

    /**
     * fontandbeak shows the photo taken through fromCamera; font and beak show the front and back
     * card images.
     */
    @BindView(R.id.fontandbeak)
    ImageView fontandbeak;
    @BindView(R.id.font)
    ImageView font;
    @BindView(R.id.beak)
    ImageView beak;
    public String handPath;
    /**
     * Picks which image a capture result belongs to: "0" is the front card image, "1" the back
     * card image and "2" the photo from fromCamera; any other value leaves every image unchanged.
     */
    public String  flag;
    private String data;
    /**
     * Set from the liveness response, then used by getMaterials and stored in preferences once the
     * materials come back.
     */
    private String ticketId;
    /**
     * Order id read from the launching intent in onCreate.
     */
    private String orderid;
    private SharedPreferencesHelper helper;
    /**
     * FMAgent environment, chosen in getBlackBox from the configured server address.
     */
    private String onLineTest;

    /**
     * Requested by getBlackBox before FMAgent starts; denying either permission exits the app.
     */
    String[] mPermissionList0 = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };
    // 部分权限列表(必要权限列表)
    String[] mPermissionList = new String[]{
            Manifest.permission.CAMERA
    };
    // 部分权限列表(非必要权限列表)
    String[] mPermissionList1 = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Last link of the save-button chain; only a grant here reaches getDetermines.
     */
    String[] mPermissionList2 = new String[]{
            Manifest.permission.READ_CONTACTS
    };
    private static final int REGISTER_CAMERA_PERMISSION_CODE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_extension);
        setCustomTitle("申请授信");

        // The notice is built and shown before any other setup, so it appears over the form on
        // every start.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.versionDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.credit_extension_dialog, null);
        View btn = view.findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alertDialog1.dismiss();
            }
        });
        builder.setView(view);
        alertDialog1 = builder.create();
        alertDialog1.setCancelable(false);
        alertDialog1.show();

        //同盾黑盒子
        getBlackBox();

        // Preferences helper that getMaterials uses to save the entered values.
        helper = SharedPreferencesHelper.getInstance(this);
        //订单的id
        orderid = getIntent().getStringExtra("orderid");
        //证件输入框的键盘输入类型
        et_idcard.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, true) {
            // Reporting TYPE_CLASS_PHONE makes the soft keyboard a phone pad while the text key
            // listener still handles the keys.
            @Override
            public int getInputType() {
               return InputType.TYPE_CLASS_PHONE;
            }
        });
        et_bank_card.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, true) {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });

        // Always true for a fresh instance because zfb_pid starts empty. The lookup is two calls:
        // first the pid for the zfb_certification_profile type, then the profile node with that
        // pid.
        if (zfb_pid == null || zfb_pid.equals("")) {
            EzAuthHelper.getPids("zfb_certification_profile", "zfb_pid", new Callback<String>() {
                @Override
                public void failure(RetrofitError retrofitError) {
                    ErrorUtil.init(CreditExtensionActivity.this, retrofitError);
                }

                @Override
                public void success(String zfb_pid, Response response) {

                    // Stores the pid on the activity; the nested profile request reads it from
                    // there.
                    CreditExtensionActivity.this.zfb_pid = zfb_pid;

                    EzDrupalProfile profile = new EzDrupalProfile();
                    profile.setUrl("entity_profile2");
                    profile.setIDName("pid");
                    profile.setId(CreditExtensionActivity.this.zfb_pid);
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", "zfb_certification_profile");
                    profile.setFields(map);
                    profile.getNode(new Callback() {
                        @Override
                        public void failure(RetrofitError retrofitError) {
                            ErrorUtil.init(CreditExtensionActivity.this, retrofitError);
                            Log.e("", retrofitError.toString());
                        }

                        @Override
                        public void success(Object o, Response response) {
                            // Each field is filled only when the profile has a value for it, so a
                            // missing value leaves that input as it was.
                            EzDrupalProfile profile = new EzDrupalProfile((String) o);

                            if(profile.getSingleFieldValue("field_zfb_id_card") != null){
                                et_idcard.setText(profile.getSingleFieldValue("field_zfb_id_card").toString());
                            }
                            if(profile.getSingleFieldValue("field_zfb_name") != null){
                                et_name.setText(profile.getSingleFieldValue("field_zfb_name").toString());
                            }
                            if(profile.getSingleFieldValue("field_zfb_bankcard") != null){
                                et_bank_card.setText(profile.getSingleFieldValue("field_zfb_bankcard").toString());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Only requests a photo; the result is handled under request code 17 in onActivityResult. If
     * external storage is not mounted, it shows a message and starts nothing.
     */
    private void fromCamera() {
        String sdStatus = Environment.getExternalStorageState();
        if (!TextUtils.equals(sdStatus, Environment.MEDIA_MOUNTED)) {  // 检测sd是否可用
            SystemUtils.show_msg(this, "未检测到SD卡");
            return;
        }
        File file = new File(FileUtils.SDPATH);
        // mkdir creates only the last folder, so this works only when the parent of
        // FileUtils.SDPATH already exists.
        if (!file.exists()) {
            file.mkdir();
        }
        //这里只产生路径和文件名
        File outputImage = new File(FileUtils.SDPATH, String.valueOf(System.currentTimeMillis()) + ".png");
        Uri imageUri;
        //Android N 及以上通过 FileProvider 生成 uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, "com.ez08.versionupdate.fileprovider", outputImage);
        } else {
            imageUri = Uri.fromFile(outputImage);
        }
        // Saved before launch because the camera app writes to the given uri and returns no path;
        // onActivityResult rebuilds a file uri from this value.
        imagePath = outputImage.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 17);
    }

    /**
     * Starts FMAgent only after a permission grant. requestEach emits one result per requested
     * permission, so each of the two permissions that is granted calls initWithCallback again.
     */
    private void getBlackBox() {
        new RxPermissions(this)
                .requestEach(mPermissionList0)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            //判断是线上还是线下环境
                            if (getResources().getString(R.string.http_url).contains("https://app.creditapp.example/fp/")) {
                                onLineTest = FMAgent.ENV_PRODUCTION;//线上
                            } else {
                                onLineTest = FMAgent.ENV_SANDBOX;//线下
                            }

                            FMAgent.initWithCallback(CreditExtensionActivity.this, onLineTest, new FMCallback() {
                                @Override
                                public void onEvent(final String blackbox) {
                                    // The write is moved onto the UI thread, where the rest of the
                                    // activity reads tdBlackBox; an empty value keeps the previous
                                    // one.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!TextUtils.isEmpty(blackbox)) {
                                                tdBlackBox = blackbox;
                                            }
                                        }
                                    });
                                }
                            });

                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Any refused permission exits the whole app through AppManager,
                            // whether or not a rationale could be shown.
                            AppManager.getAppManager().AppExit(CreditExtensionActivity.this);
                            Log.d("", permission.name + " is denied. More info should be provided.");
                        } else {
                            AppManager.getAppManager().AppExit(CreditExtensionActivity.this);
                            Log.d("", permission.name + " is denied.");
                        }

                    }
                });
    }

    /**
     * Shows a notice with one button that only closes it; any exception thrown while building it
     * is printed and swallowed.
     */
    private void getCircleDialog(String message) {
        try {
            CircleDialog.Builder dialog = new CircleDialog.Builder(this);
            dialog.setTitle("提示")
                    .setText(message)
                    .setTextColor(getResources().getColor(R.color.color_deep_default))
                    .setPositive("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取授信相关的四要素
    private void getCreditExtension() {
        //四要素接口
        ApiUtil.noLoginApi.getFourelements(
                et_name.getText().toString(),
                et_idcard.getText().toString(),
                et_bank_card.getText().toString(),
                1,
                tdBlackBox,
                EzAuthHelper.getToken(), EzAuthHelper.getCookie(),
                new Callback<String>() {
                    // A transport failure reports the error and closes the busy dialog that
                    // getDetermines opened.
                    @Override
                    public void failure(RetrofitError error) {
                        Log.i("+++++++++++++", "failure四要素: " + error.toString());
                        ErrorUtil.init(CreditExtensionActivity.this, error);
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    }

                    @Override
                    public void success(String s, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            int code = object.getInt("code");
                            String msg = (String) object.get("msg");
                            // Code 0 means the check passed, so UpdatePersonInfoEvent is posted
                            // and the busy dialog closes. Code 200 goes on to liveness checking,
                            // and any other code shows msg in a non-cancelable dialog.
                            if (code == 0) {
                                EventBus.getDefault().post(new UpdatePersonInfoEvent());
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            } else {
                                if (code == 200) { //走人脸识别
                                    getHuoTiRenZheng();
                                } else {
                                    new CircleDialog.Builder(CreditExtensionActivity.this)
                                            .setTitle("提示")
                                            .setText(msg)
                                            .setTextColor(getResources().getColor(R.color.color_deep_default))
                                            .setWidth(0.7f)
                                            .setCancelable(false)
                                            .setPositive("知道了", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            }).show();
                                }
                                // Closes the busy dialog for both the 200 path and the error path.
                                // By this point getHuoTiRenZheng has only started its request, and
                                // its own callbacks close the dialog again.
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 17 is handled only for RESULT_OK or 136; the card-camera result below is checked
        // separately, by its own request and result codes.
        if (resultCode == RESULT_OK || resultCode == 136) {
            switch (requestCode) {
                case 17:
                    // Rebuilds a file uri from the path saved in fromCamera; the image is shown
                    // and its converted string kept in handPath only when flag is "2".
                    outUri = Uri.fromFile(new File(imagePath));
                    String imageString = ImageToBase64.imageToBase64(imagePath);
                    if (flag.equals("2")) {
                        fontandbeak.setImageURI(outUri);
                        handPath = imageString;
                    }
                    break;
            }
        }
        //正反表面
        if (requestCode == CameraActivity.REQUEST_CODE && resultCode == CameraActivity.RESULT_CODE) {
            String filePath = CameraActivity.getResult(data);
            String ImageString = ImageToBase64.imageToBase64(filePath);
            if (!TextUtils.isEmpty(filePath)) {
                if (flag.equals("0")) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    font.setImageBitmap(bitmap);
                    frontPath = ImageString;
                } else if (flag.equals("1")) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    beak.setImageBitmap(bitmap);
                    versoPath = ImageString;
                }
            }
        }
    }

    /**
     * Only bt_save and txt_user_policy have cases; clicks from the other listed ids reach the
     * switch and do nothing.
     */
    @OnClick({R.id.bt_save, R.id.txt_user_policy, 2131296708, 2131296388, 2131296707})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.bt_save:
                //获取授信相关的四要素
                getDynamicPermissions();
                break;
            case R.id.txt_user_policy:
                //查看用户使用协议
                MapItem item = new MapItem();
                Map<String, Object> map = new HashMap<>();
                // Opens ArticleDetailActivity with a MapItem that carries nid 168, passed as the
                // cell extra.
                map.put("nid", "168");
                item.setMap(map);
                Intent intent = new Intent(this, ArticleDetailActivity.class);
                intent.putExtra("cell", item);
                startActivity(intent);
                break;
        }
    }

    /**
     * Requests camera, then storage, then contacts, each nested inside the grant of the one
     * before, and any denial exits the app. The storage list holds two permissions and requestEach
     * emits one result for each, so two storage grants subscribe to the contacts request twice and
     * can call getDetermines twice; its 1500 ms guard drops the second call.
     */
    private void getDynamicPermissions() {
        //动态获取相机权限
        new RxPermissions(this)
                .requestEach(mPermissionList)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {

                            //存取sd卡的读写功能
                            new RxPermissions(CreditExtensionActivity.this)
                                    .requestEach(mPermissionList1)
                                    .subscribe(new Consumer<Permission>() {
                                        @Override
                                        public void accept(Permission permission) {
                                            if (permission.granted) {

                                                //读取联系人权限
                                                new RxPermissions(CreditExtensionActivity.this)
                                                        .requestEach(mPermissionList2)
                                                        .subscribe(new Consumer<Permission>() {
                                                            @Override
                                                            public void accept(Permission permission) {
                                                                if (permission.granted) {

                                                                    getDetermines();

                                                                } else if (permission.shouldShowRequestPermissionRationale) {
                                                                    AppManager.getAppManager().AppExit(CreditExtensionActivity.this);
                                                                    Log.d("", permission.name + " is denied. More info should be provided.");
                                                                } else {
                                                                    AppManager.getAppManager().AppExit(CreditExtensionActivity.this);
                                                                    Log.d("", permission.name + " is denied.");
                                                                }

                                                            }
                                                        });

                                            } else if (permission.shouldShowRequestPermissionRationale) {
                                                AppManager.getAppManager().AppExit(CreditExtensionActivity.this);
                                                Log.d("", permission.name + " is denied. More info should be provided.");
                                            } else {
                                                AppManager.getAppManager().AppExit(CreditExtensionActivity.this);
                                                Log.d("", permission.name + " is denied.");
                                            }

                                        }
                                    });


                        } else if (permission.shouldShowRequestPermissionRationale) {
                            AppManager.getAppManager().AppExit(CreditExtensionActivity.this);
                            Log.d("", permission.name + " is denied. More info should be provided.");
                        } else {
                            AppManager.getAppManager().AppExit(CreditExtensionActivity.this);
                            Log.d("", permission.name + " is denied.");
                        }

                    }
                });

    }

    /**
     * Runs at most once per 1500 ms, then validates the form and sends it. For example, calls at
     * 10000 and 10800 ms: the second sees 800, which is not over 1500, and returns, while a call
     * at 11600 sees 1600 and goes on. The timestamp is updated before validation, so a rejected
     * form also blocks a retry for 1500 ms.
     */
    private void getDetermines() {
        if ((System.currentTimeMillis() - DOUBLE_CLICK_TIME) > 1500) {
            DOUBLE_CLICK_TIME = System.currentTimeMillis();
        } else {
            return;
        }
        // ZYValidateUtil decides whether the name and id are valid; this method shows no message
        // of its own for these two failures.
        if (!ZYValidateUtil.isLegalName(et_name.getText().toString())) {
            return;
        }
        if (!ZYValidateUtil.isLegalId(et_idcard.getText().toString())) {
            return;
        }
        //银行卡号
        if (et_bank_card.getText().toString() == null || et_bank_card.getText().toString().equals("")) {
            ToastUtil.show("请输入银行卡号");
            return;
        }
        //银行卡号校验
        if (et_bank_card.getText().toString() != null && !et_bank_card.getText().toString().equals("")) {
            // The empty case has already returned above, so this outer test is always true here
            // and the number must only pass checkBankCard.
            if (!ZYValidateUtil.checkBankCard(et_bank_card.getText().toString())) {
                ToastUtil.show("输入的银行卡号不合法");
                return;
            }
        }
        //是否同意授权征信金融管理
        if (!cb_isagree.isChecked()) {
            Toast.makeText(CreditExtensionActivity.this, "请勾选我已阅读并同意签署《征信授权书》", Toast.LENGTH_LONG).show();
            return;
        }
        // Shows the busy dialog only when one is not already up; the response callbacks of
        // getCreditExtension and the calls after it close it.
        if (!DiaLogProgressUtils.getDialogProgressUtils().isShow()) {
            DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        }
        getCreditExtension();
    }

    //活体认证
    private void getHuoTiRenZheng() {
        // Asks the server for a liveness-verification session for the entered name and id number.
        ApiUtil.noLoginApi.goLivingCertification(
                et_name.getText().toString(),
                et_idcard.getText().toString(),
                EzAuthHelper.getToken(), EzAuthHelper.getCookie(),
                new Callback<String>() {
                    @Override
                    public void failure(RetrofitError error) {
                        Log.i("+++++++++++++", "failure1: " + error.toString());
                        ErrorUtil.init(CreditExtensionActivity.this, error);
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    }

                    @Override
                    public void success(String s, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            // Code 200 carries the RPSDK verify token in msg, along with a
                            // ticketId; any other code closes the busy dialog and shows msg in a
                            // notice.
                            if (200 == object.optInt("code")) {
                                //执行人脸识别后处理
                                String verifyToken = object.optString("msg");
                                ticketId = object.optString("ticketId");
                                //do essentail verifing operations with the returned verifyToken.
                                RPSDK.start(verifyToken, CreditExtensionActivity.this, new RPSDK.RPCompletedListener() {
                                    @Override
                                    public void onAuditResult(RPSDK.AUDIT audit, String s, String s1) {
                                        // Only a passed audit goes on, into getMaterials; fail,
                                        // in-audit, not-done and exception outcomes do nothing
                                        // further.
                                        if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                                            getMaterials();
                                        } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {

                                        } else if (audit == RPSDK.AUDIT.AUDIT_IN_AUDIT) {

                                        } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {

                                        } else if (audit == RPSDK.AUDIT.AUDIT_EXCEPTION) {

                                        }
                                    }
                                });
                                // The busy dialog closes as soon as RPSDK is started, so it is not
                                // shown during the audit or during getMaterials.
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            } else {
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                getCircleDialog(object.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            // A reply that is not valid JSON closes the busy dialog and shows a
                            // fixed retry message.
                            getCircleDialog("活体认证请求失败，请稍后重试");
                        }
                    }

                });
    }

    /**
     * Counts code-400 replies to getMaterials; it is never reset, so it keeps adding up over every
     * audit in this activity instance.
     */
    private int numMaterials = 0; //获取资料重试次数

    //获取认证资料接口
    private void getMaterials() {
        // Fetches the verified materials for ticketId, which getHuoTiRenZheng set before starting
        // the audit.
        ApiUtil.noLoginApi.goGetTicketid(ticketId, EzAuthHelper.getToken(), EzAuthHelper.getCookie(),
                new Callback<String>() {
                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        ErrorUtil.init(CreditExtensionActivity.this, error);
                    }

                    @Override
                    public void success(String s, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            int code = object.getInt("code");
                            String msg = object.getString("msg");
                            // On 200 the entered name, id number, bank card and ticketId are
                            // written to preferences before ContactInformationActivity opens, so
                            // they are kept after this screen.
                            if (code == 200) {
                                helper.setValue("creditName", et_name.getText().toString());
                                helper.setValue("creditCard", et_idcard.getText().toString());
                                helper.setValue("creditBankCard", et_bank_card.getText().toString());
                                helper.setValue("ticketId", ticketId);
                                goAddress(ContactInformationActivity.class);
                            } else if (code == 400) {
                                // Each 400 reply retries at once, with no delay, until the counter
                                // reaches 4. For example, four 400 replies raise it to 1, 2 and 3
                                // with a retry each time, and the fourth reply shows msg, so a
                                // fresh counter allows at most four requests.
                                numMaterials++;
                                if (numMaterials < 4) {
                                    getMaterials();
                                } else {
                                    getCircleDialog(msg);
                                }
                            } else {
                                getCircleDialog(msg);
                            }
                        } catch (Exception e) {
                            // JSON errors and anything else thrown while handling the reply are
                            // only printed.
                            e.printStackTrace();
                        }
                    }

                });

    }

    /**
     * Starts cls with no extras and does not finish this activity.
     */
    private void goAddress(Class cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    //拍摄身份证
    private void takePhoto(int certificateType) {
        // Without camera permission it only sends a request with code 18 and returns; in this code
        // the camera opens only on a later call made once the permission is granted.
        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 18);
        } else {
            CameraActivity.openCertificateCamera(this, certificateType);
        }
    }

    //拍摄身份证 正面
    public void frontIdCard() {
        // Type 1 is passed to CameraActivity for the front side; the result comes back through
        // onActivityResult, where flag picks the target view.
        takePhoto(1);
    }

    //拍摄身份证 反面
    public void backIdCard() {
        // Type 2 is passed to CameraActivity for the back side.
        takePhoto(2);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press finishes this screen and switches MainContentActivity's static tab
        // container to its first tab; returning true stops the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finish();
            MainContentActivity.tabContainerView.setCurrentItem(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
