/*
 * Hosts the shared-item feed and keeps it in step with the posting flow through EventBus events. A
 * SaveNodeBus event reads a pending item serialized to node.text in the app's files directory and
 * puts it at the top. A NodeEvent with action "send" replaces that top row with the user's newest
 * item from the server, while other NodeEvent actions and DeleteNodeEvent reload the whole list,
 * and CancleSend removes the top row. A SendNodeFailure event slides in a banner whose retry
 * button posts AgleanSendNode and whose cancel button posts CancleSend and deletes node.text.
 */
package com.ez08.module.qz17.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.qz17.Qz17ZoneHelper;
import com.ez08.module.zone.model.AgleanSendNode;
import com.ez08.module.zone.model.CancleSend;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.SaveNodeBus;
import com.ez08.module.zone.model.SendNodeFailure;
import com.ez08.module.zone.net.TestApi;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzTableView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Qz17AllFragment1 extends Fragment implements View.OnClickListener{

	private EzTableView tableView;
	private View send;
	private TextView body;
	private MapItem item;
	private MapItem item1;
	private static TestApi api;
	private RelativeLayout view;
	private String url;

	// 得到一个界面
	public static Qz17AllFragment1 getInstance(String id) {
		Qz17AllFragment1 fragment = new Qz17AllFragment1();
		// mTid is static, so every instance shares it and the last call wins.
		mTid = id;
		return fragment;
	}

	private static String mTid;
	private static int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 配置 URI 地址
		url = EZGlobalProperties.USER_URL + "/userapi/qz-items";
		// 注册事件总线
		EventBus.getDefault().register(this);
		// 加载所要显示界面的控件
		view = (RelativeLayout) inflater.inflate(
                R.layout.controller_qz17_share, container, false);
		// 找到recycleView控件
		tableView = ((EzTableView) view.findViewById(R.id.recyclerview));
		if (tableView instanceof EzCustomView) {
			tableView.setContentData(url);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(NodeEvent event) {
		if (TextUtils.equals("send", event.action)) {
			// After a successful send, only the top row is refreshed instead of the whole list.
			Qz17ZoneHelper.getQz17UserItems(EzAuthHelper.getUid(),0, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // The reply must be a non-empty JSON array. Its first element replaces row 0,
                    // the pending item that SaveNodeBus inserted.
                    MapItem item = (MapItem) EzParseJson2Map.paresJsonFromArray(s).get(0);
                    tableView.updateItem(item, 0);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
		} else {
			tableView.setRefreshing(true);
		}
	}


	public void onEvent(DeleteNodeEvent event) {
		tableView.setRefreshing(true);
	}



	public void onEvent(CancleSend event) {
		// Row 0 is taken to be the pending item that SaveNodeBus added.
		tableView.removeItem(0);
	}


	public void onEvent(SaveNodeBus event) {
		// The stream is declared outside the try so the finally block can close it on every path.
		FileInputStream in = null;
		try {
			in = new FileInputStream(getActivity().getFilesDir().getPath() + "/node.text");
			ObjectInputStream ois = new ObjectInputStream(in);
			// The file must hold one serialized MapItem. Any read failure only prints a stack
			// trace, and no row is inserted.
			item = (MapItem) ois.readObject();
			//在头部添加数据
			tableView.addItem(item,0);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}


	public void onEvent(SendNodeFailure event) {
		// A new banner is inflated and added for each failure event. It has no parent at
		// inflation, so addView gives it default layout params.
		send = LayoutInflater.from(getActivity()).inflate(R.layout.layout_send_failure,null);
		view.addView(send);
		send.findViewById(R.id.aglean).setOnClickListener(this);
		send.findViewById(R.id.cancle).setOnClickListener(this);
		body = (TextView) send.findViewById(R.id.body);
		body.setText(EditTextUtils.getEmotion(getActivity(),event.body));
		// Slides the banner down from 45dp above its resting place over 1500 ms. setFillAfter
		// keeps the final position.
		TranslateAnimation effect = new TranslateAnimation(0, 0,-SystemUtils.convertDpToPixel(getContext(),45), 0);
		effect.setFillAfter(true);
		effect. setDuration(1500);
		send.startAnimation(effect);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.aglean){
			// 重新发送数据
			EventBus.getDefault().post(new AgleanSendNode());
			// The animation is cleared first so that GONE takes effect; a view still holding a
			// fill-after animation keeps being drawn.
			send.clearAnimation();
			send.setVisibility(View.GONE);
		}else if (id == R.id.cancle){
			File file = new File(getActivity().getFilesDir().getPath() + "/node.text");
			// 取消未发送数据
			EventBus.getDefault().post(new CancleSend());
			if (file.exists()){
				file.delete();
			}
			send.clearAnimation();
			send.setVisibility(View.GONE);
		}
	}
}
