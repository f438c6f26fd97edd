/*
 * Receives a double tap on a video tile together with the user shown in it.
 */
package com.ez08.module.agore.view;

import android.view.View;

public interface VideoViewEventListener {

    void onItemDoubleClick(View v, UserStatusData user);
}
