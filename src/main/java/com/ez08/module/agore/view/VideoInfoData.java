package com.ez08.module.agore.view;

/**
 * Video statistics of one user, as VideoWindowsAdapter.addVideoInfo keeps them by uid.
 */
public class VideoInfoData {
}
