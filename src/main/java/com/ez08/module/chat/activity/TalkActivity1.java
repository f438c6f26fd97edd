/*
 * Runs one chat screen. It loads the conversation's stored messages into a list, with a time row
 * before each new time label, and sends text, images, voice recordings and locations through
 * EzChatHelper. It reloads that list whenever a local broadcast reports new, fetched, failed or
 * changed chat data. onCreate must call processIntent before the adapter, plus-menu and title
 * setup, because all of them read mChatInfo and the feature flags it fills. Static MessageService
 * fields are set on create and resume and cleared on pause and destroy, so the service knows which
 * chat is on screen.
 */
package com.ez08.module.chat.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.EZApplication;
import com.ez08.activity.ImageScanActivity2;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzNodeManager;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.agore.AgeroUtil;
import com.ez08.module.agore.FloatActionController;
import com.ez08.module.agore.Logger;
import com.ez08.module.agore.view.AgeroGridActivity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.adapter.ChatAdapter;
import com.ez08.module.chat.adapter.TalkPlusAdapter;
import com.ez08.module.chat.agora.model.CurrentUserSettings;
import com.ez08.module.chat.agora.ui.ChatVoiceActivity;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.bean.EzMsg;
import com.ez08.module.chat.database.IMDBHelper;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.chat.service.MessageService;
import com.ez08.module.chat.tools.InputOperator;
import com.ez08.module.chat.tools.RecorderTools;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.module.zone.tools.PermissionHelper;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzActionHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.tools.permission.FloatWindowManager;
import com.ez08.view.Emotion_ViewPager;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements View.OnClickListener itself for the long-press popup actions (annotate, reply,
 * forward, copy, delete), the avatar, the reply-cancel button and the join-request button. Inputs,
 * the plus grid and recording use separate listener fields.
 */
public class TalkActivity1 extends BasePermissionActivity implements View.OnClickListener {

    private static final String tag = "TalkActivity";
    public static final int CODE_LOCATION = 2;
    /**
     * Intent key for an explicit uid of the other participant. When it is absent, processIntent
     * derives the uid from the chat's member list for non-group chats.
     */
    public static final String KEY_TARGET_UID = "targetCid";
    /**
     * The feature flags below are read in processIntent with defaults: location, audio and video
     * default to true, rate defaults to false. No intent builder in this class sets the location
     * key, so location stays enabled unless a caller adds that extra itself.
     */
    public static final String KEY_LOCATION_ENABLE = "location_enable";
    public static final String KEY_AUDIO_ENABLE = "audio_enable";
    public static final String KEY_VIDEO_ENABLE = "video_enable";
    public static final String KEY_RATE_ENABLE = "rate_enable";
    /**
     * Intent key for a String[] whose entries must each be a JSON object text. initTalkPlus
     * appends them verbatim to the plus-menu array.
     */
    public static final String KEY_CUSTOM_ITEMS = "custom_item";
    /**
     * These titles must match the "title" values written in initTalkPlus, because GVPlusListener
     * picks its action by string equality on the parsed title. Any other title is handed to
     * EzActionHelper as a custom action.
     */
    private static final String TITLE_IMAGE = "相册";
    private static final String TITLE_CAMERA = "相机";
    private static final String TITLE_LOCATION = "位置";
    //语音通讯
    private static final String TITLE_AUDIO_CALL = "语音通话";
    private static final String TITLE_VIDEO_CALL = "视频通话";
    private static final String TITLE_RATE = "评价";

