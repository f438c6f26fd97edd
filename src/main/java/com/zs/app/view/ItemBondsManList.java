/*
 * List item view bound to a MapItem that holds one bondsman record. setContentData stores the item
 * and its field_bondsman_id, then wires the edit and delete buttons. Edit opens
 * CreatedBondsmanActivity with only the item as an extra. Delete asks for confirmation, shows a
 * busy dialog and sends a delete request for the bondsman entity. Either outcome dismisses the
 * dialog: success posts a MyBondsManEvent with the id, and failure passes the error to ErrorUtil.
 */
package com.zs.app.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.ez08.view.EzViewRootFrame;
import com.mylhyl.circledialog.CircleDialog;
import com.zs.app.R;
import com.zs.app.activity.CreatedBondsmanActivity;
import com.zs.app.entity.MyBondsManEvent;
import com.zs.app.utils.ErrorUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ItemBondsManList extends EzViewRootFrame {
	private MapItem model;
	private Context mContext;
	String id = "";

	public ItemBondsManList(Context context) {
		super(context);
		mContext = context;
	}

	public ItemBondsManList(Context context, AttributeSet attribute) {
		super(context, attribute);
		mContext=context;
	}

	@Override
	public void setContentData(Object data) {
		super.setContentData(data);

		model = (MapItem) data;
		id = (String) model.getMap().get("field_bondsman_id");

		// The view with the alter id must be a LinearLayout in the layout, or this cast throws.
		LinearLayout view = (LinearLayout) findViewById(R.id.alter);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,CreatedBondsmanActivity.class);
				intent.putExtra("cell",model);
				mContext.startActivity(intent);
			}
		});

		findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires the Context to be a FragmentActivity.
				new CircleDialog.Builder((FragmentActivity)mContext)
						.setTitle("提示")
						.setText("是否确认删除")
						.setTextColor(getResources().getColor(R.color.color_deep_default))
						.setPositive("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);

								EZDrupalEntity entity = new EZDrupalEntity();
								entity.setUrl("entity_bondsman");
								entity.setIDName("id");
								// Read when the click happens, so the latest bound record is the
								// one deleted.
								entity.setId(id);
								Map<String, Object>fiels=new HashMap<>();
								fiels.put("type","bondsman");
								entity.setFields(fiels);
								entity.deleteNode(new Callback<String>() {
									@Override
									public void success(String o, Response response) {
										DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
										MyBondsManEvent event=new MyBondsManEvent();
										// Carries the id so subscribers can drop the deleted
										// bondsman.
										event.id=id;
										EventBus.getDefault().post(event);
									}
									@Override
									public void failure(RetrofitError error) {
										DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
										ErrorUtil.init(mContext, error);
									}
								});
							}
						}).setNegative("取消", null).show();
			}
		});

	}

}
