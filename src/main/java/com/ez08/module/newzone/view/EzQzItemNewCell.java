/*
 * A feed cell that shows one post: author, avatar, role, title, time, text with @-mentions
 * colored, tags, image grid, attachment, and like and comment counts. setPlist stores a
 * configuration map, and setContentData parses the item's JSON into a FriendGroupItemModel. It
 * then binds the child views and calls setData to fill them. Clicks go through onClick by view id:
 * like, report or delete dialog, resend, post detail, and the author page. Like and delete results
 * are written back to the IMDao database and announced on EventBus. setContentData must run before
 * any click, because every handler reads item, model, nid and uid.
 */
package com.ez08.module.newzone.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.model.EZAtherModle;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.newzone.EzQzItemDetailActivity;
import com.ez08.module.newzone.EzQzMyMainActivity;
import com.ez08.module.newzone.bean.EzQzItemSender;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.qz17.activity.PersonDetailActivity;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.FriendGroupItemModel;
import com.ez08.module.qz17.view.TagCloudView;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.ReportActivity;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.PariseEvent;
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.ActionManager;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzQzItemNewCell extends RelativeLayout implements View.OnClickListener, EzZone, EzCustomView {
    SimpleDraweeView avater;
    TextView name;
    /**
     * Whether the body text is expanded; setData resets it to false when the text is folded, and
     * each click on shrink flips it.
     */
    boolean flag = false;
    TextView time;
    TextView content;
    TextView comment;
    GridLayout gridLayout;
    TextView zanNum;
    TextView shrink;
    /**
     * Configuration map from setPlist. It may hold class names under keys such as
     * ezZoneCellContentAction and ezZoneCellReportAction, and it is passed on to started
     * activities as "propreties".
     */
    private MapItem plist;
    private TagCloudView mTagView, mFlodTag;
    private EzZoneItem item;
    /**
     * Server node id taken from item.getNid(). Like, detail and image-viewer clicks only act when
     * it is non-null, and delete picks between a remote delete and a local delete by whether it is
     * set.
     */
    private String nid;
    private EzAttachement mAttachement;
    private String TAG = getClass().getSimpleName();
    private View zanCommentMore;
    /**
     * Current like state. onClick flips it before the request is sent, and the failure callback in
     * zan puts it back.
     */
    private boolean isPraise;
    private TextView mAglean, mPort, mTimeDay, mTopic, mUserTitle;
    private ImageView commentImg;
    ImageView imageZan;
    private View tempView, leftImg, leftLine;
    private ProgressBar mBar;
    private DiaLogProgressUtils utils;
    private boolean enabled = true;
    /**
     * Vocabulary ids passed to EzZoneHelper.getVocabularys: vid for normal tags, foldVid for fold
     * tags; vid is also sent to the detail screen.
     */
    private String vid = "11", foldVid = "47";
    /**
     * 当前父容器的宽度
     */
    int viewWidth;
    /**
     * gridLayout子view之间的间距
     */
    int margin;

    /**
     * The "more" dialog; the report and delete branches of onClick dismiss it, so those buttons
     * only work after the more branch has shown it.
     */
    private AlertDialog dialog;
    private String username;
    String headImage;
    /**
     * Parsed form of item's JSON, rebuilt on every setContentData; the like callbacks update its
     * flag_cnt and is_flagged in place.
     */
    private FriendGroupItemModel model;
    private String uid;
    /**
     * Local item store; rows are matched by nid, or by time when a row has no nid.
     */
    private IMDao dao;
    /**
     * Raw post text, kept so setData can measure its line count and scan it for @-mentions.
     */
    String allcontent;

    Activity context;
    public EzQzItemNewCell(Context context) {
        this(context, null);
    }

    public EzQzItemNewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        this.context = (Activity) context;
        dao = IMDao.newInstance(context);
        init();
    }

    /**
     * Resolves every child view and wires their clicks to this cell. setContentData calls it
     * before setData, which would hit null fields without it.
     */
    private void findViewById() {
        imageZan = (ImageView) findViewById(R.id.image_zan);
        zanNum = (TextView) findViewById(R.id.zan);
        comment = (TextView) findViewById(R.id.comment_count);
        shrink = (TextView) findViewById(R.id.shrink);
        gridLayout = (GridLayout) findViewById(R.id.gridlayout);
        content = (TextView) findViewById(R.id.content);
        time = (TextView) findViewById(R.id.time);
        mTagView = (TagCloudView) findViewById(R.id.tags);
        name = (TextView) findViewById(R.id.name);
        avater = (SimpleDraweeView) findViewById(R.id.images);
        mAttachement = (EzAttachement) findViewById(R.id.attachement);
        zanCommentMore = findViewById(R.id.zan_comment_more);
        mAglean = (TextView) findViewById(R.id.aglean);
        commentImg = (ImageView) findViewById(R.id.comment_img);
        mBar = (ProgressBar) findViewById(R.id.sending);
        mPort = (TextView) findViewById(R.id.port);
        mTimeDay = (TextView) findViewById(R.id.txt_day);
        leftImg = findViewById(R.id.left_img);
        leftLine = findViewById(R.id.left_line);
        tempView = findViewById(R.id.ll_data);
        mFlodTag = (TagCloudView) findViewById(R.id.flod_tag);
        mTopic = (TextView) findViewById(R.id.topic);
        mUserTitle = (TextView) findViewById(R.id.user_title);

        findViewById(R.id.zan_group).setOnClickListener(this);
        findViewById(R.id.more).setOnClickListener(this);
        findViewById(R.id.content).setOnClickListener(this);
        findViewById(R.id.comment_count_group).setOnClickListener(this);
        avater.setOnClickListener(this);
        name.setOnClickListener(this);
        mAglean.setOnClickListener(this);
        mTopic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the recipient action whenever the post carries one.
                if (!TextUtils.isEmpty(model.field_qz_recipient_action)){
                    // ActionManager receives the action target, the whole item and the
                    // configuration map in one MapItem.
                    MapItem mapItem = new MapItem();
                    mapItem.getMap().put("target", model.field_qz_recipient_action);
                    mapItem.getMap().put("data", item);
                    mapItem.getMap().put("propreties", plist);
                    ActionManager.execute(context, mapItem);
                }
            }
        });
        // Width available to the image grid: screen width minus 72 dp, converted to pixels.
        this.viewWidth = DeviceUtils.getScreenWidth(getContext()) - SystemUtils.convertDpToPixel(getContext(), 72);
    }

    private void goInfo(String uid) {
        if (plist != null && plist.getMap().containsKey("ezZoneCellHeadAction")) {
            try {
                Class clazz = null;
                clazz = Class.forName((String) plist.getMap().get("ezZoneCellHeadAction"));
                Intent intent = new Intent(context, clazz);
                //设置传递的参数
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                intent.putExtra("headimage", headImage);
                intent.putExtra("uid", uid);
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            Intent intent = new Intent(context, PersonDetailActivity.class);
            intent.putExtra("propreties", plist);
            intent.putExtra("name", username);
            intent.putExtra("headimage", headImage);
            intent.putExtra("uid", uid);
            context.startActivity(intent);
        }

    }

    /**
     * Caches the shared busy-dialog helper and the 4 dp grid spacing in pixels. The constructor
     * runs this, so margin is ready before any grid is laid out.
     */
    private void init() {
        utils = DiaLogProgressUtils.getDialogProgressUtils();
        margin = SystemUtils.convertDpToPixel(getContext(), 4);
    }


    /**
     * 更新点赞数量
     *
     * @param count 点赞数量
     * @return true 更新成功；false 更新失败
     */
    private boolean updateDatabase(int count, int isFlagged) throws JSONException {
        JSONObject jsonObject = new JSONObject(item.getJson());
        jsonObject.put("flag_cnt", count);
        jsonObject.put("is_flagged", isFlagged);
        item.setJson(jsonObject.toString());
        ContentValues values = new ContentValues();
        values.put("json", jsonObject.toString());
        return dao.updateItem(values, "nid=?", new String[]{item.getNid()});
    }

    /**
     * Opens the post detail screen. If plist names a class under ezZoneCellContentAction, that
     * class is loaded by name and started with the map, item and vid. If the class cannot be
     * found, the stack trace is printed and no screen opens. Otherwise EzQzItemDetailActivity
     * builds the intent.
     */
    public void detail() {

        if (plist != null && plist.getMap().containsKey("ezZoneCellContentAction")) {
            try {
                Class clazz = null;
                clazz = Class.forName((String) plist.getMap().get("ezZoneCellContentAction"));
                Intent intent = new Intent(context, clazz);
                //设置传递的参数
                intent.putExtra("propreties", plist);
                intent.putExtra("data", item);
                intent.putExtra("vid", vid);
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            context.startActivity(EzQzItemDetailActivity.newIntent(context, plist, item, vid));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The report and delete ids belong to buttons in the
        // "more" dialog, which point their clicks back to this method.
        int vId = v.getId();
        if (vId == R.id.shrink) {
            // Expanding lifts the limit to 100 lines; folding returns to the same 6-line limit
            // setData applies.
            if (!flag) {
                content.setMaxLines(100);
                shrink.setText("收起");
                flag = !flag;
            } else {
                content.setMaxLines(6);
                shrink.setText("全文");
                flag = !flag;
            }
        } else if (vId == R.id.name || vId == R.id.images) {
            // Authors' pages only open when the item URL has no "?uid=" part; setData uses the
            // same test to hide the left marker.
            if (!item.getUrl().contains("?uid=")) {
                MapItem mapItem = new MapItem();
                mapItem.getMap().put("name", username);
                mapItem.getMap().put("headimage", headImage);
                mapItem.getMap().put("uid", uid);
                mapItem.getMap().put("propreties", plist);
                context.startActivity(EzQzMyMainActivity.newIntent(context, mapItem));
            }
        } else if (vId == R.id.report) {
            // A class named in plist under ezZoneCellReportAction replaces ReportActivity. When
            // that class cannot be found, only the stack trace is printed and the dialog stays
            // open.
            if (plist != null && plist.getMap().containsKey("ezZoneCellReportAction")) {
                try {
                    Class clazz = null;
                    clazz = Class.forName((String) plist.getMap().get("ezZoneCellReportAction"));
                    Intent intent = new Intent(context, clazz);
                    //设置传递的参数
                    intent.putExtra("uid", uid);
                    intent.putExtra("propreties", plist);
                    intent.putExtra("nid", nid);
                    context.startActivity(intent);
                    dialog.dismiss();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(context, ReportActivity.class);
                //设置传递的参数
                intent.putExtra("uid", uid);
                intent.putExtra("propreties", plist);
                intent.putExtra("nid", nid);
                context.startActivity(intent);
                dialog.dismiss();
            }

        } else if (vId == R.id.delete) {
            // The busy dialog opens before either branch and is closed inside each path, including
            // inside the async callbacks.
            utils.showBusyDialog(context);
            if (nid != null) {
                EZDrupalEntity entity = new EZDrupalEntity("node", nid);
                // Remote delete first; the local row is removed only after the server reports
                // success, and DeleteNodeEvent is posted only if that row was removed.
                entity.deleteNode(new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        boolean deleteItem = dao.deleteItem("nid=?", new String[]{nid});
                        if (deleteItem) {
                            SystemUtils.show_msg(context, "删除成功!");
                            EventBus.getDefault().post(new DeleteNodeEvent());
                        }
                        utils.dismissBusyDialog();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        SystemUtils.show_msg(context, "删除失败" + error.toString());
                        Log.e("ee", error.toString());
                        utils.dismissBusyDialog();
                    }
                });
            } else {
                // With no nid, the row is matched by the item's time value and removed only from
                // the local database.
                boolean deleteItem = dao.deleteItem("time=?", new String[]{item.getTime() + ""});
                if (deleteItem) {
                    SystemUtils.show_msg(context, "删除成功!");
                    EventBus.getDefault().post(new DeleteNodeEvent());
                }
                utils.dismissBusyDialog();
            }
            // Runs right away, before the remote delete's callback returns.
            dialog.dismiss();
        } else if (vId == R.id.zan_group) {
            // With no nid, a like click does nothing at all.
            if (nid != null) {
                if (isPraise) {
                    isPraise = false;
                    zan("unflag");
                } else {
                    isPraise = true;
                    zan("flag");
                }
            }
        } else if (vId == R.id.more) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_more, null);
            Button reportBtn = (Button) view.findViewById(R.id.report);
            Button deleteBtn = (Button) view.findViewById(R.id.delete);
            // Only one button stays visible: delete for posts whose uid equals the logged-in uid,
            // report for everyone else's.
            if (!TextUtils.equals(uid, EzAuthHelper.getUid())) {
                deleteBtn.setVisibility(View.GONE);
            } else {
                reportBtn.setVisibility(View.GONE);
            }


            reportBtn.setOnClickListener(this);
            deleteBtn.setOnClickListener(this);
            dialog = builder.setView(view).show();
        } else if (vId == R.id.content) {
            if (nid != null) {
                detail();
            }
        } else if (vId == R.id.comment_count_group) {
            if (nid != null) {
                detail();
            }
        } else if (vId == R.id.aglean) {
            // Resend: rebuilds the node fields from the parsed model, with the current user as
            // recipient (type "1"), and hands them to EzQzItemSender with this item's local _id.
            Map params = new HashMap();
            params.put("title", EzAuthHelper.getNickName() + "title");
            params.put("type", "quanzi17");
            params.put("field_qz_recipient_type", "1");
            params.put("field_qz_recipient_id", EzAuthHelper.getUid());
            params.put("field_qz_text", model.field_qz_text);
            params.put("field_qz_visibility", model.field_qz_visibility);
            // Each @-mentioned id becomes an EZAtherModle holding only a target_id; with no
            // mentions an empty list is still sent.
            List<EZAtherModle> list = new ArrayList<EZAtherModle>();
            if (model.field_qz_at != null) {
                for (String str : model.field_qz_at) {
                    EZAtherModle atherModle = new EZAtherModle();
                    atherModle.map.put("target_id", str);
                    list.add(atherModle);
                }
            }
            params.put("field_qz_at", list);
            // Image URLs become attachments under field_qz_image; the key is left out when the
            // post has no images.
            Map<String, List<EZDrupalAttachment>> attachments = new HashMap<String, List<EZDrupalAttachment>>();
            if (model.field_qz_image != null) {
                List<EZDrupalAttachment> attachmentList = new ArrayList<EZDrupalAttachment>();
                for (String str : model.field_qz_image) {
                    EZDrupalAttachment attachment = new EZDrupalAttachment();
                    attachment.setUrl(str);
                    attachmentList.add(attachment);
                }
                attachments.put("field_qz_image", attachmentList);
            }
            if (model.field_qz_tags != null)
                params.put("field_qz_tags", model.field_qz_tags);
            EzQzItemSender itemSender = new EzQzItemSender(context);
            itemSender.sendNode("entity_node", params, attachments, item.get_id());
        }
    }

    /**
     * 解析JSONArray
     *
     * @param name   需要解析的JSONArray节点名称
     */
    public List<String> parseJsonArray(JSONObject object, String name) {
        List<String> list = null;
        String str = object.optString(name);
        if (!TextUtils.isEmpty(str) && !str.startsWith("[]")) {
            str = str.substring(1, str.length() - 1);
            str = str.replace("\\", "");
            str = str.replace("\"", "");
            str = str.replace(" ", "");
            String[] ss = str.split(",");
            list = new ArrayList<String>();
            for (int i = 0; i < ss.length; i++) {
                list.add(ss[i]);
            }
        }
        return list;
    }

    @Override
    public void setContentData(Object obj) {
        item = (EzZoneItem) obj;
        model = new FriendGroupItemModel();
        try {
            JSONObject object = new JSONObject(item.getJson());
            model.field_qz_text = object.optString("field_qz_text");
            model.field_qz_image = parseJsonArray(object, "field_qz_image");
            model.field_qz_image_medium = parseJsonArray(object, "field_qz_image_medium");
            model.field_qz_tags = parseJsonArray(object, "field_qz_tags");
            model.field_qz_foldtags = parseJsonArray(object, "field_qz_foldtags");
            model.field_qz_at = parseJsonArray(object, "field_qz_at");
            model.field_qz_visibility = object.optString("field_qz_visibility");
            model.field_qz_recipient_type = object.optString("field_qz_recipient_type");
            model.field_qz_recipient_id = object.optString("field_qz_recipient_id");
            // The recipient action comes from the JSON key "target".
            model.field_qz_recipient_action = object.optString("target");
            model.time = object.optString("time");
            model.comment_cnt = object.optString("comment_cnt");
            model.flag_cnt = object.optString("flag_cnt");
            model.is_flagged = object.optInt("is_flagged");
            model.field_nickname = object.optString("field_nickname");
            model.username = object.optString("username");
            model.field_avator = object.optString("field_user_avatar");
            model.uid = object.optString("uid");
            model.field_qz_data = object.optString("field_qz_attachment");
            model.nid = object.optString("nid");
            model.author_role = object.optString("author_role");
            model.topic = object.optString("topic");
            model.field_user_title = object.optString("field_user_title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        findViewById();
        setData(model);
        // A tap anywhere else on the cell opens the detail screen, but only for items with a
        // non-empty nid.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(item.getNid())) {
                    detail();
                }
            }
        });
    }

    /**
     * Fills every child view from the model. It needs item set and findViewById already run, and
     * it reads nid and uid into fields that the click handlers use later.
     */
    public void setData(final FriendGroupItemModel model) {
        uid = model.uid;
        nid = item.getNid();
        // Only 0 and 1 set the like icon and isPraise; any other value leaves both as they were.
        if (model.is_flagged == 0) {
            isPraise = false;
            imageZan.setImageResource(R.drawable.zhan_nor);
        } else if (model.is_flagged == 1) {
            isPraise = true;
            imageZan.setImageResource(R.drawable.zan_pre);
        }
        if (!TextUtils.isEmpty(model.topic)) {
            mTopic.setVisibility(View.VISIBLE);
            mTopic.setText("#" + model.topic + "#");
        } else {
            mTopic.setVisibility(View.GONE);
        }
        if (Integer.parseInt(model.comment_cnt) == 0) {
            commentImg.setImageResource(R.drawable.com_nor);
        } else {
            commentImg.setImageResource(R.drawable.com_pre);
        }
        // Posts without an author uid show no avatar, like icon or like, comment and more bar.
        if (TextUtils.isEmpty(uid)) {
            imageZan.setVisibility(View.GONE);
            zanCommentMore.setVisibility(View.GONE);
            avater.setVisibility(GONE);
        } else {
            imageZan.setVisibility(View.VISIBLE);
            zanCommentMore.setVisibility(View.VISIBLE);
            avater.setVisibility(VISIBLE);
        }

        if (item.getUrl().contains("?uid=")) {
            leftImg.setVisibility(GONE);
            leftLine.setVisibility(GONE);
        }


        allcontent = model.field_qz_text;

        if (TextUtils.isEmpty(allcontent)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(model.time)) {
            String str = model.time;
            EditTextUtils.parseMyMainTime(context, str, mTimeDay);
            if (!TextUtils.isEmpty(str)) {
                time.setText(EditTextUtils.formatDate1(str));
            }
        }
        if (!TextUtils.isEmpty(model.author_role)) {
            // The literal text "null" counts as no role and hides the role label.
            if (TextUtils.equals("null", model.author_role)) {
                mPort.setVisibility(View.GONE);
            } else {
                mPort.setVisibility(View.VISIBLE);
                mPort.setText(model.author_role);
            }

        } else {
            mPort.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(model.field_user_title) && !TextUtils.equals("[]", model.field_user_title)) {
            mUserTitle.setVisibility(View.VISIBLE);
            mUserTitle.setText("(" + model.field_user_title + ")");
        } else {
            mUserTitle.setVisibility(View.GONE);
        }
        comment.setText(model.comment_cnt);
        if (!TextUtils.isEmpty(model.flag_cnt)) {
            zanNum.setText(model.flag_cnt);
        } else {
            zanNum.setText("0");
        }
        username = model.field_nickname;
        if (!TextUtils.isEmpty(username)) {
            name.setText(username);
        } else if (!TextUtils.isEmpty(model.uid)) {
            if (model.uid.equals(EzAuthHelper.getUid())) {
                name.setText("我");
            } else {
                name.setText("用户");
            }
        } else {
            name.setVisibility(View.GONE);
        }
        headImage = model.field_avator;
        if (!TextUtils.isEmpty(headImage)) {
            if (avater != null) {
                avater.setImageURI(Uri.parse(headImage));
            }
        }

        // The attachment field holds Base64 text. It is decoded to a string before being passed to
        // the attachment view, and the view is hidden when the field is empty or "[]".
        if (!TextUtils.isEmpty(model.field_qz_data) && !TextUtils.equals("[]", model.field_qz_data)) {
            mAttachement.setVisibility(VISIBLE);
            mAttachement.setContentData(new String(Base64.decode(model.field_qz_data, Base64.DEFAULT)));
        } else {
            mAttachement.setVisibility(GONE);
        }

        if (model.field_qz_foldtags != null) {
            if (model.field_qz_foldtags.size() == 0) {
                mFlodTag.setVisibility(GONE);
            } else {
                mFlodTag.setVisibility(VISIBLE);
                // Loads the whole fold-tag vocabulary and keeps the terms whose termID appears in
                // the post's list. The kept terms follow the vocabulary's order, and a tid listed
                // twice adds its term twice. If the load fails, the tag row is hidden.
                EzZoneHelper.getVocabularys(context, foldVid, new Callback<List<EzDrupalTerm>>() {
                    @Override
                    public void success(List<EzDrupalTerm> ezDrupalTerms, Response response) {
                        List<EzDrupalTerm> terms = new ArrayList<EzDrupalTerm>();
                        for (EzDrupalTerm term : ezDrupalTerms) {
                            for (String tid : model.field_qz_foldtags) {
                                if (TextUtils.equals(tid, term.termID)) {
                                    terms.add(term);
                                }
                            }

                        }

                        mFlodTag.setTags(terms);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mFlodTag.setVisibility(GONE);
                    }
                });
            }

        } else {
            mFlodTag.setVisibility(GONE);
        }

        if (model.field_qz_tags != null) {
            if (model.field_qz_tags.size() == 0) {
                mTagView.setVisibility(GONE);
            } else {
                mTagView.setVisibility(VISIBLE);
                // Same matching as the fold tags, against the normal tag vocabulary, and the tag
                // row is hidden on failure.
                EzZoneHelper.getVocabularys(context, vid, new Callback<List<EzDrupalTerm>>() {
                    @Override
                    public void success(List<EzDrupalTerm> ezDrupalTerms, Response response) {
                        List<EzDrupalTerm> terms = new ArrayList<EzDrupalTerm>();
                        for (EzDrupalTerm term : ezDrupalTerms) {
                            for (String tid : model.field_qz_tags) {
                                if (TextUtils.equals(tid, term.termID)) {
                                    terms.add(term);
                                }
                            }

                        }

                        mTagView.setTags(terms);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mTagView.setVisibility(GONE);
                    }
                });


            }

        } else {
            mTagView.setVisibility(GONE);
        }
        // 超过6行时折叠正文
        int lineNum = DeviceUtils.measureLineNum(context, content, allcontent);
        // Text longer than 6 measured lines is cut to 6 lines and gets the "全文" toggle, which
        // starts in the folded state.
        if (lineNum > 6) {
            shrink.setVisibility(View.VISIBLE);
            content.setMaxLines(6);
            flag = false;
            shrink.setText("全文");
            shrink.setOnClickListener(this);
        } else {
            shrink.setVisibility(View.GONE);
        }
        // Mentions are only colored when the post lists @-targets; otherwise the text just gets
        // emotion rendering.
        if (!TextUtils.isEmpty(allcontent) && !"[]".equals(allcontent) && model.field_qz_at != null && model.field_qz_at.size() != 0) {
            SpannableStringBuilder ssb = EditTextUtils.getEmotion(context, allcontent);
            String s = ssb.toString();
            char[] cCon = s.toCharArray();
            int m = -1, n = -1;
            // Pairs each "@" with the next space and colors the range from the "@" up to, not
            // including, the space. For "hi @bob ok", '@' is at 3 and the space at 7, so span
            // [3,7) colors "@bob". A later "@" before any space moves the start, and an "@" with
            // no space after it stays uncolored.
            for (int i = 0; i < cCon.length; i++) {
                char[] temp = {cCon[i]};
                String str = new String(temp);
                if (str.equals("@")) {
                    m = i;
                }
                if (str.equals(" ") && m != -1) {
                    n = i;
                }
                if (m != -1 && n != -1) {
                    ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.qz_item_name_color));
                    ssb.setSpan(span, m, n, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    m = n = -1;
                }
            }

            content.setText(ssb);

        } else {
            content.setText(EditTextUtils.getEmotion(context, allcontent));
        }

        // this is image
        gridLayout.removeAllViews();
        if (model.field_qz_image_medium != null && model.field_qz_image_medium.size() != 0) {
            // Full-size image addresses for the viewer; they are only filled when nid is set,
            // matching when taps are wired.
            final String[] images = new String[model.field_qz_image_medium.size()];
            for (int i = 0; i < model.field_qz_image_medium.size(); i++) {
                String str = model.field_qz_image_medium.get(i);
                if (nid != null) {
                    images[i] = model.field_qz_image.get(i);
                }
                View photo = LayoutInflater.from(getContext()).inflate(R.layout.item_drawee, gridLayout, false);
                photo.setTag(i);
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) photo.getLayoutParams();
                // Three square cells per row. For example, if viewWidth is 864 and margin is 12,
                // each side is 288 - 24 = 264 px, plus 6 px of margin on each side, so a row needs
                // 828 px.
                params.width = viewWidth / 3 - margin * 2;
                params.height = (viewWidth / 3 - margin * 2);
                params.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
                gridLayout.addView(photo);
                // Strings with an http or https address load from the network; anything else is
                // treated as a local file path.
                if (str.contains("http://") || str.contains("https://")) {
                    ((SimpleDraweeView) photo).setImageURI(Uri.parse(str));
                } else {
                    Uri uri = Uri.fromFile(new File(str));
                    ((SimpleDraweeView) photo).setImageURI(uri);
                }
                if (nid != null) {
                    final int index = i;
                    photo.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = ImageScanActivity2.newIntent(EzQzItemNewCell.this.getContext(), images, index);
                            getContext().startActivity(intent);
                        }
                    });
                }
            }
        }

        // State 0 shows the resend button, state 1 shows the sending progress bar, and any other
        // state shows neither.
        if (item.getState() == 0) {
            mAglean.setVisibility(View.VISIBLE);
            mBar.setVisibility(View.GONE);
        } else if (item.getState() == 1) {
            mAglean.setVisibility(View.GONE);
            mBar.setVisibility(View.VISIBLE);
        } else {
            mAglean.setVisibility(View.GONE);
            mBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPlist(MapItem mapItem) {
        this.plist = mapItem;
    }


    /**
     * Returns 0 for an empty string or "[]", so a blank like count reads as zero. Other text goes
     * to Integer.parseInt.
     */
    public int string2Int(String num) {
        int result = 0;
        if (!TextUtils.isEmpty(num) && !TextUtils.equals("[]", num)) {
            result = Integer.parseInt(num);
        }
        return result;
    }

    /**
     * Sends a like ("flag") or unlike ("unflag") for nid. On success it moves the displayed count
     * by one, swaps the icon, updates the model, and saves both to the database. PariseEvent is
     * posted on every success, and NodeEvent only when the database row was updated.
     */
    public void zan(final String action) {
        EzZoneHelper.parise("dianzan", nid, action, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                EventBus.getDefault().post(new PariseEvent());
                // The new count comes from the number on screen. For example, "5" becomes 6 after
                // flag and 4 after unflag.
                String str = zanNum.getText().toString().trim();
                int count = 0;
                count = string2Int(str);
                int count_flat = 0;
                if (action.equals("flag")) {
                    count += 1;
                    // Only the success path changes the icon and the count; the failure callback
                    // logs and restores isPraise.
                    zanNum.setText(count + "");
                    imageZan.setImageResource(R.drawable.zan_pre);
                    // count_flat tracks the model's own count on its own and is stored into
                    // model.flag_cnt only after the database write.
                    count_flat = string2Int(model.flag_cnt) + 1;
                    model.is_flagged = 1;
                } else if (action.equals("unflag")) {
                    count -= 1;
                    zanNum.setText(count + "");
                    imageZan.setImageResource(R.drawable.zhan_nor);
                    count_flat = string2Int(model.flag_cnt) - 1;
                    model.is_flagged = 0;
                }
                try {
                    // Saves the on-screen count and the new flag state into the item JSON and its
                    // row.
                    boolean result = updateDatabase(count, model.is_flagged);
                    if (result) {
                        EventBus.getDefault().post(new NodeEvent());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                model.flag_cnt = (count_flat) + "";
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("failureerror", error.toString());
                isPraise = action.equals("unflag");
            }
        });

    }
}
