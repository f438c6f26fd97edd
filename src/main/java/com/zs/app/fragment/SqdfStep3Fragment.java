/*
 * Fills a read-only summary screen from static fields that SqdfStep1Fragment and SqdfStep2Fragment
 * hold, so those fields must be assigned before setData runs. Contact, address, price and prepay
 * come from step one; the rent discount, the qixian and celue texts, the bondsman list and the
 * payment rows come from step two. Bondsman names are appended as rows, and the payment rows are
 * rebuilt into a two-column table. The link text opens its URL when tapped.
 */
package com.zs.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zs.app.BaseFragment;
import com.zs.app.R;
import com.zs.app.entity.ZhifuBiaoEntity;
import com.zs.app.view.ItemOrderBondsManList;
import com.zs.app.view.TableView;

import java.util.ArrayList;

public class SqdfStep3Fragment extends BaseFragment {
    @BindView(R.id.horizontal_parting_line)
    View horizontal_parting_line;
    @BindView(R.id.ll_tv_bondmans)
    LinearLayout ll_tv_bondmans;
    @BindView(R.id.txt_initial_payment)
    TextView txt_initial_payment;
    @BindView(R.id.rent_concession)
    TextView rent_concession;
    @BindView(R.id.table)
    TableView tableView;
    @BindView(R.id.txt_link)
    TextView txt_link;
    @BindView(R.id.txt1)
    TextView txt1;
    @BindView(R.id.txt_phone)
    TextView txt_phone;
    @BindView(R.id.txt_address)
    TextView txt_address;
    @BindView(R.id.txt_price)
    TextView txt_price;
    @BindView(R.id.txt_qixian)
    TextView txt_qixian;
    @BindView(R.id.txt_celue)
    TextView txt_celue;
    @BindView(R.id.ll_bondmans)
    LinearLayout ll_bondmans;

    public static boolean isagree = false;

    private LayoutInflater mInflater;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_sqdfstep3;
    }

    @Override
    protected void setData() {
        // String concatenation in the lines below turns a null static field into the literal text
        // "null", not an empty string.
        txt_link.setText(SqdfStep1Fragment.link);

        txt1.setText("收货人：" + SqdfStep1Fragment.name);
        txt_phone.setText("手机：" + SqdfStep1Fragment.phone);
        txt_address.setText("收货地址：" + SqdfStep1Fragment.area + SqdfStep1Fragment.address);
        txt_price.setText("¥" + SqdfStep1Fragment.lease_price);
        txt_initial_payment.setText("¥" + SqdfStep1Fragment.prepay);
        // Overrides the line above when prepay is missing, so a null or "" value shows "¥0.00"
        // rather than "¥null" or a bare "¥".
        if (SqdfStep1Fragment.prepay == null || SqdfStep1Fragment.prepay.equals("")) {
            txt_initial_payment.setText("¥" + "0.00");
        }
        rent_concession.setText("¥" + SqdfStep2Fragment.rentDiscountTotal);
        txt_qixian.setText(SqdfStep2Fragment.qixianStr);
        txt_celue.setText(SqdfStep2Fragment.celueStr);

        txt_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Parses the link again at click time, so it opens whatever SqdfStep1Fragment.link
                // holds when tapped, not the text shown.
                intent.setData(Uri.parse(SqdfStep1Fragment.link));
                startActivity(intent);
            }
        });

        // With no bondsmen, the section header and its divider are hidden, and the loop below adds
        // nothing.
        if (SqdfStep2Fragment.bondsMens.size() <= 0) {
            ll_tv_bondmans.setVisibility(View.GONE);
            horizontal_parting_line.setVisibility(View.GONE);
        }


        for (int i = 0; i < SqdfStep2Fragment.bondsMens.size(); i++) {
            mInflater = LayoutInflater.from(getActivity());
            ItemOrderBondsManList row = (ItemOrderBondsManList) mInflater.inflate(R.layout.item_bondsman, null);
            // The remove control in each row is hidden because this screen only displays the list.
            row.findViewById(R.id.txt_remove).setVisibility(View.GONE);
            TextView textView = (TextView) row.findViewById(R.id.txt_name);
            textView.setText(SqdfStep2Fragment.bondsMens.get(i).getField_bondsman_name());
            // Rows are appended to what ll_bondmans already holds, one per bondsman in list order.
            ll_bondmans.addView(row);
        }

        setzhifubiaoData(SqdfStep2Fragment.zhifubiaoRows);
    }

    @OnClick({R.id.table})
    public void myClick(View view) {
        switch (view.getId()) {
        }
    }

    private void setzhifubiaoData(ArrayList<ZhifuBiaoEntity> zhifuBiaoEntities) {
        TableView tableView1;
        // Further calls go to the instance that clearTableContents returns, not to the bound field
        // directly.
        tableView1 = tableView.clearTableContents();

        tableView1.setHeader("还款日期", "还款金额（¥）");


        // Each entity adds one row of deadline and rent amount, in list order. An empty list
        // leaves only the header.
        for (ZhifuBiaoEntity zhifubiao : zhifuBiaoEntities) {
            String date = zhifubiao.getField_payment_deadline();
            String money = zhifubiao.getField_payment_rent_amount();
            tableView1.addContent(date, money);
        }

        // The header and rows are added first, and this call comes last, after all of them.
        tableView1.refreshTable();
    }

}
