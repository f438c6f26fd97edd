/*
 * Holds one contact's name and returns that same value from both getName and getWords, the
 * EZContactsInterface text.
 */
package com.ez08.module.chat.bean;

import com.ez08.module.chat.EZContactsInterface;

public class ContactsEntity implements EZContactsInterface {

    private String name;

    public String getName() {
        return name;
    }
    @Override
    public String getWords() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
}
