package com.ez08.module.zone.model;

/**
 * One entry of the file upload reply: fid of the stored file.
 */
public class UpNodeSuc {

    public String fid;
}
