/*
 * Shows one user's profile page. onCreate reads the "ezAction" MapItem extra, picks a layout,
 * registers with EventBus and wires the views in the private findViewById. It then fetches the
 * user-space JSON through EzZoneHelper.showUserSpace and fills the header in setContent. The post
 * list is handed to EzQzTableView with a url built from uid. Node add and delete events reload
 * rows from the local IMDao history under databaseUrl, and profile events fetch the header again.
 * A single onClick routes every registered tap, and EventBus registration in onCreate is paired
 * with unregistration in onDestroy.
 */
package com.ez08.module.newzone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.newzone.view.EzHozirontalView;
import com.ez08.module.newzone.view.EzQzTableView;
import com.ez08.module.qz17.activity.EzListActivity;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.view.TagCloudView;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.PersonProfileEvent;
import com.ez08.module.zone.view.EzFollowView;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements View.OnClickListener so that one handler serves every click source registered in
 * findViewById and setContent.
 */
public class EzQzMyMainActivity extends AppCompatActivity implements View.OnClickListener{
    private EzQzTableView ezTableView;
    private AppBarLayout appBarLayout;
    private SimpleDraweeView headImage;
    private TextView left;
    private TextView right;
    private ImageView sendNode;
    /**
     * url is the relative list query for the profile owner. uid is that owner's id, taken from the
     * intent. username is filled only from the "name" field of the server JSON and is passed on to
     * the list screens.
     */
    private String url;
    private String uid;
    private String username;
    private TextView name;
    RelativeLayout guanzhulayout;
    RelativeLayout siliaolayout;
    RelativeLayout fatielayout;

    /**
     * names and imageurl come straight from the intent extras and are reused for chat creation and
     * for EzDataActivity.
     */
    private String names;
    private String imageurl;
    SimpleDraweeView backimage;
    /**
     * The "propreties" map from the intent action, and it may be null. Its keys ezGoMyMainLayout,
     * ezMainLeftAction and ezMainRightAction override the layout and the activities opened by the
     * left and right labels.
     */
    private MapItem plist;
    TextView shrink;
    TextView content;
    EzHozirontalView horzirontalview;
    TagCloudView cloudView;
    /**
     * 网格头
     */
    LinearLayout introLayout;
    LinearLayout tagLayout;
    /**
     * False while the intro text is collapsed to three lines and true while it is expanded.
     * onClick toggles it, and setContent resets it to false.
     */
    boolean flag = false;

    /**
     * Created in findViewById. The onEvent handlers use it to read the cached rows.
     */
    private IMDao dao;
    /**
     * 关注按钮
     */
    private EzFollowView mFollow;
    private String databaseUrl;

