package com.ez08.module.chat.bean;

import com.ez08.module.chat.adapter.ChatHistoryAdapter;

/**
 * Placeholder row of the chat list, shown when there is no chat. It carries no data.
 */
public class ChatInfoEmpty implements ChatHistoryAdapter.IChatItemType {

    @Override
    public int getChatType() {
        return ChatHistoryAdapter.CHAT_TYPE_EMPTY;
    }
}
