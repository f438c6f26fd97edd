/*
 * One page of the department pager. It shows a list view loaded from the action string it was
 * created with, and applies plist to that view. It reloads the list on NodeEvent or
 * DeleteNodeEvent while its view is registered.
 */
package com.ez08.module.zone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzTableView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

public class LeaderFragment extends Fragment{

    private String action;
    private MapItem plist;
    private EzTableView tableView;

    /**
     * The action is passed to the list unchanged as its content source, with no URL prefix added.
     */
    public static LeaderFragment getInstance(String action,MapItem item){
        LeaderFragment fragment=new LeaderFragment();
        fragment.action=action;
        fragment.plist=item;
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the event handlers only run while
        // tableView is set.
        EventBus.getDefault().register(this);
        View view=inflater.inflate(R.layout.controller_share,container,false);
        tableView=(EzTableView)view.findViewById(R.id.recyclerview);
        tableView.setPlist(plist);
        if (tableView instanceof EzCustomView){
            tableView.setContentData(action);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both a new node and a deleted node trigger a full reload of this page.
     */
    public void onEvent(NodeEvent event){
        tableView.setRefreshing(true);
    }

    public void onEvent(DeleteNodeEvent event){
        tableView.setRefreshing(true);
    }
}
