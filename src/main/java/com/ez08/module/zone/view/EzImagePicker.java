/*
 * Provides a layout widget that lets a user add images from the camera or the gallery, shows them,
 * and hands them back as attachment objects. The ezImageMax attribute is read once in the
 * constructor and fixes the mode: a value of 1 builds a single image view, and any other value
 * builds a grid whose adapter is created on the first layout pass. mDtas is the shared list of
 * current attachments. setContentData, setImages and the remove methods change it, and
 * getImageSize and getDrupalImagePickerAttachments read it. Before any picking, the host must call
 * initActivity or initFragment, which sets the activity used to launch the camera and gallery and
 * installs the permission-result listener that resumes a pick once permissions are granted; the
 * picked results arrive in that activity under the configured request codes.
 */
package com.ez08.module.zone.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.module.zone.activity.BasePermissionFragment;
import com.ez08.module.zone.activity.ImageGridActivity;
import com.ez08.module.zone.adapter.GridAdapter;
import com.ez08.module.zone.tools.BitmapZoom;
import com.ez08.module.zone.tools.FileUtils;
import com.ez08.module.zone.tools.PermissionHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on its own single image and on the popup's two buttons, and takes data pushed in
 * through setContentData.
 */
public class EzImagePicker extends RelativeLayout implements View.OnClickListener , EzCustomView {
    //单图
    private SimpleDraweeView singleImage;
    //多图
    private ScrollGridView mutilImage;
    /**
     * Current attachments in display order. In single mode only index 0 is ever read, and the
     * adapter's list in multi mode is kept in step with it by setImages and removeMutilImage.
     */
    private LinkedList<EZDrupalAttachment> mDtas = new LinkedList<>();
    private GridAdapter adapter;
    /**
     * Width handed to GridAdapter, computed in the first layout pass and zero before it.
     */
    private int mPicWidth;
    /**
     * Null until initActivity or initFragment runs, and every startActivityForResult and
     * permission request goes through it.
     */
    private Activity mActivity;
    private SelectPopupWindow menuWindow;
    /**
     * Static, so one value is shared by every picker instance; fromCamera sets it to the file the
     * camera is told to write, and getCameraPath reads it.
     */
    private static String imagePath = "";
    /**
     * When true, getCameraPath returns the path from BitmapZoom.compress instead of the raw camera
     * file.
     */
    private boolean compressAble = true;
    private final Context mContext;
    private LayoutInflater inflater;
    private String TAG;
    /**
     * A value of 1 means single mode; it also picks the single or multi request code when
     * launching the camera or gallery.
     */
    private  int ezImageMax;
    private boolean ezShowAdd;
    private int addIcon;
    /**
     * These four request codes default to 17, 33, 18 and 34; the host's onActivityResult has to
     * compare against the same values to tell which pick finished.
     */
    private int SINGLE_FROM_CAMERA;
    private int SINGLE_FROM_PICTURE;
    private int MUTIL_FROM_CAMERA;
    private int MUTIL_FROM_PICTURE;
    /**
     * Passed unchanged to the preview activity by showBigImage.
     */
    private int pickerCode;
    /**
     * Number of grid columns, passed to both the grid and the adapter.
     */
    private int line;
    /**
     * Used only as the fade duration in setCircle.
     */
    private int timeOut;
    /**
     * Read only in single mode: when false, tapping a filled image reopens the selector instead of
     * the preview.
     */
    private boolean showDelet;

    /**
     * Permission request codes; the listeners installed by initActivity and initFragment branch on
     * these two values.
     */
    private int REGISTER_STORAGE_PERMISSION_CODE = 0;
    private static final int REGISTER_CAMERA_PERMISSION_CODE = 1;

    public EzImagePicker(Context context) {
        this(context, null);
    }
    public EzImagePicker(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the three-argument constructor.
        this(context, attrs, -1);
    }



