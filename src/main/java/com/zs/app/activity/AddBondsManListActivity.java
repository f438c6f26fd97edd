/*
 * Shows the user's guarantors fetched from the server and marks those already chosen. The user can
 * select up to five, edit or delete a guarantor, or add a new one. The starting selection comes
 * from the "beans" intent extra or, when that is absent, from SqdfStep2Fragment.bondsMens.
 * RequestData loads the list, and setData parses it and rebuilds the adapter with its three click
 * listeners. A MyBondsManEvent posted on EventBus refreshes the view, which reruns the request.
 * Saving returns the selected guarantors under "beans" with result code 10000 and closes the
 * screen.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.mylhyl.circledialog.CircleDialog;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.adapter.AddBondsManAdapter;
import com.zs.app.entity.BondsMan;
import com.zs.app.entity.MyBondsManEvent;
import com.zs.app.fragment.SqdfStep2Fragment;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddBondsManListActivity extends BaseActivity {

    @BindView(R.id.x_recyclerview)
    XRecyclerView mRecyclerView;
    /**
     * Working list whose selected entries are returned on save. After onCreate it is the same
     * object as choosedList. Toggles and deletions later replace it with the filtered selection.
     */
    List<BondsMan> list = new ArrayList<>();
    private AddBondsManAdapter addBondsManAdapter;
    /**
     * Guarantors already picked. They are matched against server data by phone number to preset
     * the selection flags.
     */
    List<BondsMan> choosedList;
    private int isfrom = 0; //0 页面传入已选列表，1 未传入时使用 SqdfStep2Fragment.bondsMens

    /**
     * Fetches the guarantor list. On either outcome it ends both the pull-to-refresh and the
     * load-more indicators, so the list does not stay in a loading state.
     */
    private void RequestData() {
        ApiUtil.userApi.getMybondsman(EzAuthHelper.getUid(), EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(AddBondsManListActivity.this, error);
                mRecyclerView.refreshComplete();
                mRecyclerView.loadMoreComplete();
            }

            @Override
            public void success(String s, Response response) {
                setData(s);
                mRecyclerView.refreshComplete();
                mRecyclerView.loadMoreComplete();
            }
        });
    }

    /**
     * Sets select to true on each fetched entry whose phone equals that of any chosen guarantor,
     * then returns the same list it was given. Other entries keep the flag they were parsed with.
     * Example: fetched phones A, B, C with chosen B marks only B. The nested loop costs fetched
     * size times chosen size comparisons.
     */
    private List<BondsMan> checkIsSelected(List<BondsMan> list) {
        for (int i = 0; i < list.size(); i++) {
            BondsMan bm = list.get(i);
            for (BondsMan bm1 : choosedList) {
                if (bm1.getField_bondsman_phone().equals(bm.getField_bondsman_phone())) {
                    list.get(i).setSelect(true);
                }
            }
        }
        return list;
    }


    /**
     * Counts the selected entries; the row-tap handler uses it to enforce the limit of five.
     */
    public int filter(List<BondsMan> list) {
        int yes = 0;
        for (BondsMan bondsMan : list) {
            if (bondsMan.isSelect()) {
                yes++;
            }
        }
        return yes;
    }

    /**
     * Returns a new list holding only the selected entries, in their original order; the input
     * list is left as it was.
     */
    public List<BondsMan> filterToList(List<BondsMan> list) {
        List<BondsMan> list2 = new ArrayList<>();
        for (BondsMan bondsMan : list) {
            if (bondsMan.isSelect()) {
                list2.add(bondsMan);
            }
        }
        return list2;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bondsman);
        ButterKnife.bind(this);
        setCustomTitle("担保人列表");
        // Unchecked cast of the serialized extra. A missing extra switches to the list shared
        // through SqdfStep2Fragment.
        choosedList = (List<BondsMan>) getIntent().getSerializableExtra("beans");
        if (choosedList == null) {
            isfrom = 1;
            choosedList = SqdfStep2Fragment.bondsMens;
        }
        // list now aliases choosedList, so saving before any server response returns the selected
        // members of the incoming list.
        list = choosedList;

        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("添加");

        // Registered here and unregistered in onDestroy, so onEvent fires only while this activity
        // exists.
        EventBus.getDefault().register(this);

        toolbar_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CreatedBondsmanActivity with no bean extra, unlike the edit path in
                // setData, which passes the tapped entry.
                startActivity(new Intent(AddBondsManListActivity.this, CreatedBondsmanActivity.class));
            }
        });


        RequestData();

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                RequestData();
            }

            @Override
            public void onLoadMore() {
            }

        });
        // Only pull-to-refresh is used; load-more is disabled, which is why onLoadMore is empty.
        mRecyclerView.setLoadingMoreEnabled(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * refresh() drives the loading listener's onRefresh, which calls RequestData again.
     */
    public void onEvent(MyBondsManEvent event) {
        mRecyclerView.refresh();
    }


    /**
     * Returns only the selected guarantors, under the same "beans" key onCreate reads, with result
     * code 10000.
     */
    @OnClick(R.id.bt_save)
    public void onViewClicked() {
        Intent intent = new Intent();
        intent.putExtra("beans", (Serializable) filterToList(list));
        setResult(10000, intent);
        finish();
    }

    /**
     * Parses the JSON array into BondsMan objects and builds a fresh adapter and layout manager on
     * every call. Each refresh therefore replaces the adapter and its listeners instead of
     * updating the old ones.
     */
    public void setData(String s) {
        List<BondsMan> bondsManList = new Gson().fromJson(s, new TypeToken<List<BondsMan>>() {
        }.getType());
        addBondsManAdapter = new AddBondsManAdapter(AddBondsManListActivity.this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AddBondsManListActivity.this));
        mRecyclerView.setAdapter(addBondsManAdapter);
        addBondsManAdapter.notifyAdapter(checkIsSelected(bondsManList), false);

        // Edit action: opens CreatedBondsmanActivity with the tapped entry as "bean".
        addBondsManAdapter.setOncliklistener(new AddBondsManAdapter.OnAlterClickListener() {
            @Override
            public void onItemClickListener(int pos, List<BondsMan> bondsManList) {
                Intent intent = new Intent(AddBondsManListActivity.this, CreatedBondsmanActivity.class);
                intent.putExtra("bean", bondsManList.get(pos));
                startActivity(intent);
            }
        });

        // Delete action: after confirmation it deletes the server entity of type bondsman by
        // field_bondsman_id. A busy dialog shows until the request finishes.
        addBondsManAdapter.setOncliklistener(new AddBondsManAdapter.OnDelClickListener() {
            @Override
            public void onItemClickListener(final int pos, final List<BondsMan> myList) {
                new CircleDialog.Builder(AddBondsManListActivity.this)
                        .setTitle("提示")
                        .setText("是否确认删除")
                        .setTextColor(getResources().getColor(R.color.color_deep_default))
                        .setPositive("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(AddBondsManListActivity.this);
                                EZDrupalEntity entity = new EZDrupalEntity();
                                entity.setUrl("entity_bondsman");
                                entity.setIDName("id");
                                entity.setId(myList.get(pos).getField_bondsman_id());

                                Map<String, Object> fields = new HashMap<>();
                                fields.put("type", "bondsman");
                                entity.setFields(fields);
                                entity.deleteNode(new Callback<String>() {

                                    @Override
                                    public void failure(RetrofitError retrofitError) {
                                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                        ErrorUtil.init(AddBondsManListActivity.this, retrofitError);
                                    }

                                    @Override
                                    public void success(String s, Response response) {
                                        // The row is removed locally only after the server
                                        // confirms. list then keeps just the surviving entries
                                        // that are still selected.
                                        myList.remove(pos);
                                        list = filterToList(myList);
                                        addBondsManAdapter.notifyAdapter(myList, false);
                                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                    }
                                });
                            }
                        })
                        .setNegative("取消", null)
                        .show();
            }
        });

        // A row tap toggles selection. Deselecting is always allowed, but selecting is refused
        // with a dialog once five are selected. For example, with 5 selected a sixth tap returns
        // before the adapter or list changes.
        addBondsManAdapter.setOncliklistener(new AddBondsManAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int pos, List<BondsMan> bondsManList) {
                if (bondsManList.get(pos).isSelect()) {
                    bondsManList.get(pos).setSelect(false);
                } else {
                    if (filter(bondsManList) < 5) {
                        bondsManList.get(pos).setSelect(true);
                    } else {
                        new CircleDialog.Builder(AddBondsManListActivity.this)
                                .setTitle("提示")
                                .setText("担保人不能超过5个")
                                .setTextColor(getResources().getColor(R.color.color_deep_default))
                                .setPositive("知道了", null)
                                .show();
                        return;
                    }
                }
                // The adapter is redrawn, and list and choosedList both become the new selection,
                // so a later refresh re-marks exactly these entries by phone.
                addBondsManAdapter.notifyAdapter(bondsManList, false);
                list = filterToList(bondsManList);
                choosedList = list;
            }

        });
    }
}
