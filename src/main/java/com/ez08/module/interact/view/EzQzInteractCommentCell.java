/*
 * Fills one comment-notification row from an EzZoneItem whose JSON is parsed into a map. Child
 * views are looked up on the first bind and cached in fields, so the cell's layout must already
 * hold them. When the map has a parent_field_nickname key, the row is treated as a reply: the
 * parent comment goes into group 1 and the reply into group 2. Otherwise the comment alone fills
 * group 1. A uid equal to the signed-in user's is shown as "我".
 */
package com.ez08.module.interact.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.attachemen.EzAttachement;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.view.EZAvatarView;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import com.zs.app.R;

import java.util.Map;

/**
 *
 the comment_uid 评论人
 the comment_field_nickname 评论人昵称
 the comment_field_user_avatar 评论人头像
 comment_time 评论时间
 the comment_body 最新评论
 the parent_uid  原始评论人
 the parent_comment_body 原始评论

 **/

public class EzQzInteractCommentCell extends RelativeLayout implements EzCustomView {
    /**
     * Each view field is null until the first setContentData finds it by id; later binds reuse the
     * cached view.
     */
    private EZAvatarView mHeadImg;
    private TextView mContent;
    private TextView mName;
    private TextView mTime;
    private TextView mOffice;
    private EzAttachement mAttachment;
    private TextView mName1;
    private TextView mName2;
    private TextView mComment1;
    private TextView mComment2;
    private TextView mName2Name2;
    private LinearLayout mGroup1;
    private LinearLayout mGroup2;
    private TextView mPName2;

    public EzQzInteractCommentCell(Context context) {
        this(context, null);
    }

    public EzQzInteractCommentCell(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void setContentData(Object item) {
        // A null item leaves the row untouched.
        if (item == null) {
            return;
        }
        if (mHeadImg == null) {
            mHeadImg = (EZAvatarView) this.findViewById(R.id.head_img);
        }
        if (mName == null) {
            mName = (TextView) this.findViewById(R.id.t_name);
        }
        if (mTime == null) {
            mTime = (TextView) this.findViewById(R.id.t_time);
        }
        if (mContent == null) {
            mContent = (TextView) this.findViewById(R.id.t_content);
        }
        if (mOffice == null) {
            mOffice = (TextView) this.findViewById(R.id.t_office);
        }
        if (mAttachment == null) {
            mAttachment = (EzAttachement) this.findViewById(R.id.attachment);
        }
        if (mName1 == null) {
            mName1 = (TextView) this.findViewById(R.id.name1);
        }
        if (mName2 == null) {
            mName2 = (TextView) this.findViewById(R.id.name2);
        }
        if (mName2Name2 == null) {
            mName2Name2 = (TextView) this.findViewById(R.id.name2_name2);
        }
        if (mComment1 == null) {
            mComment1 = (TextView) this.findViewById(R.id.comment1);
        }
        if (mComment2 == null) {
            mComment2 = (TextView) this.findViewById(R.id.comment2);
        }
        if (mGroup1 == null) {
            mGroup1 = (LinearLayout) this.findViewById(R.id.c_group1);
        }
        if (mGroup2 == null) {
            mGroup2 = (LinearLayout) this.findViewById(R.id.c_group2);
        }

        // The item must be an EzZoneItem, or the cast throws ClassCastException.
        MapItem mainMap = EzParseJson2Map.parseJsonFromObject(((EzZoneItem) item).getJson());

        Map map = mainMap.getMap();

        // Each key is checked first, so an absent key leaves whatever text the view already held.
        if (map.containsKey("action_name")) {
            mContent.setText(map.get("action_name") == null ? "" : map.get("action_name").toString());
        }

        if (map.containsKey("comment_field_nickname")) {
            mName.setText(map.get("comment_field_nickname") == null ? "" : map.get("comment_field_nickname").toString());
        }
        if (map.containsKey("comment_field_user_avatar")) {
            // Runs only when the avatar key exists. The nickname is passed as the name and falls
            // back to empty.
            mHeadImg.setNameAndImageUrl(map.get("comment_field_nickname") == null ? "" : map.get("comment_field_nickname").toString(),
                    map.get("comment_field_user_avatar") == null ? "" : map.get("comment_field_user_avatar").toString());
        }
        if (map.containsKey("comment_time")) {
            mTime.setText(EditTextUtils.formatDate1(map.get("comment_time") == null ? "" : map.get("comment_time").toString()));
        }
        // Group 2 is hidden on every bind and shown again only for a reply with a non-empty parent
        // nickname.
        mGroup2.setVisibility(GONE);
        if (map.containsKey("parent_field_nickname")) {
            // A null value is treated as empty, so a null nickname does not pass this test.
            if (!TextUtils.isEmpty(map.get("parent_field_nickname") == null ? "" : map.get("parent_field_nickname").toString())) {
                mGroup2.setVisibility(VISIBLE);
                // Needs parent_uid present and non-null here. Example: parent_uid equal to the
                // current uid gives "我 : " in both name1 and name2_name2, otherwise "<nickname> :
                // ".
                if (TextUtils.equals(EzAuthHelper.getUid(), map.get("parent_uid").toString())) {
                    mName1.setText("我 : ");
                    mName2Name2.setText("我 : ");
                } else {
                    mName1.setText(map.get("parent_field_nickname") + " : ");
                    mName2Name2.setText(map.get("parent_field_nickname") + " : ");
                }
            }
            if (map.containsKey("parent_comment_body")) {
                // Joining with "" turns a null value into the text "null", which is not empty.
                // This test therefore only skips a stored empty string.
                if (!TextUtils.isEmpty(map.get("parent_comment_body") + ""))
                    mComment1.setText(map.get("parent_comment_body").toString());
            }

            // Needs comment_uid present. The reply author shows as "我 " for the current user and
            // as the nickname otherwise.
            if (map.containsKey("comment_field_nickname")) {
                if (TextUtils.equals(map.get("comment_uid").toString(), EzAuthHelper.getUid())) {
                    mName2.setText("我 ");
                } else {
                    mName2.setText(map.get("comment_field_nickname") + "");
                }
            }
            // Group 2's texts are filled even when an empty parent nickname keeps the group
            // hidden.
            if (map.containsKey("comment_body")) {
                mComment2.setText(map.get("comment_body") == null ? "" : map.get("comment_body").toString());
            }
        } else {
            // Top-level comment: its author and body use the group 1 views and group 2 stays
            // hidden. Needs comment_uid present.
            if (map.containsKey("comment_field_nickname")) {
                if (TextUtils.equals(map.get("comment_uid").toString(), EzAuthHelper.getUid())) {
                    mName1.setText("我 : ");
                } else {
                    mName1.setText(map.get("comment_field_nickname") + " : ");
                }
            }
            if (map.containsKey("comment_body")) {
                mComment1.setText(map.get("comment_body") == null ? "" : map.get("comment_body").toString());
            }
        }

        if (map.containsKey("attachment")) {
            // The attachment value must be a MapItem. It is turned back into a JSON string because
            // EzAttachement takes its data as text.
            mAttachment.setContentData(EzParseJson2Map.parseMapItem2Json((MapItem) map.get("attachment")).toString());
        }
    }
}