    public EzImagePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TAG = context.getClass().getSimpleName();
        inflater = LayoutInflater.from(mContext);
        // Every attribute has a default, so a bare tag gives single mode with the default add icon
        // and request codes.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EzImagePicker);
        ezImageMax = typedArray.getInt(R.styleable.EzImagePicker_ezImageMax, 1);
        ezShowAdd = typedArray.getBoolean(R.styleable.EzImagePicker_ezIsEdit, true);
        addIcon=typedArray.getResourceId(R.styleable.EzImagePicker_ezImageSrc,R.drawable.icon_addpic_unfocused);
        SINGLE_FROM_CAMERA=typedArray.getInteger(R.styleable.EzImagePicker_ezSingleCameraRequestCode,17);
        SINGLE_FROM_PICTURE=typedArray.getInteger(R.styleable.EzImagePicker_ezSinglePictureRequestCode,33);
        MUTIL_FROM_CAMERA=typedArray.getInteger(R.styleable.EzImagePicker_ezMutilCameraRequestCode,18);
        MUTIL_FROM_PICTURE=typedArray.getInteger(R.styleable.EzImagePicker_ezMutilPictureRequestCode,34);
        pickerCode=typedArray.getInteger(R.styleable.EzImagePicker_ezPickerCode,0);
        line=typedArray.getInteger(R.styleable.EzImagePicker_ezLine,4);
        timeOut=typedArray.getInteger(R.styleable.EzImagePicker_ezTimeout,0);
        //删除按钮默认为true
        showDelet= typedArray.getBoolean(R.styleable.EzImagePicker_ezShowDelet, true);
        // The array is recycled before initView because initView only reads the fields copied out
        // of it.
        typedArray.recycle();
        initView();
    }

    /**
     * Precondition: mActivity is set. The photo file is named by the current time in milliseconds,
     * so a time of 12345 gives 12345.png under FileUtils.SDPATH.
     */
    private void fromCamera() {

        // Without mounted external storage no intent is sent, and the user only sees a message.
        if (TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            File imgFile = new File(FileUtils.SDPATH);
            if (!imgFile.exists()) {
                // mkdir creates only the last directory level, so the parent of SDPATH must
                // already exist.
                imgFile.mkdir();
            }
            File out = new File(FileUtils.SDPATH, System.currentTimeMillis() + ".png");
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mContext, "com.ez08.versionupdate.fileprovider", out);
            } else {
                uri = Uri.fromFile(out);
            }

            // The path is stored before launching because the camera result carries no file path,
            // and getCameraPath reads this value afterwards.
            imagePath = out.getPath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 由于Android N之后的安全策略，得到的Uri（如果是file://xxx）可能无法被其它相机使用
            // 通过FileProvider创建一个content类型的Uri，可以被兼容
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The request code tells the host whether the result belongs to single or multi mode.
            if (ezImageMax == 1) {
                mActivity.startActivityForResult(intent, SINGLE_FROM_CAMERA);
            } else {
                mActivity.startActivityForResult(intent, MUTIL_FROM_CAMERA);
            }
        } else {
            SystemUtils.show_msg(mContext, "未检测到SD卡");
        }
    }


    /**
     * Opens ImageGridActivity with the limit and, in multi mode, the count and paths already shown
     * in the grid.
     */
    private void fromPicture() {
        if (ezImageMax == 1) {
            mActivity.startActivityForResult(ImageGridActivity.newIntent(mContext, ezImageMax, 0, null), SINGLE_FROM_PICTURE);
        } else {
            // Before the first layout there is no adapter, so it reports zero images and no list.
            if (adapter != null) {
                mActivity.startActivityForResult(
                        ImageGridActivity.newIntent(mContext, ezImageMax, adapter.getDataSize(), adapter.getmDatas()), MUTIL_FROM_PICTURE);
            }else{
                mActivity.startActivityForResult(ImageGridActivity.newIntent(mContext, ezImageMax, 0, null), MUTIL_FROM_PICTURE);
            }
        }
    }

    private void initView(){
        // Inflates exactly one of the two layouts into this view, so only one of singleImage and
        // mutilImage is ever non-null.
        if(ezImageMax==1){
            singleImage=(SimpleDraweeView)inflater.inflate(R.layout.ez_image_picker_single,this)
                    .findViewById(R.id.ez_image_picker_single_image);
            singleImage.setOnClickListener(this);
            // Uses the add icon as the placeholder, so an empty picker shows the add icon until an
            // image URI is set.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setPlaceholderImage(mContext.getResources().getDrawable(addIcon))
                    .build();
            singleImage.setHierarchy(hierarchy);
            // A tap anywhere on the picker is forwarded to the image, so both reach onClick with
            // the image's id.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    singleImage.performClick();
                }
            });

        }else{
            mutilImage=(ScrollGridView)inflater.inflate(R.layout.ez_image_picker_mutil,this)
                    .findViewById(R.id.ez_image_picker_mutil_image);
            // The grid width is known only after layout, so the adapter is created here, once, and
            // the listener removes itself at the end. Until this runs the adapter is null.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int mWidth=getMeasuredWidth();
                    RelativeLayout.LayoutParams ggv_lp= (LayoutParams) mutilImage.getLayoutParams();
                    int gvRight= ggv_lp.rightMargin;
                    int gvLeft= ggv_lp.leftMargin;
                    int space=mutilImage.getHorizontalSpacing();
                    // For example, a width of 400 with left and right margins of 10 each and a
                    // spacing of 8 gives 400 - 10 - 10 - 8 = 372.
                    mPicWidth = (mWidth - gvRight - gvLeft-space); // 计算图片区域的宽度
                    mutilImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    mutilImage.setNumColumns(line);
                    adapter = new GridAdapter(mContext, mPicWidth,ezImageMax,ezShowAdd,addIcon,line);
                    mutilImage.setAdapter(adapter);
                    // Images set before this first layout are shown now.
                    List<String> given = new ArrayList<>();
                    for (EZDrupalAttachment image : mDtas) {
                        given.add(image.getUrl());
                    }
                    adapter.updateItems(given);
                    // Logs a fixed marker line on every first layout.
                    Log.e("EzImagePickerLog-","----------------------------------------1121231----------------------------");
                    mutilImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                            // Image positions run from 0 to size - 1, so a position equal to the
                            // size is treated as the add cell. With three images, position 3 opens
                            // the selector, and only when adding is enabled.
                            if (index == adapter.getmDatas().size()) {
                                if(ezShowAdd){
                                    showSelectorPopup();
                                }
                            } else {
                                List<String> bigImageList = adapter.getmDatas();
                                // Copies the adapter's paths into an array for the preview
                                // activity, which receives the tapped index as its start position.
                                String[] imgs = new String[bigImageList.size()];
                                for (int i = 0; i < bigImageList.size(); i++) {
                                    imgs[i] = bigImageList.get(i);
                                }
                                // The preview gets mode 2 in an editable grid and 0 otherwise; the
                                // single image uses 1 instead.
                                if(ezShowAdd){
                                    showBigImage(index,imgs,2,pickerCode);
                                }else{
                                    showBigImage(index, imgs,0,pickerCode);
                                }

                            }
                        }
                    });
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        }
    }

    @Override
    public void onClick(View view) {
        // Three sources share this handler: the popup's take-photo and pick-photo buttons, and the
        // single image, including taps forwarded from the whole view.
        int viewId = view.getId();
        if (viewId == R.id.btn_take_photo) {
            // The camera path needs both CAMERA and READ_EXTERNAL_STORAGE. If either is missing,
            // both are requested under code 1, and the listener from initActivity or initFragment
            // calls fromCamera once both are granted.
            boolean checkReadPermission = PermissionHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mContext);
            boolean checkCameraPermission = PermissionHelper.checkPermission(Manifest.permission.CAMERA, mContext);
            if (checkCameraPermission && checkReadPermission) {
                fromCamera();
            } else {
                final String [] permissions = new String [] {Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionHelper.registerPermission(mActivity, permissions,REGISTER_CAMERA_PERMISSION_CODE);
            }
            // menuWindow is always set here, because these buttons get this listener only from
            // showSelectorPopup, which creates it.
            menuWindow.dismiss();
        } else if (viewId == R.id.btn_pick_photo) {
            boolean checkReadPermission = PermissionHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mContext);
            if (!checkReadPermission) {
                final String [] permissions = new String [] {Manifest.permission.READ_EXTERNAL_STORAGE};
                // Requested under code 0; the listener calls fromPicture once the permission is
                // granted.
                PermissionHelper.registerPermission(mActivity,permissions,REGISTER_STORAGE_PERMISSION_CODE);
            }else{
                fromPicture();
            }
            menuWindow.dismiss();

        }else if(viewId == R.id.ez_image_picker_single_image){
            // An empty single picker opens the selector, but only when adding is enabled.
            if (mDtas.size() == 0) {
                if(ezShowAdd){
                    showSelectorPopup();
                }
            } else {
                if (showDelet) {
                    // This local shadows the static imagePath field and holds only the current
                    // image's URL.
                    String[] imagePath = {mDtas.get(0).getUrl()};
                    if (ezShowAdd) {
                        showBigImage(0, imagePath, 1,pickerCode);
                    } else {
                        showBigImage(0, imagePath, 0,pickerCode);
                    }

                }else{
                    if(ezShowAdd){
                        showSelectorPopup();
                    }
                }
            }
        }
    }
    /**
     * In single mode performClick runs the whole-view listener, which clicks the image and so goes
     * through onClick; in multi mode the selector opens directly.
     */
    public void pickerPerformClick(){
        if (ezImageMax == 1) {
            performClick();
        } else {
            showSelectorPopup();
        }
    }
    /**
     * 查看大图
     * @param position
     * @param imageData
     */
    private void showBigImage(int position, String[] imageData, int isShowAdd,int pickerCode) {
        Intent intent = ImageScanActivity2.newIntent(mContext,imageData,position,isShowAdd,pickerCode);
        mContext.startActivity(intent);
    }
    /**
     * 选择图片
     */
    private void showSelectorPopup() {
        // A new popup and layout are built on every call, and both buttons route back to onClick.
        View view = inflater.inflate(R.layout.item_user_center_edit_avatar, null);
        menuWindow = new SelectPopupWindow(this, mContext, view);
        view.findViewById(R.id.btn_take_photo).setOnClickListener(this);
        view.findViewById(R.id.btn_pick_photo).setOnClickListener(this);

    }
    /**
     * 外部调用拍照
     */
    public void getCamera() {
        boolean checkReadPermission = PermissionHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mContext);
        boolean checkCameraPermission = PermissionHelper.checkPermission(Manifest.permission.CAMERA, mContext);
        if (checkCameraPermission && checkReadPermission) {
            fromCamera();
        } else {
            final String [] permissions = new String [] {Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE};
            PermissionHelper.registerPermission(mActivity, permissions,REGISTER_CAMERA_PERMISSION_CODE);
        }

    }
    /**
     * 外部获取拍照图片路径
     *
     * @return
     */
    public String getCameraPath() {
        int pictureDegree =BitmapZoom.readPictureDegree(imagePath);
        if (pictureDegree != 0) {
            if (compressAble) {
                return BitmapZoom.toturn1(BitmapZoom.compress(mActivity, imagePath), pictureDegree);
            } else {
                return BitmapZoom.toturn1(imagePath, pictureDegree);
            }

        }
        if (compressAble) {
            return BitmapZoom.compress(mActivity, imagePath);
        } else {
            return imagePath;
        }
    }

    /**
     * 外部获取图片数量
     *
     * @return
     */
    public int getImageSize() {
        // Counts mDtas, not the adapter's list.
        return mDtas.size();
    }

    public void setCompressAble(boolean compressAble) {
        this.compressAble = compressAble;
    }

    /**
     * Activity使用时需要初始化  否则回调不成功
     */
    public void initActivity(BasePermissionActivity activity){
        mActivity=activity;
        activity.setOnRequestPermissionsResultListener(new BasePermissionActivity.OnRequestPermissionsResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                Log.e("BasePermissionActivity","BasePermissionActivity");
                // Each permission is matched by name, and its result is read at the same index. A
                // missing result counts as denied. For permissions [CAMERA, READ_EXTERNAL_STORAGE]
                // with results [granted, denied], storageGranted becomes false and the storage
                // message is shown.
                if(requestCode==REGISTER_CAMERA_PERMISSION_CODE){
                    if(grantResults.length> 0){
                        boolean storageGranted=true;
                        boolean cameraGranted=true;
                        for (int i = 0; i < permissions.length; i++) {
                            String s = permissions[i];
                            if(s.equals(Manifest.permission.CAMERA)){
                                if(grantResults.length > i){
                                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                                        cameraGranted=false;
                                    }
                                }else{
                                    cameraGranted=false;
                                }

                            }else if(s.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                                if(grantResults.length > i){
                                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                                        storageGranted=false;
                                    }
                                }else{
                                    storageGranted=false;
                                }

                            }
                        }
                        if(cameraGranted&&storageGranted){
                            fromCamera();
                        }else{
                            // When both are denied, only the camera message is shown.
                            if(!cameraGranted){
                                SystemUtils.show_msg(mContext, "摄像头权限未开启，请到设置-应用中开启摄像头权限");
                            }else{
                                SystemUtils.show_msg(mContext, "存储空间权限未开启，请到设置-应用中开启存储空间权限");
                            }
                        }

                    }else{
                        // An empty grant array is treated as a camera denial.
                        SystemUtils.show_msg(mContext, "摄像头权限未开启，请到设置-应用中开启摄像头权限");
                    }
                }else if(requestCode==REGISTER_STORAGE_PERMISSION_CODE){
                    // Only the first entry is checked, since the storage request asks for that one
                    // permission alone.
                    if(permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                        if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
                            SystemUtils.show_msg(mContext, "存储空间权限未开启，请到设置-应用中开启存储空间权限");
                        }else{
                            fromPicture();
                        }
                    }else{
                        SystemUtils.show_msg(mContext, "存储空间权限未开启，请到设置-应用中开启存储空间权限");
                    }
                }
            }
        });
    }
    /**
     * Fragment使用时需要初始化  否则回调不成功
     */
    public void initFragment(BasePermissionFragment fragment, Activity activity){
        mActivity=activity;
        fragment.setOnRequestPermissionsResultListener(new BasePermissionFragment.OnRequestPermissionsResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                Log.e("BasePermissionFragment","BasePermissionFragment");
                if(requestCode==REGISTER_CAMERA_PERMISSION_CODE){
                    if(grantResults.length> 0){
                        boolean storageGranted=true;
                        boolean cameraGranted=true;
                        for (int i = 0; i < permissions.length; i++) {
                            String s = permissions[i];
                            if(s.equals(Manifest.permission.CAMERA)){
                                if(grantResults.length > i){
                                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                                        cameraGranted=false;
                                    }
                                }else{
                                    cameraGranted=false;
                                }

                            }else if(s.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                                if(grantResults.length > i){
                                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                                        storageGranted=false;
                                    }
                                }else{
                                    storageGranted=false;
                                }

                            }
                        }
                        if(cameraGranted&&storageGranted){
                            fromCamera();
                        }else{
                            if(!cameraGranted){
                                SystemUtils.show_msg(mContext, "摄像头权限未开启，请到设置-应用中开启摄像头权限");
                            }else{
                                SystemUtils.show_msg(mContext, "存储空间权限未开启，请到设置-应用中开启存储空间权限");
                            }
                        }

                    }else{
                        SystemUtils.show_msg(mContext, "摄像头权限未开启，请到设置-应用中开启摄像头权限");
                    }
                }else if(requestCode==REGISTER_STORAGE_PERMISSION_CODE){
                    if(permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                        if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
                            SystemUtils.show_msg(mContext, "存储空间权限未开启，请到设置-应用中开启存储空间权限");
                        }else{
                            fromPicture();
                        }
                    }else{
                        SystemUtils.show_msg(mContext, "存储空间权限未开启，请到设置-应用中开启存储空间权限");
                    }
                }
            }
        });
    }
    /**
     * 外部调用相册选图
     */
    public void getImage(){
        boolean checkReadPermission = PermissionHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mContext);
        if (!checkReadPermission) {
            final String [] permissions = new String [] {Manifest.permission.READ_EXTERNAL_STORAGE};
            PermissionHelper.registerPermission(mActivity,permissions,REGISTER_STORAGE_PERMISSION_CODE);
        }else{
            fromPicture();
        }

    }

    /**
     * 单张图片删除用
     */
    public void removeSingleImage(int index){
        singleImage.setImageResource(addIcon);
        mDtas.remove(index);
    }
    /**
     * 多张图片删除用
     */
    public void removeMutilImage(int index){
        if(mDtas.get(index).getUrl().contains("http")){
            mDtas.remove(index);
        }else{
            mDtas.remove(index);
        }
        adapter.removeData(index);

    }

    /**
     * 图片为圆形
     */
    public void setCircle(){
        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setRoundingParams(RoundingParams.asCircle())
                .setPlaceholderImage(mContext.getResources().getDrawable(addIcon))
                .setFadeDuration(timeOut)
                .build();
        singleImage.setHierarchy(hierarchy);
    }

    /**
     * Changes only the field: the layout chosen in the constructor stays, but later branches and
     * request codes follow the new value.
     */
    public void setEzImageMax(int ezImageMax) {
        this.ezImageMax = ezImageMax;
    }

    /**
     * Before the first layout there is no adapter, and the new value reaches GridAdapter through
     * its constructor instead.
     */
    public void setEzShowAdd(boolean ezShowAdd) {
        this.ezShowAdd = ezShowAdd;
        if(adapter!=null){
            adapter.setShowAdd(ezShowAdd);
        }
    }




    @Override
    public void setContentData(Object object) {
        mDtas.clear();
        JSONArray array = (JSONArray) object;
       if(array != null){
           List<EZDrupalAttachment> imageList = new ArrayList<>();
           for (int i=0;i<array.length();i++){
               try {
                   EZDrupalAttachment EzImage = new EZDrupalAttachment();
                   JSONObject itemObject = array.getJSONObject(i);
                   String it=itemObject.optString("url");
                   // A url containing http is kept as is. One containing public but not http
                   // becomes IMAGE_URL followed by its text from index 9 on, and any other url is
                   // left unset on the attachment.
                   if(it.contains("http")){
                       EzImage.setUrl(it);
                   }else if(it.contains("public")){
                       EzImage.setUrl(EZGlobalProperties.IMAGE_URL+it.substring(9));
                       Log.e("PUBLIC",EZGlobalProperties.IMAGE_URL+it.substring(9));
                   }
                   EzImage.setFid(itemObject.optString("fid"));
                   imageList.add(EzImage);
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }
           if(imageList != null) {
               // Single mode replaces the one image; multi mode calls setImages with clear set, so
               // the grid's old contents are dropped.
               if(ezImageMax==1){
                   setImages(imageList,1,false);
               }else{
                   setImages(imageList,2,true);
               }
           }
       }
    }

    /**
     * @param images
     * @param mode  1为单张2为多张
     * @param clear 多张刷新时 true 是清空 false 是不清空
     */
    public void setImages(List<EZDrupalAttachment> images, int mode, boolean clear) {
        // Mode 1 empties mDtas first, and it refills it only if the single view exists and the
        // list is non-empty.
        if (mode == 1) {
            //单张刷新清空
            mDtas.clear();
            if (singleImage != null && images.size() != 0) {
                // Only the first image is shown. An http URL is loaded as is, a public path is
                // rewritten the same way as in setContentData and also stored back, and anything
                // else is loaded as a local file.
                if (images.get(0).getUrl().contains("http")) {
                    singleImage.setImageURI(Uri.parse(images.get(0).getUrl()));
                } else if (images.get(0).getUrl().contains("public")) {
                    singleImage.setImageURI(Uri.parse(EZGlobalProperties.IMAGE_URL+images.get(0).getUrl().substring(9)));
                    images.get(0).setUrl(EZGlobalProperties.IMAGE_URL+images.get(0).getUrl().substring(9));
                } else {
                    singleImage.setImageURI(Uri.fromFile(new File(images.get(0).getUrl())));
                }
                // Adds the whole list, though only index 0 is shown and exported in single mode.
                mDtas.addAll(images);
            }
        } else {
            // In multi mode nothing happens until the grid exists. Before the first layout there is
            // no adapter yet: the images are only kept, and that layout shows them.
            if (mutilImage != null) {
                // Without clear, the new images are appended to both the adapter and mDtas; with
                // clear, both are replaced.
                if (!clear) {
                    List<String> datas = new ArrayList<>();
                    for (EZDrupalAttachment image : images) {
                        String s= image.getUrl();
                        // Rewrites public paths in place, so mDtas and the adapter hold the same
                        // full URL.
                        if(s.contains("public") && !s.contains("http")){
                            s=EZGlobalProperties.IMAGE_URL+image.getUrl().substring(9);
                            image.setUrl(s);
                        }
                        datas.add(s);
                    }
                    if (adapter != null)
                        adapter.updateItems(datas);
                    mDtas.addAll(images);
                } else {
                    List<String> datas = new ArrayList<>();
                    for (EZDrupalAttachment image : images) {
                        String s= image.getUrl();
                        if(s.contains("public") && !s.contains("http")){
                            s=EZGlobalProperties.IMAGE_URL+image.getUrl().substring(9);
                            image.setUrl(s);
                        }
                        datas.add(s);
                    }
                    if (adapter != null)
                        adapter.updateItemsAndClean(datas);
                    mDtas.clear();
                    mDtas.addAll(images);
                }
            }
        }

    }

    /**
     * Builds new attachment objects and leaves mDtas unchanged. An http URL gets update 2, its
     * fid, and a name made from the text starting at its last slash, so .../dir/b.jpg gives
     * /b.jpg. Any other URL is treated as a local file and gets update 0 and the plain file name.
     */
    public List<EZDrupalAttachment> getDrupalImagePickerAttachments() {
        List<EZDrupalAttachment> imageList;
        if (ezImageMax == 1) {
            imageList = new ArrayList<>();
            //若为本地图片
            if (mDtas.size() != 0) {
                // This check and the one below are exclusive, so single mode returns at most one
                // attachment and returns an empty list when mDtas is empty.
                if (!mDtas.get(0).getUrl().contains("http")) {
                    EZDrupalAttachment image = new EZDrupalAttachment();
                    image.setUrl(mDtas.get(0).getUrl());
                    image.setName(new File(mDtas.get(0).getUrl()).getName());
                    image.setUpdate(0);
                    imageList.add(image);
                }
            }
            //若为服务器端图片
            if (mDtas.size() != 0) {
                if (mDtas.get(0).getUrl().contains("http")) {
                    EZDrupalAttachment image = new EZDrupalAttachment();
                    image.setUrl(mDtas.get(0).getUrl());
                    image.setName(mDtas.get(0).getUrl().substring(mDtas.get(0).getUrl().lastIndexOf("/")));
                    image.setUpdate(2);
                    image.setFid(mDtas.get(0).getFid());
                    imageList.add(image);
                }
            }
        } else {
            imageList = new ArrayList<>();
            // Keeps mDtas order, one attachment per entry.
            for (EZDrupalAttachment image : mDtas) {
                EZDrupalAttachment attachment = new EZDrupalAttachment();
                if (image.getUrl().contains("http")) {
                    attachment.setUrl(image.getUrl());
                    attachment.setName(image.getUrl().substring(image.getUrl().lastIndexOf("/")));
                    attachment.setFid(image.getFid());
                    attachment.setUpdate(2);
                } else {
                    attachment.setUpdate(0);
                    attachment.setUrl(image.getUrl());
                    attachment.setName(new File(image.getUrl()).getName());
                }

                imageList.add(attachment);
            }
        }
        return imageList;
    }
}
