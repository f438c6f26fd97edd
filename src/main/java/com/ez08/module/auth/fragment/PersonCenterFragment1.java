/*
 * Runs the personal center screen: it shows the logged-in user's nickname, avatar and zhima score
 * from EzAuthHelper's cached user, flags unread chat messages, and routes every row tap through
 * one onClick dispatcher keyed by view id. Changing the avatar is a chain of steps: camera or
 * gallery, then crop, then compress and multipart upload, then attach the uploaded file id to the
 * user, then resolve that file's URL, then refresh the cached profile. Each step starts from the
 * previous step's activity result or Retrofit callback. Request codes 17, 18 and 102 and the
 * shared fields imagePath and outUri carry state between those onActivityResult calls. Logout,
 * nickname edits and QR scan results are handled here as well.
 */
package com.ez08.module.auth.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.EZApplication;
import com.ez08.activity.ControllerHelper;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.addrmanager.AddrListActivity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.BindAccountActivity;
import com.ez08.module.auth.activity.CodeScanActivity;
import com.ez08.module.auth.activity.EditNameActivity;
import com.ez08.module.auth.activity.ImageGridActivity1;
import com.ez08.module.auth.activity.InvateFriendActivity;
import com.ez08.module.auth.activity.NameAndIdCardActivity;
import com.ez08.module.auth.activity.PersonInfoActivity;
import com.ez08.module.auth.activity.QrCodeActivity;
import com.ez08.module.auth.activity.SettingActivity;
import com.ez08.module.auth.activity.ShowHeadPhotoActivity;
import com.ez08.module.auth.activity.UpdateNewActivity;
import com.ez08.module.auth.view.EZAvatarView;
import com.ez08.module.bind.BindView;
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
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzActionHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import com.zs.app.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

/**
 * Acts as its own click listener, so the views it wires, including the two popup buttons, all
 * arrive at onClick and are told apart by view id.
 */
public class PersonCenterFragment1 extends Fragment implements View.OnClickListener{
    LinearLayout				bottom;
    RelativeLayout				addrManager;
    public static final int TAG_MAIL = 0;
    public static final int TAG_NAME = 1;
    public static final int TAG_PASS = 2;
    private static final int REGISTER_STORAGE_PERMISSION_CODE = 0;
    private static final int REGISTER_CAMERA_PERMISSION_CODE = 1;
    LinearLayout ll_message_center;
    private ImageView iv_red_dot;
    TextView title;
    TextView  mUsername;
    private EZAvatarView mAvatar;
    /**
     * Path of the file the camera is told to write to. fromCamera sets it before the capture
     * starts and the request-17 branch reads it back, because the photo is written to that file
     * rather than returned in the result intent.
     */
    private String imagePath;

    LinearLayout feedback;
    LinearLayout vip_service;
    LinearLayout share_friend;
    RelativeLayout setting;
    LinearLayout exit;
    LinearLayout qcode;
    LinearLayout scan;
    LinearLayout bindAccount;
    private LinearLayout changeNikeName;
    private EditText editNikeName;
    private TextView commentNikeName;
    private LinearLayout updatePassWord;
    /**
     * URL of the avatar currently shown. While it is empty, a tap on the photo opens the picker
     * instead of the viewer. onResume, onActivityCreated and getFidPic update it.
     */
    private String uri;
    private static final int REQUEST_CODE_SCAN = 11;
    private SelectPopupWindow menuWindow;
    private View view;
    RelativeLayout zhima;
    TextView zhimaScore;


