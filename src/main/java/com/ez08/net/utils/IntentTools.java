package com.ez08.net.utils;

import android.content.Intent;

/**
 * Turns a push message into an Intent: the "action" pair becomes the Intent's action, every
 * other pair a String extra.
 */
public class IntentTools {

    public static Intent messageToIntent(EzMessage message) {
        if (message == null)
            return null;
        Intent intent = new Intent();
        for (EzMessage.KVData kv : message.mKVs) {
            if ("action".equals(kv.mKey))
                intent.setAction(kv.getString());
            else
                intent.putExtra(kv.mKey, kv.getString());
        }
        return intent;
    }
}
