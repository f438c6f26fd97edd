/*
 * Collects a new post's text, emoji, @-mentions, gallery or camera images, tags and a visibility
 * level, then sends it. A TextWatcher on mComment opens a multi-user picker (request 69) when a
 * typed "@" ends the text. onActivityResult turns the picked users into atIds entries and "@name "
 * tokens, and the delete-key listener removes such a token in one step. Gallery (34) and camera
 * (18) results go into the EzImagePicker, and tag results (51) go into mBranch. The send branch of
 * onClick reads all of this state into a service request. EventBus registration from onCreate to
 * onDestroy lets EzMutilPickerEvent remove picked images.
 */
package com.ez08.module.qz17.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.model.EZAtherModle;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.UserListActivity;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.Qz17AtModel;
import com.ez08.module.qz17.service.SendNodeService;
import com.ez08.module.qz17.utils.HtmlUtils;
import com.ez08.module.qz17.view.EzTagShowView;
import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.module.zone.model.EzMutilPickerEvent;
import com.ez08.module.zone.model.SaveNodeBus;
import com.ez08.module.zone.view.EzImagePicker;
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

/**
 * Compose screen for a new post. Sending starts SendNodeService, writes a local copy of the post
 * to "node.text" in the app's own files folder and posts a SaveNodeBus event.
 */
public class NewPublishActivity extends BasePermissionActivity implements View.OnClickListener{

