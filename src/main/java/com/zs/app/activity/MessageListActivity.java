/*
 * Shows the chat list screen: the content layout is set first so its container exists, and then a
 * new ChatListFragment is placed in R.id.container under the title.
 */
package com.zs.app.activity;

import android.os.Bundle;

import com.ez08.module.chat.fragment.ChatListFragment;
import com.zs.app.BaseActivity;
import com.zs.app.R;

/**
 * 消息列表
 */
public class MessageListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        setCustomTitle("消息列表");
        ChatListFragment chatListFragment = new ChatListFragment();
        addFragment(chatListFragment, R.id.container);
    }


}
