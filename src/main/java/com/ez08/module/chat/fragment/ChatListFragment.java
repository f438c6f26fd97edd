/*
 * Shows the signed-in user's conversations from the local IMDao, lets the user narrow them with a
 * search field, delete one by long-press, or start a private or group chat from a bottom popup.
 * onCreateView builds the views, and onActivityCreated fills the shared list mInfo, binds it to
 * ChatHistoryAdapter and registers broadcast receivers, which onDestroy unregisters. Message
 * broadcasts and onResume reload mInfo from the database, but only while the search field is
 * empty. People picked in UserListActivity come back in onActivityResult as "id,name,avatar"
 * strings. They are turned into a private or group chat, and on success TalkActivity1 is opened
 * while a busy dialog covers the request.
 */
package com.ez08.module.chat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.activity.UserListActivity;
import com.ez08.module.chat.adapter.ChatHistoryAdapter;
import com.ez08.module.chat.bean.ChatInfoEmpty;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.chat.tools.DownloadImage;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.NetworkUtils;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatListFragment extends Fragment {
    public static final boolean D =  true;

    public static final String TAG = "ChatListFragment";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; a group pick
     * that returns exactly one user still ends in a private chat.
     */
    public static final int KEY_GROUP_CHAT_USERS = 1000;
    public static final int KEY_PRIVATE_CHAT_USER  = 1001;

    /**
     * The same list instance is handed to ChatHistoryAdapter, so clear/addAll followed by
     * notifyDataSetChanged is how the rows change; it holds EzChatInfo rows or one ChatInfoEmpty
     * placeholder.
     */
    private List<ChatHistoryAdapter.IChatItemType> mInfo = new ArrayList<ChatHistoryAdapter.IChatItemType>();
    private IMDao mDao;
    private ListView mLv;
    private ChatHistoryAdapter mChatAdapter;
    private LocalBroadcastManager mLocalBMgr;

    /**
     * Created lazily by showBusyDialog and reused for every later request.
     */
    private BusyDialogFragment mBusyDialog;

    private View mRootView;
    private RelativeLayout rlNetwork;
    private TextView txtTick;

    // 顶部标题
    TextView title;

    // 搜索栏
    EditText mSearchView;

    // 跳转链接
    String msgUrl;

    // 新建群聊
    protected TextView textNewChat;

    /**
     * A non-null msgUrl changes row clicks: TalkActivity1 gets the URL and avatar, and the host
     * activity finishes after the click.
     */
    public static ChatListFragment getInstance(String msgUrl) {
        ChatListFragment fragment = new ChatListFragment();
        fragment.msgUrl = msgUrl;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not applied.
        mRootView = inflater.inflate(R.layout.fragment_chat_list_history, null);
        // Runs before the list lookup; it only wires the toolbar title, new-chat button and back
        // button.
        initViews(mRootView);
        mLv = (ListView) mRootView.findViewById(R.id.lv);
        mLv.setTextFilterEnabled(true);


        // The search field comes from its own layout; the list is passed only as the layout-params
        // parent and attachToRoot is false.
        mSearchView = (EditText) inflater.inflate(R.layout.chat_layout_search, mLv, false).findViewById(R.id.edit_search);
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke; this needs mChatAdapter, which exists only after
                // onActivityCreated.
                filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        rlNetwork = (RelativeLayout) mRootView.findViewById(R.id.rl_network);
        // The network banner starts hidden, and setNetState leaves it that way.
        rlNetwork.setVisibility(View.GONE);
        txtTick = (TextView) mRootView.findViewById(R.id.txt_tick);

        return mRootView;
    }

    /**
     * 过滤
     *
     * @param s
     */
    private void filter(CharSequence s) {
        // An empty query reaches the adapter's filter as a single space rather than an empty
        // string; ChatHistoryAdapter decides how that matches.
        if (TextUtils.isEmpty(s)) {
            mChatAdapter.getFilter().filter(" ");
        } else {
            mChatAdapter.getFilter().filter(s.toString());
        }
    }

    /**
     * 获取view 视图
     */
    protected void initViews(View view) {
        // The given view must contain toolbar_title, text_new_group_chat and btn_go_back, or these
        // lookups return null and the calls below throw; subclasses may override this method.
        title = (TextView) view.findViewById(R.id.toolbar_title);
        title.setVisibility(View.VISIBLE);

        // The button opens the private/group popup, but it is set INVISIBLE below, so it takes no
        // taps unless a subclass shows it.
        textNewChat = (TextView) view.findViewById(R.id.text_new_group_chat);
        textNewChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChatOption();
            }
        });
        // 不显示
        textNewChat.setVisibility(View.INVISIBLE);
        view.findViewById(R.id.btn_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The DAO is fetched here because it needs the activity, which is attached by this
        // callback.
        mDao = IMDao.getInstance(getActivity());

        // 初始化会话列表
        mChatAdapter = new ChatHistoryAdapter(mInfo, getActivity());
        // The adapter is bound to the still-empty list first; loading below fills the same list
        // and notifies.
        mLv.setAdapter(mChatAdapter);

        // 从数据库获取会话列表
        List<EzChatInfo> ls = mDao.getChatList(EzAuthHelper.getUid());
        // A null result from the DAO leaves mInfo as it was, which is empty on first load.
        if (ls != null) {
            mInfo.clear();
            mInfo.addAll(ls);
        }

        // With no conversations, a ChatInfoEmpty row is shown instead, so click and delete code
        // must check for EzChatInfo with instanceof.
        if (mInfo.size() == 0)
            mInfo.add(new ChatInfoEmpty());
        mChatAdapter.notifyDataSetChanged();
        // Gives the adapter the loaded list after the placeholder step; refreshConversation
        // repeats this after each reload.
        mChatAdapter.setBackUpData(mInfo);

        // 加载完毕以后先绑定会话点击事件
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                onMessageClick(parent, view, i, id);
            }

        });

        // 注册长按监听事件
        registerForContextMenu(mLv);
        // 注册消息更新事件和网络判断
        mLocalBMgr = LocalBroadcastManager.getInstance(getActivity());
        // Must follow the mLocalBMgr assignment, since registration uses it.
        registReceiver();
    }

    // 消息入口点击事件
    protected void onMessageClick(AdapterView<?> parent, View view, final int position,
                                  long id) {
        if (position <= mInfo.size()) {
            // List positions count header views, so they are subtracted to index mInfo; with one
            // header, tapping position 3 opens mInfo.get(2).
            final int pos = position - mLv
                    .getHeaderViewsCount();
            if (pos >= 0) {
                Intent intent = null;
                // Placeholder rows are ignored, so tapping the empty-state row opens nothing.
                if (mInfo.get(pos) instanceof EzChatInfo) {
                    EzChatInfo info = (EzChatInfo) mInfo.get(pos);
                    // With msgUrl set, the three-argument intent carries the URL and the row's
                    // avatar is added as an extra.
                    if (null != msgUrl) {
                        // Location, audio and video are turned off for chats opened from this list
                        // in both branches.
                        intent = (TalkActivity1.getIntent(getActivity(), info, msgUrl))
                                .putExtra("location_enable", false)
                                .putExtra("audio_enable", false)
                                .putExtra("video_enable", false)
                                .putExtra("avatar", info.getAvatar());
                        getActivity().startActivity(intent);
                    } else {
                        intent = (TalkActivity1.getIntent(getActivity(), info))
                                .putExtra("location_enable", false)
                                .putExtra("audio_enable", false)
                                .putExtra("video_enable", false);
                        getActivity().startActivity(intent);
                    }
                }

                // When msgUrl is set the host activity closes after any tap that passes the checks
                // above, including a tap on the placeholder.
                if (msgUrl != null) {
                    getActivity().finish();
                }
            }
        }
    }

    // 刷新会话列表
    private void refreshConversation() {
        // Reloading is skipped while a search is typed, so filtered results stay on screen until
        // the next refresh with an empty field.
        if (TextUtils.isEmpty(mSearchView.getText().toString())) {
            List<EzChatInfo> ls = mDao.getChatList(EzAuthHelper.getUid());
            if (ls != null) {
                mInfo.clear();
                mInfo.addAll(ls);

            }
            if (mInfo.size() == 0)
                mInfo.add(new ChatInfoEmpty());
            mChatAdapter.notifyDataSetChanged();

            // getCount is the adapter's count, so it includes header views and whatever the
            // adapter currently exposes.
            if (mLv.getCount() > 0)
                mLv.setVisibility(View.VISIBLE);
            else
                mLv.setVisibility(View.GONE);
            mChatAdapter.setBackUpData(mInfo);
        }
    }

    // 注册广播
    private void registReceiver() {
        // A received message reloads the list; push handshake success or failure calls
        // setNetState.
        IntentFilter filter = new IntentFilter();
        filter.addAction("im.action.message.received");
        filter.addAction("ez08.ezpush.shakehand.fail");
        filter.addAction("ez08.ezpush.shakehand.success");
        // In-app actions go through LocalBroadcastManager, while connectivity changes use the
        // activity's system registration below; onDestroy must remove both.
        mLocalBMgr.registerReceiver(notifyUIReceiver, filter);

        // 网路状态改变监听
        getActivity().registerReceiver(mNetStateChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private BroadcastReceiver notifyUIReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action is compared case-insensitively; the handshake actions must match
            // exactly.
            if(action.equalsIgnoreCase("im.action.message.received")){
                refreshConversation();
            }else if (action.equals("ez08.ezpush.shakehand.fail")
                    || action.equals("ez08.ezpush.shakehand.success")) {
                setNetState();
            }
        }
    };

    // 网络状态变化时不做处理
    private void setNetState() {
    }

    // 网路状态改变监听
    private BroadcastReceiver mNetStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only CONNECTIVITY_ACTION is registered for this receiver, so this check matches each
            // delivery it gets.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                setNetState();
            }
        }
    };

    // 重新显示时刷新会话列表
    @Override
    public void onResume() {
        super.onResume();

        // Same empty-search guard as refreshConversation; here a null or empty DAO result adds no
        // placeholder, and the backup data is not reset.
        if (TextUtils.isEmpty(mSearchView.getText().toString())) {
            List<EzChatInfo> ls = mDao.getChatList(EzAuthHelper.getUid());
            if (ls != null) {
                mInfo.clear();
                mInfo.addAll(ls);

                mChatAdapter.notifyDataSetChanged();
                // Re-applies the filter with the empty search text, which filter() sends as a
                // single space.
                filter(mSearchView.getText().toString());
            }
        }

        // Sent on every resume so that a listener for this local action can fetch pending
        // messages.
        mLocalBMgr.sendBroadcast(new Intent("ez08.im.service.fetchmsg"));

        setNetState();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in the reverse place from registration in onActivityCreated; getActivity()
        // must still be attached here.
        mLocalBMgr.unregisterReceiver(notifyUIReceiver);

        // 网络状态监听解除
        getActivity().unregisterReceiver(mNetStateChangeReceiver);
    }

    // 删除会话
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // One menu entry with id 0, matched in onContextItemSelected.
        menu.add(0, 0, 0, "删除");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // registerForContextMenu on the ListView makes the menu info an AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        String friendId;
        switch (item.getItemId()) {
            case 0:
                // Looks up the adapter's item rather than mInfo, so a long-press on a filtered row
                // deletes that row's conversation.
                Object chatItem = mChatAdapter.getItem(info.position - mLv.getHeaderViewsCount());
                if (!(chatItem instanceof EzChatInfo))
                    break;
                EzChatInfo chatInfo = (EzChatInfo) chatItem;
                friendId = chatInfo.getChatId();
                // Deletes by chat id and temp id, reloads the list (skipped while a search is
                // typed), then asks EzChatHelper to update the launcher.
                mDao.deleteChat(friendId, chatInfo.getTempId());
                refreshConversation();
                EzChatHelper.getInstance().updateLauncher();
                break;
            default:
                break;
        }

        // Returns true for every item, so the selection is always treated as handled.
        return true;
    }

    /***
     * 设置显示窗口效果
     *
     * @param level
     */
    private void setWindowBrightness(float level) {
        // Dims or restores the whole activity window through its alpha; 0.6 is used while the
        // popup shows, and 1 restores it.
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = level;
        window.setAttributes(lp);
    }

    /**
     * 私聊/群聊
     */
    protected PopupWindow mPop;

    /**
     * The popup is built once and kept in mPop; each call toggles it, showing it at the bottom of
     * the root view or dismissing it.
     */
    protected void showChatOption() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_popup_new_chat, null);

        if (mPop == null) {
            mPop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mPop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.color_white)));
            mPop.setOutsideTouchable(false);
            mPop.setFocusable(true);
            mPop.setAnimationStyle(R.style.pop_style);
        }
        if (mPop.isShowing()) {
            mPop.dismiss();
        } else {
            mPop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }

        view.findViewById(R.id.rl_group_chat).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = getGroupChatIntent();

                // Subclasses may supply their own picker; null falls back to the user list for the
                // current username's follow list, page 0.
                if (intent == null)
                    intent = UserListActivity.getGroupChatIntent(getActivity(), "qz-follow-list?username=" + EzAuthHelper.getName() + "&page=0");

                // The result returns to onActivityResult under KEY_GROUP_CHAT_USERS.
                startActivityForResult(intent, KEY_GROUP_CHAT_USERS);
                mPop.dismiss();
            }
        });

        view.findViewById(R.id.rl_private_chat).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = getSingleChatIntent();

                if (intent == null)
                    intent = UserListActivity.getChatIntent(getActivity(), "qz-follow-list?username=" + EzAuthHelper.getName() + "&page=0");

                // The result returns to onActivityResult under KEY_PRIVATE_CHAT_USER.
                startActivityForResult(intent, KEY_PRIVATE_CHAT_USER);
                mPop.dismiss();
            }
        });

        view.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });

        setWindowBrightness(0.6f);
        // Whatever closes the popup, this listener sets the window back to full brightness.
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowBrightness(1f);
            }
        });
    }

    /**
     * Hook for subclasses; the null default selects the built-in UserListActivity group picker.
     */
    protected Intent getGroupChatIntent() {
        return null;
    }

    /**
     * Hook for subclasses; the null default selects the built-in UserListActivity single picker.
     */
    protected Intent getSingleChatIntent() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case KEY_GROUP_CHAT_USERS:
                if (data ==  null)
                    return;

                // Each picked user arrives as "userId,nickName,avatar", with the later fields
                // optional.
                String[] stringArrayExtra = data.getStringArrayExtra("result");
                // A single pick becomes a private chat: "42,Ann" gives userId 42, nickName Ann and
                // a null avatar, since only three fields set the avatar.
                if (stringArrayExtra != null && stringArrayExtra.length == 1) {
                    String userId = null;
                    String nickName = null;
                    String avatar = null;
                    String[] tempArray;
                    tempArray = stringArrayExtra[0].split(",");
                    if (tempArray != null && tempArray.length > 0) {
                        userId = tempArray[0];
                        if (tempArray.length > 1)
                            nickName = tempArray[1];
                        if (tempArray.length == 3)
                            avatar = tempArray[2];
                    }

                    createPrivateChat(userId, avatar, nickName);
                } else if (stringArrayExtra != null && stringArrayExtra.length > 0) {
                    String userIds[], userNames[];
                    // One extra slot is made for the current user, so two picks give a three-entry
                    // array whose last entry is "uid,nick,icon".
                    String str[] = new String[stringArrayExtra.length + 1];
                    System.arraycopy(stringArrayExtra, 0, str, 0, stringArrayExtra.length);
                    str[str.length - 1] = EzAuthHelper.getUid();
                    str[str.length - 1] = EzAuthHelper.getUid() + "," + EzAuthHelper.getNickName() + "," + EzAuthHelper.getIcon();

                    userIds = new String[str.length];
                    userNames = new String[str.length];

                    for (int i = 0; i < str.length; i++) {
                        // Each entry must have at least two comma-separated fields, or array[1]
                        // throws.
                        String array[] = str[i].split(",");
                        userIds[i] = array[0];
                        userNames[i] = array[1];
                    }

                    // The group is created with no avatar URL and no group name.
                    createGroupChat(userIds, userNames, null, null);
                }
                break;
            case KEY_PRIVATE_CHAT_USER:
                if (data == null) {
                    return;
                }
                // Only the first picked user is used, even if several came back.
                String[] pickedUsers = data.getStringArrayExtra("result");
                if (pickedUsers != null && pickedUsers.length > 0) {
                    String[] tempArray;
                    String userId = null;
                    String nickName = null;
                    String avatar = null;
                    tempArray = pickedUsers[0].split(",");
                    if (tempArray != null && tempArray.length > 0) {
                        userId = tempArray[0];
                        if (tempArray.length > 1)
                            nickName = tempArray[1];
                        if (tempArray.length == 3)
                            avatar = tempArray[2];
                    }

                    createPrivateChat(userId, avatar, nickName);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 创建单聊
     *
     * @param userId
     * @param avater
     * @param name
     */
    private void createPrivateChat(String userId, String avater, String name) {
        // The offline check comes before the busy dialog, so nothing is shown but the toast when
        // there is no network.
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            ToastUtil.show("无可用网络");
            return;
        }
        showBusyDialog();

        // The callback given here handles only a created chat: it closes the dialog and opens the
        // conversation.
        EzChatInfo.createPrivateChat(EzAuthHelper.getUid(), userId, avater, name, new EzChatInfo.PrivateChatCallback() {
            @Override
            public void onPrivateChatCreated(EzChatInfo ezChatInfo) {
                dismissBusyDialog();

                Intent intent = new Intent(getActivity(), TalkActivity1.class);
                // The cast selects putExtra's Parcelable overload, so EzChatInfo must implement
                // Parcelable.
                intent.putExtra("ezChatInfo", (Parcelable) ezChatInfo);
                startActivity(intent);
            }
        }, getActivity());
    }

    /**
     * @param avatarUrl 头像网络图片地址
     * @param userIds   聊天用户id
     */
    private void createGroupChat(final String[] userIds, final String[] userNames, String avatarUrl, final String groupName) {
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            ToastUtil.show("无可用网络");
            return;
        }
        showBusyDialog();
        // Only an http(s) avatar is downloaded first; any other value, including the null passed
        // from this class, goes to build as it is.
        if (avatarUrl != null && (avatarUrl.startsWith("http") || avatarUrl.startsWith("https"))) {
            //下载网络图片
            DownloadImage downloadImage = new DownloadImage(getContext());
            // The image is saved under "groupAvatar.txt"; on failure the dialog closes and a retry
            // toast is shown.
            downloadImage.download(avatarUrl, "groupAvatar.txt", new DownloadImage.Callback() {
                @Override
                public void onResult(boolean result, String imgPath) {
                    if (result) {
                        build(userIds, userNames, imgPath, groupName);
                    } else {
                        ToastUtil.show(getContext(), "下载群头像失败，请重试");
                        dismissBusyDialog();
                    }
                }
            });
        } else {
            build(userIds, userNames, avatarUrl, groupName);
        }
    }

    private void build(String[] userIds, String[] userNames, String avatarPath, String groupName) {
        // The current user id is passed twice, and the temp id is "T" followed by the current
        // epoch milliseconds.
        final EzChatInfo ezTalkInfo = new EzChatInfo(getActivity(), "/qz-follow-list?username=" + EzAuthHelper.getName() + "&page=0", EzAuthHelper.getUid(),
                EzAuthHelper.getUid(), EzChatInfo.CHAT_AS_GROUP, userIds, userNames, groupName, avatarPath, "T" + System.currentTimeMillis());

        // Success opens TalkActivity1 with this locally built object; failure only closes the
        // dialog and shows a toast.
        ezTalkInfo.createGroupChat(new Callback<String>() {

            @Override
            public void success(String s, Response response) {
                dismissBusyDialog();
                Intent intent = new Intent(getActivity(), TalkActivity1.class);
                intent.putExtra("ezChatInfo", (Parcelable) ezTalkInfo);
                startActivity(intent);
            }

            @Override
            public void failure(RetrofitError error) {
                dismissBusyDialog();
                ToastUtil.show("创建群聊失败，请重试");
            }
        }, getActivity());
    }

    /**
     * mBusyDialog Show
     */
    private void showBusyDialog() {
        // The dialog is created once and shown under the tag "dialog".
        if (mBusyDialog == null)
            mBusyDialog = new BusyDialogFragment();
        mBusyDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * mBusyDialog Dismiss
     */
    private void dismissBusyDialog() {
        // If the dialog was never created there is nothing to dismiss.
        if (mBusyDialog != null)
            mBusyDialog.dismiss();
    }
}
