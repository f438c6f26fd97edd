/*
 * Shows the current user's order list in an EzTableView loaded from a per-user URL. The list
 * reloads whenever a HeTongEvent is posted on the default EventBus. Registration happens in
 * onCreate and unregistration in onDestroy.
 */
package com.zs.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.entity.HeTongEvent;

import de.greenrobot.event.EventBus;

public class OrderListActivity extends BaseActivity {

	@BindView(R.id.recyclerview_info)
	EzTableView recyclerview_info;
	@BindView(R.id.img_back)
	ImageView img_back;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_order_list);
		// img_back is used right after setContentView, so the bound fields must already be set by
		// then.
		img_back.setVisibility(View.VISIBLE);
		setCustomTitle("租赁记录");
		recyclerview_info
				.setContentData(EZGlobalProperties.USER_URL + "userapi/get_order_list?uid=" + EzAuthHelper.getUid());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The event's contents are ignored; the same URL is simply reloaded.
	 */
	public void onEvent(HeTongEvent heTongEvent) {
		recyclerview_info
				.setContentData(EZGlobalProperties.USER_URL + "userapi/get_order_list?uid=" + EzAuthHelper.getUid());
	}

}
