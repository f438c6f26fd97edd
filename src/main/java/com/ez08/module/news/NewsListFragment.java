/*
 * Fragment that inflates its layout and points an EzTableView at the article-list endpoint, which
 * is built from the global user URL.
 */
package com.ez08.module.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ez08.tools.EZGlobalProperties;
import com.ez08.view.EzTableView;

import com.zs.app.R;

/**
 * @Description 新闻列表
 */

public class NewsListFragment extends Fragment {


    EzTableView tableView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_list, container, false);

        tableView = (EzTableView)v.findViewById(R.id.recyclerview_info);

        // Fetching, parsing and showing the rows are left to EzTableView; this fragment only
        // supplies the URL.
        tableView.setContentData(EZGlobalProperties.USER_URL + "/userapi/articlelist");
        return v;
    }
}
