/*
 * Shows a praise list inside a scrollable container. The list loads from USER_URL plus "/userapi/"
 * plus the path passed as the third argument of getInstance. It reloads whenever a PariseEvent is
 * posted on the EventBus, with registration in onCreateView and unregistration in onDestroyView.
 */
package com.ez08.module.qz17.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.ez08.module.zone.model.PariseEvent;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzTableView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

public class PraiseFragment extends Fragment implements ScrollableHelper.ScrollableContainer {

	private View recyclerView;
	private MapItem plist;
	private String nid;
	private String uri;

	// 得到一个界面
	public static PraiseFragment getInstance(String nid, MapItem mapItem, String s) {

		PraiseFragment fragment = new PraiseFragment();

		fragment.nid = nid;
		fragment.plist = mapItem;
		// Appended as is to the API base. For example, "x" gives USER_URL + "/userapi/x".
		fragment.uri = s;

		return fragment;
	}

	@Override
	public View getScrollableView() {
		// Null until onCreateView runs. The host layout uses it to decide whether the inner list
		// can scroll.
		return recyclerView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 注册事件总线
		EventBus.getDefault().register(this);
		View view = inflater.inflate(
                R.layout.controller_qz17_praise, container,
                false);
		// 找到recycleView控件
		recyclerView = view.findViewById(R.id.recyclerview);
		// 为recycle设置配置bean
		((EzTableView) recyclerView).setPlist(plist);

		// 配置 URI 地址
		String content_url = EZGlobalProperties.USER_URL + "/userapi/" + uri;

		if (recyclerView instanceof EzCustomView) {
			((EzCustomView) recyclerView).setContentData(content_url);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(PariseEvent event) {
		// The null check covers an event that arrives before the view exists.
		if (recyclerView != null) {
			((EzTableView) recyclerView).onRefresh();
		}
	}
}
