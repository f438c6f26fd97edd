/*
 * Hosts a single PersonCenterFragment1 in R.id.root and passes every activity result both to that
 * fragment and to the Umeng share API.
 */
package com.ez08.module.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ez08.module.auth.fragment.PersonCenterFragment1;
import com.umeng.socialize.UMShareAPI;

import com.zs.app.R;

public class PersonCenterActivity extends AppCompatActivity {
   private PersonCenterFragment1 fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_zone);
        // Looking the fragment up first reuses the instance the FragmentManager restores after
        // recreation, so a second copy is not added on rotation.
        fragment = (PersonCenterFragment1) getSupportFragmentManager().findFragmentById(R.id.root);
        if (fragment == null) {
            fragment = new PersonCenterFragment1();
            getSupportFragmentManager().beginTransaction().add(R.id.root,fragment).commit();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to the fragment and then to UMShareAPI lets both requests started by the
        // fragment and share flows receive the same result.
        fragment.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


}
