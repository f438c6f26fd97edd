/*
 * Shows guarantee information on two tabs picked by a segmented control: a guarantee list fetched
 * by the user's phone number and a guarantor list fetched by uid. A header view with the maximum,
 * used and available guarantee amounts sits above the first list. getCreditAmount fills that
 * header by first resolving a profile id and then loading that profile. EventBus events reload
 * either list, and a MyDanbaoEvent also refreshes the header. The toolbar "添加" text opens
 * CreatedBondsmanActivity.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.ez08.drupal.EzDrupalProfile;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.entity.MyBondsManEvent;
import com.zs.app.entity.MyDanbaoEvent;
import com.zs.app.utils.ErrorUtil;

import de.greenrobot.event.EventBus;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyDanBaoActivity extends BaseActivity {

    @BindView(R.id.recyclerview_info)
    EzTableView recyclerview_info;
    @BindView(R.id.recyclerview_info2)
    EzTableView recyclerview_info2;
    @BindView(R.id.segmented)
    SegmentedGroup segmented;
    /**
     * The header is inflated once in onCreate, and its three TextViews are updated in place on
     * every reload.
     */
    private View view;
    private TextView txt_edu_total;
    private TextView txt_edu_used;
    private TextView txt_edu_usable;
    private TextView titleText;
    /**
     * This makes two chained calls: getPids resolves the "credit_level_profile" id under
     * "level_pid", and then the profile with that id is loaded; a failure at either step goes to
     * ErrorUtil. An index of 0 adds the header to the first table; any other value only refreshes
     * that table, because the header is already attached.
     */
    public void getCreditAmount(final int index) {
        EzAuthHelper.getPids("credit_level_profile", "level_pid", new retrofit.Callback<String>() {
            @Override
            public void success(String pid, Response response) {

                EzDrupalProfile profile = new EzDrupalProfile();
                profile.setUrl("entity_profile2");
                profile.setIDName("pid");
                profile.setId(pid);
                Map<String, Object> fields = new HashMap<>();
                fields.put("type","credit_level_profile");
                profile.setFields(fields);

                profile.getNode(new retrofit.Callback() {
                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(MyDanBaoActivity.this,error);
                        Log.e("",error.toString());
                    }

                    @Override
                    public void success(Object o, Response response) {
                        EzDrupalProfile profile=new EzDrupalProfile((String) o);
                        DecimalFormat decimalFormat=new DecimalFormat();
                        // "#.00" keeps exactly two decimals and forces no integer digit, so 12.5
                        // becomes "12.50" and 0.5 becomes ".50", using the default locale's
                        // decimal separator.
                        decimalFormat.applyPattern("#.00");
                        if(profile.getSingleFieldValue("field_credit_guarantee_amount") != null){
                            double amount = Double.parseDouble(profile.getSingleFieldValue("field_credit_guarantee_amount").toString());
                            // A zero amount shows "0" rather than the formatted ".00", and a
                            // missing field shows "- -".
                            if(amount !=0){
                                String totalamount = decimalFormat.format(amount);
                                txt_edu_total.setText("最大担保额度："+totalamount+"元");
                            }else {
                                txt_edu_total.setText("最大担保额度："+"0"+"元");
                            }

                        } else{
                            txt_edu_total.setText("最大担保额度："+"- -"+"元");
                        }
                        if(profile.getSingleFieldValue("field_credit_guarantee_available") != null) {
                            double usableamount = Double.parseDouble(profile.getSingleFieldValue("field_credit_guarantee_available").toString());
                            // If the available or occupied amount is zero or missing, those views
                            // keep the text they already had.
                            if (usableamount !=0) {
                                String availableamount = decimalFormat.format(usableamount);
                                txt_edu_usable.setText(availableamount + "元");
                            }
                        }
                        if(profile.getSingleFieldValue("field_credit_guarantee_occupy") != null) {
                            double occupyamount = Double.parseDouble(profile.getSingleFieldValue("field_credit_guarantee_occupy").toString());
                            if (occupyamount !=0) {
                                String amount = decimalFormat.format(occupyamount);
                                txt_edu_used.setText(amount + "元");
                            }
                        }
                        if(profile.getSingleFieldValue("field_credit_result") != null){
                            String creditResult= profile.getSingleFieldValue("field_credit_result").toString();
                            // This check runs after the amounts are set, so a result of "3"
                            // overrides all three views with a bare "0", including the labelled
                            // maximum.
                            if (creditResult.equals("3")) {
                                txt_edu_total.setText("0");
                                txt_edu_used.setText("0");
                                txt_edu_usable.setText("0");
                            }
                        }
                        if(index ==0){
                            recyclerview_info.addHeadView(view);
                        }else{
                            recyclerview_info.notifyDataSetChanged();
                        }
                    }
                });


            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(MyDanBaoActivity.this,error);

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_danbao);
        EventBus.getDefault().register(this);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText("担保信息");
        toolbar_right_txt.setText("添加");
        // The header is inflated with no parent, so it is attached only when getCreditAmount(0)
        // adds it as a header.
        view = LayoutInflater.from(this).inflate(R.layout.my_danbao_header, null);
        txt_edu_total = (TextView) view.findViewById(R.id.txt_edu);
        txt_edu_used = (TextView) view.findViewById(R.id.txt_edu_used);
        txt_edu_usable =(TextView) view.findViewById(R.id.txt_edu_usable);
        // The phone number is read from the current user at call time, and the header load starts
        // right after.
        recyclerview_info.setContentData(EZGlobalProperties.USER_URL + "userapi/get_guarantee_list?phone=" +EzAuthHelper.getEZDrupalUser().getPhoneNum());
        getCreditAmount(0);

        // The first tab is checked before the listener is attached, so this initial choice does
        // not run the visibility switch.
        segmented.check(R.id.button1);
        segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab shows its own table and hides the other, and toggles the add button
                // with it; ids other than the two buttons change nothing.
                switch (checkedId) {
                    case R.id.button1:
                        toolbar_right_txt.setVisibility(View.GONE);
                        recyclerview_info.setVisibility(View.VISIBLE);
                        recyclerview_info2.setVisibility(View.GONE);
                        break;
                    case R.id.button2:
                        toolbar_right_txt.setVisibility(View.VISIBLE);
                        recyclerview_info2.setVisibility(View.VISIBLE);
                        recyclerview_info.setVisibility(View.GONE);
                        break;


                }
            }

        });
        recyclerview_info2.setContentData(EZGlobalProperties.USER_URL + "userapi/get_bondsman_list?uid=" + EzAuthHelper.getUid());
        toolbar_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyDanBaoActivity.this,CreatedBondsmanActivity.class));
            }
        });


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }
    /**
     * After a guarantee change, the list is reloaded and the header amounts are fetched again with
     * index 1, so the header is not added a second time.
     */
    public void onEvent(MyDanbaoEvent event) {
        recyclerview_info.setContentData(EZGlobalProperties.USER_URL + "userapi/get_guarantee_list?phone=" +EzAuthHelper.getEZDrupalUser().getPhoneNum());
        getCreditAmount(1);
    }
    /**
     * Guarantor changes reload only the second table.
     */
    public void onEvent(MyBondsManEvent event) {
        recyclerview_info2.setContentData(EZGlobalProperties.USER_URL + "userapi/get_bondsman_list?uid=" + EzAuthHelper.getUid());
    }
}
