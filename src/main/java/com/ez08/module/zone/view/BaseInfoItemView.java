package com.ez08.module.zone.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.zone.model.FriendGroupItemModel1;

import com.zs.app.R;

/**
 * 我的 各个选项
 */
public class BaseInfoItemView extends RelativeLayout {
    public BaseInfoItemView(Context context) {
        super(context);
        init();
    }

    TextView company;
    TextView department;

    private void init() {
        // Inflating with this as the root without attaching returns the layout's own root view,
        // so the lookups below search the inflated children before it is added to this view.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_my_baseinfo, this, false);
        company = (TextView) v.findViewById(R.id.company);
        department = (TextView) v.findViewById(R.id.department);
        addView(v);
    }

    public void setData(FriendGroupItemModel1 data) {

    }
}
