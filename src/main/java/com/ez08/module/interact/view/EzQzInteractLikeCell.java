/*
 * Fills one like-notification row from an EzZoneItem whose JSON is parsed into a map. The action
 * text, liker nickname, avatar, time and attachment come from the action_name, *_flag,
 * flagged_time and attachment keys. Child views are found by id on the first bind and cached for
 * later binds.
 */
package com.ez08.module.interact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.attachemen.EzAttachement;
import com.ez08.module.auth.view.EZAvatarView;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import com.zs.app.R;

import java.util.Map;

public class EzQzInteractLikeCell extends RelativeLayout implements EzCustomView {
    private EZAvatarView mHeadImg;
    private TextView mContent;
    private TextView mName;
    private TextView mTime;
    private TextView mOffice;
    private EzAttachement mAttachment;

    public EzQzInteractLikeCell(Context context) {
        this(context,null);
    }

    public EzQzInteractLikeCell(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void setContentData(Object item) {
        // A null item changes nothing. Any non-null item must be an EzZoneItem, or the cast below
        // throws ClassCastException.
        if(item == null){
            return;
        }
        if(mHeadImg == null){
            mHeadImg = (EZAvatarView) this.findViewById(R.id.head_img);
        }
        if(mName == null){
            mName = (TextView) this.findViewById(R.id.t_name);
        }
        if(mTime == null){
            mTime = (TextView) this.findViewById(R.id.t_time);
        }
        if(mContent == null){
            mContent = (TextView) this.findViewById(R.id.t_content);
        }
        if(mOffice == null){
            mOffice = (TextView) this.findViewById(R.id.t_office);
        }
        if(mAttachment == null){
            mAttachment = (EzAttachement) this.findViewById(R.id.attachment);
        }

        MapItem mainMap = EzParseJson2Map.parseJsonFromObject(((EzZoneItem) item).getJson());

        Map map = mainMap.getMap();
        // Only present keys are applied, so a missing key leaves the view's previous content. A
        // present key with a null value becomes an empty string.
        if(map.containsKey("action_name")){
            mContent.setText(map.get("action_name") == null? "" : map.get("action_name").toString());
        }
        if(map.containsKey("field_nickname_flag")){
            mName.setText(map.get("field_nickname_flag") == null? "" : map.get("field_nickname_flag").toString());
        }
        if(map.containsKey("field_user_avatar_flag")){
            // Called only when the avatar key exists. The nickname supplies the name and falls
            // back to empty when null.
            mHeadImg.setNameAndImageUrl(map.get("field_nickname_flag") == null? "" : map.get("field_nickname_flag").toString(),
                    map.get("field_user_avatar_flag") == null? "" : map.get("field_user_avatar_flag").toString());
        }
        if(map.containsKey("flagged_time")){
            // A null time reaches formatDate1 as an empty string, and the text shown then depends
            // on that helper.
            mTime.setText(EditTextUtils.formatDate1(map.get("flagged_time") == null? "" : map.get("flagged_time").toString()));
        }
        if(map.containsKey("attachment")){
            // The attachment value must be a MapItem, which is serialised back to a JSON string
            // for EzAttachement.
            mAttachment.setContentData(EzParseJson2Map.parseMapItem2Json((MapItem)map.get("attachment")).toString());
        }
    }
}
