/*
 * Adapter for the address list that draws each AddrRecordM1 row and handles its actions. Delete
 * removes the node on the server and then asks the AddrBtn listener to reload, edit opens
 * NewAddrActivity with the record, and tapping the marker saves that record's nid as the user's
 * field_address. After that update it refetches the user's profile, stores it and redraws, so the
 * marker follows the new default.
 */
package com.ez08.module.addrmanager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzNodeManager;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddrListAdapter extends BaseAdapter {
    public List<AddrRecordM1> records;
    Context context;
    AddrBtn btn;

    /**
     * Copying the list keeps the adapter's contents independent of the caller's list; only addAll
     * changes what is shown.
     */
    public AddrListAdapter(Context c, List<AddrRecordM1> recs) {
        this.context = c;
        records = new ArrayList<>(recs);
    }

    public void addAll(List<AddrRecordM1> list) {
        records.clear();
        records.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not identify a record once the list reloads.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final AddrRecordM1 m = (AddrRecordM1) getItem(i);
        View v = LayoutInflater.from(context).inflate(R.layout.item_addr_record, null);
        TextView receiver = (TextView) v.findViewById(R.id.receiver);
        TextView mobile = (TextView) v.findViewById(R.id.mobile);
        TextView address = (TextView) v.findViewById(R.id.address);
        //选中角标设置
        ImageView imageView = (ImageView) v.findViewById(R.id.fouces_img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefault(m);
            }
        });
        //设置默认项
        String defaultAddress = EzAuthHelper.getEZDrupalUser().getAddress();
        // With no default address stored, the marker keeps whatever selected state the layout
        // gives it.
        if (TextUtils.isEmpty(defaultAddress)){
            //未设定默认地址
        } else {
            // nid comes from optString and so is never null, which keeps equals from throwing.
            if (m.nid.equals(defaultAddress)) {
                imageView.setSelected(true);
            }else {
                imageView.setSelected(false);
            }
        }
        //设置删除项
        RelativeLayout delete = (RelativeLayout) v.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(m.nid);
            }
        });
        RelativeLayout alt = (RelativeLayout) v.findViewById(R.id.alter);
        // The last two positions hide both edit and delete: with five records, rows 3 and 4; with
        // one record, only row 0, since size minus two is -1.
        if (i == records.size() - 1 || i == records.size() - 2) {
            alt.setVisibility(View.INVISIBLE);
            delete.setVisibility(View.INVISIBLE);
        }

        alt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alter(m);
            }
        });
        receiver.setText(m.title);
        mobile.setText(m.field_ai_mobile);
        // Area and detail are joined with no separator, for example "A" and "B" show as "AB".
        address.setText(m.field_ai_area + m.field_ai_address);
        return v;
    }

    /**
     * btn is dereferenced after the activity starts, so setAddrOnClickListener must have been
     * called first.
     */
    public void alter(AddrRecordM1 m) {
        Intent intent = new Intent(context, NewAddrActivity.class);
        intent.putExtra("node", m);
        intent.putExtra("address_title", "编辑地址");
        context.startActivity(intent);
        btn.alter();
    }

    /**
     * On failure the dialog just closes and the list stays as it was; only success triggers the
     * listener's reload.
     */
    public void delete(String nid) {
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(context);
        EzNodeManager.deleteNodeInfo("entity_node", nid, new Callback<String>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }
            @Override
            public void success(String s, Response response) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                if (btn!=null){
                    btn.delete();
                }

            }
        });
    }

    public void setAddrOnClickListener(AddrBtn _btn) {
        btn = _btn;
    }

    /**
     * Lets the hosting screen react to row actions; AddrListActivity reloads on delete and does
     * nothing on alter.
     */
    public interface AddrBtn {
        public void delete();

        public void alter();
    }

    /**
     * Sends a user update that carries only field_address set to the record's nid, for the current
     * uid.
     */
    private void setDefault(AddrRecordM1 record) {
        EzDrupalUser user = new EzDrupalUser();
        Map<String, Object> hm = new HashMap<>();
        hm.put("field_address", record.nid);
        user.setFields(hm);
        // 针对uid进行更新
        user.setId(EzAuthHelper.getUid());

        // This dialog stays open through both network calls and is closed in getPersonInfo on
        // success, or by whichever call fails.
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(context);
        EzUserManager.updateUserInfo(null, user, null, new Callback() {
            @Override
            public void failure(RetrofitError retrofitError) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }

            @Override
            public void success(Object o, Response response) {
                getPersonInfo();
            }
        });
    }
    /**
     * Refetches the profile so the locally stored user reflects the new default address.
     */
    private void getPersonInfo() {
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }

            @Override
            public void success(String s, Response response) {
                // The raw profile JSON is stored under appid + "_user_json" before updateMyInfo
                // runs.
                SharedPreferencesHelper.getInstance(context).setValue(EZGlobalProperties.appid + "_user_json", s);
                EzAuthHelper.updateMyInfo();
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                // Redrawing last makes getView read the default address after the stored profile
                // has been updated.
                notifyDataSetChanged();
            }
        });
    }
}
