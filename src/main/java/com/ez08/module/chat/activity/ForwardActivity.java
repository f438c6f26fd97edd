/*
 * Lets the user pick forward targets from one list of followed users and group chat history, then
 * hands the picks to EventBus subscribers. onCreate binds the views and attaches ForwardAdapter to
 * the shared forwards list, then inflateData loads the data and wires the Cancel and Complete
 * buttons. refreshAdapter clears and refills that same list rather than replacing it. Item taps
 * toggle selection in the adapter, and Complete posts an OnForwardItemReadyEvent with the
 * selection, then closes.
 */
package com.ez08.module.chat.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.adapter.ForwardAdapter;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.tools.ToastUtil;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForwardActivity extends AppCompatActivity
{

    /**
     * Shape shared by every forward target; refreshAdapter adds both EzDrupalUser and EzChatInfo
     * lists to a List<IForward>, so both types must implement it.
     */
    public interface IForward
    {

        boolean isChat();

        String getChatId();

        String getUid();

        String getName();

        String getPicture();

    }

    private EditText    mSearchView;
    private ListView    mLv;
    private TextView    textComplete,textCancel;
    private ForwardAdapter mAdapter;

    /**
     * List handed to mAdapter in onCreate; refreshAdapter only clears and refills it and never
     * reassigns it.
     */
    private List<IForward> forwards = new ArrayList<>();

    private void inflateData()
    {

        // Request path for the first page (page=0) of the follow list for the signed-in user's
        // name; later pages are never requested here.
        String url = "qz-follow-list?" + "username=" + EzAuthHelper.getName()+"&page=0";

        // Loaded once and declared final so the network callback can reuse the same chat history
        // when it rebuilds the list.
        final List<EzChatInfo> chatInfos = EzChatInfo.getGroupChatHistory(ForwardActivity.this
                ,EzAuthHelper.getUid());

        // Show the cached users right away; the callback refreshes once the request completes
        refreshAdapter(EzUserManager.getUsersInfo(null, url, -1, new Callback<List<EzDrupalUser>>()
        {
            @Override
            public void success(List<EzDrupalUser> ezDrupalUsers, Response response)
            {
                refreshAdapter(ezDrupalUsers, chatInfos);
            }

            @Override
            public void failure(RetrofitError error)
            {

                // On failure the list keeps whatever getUsersInfo returned at once; only a toast
                // is shown.
                ToastUtil.show("获取用户信息失败");

            }
        }), chatInfos);

        textCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        textComplete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // With nothing selected the activity stays open and only warns.
                if (mAdapter.getSelectedItems().size() == 0)
                {
                    ToastUtil.show("请选择转发对象");
                }
                else
                {
                    List<IForward> forwards = mAdapter.getSelectedItems();
                    OnForwardItemReadyEvent event = new OnForwardItemReadyEvent();
                    // setForwards stores the given list itself, so subscribers receive the exact
                    // list object returned by getSelectedItems.
                    event.setForwards(forwards);

                    EventBus.getDefault().post(event);

                    finish();
                }

            }
        });

    }

    private void initViews(){
        textCancel = (TextView) findViewById(R.id.text_cancel);
        textComplete = (TextView) findViewById(R.id.txt_complete);
        mSearchView = (EditText) findViewById(R.id.edit_search);
        mLv = (ListView) findViewById(R.id.lv);
    }


    /**
     * Puts users first, then chat history. Clearing first keeps the two loads from stacking: 3
     * immediate users plus 2 chats give 5 rows, and a later reply of 4 users gives 6 rows, not 11.
     */
    private void refreshAdapter(List<EzDrupalUser> ezDrupalUsers, List<EzChatInfo> chatHistory)
    {
        forwards.clear();
        forwards.addAll(ezDrupalUsers);
        forwards.addAll(chatHistory);
        mAdapter.notifyDataSetChanged();

    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);

        initViews();

        // The adapter must exist before inflateData runs, because refreshAdapter calls
        // notifyDataSetChanged on it.
        mAdapter = new ForwardAdapter(ForwardActivity.this,forwards);

        mLv.setAdapter(mAdapter);

        inflateData();

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                mAdapter.updateSelectedItems(position);
            }
        });

    }


    /**
     * Carries the selected targets to EventBus subscribers.
     */
    public class OnForwardItemReadyEvent
    {

        private List<IForward> forwards;

        public List<IForward> getForwards() {
            return forwards;
        }

        public void setForwards(List<IForward> forwards) {
            this.forwards = forwards;
        }
    }

}
