package com.ez08.drupal;

import java.io.Serializable;

/**
 * A file stored on the server: its fid, full url and file name.
 */
public class EZDrupalFile implements Serializable {
    public String mFid;
    public String mUrl;
    public String mName;
}
