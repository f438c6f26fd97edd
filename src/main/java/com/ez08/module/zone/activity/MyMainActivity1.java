/*
 * Shows one user's profile page. onCreate reads the uid, picture URL and name from the intent,
 * plus an optional "propreties" MapItem that can swap the layout and the screens opened from the
 * count labels. It then requests the profile through EzZoneHelper.showUserProFile, binds the views
 * and points the EzTableView at that user's personalquanzi list. When the profile arrives,
 * setContentData fills in the nickname, follow counts and picture through the views bound in
 * findViewById. The two count labels become clickable only after a profile has been parsed, and
 * each opens a list screen with its own URL resource.
 */
package com.ez08.module.zone.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.view.EzFollowView;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyMainActivity1 extends AppCompatActivity implements View.OnClickListener {

    private String uid, imageurl, names;
    private EzTableView ezTableView;
    private TextView left, right, name;
    private SimpleDraweeView headImage;
    private AppBarLayout appBarLayout;
    /**
     * Optional configuration from the "propreties" extra; null when the caller sent none, and the
     * map lookups below check for that first.
     */
    private MapItem plist;
    EzFollowView mFollow;

    /**
     * Account name from the profile's "name" key, passed on as the "name" extra to the list
     * screens; stays null if the profile lacks that key.
     */
    private String username;

    /**
     * Runs from onCreate after setContentView, so every id resolves against whichever layout was
     * chosen there.
     */
    private void findViewById() {
        mFollow = (EzFollowView) findViewById(R.id.follow);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        ezTableView = (EzTableView) findViewById(R.id.recyclerview);
        left = (TextView) findViewById(R.id.left);
        right = (TextView) findViewById(R.id.right);
        name = (TextView) findViewById(R.id.name);

        headImage = (SimpleDraweeView) findViewById(R.id.image);

        // The follow button is offered only on other users' pages; on one's own page it is made
        // INVISIBLE, so it still keeps its space in the layout.
        if (!EzAuthHelper.getUid().equals(uid)) {
            mFollow.setUid(uid);
        } else {
            mFollow.setVisibility(View.INVISIBLE);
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

        // For example, uid "42" gives USER_URL + "/userapi/personalquanzi?uid_raw=42".
        String url = EZGlobalProperties.USER_URL + "/userapi/personalquanzi?uid_raw=" + uid;

        ezTableView.setPlist(plist);
        ezTableView.setContentData(url);
    }

    /**
     * Uses the same keys onCreate reads back; no "propreties" extra is set, so the default layout
     * and the EzListActivity list screens are used.
     */
    public static Intent newIntent(Context context, String uid, String imageUrl, String name) {
        Intent intent = new Intent(context, MyMainActivity1.class);
        intent.putExtra("uid", uid);
        intent.putExtra("headimage", imageUrl);
        intent.putExtra("name", name);
        return intent;
    }

    /**
     * Copies only the top-level keys, and values keep their JSON types, so an empty nested array
     * stays a JSONArray whose toString is "[]"; setContentData checks for that text.
     */
    private static Map<String, Object> toHashMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = String.valueOf(keysItr.next());
            Object value = object.get(key);
            map.put(key, value);
        }
        return map;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_back) {
            finish();
        } else if (v.getId() == R.id.left) {
            // An activity class named by "ezMainLeftAction" replaces EzListActivity; if that name
            // cannot be loaded, the stack trace is printed and nothing opens.
            if (plist != null && plist.getMap().containsKey("ezMainLeftAction")) {
                try {
                    Class clazz = Class.forName((String) plist.getMap().get("ezMainLeftAction"));
                    Intent intent = new Intent(this, clazz);
                    intent.putExtra("uri", getResources().getString(R.string.leftUrl));
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name", username);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(this, EzListActivity.class);
                intent.putExtra("uri", getResources().getString(R.string.leftUrl));
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                startActivity(intent);
            }


        } else if (v.getId() == R.id.right) {
            // Same handling as the left label, keyed by "ezMainRightAction" and using the rightUrl
            // resource.
            if (plist != null && plist.getMap().containsKey("ezMainRightAction")) {
                try {
                    Class clazz = Class.forName((String) plist.getMap().get("ezMainRightAction"));
                    Intent intent = new Intent(this, clazz);
                    intent.putExtra("uri", getResources().getString(R.string.rightUrl));
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name", username);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } else {
                Intent intent = new Intent(this, EzListActivity.class);
                intent.putExtra("uri", getResources().getString(R.string.rightUrl));
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                startActivity(intent);
            }

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before setContentView because "ezGoMyMainLayout" may name a layout resource in this
        // package to use instead of activity_mymain1.
        plist = (MapItem) getIntent().getSerializableExtra("propreties");
        if (plist != null && plist.getMap().containsKey("ezGoMyMainLayout")) {
            int layout = getResources().getIdentifier(plist.getMap().get("ezGoMyMainLayout").toString(), "layout", getPackageName());
            setContentView(layout);
        } else {
            setContentView(R.layout.activity_mymain1);
        }

        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        imageurl = intent.getStringExtra("headimage");
        names = intent.getStringExtra("name");

        // Failure is ignored: the labels keep their layout text and left and right never get click
        // listeners.
        EzZoneHelper.showUserProFile(uid, new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                setContentData(s);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        findViewById();
    }

    /**
     * Expects a JSON array and uses only its first object. For example
     * [{"nickname":"abc","followcnt":3,"followedcnt":5}] sets the name to "abc", left to "关注 : 3"
     * and right to "粉丝 : 5". An empty array or malformed text throws JSONException, which is
     * printed, and nothing on screen changes.
     */
    public void setContentData(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            Map<String, Object> map = toHashMap(jsonObject);

            if (map.containsKey("nickname")) {
                String nickname;
                // A value of [] is shown as an empty string; the counts and the picture below
                // follow the same rule.
                nickname = map.get("nickname").toString().equals("[]") ? "" : map.get("nickname").toString();
                name.setText(nickname);
            }
            if (map.containsKey("followcnt")) {
                String followcnt;
                followcnt = map.get("followcnt").toString().equals("[]") ? "" : map.get("followcnt").toString();
                left.setText("关注 : " + followcnt);
            }
            if (map.containsKey("followedcnt")) {
                String followedcnt;
                followedcnt = map.get("followedcnt").toString().equals("[]") ? "" : map.get("followedcnt").toString();
                right.setText("粉丝 : " + followedcnt);
            }

            if (map.containsKey("picture")) {
                String picture;
                // For "[]" this parses an empty string, giving an empty Uri.
                picture = map.get("picture").toString().equals("[]") ? "" : map.get("picture").toString();
                headImage.setImageURI(Uri.parse(picture));
            }

            if (map.containsKey("name")) {
                username = map.get("name").toString();
            }

            // Attached only here, after a successful parse, so the count labels do nothing until
            // the profile has loaded.
            left.setOnClickListener(this);
            right.setOnClickListener(this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
