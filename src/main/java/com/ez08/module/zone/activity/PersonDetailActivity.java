/*
 * Hosts a PersonDetailFragment built from the name, picture URL and uid extras plus the optional
 * "propreties" MapItem, under a toolbar titled "详情" with a visible back button. The layout comes
 * from the "ezPersonLayout" entry when present, otherwise activity_login1. Both the back key and
 * the back button close the whole activity.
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

import com.ez08.module.zone.fragment.PersonDetailFragment;
import com.ez08.tools.MapItem;

import com.zs.app.R;

public class PersonDetailActivity extends AppCompatActivity implements View.OnClickListener {
    Intent intent;

    private void findViewById() {
        RelativeLayout back = (RelativeLayout) findViewById(R.id.btn_go_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("详情");
    }

    /**
     * Arguments come in the order name, picture URL, uid, unlike MyMainActivity1.newIntent, which
     * takes the uid first.
     */
    public static Intent newIntent(Context context, String name, String imageUrl, String uid) {
        Intent intent = new Intent(context, PersonDetailActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("headimage", imageUrl);
        intent.putExtra("uid", uid);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MapItem plist = (MapItem) getIntent().getSerializableExtra("propreties");
        if (plist != null && plist.getMap().containsKey("ezPersonLayout")) {
            int layout = getResources().getIdentifier(plist.getMap().get("ezPersonLayout").toString(), "layout", getPackageName());
            setContentView(layout);
        } else {
            setContentView(R.layout.activity_login1);
        }

        intent = getIntent();
        findViewById();
        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            PersonDetailFragment personDetailFragment = PersonDetailFragment.getInstance(intent.getStringExtra("name"),
                    intent.getStringExtra("headimage"), intent.getStringExtra("uid"), plist);
            getSupportFragmentManager().beginTransaction().add(R.id.container, personDetailFragment).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    /**
     * Overridden because the fragment sits on the back stack: the default handling would pop it
     * first and leave an empty container before the activity closed.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