    /**
     * Snapshot of the logged-in user from EzAuthHelper. It is re-read on every onResume, so edits
     * made in other screens show up when the user returns.
     */
    EzDrupalUser user=null;
    private Activity mActivity;
    Context mContext;
    ProgressDialog pDialog;
    private EZApplication application;
    BindView bindView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // mContext and application are taken from the hosting activity, so the fragment must be
        // attached when this runs.
        mContext = getActivity();
        application = (EZApplication) getActivity().getApplication();
        view = inflater.inflate(R.layout.fragment_person_center1, container, false);
        mAvatar = (EZAvatarView)view.findViewById(R.id.user_avatar);
        mUsername = (TextView) view.findViewById(R.id.txt_name);
        bottom = (LinearLayout)view.findViewById(R.id.linearLayout5);
        title = (TextView)view.findViewById(R.id.textView1);
        iv_red_dot = view.findViewById(R.id.iv_red_dot);
        ll_message_center = (LinearLayout)view.findViewById(R.id.ll_message_center);
        feedback = (LinearLayout)view.findViewById(R.id.feedback);
        vip_service = (LinearLayout)view.findViewById(R.id.vip_service);
        share_friend = (LinearLayout)view.findViewById(R.id.share_friend);
        setting = (RelativeLayout)view.findViewById(R.id.setting);
        exit = (LinearLayout)view.findViewById(R.id.exit);
        qcode = (LinearLayout)view.findViewById(R.id.qrcode);
        scan = view.findViewById(R.id.scan);
        // The header and the black_table row are only wired to clicks and are not kept as fields.
        view.findViewById(R.id.center_header).setOnClickListener(this);
        view.findViewById(R.id.black_table).setOnClickListener(this);
        updatePassWord = (LinearLayout)view.findViewById(R.id.update_password);
        bindAccount = (LinearLayout)view.findViewById(R.id.bind_account);
        addrManager = view.findViewById(R.id.addr_manager);
        addrManager.setOnClickListener(this);
        zhima = view.findViewById(R.id.zhima);
        zhima.setOnClickListener(this);
        zhimaScore = view.findViewById(R.id.zhima_score);
        bindView = (BindView)view.findViewById(R.id.bindview);

        bindAccount.setOnClickListener(this);
        qcode.setOnClickListener(this);
        scan.setOnClickListener(this);
        updatePassWord.setOnClickListener(this);
        ll_message_center.setOnClickListener(this);

        feedback.setOnClickListener(this);
        vip_service.setOnClickListener(this);
        share_friend.setOnClickListener(this);
        setting.setOnClickListener(this);
        exit.setOnClickListener(this);
        changeNikeName = (LinearLayout)view.findViewById(R.id.change_nikename);
        editNikeName = (EditText)view.findViewById(R.id.edit_nikename);
        commentNikeName = (TextView)view.findViewById(R.id.comment_nikename);
        commentNikeName.setOnClickListener(this);

