/*
 * Hosts the login screen in one container and picks the first fragment from the login_way integer
 * resource: 0 gives LoginNewFragment and 1 gives LoginNewNewFragment. The back button and the
 * system back key share onClick. That handler either swaps the password fragment back to
 * LoginNewFragment, finishes the activity, or, when login is optional and there is no uid, first
 * obtains an anonymous user through EzAuthHelper.startContect. The fragments change the title
 * through the public toolbar views. Activity results and pause/resume go to the Umeng libraries.
 */
package com.ez08.module.auth.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.fragment.LoginNewFragment;
import com.ez08.tools.EZGlobalProperties;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import com.zs.app.R;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener  {

	RelativeLayout goback;

	public ImageView img_back;

	public TextView toolbar_title;
	public TextView toolbar_title_left;

	private FragmentManager manager;
	ProgressDialog pDialog;

	// 0 验证码登陆 1 账号登陆
	public static final String LOGIN_TYPE = "type";
	public static final int LOGIN_VERIFICATION = 0;
	public static final int LOGIN_PASSWORD = 1;
	int type = LOGIN_VERIFICATION;

	Fragment fragment;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login1);
		// The resource overrides the field default; a value other than 0 or 1 leaves fragment
		// null.
		type = this.getResources().getInteger(R.integer.login_way);

		if(type == LOGIN_VERIFICATION) {
			fragment = new LoginNewFragment();
		}else if(type == LOGIN_PASSWORD){
			fragment = new LoginNewNewFragment();
		}

		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

		goback = (RelativeLayout) findViewById(R.id.btn_go_back);
		goback.setOnClickListener(this);

		img_back = (ImageView)findViewById(R.id.img_back);

		toolbar_title = (TextView)findViewById(R.id.toolbar_title);
		toolbar_title_left = (TextView)findViewById(R.id.toolbar_title_left);
		toolbar_title.setText("登录");


		// Adds the fragment only on a fresh start. After recreation the FragmentManager restores
		// the existing fragment, so adding it again would stack a second one.
		if (savedInstanceState == null) {
			addFragment(fragment, R.id.container);
		}

		goback.setVisibility(View.VISIBLE);

		// getFragment reads this field, so back handling relies on onCreate having completed.
		manager = getSupportFragmentManager();
	}

	/**
	 * Uses replace rather than add, so the password fragment is removed and only the verification
	 * fragment stays in the container.
	 */
	private void changeFragment()
	{
		FragmentManager manager = getSupportFragmentManager();
		LoginNewFragment loginNewFragment = new LoginNewFragment();
		manager.beginTransaction().replace(R.id.container, loginNewFragment).commit();
	}

	public void addFragment(Fragment fragment,int containerid)
	{
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(containerid,fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result so UMShareAPI can complete a third-party login or share that returns
		// here.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onBackPressed() {
		// Routes the back key through the same rules as the toolbar button. super is not called,
		// so back never finishes the activity by default.
		goback.performClick();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_go_back) {
			// With mustLogin, verification mode returns from the password fragment to the code
			// fragment and otherwise finishes; password mode always finishes.
			if(EZGlobalProperties.mustLogin) {
				if(type == LOGIN_VERIFICATION)
				{
					if(getFragment() instanceof LoginNewNewFragment)
					{
						changeFragment();
					}else
					{
						finish();
					}
				}else if(type == LOGIN_PASSWORD)
				{
					finish();
				}

			}else {
				// When login is optional and there is no uid, the activity finishes only after an
				// anonymous user is obtained; on failure it stays open and shows a toast.
				if (EzAuthHelper.getUid() == null) {
					showBusyDialog();
					EzAuthHelper.startContect(new Callback<String>() {
						@Override
						public void failure(RetrofitError error) {
							dismissBusyDialog();
							Toast.makeText(LoginActivity.this, "获取匿名用户失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void success(String str, Response response) {
							dismissBusyDialog();
							finish();
						}
					});
				} else {
					if(getFragment() instanceof LoginNewNewFragment)
					{
						changeFragment();
					}else {
						finish();
					}
				}
			}
		}
	}

	/**
	 * Returns the first non-null fragment that is currently visible, or null if there is none.
	 */
	public Fragment getFragment() {
		List<Fragment> fragmentList = manager.getFragments();
		for (Fragment f : fragmentList) {
			if (f != null && f.isVisible())
				return f;
		}
		return null;
	}
	protected void dismissBusyDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
		}
	}

	// 显示繁忙对话框
	protected void showBusyDialog() {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("请稍候...");
		pDialog.setCancelable(true);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// show() has to run on the main thread, so calls from other threads are posted through
		// runOnUiThread.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			pDialog.show();
		} else {
			this.runOnUiThread(new Runnable() {
				public void run() {
					pDialog.show();
				}
			});
		}
	}


}
