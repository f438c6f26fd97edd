/*
 * Serves fragments from a fixed list by position to a state-saving fragment pager, with optional
 * titles from a parallel array.
 */
package com.ez08.module.zone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of fragments with one title each; titles[i] names list.get(i) (shown by a TabLayout).
 */
public class ShareViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> list;

    private final String[] titles;

    public ShareViewPagerAdapter(FragmentManager fm, List<Fragment> list, String[] titles) {
        super(fm);
        // The list is kept as passed, not copied; its size is the page count.
        this.list = list;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Missing or too few titles give null instead of an index error. For example, 3 fragments
        // with 2 titles leave the third page untitled.
        if (titles != null && position < titles.length) {
            return titles[position];
        }
        return null;
    }
}
