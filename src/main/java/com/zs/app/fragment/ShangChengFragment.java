/*
 * Lists six shop names in a plain text list and, on a tap, opens MyDialogActivity with the
 * matching type code.
 */
package com.zs.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zs.app.BaseFragment;
import com.zs.app.R;
import com.zs.app.activity.MyDialogActivity;

/**
 * Mall tab: the partner shops. A tap opens the shop's hint, from which the user goes shopping and
 * comes back with a product link.
 */
public class ShangChengFragment extends BaseFragment {

    /**
     * NAMES and TYPES are parallel arrays: the row at position i shows NAMES[i] and sends
     * TYPES[i], so row 2 sends "huawei". Both arrays must keep the same order and length.
     */
    private static final String[] NAMES = {"京东商城", "宜家商城", "华为商城", "美的商城", "一号店商城", "苏宁易购商城"};
    private static final String[] TYPES = {"jd", "yijia", "huawei", "meidi", "yihaodian", "suningyigou"};

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shangcheng;
    }

    @Override
    protected void setData() {
        setCustomTitle("商城");
        ListView list_mall = (ListView) view.findViewById(R.id.list_mall);
        list_mall.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, NAMES));
        list_mall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), MyDialogActivity.class);
                // position indexes TYPES directly, which is valid because the adapter holds
                // exactly the entries of NAMES.
                intent.putExtra("type", TYPES[position]);
                startActivity(intent);
            }
        });
    }
}
