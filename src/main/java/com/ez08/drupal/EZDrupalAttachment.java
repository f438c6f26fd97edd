/*
 * Serializable value object for a stored file: its fid, name, url, raw bytes and an update number,
 * each with a plain getter and setter.
 */
package com.ez08.drupal;

import android.os.Parcel;

import java.io.Serializable;

public class EZDrupalAttachment implements Serializable {

    private String fid;
    private String name;
    private String url;
    private byte[] content;
    private int update;

    public EZDrupalAttachment(){}

    /**
     * Reads fid, name, url, the byte content and update in that order; the Parcel must have been
     * written in the same order or the values land in the wrong fields.
     */
    protected EZDrupalAttachment(Parcel in) {
        fid = in.readString();
        name = in.readString();
        url = in.readString();
        content = in.createByteArray();
        update = in.readInt();
    }


    public byte[] getContent(){

        return content;
    }

    public String getFid(){

        return fid;
    }

    public String getName(){return name;}

    public int getUpdate(){

        return update;
    }

    public String getUrl(){

        return url;
    }

    public void setContent(byte[] bytes){

        content = bytes;
    }

    public void setFid(String str){

        fid = str;
    }

    public void setName(String str){

        name = str;
    }

    public void setUpdate(int num){

        update = num;
    }

    public void setUrl(String str){

        url = str;
    }

}
