/*
 * Shows a user's profile page: a collapsing header with avatar, name and follow counts, a follow
 * control, and a table of that user's items from the user API. onCreate picks the layout and takes
 * the uid from an "ezAction" map or from plain extras. It then starts the profile request,
 * registers on EventBus and wires the views. When the profile arrives, setContentData fills the
 * header, stores the username and only then enables taps on the two counts. Each tap opens a list
 * screen, either a class named in the property map or EzListActivity, passing a url, the
 * properties and the username.
 */
package com.ez08.module.qz17.activity;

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
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.view.EzFollowView;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyMainActivity1 extends AppCompatActivity implements View.OnClickListener {
    private  String url;
    private String uid;
    private String imageurl;
    private String names;
    private EzTableView ezTableView;
    private SimpleDraweeView headImage;
    private TextView name;
    private TextView left,right;
    private MapItem plist; // receive
    private String username;
    private AppBarLayout appBarLayout;

    EzFollowView mFollow;
    /**
     * Must run after onCreate sets uid and plist, because it builds the items url from uid and
     * gives plist to the table. The follow control is made invisible, still taking its space, when
     * the viewed uid is the signed-in user's. equals is called on the value from
     * EzAuthHelper.getUid(), so that value must not be null.
     */
    private void findViewById(){
        mFollow=(EzFollowView)findViewById(R.id.follow);
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        appBarLayout=(AppBarLayout)findViewById(R.id.appbar);
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) this.findViewById(R.id.collapsing_toolbar);
        ezTableView=(EzTableView)findViewById(R.id.recyclerview);
        left=(TextView)findViewById(R.id.left);
        right=(TextView)findViewById(R.id.right);
        name=(TextView)findViewById(R.id.name);
        headImage=(SimpleDraweeView)findViewById(R.id.image);
        if(!EzAuthHelper.getUid().equals(uid)){
            mFollow.setUid(uid);
        }else{
            mFollow.setVisibility(View.INVISIBLE);
        }
        //设置Toolbar
        setSupportActionBar(toolbar);
        //实现返回键
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // For example, uid "42" gives USER_URL followed by "/userapi/qz-items?uid=42".
        url=EZGlobalProperties.USER_URL+"/userapi/qz-items?uid="+uid;
        ezTableView.setPlist(plist);
        ezTableView.setContentData(url);
    }
    public static Intent newIntent(Context context,String uid,String imageurl,String username){
        Intent i = new Intent(context,MyMainActivity1.class);
        i.putExtra("uid", uid);
        i.putExtra("headimage",imageurl);
        i.putExtra("name", username);
        return i;
    }

    /**
     * Copies each top-level key into a HashMap. Values are kept as org.json returns them, so an
     * empty nested array stays a JSONArray whose toString is "[]".
     */
    private static Map<String, Object> toHashMap(JSONObject object) throws JSONException {
        Map<String, Object> data = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();

        while (keys.hasNext()) {
            String key = String.valueOf(keys.next());
            data.put(key, object.get(key));
        }
        return data;
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_go_back){
            finish();
        }else if(id == R.id.left){
            // If the property map names an activity class under "ezMainLeftAction", that class is
            // loaded by name and sent the leftUrl string; otherwise EzListActivity gets
            // qz17leftUrl. A class name that cannot be found is only logged, so the tap opens
            // nothing.
            if(plist != null && plist.getMap().containsKey("ezMainLeftAction")) {
                try {
                    String ezMainLeftAction = (String) plist.getMap().get("ezMainLeftAction");
                    Class c = Class.forName(ezMainLeftAction);
                    Intent intent = new Intent(MyMainActivity1.this, c);
                    intent.putExtra("uri", getResources().getString(R.string.leftUrl));
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name", username);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }else{
                Intent i = new Intent(MyMainActivity1.this,EzListActivity.class);
                i.putExtra("uri",getResources().getString(R.string.qz17leftUrl));
                i.putExtra("propreties",plist);
                i.putExtra("name",username);
                startActivity(i);
            }
        }else if(id == R.id.right){
            // Mirrors the left branch, using the "ezMainRightAction" key and the right-hand url
            // strings.
            if(plist != null && plist.getMap().containsKey("ezMainRightAction")) {
                try {
                    String classString = (String) plist.getMap().get("ezMainRightAction");
                    Class clazz = Class.forName(classString);
                    Intent intent = new Intent(MyMainActivity1.this, clazz);
                    intent.putExtra("uri", getResources().getString(R.string.rightUrl));
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name", username);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }else{
                Intent i = new Intent(MyMainActivity1.this,EzListActivity.class);
                i.putExtra("uri",getResources().getString(R.string.qz17rightUrl));
                i.putExtra("propreties",plist);
                i.putExtra("name",username);
                startActivity(i);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        plist = (MapItem)intent.getSerializableExtra("propreties");
        // A layout name under "ezGoMyMainLayout" is looked up by name in this package. That layout
        // must still contain every id that findViewById looks up.
        if(plist != null && plist.getMap().containsKey("ezGoMyMainLayout")){
            setContentView(getResources().getIdentifier(plist.getMap().get("ezGoMyMainLayout").toString() ,
                    "layout", getPackageName()));
        } else {
            setContentView(R.layout.activity_qz17_mymain1);
        }
        // An "ezAction" map takes precedence and supplies only uid. The head image and name extras
        // are read only on the plain path.
        MapItem ezAction = (MapItem) intent.getSerializableExtra("ezAction");
        if(ezAction != null ){
            uid =ezAction.getMap().get("uid").toString();
        }else{
            uid=intent.getStringExtra("uid");
            imageurl=intent.getStringExtra("headimage");
            names=intent.getStringExtra("name");
        }

        // Failures are ignored, so the header keeps its layout defaults and the count taps are
        // never wired, since only setContentData sets their listeners.
        EzZoneHelper.showUserProFile(uid, new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {

            }

            @Override
            public void success(String s, Response response) {
                setContentData(s);
            }
        });

        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        findViewById();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this for each posted DeleteNodeEvent while the activity is registered, and it
     * refreshes the items table.
     */
    public void onEvent(DeleteNodeEvent deleteNode){
        ezTableView.onRefresh();
    }

    /**
     * Reads only the first object of the JSON array response. Each field that is present is shown,
     * and a value of an empty JSON array ("[]") is shown as an empty string; for example,
     * followcnt 12 puts 12 after the left label. A parse error, or an empty array where
     * getJSONObject(0) throws, is caught and logged, leaving the header and the taps unset.
     */
    public void setContentData(String response) {
        try {
            JSONArray objJson = new JSONArray(response);
            Map<String, Object> items = toHashMap(objJson.getJSONObject(0));
            if (items.containsKey("nickname")) {
                String nickname = items.get("nickname").toString().equals("[]") ? "" : items.get("nickname").toString();
                name.setText(nickname);
            }
            if (items.containsKey("followcnt")) {
                String followcnt = items.get("followcnt").toString().equals("[]") ? "" : items.get("followcnt").toString();
                left.setText("关注 : " + followcnt);
            }

            if (items.containsKey("followedcnt")) {
                String followedcnt = items.get("followedcnt").toString().equals("[]") ? "" : items.get("followedcnt").toString();
                right.setText("粉丝 : " + followedcnt);
            }
            if (items.containsKey("picture")) {
                String picture = items.get("picture").toString().equals("[]") ? "" : items.get("picture").toString();
                headImage.setImageURI(Uri.parse(picture));
            }

            if (items.containsKey("name")) {
                // username is set only here, so the count taps wired just below pass the profile's
                // name, or null when the response has no "name" key.
                username=items.get("name").toString();
            }
            left.setOnClickListener(this);
            right.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
