/*
 * Shows a praise list inside a scrollable container. getInstance stores a path fragment, and
 * onCreateView appends it to USER_URL's userapi path to form the URL the list view loads. Each
 * PariseEvent from EventBus makes the list refresh.
 */
package com.ez08.module.zone.fragment;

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
    private String nid;
    private String uri;
    private View recyclerview;
    private MapItem plist;

    /**
     * Values go straight into fields, with no arguments Bundle. The list URL is built from uri
     * alone.
     */
    public static PraiseFragment getInstance(String nid,MapItem plist,String uri) {
        PraiseFragment contentFragment = new PraiseFragment();
        contentFragment.nid=nid;
        contentFragment.plist=plist;
        contentFragment.uri=uri;
        return contentFragment;
    }

    @Override
    public View getScrollableView() {
        // Lets ScrollableHelper read the list's scroll state; returns null before onCreateView.
        return recyclerview;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.controller_praise, container, false);
        recyclerview = view.findViewById(R.id.recyclerview);
        ((EzTableView)recyclerview).setPlist(plist);
        // For example, uri "x" gives USER_URL + "/userapi/x".
        String url= EZGlobalProperties.USER_URL+"/userapi/"+uri;
        if( recyclerview instanceof EzCustomView){
            ((EzCustomView)recyclerview).setContentData(url);
        }

        return view;
    }

    /**
     * Refreshes without a null check, so it relies on the view having been created, which
     * registration in onCreateView ensures.
     */
    public void onEvent(PariseEvent event){
        ((EzTableView)recyclerview).setRefreshing(true);
    }
}
