/*
 * Fragment that shows the current user's blacklist and opens a profile when a row is tapped.
 * onCreateView sets up the title and back button and then calls getData. getData asks
 * EzUserManager for the "defriend_list" users. parseData turns each returned user's JSON into a
 * BlackTable via Gson and hands the list, with layout settings, to EzContactsListView. onItemClick
 * reads those BlackTable rows back to build the profile intent.
 */
package com.ez08.module.auth.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.model.BlackTable;
import com.ez08.module.chat.view.EzContactsListView;
import com.ez08.module.newzone.EzQzMyMainActivity;
import com.ez08.tools.MapItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.zs.app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BlackTableListFragment extends Fragment implements View.OnClickListener,EzContactsListView.OnItemClickListener {
    private EzContactsListView contactsListView;


    private void initTitle(View view){
        View btnGoBack = view.findViewById(R.id.btn_go_back);
        btnGoBack.setVisibility(View.VISIBLE);
        btnGoBack.setOnClickListener(this);
        TextView toolbar_title = (TextView) view.findViewById(R.id.toolbar_title);
        toolbar_title.setText("黑名单");
    }


    public void getData(){
        // parseData runs on the list getUsersInfo returns right away and again on the list given
        // to success, so the view may be filled twice. A null or empty first list changes nothing.
        // The failure callback is empty, so whatever is shown stays.
        parseData(EzUserManager.getUsersInfo("defriend_list", 0L, new Callback<List<EzDrupalUser>>(){
            @Override
            public void success(List<EzDrupalUser> ezDrupalUsers, Response response) {
                parseData(ezDrupalUsers);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        }));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_go_back){
            // Back finishes the whole host activity rather than popping just this fragment.
            this.getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_black_table_list,container,false);

        //加载title
        this.initTitle(view);

        contactsListView = (EzContactsListView) view.findViewById(R.id.ez_contacts_view);
        contactsListView.setOnItemClickListener(this);
        // getData is called only after contactsListView is assigned, because parseData writes into
        // it.
        getData();
        return view ;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The cast relies on the rows being the BlackTable objects parseData put under "data".
        BlackTable blackTable = (BlackTable) contactsListView.getItemData(position);

        MapItem mapItem = new MapItem();
        mapItem.getMap().put("name",blackTable.field_nickname);
        mapItem.getMap().put("headimage", blackTable.field_user_avatar);
        mapItem.getMap().put("uid", blackTable.uid);
        // The "propreties" key is spelled as it stands and set to null; only name, headimage and
        // uid carry values.
        mapItem.getMap().put("propreties", null);
        startActivity(EzQzMyMainActivity.newIntent(getActivity(), mapItem));
    }

    public  void parseData(List<EzDrupalUser> ezDrupalUsers){
        // A null or empty list returns early and leaves any list already shown in place.
        if(ezDrupalUsers==null||ezDrupalUsers.size()==0){
            return;
        }

        try{
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject;
            for(EzDrupalUser ezDrupalUser : ezDrupalUsers){
                // Each user's JSON string is parsed and collected so the whole list can be turned
                // into BlackTable objects with one Gson call. One malformed entry throws
                // JSONException, which is caught below and abandons the whole update.
                jsonObject = new JSONObject(ezDrupalUser.getJson());
                jsonArray.put(jsonObject);
            }

            Gson gson = new Gson();
            // The TypeToken subclass keeps the generic type List<BlackTable>, which Gson needs to
            // build BlackTable elements instead of plain maps.
            List<BlackTable>  dataList = gson.fromJson(jsonArray.toString(), new TypeToken<List<BlackTable>>() {}.getType());
            Map<String, Object> mContentData = new HashMap<>();
            // These keys are read by EzContactsListView. Normal and selected rows use the same
            // layout, and "number" is passed as the string "0".
            mContentData.put("ezLayout", "lv_black_item_content");
            mContentData.put("ezSelectedLayout", "lv_black_item_content");
            mContentData.put("ifShowCheckedContacts", false);// 要不要显示选中的成员列表
            mContentData.put("number", "0");
            mContentData.put("ifShowBack", false); // 是否需要返回按钮
            mContentData.put("data", dataList);
            contactsListView.setContentData(mContentData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
