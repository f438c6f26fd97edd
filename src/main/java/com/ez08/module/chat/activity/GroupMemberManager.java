/*
 * Shows a chat's members in a sorted, checkable list on top of UserListActivity, for choosing
 * members to remove. The chat id comes from the intent built by getGroupMemberMamager;
 * processIntent stores it and setUsers starts getMembers. EzUserManager.getUsersInfo returns one
 * list at once and may deliver another through its callback. Each list goes through sendUserData
 * to MyHandler, which replaces sourceDataList, sorts it with pinyinComparator and notifies the
 * adapter. Tapping a row adds or removes that user in the adapter's selected uids.
 */
package com.ez08.module.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.chat.adapter.SortAdapter;
import com.ez08.tools.EZLOG;

import com.zs.app.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupMemberManager  extends UserListActivity
{
    public static final String KEY_CHATID = "chatId";
    private String mChatId;

    private static final String TAG = "GroupMemberManager";

    /**
     * The chat id travels under KEY_CHATID and is read back in processIntent.
     */
    public static Intent getGroupMemberMamager(Context context,String chatId)
    {
        Intent intent = new Intent(context,GroupMemberManager.class);
        intent.putExtra(KEY_CHATID,chatId);

        return intent;
    }

    /**
     * Its messages each carry a List<EzDrupalUser> in obj, posted only by sendUserData.
     */
    private MyHandler mHandler;

    private void getMembers(String chatId)
    {


        // Deliver the cached members first; the callback delivers them again once loaded
        sendUserData(EzUserManager.getUsersInfo(null, "query_userinfo_by_chatid?chatid="+chatId
                , 0, new Callback<List<EzDrupalUser>>() {
                    @Override
                    public void success(List<EzDrupalUser> ezDrupalUsers, Response response)
                    {

                        sendUserData(ezDrupalUsers);
                    }

                    @Override
                    public void failure(RetrofitError error)
                    {
                        // Failure only logs: the list keeps the first delivery, and the busy
                        // dialog is not dismissed on this path, since only sendUserData dismisses
                        // it.
                        EZLOG.e(true,TAG,error.toString());
                    }
                }));

    }

    /**
     * Routes each list through the handler, so the list is replaced and the adapter notified on
     * the thread whose looper the handler was created on, which is onCreate's thread. The busy
     * dialog is dismissed after each delivery.
     */
    private void sendUserData(List<EzDrupalUser> ezDrupalUsers)
    {
        Message msg = mHandler.obtainMessage();
        msg.obj = ezDrupalUsers;
        msg.sendToTarget();

        dismissBusyDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Created before super.onCreate so that a member load started during the parent's setup
        // can already post through it. Each instance keeps its own handler.
        mHandler = new MyHandler(this);
        super.onCreate(savedInstanceState);


        adapter = new SortAdapter(GroupMemberManager.this,sourceDataList,null);
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(new SelectMemberItemClickListener());

        txtComplete.setVisibility(View.VISIBLE);
        txtComplete.setText("完成");
        setToolBar("删除群成员");
        mBack.setVisibility(View.GONE);
    }

    private class SelectMemberItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb);

            EzDrupalUser user = (EzDrupalUser) parent.getItemAtPosition(position);

            // The mode follows the checkbox at the moment of the click: a checked box sends "-"
            // (remove the user), an unchecked one sends "+".
            adapter.updateSelectedUids(user,  checkBox.isChecked() ? "-" :"+");
        }
    }

    @Override
    protected void processIntent()
    {
        Intent intent = getIntent();
        // mChatId must be set before setUsers, because getMembers reads it.
        mChatId = intent.getStringExtra(KEY_CHATID);
        setUsers();

    }




    @Override
    protected void setUsers() {
        getMembers(mChatId);
    }

    /**
     * Static, and it holds the activity only through a WeakReference, so a queued message does not
     * keep a finished activity alive; once the activity is collected, the message is dropped.
     */
    private static class MyHandler extends Handler
    {
        private  WeakReference<GroupMemberManager> wr;

        private MyHandler(GroupMemberManager activity)
        {
            wr = new WeakReference(activity);
        }
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            GroupMemberManager activity = wr.get();
            if (activity != null)
            {
                // The cast holds because sendUserData is the only sender and always puts a member
                // list in obj.
                List<EzDrupalUser> users = (List<EzDrupalUser>) msg.obj;

                activity.sourceDataList.clear();
                activity.sourceDataList.addAll(users);

                // Sorts after every replacement, so both the first list and the later one appear
                // in the parent's pinyin order.
                Collections.sort(activity.sourceDataList, activity.pinyinComparator);
                activity.adapter.notifyDataSetChanged();
            }

        }
    }
}
