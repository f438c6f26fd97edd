/*
 * Switches between an all-items page and the grouped department pager through a two-segment
 * control in the toolbar. The pager's page change and the segment's click listener keep each other
 * in step, and mPosition records the selected page. The pages are created in onViewCreated, after
 * onCreateView has set up the toolbar. The toolbar's add button opens NewPublishActivity.
 */
package com.ez08.module.qz17.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ez08.module.qz17.activity.NewPublishActivity;
import com.ez08.module.zone.adapter.ShareViewPagerAdapter;
import com.ez08.view.NoScrollViewPager;
import com.ez08.view.SegmentView;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

public class Qz17SegmentFragment extends Fragment implements View.OnClickListener {
    private View view;
    NoScrollViewPager mPager;
    /**
     * These labels serve both the segment control and the adapter's page titles; index 0 and 1
     * match the order the pages are added in onViewCreated.
     */
    private String[] titles = new String[]{"全部", "分组"};
    List<Fragment> list = new ArrayList<>();
    public int mPosition;
    SegmentView segmentView;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_next) {
            startActivity(NewPublishActivity.newIntent(getActivity(), 1));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_zone, container, false);
        mPager = (NoScrollViewPager) view.findViewById(R.id.zone_pager);
        // The shared toolbar layout is adjusted here: the publish button is shown, while the chat
        // button and the title are hidden so the segment control takes their place.
        RelativeLayout btnNext = (RelativeLayout) view.findViewById(R.id.btn_go_next);
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setOnClickListener(this);
        view.findViewById(R.id.btn_new_chat).setVisibility(View.GONE);
        segmentView = (SegmentView) view.findViewById(R.id.tag);
        segmentView.setSegmentText(titles[0], 0);
        segmentView.setSegmentText(titles[1], 1);
        view.findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        segmentView.setVisibility(View.VISIBLE);
        // Each page change, including one made by setCurrentItem, records the page in mPosition
        // and highlights the matching segment.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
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
                // Any segment other than 0 selects page 1; both switches jump without a smooth
                // scroll.
                if (position == 0)
                    mPager.setCurrentItem(0, false);
                else
                    mPager.setCurrentItem(1, false);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list.add(Qz17AllFragment1.getInstance("10"));
        // "qz-items" becomes the group pager's shared base URL, so its department pages load
        // USER_URL + "/userapi/qz-items?tid=" plus each term id.
        list.add(Qz17GroupFragment.getInstance("qz-items"));
        ShareViewPagerAdapter adapter = new ShareViewPagerAdapter(getChildFragmentManager(), list, titles);
        mPager.setAdapter(adapter);
        mPager.setNoScroll(true);
        mPager.setCurrentItem(0,false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
