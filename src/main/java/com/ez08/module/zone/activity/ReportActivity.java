/*
 * Lets the user write a report about a user and a post, attach pictures and send it all as one new
 * node. onCreate picks the layout, binds the views, reads uid and nid from the intent, gets the
 * busy-dialog helper and then wires the emoji pager and image picker. Pictures come back through
 * onActivityResult into the EzImagePicker, and removals arrive as EzMutilPickerEvent on the
 * EventBus. The send button builds a field map and an attachment map and passes them to
 * EzZoneHelper.createNode, whose Retrofit callback closes the busy dialog and either finishes the
 * screen or keeps it open.
 */
package com.ez08.module.zone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.model.EZAtherModle;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.EzMutilPickerEvent;
import com.ez08.module.zone.tools.FileUtils;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.Emotion_ViewPager;
import com.ez08.view.EzViewFrame;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Report screen: sends a "report" node with the typed text, the reported uid and nid, and the
 * picked images. It registers on the EventBus in onCreate and unregisters in onDestroy.
 */
public class ReportActivity extends BasePermissionActivity implements View.OnClickListener {

    EditText body;
    TextView yes;
    EzViewFrame mNodeGroup;
    LinearLayout root;
    private EzImagePicker mutilNodeView;
    Emotion_ViewPager addEmojPager;
    private String uid, nid;
    /**
     * Written once in initView, pairing field_image with the same "4" that is set as the picker's
     * tag.
     */
    Map<String, String> mEzMap = new HashMap<>();

    /**
     * Set in onCreate from DiaLogProgressUtils.getDialogProgressUtils(); onClick shows its busy
     * dialog before a send and both createNode callbacks dismiss it.
     */
    private DiaLogProgressUtils utils;

