/*
 * Shows whether the current user has bound a phone number, a WeChat account and a Weibo account,
 * and starts the binding flow for each through PlatformTool. The labels are filled by init from
 * EzAuthHelper's user object. init runs on create, whenever PlatformTool calls back through
 * UpdateState, and on every activity result, so the labels refresh after a binding flow returns.
 * The back button finishes the activity.
 */
package com.ez08.module.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.bind.PlatformTool;

import com.zs.app.R;

public class BindAccountActivity extends AppCompatActivity implements
      View.OnClickListener {
   RelativeLayout goback;
   TextView toolbar_title;
   PlatformTool tool;
   LinearLayout phone, weixin, weibo;
   TextView phone_num, weixin_name, weibo_name;

   @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_bind_account);
      goback = (RelativeLayout) findViewById(R.id.btn_go_back);
      toolbar_title = (TextView) findViewById(R.id.toolbar_title);
      toolbar_title.setText("绑定账号");
      goback.setVisibility(View.VISIBLE);
      goback.setOnClickListener(this);
      tool = new PlatformTool(this, new PlatformTool.UpdateState() {
         @Override public void notification() {
            init();
         }
      });
      phone = (LinearLayout) findViewById(R.id.phone);
      weixin = (LinearLayout) findViewById(R.id.weixin);
      weibo = (LinearLayout) findViewById(R.id.weibo);
      phone_num = (TextView) findViewById(R.id.phone_num);
      weixin_name = (TextView) findViewById(R.id.weixin_name);
      weibo_name = (TextView) findViewById(R.id.weibo_name);

      // The phone row has its own listener that goes straight to PlatformTool, so the shared
      // onClick below handles only back, WeChat and Weibo.
      phone.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            tool.phonePerformClick();
         }
      });
      weixin.setOnClickListener(this);
      weibo.setOnClickListener(this);
      init();
   }

   private void init() {
      // Phone binding is judged by a non-empty number, so getPhoneNum is expected to return ""
      // rather than null when unbound; WeChat and Weibo below are judged by null instead.
      if (!EzAuthHelper.getEZDrupalUser().getPhoneNum()
            .equals("")) {
                  phone_num.setText("已绑定");
      }else{
          phone_num.setText("未绑定");
      }
      if (EzAuthHelper.getEZDrupalUser().getWeChat() != null) {
         weixin_name.setText("已绑定");
      } else {
         weixin_name.setText("未绑定");
      }
      if (EzAuthHelper.getEZDrupalUser().getWeibo() != null) {
         weibo_name.setText("已绑定");
      } else {
         weibo_name.setText("未绑定");
      }
   }

   /**
    * Refreshes the labels for any request and result code, because the code does not check which
    * flow returned.
    */
   @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      init();
   }

   /**
    * Dispatches by view id; any other id is ignored.
    */
   @Override public void onClick(View v) {
      if (v.getId() == R.id.btn_go_back) {
         finish();
      } else if (v.getId() == R.id.weixin) {
         tool.weixinPerformClick();
      } else if (v.getId() == R.id.weibo) {
         tool.weiboPerformClick();
      }
   }
}
