/*
 * List item for an order's deposit. It shows the cash-pledge amount, an order number built by
 * putting "400" in front of filed_id, and a status label chosen from field_order_deposit_status.
 */
package com.zs.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ez08.tools.MapItem;
import com.ez08.view.EzViewRootFrame;
import com.zs.app.R;

public class ItemMyYajinList extends EzViewRootFrame {
	private MapItem model;
	private Context mContext;
	String field_order_cash_pledge = "";

	public ItemMyYajinList(Context context) {
		super(context);
		mContext = context;
	}

	public ItemMyYajinList(Context context, AttributeSet attribute) {
		super(context, attribute);
		mContext = context;
	}

	@Override
	public void setContentData(Object data) {
		super.setContentData(data);
		model = (MapItem) data;

		field_order_cash_pledge = (String) model.getMap().get("field_order_cash_pledge");
		((TextView) findViewById(R.id.txt_price)).setText("保证金：" + field_order_cash_pledge + "元");
		((TextView) findViewById(R.id.txt_order_id)).setText("订单号：400" + (String) model.getMap().get("filed_id"));

		String field_order_deposit_status = (String) model.getMap().get("field_order_deposit_status");
		TextView txt_status = (TextView) findViewById(R.id.txt_status);
		// Codes 1 to 5 each get their own label. Any other value, including 0, shows unpaid, and a
		// null status throws.
		if (field_order_deposit_status.equals("1")) {
			//		    0 未支付   1 已支付  2 退款中  3 已退款  4已扣除  5已免除
			txt_status.setText("已支付");
		} else if (field_order_deposit_status.equals("2")) {
			txt_status.setText("退款中");
		} else if (field_order_deposit_status.equals("3")) {
			txt_status.setText("已退款");
		} else if (field_order_deposit_status.equals("4")) {
			txt_status.setText("已扣除");
		} else if (field_order_deposit_status.equals("5")) {
			txt_status.setText("已免除");
		} else {
			txt_status.setText("未支付");
		}

	}

}
