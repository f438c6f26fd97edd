/*
 * Compose screen for a new post, with text, an emoji panel, images from the EzImagePicker and tags
 * shown in an EzTagShowView. onCreate picks the layout, binds the views, registers with EventBus
 * and runs Init, which hooks up keyboard tracking and the picker; findViewById must come first
 * because Init uses the fields it sets. Picker and tag results come back through onActivityResult,
 * and image removals arrive through onEvent. Sending hands the post to SendNodeService, writes a
 * local preview of it to a file, posts SaveNodeBus and closes the screen.
 */
package com.ez08.module.zone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.model.EzDrupalTerm;
import com.ez08.module.zone.model.EzMutilPickerEvent;
import com.ez08.module.zone.model.SaveNodeBus;
import com.ez08.module.zone.service.SendNodeService;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.module.zone.view.EzTagShowView;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.Emotion_ViewPager;
import com.ez08.view.EzViewFrame;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PublishedActivity1 extends BasePermissionActivity implements View.OnClickListener {
    LinearLayout addGroup;//外层抬起的group,控制键盘抬起事件
    Emotion_ViewPager mAddEmojPage; //表情view
    EzViewFrame mNodeGroup; //监听事件个
    EditText mComment;
    EzTagShowView mBranch;//显示的栏目
    private EzImagePicker mutilNodeView;


    Map<String, String> mEzMap = new HashMap<String, String>();//提交到接口需要的参数
    private DiaLogProgressUtils diaLogProgressUtils;
    /**
     * Tags from the last result of request 0x33; sending reads mBranch.getChoselList() rather than
     * this list.
     */
    private ArrayList<EzDrupalTerm> tagList;
    /**
     * Endpoint name handed to SendNodeService with each post.
     */
    private String url = "entity_node";
    /**
     * Post type from the "type" extra, -1 if absent, forwarded unchanged to SendNodeService.
     */
    private int type;
    /**
     * Latch for the layout listener: it is set true once the hidden-keyboard state has been
     * handled and false once the shown state has, so each change adjusts the margin once instead
     * of on every layout pass.
     */
    private boolean isKeyShow = false;

    /**
     * editText 监测键盘状态
     *
     * @param mainMenuView
     * @param conentLayout
     */
    private void controlKeyboardLayout(final View mainMenuView, final View conentLayout) {
        // conentLayout must sit in a RelativeLayout, since its layout params are cast to
        // RelativeLayout.LayoutParams. The listener runs on every global layout, including those
        // its own setLayoutParams calls cause, and the isKeyShow latch keeps those from repeating
        // the change.
        mainMenuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                // 获取root在窗体的可视区域
                mainMenuView.getWindowVisibleDisplayFrame(rect);
                // 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                int rootInvisibleHeight = mainMenuView.getRootView().getHeight() - rect.bottom;
                // 若不可视区域高度大于100，则键盘显示
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) conentLayout.getLayoutParams();
                // A hidden area taller than 100 px counts as the keyboard being shown.
                if (rootInvisibleHeight > 100 && isKeyShow) {
                    int[] location = new int[2];
                    // 获取scrollToView在窗体的坐标
                    conentLayout.getLocationInWindow(location);
                    // 计算root滚动高度，使scrollToView在可见区域的底部
                    params.bottomMargin = location[1] + conentLayout.getHeight() - rect.bottom;
                    conentLayout.setLayoutParams(params);
                    isKeyShow = false;
                } else if (rootInvisibleHeight <= 100 && !isKeyShow) {
                    // 键盘隐藏
                    params.bottomMargin = 0;
                    conentLayout.setLayoutParams(params);
                    isKeyShow = true;
                }
            }
        });
    }

    /**
     * Routes clicks on the emoji button, send, cancel and the text box to onClick, which tells
     * them apart by id.
     */
    private void findViewById() {
        mComment = (EditText) findViewById(R.id.comment);
        mBranch = (EzTagShowView) findViewById(R.id.add_branch);
        mAddEmojPage = (Emotion_ViewPager) findViewById(R.id.add_emoj_pager);
        addGroup = (LinearLayout) findViewById(R.id.add_group);
        mNodeGroup = (EzViewFrame) findViewById(R.id.node_group);

        findViewById(R.id.add_emoj).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.cancle).setOnClickListener(this);
        mComment.setOnClickListener(this);
    }

    public static Intent newIntent(Context context, int type) {
        Intent intent = new Intent(context, PublishedActivity1.class);
        intent.putExtra("type", type);
        return intent;
    }

    public void Init() {
        //控制键盘抬起事件
        controlKeyboardLayout(mNodeGroup, addGroup);
        //添加表情
        mAddEmojPage.setEditText(mComment);
        // Looked up here rather than in findViewById; for request 0x12, onActivityResult reads the
        // camera path back from this picker.
        mutilNodeView = (EzImagePicker) findViewById(R.id.mutil_img_list);
        mutilNodeView.setTag("4");
        mutilNodeView.initActivity(this);
        //分类的默认值,传给服务器需要
        mEzMap.put("field_interest", "9");
        mEzMap.put("field_image_quanzi", "4");
    }

    //设置键盘外触碰事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Called before sending and before toggling the emoji panel.
     */
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds, with the edges counting as outside. For example, for a box at (40, 300) sized 600 by
     * 120, a touch at (100, 350) gives false and one at (100, 500) gives true. Null or
     * non-EditText focus gives false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these three result codes are handled; 0x31 is the one that request 0x33 requires
        // below.
        if (resultCode == Activity.RESULT_OK || resultCode == 0x88 || resultCode == 0x31) {
            switch (requestCode) {
                // Camera result: the picture at the picker's camera path is added when that file
                // exists; otherwise an empty list is passed.
                case 0x12:
                    String cameraPath = mutilNodeView.getCameraPath();
                    List<EZDrupalAttachment> imageList = new LinkedList<>();
                    if (!TextUtils.isEmpty(cameraPath) && new File(cameraPath).exists()) {
                        EZDrupalAttachment image = new EZDrupalAttachment();
                        image.setUrl(cameraPath);
                        imageList.add(image);
                    }
                    mutilNodeView.setImages(imageList, 2, false);
                    break;
                case 0x22:
                    if (data != null) {
                        // A null or empty path list results in an empty list being passed.
                        List<String> list = data.getStringArrayListExtra("paths");
                        List<EZDrupalAttachment> splitImages = new ArrayList<>();
                        if (list != null && list.size() != 0) {
                            for (String splitPath : list) {
                                EZDrupalAttachment drupalImage = new EZDrupalAttachment();
                                drupalImage.setUrl(splitPath);
                                splitImages.add(drupalImage);
                            }
                        }
                        // The gallery answers with the whole choice, the earlier pictures included.
                        mutilNodeView.setImages(splitImages, 2, true);
                    }
                    break;
                case 0x33:
                    // Tags are taken only with result code 0x31; RESULT_OK or 0x88 for this
                    // request is ignored.
                    if (resultCode == 0x31) {
                        if (data != null) {
                            tagList = (ArrayList<EzDrupalTerm>) data.getSerializableExtra("tags");
                            mBranch.setChoselList(tagList);
                        }
                    }
                    break;

            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancle) {
            finish();
        } else if (v.getId() == R.id.send) {
            hideInput();
            String comment = mComment.getText().toString();
            // Refuses to send only when the text and the image list are both empty; text alone or
            // images alone is enough.
            if (TextUtils.isEmpty(comment) && mutilNodeView.getDrupalImagePickerAttachments().size() == 0) {
                SystemUtils.show_msg(this, "发送内容不能为空!");
            } else {
                // The node sent to the service, with a fixed title "title", type "quanzi" and the
                // text as a one-element field_body list.
                MapItem plist = new MapItem();

                List list = new ArrayList();
                list.add(comment);
                plist.getMap().put("title", "title");
                plist.getMap().put("type", "quanzi");
                plist.getMap().put("field_body", list);

                List<EZDrupalAttachment> imgs = mutilNodeView.getDrupalImagePickerAttachments();
                // Started before the preview is written, so the post goes out even if the file
                // write below fails.
                startService(SendNodeService.newIntent(url, this, plist, imgs, mBranch.getChoselList(), type));

                // A local copy of the post in display form, with the current user's details, zero
                // comments and a "0" flag, built from the same text and image paths.
                List<String> imageUrls = new ArrayList<>();
                for (EZDrupalAttachment attachment : imgs) {
                    imageUrls.add(attachment.getUrl());
                }
                MapItem item = new MapItem();
                Map<String, Object> maps = item.getMap();
                maps.put("userHeaderImageName", EzAuthHelper.getAvater());
                Date date = new Date();
                // Gives the month as a short name in the device locale and the hour on a 12-hour
                // clock with no AM/PM marker.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM dd hh:mm:ss");
                String time = sdf.format(date);
                maps.put("time", time);
                maps.put("userNameText", EzAuthHelper.getNickName());
                maps.put("isFlagged", "0");
                maps.put("imageArray", imageUrls);
                maps.put("userIdText", EzAuthHelper.getUid());
                maps.put("title", "title");
                maps.put("CommentCnt", "0");
                maps.put("contentText", comment);
                maps.put("userName", EzAuthHelper.getName());

                // fos is closed in finally, so the file is released even when creating or writing
                // the ObjectOutputStream fails.
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(getFilesDir().getAbsolutePath() + "node.text");
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(item);
                    oos.flush();
                    // Posted after flush and before close, so the bytes are already handed to the
                    // file when subscribers run; greenrobot EventBus calls onEvent subscribers on
                    // the posting thread before post returns.
                    EventBus.getDefault().post(new SaveNodeBus());
                    oos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                // Closes the screen whether or not the preview file was written.
                finish();
            }
        } else if (v.getId() == R.id.comment) {
            // Tapping the text box closes the emoji panel if it is open.
            if (mAddEmojPage.getVisibility() == View.VISIBLE) {
                mAddEmojPage.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.add_emoj) {
            // The keyboard is hidden before the panel is switched between GONE and VISIBLE.
            hideInput();
            if (mAddEmojPage.getVisibility() == View.GONE) {
                mAddEmojPage.setVisibility(View.VISIBLE);
            } else if (mAddEmojPage.getVisibility() == View.VISIBLE) {
                mAddEmojPage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen always starts with the emoji panel closed.
        mAddEmojPage.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MapItem plist = (MapItem) getIntent().getSerializableExtra("propreties");
        if (plist != null && plist.getMap().containsKey("ezGoSendNodeLayout")) {
            int layout = getResources().getIdentifier(plist.getMap().get("ezGoSendNodeLayout").toString(), "layout", getPackageName());
            setContentView(layout);
        } else {
            setContentView(R.layout.activity_published);
        }

        // Defaults to -1 when the caller gave no type.
        type = getIntent().getIntExtra("type", -1);
        findViewById();
        // Paired with the unregister in onDestroy; while registered, onEvent receives the picker's
        // removal events.
        EventBus.getDefault().register(this);//注册image检索图片删除
        diaLogProgressUtils = DiaLogProgressUtils.getDialogProgressUtils();
        Init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus for each EzMutilPickerEvent; removes the picker's image at the event's
     * location.
     */
    public void onEvent(EzMutilPickerEvent ezMutilPickerEvent) {
        mutilNodeView.removeMutilImage(ezMutilPickerEvent.location);
    }
}
