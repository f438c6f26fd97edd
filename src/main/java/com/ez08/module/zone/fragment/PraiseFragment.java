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
    private View view1;
    private MapItem plist;

    public static PraiseFragment getInstance(String nid,MapItem plist,String uri) {
        PraiseFragment contentFragment = new PraiseFragment();
        contentFragment.nid=nid;
        contentFragment.plist=plist;
        contentFragment.uri=uri;
        return contentFragment;
    }

    @Override
    public View getScrollableView() {
        return view1;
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
        view1 = view.findViewById(R.id.recyclerview);
        ((EzTableView)view1).setPlist(plist);
        String url= EZGlobalProperties.USER_URL+"/userapi/"+uri;
        if( view1 instanceof EzCustomView){
            ((EzCustomView)view1).setContentData(url);
        }

        return view;
    }

    public void onEvent(PariseEvent event){
        ((EzTableView)view1).setRefreshing(true);
    }
}
