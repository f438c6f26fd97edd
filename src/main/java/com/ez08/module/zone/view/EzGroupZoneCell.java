/*
 * A feed cell that inflates one post layout, fills it with a post's data and handles taps on it.
 * setContentData turns a MapItem's values into a FriendGroupItemModel1 and passes it to setData,
 * which stores the model, uid and nid in fields that onClick, detail, goInfo and zan read later.
 * Navigation targets come from optional class names in the plist given to setPlist; when a name is
 * absent, built-in activities are used instead. A like goes through zan, whose callback updates
 * the counter, the icon and the model. A delete posts a DeleteNodeEvent on EventBus.
 */
package com.ez08.module.zone.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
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
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.ArticleDetailActivity;
import com.ez08.module.zone.activity.PersonDetailActivity;
import com.ez08.module.zone.activity.ReportActivity;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.FriendGroupItemModel1;
import com.ez08.module.zone.model.PariseEvent;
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

public class EzGroupZoneCell extends RelativeLayout implements View.OnClickListener, EzZone, EzCustomView {

    SimpleDraweeView avater;
    TextView name;
    TextView group;
    TextView interest;
    TextView time;
    TextView content;
    TextView shrink;
    TextView comment;
    TextView zanNum;
    GridLayout gridLayout;
    RelativeLayout circle;
    ImageView imageZan;//那个赞的图片

    /**
     * Width in pixels of the image grid area. It is set in init and split into three square tiles
     * in setData.
     */
    int viewWidth;//图片的宽度
    int margin;//设置的边距
    Activity context;
    String headImage;
    String allcontent;
    /**
     * True while the post text is expanded. setData resets it to false whenever the text needs the
     * collapse control.
     */
    boolean flag = false;
    private String uid;
    /**
     * The "more" dialog built in onClick. The report and delete branches dismiss it after acting.
     */
    private AlertDialog dialog;
    private LayoutInflater inflater;
    private FriendGroupItemModel1 data;
    private String nid;
    private String username;
    public int type = 1;

    /**
     * Local like state. onClick flips it before the request runs, and zan's failure callback may
     * restore it.
     */
    private boolean isPraise;

    private DiaLogProgressUtils utils;

    private MapItem plist;

    public EzGroupZoneCell(Context context) {
        this(context, null);
    }

    /**
     * The context is cast to Activity, so the cell must be created from an Activity or a
     * ClassCastException is thrown.
     */
    public EzGroupZoneCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (Activity) context;

