/*
 * Shows one post in full: the author's name, avatar, department and interest tags, its text, an
 * image grid, and its like and comment counts, with a two-tab pager of comment and like lists
 * below. onCreate picks the layout, which can come from the "ezGoNodeDetailLayout" key of the
 * passed properties map. It then uses the post model from the "data" extra, or fetches it by nid
 * over HTTP and passes the JSON through a main-thread Handler to parseJson2Model and setData. The
 * nid field steers several branches: with it, images are remote URIs and the originals are used
 * for viewing; without it, images are local file paths. Liking goes through zan, which changes the
 * shown count only after the server confirms it. Deleting and reporting are reached from a "more"
 * dialog.
 */
package com.ez08.module.zone.activity;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.cpoopc.scrollablelayoutlib.ScrollableLayout;
import com.ez08.activity.ImageScanActivity2;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.fragment.CommentFragment;
import com.ez08.module.zone.fragment.PraiseFragment;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.FriendGroupItemModel1;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.PariseEvent;
import com.ez08.module.zone.view.CommentPopupWindow;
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

import retrofit.RetrofitError;

/**
 * 帖子详情
 */
public class ArticleDetailActivity extends AppCompatActivity implements View.OnClickListener{

    private DiaLogProgressUtils utils;
    private String username;
    /**
     * Post model, taken from the intent or set by the handler after a fetch; goInfo reads its
     * avatar URL.
     */
    private FriendGroupItemModel1 data;
    TextView group, content,name,time,interest;
    String allcontent;
    SimpleDraweeView avater;
    ImageView imageZan;

    TextView shrink;
    GridLayout gridLayout;
    LinearLayout detail;
    TextView zanNum;
    TextView comment;

    RelativeLayout sendComment;

    /**
     * Set in onCreate: viewWidth is the screen width minus 68dp and margin is 4dp; setData uses
     * both to size the image cells.
     */
    int margin, viewWidth;

    ViewPager viewPager;
    TabLayout tabLayout;

    ViewPagerAdapter adapter;
    /**
     * Index 0 is the comment fragment and index 1 the like fragment; the adapter, its title array
     * and the page listener all rely on this order.
     */
    ArrayList<Fragment> fragmentList = new ArrayList<>();
    ScrollableLayout mScrollLayout;
    private LayoutInflater inflater;
    /**
     * The "more" dialog last shown; the report and delete branches dismiss it, so they assume it
     * has already been created.
     */
    private AlertDialog dialog;

    /**
     * Author's uid, set in setData. It is compared with the logged-in uid to choose between delete
     * and report, and is passed on by goInfo.
     */
    private String uid;
    /**
     * Properties map from the "propreties" extra. It supplies the layout name and the class names
     * of the head and report screens, and is forwarded to both fragments and to launched screens.
     */
    private  MapItem plist;



    /**
     * True while the post text is expanded past six lines.
     */
    boolean flag = false;
    /**
     * Whether the current user has liked the post. It starts from isFlagged, flips on each tap,
     * and is reset by zan when a request fails.
     */
    private boolean isPraise;
    private String nid;

    LinearLayout zanGroup;

    /**
     * Must run after setContentView. Whichever layout was chosen has to contain every id used
     * here, since several of these views get listeners straight away.
     */
    private void findViewById() {
        zanNum = (TextView) findViewById(R.id.zan);
        comment = (TextView) findViewById(R.id.comment_count);
        sendComment = (RelativeLayout) findViewById(R.id.send_comment1);
        detail = (LinearLayout) findViewById(R.id.detail);
        shrink = (TextView) findViewById(R.id.shrink);
        gridLayout = (GridLayout) findViewById(R.id.gridlayout);
        content = (TextView) findViewById(R.id.content);
        time = (TextView) findViewById(R.id.time);
        group = (TextView) findViewById(R.id.group);
        name = (TextView) findViewById(R.id.name);
        avater = (SimpleDraweeView) findViewById(R.id.images);
        interest = (TextView) findViewById(R.id.interest);
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        zanGroup = (LinearLayout) findViewById(R.id.zan_group);
        imageZan = (ImageView) findViewById(R.id.image_zan);

        ImageView more = (ImageView) findViewById(R.id.more);

        TextView tvtitle = (TextView) findViewById(R.id.toolbar_title);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.btn_go_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        tvtitle.setText("帖子详情");
        sendComment.setOnClickListener(this);
        zanGroup.setOnClickListener(this);
        more.setOnClickListener(this);

    }

