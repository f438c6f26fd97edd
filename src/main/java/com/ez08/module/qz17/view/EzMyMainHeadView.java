/*
 * Profile header: shows a user's nickname, avatar, following count and follower count from a JSON
 * string, and opens a list screen when either count is tapped. setContentData parses the first
 * object of the array, fills the views and records the user's name. Only after that does it attach
 * the click listeners, so the counts do nothing when tapped until a parse succeeds. onClick reads
 * the plist given through setPlist at tap time to choose the target activity, so setPlist may come
 * before or after the data.
 */
package com.ez08.module.qz17.view;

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
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.MapItem;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzMyMainHeadView extends RelativeLayout implements View.OnClickListener,EzZone {
    private ImageView backImage;
    private SimpleDraweeView headImage;
    private TextView name;
    private TextView left;
    private TextView right;

    private final Context context;
    private int defaultBackImage = R.drawable.mybg;
    private String leftUrl = "followList";
    private String rightUrl = "followedList";
    private MapItem plist;
    private String username;

    public EzMyMainHeadView(Context context) {
        this(context, null);
    }

    public EzMyMainHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EzMyMainHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Attribute values replace the field defaults above; an attribute that is not set gives
        // null from getString.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.EzMyMainHeadView);
        leftUrl = arr.getString(R.styleable.EzMyMainHeadView_leftUrl);
        rightUrl = arr.getString(R.styleable.EzMyMainHeadView_rightUrl);
        arr.recycle();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // the lookups below search the inflated children.
        View view = inflater.inflate(R.layout.my_head, this);
        backImage = (ImageView) view.findViewById(R.id.backimage);
        headImage = (SimpleDraweeView) view.findViewById(R.id.image);
        name = (TextView) view.findViewById(R.id.name);
        left = (TextView) view.findViewById(R.id.left);
        right = (TextView) view.findViewById(R.id.right);
    }

    /**
     * Copies only the top-level keys of object. Nested objects and arrays stay as JSONObject and
     * JSONArray, so an empty array value turns into the text [] when later converted with
     * toString.
     */
    private static Map<String, Object> toHashMap(JSONObject object) throws JSONException {
        Map<String, Object> data = new HashMap<String, Object>();
        Iterator<?> keys = object.keys();
        while (keys.hasNext()) {
            String key = String.valueOf(keys.next());
            Object value = object.get(key);
            data.put(key, value);
        }
        return data;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Left and right take the same path. A class named in plist under ezMainLeftAction or
        // ezMainRightAction wins over EzListActivity. The extras carry the uri string resource,
        // the plist and username, which stays null until setContentData has seen a name key.
        if (id == R.id.left) {
            Class cs = null;
            if (plist != null &&plist.getMap().containsKey("ezMainLeftAction")) {
                try {
                    // The plist value must be a String holding a fully qualified class name; an
                    // unknown name is caught below, logged, and nothing opens.
                    cs = Class.forName((String) (plist.getMap().get("ezMainLeftAction")));
                    Intent intent = new Intent(context, cs);
                    intent.putExtra("uri", getResources().getString(R.string.leftUrl));
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name", username);
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(context, EzListActivity.class);
                intent.putExtra("uri", getResources().getString(R.string.leftUrl));
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                context.startActivity(intent);
            }
        } else if (id == R.id.right) {
            Class cs = null;
            if (plist != null &&plist.getMap().containsKey("ezMainRightAction")) {
                try {
                    cs = Class.forName((String) (plist.getMap().get("ezMainRightAction")));
                    Intent intent = new Intent(context, cs);
                    intent.putExtra("uri", getResources().getString(R.string.rightUrl));
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name", username);
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(context, EzListActivity.class);
                intent.putExtra("uri", getResources().getString(R.string.rightUrl));
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                context.startActivity(intent);
            }
        }
    }

    public void setContentData(String data) {
        try {
            // Only the first element is read. An empty array or a first element that is not an
            // object throws JSONException, which is caught and leaves every view and listener as
            // it was.
            JSONArray array = new JSONArray(data);
            Map<String,Object> map;
            map = toHashMap(array.getJSONObject(0));
            if(map.containsKey("nickname")) {
                // A value whose text is [] counts as empty, e.g. {"nickname":[],"followcnt":12}
                // shows a blank name and 关注 : 12.
                String name_str = map.get("nickname").toString().equals("[]")?"":map.get("nickname").toString();
                name.setText(name_str);
            }
            if(map.containsKey("followcnt")){
                String left_str = map.get("followcnt").toString().equals("[]")?"":map.get("followcnt").toString();
                left.setText("关注 : " + left_str);
            }
            if(map.containsKey("followedcnt")){
                String right_str = map.get("followedcnt").toString().equals("[]")?"":map.get("followedcnt").toString();
                right.setText("粉丝 : " + right_str);
            }
            if(map.containsKey("picture")){
                String image_str = map.get("picture").toString().equals("[]")?"":map.get("picture").toString();
                // A picture of [] is turned into Uri.parse of an empty string.
                headImage.setImageURI(Uri.parse(image_str));
            }
            if(map.containsKey("name")){
                // Kept for the name extra in onClick; unlike the fields above it is taken as is,
                // without the [] check.
                username = map.get("name").toString();
            }
            backImage.setImageResource(defaultBackImage);
            // Listeners are attached only here, after a successful parse, so taps on the counts
            // before that reach nothing.
            left.setOnClickListener(this);
            right.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPlist(MapItem plist) {
        // Read only when a count is tapped; while it is null, onClick falls back to
        // EzListActivity.
        this.plist = plist;
    }
}
