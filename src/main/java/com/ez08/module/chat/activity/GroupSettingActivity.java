/*
 * Drives the settings screen for one chat, private or group: it loads the chat record passed in
 * the intent, reloads it from the local database and the server, and shows or hides controls by
 * chat type, valid flag, state and the current user's role. Member changes, quitting, manager
 * assignment, transfer, dissolving, renaming, nickname, mute and avatar updates are each sent to
 * the server. Replies that arrive on background threads reach the UI through MyHandler or
 * runOnUiThread. mChatInfo is the shared state that every part reads and several replace;
 * showGroupSettings re-renders from it on creation, after the server refresh and on each
 * chatinfo_modified broadcast.
 */
package com.ez08.module.chat.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ez08.attachemen.TipsView;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.module.zone.model.EzSinglePickerEvent;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.EZGlobalProperties;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sevenheaven.iosswitch.ShSwitchView;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupSettingActivity extends BasePermissionActivity {
    /**
     * Extra key and value put on the result intent when the user leaves or dissolves the group, so
     * the calling screen can tell the chat is gone.
     */
    public static final String ACTION = "action";
    public static final String ACTION_QUIT = "quit";
    private static final String TAG = "GroupSettingActivity";

    /**
     * Request codes for startActivityForResult. CODE_ADD_MEMBERS and CODE_REMOVE_MEMBERS also
     * serve as Message.what values in MyHandler, so they must stay distinct from WHAT_QUIT and
     * WHAT_ASSIGN_MANAGER.
     */
    private static final int CODE_CAMERA = 1000;
    private static final int CODE_GALLERY = 1001;
    private static final int CODE_ADD_MEMBERS = 1002;
    private static final int CODE_REMOVE_MEMBERS = 1003;
    private static final int CODE_QUIT = 1004;
    private static final int CODE_TRANSFER = 1005;

    /**
     * Message.what values sent by the network callbacks; they share MyHandler's switch with the
     * 1000-range request codes.
     */
    private static final int WHAT_QUIT = 2;
    private static final int WHAT_ASSIGN_MANAGER = 3;

    /**
     * Created in onCreate on the main thread, so its messages are handled there even when they are
     * sent from OkHttp or Retrofit callback threads.
     */
    private MyHandler mHandler;

    /**
     * Holds the activity weakly so a queued reply does not keep a finished screen alive; code that
     * touches the activity checks the reference first.
     */
    private static class MyHandler extends Handler {
        private WeakReference<GroupSettingActivity> activityRef;

        private MyHandler(GroupSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GroupSettingActivity activity = activityRef.get();

            switch (msg.what) {
                case WHAT_QUIT:
                    if (activity != null) {
                        ToastUtil.show((String) msg.obj);

                        // Runs after the server confirmed that the current user was removed: the
                        // chat is deleted locally by chat id and temp id, and the caller receives
                        // RESULT_OK with action=quit.
                        IMDao.getInstance(activity).deleteChat(activity.mChatInfo.getChatId(), activity.mChatInfo.getTempId());

                        Intent data = new Intent();
                        data.putExtra(ACTION, ACTION_QUIT);
                        activity.setResult(Activity.RESULT_OK, data);
                        activity.finish();
                    }
                    break;
                // Member adds, removes and manager changes share one path: toast the text, then
                // reload the member list. The toast is shown even if the activity is gone; only
                // the reload needs it.
                case CODE_ADD_MEMBERS:
                case CODE_REMOVE_MEMBERS:
                case WHAT_ASSIGN_MANAGER:
                    ToastUtil.show((String) msg.obj);
                    if (activity != null)
                        activity.getMembers(activity.mChatInfo.getChatId());
                    break;
            }
        }
    }

    /**
     * Registered on the LocalBroadcastManager in registReceiver. On a chatinfo_modified action it
     * reloads mChatInfo from the database and re-renders the whole screen, which also rebinds
     * every click listener.
     */
    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ez08.im.service.chatinfo_modified")) {
                refreshChatInfoFromLocal();
                showGroupSettings();
            }
        }
    };

    private View mAddMember;
    private View mBack;
    private View mChatBackground;
    /**
     * Current chat record. refreshChatInfoFromLocal and the updateChatInfo callback replace it
     * wholesale, so listeners read the field when clicked instead of holding a copy.
     */
    private EzChatInfo mChatInfo;
    private TextView mChatName;
    private View mClearChat;
    private View mCollection;
    /**
     * Nickname dialog, kept so that its own positive-button listener can dismiss it.
     */
    private AlertDialog mDialog;
    private View mDiyNotification;
    private View mIcGroupName;
    private View mMedia;
    private View mMute;
    private ShSwitchView mMuteSwitch;
    private View mNickname;
    private View mOperate;
    private EzImagePicker mPicker;
    private View mPrivateChatClearChat;
    private View mQuit;
    private View mRemoveMember;
    private View mSep;
    private TextView mTextCollectionNumber;
    private TextView mTextMediaNumber;
    private TextView mTextNickname;
    private TextView mTitle;
    private View mVSeperate1;
    private View mVSeperate2;
    private View mVSeperate3;
    private LinearLayout mLUserList;
    private LayoutInflater mInflater;
    private LocalBroadcastManager mLocalBMgr;
    private View memberOpe;
    TipsView tipsView;
    private View mDismiss;
    private View mTransfer;

    /**
     * Bottom popup for actions on one member. It is created on first use and reused with new
     * content on later taps.
     */
    protected PopupWindow mPop;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);

        // The handler and broadcast manager must exist before any request starts. processIntent
        // must run before showGroupSettings because it fills mChatInfo, which every view reads.
        mHandler = new MyHandler(this);
        mLocalBMgr = LocalBroadcastManager.getInstance(this);
        EventBus.getDefault().register(this);

        mInflater = LayoutInflater.from(this);
        processIntent();
        initViews();
        showGroupSettings();

        // The receiver is registered after the first render and removed in onDestroy.
        registReceiver();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate. The receiver is removed from the same
        // application-wide LocalBroadcastManager instance it was added to.
        EventBus.getDefault().unregister(this);

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
    }

    /**
     * Called by EventBus through its onEvent naming convention. Only request code 19 is handled:
     * the image at event.location is removed from the picker and the chat avatar is deleted
     * through mChatInfo.
     */
    public void onEvent(EzSinglePickerEvent event) {
        if (event.requestCode == 19) {
            mPicker.removeSingleImage(event.location);
            mChatInfo.deleteChatAvatar(this);
        }
    }

    public void background(View view) {
        Intent intent = new Intent(this, ChatBackgroundActivity.class);
        intent.putExtra("ezChatInfo", (Parcelable) mChatInfo);
        startActivity(intent);
    }

    public void media(View view) {
        Intent intent = new Intent(this, MediaActivity.class);
        intent.putExtra("chat_id", mChatInfo.getChatId());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 124 is checked apart from the request-code switch, so any returning screen
        // that uses it sets the chat name on the view and on mChatInfo and posts the record on
        // EventBus. data must be non-null in that case.
        if (resultCode == 124) {
            String chatName = data.getStringExtra("data");
            mChatName.setText(chatName);
            mChatInfo.setChatName(chatName);
            EventBus.getDefault().post(mChatInfo);
        }

        switch (requestCode) {
            case CODE_CAMERA:
                // Camera result: the picker holds the path of the captured file. An empty path
                // shows a failure toast instead of uploading.
                if (mPicker != null && resultCode == RESULT_OK) {
                    //照相
                    String result = mPicker.getCameraPath();

                    if (!TextUtils.isEmpty(result)) {
                        sendAvatarImage(result);
                    } else {
                        ToastUtil.show(GroupSettingActivity.this, "图片获取失败");
                    }
                }
                break;
            case CODE_GALLERY:
                // Gallery result: only the first entry of the paths list becomes the avatar. A
                // missing list, an empty list or an empty first entry shows the failure toast.
                if (data != null) {
                    //相册
                    ArrayList<String> result = data.getStringArrayListExtra("paths");
                    if (result != null && !result.isEmpty()) {
                        String avatar = result.get(0);
                        if (!TextUtils.isEmpty(avatar)) {
                            sendAvatarImage(avatar);

                        } else {
                            ToastUtil.show(GroupSettingActivity.this, "图片获取失败");
                        }
                    } else {
                        ToastUtil.show(GroupSettingActivity.this, "图片获取失败");
                    }
                }
                break;
            case CODE_ADD_MEMBERS:
                if (data != null) {
                    // Each returned entry starts with the uid before its first comma, and uids
                    // already in the comma-separated member string are dropped. For example,
                    // members "1,2,3" with entries "2,a" and "5,b" give ["5"], sent as an addition
                    // with type 0. An empty result still sends a request with an empty memberids
                    // array.
                    String[] addedMembers = data.getStringArrayExtra("result");
                    List<String> list = new ArrayList<>();
                    List<String> oldList = Arrays.asList(mChatInfo.getMembers().split(","));

                    for (int i = 0; addedMembers != null && i < addedMembers.length; i++) {
                        String[] split = addedMembers[i].split(",");

                        if (!oldList.contains(split[0]))
                            list.add(split[0]);
                    }

                    modifyMembers(list.toArray(new String[]{}), 0, CODE_ADD_MEMBERS);
                }
                break;
            case CODE_REMOVE_MEMBERS:
                if (data != null) {
                    // Removal keeps the uid before the first comma of every entry, without
                    // checking it against current members, and sends the uids with type 1.
                    String[] deletedMembers = data.getStringArrayExtra("result");
                    List<String> list = new ArrayList<>();

                    for (int i = 0; deletedMembers != null && i < deletedMembers.length; i++) {
                        String[] split = deletedMembers[i].split(",");
                        list.add(split[0]);

                    }

                    modifyMembers(list.toArray(new String[]{}), 1, CODE_REMOVE_MEMBERS);
                }
                break;
            case CODE_TRANSFER:
                if (data != null) {
                    // targetCid is the chosen new owner. The screen changes only after the server
                    // accepts, in transferGroup.
                    String cid = data.getStringExtra("targetCid");

                    transferGroup(mChatInfo.getChatId(), cid);
                }
                break;
        }
    }

    /**
     * The parcelled record supplies only the chat id and temp id used to look up the stored
     * record, which then replaces it. A server refresh follows.
     */
    private void processIntent() {
        mChatInfo = getIntent().getParcelableExtra("ezChatInfo");
        refreshChatInfoFromLocal();
        updateChatInfo();
    }

    private void initViews() {
        mVSeperate1 = findViewById(R.id.v_seperate1);
        mVSeperate2 = findViewById(R.id.v_seperate2);
        mVSeperate3 = findViewById(R.id.v_seperate3);
        mIcGroupName = findViewById(R.id.ic_group_name);
        mOperate = findViewById(R.id.ll_operate);
        mNickname = findViewById(R.id.rl_nickname);
        mTextNickname = (TextView) findViewById(R.id.text_nickname);
        mTransfer = findViewById(R.id.rl_transfer);
        mDismiss = findViewById(R.id.rl_dismiss);
        mPrivateChatClearChat = findViewById(R.id.rl_private_delete_chat_msg);
        mMuteSwitch = (ShSwitchView) findViewById(R.id.ic_no_disturb_go);
        mSep = findViewById(R.id.v_seperate);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        memberOpe = findViewById(R.id.ll_);
        mBack = findViewById(R.id.ic_back);
        mClearChat = findViewById(R.id.text_clear_record);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mChatName = (TextView) findViewById(R.id.text_group_name);
        mAddMember = findViewById(R.id.rl_add_member);
        mRemoveMember = findViewById(R.id.rl_remove_member);
        mMedia = findViewById(R.id.rl_media);

        mCollection = findViewById(R.id.rl_collection);
        mDiyNotification = findViewById(R.id.rl_notification);
        mMute = findViewById(R.id.rl_no_disturb);
        mChatBackground = findViewById(R.id.rl_chat_background);
        mLUserList = (LinearLayout) findViewById(R.id.ll_user_container);
        mQuit = findViewById(R.id.text_quit);
        mTextCollectionNumber = (TextView) findViewById(R.id.text_collection);
        mTextMediaNumber = (TextView) findViewById(R.id.text_media);
        tipsView = (TipsView) findViewById(R.id.tips);
        mPicker = (EzImagePicker) findViewById(R.id.ic_avatar);
        mPicker.initActivity(this);
        mPicker.setCircle();
    }

    /**
     * Re-reads the record from IMDao by chat id and temp id. Called from processIntent and from
     * each chatinfo_modified broadcast.
     */
    private void refreshChatInfoFromLocal() {
        mChatInfo = IMDao.getInstance(this).getChatInfo(mChatInfo.getChatId(), mChatInfo.getTempId());
    }

    private void showGroupSettings() {
        mChatName.setText(mChatInfo.getChatName());
        // && binds tighter than ||, so the tips view hides when valid is empty or "0", or when the
        // state is neither OK nor not-created. Otherwise it shows mChatInfo.rel.
        if (TextUtils.isEmpty(mChatInfo.getValid()) || "0".equals(mChatInfo.getValid()) || mChatInfo.getState() != EzChatInfo.CHAT_STATE_OK && mChatInfo.getState() != EzChatInfo.CHAT_STATE_NOT_CREATED) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setContentData(mChatInfo.rel);
        }

        // Falls back to the account nickname when this chat has none of its own.
        mTextNickname.setText(mChatInfo.getNickName() == null ? EzAuthHelper.getNickName() : mChatInfo.getNickName());
        setMediaNumber();
        mMuteSwitch.setOn(mChatInfo.isMute());
        // Toggling stores mute locally and logs the return value, then sends "1" or "0" to the
        // server with a null nickname so that only the mute setting changes.
        mMuteSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean on) {
                Log.e(TAG, mChatInfo.setMute(on, GroupSettingActivity.this) + "");
                updateUserConfigInChat(mChatInfo.getChatId(), null, mChatInfo.isMute() ? "1" : "0");
            }
        });


        // A stored avatar URL is shown as a single attachment. With no URL the picker keeps
        // whatever it already shows.
        if (!TextUtils.isEmpty(mChatInfo.getAvatar())) {
            List<EZDrupalAttachment> attachments = new ArrayList<>();
            EZDrupalAttachment attachment = new EZDrupalAttachment();
            attachments.add(attachment);
            attachment.setUrl(mChatInfo.getAvatar());

            mPicker.setImages(attachments, 1, false);
        }

        // setOnClickListener replaces the previous listener, so repeated calls to this method
        // leave one listener per view instead of stacking them.
        mChatName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeChatNameDialog();
            }
        });

        mCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupSettingActivity.this, AnnotationActivity.class);

                intent.putExtra("ezChatInfo", (Parcelable) mChatInfo);
                startActivity(intent);
            }
        });
        // Clears the stored messages of this chat, broadcasts a message-received action locally so
        // message lists reload, and refreshes the launcher through EzChatHelper. A failed clear
        // does nothing.
        mClearChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMDao imDao = IMDao.getInstance(getApplicationContext());
                boolean cleared = imDao.clearChatMsg(mChatInfo.getChatId());
                if (cleared) {
                    ToastUtil.show(getApplicationContext(), "清除成功");
                    Intent intent = new Intent();
                    intent.setAction("im.action.message.received");
                    mLocalBMgr.sendBroadcast(intent);
                    EzChatHelper.getInstance().updateLauncher();
                }
            }
        });

        // Same clear for the private-chat row, without the launcher refresh.
        mPrivateChatClearChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMDao imDao = IMDao.getInstance(getApplicationContext());
                boolean cleared = imDao.clearChatMsg(mChatInfo.getChatId());
                if (cleared) {
                    ToastUtil.show(getApplicationContext(), "清除成功");
                    Intent intent = new Intent();
                    intent.setAction("im.action.message.received");
                    mLocalBMgr.sendBroadcast(intent);
                }
            }
        });

        mAddMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current member ids and the chat's user URL to the multi-select list.
                // The selection comes back under CODE_ADD_MEMBERS.
                Intent intent = UserListActivity.getAtMultiIntent(GroupSettingActivity.this, mChatInfo.getMembers().split(","), mChatInfo.getUserUrl());
                startActivityForResult(intent, CODE_ADD_MEMBERS);
            }
        });

        mRemoveMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the member manager for this chat. Its result comes back under
                // CODE_REMOVE_MEMBERS.
                Intent intent = GroupMemberManager.getGroupMemberMamager(GroupSettingActivity.this, mChatInfo.getChatId());
                startActivityForResult(intent, CODE_REMOVE_MEMBERS);
            }
        });

        mQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quitting removes the current user through the same member update, with type 1
                // and WHAT_QUIT, which the handler answers.
                modifyMembers(new String[]{EzAuthHelper.getUid()}, 1, WHAT_QUIT);
            }
        });

        mTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-select list limited to this chat's members through the user_url query.
                // The chosen uid comes back as targetCid.
                Intent intent = UserListActivity.getAtSingleIntent(GroupSettingActivity.this);
                intent.putExtra("user_url", "query_userinfo_by_chatid?chatid=" + mChatInfo.getChatId());
                startActivityForResult(intent, CODE_TRANSFER);
            }
        });
        mDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dissolves at once. This code shows no confirmation dialog first.
                dismissGroup(mChatInfo.getChatId());
            }
        });

        mNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeNicknameDialog();
            }
        });

        // checkRole runs before the chat-type and state rules below, so those rules can hide again
        // what a role made visible.
        checkRole();

        // A private chat hides every group control, disables renaming and the avatar picker, and
        // shows the private clear-history row instead.
        if (mChatInfo.isGroup() == EzChatInfo.CHAT_AS_PRIVATE) {
            mQuit.setVisibility(View.GONE);
            mTitle.setText("联络信息");
            mPicker.setClickable(false);
            mPicker.setEnabled(false);
            mChatName.setClickable(false);
            memberOpe.setVisibility(View.GONE);
            mSep.setVisibility(View.GONE);
            mLUserList.setVisibility(View.GONE);
            mPrivateChatClearChat.setVisibility(View.VISIBLE);
            mOperate.setVisibility(View.GONE);
            mTransfer.setVisibility(View.GONE);
            mDismiss.setVisibility(View.GONE);
            mPicker.setEzShowAdd(false);
            mNickname.setVisibility(View.GONE);
            mIcGroupName.setVisibility(View.GONE);
        } else {
            // A group with valid "0" or a dissolved state hides the member and settings rows and
            // skips loading members. Any other group fetches its member list.
            if ("0".equals(mChatInfo.getValid()) || EzChatInfo.CHAT_STATE_DISSOLVED == mChatInfo.getState()) {
                mQuit.setVisibility(View.GONE);
                memberOpe.setVisibility(View.GONE);
                mSep.setVisibility(View.GONE);
                mLUserList.setVisibility(View.GONE);
                mOperate.setVisibility(View.GONE);
                mTransfer.setVisibility(View.GONE);
                mDismiss.setVisibility(View.GONE);
                mNickname.setVisibility(View.GONE);
                mIcGroupName.setVisibility(View.GONE);
                mMute.setVisibility(View.GONE);
                mChatBackground.setVisibility(View.GONE);
                mVSeperate2.setVisibility(View.GONE);
                mVSeperate3.setVisibility(View.GONE);
            } else {
                getMembers(mChatInfo.getChatId());
            }

            // This wider test also catches an empty valid flag and any state other than OK or
            // not-created. A group whose state is neither OK, not-created nor dissolved therefore
            // still fetches members above, but its list stays hidden.
            if (TextUtils.isEmpty(mChatInfo.getValid()) || "0".equals(mChatInfo.getValid()) || mChatInfo.getState() != EzChatInfo.CHAT_STATE_OK && mChatInfo.getState() != EzChatInfo.CHAT_STATE_NOT_CREATED) {
                //失效
                mQuit.setVisibility(View.GONE);
                memberOpe.setVisibility(View.GONE);
                mSep.setVisibility(View.GONE);
                mLUserList.setVisibility(View.GONE);
                mOperate.setVisibility(View.GONE);
                mTransfer.setVisibility(View.GONE);
                mDismiss.setVisibility(View.GONE);
                mNickname.setVisibility(View.GONE);
                mIcGroupName.setVisibility(View.GONE);
                mMute.setVisibility(View.GONE);
                mChatBackground.setVisibility(View.GONE);
                mVSeperate2.setVisibility(View.GONE);
                mVSeperate3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Role "0" hides member operations and the picker's add button. Any other role first re-shows
     * member operations for valid "0" or a dissolved group, then applies the owner ("1"), manager
     * ("2") or other-role rules, so memberOpe ends up as the role branch sets it. The earlier
     * checks leave a lasting effect only on mSep and the add button.
     */
    private void checkRole() {
        if ("0".equals(mChatInfo.getRole())) {
            //无权限
            memberOpe.setVisibility(View.GONE);
            mSep.setVisibility(View.GONE);
            mPicker.setEzShowAdd(false);
        } else {
            //有权限
            if ("0".equals(mChatInfo.getValid())) {
                memberOpe.setVisibility(View.VISIBLE);
                mSep.setVisibility(View.VISIBLE);
                mPicker.setEzShowAdd(false);
            }

            if (EzChatInfo.CHAT_STATE_DISSOLVED == mChatInfo.getState()) {
                memberOpe.setVisibility(View.VISIBLE);
                mSep.setVisibility(View.VISIBLE);
                mPicker.setEzShowAdd(false);
            }

            // The manager branch hides dissolve and transfer. Every branch except the owner's
            // turns off the picker's add button, so only an owner keeps the avatar add control as
            // it was.
            if ("2".equals(mChatInfo.getRole())) {
                //管理员
                mDismiss.setVisibility(View.GONE);
                mTransfer.setVisibility(View.GONE);
                memberOpe.setVisibility(View.VISIBLE);
                mPicker.setEzShowAdd(false);
            } else if ("1".equals(mChatInfo.getRole())) {
                //群主
                mIcGroupName.setVisibility(View.VISIBLE);
                // The owner is the only role shown the rename row, dissolve and transfer.
                mDismiss.setVisibility(View.VISIBLE);
                mTransfer.setVisibility(View.VISIBLE);
                memberOpe.setVisibility(View.VISIBLE);
                mSep.setVisibility(View.VISIBLE);


            } else {
                //普通成员
                memberOpe.setVisibility(View.GONE);
                mPicker.setEzShowAdd(false);
            }
        }
    }

    private void getMembers(final String chatId) {
        // getUsersInfo returns a list now and also delivers one later to the callback. setMembers
        // renders each and clears the container first, so the later list replaces the earlier one.
        // A non-empty reply is also stored in EzChatHelper.chatUserMap under the chat id. A
        // failure leaves the current rows in place.
        List<EzDrupalUser> members = EzUserManager.getUsersInfo("query_userinfo_by_chatid?chatid=" + chatId, 0L, new retrofit.Callback<List<EzDrupalUser>>() {
            @Override
            public void success(List<EzDrupalUser> ezDrupalUsers, Response response) {
                setMembers(ezDrupalUsers, GroupSettingActivity.this);

                if (ezDrupalUsers != null && ezDrupalUsers.size() != 0) {
                    EzChatHelper.chatUserMap.put(chatId, ezDrupalUsers);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        setMembers(members, GroupSettingActivity.this);
    }

    /**
     * Rebuilds the member rows from scratch; a null list leaves the container empty. Each row is
     * tagged with the user's uid so that transferGroup can find it later, and tapping a row opens
     * the action popup with that user's role.
     */
    private void setMembers(final List<EzDrupalUser> data, GroupSettingActivity context) {
        context.mLUserList.removeAllViews();

        for (int i = 0; data != null && i < data.size(); i++) {
            View view = context.mInflater.inflate(R.layout.layout_chat_group_setting_user, context.mLUserList, false);
            SimpleDraweeView userAvatar = (SimpleDraweeView) view.findViewById(R.id.ic_user_avatar);
            TextView userName = (TextView) view.findViewById(R.id.text_user_name);
            ImageView groupRole = (ImageView) view.findViewById(R.id.ic_group_role);
            TextView userIdentify = (TextView) view.findViewById(R.id.text_user_identify);

            final EzDrupalUser user = data.get(i);

            if (!TextUtils.isEmpty(user.getPicture())) {
                userAvatar.setImageURI(Uri.parse(user.getPicture()));
            }

            // The owner is inserted at index 0 and managers at index 1 (or 0 in an empty
            // container); others are appended. The order therefore depends on the input order:
            // plain A, manager B, owner C give [A], then [A, B], then [C, A, B].
            if ("1".equals(user.getFiledValue("field_ezd_role"))) {
                userIdentify.setText("群主");
                groupRole.setVisibility(View.VISIBLE);
                groupRole.setImageResource(R.drawable.ic_group_owner);

                context.mLUserList.addView(view, 0);
            } else if ("2".equals(user.getFiledValue("field_ezd_role"))) {
                userIdentify.setText("管理员");
                groupRole.setVisibility(View.VISIBLE);
                groupRole.setImageResource(R.drawable.ic_group_manager);

                if (context.mLUserList.getChildCount() >= 1) {
                    context.mLUserList.addView(view, 1);
                } else {
                    context.mLUserList.addView(view, 0);
                }
            } else
                context.mLUserList.addView(view);

            userName.setText((String) user.getSingleFieldValue("field_ezd_nickname"));
            view.setTag(user.getUid());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showManagerPop((String) user.getFiledValue("field_ezd_role"), user.getUid());
                }
            });
        }
    }

    /**
     * Both counts come from the local database. Zero is shown as "无" instead of a number.
     */
    private void setMediaNumber() {
        IMDao imDao = IMDao.getInstance(this);
        int collectionNumber = imDao.getCollectionNumber(mChatInfo.getChatId());
        int mediaNumber = imDao.getMediaNumber(mChatInfo.getChatId());

        mTextCollectionNumber.setText(collectionNumber == 0 ? "无" : String.valueOf(collectionNumber));
        mTextMediaNumber.setText(mediaNumber == 0 ? "无" : String.valueOf(mediaNumber));
    }

    private void registReceiver() {
        IntentFilter filter = new IntentFilter("ez08.im.service.chatinfo_modified");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);
    }

    /**
     * Renaming is open only to the owner of a group whose valid flag is "1" and whose state is OK;
     * for anyone else the tap does nothing. The new name is read in onActivityResult under result
     * code 124.
     */
    private void showChangeChatNameDialog() {
        if ("1".equals(mChatInfo.getRole()) && !TextUtils.isEmpty(mChatInfo.getValid()) && "1".equals(mChatInfo.getValid())
                && mChatInfo.getState() == EzChatInfo.CHAT_STATE_OK) {
            Intent intent = new Intent();
            intent.setClass(this, EditQNameActivity.class);
            intent.putExtra("info", (Parcelable) mChatInfo);
            startActivityForResult(intent, 123);
        }
    }

    /**
     * Builds a new dialog on each tap. The field starts with the chat's own nickname.
     */
    private void showChangeNicknameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("设置我在群聊中的昵称");

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_edit_text, null);
        TextInputLayout layout = (TextInputLayout) view.findViewById(R.id.text_layout);
        layout.setHint("输入昵称");
        builder.setView(view);

        final EditText et = (EditText) view.findViewById(R.id.et_name);
        et.setText(mChatInfo.getNickName());

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String nickname = et.getText().toString();

                // An empty entry sets an error on the field and saves nothing. A non-empty one is
                // stored locally, sent to the server with a null mute value and shown at once.
                if (TextUtils.isEmpty(nickname)) {
                    et.setError("昵称不能为空");
                } else {
                    mDialog.dismiss();
                    mChatInfo.setNickName(nickname, GroupSettingActivity.this);
                    updateUserConfigInChat(mChatInfo.getChatId(), nickname, null);
                    mTextNickname.setText(nickname);
                }
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * The server copy replaces mChatInfo, is posted on EventBus, and triggers a full re-render.
     */
    private void updateChatInfo() {
        mChatInfo.getChatInfoFromServer(mChatInfo.getChatId(), this, new EzChatInfo.EzChatInfoCallback() {
            @Override
            public void onReceive(EzChatInfo chatInfo) {
                mChatInfo = chatInfo;
                EventBus.getDefault().post(mChatInfo);
                showGroupSettings();
            }
        });
    }

    /**
     * Sets the window alpha, from 0 to 1. 0.6 dims the screen while the popup is open and 1.0
     * restores it.
     */
    private void setWindowBrightness(float brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = brightness;
        window.setAttributes(lp);
    }

    /**
     * Opens only when the current user has a non-empty role other than "0", the tapped user is not
     * the owner ("1"), and the two are not both managers ("2"). So an owner can act on managers
     * and members, a manager only on role-"0" members, and a plain member on nobody.
     */
    protected void showManagerPop(final String role, final String uid) {
        if (!TextUtils.isEmpty(mChatInfo.getRole()) && !"0".equals(mChatInfo.getRole())
                && (!"1".equals(role) && (!mChatInfo.getRole().equals("2") || !role.equals("2")))) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_popup_assign_manager, null);

            // Created once at full width. Later calls swap in the newly inflated view, so the
            // listeners below are bound to the views actually shown.
            if (mPop == null) {
                mPop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                mPop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.color_white)));
                mPop.setOutsideTouchable(false);
                mPop.setFocusable(true);

                mPop.setAnimationStyle(R.style.pop_style);
            } else {
                mPop.setContentView(view);
            }

            View rlAssign = view.findViewById(R.id.rl_assign);
            View rlRemoveMember = view.findViewById(R.id.rl_remove_member);
            View rlCancel = view.findViewById(R.id.rl_cancel);
            TextView textAssign = (TextView) view.findViewById(R.id.text_assign);

            // The assign row's label depends on the target: a manager is offered removal of the
            // manager role, and a role-"0" member is offered promotion.
            if ("2".equals(role)) {
                textAssign.setText(R.string.chat_unassign_manage);
            } else if ("0".equals(role)) {
                textAssign.setText(R.string.chat_assign_manage);
            }

            // A manager's popup hides the assign row. Only an owner gets a listener, which changes
            // role "0" to "2" or "2" to "0".
            if ("2".equals(mChatInfo.getRole())) {
                rlAssign.setVisibility(View.GONE);
            } else if ("1".equals(mChatInfo.getRole())) {
                rlAssign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (role.equals("0")) {
                            assignManager(uid, "2");
                        } else if (role.equals("2")) {
                            assignManager(uid, "0");
                        }

                        mPop.dismiss();
                    }
                });
            }

            // Removing one member reuses the bulk path with type 1 and CODE_REMOVE_MEMBERS, so the
            // handler toasts and reloads the list.
            rlRemoveMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifyMembers(new String[]{uid}, 1, CODE_REMOVE_MEMBERS);
                    mPop.dismiss();
                }
            });

            rlCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPop.dismiss();
                }
            });

            // A tap while the popup is open closes it instead of opening it again.
            if (mPop.isShowing()) {
                mPop.dismiss();
            } else {
                mPop.showAtLocation((View) getWindow().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);

            }

            // The dismiss listener restores full brightness however the popup is closed.
            setWindowBrightness(0.6f);
            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowBrightness(1.0f);
                }
            });
        }
    }

    /**
     * The server's msg becomes the toast, except that a true state replaces it with a fixed
     * success text for adding ("2") or removing ("0") a manager. Either way WHAT_ASSIGN_MANAGER
     * makes the handler reload the members. A malformed JSON reply is only logged.
     */
    private void assignManager(String memberId, final String role) {
        EzChatHelper.mChatApi.assignManager(EzAuthHelper.getCookie(), EzAuthHelper.getToken(), mChatInfo.getChatId(), memberId, role, new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                try {
                    JSONObject o = new JSONObject(s);

                    boolean state = o.optBoolean("state");
                    String msg = o.optString("msg");

                    Message message = mHandler.obtainMessage();

                    message.what = WHAT_ASSIGN_MANAGER;
                    message.obj = msg;

                    if (state) {
                        if (role.equals("2")) {
                            //添加管理员成功
                            message.obj = "添加管理员成功";
                        } else if (role.equals("0")) {
                            //移除管理员成功
                            message.obj = "移除管理员成功";
                        }
                    }

                    message.sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Sends either a nickname or a mute flag; the caller passes null for whichever one is
     * unchanged. The server's msg is always toasted, and only a successful nickname change reloads
     * the member list so the new nickname appears in its row. An empty reply does nothing.
     */
    private void updateUserConfigInChat(final String chatId, final String nickName, final String isMute) {
        EzChatHelper.mChatApi.updateUserConfigInChat(EzAuthHelper.getCookie(), EzAuthHelper.getToken(), chatId,
                nickName, isMute, new retrofit.Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject o = new JSONObject(s);

                                boolean state = o.optBoolean("state");
                                String msg = o.optString("msg");

                                ToastUtil.show(msg);

                                if (state && !TextUtils.isEmpty(nickName)) {
                                    getMembers(chatId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e(TAG, String.valueOf(error.getLocalizedMessage()));
                    }
                });
    }

    /**
     * Shows the chosen local file in the picker before uploading, so the new avatar appears at
     * once. On success the record is posted on EventBus. A failure is only logged and leaves the
     * local image in place.
     */
    private void sendAvatarImage(String path) {
        List<EZDrupalAttachment> attachments = new ArrayList<>();
        EZDrupalAttachment attachment = new EZDrupalAttachment();
        attachments.add(attachment);
        attachment.setUrl(path);

        mPicker.setImages(attachments, 1, false);

        mChatInfo.updateChatAvatarToServer(path, this, new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Log.e(TAG, s);
                EventBus.getDefault().post(mChatInfo);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, String.valueOf(error.getLocalizedMessage()));
            }
        });
    }

    /**
     * 移除或添加群成员
     * @param uids 成员id
     * @param type 类型 0添加 1删除
     * @param code 请求码
     */
    private void modifyMembers(final String[] uids, final int type, final int code) {
        // The body is {"type":"0" or "1","chatid":...,"memberids":[...]} with type as a string and
        // each uid as a number, so every uid must parse as a decimal integer.
        JSONObject o = new JSONObject();

        try {
            o.put("type", "" + type);
            o.put("chatid", mChatInfo.getChatId());

            JSONArray array = new JSONArray();

            for (int i = 0; i < uids.length; i++) {
                array.put(i, Integer.valueOf(uids[i]));
            }

            o.put("memberids", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent with the session cookie and CSRF token as headers, the same credentials the
        // Retrofit calls pass.
        MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
        RequestBody body = RequestBody.create(JSON, o.toString());
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Cookie", EzAuthHelper.getCookie())
                .addHeader("X-CSRF-TOKEN", EzAuthHelper.getToken())
                .url(EZGlobalProperties.USER_URL + "userapi/ezchat/update_members")
                .post(body)
                .build();

        // OkHttp runs these callbacks on a background thread, so every UI effect goes through
        // runOnUiThread or mHandler.
        okHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                GroupSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show("操作失败");
                    }
                });
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                final String res = response.body().string();

                try {
                    // An access-denied body is reported as a failure. A quit is mapped to
                    // WHAT_ASSIGN_MANAGER so the handler only toasts and reloads, instead of
                    // deleting the chat and finishing.
                    if (res.contains("Access denied")) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = code == WHAT_QUIT ? WHAT_ASSIGN_MANAGER : code;
                        msg.obj = "操作失败";
                        msg.sendToTarget();
                    } else {
                        JSONObject o = new JSONObject(res);

                        boolean state = o.optBoolean("state");
                        String msgStr = o.optString("msg");

                        // On success the handler receives the server text under the caller's code,
                        // and the local member list is updated to match: type 1 removes the uids
                        // and type 0 adds them. A false state posts nothing.
                        if (state) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = code;
                            msg.obj = msgStr;
                            msg.sendToTarget();

                            if (type == 1) {
                                mChatInfo.removeMembers(uids, GroupSettingActivity.this);
                            } else if (type == 0) {
                                mChatInfo.addMembers(uids, GroupSettingActivity.this);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON is shown as the toast after convert turns its
                    // backslash-u escapes into characters.
                    GroupSettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(convert(res));
                        }
                    });
                }

            }
        });
    }

    /**
     * The stored chat is marked dissolved before the request, so it reads as dissolved whatever
     * the server answers. Success writes that state again, returns RESULT_OK with action=quit and
     * finishes.
     */
    private void dismissGroup(final String chatId) {
        IMDao.getInstance(this).updateChatState(mChatInfo.getChatId(), EzChatInfo.CHAT_STATE_DISSOLVED);

        EzChatHelper.mChatApi.dismissGroup(EzAuthHelper.getCookie(), EzAuthHelper.getToken(), chatId, new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject o = new JSONObject(s);

                        boolean state = o.optBoolean("state");
                        String msg = o.optString("msg");

                        ToastUtil.show(msg);

                        if (state) {
                            IMDao.getInstance(GroupSettingActivity.this).updateChatState(mChatInfo.getChatId(), EzChatInfo.CHAT_STATE_DISSOLVED);

                            Intent data = new Intent();
                            data.putExtra(ACTION, ACTION_QUIT);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Only an access-denied failure is reported, as a no-permission toast. Other
                // errors show nothing.
                if (String.valueOf(error.getLocalizedMessage()).contains("Access denied for user")) {
                    ToastUtil.show("您当前没有权限");
                }

            }
        });
    }

    /**
     * On success the current user becomes role "0" locally and checkRole hides the owner controls.
     * The rows tagged with the new owner's uid and the current user's uid are looked up: the
     * target's label becomes the owner text and the current user's label is hidden. If either row
     * or label is missing, the list is left as it was.
     */
    private void transferGroup(String chatId, final String targetCid) {
        EzChatHelper.mChatApi.transferGroup(EzAuthHelper.getCookie(), EzAuthHelper.getToken(), chatId, targetCid, new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject o = new JSONObject(s);

                        boolean state = o.optBoolean("state");
                        String msg = o.optString("msg");

                        ToastUtil.show(msg);

                        if (state) {
                            mChatInfo.setRole("0", GroupSettingActivity.this);
                            checkRole();

                            View target = mLUserList.findViewWithTag(targetCid);
                            View self = mLUserList.findViewWithTag(EzAuthHelper.getUid());

                            if (target != null && self != null) {
                                TextView targetIdentify = (TextView) target.findViewById(R.id.text_user_identify);
                                TextView selfIdentify = (TextView) self.findViewById(R.id.text_user_identify);

                                if (targetIdentify != null && selfIdentify != null) {
                                    targetIdentify.setText("群主");
                                    targetIdentify.setVisibility(View.VISIBLE);

                                    selfIdentify.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Replaces each backslash-u followed by four hex digits with that UTF-16 unit and copies
     * everything else. For the eight characters a, backslash, u, 0, 0, 4, 1, b, the escape is
     * found at index 1 and "a" is copied; hex 0041 is 65, giving 'A'; the tail "b" is appended, so
     * the result is "aAb".
     */
    public String convert(String utfString) {
        StringBuilder sb = new StringBuilder();
        int i = -1;
        int pos = 0;
        while ((i = utfString.indexOf("\\u", pos)) != -1) {
            sb.append(utfString.substring(pos, i));
            // Needs six characters starting at the backslash. A shorter tail such as backslash, u,
            // 0, 0 at the end fails this test and is copied unchanged.
            if (i + 5 < utfString.length()) {
                pos = i + 6;
                sb.append((char) Integer.parseInt(utfString.substring(i + 2, i + 6), 16));
            } else {
                // truncated escape at the end: keep it as is and stop
                sb.append(utfString.substring(i));
                pos = utfString.length();
            }
        }
        sb.append(utfString.substring(pos));
        return sb.toString();
    }

    /**
     * Reads the asset temp.json line by line, joins the lines without separators and logs the
     * text. An I/O error returns the empty string.
     */
    private String readJson() {
        String content = "";
        AssetManager am = getAssets();

        try {
            InputStream is = am.open("temp.json");

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));

            String line;
            StringBuffer stringBuffer = new StringBuffer();
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }

            content = stringBuffer.toString();
            Log.e("content", content);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return content;
    }
}
