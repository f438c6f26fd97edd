package com.ez08.module.qz17.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.ez08.module.zone.view.CommentEvent;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzTableView;

import event.bus.core.EventBusHelper;

import app.res.AppResources;

public class CommentFragment extends Fragment implements ScrollableHelper.ScrollableContainer {

	private MapItem plist;
	private View recyclerview;
	private String nid;

	// 得到一个界面
	public static CommentFragment getInstance(String nid, MapItem mapItem) {
		CommentFragment fragment = new CommentFragment();
		fragment.nid = nid;
		fragment.plist = mapItem;

		return fragment;
	}

	@Override
	public View getScrollableView() {
		return recyclerview;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 注册事件总线
		EventBusHelper.getDefault().register(this);


		View view = inflater.inflate(
                AppResources.layout.controller_qz17comment, container, false);

		// 找到recycleView控件
		recyclerview = view.findViewById(AppResources.id.recyclerview);
        // 为recycle设置配置bean
		((EzTableView) recyclerview).setPlist(plist);

		// 配置 URI 地址
		String content_url = EZGlobalProperties.USER_URL + "/userapi/qz-comments?nid=" + nid;

		if (recyclerview instanceof EzCustomView) {
			((EzCustomView) recyclerview).setContentData(content_url);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBusHelper.getDefault().unregister(this);
	}

   public void onEvent(CommentEvent commentevent){
	   if (recyclerview != null) {
		   ((EzTableView) recyclerview).onRefresh();
	   }
   }
}
