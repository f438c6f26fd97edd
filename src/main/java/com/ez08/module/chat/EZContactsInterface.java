package com.ez08.module.chat;

import java.io.Serializable;

/**
 * An entry of the contact picker (EzContactsListView). Its words are what the list shows, sorts
 * by pinyin and searches. Entries are Serializable, since the picked list is returned in a
 * result Bundle.
 */
public interface EZContactsInterface extends Serializable {

    String getWords();
}
