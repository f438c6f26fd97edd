/*
 * Shows the circle feed, loaded from USER_URL's userapi path plus the quanzi string resource.
 * EventBus events keep the feed in step with posting. A NodeEvent with action "send" fetches the
 * user's node and puts it in the top row. Other NodeEvents and DeleteNodeEvent reload the list.
 * SaveNodeBus reads a serialized MapItem from a file, and onStart inserts it at the top.
 * CancleSend removes the top row, and SendNodeFailure shows a resend/cancel banner.
 */
package com.ez08.module.zone.fragment;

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
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.AgleanSendNode;
import com.ez08.module.zone.model.CancleSend;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.SaveNodeBus;
import com.ez08.module.zone.model.SendNodeFailure;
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

public class ShareFragment1 extends Fragment implements View.OnClickListener {

    private String url;
    private EzTableView tableView;
    private RelativeLayout view;
    private View send;
    private TextView body;
    /**
     * Pending node read by the SaveNodeBus handler. onStart inserts it and then clears it so it is
     * added only once.
     */
    private MapItem item;

    public static ShareFragment1 getInstance() {
        return new ShareFragment1();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built on each view creation from a string resource, so it needs an attached context.
        url = EZGlobalProperties.USER_URL + "/userapi/" + getResources().getString(R.string.quanzi);
        EventBus.getDefault().register(this);
        view = (RelativeLayout) inflater.inflate(R.layout.controller_share, container, false);
        tableView = (EzTableView) view.findViewById(R.id.recyclerview);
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
            // On success, the first element of the parsed array replaces the list item at index 0.
            // Failure leaves the list as it is.
            EzZoneHelper.getUserNode(EzAuthHelper.getUid(), 0, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    MapItem item = EzParseJson2Map.paresJsonFromArray(s).get(0);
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

    /**
     * Reads the saved node with the same path expression the cancel branch deletes, so the two
     * must stay identical. Any failure is only printed and leaves item unchanged. The finally
     * block closes the file stream whether or not readObject succeeds.
     */
    public void onEvent(SaveNodeBus event) {
        try {
            File nodeFile = new File(
                    getActivity().getFilesDir().getAbsolutePath() + "node.text");
            FileInputStream fileInputStream = new FileInputStream(nodeFile.getAbsolutePath());
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
                item = (MapItem) objectInputStream.readObject();
            } finally {
                fileInputStream.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onEvent(CancleSend event) {
        // Drops the top row, which holds the pending node that onStart inserted.
        tableView.removeItem(0);
    }

    /**
     * Each failure adds a new banner that slides down 45 dp into place over 1500 ms and keeps its
     * end position.
     */
    public void onEvent(SendNodeFailure event) {
        send = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_send_failure, null);
        view.addView(send);

        send.findViewById(R.id.aglean)
                .setOnClickListener(this);

        send.findViewById(R.id.cancle)
                .setOnClickListener(this);
        body = (TextView) send.findViewById(R.id.body);
        body.setText(EditTextUtils.getEmotion(getActivity(), event.body));

        TranslateAnimation animation = new TranslateAnimation(0, 0,
                -SystemUtils.convertDpToPixel(getContext(), 45), 0
        );
        animation.setFillAfter(true);
        animation.setDuration(1500);
        send.startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.aglean) {   //重发
            EventBus.getDefault().post(new AgleanSendNode());
            send.clearAnimation();
            send.setVisibility(View.GONE);
        } else if (id == R.id.cancle) { //取消
            // Posts CancleSend, which this fragment also receives to drop the top row. It then
            // deletes the saved node file so a later SaveNodeBus finds nothing to reload.
            File nodeFile = new File(
                    getActivity().getFilesDir().getAbsolutePath() + "node.text");
            EventBus.getDefault().post(new CancleSend());
            if (nodeFile.exists()) {
                nodeFile.delete();
            }
            send.clearAnimation();
            send.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Inserts the pending node when the fragment becomes visible, not inside the event
        // handler.
        if (item != null) {
            tableView.addItem(item, 0);
            item = null;
        }
    }
}
