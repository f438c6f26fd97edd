/*
 * Shows one circle post with its author, text, tags, attachment and images, above a two-tab pager
 * holding the post's comment list and like list. onCreate reads the property map and picks the
 * layout, initIntent reads the post and vocabulary id, and initView binds the views, builds both
 * fragments and the pager, then parses the post's JSON into a model that setData renders. The
 * order matters: initView needs mItem from initIntent and plist from onCreate, and setData needs
 * viewWidth and margin, which initView computes just before parsing. The interest and group tag
 * lines are filled later by asynchronous vocabulary lookups.
 */
package com.ez08.module.newzone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.cpoopc.scrollablelayoutlib.ScrollableLayout;
import com.ez08.activity.ImageScanActivity2;
import com.ez08.attachemen.EzAttachement;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.newzone.fragment.QzCommentFragment;
import com.ez08.module.newzone.view.CommentPopupWindow;
import com.ez08.module.qz17.fragment.PraiseFragment;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.FriendGroupItemModel;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 圈子详情。主要展示文章内容和跟贴
 */
public class EzQzItemDetailActivity extends AppCompatActivity implements View.OnClickListener {
    ViewPagerAdapter adapter;
    private FriendGroupItemModel model;
    /***
     * 界面元素
     */
    RelativeLayout sendComment;
    LinearLayout detail;
    TextView shrink;
    GridLayout gridLayout;
    TextView content;
    TextView time;
    TextView name;
    String allcontent;
    SimpleDraweeView avater;
    private String headImage;
    private String uid;
    /***
     * 界面元素
     */
    private EzAttachement mAttachement;
    TabLayout tabLayout;
    private TextView mTopic;
    private TextView interest;
    private TextView group;
    ViewPager viewPager;
    private boolean isPraise;
    private IMDao dao;
    ArrayList<Fragment> fragmentList = new ArrayList<>();//评论和点赞页面集合
    ScrollableLayout mScrollLayout;
    private TextView mUserTitle;
    private String nid;
    private String vid;
    /**
     * Vocabulary id used only to resolve fold tags for the group line, while interest tags use the
     * vid passed in the intent.
     */
    private String foldVid = "47";
    private MapItem plist;
    private EzZoneItem mItem;
    /**
     * viewWidth and margin are set in initView before setData runs, and size the image grid cells.
     */
    int viewWidth;
    int margin;
    private String username;

    /**
     * 初始化跳转意图，可传入自定义的参数
     */
    public static Intent newIntent(Context from, MapItem p, EzZoneItem item, String vid) {
        Intent intent = new Intent(from, EzQzItemDetailActivity.class);
        intent.putExtra("propreties", p);
        intent.putExtra("data", item);
        intent.putExtra("vid", vid);
        return intent;
    }

