/*
 * Lists the user's bank cards in an EzTableView loaded from the user API with the current uid. The
 * activity stays registered on the default EventBus while it is alive, and any MyBankcardEvent
 * reloads the same list. Tapping the toolbar "添加" text opens AddBankCardActivity with fixed
 * "isCredit" and "title" extras.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.entity.MyBankcardEvent;

import de.greenrobot.event.EventBus;

public class MyBankCardActivity extends BaseActivity {

    @BindView(R.id.recyclerview_info)
    EzTableView recyclerview_info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bankcard);
        setCustomTitle("我的银行卡");
        toolbar_right_txt.setText("添加");
        // The check avoids registering the same subscriber twice, which EventBus rejects.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        toolbar_right_txt.setVisibility(View.VISIBLE);
        recyclerview_info.setContentData(EZGlobalProperties.USER_URL + "userapi/get_bank_list?uid=" + EzAuthHelper.getUid());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    };

    /**
     * EventBus finds this method by its onEvent name and its event type; it only reloads the list
     * URL.
     */
    public void onEvent(MyBankcardEvent event) {
        recyclerview_info.setContentData(EZGlobalProperties.USER_URL + "userapi/get_bank_list?uid=" + EzAuthHelper.getUid());
    }

    /**
     * The view binding wires this with a debouncing listener, so a burst of taps before the next
     * frame is handled only once.
     */
    @OnClick({R.id.toolbar_right_txt})
    public void submit(View v){
        switch (v.getId()) {
            case R.id.toolbar_right_txt:
                Intent intent =new Intent(this,AddBankCardActivity.class);
                intent.putExtra("isCredit","noCredit");
                intent.putExtra("title","title");
                startActivity(intent);
                break;
        }
    }
}
