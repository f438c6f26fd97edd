package com.ez08.module.chat.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Arrays;

/**
 * The letter index with the fixed letters A to Z and "#", as the user lists sort names.
 */
public class SideBar2 extends SideBar {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z", "#"};

    public SideBar2(Context context) {
        this(context, null);
    }

    public SideBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setData(Arrays.asList(LETTERS));
    }
}
