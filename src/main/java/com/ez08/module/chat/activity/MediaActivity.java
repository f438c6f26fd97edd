/*
 * Shows a chat's shared content on three pages (images, links, attachments) in a view pager
 * switched by a segment control, with a header button that toggles a select/cancel mode. The
 * button does not call the fragments directly. It posts ImageStateEvent or LinkStateEvent on the
 * default EventBus: false when entering selection, true when leaving it. mPosition is kept current
 * by the page listener and picks which event is sent. A DeleteSucEvent from the bus replays a
 * button click, flipping the mode back.
 */
package com.ez08.module.chat.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ez08.module.chat.bean.DeleteSucEvent;
import com.ez08.module.chat.fragment.AttachMediaFragment;
import com.ez08.module.chat.fragment.ImageMediaFragment;
import com.ez08.module.chat.fragment.LinkMediaFragment;
import com.ez08.module.zone.adapter.ShareViewPagerAdapter;
import com.ez08.view.NoScrollViewPager;
import com.ez08.view.SegmentView3;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

public class MediaActivity extends AppCompatActivity implements View.OnClickListener {
    String chatId;

    SegmentView3 segmentView;
    NoScrollViewPager viewPager;

    /**
     * Page titles for the adapter, in the same order as the fragments in list and the segment
     * labels set in onCreate.
     */
    private String[] titles = {"媒体", "链接", "附件"};
    List<Fragment> list = new ArrayList<>();

    TextView stateView;

    /**
     * Page last reported by onPageSelected; starts at 0, the initial page, and picks which event
     * onClick posts.
     */
    public int mPosition;

    /**
     * Resets the label and posts true to both image and link listeners, so any tab switch leaves
     * both lists out of selection mode, whichever tab was active.
     */
    private void initStateBar() {
        stateView.setText("选择");
        EventBus.getDefault().post(new ImageStateEvent(true));
        EventBus.getDefault().post(new LinkStateEvent(true));


    }

    @Override
    public void onClick(View v) {
        if (v == stateView) {
            // The label text is the mode flag: "选择" means not selecting, "取消" means selecting. On
            // page 2 neither branch posts anything, though the label still flips.
            if (stateView.getText().equals("选择")) {
                stateView.setText("取消");
                if (mPosition == 0) {
                    EventBus.getDefault().post(new ImageStateEvent(false));
                } else if (mPosition == 1) {
                    EventBus.getDefault().post(new LinkStateEvent(false));
                }
            } else if (stateView.getText().equals("取消")) {
                stateView.setText("选择");
                if (mPosition == 0) {
                    EventBus.getDefault().post(new ImageStateEvent(true));
                } else if (mPosition == 1) {
                    EventBus.getDefault().post(new LinkStateEvent(true));
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        // Registered here and unregistered in onDestroy, so onEvent only fires while the activity
        // is alive.
        EventBus.getDefault().register(this);

        chatId = getIntent().getStringExtra("chat_id");

        segmentView = findViewById(R.id.tag);
        viewPager = findViewById(R.id.viewpager);
        stateView = findViewById(R.id.state);

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        stateView.setOnClickListener(this);

        segmentView.setSegmentText("媒体", 0);
        segmentView.setSegmentText("链接", 1);
        segmentView.setSegmentText("附件", 2);


        list.add(ImageMediaFragment.getInstance(chatId));
        list.add(LinkMediaFragment.getInstance(chatId));
        list.add(AttachMediaFragment.getInstance());


        ShareViewPagerAdapter adapter = new ShareViewPagerAdapter(getSupportFragmentManager(), list, titles);
        viewPager.setAdapter(adapter);

        viewPager.setNoScroll(true);
        viewPager.setCurrentItem(0, false);
        // Three is the page count, so all fragments stay attached across tab switches.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

        segmentView.setOnSegmentViewClickListener(new SegmentView3.onSegmentViewClickListener() {
            @Override
            public void onSegmentViewClick(View v, int position) {
                // The page is switched before initStateBar. For example, clicking segment 2 shows
                // page 2, resets both lists, then hides the button, since attachments get no
                // selection event.
                if (position == 0) {
                    viewPager.setCurrentItem(0, false);
                    initStateBar();
                    stateView.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    viewPager.setCurrentItem(1, false);
                    initStateBar();
                    stateView.setVisibility(View.VISIBLE);
                } else {
                    viewPager.setCurrentItem(2, false);
                    initStateBar();
                    stateView.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * EventBus delivers DeleteSucEvent here by method name. performClick runs onClick as a tap
     * would, so after a delete made while showing "取消" it posts true for the current page and
     * restores "选择".
     */
    public void onEvent(DeleteSucEvent event) {
        stateView.performClick();
    }


    /**
     * Payload is true when leaving selection and false when entering it; ImageStateEvent below has
     * the same shape for the image page.
     */
    public class LinkStateEvent {
        boolean state = true;

        public LinkStateEvent(boolean state) {
            this.state = state;
        }

        public boolean isState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }
    }

    public class ImageStateEvent {
        boolean state = true;

        public ImageStateEvent(boolean state) {
            this.state = state;
        }

        public boolean isState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }
    }

}
