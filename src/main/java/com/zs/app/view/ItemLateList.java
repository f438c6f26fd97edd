/*
 * List item that shows one late bill from a MapItem. It reads the deadline, amount and fee
 * strings, formats the deadline with DateUtils.times2, and fills text views with the bill month,
 * the date, the amount due and the late fee in yuan.
 */
package com.zs.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ez08.tools.MapItem;
import com.ez08.view.EzViewRootFrame;
import com.zs.app.R;
import com.zs.app.utils.DateUtils;
import com.zs.app.utils.Util;

public class ItemLateList extends EzViewRootFrame {
	private MapItem model;
	private Context mContext;
	String deadline = "";
	String amount;
	String fee;

	public ItemLateList(Context context) {
		super(context);
		mContext = context;
	}

	public ItemLateList(Context context, AttributeSet attribute) {
		super(context, attribute);
		mContext=context;
	}

	@Override
	public void setContentData(Object data) {
		super.setContentData(data);

		model = (MapItem) data;
		deadline = (String) model.getMap().get("deadline");
		amount = (String) model.getMap().get("amount");
		fee = (String) model.getMap().get("fee");

		TextView txt_late_time = (TextView) findViewById(R.id.txt_late_time);
		TextView txt_late_price = (TextView) findViewById(R.id.txt_late_price);
		TextView txt_late_amount = (TextView) findViewById(R.id.txt_late_amount);
		TextView txt_late_fee = (TextView) findViewById(R.id.txt_late_fee);
		TextView txt_late_total = (TextView) findViewById(R.id.txt_late_total);

		String date= DateUtils.times2(deadline);

		// Takes the part after the first dash of the formatted date as the month; the formatted
		// value must contain a dash, or indexing [1] throws.
		txt_late_time.setText("账单月："+date.split("-")[1]+"月");
		txt_late_price.setText("日期："+date);

		txt_late_amount.setText("应缴金额："+ Util.decimalFormat(amount)+"元");
		// The fee is shown as the part of the amount due that is late charge.
		txt_late_fee.setText("其中含滞纳金："+Util.decimalFormat(fee)+"元");


	}

}
