/*
 * Shows a searchable, pinyin-sorted list of users fetched from a user-list endpoint and hands the
 * picked user or users back to the calling activity through setResult. Static factory methods
 * build the launch Intent from a mode, optional preselected uids and an optional URL.
 * processIntent reads those extras, setItemClickListener installs the adapter, row handler and
 * toolbar for the mode, and setUsers fetches the list into sourceDataList. Typing in the search
 * box re-filters that list, and the side letter bar scrolls to a letter's first row. Single-pick
 * modes finish on a row tap, while multi-pick modes gather checkbox selections until the complete
 * button is tapped.
 */
package com.ez08.module.chat.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.adapter.SortAdapter;
import com.ez08.module.chat.tools.CharacterParser;
import com.ez08.module.chat.tools.PinyinComparator;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.chat.view.ClearEditText;
import com.ez08.module.chat.view.SideBar2;
import com.ez08.tools.SystemUtils;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity is started for a result; each mode returns its picks as Intent extras with
 * RESULT_OK.
 */
public class UserListActivity extends Activity{
    public static final String KEY_TYPE = "type";
    public static final String KEY_USER_URL="user_url";
    protected View mBack;
    protected View mNext;

    protected TextView txtCancel;
    protected TextView txtComplete;
    protected TextView txtTitle;
    protected ListView sortListView;
    protected SortAdapter adapter;
    private ClearEditText mClearEditText;

    protected CharacterParser characterParser;
    /**
     * Master list of fetched users with blank nicknames removed, kept sorted by pinyinComparator.
     * Its contents are replaced in place on each fetch, never the field itself, so the list object
     * passed to the SortAdapter stays the same one.
     */
    protected List<EzDrupalUser> sourceDataList = new ArrayList<>();

    protected PinyinComparator pinyinComparator;

    private SideBar2 sideBar;
    private TextView dialog;

    public static final String KEY_SELECTED = "selectedUsers";

    /**
     * Modes read from the KEY_TYPE extra; an absent extra falls back to TYPE_CHAT in
     * processIntent.
     */
    private final static int TYPE_CHAT = 0;
    private final static int TYPE_AT_SINGLE = 1;
    private final static int TYPE_AT_MULTI = 2;
    private final static int TYPE_GROUP_CHAT = 3;
    private final static int TYPE_ADD_MEMBER = 4;
    /**
     * Uids to show as already selected in the multi-pick modes; null when the launching Intent
     * carried none.
     */
    private String [] mUids;
    private String mUserUrl;
    private ProgressDialog mDialog;

    /**
     * Static, and rebuilt in every onCreate from the logged-in user's name, so it must be set
     * before processIntent reads it.
     */
    private static String DEFAULT_USER_URL = null;