    /**
     * Caches the views and sets up the toolbar: btn_new_chat is shown and serves as the send
     * button in onClick, img_add is hidden, and the right text and the title get their labels. It
     * must run after setContentView, since every lookup reads the inflated layout, and before
     * initView, which uses the fields set here.
     */
    private void findViewById() {
        body = (EditText) findViewById(R.id.body);
        findViewById(R.id.btn_new_chat).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_new_chat).setOnClickListener(this);
        findViewById(R.id.img_add).setVisibility(View.GONE);
        yes = (TextView) findViewById(R.id.txt_right);
        yes.setVisibility(View.VISIBLE);
        yes.setText("确定");
        addEmojPager = (Emotion_ViewPager) findViewById(R.id.add_emoj_pager);
        root = (LinearLayout) findViewById(R.id.root);
        mNodeGroup = (EzViewFrame) findViewById(R.id.node_group);
        mutilNodeView = (EzImagePicker) findViewById(R.id.mutil_img_list);
        ImageView add_emoj = (ImageView) findViewById(R.id.add_emoj);
        TextView tile = (TextView) findViewById(R.id.toolbar_title);
        tile.setText("举报");
        RelativeLayout go_back = (RelativeLayout) findViewById(R.id.btn_go_back);
        go_back.setVisibility(View.VISIBLE);
        go_back.setOnClickListener(this);
        add_emoj.setOnClickListener(this);
    }

    private void initView() {
        // Lets the emoji pager type into the report text field.
        addEmojPager.setEditText(body);
        // Hands the picker this activity; the picker's camera path and image list are then filled
        // from onActivityResult below.
        mutilNodeView.initActivity(this);
        mutilNodeView.setTag("4");
        mEzMap.put("field_image", "4");
        body.setOnClickListener(this);
    }

    /**
     * On a finger-down, hides the soft keyboard when the touch falls outside the focused EditText,
     * then dispatches normally. Other actions go straight to the window and fall back to
     * onTouchEvent when the window does not consume them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here because isShouldHideInput returns true only for a
                    // non-null EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /***
     * 隐藏InputMethodManager
     */
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(body.getWindowToken(), 0);
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its bounds; a null or
     * non-EditText view gives false. Example: a field at (0, 200) sized 720x100 spans y 200 to
     * 300, so a touch at y 350 returns true. A point exactly on an edge also counts as outside,
     * because the comparisons are strict.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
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
        // Only RESULT_OK or the result code 136 are handled; any other result leaves the picker
        // unchanged.
        if (resultCode == Activity.RESULT_OK || resultCode == 136) {
            switch (requestCode) {
                case 18:
                    // Request 18 reads the path the picker holds; if that file exists it becomes
                    // the single attachment, otherwise an empty list is passed, with false as the
                    // third argument unlike the gallery branch.
                    String cameraPath = mutilNodeView.getCameraPath();
                    List<EZDrupalAttachment> attachments = new LinkedList<EZDrupalAttachment>();
                    if (!TextUtils.isEmpty(cameraPath) && new File(cameraPath).exists()) {
                        EZDrupalAttachment da = new EZDrupalAttachment();
                        da.setUrl(cameraPath);
                        attachments.add(da);
                    }
                    mutilNodeView.setImages(attachments, 2, false);
                    break;
                case 34:
                    if (data != null) {
                        // Request 34 expects a "paths" string list; null data, a missing extra or
                        // an empty list leave the picker unchanged.
                        final ArrayList<String> images = data.getStringArrayListExtra("paths");
                        if (images != null && images.size() != 0) {
                            List<EZDrupalAttachment> paths = new ArrayList<>();

                            for (String path : images) {
                                EZDrupalAttachment da = new EZDrupalAttachment();
                                da.setUrl(path);
                                paths.add(da);
                            }
                            // The gallery answers with the whole choice, the earlier pictures included.
                            mutilNodeView.setImages(paths, 2, true);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * One handler for every clickable view, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title) {
            addEmojPager.setVisibility(View.GONE);

        } else if (id == R.id.body) {
            if (addEmojPager.getVisibility() == View.VISIBLE) {
                addEmojPager.setVisibility(View.GONE);
            }

        } else if (id == R.id.btn_new_chat) {
            addEmojPager.setVisibility(View.GONE);

            String str = body.getText().toString();
            // Empty text shows a message and sends nothing, even when pictures are attached.
            if (TextUtils.isEmpty(str)) {
                SystemUtils.show_msg(this, "举报内容不能为空!");
            } else {
                utils.showBusyDialog(this);
                // This local list shadows the EditText field inside this block; field_body is sent
                // as a one-string list.
                List<String> body = new ArrayList<>();
                List<EZAtherModle> uids = new ArrayList<>();
                List<EZAtherModle> nids = new ArrayList<>();
                body.add(str);
                // uid and nid are each wrapped in a one-entry list of EZAtherModle whose map holds
                // the key; either value is null when the intent lacked that extra.
                EZAtherModle ez = new EZAtherModle();
                ez.map.put("uid", uid);
                uids.add(ez);

                EZAtherModle ez1 = new EZAtherModle();
                ez1.map.put("nid", nid);
                nids.add(ez1);

                Map<String, Object> maps = new HashMap<>();
                maps.put("title", "举报");
                maps.put("field_body", body);
                maps.put("type", "report");
                maps.put("field_reporteduserid", uids);
                maps.put("field_reportedblogid", nids);

                Map<String, List<EZDrupalAttachment>> attach = new HashMap<>();
                // Attachments go under field_image, the same key stored in mEzMap.
                attach.put("field_image", mutilNodeView.getDrupalImagePickerAttachments());


                EzZoneHelper.createNode(maps, attach, "entity_node", new Callback<String>() {

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the screen stays open so the report can be sent again; the
                        // dialog is closed and FileUtils.deleteDir runs.
                        SystemUtils.show_msg(ReportActivity.this, "举报失败!");
                        Log.e("error", error.toString());
                        utils.dismissBusyDialog();
                        FileUtils.deleteDir();
                    }

                    @Override
                    public void success(String s, Response response) {
                        SystemUtils.show_msg(ReportActivity.this, "举报成功!");
                        utils.dismissBusyDialog();
                        // On success the activity finishes, returning to the caller.
                        ReportActivity.this.finish();
                    }
                });


            }

        } else if (id == R.id.add_emoj) {
            // Hides the keyboard first so it does not overlap the pager, then toggles the pager
            // between GONE and VISIBLE.
            hideInput();
            if (addEmojPager.getVisibility() == View.GONE) {
                addEmojPager.setVisibility(View.VISIBLE);
            } else if (addEmojPager.getVisibility() == View.VISIBLE) {
                addEmojPager.setVisibility(View.GONE);
            }

        } else if (id == R.id.btn_go_back) {
            finish();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A MapItem under the "propreties" extra may name another layout under ezGoReportLayout;
        // its string is looked up as a layout resource in this package, otherwise the default
        // report layout is used.
        MapItem mapItem = (MapItem) getIntent().getSerializableExtra("propreties");
        if (mapItem != null && mapItem.getMap().containsKey("ezGoReportLayout")) {
            setContentView(getResources().getIdentifier(mapItem.getMap().get("ezGoReportLayout").toString(), "layout", getPackageName()));
        } else {
            setContentView(R.layout.activity_report);
        }

        // EventBus calls onEvent below for each posted EzMutilPickerEvent while registered;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);

        findViewById();
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is missing, and these values go into the
        // report unchanged.
        uid = intent.getStringExtra("uid");
        nid = intent.getStringExtra("nid");
        utils = DiaLogProgressUtils.getDialogProgressUtils();
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Called by EventBus on the posting thread; the event's location is passed to the picker to
     * drop that image.
     */
    public void onEvent(EzMutilPickerEvent event) {
        mutilNodeView.removeMutilImage(event.location);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The emoji pager is hidden whenever the user comes back to this screen.
        addEmojPager.setVisibility(View.GONE);
    }
}
