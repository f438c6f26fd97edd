/*
 * Shows one user who praised an item, with avatar and name. setContentData copies "uid", "name",
 * "picture" and "Uid" from a MapItem's map into a FriendGroupItemPraiseModel, reading "[]" as an
 * empty string, and passes it to setData. setData shows the picture, or a default head drawable
 * when there is no URL, and makes a tap on the cell open EzQzMyMainActivity for that user. The
 * intent is built from a fresh MapItem holding name, head image, uid and a null "propreties"
 * entry.
 */
package com.ez08.module.zone.view;

import android.content.Context;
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
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.util.Map;

public class EzGroupPraiseCell extends RelativeLayout implements EzZone, EzCustomView{

    private View view;
    private SimpleDraweeView image;
    private TextView username;

    private final Context mContext;
    private MapItem plist;

    public EzGroupPraiseCell(Context context) {
        this(context,null);
    }

    public EzGroupPraiseCell(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EzGroupPraiseCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Passing this as the root attaches the layout to the cell and returns the cell, so view
        // is this cell.
        view = LayoutInflater.from(context).inflate(R.layout.item_praise, this);
        image = (SimpleDraweeView)findViewById(R.id.image);
        username = (TextView)findViewById(R.id.username);
    }

    @Override
    public void setContentData(Object data) {
        Map<String, Object> item = ((MapItem) data).getMap();
        FriendGroupItemPraiseModel model = new FriendGroupItemPraiseModel();
        // A key is read only when present, and "[]" is turned into "".
        if(item.containsKey("uid")){
            model.uid = item.get("uid").toString().equals("[]")?"":item.get("uid").toString();
        }
        if(item.containsKey("name")){
            model.name = item.get("name").toString().equals("[]")?"":item.get("name").toString();
        }
        if(item.containsKey("picture")){
            model.picture = item.get("picture").toString().equals("[]")?"":item.get("picture").toString();
        }
        // Checked after "uid", so when both keys are present the "Uid" value wins.
        if(item.containsKey("Uid")){
            model.uid = item.get("Uid").toString().equals("[]")?"":item.get("Uid").toString();
        }
        setData(model);
    }

    public void setData(FriendGroupItemPraiseModel data){
        final String name = data.name;
        final String uid = data.uid;
        final String finalUrl = data.picture;
        if(!TextUtils.isEmpty(finalUrl)){
            image.setImageURI(Uri.parse(finalUrl));
        }else{
            // An empty picture URL shows the bundled default head instead of leaving the image
            // blank.
            image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_head));
        }
        username.setText(name);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Packs the user's name, head image URL and uid into a MapItem, the form
                // EzQzMyMainActivity.newIntent takes.
                MapItem item = new MapItem();
                item.getMap().put("name",name);
                item.getMap().put("headimage",finalUrl);
                item.getMap().put("uid",uid);
                item.getMap().put("propreties",null);
                mContext.startActivity(EzQzMyMainActivity.newIntent(mContext,item));
            }
        });
    }

    @Override
    public void setPlist(MapItem plist) {
        this.plist = plist;
    }
}
