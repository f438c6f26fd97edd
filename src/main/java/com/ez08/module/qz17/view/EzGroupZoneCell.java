/*
 * Renders one feed post as a card and handles the actions on it. setContentData turns a MapItem of
 * server or local fields into a FriendGroupItemModel, and setData binds that model to the inflated
 * views. onClick dispatches taps: expanding the text, opening the author's profile or the post
 * detail, liking, and reporting or deleting through a dialog built by the "more" button. The plist
 * passed to setPlist can name Activity classes that replace the default targets. The model, nid,
 * uid and isPraise fields are shared by binding, the click handlers and the like callback.
 */
package com.ez08.module.qz17.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.qz17.activity.ArticleDetailActivity;
import com.ez08.module.qz17.activity.MyMainActivity1;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.FriendGroupItemModel;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.ReportActivity;
import com.ez08.module.zone.model.DeleteNodeEvent;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class
EzGroupZoneCell extends RelativeLayout implements View.OnClickListener, EzZone, EzCustomView {

    public int type = 1;

    private String TAG = getClass().getSimpleName();

    /**
     * Vocabulary id passed to EzZoneHelper.getVocabularys when tag ids are turned into names.
     */
    private String vid = "11";

    private ImageView commentImg;

    private View zanCommentMore;

    TextView shrink;

    TextView content;

    TextView zanNum;

    TextView comment;

    TextView interest;

    TextView group;

    GridLayout gridLayout;

    TextView name;

    TextView time;

    SimpleDraweeView avater;

    Activity context;

    RelativeLayout circle;

    private EzAttachement mAttachement;

    //头像url
    String headImage;

    private String username;

    private LayoutInflater inflater;

    ImageView imageZan;

    /**
     * True while the text is expanded by the shrink toggle; setData sets it back to false whenever
     * it collapses long text.
     */
    boolean flag = false;

    String allcontent;

    /**
     * viewWidth is the width available to the image grid and margin the gap between cells, both in
     * pixels and both set once in init.
     */
    int viewWidth, margin;

    private DiaLogProgressUtils utils;

    private String nid, uid;

    /**
     * Current like state for this user; onClick flips it before the request is sent and zan sets
     * it back on failure.
     */
    private boolean isPraise;

    private FriendGroupItemModel mModel;

    /**
     * The last dialog shown by the "more" button; the report and delete branches dismiss it, and
     * those buttons exist only inside it.
     */
    private AlertDialog dialog;

    /**
     * Optional settings map whose keys ezZoneCellHeadAction, ezZoneCellContentAction and
     * ezZoneCellReportAction hold Activity class names that replace the default targets.
     */
    private MapItem plist;

    public EzGroupZoneCell(Context context) {
        this(context, null);
    }

    public EzGroupZoneCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires an Activity context, and any other Context throws ClassCastException
        // here; the Activity is used to start screens and show dialogs.
        this.context=(Activity) context;
        init();
    }

    /**
     * Overloads View.findViewById with a View argument; it caches the child views and registers
     * this cell as the click listener for the like, more, text and comment areas.
     */
    private void findViewById(View view) {
        imageZan = (ImageView) view.findViewById(R.id.image_zan);
        zanNum = (TextView) view.findViewById(R.id.zan);
        comment = (TextView) view.findViewById(R.id.comment_count);
        shrink = (TextView) view.findViewById(R.id.shrink);
        gridLayout = (GridLayout) view.findViewById(R.id.gridlayout);
        content = (TextView) view.findViewById(R.id.content);
        time = (TextView) view.findViewById(R.id.time);
        interest = (TextView) view.findViewById(R.id.interest);
        group = (TextView) view.findViewById(R.id.group);
        name = (TextView) view.findViewById(R.id.name);
        avater = (SimpleDraweeView) view.findViewById(R.id.images);
        circle = (RelativeLayout) view.findViewById(R.id.circle);
        mAttachement = (EzAttachement) view.findViewById(R.id.attachement);
        zanCommentMore = view.findViewById(R.id.zan_comment_more);
        // This calls the cell's own View.findViewById(int), which finds the same child because the
        // layout was inflated into this cell.
        commentImg = (ImageView) findViewById(R.id.comment_img);
        view.findViewById(R.id.zan_group).setOnClickListener(this);
        view.findViewById(R.id.more).setOnClickListener(this);
        view.findViewById(R.id.content).setOnClickListener(this);
        view.findViewById(R.id.comment_count_group).setOnClickListener(this);

    }

    /**
     * When plist names ezZoneCellHeadAction, that class is loaded by name and started; if it can't
     * be found the stack trace is printed and nothing opens. Otherwise MyMainActivity1 is started.
     * Both receive the plist plus the cached nickname and avatar url, so setData must have run
     * first.
     */
    private void goInfo(final String uid) {
        if (plist != null && plist.getMap().containsKey("ezZoneCellHeadAction")) {
            try {
                Class clazz = Class.forName((String) plist.getMap().get("ezZoneCellHeadAction"));
                Intent intent2 = new Intent(context, clazz);
                intent2.putExtra("propreties", plist);
                intent2.putExtra("name", username);
                intent2.putExtra("headimage", headImage);
                intent2.putExtra("uid", uid);
                context.startActivity(intent2);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(context, MyMainActivity1.class);
            intent.putExtra("propreties", plist);
            intent.putExtra("name", username);
            intent.putExtra("headimage", headImage);
            intent.putExtra("uid", uid);
            context.startActivity(intent);
        }
    }

    private void init() {
        utils = DiaLogProgressUtils.getDialogProgressUtils();
        inflater = LayoutInflater.from(getContext());
        // Attaching to this makes inflate return the cell itself, so the private findViewById
        // searches the cell.
        findViewById(inflater.inflate(R.layout.item_friend_group, this));
        // Grid width is screen width minus 68 dp. For example, on a 1080 px screen where 68 dp is
        // 204 px and 4 dp is 12 px, viewWidth is 876 and margin 12, so each image cell in setData
        // is (876 - 24) / 3 = 284 px square.
        viewWidth = DeviceUtils.getScreenWidth(getContext()) - SystemUtils.convertDpToPixel(getContext(), 68);
        margin = SystemUtils.convertDpToPixel(getContext(), 4);
    }

    /**
     * Opens the post detail with the current model as "data". A class named by
     * ezZoneCellContentAction in plist takes precedence over ArticleDetailActivity; a
     * ClassNotFoundException is printed and nothing opens.
     */
    public void detail() {
        if (plist != null && plist.getMap().containsKey("ezZoneCellContentAction")) {
            try {
                Class clazz = Class.forName((String) plist.getMap().get("ezZoneCellContentAction"));
                Intent intent2 = new Intent(context, clazz);
                intent2.putExtra("propreties", plist);
                intent2.putExtra("data", mModel);
                context.startActivity(intent2);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent1 = new Intent(context, ArticleDetailActivity.class);
            intent1.putExtra("propreties", plist);
            intent1.putExtra("data", mModel);
            context.startActivity(intent1);
        }
    }


    /**
     * Parses a serialized list of quoted strings by dropping the outer brackets, splitting on
     * commas, cutting each item's first and last character and removing backslashes. For example
     * ["a\/1.jpg","b.jpg"] gives a/1.jpg and b.jpg. Any input starting with "[]" gives an empty
     * list; json must not be null.
     */
    public List<String> imageString2List(String json) {
        List<String> result = new ArrayList<String>();
        if (!json.startsWith("[]")) {
            String last = json.substring(1, json.length() - 1);
            String temp[] = last.split(",");
            for (int i = 0; i < temp.length; i++) {
                String str = temp[i];
                str = str.substring(1, str.length() - 1).replace("\\", "");
                result.add(str);
            }
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.shrink) {
            if (!flag) {
                // 100 lines acts as no limit; 6 matches the collapsed limit set in setData.
                content.setMaxLines(100);
                shrink.setText("收起");
                flag = !flag;
            } else {
                content.setMaxLines(6);
                shrink.setText("全文");
                flag = !flag;
            }
        } else if (id == R.id.name) {
            goInfo(uid);
        } else if (id == R.id.images) {
            goInfo(uid);
        } else if (id == R.id.report) {
            // Same override pattern as goInfo; dialog is non-null here because the report button
            // exists only inside the dialog built by the "more" branch.
            if (plist != null && plist.getMap().containsKey("ezZoneCellReportAction")) {
                try {
                    Class clazz = Class.forName((String) plist.getMap().get("ezZoneCellReportAction"));
                    Intent intent = new Intent(context, clazz);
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
                intent.putExtra("uid", uid);
                intent.putExtra("propreties", plist);
                intent.putExtra("nid", nid);
                context.startActivity(intent);
                dialog.dismiss();
            }
        } else if (id == R.id.delete) {
            // The busy dialog is closed in every outcome: in the callback on success or failure,
            // or at once when nid is null.
            utils.showBusyDialog(context);
            if (nid != null) {
                EZDrupalEntity entity = new EZDrupalEntity("node", nid);
                entity.deleteNode(new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        SystemUtils.show_msg(context, "删除成功!");
                        // The cell changes no view itself; it only posts DeleteNodeEvent on the
                        // EventBus for whatever subscribes.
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
            } else {
                SystemUtils.show_msg(context, "删除失败!");
                utils.dismissBusyDialog();
            }
            // The options dialog closes at once, before the delete request finishes.
            dialog.dismiss();
        } else if (id == R.id.zan_group) {
            // Items without a nid ignore like taps.
            if (nid != null) {
                // isPraise flips before the request is sent and is restored if the request
                // fails. The count and icon change only on success.
                if (isPraise) {
                    isPraise = false;
                    zan("unflag");
                } else {
                    isPraise = true;
                    zan("flag");
                }
            }
        } else if (id == R.id.more) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view1 = inflater.inflate(R.layout.layout_more, null);
            Button report = (Button) view1.findViewById(R.id.report);
            Button delete = (Button) view1.findViewById(R.id.delete);
            // The author sees only delete; anyone else sees only report.
            if (!TextUtils.equals(uid, EzAuthHelper.getUid())) {
                delete.setVisibility(GONE);
            } else {
                report.setVisibility(GONE);
            }
            report.setOnClickListener(this);
            delete.setOnClickListener(this);
            // Report and delete buttons call back into this onClick, where their branches dismiss
            // this dialog.
            dialog = builder.setView(view1).show();
        } else if (id == R.id.content) {
            // Taps on the text or the comment area open the detail only for items with a nid.
            if (nid != null) {
                detail();
            }
        } else if (id == R.id.comment_count_group) {
            if (nid != null) {
                detail();
            }
        }
    }

    @Override
    public void setContentData(Object obj) {
        // obj must be a MapItem. A value of "[]" means the field is empty: most strings become "",
        // flag_cnt becomes "0" and is_flagged 0. A missing key leaves the model's default.
        MapItem d = (MapItem) obj;
        Map<String, Object> map = d.getMap();
        // This local model shadows the field; setData stores it in the field.
        FriendGroupItemModel mModel = new FriendGroupItemModel();
        if (map.containsKey("field_qz_text"))
            mModel.field_qz_text = map.get("field_qz_text").toString().equals("[]") ? "" : map.get("field_qz_text").toString();
        if (map.containsKey("field_qz_visibility"))
            mModel.field_qz_visibility = map.get("field_qz_visibility").toString().equals("[]") ? "" : map.get("field_qz_visibility").toString();
        if (map.containsKey("field_qz_recipient_type"))
            mModel.field_qz_recipient_type = map.get("field_qz_recipient_type").toString().equals("[]") ? "" : map.get("field_qz_recipient_type").toString();
        if (map.containsKey("field_qz_recipient_id"))
            mModel.field_qz_recipient_id = map.get("field_qz_recipient_id").toString().equals("[]") ? "" : map.get("field_qz_recipient_id").toString();
        if (map.containsKey("field_qz_attachment"))
            mModel.field_qz_data = map.get("field_qz_attachment").toString().equals("[]") ? "" : map.get("field_qz_attachment").toString();
        if (map.containsKey("time")) mModel.time = map.get("time").toString().equals("[]") ? "" : map.get("time").toString();
        if (map.containsKey("comment_cnt"))
            mModel.comment_cnt = map.get("comment_cnt").toString().equals("[]") ? "" : map.get("comment_cnt").toString();
        if (map.containsKey("flag_cnt"))
            mModel.flag_cnt = map.get("flag_cnt").toString().equals("[]") ? "0" : map.get("flag_cnt").toString();
        if (map.containsKey("is_flagged"))
            mModel.is_flagged = map.get("is_flagged").toString().equals("[]") ? 0 : string2Int(map.get("is_flagged").toString());
        if (map.containsKey("field_nickname"))
            mModel.field_nickname = map.get("field_nickname").toString().equals("[]") ? "" : map.get("field_nickname").toString();
        if (map.containsKey("username"))
            mModel.username = map.get("username").toString().equals("[]") ? "" : map.get("username").toString();
        if (map.containsKey("field_user_avatar"))
            mModel.field_avator = map.get("field_user_avatar").toString().equals("[]") ? "" : map.get("field_user_avatar")
                    .toString();
        if (map.containsKey("uid"))
            mModel.uid = map.get("uid").toString().equals("[]") ? "" : map.get("uid").toString();
        // nid is read before the list fields because its presence decides how they are parsed.
        if (map.containsKey("nid"))
            mModel.nid = map.get("nid").toString();
        // With a nid, image and tag fields arrive as serialized strings and are parsed; without
        // one they are already Java lists, with tags as EzDrupalTerm objects reduced to their
        // termID and images as file paths that setData loads with Uri.fromFile.
        if (map.containsKey("field_qz_image")) {
            if (mModel.nid != null) {
                mModel.field_qz_image = imageString2List(map.get("field_qz_image").toString());
            } else {
                mModel.field_qz_image = (List<String>) map.get("field_qz_image");
            }
        }
        if (map.containsKey("field_qz_tags")) {
            if (mModel.nid != null) {
                mModel.field_qz_tags = string2List(map.get("field_qz_tags").toString());
            } else {
                List<EzDrupalTerm> list = (List<EzDrupalTerm>) map.get("field_qz_tags");
                List<String> list1 = new ArrayList<String>();
                for (EzDrupalTerm term : list) {
                    list1.add(term.termID);
                }
                mModel.field_qz_tags = list1;
            }
        }
        if (map.containsKey("field_qz_image_medium")) {
            if (mModel.nid != null) {
                mModel.field_qz_image_medium = imageString2List(map.get("field_qz_image_medium").toString());
            } else {
                mModel.field_qz_image_medium = (List<String>) map.get("field_qz_image_medium");
            }
        }
        if (map.containsKey("field_qz_at")) {
            if (mModel.nid != null) {
                mModel.field_qz_at = string2List(map.get("field_qz_at").toString());
            }
        }
        setData(mModel);
        // A tap on the cell outside the child listeners opens the detail, with no nid check.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                detail();
            }
        });
    }

    /**
     * Caches the model, uid and nid for the click handlers and zan, then binds the views.
     * is_flagged 0 or 1 sets isPraise and the like icon; any other value leaves both as they were.
     */
    public void setData(final FriendGroupItemModel data) {
        mModel = data;
        uid = data.uid;
        nid = data.nid;
        if (data.is_flagged == 0) {
            isPraise = false;
            imageZan.setImageResource(R.drawable.zhan_nor);
        } else if (data.is_flagged == 1) {
            isPraise = true;
            imageZan.setImageResource(R.drawable.zan_pre);
        }
        // Zero or empty count shows com_nor, anything else com_pre; a non-numeric count throws in
        // string2Int.
        if (string2Int(data.comment_cnt) == 0) {
            commentImg.setImageResource(R.drawable.com_nor);
        } else {
            commentImg.setImageResource(R.drawable.com_pre);
        }
        // Items without a uid hide the like icon, the action row and the avatar.
        if (TextUtils.isEmpty(uid)) {
            imageZan.setVisibility(GONE);
            zanCommentMore.setVisibility(GONE);
            avater.setVisibility(GONE);
        } else {
            imageZan.setVisibility(VISIBLE);
            zanCommentMore.setVisibility(VISIBLE);
            avater.setVisibility(VISIBLE);
        }
        allcontent = data.field_qz_text;
        if (TextUtils.isEmpty(allcontent)) {
            content.setVisibility(GONE);
        } else {
            content.setVisibility(VISIBLE);
        }
        if (!TextUtils.isEmpty(data.time)) {
            String time = data.time;
            Log.e("time", time);
            if (!TextUtils.isEmpty(time))
                this.time.setText(EditTextUtils.formatDate1(time));
        }
        comment.setText(data.comment_cnt);
        if (data.flag_cnt != null) {
            zanNum.setText(data.flag_cnt);
        } else {
            zanNum.setText("0");
        }
        // The name falls back to "我" when the uid is the logged-in user's and to "用户" for anyone
        // else; with neither nickname nor uid it is hidden.
        username = data.field_nickname;
        name.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(username))
            name.setText(username);
        else if (!TextUtils.isEmpty(data.uid)) {
            if (data.uid.equals(EzAuthHelper.getUid())) {
                name.setText("我");
            } else {
                name.setText("用户");
            }
        } else {
            name.setVisibility(GONE);
        }
        name.setOnClickListener(this);
        avater.setOnClickListener(this);
        headImage = data.field_avator;
        if (!TextUtils.isEmpty(headImage)) {
            if (avater != null) {
                avater.setImageURI(Uri.parse(headImage));
            }
        } else {
            // A null URI clears any avatar left from an earlier item shown in this cell.
            avater.setImageURI((Uri) null);
        }
        if (!TextUtils.isEmpty(data.field_qz_data)) {
            mAttachement.setVisibility(VISIBLE);
            mAttachement.setContentData(new String(Base64.decode(data.field_qz_data, Base64.DEFAULT)));
        } else {
            mAttachement.setVisibility(GONE);
        }
        // Names follow the order of the
        // vocabulary list, not the tag order. For example, tags 3 and 7 give "A  B  " if the terms
        // for 3 and 7 are named A and B.
        if (data.field_qz_tags != null) {
            if (data.field_qz_tags.size() == 0) {
                interest.setVisibility(GONE);
            } else {
                interest.setVisibility(VISIBLE);
                // Cleared before the async lookup so the tag line stays empty until names arrive;
                // a failed lookup leaves it empty.
                interest.setText("");
                EzZoneHelper.getVocabularys(context, vid, new Callback<List<EzDrupalTerm>>() {
                    @Override
                    public void success(List<EzDrupalTerm> terms, Response response) {
                        interest.setText("");
                        StringBuffer sb = new StringBuffer();
                        for (EzDrupalTerm term : terms) {
                            for (String id : data.field_qz_tags) {
                                if (TextUtils.equals(id, term.termID)) {
                                    sb.append(term.termName + "  ");
                                }
                            }
                        }
                        interest.setText(sb);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }
        } else {
            interest.setVisibility(GONE);
        }
        // More than 6 measured lines collapses the text to 6 and shows the "全文" toggle, with flag
        // reset to collapsed.
        int line = DeviceUtils.measureLineNum(context, content, allcontent);
        if (line > 6) {
            shrink.setVisibility(VISIBLE);
            content.setMaxLines(6);
            shrink.setText("全文");
            flag = false;
            shrink.setOnClickListener(this);
        } else {
            shrink.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(allcontent) && !"[]".equals(allcontent)) {
            SpannableStringBuilder sp = EditTextUtils.getEmotion(context, allcontent);
            // Indices come from the builder's own text, so they line up with the emotion spans
            // already in sp.
            char[] c = sp.toString().toCharArray();
            // highlight each "@name " mention up to the following space
            int index1 = -1, index2 = -1;
            // For "hi @Tom ok" the @ is at 3 and the next space at 7, so characters 3 to 6,
            // "@Tom", get the name color. A later @ before any space moves the start, and an @
            // with no space after it gets no color.
            for (int i = 0; i < c.length; i++) {
                char[] str = {c[i]};
                if (new String(str).equals("@")) {
                    index1 = i;
                }
                if (new String(str).equals(" ") && index1 != -1) {
                    index2 = i;
                }
                if (index1 != -1 && index2 != -1) {
                    sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.qz_item_name_color)), index1, index2, Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                    index1 = -1;
                    index2 = -1;
                }
            }
            content.setText(sp);
        }
        // Clearing first keeps images from an earlier item in this cell from stacking up.
        gridLayout.removeAllViews();
        if (data.field_qz_image_medium != null && data.field_qz_image_medium.size() != 0) {
            // images holds full-size urls from field_qz_image for the viewer while the cells show
            // field_qz_image_medium; with a nid, field_qz_image needs at least as many entries as
            // the medium list or get throws.
            final String images[] = new String[data.field_qz_image_medium.size()];
            for (int j = 0; j < data.field_qz_image_medium.size(); j++) {
                String str = data.field_qz_image_medium.get(j);
                if (nid != null) {
                    images[j] = data.field_qz_image.get(j);
                }
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_drawee, gridLayout, false);
                view.setTag(j);
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) view.getLayoutParams();
                // Three cells per row: each side is (viewWidth - 2 * margin) / 3, with margin / 2
                // on every edge.
                params.width = (viewWidth - margin * 2) / 3;
                params.height = (viewWidth - margin * 2) / 3;
                params.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
                gridLayout.addView(view);
                if (nid != null) {
                    ((SimpleDraweeView) view).setImageURI(Uri.parse(str));
                } else {
                    ((SimpleDraweeView) view).setImageURI(Uri.fromFile(new File(str)));
                }
                final int index = j;
                // Only items with a nid open ImageScanActivity2, starting at the tapped index.
                if (nid != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = ImageScanActivity2.newIntent(getContext(), images, index);
                            getContext().startActivity(intent);
                        }
                    });
                }

            }
        }

    }

    @Override
    public void setPlist(MapItem plist) {
        this.plist = plist;
    }

    /**
     * Parses a count or flag string; null, "" and "[]" give 0, and other non-numeric text throws
     * NumberFormatException.
     */
    public int string2Int(String json) {
        int result = 0;
        if (!TextUtils.isEmpty(json)) {
            if (!TextUtils.equals("[]", json)) {
                result = Integer.parseInt(json);
            }
        }
        return result;
    }

    /**
     * Same parsing as imageString2List but keeps backslashes; for example ["3","7"] gives 3 and 7.
     */
    public List<String> string2List(String json) {
        List<String> result = new ArrayList<String>();
        if (!json.startsWith("[]")) {
            String last = json.substring(1, json.length() - 1);
            String temp[] = last.split(",");
            for (int i = 0; i < temp.length; i++) {
                String str = temp[i];
                str = str.substring(1, str.length() - 1);
                result.add(str);
            }
        }
        return result;
    }

    /**
     * action is "flag" or "unflag". On success the displayed count and model.flag_cnt are each
     * adjusted separately. For example, flag_cnt "4" with flag shows 5 and stores "5". Any other
     * action stores "0". A failure logs and restores isPraise.
     */
    public void zan(final String action) {
        EzZoneHelper.parise("dianzan", nid, action, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // PariseEvent is posted before the views change.
                EventBus.getDefault().post(new PariseEvent());
                // The shown count is read back from zanNum, not from the model; for example unflag
                // with "5" shown displays 4.
                String count = zanNum.getText().toString().trim();
                int countInt = string2Int(count);
                int flagCount = 0;
                if (action.equals("flag")) {
                    zanNum.setText("" + ++countInt + "");
                    imageZan.setImageResource(R.drawable.zan_pre);
                    flagCount = string2Int(mModel.flag_cnt);
                    flagCount++;
                    mModel.is_flagged = 1;
                } else if (action.equals("unflag")) {
                    zanNum.setText("" + --countInt + "");
                    imageZan.setImageResource(R.drawable.zhan_nor);
                    flagCount = string2Int(mModel.flag_cnt);
                    flagCount--;
                    mModel.is_flagged = 0;
                }
                mModel.flag_cnt = flagCount + "";
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("failureerror", error.toString());
                // isPraise was flipped before the request, so a failed unflag means it was true
                // and a failed flag means it was false.
                isPraise = "unflag".equals(action);
            }
        });


    }

}
