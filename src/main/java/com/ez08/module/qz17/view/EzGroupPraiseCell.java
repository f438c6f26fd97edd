/*
 * Renders one praise row: setContentData copies the uid, nickname and avatar from a MapItem into a
 * FriendGroupItemPraiseModel, and setData shows the avatar (or the bundled default_head image) and
 * the name. Tapping the row starts EzQzMyMainActivity.newIntent with a MapItem holding the name,
 * headimage, uid and a null propreties entry.
 */
package com.ez08.module.qz17.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.newzone.EzQzMyMainActivity;
import com.ez08.module.zone.model.FriendGroupItemPraiseModel;
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.util.Map;

public class EzGroupPraiseCell extends RelativeLayout implements EzZone, EzCustomView {

	private final Context mContext;
	private SimpleDraweeView image;
	private TextView username;
	private View view;
	private MapItem plist;

	public EzGroupPraiseCell(Context context) {
		this(context, null);
	}

	public EzGroupPraiseCell(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzGroupPraiseCell(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		this.mContext = context;
		// Inflating with this cell as root makes view the cell itself, so the click set in setData
		// covers the whole row.
		view = LayoutInflater.from(context).inflate(R.layout.item_praise, this);
		image = (SimpleDraweeView) findViewById(R.id.image);
		username = (TextView) findViewById(R.id.username);
	}
	
	@Override
	public void setContentData(Object obj) {
		
		final Map<String, Object> map = ((MapItem)obj).getMap();
		FriendGroupItemPraiseModel model = new FriendGroupItemPraiseModel();
		// A value whose string form is "[]" is stored as an empty string, and a missing key leaves
		// the model's default.
		if(map.containsKey("uid")){
			model.uid = map.get("uid").toString().equals("[]")?"":map.get("uid").toString();
		}
		if(map.containsKey("field_nickname")){
			model.name = map.get("field_nickname").toString().equals("[]")?"":map.get("field_nickname").toString();
		}
		if(map.containsKey("field_user_avatar")){
			model.picture = map.get("field_user_avatar").toString().equals("[]")?"":map.get("field_user_avatar").toString();
		}
		// Checked last, so a capitalised Uid overrides uid when both keys are present.
		if(map.containsKey("Uid")){
			model.uid = map.get("Uid").toString().equals("[]")?"":map.get("Uid").toString();
		}
		
		setData(model);
		
	}

	public void setData(FriendGroupItemPraiseModel data) {
		final String name = data.name;
		final String uid = data.uid;
		final String imageUri = data.picture;
		// An empty avatar URL falls back to decoding the default_head drawable instead of leaving
		// the view blank.
		if (!TextUtils.isEmpty(imageUri)) {
			Uri uri = Uri.parse(imageUri);
			image.setImageURI(uri);
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head);
			image.setImageBitmap(bitmap);
		}
		username.setText(name);
		
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The values are captured when setData runs, so each tap opens the profile of the
				// person bound at that moment.
				MapItem mapItem = new MapItem();
				mapItem.getMap().put("name", name);
				mapItem.getMap().put("headimage", imageUri);
				mapItem.getMap().put("uid", uid);
				mapItem.getMap().put("propreties", null);
				mContext.startActivity(EzQzMyMainActivity.newIntent(mContext, mapItem));
			}
		});
		
	}

	@Override
	public void setPlist(MapItem plist) {
		// Stored on the cell, while the click in setData passes null for propreties instead of
		// this value.
		this.plist = plist;
	}

}