        init();
    }

    /**
     * The like, more, content and comment areas get this cell as their listener here. The name,
     * avatar and shrink views get it later in setData, and the report and delete buttons get it
     * when the "more" dialog is built.
     */
    private void findViewById(View view) {
        //获取点赞图片。进行变色
        imageZan = (ImageView) view.findViewById(R.id.image_zan);
        zanNum = (TextView) view.findViewById(R.id.zan);
        comment = (TextView) view.findViewById(R.id.comment_count);
        shrink = (TextView) view.findViewById(R.id.shrink);
        gridLayout = (GridLayout) view.findViewById(R.id.gridlayout);
        content = (TextView) view.findViewById(R.id.content);
        time = (TextView) view.findViewById(R.id.time);
        interest = (TextView) view.findViewById(R.id.interest);//兴趣
        group = (TextView) view.findViewById(R.id.group);//组
        name = (TextView) view.findViewById(R.id.name);//用户名
        avater = (SimpleDraweeView) view.findViewById(R.id.images);//头像
        circle = (RelativeLayout) view.findViewById(R.id.circle);
        view.findViewById(R.id.zan_group).setOnClickListener(this);
        view.findViewById(R.id.more).setOnClickListener(this);
        view.findViewById(R.id.content).setOnClickListener(this);
        view.findViewById(R.id.comment_count_group).setOnClickListener(this);
    }

    /**
     * If the plist names a class under "ezZoneCellHeadAction", that class is loaded by name and
     * started with the same extras; an unknown name is only printed, and nothing opens. Without
     * that key, PersonDetailActivity is started.
     */
    private void goInfo(String uid) {
        if (plist != null && plist.getMap().containsKey("ezZoneCellHeadAction")) {
            try {
                Class ta = Class.forName((String) plist.getMap().get("ezZoneCellHeadAction"));
                Intent in = new Intent(context, ta);
                in.putExtra("propreties", plist);
                in.putExtra("name", username);
                in.putExtra("headimage", headImage);
                in.putExtra("uid", uid);
                context.startActivity(in);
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

    private void init() {
        utils = DiaLogProgressUtils.getDialogProgressUtils();
        //inflate
        inflater = LayoutInflater.from(getContext());
        // The layout is inflated with this cell as its root and attached, so the layout's children
        // become the cell's own children.
        View view = inflater.inflate(R.layout.item_friend_group, this);
        findViewById(view);
        viewWidth = DeviceUtils.getScreenWidth(getContext());
        //调用减去的尺寸
        viewWidth = viewWidth - SystemUtils.convertDpToPixel(getContext(), 68);
        margin = SystemUtils.convertDpToPixel(getContext(), 4);
    }

    //跳到详情页面
    public void detail() {
        if (plist != null && plist.getMap().containsKey("ezZoneCellContentAction")) {
            try {
                Class ta = Class.forName((String) plist.getMap().get("ezZoneCellContentAction"));
                Intent intent = new Intent(context, ta);
                intent.putExtra("propreties", plist);
                intent.putExtra("data", data);
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("propreties", plist);
            intent.putExtra("data", data);
            context.startActivity(intent);
        }

    }

    /**
     * Parses a bracketed, quoted list string. The outer brackets are stripped, the rest is split
     * on commas, each piece loses its first and last character, and backslashes are removed.
     * Example: ["a\/1.jpg","b.jpg"] gives a/1.jpg and b.jpg. Input starting with "[]" gives an
     * empty list.
     */
    public List<String> imageString2List(String str) {
        List<String> content = new ArrayList<>();
        if (!str.startsWith("[]")) {
            String tempContent[] = str.substring(1, str.length() - 1).split(",");
            for (int i = 0; i < tempContent.length; i++) {
                String tempStr = tempContent[i];
                content.add(tempStr.substring(1, tempStr.length() - 1).replace("\\", ""));
            }
        }
        return content;
    }

    /**
     * Empty or null input gives 0. Non-numeric text throws NumberFormatException.
     */
    public int string2Int(String str) {
        return TextUtils.isEmpty(str) ? 0 : Integer.parseInt(str);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.shrink) {//点击显示全文或收起
            // Expanding allows up to 100 lines; collapsing returns to the six-line limit set in
            // setData.
            if (!flag) {
                content.setMaxLines(100);
                shrink.setText("收起");
                flag = true;
            } else {
                content.setMaxLines(6);
                shrink.setText("全文");
                flag = false;
            }
        } else if (id == R.id.name) {

            goInfo(uid);


        } else if (id == R.id.images) {

            goInfo(uid);

        } else if (id == R.id.report) {//举报
            // The dialog is dismissed only after an activity starts. If the configured class is
            // not found, the dialog stays open.
            if (plist != null && plist.getMap().containsKey("ezZoneCellReportAction")) {
                try {
                    Class ta = Class.forName((String) plist.getMap().get("ezZoneCellReportAction"));
                    Intent in = new Intent(context, ta);
                    in.putExtra("uid", uid);
                    in.putExtra("propreties", plist);
                    in.putExtra("nid", nid);
                    context.startActivity(in);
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
        } else if (id == R.id.delete) {//删除
            // The busy dialog is closed in each path: in both callbacks, or right away when there
            // is no nid. The "more" dialog closes at once, while the request is still running.
            utils.showBusyDialog(context);
            if (nid != null) {
                EZDrupalEntity entry = new EZDrupalEntity("node", nid);
                entry.deleteNode(new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        SystemUtils.show_msg(context, "删除成功!");
                        // Other listeners can use this event to refresh their lists after the node
                        // is removed.
                        EventBus.getDefault().post(new DeleteNodeEvent());
                        utils.dismissBusyDialog();
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        SystemUtils.show_msg(context, "删除失败" + retrofitError.toString());
                        Log.e("ee", retrofitError.toString());
                        utils.dismissBusyDialog();

                    }
                });
            } else {
                SystemUtils.show_msg(context, "删除失败!");
                utils.dismissBusyDialog();
            }
            dialog.dismiss();
        } else if (id == R.id.zan_group) {//赞
            if (nid != null) {
                // isPraise flips before the request returns. The counter and icon change only in
                // zan's success callback.
                if (isPraise) {
                    isPraise = false;
                    zan("unflag");
                } else {
                    isPraise = true;
                    zan("flag");
                }
            } else {
                // A post without a nid, such as a local one, only shows "1" and the filled icon.
                // No request is sent and isPraise is unchanged.
                zanNum.setText("1");
                imageZan.setImageResource(R.drawable.zan_pre);
            }
        } else if (id == R.id.more) {//更多
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = inflater.inflate(R.layout.layout_more, null);
            Button report = (Button) view.findViewById(R.id.report);
            Button delete = (Button) view.findViewById(R.id.delete);
            // The delete button is shown only when the post's uid equals the logged-in uid;
            // otherwise only report is shown. Both buttons route back into this onClick through
            // their ids.
            if (!TextUtils.equals(uid, EzAuthHelper.getUid())) {
                delete.setVisibility(View.GONE);
            } else {
                report.setVisibility(View.GONE);
            }
            report.setOnClickListener(this);
            delete.setOnClickListener(this);
            dialog = builder.setView(view).show();
        } else if (id == R.id.content) {
            detail();
        } else if (id == R.id.comment_count_group) {
            detail();
        }

    }

    @Override
    public void setContentData(Object o) {
        // The object must be a MapItem. Each value is read through toString; a "[]" company or
        // user name becomes empty text, and a missing FlagCounter becomes "0". isFlagged must hold
        // an integer string, or parseInt throws.
        Map<String, ?> data = ((MapItem) o).getMap();
        FriendGroupItemModel1 item = new FriendGroupItemModel1();
        if (data.containsKey("usercompany")) {
            item.usercompany = data.get("usercompany").toString().equals("[]") ? "" : data.get("usercompany").toString();
        }

        if (data.containsKey("useremail")) {
            item.useremail = data.get("useremail").toString();
        }
        if (data.containsKey("contentText")) {
            item.contentText = data.get("contentText").toString();
        }
        if (data.containsKey("userIdText")) {
            item.userIdText = data.get("userIdText").toString();
        }
        if (data.containsKey("userNameText")) {
            item.userNameText = data.get("userNameText").toString().equals("[]") ? "" : data.get("userNameText").toString();
        }
        if (data.containsKey("userHeaderImageName")) {
            item.userHeaderImageName = data.get("userHeaderImageName").toString();
        }
        if (data.containsKey("CommentCnt")) {
            item.CommentCnt = data.get("CommentCnt").toString();
        }
        if (data.containsKey("title")) {
            item.title = data.get("title").toString();
        }
        if (data.containsKey("time")) {
            item.time = data.get("time").toString();
        }
        if (data.containsKey("nid")) {
            item.nid = data.get("nid").toString();
        }
        if (data.containsKey("FlagCounter")) {
            item.FlagCounter = data.get("FlagCounter").toString();
        } else {
            item.FlagCounter = "0";
        }

        if (data.containsKey("isFlagged")) {
            item.isFlagged = Integer.parseInt(data.get("isFlagged").toString());

        }
        if (data.containsKey("userdepart")) {
            item.userdepart = string2List(data.get("userdepart").toString());
        }

        // Whether nid is present decides the image format. Server posts carry a list string that
        // is parsed here. Posts without a nid must already hold a List<String> of local file
        // paths, which setData loads with Uri.fromFile.
        if (item.nid != null) {
            if (data.containsKey("imageArray")) {
                item.imageArray = imageString2List(data.get("imageArray").toString());

            }
        } else {
            if (data.containsKey("imageArray")) {

                item.imageArray = (List<String>) data.get("imageArray");

            }

        }

        if (data.containsKey("imageArrayOriginal")) {
            item.imageArrayOriginal = imageString2List(data.get("imageArrayOriginal").toString());
        }

        if (data.containsKey("departmentMarkText")) {
            item.departmentMarkText = string2List(data.get("departmentMarkText").toString());
        }
        if (data.containsKey("interestMarkText")) {
            item.interestMarkText = string2List(data.get("interestMarkText").toString());
        }

        setData(item);
    }

    /**
     * Parses the same way as imageString2List but keeps backslashes. Example: ["A","B"] gives A
     * and B.
     */
    public List<String> string2List(String str) {
        List<String> content = new ArrayList<String>();
        if (!str.startsWith("[]")) {
            String tempContent[] = str.substring(1, str.length() - 1).split(",");
            for (int i = 0; i < tempContent.length; i++) {
                String tempStr = tempContent[i];
                content.add(tempStr.substring(1, tempStr.length() - 1));
            }
        }
        return content;
    }

    public void setData(FriendGroupItemModel1 data) {
        this.data = data;
        uid = data.userIdText;
        nid = data.nid;


        // An isFlagged value other than 0 or 1 leaves isPraise and the icon as the previous
        // binding left them.
        if (data.isFlagged == 0) {
            isPraise = false;
            imageZan.setImageResource(R.drawable.zhan_nor);
        } else if (data.isFlagged == 1) {
            isPraise = true;
            imageZan.setImageResource(R.drawable.zan_pre);
        }
        allcontent = data.contentText;
        if (TextUtils.isEmpty(allcontent)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
        }
        //获取时间
        String time = data.time;

        Log.e("time", time);
        if (!TextUtils.isEmpty(time)) {
            this.time.setText(EditTextUtils.formatDate(time));
        }
        comment.setText(data.CommentCnt);
        if (data.FlagCounter != null) {
            zanNum.setText(data.FlagCounter);
        } else {
            zanNum.setText("0");
        }
        username = data.userNameText;
        //设置用户名
        if (!TextUtils.isEmpty(username)) {
            name.setText(username);
        } else {
            // When there is no user name, the current user's own post shows "我" and any other post
            // shows "用户". This needs userIdText to be non-null.
            if (data.userIdText.equals(EzAuthHelper.getUid())) {
                name.setText("我");
            } else {
                name.setText("用户");
            }

        }
        name.setOnClickListener(this);
        avater.setOnClickListener(this);
        //加载头像
        headImage = data.userHeaderImageName;
        if (!TextUtils.isEmpty(headImage) && avater != null) {
            avater.setImageURI(Uri.parse(headImage));
        } else {
            avater.setImageURI((Uri) null);
        }

        //处理组
        String groupText = "";
        if (data.userdepart != null) {
            if (data.userdepart.size() == 0) {
                group.setVisibility(View.GONE);
            } else {
                group.setVisibility(View.VISIBLE);
                for (int i = 0; i < data.userdepart.size(); i++) {
                    if (i == data.userdepart.size() - 1) {
                        groupText = groupText + data.userdepart.get(i);
                    } else {
                        groupText = groupText + data.userdepart.get(i) + " | ";
                    }
                }
            }
            group.setText(groupText);
        } else {
            group.setVisibility(View.GONE);
        }

        //兴趣
        String interestText = "";
        if (data.interestMarkText != null) {
            if (data.interestMarkText.size() == 0) {
                interest.setVisibility(View.GONE);
            } else {
                interest.setVisibility(View.VISIBLE);
                for (int j = 0; j < data.interestMarkText.size(); j++) {
                    if (j == data.interestMarkText.size() - 1) {
                        interestText = interestText + data.interestMarkText.get(j);
                    } else {
                        interestText = interestText + data.interestMarkText.get(j) + ",";
                    }
                }
            }
            interest.setText(interestText);
        } else {
            interest.setVisibility(View.GONE);
        }

        // Text that measures over six lines is clamped, and flag is reset, so the first tap on
        // shrink expands it.
        if (DeviceUtils.measureLineNum(context, content, allcontent) > 6) {
            flag = false;
            shrink.setVisibility(View.VISIBLE);
            content.setMaxLines(6);
            shrink.setText("全文");
            shrink.setOnClickListener(this);
        } else {
            shrink.setVisibility(View.GONE);
        }

        // When the content is the literal "[]", setText is skipped.
        if (!"[]".equals(allcontent)) {
            content.setText(EditTextUtils.getEmotion(context, allcontent));

        }

        // Clearing the grid first keeps a reused cell from adding tiles on top of those from its
        // last post.
        gridLayout.removeAllViews();


        // Holds the original-size URLs passed to the image viewer. It is filled only for posts
        // with a nid, and imageArrayOriginal must then have at least as many entries as
        // imageArray.
        String[] images = new String[data.imageArray.size()];
        //绘制图片
        for (int i = 0; i < data.imageArray.size(); i++) {

            String image = data.imageArray.get(i);
            if (nid != null) {
                images[i] = data.imageArrayOriginal.get(i);
            }
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_drawee, gridLayout, false);
            view.setTag(i);
            GridLayout.LayoutParams layout = (GridLayout.LayoutParams) view.getLayoutParams();
            // Three tiles per row share the width after two margins. Example: (876 - 24) / 3 =
            // 284px per side, with 6px margins all round.
            layout.width = (viewWidth - margin * 2) / 3;
            layout.height = (viewWidth - margin * 2) / 3;
            layout.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
            gridLayout.addView(view);

            if (nid != null) {
                ((SimpleDraweeView) view).setImageURI(Uri.parse(image));
            } else {
                ((SimpleDraweeView) view).setImageURI(Uri.fromFile(new File(image)));
            }
            // Only server posts open ImageScanActivity2, which starts at the tapped tile's index.
            if (nid != null) {
                final int index = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = ImageScanActivity2.newIntent(getContext(), images, index);
                        getContext().startActivity(intent);
                    }
                });
            }
        }

    }


    @Override
    public void setPlist(MapItem mapItem) {
        // This map is read later by goInfo, detail and the report branch to choose which activity
        // to start.
        this.plist = mapItem;
    }

    /**
     * actionByFlag is "flag" or "unflag". On success the liked post's FlagCounter, and the shown
     * count while the cell still shows that post, each move by one from their own current values.
     * Example: FlagCounter "5" with "flag" becomes "6".
     * Any other action sets FlagCounter to "0". Failure is logged and restores isPraise.
     */
    public void zan(final String actionByFlag) {
        // The model is captured when the request starts. The callbacks then update that post's
        // model even if the cell has since been bound to another post. Comparing item.nid with the
        // current nid tells whether the cell still shows that post.
        final FriendGroupItemModel1 item = data;
        EzZoneHelper.parise("dianzan", nid, actionByFlag, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                //点赞成功，发送点赞事件
                EventBus.getDefault().post(new PariseEvent());

                int number = 0;
                // The shown count and the model's FlagCounter are each moved from their own
                // current values. Only the model's value is kept in FlagCounter, and the shown
                // text changes only while the cell still shows the post.
                String text = zanNum.getText().toString().trim();
                number = string2Int(text);
                if (actionByFlag.equals("flag")) {
                    number++;
                    if (TextUtils.equals(item.nid, nid)) {
                        zanNum.setText(number + "");
                        imageZan.setImageResource(R.drawable.zan_pre);
                    }
                    number = string2Int(item.FlagCounter);
                    number++;
                    item.isFlagged = 1;//点赞的时候将对象里面的isFlag设置为1
                } else if (actionByFlag.equals("unflag")) {
                    number--;
                    if (TextUtils.equals(item.nid, nid)) {
                        zanNum.setText(number + "");
                        imageZan.setImageResource(R.drawable.zhan_nor);
                    }
                    number = string2Int(item.FlagCounter);
                    number--;
                    item.isFlagged = 0;//取消点赞的时候将对象里面的isFlag设置为0
                } else {
                    number = 0;
                }
                item.FlagCounter = number + "";
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.e("failureerror", retrofitError.toString());
                if (TextUtils.equals(item.nid, nid)) {
                    // State is restored only if the cell still shows the same post: a failed
                    // "flag" sets isPraise back to false, and a failed "unflag" sets it back to
                    // true.
                    isPraise = !"flag".equals(actionByFlag);
                }
            }
        });
    }
}
