/*
 * Binds one post from a group feed into a card: setContentData turns a raw MapItem into a
 * FriendGroupItemModel, and setData fills in the author, the time, the like and comment counts,
 * the tags, the attachment, the @-highlighted text and an image grid. Every child click goes to
 * the single onClick, which opens the detail screen, the more menu, report or delete, toggles the
 * text length or sends a like. Binding must come before any click, because delete, report and like
 * all use the nid and uid that setData stores. setPlist supplies the properties that can name
 * other activity classes for detail and report.
 */
package com.ez08.module.qz17.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.qz17.activity.ArticleDetailActivity;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.FriendGroupItemModel;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.ReportActivity;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.FriendGroupItemModel1;
import com.ez08.module.zone.model.PariseEvent;
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements EzZone and EzCustomView, so a host passes properties through setPlist and a raw item
 * through setContentData. Clicks are dispatched by view id in one onClick.
 */
public class EzMyGroupZoneCell extends RelativeLayout implements View.OnClickListener, EzZone, EzCustomView {

    private String TAG = getClass().getSimpleName();
    private LayoutInflater inflater;
    TextView zanNum;
    TextView comment;
    TextView shrink;
    GridLayout gridLayout;
    TextView content;
    TextView time;
    TextView interest;
    TextView group;
    TextView name;
    TextView timeline;
    RelativeLayout circle;
    /**
     * True while the text is expanded to 100 lines. setData resets it to false whenever the
     * collapse toggle is shown.
     */
    boolean flag = false;
    String allcontent;
    /**
     * These hold the pixel width available to the image grid and the gap between thumbnails. Both
     * are computed once in init.
     */
    int viewWidth;
    int margin;
    Activity context;
    private String url;
    private EzAttachement mAttachement;
    private String headImage;
    private FriendGroupItemModel1 data;
    private MapItem plist;
    /**
     * Vocabulary id that EzZoneHelper.getVocabularys uses to turn tag ids into term names.
     */
    private String vid = "11";
    /**
     * Copied from the bound model. Delete, report and like requests use nid, and uid decides which
     * option the more menu offers.
     */
    private String nid;
    private String uid;
    private ImageView imageZan;
    private AlertDialog dialog;
    private String username;
    private FriendGroupItemModel mModel;
    /**
     * Current like state. It is flipped before the like request is sent, and zan's failure
     * callback restores it.
     */
    private boolean isPraise = false;
    private ImageView commentImg;

    private DiaLogProgressUtils utils;

    public EzMyGroupZoneCell(Context context) {
        this(context, null);
    }

