/*
 * Hosts a single PersonInfoFragment in R.id.container and forwards activity results to it.
 */
package com.ez08.module.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ez08.module.auth.fragment.PersonInfoFragment;

import com.zs.app.R;

public class PersonInfoActivity extends AppCompatActivity {

    PersonInfoFragment fragment;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        // Reuses a fragment restored after recreation instead of adding a duplicate.
        fragment = (PersonInfoFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = new PersonInfoFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container ,fragment,null).commit();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for requests made from the fragment arrive here first, so they must be passed on
        // for the fragment to see them.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
