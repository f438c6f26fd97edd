/*
 * Hosts the chat list in a single container and forwards every activity result to the fragment in
 * that container.
 */
package com.ez08.module.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.ez08.module.chat.fragment.ChatListFragment;

import com.zs.app.R;

public class ChatActivity extends AppCompatActivity {
    private Fragment fragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_zone);
        fragment = getSupportFragmentManager().findFragmentById(R.id.root);
        // After a recreation the fragment manager has already restored the fragment, so this check
        // keeps a second ChatListFragment from being added.
        if (fragment == null) {
            fragment = new ChatListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.root, fragment).commit();
        }
    }
}
