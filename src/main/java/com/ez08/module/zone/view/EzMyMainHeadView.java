/*
 * A profile header that shows a background image, an avatar, a nickname, and follow and follower
 * counts. setContentData parses a JSON array string, reads its first object and fills the views.
 * The click listeners on the two counts are attached only after that parse succeeds. Tapping a
 * count opens the activity named in plist under ezMainLeftAction or ezMainRightAction, or
 * EzListActivity by default, passing a URI from string resources, plist and the username.
 */
package com.ez08.module.zone.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.zone.activity.EzListActivity;
import com.ez08.tools.MapItem;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzMyMainHeadView extends RelativeLayout implements View.OnClickListener, EzZone {
	private ImageView backImage;
	private SimpleDraweeView headImage;
	private TextView name;
	private TextView left;
	private TextView right;
	private final Context context;
	private MapItem plist;
	private String username;
	private int defaultBackImage=R.drawable.mybg;
	private String leftUrl="followList";
	private String rightUrl="followedList";
	public EzMyMainHeadView(Context context) {
		this(context, null);
	}

	public EzMyMainHeadView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzMyMainHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// getString returns null when an attribute is absent from the XML, which replaces the
		// field's default.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EzMyMainHeadView);
		leftUrl=typedArray.getString(R.styleable.EzMyMainHeadView_leftUrl);
		rightUrl=typedArray.getString(R.styleable.EzMyMainHeadView_rightUrl);
		typedArray.recycle();
		LayoutInflater.from(context).inflate(R.layout.my_head, this);
		backImage = (ImageView) findViewById(R.id.backimage);
		headImage = (SimpleDraweeView) findViewById(R.id.image);
		name = (TextView) findViewById(R.id.name);
		left = (TextView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
	}

	/**
	 * Copies only the top-level keys; nested objects and arrays stay as JSONObject or JSONArray
	 * values.
	 */
	private static Map<String, Object> toHashMap(JSONObject obj) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();

		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = String.valueOf(keys.next());
			map.put(key, obj.get(key));
		}

		return map;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// If plist names a class that cannot be loaded, the stack trace is printed and no screen
		// opens; the default EzListActivity is used only when the key is absent.
		if (id == R.id.left) {
			if (plist != null && plist.getMap().containsKey("ezMainLeftAction")) {
				try {
					Class clazz = Class.forName((String)plist.getMap().get("ezMainLeftAction"));
					Intent intent = new Intent(context, clazz);
					intent.putExtra("uri", this.getResources().getString(R.string.leftUrl));
					intent.putExtra("propreties", plist);
					intent.putExtra("name",username);
					context.startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				Intent intent = new Intent(context, EzListActivity.class);
				intent.putExtra("uri", this.getResources().getString(R.string.leftUrl));
				intent.putExtra("propreties", plist);
				intent.putExtra("name",username);
				context.startActivity(intent);
			}
		} else if (id == R.id.right) {
			if (plist != null && plist.getMap().containsKey("ezMainRightAction")) {
				try {
					Class clazz = Class.forName((String)plist.getMap().get("ezMainRightAction"));
					Intent intent = new Intent(context, clazz);
					intent.putExtra("uri", this.getResources().getString(R.string.rightUrl));
					intent.putExtra("propreties", plist);
					intent.putExtra("name",username);
					context.startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				Intent intent = new Intent(context, EzListActivity.class);
				intent.putExtra("uri", this.getResources().getString(R.string.rightUrl));
				intent.putExtra("propreties", plist);
				intent.putExtra("name",username);
				context.startActivity(intent);
			}
		}

	}

	/**
	 * Only the first array element is used. For example, [{"nickname":"A","followcnt":3}] sets the
	 * name to "A" and the left label to "关注 : 3". An empty array or malformed JSON throws
	 * JSONException, which is caught, so no view changes and no click listeners are attached.
	 */
	public void setContentData(String data) {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(data);
			JSONObject object = jsonArray.getJSONObject(0);
			Map<String, Object> map = toHashMap(object);
			if (map.containsKey("nickname")) {
				Object nickname = map.get("nickname");
				String string = nickname.toString().equals("[]") ? "" : map.get("nickname").toString();
				name.setText(string);
			}
			if (map.containsKey("followcnt")) {
				Object following = map.get("followcnt");
				String string = following.toString().equals("[]") ? "" : map.get("followcnt").toString();
				left.setText("关注 : " + string);
			}
			if (map.containsKey("followedcnt")) {
				Object followed = map.get("followedcnt");
				String string = followed.toString().equals("[]") ? "" : map.get("followedcnt").toString();
				right.setText("粉丝 : " + string);
			}
			if (map.containsKey("picture")) {
				Object picture = map.get("picture");
				// A "[]" picture becomes an empty string, which is passed to Uri.parse as it is.
				String string = picture.toString().equals("[]") ? "" : map.get("picture").toString();
				headImage.setImageURI(Uri.parse(string));
			}
			if (map.containsKey("name")) {
				Object name = map.get("name");
				// Stored for the "name" extra sent in onClick; it stays null if the key is
				// missing.
				username = name.toString();
			}
			backImage.setImageResource(defaultBackImage);
			left.setOnClickListener(this);
			right.setOnClickListener(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPlist(MapItem plist) {
		this.plist = plist;
	}
}
