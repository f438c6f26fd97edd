/*
 * Horizontally scrolling row of recommended users, each cell showing an avatar, a name and a
 * follow control. setContentData rebuilds the row from the recommed list inside a MapItem. Tapping
 * a cell stores that item in clickedItem before calling goInfo, which reads the name and image
 * extras from it. The plist set through setPlist decides which activity goInfo opens.
 */
package com.ez08.module.qz17.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.module.zone.activity.PersonDetailActivity;
import com.ez08.module.zone.view.EzFollowView;
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.util.List;
import java.util.Map;

public class EzRecommedView extends HorizontalScrollView implements EzZone , EzCustomView {
    private MapItem plist;
    private final Context mContext;
    private LinearLayout linearLayout;
    private MapItem clickedItem;

    public EzRecommedView(Context context) {
        this(context, null);
    }

    public EzRecommedView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EzRecommedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // HorizontalScrollView takes one direct child, so every cell goes into this LinearLayout,
        // whose default horizontal orientation places them side by side.
        linearLayout = new LinearLayout(context);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layout);
        addView(linearLayout);
    }

    /**
     * Opens the profile for uid. The target is the class named by ezZoneCellHeadAction in plist,
     * or PersonDetailActivity when that key is absent. An unknown class name is logged and nothing
     * opens. The name and headimage extras come from the clicked item.
     */
    private void goInfo(String uid) {
        Class cs = null;
        if(plist != null && plist.getMap().containsKey("ezZoneCellHeadAction")){
            try {
                cs = Class.forName((String) (plist.getMap().get("ezZoneCellHeadAction")));
                Intent it = new Intent(mContext,cs);
                it.putExtra("propreties",plist);
                it.putExtra("name",clickedItem.getMap().get("name").toString());
                it.putExtra("headimage",clickedItem.getMap().get("image").toString());
                it.putExtra("uid",uid);
                mContext.startActivity(it);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }else {
            Intent intent = new Intent(mContext, PersonDetailActivity.class);
            intent.putExtra("propreties",plist);
            intent.putExtra("name",clickedItem.getMap().get("name").toString());
            intent.putExtra("headimage",clickedItem.getMap().get("image").toString());
            intent.putExtra("uid",uid);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void setContentData(Object info) {
        // Clearing first makes each call replace the row instead of appending to it; an empty
        // recommed list leaves the row empty.
        linearLayout.removeAllViews();
        MapItem userData = (MapItem) info;
        Map<String, Object> map = userData.getMap();
        // Each item's map must hold image, name and uid; a missing key throws NullPointerException
        // at its toString call below.
        List<MapItem> listitem = (List<MapItem>) map.get("recommed");
        for(final MapItem item : listitem){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_recommend,null);
            SimpleDraweeView images = (SimpleDraweeView) view.findViewById(R.id.images);
            TextView name = (TextView) view.findViewById(R.id.name);
            EzFollowView follow = (EzFollowView) view.findViewById(R.id.follow);
            images.setImageURI(Uri.parse(item.getMap().get("image").toString()));
            name.setText(item.getMap().get("name").toString());
            // The follow control gets the same uid that a tap on this cell passes to goInfo.
            follow.setUid(item.getMap().get("uid").toString());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Must run before goInfo, which reads name and image from clickedItem.
                    clickedItem = item;
                    goInfo(item.getMap().get("uid").toString());
                }
            });
            linearLayout.addView(view);
        }
    }

    @Override
    public void setPlist(MapItem propreties) {
        // Read only when a cell is tapped, so it can be set before or after the content.
        plist = propreties;
    }
}
