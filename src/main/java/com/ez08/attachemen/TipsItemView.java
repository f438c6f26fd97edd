/*
 * Renders one chat tip row from a MapItem: a text line, an optional button and a close control,
 * all from the inflated item_talk_tips layout. Binding reads rel_text, rel_button and rel_action.
 * When the action carries a chatid, the chat's user list is fetched and close is shown only to a
 * current user whose role is 1 or 2. Tapping the text or button sends a join notice, then either
 * requests missing permissions or runs the action. Tapping close strips pinned entries from the
 * chat's stored rel list, pushes the node update and, on success, hides the row and sends a close
 * notice.
 */
package com.ez08.attachemen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzNodeManager;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.zone.tools.PermissionHelper;
import com.ez08.tools.ActionManager;
import com.ez08.tools.MapItem;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TipsItemView<T> extends LinearLayout implements EzInterfaceView<T> {

    /**
     * Kept for ActionManager.execute, while permission requests cast getContext() to Activity, so
     * the view must sit in an Activity.
     */
    private final Context mContext;

    private int VOICE_REQUEST_CODE = 18;
    private int VIDEO_REQUEST_CODE = 19;

    /**
     * Checked before each action run; any permission not granted is requested instead of running
     * the action.
     */
    protected String[] videoPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Both shorter constructors chain down to the three-argument one, which passes defStyle -1.
     */
    public TipsItemView(Context context) {
        this(context, null);
    }

    public TipsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TipsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // init runs here, so the child views exist before any setContentData call looks them up.
        init();
    }

    /**
     * 找到被禁止的权限
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        // Collects, in input order, each permission not currently granted; an empty list means all
        // are granted. For example, if only CAMERA is denied, the result is [CAMERA].
        List<String> needRequestPermissionList = new ArrayList<>();

        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), perm) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissionList.add(perm);
            }
        }

        return needRequestPermissionList;
    }

    /**
     * 初始化视图
     */
    private void init() {
        // Inflating with this view as root and attaching makes the layout's views children of this
        // view, which the later findViewById calls rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.item_talk_tips, this);

    }

    /**
     * Finds the entry whose uid matches the logged-in user and sets close from its field_ezd_role:
     * "1" or "2" shows it, any other value hides it. A null list, null entries or no matching user
     * leave close as it was, and mClose must already be looked up.
     */
    private void setUsers(List<EzDrupalUser> result) {
        for (int i = 0; result != null && i < result.size(); i++){
            if (result.get(i) != null) {
                if(result.get(i).getUid().equals(EzAuthHelper.getUid())){
                    if("1".equals(result.get(i).getFiledValue("field_ezd_role"))){
                        mClose.setVisibility(VISIBLE);
                    }else if("2".equals(result.get(i).getFiledValue("field_ezd_role"))){
                        mClose.setVisibility(VISIBLE);
                    }else{
                        mClose.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * The last bound item; null until setContentData runs, which is what isEmpty reports.
     */
    MapItem item;

    public boolean isEmpty() {

        return item == null;
    }

    private TextView mDialogText;
    private TextView mDialogButton;
    private TextView mClose;

    /**
     * Reset on each bind and read by the click listeners when they fire, so a reused row's
     * listeners act on the latest bind's chat.
     */
    String chatid;
    String target;

    @Override
    public void setContentData(T data) {
        // Views are looked up on the first bind and reused on later ones.
        if (mDialogText == null)
            mDialogText = (TextView) findViewById(R.id.rel_text);
        if (mDialogButton == null)
            mDialogButton = (TextView) findViewById(R.id.rel_button);
        if(mClose == null)
            mClose = (TextView)findViewById(R.id.rel_close);

        // data must be a MapItem; anything else fails with ClassCastException.
        this.item = (MapItem) data;
        // Shown again on every bind, undoing a hide left by an earlier close.
        setVisibility(VISIBLE);
        chatid = null;
        target = null;
        Map<String, Object> map = this.item.getMap();

        String rel_text = null;
        String rel_button = null;


        if (map.containsKey("rel_text")) {
            rel_text = (String) map.get("rel_text");
        }
        if (map.containsKey("rel_button")) {
            rel_button = (String) map.get("rel_button");
        }
        if (map.containsKey("rel_action")) {
            // rel_action must hold a MapItem, and a chatid entry must come with a target entry,
            // since both are read with toString().
            MapItem action = (MapItem) map.get("rel_action");
            if (action.getMap().containsKey("chatid")){
                chatid = action.getMap().get("chatid").toString();
                target = action.getMap().get("target").toString();
                // Any target other than "voice" gets the video label used in the notices.
                if("voice".equals(target)){
                    target = "语音";
                }else{
                    target = "视频";
                }

                // setUsers runs once on whatever getUsersInfo returns and again when the callback
                // delivers the list for this chatid; a failed fetch is ignored.
                setUsers(EzUserManager.getUsersInfo("query_userinfo_by_chatid?chatid="+chatid, 0L, new Callback<List<EzDrupalUser>>() {
                    @Override
                    public void success(List<EzDrupalUser> result, Response response) {

                        setUsers(result);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                }));
            }else{
                // An action without a chatid hides close; with no rel_action at all, close keeps
                // the visibility it already had.
                mClose.setVisibility(GONE);
            }
        }

        // Empty text hides the text view, and text on a later bind shows it again.
        if (!TextUtils.isEmpty(rel_text)) {
            if (mDialogText != null) {
                mDialogText.setText(rel_text);
                mDialogText.setVisibility(View.VISIBLE);
            }
        } else {
            if (mDialogText != null)
                mDialogText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(rel_button)) {
            if (mDialogButton != null) {
                mDialogButton.setText(rel_button);
                mDialogButton.setVisibility(View.VISIBLE);
                mDialogButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(chatid != null){
                            EzChatHelper.sendNotify(EzAuthHelper.getNickName() + "加入" + target + "聊天", chatid);
                        }
                        // If anything is denied, only the permission request is made and the
                        // action does not run, so the user taps again after granting. The join
                        // notice goes out before this check either way.
                        List<String> permissions = findDeniedPermissions(videoPermissions);
                        if (null != permissions && permissions.size() != 0) {
                            PermissionHelper.registerPermission((Activity) getContext(), permissions.toArray(new String[permissions.size()]),VOICE_REQUEST_CODE);
                        } else {

                            // The action map is read from item at click time, so it follows the
                            // most recent bind.
                            ActionManager.execute(mContext, (MapItem) item.getMap().get("rel_action"));
                        }
                    }
                });
            }
        } else {
            if (mDialogButton != null) {
                // Without a button, the join notice goes out when the text is tapped.
                mDialogButton.setVisibility(View.GONE);
                mDialogText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(chatid != null){
                            EzChatHelper.sendNotify(EzAuthHelper.getNickName() + "加入" + target + "聊天", chatid);
                        }

                        // Same gate as the button path: denied permissions are requested and the
                        // action waits for another tap.
                        List<String> permissions = findDeniedPermissions(videoPermissions);
                        if (null != permissions && permissions.size() != 0) {
                            PermissionHelper.registerPermission((Activity) getContext(), permissions.toArray(new String[permissions.size()]),VOICE_REQUEST_CODE);
                        } else {

                            ActionManager.execute(mContext, (MapItem) item.getMap().get("rel_action"));
                        }
                    }
                });
            }
        }
        // Close is wired only when a chatid was found. chatid and target are cleared on each bind,
        // and without a chatid any earlier close listener is removed.
        if (mClose != null && chatid != null) {
            mClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat's rel JSON comes from the local IMDao store; an empty string skips
                    // parsing and leaves rel_array null, which clears the field below.
                    String rel = IMDao.getInstance(getContext()).getChatInfo(chatid).rel;
                    JSONArray rel_array = null;
                    if (!rel.equals("")) {
                        try {
                            // Example: rel [{"top":"99"},{"top":"1"}] becomes [{"top":"1"}].
                            // Entries with no top are kept, since optString then returns an empty
                            // string.
                            JSONArray old_array = new JSONArray(rel);
                            rel_array = new JSONArray();
                            if (old_array.length() != 0) {
                                // keep every entry except the pinned tip (top == 99)
                                for (int i = 0; i < old_array.length(); i++) {
                                    final JSONObject rel_obj = old_array.getJSONObject(i);

                                    if (!rel_obj.optString("top").equals("99")) {
                                        rel_array.put(rel_obj);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // After a parse error the array holds whatever was copied before the
                            // failure, possibly nothing.
                            e.printStackTrace();
                        }
                    }
                    EzChatInfo node = new EzChatInfo();
                    // An empty filtered list is sent as null rather than as "[]".
                    if (rel_array != null && rel_array.length() > 0) {
                        node.setField("field_ezd_rel", rel_array.toString());
                    } else {
                        node.setField("field_ezd_rel", null);
                    }
                    // The update names the dialog by chatid under both nid and id, with status 1
                    // and type ezchat_dialog.
                    node.setField("nid", chatid);
                    node.setField("id", chatid);
                    node.setField("status", 1);
                    node.setField("type", "ezchat_dialog");

                    node.setId(chatid);
                    // Only a successful update hides this row and sends the close notice; after a
                    // failure the row stays as it is.
                    EzNodeManager.updateNodeInfo("entity_ezchat_dialog",node, null, new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            TipsItemView.this.setVisibility(GONE);
                            EzChatHelper.sendNotify(EzAuthHelper.getNickName() + "关闭了" + target + "聊天", chatid);
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });

                }
            });
        } else if (mClose != null) {
            // Clearing the listener keeps a reused row from closing a chat from an earlier bind.
            mClose.setOnClickListener(null);
        }
    }
}