    /**
     * optString returns an empty string for a missing key, so text fields end up "" rather than
     * null and is_flagged defaults to 0. If the JSON cannot be parsed, the exception is only
     * printed and setData still renders the default-valued model.
     */
    private void parseJsonToModel(EzZoneItem item) {
        model = new FriendGroupItemModel();
        try {
            JSONObject itemJSON = new JSONObject(item.getJson());
            model.field_qz_text = itemJSON.optString("field_qz_text");
            model.field_qz_image = parseJsonArray(itemJSON, "field_qz_image");
            model.field_qz_image_medium = parseJsonArray(itemJSON, "field_qz_image_medium");
            model.field_qz_tags = parseJsonArray(itemJSON, "field_qz_tags");
            model.field_qz_foldtags = parseJsonArray(itemJSON, "field_qz_foldtags");
            model.field_qz_at = parseJsonArray(itemJSON, "field_qz_at");
            model.field_qz_visibility = itemJSON.optString("field_qz_visibility");
            model.field_qz_recipient_type = itemJSON.optString("field_qz_recipient_type");
            model.field_qz_recipient_id = itemJSON.optString("field_qz_recipient_id");
            model.field_user_title = itemJSON.optString("field_user_title");
            model.time = itemJSON.optString("time");
            model.comment_cnt = itemJSON.optString("comment_cnt");
            model.flag_cnt = itemJSON.optString("flag_cnt");
            model.is_flagged = itemJSON.optInt("is_flagged");
            model.field_nickname = itemJSON.optString("field_nickname");
            model.username = itemJSON.optString("username");
            // The JSON key field_user_avatar is stored in field_avator, and field_qz_attachment
            // (below) in field_qz_data, which setData Base64-decodes.
            model.field_avator = itemJSON.optString("field_user_avatar");
            model.uid = itemJSON.optString("uid");
            model.field_qz_data = itemJSON.optString("field_qz_attachment");
            model.nid = itemJSON.optString("nid");
            model.topic = itemJSON.optString("topic");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        setData(model);
    }

    /**
     * Must run before initView, which dereferences mItem to get the nid.
     */
    protected void initIntent() {
        mItem = (EzZoneItem) getIntent().getSerializableExtra("data");
        vid = getIntent().getStringExtra("vid");
    }

    protected void initView() {
        sendComment = (RelativeLayout) findViewById(R.id.send_comment1);
        detail = (LinearLayout) findViewById(R.id.detail);
        shrink = (TextView) findViewById(R.id.shrink);
        gridLayout = (GridLayout) findViewById(R.id.gridlayout);
        content = (TextView) findViewById(R.id.content);
        time = (TextView) findViewById(R.id.time);
        name = (TextView) findViewById(R.id.name);
        avater = (SimpleDraweeView) findViewById(R.id.images);
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mTopic = (TextView) findViewById(R.id.topic);
        TextView titleTv = (TextView) findViewById(R.id.toolbar_title);
        RelativeLayout left = (RelativeLayout) findViewById(R.id.btn_go_back);
        mAttachement = (EzAttachement) findViewById(R.id.attachement);
        interest = (TextView) findViewById(R.id.interest);
        group = (TextView) findViewById(R.id.group);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);
        sendComment.setOnClickListener(this);
        mUserTitle = (TextView) findViewById(R.id.user_title);
        titleTv.setText("帖子详情");
        dao = IMDao.newInstance(this);
        // The nid comes from the intent item, not from the parsed JSON, and it keys both fragments
        // and the image click handling in setData.
        nid = mItem.getNid();

        // Fragment order defines tab order: index 0 is comments and index 1 is likes, matching the
        // adapter's title array and the position check in onPageSelected.
        QzCommentFragment commentFragment = QzCommentFragment.getInstance(nid, plist);
        fragmentList.add(commentFragment);
        PraiseFragment praiseFragment = PraiseFragment.getInstance(nid, plist, "qz-like-list?nid=" + nid);
        fragmentList.add(praiseFragment);

        mScrollLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        // Both fragments must implement ScrollableContainer for this cast. The comment list drives
        // the collapsing header at first.
        mScrollLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragmentList.get(0));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive, so switching tabs does not rebuild either list.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The comment input bar is hidden on the like tab and shown again on the comment
                // tab.
                if (position == 1) {
                    sendComment.setVisibility(View.GONE);
                } else {
                    sendComment.setVisibility(View.VISIBLE);
                }
                // Points the scrollable header at the newly visible page's list, so scrolling that
                // list collapses the header.
                mScrollLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragmentList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // Grid width is the screen width minus 88dp. If 88dp converts to 264px and 4dp to 12px on
        // a 1080px-wide screen, viewWidth is 816 and margin is 12.
        viewWidth = DeviceUtils.getScreenWidth(this) - SystemUtils.convertDpToPixel(this, 88);
        margin = SystemUtils.convertDpToPixel(this, 4);
        // Runs last because setData reads viewWidth, margin and nid, all assigned above.
        parseJsonToModel(mItem);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_comment1) {
            // comment_cnt must hold a plain integer. An empty or missing count is passed as 0.
            new CommentPopupWindow(this, detail, mItem.getNid(), "0", null, TextUtils.isEmpty(model.comment_cnt) ? 0 : Integer.parseInt(model.comment_cnt));
            // Raises the soft keyboard for the popup's input once the popup has been created.
            EditTextUtils.popupInputMethodWindow(this);
        } else if (id == R.id.btn_go_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The property map is read before setContentView because it may name an alternative
        // layout.
        plist = (MapItem) getIntent().getSerializableExtra("propreties");
        if (plist != null && plist.getMap().containsKey("ezGoNodeDetailLayout")) {
            // The map value is used as a layout resource name, looked up in this app's package.
            int layoutId = getResources().getIdentifier(plist.getMap().get("ezGoNodeDetailLayout").toString(), "layout", getPackageName());
            setContentView(layoutId);
        } else {
            setContentView(R.layout.activity_article_detail1);
        }
        initIntent();
        initView();

    }

    /**
     * Reads the key as a string, so a JSON array such as ["12","34"] becomes its text form. The
     * outer brackets are cut off, backslashes, quotes and spaces are removed, and the rest is
     * split on commas, giving [12, 34]. Returns null, not an empty list, when the value is
     * missing, empty or starts with "[]". Spaces inside elements are removed too.
     */
    public List<String> parseJsonArray(JSONObject json, String key) {
        List<String> list = null;
        String value = json.optString(key);
        if (!TextUtils.isEmpty(value) && !value.startsWith("[]")) {
            String stripped = value.substring(1, value.length() - 1).replace("\\", "").replace("\"", "").replace(" ", "");
            String[] array = stripped.split(",");
            list = new ArrayList<>();
            for (int i = 0; i < array.length; i++) {
                list.add(array[i]);
            }
        }
        return list;
    }

    /**
     * 填充帖子数据
     */
    public void setData(FriendGroupItemModel data) {
        // The text view is hidden when the post has no text. It is filled near the end, after
        // @-mentions are coloured.
        uid = data.uid;
        allcontent = data.field_qz_text;
        if (TextUtils.isEmpty(allcontent)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(data.time)) {
            String timeString = data.time;
            if (!TextUtils.isEmpty(timeString)) {
                time.setText(EditTextUtils.formatDate1(timeString));
            }
        }
        // Name fallback order: the nickname, then "我" when the uid equals the logged-in uid, then
        // "用户" for any other uid, and the view is hidden when there is no uid either.
        username = data.field_nickname;
        if (!TextUtils.isEmpty(username)) {
            name.setText(username);
        } else if (!TextUtils.isEmpty(data.uid)) {
            if (data.uid.equals(EzAuthHelper.getUid())) {
                name.setText("我");
            } else {
                name.setText("用户");
            }
        } else {
            name.setVisibility(View.GONE);
        }
        name.setOnClickListener(this);
        avater.setOnClickListener(this);
        headImage = data.field_avator;
        if (!TextUtils.isEmpty(headImage)) {
            if (avater != null) {
                avater.setImageURI(Uri.parse(headImage));
            }
        }
        // The title is shown in parentheses and hidden when it is empty or the literal "[]".
        if (!TextUtils.isEmpty(data.field_user_title) && !TextUtils.equals("[]", data.field_user_title)) {
            mUserTitle.setText("(" + data.field_user_title + ")");
        } else {
            mUserTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.topic)) {
            mTopic.setText("#" + data.topic + "#");
        } else {
            mTopic.setVisibility(View.GONE);
        }
        // A null tag list hides the group line. Otherwise its text arrives later, from the
        // callback.
        if (data.field_qz_foldtags != null) {
            if (data.field_qz_foldtags.size() == 0) {
                group.setVisibility(View.GONE);
            } else {
                group.setVisibility(View.VISIBLE);
                // The callback runs after the vocabulary request completes. On failure the line
                // stays visible with no text.
                EzZoneHelper.getVocabularys(EzQzItemDetailActivity.this, foldVid, new Callback<List<EzDrupalTerm>>() {
                            @Override
                            public void success(List<EzDrupalTerm> ezDrupalTerms, Response response) {
                                StringBuffer sb = new StringBuffer();
                                // Terms are matched against tags by termID and appended in
                                // vocabulary order, each followed by two spaces. With tags [5, 9],
                                // the result holds the names of terms 5 and 9 in the order the
                                // vocabulary lists them. Tags with no matching term add nothing.
                                for (EzDrupalTerm t : ezDrupalTerms) {
                                    for (String tag : data.field_qz_foldtags) {
                                        if (TextUtils.equals(tag, t.termID)) {
                                            sb.append(t.termName + "  ");
                                        }
                                    }

                                }
                                group.setText(sb.toString());
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        }
                );
            }
        } else {
            group.setVisibility(View.GONE);
        }
        if (data.field_qz_tags != null) {
            if (data.field_qz_tags.size() == 0) {
                interest.setVisibility(View.GONE);
            } else {
                interest.setVisibility(View.VISIBLE);
                // Same matching as the group line, but against the vocabulary id passed in through
                // the intent.
                EzZoneHelper.getVocabularys(EzQzItemDetailActivity.this, vid, new Callback<List<EzDrupalTerm>>() {
                            @Override
                            public void success(List<EzDrupalTerm> ezDrupalTerms, Response response) {
                                StringBuffer sb = new StringBuffer();
                                for (EzDrupalTerm t : ezDrupalTerms) {
                                    for (String tag : data.field_qz_tags) {
                                        if (TextUtils.equals(tag, t.termID)) {
                                            sb.append(t.termName + "  ");
                                        }
                                    }

                                }
                                interest.setText(sb.toString());
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        }
                );
            }
        } else {
            interest.setVisibility(View.GONE);
        }

        // The attachment is Base64-decoded with the platform default charset. When the
        // attachment-type string resource is empty, the decoded text goes to the view unchanged.
        // Otherwise it is parsed as JSON and its "mime" key is set to that resource value. A parse
        // failure leaves the view visible but without data.
        if (!TextUtils.isEmpty(data.field_qz_data)) {
            String strAttachType = getResources().getString(R.string.artic_detail_attachment_type);
            String strAttachData = new String(Base64.decode(data.field_qz_data, Base64.DEFAULT));
            if (TextUtils.isEmpty(strAttachType)) {
                mAttachement.setContentData(strAttachData);
            } else {
                try {
                    JSONObject jsonAttach = new JSONObject(strAttachData);
                    jsonAttach.put("mime", strAttachType);
                    mAttachement.setContentData(jsonAttach.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mAttachement.setVisibility(View.GONE);
        }
        // The expand/collapse control is always hidden here, so the full text is always shown.
        shrink.setVisibility(View.GONE);
        // Text with no @-list, or empty or "[]" text, is shown with emoticons only and no mention
        // colouring.
        if (TextUtils.isEmpty(allcontent) || "[]".equals(allcontent) || data.field_qz_at == null || data.field_qz_at.size() == 0) {
            content.setText(EditTextUtils.getEmotion(EzQzItemDetailActivity.this, allcontent));
        } else {
            SpannableStringBuilder emotion = EditTextUtils.getEmotion(EzQzItemDetailActivity.this, allcontent);
            String str = emotion.toString();
            char[] chars = str.toCharArray();
            int spaceIndex = -1;
            int atIndex = -1;
            // Each '@' records its index, and a later '@' replaces an earlier unclosed one. The
            // first space after an '@' closes a coloured span covering [at, space), and both
            // markers then reset. For "hi @bob ok", '@' is at 3 and the space at 7, so "@bob" is
            // coloured. A mention at the very end with no following space stays uncoloured.
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                char[] ao = {c};
                String at1 = new String(ao);//获取@
                if (at1.equals("@")) {
                    atIndex = i;
                }
                String w1 = new String(ao);

                if (w1.equals(" ") && (atIndex != -1)) {
                    spaceIndex = i;//获取空格
                }
                if (atIndex != -1 && spaceIndex != -1) {
                    emotion.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.qz_item_name_color)), atIndex, spaceIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spaceIndex = -1;
                    atIndex = -1;
                }
            }
            content.setText(emotion);
        }
        // Clears old cells so a repeated setData call does not stack duplicate images.
        gridLayout.removeAllViews();
        // Thumbnails load from the medium list, while the viewer gets the full-size URL at the
        // same index. This requires field_qz_image to be at least as long as field_qz_image_medium
        // whenever nid is set.
        if (data.field_qz_image_medium != null) {
            String[] images = new String[data.field_qz_image_medium.size()];
            for (int i = 0; i < data.field_qz_image_medium.size(); i++) {
                final String imageUrl = data.field_qz_image_medium.get(i);
                if (nid != null) {
                    images[i] = data.field_qz_image.get(i);
                }
                View view = LayoutInflater.from(this).inflate(R.layout.item_drawee, gridLayout, false);
                view.setTag(i);
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) view.getLayoutParams();
                // Three columns share the width. With viewWidth 816 and margin 12, each cell is
                // (816 - 24) / 3 = 264 px square, with 6 px of margin on every side.
                params.width = (viewWidth - (margin * 2)) / 3;
                params.height = (viewWidth - (margin * 2)) / 3;
                params.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
                gridLayout.addView(view);
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view;
                // A string containing an http or https scheme loads remotely. Anything else is
                // treated as a local file path.
                if (imageUrl.contains("http://") || imageUrl.contains("https://")) {
                    simpleDraweeView.setImageURI(Uri.parse(imageUrl));
                } else {
                    simpleDraweeView.setImageURI(Uri.fromFile(new File(imageUrl)));
                }
                if (nid != null) {
                    // The index is copied into a final local so each cell's listener opens the
                    // viewer at its own image.
                    final int index = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = ImageScanActivity2.newIntent(EzQzItemDetailActivity.this, images, index);
                            EzQzItemDetailActivity.this.startActivity(intent);
                        }
                    });
                }

            }

        }
    }

    /**
     * Pages come from the activity's shared fragmentList, while the page count comes from the
     * title array, so both must have two entries in the same order.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private String[] title = {"评论", "点赞"};

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return title.length;
        }

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild its pages whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }
    }
}
