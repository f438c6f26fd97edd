/*
 * List item view that shows one contact entry from the block list, showing the nickname when
 * present and otherwise the username.
 */
package com.ez08.module.auth.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.module.auth.model.BlackTable;
import com.ez08.module.chat.EZContactsInterface;
import com.ez08.view.EzCustomView;

import com.zs.app.R;

public class EzBlackTableItemView extends LinearLayout implements EzCustomView {

    private TextView tv_name;

    private final Context context;


    public EzBlackTableItemView(Context context) {
        this(context, null);
    }

    public EzBlackTableItemView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the three-argument constructor.
        this(context, attrs, -1);
    }

    public EzBlackTableItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void setContentData(Object content) {
        if(content instanceof EZContactsInterface){
            // The label is looked up on every bind, so the item's layout must already contain a
            // view with the id tv_name.
            tv_name = (TextView) findViewById(R.id.tv_name);
            // The instanceof test checks only the interface, so the content must actually be a
            // BlackTable for this cast to succeed.
            BlackTable blackTable= (BlackTable) content;
            // A null or empty nickname falls back to the username.
            if (!TextUtils.isEmpty(blackTable.field_nickname)){
                tv_name.setText(blackTable.field_nickname);
            }else {
                tv_name.setText(blackTable.username);
            }

        }
    }
}
