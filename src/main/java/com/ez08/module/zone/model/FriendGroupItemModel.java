/*
 * Parcelable feed item that carries author details, post text, image lists, tags and flag data, so
 * it can be passed between Android components. The Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them. CREATOR is what Android uses to rebuild instances
 * from a parcel.
 */
package com.ez08.module.zone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FriendGroupItemModel implements Parcelable {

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
	 * Starts at 1 when the no-argument constructor is used. The parcel path overwrites it with the
	 * value that was written.
	 */
	public int type = 1;
	public String FlagCounter;
	public int isFlagged;

	public FriendGroupItemModel() {
		super();
	}


	protected FriendGroupItemModel(Parcel in) {
		usercompany = in.readString();
		useremail = in.readString();
		contentText = in.readString();
		userIdText = in.readString();
		userNameText = in.readString();
		userHeaderImageName = in.readString();
		CommentCnt = in.readString();
		time = in.readString();
		nid = in.readString();
		// title is read right after nid, not in declaration order, and writeToParcel keeps the
		// same position.
		title = in.readString();
		imageArray = in.createStringArrayList();
		imageArrayOriginal = in.createStringArrayList();
		departmentMarkText = in.createStringArrayList();
		// interestMarkText comes before userdepart here, unlike their declaration order. Swapping
		// them in only one of the two methods would exchange the lists' contents.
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
		// writeStringList pairs with createStringArrayList, and a null list reads back as null.
		dest.writeStringList(imageArray);
		dest.writeStringList(imageArrayOriginal);
		dest.writeStringList(departmentMarkText);
		dest.writeStringList(interestMarkText);
		dest.writeStringList(userdepart);
		// The ints follow all the lists, with FlagCounter placed between type and isFlagged on
		// both sides.
		dest.writeInt(type);
		dest.writeString(FlagCounter);
		dest.writeInt(isFlagged);
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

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
}
