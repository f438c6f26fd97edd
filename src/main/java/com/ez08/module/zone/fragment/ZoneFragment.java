/*
 * Shows two child pages in a pager that has setNoScroll(true) applied, and switches between them
 * through a segment control. The segment highlight and mPosition follow whichever page is
 * selected. onCreateView sets up the toolbar views and the two listeners. onViewCreated then fills
 * the fragment list and attaches the adapter, so the pager has no pages until that second step
 * runs. The publish button opens the next screen and passes it the index of the current page.
 */
package com.ez08.module.zone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ez08.module.zone.activity.PublishedActivity1;
import com.ez08.module.zone.adapter.ShareViewPagerAdapter;
import com.ez08.view.NoScrollViewPager;
import com.ez08.view.SegmentView;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

public class ZoneFragment extends Fragment implements View.OnClickListener {

    NoScrollViewPager mPager;
    private View view;
    SegmentView segmentView;
    /**
     * Index of the selected page. onPageSelected updates it, and it is handed to the publish
     * screen. It stays 0 until a page change is reported.
     */
    public int mPosition;
    private String[] titles = {"部门", "关注"};

    /**
     * Child fragments for the pager. The list is cleared before each refill in onViewCreated, so
     * recreating the view does not append duplicate pages.
     */
    List<Fragment> list = new ArrayList<>();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_next) {
            // mPosition tells the opened screen which tab was showing when the button was pressed.
            startActivity(PublishedActivity1.newIntent(getActivity(), mPosition));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_zone, container, false);
        mPager = (NoScrollViewPager) view.findViewById(R.id.zone_pager);
        // This layout is made visible and routed to this fragment's onClick, while btn_new_chat
        // and the toolbar title are hidden.
        RelativeLayout group = (RelativeLayout) view.findViewById(R.id.btn_go_next);
        group.setVisibility(View.VISIBLE);
        group.setOnClickListener(this);
        view.findViewById(R.id.btn_new_chat).setVisibility(View.GONE);
        segmentView = (SegmentView) view.findViewById(R.id.tag);
        view.findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        segmentView.setVisibility(View.VISIBLE);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recording the page here is how a later click on btn_go_next knows which tab is
                // open.
                mPosition = position;
                segmentView.setSegmentSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        segmentView.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {
            @Override
            public void onSegmentViewClick(View v, int position) {
                // Any position other than 0 maps to page 1, so the control can only ever reach the
                // two pages.
                if (position == 0) {
                    // Passing false switches the page without the smooth scroll animation.
                    mPager.setCurrentItem(0, false);
                } else {
                    mPager.setCurrentItem(1, false);
                }
            }
        });
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs again each time the view is recreated, so clearing first keeps
        // exactly two entries.
        list.clear();
        list.add(ShareFragment1.getInstance());
        list.add(BaseShareFragment.getInstance());
        ShareViewPagerAdapter adapter = new ShareViewPagerAdapter(getChildFragmentManager(), list, titles);
        mPager.setAdapter(adapter);
        // Page changes are left to the segment control's click handler.
        mPager.setNoScroll(true);
        mPager.setCurrentItem(0, false);
    }
}
