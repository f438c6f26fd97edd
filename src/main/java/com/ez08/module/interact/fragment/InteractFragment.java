/*
 * Interaction page of the activity's pager: a TabLayout bound to a NoScrollViewPager with two
 * pages, the like list and the comment list. onCreateView inflates the layout and ties the tabs to
 * the pager. onViewCreated, which runs afterwards, fills the page list and sets the adapter, whose
 * titles label the tabs.
 */
package com.ez08.module.interact.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ez08.module.zone.adapter.ShareViewPagerAdapter;
import com.ez08.view.NoScrollViewPager;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

public class InteractFragment extends Fragment implements View.OnClickListener {
    private TabLayout tabLayout;
    private View view;
    /**
     * Index-matched with list: like first, comment second.
     */
    private String[] titles = new String[]{"点赞", "评论"};
    NoScrollViewPager mPager;
    /**
     * Filled in onViewCreated, which appends to it.
     */
    List<Fragment> list = new ArrayList<>();
    public int mPosition;

    @Override
    public void onClick(View v) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_interact, container, false);
        mPager = (NoScrollViewPager) view.findViewById(R.id.zone_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Fixed mode gives both tabs equal width instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(mPager);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        list.add(InteractLikeFragment.getInstance());
        list.add(InteractCommentFragment.getInstance());
        // The child fragment manager is used because these pages live inside this fragment, not
        // the activity.
        ShareViewPagerAdapter adapter = new ShareViewPagerAdapter(getChildFragmentManager(), list, titles);
        mPager.setAdapter(adapter);
        mPager.setNoScroll(false);
        // Always opens on the like tab, without animation.
        mPager.setCurrentItem(0, false);
    }
}