    /**
     * GET with CSRF-token and cookie headers and 10 s read / 15 s connect timeouts. OkHttp runs
     * the callback off the main thread, so the body is read there and handed to handler. A network
     * failure leaves the screen unfilled.
     */
    private void getNidData(String nid) {

        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        client.setConnectTimeout(15000, TimeUnit.MILLISECONDS);


        Request urlRequest = new Request.Builder()
                .header("X-CSRF-TOKEN", EzAuthHelper.getToken())
                .header("Cookie", EzAuthHelper.getCookie())
                .url(EZGlobalProperties.USER_URL + "/userapi/asr_detail?nid=" + nid)
                .get()
                .build();

        client.newCall(urlRequest).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {

                // A non-2xx reply closes the body to free the connection, and nothing is shown.
                if (!response.isSuccessful()) {
                    response.body().close();
                    return;
                }
                // string() consumes the body once; only that text crosses to the main thread,
                // inside the Message's Bundle.
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("data", response.body().string());
                message.setData(bundle);
                handler.sendMessage(message);

            }
        });

    }

    /**
     * Created during activity construction, so it is bound to the main looper; parsing and setData
     * therefore run where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String data = msg.getData().getString("data");
            ArticleDetailActivity.this.data = parseJson2Model(data);
            setData(ArticleDetailActivity.this.data);
        }
    };

    /**
     * 跳转到用户详情
     * @param uid
     */
    private void goInfo(String uid) {
        // The target screen's class name comes from the "ezZoneCellHeadAction" key in plist.
        // Without plist or that key the tap does nothing.
        if (this.plist != null && this.plist.getMap().containsKey("ezZoneCellHeadAction")) {
            try {
                Class cls = null;

                    cls = Class.forName((String) this.plist.getMap().get("ezZoneCellHeadAction"));
                Intent intent = new Intent(this, cls);
                intent.putExtra("propreties", this.plist);
                intent.putExtra("name", username);
                intent.putExtra("headimage", data.userHeaderImageName);
                intent.putExtra("uid", uid);
                startActivity(intent);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Takes the first element of the parsed JSON array, so the reply must hold at least one
     * object, and copies each known key into a new model. "[]" for company or user name becomes an
     * empty string. A missing FlagCounter defaults to "0", and isFlagged must be a numeric string
     * or parseInt throws.
     */
    private FriendGroupItemModel1 parseJson2Model(String str_JsonData) {

        List<MapItem> items = EzParseJson2Map.paresJsonFromArray(str_JsonData);

        MapItem strMap = items.get(0);
        Map<String, Object> model = strMap.getMap();
        FriendGroupItemModel1 calItemModel = new FriendGroupItemModel1();
        if (model.containsKey("usercompany")) {
            calItemModel.usercompany = model.get("usercompany").toString().equals("[]") ? "" : model.get("usercompany").toString();
        }
        if (model.containsKey("useremail")) {
            calItemModel.useremail = model.get("useremail").toString();
        }
        if (model.containsKey("contentText")) {
            calItemModel.contentText = model.get("contentText").toString();
        }

        if (model.containsKey("userIdText")) {
            calItemModel.userIdText = model.get("userIdText").toString();
        }

        if (model.containsKey("userNameText")) {
            calItemModel.userNameText = model.get("userNameText").toString().equals("[]") ? "" : model.get("userNameText").toString();
        }

        if (model.containsKey("userHeaderImageName")) {
            calItemModel.userHeaderImageName = model.get("userHeaderImageName").toString();

        }
        if (model.containsKey("CommentCnt")) {

            calItemModel.CommentCnt = model.get("CommentCnt").toString();
        }
        if (model.containsKey("title")) {

            calItemModel.title = model.get("title").toString();
        }

        if (model.containsKey("time")) {
            calItemModel.time = model.get("time").toString();
        }
        if (model.containsKey("nid")) {
            calItemModel.nid = model.get("nid").toString();

        }
        if (model.containsKey("FlagCounter")) {
            calItemModel.FlagCounter = model.get("FlagCounter").toString();
        } else {
            calItemModel.FlagCounter = "0";
        }
        if (model.containsKey("isFlagged")) {
            calItemModel.isFlagged = Integer.parseInt(model.get("isFlagged").toString());
        }

        if (model.containsKey("userdepart")) {
            calItemModel.userdepart = string2List(model.get("userdepart").toString());
        }

        // When the reply carries a nid, imageArray is split from its string form; otherwise the
        // stored value is used directly as a list.
        if (calItemModel.nid != null) {
            if (model.containsKey("imageArray")) {
                calItemModel.imageArray = imageString2List(model.get("imageArray").toString());

            }
        } else {
            if (model.containsKey("imageArray")) {
                calItemModel.imageArray = (List<String>) model.get("imageArray");

            }
        }

        if (model.containsKey("imageArrayOriginal")) {

            calItemModel.imageArrayOriginal = imageString2List(model.get("imageArrayOriginal").toString());

        }
        if (model.containsKey("departmentMarkText")) {
            calItemModel.departmentMarkText = string2List(model.get("departmentMarkText").toString());

        }
        if (model.containsKey("interestMarkText")) {
            calItemModel.interestMarkText = string2List(model.get("interestMarkText").toString());

        }

        return calItemModel;

    }


    /**
     * Reads the displayed count back as an int, so the text must be a plain integer; only the view
     * changes, not data.CommentCnt.
     */
    public void addCommentCount() {
        int s = Integer.parseInt(comment.getText().toString().trim());
        s++;
        comment.setText(s + "");
    }

    public void deleteCommentCount() {
        int s = Integer.parseInt(comment.getText().toString().trim());
        s--;
        comment.setText(s + "");
    }


    public List<String> imageString2List(String s) {
        List<String> list = new ArrayList<>();

        if (!s.startsWith("[]")) {
            String inner = s.substring(1, s.length() - 1);
            String[] strings = inner.split(",");
            for (int i = 0; i < strings.length; i++) {
                String item = strings[i];
                String unquoted = item.substring(1, item.length() - 1);
                list.add(unquoted.replace("\\", ""));
            }
        }


        return list;
    }


    /**
     * One handler for the header, toolbar, comment bar, like group, text toggle and the dialog's
     * report and delete buttons, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.name) {
            goInfo(uid);
        } else if (viewId == R.id.images) {
            goInfo(uid);
        } else if (viewId == R.id.report) {

            // The report screen class is named by "ezZoneCellReportAction". It receives plist, uid
            // and nid, and the "more" dialog closes once it starts.
            if (this.plist != null && this.plist.getMap().containsKey("ezZoneCellReportAction")) {
                try {
                    Class cls = null;

                        cls = Class.forName((String) this.plist.getMap().get("ezZoneCellReportAction"));

                    Intent intent = new Intent(this, cls);
                    intent.putExtra("propreties", this.plist);
                    intent.putExtra("uid", uid);
                    intent.putExtra("nid", nid);

                    startActivity(intent);
                    dialog.dismiss();

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        } else if (viewId == R.id.delete) {
            // The busy dialog stays up until the delete request answers. On success,
            // DeleteNodeEvent is posted so subscribers can react, and this screen finishes. The
            // "more" dialog closes at once, without waiting.
            utils.showBusyDialog(this);
            if (nid != null) {
                EZDrupalEntity entity = new EZDrupalEntity("node", nid);
                entity.deleteNode(new retrofit.Callback() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        SystemUtils.show_msg(ArticleDetailActivity.this, "删除失败" + retrofitError.toString());
                        Log.e("ee", retrofitError.toString());
                        utils.dismissBusyDialog();
                    }

                    @Override
                    public void success(Object o, retrofit.client.Response response) {
                        SystemUtils.show_msg(ArticleDetailActivity.this, "删除成功!");
                        EventBus.getDefault().post(new DeleteNodeEvent());
                        utils.dismissBusyDialog();
                        ArticleDetailActivity.this.finish();

                    }
                });
            } else {
                SystemUtils.show_msg(this, "删除失败!");
                utils.dismissBusyDialog();
            }
            dialog.dismiss();
        } else if (viewId == R.id.shrink) {

            // Toggles between effectively unlimited (100) and six visible lines, updating the
            // label to match.
            if (!flag) {
                content.setMaxLines(100);
                shrink.setText("收起");
                flag = !flag;
            } else {
                content.setMaxLines(6);
                shrink.setText("全文");
                flag = !flag;
            }

        } else if (viewId == R.id.send_comment1) {
            // Constructing the popup is all that is needed here; the local reference is not used
            // again. The soft keyboard is then raised.
            CommentPopupWindow commentPopupWindow = new CommentPopupWindow(this, this.detail, nid, "0",null);
            EditTextUtils.popupInputMethodWindow(this);
        } else if (viewId == R.id.zan_group) {
            // isPraise is flipped before the request returns. The count and icon change only in
            // zan's success callback.
            if (nid != null) {

                // Example: isPraise false, tap → isPraise true and zan("flag") is sent; a later
                // tap sends "unflag".
                if (isPraise) {
                    isPraise = false;
                    zan("unflag");
                } else {
                    isPraise = true;
                    zan("flag");

                }
            } else {
                // Without a nid, no request is made and the tap only shows one like and the
                // pressed icon.
                zanNum.setText("1");
                imageZan.setImageResource(R.drawable.zan_pre);
            }
        } else if (viewId == R.id.more) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = inflater.inflate(R.layout.layout_more, null);

            Button report = (Button) view.findViewById(R.id.report);
            Button delete = (Button) view.findViewById(R.id.delete);

            // The author sees only delete; everyone else sees only report. TextUtils.equals treats
            // two nulls as equal.
            if (!TextUtils.equals(uid, EzAuthHelper.getUid())) {
                delete.setVisibility(View.GONE);
            } else {
                delete.setVisibility(View.VISIBLE);
                report.setVisibility(View.GONE);
            }
            report.setOnClickListener(this);
            delete.setOnClickListener(this);
            dialog = builder.setView(view).show();
        } else if (viewId == R.id.btn_go_back) {
            finish();
        }

    }

    /**
     * Order matters: the layout first, then the model and nid, then findViewById. The fragments
     * get built with that nid, and only then are the pager and data set up.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plist = (MapItem) getIntent().getSerializableExtra("propreties");
        if (plist!=null&&plist.getMap().containsKey("ezGoNodeDetailLayout")) {
            // getIdentifier looks up the layout by the name stored in plist, in this app's
            // package.
            setContentView(getResources().getIdentifier(plist.getMap().get("ezGoNodeDetailLayout").toString(), "layout", getPackageName()));
        } else {
            setContentView(R.layout.activity_article_detail1);
        }


        // nid comes from the passed model first and falls back to the "nid" extra.
        data = (FriendGroupItemModel1) getIntent().getParcelableExtra("data");
        if (data != null) {
            nid = data.nid;
        }

        if (nid == null) nid = getIntent().getStringExtra("nid");
        findViewById();

        CommentFragment commentFragment = CommentFragment.getInstance(nid, plist);
        fragmentList.add(commentFragment);
        PraiseFragment praiseFragment = PraiseFragment.getInstance(nid, plist, "likeList?nid=" + nid);
        fragmentList.add(praiseFragment);

        inflater = LayoutInflater.from(this);


        utils = DiaLogProgressUtils.getDialogProgressUtils();

        mScrollLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        // Both fragments must implement ScrollableContainer for this cast. The comment page starts
        // as the scroll target so header collapsing follows its list.
        mScrollLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragmentList.get(0));

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The like tab (position 1) hides the comment bar, and the scroll target follows
                // the selected page.
                if (position == 1) {
                    sendComment.setVisibility(View.GONE);
                } else {
                    sendComment.setVisibility(View.VISIBLE);
                }
                mScrollLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragmentList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        viewWidth = DeviceUtils.getScreenWidth(ArticleDetailActivity.this) - SystemUtils.convertDpToPixel(ArticleDetailActivity.this, 68);
        margin = SystemUtils.convertDpToPixel(ArticleDetailActivity.this, 4);

        // A passed model is shown at once; otherwise the post is fetched and setData runs when the
        // reply arrives.
        if (data != null) {
            setData(data);
        } else {
            getNidData(nid);
        }

    }

    /**
     * Fills every header view from the model. Any isFlagged value other than 0 or 1 leaves
     * isPraise and the icon as they were.
     */
    public void setData(final FriendGroupItemModel1 data) {
        uid = data.userIdText;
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


        String time = data.time;
        Log.e("time", String.valueOf(time));
        if (!TextUtils.isEmpty(time)) {
            ArticleDetailActivity.this.time.setText(EditTextUtils.formatDate(time));
        }
        comment.setText(data.CommentCnt);
        if (data.FlagCounter != null) {
            zanNum.setText(data.FlagCounter);
        } else {
            zanNum.setText("0");
        }
        username = data.userNameText;
        name.setText(username);
        name.setOnClickListener(this);
        avater.setOnClickListener(this);
        if (!TextUtils.isEmpty(data.userHeaderImageName)) {
            if (avater != null)
                avater.setImageURI(Uri.parse(data.userHeaderImageName));
        }
        String myGroup = "";
        String mylike = "";
        if (data.userdepart != null) {

            if (data.userdepart.size() == 0) {

                group.setVisibility(View.GONE);
            } else {
                group.setVisibility(View.VISIBLE);
                // Departments are joined with " | ", e.g. ["A","B"] gives "A | B"; interests below
                // use "," instead.
                for (int i = 0; i < data.userdepart.size(); i++) {
                    if (i == data.userdepart.size() - 1) {
                        myGroup += data.userdepart.get(i);
                    } else {
                        myGroup += data.userdepart.get(i) + " | ";
                    }
                }
            }
            group.setText(myGroup);
        } else {
            group.setVisibility(View.GONE);
        }

        if (data.interestMarkText != null) {
            if (data.interestMarkText.size() == 0) {
                interest.setVisibility(View.GONE);
            } else {
                interest.setVisibility(View.VISIBLE);
                for (int i = 0; i < data.interestMarkText.size(); i++) {
                    if (i == data.interestMarkText.size() - 1) {
                        mylike += data.interestMarkText.get(i);
                    } else {
                        mylike += data.interestMarkText.get(i) + ",";
                    }
                }
            }

            interest.setText(mylike);
        } else {
            interest.setVisibility(View.GONE);

        }

        // Lines are measured against the full text before capping. More than six shows the toggle
        // and starts collapsed at six lines.
        int lineNum = DeviceUtils.measureLineNum(ArticleDetailActivity.this, content, allcontent);
        if (lineNum > 6) {
            shrink.setVisibility(View.VISIBLE);
            content.setMaxLines(6);
            shrink.setText("全文");
            shrink.setOnClickListener(this);
        } else {
            shrink.setVisibility(View.GONE);
        }
        content.setText(EditTextUtils.getEmotion(this, allcontent));

        // Clears earlier cells so a second setData call does not duplicate images.
        gridLayout.removeAllViews();
        final String[] images = new String[data.imageArray.size()];
        for (int index = 0; index < data.imageArray.size(); index++) {
            String imageItem = data.imageArray.get(index);

            if (nid != null) {

                // With a nid, the viewer gets the original image at the same index, so
                // imageArrayOriginal must be at least as long as imageArray.
                images[index] = data.imageArrayOriginal.get(index);
            } else {
                images[index] = imageItem;
            }


            View cell = LayoutInflater.from(ArticleDetailActivity.this).inflate(R.layout.item_drawee, gridLayout, false);
            cell.setTag(index);
            GridLayout.LayoutParams lp = (GridLayout.LayoutParams) cell.getLayoutParams();
            // Three cells per row share the width left after two margins. Example: viewWidth 876px
            // and margin 12px give (876 − 24) / 3 = 284px per side.
            lp.width = (viewWidth - margin * 2) / 3;
            lp.height = (viewWidth - margin * 2) / 3;
            lp.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);

            gridLayout.addView(cell);

            // With a nid, the item is loaded as a remote URI; without one, it is treated as a
            // local file path.
            if (nid != null) {
                ((SimpleDraweeView) cell).setImageURI(Uri.parse(imageItem));
            } else {

                ((SimpleDraweeView) cell).setImageURI(Uri.fromFile(new File(imageItem)));
            }

            // Copied into a final variable for the listener; the viewer opens the full images
            // array at this cell's position.
            final int finalIndex = index;
            cell.setOnClickListener(new View.OnClickListener() { // View的点击事件监听,点击进行图片浏览
                @Override
                public void onClick(View view) {
                    Intent intent = ImageScanActivity2.newIntent(ArticleDetailActivity.this, images, finalIndex);
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * Same parsing as imageString2List but keeps backslashes. Example: ["Sales","IT"] gives Sales
     * and IT; a "[]" prefix gives an empty list.
     */
    public List<String> string2List(String s) {
        List<String> list = new ArrayList<>();
        if (!s.startsWith("[]")) {
            String inner = s.substring(1, s.length() - 1);
            String[] strings = inner.split(",");
            for (int i = 0; i < strings.length; i++) {
                String item = strings[i];
                list.add(item.substring(1, item.length() - 1));
            }
        }


        return list;
    }


    /**
     * Serves pages from fragmentList; the titles follow the same order, comments first and likes
     * second.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {


        private String[] title = {"评论", "点赞"};

        public ViewPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the pager rebuild its pages whenever the data set changes.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

    }


    /**
     * Sends "flag" or "unflag" for nid. Failure undoes the tap's toggle: after "flag" isPraise
     * returns to false, and after "unflag" to true. On success, PariseEvent and NodeEvent are
     * posted, and the shown count moves by one, e.g. 5 becomes 6 on "flag", with the icon updated.
     */
    public void zan(final String action) {
        EzZoneHelper.parise("dianzan", nid, action, new retrofit.Callback<String>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                Log.e("failureerror", retrofitError.toString());
                isPraise = action.equals("unflag");

            }

            @Override
            public void success(String s, retrofit.client.Response response) {

                EventBus.getDefault().post(new PariseEvent());
                int count = Integer.parseInt(zanNum.getText().toString().trim());
                EventBus.getDefault().post(new NodeEvent());
                if (action.equals("flag")) {
                    zanNum.setText(++count + "");
                    imageZan.setImageResource(R.drawable.zan_pre);
                    SystemUtils.show_msg(ArticleDetailActivity.this, "点赞成功");
                } else if (action.equals("unflag")) {
                    zanNum.setText(--count + "");
                    SystemUtils.show_msg(ArticleDetailActivity.this, "取消点赞");
                    imageZan.setImageResource(R.drawable.zhan_nor);
                }
            }
        });

    }


}
