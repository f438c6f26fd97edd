/*
 * Shows a person's detail page by hosting PersonDetailFragment in R.id.container. The fragment is
 * built from the name, headimage and uid extras set by newIntent and from the optional
 * "propreties" MapItem. That MapItem can also swap the layout, and both the back button and the
 * back key finish the activity.
 */
package com.ez08.module.qz17.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.qz17.fragment.PersonDetailFragment;
import com.ez08.tools.MapItem;

import com.zs.app.R;

public class PersonDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The three extras are read back in onCreate and passed to the fragment.
     */
    public static Intent newIntent(Context context,String name,String headimage,String uid){
        Intent  i = new Intent(context,PersonDetailActivity.class);
        i.putExtra("name",name);
        i.putExtra("headimage",headimage);
        i.putExtra("uid",uid);
        return i;
    }

    private void findViewById() {
        RelativeLayout backRel = (RelativeLayout) findViewById(R.id.btn_go_back);
        backRel.setVisibility(View.VISIBLE);
        backRel.setOnClickListener(this);
        ((TextView)findViewById(R.id.toolbar_title)).setText("详情");

    }

    /**
     * Called when the activity has detected the user's press of the back
     * key.  The default implementation simply finishes the current activity,
     * but you can override this to do whatever you want.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Only the back button is given this listener, so any click closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MapItem mapItem = (MapItem)getIntent().getSerializableExtra("propreties");

        // A replacement layout must still contain btn_go_back, toolbar_title and container.
        if(mapItem != null && mapItem.getMap().containsKey("ezPersonLayout")){
            int id = getResources().getIdentifier(mapItem.getMap().get("ezPersonLayout").toString(),"layout",getPackageName());
            setContentView(id);
        }else {
            setContentView(R.layout.activity_login1);
        }

        intent = getIntent();

        findViewById();

        // Added only on first creation, because a restored activity gets its fragment back from
        // the fragment manager. The back key finishes the activity instead of popping this
        // back-stack entry.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.container, PersonDetailFragment.getInstance(intent.getStringExtra("name"),intent.getStringExtra("headimage"),intent.getStringExtra("uid"),mapItem)).addToBackStack(null).commitAllowingStateLoss();

    }
}
