// Stand-in for TabContainerView (com.fe.library), which no registry serves here.
// Pages in a ViewPager above a row of tabs; tapping a tab or swiping shows that page, marks its
// tab and tells the OnTabSelectedListener.
package com.fe.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fe.library.adapter.DefaultAdapter;
import com.fe.library.listener.OnTabSelectedListener;
import com.fe.library.widget.AbsTab;

public class TabContainerView extends LinearLayout {

    private final ViewPager viewPager;
    private final LinearLayout tabBar;
    private AbsTab[] tabs = new AbsTab[0];
    private OnTabSelectedListener onTabSelectedListener;

    public TabContainerView(Context context) {
        this(context, null);
    }

    public TabContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        addView(tabBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    public void setAdapter(DefaultAdapter adapter) {
        tabBar.removeAllViews();
        tabs = new AbsTab[adapter.getCount()];
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i] = adapter.createTab(i);
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            tabBar.addView(tabs[i], new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        viewPager.setAdapter(adapter.createPagerAdapter());
        if (tabs.length > 0) {
            tabs[0].setChecked(true);
        }
    }

    public void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        onTabSelectedListener = listener;
    }

    public void setCurrentItem(int index) {
        if (viewPager.getCurrentItem() == index) {
            selectTab(index);
        } else {
            viewPager.setCurrentItem(index, false);
        }
    }

    private void selectTab(int position) {
        for (AbsTab tab : tabs) {
            tab.setChecked(tab.getIndex() == position);
        }
        if (onTabSelectedListener != null && position < tabs.length) {
            onTabSelectedListener.onTabSelected(tabs[position]);
        }
    }
}