    /**
     * Request codes for startActivityForResult. KEY_LOCATION gets the map result,
     * KEY_GROUP_SETTING gets the settings result, which can ask this screen to finish, and
     * USER_LIST_ACTIVITY gets an array of "uid,name,avatar" strings.
     */
    private static final int KEY_LOCATION = 1000;
    private static final int KEY_GROUP_SETTING = 10000;
    private static final int USER_LIST_ACTIVITY = 102;
    public static final String KEY_EZ_CHAT_INFO = "ezChatInfo";
    public static String audioUrl;
    private String myImageId;
    private String myName = "";
    private String myCid;
    /**
     * Uid of the other participant in a private chat. It is passed to the rate screen and added as
     * "targetUid" to custom plus-menu actions.
     */
    private String mTargetCid;
    private String mTargetName = "";
    /**
     * Replaced several times while the screen is open: by the database copy in processIntent and
     * checkGroupState, by server copies in updateChatInfo and checkGroupState, and by EzChatInfo
     * events for the same chat id.
     */
    protected EzChatInfo mChatInfo;
    /**
     * Taken from the intent's chat info before processIntent swaps in the database copy.
     * ChatAdapter gets this value, not the later one.
     */
    private String mAvatar = "";
    private EditText mInputTextView;
    private RelativeLayout message_panel;
    protected ListView mLv;
    private TextView tvSend;
    private ImageView imgSend;
    private Button apply;
    protected TextView mImgSetting;
    protected View mTextSetting;
    protected View hideLayout;
    private View vChatDisabled;
    private TextView textChatDisabled;
    private View mTalkInput;
    // 底部item 根布局
    private ImageView ivShowEotion;
    private ImageView ivAddMore;
    private ImageView ivShowRecord;
    private ImageView ivRecodIcon;
    private View recordIconLl;
    private GridView gvPlus;
    private Emotion_ViewPager vp;
    private Button mBtnRec;
    /**
     * Database helper used for direct deletes and annotation updates on the chat_message_history
     * table. It is closed in onDestroy.
     */
    private IMDBHelper helper;
    private boolean mAudioEnable;
    private boolean mLocationEnable;
    private boolean mVideoEnable;
    private boolean mRateEnable;
    /**
     * When false, the long-press popup hides its reply and delete rows, and checkGroupState hides
     * the input, the disabled banner and the settings button for groups. This class itself only
     * ever sets it to true.
     */
    protected boolean inTalking=true;
    /**
     * Holds the last JSON array text written by startVideo or startVoice. The local variables of
     * the same name in those methods shadow this field.
     */
    String rel;
    private void askForPermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!Settings.canDrawOverlays(this)){
                Toast.makeText(this, "需要取得权限以使用悬浮窗", Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), OVERLAY_PERMISSION_REQ_CODE);
            }else {
                showFloatWindows();
            }
        }else {
            showFloatWindows();
        }
    }

    /**
     * Creates a private chat between the logged-in user and uid, then forwards the selected
     * message into it from the callback. mSelectItem is read when the callback runs, not when this
     * is called, so a selection made in between is what gets forwarded.
     */
    private void createPrivateChat(String uid,String picture,String name) {
        EzChatInfo.createPrivateChat(EzAuthHelper.getUid(),uid, picture, name, new EzChatInfo.PrivateChatCallback() {
            @Override
            public void onPrivateChatCreated(EzChatInfo ezChatInfo) {
                forWard( ezChatInfo.getChatId(),mSelectItem);
            }
        }, this);
    }

    /**
     * Starts the floating call window through the shared FloatActionController instance. onResume
     * calls this only when the call service is running and overlay permission is granted.
     */
    private void showFloatWindows() {
        FloatActionController.getInstance().startMonkServer(TalkActivity1.this);
    }

    /**
     * Intent carrying only the chat info. The audio, video and location flags then fall back to
     * true and rate to false in processIntent.
     */
    public static Intent getIntent(Context context, EzChatInfo ezChatInfo) {
        Intent intent = new Intent(context, TalkActivity1.class);
        intent.putExtra(KEY_EZ_CHAT_INFO, (Parcelable) ezChatInfo);
        return intent;
    }
    //传入准备好的文字
    public static Intent getIntent(Context context, EzChatInfo ezChatInfo,String value) {
        Intent intent = new Intent(context, TalkActivity1.class);
        intent.putExtra(KEY_EZ_CHAT_INFO, (Parcelable) ezChatInfo);
        intent.putExtra("prepareUrl",value);
        return intent;
    }
    /**
     * Lets the caller switch call and rate items on or off and pass extra plus-menu items as JSON
     * object strings. The location flag is not set here, so it keeps its default of true.
     */
    public static Intent getTalkIntent(Context context, EzChatInfo chatInfo,boolean audioEnable,boolean videoEnatble,boolean rateEnable,String[] items) {
        Intent intent = new Intent(context, TalkActivity1.class);
        intent.putExtra(KEY_EZ_CHAT_INFO, (Parcelable) chatInfo);
        intent.putExtra(KEY_RATE_ENABLE,rateEnable);
        intent.putExtra(KEY_AUDIO_ENABLE, audioEnable);
        intent.putExtra(KEY_VIDEO_ENABLE, videoEnatble);
        intent.putExtra(KEY_CUSTOM_ITEMS,items);
        return intent;
    }

    /**
     * Opens the private chat with targetUid that is stored on this device (its chat info carries
     * the name). A chat the server has not created yet is not stored, so for it use
     * EzChatHelper.startTalkWithUser, which opens the screen once the chat exists.
     */
    @Deprecated
    public static Intent getTalkIntent(Context context, String targetUid, String targetName,boolean audioEnable,boolean videoEnatble,boolean rateEnable,String[] items) {
        Intent intent = new Intent(context, TalkActivity1.class);
        intent.putExtra(KEY_EZ_CHAT_INFO, (Parcelable) IMDao.getInstance(context).getChatInfoByMembers(new String[]{EzAuthHelper.getUid(), targetUid}, context));
        intent.putExtra(KEY_TARGET_UID, targetUid);
        intent.putExtra(KEY_RATE_ENABLE,rateEnable);
        intent.putExtra(KEY_AUDIO_ENABLE, audioEnable);
        intent.putExtra(KEY_VIDEO_ENABLE, videoEnatble);
        intent.putExtra(KEY_CUSTOM_ITEMS,items);
        return intent;
    }

    /**
     * Collects whichever of storage-write and audio-record is not yet granted and requests all of
     * them in a single call. It returns false whenever it had to ask, because the grant comes back
     * later, so callers must stop and let the user try again. Returns true only when both are
     * already granted.
     */
    private boolean checkStorageAndAudioPermission() {
        List<String> requestPermissionQueue = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.e("p", "存储未授权");
            requestPermissionQueue.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Log.e("p", "录音未授权");
            requestPermissionQueue.add(Manifest.permission.RECORD_AUDIO);
        }
        if (requestPermissionQueue.size() > 0) {
            // REQUEST_PERMISSION_MICROPHONE matches no branch in onRequestPermissionsResult, so
            // after a grant nothing resumes on its own. The user has to press the record button
            // again; a denial only shows the generic toast.
            ActivityCompat.requestPermissions(this, requestPermissionQueue.toArray(new String[0]), REQUEST_PERMISSION_MICROPHONE);
            return false;
        }
        return true;
    }
    /**
     * Built in initTalkPlus and bound to gvPlus in setAllClickListener. onActivityResult also asks
     * it for the image picker that took a camera photo.
     */
    private TalkPlusAdapter plusAdapter;
    /**
     * One JSON object string per plus-menu item, in display order.
     */
    private List<String> mList = new ArrayList<String>();
    /**
     * Builds the plus menu as JSON array text and parses it. With default flags the order is
     * camera, album, location, audio call, video call: five items, since rate is off. Custom items
     * come last. If any custom string is not valid JSON, the whole array fails to parse, the
     * exception is only printed, and mList stays empty. This must run after processIntent, which
     * sets the flags, and before setAllClickListener, which binds the adapter.
     */
    private void initTalkPlus() {
        StringBuffer data=new StringBuffer().append("[");
        data.append("{ \"title\": \"相机\",\"image\": \"iv_chat_camera\"}");
        data.append(",").append("{ \"title\": \"相册\",\"image\": \"iv_chat_photo\"}");
        if (mLocationEnable){
            data.append(",").append("{ \"title\": \"位置\",\"image\": \"iv_chat_location\"}");
        }
        if(mAudioEnable){
            data.append(",").append("{ \"title\": \"语音通话\",\"image\": \"iv_chat_voice\"}");
        }
        if(mVideoEnable){
            data.append(",").append("{ \"title\": \"视频通话\",\"image\": \"iv_chat_video\"}");
        }
        if(mRateEnable){
            data.append(",").append("{ \"title\": \"评价\",\"image\": \"ic_rate\"}");
        }
        if(customItem!=null){
            for(int i=0;i<customItem.length;i++){
                data.append(",");
                data.append(customItem[i]);
            }
        }
        data.append("]");
        try {
            JSONArray array = new JSONArray(data.toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObj = array.getJSONObject(i);
                // Each parsed object is serialized again, so the adapter and GVPlusListener
                // receive normalized JSON strings, not the raw input text.
                mList.add(jsonObj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        plusAdapter = new TalkPlusAdapter(mList, this);
    }

    private String[] customItem;

    /**
     * Reads the flags, custom items and chat info from the intent, then replaces the chat info
     * with the stored copy. It resolves the private-chat target, registers this chat as current
     * with MessageService, clears the unread count and starts an async server refresh. Every later
     * setup step depends on mChatInfo from here.
     */
    private void processIntent() {
        Intent intent = getIntent();
        mAudioEnable = intent.getBooleanExtra(KEY_AUDIO_ENABLE,true);
        mLocationEnable = intent.getBooleanExtra(KEY_LOCATION_ENABLE,true);
        mVideoEnable = intent.getBooleanExtra(KEY_VIDEO_ENABLE,true);
        mRateEnable = intent.getBooleanExtra(KEY_RATE_ENABLE,false);
        customItem = intent.getStringArrayExtra(KEY_CUSTOM_ITEMS);
        mChatInfo = intent.getParcelableExtra(KEY_EZ_CHAT_INFO);
        mAvatar = mChatInfo.getAvatar();
        prepareUrl=intent.getStringExtra("prepareUrl");
        // The stored record is looked up by both chat id and temp id. From here on, every field is
        // read from this copy, not from the parcel in the intent.
        mChatInfo = IMDao.getInstance(this).getChatInfo(mChatInfo.getChatId(),mChatInfo.getTempId());
        myName = EzAuthHelper.getName();
        myImageId = EzAuthHelper.getIcon();
        mTargetCid = intent.getStringExtra(KEY_TARGET_UID);
        // Only for non-group chats with a member list. The loop keeps the last member that is not
        // the logged-in uid: with members "u1,u2" and self "u1", the target becomes "u2".
        if (mTargetCid == null && mChatInfo.isGroup() != EzChatInfo.CHAT_AS_GROUP && mChatInfo.getMembers() != null) {
            for (String member : mChatInfo.getMembers().split(",")) {
                if (!member.equals(EzAuthHelper.getUid())) {
                    mTargetCid = member;
                }
            }
        }

        // Tells MessageService which chat is on screen. onResume sets it again, and onPause and
        // onDestroy clear it.
        MessageService.currentChatId = mChatInfo.getChatId();
        setAllReadWithChatId();
        updateChatInfo();
    }


    /**
     * Messages checked while in delete mode. The checkbox listener in setAdapter adds and removes
     * entries; the delete button in initView and the exit handler in setTitle empty it.
     */
    private HashSet<EzChatMessage> mDeleteMsgs = new HashSet<>();
    /**
     * The adapter keeps this list by reference, so reloads clear and refill it instead of
     * assigning a new list.
     */
    private List<EzChatMessage> list = new ArrayList<>();
    private ChatAdapter mChatAdapter;
    private PopupWindow window;

    /**
     * Binds ChatAdapter to the list and wires three listeners: tap to resend or view images, long
     * press for the action popup, and checkbox changes for delete mode. It then shows the stored
     * history scrolled to the last row. It needs helper and mChatInfo, so onCreate calls it after
     * processIntent.
     */
    private void setAdapter() {
        mChatAdapter = new ChatAdapter(this, list, mChatInfo.isGroup()==EzChatInfo.CHAT_AS_GROUP,mAvatar);
        mLv.setAdapter(mChatAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mSelectItem = mChatAdapter.getItem(i);
                // A message with state 0 is sent again with the same content, without a reply id.
                // Its old local row is deleted and the list reloaded, so the new send takes its
                // place.
                if (mSelectItem.getState() == 0) {
                    switch (mSelectItem.getMimeType()) {
                        case "text":
                            EzChatHelper.sendMessageByChatId(mSelectItem.getChat_id(),mSelectItem.getEzMsg().getText(), null);
                            break;
                        case "image":
                            EzChatHelper.sendImageByChatId(mSelectItem.getChat_id(),mSelectItem.getEzMsg().getImage(), mSelectItem.getEzMsg().getText(),  null);
                            break;
                        case "location":
                            // A resent location carries "0" for both coordinates, because only the
                            // attachment URL and address are kept on the message.
                            EzChatHelper.sendAddrByChatId( mSelectItem.getChat_id(),mSelectItem.getEzMsg().getAttachmentBean().getData().getUrl(), "0", "0", mSelectItem.getEzMsg().getAttachmentBean().getData().getAddress(),null);
                            break;
                        case "audio":
                            EzChatHelper.sendVoiceByChatId( mSelectItem.getChat_id(),mSelectItem.getEzMsg().getAttachmentBean().getData().getUrl(), mSelectItem.getEzMsg().getAttachmentBean().getData().getDur(), null);
                            break;
                        default:break;
                    }
                    // Rows without a server msg_id are matched by their temp_id instead.
                    if (!TextUtils.isEmpty(mSelectItem.getMsg_id())) {
                        helper.delete("chat_message_history", "msg_id=?", new String[]{mSelectItem.getMsg_id()});
                    }else {
                        helper.delete("chat_message_history", "temp_id=?", new String[]{mSelectItem.getTemp_id()});
                    }
                    notifyNewMsg();
                } else if ("image".equals(mSelectItem.getMimeType())) {
                    //点击图片查看大图
                    List<String> images=getChatIdImages(mSelectItem.getChat_id());
                    // The gallery opens on the tapped message's position within all images of this
                    // chat, as collected by getChatIdImages in stored order.
                    int index=images.indexOf(mSelectItem.getEzMsg().getImage());
                    String[] data=images.toArray(new String[images.size()]);
                    Intent intentImage = ImageScanActivity2.newIntent(TalkActivity1.this, data, index);
                    startActivity(intentImage);
                }
            }
        });
        int width = getWindowManager().getDefaultDisplay().getWidth();
        mLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
                EzChatMessage ezChatMessage = mChatAdapter.getItem(pos);
                mSelectItem = mChatAdapter.getItem(pos);
                mSelectIndex = pos;
                View contentView = LayoutInflater.from(context).inflate(R.layout.layout_chat_more_popupwindow, null);
                // Measuring with unspecified size gives the popup content its natural width before
                // it is shown. That width is used to right-align the popup.
                contentView.measure(0, 0);
                // 获取屏幕的宽度
                int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                // 获取pop的宽度
                int popWidth = contentView.getMeasuredWidth();

                window = new PopupWindow(TalkActivity1.this);
                window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // A background drawable is set because a PopupWindow needs one for outside touches
                // and back presses to dismiss it.
                window.setBackgroundDrawable(new BitmapDrawable());
                window.setFocusable(true);
                window.setOutsideTouchable(true);
                mAnnotation = (ImageView) contentView.findViewById(R.id.collection);
                // The icon shows the action a tap will take: annotate when the message is not
                // annotated (0), remove the annotation otherwise.
                if (mSelectItem.getAnnotation() == 0) {
                    mAnnotation.setImageResource(R.drawable.msg_annotation);
                } else {
                    mAnnotation.setImageResource(R.drawable.msg_unannotation);
                }
                mAnnotation.setOnClickListener(TalkActivity1.this);
                contentView.findViewById(R.id.reply).setOnClickListener(TalkActivity1.this);
                contentView.findViewById(R.id.root_reply).setVisibility(View.GONE);  //关闭回复功能
                if(!inTalking){
                    contentView.findViewById(R.id.root_reply).setVisibility(View.GONE);
                }
                contentView.findViewById(R.id.forwarding).setOnClickListener(TalkActivity1.this);
                contentView.findViewById(R.id.copy).setOnClickListener(TalkActivity1.this);

                // The copy row stays visible only for contain_pic values 0 and 2. Any other value
                // hides it, and the popup then positions itself with a larger right offset.
                if (mSelectItem.getContain_pic() == 0 || mSelectItem.getContain_pic() == 2) {
                } else {
                    contentView.findViewById(R.id.root_copy).setVisibility(View.GONE);
                }
                contentView.findViewById(R.id.delete).setOnClickListener(TalkActivity1.this);
                if(!inTalking){
                    contentView.findViewById(R.id.root_delete).setVisibility(View.GONE);
                }

                window.setContentView(contentView);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // For mode 0 rows the popup is pushed toward the right edge. For example, a 1080
                // px screen, a 300 px popup and 40 dp at density 3 give an x offset of 1080 - 300
                // + 120 = 900. The popup always sits 20 dp above the row's top; other modes stay
                // at x 0.
                if (ezChatMessage.getMode() == 0) {
                    if (mSelectItem.getContain_pic() != 0 && mSelectItem.getContain_pic() != 2) {
                        window.showAsDropDown(view, screenWidth - popWidth + SystemUtils.convertDpToPixel(TalkActivity1.this, 90), -view.getHeight() - SystemUtils.convertDpToPixel(TalkActivity1.this, 20));
                    } else {
                        window.showAsDropDown(view, screenWidth - popWidth + SystemUtils.convertDpToPixel(TalkActivity1.this, 40), -view.getHeight() - SystemUtils.convertDpToPixel(TalkActivity1.this, 20));
                    }
                } else {
                    window.showAsDropDown(view, 0, -view.getHeight() - SystemUtils.convertDpToPixel(TalkActivity1.this, 20));
                }
                return true;
            }
        });

        // Initial fill from the database, scrolled to the last row. Later reloads go through
        // notifyNewMsg.
        list.addAll(getChatHistory());
        mChatAdapter.notifyDataSetChanged();
        mLv.setSelection(mChatAdapter.getCount() - 1);

        // Keeps mDeleteMsgs in step with the adapter's checkboxes and shows the running count of
        // checked messages in the delete bar.
        mChatAdapter.setOnCheckedChangeLinstener(new ChatAdapter.OnCheckedChangeLinstener() {
            @Override
            public void onChange(EzChatMessage ezChatMessage, boolean isChecked) {
                if (isChecked) {
                    mDeleteMsgs.add(ezChatMessage);
                } else {
                    if (mDeleteMsgs.contains(ezChatMessage)) {
                        mDeleteMsgs.remove(ezChatMessage);
                    }
                }
                mTalkDeleteText.setText("选择了" + mDeleteMsgs.size() + "条消息");
            }
        });


    }

    //获取chatId下含有的图片
    private List getChatIdImages(String chatId){
        List<EzChatMessage> messages = IMDao.getInstance(this).getChatHistory(EzAuthHelper.getUid(), chatId,mChatInfo.getTempId());
        List images=new ArrayList();
        for(int i=0;i<messages.size();i++){
            if(messages.get(i).getContain_pic()==1){
                images.add(messages.get(i).getImageIfExist());
            }
        }
        return images;
    }

    private ImageView mAnnotation;
    /**
     * Set by both tap and long press. The popup actions, the reply bar, forwarding and
     * private-chat creation all read it later, so they act on the last row touched.
     */
    private EzChatMessage mSelectItem;
    private int mSelectIndex;
    protected SimpleDraweeView mIcAvatar;
    private View mRlTalkDelete;
    private View mTalkDelete;
    private TextView mTalkDeleteText;
    EzImagePicker mImagePickerView;
    protected SimpleDraweeView icBackground;
    private View mReplyRoot;
    private View mReplyCancle;
    private TextView mReplyName;
    private TextView mReplyText;
    private SimpleDraweeView mReplyImg;

    /**
     * Handles popup actions and a few fixed buttons. Every popup action except reply dismisses
     * window directly; reply dismisses it from within reply().
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.collection) {
            //标注
            if (mSelectItem.getAnnotation() == 0) {
                ContentValues values = new ContentValues();
                values.put("annotation", 1);
                // Updates by msg_id only. The adapter row and the popup icon change only when the
                // database reports success.
                boolean updated = helper.update("chat_message_history", values, "msg_id=?", new String[]{mSelectItem.getMsg_id()});
                if (updated) {
                    ToastUtil.show(TalkActivity1.this, "标注成功!");
                    mChatAdapter.updateItemAnnotation(1, mSelectIndex);
                    mAnnotation.setImageResource(R.drawable.msg_unannotation);
                } else {
                    ToastUtil.show(TalkActivity1.this, "标注失败!");
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("annotation", 0);
                boolean updated = helper.update("chat_message_history", values, "msg_id=?", new String[]{mSelectItem.getMsg_id()});
                if (updated) {
                    ToastUtil.show(TalkActivity1.this, "取消标注成功!");
                    mChatAdapter.updateItemAnnotation(0, mSelectIndex);
                    mAnnotation.setImageResource(R.drawable.msg_annotation);
                } else {
                    ToastUtil.show(TalkActivity1.this, "取消标注失败!");
                }
            }
            // Transcript mode is turned off so that the adapter refresh keeps the list where it
            // is, instead of jumping to the bottom.
            mLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            window.dismiss();

        } else if (id == R.id.reply) {
            //回复
            mReplyRoot.setVisibility(View.VISIBLE);
            // The user lookup may return a stored value right away and also call back when the
            // network answers. reply therefore runs for each result that is not null, and the
            // later result overwrites the reply bar.
            EzDrupalUser ezDrupalUser = EzUserManager.getUserInfo(null, "/query_userinfo_by_chatid?chatid=" + mSelectItem.getChat_id() + "&uid=" + mSelectItem.getAuthor(), -1, new Callback<EzDrupalUser>() {
                @Override
                public void success(EzDrupalUser ezDrupalUser, Response response) {
                    if (ezDrupalUser != null) {
                        reply(ezDrupalUser);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
            if (ezDrupalUser != null) {
                reply(ezDrupalUser);
            }


        } else if (id == R.id.forwarding) {
            //转发
            Intent intent=new Intent(TalkActivity1.this,ForwardActivity.class);
            startActivity(intent);
            window.dismiss();

        } else if (id == R.id.copy) {
            //复制
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies only the message text, which is why the copy row is hidden for the
            // contain_pic values that take the other path.
            cmb.setPrimaryClip(ClipData.newPlainText("text", mSelectItem.getEzMsg().getText()));
            ToastUtil.show(TalkActivity1.this, "复制成功!");
            window.dismiss();

        } else if (id == R.id.delete) {
            //删除
            isEditing = true;
            mChatAdapter.setEditState(true);
            mChatAdapter.notifyDataSetChanged();
            mLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            mLv.setSelection(mSelectIndex);
            mTextSetting.setVisibility(View.VISIBLE);
            mImgSetting.setVisibility(View.GONE);
            mRlTalkDelete.setVisibility(View.VISIBLE);
            mTalkInput.setVisibility(View.GONE);
            window.dismiss();

        } else if (id == R.id.reply_cancle) {
            mReplyRoot.setVisibility(View.GONE);
            // Clearing replyId means the next send goes out as a plain message.
            replyId = null;
        } else if (id == R.id.ic_avatar) {
            startActivity(ImageScanActivity2.newIntent(this, new String[]{mChatInfo.getAvatar()}, 0));
        }else if(id==R.id.apply){
            // The join request is sent and the screen finishes at once. The failure toast can
            // therefore appear after this screen is gone.
            ToastUtil.show(TalkActivity1.this, "加入请求已发出,请等待");
            EzChatHelper.applyJoin(mChatInfo.getChatId(), new Callback<String>() {
                @Override
                public void success(String s, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {
                    ToastUtil.show(TalkActivity1.this, "加入请求发送失败，请重试");
                }
            });
            finish();
        }
    }

    /**
     * Fills the reply bar with the author's nickname, or a fixed fallback, and a preview of the
     * selected message by MIME type. It stores the message's msg_id in replyId, which the next
     * text, image, voice or location send passes on and then clears.
     */
    private void reply(EzDrupalUser ezDrupalUser) {
        if (!TextUtils.isEmpty(ezDrupalUser.getNickName())) {
            mReplyName.setText(ezDrupalUser.getNickName());
        } else {
            mReplyName.setText("匿名");
        }
        String mimeType = mSelectItem.getMimeType();
        replyId = mSelectItem.getMsg_id();
        if (TextUtils.equals("location", mimeType)) {
            Drawable drawable = getResources().getDrawable(R.drawable.msg_loca);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置图片区域大小
            mReplyText.setCompoundDrawables(drawable, null, null, null);
            EzMsg.AttachmentBean attachmentBean = mSelectItem.getEzMsg().getAttachmentBean();
            if (attachmentBean != null) {
                if (attachmentBean.getData().getUrl().contains("http://")) {
                    mReplyImg.setImageURI(Uri.parse(attachmentBean.getData().getUrl()));
                } else {
                    mReplyImg.setImageURI(Uri.fromFile(new File(attachmentBean.getData().getUrl())));
                }
            }
            mReplyText.setText("位置");
        } else if (TextUtils.equals("audio", mimeType)) {
            Drawable drawable = getResources().getDrawable(R.drawable.msg);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置图片区域大小
            mReplyText.setCompoundDrawables(drawable, null, null, null);
            mReplyText.setText("语音");
        } else if (TextUtils.equals("image", mimeType)) {
            Drawable drawable = getResources().getDrawable(R.drawable.msg_cam);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置图片区域大小
            mReplyText.setCompoundDrawables(drawable, null, null, null);

            if (mSelectItem.getEzMsg().getImage().contains("http://")) {
                mReplyImg.setImageURI(Uri.parse(mSelectItem.getEzMsg().getImage()));
            } else {
                mReplyImg.setImageURI(Uri.fromFile(new File(mSelectItem.getEzMsg().getImage())));
            }
            mReplyText.setText("图片");

        } else if (TextUtils.equals("text", mimeType)) {
            // Text replies render emotion codes as images and clear the compound drawable that an
            // earlier location, audio or image preview may have left. Only this branch hides the
            // preview image.
            mReplyText.setText((EditTextUtils.getEmotion(this, (mSelectItem.getEzMsg().getText()))));
            mReplyText.setCompoundDrawables(new BitmapDrawable(), null, null, null);
            mReplyImg.setVisibility(View.INVISIBLE);
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mInputTextView, InputMethodManager.SHOW_FORCED);
        window.dismiss();
    }

    private float oldx;
    private float oldy;

    /**
     * Looks up the input-bar views, sets their start state (the send text, the emotion button and
     * the record toggle hidden, add-more shown) and attaches the shared click and touch listeners.
     * It must run after mInputTextView is assigned and after initTalkPlus, because it sets
     * listeners on the input box and binds plusAdapter.
     */
    private void setAllClickListener() {
        vp = (Emotion_ViewPager) findViewById(R.id.emo_layout2);
        mInputTextView.setOnClickListener(mOnClickListener);
        ivShowEotion = (ImageView) findViewById(R.id.im_talk_send_iv_add_emotion);
        ivShowEotion.setVisibility(View.GONE);
        mBtnRec = (Button) findViewById(R.id.btn_record);
        recordIconLl = findViewById(R.id.im_recode_icon_ll);
        tvSend = (TextView) findViewById(R.id.cs_send);
        imgSend = (ImageView) findViewById(R.id.img_send);
        ivAddMore = (ImageView) findViewById(R.id.im_talk_iv_add_more);
        ivAddMore.setVisibility(View.VISIBLE);
        tvSend.setVisibility(View.GONE);
        ivShowRecord = (ImageView) findViewById(R.id.im_iv_show_record);
        ivShowRecord.setVisibility(View.GONE);
        ivRecodIcon = (ImageView) findViewById(R.id.im_recode_icon);
        ivRecodIcon.setBackgroundResource(R.mipmap.im_new_start_audio_record_normal);
        gvPlus = (GridView) findViewById(R.id.plus_layout);
        gvPlus.setAdapter(plusAdapter);
        gvPlus.setOnItemClickListener(GVPlusListener);

        ivShowEotion.setOnClickListener(mOnClickListener);
        tvSend.setOnClickListener(mOnClickListener);
        imgSend.setOnClickListener(mOnClickListener);
        ivAddMore.setOnClickListener(mOnClickListener);  //更多动作
        ivShowRecord.setOnClickListener(mOnClickListener);
        mBtnRec.setOnTouchListener(mOnTouchListener);
        //表情拉取
        vp.setVisibility(View.GONE);
    }

    /**
     * Static and public, so its value is shared across instances and visible outside this class.
     * It is set true on entering delete mode and false on leaving it.
     */
    public static boolean isEditing = false;

    /**
     * Clears the stored unread counter for this chat and asks EzChatHelper to refresh the
     * launcher. It is called on create, resume and destroy.
     */
    private void setAllReadWithChatId() {
        mChatInfo.clearUnreadNumber(this);
        EzChatHelper.getInstance().updateLauncher();
    }

    private static final int SEND_IMAGE_ACTIVITY = 85;

    /**
     * Push-to-talk on the record button. DOWN starts a recorder and the 60 s limit timer. Sliding
     * more than 200 px in x or y marks the recording as cancelled, and sliding back clears that
     * mark. UP either drops the recording, rejects it as too short, or sends it. Permissions are
     * checked on every event, and nothing is recorded until both storage and audio are granted.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (checkStorageAndAudioPermission()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e(tag, "ACTION_DOWN" + count);
                        // isbeginSpeak guards against a second DOWN starting a new recorder while
                        // one is running. The timer's onFinish also clears it, so an UP after the
                        // 60 s auto-send does nothing.
                        if (!isbeginSpeak) {
                            oldx = event.getX();
                            oldy = event.getY();
                            ivRecodIcon.setBackgroundResource(R.mipmap.im_talk_start_audio_rcd_pressed);
                            mBtnRec.setBackgroundResource(R.drawable.bg_record_btn_pressed);
                            isbeginSpeak = true;
                            isRcdCancel = false;
                            rt = new RecorderTools(context);
                            rt.startRecord();
                            // The timer created in onCreate is reused; after a send it was set to
                            // null, so a new one is made here.
                            if (downTime == null) {
                                downTime = new MyCountDownTime(60000, 1000);
                            }
                            downTime.start();
                            curTime = System.currentTimeMillis();

                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (isbeginSpeak) {
                            ivRecodIcon.setBackgroundResource(R.mipmap.im_new_start_audio_record_normal);
                            mBtnRec.setBackgroundResource(R.drawable.bg_record_btn_normal);
                            if (isRcdCancel) {
                                // As below, the limit timer would otherwise stop and send it at 60 s.
                                downTime.cancel();
                                rt.stopRecord();
                                isbeginSpeak = false;
                            } else {
                                // The duration comes from the wall clock: DOWN at 10 000 ms and UP
                                // at 13 400 ms give remain 3 400. That passes the 1 000 ms minimum
                                // and is sent as 3 400 / 1 000 = 3 s, which sendVoiceMsg turns
                                // into "4".
                                long finishTime = System.currentTimeMillis();
                                long remain = finishTime - curTime;
                                if (remain < 1000) {
                                    downTime.cancel();
                                    rt.stopRecord();
                                    isbeginSpeak = false;
                                    ToastUtil.show("录音太短");
                                    return true;
                                }

                                // The timer is cancelled before stopping the recorder so that
                                // onFinish cannot send the same recording a second time.
                                downTime.cancel();
                                downTime = null;
                                if (isbeginSpeak) {
                                    File voiceFile = rt.stopRecord();
                                    isbeginSpeak = false;
                                    if (voiceFile != null) {
                                        sendVoiceMsg(voiceFile, remain / 1000);
                                    } else {
                                        Toast.makeText(context, "语音发送失败", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (isbeginSpeak) {
                            // Distance is measured from where the finger went down, in view
                            // pixels. rt.changeNoticeMsg(false) switches the recorder's prompt to
                            // the cancel state.
                            if (Math.abs(event.getX() - oldx) > 200 || Math.abs(event.getY() - oldy) > 200) {
                                if (isbeginSpeak) {
                                    isRcdCancel = true;
                                    rt.changeNoticeMsg(false);
                                }
                            } else {
                                if (isRcdCancel) {
                                    rt.changeNoticeMsg(true);
                                    isRcdCancel = false;
                                }
                            }
                        }
                        break;
                }
            }
            // The touch is always consumed, even when permissions are missing, so the button gets
            // no normal click handling.
            return true;
        }
    };

    /**
     * Recorder for the current press. A new instance is created on each DOWN, and onFinish stops
     * whichever instance is current.
     */
    RecorderTools rt;
    private MyCountDownTime downTime;
    private boolean isRcdCancel = false;

    /**
     * One listener shared by the input box and the input-bar buttons, dispatching on view id. Most
     * branches also close the emotion pager and the plus grid so that only one bottom panel is
     * open at a time.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.cs_send) {
                if (mInputTextView != null) {
                    // The text is trimmed and the box cleared before the empty check. The img_send
                    // branch below does neither, so there a whitespace-only entry is not empty and
                    // is sent.
                    String msg = mInputTextView.getText().toString().trim();
                    mInputTextView.setText("");
                    if (msg.equalsIgnoreCase("")) {
                        Toast.makeText(context, "请输入要发送的内容", Toast.LENGTH_LONG).show();
                    } else {
                        sendText(msg);
                    }
                }
                findViewById(R.id.plus_layout).setVisibility(View.GONE);
                vp.setVisibility(View.GONE);
            } else if (id == R.id.img_send) {
                if (mInputTextView != null) {
                    String msg = mInputTextView.getText().toString();
                    if (msg.equalsIgnoreCase("")) {
                        Toast.makeText(context, "内容不能为空", Toast.LENGTH_LONG).show();
                    } else {
                        mInputTextView.setText("");
                        sendText(msg);
                    }
                }
                findViewById(R.id.plus_layout).setVisibility(View.GONE);
                vp.setVisibility(View.GONE);
            } else if (id == R.id.im_talk_iv_add_more) {  //显示底部视图框
                if (findViewById(R.id.plus_layout).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.plus_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.plus_layout).setVisibility(View.VISIBLE);
                }
                vp.setVisibility(View.GONE);
                ivRecodIcon.setVisibility(View.GONE);
                recordIconLl.setVisibility(View.GONE);
                InputOperator.hideInput(context, mInputTextView);
            } else if (id == R.id.im_iv_show_record) {
                ImageView img = (ImageView) v;
                //mBtn==Gone
                if (mBtnRec.getVisibility() == View.GONE) {
                    mBtnRec.setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_input_container).setVisibility(View.GONE);
                    img.setImageResource(R.drawable.selector_messageinput_board);
                    InputOperator.hideInput(context, mInputTextView);
                    tvSend.setVisibility(View.GONE);
                    ivAddMore.setVisibility(View.VISIBLE);
                } else {
                    mBtnRec.setVisibility(View.GONE);
                    findViewById(R.id.ll_input_container).setVisibility(View.VISIBLE);
                    img.setImageResource(R.mipmap.im_message_input_voice);
                    InputOperator.showImput(context, mInputTextView);
                    tvSend.setVisibility(View.VISIBLE);
                    ivAddMore.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(mInputTextView.getText().toString())) {
                        tvSend.setVisibility(View.GONE);
                        ivAddMore.setVisibility(View.VISIBLE);
                    } else {
                        tvSend.setVisibility(View.VISIBLE);
                        ivAddMore.setVisibility(View.GONE);
                    }
                }
                gvPlus.setVisibility(View.GONE);
                vp.setVisibility(View.GONE);
            } else if (id == R.id.im_talk_send_iv_add_emotion) {
                // Toggles the emotion pager. The button itself is hidden in setAllClickListener,
                // so this runs only if another part of the screen makes it visible.
                if (vp.getVisibility() == View.GONE) {   // eg:vp==gone
                    vp.setVisibility(View.VISIBLE);
                    ivRecodIcon.setVisibility(View.GONE);
                    recordIconLl.setVisibility(View.GONE);
                } else {
                    vp.setVisibility(View.GONE);
                }
                InputOperator.hideInput(context, mInputTextView);
                findViewById(R.id.plus_layout).setVisibility(View.GONE);
            } else if (id == mInputTextView.getId()) {
                ivRecodIcon.setVisibility(View.GONE);
                recordIconLl.setVisibility(View.GONE);
                vp.setVisibility(View.GONE);
                findViewById(R.id.plus_layout).setVisibility(View.GONE);
            }
        }
    };

    /**
     * The order matters: views are bound first; helper and context are set before processIntent;
     * processIntent fills mChatInfo and the flags before getUsersData, initTalkPlus and setAdapter
     * read them; mInputTextView is assigned before setAllClickListener attaches its listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageService.isTalkActivityInBackground=false;
        inTalking=true;
        mLocalBMgr = LocalBroadcastManager.getInstance(this);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//去除ActionBar
        setContentView(R.layout.im_activity_talk);
        initView();
        helper = IMDBHelper.getInstance(getApplicationContext());
        context = this;
        processIntent();
        getUsersData();
        initTalkPlus();
        hideLayout = findViewById(R.id.talk_input);
        // Registration is needed for the two onEvent methods: forward targets and chat info
        // updates.
        EventBus.getDefault().register(this);
        myCid = EzAuthHelper.getUid();

        // These actions reach the screen only through LocalBroadcastManager, so they must be sent
        // with it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("im.action.message.received");
        filter.addAction("ez08.im.service.fetchmsg");
        filter.addAction("ez08.im.service.failuremsg");
        filter.addAction("ez08.im.service.chatinfo_modified");
        mLocalBMgr.registerReceiver(notifyUIReceiver, filter);
        mInputTextView = (EditText) findViewById(R.id.cs_input);
        message_panel = (RelativeLayout) findViewById(R.id.message_panel);
        setAdapter();
        setAllClickListener();
        // Shows the send text while the box holds anything and the add-more button while it is
        // empty.
        mInputTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    tvSend.setVisibility(View.GONE);
                    ivAddMore.setVisibility(View.GONE);
                    tvSend.setVisibility(View.VISIBLE);
                } else {
                    tvSend.setVisibility(View.GONE);
                    ivAddMore.setVisibility(View.VISIBLE);
                    tvSend.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        vp.setEditText(mInputTextView);
        // Touching the list hides the keyboard. Returning false lets scrolling and item clicks go
        // on as normal.
        mLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputOperator.hideInput(context, v);
                return false;
            }
        });
        // Creates the 60 s recording limit timer, ticking once a second. The touch listener reuses
        // it or makes a new one when it has been set to null.
        downTime = new MyCountDownTime(60000, 1000);
        setTitle();
        // 准备好的被转发文字
        if(prepareUrl!=null){
            mInputTextView.setText(prepareUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downTime != null) {
            downTime.cancel();
            downTime = null;
        }
        mIsDestroy = true;
        this.setAllReadWithChatId();
        mLocalBMgr.sendBroadcast(new Intent("im.action.message.received"));
        mLocalBMgr.unregisterReceiver(notifyUIReceiver);
        MessageService.currentChatId = null;
        MessageService.setNotifyMethod(null);
        helper.close();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each chosen target that is already a chat gets the selected message forwarded to it. Each
     * target that is a user first gets a private chat created, and the forward happens in that
     * callback.
     */
    public void onEvent(ForwardActivity.OnForwardItemReadyEvent event){
        List<ForwardActivity.IForward> forwards = event.getForwards();
        for (ForwardActivity.IForward forward:forwards){
            if (forward.isChat()) {
                sendToChat(forward.getChatId());
            } else {
                createPrivateChat(forward.getUid(),forward.getPicture(),forward.getName());
            }
        }
    }

    /**
     * Receives the chat info that updateChatInfo posts after a server refresh, as well as any
     * other EzChatInfo posted on the bus. Only the matching chat id replaces mChatInfo and redraws
     * the title bar.
     */
    public void onEvent(EzChatInfo ci) {
        if (ci.getChatId().equals(mChatInfo.getChatId())) {
            mChatInfo = ci;
            setTitle();
        }
    }

    /**
     * Redraws the title bar from mChatInfo: avatar, back button, name (or a fixed fallback) and
     * the settings button. It also attaches the exit-delete-mode handler. It runs at the end of
     * onCreate and again on every matching EzChatInfo event.
     */
    protected void setTitle() {
        if (!TextUtils.isEmpty(mChatInfo.getAvatar())) {
            mIcAvatar.setImageURI(Uri.parse(mChatInfo.getAvatar()));
            mIcAvatar.setOnClickListener(this);
        }
        findViewById(R.id.ic_back).setVisibility(View.VISIBLE);
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.text_name)).setText(TextUtils.isEmpty(mChatInfo.getChatName()) ? "匿名" : mChatInfo.getChatName());
        mImgSetting = (TextView) findViewById(R.id.talk_img_setting);
        // A chat id that is empty or starts with "T" is treated as not yet created on the server.
        // The click handler below uses the same test to refuse opening settings.
        if (TextUtils.isEmpty(mChatInfo.getChatId()) || mChatInfo.getChatId().startsWith("T")) {
            mImgSetting.setVisibility(View.GONE);
        }
        if (mChatInfo.isGroup() == EzChatInfo.CHAT_AS_GROUP) {
            mImgSetting.setVisibility(View.VISIBLE);
        } else {
            mImgSetting.setVisibility(View.VISIBLE);
        }
        mImgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mChatInfo.getChatId()) || mChatInfo.getChatId().startsWith("T")) {
                    ToastUtil.show("会话尚未创建");
                    return;
                }
                Intent intent = new Intent(TalkActivity1.this, GroupSettingActivity.class);
                intent.putExtra(KEY_EZ_CHAT_INFO, (Parcelable) mChatInfo);
                startActivityForResult(intent, KEY_GROUP_SETTING);
            }
        });
        mTextSetting = findViewById(R.id.talk_text_setting);
        // Leaves delete mode: checkboxes off and reset, the settings button and input bar back,
        // the delete bar hidden, the selection emptied and the counter reset to zero.
        mTextSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TalkActivity1.isEditing = false;
                mChatAdapter.setEditState(false);
                mChatAdapter.notifyDataSetChanged();
                mLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                mLv.setSelection(mSelectIndex);
                mChatAdapter.reCheckState();
                mImgSetting.setVisibility(View.VISIBLE);
                mTextSetting.setVisibility(View.GONE);
                mRlTalkDelete.setVisibility(View.GONE);
                mTalkInput.setVisibility(View.VISIBLE);
                mDeleteMsgs.clear();
                mTalkDeleteText.setText("选择了0条消息");
            }
        });
    }

    /**
     * Fetches the chat from the server and, on arrival, replaces mChatInfo and posts it on
     * EventBus. onEvent(EzChatInfo) then redraws the title. startVideo and startVoice call it
     * again after a successful update.
     */
    public void updateChatInfo() {
        if (mChatInfo.rel != null && !mChatInfo.rel.equals("")) {
        }
        mChatInfo.getChatInfoFromServer(mChatInfo.getChatId(), this, new EzChatInfo.EzChatInfoCallback() {
            @Override
            public void onReceive(EzChatInfo ci) {
                mChatInfo = ci;
                if (mChatInfo.rel != null && !mChatInfo.rel.equals("")) {
                    checkTipState();
                }
                EventBus.getDefault().post(mChatInfo);
            }
        });
    }

    /**
     * True only when the last adapter row is visible and its bottom edge fits inside the list.
     * getChildAt takes the index among visible children, so the last visible position is offset by
     * the first. Example: first 20, last 25 gives child index 5.
     */
    public boolean isListViewReachBottomEdge(final AbsListView mListview) {
        boolean result = false;
        if (mListview.getLastVisiblePosition() == (mListview.getCount() - 1)) {
            final View bottomChildView = mListview.getChildAt(mListview.getLastVisiblePosition()
                    - mListview.getFirstVisiblePosition());
            if (mListview.getHeight() >= bottomChildView.getBottom()) {
                result = true;
            }
        }
        return result;
    }

    boolean isbeginSpeak;

    /**
     * Recording limit timer. At the end of its span it stops the current recorder and sends the
     * file with a fixed duration of 60 s.
     */
    class MyCountDownTime extends CountDownTimer {
        public MyCountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (rt != null) {
                File voiceFile = rt.stopRecord();
                isbeginSpeak = false;
                if (voiceFile != null) {
                    sendVoiceMsg(voiceFile, 60L);
                } else {
                    ToastUtil.show(context, "语音发送失败");
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // In the last 10 s it shows the whole seconds left; 9 400 ms remaining shows as 9,
            // because of integer division.
            if (millisUntilFinished <= 10000) {
                ToastUtil.show("录音还剩" + millisUntilFinished / 1000 + "s");
            }
        }
    }

    /**
     * Static, so shared by every instance. Here it is only written to the log on DOWN.
     */
    static int count = 0;
    long curTime;

    View frame;
    /**
     * Parses the tapped grid item's JSON and acts on its "title". Camera and album open the image
     * picker; location, audio call and video call first check their permissions; rate opens the
     * rating screen. Any other title is passed, with mChatId and targetUid added to its map, to
     * EzActionHelper.
     */
    private AdapterView.OnItemClickListener GVPlusListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d("position", position + "");
            String cjson = (String) parent.getItemAtPosition(position);
            MapItem map = EzParseJson2Map.parseJsonFromObject(cjson);
            String title = (String) map.getMap().get("title");
            if (TITLE_CAMERA.equals(title)) {
                // The picker layout is inflated once and never attached (attachToRoot is false).
                // Its EzImagePicker is bound to this activity and clicked from code to start the
                // picker. Camera and album take the same path, so the picker itself decides the
                // source.
                if (frame == null) {
                    frame = LayoutInflater.from(context).inflate(R.layout.layout_image_picker, parent, false);
                }
                if (mImagePickerView == null) {
                    mImagePickerView = (EzImagePicker) frame.findViewById(R.id.im_plus_icon);
                    mImagePickerView.initActivity(((BasePermissionActivity)context));
                }
                mImagePickerView.performClick();
            } else if (TITLE_IMAGE.equals(title)) {
                if (frame == null) {
                    frame = LayoutInflater.from(context).inflate(R.layout.layout_image_picker, parent, false);
                }
                if (mImagePickerView == null) {
                    mImagePickerView = (EzImagePicker) frame.findViewById(R.id.im_plus_icon);
                    mImagePickerView.initActivity(((BasePermissionActivity)context));
                }
                mImagePickerView.performClick();
            } else if (TITLE_LOCATION.equals(title)) {

                // When location permission is missing, it is requested with LOCATION_REQUEST_CODE,
                // and onRequestPermissionsResult opens the map once all requested permissions are
                // granted.
                List<String> deniedPermissions = findDeniedPermissions(needPermissions);
                if (deniedPermissions == null || deniedPermissions.size() == 0) {
                    showSendPositionDialog();
                } else {
                    PermissionHelper.registerPermission(TalkActivity1.this, deniedPermissions.toArray(new String[deniedPermissions.size()]), LOCATION_REQUEST_CODE);
                }
            } else if (TITLE_AUDIO_CALL.equals(title)) {
                // Audio calls check the same list as video calls (audio record, camera, storage
                // write), so a voice call also needs camera permission.
                List<String> deniedPermissions = findDeniedPermissions(videoPermissions);
                if (deniedPermissions == null || deniedPermissions.size() == 0) {
                    startVoice();
                } else {
                    PermissionHelper.registerPermission(TalkActivity1.this, deniedPermissions.toArray(new String[deniedPermissions.size()]), VOICE_REQUEST_CODE);
                }
            } else if (TITLE_VIDEO_CALL.equals(title)) {
                List<String> deniedPermissions = findDeniedPermissions(videoPermissions);
                if (deniedPermissions == null || deniedPermissions.size() == 0) {
                    startVideo();
                } else {
                    PermissionHelper.registerPermission(TalkActivity1.this, deniedPermissions.toArray(new String[deniedPermissions.size()]), VIDEO_REQUEST_CODE);
                }
            } else if (TITLE_RATE.equals(title)) {
                Intent intent=RateActivity.getIntent(TalkActivity1.this,mTargetCid,mTargetName);
                startActivity(intent);
            } else {
                Map<String, Object> map1 = map.getMap();
                map1.put("mChatId",mChatInfo.getChatId());
                map1.put("targetUid", mTargetCid);
                map.setMap(map1);
                EzActionHelper.JumpActivity(TalkActivity1.this, map);
            }
        }
    };

    // 用于授权之后的反馈
    private int LOCATION_REQUEST_CODE = 17;
    private int VOICE_REQUEST_CODE = 18;
    private int VIDEO_REQUEST_CODE = 19;
    /**
     * Location needs coarse location only. videoPermissions serves both call types.
     */
    protected String[] needPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
    protected String[] videoPermissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Resumes the action that asked for permission, but only when every requested permission was
     * granted. Any denial shows one toast. Request codes with no matching branch do nothing more
     * after a grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (verifyPermissions(grantResults)) {
            if (requestCode == LOCATION_REQUEST_CODE) {
                showSendPositionDialog();
            } else if (requestCode == VIDEO_REQUEST_CODE) {
                startVideo();
            } else if (requestCode == VOICE_REQUEST_CODE) {
                startVoice();
            }
        } else {
            ToastUtil.show(this, "所需权限未授权!");
        }
    }

    /**
     * Checks the chat's rel JSON array for an entry whose "top" is "99". If one exists, a call is
     * already open, so it shows a toast and returns. Otherwise it appends a video-call entry with
     * an action targeting this chat id and pushes the updated chat node to the server; on success
     * it refreshes the chat info and notifies members. The video screen opens right after the
     * update is sent, without waiting for it to finish.
     */
    private void startVideo() {
        String rel = mChatInfo.rel;
        if (!rel.equals("")) {
            List<MapItem> list = EzParseJson2Map.paresJsonFromArray(rel);
            if (list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    MapItem map = list.get(i);
                    if (map.getMap().get("top") == null){
                        continue;
                    }
                    // Entries without "top" are skipped. "99" is the marker that both startVideo
                    // and startVoice write, so an open voice call also blocks a video call and the
                    // other way round.
                    if (map.getMap().get("top").equals("99")) {
                        ToastUtil.show(this, "视频聊天已经开启，请进入");
                        return;
                    }
                }
            }
        }
        try {
            JSONArray array;
            if (rel.equals("")) {
                array = new JSONArray();
            } else {
                array = new JSONArray(rel);
            }
            JSONObject obj = new JSONObject();
            obj.put("rel_text", "视频聊天");
            obj.put("rel_button", "进入");
            obj.put("top", "99");
            JSONObject action = new JSONObject();
            action.put("target", "video");
            action.put("chatid", mChatInfo.getChatId());
            obj.put("rel_action", action);
            array.put(obj);
            this.rel = array.toString();
            // The node update sends the chat as an ezchat_dialog whose nid and id both equal the
            // chat id, with the new rel array as field_ezd_rel.
            mChatInfo.setField("field_ezd_rel", this.rel);
            mChatInfo.setField("nid",mChatInfo.getChatId());
            mChatInfo.setField("id",mChatInfo.getChatId());
            mChatInfo.setField("status", 1);
            mChatInfo.setField("type", "ezchat_dialog");
            mChatInfo.setId(mChatInfo.getChatId());
            EzNodeManager.updateNodeInfo("entity_ezchat_dialog", mChatInfo, null, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    updateChatInfo();
                    EzChatHelper.sendNotify(EzAuthHelper.getNickName() + "邀请您进入视频聊天", mChatInfo.getChatId());
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent=new Intent(TalkActivity1.this,AgeroGridActivity.class);
        intent.putExtra("chatid",mChatInfo.getChatId());
        startActivity(intent);
    }

    /**
     * Returns the call settings object held statically by EZApplication, so changes made here are
     * seen by the voice screen and by any later call.
     */
    protected CurrentUserSettings vSettings() {
        return EZApplication.mVideoSettings;
    }
    /**
     * Same marker check and rel update as startVideo, with a voice entry and a voice notification.
     * It then sets up the shared call settings and opens ChatVoiceActivity.
     */
    private void startVoice() {
        String rel = mChatInfo.rel;
        if (!rel.equals("")) {
            List<MapItem> list = EzParseJson2Map.paresJsonFromArray(rel);
            if (list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    MapItem map = list.get(i);
                   if (map.getMap().get("top") == null){
                       continue;
                   }
                    if (map.getMap().get("top").equals("99")) {
                        ToastUtil.show(this, "语音聊天已经开启，请进入");
                        return;
                    }
                }
            }
        }
        try {
            JSONArray array;
            if (rel.equals("")) {
                array = new JSONArray();
            } else {
                array = new JSONArray(rel);
            }
            JSONObject obj = new JSONObject();
            obj.put("rel_text", "语音聊天");
            obj.put("rel_button", "进入");
            obj.put("top", "99");
            JSONObject action = new JSONObject();
            action.put("target", "voice");
            action.put("chatid", mChatInfo.getChatId());
            obj.put("rel_action", action);
            array.put(obj);
            this.rel = array.toString();
            mChatInfo.setField("field_ezd_rel", this.rel);
            mChatInfo.setField("nid",mChatInfo.getChatId());
            mChatInfo.setField("id",mChatInfo.getChatId());
            mChatInfo.setField("status", 1);
            mChatInfo.setField("type", "ezchat_dialog");
            mChatInfo.setId(mChatInfo.getChatId());
            EzNodeManager.updateNodeInfo("entity_ezchat_dialog", mChatInfo, null, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    updateChatInfo();
                    EzChatHelper.sendNotify(EzAuthHelper.getNickName() + "邀请您进入语音聊天", mChatInfo.getChatId());
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The chat id becomes the call channel name, so everyone who joins this chat's call uses
        // the same channel.
        vSettings().mChannelName = mChatInfo.getChatId();
        vSettings().mEncryptionKey = "";
        Intent intent = new Intent(this, ChatVoiceActivity.class);
        intent.putExtra("ecHANEL", vSettings().mChannelName);
        intent.putExtra("xdL_encr_key_", vSettings().mEncryptionKey);
        intent.putExtra("chatinfo", (Parcelable) mChatInfo);
        // The encryption mode string is taken from the encryption_mode_values array at the index
        // stored in the shared settings.
        intent.putExtra("tOK_edsx_Mode", getResources().getStringArray(R.array.encryption_mode_values)[vSettings().mEncryptionModeIndex]);
        startActivity(intent);
    }


    /**
     * Opens the map screen. The picked location comes back in onActivityResult under KEY_LOCATION.
     */
    private void showSendPositionDialog() {
        Intent positionIntent = MapActivity.getLocationIntent(TalkActivity1.this);
        startActivityForResult(positionIntent, KEY_LOCATION);
    }

    /**
     * Sends to this chat with the pending reply id, then clears the reply bar and replyId and
     * reloads the list from the database.
     */
    private void sendText(String textContent) {
        EzChatHelper.sendMessageByChatId(mChatInfo.getChatId(),textContent, replyId);
        mReplyRoot.setVisibility(View.GONE);
        replyId = null;
        notifyNewMsg();
    }

    private String replyId;


    /**
     * Opens the send-image preview for a non-empty path. It returns a path and caption under
     * SEND_IMAGE_ACTIVITY, which sendImage then sends.
     */
    public void toSendImage(String absolutePath) {
        if (!TextUtils.isEmpty(absolutePath)) {
            Intent intent = new Intent(TalkActivity1.this, ChatSendImageActivity.class); // 点击发送图片跳转页面
            intent.putExtra("path", absolutePath);
            startActivityForResult(intent, SEND_IMAGE_ACTIVITY);
        }
    }

    /**
     * Reloads the chat from the database and starts a server refresh. For groups it then shows
     * either the input bar or the disabled banner based on the reloaded copy. The server result
     * arrives later and only replaces mChatInfo; it does not redraw these views.
     */
    private void checkGroupState() {
        mChatInfo = IMDao.getInstance(this).getChatInfo(mChatInfo.getChatId(),mChatInfo.getTempId());
        if (mChatInfo != null) {
            mChatInfo.getChatInfoFromServer(mChatInfo.getChatId(), this, new EzChatInfo.EzChatInfoCallback() {
                @Override
                public void onReceive(EzChatInfo ci) {
                    mChatInfo = ci;
                    if (mChatInfo.rel != null && !mChatInfo.rel.equals("")) {
                        checkTipState();
                    }
                }
            });

            if (mChatInfo.isGroup() == EzChatInfo.CHAT_AS_GROUP) {
                // The input stays available only when valid is non-empty and not "0" and the state
                // is OK or NOT_CREATED. Any other combination shows the disabled banner with its
                // text.
                if (!TextUtils.isEmpty(mChatInfo.getValid()) && !"0".equals(mChatInfo.getValid())
                        && (mChatInfo.getState() == EzChatInfo.CHAT_STATE_OK || mChatInfo.getState() == EzChatInfo.CHAT_STATE_NOT_CREATED)) {
                    hideLayout.setVisibility(View.VISIBLE);
                    vChatDisabled.setVisibility(View.GONE);
                } else {
                    hideLayout.setVisibility(View.GONE);
                    vChatDisabled.setVisibility(View.VISIBLE);
                    textChatDisabled.setText(R.string.chat_state_disabled);
                }
                if(!inTalking){
                    hideLayout.setVisibility(View.GONE);
                    vChatDisabled.setVisibility(View.GONE);
                    mImgSetting.setVisibility(View.GONE);
                }
            }
        }
    }

    private void checkTipState() {
        mChatInfo = IMDao.getInstance(this).getChatInfo(mChatInfo.getChatId(),mChatInfo.getTempId());
        if (mChatInfo == null) {
            return;
        }
        if (mChatInfo.isGroup() == EzChatInfo.CHAT_AS_GROUP) {
            if (TextUtils.isEmpty(mChatInfo.getValid()) || "0".equals(mChatInfo.getValid())
                    || mChatInfo.getState() == EzChatInfo.CHAT_STATE_OK || mChatInfo.getState() == EzChatInfo.CHAT_STATE_NOT_CREATED) {
            }
        }
    }

    /**
     * Loads this chat's stored messages and puts a TYPE_TIME row before each message whose
     * formatted top time differs from the previous one. Example: three messages formatted as A, A,
     * B give rows [time A, m1, m2, time B, m3]. Every message's time was collected into times
     * first, so each message goes through the label comparison. An empty history is returned as
     * is.
     */
    protected List<EzChatMessage> getChatHistory() {
        IMDao imDao = IMDao.getInstance(getApplicationContext());
        Set<Long> times = new HashSet<>();

        List<EzChatMessage> messages = imDao.getChatHistory(EzAuthHelper.getUid(), mChatInfo.getChatId(),mChatInfo.getTempId());
        if (messages.size() != 0) {
            for (int i = 0; i < messages.size(); i++) {
                times.add(messages.get(i).getCreate_time());
            }

            List<EzChatMessage> withTimeRows = new ArrayList<>();
            String lastTime = "";
            for (EzChatMessage msg : messages) {
                if (times.contains(msg.getCreate_time())) {
                    if (!TextUtils.equals(lastTime, EditTextUtils.parseTopTime(msg.getCreate_time()))) {
                        lastTime = EditTextUtils.parseTopTime(msg.getCreate_time());
                        // The time row is a bare EzChatMessage holding only the create time and
                        // the TYPE_TIME type, which tells ChatAdapter to draw a time label.
                        EzChatMessage message = new EzChatMessage(null, null, null, null, msg.getCreate_time(), null, null, null, ChatAdapter.TYPE_TIME, 0, 0, 0, 0, 0,null);
                        withTimeRows.add(message);
                        withTimeRows.add(msg);
                    } else {
                        withTimeRows.add(msg);
                    }
                } else {
                    withTimeRows.add(msg);
                }
            }
            messages = withTimeRows;
        }
        return messages;
    }

    /**
     * Stores this chat's member profiles in EzChatHelper.chatUserMap under the chat id. A result
     * returned at once is stored immediately; the network callback stores its result later and
     * refreshes the adapter. Empty or null results are ignored, so an older entry for the chat
     * stays in place.
     */
    public void getUsersData() {
        List<EzDrupalUser> data = EzUserManager.getUsersInfo("query_userinfo_by_chatid?chatid=" + mChatInfo.getChatId(), -1, new Callback<List<EzDrupalUser>>() {
            @Override
            public void success(List<EzDrupalUser> list, Response response) {
                if (list == null || list.size() == 0 || mChatInfo == null) {
                    return;
                }
                EzChatHelper.chatUserMap.put(mChatInfo.getChatId(), list);
                if (mChatAdapter != null) {
                    mChatAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        if (data == null || data.size() == 0) {
            return;
        }
        EzChatHelper.chatUserMap.put(mChatInfo.getChatId(), data);
    }

    private void showSendPicDialog() {
        if (!checkStorageAndAudioPermission()) {
            return;
        }
    }

    private boolean mIsDestroy = false;
    private LocalBroadcastManager mLocalBMgr;

    /**
     * New messages and chat info changes reload the list and recheck group state. Fetch and
     * failure notices only reload the list.
     */
    protected BroadcastReceiver notifyUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("im.action.message.received")
                    || intent.getAction().equals("ez08.im.service.chatinfo_modified")) {
                notifyStay();
                checkGroupState();
            }
            if (intent.getAction().equalsIgnoreCase("ez08.im.service.fetchmsg")
                    || intent.getAction().equalsIgnoreCase("ez08.im.service.failuremsg")) {
                notifyStay();
            }
        }
    };

    /**
     * Marks this chat as in the foreground for MessageService, dismisses its notification,
     * rechecks group state, clears unread counts and closes both bottom panels. It then applies
     * the chat's background image and, while the call service runs with overlay permission, shows
     * the floating call window.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MessageService.isTalkActivityInBackground=false;
        MessageService.currentChatId = mChatInfo.getChatId();
        int notificationId=0;
        if(!TextUtils.isEmpty(mChatInfo.getChatId())){
            try {
                // The notification id is the chat id read as an int. "123" gives 123. An id that
                // does not parse, such as one starting with "T", leaves 0, and notification 0 is
                // cancelled instead.
                notificationId = Integer.parseInt(mChatInfo.getChatId());
            } catch (Exception e) {
            }
        }
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
        IMDao.getInstance(this);
        checkGroupState(); // 内部使用的是temp_id
        setAllReadWithChatId();
        vp.setVisibility(View.GONE);
        gvPlus.setVisibility(View.GONE);
        String backgroundImagePath = mChatInfo.getBackgroundImagePath();
        if (backgroundImagePath != null && !backgroundImagePath.trim().equals("")) {
            icBackground.setVisibility(View.VISIBLE);
            icBackground.setImageURI(Uri.fromFile(new File(backgroundImagePath)));
        } else {
            icBackground.setVisibility(View.GONE);
        }

        if(AgeroUtil.isServiceRunning(this,"AgeroService")) {
            if (FloatWindowManager.getInstance().checkPermission(this)) {
                Logger.e("showFloatWindows");
                showFloatWindows();
            }
        }

    }

    /**
     * Back first closes the plus grid, then the emotion pager; only when neither is open does it
     * fall through to the default handling that leaves the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && gvPlus.getVisibility() == View.VISIBLE) {
            gvPlus.setVisibility(View.GONE);
        } else if (keyCode == KeyEvent.KEYCODE_BACK && vp.getVisibility() == View.VISIBLE) {
            vp.setVisibility(View.GONE);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Clears the current chat and marks the screen as in the background, so MessageService stops
     * treating this chat as open. It also stops any voice playback in the shared audio tools.
     */
    @Override
    public void onPause() {
        super.onPause();
        MessageService.isTalkActivityInBackground = true;
        MessageService.currentChatId = null;
        EZApplication.mTools.stopPlaying();
        EZApplication.audioRunning = false;
    }

    private void notifyStay() {
        notifyNewMsg();
    }

    /**
     * Reloads the full history, time rows included, into the same list, refreshes the adapter and
     * scrolls to the last row.
     */
    private void notifyNewMsg() {
        List<EzChatMessage> nlist = getChatHistory();
        list.clear();
        list.addAll(nlist);
        mChatAdapter.notifyDataSetChanged();
        mLv.setSelection(mChatAdapter.getCount() - 1);
    }

    /**
     * Binds the views that do not depend on chat data and wires the apply, reply-cancel and delete
     * buttons. It runs before processIntent, so nothing here may read mChatInfo.
     */
    private void initView() {
        mLv = (ListView) findViewById(R.id.im_talk_lv);
        vChatDisabled = findViewById(R.id.ll_chat_disabled);
        textChatDisabled = (TextView) findViewById(R.id.text_chat_disabled);
        mIcAvatar = (SimpleDraweeView) findViewById(R.id.ic_avatar);
        mRlTalkDelete = findViewById(R.id.rl_talk_delete);
        mTalkDelete = findViewById(R.id.talk_delete);
        mTalkDeleteText = (TextView) findViewById(R.id.talk_delete_text);
        icBackground = (SimpleDraweeView) findViewById(R.id.ic_background);
        mReplyRoot = findViewById(R.id.reply_root);
        mReplyCancle = findViewById(R.id.reply_cancle);
        mReplyName = (TextView) findViewById(R.id.reply_name);
        mReplyText = (TextView) findViewById(R.id.reply_text);
        mReplyImg = (SimpleDraweeView) findViewById(R.id.reply_img);
        apply=(Button)findViewById(R.id.apply);
        apply.setOnClickListener(this);
        mReplyCancle.setOnClickListener(this);
        mTalkDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop works on a copy because successful deletes remove entries from
                // mDeleteMsgs during iteration, which would break an iterator over that set.
                HashSet<EzChatMessage> set = new HashSet<>();
                set.addAll(mDeleteMsgs);
                for (EzChatMessage msg : set) {
                    boolean deleted;
                    if (!TextUtils.isEmpty(msg.getMsg_id())) {
                        // Deletes are limited to rows of the logged-in uid, matched by msg_id, or
                        // by temp_id for rows without one. Rows that fail to delete stay checked
                        // and in the count.
                        deleted = helper.delete("chat_message_history", "msg_id=? and login_uid=?", new String[]{msg.getMsg_id(), EzAuthHelper.getUid()});
                    }else {
                        deleted = helper.delete("chat_message_history", "temp_id=? and login_uid=?", new String[]{msg.getTemp_id(), EzAuthHelper.getUid()});
                    }
                    if (deleted) {
                        ToastUtil.show(TalkActivity1.this, "删除成功!");
                        mChatAdapter.deleteMsg(msg);
                        mDeleteMsgs.remove(msg);
                        mTalkDeleteText.setText("选择了" + mDeleteMsgs.size() + "条消息");
                    } else {
                        ToastUtil.show(TalkActivity1.this, "删除失败!");
                    }
                }
            }
        });
        mTalkInput = findViewById(R.id.talk_input);
    }

    /**
     * Returns false as soon as one result is not granted. An empty result array, which the
     * framework sends when a request is interrupted, yields true.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //转发链接
    String prepareUrl;
    /**
     * Used only by checkStorageAndAudioPermission; no branch in onRequestPermissionsResult matches
     * it.
     */
    private static final int REQUEST_PERMISSION_MICROPHONE = 2001;
    private static final int REQUEST_PERMISSION_STORAGE = 2000;
    private static final int OVERLAY_PERMISSION_REQ_CODE = 137;
    private static final int REGISTER_STORAGE_PERMISSION_CODE = 0;
    private static final int REGISTER_CAMERA_PERMISSION_CODE = 1;
    Context context;
    /**
     * Both RESULT_OK and result code 136 are accepted before dispatching on the request code; any
     * other result code is ignored entirely.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK || resultCode == 136) {
            switch (requestCode) {
                case 34:
                    //手机选取图片
                    if (data != null) {
                        // Each non-empty path in the returned list is sent as its own image
                        // message with an empty caption. A missing or empty list shows a failure
                        // toast.
                        ArrayList<String> paths = data.getStringArrayListExtra("paths");
                        if (paths == null || paths.size() == 0) {
                            ToastUtil.show(this, "图片获取失败");
                            return;
                        }
                        for (String path : paths) {
                            if (!TextUtils.isEmpty(path)) {
                                sendImage(path, "");
                            }
                        }
                    } else {
                        ToastUtil.show(this, "图片获取失败");
                    }
                    break;
                case 18:
                    //相机
                    EzImagePicker imagePicker = plusAdapter.getImagePicker();
                    if (imagePicker != null) {
                        String path = imagePicker.getCameraPath();
                        if (!TextUtils.isEmpty(path)) {
                            toSendImage(path);
                        } else {
                            ToastUtil.show(this, "图片获取失败");
                        }
                    }
                    break;
                case KEY_LOCATION:
                    if (data != null) {
                        String absolutePath = data.getStringExtra("path");
                        // Missing coordinates default to 0.0. The values are passed on to
                        // sendLocation as strings.
                        double lat = data.getDoubleExtra("lat", 0.0);
                        double lng = data.getDoubleExtra("lng", 0.0);
                        String addr = data.getStringExtra("addr");
                        Log.e("location", absolutePath + "---" + lat + "---" + lng);
                        sendLocation(absolutePath, lat, lng, addr);
                    }
                    break;
                case SEND_IMAGE_ACTIVITY:
                    if (data != null) {
                        sendImage(data.getStringExtra("path"), data.getStringExtra("text"));
                    }
                    break;
                case USER_LIST_ACTIVITY:
                    if (data != null) {
                        String[] results = data.getStringArrayExtra("result");
                        // Each entry is split on commas into uid, name and avatar:
                        // "u1,Name,pic.png" creates a private chat with u1. Each created chat then
                        // receives the selected message.
                        for (String userInfo:results){
                            String[] split = userInfo.split(",");
                            String cid = split[0];
                            String name = split[1];
                            String avatar = split[2];
                            createPrivateChat(cid,avatar,name);
                        }
                    }
                    break;
                // After returning from the overlay settings screen, the floating window is shown
                // only if drawing over other apps is now allowed. Below Android M no check is
                // needed.
                case OVERLAY_PERMISSION_REQ_CODE:
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if(!Settings.canDrawOverlays(this)){
                            Toast.makeText(this, "权限授予失败，无法开启悬浮窗", Toast.LENGTH_SHORT).show();
                        }else {
                            showFloatWindows();
                        }
                    }else {
                        showFloatWindows();
                    }
                    break;
                case KEY_GROUP_SETTING:
                    // The group settings screen returns action "quit" to close this chat screen as
                    // well.
                    if(data!=null&&"quit".equals(data.getStringExtra("action"))){
                        finish();
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Sends item into chatId by MIME type. A message with state 0 goes through the normal send
     * path with its local content; any other state uses the forward variants. Location forwards
     * carry "0" coordinates, and unknown MIME types send nothing.
     */
    private void forWard(String chatId,EzChatMessage item) {
        String mimeType = item.getMimeType();
        int state = item.getState();
        switch (mimeType) {
            case "text":
              EzChatHelper.sendMessageByChatId(chatId, item.getEzMsg().getText(), null);
                break;
            case "image":
                if (state == 0) {
                    EzChatHelper.sendImageByChatId(chatId, item.getEzMsg().getImage(), item.getEzMsg().getText(), null);

                } else {
                    EzChatHelper.forWardImageByChatId(chatId, item.getEzMsg().getImage(), item.getEzMsg().getText(), null);
                }
                break;
            case "location":
                if (state == 0) {
                    EzChatHelper.sendAddrByChatId( chatId,item.getEzMsg().getAttachmentBean().getData().getUrl(), "0", "0", item.getEzMsg().getAttachmentBean().getData().getAddress(),null);

                } else {
                    EzChatHelper.forWardAddrByChatId( chatId,item.getEzMsg().getAttachmentBean().getData().getUrl(), "0", "0", item.getEzMsg().getAttachmentBean().getData().getAddress(),null);

                }
                break;
            case "audio":
                if (state == 0) {
                    EzChatHelper.sendVoiceByChatId( chatId,item.getEzMsg().getAttachmentBean().getData().getUrl(), item.getEzMsg().getAttachmentBean().getData().getDur(),null);

                } else {
                    EzChatHelper.forWardVoicByChatId( chatId,item.getEzMsg().getAttachmentBean().getData().getUrl(), item.getEzMsg().getAttachmentBean().getData().getDur(),null);

                }
                break;
        }
    }

    /**
     * Forwards whatever message is selected at the time the event arrives.
     */
    private void sendToChat(String targetChatId) {
        forWard(targetChatId,mSelectItem);
    }

    /**
     * Hides the keyboard, sends the image with the pending reply id, clears the reply state and
     * reloads the list.
     */
    private void sendImage(String absolutePath, String desc) {
        // 隐藏键盘
        InputOperator.hideInput(this, mInputTextView);
        EzChatHelper.sendImageByChatId(mChatInfo.getChatId(),absolutePath, desc,replyId);
        mReplyRoot.setVisibility(View.GONE);
        replyId = null;
        notifyStay();
    }

    /**
     * An empty chat id stops the send with a toast, and the reply state is left as it was. The
     * duration sent is one more than the whole seconds measured: 3 becomes "4", and the 60 s
     * auto-send becomes "61".
     */
    private void sendVoiceMsg(File voiceFile, long dur) {
        if(TextUtils.isEmpty(mChatInfo.getChatId())){
            ToastUtil.show("会话创建失败");
            return;
        }
        if (voiceFile != null) {
            EzChatHelper.sendVoiceByChatId( mChatInfo.getChatId(),voiceFile.getAbsolutePath(), String.valueOf(dur + 1),replyId);
        }
        mReplyRoot.setVisibility(View.GONE);
        replyId = null;
        notifyNewMsg();
    }

    /**
     * Coordinates are sent as decimal strings, together with the map snapshot path and address
     * name. The reply state is then cleared and the list reloaded.
     */
    private void sendLocation(String addrImageUrl, double lat, double lng, String addrName) {
        EzChatHelper.sendAddrByChatId( mChatInfo.getChatId(),addrImageUrl, String.valueOf(lat), String.valueOf(lng), addrName,replyId);
        mReplyRoot.setVisibility(View.GONE);
        replyId = null;
        notifyStay();
    }

    // 读取assets中的temp.json
    private String readJson() {
        AssetManager assets = context.getAssets();
        try {
            InputStream stream = assets.open("temp.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            String content = buffer.toString();
            Log.e("content", content);
            return content;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    // 当前用户是否在会话成员中
    private boolean isJoinIn() {
        String[] members = mChatInfo.getMembers().split(",");
        for (String member : members) {
            if (member.equals(EzAuthHelper.getUid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the subset of permissions not yet granted, in input order. The list is empty, never
     * null, when all are granted.
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> denyPermissions = new ArrayList<>();
        for (String value : permissions) {
            if (ContextCompat.checkSelfPermission(this, value) != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(value);
            }
        }
        return denyPermissions;
    }
}