    public EzMyGroupZoneCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be created with an Activity context, or this cast throws
        // ClassCastException. The Activity is later used to build dialogs and start screens.
        this.context = (Activity) context;
        init();
    }

    private void init() {
        // Shared busy-dialog helper, shown around the delete request.
        utils = DiaLogProgressUtils.getDialogProgressUtils();
        inflater = LayoutInflater.from(getContext());
        // The layout is attached to this RelativeLayout, so findViewById on this view or on main
        // reaches the same children.
        View main = inflater.inflate(R.layout.item_friend_my_group, this);

        zanNum = (TextView) main.findViewById(R.id.zan);
        comment = (TextView) main.findViewById(R.id.comment_count);

        shrink = (TextView) main.findViewById(R.id.shrink);
        gridLayout = (GridLayout) main.findViewById(R.id.gridlayout);
        content = (TextView) main.findViewById(R.id.content);
        time = (TextView) main.findViewById(R.id.time);
        interest = (TextView) main.findViewById(R.id.interest);
        group = (TextView) main.findViewById(R.id.group);
        name = (TextView) main.findViewById(R.id.name);
        timeline = (TextView) main.findViewById(R.id.image);
        circle = (RelativeLayout) main.findViewById(R.id.circle);
        imageZan = (ImageView) main.findViewById(R.id.image_zan);
        mAttachement = (EzAttachement) findViewById(R.id.attachement);

        commentImg = (ImageView) findViewById(R.id.comment_img);
        // Only these four views get listeners here. The name and shrink listeners are set in
        // setData, and the report and delete listeners each time the more dialog is built.
        main.findViewById(R.id.comment_count_group).setOnClickListener(this);
        main.findViewById(R.id.more).setOnClickListener(this);
        main.findViewById(R.id.zan_group).setOnClickListener(this);
        content.setOnClickListener(this);

        // Example: a 1080 px screen at density 3 gives 1080 - 204 = 876 px for the grid and a 12
        // px margin.
        viewWidth = DeviceUtils.getScreenWidth(getContext()) - SystemUtils.convertDpToPixel(getContext(), 68);
        margin = SystemUtils.convertDpToPixel(getContext(), 4);
    }

    /**
     * 进入详情
     */
    public void detail(){
        // A plist entry under ezZoneCellContentAction names the Activity class to open; without
        // plist or that key, ArticleDetailActivity is used. Both receive the properties and the
        // bound model. An unknown class name only prints the stack trace and opens nothing.
        if (null != plist && plist.getMap().containsKey("ezZoneCellContentAction")) {
            Class actionClass = null;
            try {
                actionClass = Class.forName((String) plist.getMap().get("ezZoneCellContentAction"));
                Intent intent = new Intent(context, actionClass);
                intent.putExtra("propreties", plist);
                intent.putExtra("data", mModel);
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("propreties", plist);
            intent.putExtra("data", mModel);
            context.startActivity(intent);
        }
    }

    /**
     * Parses a bracketed, comma-separated list of quoted strings by hand: strip the outer
     * brackets, split on commas, drop the first and last character of each piece and remove
     * backslashes. Example: ["a\/b.jpg","c.jpg"] becomes a/b.jpg and c.jpg. Input starting with []
     * yields an empty list.
     */
    public List<String> imageString2List(String ListString) {
        List<String> list = new ArrayList<String>();
        if (!ListString.startsWith("[]")) {
            String[] imageString = ListString.substring(1, ListString.length() - 1).split(",");
            for (int i = 0; i < imageString.length; i++) {
                String temp = imageString[i];
                list.add(temp.substring(1, temp.length() - 1).replace("\\", ""));
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        // The report and delete buttons inside the more dialog also send their clicks here. Those
        // cases therefore run only after the dialog has been shown and the dialog field is set.
        switch (v.getId()) {
            case R.id.comment_count_group:
                detail();
                break;
            case R.id.content:
                detail();
                break;
            case R.id.more:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View view = inflater.inflate(R.layout.layout_more, null);
                final Button report = (Button) view.findViewById(R.id.report);
                final Button delete = (Button) view.findViewById(R.id.delete);
                // The author, matched against the signed-in uid, sees only delete; everyone else
                // sees only report.
                if (!TextUtils.equals(uid, EzAuthHelper.getUid())) {
                    delete.setVisibility(GONE);
                } else {
                    report.setVisibility(GONE);
                }
                report.setOnClickListener(this);
                delete.setOnClickListener(this);
                dialog = builder.setView(view).show();
                break;
            case R.id.delete:

                // The busy dialog stays up until either callback runs. The menu dialog is
                // dismissed at once, before the request finishes.
                utils.showBusyDialog(context);
                new EZDrupalEntity("node", nid).deleteNode(new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        SystemUtils.show_msg(context, "删除成功!");
                        // Posting DeleteNodeEvent lets subscribers drop or reload the deleted
                        // post. This cell does not remove itself.
                        EventBus.getDefault().post(new DeleteNodeEvent());
                        utils.dismissBusyDialog();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        SystemUtils.show_msg(context, "删除失败" + error.toString());
                        Log.e("ee", error.toString());
                        utils.dismissBusyDialog();

                    }
                });
                dialog.dismiss();
                break;
            case R.id.report:
                // Same lookup as detail, but under ezZoneCellReportAction. The report screen gets
                // the author name, the properties and the node id. On ClassNotFoundException the
                // menu dialog stays open.
                if (null != plist && plist.getMap().containsKey("ezZoneCellReportAction")) {
                    Class actionClass = null;
                    try {
                        actionClass = Class.forName((String) plist.getMap().get("ezZoneCellReportAction"));
                        Intent intent = new Intent(context, actionClass);
                        intent.putExtra("name", username);
                        intent.putExtra("propreties", plist);
                        intent.putExtra("nid", nid);
                        context.startActivity(intent);
                        dialog.dismiss();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(context, ReportActivity.class);
                    intent.putExtra("name", username);
                    intent.putExtra("propreties", plist);
                    intent.putExtra("nid", nid);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
                break;
            case R.id.shrink:
                // Toggles between six lines labelled 全文 and up to 100 lines labelled 收起.
                if (flag == false) {
                    content.setMaxLines(100);
                    shrink.setText("收起");
                    flag = (!flag);
                } else {
                    content.setMaxLines(6);
                    shrink.setText("全文");
                    flag = (!flag);
                }

                break;
            case R.id.zan_group:
                // isPraise is flipped before the request, so the next tap sends the opposite
                // action even while this one is pending.
                if (isPraise) {
                    isPraise = false;
                    zan("unflag");
                } else {
                    isPraise = true;
                    zan("flag");
                }

                break;
        }

    }

    @Override
    public void setContentData(Object data) {
        // Each field present in the map is copied as a string, and the literal [] counts as empty.
        // Fields whose key is absent are left unset on the new model.
        Map<String, Object> model = ((MapItem) data).getMap();
        FriendGroupItemModel mModel = new FriendGroupItemModel();
        /*这里做数据类型的转换*/
        if (model.containsKey("field_qz_text")) {
            mModel.field_qz_text = model.get("field_qz_text").toString().equals("[]") ? "" : model.get("field_qz_text").toString();
        }
        if (model.containsKey("field_qz_visibility")) {
            mModel.field_qz_visibility = model.get("field_qz_visibility").toString().equals("[]") ? "" : model.get("field_qz_visibility").toString();
        }
        if (model.containsKey("field_qz_recipient_type")) {
            mModel.field_qz_recipient_type = model.get("field_qz_recipient_type").toString().equals("[]") ? "" : model.get("field_qz_recipient_type").toString();
        }
        if (model.containsKey("field_qz_recipient_id")) {
            mModel.field_qz_recipient_id = model.get("field_qz_recipient_id").toString().equals("[]") ? "" : model.get("field_qz_recipient_id").toString();
        }
        if (model.containsKey("field_qz_attachment")) {
            // The attachment is stored in field_qz_data, which setData hands to the attachment
            // view.
            mModel.field_qz_data = model.get("field_qz_attachment").toString().equals("[]") ? "" : model.get("field_qz_attachment").toString();
        }
        if (model.containsKey("time")) {
            mModel.time = model.get("time").toString().equals("[]") ? "" : model.get("time").toString();
        }
        if (model.containsKey("comment_cnt")) {
            mModel.comment_cnt = model.get("comment_cnt").toString().equals("[]") ? "" : model.get("comment_cnt").toString();
        }
        if (model.containsKey("flag_cnt")) {
            // Here [] maps to 0 rather than empty, so an empty like count still shows as a number.
            mModel.flag_cnt = model.get("flag_cnt").toString().equals("[]") ? "0" : model.get("flag_cnt").toString();
        }
        if (model.containsKey("is_flagged")) {
            // Parsed with string2Int, so non-numeric text throws NumberFormatException.
            mModel.is_flagged = model.get("is_flagged").toString().equals("[]") ? 0 : string2Int(model.get("is_flagged").toString());
        }
        if (model.containsKey("field_nickname")) {
            mModel.field_nickname = model.get("field_nickname").toString().equals("[]") ? "" : model.get("field_nickname").toString();
        }
        if (model.containsKey("username")) {
            mModel.username = model.get("username").toString().equals("[]") ? "" : model.get("username").toString();
        }
        if (model.containsKey("field_user_avatar")) {
            mModel.field_avator = model.get("field_user_avatar").toString().equals("[]") ? "" : model.get("field_user_avatar").toString();
        }
        if (model.containsKey("uid")) {
            mModel.uid = model.get("uid").toString().equals("[]") ? "" : model.get("uid").toString();
        }
        if (model.containsKey("nid")) {
            // nid is copied without the [] check. Whether it is null later decides between remote
            // and local images.
            mModel.nid = model.get("nid").toString();
        }
        if (model.containsKey("field_qz_tags")) {
            mModel.field_qz_tags = string2List(model.get("field_qz_tags").toString());
        }
        if (model.containsKey("field_qz_image")) {
            // Both image lists go through the backslash-removing parser. Tags and @ entries use
            // string2List, which keeps backslashes.
            mModel.field_qz_image = imageString2List(model.get("field_qz_image").toString());
        }
        if (model.containsKey("field_qz_image_medium")) {
            mModel.field_qz_image_medium = imageString2List(model.get("field_qz_image_medium").toString());
        }
        if (model.containsKey("field_qz_at")) {
            mModel.field_qz_at = string2List(model.get("field_qz_at").toString());
        }
        setData(mModel);
    }

    public void setData(FriendGroupItemModel model) {
        // The model is stored so detail can pass it on. uid and nid are copied for the menu,
        // delete, report and like actions.
        mModel = model;
        this.uid = model.uid;
        this.nid = model.nid;
        // Only 0 and 1 set the like state. Any other value keeps isPraise and the icon from the
        // previous binding.
        if (model.is_flagged == 0) {
            isPraise = false;
            imageZan.setImageResource(R.drawable.zhan_nor);
        } else if (model.is_flagged == 1) {
            isPraise = true;
            imageZan.setImageResource(R.drawable.zan_pre);
        }
        // comment_cnt must be empty or hold a decimal integer here, or string2Int throws. Zero or
        // empty selects the plain comment icon, anything else the highlighted one.
        if (string2Int(model.comment_cnt)==0){
            commentImg.setImageResource(R.drawable.com_nor);
        }else{
            commentImg.setImageResource(R.drawable.com_pre);
        }
        this.allcontent = model.field_qz_text;
        if (TextUtils.isEmpty(allcontent)) {
            content.setVisibility(GONE);
        } else {
            content.setVisibility(VISIBLE);
        }
        String stamp = model.time;

        Log.e("time", stamp);
        if (!TextUtils.isEmpty(stamp)) {
            time.setText(EditTextUtils.formatDate1(stamp));
        }
        // The timestamp must match yyyy-MM-dd HH:mm:ss. If it does not parse, the timeline label
        // is skipped and keeps its previous text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(stamp);
            Long time = date.getTime();
            Long elapsed = new Date().getTime() - time;
            // 86400000 ms is 24 hours and 172800000 ms is 48. A post at most 24 hours old reads
            // 今天, one up to 48 hours old reads 昨天, and older ones show the day, then the month.
            if (elapsed <= 86400000) {
                timeline.setText("今天");
            } else if (elapsed <= 172800000) {
                timeline.setText("昨天");
            } else {
                // The day is padded to two digits so the half-size span always starts at index 2
                // and covers the month plus 月. Example: 5 March gives 053月 with the span from 2 to
                // 4 (3月); 5 December gives 0512月 with the span from 2 to 5.
                String day = date.getDate() + "";
                String month = date.getMonth() + 1 + "";
                if (day.length() == 1) {
                    if (month.length() == 1) {
                        SpannableString string = new SpannableString("0" + day + month + "月");
                        string.setSpan(new RelativeSizeSpan(0.5f), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timeline.setText(string);
                    } else {
                        SpannableString string = new SpannableString("0" + day + month + "月");
                        string.setSpan(new RelativeSizeSpan(0.5f), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timeline.setText(string);
                    }

                } else {
                    if (month.length() == 1) {
                        SpannableString string = new SpannableString(day + month + "月");
                        string.setSpan(new RelativeSizeSpan(0.5f), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timeline.setText(string);
                    } else {
                        SpannableString string = new SpannableString(day + month + "月");
                        string.setSpan(new RelativeSizeSpan(0.5f), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timeline.setText(string);
                    }
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // comment_cnt is shown as is, so an empty value leaves the counter blank, while a null
        // flag_cnt falls back to 0.
        comment.setText(model.comment_cnt);
        if (model.flag_cnt != null) {
            zanNum.setText(model.flag_cnt);
        } else {
            zanNum.setText("0");
        }
        if (!TextUtils.isEmpty(model.field_qz_data)) {
            mAttachement.setVisibility(VISIBLE);
            mAttachement.setContentData(model.field_qz_data);
        } else {
            mAttachement.setVisibility(GONE);
        }

        this.username = model.field_nickname;
        // Without a nickname the name reads 我 for the signed-in user's own post and 用户 for anyone
        // else's.
        if (!TextUtils.isEmpty(username)) {
            name.setText(username);
        } else {
            if (TextUtils.equals(model.uid, EzAuthHelper.getUid())) {
                name.setText("我");
            } else {
                name.setText("用户");
            }
        }
        name.setOnClickListener(this);
        this.headImage = model.field_avator;
        if (model.field_qz_tags != null) {
            if (model.field_qz_tags.size() == 0) {
                group.setVisibility(GONE);
            } else {
                group.setVisibility(VISIBLE);
                group.setText("");
                // Tag names are resolved asynchronously from vocabulary vid. Each term whose
                // termID appears in field_qz_tags adds its name plus two spaces, in vocabulary
                // order. On failure the label stays empty.
                EzZoneHelper.getVocabularys(context, vid, new Callback<List<EzDrupalTerm>>() {
                    @Override
                    public void success(List<EzDrupalTerm> ezDrupalTerms, Response response) {
                        EzMyGroupZoneCell.this.group.setText("");
                        StringBuffer sb = new StringBuffer();
                        for (EzDrupalTerm ez : ezDrupalTerms) {
                            for (String s : model.field_qz_tags) {
                                if (TextUtils.equals(s, ez.termID)) {
                                    sb.append(ez.termName + "  ");
                                }
                            }
                        }
                        EzMyGroupZoneCell.this.group.setText(sb);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });

            }
        } else {
            group.setVisibility(GONE);
        }
        // Text measured longer than six lines starts collapsed with the 全文 toggle. flag is reset
        // so each new binding starts collapsed.
        if (DeviceUtils.measureLineNum(context, content, allcontent) > 6) {
            shrink.setVisibility(VISIBLE);
            content.setMaxLines(6);
            shrink.setText("全文");
            flag = false;
            shrink.setOnClickListener(this);
        } else {
            shrink.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(allcontent) && !("[]").equals(allcontent)) {
            SpannableStringBuilder ssb = EditTextUtils.getEmotion(context, allcontent);
            char[] str = ssb.toString().toCharArray();
            int postionid = -1;
            int poststart = -1;
            // Color each "@name" up to the following space
            for (int i = 0; i < str.length; i++) {
                char s = str[i];
                // A later @ before any space restarts the match, and a name with no following
                // space stays uncoloured. Example: in "hi @amy ok" the @ is at index 3 and the
                // next space at 7, so @amy is coloured from 3 to 7.
                if (new String(new char[]{s}).equals("@")) {
                    poststart = i;
                }
                if (new String(new char[]{s}).equals(" ")) {
                    if (poststart != -1) {
                        postionid = i;
                    }

                }
                if (poststart != -1 && postionid != -1) {
                    ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), poststart, postionid, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    postionid = poststart = -1;
                }
            }
            content.setText(ssb);
        }
        //小图片
        gridLayout.removeAllViews();
        // field_qz_image_medium must be set, since its size fixes the thumbnail count. When nid is
        // set, field_qz_image must have at least as many entries, because the full-size URL at the
        // same index goes into images.
        String[] images = new String[model.field_qz_image_medium.size()];
        for (int i = 0; i < model.field_qz_image_medium.size(); i++) {
            String url = model.field_qz_image_medium.get(i);
            if (nid != null) {
                images[i] = model.field_qz_image.get(i);
            }
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_drawee, gridLayout, false);
            view.setTag(i);
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) view.getLayoutParams();
            // Three square cells per row: (viewWidth - 2 * margin) / 3, e.g. (876 - 24) / 3 = 284
            // px, each with half a margin on every side.
            params.width = (viewWidth - margin * 2) / 3;
            params.height = (viewWidth - margin * 2) / 3;
            params.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
            gridLayout.addView(view);
            // With a node id the strings are remote URLs, and tapping a thumbnail opens
            // ImageScanActivity2 on the full-size list at that index. Without one they are local
            // file paths and get no click listener.
            if (nid != null) {
                ((SimpleDraweeView) view).setImageURI(Uri.parse(url));
            } else {
                ((SimpleDraweeView) view).setImageURI(Uri.fromFile(new File(url)));
            }
            if (nid != null) {

                final int index = i;
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = ImageScanActivity2.newIntent(getContext(), images,
                                index);
                        getContext().startActivity(i);
                    }
                });
            }
        }

    }

    @Override
    public void setPlist(MapItem propireties) {
        this.plist = propireties;
    }

    /**
     * Null or empty gives 0. Any other text must be a decimal integer, or Integer.parseInt throws
     * NumberFormatException.
     */
    public int string2Int(String str) {
        int num = 0;
        if (!TextUtils.isEmpty(str)) {
            num = Integer.parseInt(str);
        }
        return num;
    }


    /**
     * Same parsing as imageString2List, but backslashes are kept; used for tag ids and @ entries.
     * Example: ["12","7"] gives 12 and 7.
     */
    public List<String> string2List(String ListString) {
        List<String> list = new ArrayList<String>();
        if (!ListString.startsWith("[]")) {
            String[] imageString = ListString.substring(1, ListString.length() - 1).split(",");
            for (int i = 0; i < imageString.length; i++) {
                String temp = imageString[i];
                list.add(temp.substring(1, temp.length() - 1));
            }
        }
        return list;
    }

    /**
     * 点赞
     */
    public void zan(final String action) {
        //action可取flag或unflag
        EzZoneHelper.parise("dianzan", nid, action, new Callback<String>() {
            // On success the shown counter is adjusted from its current text rather than
            // refetched, so a displayed 4 becomes 5 on flag or 3 on unflag. The icon switches to
            // match.
            @Override
            public void success(String s, Response response) {
                EventBus.getDefault().post(new PariseEvent());
                String nums = zanNum.getText().toString().trim();
                int x = string2Int(nums);
                int flag = 0;
                if (action.equals("flag")) {
                    zanNum.setText((x + 1) + "");
                    imageZan.setImageResource(R.drawable.zan_pre);
                    // The data model, when set, gets its own counter and isFlagged updated from
                    // its stored FlagCounter, separately from the displayed text.
                    if (data != null) {
                        flag = string2Int(data.FlagCounter) + 1;
                        data.isFlagged = 1;
                    }
                } else if (action.equals("unflag")) {
                    zanNum.setText((x - 1) + "");
                    imageZan.setImageResource(R.drawable.zhan_nor);
                    if (data != null) {
                        flag = string2Int(data.FlagCounter) - 1;
                        data.isFlagged = 0;
                    }
                }
                if (data != null) {
                    data.FlagCounter = flag + "";
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("failureerror", error.toString());
                // isPraise was flipped before the call. Setting it to true after a failed unflag
                // and to false after a failed flag restores the state the tap started from.
                isPraise = action.equals("unflag");

            }
        });
    }

}
