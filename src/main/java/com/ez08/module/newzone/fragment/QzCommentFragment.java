/*
 * Shows the comments of one post, identified by nid, in an EzTableView. It loads them from the
 * user API base in EZGlobalProperties and gives that list to a ScrollableHelper container as its
 * scrollable view. While the view exists the fragment listens for CommentEvent and refreshes the
 * list.
 */
package com.ez08.module.newzone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.ez08.module.zone.view.CommentEvent;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzTableView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

public class QzCommentFragment extends Fragment implements ScrollableHelper.ScrollableContainer {
    private String nid;
    private MapItem plist;
    private View recyclerview;

    public static QzCommentFragment getInstance(String nid, MapItem plist) {
        QzCommentFragment fragment = new QzCommentFragment();
        fragment.nid = nid;
        fragment.plist = plist;
        return fragment;
    }

    /**
     * This is null until onCreateView has run, so the scrollable container sees no view before
     * then.
     */
    @Override
    public View getScrollableView() {
        return recyclerview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.layout_qz_comment, container, false);
        recyclerview = view.findViewById(R.id.recyclerview);
        ((EzTableView) recyclerview).setPlist(plist);
        // Example: nid "42" gives USER_URL + "/userapi/qz-comments?nid=42".
        String url = EZGlobalProperties.USER_URL + "/userapi/qz-comments?nid=" + nid;
        if (recyclerview instanceof EzCustomView) {
            ((EzCustomView) recyclerview).setContentData(url);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The null check skips the refresh if an event arrives before the list view has been found.
     */
    public void onEvent(CommentEvent commentEvent){
        if (recyclerview != null){
            ((EzTableView) recyclerview).onRefresh();
        }

    }
}
