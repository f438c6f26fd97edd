/*
 * Shows a recommended user's registration state from a MapItem as a label, with state "0" meaning
 * registered.
 */
package com.zs.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ez08.tools.MapItem;
import com.ez08.view.EzViewRootFrame;
import com.zs.app.R;

public class ItemRecommendList extends EzViewRootFrame {

	private MapItem model;
	String field_recommend_user_state = "";
	private Context mContext;

	public ItemRecommendList(Context context) {
		super(context);
		mContext = context;
	}

	public ItemRecommendList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public void setContentData(Object contentData) {
		super.setContentData(contentData);
		//contentData 是Model 在里面.
		model = (MapItem) contentData;

		field_recommend_user_state = (String) model.getMap().get("field_recommend_user_state");

		TextView txt_recommend_status = (TextView) findViewById(R.id.txt_recommend_status);
		// Calling equals on the literal means a null state, like any value other than "0", falls
		// to the not-registered text.
		if ("0".equals(field_recommend_user_state)) {
			txt_recommend_status.setText("已注册");
		} else {
			txt_recommend_status.setText("未注册");
		}
	}

}
