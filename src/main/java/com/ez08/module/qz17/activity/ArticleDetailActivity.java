/*
 * Shows the detail screen for one post. The post comes from the model passed in the intent; if
 * that model lacks a uid, it is fetched by nid over HTTP and parsed into a FriendGroupItemModel.
 * setData binds the post's text, author, tags, attachment and image grid. Under the header, a
 * two-tab ViewPager holds a comment fragment and a like fragment, and the scrollable layout
 * follows whichever tab is selected. The HTTP callback passes the body to a main-thread Handler,
 * so parsing and view binding run on the UI thread. The "more" dialog offers report or delete
 * depending on whether the viewer wrote the post.
 */
package com.ez08.module.qz17.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.cpoopc.scrollablelayoutlib.ScrollableLayout;
import com.ez08.EZApplication;
import com.ez08.activity.ImageScanActivity2;
import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.qz17.fragment.CommentFragment;
import com.ez08.module.qz17.fragment.PraiseFragment;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.FriendGroupItemModel;
import com.ez08.module.qz17.view.CommentPopupWindow;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * One click listener serves back, more, send-comment and the dialog's report and delete buttons;
 * onClick tells them apart by view id.
 */
public class ArticleDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * comment shows the comment count as plain digits, which addCommentCount and
     * deleteCommentCount parse and rewrite.
     */
    TextView content, time, name, interest, shrink, comment, group;
    LinearLayout detail;
    RelativeLayout sendComment;
    GridLayout gridLayout;
    SimpleDraweeView avater;
    ViewPager viewPager;
    TabLayout tabLayout;
    ViewPagerAdapter adapter;
    /**
     * Index 0 is the comment fragment and index 1 the like fragment; the adapter and the page
     * listener both index this list by page position, so the order must stay as added in onCreate.
     */
    ArrayList<Fragment> fragmentList = new ArrayList<>();
    boolean flag = false;
    String allcontent;
    /**
     * Both values are in pixels and size the square image cells that setData adds to the grid.
     */
    int viewWidth, margin;
    ScrollableLayout mScrollLayout;
    private LayoutInflater inflater;
    private AlertDialog dialog;
    private DiaLogProgressUtils utils;
    private MapItem plist;
    /**
     * vid is the vocabulary id passed to EzZoneHelper.getVocabularys when tag ids are turned into
     * names; nid, uid, username and headImage are overwritten by setData.
     */
    private String vid = "11", nid, headImage, uid, username;
    private boolean isPraise;
    private FriendGroupItemModel mModel;
    private EzAttachement mAttachement;

    /**
     * Must run after setContentView and before the fragments or setData touch these fields,
     * because every view field is assigned here.
     */
    private void findViewById() {
        comment = (TextView) findViewById(R.id.comment_count);
        sendComment = (RelativeLayout) findViewById(R.id.send_comment1);
        detail = ((LinearLayout) findViewById(R.id.detail));
        shrink = ((TextView) findViewById(R.id.shrink));
        gridLayout = ((GridLayout) findViewById(R.id.gridlayout));
        content = ((TextView) findViewById(R.id.content));
        time = ((TextView) findViewById(R.id.time));
        group = ((TextView) findViewById(R.id.group));
        name = ((TextView) findViewById(R.id.name));
        avater = (SimpleDraweeView) findViewById(R.id.images);
        interest = ((TextView) findViewById(R.id.interest));
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        RelativeLayout lay_back = (RelativeLayout) findViewById(R.id.btn_go_back);
        // The attachment view is filled or hidden by setData depending on whether the post carries
        // attachment data.
        mAttachement = (EzAttachement) findViewById(R.id.attachement);
        lay_back.setVisibility(View.VISIBLE);
        lay_back.setOnClickListener(this);
        avater.setOnClickListener(this);
        title.setText("帖子详情");
        sendComment.setOnClickListener(this);
        // The more button opens the report/delete dialog built in onClick.
        findViewById(R.id.more).setOnClickListener(this);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The properties map travels under the key "propreties"; the same map is passed on to the
        // fragments and to every activity started from here.
        plist = (MapItem) getIntent().getSerializableExtra("propreties");
        if (plist != null && plist.getMap().containsKey("ezGoNodeDetailLayout")) {
            // A layout named in the properties is looked up by resource name at runtime, so the
            // chosen layout must still contain every id findViewById looks up.
            setContentView(this.getResources().getIdentifier(plist.getMap().get("ezGoNodeDetailLayout").toString(), "layout", this.getPackageName()));
        } else {
            setContentView(R.layout.activity_article_detail1);
        }
        // A nid carried by the parcelled model overrides the nid extra, so the fragments and the
        // fetch use the model's value.
        mModel = getIntent().getParcelableExtra("data");
        nid = getIntent().getStringExtra("nid");
        if (mModel != null && !TextUtils.isEmpty(mModel.nid)) {
            nid = mModel.nid;
        }
        findViewById();
        // Both fragments are built from the nid resolved above; the like list is queried with the
        // path "qz-like-list?nid=" plus that nid.
        CommentFragment commentFragment = CommentFragment.getInstance(nid, plist);
        fragmentList.add(commentFragment);
        PraiseFragment praiseFragment = PraiseFragment.getInstance(nid, plist, "qz-like-list?nid=" + nid);
        fragmentList.add(praiseFragment);
        inflater = LayoutInflater.from(this);
        utils = DiaLogProgressUtils.getDialogProgressUtils();
        mScrollLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        // The scroll helper starts on the comment fragment to match page 0; both fragments must
        // implement ScrollableContainer or these casts fail.
        mScrollLayout.getHelper().setCurrentScrollableContainer(
                (ScrollableHelper.ScrollableContainer) fragmentList.get(0));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive, so switching tabs does not rebuild either fragment.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The like tab hides the send-comment bar; any other page shows it again.
                if (position == 1) {
                    sendComment.setVisibility(View.GONE);
                } else {
                    sendComment.setVisibility(View.VISIBLE);
                }
                mScrollLayout.getHelper().setCurrentScrollableContainer(
                        (ScrollableHelper.ScrollableContainer) fragmentList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // If the dp conversions give 204 and 12 pixels on a 1080-pixel screen, viewWidth is 876,
        // margin is 12, and each grid cell becomes (876 - 24) / 3 = 284 pixels.
        viewWidth = DeviceUtils.getScreenWidth(this) - SystemUtils.convertDpToPixel(this, 68);
        margin = SystemUtils.convertDpToPixel(this, 4);
        // A model with a uid is treated as complete and bound at once; otherwise the post is
        // fetched by nid and bound later through the handler.
        if (mModel != null && !TextUtils.isEmpty(mModel.uid)) {
            setData(mModel);
        } else {
            getNidData(nid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any audio that the shared tools object is playing and clears the global running
        // flag, so attachment playback ends with the screen.
        EZApplication.mTools.stopPlaying();
        EZApplication.audioRunning = false;
    }

    /**
     * Empty text is left untouched; otherwise "5" becomes "6". Text that is not a number makes
     * Integer.parseInt throw NumberFormatException.
     */
    public void addCommentCount() {
        String commentString = comment.getText().toString().trim();
        if (!TextUtils.isEmpty(commentString)) {
            int commentCount = Integer.parseInt(commentString);
            comment.setText(commentCount + 1 + "");
        }

    }

    /**
     * There is no empty check here, so empty text throws NumberFormatException; there is no lower
     * bound either, so "0" becomes "-1".
     */
    public void deleteCommentCount() {
        int commentCount = Integer.parseInt(comment.getText().toString().trim());
        comment.setText(commentCount - 1 + "");
    }

    private void getNidData(String nid) {
        // A new client is built for each fetch, with a 10-second read timeout and a 15-second
        // connect timeout.
        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        client.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
        // The CSRF token and session cookie from EzAuthHelper go with the request; the response is
        // expected to be a JSON array whose first element is the post.
        Request request = new Request.Builder()
                .header("X-CSRF-TOKEN", EzAuthHelper.getToken())
                .header("Cookie", EzAuthHelper.getCookie())
                .url(EZGlobalProperties.USER_URL + "/userapi/asr_detail?nid=" + nid)
                .get().build();
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A non-2xx status only closes the body, so no model is bound and the header keeps
                // its layout defaults.
                if (!response.isSuccessful()) {
                    response.body().close();
                    return;
                }
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // The body is read on OkHttp's background thread; string() consumes and closes it,
                // and the text is handed to the handler so that parsing and view work happen on
                // the main thread.
                bundle.putString("data", response.body().string());
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.name || view.getId() == R.id.images) {
            // Clicks on the name and the avatar are not handled
        } else if (view.getId() == R.id.report) {
            // The report screen's class name comes from the ezZoneCellReportAction property and is
            // loaded by reflection; the dialog is dismissed only when that class is found and
            // started.
            if (plist != null && plist.getMap().containsKey("ezZoneCellReportAction")) {
                try {
                    Class clazz = Class.forName((String) plist.getMap().get("ezZoneCellReportAction"));
                    Intent intent = new Intent(this, clazz);
                    intent.putExtra("propreties", plist);
                    intent.putExtra("uid", uid);
                    intent.putExtra("nid", nid);
                    startActivity(intent);
                    dialog.dismiss();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (view.getId() == R.id.delete) {
            // The busy dialog is shown before the asynchronous delete, and each outcome, including
            // the missing-nid path, dismisses it.
            utils.showBusyDialog(this);
            if (nid != null) {
                new EZDrupalEntity("node", nid).deleteNode(new retrofit.Callback() {
                    @Override
                    public void success(Object o, retrofit.client.Response response) {
                        SystemUtils.show_msg(ArticleDetailActivity.this, "删除成功!");
                        // The DeleteNodeEvent goes out on the default EventBus before the screen
                        // closes, so subscribers can react to the removed post.
                        EventBus.getDefault().post(new DeleteNodeEvent());
                        utils.dismissBusyDialog();
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        SystemUtils.show_msg(ArticleDetailActivity.this, "删除失败" + error.toString());
                        Log.e("ee", error.toString());
                        utils.dismissBusyDialog();
                    }
                });
            } else {
                SystemUtils.show_msg(this, "删除失败!");
                utils.dismissBusyDialog();
            }
            // The options dialog closes right away while the delete request is still running.
            dialog.dismiss();
        } else if (view.getId() == R.id.send_comment1) {
            if (mModel != null) {
                // The popup is anchored to the detail view and needs mModel, so a tap before the
                // fetched post is bound does nothing.
                new CommentPopupWindow(this, detail, mModel.nid, "0", null);
                EditTextUtils.popupInputMethodWindow(this);
            }
        } else if (view.getId() == R.id.zan_group) {
            // Praise clicks are not handled here
        } else if (view.getId() == R.id.more) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View convertView = inflater.inflate(R.layout.layout_more, null);
            Button report = (Button) convertView.findViewById(R.id.report);
            Button delete = (Button) convertView.findViewById(R.id.delete);
            // Only the post's author, whose uid matches the logged-in uid, sees delete, and the
            // author gets no report button. Before setData runs, uid is null, so delete stays
            // hidden unless getUid also returns null.
            if (!TextUtils.equals(uid, EzAuthHelper.getUid())) {
                delete.setVisibility(View.GONE);
            } else {
                delete.setVisibility(View.VISIBLE);
                report.setVisibility(View.GONE);
            }
            // Both buttons call back into onClick, which dismisses the dialog field assigned by
            // show() on the next line.
            report.setOnClickListener(this);
            delete.setOnClickListener(this);
            dialog = builder.setView(convertView).show();
        } else if (view.getId() == R.id.btn_go_back) {
            finish();
        }
    }

    /**
     * Empty text or "[]" gives 0; otherwise the text is parsed, so "3" gives 3 and non-numeric
     * text throws NumberFormatException.
     */
    public int string2Int(String number) {
        int countNumber = 0;
        if (!TextUtils.isEmpty(number) && (!TextUtils.equals("[]", number))) {
            countNumber = Integer.parseInt(number);
        }
        return countNumber;

    }

    /**
     * Parses a bracketed list by its text. It drops the outer brackets, splits on commas and cuts
     * the first and last character of each item, so ["12","7"] gives 12 and 7. Items that contain
     * commas are split, and spaces after commas shift the cut.
     */
    public List<String> string2List(String list) {
        List<String> tmp = new ArrayList<>();
        if (!list.startsWith("[]")) {
            String[] list2 = list.substring(1, list.length() - 1).split(",");
            for (int i = 0; i < list2.length; i++) {
                String item = list2[i];
                item = item.substring(1, item.length() - 1);
                tmp.add(item);
            }
        }
        return tmp;
    }

    public List<String> imageString2List(String list) {
        List<String> tmp = new ArrayList<>();
        if (!list.startsWith("[]")) {
            String[] list2 = list.substring(1, list.length() - 1).split(",");
            for (int i = 0; i < list2.length; i++) {
                String item = list2[i];
                item = item.substring(1, item.length() - 1).replace("\\", "");
                tmp.add(item);
            }
        }
        return tmp;
    }

    /**
     * Only the first element of the parsed array is used, so an empty array throws at get(0). A
     * field whose value prints as "[]" becomes an empty string, except flag_cnt, which becomes
     * "0", and is_flagged, which becomes 0.
     */
    private FriendGroupItemModel parseJson2Model(String result) {
        List mItem = EzParseJson2Map.paresJsonFromArray(result);

        Map map = ((MapItem) mItem.get(0)).getMap();

        FriendGroupItemModel model = new FriendGroupItemModel();
        String field_qz_text = "field_qz_text";
        if (map.containsKey(field_qz_text)) {
            model.field_qz_text = map.get(field_qz_text).toString().equals("[]") ? "" : map.get(field_qz_text).toString();
        }
        String field_qz_visibility = "field_qz_visibility";
        if (map.containsKey(field_qz_visibility)) {
            model.field_qz_visibility = map.get(field_qz_visibility).toString().equals("[]") ? "" : map.get(field_qz_visibility).toString();
        }
        String field_qz_recipient_type = "field_qz_recipient_type";
        if (map.containsKey(field_qz_recipient_type)) {
            model.field_qz_recipient_type = map.get(field_qz_recipient_type).toString().equals("[]") ? "" : map.get(field_qz_recipient_type).toString();
        }
        String field_qz_recipient_id = "field_qz_recipient_id";
        if (map.containsKey(field_qz_recipient_id)) {
            model.field_qz_recipient_id = map.get(field_qz_recipient_id).toString().equals("[]") ? "" : map.get(field_qz_recipient_id).toString();
        }
        String field_qz_attachment = "field_qz_attachment";
        if (map.containsKey(field_qz_attachment)) {
            // The attachment is stored in field_qz_data as Base64 text; setData decodes it.
            model.field_qz_data = map.get(field_qz_attachment).toString().equals("[]") ? "" : map.get(field_qz_attachment).toString();
        }
        String time_str = "time";
        if (map.containsKey(time_str)) {
            model.time = map.get(time_str).toString().equals("[]") ? "" : map.get(time_str).toString();
        }
        String comment_cnt = "comment_cnt";
        if (map.containsKey(comment_cnt)) {
            model.comment_cnt = map.get(comment_cnt).toString().equals("[]") ? "" : map.get(comment_cnt).toString();
        }
        String flag_cnt = "flag_cnt";
        if (map.containsKey(flag_cnt)) {
            model.flag_cnt = map.get(flag_cnt).toString().equals("[]") ? "0" : map.get(flag_cnt).toString();
        }
        String is_flagged = "is_flagged";
        if (map.containsKey(is_flagged)) {
            model.is_flagged = map.get(is_flagged).toString().equals("[]") ? 0 : string2Int(map.get(is_flagged).toString());
        }
        String field_nickname = "field_nickname";
        if (map.containsKey(field_nickname)) {
            model.field_nickname = map.get(field_nickname).toString().equals("[]") ? "" : map.get(field_nickname).toString();

        }
        String username = "username";
        if (map.containsKey(username)) {
            model.username = map.get(username).toString().equals("[]") ? "" : map.get(username).toString();

        }
        String field_user_avatar = "field_user_avatar";
        if (map.containsKey(field_user_avatar)) {
            model.field_avator = map.get(field_user_avatar).toString().equals("[]") ? "" : map.get(field_user_avatar).toString();

        }

        String uid = "uid";
        if (map.containsKey(uid)) {
            model.uid = map.get(uid).toString().equals("[]") ? "" : map.get(uid).toString();
        }
        String nid = "nid";
        if (map.containsKey(nid)) {
            // nid is copied without the "[]" check; whether it is present decides below whether
            // the list fields are parsed from text or cast directly.
            model.nid = map.get(nid).toString();
        }
        String field_qz_image = "field_qz_image";

        // With a nid the value is treated as list text and cleaned by imageString2List; without
        // one the map value is cast to a List without any check.
        if (map.containsKey(field_qz_image)) {
            if (model.nid != null) {
                model.field_qz_image = imageString2List(map.get(field_qz_image).toString());
            } else {
                model.field_qz_image = (List<String>) map.get(field_qz_image);
            }
        }
        String field_qz_tags = "field_qz_tags";
        if (map.containsKey(field_qz_tags)) {
            if (model.nid != null) {
                model.field_qz_tags = string2List(map.get(field_qz_tags).toString());
            } else {
                // Without a nid, the tags are expected as EzDrupalTerm objects and reduced to
                // their term ids, the same form string2List gives.
                List<EzDrupalTerm> tagsList = (List<EzDrupalTerm>) map.get(field_qz_tags);
                List<String> tags = new ArrayList<>();
                for (EzDrupalTerm term : tagsList) {
                    tags.add(term.termID);
                }
                model.field_qz_tags = tags;
            }

        }

        String field_qz_image_medium = "field_qz_image_medium";
        if (map.containsKey(field_qz_image_medium)) {
            if (model.nid != null) {
                model.field_qz_image_medium = imageString2List(map.get(field_qz_image_medium).toString());
            } else {
                model.field_qz_image_medium = (List<String>) map.get(field_qz_image_medium);
            }
        }
        // field_qz_at is read only when a nid is present.
        String field_qz_at = "field_qz_at";
        if (map.containsKey(field_qz_at)) {
            if (model.nid != null) {
                model.field_qz_at = string2List(map.get(field_qz_at).toString());
            }
        }
        return model;
    }

    /**
     * The profile screen's class comes from the ezZoneCellHeadAction property, with
     * PersonDetailActivity as the default. The custom path takes the avatar from mModel and the
     * default path from headImage; both are set by setData and must exist before this runs.
     */
    private void goInfo(String uid) {
        if (plist != null && plist.getMap()
                .containsKey("ezZoneCellHeadAction")) {
            try {
                Class activity = null;
                activity = Class.forName((String) plist.getMap().get("ezZoneCellHeadAction"));
                Intent intent = new Intent(this, activity);
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                intent.putExtra("headimage", mModel.field_avator);
                intent.putExtra("uid", uid);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(this, PersonDetailActivity.class);
            intent.putExtra("propreties", plist);
            intent.putExtra("name", username);
            intent.putExtra("headimage", headImage);
            intent.putExtra("uid", uid);
            startActivity(intent);
        }
    }

    /**
     * Runs on the main thread, either from onCreate or from the handler, and records uid, nid and
     * username for the click handlers.
     */
    public void setData(FriendGroupItemModel data) {
        mModel = data;
        uid = data.uid;
        nid = data.nid;
        allcontent = data.field_qz_text;
        if (TextUtils.isEmpty(allcontent)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
        }

        // The raw time string is shown as formatted by EditTextUtils.formatDate1.
        if (!TextUtils.isEmpty(data.time)) {
            String timeString = data.time;
            if (!TextUtils.isEmpty(timeString)) {
                time.setText(EditTextUtils.formatDate1(timeString));
            }
        }
        // The nickname is shown as the name. When it is empty, the author's uid picks "我" or
        // "用户", and without a uid the name view is hidden.
        username = data.field_nickname;
        if (!TextUtils.isEmpty(username)) {
            name.setText(username);
        } else {
            if (!TextUtils.isEmpty(data.uid)) {
                if (data.uid.equals(EzAuthHelper.getUid())) {
                    name.setText("我");
                } else {
                    name.setText("用户");
                }
            } else {
                name.setVisibility(View.GONE);
            }
        }
        name.setOnClickListener(this);
        avater.setOnClickListener(this);
        headImage = data.field_avator;
        // An empty avatar URL hides the avatar; otherwise the URL is loaded into the drawee view.
        if (TextUtils.isEmpty(headImage)) {
            avater.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(headImage) && avater != null) {
            avater.setImageURI(Uri.parse(headImage));
        }

        // Tag ids are matched against the vocabulary's terms, and the names are joined with two
        // spaces in vocabulary order. For tags 3 and 9 with terms 3→A and 9→B, the text becomes "A
        // B  ". A duplicated tag id appears twice. If the request fails, the text is left
        // unchanged.
        if (data.field_qz_tags != null) {
            if (data.field_qz_tags.size() == 0) {
                group.setVisibility(View.GONE);
            } else {
                group.setVisibility(View.VISIBLE);
                EzZoneHelper.getVocabularys(this, vid, new retrofit.Callback<List<EzDrupalTerm>>() {
                    @Override
                    public void success(List<EzDrupalTerm> ezDrupalTerms, retrofit.client.Response response) {
                        group.setText("");
                        StringBuffer sb = new StringBuffer();
                        for (EzDrupalTerm term : ezDrupalTerms) {
                            for (String tag : data.field_qz_tags) {
                                if (TextUtils.equals(tag, term.termID)) {
                                    sb.append(term.termName + "  ");
                                }
                            }
                        }
                        group.setText(sb);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }
        } else {
            group.setVisibility(View.GONE);
        }

        //设置附件
        if (!TextUtils.isEmpty(data.field_qz_data)) {
            // The decoded text is passed through unchanged when the configured attachment type is
            // empty. Otherwise it is parsed as JSON and its "mime" is set to that type; invalid
            // JSON leaves the attachment unset but still visible.
            String attachmentType = getResources().getString(R.string.artic_detail_attachment_type);
            String contentAttachment = new String(Base64.decode(data.field_qz_data, Base64.DEFAULT));
            if (TextUtils.isEmpty(attachmentType)) {
                mAttachement.setContentData(contentAttachment);
            } else {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(contentAttachment);
                    jsonObject.put("mime", attachmentType);
                    mAttachement.setContentData(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mAttachement.setVisibility(View.GONE);
        }
        // The shrink control is always hidden.
        shrink.setVisibility(View.GONE);
        // Text that is "[]" is skipped here, but content stays visible, since only an empty text
        // hid it above.
        if (TextUtils.isEmpty(allcontent) || "[]".equals(allcontent)) {

        } else {
            // Emoticons are converted first, so the mention offsets below refer to the converted
            // text.
            SpannableStringBuilder str = EditTextUtils.getEmotion(this, allcontent);

            char[] chars = str.toString().toCharArray();

            // Colour each "@name " mention up to the following space
            int count1 = -1;
            int count2 = -1;
            for (int i = 0; i < chars.length; i++) {
                if (new String(new char[]{chars[i]}).equals("@")) count1 = i;

                if ((new String(new char[]{chars[i]})).equals(" ")
                        && (count1 != -1)) count2 = i;

                if (count1 != -1 && count2 != -1) {
                    str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), count1, count2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    count1 = -1;
                    count2 = -1;
                }
            }
            content.setText(str);
        }

        // The grid is cleared first, so binding the same screen again does not duplicate
        // thumbnails.
        gridLayout.removeAllViews();
        String[] images = null;
        if (data.field_qz_image_medium != null) {
            // Thumbnails come from the medium list and full images from field_qz_image at the same
            // index, so that list must be at least as long. Without a nid, the entries stay null
            // and the thumbnails are read as local files.
            images = new String[data.field_qz_image_medium.size()];
            for (int i = 0; i < data.field_qz_image_medium.size(); i++) {
                String imageUri = data.field_qz_image_medium.get(i);
                if (nid != null) {
                    images[i] = data.field_qz_image.get(i);
                }
                View view = LayoutInflater.from(this).inflate(
                        R.layout.item_drawee, gridLayout, false);
                view.setTag(i);
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) view.getLayoutParams();
                // Three square cells fit one row: two margins are taken from viewWidth before
                // dividing by three, and each cell gets half a margin on every side.
                params.width = (viewWidth - margin * 2) / 3;
                params.height = (viewWidth - margin * 2) / 3;
                params.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
                gridLayout.addView(view);
                if (nid != null) {
                    ((SimpleDraweeView) view).setImageURI(Uri.parse(imageUri));
                } else {
                    ((SimpleDraweeView) view).setImageURI(Uri.fromFile(new File(imageUri)));
                }
                // Only posts with a nid get a tap handler, which opens the image viewer at the
                // tapped index with the full-size URLs.
                if (nid != null) {
                    final String[] finalImages = images;
                    final int finalI = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = ImageScanActivity2.newIntent(ArticleDetailActivity.this, finalImages, finalI);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }


    /**
     * Built while the activity is constructed on the main thread, so messages from the HTTP
     * callback are handled there; each message carries the raw response body under "data".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle data = msg.getData();
            String result = data.getString("data");

            mModel = parseJson2Model(result);
            setData(mModel);
        }
    };

    /**
     * The page count comes from the two titles, and getItem returns the prebuilt fragments from
     * fragmentList rather than new ones.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        // tab标题
        private String[] title = {"评论", "点赞"};

        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return title.length;
        }

        /**
         * 此方法用来显示tab上的名字
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

        /**
         * getItem still returns the same fragment instances, so re-adding a page reuses the
         * existing fragment.
         */
        @Override
        public int getItemPosition(Object object) {
            // 返回POSITION_NONE使fragment刷新
            return POSITION_NONE;
        }
    }
}
