/*
 * Shows a user's detail page, with a follow control and a tabbed content view for one uid.
 * onCreate picks the layout, which can be named in the "ezGoMyMainLayout" entry of the property
 * map, then reads uid and the other extras and binds the views. findViewById hides the follow
 * control when uid is the signed-in user's, and points the tab view at the user's circle endpoint.
 * newIntent does not set the property map, so intents built with it use the default layout.
 */
package com.ez08.module.zone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.view.EzFollowView;
import com.ez08.module.zone.view.EzMainTabView;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;

import com.zs.app.R;

public class MyMainActivity extends AppCompatActivity implements View.OnClickListener {

    TextView toolbarTitle;
    private RelativeLayout goBack;
    RelativeLayout toolbar;
    EzFollowView mFollow;
    private String uid;
    private String names;
    private String imageurl;
    private EzMainTabView ezTableView;
    private MapItem plist;

    private void findViewById() {
        mFollow = (EzFollowView) findViewById(R.id.follow);
        goBack = (RelativeLayout) findViewById(R.id.btn_go_back);
        // Any uid other than the signed-in one, including null, gets the follow control with that
        // uid.
        if (!EzAuthHelper.getUid().equals(uid)) {
            mFollow.setUid(uid);
        } else {
            mFollow.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_go_back).setOnClickListener(this);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("详情");
        // For example, uid "42" gives USER_URL + "/userapi/personalquanzi?uid_raw=42".
        String url = EZGlobalProperties.USER_URL + "/userapi/personalquanzi?uid_raw=" + uid;
        toolbar = (RelativeLayout) findViewById(R.id.title_bar);
        ezTableView = (EzMainTabView) findViewById(R.id.recyclerview);
        // Uid and plist are set on the tab view before its URL.
        ezTableView.setUid(uid);
        ezTableView.setPlist(plist);
        ezTableView.setTabUrl(url);
        goBack.setOnClickListener(this);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plist = (MapItem) getIntent().getSerializableExtra("propreties");
        if (plist != null && plist.getMap().containsKey("ezGoMyMainLayout")) {
            // The map value is taken as a layout resource name and resolved in this package; the
            // chosen layout must contain the same view ids that findViewById looks up.
            int id = getResources().getIdentifier(plist.getMap().get("ezGoMyMainLayout").toString(), "layout", getPackageName());
            setContentView(id);
        } else {
            setContentView(R.layout.activity_my_main);
        }
        Intent i = getIntent();
        // uid is read after setContentView but before findViewById, which needs it for both the
        // follow check and the URL.
        uid = i.getStringExtra("uid");
        imageurl = i.getStringExtra("headimage");
        names = i.getStringExtra("name");
        findViewById();


    }

    /**
     * Only uid, head image and name are packed; "propreties" is not.
     */
    public static Intent newIntent(Context c, String uid, String headimage, String name) {
        Intent i = new Intent(c, MyMainActivity.class);
        i.putExtra("uid", uid);
        i.putExtra("headimage", headimage);
        i.putExtra("name", name);
        return i;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_back) {
            finish();
        }
    }

}
