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

import e.a.a.c_2;

import app.resources.AppResources;

public class LeaderFragment extends Fragment{

    private String action;
    private MapItem plist;
    private EzTableView tableView;

    public static LeaderFragment getInstance(String action,MapItem item){
        LeaderFragment fragment=new LeaderFragment();
        fragment.action=action;
        fragment.plist=item;
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        c_2.a().a(this);
        View view=inflater.inflate(AppResources.Layout.controller_share,container,false);
        tableView=(EzTableView)view.findViewById(AppResources.Id.recyclerview);
        tableView.setPlist(plist);
        if (tableView instanceof EzCustomView){
            tableView.setContentData(action);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        c_2.a().c(this);
    }

    public void onEvent(NodeEvent event){
        tableView.setRefreshing(true);
    }

    public void onEvent(DeleteNodeEvent event){
        tableView.setRefreshing(true);
    }
}
