/*
 * Lets the user write a post with text, @-mentions, images, chosen tags, fold tags and a
 * visibility level, and then sends it. onCreate picks the layout, reads the recipient settings
 * from the intent in initIntent, and wires the views in initView. Picker screens return their
 * results through onActivityResult. On send, onClick builds two payloads: a field map that goes to
 * EzQzItemSender, and a JSON copy that IMDao stores locally, and the stored row id is passed to
 * the sender. When the text holds a web address, getUrlData fetches that page's title and
 * description on a background thread and adds them as an encoded link attachment before sending.
 */
package com.ez08.module.newzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.model.EZAtherModle;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.UserListActivity;
import com.ez08.module.newzone.bean.EzQzItemSender;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.Qz17AtModel;
import com.ez08.module.qz17.utils.HtmlUtils;
import com.ez08.module.qz17.view.EzTagShowView;
import com.ez08.module.qz17.view.TagCloudView;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.module.zone.model.EzMutilPickerEvent;
import com.ez08.module.zone.model.SaveNodeBus;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.EZLOG;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.Emotion_ViewPager;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewPublishActivity extends BasePermissionActivity implements View.OnClickListener {

    private View mToolbar;
    private TagCloudView mFlodTag;
    private TextView mVisibility;
    private EditText mComment;
    /**
     * Local store where each sent post is written as JSON before the upload starts; the row id it
     * returns is handed to the sender.
     */
    private IMDao dao;
    private RelativeLayout mGroupEmoj;
    private String recipientType;
    /**
     * Gets two fixed entries at the end of initView; the send path in onClick declares its own
     * local map with the same name.
     */
    private Map<String, String> mEzMap = new HashMap<>();
    private String recipientId;
    /**
     * initIntent overwrites this with the "url" extra even when that extra is missing, so this
     * value only holds until onCreate runs.
     */
    private String url = "entity_node";
    private String TAG = getClass().getSimpleName();
    /**
     * Every person picked from the user list, appended on each pick and never cleared; it is read
     * when a mention is deleted and when the post is sent.
     */
    private List<Qz17AtModel> atIds = new ArrayList<>();
    private EzTagShowView mBranch;
    private ImageView mAddEmoj;
    /**
     * Full text of the input after its latest change, set by the TextWatcher in initView.
     */
    private String afterText;
    private List<Qz17AtModel> tmpIds = new ArrayList<>();
    private boolean logEnabled = true;//debug开关
    private String urlType;
    private String recipient_action;
    private Emotion_ViewPager mAddEmojPage;
    private String foldVid = "47";//折叠节点vid
    /**
     * Recomputed from the text on every edit, so at send time it reflects the final text; when it
     * is empty the post is sent without a link preview.
     */
    private String linkUrl;//文本中含有的标签url地址
    private EzImagePicker mutilNodeView;
    private ArrayList<EzDrupalTerm> tagList;
    /**
     * True while the next keyboard appearance has not been handled yet; the layout listener flips
     * it so each show or hide is acted on only once.
     */
    private boolean isKeyShow = true;
    private int visibilityNumber = 0;//(0公开/1粉丝可见/2自己可见)
    private View visibilityGroup;
    /**
     * Infers whether the soft keyboard is open by comparing the root view's height with the bottom
     * of the visible window frame. For example, with a root height of 1920 and a visible bottom of
     * 1100, the difference of 820 is above 100, so the keyboard counts as shown: the emoji row
     * becomes visible and the emoji pager is hidden. The listener runs on every layout pass, and
     * isKeyShow keeps it from repeating that work.
     */
    private void controlKeyboardLayout(final View root){
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int screenHeight = root.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom);
                if (heightDifference > 100 && isKeyShow) {
                    mGroupEmoj.setVisibility(View.VISIBLE);
                    int[] location=new int[2];
                    mGroupEmoj.getLocationInWindow(location);
                    mAddEmojPage.setVisibility(View.GONE);
                    isKeyShow = false;
                } else if (heightDifference <= 100 && !isKeyShow)  {
                    if(mAddEmojPage.getVisibility()==View.GONE){
                    }
                    isKeyShow = true;
                    EZLOG.e(true, TAG, "键盘隐藏");

                }
            }
        });
    }

    /**
     * Loads the terms of the foldVid vocabulary asynchronously into the fold tag cloud. On failure
     * the error is only logged and the cloud keeps its tags. Every tag in the cloud is later sent
     * as field_qz_foldtags.
     */
    private void getFoldTags() {
        EzZoneHelper.getVocabularys(this, foldVid, new Callback<List<EzDrupalTerm>>() {
            @Override
            public void failure(RetrofitError error) {
                EZLOG.e(logEnabled, TAG, String.valueOf(error.getMessage()));
            }

            @Override
            public void success(List<EzDrupalTerm> vs, Response response) {
                mFlodTag.setTags(vs);
            }
        });
    }

    /**
     * 获取链接地址标签信息
     *
     * @param linkUrl 文本中含有的链接地址
     * @param _id     存数据库后的id
     */
    private void getUrlData(final String url, final String linkUrl, final Map<String, List<EZDrupalAttachment>> mEzMap, final Map<String, Object> mFileMap, final long _id) {

        // With an empty linkUrl this method neither fetches nor sends anything; onClick only calls
        // it when linkUrl is non-empty.
        if (!TextUtils.isEmpty(linkUrl)) {
            // Jsoup.parse(URL, timeout) does network I/O, which Android does not allow on the main
            // thread, so the fetch and the send both run on this new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EzQzItemSender sender = new EzQzItemSender(NewPublishActivity.this);
                    try {
                        URL connect = new URL(linkUrl);
                        // Gives up after 5000 milliseconds; the timeout goes to the catch below,
                        // which still sends.
                        Document document = Jsoup.parse(connect, 5000);
                        if (document != null) {
                            Elements title1 = document.getElementsByTag("title");
                            // The link attachment is added only when the page has a title element;
                            // otherwise the post is sent as plain text.
                            if (title1.size() != 0) {
                                String title = title1.get(0).text();
                                String content = document.select("meta[name=description]").attr("content");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("mime", "ezlink");
                                JSONObject data = new JSONObject();
                                data.put("title", title);
                                data.put("url", linkUrl);
                                data.put("description", content);
                                data.put("linkUrl", linkUrl);
                                jsonObject.put("data", data);
                                // The attachment JSON, with a mime of "ezlink" and the page data,
                                // is Base64-encoded. Base64.DEFAULT inserts line breaks into long
                                // output.
                                String encode = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT);
                                mFileMap.put("field_qz_attachment", encode);
                                mFileMap.put("field_qz_attachment_type", jsonObject.get("mime"));
                            }
                        }
                        sender.sendNode(url, mFileMap, mEzMap, _id);

                    } catch (Exception e) {
                        // Any exception while fetching or parsing still sends the post, so the
                        // text is not lost when the link preview cannot be built.
                        sender.sendNode(url, mFileMap, mEzMap, _id);
                        e.printStackTrace();
                    }

                }
            }).start();

        }
    }

    /**
     * Carries no recipient extras, so initIntent falls back to its defaults: type "0", the current
     * user's id and an empty action.
     */
    public static Intent newIntent(Context context, String url, String drupalType) {
        Intent intent = new Intent(context, NewPublishActivity.class);
        intent.putExtra("urlType", drupalType);
        intent.putExtra("url", url);

        return intent;
    }

    /**
     * Also carries the recipient type, recipient id and action, which end up in the server fields
     * built in onClick.
     */
    public static Intent newIntent(Context context, String url, String drupalType, String recipientType, String recipient_id, String recipientAction) {
        Intent intent = new Intent(context, NewPublishActivity.class);
        intent.putExtra("urlType", drupalType);
        intent.putExtra("recipient_type", recipientType);
        intent.putExtra("recipient_id", recipient_id);
        intent.putExtra("url", url);
        intent.putExtra("recipient_action", recipientAction);

        return intent;
    }

    public void hideInput() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mComment.getWindowToken(), 0);
    }

    /**
     * Must run before the user presses send, because onClick reads these fields. Each missing
     * extra is replaced with a default so that none of these three fields is null.
     */
    protected void initIntent() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        urlType = intent.getStringExtra("urlType");
        recipientType = intent.getStringExtra("recipient_type")==null?"0":intent.getStringExtra("recipient_type");//收件人类型
        recipientId = intent.getStringExtra("recipient_id")==null? EzAuthHelper.getUid():intent.getStringExtra("recipient_id");//收件人id 默认为自己
        recipient_action = intent.getStringExtra("recipient_action")==null?"":intent.getStringExtra("recipient_action");//动态类型标题
    }

    /**
     * Requires setContentView to have run already, since it looks up every view by id. The
     * EventBus registration here is undone in onDestroy.
     */
    protected void initView() {
        EventBus.getDefault().register(this);
        dao = IMDao.newInstance(this);
        mComment = (EditText) findViewById(R.id.comment);
        mGroupEmoj = (RelativeLayout) findViewById(R.id.temp_id_1);
        mBranch = (EzTagShowView) findViewById(R.id.add_branch);
        mAddEmojPage = (Emotion_ViewPager) findViewById(R.id.add_emoj_pager);
        mAddEmoj = (ImageView) findViewById(R.id.add_emoj);
        mAddEmoj.setOnClickListener(this);
        View myToolbar = findViewById(R.id.btn_go_back);
        myToolbar.setVisibility(View.VISIBLE);
        myToolbar.setOnClickListener(this);
        View newchatToolbars = findViewById(R.id.btn_new_chat);
        newchatToolbars.setVisibility(View.VISIBLE);
        TextView mTxtRight = (TextView) findViewById(R.id.txt_right);
        mTxtRight.setVisibility(View.VISIBLE);
        mTxtRight.setText("完成");
        mTxtRight.setTextColor(getResources().getColor(R.color.color_white));
        TextView mTopTitle = (TextView) findViewById(R.id.toolbar_title);
        mTopTitle.setText("创建动态");
        newchatToolbars.setOnClickListener(this);
        findViewById(R.id.img_add).setVisibility(View.GONE);
        visibilityGroup = findViewById(R.id.visibility);
        visibilityGroup.setOnClickListener(this);
        mVisibility = (TextView) findViewById(R.id.visibility_text);
        mFlodTag = (TagCloudView) findViewById(R.id.fold_tag);
        mToolbar = findViewById(R.id.toolbar);
        // The request is asynchronous, so the fold tag cloud fills in some time after the screen
        // appears.
        getFoldTags();

        findViewById(R.id.img_back).setVisibility(View.GONE);
        TextView mToTest = (TextView) findViewById(R.id.node_test);
        mToTest.setText("取消");
        mToTest.setTextColor(getResources().getColor(R.color.color_white));
        mToTest.setVisibility(View.VISIBLE);

        mComment.setOnClickListener(this);
        // Detects a newly typed "@" by comparing the text length with the length after the
        // previous change. For example, "hi" (length 2) becomes "hi@" (length 3): 3 is greater
        // than 2 and the text ends with "@", so the user list opens with request code 69. Deleting
        // back to a trailing "@" does not reopen it, because the text got shorter.
        mComment.addTextChangedListener(new TextWatcher() {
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
                if(nowLenght > oldLenght) {
                    if (afterText.endsWith("@")) {
                        startActivityForResult(UserListActivity.getAtMultiIntent(NewPublishActivity.this,null), 69);
                    }
                }

                // HtmlUtils.getWebUrl pulls a web address out of the current text, if there is
                // one.
                linkUrl = HtmlUtils.getWebUrl(afterText);
                oldLenght = s.length();
            }
        });

        // Handles every DEL key-down by hand and returns true for it, even when the text is empty,
        // so the default backspace never runs for this field.
        mComment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.e(TAG, "KeyEvent.KEYCODE_DEL");
                    if (!TextUtils.isEmpty(mComment.getText())) {
                        int selectionStart = mComment.getSelectionStart();
                        if (atIds != null && atIds.size() != 0) {
                            // Checks each recorded mention against the text before the cursor, and
                            // the first one that matches is removed as a whole.
                            for (Qz17AtModel ids : atIds) {
                                if (mComment.getText().toString().substring(0, selectionStart).endsWith("@" + ids.name + " ")) {
                                    // "@" + name + " " is name.length() + 2 characters, so for
                                    // name "Li" the four characters "@Li " before the cursor go.
                                    // The match is checked on the text before the cursor, so
                                    // this range is that mention.
                                    mComment.getText().delete(selectionStart - ids.name.length() - 2, selectionStart);
                                    return true;
                                }
                            }
                        }
                        // When the cursor is not right after a mention, one character before the
                        // cursor is removed; at position 0 nothing changes.
                        if (selectionStart > 0) {
                            mComment.getText().delete(selectionStart - 1, selectionStart);
                        }
                    }
                    consumed = true;
                }
                return consumed;
            }
        });
        // The keyboard detection watches the first child of the activity's content view, which is
        // the root of the inflated layout.
        controlKeyboardLayout(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
        // The emoji pager types its selections into the comment field.
        mAddEmojPage.setEditText(mComment);
        mutilNodeView = (EzImagePicker) findViewById(R.id.mutil_img_list);
        mutilNodeView.initActivity(this);
        mutilNodeView.setTag("4");
        mEzMap.put("field_interest", "9");
        mEzMap.put("field_image_quanzi", "4");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles RESULT_OK and the result codes 136 and 49; any other result code is ignored for
        // every request.
        if (resultCode == Activity.RESULT_OK || resultCode==136 ||resultCode==49) {
            switch (requestCode) {
                // Each result entry has the form "id,name" or "id,name,img". For example, "12,Li"
                // records id "12" and name "Li", and appends "@Li " to the text. The appended text
                // grows the field but ends with a space, so the watcher does not open the picker
                // again.
                case 69://@好友
                    String[] result = data.getStringArrayExtra("result");
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    for (int i = 0; i < result.length; i++) {
                        String[] fields = result[i].split(",");
                        Qz17AtModel qz17AtModel = new Qz17AtModel();
                        qz17AtModel.id = fields[0];
                        qz17AtModel.name = fields[1];
                        if(fields.length==3) qz17AtModel.img = fields[2];
                        atIds.add(qz17AtModel);
                        SpannableString span = new SpannableString("@" + fields[1] + " ");
                        builder.append(span);
                    }
                    if (!TextUtils.isEmpty(mComment.getText())) {
                        // Removes the "@" that opened the picker. The check looks at the end of
                        // the text, but the deletion happens at the cursor, which typing leaves
                        // right after that "@".
                        if (mComment.getText().toString().endsWith("@")) {
                            int selectionStart = mComment.getSelectionStart();
                            mComment.getText().delete(selectionStart - 1, selectionStart);
                        }
                    }
                    mComment.append(builder);
                    break;
                // Tag results are applied only with result code 49. Data holding tags replaces the
                // chosen tags, and null data clears the chosen list.
                case 51:
                    if(resultCode == 49){
                        if(data != null) {
                            tagList = (ArrayList<EzDrupalTerm>) data.getSerializableExtra("tags");
                            mBranch.clearAllTags();
                            mBranch.setChoselList(tagList);
                        }else mBranch.setChoselList(null);
                    }
                        break;
                // Each path from the image picker becomes an attachment that holds only a URL; a
                // null or empty list passes an empty list to the picker view.
                case 34:
                    if (data != null) {
                        List<String> paths =data.getStringArrayListExtra("paths");
                        List<EZDrupalAttachment> images = new ArrayList<>();
                        if (paths != null && paths.size() != 0) {
                            for (String url : paths) {
                                EZDrupalAttachment ea = new EZDrupalAttachment();
                                ea.setUrl(url);
                                images.add(ea);
                            }
                        }
                        mutilNodeView.setImages(images,2, true);
                    }
                    break;
                // Uses the path the picker view recorded for the camera shot, and adds it only
                // when that file exists, so a cancelled capture passes an empty list.
                case 18:
                    String cameraPath = mutilNodeView.getCameraPath();
                    List<EZDrupalAttachment> photos = new LinkedList<>();
                    if (!TextUtils.isEmpty(cameraPath) && new File(cameraPath).exists()) {
                        EZDrupalAttachment drupalAttachment = new EZDrupalAttachment();
                        drupalAttachment.setUrl(cameraPath);
                        photos.add(drupalAttachment);
                    }
                    mutilNodeView.setImages(photos, 2, false);
                    break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_go_back) {
            finish();

        } else if (i == R.id.btn_new_chat) {
            hideInput();
            //获取输入框的内容
            String content = mComment.getText().toString();
            //判断如果输入框为空并且图片集合为空那么提示不能再发送
            if (TextUtils.isEmpty(content) && mutilNodeView.getDrupalImagePickerAttachments().size() == 0) {
                SystemUtils.show_msg(this, "发送内容不能为空!");

            } else {

                List<EZAtherModle> atIds2 = new ArrayList<>();
                List<String> strAtIds = new ArrayList<>();

                //加入@的人
                if(atIds != null && atIds.size() != 0) {
                    for (Qz17AtModel ids : atIds) {
                        if (content.contains("@" + ids.name)) {
                            EZAtherModle modle = new EZAtherModle();
                            modle.map.put("target_id", ids.id);
                            atIds2.add(modle);
                            strAtIds.add(ids.id);
                        }
                    }
                }
                // The field map sent to the server, built from the intent's recipient settings and
                // the chosen visibility.
                HashMap<String, Object> mFileMap = new HashMap<>();
                List<String> field_qz_text = new ArrayList<>();
                field_qz_text.add(content);

                //标题
                mFileMap.put("title", "title");
                //类型
                mFileMap.put("type", "quanzi17");
                //收件人类型
                mFileMap.put("field_qz_recipient_type",recipientType);
                //收件人id
                mFileMap.put("field_qz_recipient_id",recipientId);
                //节点内容
                mFileMap.put("field_qz_text", field_qz_text);
                //可见范围
                mFileMap.put("field_qz_visibility", visibilityNumber+"");
                //收件人行为
                if(!TextUtils.isEmpty(recipient_action)){
                    mFileMap.put("field_qz_recipient_action",recipient_action);
                }

                //加入@的人
                if(atIds2.size() != 0){
                    mFileMap.put("field_qz_at", atIds2);
                }

                //图片
                List<EZDrupalAttachment> qz_images = mutilNodeView.getDrupalImagePickerAttachments();
                // The images travel in their own map, separate from mFileMap, and are passed to
                // the sender as a second argument.
                HashMap<String, List<EZDrupalAttachment>> mEzMap = new HashMap<>();
                mEzMap.put("field_qz_image", qz_images);
                mFileMap.put("field_qz_tags", mBranch.getChoselList());
                mFileMap.put("field_qz_foldtags", mFlodTag.getTags());
                EZLOG.e(true,TAG,mFlodTag.getTags().size()+"");
                // The local JSON copy saved to IMDao. It always records recipient type "0" and the
                // current user as recipient, plus the author's profile data and a comment count
                // and flag of "0".
                JSONObject node = null;
                List<String> images = new ArrayList<>();
                for (EZDrupalAttachment image : qz_images) {
                    images.add(image.getUrl());
                }
                List<EzDrupalTerm> choselList = mBranch.getChoselList();
                List<String> tags = new ArrayList<>();
                for (EzDrupalTerm term : choselList) {
                    tags.add(term.termID);
                }
                List<String> foldTags = new ArrayList<>();
                for (EzDrupalTerm term : mFlodTag.getTags()) {
                    foldTags.add(term.termID);
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();
                try {
                    node = new JSONObject();
                    node.put("field_qz_text", content);
                    node.put("field_qz_image", images);
                    node.put("field_qz_image_medium", images);
                    node.put("field_qz_tags" , tags);
                    node.put("field_qz_foldtags" , foldTags);
                    node.put("field_qz_visibility",visibilityNumber+"");
                    node.put("field_qz_recipient_type","0");
                    node.put("field_qz_recipient_id",EzAuthHelper.getUid());
                    node.put("field_qz_recipient_action",recipient_action);
                    node.put("time",sdf.format(date));
                    node.put("comment_cnt","0");
                    node.put("is_flagged", "0");
                    node.put("field_nickname", EzAuthHelper.getNickName());
                    node.put("username", EzAuthHelper.getName());
                    // A missing head image is stored as an empty avatar string, not as null.
                    if (EzAuthHelper.getEZDrupalUser().getHeadImage() != null ) {
                        node.put("field_user_avatar", EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl());
                    } else {
                        node.put("field_user_avatar", "");
                    }
                    node.put("uid", EzAuthHelper.getUid());
                    node.put("title", "title");
                    node.put("field_qz_at", strAtIds);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stays -1 when the JSON could not be built or the insert failed; the sender
                // receives it either way.
                long _id = -1;
                //将发送的节点保存到数据库
                if (node != null) {
                    EzZoneItem itemnext = new EzZoneItem(null, System.currentTimeMillis(), EzAuthHelper.getUid(), "1", EzAuthHelper.getUid(), 1, node.toString(), urlType);
                    _id = dao.insertItem(itemnext);
                    // Only a successful insert posts SaveNodeBus, carrying the item's time, to
                    // EventBus subscribers.
                    if (_id != -1L) {
                        SaveNodeBus bus = new SaveNodeBus();
                        bus.createTime = itemnext.getTime();
                        EventBus.getDefault().post(bus);
                    }
                }
                // Without a link the post is sent now. With a link, getUrlData sends it later from
                // its own thread, so the upload can still run after finish() below.
                if (TextUtils.isEmpty(linkUrl)) {
                    new EzQzItemSender(this).sendNode(url, mFileMap, mEzMap, _id);
                } else getUrlData(url, linkUrl, mEzMap, mFileMap, _id);
                finish();
            }
        } else if(i == R.id.comment){
            if (mAddEmojPage.getVisibility() == View.VISIBLE) {
                mAddEmojPage.setVisibility(View.GONE);

            }
        } else if(i == R.id.add_emoj){
            hideInput();
            if (mAddEmojPage.getVisibility() == View.GONE) {
                mAddEmojPage.setVisibility(View.VISIBLE);

            } else if (mAddEmojPage.getVisibility() == View.VISIBLE) {
                mAddEmojPage.setVisibility(View.GONE);
            }
        } else if(i == R.id.visibility){
            // Each of the three options sets the label and visibilityNumber and then dismisses the
            // popup. Because the popup is focusable and outside-touchable, tapping outside it also
            // closes it, without changing anything.
            final PopupWindow popupWindow = new PopupWindow(this);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_visibility, null);
            popupWindow.setContentView(contentView);
            contentView.findViewById(R.id.publiced).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVisibility.setText("公开");
                    visibilityNumber = 0;
                    popupWindow.dismiss();
                }
            });
            contentView.findViewById(R.id.followed).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVisibility.setText("粉丝可见");
                    visibilityNumber = 1;
                    popupWindow.dismiss();
                }
            });
            contentView.findViewById(R.id.yourself).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVisibility.setText("仅自己可见");
                    visibilityNumber = 2;
                    popupWindow.dismiss();
                }
            });
            // The negative y offset of 120dp places the popup above its usual drop-down position
            // under the visibility row.
            popupWindow.showAsDropDown(visibilityGroup,0, -SystemUtils.convertDpToPixel(this, 120));
        }

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An optional "propreties" MapItem can name a different layout through
        // "ezGoSendNodeLayout", which is resolved by resource name. That layout must hold the same
        // view ids, because initView looks them all up.
        MapItem ezAction = (MapItem) getIntent().getSerializableExtra("propreties");
        if (ezAction != null && ezAction.getMap().containsKey("ezGoSendNodeLayout")) {
            setContentView(getResources().getIdentifier(ezAction.getMap().get("ezGoSendNodeLayout").toString(), "layout", getPackageName()));
        } else setContentView(R.layout.activity_newpublish);
        // The order matters: the layout must exist before initView finds views, and initIntent
        // sets the recipient fields before any send.
        initIntent();
        initView();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the screen always starts with the emoji pager closed.
        mAddEmojPage.setVisibility(View.GONE);
    }

    /**
     * greenrobot EventBus delivers events by this onEvent method name. An EzMutilPickerEvent
     * removes the image at its position from the picker.
     */
    public void onEvent(EzMutilPickerEvent event) {
        int position = event.location;
        mutilNodeView.removeMutilImage(position);
    }
}
