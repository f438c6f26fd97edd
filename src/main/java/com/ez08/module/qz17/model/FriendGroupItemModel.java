/*
 * Carries one feed entry across Android component boundaries as a Parcelable: its text,
 * visibility, recipient, author details, counters, and its image, tag and mention lists. The
 * protected Parcel constructor reads the values back in exactly the order writeToParcel writes
 * them: twenty strings with the is_flagged int at the eleventh slot, then five string lists.
 * CREATOR sends all unparcelling through that constructor. The public no-argument constructor
 * leaves every field at its default, for code that fills the fields directly.
 */
package com.ez08.module.qz17.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 好友圈列表中每项的数据实体类
 */
public class FriendGroupItemModel implements Parcelable {

    public String field_qz_text;
    public String field_qz_visibility;
    public String field_qz_recipient_type;
    public String field_qz_recipient_id;
    public String field_qz_recipient_action;
    public String field_user_title;
    public String field_qz_data;
    public String time;
    public String comment_cnt;
    public String flag_cnt;
    /**
     * Stored as an int rather than a String, so it is written with writeInt and read with readInt
     * at the same position.
     */
    public int is_flagged;
    public String field_nickname;
    public String username;
    public String field_avator;
    public String uid;
    public String email;
    public String nid;
    public String title;
    public String author_role;
    public String topic;
    /**
     * These lists may be null; Parcel writes a null list as a -1 length, and createStringArrayList
     * turns that back into null.
     */
    public List<String> field_qz_image;
    public List<String> field_qz_image_medium;
    public List<String> field_qz_tags;
    public List<String> field_qz_foldtags;
    public List<String> field_qz_at;

    public FriendGroupItemModel() {
    }

    /**
     * The read order must mirror writeToParcel field for field. Adding a field means inserting its
     * read and its write at the same position in both methods. If they fall out of step, every
     * later field is read from the wrong slot.
     */
    protected FriendGroupItemModel(Parcel in) {
        field_qz_text = in.readString();
        field_qz_visibility = in.readString();
        field_qz_recipient_type = in.readString();
        field_qz_recipient_id = in.readString();
        field_qz_recipient_action = in.readString();
        field_user_title = in.readString();
        field_qz_data = in.readString();
        time = in.readString();
        comment_cnt = in.readString();
        flag_cnt = in.readString();
        is_flagged = in.readInt();
        field_nickname = in.readString();
        username = in.readString();
        field_avator = in.readString();
        uid = in.readString();
        email = in.readString();
        nid = in.readString();
        title = in.readString();
        author_role = in.readString();
        topic = in.readString();
        // A list written as empty comes back as a new empty ArrayList, not as null.
        field_qz_image = in.createStringArrayList();
        field_qz_image_medium = in.createStringArrayList();
        field_qz_tags = in.createStringArrayList() ;
        field_qz_foldtags = in.createStringArrayList() ;
        field_qz_at = in.createStringArrayList() ;
    }

    /**
     * Android finds this static field by name when unparcelling; newArray gives a null-filled
     * array used when reading typed arrays.
     */
    public static final Creator<FriendGroupItemModel> CREATOR = new Creator<FriendGroupItemModel>() {
        @Override
        public FriendGroupItemModel createFromParcel(Parcel in) {
            return new FriendGroupItemModel(in);
        }

        @Override
        public FriendGroupItemModel[] newArray(int size) {
            return new FriendGroupItemModel[size];
        }
    };

    /**
     * 0 declares that no file descriptors are among the written values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not consulted, so the same bytes are written whatever the caller asks for.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(field_qz_text);
        dest.writeString(field_qz_visibility);
        dest.writeString(field_qz_recipient_type);
        dest.writeString(field_qz_recipient_id);
        dest.writeString(field_qz_recipient_action);
        dest.writeString(field_user_title);
        dest.writeString(field_qz_data);
        dest.writeString(time);
        dest.writeString(comment_cnt);
        dest.writeString(flag_cnt);
        // Written as an int to match the readInt in the Parcel constructor.
        dest.writeInt(is_flagged);
        dest.writeString(field_nickname);
        dest.writeString(username);
        dest.writeString(field_avator);
        dest.writeString(uid);
        dest.writeString(email);
        dest.writeString(nid);
        dest.writeString(title);
        dest.writeString(author_role);
        dest.writeString(topic);
        // The five lists come last and in this order; the constructor reads them back in the same
        // sequence.
        dest.writeStringList(field_qz_image);
        dest.writeStringList(field_qz_image_medium);
        dest.writeStringList(field_qz_tags);
        dest.writeStringList(field_qz_foldtags);
        dest.writeStringList(field_qz_at);
    }


}
