package com.zs.app;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.view.EzTableView;
import com.zs.app.activity.MessageListActivity;
import com.zs.app.entity.HeTongEvent;

import de.greenrobot.event.EventBus;

public class RecordFragment extends BaseFragment {

    @BindView(R.id.recyclerview_info)
    EzTableView recyclerview_info;

    @BindView(R.id.tv_unread_num)
    TextView tv_unread_num;


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_order_list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(HeTongEvent event) {

        if(!EzAuthHelper.isAnonymousAccount()) {
            recyclerview_info.setContentData(EZGlobalProperties.USER_URL + "userapi/get_order_list?uid=" + EzAuthHelper.getUid());
        }
    }

    @OnClick({R.id.btn_go_next})
    public void click(View view) {
        switch (view.getId())
        {
            case R.id.btn_go_next://消息
                if (EzAuthHelper.isAnonymousAccount()) {
                    Intent intent_login = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent_login);
                } else {
                    startActivity(new Intent(getActivity(), MessageListActivity.class));
                }
                break;
        }
    }


    @Override
    protected void setData() {
        EventBus.getDefault().register(this);
        setCustomTitle("租赁记录");
        img_back.setVisibility(View.GONE);
        img_next.setImageDrawable(getResources().getDrawable(R.drawable.icon_message));
        btn_go_next.setVisibility(View.VISIBLE);
        img_next.setVisibility(View.VISIBLE);
        img_next.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.news));
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!EzAuthHelper.isAnonymousAccount()) {
            recyclerview_info.setContentData(EZGlobalProperties.USER_URL + "userapi/get_order_list?uid=" + EzAuthHelper.getUid());
        }

        if (!EzAuthHelper.isAnonymousAccount()) {
            int unread_num=EzChatHelper.getUnreadMessageNum((EzAuthHelper.getUid()));
            if (unread_num>0&&unread_num<100) {
                tv_unread_num.setVisibility(View.VISIBLE);
                tv_unread_num.setText(String.valueOf(unread_num));
            }else if(unread_num>=100){
                tv_unread_num.setVisibility(View.VISIBLE);
                tv_unread_num.setText("99+");
            } else {
                tv_unread_num.setVisibility(View.GONE);
            }
        }
    }
}
