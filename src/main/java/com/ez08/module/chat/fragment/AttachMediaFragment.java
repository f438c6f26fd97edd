/*
 * Shows one fixed layout and keeps no arguments or state, so getInstance only constructs a new
 * fragment.
 */
package com.ez08.module.chat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zs.app.R;

public class AttachMediaFragment extends Fragment {
    public static AttachMediaFragment getInstance() {
        return new AttachMediaFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout root's parameters are not resolved against the container,
        // and the fragment manager attaches the view.
        return inflater.inflate(R.layout.fragment_image_media, null);
    }
}
