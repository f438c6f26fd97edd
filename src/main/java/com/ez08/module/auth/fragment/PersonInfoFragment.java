/*
 * Shows the signed-in user's avatar and nickname and lets the user replace the avatar. Tapping the
 * avatar opens a popup whose two buttons route back into onClick. That handler checks camera or
 * storage permission, then starts either the camera or a one-image picker. onActivityResult sends
 * either result into a crop step with request code 102. The cropped file is then uploaded through
 * a chain in which upPhoto, updateHeadPhoto, getFidPic and getPersonInfo each start from the
 * previous call's success. imagePath and outUri carry file locations across these activity-result
 * round trips.
 */
package com.ez08.module.auth.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.BlackTableListActivity;
import com.ez08.module.auth.activity.ImageGridActivity1;
import com.ez08.module.auth.activity.QrCodeActivity;
import com.ez08.module.auth.view.EZAvatarView;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.PersonProfileEvent;
import com.ez08.module.zone.model.UpNodeSuc;
import com.ez08.module.zone.tools.BitmapZoom;
import com.ez08.module.zone.tools.FileUtils;
import com.ez08.module.zone.tools.PermissionHelper;
import com.ez08.module.zone.tools.Photo;
import com.ez08.module.zone.view.SelectPopupWindow;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

public class PersonInfoFragment extends Fragment implements View.OnClickListener {
    private View view;
    private EZAvatarView mAvatar;
    private TextView mNickName;
    private EzDrupalUser user;
    /**
     * Display URL of the current avatar: taken from the stored user, replaced by getFidPic after
     * an upload, and handed to the avatar view together with the nickname.
     */
    private String uri;
    /**
     * Request codes handed to PermissionHelper.registerPermission: 0 for the storage-only request
     * and 1 for the camera-plus-storage request.
     */
    private static final int REGISTER_STORAGE_PERMISSION_CODE = 0;
    private static final int REGISTER_CAMERA_PERMISSION_CODE = 1;
    /**
     * File the camera writes into; set in fromCamera and read back when request 17 returns.
     */
    private String imagePath;
    /**
     * Where the crop step writes its output; a non-null value decides which file request 102
     * uploads.
     */
    private Uri outUri;
    /**
     * Built anew on each avatar tap by showSelectorPopup; it must exist before the take/pick
     * buttons are handled.
     */
    private SelectPopupWindow menuWindow;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_person_info, container, false);
        mAvatar = view.findViewById(R.id.user_info_avatar);
        view.findViewById(R.id.user_info_mosaic_group).setOnClickListener(this);
        view.findViewById(R.id.user_info_nickname_group).setOnClickListener(this);
        view.findViewById(R.id.user_info_black_table).setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mNickName = view.findViewById(R.id.user_info_nickname);
        View back = view.findViewById(R.id.btn_go_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView title = (TextView) view.findViewById(R.id.toolbar_title);
        title.setText("个人详情");
        title.setVisibility(View.VISIBLE);
        return view;
    }

    /*用户卡片信息获取*/
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both a uid and a cookie are needed to load the profile; otherwise only the placeholder
        // label is set and user stays null.
        if (EzAuthHelper.getUid() == null || EzAuthHelper.getCookie() == null) {
            mNickName.setText("未登录");
        } else {
            user = EzAuthHelper.getEZDrupalUser();
            if (user != null) {
                EZDrupalAttachment headImage = user.getHeadImage();
                if (headImage != null) {
                    // URLs containing "userapi" keep only their last path segment, re-rooted on
                    // IMAGE_URL; e.g. ".../a/b/x.png" becomes IMAGE_URL + "x.png". The result is
                    // written back onto the attachment object.
                    if (headImage.getUrl().contains("userapi")) {
                        String s = headImage.getUrl().substring(headImage.getUrl().lastIndexOf("/") + 1);
                        headImage.setUrl(EZGlobalProperties.IMAGE_URL + s);
                    }
                    uri = headImage.getUrl();
                }
                // With no head image, uri keeps its earlier value, which is null on first load.
                mAvatar.setNameAndImageUrl(user.getNickName(),uri);
                mNickName.setText(user.getNickName());
            }
        }
    }

    @Override
    public void onResume() {
        // Repeats the lookup without the uid/cookie check, so profile changes saved while another
        // screen was open show on return.
        super.onResume();
        //获取到用户
        user = EzAuthHelper.getEZDrupalUser();

        if (user != null) {
            mNickName.setText(user.getNickName());
            EZDrupalAttachment headImage = user.getHeadImage();
            if (headImage != null) {
                if (headImage.getUrl().contains("userapi")) {
                    String s = headImage.getUrl().substring(headImage.getUrl().lastIndexOf("/") + 1);
                    headImage.setUrl(EZGlobalProperties.IMAGE_URL + s);
                }
                uri = headImage.getUrl();
            }
            mAvatar.setNameAndImageUrl(user.getNickName(),uri);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_info_mosaic_group) {
            startActivity(new Intent(getActivity(), QrCodeActivity.class));
        } else if (v.getId() == R.id.user_info_avatar) {
            showSelectorPopup();
        } else if (v.getId() == R.id.user_info_nickname_group) {
            //昵称项点击不做处理
        } else if (v.getId() == R.id.btn_go_back) {
            getActivity().finish();
        } else if (v.getId() == R.id.btn_take_photo) {
            // btn_take_photo and btn_pick_photo live in the popup content and reach this handler
            // through the listeners set in showSelectorPopup.
            boolean bStorage = PermissionHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getContext());
            boolean bCamera = PermissionHelper.checkPermission(Manifest.permission.CAMERA, getContext());

            // If either permission is missing, both are requested together and this tap does not
            // start the camera.
            if (!bCamera || !bStorage) {//同时检测摄像头权限和读写权限
                String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionHelper.registerPermission(getActivity(), permissions, REGISTER_CAMERA_PERMISSION_CODE);
            } else {
                fromCamera();
            }
            // The popup closes in both branches, whether or not permission was already granted.
            menuWindow.dismiss();
        } else if (v.getId() == R.id.btn_pick_photo) {
            boolean bStorage = PermissionHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getContext());
            if (!bStorage) {//读写权限检测
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionHelper.registerPermission(getActivity(), permissions, REGISTER_STORAGE_PERMISSION_CODE);
            } else {
                fromPicture();
            }
            menuWindow.dismiss();
        } else if (v.getId() == R.id.user_info_black_table) {
            startActivity(new Intent(getActivity(), BlackTableListActivity.class));
        }
    }

    private void showSelectorPopup() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_user_center_edit_avatar,
                null);
        // The popup is anchored on this fragment's root view.
        menuWindow = new SelectPopupWindow(view, getActivity(), contentView);
        View btn_take_photo = contentView.findViewById(R.id.btn_take_photo);
        View btn_pick_photo = contentView.findViewById(R.id.btn_pick_photo);
        btn_take_photo.setOnClickListener(this);
        btn_pick_photo.setOnClickListener(this);
    }

    /*相机*/
    private void fromCamera() {
        // The photo file goes on external storage, so without mounted media the capture is not
        // started.
        if (!TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            SystemUtils.show_msg(getContext(), "未检测到SD卡");
            return;
        }
        File sPath = new File(FileUtils.SDPATH);
        if (!sPath.exists()) {
            sPath.mkdir();
        }
        // Naming by System.currentTimeMillis() gives each capture its own file.
        File imaFile = new File(FileUtils.SDPATH, System.currentTimeMillis() + ".png");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(), "com.ez08.versionupdate.fileprovider", imaFile);
        } else {
            uri = Uri.fromFile(imaFile);
        }

        // The capture result does not carry the path when EXTRA_OUTPUT is set, so it is remembered
        // here for request 17.
        imagePath = imaFile.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 17);
    }

    private void fromPicture() {
        Intent intent = new Intent(getContext(), ImageGridActivity1.class);
        // The picker is limited to one image and returns its path in the "paths" extra under
        // request 18.
        intent.putExtra("ezMaxImages", 1);
        startActivityForResult(intent, 18);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String tmp = null;

        // Results count when the code is RESULT_OK or 136; any other code, such as a cancel, is
        // ignored.
        if (resultCode == Activity.RESULT_OK || resultCode == 136) {
            switch (requestCode) {
                case 17:
                    // When readPictureDegree reports a non-zero angle, the compressed copy is
                    // rotated by toturn1 before cropping; otherwise the compressed copy is used as
                    // is.
                    int readPictureDegree = BitmapZoom.readPictureDegree(imagePath);
                    if (readPictureDegree != 0) {
                        String compress = BitmapZoom.compress(getActivity(), imagePath);
                        tmp = BitmapZoom.toturn1(compress, readPictureDegree);
                    } else {
                        tmp = BitmapZoom.compress(getActivity(), imagePath);
                    }
                    // The crop output URI points at the captured file's own path.
                    outUri = Uri.fromFile(new File(imagePath));
                    // 开始裁剪：
                    Photo.zoomPhoto(getActivity(), tmp, outUri, 102);
                    break;

                case 18:
                    if (data != null) {
                        // The picked path is used directly as the crop input, so the picked file
                        // itself is left as the source.
                        String paths = data.getStringExtra("paths");
                        if (!TextUtils.isEmpty(paths))
                            if (!TextUtils.isEmpty(paths)) {
                                // The picked file is the crop input; the crop writes to a new file.
                                File cropFile = new File(FileUtils.SDPATH, System.currentTimeMillis() + ".png");
                                cropFile.getParentFile().mkdirs();
                                outUri = Uri.fromFile(cropFile);
                                Photo.zoomPhoto(getActivity(), paths, outUri, 102);
                            }
                    }
                    break;

                // outUri, set by both the camera and picker paths, takes priority; the "imgUri"
                // extra is read only when outUri is null.
                case 102://裁剪后数据传回
                    if (data != null) {
                        if (outUri != null) {
                            upPhoto(outUri.getPath());
                        } else {
                            Uri imageUri = data.getParcelableExtra("imgUri");
                            if (imageUri != null) {
                                // 更换头像
                                upPhoto(imageUri.getPath());
                            }
                        }
                    }
                    break;
            }
        }
    }

    /*头像上传*/
    private void upPhoto(final String path) {
        File file = new File(BitmapZoom.compress(getActivity(), path));
        MultipartTypedOutput output = new MultipartTypedOutput();
        output.addPart("files[" + file.getName() + "]", new TypedFile("multipart/form-data", file));
        EzZoneHelper.updatePic(output, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // The upload reply is a JSON array parsed into UpNodeSuc entries; the first
                // entry's fid is linked to the user next.
                Gson gson = new Gson();
                List<UpNodeSuc> list = gson.fromJson(s, new TypeToken<List<UpNodeSuc>>() {
                }.getType());
                //修改服务端显示图片
                updateHeadPhoto(list);
                // Local files are deleted whether the upload succeeds or fails.
                FileUtils.delFile2Path(path);
                FileUtils.delFile("imagePicker.png");
            }

            @Override
            public void failure(RetrofitError error) {
                FileUtils.delFile2Path(path);
                FileUtils.delFile("imagePicker.png");
            }
        });
    }

    private void updateHeadPhoto(List<UpNodeSuc> list) {
        // Needs a non-empty list; only the first entry is used.
        UpNodeSuc nodeSuc = list.get(0);
        // Links the uploaded file's fid to the current uid; the reply is the updated user record.
        EzAuthHelper.updatePic(EzAuthHelper.getUid(), nodeSuc.fid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                //获取到头像的url地址进行更换
                String fid = null;
                try {
                    // The new fid is read from field_user_avatar.und[0].fid. A missing level
                    // throws JSONException, which stops the chain and is shown to the user.
                    JSONObject obj = new JSONObject(s);
                    //获取照片的fid
                    fid = obj.getJSONObject("field_user_avatar").getJSONArray("und").
                            getJSONObject(0).getString("fid");
                    getFidPic(fid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SystemUtils.show_msg(getActivity(), e.toString());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                SystemUtils.show_msg(getActivity(),error.toString());
            }
        });
    }

    private void getFidPic(String fid) {
        EzAuthHelper.getPicInfo(fid, "0", new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Log.e("s", s);
                String uris;
                try {
                    JSONObject obj = new JSONObject(s);
                    // Mirrors the "userapi" rule: a uri containing "public" keeps only its last
                    // segment on IMAGE_URL, e.g. ".../files/y.png" gives IMAGE_URL + "y.png";
                    // other uris are used unchanged.
                    if (obj.getString("uri").contains("public")) {
                        uris = EZGlobalProperties.IMAGE_URL + obj.getString("uri").
                                substring((obj.getString("uri").lastIndexOf("/") + 1));
                    } else {
                        uris = obj.getString("uri");
                    }
                    mAvatar.setImageUrl(uris);
                    // Kept in the field so later calls to setNameAndImageUrl in onResume or
                    // onActivityCreated use the new URL rather than the old one.
                    uri = uris;
                    //获取用户信息
                    //重新获取用户信息保存到本地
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

    private void getPersonInfo() {
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                //重新计入到app中
                SharedPreferencesHelper.getInstance(getActivity()).setValue(EZGlobalProperties.appid + "_user_json", s);
                EzAuthHelper.updateMyInfo();
                //发出资料更新事件
                EventBus.getDefault().post(new PersonProfileEvent());
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}
