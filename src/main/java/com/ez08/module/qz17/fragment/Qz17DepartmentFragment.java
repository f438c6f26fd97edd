/*
 * Shows one department's list, loaded from a user API URL built from its tid and refreshed when
 * EventBus posts node-created or node-deleted events. getInstance stores the tid both in a field
 * and in the arguments bundle. onCreateView registers for events and builds the URL, and
 * onDestroyView unregisters, so events arrive only while tableView exists.
 */
package com.ez08.module.qz17.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzTableView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.util.Random;

public class Qz17DepartmentFragment extends Fragment {
	private EzTableView tableView;
	private String mTid;
	private MapItem plist;

	private static int position;

	public static Qz17DepartmentFragment getInstance(String tid, MapItem plist) {
		Qz17DepartmentFragment instance = new Qz17DepartmentFragment();
		instance.mTid = tid;
		Bundle args = new Bundle();
		args.putString("tid", tid);
		instance.setArguments(args);
		instance.plist = plist;
		Random r = new Random();
		position = r.nextInt(9);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		View view = inflater.inflate(
				R.layout.controller_qz17_share, container, false);
		// The field is set only on instances built by getInstance; a fragment the system recreated
		// gets its tid back from the arguments bundle.
		if (mTid == null && getArguments() != null) {
			mTid = getArguments().getString("tid");
		}
		// With the tid "qz-items?tid=5" passed by the group pager, the URL becomes USER_URL +
		// "/userapi/qz-items?tid=5".
		String mUrl = EZGlobalProperties.USER_URL + "/userapi/" + mTid;
		tableView = (EzTableView) view.findViewById(R.id.recyclerview);
		tableView.setPlist(plist);
		// Content is requested only when the inflated table is also an EzCustomView; otherwise it
		// just receives the plist.
		if (tableView instanceof EzCustomView) {
			tableView.setContentData(mUrl);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	// Reload the list whenever a node is created or deleted.
	public void onEvent(NodeEvent event) {
		tableView.setRefreshing(true);
	}

	public void onEvent(DeleteNodeEvent event) {
		tableView.setRefreshing(true);
	}
}
