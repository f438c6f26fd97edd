/*
 * Shows the comment list for one item inside a scrollable container. getInstance stores the item
 * id and the list configuration, and onCreateView points the list view at the comments endpoint
 * for that id. A CommentEvent posted on the EventBus reloads the list. The fragment registers with
 * the bus in onCreateView and unregisters in onDestroyView, which pairs one registration with each
 * view lifetime.
 */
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

import de.greenrobot.event.EventBus;

import com.zs.app.R;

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
		// The host scrollable layout uses this view to decide whether the inner list can still
		// scroll. It is null until onCreateView has run.
		return recyclerview;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 注册事件总线
		EventBus.getDefault().register(this);


		View view = inflater.inflate(
                R.layout.controller_qz17comment, container, false);

		// 找到recycleView控件
		recyclerview = view.findViewById(R.id.recyclerview);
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
		EventBus.getDefault().unregister(this);
	}

   public void onEvent(CommentEvent commentevent){
	   // The null check covers an event that arrives before the view has been created.
	   if (recyclerview != null) {
		   ((EzTableView) recyclerview).onRefresh();
	   }
   }
}
