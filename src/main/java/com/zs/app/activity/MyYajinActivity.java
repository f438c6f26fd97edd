/*
 * Shows the logged-in user's order list under the title set in onCreate, with a right-hand toolbar
 * label and a button that opens a fixed article. The list address is built from the shared user
 * base URL plus the user's id and is handed to the EzTableView. The button click builds a one-key
 * MapItem and passes it to ArticleDetailActivity.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity;
import com.zs.app.R;

import java.util.HashMap;
import java.util.Map;

public class MyYajinActivity extends BaseActivity {


    @BindView(R.id.recyclerview_info)
    EzTableView recyclerview_info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_yajin);
        ButterKnife.bind(this);
        setCustomTitle("我的保证金");
        // btn_go_next and toolbar_right_txt are not declared in this class, so they are inherited
        // fields; this screen makes both visible and sets the label's text and size.
        btn_go_next.setVisibility(View.VISIBLE);

        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("保证金规则");
        toolbar_right_txt.setTextSize(13);

        String url = EZGlobalProperties.USER_URL + "userapi/get_order_list?uid=" + EzAuthHelper.getUid();
        recyclerview_info.setContentData(url);


    }

    /**
     * Opens ArticleDetailActivity with a MapItem whose map holds only the key "nid", stored as a
     * String, passed as the "cell" extra.
     */
    @OnClick(R.id.btn_go_next)
    public void onViewClicked() {

        MapItem mapItem = new MapItem();
        Map<String, Object> map = new HashMap<>();
        map.put("nid", "33");
        mapItem.setMap(map);
        Intent i = new Intent(this, ArticleDetailActivity.class);
        i.putExtra("cell", mapItem);
        startActivity(i);
    }
}
