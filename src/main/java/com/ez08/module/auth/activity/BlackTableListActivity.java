/*
 * Hosts a BlackTableListFragment in the container view.
 */
package com.ez08.module.auth.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ez08.module.auth.fragment.BlackTableListFragment;

import com.zs.app.R;

public class BlackTableListActivity extends AppCompatActivity {
   private BlackTableListFragment fragment;

   @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_black_table_list);
      // Adds the fragment only on first creation. On recreation the fragment manager restores it,
      // so the fragment field stays null in that case.
      if (savedInstanceState == null) {
         getSupportFragmentManager().beginTransaction()
               .add(R.id.container, fragment = new BlackTableListFragment())
               .commit();
      }
   }
}