    /**
     * A private no-argument overload, so the findViewById(int) calls inside resolve to Activity's
     * lookup. It must run after setContentView and after uid is assigned, because it reads uid to
     * decide visibility and to build url.
     */
    private void findViewById() {
        mFollow = (EzFollowView) findViewById(R.id.follow);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        ezTableView = (EzQzTableView) findViewById(R.id.recyclerview);
        left = (TextView) findViewById(R.id.left);
        right = (TextView) findViewById(R.id.right);
        name = (TextView) findViewById(R.id.name);
        headImage = (SimpleDraweeView) findViewById(R.id.image);
        sendNode = (ImageView) findViewById(R.id.send_node);
        backimage = (SimpleDraweeView) findViewById(R.id.backimage);
        final TextView tvSpeak = (TextView) findViewById(R.id.go_to_speak);
        tvSpeak.setOnClickListener(this);
        findViewById(R.id.more);
        // The follow button becomes INVISIBLE, which keeps its space, while the chat entry becomes
        // GONE. This happens when there is no uid or the page is the logged-in user's own.
        // Otherwise the follow view is bound to this uid.
        if (TextUtils.isEmpty(uid) || EzAuthHelper.getUid().equals(uid)) {
            mFollow.setVisibility(View.INVISIBLE);
            tvSpeak.setVisibility(View.GONE);
        } else {
            mFollow.setUid(uid);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The toolbar back arrow simply closes this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dao = IMDao.newInstance(this);
        // For example, uid "42" gives "qz-items?rtype=0&rid=42". With logged-in uid "7",
        // databaseUrl below becomes "qz-items?rtype=0&rid=427".
        url = "qz-items?rtype=0&rid="+uid;

        // databaseUrl is the logged-in uid appended to url, the key EzQzTableView caches the rows
        // under. It is the key for the local history read in onEvent and the key handed to
        // NewPublishActivity, so both must keep using this same value.
        databaseUrl = url+EzAuthHelper.getUid();
        // The table view receives plist before setContentData(url) is called with this user's list
        // query.
        ezTableView.setPlist(plist);
        ezTableView.setContentData(url);


        sendNode.setOnClickListener(this);

        // The header is inflated with no parent and added to the table. The intro, tag and
        // horizontal views are looked up inside this header, while the three bottom layouts come
        // from the activity layout.
        View v = LayoutInflater.from(this).inflate(R.layout.view_wall_header, null);
        ezTableView.addHeader(v);

        cloudView = (TagCloudView) v.findViewById(R.id.fold_tag);
        shrink = (TextView) v.findViewById(R.id.shrink);
        content = (TextView) v.findViewById(R.id.content);
        introLayout = (LinearLayout) v.findViewById(R.id.introlayout);
        tagLayout = (LinearLayout) v.findViewById(R.id.introlayout);
        horzirontalview = (EzHozirontalView) v.findViewById(R.id.horzirontalview);
        guanzhulayout = (RelativeLayout) findViewById(R.id.guanzhulayout);
        siliaolayout = (RelativeLayout) findViewById(R.id.siliaolayout);
        fatielayout = (RelativeLayout) findViewById(R.id.fatielayout);
        // Only fatielayout gets its listener here. The left and right labels are wired in
        // setContent, and shrink is wired only when the intro is longer than three lines.
        fatielayout.setOnClickListener(this);
    }

    /**
     * onCreate reads this extra back with getSerializableExtra and expects its map to carry
     * "propreties", "name", "uid" and "headimage" entries.
     */
    public static Intent newIntent(Context c, MapItem plist) {
        Intent intent = new Intent(c, EzQzMyMainActivity.class);
        intent.putExtra("ezAction", plist);
        return intent;
    }

    /**
     * Copies only the top-level keys. Nested objects and arrays stay as JSONObject or JSONArray
     * values, and JSONObject.NULL entries are kept as they are.
     */
    private static Map<String, Object> toHashMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = String.valueOf(keysItr.next());
            map.put(key, object.get(key));
        }
        return map;
    }

    /**
     * Has the signature Android requires for a layout onClick handler. It opens EzDataActivity
     * with the intent-supplied name and the uid.
     */
    public void more(View view) {
        startActivity(EzDataActivity.newIntent(this, names, uid));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_go_back) {
            finish();
        } else if (id == R.id.left) {
            // If plist names a class under ezMainLeftAction, that class is loaded by name and
            // launched with the same extras as the default. If the class cannot be found, the
            // stack trace is printed and nothing opens. Without the key, EzListActivity opens with
            // qz17leftUrl.
            if (plist != null && plist.getMap().containsKey("ezMainLeftAction")) {
                try {
                    Class c = Class.forName((String)(plist.getMap().get("ezMainLeftAction")));
                    Intent intent = new Intent(this, c);
                    intent.putExtra("uri", getResources().getString(R.string.qz17leftUrl));
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name", username);

                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(this, EzListActivity.class);
                intent.putExtra("uri", getResources().getString(R.string.qz17leftUrl));
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);

                startActivity(intent);
            }
        } else if (id == R.id.right) {
            // Mirrors the left branch, using ezMainRightAction and qz17rightUrl.
            if (plist != null && plist.getMap().containsKey("ezMainRightAction")) {
                try {
                    Class c = Class.forName((String)(plist.getMap().get("ezMainRightAction")));
                    Intent intent = new Intent(this, c);
                    intent.putExtra("uri", getResources().getString(R.string.qz17rightUrl));
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name", username);

                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(this, EzListActivity.class);
                intent.putExtra("uri", getResources().getString(R.string.qz17rightUrl));
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);

                startActivity(intent);
            }
        } else if (id == R.id.send_node) {
            startActivity(NewPublishActivity.newIntent(this, "entity_node", databaseUrl, "0", uid, ""));
        }else if (id == R.id.go_to_speak) {
            createPrivateChat(uid, imageurl, names);
        } else if (id == R.id.shrink) {
            // When collapsed, the limit rises to 100 lines and the label becomes "收起". When
            // expanded, it returns to 3 lines with "全文".
            if (flag == false) {
                content.setMaxLines(100);
                shrink.setText("收起");
                flag = !flag;
            } else {
                content.setMaxLines(3);
                shrink.setText("全文");
                flag = !flag;
            }
        } else if (id == R.id.fatielayout) {
            // Same launch as send_node, so both entry points must pass identical arguments,
            // including databaseUrl.
            startActivity(NewPublishActivity.newIntent(this, "entity_node", databaseUrl, "0", uid, ""));
        }
    }

    /**
     * With no network it only shows a toast. Otherwise EzChatInfo creates a chat between the
     * logged-in uid and accountId, and the callback opens TalkActivity1 with the info as a
     * Parcelable extra. The shown callback has no failure path.
     */
    private void createPrivateChat(final String accountId, final String imageUrl, final String name) {
        if (!NetworkUtils.isNetworkAvaliable(this)) {
            ToastUtil.show("无可用网络");
            return;
        }
        EzChatInfo.createPrivateChat(EzAuthHelper.getUid(), accountId, imageUrl, name, new EzChatInfo.PrivateChatCallback() {
            @Override
            public void onPrivateChatCreated(EzChatInfo info) {
                Intent intent = new Intent(EzQzMyMainActivity.this, TalkActivity1.class);
                intent.putExtra("ezChatInfo", (Parcelable) info);
                startActivity(intent);
            }
        }, this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // The intent must carry this extra with a map. The "propreties" entry may be absent, which
        // is why every later use checks plist for null.
        MapItem action = (MapItem) i.getSerializableExtra("ezAction");

        plist = (MapItem) (action.getMap().get("propreties"));

        if (plist != null && plist.getMap().containsKey("ezGoMyMainLayout")) {
            // getIdentifier turns the layout name stored in plist into a resource id in this
            // package.
            int resid = getResources().getIdentifier(plist.getMap().get("ezGoMyMainLayout").toString(), "layout", getPackageName());
            setContentView(resid);
        } else {
            setContentView(R.layout.activity_ezqzmymain);
        }

        // Registered here and unregistered in onDestroy, so node and profile events reach this
        // screen only while it exists.
        EventBus.getDefault().register(this);

        //获取传递过来的参数
        names = (String) action.getMap().get("name");
        uid = (String) action.getMap().get("uid");
        imageurl = (String) action.getMap().get("headimage");


        // Runs after uid, names and imageurl are read, because findViewById builds url and sets
        // visibility from uid.
        findViewById();

        // On the user's own page, the chat and follow layouts are removed.
        if (uid.equals(EzAuthHelper.getUid())){
            siliaolayout.setVisibility(View.GONE);
            guanzhulayout.setVisibility(View.GONE);
        }
        // Failures are ignored, so the header keeps the layout's default texts and images when the
        // request fails.
        EzZoneHelper.showUserSpace(uid, new retrofit.Callback<String>() {

            @Override
            public void failure(RetrofitError error) {
            }

            @Override
            public void success(String json, Response response) {
                setContent(json);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 事件回调
     */
    public void onEvent(DeleteNodeEvent evt) {
        // greenrobot EventBus dispatches by the method name onEvent and the parameter type. Both
        // node handlers reload from the local history under databaseUrl rather than the network.
        List<EzZoneItem> newitems = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        ezTableView.updateItems(newitems);
    }

    public void onEvent(NodeEvent evt) {
        List<EzZoneItem> newitems = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        ezTableView.updateItems(newitems);
    }

    /**
     * A profile change fetches the whole user space again, and setContent repaints every field.
     */
    public void onEvent(PersonProfileEvent evt) {
        //重新拉取 更新粉丝数
        EzZoneHelper.showUserSpace(uid, new retrofit.Callback<String>() {

            @Override
            public void failure(RetrofitError error) {
            }

            @Override
            public void success(String json, Response response) {
                setContent(json);
            }
        });
    }

    /**
     * Parses the JSON into a MapItem. In each field below, the literal "[]" is treated as an empty
     * string; for example, followcnt "[]" shows "关注 : ". A missing key leaves that view's previous
     * content unchanged.
     */
    public void setContent(String json) {
        MapItem map1 = EzParseJson2Map.parseJsonFromObject(json);
        Map<String, Object> map = map1.getMap();

        if (map.containsKey("field_nickname")) {
            String nick = map.get("field_nickname").toString();
            if (nick.equals("[]")) {
                nick = "";
            } else {
                nick = map.get("field_nickname").toString();
            }
            name.setText(nick);
        }
        if (map.containsKey("field_followcnt")) {
            String followcnt = map.get("field_followcnt").toString();
            if (followcnt.equals("[]")) {
                followcnt = "";
            } else {
                followcnt = map.get("field_followcnt").toString();
            }
            left.setText("关注 : " + followcnt);
        }
        if (map.containsKey("field_followedcnt")) {
            String followedcnt = map.get("field_followedcnt").toString();
            if (followedcnt.equals("[]")) {
                followedcnt = "";
            } else {
                followedcnt = map.get("field_followedcnt").toString();
            }
            right.setText("粉丝 : " + followedcnt);
        }
        if (map.containsKey("field_user_avatar")) {
            String url = map.get("field_user_avatar").toString();
            if (url.equals("[]")) {
                url = "";
            } else {
                url = map.get("field_user_avatar").toString();
            }
            // An empty string parses to an empty Uri, so the avatar is cleared rather than left
            // stale.
            headImage.setImageURI(Uri.parse(url));
        }
        if (map.containsKey("field_pps_background_pic")) {
            String url = map.get("field_pps_background_pic").toString();
            if (url.equals("[]")) {
                url = "";
            } else {
                url = map.get("field_pps_background_pic").toString();
            }
            backimage.setImageURI(Uri.parse(url));
        }

        if (map.containsKey("name")) {
            username = map.get("name").toString();
        }
        // The profile_ezaction value is passed on raw, without conversion.
        if (map.containsKey("profile_ezaction")) {
            horzirontalview.setContentData(map.get("profile_ezaction"));
        }
        // Defaults to "无" when the key is absent and to "" when present but null. Otherwise it is
        // the value's text.
        String personal = "无";
        if (map.containsKey("field_pps_personal_profile")) {
            if (map.get("field_pps_personal_profile") == null) {
                personal = "";
            } else {
                personal = map.get("field_pps_personal_profile").toString();
            }
        }
        // A null interest becomes "无", which contains no "[" and so skips tag loading.
        if (map.containsKey("field_pps_interest")) {
            String s;
            if (map.get("field_pps_interest") == null) {
                s = "无";
            } else {
                s = map.get("field_pps_interest").toString();
            }
            // 兴趣字段为 JSON 数组时才解析标签
            if (s.contains("[")) {
                try {
                    // The value is parsed as an array of term ids; for example, "[3,5]" gives
                    // terms with termID "3" and "5". Malformed text throws, is printed, and leaves
                    // the tags unchanged.
                    JSONArray obj = new JSONArray(s);
                    final List<EzDrupalTerm> terms = new ArrayList<>();
                    for (int i = 0; i < obj.length(); i++) {
                        EzDrupalTerm term = new EzDrupalTerm();
                        term.termID = obj.get(i).toString();
                        terms.add(term);
                    }
                    // Fetches vocabulary "11" and, on success, keeps only the terms whose ids the
                    // user selected.
                    EzZoneHelper.getVocabularys(this, "11", new retrofit.Callback<List<EzDrupalTerm>>() {
                        @Override
                        public void success(List<EzDrupalTerm> d, Response response) {
                            // 只保留用户选中的词条
                            List<EzDrupalTerm> tags = new ArrayList<EzDrupalTerm>(terms.size());
                            // The nested loop orders tags by the vocabulary's order, not the
                            // user's. A duplicated id in the user's list adds the same term twice.
                            for (EzDrupalTerm data : d) {
                                for (EzDrupalTerm t : terms) {
                                    if(TextUtils.equals(t.termID, data.termID)) {
                                        tags.add(data);
                                    }
                                }
                            }
                            cloudView.setTags(tags);
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Measures how many lines the intro would take in the content view. In both branches the
        // view is capped at three lines, but only the longer case shows the "全文" toggle and resets
        // flag to collapsed.
        int lines = DeviceUtils.measureLineNum(this, content, personal);
        if (lines > 3) {
            shrink.setVisibility(View.VISIBLE);
            content.setMaxLines(3);
            content.setText(personal);
            shrink.setText("全文");
            flag = false;
            shrink.setOnClickListener(this);
        } else {
            shrink.setVisibility(View.GONE);
            content.setMaxLines(3);
            content.setText(personal);
        }


        // The labels become clickable only after the first successful profile load, so taps before
        // that do nothing.
        left.setOnClickListener(this);
        right.setOnClickListener(this);
    }

    /**
     * An alternative filler for a JSON array whose first object uses the keys nickname, followcnt,
     * followedcnt, picture and name. An empty array or invalid JSON throws JSONException, which is
     * printed and leaves the views unchanged.
     */
    public void setContentData(String json) {
        try {

            Map<String, Object> map = toHashMap(new JSONArray(json).getJSONObject(0));

            if (map.containsKey("nickname")) {
                String nick = map.get("nickname").toString();
                if (nick.equals("[]")) {
                    nick = "";
                } else {
                    nick = map.get("nickname").toString();
                }
                name.setText(nick);
            }
            if (map.containsKey("followcnt")) {
                String followcnt = map.get("followcnt").toString();
                if (followcnt.equals("[]")) {
                    followcnt = "";
                } else {
                    followcnt = map.get("followcnt").toString();
                }
                left.setText("关注 : " + followcnt);
            }
            if (map.containsKey("followedcnt")) {
                String followedcnt = map.get("followedcnt").toString();
                if (followedcnt.equals("[]")) {
                    followedcnt = "";
                } else {
                    followedcnt = map.get("followedcnt").toString();
                }
                right.setText("粉丝 : " + followedcnt);
            }
            if (map.containsKey("picture")) {
                String url = map.get("picture").toString();
                if (url.equals("[]")) {
                    url = "";
                } else {
                    url = map.get("picture").toString();
                }
                // The "[]" avatar is cleared to an empty Uri, as in setContent.
                headImage.setImageURI(Uri.parse(url));
            }
            if (map.containsKey("name")) {
                username = map.get("name").toString();
            }
            left.setOnClickListener(this);
            right.setOnClickListener(this);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