    public static Intent getChatIntent(Context context){
        return getChatIntent(context, null);
    }
    public static Intent getChatIntent(Context context, String userUrl){
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_CHAT);
        intent.putExtra(KEY_USER_URL, userUrl);
        return intent;
    }
    public static Intent getAtSingleIntent(Context context){
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_AT_SINGLE);
        return intent;
    }
    public static Intent getAtMultiIntent(Context context, String[] uids){
        return getAtMultiIntent(context, uids, null);
    }

    public static Intent getAtMultiIntent(Context context, String[] uids, String userUrl){
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_AT_MULTI);
        intent.putExtra(KEY_SELECTED, uids);
        intent.putExtra(KEY_USER_URL, userUrl);
        return intent;
    }
    public static Intent getGroupChatIntent(Context context){
        return getGroupChatIntent(context, null);
    }
    public static Intent getGroupChatIntent(Context context, String userUrl){
        //不能传selectedUids，默认不选中任何user
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_GROUP_CHAT);
        intent.putExtra(KEY_USER_URL, userUrl);
        return intent;
    }
    /**
     * Opens in the same TYPE_AT_MULTI mode as getAtMultiIntent and carries no URL, so
     * processIntent falls back to the default follow list.
     */
    public static Intent getAddMemberIntent(Context context, String[] uids){
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_AT_MULTI);
        intent.putExtra(KEY_SELECTED, uids);
        return intent;
    }


    /**
     * 根据输入框输入值的改变来过滤搜索
     */
    private void filterData(String filterStr){
        // An empty filter makes this variable the master list itself, so the sort below reorders
        // sourceDataList in place rather than a copy.
        List<EzDrupalUser> filterDateList = new ArrayList<>();

        if(TextUtils.isEmpty(filterStr)){
            filterDateList = sourceDataList;
        }else{
            filterDateList.clear();
            for(EzDrupalUser user : sourceDataList){
                String name = user.getNickName();
                // A user matches when the nickname contains the text, or when the string
                // characterParser.getSelling returns for the nickname starts with it. The first
                // test matches typed characters anywhere in the name; the second matches only from
                // the start of that string.
                if(name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr)){
                    filterDateList.add(user);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    /**
     * Drops users whose trimmed nickname is empty, changing the caller's list in place.
     */
    private void filterData(List<EzDrupalUser> filterDateList){
        // The loop walks backwards so a removal only shifts elements that have already been
        // checked. Nothing is skipped when two blank names sit next to each other.
        for(int i=filterDateList.size()-1; i>=0;i--){
            if(filterDateList.get(i).getNickName().trim().equals("")) {//过滤掉空名称项，会出现昵称为空的项
                filterDateList.remove(filterDateList.get(i));
            }
        }
    }

    /**
     * Every known type replaces the placeholder click listener set in initViews and creates a
     * fresh adapter over sourceDataList. The multi-pick types also pass uids so those rows start
     * checked, and only they show the complete button.
     */
    private void setItemClickListener(int type, String[] uids){
        switch (type){
            case TYPE_CHAT:
                sortListView.setOnItemClickListener(new ChatItemClickListener());
                adapter = new SortAdapter(UserListActivity.this, sourceDataList);
                sortListView.setAdapter(adapter);
                txtComplete.setVisibility(View.GONE);
                setToolBar("联系人");
                txtCancel.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.GONE);
                break;
            case TYPE_AT_SINGLE:
                sortListView.setOnItemClickListener(new AtSingleItemClickListener());
                adapter = new SortAdapter(UserListActivity.this, sourceDataList);
                sortListView.setAdapter(adapter);
                txtComplete.setVisibility(View.GONE);
                setToolBar("选择");
                txtCancel.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.GONE);

                break;
            case TYPE_AT_MULTI:
                sortListView.setOnItemClickListener(new AtMultiItemClickListener());
                adapter = new SortAdapter(UserListActivity.this, sourceDataList, uids);
                sortListView.setAdapter(adapter);
                txtComplete.setVisibility(View.VISIBLE);
                txtComplete.setText("完成");
                setToolBar("选择");
                txtCancel.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.GONE);
                break;
            case TYPE_GROUP_CHAT:
                sortListView.setOnItemClickListener(new AtMultiItemClickListener());
                adapter = new SortAdapter(UserListActivity.this, sourceDataList, uids);
                sortListView.setAdapter(adapter);
                txtComplete.setVisibility(View.VISIBLE);
                txtComplete.setText("完成");
                setToolBar("选择");
                txtCancel.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.GONE);
                break;
            case TYPE_ADD_MEMBER:
                sortListView.setOnItemClickListener(new AtMultiItemClickListener());
                adapter = new SortAdapter(UserListActivity.this, sourceDataList, uids);
                sortListView.setAdapter(adapter);
                txtComplete.setVisibility(View.VISIBLE);
                txtComplete.setText("完成");
                setToolBar("选择");
                txtCancel.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * View lookups must come before processIntent at the end, because setItemClickListener and
     * setToolBar use these views.
     */
    private void initViews() {
        //左上角的返回按钮
        mBack = findViewById(R.id.btn_go_back);

        //右上角取消按钮
        txtCancel = (TextView) findViewById(R.id.text_cancel);

        //右上角完成按钮
        txtComplete = (TextView) findViewById(R.id.txt_complete);

        //toolbar的标题
        txtTitle = (TextView) findViewById(R.id.toolbar_title);

        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar2) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar2.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView = (ListView) findViewById(R.id.lv);
        // Placeholder handler that only toasts the user name; setItemClickListener swaps it out
        // for the mode's own handler.
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Toast.makeText(getApplication(), ( (EzDrupalUser) adapter.getItem(i)).getName(), Toast.LENGTH_SHORT).show();
            }
        });

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        processIntent();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uset_lis);
        // With a login name of "amy", the default becomes "qz-follow-list?username=amy&page=0".
        DEFAULT_USER_URL = "qz-follow-list?username="+EzAuthHelper.getName()+"&page=0";
        // The busy dialog is shown before initViews, because the fetch it starts calls
        // dismissBusyDialog once users arrive.
        showBusyDialog();
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes processIntent read the new extras. Without it, getIntent would still
        // return the Intent that first created the activity.
        setIntent(intent);
        processIntent();
    }

    protected void processIntent() {
        Intent intent = getIntent();
        int type = intent.getIntExtra(KEY_TYPE, TYPE_CHAT);
        mUids = intent.getStringArrayExtra(KEY_SELECTED);
        mUserUrl = intent.getStringExtra(KEY_USER_URL);
        // A null or empty URL falls back to the default follow list.
        if (TextUtils.isEmpty(mUserUrl)){
            mUserUrl = DEFAULT_USER_URL;
        }
        // For an absolute address only the text after the last "/" is kept. An address ending in
        // "/follow?page=0" becomes "follow?page=0", the same relative form as the default.
        if (mUserUrl.startsWith("http")){
            String[] urls = mUserUrl.split("/");
            if (urls != null && urls.length > 0)
                mUserUrl = urls[urls.length - 1];
        }
        setItemClickListener(type, mUids);
        setUsers();
    }

    /**
     * Called on each mode setup, so the three button listeners are simply replaced, not stacked.
     */
    protected void setToolBar(String title) {
        txtTitle.setText(title);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection lives in the adapter, and an empty selection keeps the screen open
                // with a prompt instead of returning nothing.
                List<EzDrupalUser> users = adapter.getSelectedUsers();
                if (users == null || users.size() == 0) {
                    SystemUtils.show_msg(UserListActivity.this, "请选择联系人");
                    return;
                }
                String[] callbacks = getUserStrings(users);
                Intent callbackIntent = new Intent();
                callbackIntent.putExtra("result", callbacks);
                setResult(RESULT_OK, callbackIntent);
                finish();
            }
        });
    }

    protected void setUsers() {
        // The value getUsersInfo returns is shown right away, and the success callback shows the
        // fetched list again when it arrives. A failure only shows a toast.
        showUserList(EzUserManager.getUsersInfo(null, mUserUrl,
                0L, new Callback<List<EzDrupalUser>>() {
                    @Override
                    public void failure(RetrofitError error) {
                        ToastUtil.show("获取用户信息失败");
                    }

                    @Override
                    public void success(List<EzDrupalUser> ezDrupalUsers, Response response) {
                        showUserList(ezDrupalUsers);
                    }
                }));
    }

    /**
     * Encodes each user as "uid,nickname,headImageUrl". Uid 12 named "Li" with no head image gives
     * "12,Li,", keeping the trailing comma. The one buffer is emptied after each user so entries
     * don't run together.
     */
    protected String[] getUserStrings(List<EzDrupalUser> users){
        String[] callbacks = new String[users.size()];
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < users.size(); i++) {
            EzDrupalUser user = users.get(i);
            sb.append(user.getUid()).append(",")
                    .append(user.getNickName()).append(",");
            if (user.getHeadImage() != null)
                sb.append(user.getHeadImage().getUrl());
            callbacks[i] = sb.toString();
            sb.delete(0, sb.length());
        }
        return callbacks;
    }


    /**
     * Blank names are dropped, the master list is refilled and sorted, and then the adapter
     * refreshes with mUids so preselected users stay checked.
     */
    private void showUserList(List<EzDrupalUser> users){
        filterData(users);//过滤掉空昵称
        sourceDataList.clear();
        sourceDataList.addAll(users);
        Collections.sort(sourceDataList, pinyinComparator);
        adapter.notifyDataSetChanged(mUids);
        dismissBusyDialog();
    }

    /**
     * Returns the tapped user as a one-element "result" array, in the same format as the complete
     * button, and closes the screen.
     */
    private class ChatItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EzDrupalUser user = (EzDrupalUser) parent.getItemAtPosition(position);
            List<EzDrupalUser> users = new ArrayList<EzDrupalUser>();
            users.add(user);
            String[] callbacks = getUserStrings(users);
            Intent data = new Intent();
            data.putExtra("result", callbacks);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Returns the tapped user's uid and nickname as separate "targetCid" and "name" extras instead
     * of the encoded "result" array.
     */
    private class AtSingleItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EzDrupalUser user = (EzDrupalUser) parent.getItemAtPosition(position);
            Intent data = new Intent();
            data.putExtra("targetCid", user.getUid());
            data.putExtra("name", user.getNickName());
            setResult(RESULT_OK, data);
            finish();

        }
    }

    private class AtMultiItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb);
            EzDrupalUser user = (EzDrupalUser) parent.getItemAtPosition(position);
            // The sign is read from the row's checkbox before the tap: "-" when it is already
            // checked and "+" when it is not. The adapter is thereby told which way this tap moves
            // the user.
            adapter.updateSelectedUids(user, (checkBox.isChecked()) ? "-" : "+");
        }
    }

    private class AddMemberItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb);
            EzDrupalUser user = (EzDrupalUser) parent.getItemAtPosition(position);
            adapter.updateSelectedUids(user, (checkBox.isChecked()) ? "-" : "+");
        }
    }

    private void showBusyDialog(){
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("加载中...");
        mDialog.show();
    }

    /**
     * The null check covers a call before showBusyDialog has created the dialog.
     */
    protected void dismissBusyDialog(){
        if (mDialog != null)
            mDialog.dismiss();
    }
}
