/*
 * Shows a follower or fan list for one user by hosting a PraiseFragment. newIntent packs the list
 * endpoint, the user name and a property map as extras. onCreate reads them back, titles the
 * toolbar from the endpoint, and adds the fragment with the endpoint plus the user name as its
 * query. The toolbar back button and the hardware back key both finish the activity.
 */
package com.ez08.module.zone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.zone.fragment.PraiseFragment;
import com.ez08.tools.MapItem;

import com.zs.app.R;

public class EzListActivity extends AppCompatActivity implements View.OnClickListener {

    PraiseFragment fragment;
    private String uri;
    private String username;
    private MapItem plist;

    private void findViewById() {
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.btn_go_back);
        TextView t = (TextView) findViewById(R.id.toolbar_title);
        // Only the exact endpoint "followList" gets the follow-list title; any other value,
        // including null, gets the fan-list title.
        if ("followList".equals(uri)) {
            t.setText("关注者列表");
        } else {
            t.setText("粉丝列表");
        }

        rl_back.setVisibility(View.VISIBLE);

        rl_back.setOnClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezlist);
        Intent i = getIntent();
        uri = i.getStringExtra("uri");
        plist = (MapItem) i.getSerializableExtra("propreties");

        username = i.getStringExtra("name");
        // Runs after the extras are read, because the title depends on uri.
        findViewById();
        // The fragment URL is uri with the user name appended as a query, e.g. "followList" and
        // "u1" give "followList?username=u1"; a missing extra is concatenated as the text "null".
        fragment = PraiseFragment.getInstance("", plist, uri + "?username=" + username);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * The extra keys here must match the ones onCreate reads, including the "propreties" spelling.
     */
    public static Intent newIntent(Context c, String uri, String user, MapItem plist) {
        Intent i = new Intent(c, EzListActivity.class);
        i.putExtra("uri", uri);
        i.putExtra("name", user);
        i.putExtra("propreties", plist);
        return i;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_back) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press finishes the activity before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
