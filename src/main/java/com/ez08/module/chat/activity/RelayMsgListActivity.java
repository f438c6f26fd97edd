/*
 * Hosts a ChatListFragment for the channel id taken from the "url" extra, and closes with a toast
 * when that extra is missing.
 */
package com.ez08.module.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.ez08.module.chat.fragment.ChatListFragment;
import com.ez08.module.chat.tools.ToastUtil;

import com.zs.app.R;

public class RelayMsgListActivity extends AppCompatActivity {
    private Fragment fragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so the fragment can handle requests it started; fragment is assigned
        // only when the extra was present.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_zone);
        String channel_id = this.getIntent().getStringExtra("url");
        if (channel_id != null) {
            // After the activity is recreated, the fragment manager has already restored the
            // fragment in R.id.root, so reusing it keeps a second copy from being added.
            fragment = getSupportFragmentManager().findFragmentById(R.id.root);
            if (fragment == null) {
                fragment = ChatListFragment.getInstance(channel_id);
                getSupportFragmentManager().beginTransaction().
                        add(R.id.root, fragment).commit();
            }
        } else {
            ToastUtil.show(this, "分享失败");
            this.finish();
        }
    }
}
