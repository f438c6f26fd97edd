/*
 * Shows a user's page as a table of items with a profile header on top. The constructor inflates
 * an EzTableView and an EzMyMainHeadView and adds the header to the table. setTabUrl loads the
 * table's content, setPlist passes the same settings to both, and setUid fetches the profile and
 * hands the raw response string to the header.
 */
package com.ez08.module.qz17.view;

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

public class EzMainTabView extends RelativeLayout{
    private EzTableView ezTableView;
    private EzMyMainHeadView ezMyMainHeadView;
    public EzMainTabView(Context context){
        this(context,null);
    }

    public EzMainTabView(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        ezTableView = (EzTableView) inflater.inflate(R.layout.controller_my_main, null);
        ezMyMainHeadView = (EzMyMainHeadView) inflater.inflate(R.layout.controll_header, null);
        ezTableView.addHeadView(ezMyMainHeadView);
        addView(ezTableView);
    }

    public void setTabUrl(String url){
        ezTableView.setContentData(url);
    }

    public void setUid(String id){
        getHeaderData(id);
    }

    public void setPlist(MapItem plist){
        ezTableView.setPlist(plist);
        ezMyMainHeadView.setPlist(plist);
    }

    /**
     * The header is filled only on success; a failed request leaves it as it was.
     */
    private void getHeaderData(String curId){
        EzZoneHelper.showUserProFile(curId, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                ezMyMainHeadView.setContentData(s);
            }
            @Override
            public void failure(RetrofitError error) {
            }
        });

    }
}
