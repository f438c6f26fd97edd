/*
 * Lets the user pick tags from a vocabulary fetched from the server, shown as one RecyclerView row
 * per vocabulary, and returns the chosen list to the caller. The caller passes already-chosen
 * terms and a vid through newIntent, and onCreate copies them into selectTags before starting the
 * fetch. The fetch callback marks the terms already chosen, groups them with checkTags and gives
 * the groups to the adapter. The adapter's tag listeners add terms to and remove them from
 * selectTags and move the static childCound counter. The confirm button returns selectTags with
 * result code 49.
 */
package com.ez08.module.qz17.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.qz17.Qz17ZoneHelper;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.view.TagCloudView;
import com.ez08.module.zone.EzZoneHelper;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzTagActivity extends AppCompatActivity implements View.OnClickListener,TagCloudView.OnTagSelectListener {

    /**
     * This counter is static, so all instances share it. It starts at 9, drops on each selection
     * and rises on each unselection. updateItems resets it to 9 minus the current selection count.
     */
    public static  int childCound = 9;
    private String TAG = getClass().getSimpleName();
    private List<EzDrupalTerm> tags;
    private List<EzDrupalTerm> selectTags;
    private RecyclerView mRecycler;
    private Qz17TagAdapter mAdapter;
    ImageView imgAdd;
    RelativeLayout btnNewChat;
    public String key;
    // 通过vid获取对应taxonomy下的数据
    private String vid = "11";

    /**
     * Must run before initData, because it creates mAdapter, which the fetch callback updates. The
     * right-hand text is shown as the confirm label, and onClick treats btnNewChat as the confirm
     * target.
     */
    private void findViewById(){
        mRecycler = (RecyclerView) findViewById(R.id.recyclerview);
        imgAdd=(ImageView)findViewById(R.id.img_add);
        btnNewChat =(RelativeLayout)findViewById(R.id.btn_new_chat);
        RelativeLayout btn_left =(RelativeLayout) findViewById(R.id.btn_go_back);
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        findViewById(R.id.img_add).setVisibility(View.GONE);
        TextView right_txt = (TextView) findViewById(R.id.txt_right);
        right_txt.setVisibility(View.VISIBLE);
        right_txt.setText("确定");
        right_txt.setTextColor(getResources().getColor(R.color.color_white));
        right_txt.setTextSize(16);
        textView.setText("标签");
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        btnNewChat.setVisibility(View.VISIBLE);
        btnNewChat.setOnClickListener(this);
        mAdapter = new Qz17TagAdapter(this);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData(){
        EzZoneHelper.getVocabularys(this, vid, new Callback<List<EzDrupalTerm>>() {
            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(EzTagActivity.this,"标签获取失败!");
            }

            @Override
            public void success(List<EzDrupalTerm> list, Response response) {
                // Marks each fetched term that equals an entry in selectTags, so the tag views can
                // show earlier choices. The work grows as fetched count times selected count.
                for(EzDrupalTerm term: list){
                    if(selectTags != null && selectTags.size() != 0){
                        for(EzDrupalTerm term1 : selectTags){
                            if(term.equals(term1)){
                                term.isSelect = true;
                            }
                        }
                    }
                }
                List<List<EzDrupalTerm>> localTags = checkTags(list);
                mAdapter.updateItems(localTags);
            }
        });
    }

    public static Intent newIntent(Context context,List<EzDrupalTerm> tags,String vid){
        Intent i = new Intent(context,EzTagActivity.class);
        i.putExtra("tags",(ArrayList)tags);
        i.putExtra("vid",vid);
        return i;
    }

    /**
     * Groups terms by vocabularyID, keeping each group's terms in input order. For each term it
     * scans every group for a matching vocabularyID. A matching group is removed, the term is
     * added and the group is appended at the end; otherwise a new one-term group is appended.
     * Example: ids A, B, A give [[A1]], then [[A1],[B1]], then [[B1],[A1,A2]]. So groups end up
     * ordered by the position of their last term. Empty input gives an empty list.
     */
    public List<List<EzDrupalTerm>> checkTags(List<EzDrupalTerm> ezDrupalTerms){
        List<List<EzDrupalTerm>> drupalTerms = new ArrayList<>();
        for(int i = 0; i < ezDrupalTerms.size();i++){
            boolean exit = false;
            EzDrupalTerm term = ezDrupalTerms.get(i);
            String vocabulary = term.vocabularyID;
            List<EzDrupalTerm> vocabularyTerm = null;
            for(int j = 0; j < drupalTerms.size();j++){
                List<EzDrupalTerm> temp  = drupalTerms.get(j);
                for(EzDrupalTerm term1 : temp){
                    if(term1.vocabularyID.equals(vocabulary)){
                        exit  = true;
                        vocabularyTerm = drupalTerms.get(j);
                    }
                }
            }
            if(exit){
                drupalTerms.remove(vocabularyTerm);
            }else{
                vocabularyTerm = new ArrayList<>();
            }
            vocabularyTerm.add(term);
            drupalTerms.add(vocabularyTerm);
        }
        return drupalTerms;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 264 triggers a full refetch whatever the request code was. The refetch
        // rebuilds every group and resets the counter.
        if(resultCode == 264){
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Returns the selection under the same "tags" key that newIntent uses, with result code
        // 49. The back button finishes without setting a result.
        if (id == R.id.btn_new_chat) {
            Intent i = new Intent();
            i.putExtra("tags", (ArrayList) selectTags);
            setResult(49,i);
            finish();
        } else if (id == R.id.btn_go_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qz17_tag);
        // selectTags is created before findViewById and the fetch, then seeded from the "tags"
        // extra. addAll throws on a null list, so callers must pass a list, empty if nothing is
        // chosen.
        selectTags = new ArrayList<>();
        // The counter is static and keeps its value after earlier instances of this screen, so it
        // is reset here.
        childCound = 9;
        findViewById();
        Intent intent = getIntent();
        tags = (List<EzDrupalTerm>)intent.getSerializableExtra("tags");
        selectTags.addAll(tags);
        vid = intent.getStringExtra("vid");
        Qz17ZoneHelper.initTerms();
        initData();
    }

    /**
     * Adds the term and lowers the counter, as the adapter's handler does. In this code,
     * onBindViewHolder registers the adapter, not the activity, on the tag views.
     */
    @Override
    public void onTagSelect(int position, EzDrupalTerm term) {
        selectTags.add(term);
        childCound--;
    }

    class Qz17TagAdapter extends RecyclerView.Adapter<Qz17TagAdapter.Qz17TagViewHolder> implements TagCloudView.OnTagSelectListener,TagCloudView.OnTagUnSelectListener {
        private final Context mContext;
        private List<List<EzDrupalTerm>> mDatas;
        private Qz17TagViewHolder holder;

        public Qz17TagAdapter(Context context){
            mContext = context;
            mDatas = new ArrayList<>();
        }

        public List<EzDrupalTerm> getItem(int position){
            return mDatas.get(position);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public void onBindViewHolder(Qz17TagViewHolder holder, int position) {
            List<EzDrupalTerm> terms = getItem(position);
            // The row title comes from the first term: its parent term name when the term is
            // three-level, otherwise its vocabulary name. checkTags creates every group with at
            // least one term, so get(0) has an element.
            if(EzDrupalTerm.isThreeLevel(terms.get(0))) {
                holder.mTagTitle.setText(terms.get(0).parentTermName);
            } else{
                holder.mTagTitle.setText(terms.get(0).vocabularyName);
            }
            holder.mTagView.setTags(terms);
            holder.mTagView.setOnTagSelectListener(this);
            holder.mTagView.setOnTagUnSelectListener(this);
        }

        @Override
        public Qz17TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the root layout params from item_qz17_tag are not
            // applied. The holder field keeps only the most recently created holder.
            holder = new Qz17TagViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_qz17_tag,null));
            return holder;
        }

        @Override
        public void onTagSelect(int position, EzDrupalTerm term) {
            // Position -1 is the add request: it opens AddTagActivity with request code 263. It
            // passes the parent term id as "tid" only for three-level terms. Any other position is
            // a real selection.
            if(position == -1){
                if(EzDrupalTerm.isThreeLevel(term)) {
                    Intent intent = new Intent();
                    intent.setClass(EzTagActivity.this, AddTagActivity.class);
                    intent.putExtra("vid",term.vocabularyID);
                    intent.putExtra("tid",term.parentTermID);
                    startActivityForResult(intent,263);
                }else{
                    Intent intent = new Intent();
                    intent.setClass(EzTagActivity.this,AddTagActivity.class);
                    intent.putExtra("vid",term.vocabularyID);
                    startActivityForResult(intent,263);
               }
            }else {
                selectTags.add(term);
                childCound--;
                System.out.println("count :" + childCound);
            }
        }

        @Override
        public void onTagUnSelect(int position, EzDrupalTerm term) {
            // remove finds the term through EzDrupalTerm equals. The counter rises even when no
            // entry matched.
            selectTags.remove(term);
            childCound++;
            System.out.println("count :"+ childCound);
        }

        public void updateItems(List<List<EzDrupalTerm>> list){
            if(list != null) {
                // The counter is recomputed as 9 minus the selection size; for example, 3
                // preselected tags give 6. A null list leaves both the data and the counter
                // unchanged.
                childCound = 9;
                mDatas.clear();
                mDatas.addAll(list);
                childCound -= selectTags.size();
                notifyDataSetChanged();
            }
        }


        class Qz17TagViewHolder extends RecyclerView.ViewHolder {
            TagCloudView mTagView;
            TextView mTagTitle;
            ImageView addImage;
            public Qz17TagViewHolder(View itemView) {
                super(itemView);
                mTagView = (TagCloudView)itemView.findViewById(R.id.qz17_tag);
                mTagTitle = (TextView)itemView.findViewById(R.id.qz17_tag_title);
                addImage = (ImageView) itemView.findViewById(R.id.add_img);
            }
        }
    }
}
