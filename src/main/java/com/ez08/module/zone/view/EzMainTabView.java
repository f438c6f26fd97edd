/*
 * A container that inflates an EzTableView list and an EzMyMainHeadView header, attaches the
 * header to the top of the list, and adds the list as its own child. setPlist forwards the
 * configuration map to both parts. setTabUrl passes content to the list, and setUid fetches that
 * user's profile and hands the response string to the header.
 */
package com.ez08.module.zone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;

import com.zs.app.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 带头部视图的列表控件
 */
public class EzMainTabView extends RelativeLayout {
    private EzTableView ezTableView;
    private EzMyMainHeadView ezMyMainHeadView;

    public EzMainTabView(Context context) {
        this(context, null);
    }

    public EzMainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Both views are inflated without a parent. addView then gives the list RelativeLayout's
        // default wrap_content parameters.
        ezTableView = (EzTableView) layoutInflater.inflate(R.layout.controller_my_main, null);
        ezMyMainHeadView = (EzMyMainHeadView) layoutInflater.inflate(R.layout.controll_header, null);
        ezTableView.addHeadView(ezMyMainHeadView);
        this.addView(ezTableView);
    }

    private void getHeaderData(String uid) {
        EzZoneHelper.showUserProFile(uid, new Callback<String>() {
            @Override
            public void success(String o, Response response) {
                ezMyMainHeadView.setContentData(o);
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

    /**
     * 根据配置文件，显示的内容
     * @param mapItem
     */
    public void setPlist(MapItem mapItem) {
        ezTableView.setPlist(mapItem);
        ezMyMainHeadView.setPlist(mapItem);
    }

    /**
     * 展示数据
     *
     * @param content
     */
    public void setTabUrl(String content) {
        ezTableView.setContentData(content);
    }

    public void setUid(String uid) {
        getHeaderData(uid);
    }
}
