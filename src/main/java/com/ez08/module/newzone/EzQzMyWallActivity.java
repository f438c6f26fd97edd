/*
 * Shows a user's profile page with a header and that user's list of posted items. onCreate reads
 * the "ezAction" MapItem from the intent, picks a layout, registers with EventBus, starts an async
 * profile request and then binds views in findViewById. The profile JSON is parsed in
 * setContentData to fill the name, the follow and fan counts and the avatar, and only then are the
 * left and right buttons made clickable. The item list loads from the "qz-items?uid=" URL and is
 * re-read from the IMDao cache under databaseUrl whenever a node event arrives. uid must be set
 * before findViewById runs, because both view visibility and both URLs depend on it.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.newzone.view.EzQzTableView;
import com.ez08.module.qz17.activity.EzListActivity;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.view.EzFollowView;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

//个人主页
public class EzQzMyWallActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView left;
    private TextView right;
    private TextView name;
    private SimpleDraweeView headImage;
    private String url;
    /**
     * Example: profile uid "42" viewed by logged-in uid "7" gives url "qz-items?uid=42" and
     * databaseUrl "qz-items?uid=427".
     */
    private String databaseUrl;
    private String names;
    private String imageurl;
    private AppBarLayout appBarLayout;
    private IMDao dao ;
    private EzQzTableView ezTableView;
    /**
     * Taken from the intent's "propreties" entry and may be null, in which case the default layout
     * and EzListActivity are used.
     */
    private MapItem plist;
    private ImageView sendNode;
    private String uid;
    /**
     * Filled from the "name" field of the profile response, so it stays null until that response
     * is parsed.
     */
    private String username;
    private EzFollowView mFollow;
    /***************************************************************************************************************
     * 初始化控件，按照控件的id获取对应的控件
     ***************************************************************************************************************/
    private void findViewById() {
        mFollow = (EzFollowView) findViewById(R.id.follow);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        ezTableView = (EzQzTableView) findViewById(R.id.recyclerview);
        left = (TextView) findViewById(R.id.left);
        right = (TextView) findViewById(R.id.right);
        name = (TextView) findViewById(R.id.name);
        headImage = (SimpleDraweeView) findViewById(R.id.image);
        sendNode = (ImageView) findViewById(R.id.send_node);
        TextView send = (TextView) findViewById(R.id.go_to_speak);
        send.setOnClickListener(this);
        View more = findViewById(R.id.more);
        // An empty uid or the viewer's own uid hides follow, chat and more. INVISIBLE keeps the
        // follow view's space while GONE removes the other two. equals is called on
        // EzAuthHelper.getUid(), so that value must not be null here.
        if (TextUtils.isEmpty(uid) || EzAuthHelper.getUid().equals(uid)) {
            mFollow.setVisibility(View.INVISIBLE);
            send.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else {
            mFollow.setUid(uid);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dao = IMDao.newInstance(this);
        // With a null uid, string concatenation yields "qz-items?uid=null".
        url = "qz-items?uid=" + uid;
        // The key is the URL plus the logged-in uid, as EzQzTableView caches the rows. The event
        // reloads and NewPublishActivity get this same string, so changing the format changes
        // which stored items they find.
        databaseUrl = url + EzAuthHelper.getUid();
        ezTableView.setPlist(plist);
        ezTableView.setContentData(url);
        sendNode.setOnClickListener(this);
    }

    /**
     * The MapItem is read back in onCreate as a Serializable and must carry "propreties", "name",
     * "uid" and "headimage" entries.
     */
    public static Intent newIntent(Context context, MapItem ezAction) {
        Intent intent = new Intent(context, EzQzMyWallActivity.class);
        intent.putExtra("ezAction", ezAction);
        return intent;
    }

    /**
     * Copies only top-level keys. Nested values stay JSONArray or JSONObject, so an empty array
     * prints as "[]", which setContentData treats as blank.
     */
    private static Map<String, Object> toHashMap(JSONObject object) throws JSONException {
        Map<String, Object> data = new HashMap<>();
        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = String.valueOf(keys.next());
            Object value = object.get(key);
            data.put(key, value);
        }
        return data;
    }

    public void more(View view) {
        // Passes the name and uid that came in the intent, not the values from the profile
        // response.
        startActivity(EzDataActivity.newIntent(EzQzMyWallActivity.this, names, uid));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_back) {
            finish();
        } else if (v.getId() == R.id.left) {
            // When plist names a class under "ezMainLeftAction", it is loaded by reflection. If
            // that class is missing, the trace is printed and nothing is started. Without plist or
            // the key, EzListActivity opens with the same extras.
            if (plist != null && plist.getMap().containsKey("ezMainLeftAction")) {
                try {
                    Class ezClass = Class.forName((String) plist.getMap().get("ezMainLeftAction"));
                    Intent intent = new Intent(this, ezClass);
                    intent.putExtra("uri", getResources().getString(R.string.qz17leftUrl));
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name", username);
                    this.startActivity(intent);
                    return;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(this, EzListActivity.class);
                intent.putExtra("uri", getResources().getString(R.string.qz17leftUrl));
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                this.startActivity(intent);
                return;
            }
        } else if (v.getId() == R.id.right) {
            // Same as the left branch, but it uses "ezMainRightAction" and the right URL resource.
            if (plist != null && plist.getMap().containsKey("ezMainRightAction")) {
                try {
                    Class ezClass = Class.forName((String) plist.getMap().get("ezMainRightAction"));
                    Intent intent = new Intent(this, ezClass);
                    intent.putExtra("uri", getResources().getString(R.string.qz17rightUrl));
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name", username);
                    this.startActivity(intent);
                    return;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(this, EzListActivity.class);
                intent.putExtra("uri", getResources().getString(R.string.qz17rightUrl));
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                this.startActivity(intent);
                return;
            }
        } else if (v.getId() == R.id.send_node) {
            // Passes databaseUrl so the new post is stored under the same key that the onEvent
            // handlers read back.
            startActivity(NewPublishActivity.newIntent(this, "entity_node", databaseUrl, "0", uid, ""));
        } else if (v.getId() == R.id.go_to_speak) {
            createPrivateChat(uid, imageurl, names);
        }
    }

    private void createPrivateChat(String uid, String imagerUrl, final String name) {
        // With no network only a toast is shown and no chat is created.
        if (!NetworkUtils.isNetworkAvaliable(this))
            com.ez08.module.chat.tools.ToastUtil.show("无可用网络");
        else {
            EzChatInfo.createPrivateChat(EzAuthHelper.getUid(), uid, imagerUrl, name, new EzChatInfo.PrivateChatCallback() {
                @Override
                public void onPrivateChatCreated(EzChatInfo chatInfo) {
                    Intent intent = new Intent(EzQzMyWallActivity.this, TalkActivity1.class);
                    // The cast needs EzChatInfo to be Parcelable, because TalkActivity1 receives
                    // it as a Parcelable extra.
                    intent.putExtra("ezChatInfo", (Parcelable) chatInfo);
                    startActivity(intent);
                }
            }, this);
        }

    }
    /***************************************************************************************************************
     * 重载父类中的控件方法onCreate，将页面中的控件和数据写入activity中
     ***************************************************************************************************************/
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "ezAction" extra is required. Without it map is null and getMap() throws.
        MapItem map = (MapItem) getIntent().getSerializableExtra("ezAction");
        plist = (MapItem) map.getMap().get("propreties");

        if (plist != null && plist.getMap().containsKey("ezGoMyMainLayout")) {
            // The stored value is a layout name, and it is looked up at runtime in this app's
            // package.
            setContentView(getResources().getIdentifier(plist.getMap().get("ezGoMyMainLayout").toString(), "layout", getPackageName()));
        } else {
            setContentView(R.layout.activity_ezqzmywall);
        }
        //getIdentifier的第二个参数是layout的时候，就是按名称获取一个布局文件
        EventBus.getDefault().register(this);
/*
* 让页面获取额外的保存数据
*/
        names = (String) map.getMap().get("name");
        uid = (String) map.getMap().get("uid");
        imageurl = (String) map.getMap().get("headimage");
        // The result arrives later through the callback. Failures are ignored, so the header keeps
        // its layout defaults and the left and right buttons never get listeners.
        EzZoneHelper.showUserProFile(uid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                setContentData(s);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        // Runs after uid is read, since it decides visibility and builds url and databaseUrl from
        // it.
        findViewById();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
/*
** ****事件回调，收到之后从数据库重新读取并更新列表
* */
    public void onEvent(final DeleteNodeEvent event) {
        List<EzZoneItem> nodes = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        ezTableView.updateItems(nodes);
    }

    public void onEvent(NodeEvent event) {
        List<EzZoneItem> nodes = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        ezTableView.updateItems(nodes);
    }
    /** * 调用网络请求返回String类型，解析String类型到页面上
    * */

    public void setContentData(String object) {
        try {
            JSONArray jsonObjects = new JSONArray(object);
            // Only the first element is used. An empty array throws JSONException, which is caught
            // below and leaves the header untouched.
            JSONObject jsonObject = jsonObjects.getJSONObject(0);
            final Map<String, Object> data = toHashMap(jsonObject);
            if (data.containsKey("nickname")) {
                // A value of "[]" marks an empty field and becomes "". For example, followcnt 12
                // becomes "关注 : 12" below.
                String nickname = data.get("nickname").toString().equals("[]") ? "" : data.get("nickname").toString();
                name.setText(nickname);
            }
            if (data.containsKey("followcnt")) {
                String num = data.get("followcnt").toString().equals("[]") ? "" : data.get("followcnt").toString();
                left.setText("关注" + " : " + num);
            }
            if (data.containsKey("followedcnt")) {
                String num = data.get("followedcnt").toString().equals("[]") ? "" : data.get("followedcnt").toString();
                right.setText("粉丝" + " : " + num);
            }
            if (data.containsKey("picture")) {
                String picture = data.get("picture").toString().equals("[]") ? "" : data.get("picture").toString();
                // An empty picture is still passed on, as Uri.parse("").
                headImage.setImageURI(Uri.parse(picture));
            }
            if (data.containsKey("name")) {
                // Unlike the other fields, this one is not checked for "[]", so an empty array
                // would be stored as the text "[]".
                username = data.get("name").toString();
            }
            // Listeners are attached only after a successful parse, so left and right stay inert
            // until the profile has loaded.
            left.setOnClickListener(this);
            right.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
