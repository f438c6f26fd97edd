/*
 * List item for one guarantee record. setContentData shows the guarantee amount and a
 * signing-state label. updateBondsManInfo sends an update for the guarantee_info entity named by
 * field_guarantee_id, setting field_gu_signing_state to the value given. Because it reads the
 * stored model, it must be called after setContentData. Either outcome dismisses the shared busy
 * dialog, which this class never shows itself. Success posts a MyDanbaoEvent, and failure reports
 * the error and logs it.
 */
package com.zs.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.ez08.view.EzViewRootFrame;
import com.zs.app.R;
import com.zs.app.entity.MyDanbaoEvent;
import com.zs.app.utils.ErrorUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ItemMyDanbaoList extends EzViewRootFrame {
	private MapItem model;
	private Context mContext;
	String field_gu_signing_state = "";

	public ItemMyDanbaoList(Context context) {
		super(context);
		mContext = context;
	}

	public ItemMyDanbaoList(Context context, AttributeSet attribute) {
		super(context, attribute);
		mContext = context;
	}

	@Override
	public void setContentData(Object data) {
		super.setContentData(data);
		model = (MapItem) data;

		String field_guarantee_amount = (String) model.getMap().get("field_guarantee_amount");
		((TextView) findViewById(R.id.txt_price)).setText(field_guarantee_amount + "元");

		field_gu_signing_state = (String) model.getMap().get("field_gu_signing_state");
		TextView txt_agree = (TextView) findViewById(R.id.txt_agree);
		// The state must not be null. "0" shows signed, "1" or an empty string shows unsigned, and
		// any other value leaves the label's visibility and text as the previous bind left them.
		if (field_gu_signing_state.equals("0")) {
			txt_agree.setVisibility(View.VISIBLE);
			txt_agree.setText("已签约");
		} else if (field_gu_signing_state.equals("1") || field_gu_signing_state.isEmpty()) {
			txt_agree.setVisibility(View.VISIBLE);
			txt_agree.setText("未签约");
		}

	}

	/**
	 * 0=已签约；1=未签约
	 */
	public void updateBondsManInfo(final String signingState) {

		// model is null until setContentData runs.
		final String field_guarantee_id = (String) model.getMap().get("field_guarantee_id");
		EZDrupalEntity entity = new EZDrupalEntity();
		entity.setUrl("entity_guarantee_info");
		entity.setIDName("id");
		entity.setId(field_guarantee_id);
		Map<String, Object> fiels = new HashMap<>();
		fiels.put("type", "guarantee_info");
		fiels.put("field_gu_signing_state", signingState);
		entity.setFields(fiels);

		entity.updateNode(new Callback() {
			@Override
			public void success(Object o, Response response) {
				DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();

				// The event has no payload, so subscribers must reload to see the new state.
				EventBus.getDefault().post(new MyDanbaoEvent());
			}

			@Override
			public void failure(RetrofitError error) {
				DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
				ErrorUtil.init(mContext, error);
				// Logged with an empty tag.
				Log.e("", error.toString());
			}
		});


	}

}
