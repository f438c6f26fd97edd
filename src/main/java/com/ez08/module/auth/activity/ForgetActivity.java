/*
 * Hosts the password reset flow, starting with ForgetStep1Fragment in the container. The toolbar
 * shows a back arrow labelled 密码登录 and a title that starts as 下一步. Fragments can change that title
 * through the public changeTitle and add later steps through addFragment. Back finishes the
 * activity.
 */
package com.ez08.module.auth.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.fragment.ForgetStep1Fragment;

import com.zs.app.R;

public class ForgetActivity extends AppCompatActivity implements
      View.OnClickListener {

   RelativeLayout goback;
   public TextView toolbar_title, toolbar_title_left;
   public ImageView img_back;

   @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_forget);
      img_back = (ImageView)findViewById(R.id.img_back);
      img_back.setBackgroundResource(R.drawable.back);
      toolbar_title_left = (TextView) findViewById(R.id.toolbar_title_left);
      toolbar_title_left.setText("密码登录");
      goback = (RelativeLayout) findViewById(R.id.btn_go_back);
      toolbar_title = (TextView) findViewById(R.id.toolbar_title);
      toolbar_title.setText("下一步");
      goback.setVisibility(View.VISIBLE);
      goback.setOnClickListener(this);

      // Adds the first step only on first creation; after recreation the fragment manager restores
      // it, so adding it again would stack a duplicate.
      if (savedInstanceState == null) {
         addFragment(new ForgetStep1Fragment(), R.id.container);
      }
   }

   public void changeTitle(String title) {
      toolbar_title.setText(title);
   }

   /**
    * Uses add rather than replace, so each new fragment stacks over earlier ones in the same
    * container. Nothing goes on the back stack, so system back leaves the activity instead of
    * returning to a previous step.
    */
   public void addFragment(Fragment hf, int containerId) {
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.add(containerId, hf).commit();
   }

   @Override public void onClick(View v) {
      if (v.getId() == R.id.btn_go_back) {
         finish();
      }
   }
}
