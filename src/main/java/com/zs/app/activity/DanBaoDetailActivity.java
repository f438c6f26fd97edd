/*
 * Shows one guarantee request for an order and lets the current user go on to sign it when their
 * credit profile allows. onCreate reads the guarantee row passed in the "cell" extra. It then
 * calls getOrderIfo, whose result goes to setData; setData fills the order views and calls
 * getBondsMan, which lists the guarantors and then picks getPaymentTable to fill the repayment
 * table. The confirm button runs getCreditStatus, which chains two remote calls to read the user's
 * credit profile before opening AddContactsActivity. The order values shared by all these
 * callbacks live in instance fields, and a posted MyDanbaoEvent reloads the order and the
 * guarantor list.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baoyz.widget.PullRefreshLayout;
import com.ez08.drupal.EzDrupalProfile;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.zaaach.toprightmenu.MenuItem;
import com.zaaach.toprightmenu.TopRightMenu;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.entity.MyDanbaoEvent;
import com.zs.app.entity.ZhifuBiaoEntity;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;
import com.zs.app.utils.Util;
import com.zs.app.view.ItemOrderBondsManList;
import com.zs.app.view.TableView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DanBaoDetailActivity extends BaseActivity {

    @BindView(R.id.swipeRefreshLayout)
    PullRefreshLayout pullRefreshLayout;
    @BindView(R.id.txt_id)
    TextView txt_id;
    @BindView(R.id.txt_user_name)
    TextView txt_user_name;
    @BindView(R.id.table)
    TableView tableView;
    @BindView(R.id.txt_youhuizuxi)
    TextView txt_youhuizuxi;
    @BindView(R.id.txt_prepay)
    TextView txt_prepay;
    @BindView(R.id.txt_qixian)
    TextView txt_qixian;
    @BindView(R.id.txt_celue)
    TextView txt_celue;
    @BindView(R.id.txt_link)
    TextView txt_link;
    @BindView(R.id.txt_price)
    TextView txt_price;
    @BindView(R.id.txt_commodity_price)
    TextView txt_commodity_price;
    @BindView(R.id.ll_commodity_link)
    LinearLayout llCommodityLink;
    @BindView(R.id.txt_commodity_name)
    TextView txtCommodityName;
    @BindView(R.id.ll_commodity_name)
    LinearLayout llCommodityName;
    @BindView(R.id.ll_bondmans)
    LinearLayout ll_bondmans;
    @BindView(R.id.bt_confirm)
    Button bt_confirm;

    private String data;
    String field_contract_num;
    private String field_gu_contract_number;
    private String field_gu_signing_state;

    /**
     * Order values written by onCreate or setData and read later by the display code, the click
     * handlers and getPaymentTable; the ones without an initializer stay null until something
     * assigns them.
     */
    String field_order_preferential = "";
    String field_order_first_payment = "";
    String field_contract_status = "" ;
    String field_order_repay_type;
    String field_order_lease_term;
    String field_order_leasehold_cost = "";
    String field_order_product_name = "";
    String field_order_contacts_name = "";
    String field_order_contacts_phone = "";
    private String field_guarantee_name;
    String field_order_contacts_province = "";
    String field_order_contacts_address = "";
    String field_contract_png = "";
    String field_gu_contract_png = "";
    String field_order_product_link = "";
    String field_order_product_price2 = "";
    String field_order_status = "";
    /**
     * Starts as the cell's field_guarantee_order, is replaced in setData by the order's "filed_id"
     * value, and is the key sent to getOrderInfo, getGuaranteeList and getPaymentTable.
     */
    String orderid = "";
    private String field_guarantee_id;
    String field_gu_bondsman_phone = "";
    String field_order_purchase_id = "";
    String field_order_paytableid;
    /**
     * Holds the field_guarantee_id of each guarantor row from the latest list and is sent with
     * tryPaymentTable; it is rebuilt on every successful getBondsMan, and getPaymentTable runs
     * only from that same callback, after the rebuild.
     */
    private ArrayList guarantees;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danbao_detail);
        setCustomTitle("担保信息");

        // This is paired with EventBus.getDefault().unregister(this) in onDestroy, and the two calls must stay balanced.
        EventBus.getDefault().register(this);

        // The caller passes the guarantee row as a serializable MapItem, and every value read from
        // its map below is cast to String.
        MapItem cell = (MapItem) getIntent().getSerializableExtra("cell");

        orderid= (String) cell.getMap().get("field_guarantee_order");
        // The order id is displayed with "400" put in front of it, so id 123 shows as "400123".
        txt_id.setText("400"+ orderid );

        field_gu_bondsman_phone = (String) cell.getMap().get("field_gu_bondsman_phone");
        field_contract_num = (String) cell.getMap().get("field_contract_num");
        field_order_contacts_name = (String) cell.getMap().get("field_order_contacts_name");
        field_order_contacts_phone = (String) cell.getMap().get("field_order_contacts_phone");
        field_order_contacts_province = (String) cell.getMap().get("field_order_contacts_province");
        field_order_contacts_address = (String) cell.getMap().get("field_order_contacts_address");
        field_gu_contract_number = (String) cell.getMap().get("field_gu_contract_number");
        // The name comes from the key field_guaranteed_name, not field_guarantee_name.
        field_guarantee_name = (String) cell.getMap().get("field_guaranteed_name");
        field_guarantee_id = (String) cell.getMap().get("field_guarantee_id");
        field_contract_status = (String) cell.getMap().get("field_contract_status");

        txt_user_name.setText(field_guarantee_name);

        field_gu_signing_state = (String) cell.getMap().get("field_gu_signing_state");
        field_contract_png = (String) cell.getMap().get("field_contract_png");
        field_gu_contract_png = (String) cell.getMap().get("field_gu_contract_png");

        // The signing state decides the confirm button: "0" hides it, while "1" or an empty string
        // shows it and wires it to the credit check; any other value leaves the button as the
        // layout defines it.
        if (field_gu_signing_state.equals("0")) {
            //已签署
            bt_confirm.setVisibility(View.GONE);
        } else if (field_gu_signing_state.equals("1") || field_gu_signing_state.isEmpty()) {
            //待签署
            bt_confirm.setText("前往签署担保合同");
            bt_confirm.setVisibility(View.VISIBLE);
            bt_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The busy dialog is opened only if it is not already showing, so repeated
                    // taps do not stack dialogs; each path through getCreditStatus closes it.
                    if (!DiaLogProgressUtils.getDialogProgressUtils().isShow()) {
                        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(DanBaoDetailActivity.this);
                    }
                    getCreditStatus();

                }
            });
        }

        // Pulling down reloads only the order; the guarantor list and the payment table follow
        // because setData calls getBondsMan, which in turn calls getPaymentTable.
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOrderIfo();
            }
        });

        getOrderIfo();
        // The initial spinner is cleared when the order request fails or finds no order, or when
        // the guarantor list request finishes, whether it succeeds or fails.
        pullRefreshLayout.setRefreshing(true);
    }

    /**
     * Static, so the last credit result and blacklist flag read here stay shared across instances
     * and remain set after this activity finishes.
     */
    public static String field_credit_result ;
    public static String field_isblack ;

    /**
     * Runs two remote calls in a row: getPids looks up the user's "credit_level_profile" id under
     * "level_pid", and that id is then used to load the profile from "entity_profile2". The result
     * decides between opening the contacts screen, offering a credit application, or showing a
     * toast. Each failure callback reports the error and closes the busy dialog.
     */
    private void getCreditStatus() {

        EzAuthHelper.getPids("credit_level_profile" , "level_pid" , new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(DanBaoDetailActivity.this,error);
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }

            @Override
            public void success(String s, Response response) {
                EzDrupalProfile ezDrupalProfile=new EzDrupalProfile();
                ezDrupalProfile.setUrl("entity_profile2");
                ezDrupalProfile.setIDName("pid");
                // The string returned by getPids is used directly as the pid of the profile to
                // load.
                ezDrupalProfile.setId(s);
                Map param=new HashMap();
                param.put("type","credit_level_profile");
                ezDrupalProfile.setFields(param);
                ezDrupalProfile.getNode(new Callback() {
                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(DanBaoDetailActivity.this,error);
                        Log.e("", error.toString());
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    }

                    @Override
                    public void success(Object s, Response response) {
                        // The raw response string is parsed back into a profile so that single
                        // field values can be read from it.
                        EzDrupalProfile result=new EzDrupalProfile((String) s);
                        // The credit branches below run only when the profile carries
                        // field_credit_result.
                        if(result.getSingleFieldValue("field_credit_result")!=null){
                           field_credit_result = result.getSingleFieldValue("field_credit_result").toString() ;
                            // A missing field_isblack becomes an empty string so the equals checks
                            // below still run; with an empty flag, neither "0" nor "1" matches.
                            // For example, credit "1" with no flag fails the first branch and then
                            // matches none of the others, so nothing is shown.
                            field_isblack =  result.getSingleFieldValue("field_isblack") != null
                                    ? result.getSingleFieldValue("field_isblack").toString() : "";
                            Log.d("授信状态：",field_credit_result);
                            Log.d("黑名单", "success: " + field_isblack);

                            // Only credit "1" together with a blacklist flag of "0" passes. This
                            // opens AddContactsActivity in "danbao" mode with the contact fields,
                            // the guarantee id and the order id, and then finishes this screen so
                            // Back does not return here.
                            if (field_credit_result.equals("1") && field_isblack.equals("0")) {
                                //通过
                                Intent intent = new Intent(DanBaoDetailActivity.this,AddContactsActivity.class);
                                intent.putExtra("type","danbao");
                                intent.putExtra("data",data);
                                intent.putExtra("field_order_contacts_name",field_order_contacts_name);
                                intent.putExtra("field_order_contacts_phone",field_order_contacts_phone);
                                intent.putExtra("field_order_contacts_province",field_order_contacts_province);
                                intent.putExtra("field_order_contacts_address",field_order_contacts_address);
                                intent.putExtra("field_guarantee_id",field_guarantee_id);
                                intent.putExtra("orderid",orderid);
                                startActivity(intent);

                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                DanBaoDetailActivity.this.finish();
                            } else if (field_credit_result.equals("0")) {
                                //未授信
                                new CircleDialog.Builder(DanBaoDetailActivity.this)
                                        .setTitle("提示")
                                        .setText("尚未获得授信，无法担保")
                                        .setTextColor(getResources().getColor(R.color.color_deep_default))
                                        .setWidth(0.7f)
                                        .setPositive("前往申请授信", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The positive button opens CreditExtensionActivity;
                                                // this screen stays open underneath.
                                                Intent intent = new Intent(DanBaoDetailActivity.this,CreditExtensionActivity.class);
                                                startActivity(intent);
                                            }
                                        })
                                        .setNegative("取消", null)
                                        .show();
                            } else if (field_credit_result.equals("2")) {
                                //待审核
                                ToastUtil.show(DanBaoDetailActivity.this,"您的授信申请正在审核中，信用审核通过后方可操作担保，请留意系统通知。");


                            } else if (field_credit_result.equals("3") || field_isblack.equals("1")) {
                                //失败
                                ToastUtil.show(DanBaoDetailActivity.this,"您的授信申请被拒绝，无法为其他用户担保。");


                            }
                        }
                        // Runs after every branch, and also when the profile has no
                        // field_credit_result, so a successful load always closes the busy dialog.
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    }
                });
            }
        });

    }

    /**
     * Fetches the order by orderid with the stored token and cookie and parses the response as a
     * JSON array. Only the first item goes to setData. An empty array stops the spinner here;
     * otherwise getBondsMan stops it later.
     */
    private void getOrderIfo() {
        ApiUtil.userApi.getOrderInfo(orderid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(DanBaoDetailActivity.this,error);
                pullRefreshLayout.setRefreshing(false);
            }

            @Override
            public void success(String s, Response response) {
                List<MapItem> mapItems = EzParseJson2Map.paresJsonFromArray(s);
                if (mapItems.size() > 0) {

                    setData(mapItems.get(0).getMap());
                } else {
                    pullRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
    /**
     * Copies the order values from the map and then fills the views. Several values have "[" and
     * "]" stripped from their string form, so a value that prints as "[12.5]" is stored as "12.5".
     * Only the product link and the pay table id are checked for null before toString; the other
     * toString calls need their keys to be present. Ends by calling getBondsMan.
     */
    private void setData(Map map) {
        if (map != null) {
            field_order_product_link = map.get("field_order_product_link")!=null
                    ? map.get("field_order_product_link").toString().replace("[","").replace("]","") : "";
            field_order_product_price2 = map.get("field_order_product_price2").toString().replace("[","").replace("]","");
            field_order_status = map.get("field_order_status").toString().replace("[","").replace("]","");
            // orderid changes here, so every later request (guarantors, stored payment table,
            // refresh) uses the order's "filed_id" value.
            orderid = (String) map.get("filed_id");
            field_order_purchase_id = (String) map.get("field_order_purchase_id");
            field_order_product_name = map.get("field_order_product_name").toString().replace("[","").replace("]","");
            field_order_leasehold_cost = (String) map.get("field_order_leasehold_cost");
            field_order_repay_type = (String) map.get("field_order_repay_type");
            field_order_lease_term = (String) map.get("field_order_lease_term");
            field_order_paytableid = map.get("field_order_paytableid")!=null
                    ? map.get("field_order_paytableid").toString().replace("[","").replace("]","") : "";

            field_order_preferential = (String) map.get("field_order_preferential");
            field_order_first_payment = (String) map.get("field_order_first_payment");
            field_contract_status = map.get("field_contract_status").toString().replace("[","").replace("]","");
        }
        // A missing or empty discount shows "0.00 元". When the trial payment table loads,
        // setzhifubiaoData overwrites this text with the summed discount.
        if (field_order_preferential != null && !field_order_preferential.isEmpty()) {
            txt_youhuizuxi.setText(field_order_preferential + " 元");
        } else {
            txt_youhuizuxi.setText("0.00 元");
        }

        if (field_order_first_payment != null && !field_order_first_payment.isEmpty()) {
            txt_prepay.setText(field_order_first_payment + "元");
        } else {
            txt_prepay.setText("0元");
        }

        if (field_order_product_price2!=null){
            txt_commodity_price.setText(field_order_product_price2+" 元");
        }
        txt_link.setText(field_order_product_link);
        txt_price.setText(field_order_leasehold_cost + " 元");

        // The link text and the product name both open the product link with an ACTION_VIEW
        // intent; an empty link makes the tap do nothing.
        txt_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (field_order_product_link.isEmpty()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(field_order_product_link);
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        txtCommodityName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (field_order_product_link.isEmpty()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(field_order_product_link);
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        // Repay types "0" to "2" map to celue1 to celue3; any other value leaves the text
        // unchanged.
        switch (field_order_repay_type){
            case "0":
                txt_celue.setText(getResources().getString(R.string.celue1));
                break;
            case "1":
                txt_celue.setText(getResources().getString(R.string.celue2));
                break;
            case "2":
                txt_celue.setText(getResources().getString(R.string.celue3));
                break;
        }

        // Lease terms "0" to "5" map to qixian1 to qixian6; any other value leaves the text
        // unchanged.
        switch (field_order_lease_term){
            case "0":
                txt_qixian.setText(getResources().getString(R.string.qixian1));
                break;
            case "1":
                txt_qixian.setText(getResources().getString(R.string.qixian2));
                break;
            case "2":
                txt_qixian.setText(getResources().getString(R.string.qixian3));
                break;
            case "3":
                txt_qixian.setText(getResources().getString(R.string.qixian4));
                break;
            case "4":
                txt_qixian.setText(getResources().getString(R.string.qixian5));
                break;
            case "5":
                txt_qixian.setText(getResources().getString(R.string.qixian6));
                break;
        }
        // Pay table ids 19, 20 and 21 replace whatever the lease-term switch set with qixian7.
        if (field_order_paytableid.equals("19") || field_order_paytableid.equals("20") || field_order_paytableid.equals("21")) {
            txt_qixian.setText(getResources().getString(R.string.qixian7));
        }

        // The guarantor list is reloaded each time order data arrives, and the spinner is stopped
        // from that request.
        getBondsMan();

        // When a product name is present, the name row is shown instead of the link row; otherwise
        // the link row is shown and the name row is hidden.
        if (field_order_product_name != null && !field_order_product_name.isEmpty()) {
            //展示商品名称
            llCommodityLink.setVisibility(View.GONE);
            llCommodityName.setVisibility(View.VISIBLE);
            txtCommodityName.setText(field_order_product_name);
        } else {
            llCommodityLink.setVisibility(View.VISIBLE);
            llCommodityName.setVisibility(View.GONE);
        }

    }

    /**
     * 完成初始化支付表
     **/
    private void setzhifubiaoData(ArrayList<ZhifuBiaoEntity> zhifubiaodatas, int status) {
        // Clears the table and sets its header. It then adds one row per entry, holding the
        // payment deadline and the rent amount, and sums each non-empty
        // field_datum_interest_reduced. For example, values "1.5", "" and "2" sum to 3.5, which
        // goes through Util.decimalFormat.
        double youhuibili = 0;
        TableView tableV = tableView.clearTableContents();
        tableV.setHeader("还款日期", "还款金额（¥）");
        for (ZhifuBiaoEntity zhifubiaodata : zhifubiaodatas) {
            tableV.addContent(zhifubiaodata.getField_payment_deadline(), zhifubiaodata.getField_payment_rent_amount());
            String field_datum_interest_reduced = zhifubiaodata.getField_datum_interest_reduced();
            if (field_datum_interest_reduced != null && !field_datum_interest_reduced.isEmpty()) {
                youhuibili = youhuibili + Double.parseDouble(field_datum_interest_reduced);
            }
        }
        //0 试算时  根据支付表计算优惠
        if (status == 0) {
            txt_youhuizuxi.setText(Util.decimalFormat(youhuibili) + "元");
        }
        // The table is redrawn once, after all rows have been added.
        tableV.refreshTable();
    }

    @OnClick({R.id.img_next})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.img_next:

                TopRightMenu topRightMenu = new TopRightMenu(this);
                List<MenuItem> menuItems = new ArrayList<>();
                menuItems.add(new MenuItem("查看租赁合同"));

                if (field_gu_signing_state.equals("0")) { //已签署
                    menuItems.add(new MenuItem("查看担保合同"));
                }
                topRightMenu
                        .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setWidth(320)
                        .showIcon(false)
                        .dimBackground(true)           //背景变暗
                        .needAnimationStyle(true)
                        .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                        .addMenuList(menuItems)
                        .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                            @Override
                            public void onMenuItemClick(int position, String name) {
                                // Item 0 shows the lease contract image from field_contract_png. A
                                // contract status of "0" or an empty status only shows a toast.
                                // The status comes from the cell and is replaced by the order's
                                // value once setData runs.
                                if (position==0) {
                                    if (field_contract_status.equals("0") || field_contract_status.isEmpty()) {
                                        ToastUtil.show("合同尚未签署~");
                                    } else {
                                        Intent intent = new Intent(DanBaoDetailActivity.this, ShowHetongActivity.class);
                                        intent.putExtra("mUrl", field_contract_png);
                                        intent.putExtra("title", "查看合同");
                                        startActivity(intent);
                                    }
                                } else if (position==1){
                                    if (field_gu_signing_state.equals("1") || field_gu_signing_state.isEmpty()) {
                                        ToastUtil.show("担保合同尚未签署~");
                                    } else {
                                        // Opens the guarantee contract image from
                                        // field_gu_contract_png in the same viewer as the lease
                                        // contract.
                                        Intent intent = new Intent(DanBaoDetailActivity.this, ShowHetongActivity.class);
                                        intent.putExtra("mUrl", field_gu_contract_png);
                                        intent.putExtra("title", "查看担保合同");
                                        startActivity(intent);
                                    }
                                }
                            }
                        }).showAsDropDown(btn_go_next, 10, 0);

                break;
        }
    }

    /**
     * Fetches the guarantors of orderid and rebuilds the guarantor rows and the guarantees id list
     * from scratch. It then loads either the stored or the trial payment table. The
     * pull-to-refresh spinner is stopped on both success and failure.
     */
    public void getBondsMan() {
        ApiUtil.userApi.getGuaranteeList("", orderid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {

                pullRefreshLayout.setRefreshing(false);
                ErrorUtil.init(DanBaoDetailActivity.this,error);
            }

            @Override
            public void success(String s, Response response) {
                List<MapItem> mapItems = EzParseJson2Map.paresJsonFromArray(s);
                guarantees = new ArrayList();
                // Old rows are removed first, so repeated loads replace the list instead of
                // appending to it.
                ll_bondmans.removeAllViews();
                for (int j = 0; j < mapItems.size(); j++) {
                    ItemOrderBondsManList itemOrderBondsManList = (ItemOrderBondsManList) LayoutInflater.from(DanBaoDetailActivity.this).inflate(R.layout.item_bondsman, null);
                    // Each row's remove control is hidden, so the list can only be viewed here.
                    itemOrderBondsManList.findViewById(R.id.txt_remove).setVisibility(View.GONE);
                    itemOrderBondsManList.setContentData(mapItems.get(j));
                    ll_bondmans.addView(itemOrderBondsManList);
                    guarantees.add(mapItems.get(j).getMap().get("field_guarantee_id"));
                    String field_gu_bondsman_user = (String) mapItems.get(j).getMap().get("field_gu_bondsman_user");
                }
                //担保人签署完成
                if ( Integer.parseInt(field_order_status) > Integer.parseInt(OrderDetailActivity.STATUS_NO_CONTRACT)  && Integer.parseInt(field_order_status)!=15) {
                    getPaymentTable(1);
                } else {
                    //担保人未签署完成
                    getPaymentTable(0);
                }
                pullRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * index 0 asks the server for a trial table built from the lease term, price, repay type and
     * guarantor ids. Any other index fetches the table stored for orderid. The index is also
     * passed to setzhifubiaoData, which uses it to decide whether to overwrite the discount text.
     */
    public void getPaymentTable(final int index) {
        if (index == 0) {
            // For pay table ids 19, 20 and 21, the trial request sends the pay table id as the
            // lease term. This overwrites the field, which keeps that value until setData runs
            // again.
            if (field_order_paytableid.equals("19") || field_order_paytableid.equals("20") || field_order_paytableid.equals("21")) {
                field_order_lease_term = field_order_paytableid;
            }
            //还未担保完成，试算
            ApiUtil.userApi.tryPaymentTable(String.valueOf(field_order_lease_term), field_order_product_price2, String.valueOf(field_order_repay_type), guarantees, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                @Override
                public void failure(RetrofitError error) {

                    // Failures here only report the error, because getBondsMan has already stopped
                    // the spinner.
                    ErrorUtil.init(DanBaoDetailActivity.this,error);
                }

                @Override
                public void success(String s, Response response) {
                    // Gson needs the TypeToken to keep the ArrayList element type; an empty body
                    // yields null, and then the table is left as it was.
                    Type type = new TypeToken<ArrayList<ZhifuBiaoEntity>>() {
                    }.getType();
                    ArrayList<ZhifuBiaoEntity> zhifuBiaoList = (new Gson()).fromJson(s, type);
                    if (zhifuBiaoList != null) {
                        setzhifubiaoData(zhifuBiaoList, index);
                        // The table is made visible only after the first payment table has loaded.
                        tableView.setVisibility(View.VISIBLE);
                    }
                }
            });

        } else {
            //担保人已签署完成，根据orderid获取支付表
            ApiUtil.userApi.getPaymentTable(orderid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                @Override
                public void failure(RetrofitError error) {

                    ErrorUtil.init(DanBaoDetailActivity.this,error);
                }

                @Override
                public void success(String s, Response response) {
                    Type type = new TypeToken<ArrayList<ZhifuBiaoEntity>>() {
                    }.getType();
                    ArrayList<ZhifuBiaoEntity> zhifuBiaoList = (new Gson()).fromJson(s, type);
                    if (zhifuBiaoList != null) {
                        setzhifubiaoData(zhifuBiaoList, index);
                        tableView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the EventBus registration made in onCreate, so events stop reaching
        // this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers each posted MyDanbaoEvent to this onEvent method. It shows the spinner,
     * hides the confirm button, and reloads the order and the guarantors. Because a successful
     * order load also calls getBondsMan through setData, the guarantor list is requested twice,
     * and the first request still uses the orderid held before the reload.
     */
    public void onEvent(MyDanbaoEvent event){
        pullRefreshLayout.setRefreshing(true);
        bt_confirm.setVisibility(View.GONE);
        getOrderIfo();
        getBondsMan();
    }
}
