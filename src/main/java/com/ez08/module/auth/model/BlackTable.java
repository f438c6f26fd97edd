/*
 * Data holder for one contact entry; through EZContactsInterface it exposes the username as its
 * searchable words, and isIn matches an entry by uid.
 */
package com.ez08.module.auth.model;

import android.text.TextUtils;

import com.ez08.module.chat.EZContactsInterface;

public class BlackTable implements EZContactsInterface {
    public String uid;
    public String username;
    public String field_nickname;
    public String field_user_avatar;

    @Override
    public String getWords() {
        return username;
    }

    /**
     * Returns true only when the given uid is non-empty and equal to this entry's uid, so a null
     * or "" argument never matches, even an entry whose own uid is empty.
     */
    public boolean isIn(String uid) {
        if (!TextUtils.isEmpty(uid) && TextUtils.equals(uid, this.uid))
            return true;
        return false;
    }
}