    /**
     * Gets two field-name entries at the end of findViewById; the send path shown here does not
     * read it.
     */
    Map<String,String>  mEzMap = new HashMap();
    /**
     * On ACTION_DOWN, closes the soft keyboard when the focused EditText was touched outside its
     * bounds, then dispatches normally. Every other action goes to the window first and falls back
     * to onTouchEvent, the same order the default Activity dispatch uses.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if(isShouldHideInput(v,ev)) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                if(imm != null) {
                    // v is non-null here because isShouldHideInput returns true only for a
                    // non-null EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }else {
            if(getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            }else {
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }

    /**
     * Uses mComment's window token, so it must not run before findViewById has bound mComment.
     */
    public void hideInput(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its window rectangle;
     * edges count as outside because the comparisons are strict. Example: a box at top 200 with
     * height 150 spans 200 to 350, so a touch at y 400 returns true and the keyboard is hidden.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top+v.getHeight();
            int right = left+v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * 输入框
     */

    EditText                  mComment;
    /**
     * 标签组
     */

    EzTagShowView             mBranch;

    /**
     * 表情页
     */

    Emotion_ViewPager         mAddEmojPage;
    /**
     * 添加组 表情
     */

    LinearLayout              addGroup;
    /**
     * node 页面
     */

    EzViewFrame               mNodeGroup;

    private DiaLogProgressUtils diaLogProgressUtils;

    /**
     * Set in onCreate from the "type" extra, or -1 when the extra is absent.
     */
    private int 			  type;
    /**
     * Passed to SendNodeService.newIntent as the first argument when the post is sent.
     */
    private String url = "entity_node";
    private String TAG =  getClass().getSimpleName();

    /**
     * 点击@ 选择用户获取id name，添加对象到atIds中
     */
    private List<Qz17AtModel>atIds = new ArrayList<>();

    private List<Qz17AtModel>tmpIds = new ArrayList<>();
    private long oldTime = 0;
    private long nowTime = 0;
    private boolean inPut = false;

    /**
     * Treats more than 100 px of window hidden below the visible frame as an open keyboard and
     * raises scrollToView to the visible bottom through its bottom margin. The cast means
     * scrollToView must sit in a RelativeLayout. Example: root height 1920 with visible bottom
     * 1100 gives 820 hidden px; a view at y 1700 with height 120 gets margin 1820 - 1100 = 720.
     */
    private void controlKeyboardLayout(final View root, final View scrollToView){
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Rect rect = new Rect();
                        //获取root在窗体的可视区域
                        root.getWindowVisibleDisplayFrame(rect);
                        //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                        int rootInvisibleHeight = root.getRootView()
                                .getHeight() - rect.bottom;
                        //若不可视区域高度大于100，则键盘显示

                        RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams)scrollToView.getLayoutParams();

                        // isKeyShow is true while the keyboard is treated as hidden, so each
                        // branch fires once per open or close and not on every layout pass.
                        if (rootInvisibleHeight > 100 && isKeyShow) {
                            int[] location = new int[2];
                            //获取scrollToView在窗体的坐标
                            scrollToView.getLocationInWindow(location);

                            //计算root滚动高度，使scrollToView在可见区域的底部
                            int srollHeight = (location[1] + scrollToView.getHeight())  - rect.bottom;
                            r.bottomMargin = srollHeight;
                            scrollToView.setLayoutParams(r);
                            isKeyShow = false;
                        } else if (rootInvisibleHeight <= 100 && !isKeyShow){
                            //键盘隐藏
                            r.bottomMargin = 0;

                            scrollToView.setLayoutParams(r);
                            isKeyShow = true;
                        }
                    }
                });
    }

    /**
     * Starts false, so the first layout with the keyboard closed runs the reset branch and arms
     * the open branch.
     */
    private boolean isKeyShow = false;

    private TextView mVisibility;
    private View   visibilityGroup;

    /**
     * Latest full text of mComment, refreshed on every edit.
     */
    private String afterText;

    /**
     * Binds views and wires all listeners, so it must run after setContentView has set a layout
     * that contains these ids.
     */
    private void findViewById() {
        mComment = (EditText) findViewById(R.id.comment);

        mBranch  = (EzTagShowView) findViewById(R.id.add_branch);
        mAddEmojPage = (Emotion_ViewPager) findViewById(R.id.add_emoj_pager);
        addGroup = (LinearLayout) findViewById(R.id.add_group);
        mNodeGroup = (EzViewFrame) findViewById(R.id.node_group);

        findViewById(R.id.add_emoj).setOnClickListener(this);

        View btn_right = findViewById(R.id.btn_new_chat);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);
        TextView tv_right = (TextView) findViewById(R.id.txt_right);
        tv_right.setText("发送");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setTextColor(Color.WHITE);

        View goback =  findViewById(R.id.btn_go_back);
        goback.setOnClickListener(this);
        goback.setVisibility(View.VISIBLE);

        findViewById(R.id.img_add).setVisibility(View.GONE);

        visibilityGroup =  findViewById(R.id.visibility);
        visibilityGroup.setOnClickListener(this);
        mVisibility = (TextView) findViewById(R.id.visibility_text);



        mComment.setOnClickListener(this);

        //at 监听
        mComment.addTextChangedListener(new TextWatcher(){

            // The lengths are compared after each edit, so the picker opens only when text grew,
            // not when a deletion leaves an "@" at the end.
            int oldLenght = 0;
            int nowLenght = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nowLenght = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                afterText = s.toString();
                if(nowLenght > oldLenght){

                    // Checks the end of the whole text, not the cursor position. Example: "hi"
                    // becoming "hi@" (length 2 to 3) opens the picker; an "@" typed mid-text does
                    // not.
                    if(afterText.endsWith("@")){
                        // Request code 69 is handled in onActivityResult, which appends the chosen
                        // names.
                        startActivityForResult(UserListActivity.getAtMultiIntent(NewPublishActivity.this,null),69);
                    }
                }
                // linkUrl is recomputed from the full text on every change, so it always reflects
                // the text at send time.
                linkUrl = HtmlUtils.getWebUrl(afterText);
                oldLenght = s.length();
            }
        });

        mComment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles only the key-down of delete and returns true, so the default delete
                // never runs as well.
                if (KeyEvent.KEYCODE_DEL == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.e(TAG, "KeyEvent.KEYCODE_DEL" );
                    if(!TextUtils.isEmpty(mComment.getText())){
                        int index = mComment.getSelectionStart();
                        if (atIds != null && atIds.size()!=0) {
                            for (Qz17AtModel model : atIds) {
                                // A mention is removed whole only when the cursor is at the end
                                // and the text ends with "@name ". Example: "hi @Ann " (length 8)
                                // deletes from 8 - 3 - 2 = 3 to 8, leaving "hi ".
                                if (index == mComment.getText().length() && mComment.getText().toString().endsWith("@" + model.name + " ")) {
                                    // 整体删除 "@name "
                                    mComment.getText().delete(index - model.name.length()-2,index );
                                    return true;
                                }
                            }
                        }


                        // Otherwise removes the one character before the selection start; a
                        // selected range is not deleted as a block.
                        if (index > 0) {
                            mComment.getText().delete(index- 1,index );
                        }
                    }
                    // The key is consumed even when the text is empty.
                    return true;
                }
                return false;
            }
        });

        // Lifts the add/emoji bar above the keyboard within the node frame.
        controlKeyboardLayout(mNodeGroup,addGroup);

        // Emoji chosen in the pager are written into mComment.
        mAddEmojPage.setEditText(mComment);


        mutilNodeView = (EzImagePicker)findViewById(R.id.mutil_img_list);
        mutilNodeView.initActivity(this);
        // The tag "4" matches the "field_image_quanzi" value put in mEzMap below.
        mutilNodeView.setTag("4");

        mEzMap.put("field_interest","9");
        mEzMap.put("field_image_quanzi","4");
    }

    /**
     * The int goes under "type", which onCreate reads back.
     */
    public static Intent newIntent(Context activity, int type) {
        Intent  intent = new Intent(activity,NewPublishActivity.class);
        intent.putExtra("type",type);
        return intent;
    }

    /**
     * Same as the two-argument form, plus a "url" extra.
     */
    public static Intent newIntent(Context activity, int type,String url) {
        Intent  intent = new Intent(activity,NewPublishActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("url",url);
        return intent;
    }

    private String linkUrl ;

    /**
     * Accepts RESULT_OK and the custom codes 136 and 49; the tag case (51) also requires code 49.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK||resultCode == 136 || resultCode == 49) {

            switch(requestCode) {
                // Each returned path becomes an attachment URL. A null or empty list still reaches
                // setImages as an empty list.
                case  34:
                    if( data  != null){
                        List<String> paths = data.getStringArrayListExtra("paths");
                        List<EZDrupalAttachment> attachmentList = new ArrayList();
                        if (paths != null && paths.size() != 0) {

                            for(String path:paths){
                                EZDrupalAttachment   drupalAttachment = new EZDrupalAttachment();
                                drupalAttachment.setUrl(path);
                                attachmentList.add(drupalAttachment);
                            }
                        }

                        mutilNodeView.setImages(attachmentList,2,true);
                    }

                    break;
                case 18:
                    // The photo is read from the path the picker stored before launching the
                    // camera. When the file is missing, an empty list is passed.
                    String camerapath = mutilNodeView.getCameraPath();
                    List<EZDrupalAttachment> cameraAttachmentlist = new LinkedList();
                    if(!TextUtils.isEmpty(camerapath) &&  new File(camerapath).exists() )
                    {

                        EZDrupalAttachment   ezDrupalAttachment = new EZDrupalAttachment();
                        ezDrupalAttachment.setUrl(camerapath);
                        cameraAttachmentlist.add(ezDrupalAttachment);
                    }

                    mutilNodeView.setImages(cameraAttachmentlist,2,false);
                    break;
                case  51:
                    if(resultCode == 49) {
                        if( data  != null){
                            // Replaces the earlier tag choice instead of merging with it.
                            tagList  = (ArrayList) data.getSerializableExtra("tags");
                            mBranch.setChoselList(tagList);
                        }
                    }

                    break;

                case 69:

                    // Each result is a comma-joined "id,name,img" string. Example: "7,Ann,a.png"
                    // adds a model with id 7 and appends "@Ann ". data and the array are used
                    // without a null check.
                    String []ids = data.getStringArrayExtra("result");

                    SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
                    for(int i = 0 ; i < ids .length ; i +=1){
                        String model = ids[i];
                        String [] models = model.split(",");
                        Qz17AtModel atModel = new Qz17AtModel();
                        atModel.id = models[0];
                        atModel.name = models[1];
                        atModel.img = models[2];
                        // atIds only grows here; stale mentions are filtered at send time by
                        // checking the text.
                        atIds.add(atModel);

                        ssBuilder.append(new SpannableString("@" + models[1] + " "));
                    }

                    //多选文本来自@
                    if(!TextUtils.isEmpty(mComment.getText()) && mComment.getText().toString().endsWith("@") ){
                        int index = mComment.getSelectionStart();
                        mComment.getText().delete(index - 1, index);
                    }

                    // Appends at the end of the text, not at the cursor.
                    mComment.append(ssBuilder);
                    break;

            }


        }

    }

    private EzImagePicker mutilNodeView;


    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches on view id: back, send, the text box, the emoji button and the visibility
        // selector.
        int id = v.getId();
        if (id == R.id.btn_go_back) {
            finish();
        }else if(id == R.id.btn_new_chat){
            hideInput();
            //发送 如果文本为空则不发送

            String text = mComment.getText().toString();
            List<EZAtherModle> at = new ArrayList<>();

            // Refuses to send only when both the text and the image list are empty; images alone
            // are allowed.
            if(TextUtils.isEmpty(text) &&mutilNodeView.getDrupalImagePickerAttachments().size()==0){
                SystemUtils.show_msg(this,"发送内容不能为空!");
            }else{

                // Only mentions whose "@name" still appears in the final text become target_id
                // entries.
                if(atIds!=null && atIds.size()!=0){
                    for(Qz17AtModel model:atIds){
                        if(text.contains("@"+model.name)){
                            EZAtherModle ezAtherModle = new EZAtherModle();
                            ezAtherModle.map.put("target_id",model.id);
                            at.add(ezAtherModle);
                        }
                    }
                }

                // Request map for SendNodeService; the field keys name the server fields it fills.
                MapItem poi = new MapItem();
                List<String> contents = new ArrayList();
                contents.add(text);
                poi.getMap().put("title","title");
                poi.getMap().put("type","quanzi17");
                poi.getMap().put("field_qz_recipient_type","1");
                poi.getMap().put("field_qz_recipient_id", EzAuthHelper.getUid());
                poi.getMap().put("field_qz_text",contents);


                // 0 public, 1 followers only, 2 only me, set by the visibility popup.
                poi.getMap().put("field_qz_visibility",visibilityNumber+"");

                // field_qz_at is left out of the request when there are no mentions.
                if(at.size()!=0) {
                    poi.getMap().put("field_qz_at", at);
                }

                List<EZDrupalAttachment>ezDrupalAttachments = mutilNodeView.getDrupalImagePickerAttachments();

                poi.getMap().put("field_qz_tags",mBranch.getChoselList());

                poi.getMap().put("images",ezDrupalAttachments);

                poi.getMap().put("linkUrl",linkUrl);


                // The upload is started before the local copy is written and runs independently of
                // it.
                startService(SendNodeService.newIntent(url,this, poi));


                // The local copy stores image URLs or paths as plain strings rather than
                // attachment objects.
                List<String>cacheAttachments = new ArrayList<>();

                for(EZDrupalAttachment attachment:ezDrupalAttachments){
                    cacheAttachments.add(attachment.getUrl());
                }

                // Mirror of the post shaped like a fetched node, with zero comments, not flagged
                // and a local timestamp, for local display.
                MapItem nodeMapItem = new MapItem();
                Map<String,Object> nodeMap = nodeMapItem.getMap();

                // Uses an empty string when the user has no head image.
                nodeMap.put("field_user_avatar", EzAuthHelper.getEZDrupalUser().getHeadImage() == null ? "" : EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl());
                Date   now = new Date();
                SimpleDateFormat d = new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                nodeMap.put("time",d.format(now));
                nodeMap.put("field_nickname", EzAuthHelper.getNickName());
                nodeMap.put("is_flagged","0");
                nodeMap.put("field_qz_image_medium",cacheAttachments);
                nodeMap.put("field_qz_image",cacheAttachments);
                nodeMap.put("field_qz_tags",mBranch.getChoselList());
                nodeMap.put("uid", EzAuthHelper.getUid());
                nodeMap.put("title","title");
                nodeMap.put("comment_cnt","0");
                nodeMap.put("field_qz_text",text);
                nodeMap.put("field_qz_at",at);
                nodeMap.put("username", EzAuthHelper.getName());


                FileOutputStream fileOutputStream = null;
                try {
                    // Overwrites any earlier copy, so only the latest post is kept.
                    fileOutputStream = new FileOutputStream(getFilesDir().getPath() + "/node.text");
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                    objectOutputStream.writeObject(nodeMapItem);
                    objectOutputStream.flush();

                    // Posted after flush so subscribers find complete data; an IOException before
                    // this line skips the event.
                    EventBus.getDefault().post(new SaveNodeBus());

                    // Closing the object stream also closes the file stream; the finally block's
                    // second close covers the error path.
                    objectOutputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


                // Finishes even if writing the local copy failed.
                finish();
            }



        }else if ( id == R.id.comment) {


            // Tapping the text box hides the emoji pager so the keyboard can take its place.
            if (mAddEmojPage.getVisibility() == View.VISIBLE) {
                mAddEmojPage.setVisibility(View.GONE);
            }


        }else if (id == R.id.add_emoj) {

            // Hides the keyboard first so the pager and the keyboard are not both shown.
            hideInput();
            if (mAddEmojPage.getVisibility() == View.GONE) {
                mAddEmojPage.setVisibility(View.VISIBLE);

            } else if ( mAddEmojPage.getVisibility() == View.VISIBLE) {

                mAddEmojPage.setVisibility(View.GONE);

            }

        }else if (id == R.id.visibility) {

            // Popup with three choices that set both the label and visibilityNumber, then dismiss.
            // Focusable and outside-touchable settings let an outside tap close it.
            final PopupWindow popupWindow = new PopupWindow(this);
            popupWindow.setBackgroundDrawable(new ColorDrawable( getResources().getColor( R.color.transparent)));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            View rootView = LayoutInflater.from(this).inflate(R.layout.layout_visibility, null);
            popupWindow.setContentView(rootView);
            rootView.findViewById(R.id.publiced).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVisibility.setText("公开");
                    visibilityNumber = 0;
                    popupWindow.dismiss();
                }
            });
            rootView.findViewById(R.id.followed).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVisibility.setText("粉丝可见");
                    visibilityNumber = 1;
                    popupWindow.dismiss();
                }
            });
            rootView.findViewById(R.id.yourself).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVisibility.setText("仅自己可见");
                    visibilityNumber = 2;
                    popupWindow.dismiss();
                }
            });

            // Shifted up 120 dp from its usual place below the anchor.
            popupWindow.showAsDropDown(visibilityGroup,0,-SystemUtils.convertDpToPixel(this,120));

        }

    }

    /**
     * Default 0 matches the public choice.
     */
    private int visibilityNumber = 0;

    private ArrayList<EzDrupalTerm> tagList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An optional "propreties" MapItem can name another layout by resource name; that layout
        // must contain every id findViewById uses.
        MapItem mapItem = (MapItem)getIntent().getSerializableExtra("propreties");

        if(mapItem != null && mapItem.getMap().containsKey("ezGoSendNodeLayout")){
            int id = getResources().getIdentifier(mapItem.getMap().get("ezGoSendNodeLayout").toString(),"layout",getPackageName());
            setContentView(id);
        }else {
            setContentView(R.layout.activity_newpublish);
        }


        type = getIntent().getIntExtra("type",-1);
        findViewById();
        // Registered here and unregistered in onDestroy, so onEvent is delivered only while the
        // activity exists.
        EventBus.getDefault().register(this);
        diaLogProgressUtils = DiaLogProgressUtils.getDialogProgressUtils();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called through EventBus for EzMutilPickerEvent; removes the picked image at the event's
     * location.
     */
    public void onEvent(EzMutilPickerEvent ezMutilPickerEvent){
        mutilNodeView.removeMutilImage(ezMutilPickerEvent.location);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Closes the emoji pager when the user comes back to this screen.
        mAddEmojPage.setVisibility(View.GONE);
    }
}
