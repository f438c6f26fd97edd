/*
 * Fills an order row from a MapItem with a product name placeholder, a price and a status label,
 * all read as strings from the model's map.
 */
package com.zs.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ez08.tools.MapItem;
import com.ez08.view.EzViewRootFrame;
import com.zs.app.R;

import java.util.Map;

public class ItemOrderList extends EzViewRootFrame {

	private MapItem model;

	public ItemOrderList(Context context) {
		super(context);
	}

	public ItemOrderList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setContentData(Object contentData) {
		super.setContentData(contentData);
		//contentData 是Model 在里面.
		model = (MapItem) contentData;
		TextView txt_order_status = (TextView) findViewById(R.id.txt_order_status);
		TextView txt_commodity_price = (TextView) findViewById(R.id.txt_commodity_price);
		TextView txt_commodity_name = (TextView) findViewById(R.id.txt_commodity_name);
		// The raw-type cast lets map values be read as String, so every field used here is assumed
		// to be a string.
		Map<String, String> map = (Map<String, String>) (Map) model.getMap();
		// Only an empty name is replaced, and a non-empty name is not set by this method.
		if (map.get("field_order_product_name").isEmpty()) {
			txt_commodity_name.setText("订单信息");
		}
		String realPrice = map.get("field_order_product_price2");
		// Example: with field_order_product_price2 "" and field_order_product_price "99", the text
		// becomes "商品价格：¥99".
		if (realPrice.isEmpty()) {
			realPrice = map.get("field_order_product_price");
		}
		txt_commodity_price.setText("商品价格：" + "¥" + realPrice);


		txt_order_status.setText("订单状态：" + map.get("field_order_state_title"));


	}

}
