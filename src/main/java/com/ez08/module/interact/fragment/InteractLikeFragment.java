/*
 * First tab of InteractFragment: a single EzQzTableView whose content is set to the
 * "qz-items-like" key. getInstance returns a new argument-free instance.
 */
package com.ez08.module.interact.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ez08.module.newzone.view.EzQzTableView;

import com.zs.app.R;

public class InteractLikeFragment extends Fragment {
    public static Fragment getInstance(){
        return new InteractLikeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root gets no container layout params. The caller
        // attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_interact_like,null,false);
        EzQzTableView mZone = (EzQzTableView) view.findViewById(R.id.recyclerview);
        mZone.setContentData("qz-items-like");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }
}
