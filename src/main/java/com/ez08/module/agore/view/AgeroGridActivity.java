package com.ez08.module.agore.view;

import com.ez08.module.agore.AgeroChatActivity;

/**
 * The video room that TalkActivity1 and the "video" action open. It is AgeroChatActivity's
 * room, which reads the same extras: "chatid", or the chat id of the "ezAction" MapItem.
 */
public class AgeroGridActivity extends AgeroChatActivity {
}
