/*
 * List item for one payment record. It reads the fields from the MapItem and shows a fixed payment
 * icon, a label chosen from biz_type, the amount with a ¥ prefix and the created value exactly as
 * given.
 */
package com.zs.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.ez08.tools.MapItem;
import com.ez08.view.EzViewRootFrame;
import com.zs.app.R;

public class ItemMyHuanKuanList extends EzViewRootFrame {
	private MapItem model;
	private Context mContext;


	public ItemMyHuanKuanList(Context context) {
		super(context);
		mContext = context;
	}

	public ItemMyHuanKuanList(Context context, AttributeSet attribute) {
		super(context, attribute);
		mContext=context;
	}

	@Override
	public void setContentData(Object data) {
		super.setContentData(data);
		model = (MapItem) data;

		ImageView img_pay_icon=(ImageView)findViewById(R.id.img_pay_icon);
		TextView txt_pay_type=(TextView)findViewById(R.id.txt_pay_type);
		TextView txt_pay_price=(TextView)findViewById(R.id.txt_pay_price);
		TextView txt_pay_date=(TextView)findViewById(R.id.txt_pay_date);

		String channel = (String) model.getMap().get("channel");
		String amount = (String) model.getMap().get("amount");
		String created = (String) model.getMap().get("created");
		String biz_type = (String) model.getMap().get("biz_type");
		img_pay_icon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.huankuanzhifu));
		// Maps order_deposit to deposit, order_init_pay to down payment, order_lgjk to buyout
		// price, chang_plan to plan-change fee, and order_prepayment to early repayment. Any other
		// value becomes monthly rent. biz_type must not be null.
		txt_pay_type.setText((biz_type.equals("order_deposit") ? "保证金" : biz_type.equals("order_init_pay") ? "首付款" :
				biz_type.equals("order_lgjk") ? "留购价款" :biz_type.equals("chang_plan") ? "变更管理费" :
				biz_type.equals("order_prepayment") ? "提前还款" :"月租金")+"：");
		txt_pay_price.setText("¥"+amount);
		// No date formatting is applied here.
		txt_pay_date.setText(created);

	}

}
