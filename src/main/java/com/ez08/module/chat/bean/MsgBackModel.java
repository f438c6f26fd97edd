/*
 * Holds the server's record of a sent chat message. Several accessors carry names that differ from
 * their fields: getNid reads id, getTime reads created, and the _ez_ accessors read the _ezd_
 * fields. The temp id and the message text are kept as Object and turned into strings only in
 * their getters.
 */
package com.ez08.module.chat.bean;

import java.util.List;

public class MsgBackModel {

    private String id;
    // may arrive as a string or as an empty list
    private Object field_ezd_tempid;
    private String uid;
    private String field_ezd_chatid;
    // may arrive as a string or as an empty list
    private Object field_ezd_msg;
    private String created;

    /**
     * Kept as Object and handed back unconverted, so callers must check its type.
     */
    private Object field_ezd_replyto;
    private List<String> field_ez_participator;

    /**
     * Returns the string when the field holds one and "" otherwise, so an empty list, null or any
     * other type all give "".
     */
    public String getField_ez_tempid() {
        if (field_ezd_tempid instanceof List<?>){
            return "";
        }else if (field_ezd_tempid instanceof String){
            return (String) field_ezd_tempid;
        }
        return "";
    }

    /**
     * Same rule as the temp id: "hi" gives "hi", while an empty list gives "".
     */
    public String getField_ez_msg() {
        if(field_ezd_msg instanceof List<?>){
            return "";
        }else if (field_ezd_msg instanceof String){
            return (String) field_ezd_msg;
        }
        return "";
    }

    public String getField_ez_chatid() {
        return field_ezd_chatid;
    }

    public void setField_ez_tempid(String field_ez_tempid) {
        this.field_ezd_tempid = field_ez_tempid;
    }

    public void setField_ez_msg(String field_ez_msg) {
        this.field_ezd_msg = field_ez_msg;
    }

    public void setField_ez_chatid(String field_ez_chatid) {
        this.field_ezd_chatid = field_ez_chatid;
    }

    public String getNid() {
        return id;
    }

    public void setNid(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTime() {
        return created;
    }

    public void setTime(String created) {
        this.created = created;
    }

    public Object getField_ez_replyto() {
        return field_ezd_replyto;
    }

    public void setField_ez_replyto(Object field_ez_replyto) {
        this.field_ezd_replyto = field_ez_replyto;
    }

    public List<String> getField_ez_participator() {
        return field_ez_participator;
    }

    public void setField_ez_participator(List<String> field_ez_participator) {
        this.field_ez_participator = field_ez_participator;
    }
}
