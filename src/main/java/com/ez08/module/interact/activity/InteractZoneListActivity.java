/*
 * Shows a three-page pager under a segmented header. The first two pages are Qz17AllFragment1
 * instances built with identical arguments, and the third is an InteractFragment. onCreate sets
 * the layout and creates the page list before initView runs. initView fills that list, hands it to
 * a ShareViewPagerAdapter and keeps the segment highlight, the current page and the send button's
 * visibility in step. The send button opens NewPublishActivity for the current user's item key.
 */
package com.ez08.module.interact.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.interact.fragment.InteractFragment;
import com.ez08.module.newzone.NewPublishActivity;
import com.ez08.module.newzone.fragment.Qz17AllFragment1;
import com.ez08.module.zone.adapter.ShareViewPagerAdapter;
import com.ez08.view.SegmentView3;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

public class InteractZoneListActivity extends AppCompatActivity implements View.OnClickListener {
    private List<Fragment> list;
    private ViewPager mPager;
    private TextView mSend;
    /**
     * Written only by onPageSelected, so it holds the last page the pager reported as selected.
     */
    public int mPosition;
    private ShareViewPagerAdapter adapter;
    private SegmentView3 segment;
    /**
     * Prefix joined with the user id to form a per-user key: a uid of "42" gives "qz-items42".
     * That key is used both as the fragment argument and in the publish intent.
     */
    private String urlType = "qz-items";
    /**
     * First argument given to NewPublishActivity.newIntent in onClick.
     */
    private String url = "entity_node";

    private void initView() {

        mPager = (ViewPager) findViewById(R.id.share_pager);

        segment = (SegmentView3) findViewById(R.id.tag);

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSend = (TextView) findViewById(R.id.state);
        mSend.setOnClickListener(this);
        // Clearing first keeps the list at exactly three pages even if it was already filled.
        list.clear();
        List<String> titleList = new ArrayList();
        list.add(Qz17AllFragment1.getInstance(urlType, urlType + EzAuthHelper.getUid(), null));
        list.add(Qz17AllFragment1.getInstance(urlType, urlType + EzAuthHelper.getUid(), null));
        list.add(new InteractFragment());
        titleList.add("推荐");
        titleList.add("关注");
        titleList.add("互动");

        // Segment labels are set by index and must follow the page order in list: 0 and 1 are the
        // two feed pages and 2 is the interaction page.
        segment.setSegmentText("推荐", 0);
        segment.setSegmentText("关注", 1);
        segment.setSegmentText("互动", 2);

        // The adapter takes the titles as an array whose order matches list.
        String[] titles = new String[titleList.size()];
        titleList.toArray(titles);
        adapter = new ShareViewPagerAdapter(getSupportFragmentManager(), list, titles);
        mPager.setAdapter(adapter);
        // The limit equals the page count (3), so every page stays alive and switching never
        // rebuilds a neighbour.
        mPager.setOffscreenPageLimit(list.size());
        // The segment is selected by hand because the page listener is only added below and does
        // not see this first selection. The send button keeps its layout visibility until a page
        // change.
        mPager.setCurrentItem(1);
        segment.setSegmentSelect(1);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                segment.setSegmentSelect(position);
                // Pages 0 and 1 allow publishing; any other position hides the button.
                if (position == 0) {
                    mSend.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    mSend.setVisibility(View.VISIBLE);
                } else {
                    mSend.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        segment.setOnSegmentViewClickListener(new SegmentView3.onSegmentViewClickListener() {
            @Override
            public void onSegmentViewClick(View v, int position) {
                // Taps jump without animation and set the button visibility directly, using the
                // same rule as onPageSelected.
                if (position == 0) {
                    mPager.setCurrentItem(0, false);
                    mSend.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    mPager.setCurrentItem(1, false);
                    mSend.setVisibility(View.VISIBLE);
                } else {
                    mPager.setCurrentItem(2, false);
                    mSend.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the send button is registered with this listener. The per-user key is rebuilt from
        // the uid at click time.
        startActivity(NewPublishActivity.newIntent(InteractZoneListActivity.this,
                url, urlType + EzAuthHelper.getUid()));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interact_qz);
        // The list must exist before initView, which clears and fills it.
        list = new ArrayList<>();
        initView();
    }
}