        view.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        //判断是否有未读消息
        if(IMDao.getInstance(getActivity()).getUnreadMessageNum(EzAuthHelper.getUid())>0){
            iv_red_dot.setVisibility(View.VISIBLE);
        }else {
            iv_red_dot.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated and again on each return to the screen. It refreshes name,
        // avatar and score but, unlike onActivityCreated, never touches the bottom section or the
        // logged-out label.
        user = EzAuthHelper.getEZDrupalUser();
        if (user != null) {
            mUsername.setText(user.getNickName());
            EZDrupalAttachment mAvatarImage = user.getHeadImage();
            if(mAvatarImage != null){
                // Avatar URLs that contain userapi are rewritten to the image host plus their last
                // path segment. For example, a URL ending in /userapi/file/123 becomes
                // EZGlobalProperties.IMAGE_URL + "123". The rewrite is written back into the
                // attachment with setUrl.
                if(mAvatarImage.getUrl().contains("userapi")){
                    String fid = mAvatarImage.getUrl().substring(mAvatarImage.getUrl().lastIndexOf("/") +1);
                    mAvatarImage.setUrl(EZGlobalProperties.IMAGE_URL + fid);
                }
                uri = mAvatarImage.getUrl();
            }
            // If the user has no head image, uri keeps whatever value it had before, which is null
            // on first load.
            mAvatar.setNameAndImageUrl(user.getNickName(),uri);
            // A null or empty score shows the not-certified label; otherwise the score is shown
            // with the points suffix.
            if (user.getZhima()!=null && !TextUtils.isEmpty(user.getZhima())){
                zhimaScore.setText(user.getZhima() + "分");
            }else {
                zhimaScore.setText("未认证");
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();

        // A missing uid or cookie counts as logged out. The name row then shows the not-logged-in
        // label and the whole bottom section is hidden.
        if (EzAuthHelper.getUid() == null || EzAuthHelper.getCookie() == null) {
            mUsername.setText("未登录");
            bottom.setVisibility(View.GONE);
        } else {
            user = EzAuthHelper.getEZDrupalUser();
            if (user != null){
                EZDrupalAttachment mAvatarImage = user.getHeadImage();
                if(mAvatarImage != null){
                    if(mAvatarImage.getUrl().contains("userapi")){
                        String fid = mAvatarImage.getUrl().substring(mAvatarImage.getUrl().lastIndexOf("/") +1);
                        mAvatarImage.setUrl(EZGlobalProperties.IMAGE_URL + fid);
                    }
                    uri = mAvatarImage.getUrl();
                }
                mAvatar.setNameAndImageUrl(user.getNickName(),uri);

                mUsername.setText(user.getNickName());
                bottom.setVisibility(View.VISIBLE);
                // The change-password row is hidden for users without a phone number, and nothing
                // in this class shows it again.
                if (TextUtils.isEmpty(user.getPhoneNum())){
                    updatePassWord.setVisibility(View.GONE);
                }
            }
        }
    }

    public void invate(){
        startActivity(new Intent(this.getActivity(), InvateFriendActivity.class));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // With no avatar URL, the tap opens the camera/gallery popup. Otherwise the full-size
        // viewer opens under request code 102. That code is shared with the crop step, so a viewer
        // result that carries an imgUri extra is uploaded by the same branch.
        if (id == R.id.userinfo_photo) {
            if(TextUtils.isEmpty(uri)){
                showSelectorPopup();
            }else{
                //点击查看大图
                startActivityForResult(ShowHeadPhotoActivity.newIntent(getActivity(),uri), 102);

            }


        } else if (id == R.id.exit) {
            // The exit row is disabled before logging out so that repeated taps cannot start a
            // second logout while the screen is finishing.
            exit.setClickable(false);
            logoutload();

        } else if (id == R.id.feedback) {
            startActivity(new Intent(this.getContext(),FeedBackActivity.class));

        }else if (id == R.id.txt_name){
            startActivity(new Intent(getActivity(),EditNameActivity.class));
        } else if (id == R.id.comment_nikename) {
            commentNikeName();
        } else if (id == R.id.ll_message_center) {
            startActivity(new Intent(getActivity(), ChatActivity.class));
        } else if (id == R.id.vip_service) {
            Toast.makeText(getActivity(),"vip_service",Toast.LENGTH_SHORT).show();
        } else if (id == R.id.share_friend) {
            Toast.makeText(getActivity(),"share_friend",Toast.LENGTH_SHORT).show();
        } else if (id == R.id.setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        }else if (id == R.id.btn_take_photo) {
            // Taking a photo needs both camera and storage-read permission. If either is missing,
            // both are requested under REGISTER_CAMERA_PERMISSION_CODE and the capture starts
            // later from onRequestPermissionsResult. The popup is dismissed in both cases.
            boolean storagePermission = PermissionHelper.checkPermission("android.permission.READ_EXTERNAL_STORAGE",mContext);
            if (PermissionHelper.checkPermission("android.permission.CAMERA",mContext) && storagePermission){
                fromCamera();
            }else{
                String[] cameraPermissions ={
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                PermissionHelper.registerPermission(getActivity(),cameraPermissions,REGISTER_CAMERA_PERMISSION_CODE);

            }
            menuWindow.dismiss();
        } else if (id == R.id.btn_pick_photo) {
            // Picking only needs storage-read permission. When it is missing, the request uses
            // REGISTER_STORAGE_PERMISSION_CODE and fromPicture runs from the permission callback
            // once it is granted.
            boolean readPermission = PermissionHelper.checkPermission("android.permission.READ_EXTERNAL_STORAGE",mContext);
            if (readPermission){
                fromPicture();
            } else{
                String[] cameraPermissions ={
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                PermissionHelper.registerPermission(getActivity(),cameraPermissions,REGISTER_STORAGE_PERMISSION_CODE);
            }
            menuWindow.dismiss();

        } else if (id == R.id.update_password) {
            startActivity(new Intent(getActivity(),UpdateNewActivity.class));
        } else if (id == R.id.qrcode){
            startActivity(new Intent(getActivity(),QrCodeActivity.class));
        }else if (id == R.id.scan){
            // forSupportFragment makes the scan result come back to this fragment's
            // onActivityResult. The capture screen is CodeScanActivity, opened with camera id 0.
            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
            integrator.setCameraId(0).setCaptureActivity(CodeScanActivity.class).initiateScan();
        }else if (id == R.id.center_header){
            startActivity(new Intent(getActivity(),PersonInfoActivity.class));
        }else if (id == R.id.black_table){
            SystemUtils.show_msg(getActivity(),"黑名单");
        }else if (id == R.id.bind_account){
            startActivity(new Intent(getActivity(), BindAccountActivity.class));
        }else if (id == R.id.addr_manager){
            startActivity(new Intent(getActivity(), AddrListActivity.class));
        }else if (id == R.id.zhima){
            Intent intent = new Intent(getActivity(), NameAndIdCardActivity.class);
            startActivity(intent);
        }
    }

    private void  onFinish(){
        // The logout request is only started here. The busy dialog is dismissed, the app jumps to
        // the main activity with needlogin 0, and this activity finishes at once; the Retrofit
        // callbacks report through the application object whenever they arrive.
        EzAuthHelper.logout(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                application.logoutSuccess(mContext,s,response);
            }

            @Override
            public void failure(RetrofitError error) {
                application.logoutFailure(mContext,error);
            }
        });
        dismissBusyDialog();
        Intent intent = new Intent();
        intent.putExtra("needlogin", 0);
        EzActionHelper.JumpToMainActivity(this.getContext(), intent);
        getActivity().finish();
    }
    /**
     * 退出登录
     */
    private void logoutload() {
        showBusyDialog();
        // When EZGlobalProperties.mustLogin is set, logout returns to the main activity through
        // onFinish. Otherwise it sends the same logout request and then opens the auth_login
        // controller.
        if (EZGlobalProperties.mustLogin) {
            onFinish();
        } else {
            EzAuthHelper.logout(new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    application.logoutSuccess(mContext,s,response);
                }

                @Override
                public void failure(RetrofitError error) {
                    application.logoutFailure(mContext,error);
                }
            });
            dismissBusyDialog();
            ControllerHelper.startActivity(getContext(),new Intent(),"auth_login");
            getActivity().finish();
        }
    }

