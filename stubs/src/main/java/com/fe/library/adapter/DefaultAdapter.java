// Stand-in for TabContainerView's DefaultAdapter (com.fe.library), which no registry serves here.
// Supplies the pages (fragments) and, for each, a tab with title, icons and selected colour.
package com.fe.library.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fe.library.widget.AbsTab;

public class DefaultAdapter {

    private static final int TEXT_COLOR = Color.GRAY;

    private final Activity activity;
    private final Fragment[] fragments;
    private final FragmentManager fragmentManager;
    private final String[] titles;
    private final int selectedTextColor;
    private final int[] icons;
    private final int[] selectedIcons;

    public DefaultAdapter(Activity activity, Fragment[] fragments, FragmentManager fragmentManager,
                          String[] titles, int selectedTextColor, int[] icons, int[] selectedIcons) {
        this.activity = activity;
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        this.titles = titles;
        this.selectedTextColor = selectedTextColor;
        this.icons = icons;
        this.selectedIcons = selectedIcons;
    }

    public int getCount() {
        return fragments.length;
    }

    public AbsTab createTab(int index) {
        return new AbsTab(activity, index, titles[index], icons[index], selectedIcons[index],
                TEXT_COLOR, selectedTextColor);
    }

    public FragmentPagerAdapter createPagerAdapter() {
        return new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        };
    }
}
