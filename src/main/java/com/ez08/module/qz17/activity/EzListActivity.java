/*
 * Shows a titled list screen that hosts one PraiseFragment, which loads the given uri with the
 * username added as a query parameter. newIntent writes the uri, name and property map under the
 * same extra keys that onCreate reads back, so the two must stay in step. onCreate must read the
 * extras before calling findViewById, because the title depends on uri. It must also read them
 * before building the fragment from uri and name.
 */
package com.ez08.module.qz17.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.qz17.fragment.PraiseFragment;
import com.ez08.tools.MapItem;

import com.zs.app.R;

public class EzListActivity extends AppCompatActivity implements View.OnClickListener {
    PraiseFragment fragment;
    private MapItem plist; // receive
    private String uri;
    private String username;
    /**
     * This is a private no-argument overload; the one-argument calls inside it go to the framework
     * view lookup. The first title is used only when uri equals "followList" exactly. Any other
     * value, null included, gets the second title.
     */
    private void findViewById(){
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.btn_go_back);
        TextView textView = (TextView) findViewById(R.id.toolbar_title);

        if("followList".equals(uri)) {
            textView.setText("关注者列表");
        } else{
            textView.setText("粉丝列表");
        }
        relativeLayout.setVisibility(View.VISIBLE);
        relativeLayout.setOnClickListener(this);
    }

    /**
     * The misspelled key "propreties" matches what onCreate reads, where the map is fetched with
     * getSerializableExtra and cast back to MapItem.
     */
    public static Intent newIntent(Context context,String uri,String name,MapItem pList){
        Intent i = new Intent(context,EzListActivity.class);
        i.putExtra("uri", uri);
        i.putExtra("name",name);
        i.putExtra("propreties",pList);
        return i;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_go_back){
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezlist);
        Intent intent = getIntent();
        uri = intent.getStringExtra("uri");
        plist = (MapItem) intent.getSerializableExtra("propreties");
        username = intent.getStringExtra("name");
        findViewById();
        // The fragment address is uri, then "?username=", then the name. For example, uri
        // "followList" and name "amy" give "followList?username=amy". A missing name becomes the
        // literal text "null".
        fragment = PraiseFragment.getInstance("",plist, uri + "?username=" + username);
        // commitAllowingStateLoss lets the transaction run even after the state has been saved,
        // but the change may be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().add(R.id.container,fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity. The back-stack entry added in onCreate is therefore
        // never popped on its own.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