    protected void showBusyDialog()
    {
        // A new dialog is created on every call and replaces pDialog. It is shown directly on the
        // main thread and posted to the UI thread otherwise, which needs the fragment to still
        // have an activity.
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("请稍候...");
        pDialog.setCancelable(true);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            pDialog.show();
        else
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    pDialog.show();
                }
            });
        }
    }

    protected void dismissBusyDialog()
    {
        // Only the most recently created dialog can be dismissed. Nothing happens if none was ever
        // shown.
        if (pDialog != null)
            pDialog.dismiss();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The zxing helper returns null for request codes that are not its own, so avatar and
        // viewer results fall through to the super call.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(result != null) {
            if(result.getContents() != null) {
                System.out.println(result.getContents());
                String targetUrl = result.getContents();
                // 判断扫码是否为action协议。
                HashMap<String, Object> map = new HashMap<String, Object>();
                String[] paraArr = targetUrl.substring(targetUrl.indexOf("?") + 1, targetUrl.length()).split("&");
                for (String paraEntryStr : paraArr) {
                    String[] kv = paraEntryStr.split("=");
                    // An entry is used only if its key is action and it has a value. A value that
                    // is not valid Base64 makes decode throw IllegalArgumentException, and that
                    // entry is skipped.
                    if (kv[0].equals("action") && kv.length > 1) {
                        String json;
                        try {
                            json = new String(Base64.decode(kv[1], Base64.DEFAULT));
                        } catch (IllegalArgumentException e) {
                            continue;
                        }
                        MapItem item1 = EzParseJson2Map.parseJsonFromObject(json);
                        // Only the kind of code the app makes (QrCodeActivity: a user's home) is run.
                        if (item1 != null && "userhome".equals(item1.getMap().get("target")))
                            ActionManager.execute(getActivity(), item1);
                    }
                }
                MapItem item = new MapItem();
                item.setMap(map);
                ActionManager.execute(getActivity(), item);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // This check runs whether or not a scan was handled. RESULT_OK or code 136 enters the
        // avatar flow, which is dispatched by request code.
        if (resultCode == Activity.RESULT_OK || resultCode == 136) {

            switch (requestCode) {


                case 17: { // 从相机获取
                    String imgPath = "";
                    // Camera branch: the photo at imagePath is compressed, and when
                    // BitmapZoom.readPictureDegree reports a nonzero angle the compressed copy is
                    // turned by that angle before cropping.
                    int degree = BitmapZoom.readPictureDegree(imagePath); // 图片的角度
                    String s = BitmapZoom.compress((Activity) mContext, imagePath);

                    if (degree != 0) {
                        imgPath = BitmapZoom.toturn1(s, degree);
                    } else {
                        imgPath = s;
                    }
                    // The crop output goes back to the original capture file. Setting outUri here
                    // is what lets the request-102 branch find the cropped image.
                    outUri = Uri.fromFile(new File(imagePath));
                    Photo.zoomPhoto((Activity) mContext, imgPath, outUri, 102);
                    break;
                }
                case 18: { // 从相册获取
                    if (data != null) {
                        // Gallery branch: ImageGridActivity1 returns the chosen file as the paths
                        // extra. That file is only the crop input; the crop writes a new
                        // timestamped png under FileUtils.SDPATH, and mkdirs creates that folder
                        // first if needed.
                        pickedPath = data.getStringExtra("paths");
                        if (!TextUtils.isEmpty(pickedPath)) {

                            if (!TextUtils.isEmpty(pickedPath)) {
                                // The picked file is the crop input; the crop writes to a new file.
                                File cropFile = new File(FileUtils.SDPATH, System.currentTimeMillis() + ".png");
                                cropFile.getParentFile().mkdirs();
                                outUri = Uri.fromFile(cropFile);
                                Photo.zoomPhoto((Activity) mContext, pickedPath, outUri, 102);
                            }
                        }
                    }
                    break;
                }
                case 102: { // 裁剪后的照片
                    // Crop result: the file in outUri is uploaded when it is set; otherwise the
                    // imgUri extra is used. A null data intent skips the upload entirely.
                    if (data != null) {
                        if (outUri != null) {
                            upPhoto(outUri.getPath());
                        } else {
                            Uri imageUri = data.getParcelableExtra("imgUri");
                            if(imageUri !=null){
                                upPhoto(imageUri.getPath());
                            }
                        }
                    }

                    break;
                }
                default:
                    break;
            }
        }
        // The bind view is refreshed after every activity result, whatever the request.
        if (bindView != null)
            bindView.update();
    }

    /**
     * Path returned by the gallery picker for the last pick.
     */
    private String pickedPath;
    /**
     * Destination of the most recent crop. It is set by the camera and gallery branches and read
     * by the request-102 branch.
     */
    private Uri outUri;
    /**
     * 上传用户头像
     *
     * @param str
     */

    private void upPhoto(final String str) {
        File file = new File(BitmapZoom.compress((Activity) mContext, str));
        MultipartTypedOutput output = new MultipartTypedOutput();
        output.addPart("files[" + file.getName() + "]",
                new TypedFile("multipart/form-data", file));// 文件
        EzZoneHelper.updatePic(output, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Gson gson = new Gson();
                // A TypeToken carries the generic List<UpNodeSuc> type to Gson, because the upload
                // response is a JSON array.
                Type listType = new TypeToken<List<UpNodeSuc>>(){}.getType();
                List<UpNodeSuc>  list = gson.fromJson(s, listType);
                //上传图片到用户中
                updateHeadPhoto(list);
                //删除缓存图片
                FileUtils.delFile2Path(str);
                // Both outcomes delete the file at str and the imagePicker.png cache file, so a
                // failed upload needs a new capture or pick.
                FileUtils.delFile("imagePicker.png");
            }

            @Override
            public void failure(RetrofitError error) {
                //删除缓存图片
                FileUtils.delFile2Path(str);
                FileUtils.delFile("imagePicker.png");
            }
        });
    }

    /**
     * 上传个人资料头像
     * @param list
     */

    private void updateHeadPhoto(List<UpNodeSuc> list) {

        // Only the first uploaded file's fid is attached to the user. upPhoto sends a single file,
        // and an empty list would throw here.
        final UpNodeSuc nodeSuc  = list.get(0);
        EzAuthHelper.updatePic(EzAuthHelper.getUid(),  nodeSuc.fid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                //头像上传成功后，修改用户的图片展示
                try {
                    // The updated user comes back as JSON, and the new avatar's fid is read from
                    // field_user_avatar.und[0].fid. Any missing key throws JSONException, whose
                    // text is shown to the user.
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject field_user_avatar = jsonObject.getJSONObject("field_user_avatar");
                    JSONArray und = field_user_avatar.getJSONArray("und");
                    JSONObject jsonObject1 = und.getJSONObject(0);
                    String fid = jsonObject1.getString("fid");
                    getFidPic(fid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SystemUtils.show_msg(getActivity(), e.toString());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                SystemUtils.show_msg(getActivity(), error.toString());
            }
        });
    }

    /**
     * Stores the fresh user JSON under appid + "_user_json" in shared preferences and then asks
     * EzAuthHelper to update its info. A failure is ignored and leaves the old cached profile in
     * place.
     */
    private void getPersonInfo(){
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                SharedPreferencesHelper.getInstance(getActivity()).setValue(
                        EZGlobalProperties.appid + "_user_json",
                        s);
                //更新我的个人资料
                EzAuthHelper.updateMyInfo();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
    /**
     * 通过fid获取图片路径
     * @param fid
     */

    private void  getFidPic(final String fid){
        EzAuthHelper.getPicInfo(fid,"0", new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Log.e("s",s);
                String uri = null;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A file URI that contains public is mapped to the image host plus its last
                    // path segment; any other URI is used as returned. The avatar view, the uri
                    // field and the cached profile are then updated in that order.
                    if (jsonObject.getString("uri").contains("public")){
                        String fid = jsonObject.getString("uri").substring(jsonObject.getString("uri").lastIndexOf("/") +1);
                        uri = EZGlobalProperties.IMAGE_URL + fid;
                    }else {
                        uri = jsonObject.getString("uri");
                    }

                    mAvatar.setImageUrl(uri);
                    // The qualified name is needed because the local uri shadows the field.
                    // Storing the URL makes later photo taps open the viewer instead of the
                    // picker.
                    PersonCenterFragment1.this.uri = uri;
                    getPersonInfo();

                } catch (JSONException e) {
                    e.printStackTrace();
                    SystemUtils.show_msg(getActivity(), e.toString());
                }

            }

            @Override
            public void failure(RetrofitError error) {
                SystemUtils.show_msg(getActivity(), error.toString());
            }
        });
    }
    /**
     * 选择图片，拍照或是打开本地图片
     */
    private void showSelectorPopup() {
        // The popup is anchored to the fragment's root view. Its two buttons use this fragment as
        // their listener, so they reach the btn_take_photo and btn_pick_photo branches, which
        // dismiss menuWindow.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_user_center_edit_avatar, null);
        menuWindow = new SelectPopupWindow(view, mContext, inflate);
        inflate.findViewById(R.id.btn_take_photo).setOnClickListener(this);
        inflate.findViewById(R.id.btn_pick_photo).setOnClickListener(this);

    }
    /**
     * 相机获取
     */
    private void fromCamera() {
        //判断sdcard是否挂载
        boolean mounted = TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED);
        // Captures go to a timestamped png under FileUtils.SDPATH, and mkdir creates the folder if
        // it is missing. Without mounted external storage, only a message is shown.
        if (mounted) { //检查sd卡是否挂载
            File pictureFile = new File(FileUtils.SDPATH);
            if (!pictureFile.exists()) {//判断pictures文件夹是否存在
                pictureFile.mkdir();
            }
            File file = new File(FileUtils.SDPATH, String.valueOf(System.currentTimeMillis()) + ".png");
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                imageUri = FileProvider.getUriForFile(mContext,mContext.getPackageName()+".fileprovider",file);
            }else {
                imageUri = Uri.fromFile(file);
            }
            imagePath = file.getPath();
            Intent mCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            mCameraIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            mCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(mCameraIntent, 17);
        } else {
            SystemUtils.show_msg(mContext, "未检测到SD卡");
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        /**
         * 权限申请回调
         */
        if (requestCode == REGISTER_CAMERA_PERMISSION_CODE){
            boolean camreaResult = true;
            boolean readResult = true;
            // Each requested permission is matched to its own grant slot, and a missing slot
            // counts as denied. Camera denial is reported ahead of storage denial, and an empty
            // result array, as after a cancelled request, gets the camera message.
            if (grantResults.length > 0) {
                for (int i = 0 ; i < permissions.length; i++){
                    String permission = permissions[i];
                    if (permission.equals("android.permission.CAMERA")){
                        boolean b = grantResults.length > i;
                        if (!b || grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            camreaResult = false;
                        }
                    }else if (permission.equals("android.permission.READ_EXTERNAL_STORAGE")){
                        boolean b = grantResults.length > i;
                        if (!b || grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            readResult = false;
                        }
                    }
                }
                if (camreaResult && readResult){
                    fromCamera();
                }else if (!camreaResult) {
                    SystemUtils.show_msg(mContext, "摄像头权限未开启,无法拍照!");
                }else {
                    SystemUtils.show_msg(mContext, "存储空间权限未开启，无法拍照!");
                }
            } else {
                SystemUtils.show_msg(mContext, "摄像头权限未开启，无法拍照");
            }

        }else if (requestCode == REGISTER_STORAGE_PERMISSION_CODE){
            // 请求被取消时结果数组为空
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals("android.permission.READ_EXTERNAL_STORAGE")){
                boolean permissionResult = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (permissionResult){
                    fromPicture();
                }else {
                    SystemUtils.show_msg(mContext, "存储空间权限未开启，无法打开图库!");
                }
            }else {
                SystemUtils.show_msg(mContext, "存储空间权限未开启，无法打开图库!");
            }
        }
    }
    private void commentNikeName(){
        String nikeName = editNikeName.getText().toString().trim();
        // The trimmed name must be 1 to 9 characters long. For example, "  abcdefghij " trims to
        // 10 characters and is rejected with a message, and an all-blank entry does nothing.
        if (nikeName != null && nikeName.length() != 0){
            if (nikeName.length() > 9){
                SystemUtils.show_msg(getActivity(),"最多支持9个字符");
            }else {
                showBusyDialog();
                // On success, the new name is shown, the cached profile is reloaded and the edit
                // row is hidden. On failure, only the busy dialog is closed.
                EzAuthHelper.updateNickName(EzAuthHelper.getUid(), nikeName, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        mUsername.setText(nikeName);
                        getPersonInfo();
                        dismissBusyDialog();
                        changeNikeName.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dismissBusyDialog();
                    }
                });

            }

        }
    }
    /**
     * 从gallery 获取图片
     */
    private void fromPicture() {
        // The grid picker is limited to one image, and its result arrives under request code 18.
        Intent intent = new Intent(mContext, ImageGridActivity1.class);
        intent.putExtra("ezMaxImages", 1);
        startActivityForResult(intent, 18);
    }
}
