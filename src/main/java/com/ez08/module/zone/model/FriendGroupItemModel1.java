/*
 * Parcelable feed item with the same fields and the same parcel layout as FriendGroupItemModel,
 * field for field, but declared as a separate type. Instances are rebuilt through this class's own
 * CREATOR, and the constructor that reads the parcel must mirror the write order exactly.
 */
package com.ez08.module.zone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FriendGroupItemModel1 implements Parcelable {

	public String usercompany;
	public String useremail;
	public String contentText;
	public String userIdText;
	public String userNameText;
	public String userHeaderImageName;
	public String CommentCnt;
	public String time;
	public String nid;
	public List<String> imageArray;
	public List<String> imageArrayOriginal;
	public List<String> departmentMarkText;
	public List<String> userdepart;
	public List<String> interestMarkText;
	public String title;
	/**
	 * Defaults to 1 for objects built with the empty constructor. Parcel reading replaces it with
	 * the written value.
	 */
	public int type = 1;
	public String FlagCounter;
	public int isFlagged;

	public FriendGroupItemModel1() {
	}


	protected FriendGroupItemModel1(Parcel in) {
		usercompany = in.readString();
		useremail = in.readString();
		contentText = in.readString();
		userIdText = in.readString();
		userNameText = in.readString();
		userHeaderImageName = in.readString();
		CommentCnt = in.readString();
		time = in.readString();
		nid = in.readString();
		// title is read straight after nid, matching where writeToParcel writes it, even though it
		// is declared after the lists.
		title = in.readString();
		imageArray = in.createStringArrayList();
		imageArrayOriginal = in.createStringArrayList();
		departmentMarkText = in.createStringArrayList();
		// interestMarkText is read before userdepart, in the same order as the writes. Reversing
		// only one side would swap the two lists.
		interestMarkText = in.createStringArrayList();
		userdepart = in.createStringArrayList();
		type = in.readInt();
		FlagCounter = in.readString();
		isFlagged = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(usercompany);
		dest.writeString(useremail);
		dest.writeString(contentText);
		dest.writeString(userIdText);
		dest.writeString(userNameText);
		dest.writeString(userHeaderImageName);
		dest.writeString(CommentCnt);
		dest.writeString(time);
		dest.writeString(nid);
		dest.writeString(title);
		// A null list is written as a marker that createStringArrayList turns back into null.
		dest.writeStringList(imageArray);
		dest.writeStringList(imageArrayOriginal);
		dest.writeStringList(departmentMarkText);
		dest.writeStringList(interestMarkText);
		dest.writeStringList(userdepart);
		// The trailing int, string and int must keep this order to line up with the reads in the
		// Parcel constructor.
		dest.writeInt(type);
		dest.writeString(FlagCounter);
		dest.writeInt(isFlagged);
	}

	@Override
	public int describeContents() {
		// No file descriptors are placed in the parcel, so this returns 0.
		return 0;
	}

	public static final Creator<FriendGroupItemModel1> CREATOR = new Creator<FriendGroupItemModel1>() {
		@Override
		public FriendGroupItemModel1 createFromParcel(Parcel in) {
			return new FriendGroupItemModel1(in);
		}

		@Override
		public FriendGroupItemModel1[] newArray(int size) {
			return new FriendGroupItemModel1[size];
		}
	};
}
