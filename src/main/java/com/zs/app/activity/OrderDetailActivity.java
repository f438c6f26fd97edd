/*
 * Shows the details of one lease order and offers the action that fits the order's status code.
 * Order data comes either from a MapItem passed in the launching intent or from getOrderIfo.
 * setData copies it into string fields, fills the views and sets the button and menu visibility
 * for the status. setData then calls getBondsMan, which rebuilds the guarantor list and calls
 * getPaymentTable; that callback fills the repayment table through setzhifubiaoData and dismisses
 * the busy dialog opened earlier. Clicks, the top-right menu, pull-to-refresh, EventBus events and
 * guarantor-picker results each lead to another server call, usually followed by a fresh
 * getOrderIfo.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.baoyz.widget.PullRefreshLayout;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.zaaach.toprightmenu.MenuItem;
import com.zaaach.toprightmenu.TopRightMenu;
import com.zs.app.BaseActivity;
import com.zs.app.ListingGuranteeBean;
import com.zs.app.R;
import com.zs.app.entity.BondsMan;
import com.zs.app.entity.MineEvent;
import com.zs.app.entity.OrderEvent;
import com.zs.app.entity.ZhifuBiaoEntity;
import com.zs.app.fragment.HomeFragment;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.DateUtils;
import com.zs.app.utils.ErrorUtil;
import com.zs.app.utils.Util;
import com.zs.app.utils.UtilToast;
import com.zs.app.view.ItemOrderBondsManList;
import com.zs.app.view.TableView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Order values live in mutable string fields that setData overwrites on every load. Click handlers
 * and network callbacks read them later, so they always reflect the most recent successful load
 * rather than the state when a request started.
 */
public class OrderDetailActivity extends BaseActivity {


    /**
     * Header views (order id, consignee name, phone, address, order time, product link and price)
     * are rewritten by setData on every load, so nothing here keeps text from an earlier load.
     */
    @BindView(R.id.txt_id)
    TextView txt_id;

    @BindView(R.id.txt1)
    TextView txt1;

    @BindView(R.id.txt_phone)
    TextView txt_phone;

    @BindView(R.id.txt_address)
    TextView txt_address;

    @BindView(R.id.txt_date)
    TextView txt_date;

    @BindView(R.id.txt_link)
    TextView txt_link;

    @BindView(R.id.txt_price)
    TextView txt_price;

    /**
     * These start as empty strings so views and equals checks have a value before the first load.
     * setData overwrites them; the fields it reads with a plain cast become null when the map
     * lacks the key.
     */
    String field_order_logistic_code = "";
    String field_order_product_link = "";
    String field_order_consignee_name = "";
    String field_order_consignee_phone = "";
    String field_order_consignee_province = "";
    String field_order_consignee_address = "";
    String field_order_product_price2 = "";
    String field_order_product_name = "";
    String field_order_status = "";

    String field_order_time = "";
    String field_order_state_title = "";
    String field_order_state_subtitle = "";
    String field_order_preferential = "";


    /**
     * Filled from the "filed_id" key in setData or from the "orderid" intent extra. It is the
     * order key sent with the info, guarantor, payment-table, receipt, cancel and payment
     * requests.
     */
    String orderid = "";
    String field_order_purchase_id = "";
    String field_order_contacts_name = "";
    String field_order_contacts_phone = "";
    String field_order_contacts_province = "";
    String field_order_contacts_address = "";


    /**
     * Compared against "0" to "5" only in the deposit-refund menu branch; any other value, null
     * included, is not matched there.
     */
    String field_order_deposit_status = "";


    /**
     * Deposit amount as the server sent it; passed unchanged as the "price" extra to
     * PayMarginActivity from both the status-0 click and setData.
     */
    String field_order_cash_pledge = "";
    String field_contract_sign_date = "";//合同签订日期

    String field_contract_pdf = "";
    String field_contract_num = "";
    String field_order_contract_id = "";
    /**
     * A value of "1" makes the confirm button offer the change-management fee while the order is
     * in status 13; any other value hides the button in that status.
     */
    String field_order_chang_fee_paye = "";
    /**
     * First payment as text. It is shown in txt_prepay, passed to ChangeOrderActivity, and parsed
     * with Double.parseDouble for the status-26 payment, so there it must hold a number such as
     * "3000", which becomes 3000.0.
     */
    String field_order_first_payment = "";
    /**
     * Lease unit cost. It is shown through Util.decimalFormat, passed to ChangeOrderActivity, and
     * sent as the unit price when a trial repayment table is requested.
     */
    String field_order_leasehold_cost = "";
    /**
     * When it is non-empty, the top-right menu gains the entry for viewing the supplementary
     * agreement.
     */
    String field_change_supplementary = "";
    /**
     * Only "1" lets the supplementary agreement image open; any other value shows the not-signed
     * toast instead.
     */
    String field_change_issigned = "";


    /**
     * A status of "0" or empty blocks the contract viewer. field_contract_png and
     * field_bcxy_contract_png are the image addresses handed to ShowHetongActivity as "mUrl".
     */
    String field_contract_status = "";
    String field_contract_png = "";
    String field_bcxy_contract_png = "";

    /**
     * Title and subtitle text for the status banner come straight from field_order_state_title and
     * field_order_state_subtitle.
     */
    @BindView(R.id.txt_order_status)
    TextView txt_order_status;
    @BindView(R.id.img_status)
    ImageView img_status;
    @BindView(R.id.txt_order_status_des)
    TextView txt_order_status_des;

    /**
     * The logistics row and its link are hidden on every load and shown again only for status 12,
     * the shipping state.
     */
    @BindView(R.id.ll_wuliu)
    LinearLayout ll_wuliu;

    /**
     * The hint row and its text are hidden on every load and shown again only for status 8, the
     * contract-signing state.
     */
    @BindView(R.id.ll_txt_hint)
    LinearLayout ll_txt_hint;

    @BindView(R.id.txt_hint)
    TextView txt_hint;

    @BindView(R.id.txt_to_wuliu)
    TextView txt_to_wuliu;

    /**
     * setData sets this button's label and visibility from the status. click dispatches on the
     * same status, so a label and its action must be changed together.
     */
    @BindView(R.id.bt_confirm)
    Button bt_confirm;

    /**
     * Filled by setzhifubiaoData and made visible only after a payment-table response parses into
     * a non-null list.
     */
    @BindView(R.id.table)
    TableView tableView;

    /**
     * Repayment-strategy and lease-term text come from the code fields through string resources.
     * An unmatched code leaves the previous text in place.
     */
    @BindView(R.id.txt_celue)
    TextView txt_celue;

    @BindView(R.id.txt_qixian)
    TextView txt_qixian;

    @BindView(R.id.txt_youhui_title)
    TextView txt_youhui_title;

    /**
     * Written twice per load. setData first writes the server's preferential amount, then a trial
     * table from getPaymentTable(0) overwrites it with the summed interest reductions.
     */
    @BindView(R.id.txt_youhuizuxi)
    TextView txt_youhuizuxi;

    @BindView(R.id.txt_commodity_price)
    TextView txt_commodity_price;

    @BindView(R.id.txt_prepay)
    TextView txt_prepay;

    /**
     * Cleared and refilled with one inflated row per guarantor on each successful getBondsMan
     * call.
     */
    @BindView(R.id.ll_bondmans)
    LinearLayout ll_bondmans;

    /**
     * Both hold codes read with plain casts in setData. field_order_lease_term is also overwritten
     * with the pay-table id in getPaymentTable(0) when that id is 19, 20 or 21.
     */
    private String field_order_lease_term;
    private String field_order_repay_type;

    private LayoutInflater mInflater;
    /**
     * Guarantor rows parsed from the latest getBondsMan response; they are used to inflate rows
     * and to collect ids and phones.
     */
    private List<MapItem> bondsMapItem;
    /**
     * Set only when the activity starts with a "cell" extra. A later refresh uses the server
     * response instead and leaves this untouched.
     */
    private Map map;
    // 添加担保人
    @BindView(R.id.bt_add_bondsman)
    TextView bt_add_bondsman;

    // 已有担保人
    private List<BondsMan> bondsManlist = new ArrayList<BondsMan>();
    /**
     * Raw list of field_guarantee_id values rebuilt on each guarantor load. It is sent to
     * tryPaymentTable, so it stays null until the first getBondsMan success.
     */
    private List guarantees;
    /**
     * Normalized by setData to a non-null string. The values "19", "20" and "21" switch the
     * lease-term text and the id used for trial tables.
     */
    private String field_order_paytableid;

    /**
     * Its spinner is started by events, onNewIntent and receipt confirmation, and stopped only in
     * getOrderIfo's callbacks.
     */
    @BindView(R.id.swipeRefreshLayout)
    PullRefreshLayout pullRefreshLayout;
    // 商品名称
    @BindView(R.id.ll_commodity_name)
    LinearLayout llCommodityName;

    @BindView(R.id.txt_commodity_name)
    TextView txtCommodityName;

    @BindView(R.id.ll_commodity_link)
    LinearLayout llCommodityLink;


    //订单未交纳保证金状态
    public static String STATUS_NO_MARGIN = "0";
    //订单未做芝麻认证状态
    public static String STATUS_NO_ZHIMA_RENZHENG = "1";
    //订单待审核状态
    public static String STATUS_WAIT = "2";
    // 订单修改状态
    public static String STATUS_CHANGE_ORDER = "5";
    // 订单代购状态
    public static String STATUS_TO_PURCHASE = "6";
    // 订单未做合同状态
    public static String STATUS_NO_CONTRACT = "8";
    //订单待发货状态
    public static String STATUS_WAIT_FOR_SENTING = "11";
    //订单运送中状态
    public static String STATUS_SENTING = "12";
    //订单执行中状态
    public static String STATUS_EXECUTION = "13";
    //待支付留购价款状态
    public static String STATUS_PAY_DONE_NO_PURCHASE = "14";
    //业务终止状态
    public static String STATUS_ENDING = "15";
    //待支付首付款状态
    public static String STATUS_WAIT_DOWN_PAYMENT = "26";
    /**
     * listBean holds picker guarantors not already on the order, guranteeList holds their request
     * form, and bondsmanNumber counts phone matches. addGurantee resets all three on each call.
     */
    private List<BondsMan> listBean = new ArrayList<>();
    private int bondsmanNumber = 0;
    private List<ListingGuranteeBean> guranteeList = new ArrayList<>();


    /**
     * A single handler for the bound views; the action is chosen by view id and, for the confirm
     * button and the menu, by the current status string.
     */
    @OnClick({R.id.bt_confirm, R.id.img_next, R.id.txt_to_wuliu, R.id.bt_add_bondsman, R.id.ll_wuliu})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.bt_add_bondsman: {//添加担保人
                // Hands over the current guarantors, which carry only phone numbers from
                // getBondsMan. The picker answers through onActivityResult under request code
                // 10000.
                Intent i = new Intent(this, AddBondsManListActivity.class);
                i.putExtra("beans", (Serializable) bondsManlist);
                startActivityForResult(i, 10000);
                break;
            }
            case R.id.bt_confirm:
                // Each branch matches one status constant. A status that no branch matches, such
                // as 2 or 11, makes the click do nothing.
                if (field_order_status.equals(STATUS_NO_CONTRACT)) {

                    // Status 8 opens the contact form prefilled with the contact fields and the
                    // order id.
                    Intent intent = new Intent(OrderDetailActivity.this, AddContactsActivity.class);
                    intent.putExtra("field_order_contacts_name", field_order_contacts_name);
                    intent.putExtra("field_order_contacts_phone", field_order_contacts_phone);
                    intent.putExtra("field_order_contacts_province", field_order_contacts_province);
                    intent.putExtra("field_order_contacts_address", field_order_contacts_address);
                    intent.putExtra("orderid", orderid);
                    startActivity(intent);
                } else if (field_order_status.equals(STATUS_NO_MARGIN)) {
                    // Status 0 opens deposit payment with the order id and deposit amount.
                    Intent intent = new Intent(OrderDetailActivity.this, PayMarginActivity.class);
                    intent.putExtra("orderid", orderid);
                    intent.putExtra("price", field_order_cash_pledge);

                    startActivity(intent);

                } else if (field_order_status.equals(STATUS_NO_ZHIMA_RENZHENG)) {
                    Intent intent = new Intent(this, CreditExtensionActivity.class);

                    startActivity(intent);

                } else if (field_order_status.equals(STATUS_SENTING)) {
                    // Status 12 confirms receipt on the server and then reloads the order.
                    goodsConfirm();
                } else if (field_order_status.equals(STATUS_PAY_DONE_NO_PURCHASE)) {//支付留购款
                    // Status 14 pays a fixed total of 1.0, which matches the button label set in
                    // setData.
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("orderId", orderid);
                    intent.putExtra("paytype", "order_lgjk");
                    intent.putExtra("totalprice", 1d);
                    startActivity(intent);
                } else if (field_order_status.equals(STATUS_CHANGE_ORDER)) {
                    //修改订单页面
                    Intent intent = new Intent(this, ChangeOrderActivity.class);
                    // Status 5 opens the order change form with the costs and the link text
                    // currently shown.
                    intent.putExtra("orderid", orderid);
                    intent.putExtra("field_order_leasehold_cost", field_order_leasehold_cost);
                    intent.putExtra("field_order_first_payment", field_order_first_payment);
                    intent.putExtra("field_order_product_price2", field_order_product_price2);
                    intent.putExtra("link", txt_link.getText().toString());
                    startActivity(intent);
                } else if (field_order_status.equals(STATUS_WAIT_DOWN_PAYMENT)) {
                    // 支付首付款
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("orderId", orderid);
                    intent.putExtra("paytype", "order_init_pay");
                    // For example, a first payment of "2500.50" reaches PayActivity as 2500.5.
                    intent.putExtra("totalprice", Double.parseDouble(field_order_first_payment));
                    startActivity(intent);

                } else if (field_order_status.equals(STATUS_EXECUTION)) {

                    // Status 13 asks for the change-plan fee first. The fee string from the reply
                    // is kept in the fee field and parsed into the PayActivity total; a JSON error
                    // is only printed and no screen opens.
                    ApiUtil.userApi.getChangePlan(field_order_contract_id, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            try {
                                JSONObject object = new JSONObject(s);

                                fee = (String) object.get("fee");
                                Intent intent = new Intent(OrderDetailActivity.this, PayActivity.class);
                                intent.putExtra("orderId", orderid);
                                intent.putExtra("paytype", "chang_plan");
                                intent.putExtra("totalprice", Double.parseDouble(fee));
                                startActivity(intent);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ErrorUtil.init(OrderDetailActivity.this, error);
                        }
                    });
                }


                break;

            case R.id.img_next:

                // The menu is built from the status. For status "13" it gets the prepayment,
                // plan-change and contract entries; for "5" only the cancel entry, since 5 is not
                // above 8. The supplementary-agreement entry is added for any status.
                TopRightMenu topRightMenu = new TopRightMenu(this);
                List<MenuItem> menuItems = new ArrayList<>();
                // 13 是执行中
                if (field_order_status.equals(STATUS_EXECUTION)) {
                    menuItems.add(new MenuItem("提前还款"));
                }
                if (field_order_status.equals(STATUS_EXECUTION)) {
                    menuItems.add(new MenuItem("还款计划变更"));
                }

                //需修改 / 代购中
                if (field_order_status.equals(STATUS_CHANGE_ORDER) || field_order_status.equals(STATUS_TO_PURCHASE)) {
                    menuItems.add(new MenuItem("取消订单"));
                }

                //>8 已过未做合同状态
                if (Integer.parseInt(field_order_status) > 8 && !field_order_status.equals(STATUS_WAIT_DOWN_PAYMENT)) {
                    menuItems.add(new MenuItem("查看合同"));
                }
                if (field_change_supplementary != null && !field_change_supplementary.isEmpty()) {
                    // 有补充协议
                    menuItems.add(new MenuItem("查看补充协议"));
                }
                // With no entries, no menu is shown and the tap has no effect.
                if (menuItems.size() > 0) {
                    topRightMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setWidth(118)
                            .showIcon(false)
                            .dimBackground(true)
                            .needAnimationStyle(true)
                            .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                            .addMenuList(menuItems)
                            .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                                @Override
                                public void onMenuItemClick(int position, String title) {
                                    if (title.equals("提前还款")) {
                                        // Status 8 or below, and status 15, stop here with a toast
                                        // before any request is made.
                                        if (Integer.parseInt(field_order_status) <= 8) {
                                            ToastUtil.show("您还未完成订单哦~");
                                            return;
                                        }
                                        // 判断终止状态
                                        if (field_order_status.equals(STATUS_ENDING)) {
                                            ToastUtil.show("业务已终止");
                                            return;
                                        }
                                        // Each of the three callback paths below (parse error,
                                        // success, network failure) dismisses this busy dialog.
                                        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(OrderDetailActivity.this);
                                        ApiUtil.userApi.getSelfPayAll(orderid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                                            // These start at 0 and "". If the response lacks
                                            // "amount" or fails to parse, the payment screen does
                                            // not open.
                                            Double amount = 0d;
                                            String bill_id = "";

                                            @Override
                                            public void success(String s, Response response) {
                                                try {
                                                    JSONObject object = new JSONObject(s);
                                                    // The amount arrives as a string and is converted to
                                                    // a Double; for example "1520.00" becomes 1520.0 and
                                                    // is passed as the prepayment total.
                                                    amount = Double.valueOf((String) object.get("amount"));
                                                    bill_id = (String) object.get("bill_id");

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                                    ToastUtil.show("获取数据失败");
                                                    return;
                                                }
                                                Intent intent = new Intent(OrderDetailActivity.this, PayActivity.class);
                                                intent.putExtra("orderId", orderid);
                                                intent.putExtra("paytype", "order_prepayment");
                                                intent.putExtra("totalprice", amount);
                                                startActivity(intent);
                                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                ErrorUtil.init(OrderDetailActivity.this, error);
                                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                            }
                                        });

                                    } else if (title.equals("还款计划变更")) {
                                        // 13 是执行中
                                        if (Integer.parseInt(field_order_status) <= 8) {
                                            ToastUtil.show("您还未完成订单哦~");
                                            return;
                                        }
                                        // 判断终止状态
                                        if (field_order_status.equals(STATUS_ENDING)) {
                                            ToastUtil.show("业务已终止");
                                            return;
                                        }

                                        ApiUtil.userApi.getChangePlan(field_order_contract_id, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                                            @Override
                                            public void success(String s, Response response) {
                                                try {
                                                    JSONObject object = new JSONObject(s);
                                                    // A code of 0 opens the plan-change screen with the
                                                    // principal, the fee and both ids. Any other code
                                                    // shows the server's msg in a dialog with a single
                                                    // confirm button.
                                                    if ((int) object.get("code") == 0) {
                                                        String principle = (String) object.get("principle");
                                                        // Also stored in the activity's fee field, which the
                                                        // status-13 confirm click writes the same way.
                                                        fee = (String) object.get("fee");
                                                        Intent intent = new Intent(OrderDetailActivity.this, ChangePlanActivity.class);
                                                        intent.putExtra("id", field_order_contract_id);
                                                        intent.putExtra("principle", principle);
                                                        intent.putExtra("fee", fee);
                                                        intent.putExtra("orderid", orderid);
                                                        startActivity(intent);
                                                    } else {
                                                        String msg = (String) object.get("msg");
                                                        new CircleDialog.Builder(OrderDetailActivity.this)
                                                                .setTitle("提示")
                                                                .setText(msg)
                                                                .setTextColor(getResources().getColor(R.color.color_deep_default))
                                                                .setWidth(0.7f)

                                                                .setPositive("确定", null)
                                                                .show();
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                ErrorUtil.init(OrderDetailActivity.this, error);
                                            }
                                        });


                                    } else if (title.contains("申请退还保证金")) {
                                        if (Integer.parseInt(field_order_status) <= 1) {
                                            ToastUtil.show("您还未交纳保证金哦~");
                                            return;
                                        }
                                        if (field_order_deposit_status.equals("0") || field_order_deposit_status.equals("1")) {
                                        } else if (field_order_deposit_status.equals("2")) {
                                            Toast.makeText(OrderDetailActivity.this, "保证金退款中", Toast.LENGTH_LONG).show();
                                            return;
                                        } else if (field_order_deposit_status.equals("3")) {
                                            Toast.makeText(OrderDetailActivity.this, "保证金已退款", Toast.LENGTH_LONG).show();
                                            return;

                                        } else if (field_order_deposit_status.equals("4")) {
                                            Toast.makeText(OrderDetailActivity.this, "保证金已扣除", Toast.LENGTH_LONG).show();
                                            return;

                                        } else if (field_order_deposit_status.equals("5")) {
                                            Toast.makeText(OrderDetailActivity.this, "保证金已免除", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        DiaLogProgressUtils dp = DiaLogProgressUtils.getDialogProgressUtils();
                                        dp.showBusyDialog(OrderDetailActivity.this);

                                        final EZDrupalEntity node = new EZDrupalEntity();
                                        node.setUrl("entity_apply_for_deposit");
                                        Map fs = new HashMap();

                                        fs.put("type", "apply_for_deposit");
                                        fs.put("title", EzAuthHelper.getNickName() + "的退保证金申请");
                                        EZDrupalEntity orderid_e = new EZDrupalEntity();
                                        orderid_e.setId(orderid);
                                        fs.put("field_deposit_orderid", orderid_e);
                                        fs.put("field_deposit_date", DateUtils.getCurrentTime()); // 申请时间
                                        node.setFields(fs);
                                        // 创建节点
                                        node.createNode(new Callback() {
                                            @Override
                                            public void success(Object o, Response response) {
                                                getOrderIfo();
                                                ToastUtil.show("申请成功");
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                ErrorUtil.init(OrderDetailActivity.this, error);
                                                Log.e("", error.toString());
                                                ToastUtil.show("申请失败");
                                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                            }
                                        });
                                    } else if (title.equals("退货")) {
                                        // 13 是执行中
                                        if (Integer.parseInt(field_order_status) < 13) {
                                            ToastUtil.show("您还未收到货物~");
                                            return;
                                        }
                                        // 判断终止状态
                                        if (field_order_status.equals(STATUS_ENDING)) {
                                            ToastUtil.show("业务已终止");
                                            return;
                                        }
                                        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(OrderDetailActivity.this);
                                        final EZDrupalEntity node = new EZDrupalEntity();
                                        node.setUrl("entity_return_request");
                                        Map fs = new HashMap();

                                        fs.put("type", "return_request");
                                        fs.put("title", EzAuthHelper.getNickName() + "的退货申请");
                                        EZDrupalEntity orderid_e = new EZDrupalEntity();
                                        orderid_e.setId(orderid);
                                        fs.put("field_request_orderid", orderid_e);
                                        fs.put("field_request_date", DateUtils.getCurrentTime()); // 申请时间
                                        fs.put("field_request_status", "0");
                                        node.setFields(fs);
                                        // 创建节点
                                        node.createNode(new Callback() {
                                            @Override
                                            public void success(Object o, Response response) {
                                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                                ToastUtil.show("申请成功");
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                ErrorUtil.init(OrderDetailActivity.this, error);
                                                Log.e("", error.toString());
                                                ToastUtil.show("申请失败");
                                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                            }
                                        });

                                    } else if (title.equals("查看合同")) {


                                        // An empty or "0" contract status only toasts. Otherwise
                                        // the signed contract image opens with field_contract_png
                                        // as its address.
                                        if (field_contract_status.equals("0") || field_contract_status.isEmpty()) {
                                            ToastUtil.show("合同尚未签署~");

                                        } else {
                                            Intent i2 = new Intent(OrderDetailActivity.this, ShowHetongActivity.class);
                                            i2.putExtra("mUrl", field_contract_png);
                                            i2.putExtra("title", "查看合同");
                                            startActivity(i2);


                                        }

                                    } else if (title.equals("查看补充协议")) {
                                        // The supplementary agreement opens only when
                                        // field_change_issigned is "1".
                                        if (field_change_issigned.equals("1")) {
                                            Intent i2 = new Intent(OrderDetailActivity.this, ShowHetongActivity.class);
                                            i2.putExtra("mUrl", field_bcxy_contract_png);
                                            i2.putExtra("title", "查看补充协议");
                                            startActivity(i2);


                                        } else {
                                            ToastUtil.show("补充协议未签署~");


                                        }
                                    } else if (title.equals("取消订单")) {
                                        // Cancelling closes this screen only when the reply's code
                                        // is "1", after showing its msg. optString yields "" for a
                                        // missing key, so any other reply leaves the screen open
                                        // without a message.
                                        ApiUtil.userApi.goCancelOrder(orderid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                                            @Override
                                            public void success(String s, Response response) {
                                                try {
                                                    JSONObject ob = new JSONObject(s);
                                                    String code = ob.optString("code");
                                                    String msg = ob.optString("msg");
                                                    if (code != null && code.equals("1")) {
                                                        UtilToast.showShortToast(OrderDetailActivity.this, msg);
                                                        finish();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                ErrorUtil.init(OrderDetailActivity.this, error);
                                            }
                                        });
                                    }


                                }
                            })
                            .showAsDropDown(btn_go_next, 0, 0);
                }
                break;
            case R.id.txt_to_wuliu: {//物流信息
                // Passes the product link, purchase id and waybill code to the logistics screen;
                // all three come from the last load.
                Intent i = new Intent(this, LogisticsInfoActivity.class);
                i.putExtra("shoppingLink", field_order_product_link);
                i.putExtra("orderId", field_order_purchase_id);
                i.putExtra("waybillId", field_order_logistic_code);
                startActivity(i);
                break;
            }
        }
    }

    /**
     * Rebuilds the repayment table from a parsed schedule. haveData is the same flag as
     * getPaymentTable's statuCode: 0 means a trial table and 1 means the signed contract's table.
     */
    private void setzhifubiaoData(ArrayList<ZhifuBiaoEntity> zhifuBiao, int haveData) {


        // Old rows are cleared first, so each response replaces the table rather than appending to
        // it.
        TableView table = tableView.clearTableContents();
        table.setHeader("还款日期", "还款金额（¥）");
        double interest = 0;
        for (ZhifuBiaoEntity lContent : zhifuBiao) {
            String have_yihuan = "";
            // A row gets the repaid suffix only when the status is 8 or more and the row's
            // reimbursement flag is 1. For example, status "13" with flag 1 shows "300 (已还款)".
            if (Integer.parseInt(field_order_status) >= Integer.parseInt(STATUS_NO_CONTRACT) && lContent.getField_payment_is_reimbursement() == 1) {
                have_yihuan = " (已还款)";
                // Once any schedule row has been repaid, the add-guarantor button is hidden, even
                // if setData's 28-day rule had shown it.
                if (bt_add_bondsman.getVisibility() == View.VISIBLE) {
                    bt_add_bondsman.setVisibility(View.GONE);

                }

            }
            // Only trial tables add up the per-row interest reductions; a null or empty value adds
            // nothing.
            if (haveData == 0) {
                // 减免利息
                String field_datum_interest_reduced = lContent.getField_datum_interest_reduced();
                if (field_datum_interest_reduced != null && !field_datum_interest_reduced.isEmpty()) {
                    interest = interest + Double.parseDouble(field_datum_interest_reduced);
                }
            }
            table.addContent(lContent.getField_payment_deadline(), lContent.getField_payment_rent_amount() + have_yihuan);
        }
        if (haveData == 0) {
            // The pattern "0.00" always gives two decimals; for example, reductions "12.5" and "3"
            // sum to 15.5 and display as "15.50 元".
            DecimalFormat df = new DecimalFormat();
            df.applyPattern("0.00");// 将格式应用于格式化器


            String youhuizuxi = df.format(interest);
            txt_youhuizuxi.setText(youhuizuxi + " 元");
        }

        // 刷新
        table.refreshTable();

    }

    /**
     * The most recent change-plan fee string from either getChangePlan callback.
     */
    private String fee;

    /**
     * Copies the order map into fields and redraws the screen. It must run on the main thread
     * because it touches views directly. It ends by starting the guarantor and payment-table
     * chain, which dismisses the busy dialog.
     */
    private void setData(Map mdata) {
        if (mdata != null) {
            // These values pass through toString with square brackets removed, so a value printing
            // as "[SF123]" is stored as "SF123". A missing key becomes "", which keeps later
            // equals calls from failing on null.
            field_order_logistic_code = mdata.get("field_order_logistic_code") == null ? "" : mdata.get("field_order_logistic_code").toString().replace("[", "").replace("]", "");
            field_order_product_link = mdata.get("field_order_product_link") == null ? "" : mdata.get("field_order_product_link").toString().replace("[", "").replace("]", "");
            field_order_consignee_name = mdata.get("field_order_consignee_name") == null ? "" : mdata.get("field_order_consignee_name").toString().replace("[", "").replace("]", "");
            field_order_consignee_phone = mdata.get("field_order_consignee_phone") == null ? "" : mdata.get("field_order_consignee_phone").toString().replace("[", "").replace("]", "");
            field_order_consignee_province = mdata.get("field_order_consignee_province") == null ? "" : mdata.get("field_order_consignee_province").toString().replace("[", "").replace("]", "");
            field_order_consignee_address = mdata.get("field_order_consignee_address") == null ? "" : mdata.get("field_order_consignee_address").toString().replace("[", "").replace("]", "");
            field_order_product_price2 = mdata.get("field_order_product_price2") == null ? "" : mdata.get("field_order_product_price2").toString().replace("[", "").replace("]", "");
            field_order_product_name = mdata.get("field_order_product_name") == null ? "" : mdata.get("field_order_product_name").toString().replace("[", "").replace("]", "");
            field_order_status = mdata.get("field_order_status") == null ? "" : mdata.get("field_order_status").toString().replace("[", "").replace("]", "");
            field_order_preferential = mdata.get("field_order_preferential") == null ? "" : mdata.get("field_order_preferential").toString().replace("[", "").replace("]", "");
            field_contract_status = mdata.get("field_contract_status") == null ? "" : mdata.get("field_contract_status").toString().replace("[", "").replace("]", "");
            field_change_issigned = mdata.get("field_change_issigned") == null ? "" : mdata.get("field_change_issigned").toString().replace("[", "").replace("]", "");
            field_order_paytableid = mdata.get("field_order_paytableid") == null ? "" : mdata.get("field_order_paytableid").toString().replace("[", "").replace("]", "");

            // The remaining keys are read with a plain cast, so each must hold a String or be
            // absent. An absent key leaves the field null.
            orderid = (String) mdata.get("filed_id");
            field_order_purchase_id = (String) mdata.get("field_order_purchase_id");
            field_order_repay_type = (String) mdata.get("field_order_repay_type");
            field_order_lease_term = (String) mdata.get("field_order_lease_term");

            field_order_status = (String) mdata.get("field_order_status");

            field_order_time = (String) mdata.get("field_order_time");
            field_order_contacts_name = (String) mdata.get("field_order_contacts_name");
            field_order_contacts_phone = (String) mdata.get("field_order_contacts_phone");
            field_order_contacts_province = (String) mdata.get("field_order_contacts_province");
            field_order_contacts_address = (String) mdata.get("field_order_contacts_address");
            field_order_status = (String) mdata.get("field_order_status");
            field_order_state_title = (String) mdata.get("field_order_state_title");
            field_order_state_subtitle = (String) mdata.get("field_order_state_subtitle");

            // 保证金
            field_order_deposit_status = (String) mdata.get("field_order_deposit_status");
            // 保证金金额（元）
            field_order_cash_pledge = (String) mdata.get("field_order_cash_pledge");
            field_contract_sign_date = (String) mdata.get("field_contract_sign_date");//合同签订日期
            field_contract_pdf = (String) mdata.get("field_contract_pdf");
            field_contract_num = (String) mdata.get("field_contract_num");
            field_order_contract_id = (String) mdata.get("field_order_contract_id");
            field_order_chang_fee_paye = (String) mdata.get("field_order_chang_fee_paye");
            field_order_first_payment = (String) mdata.get("field_order_first_payment");
            field_order_leasehold_cost = (String) mdata.get("field_order_leasehold_cost");
            field_change_supplementary = (String) mdata.get("field_change_supplementary");

            field_contract_png = (String) mdata.get("field_contract_png");
            field_bcxy_contract_png = (String) mdata.get("field_bcxy_contract_png");
        }


        // The shown id is "400" followed by the order id; for example "123" displays as "400123".
        txt_id.setText("400" + orderid);
        if (field_order_first_payment != null && !field_order_first_payment.isEmpty()) {
            txt_prepay.setText(field_order_first_payment + " 元");
        } else {
            txt_prepay.setText(0 + " 元");
        }
        // 担保人：合同签订 28 天后不能再添加
        String current_time_now = DateUtils.getCurrentTime();
        // Both times are converted with DateUtils.dateToLong. A result of 0 for the signing date
        // is treated as no contract yet.
        long current = DateUtils.dateToLong(current_time_now);
        long dateToLong = DateUtils.dateToLong(field_contract_sign_date);
        // 2419200000 ms is 28 × 86,400,000 ms, so the cut-off falls exactly 28 days after signing.
        long current_time_sign = dateToLong + 2419200000L;
        if (dateToLong == 0) {
            if (field_order_status.equals(STATUS_ENDING)) {
                bt_add_bondsman.setVisibility(View.GONE);
            } else {
                //未做合同，拿不到合同签订时间。
                bt_add_bondsman.setVisibility(View.VISIBLE);
            }

        } else if (current > current_time_sign) {
            bt_add_bondsman.setVisibility(View.GONE);
        } else {
            bt_add_bondsman.setVisibility(View.VISIBLE);
        }


        txt_date.setText(field_order_time);
        txt_link.setText(field_order_product_link);
        txt1.setText("收货人：" + field_order_consignee_name);
        txt_phone.setText("手机：" + field_order_consignee_phone);
        txt_address.setText("收货地址：" + field_order_consignee_province + field_order_consignee_address);
        txt_price.setText(Util.decimalFormat(field_order_leasehold_cost) + " 元");
        txt_order_status.setText(field_order_state_title);
        txt_order_status_des.setText(field_order_state_subtitle);


        // These are reset on every load so that only the status-12 and status-8 branches below
        // show them again.
        ll_wuliu.setVisibility(View.GONE);
        txt_to_wuliu.setVisibility(View.INVISIBLE);


        ll_txt_hint.setVisibility(View.GONE);
        txt_hint.setVisibility(View.GONE);

        // field_order_preferential is normalized above, so it is never null here; empty shows
        // "0.00 元".
        if (field_order_preferential.isEmpty()) {
            txt_youhuizuxi.setText("0.00 元");
        } else {
            txt_youhuizuxi.setText(field_order_preferential + " 元");
        }
        if (field_order_product_price2 != null) {
            txt_commodity_price.setText(field_order_product_price2 + " 元");
        }

        // Status 0 also opens the deposit payment screen directly. This happens every time setData
        // runs in that status, including refreshes from events and pull-to-refresh.
        if (field_order_status.equals(STATUS_NO_MARGIN)) {//订单未交纳保证金状态 0
            img_status.setImageResource(R.mipmap.noway);
            bt_confirm.setVisibility(View.VISIBLE);
            bt_confirm.setText("前往交纳保证金");
            btn_go_next.setVisibility(View.GONE);

            Intent intent = new Intent(OrderDetailActivity.this, PayMarginActivity.class);
            intent.putExtra("orderid", orderid);
            intent.putExtra("price", field_order_cash_pledge);

            startActivity(intent);

        } else if (field_order_status.equals(STATUS_NO_ZHIMA_RENZHENG)) {//订单未做芝麻认证状态 1
            img_status.setImageResource(R.mipmap.noway);
            // Reads the credit result kept in a static field of HomeFragment. "0" offers the
            // credit application, "2" hides the button, and any other value keeps the button's
            // previous visibility.
            if (HomeFragment.field_credit_result.equals("0")) {
                bt_confirm.setVisibility(View.VISIBLE);
                bt_confirm.setText("前往申请授信");
            } else if (HomeFragment.field_credit_result.equals("2")) {
                bt_confirm.setVisibility(View.GONE);
            }

            img_next.setVisibility(View.GONE);
        } else if (field_order_status.equals(STATUS_WAIT)) { //订单待审核状态 2
            img_status.setImageResource(R.mipmap.noway);
            bt_confirm.setVisibility(View.GONE);

            img_next.setVisibility(View.GONE);
        } else if (field_order_status.equals("4")) {
            img_status.setImageResource(R.mipmap.noway);
            bt_confirm.setVisibility(View.GONE);
            img_next.setVisibility(View.GONE);
        } else if (field_order_status.equals(STATUS_CHANGE_ORDER)) { //订单需修改
            img_status.setImageResource(R.mipmap.noway);
            bt_confirm.setVisibility(View.VISIBLE);
            bt_confirm.setText("修改订单");

            img_next.setVisibility(View.VISIBLE);
        } else if (field_order_status.equals(STATUS_TO_PURCHASE)) {//订单代购中
            img_status.setImageResource(R.mipmap.noway);
            bt_confirm.setVisibility(View.GONE);

            img_next.setVisibility(View.VISIBLE);
        } else if (field_order_status.equals("7")) {
            img_status.setImageResource(R.mipmap.noway);
            bt_confirm.setVisibility(View.GONE);
            img_next.setVisibility(View.GONE);
        } else if (field_order_status.equals(STATUS_NO_CONTRACT)) {//订单未做合同状态 8
            img_status.setImageResource(R.mipmap.noway);
            ll_txt_hint.setVisibility(View.VISIBLE);
            txt_hint.setVisibility(View.VISIBLE);
            bt_confirm.setVisibility(View.VISIBLE);
            bt_confirm.setText("同意签署租赁合同");

            img_next.setVisibility(View.GONE);
        } else if (field_order_status.equals("9")) {
            img_status.setImageResource(R.mipmap.noway);
            bt_confirm.setVisibility(View.GONE);

            img_next.setVisibility(View.VISIBLE);
        } else if (field_order_status.equals("10")) {
            img_status.setImageResource(R.mipmap.noway);
            bt_confirm.setVisibility(View.GONE);

            img_next.setVisibility(View.VISIBLE);
        } else if (field_order_status.equals(STATUS_WAIT_FOR_SENTING)) {//订单待发货状态
            img_status.setImageResource(R.mipmap.noway);
            bt_confirm.setVisibility(View.GONE);
            img_next.setVisibility(View.VISIBLE);
        } else if (field_order_status.equals(STATUS_SENTING)) {//订单运送中状态
            img_status.setImageResource(R.mipmap.noway);
            bt_confirm.setVisibility(View.VISIBLE);
            bt_confirm.setText("确认收货");
            img_next.setVisibility(View.VISIBLE);
            ll_wuliu.setVisibility(View.VISIBLE);
            txt_to_wuliu.setVisibility(View.VISIBLE);
        } else if (field_order_status.equals(STATUS_PAY_DONE_NO_PURCHASE)) {//待支付留购价款状态
            img_status.setImageResource(R.mipmap.noway);
            bt_confirm.setText("前往支付留购价款(1元)");
            bt_confirm.setVisibility(View.VISIBLE);
            img_next.setVisibility(View.VISIBLE);

        } else if (field_order_status.equals(STATUS_EXECUTION)) {//订单执行中
            img_status.setImageResource(R.mipmap.noway);
            // This call needs field_order_chang_fee_paye to be non-null whenever the status is 13.
            if (field_order_chang_fee_paye.equals("1")) {
                bt_confirm.setVisibility(View.VISIBLE);
                bt_confirm.setText("前往支付变更管理费");
            } else {
                bt_confirm.setVisibility(View.GONE);
            }


            img_next.setVisibility(View.VISIBLE);
        } else if (field_order_status.equals(STATUS_ENDING)) {//订单--业务终止
            img_status.setImageResource(R.mipmap.noway);
            bt_confirm.setVisibility(View.GONE);

            img_next.setVisibility(View.VISIBLE);
        } else if (field_order_status.equals(STATUS_WAIT_DOWN_PAYMENT)) {//待支付首付款状态 26
            img_status.setImageResource(R.mipmap.noway);
            bt_confirm.setVisibility(View.VISIBLE);
            bt_confirm.setText("前往交纳首付款");

            // Status 26 shows btn_go_next, while status 0 hides it. The other branches switch
            // img_next instead.
            btn_go_next.setVisibility(View.VISIBLE);

        } else {
            // An unrecognized status only hides the confirm button; the image and menu keep
            // whatever the previous load set.
            bt_confirm.setVisibility(View.GONE);
        }
        // The link and name listeners are replaced on every load. Both open
        // field_order_product_link with ACTION_VIEW and ignore taps while the link is empty.
        txt_link.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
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
            public void onClick(View arg0) {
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
        // Codes outside 0–2 leave txt_celue unchanged. The cast in setData must have produced a
        // non-null value here.
        if (field_order_repay_type.equals("0")) {
            txt_celue.setText(getResources().getString(R.string.celue1));
        } else if (field_order_repay_type.equals("1")) {
            txt_celue.setText(getResources().getString(R.string.celue2));
        } else if (field_order_repay_type.equals("2")) {
            txt_celue.setText(getResources().getString(R.string.celue3));
        }
        if (field_order_lease_term.equals("0")) {
            txt_qixian.setText(getResources().getString(R.string.qixian1));
        } else if (field_order_lease_term.equals("1")) {
            txt_qixian.setText(getResources().getString(R.string.qixian2));
        } else if (field_order_lease_term.equals("2")) {
            txt_qixian.setText(getResources().getString(R.string.qixian3));
        } else if (field_order_lease_term.equals("3")) {
            txt_qixian.setText(getResources().getString(R.string.qixian4));
        } else if (field_order_lease_term.equals("4")) {
            txt_qixian.setText(getResources().getString(R.string.qixian5));
        } else if (field_order_lease_term.equals("5")) {
            txt_qixian.setText(getResources().getString(R.string.qixian6));
        }
        // Pay tables 19, 20 and 21 override whatever lease-term text was chosen above with
        // qixian7.
        if (field_order_paytableid.equals("19") || field_order_paytableid.equals("20") || field_order_paytableid.equals("21")) {

            txt_qixian.setText(getResources().getString(R.string.qixian7));

        }
        // 担保人
        getBondsMan();

        // 有商品名称时显示名称，否则显示商品链接
        if (field_order_product_name != null && !field_order_product_name.isEmpty()) {
            // A non-empty product name shows the name row and hides the raw link row; otherwise
            // the link row is shown.
            llCommodityLink.setVisibility(View.GONE);
            llCommodityName.setVisibility(View.VISIBLE);
            txtCommodityName.setText(field_order_product_name);
        } else {
            llCommodityLink.setVisibility(View.VISIBLE);
            llCommodityName.setVisibility(View.GONE);
        }

    }


    // 提交新选择的担保人
    private void addGurantee(List<BondsMan> beans) {


        // An empty or null picker result does nothing, and the busy dialog is not opened.
        if (beans != null && beans.size() > 0) {
            bondsmanNumber = 0;
            guranteeList.clear();
            listBean.clear();
            // Each picked guarantor is compared by phone with every existing one. bondsmanNumber
            // grows once for each matching pair, and only unmatched picks go into listBean.
            for (int i = 0; i < beans.size(); i++) {
                BondsMan bean = null;
                if (bondsManlist.size() > 0) {
                    boolean matched = false;
                    for (int j = 0; j < bondsManlist.size(); j++) {
                        BondsMan man = bondsManlist.get(j);
                        // For example, with existing phones A and B and picks A, C and D, one
                        // match is counted and C and D are queued for submission.
                        if (beans.get(i).getField_bondsman_phone().equals(man.getField_bondsman_phone())) {

                            bondsmanNumber = bondsmanNumber + 1;
                            matched = true;
                        }

                    }
                    // 只提交尚未添加过的担保人
                    if (!matched) {
                        bean = beans.get(i);
                    }
                    if (bean != null) {
                        listBean.add(bean);
                    }
                } else {
                    listBean.add(beans.get(i));
                }


            }

            //判断添加的担保人 是否超过5人
            if ((beans.size() - bondsmanNumber + bondsManlist.size()) >= 6) {
                Toast.makeText(this, "您添加的担保人已超过5人", Toast.LENGTH_SHORT).show();
            } else {

                if (listBean != null) {
                    for (int i = 0; i < listBean.size(); i++) {

                        // Spaces are removed from phone numbers before sending, so "1 2 3" is
                        // submitted as "123".
                        guranteeList.add(new ListingGuranteeBean(listBean.get(i).getField_bondsman_phone().replace(" ", ""), listBean.get(i).getField_bondsman_name(),

                                listBean.get(i).getField_bondsman_credit(), listBean.get(i).getField_bondsman_education()));
                    }

                }
                // The dialog is opened only if none is showing, so an earlier busy dialog is not
                // stacked.
                if (!DiaLogProgressUtils.getDialogProgressUtils().isShow()) {
                    DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);

                }

                // Gson serializes the request objects into a JSON array string, which is sent as a
                // single parameter.
                String json = new Gson().toJson(guranteeList);

                ApiUtil.userApi.addGurantee(orderid, json, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        // Success reloads the guarantors. That chain ends in a payment-table
                        // callback, which dismisses the busy dialog.
                        getBondsMan();

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(OrderDetailActivity.this, error);
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();

                    }
                });
            }
        }
    }

    /**
     * Reloads the order's guarantors, rebuilds the rows, the phone list and the id list, then
     * loads the repayment table. Trial tables depend on the ids gathered here, so the table
     * request must follow this step.
     */
    public void getBondsMan() {
        ApiUtil.userApi.getGuaranteeList("", orderid, EzAuthHelper.getToken(),
                EzAuthHelper.getCookie(), new Callback<String>() {

                    @Override
                    public void success(String arg0, Response arg1) {

                        // The response is parsed as a JSON array into MapItems, one per guarantor.
                        bondsMapItem = EzParseJson2Map.paresJsonFromArray(arg0);
                        bondsManlist.clear();
                        guarantees = new ArrayList();
                        ll_bondmans.removeAllViews();
                        if (bondsMapItem.size() > 0) {
                            for (int i = 0; i < bondsMapItem.size(); i++) {
                                mInflater = LayoutInflater.from(OrderDetailActivity.this);
                                ItemOrderBondsManList itemlist = (ItemOrderBondsManList) mInflater
                                        .inflate(R.layout.item_bondsman, null);
                                itemlist.setContentData(bondsMapItem.get(i));
                                ll_bondmans.addView(itemlist);
                                // field_guarantee_id values are collected for the trial table.
                                // Only the phone is kept in each BondsMan, which is all
                                // addGurantee compares.
                                guarantees.add(bondsMapItem.get(i).getMap().get("field_guarantee_id"));
                                Map<String, Object> mapCell = bondsMapItem.get(i).getMap();
                                BondsMan bondsMan = new BondsMan("", "",
                                        (String) mapCell.get("field_gu_bondsman_phone"), "", "", "");
                                bondsManlist.add(bondsMan);
                            }
                        } else {
                            // With no guarantors, one placeholder row is shown with its remove
                            // control hidden.
                            mInflater = LayoutInflater.from(OrderDetailActivity.this);
                            ItemOrderBondsManList itemlist = (ItemOrderBondsManList) mInflater
                                    .inflate(R.layout.item_bondsman, null);
                            TextView txt_remove = (TextView) itemlist.findViewById(R.id.txt_remove);
                            txt_remove.setVisibility(View.GONE);
                            ll_bondmans.addView(itemlist);
                        }
                        // 订单状态在合同状态之后（且不是 26）时取已签合同的还款表
                        if (Integer.parseInt(field_order_status) > Integer.parseInt(STATUS_NO_CONTRACT) && Integer.parseInt(field_order_status) != 26) {
                            // For example, status "13" loads the signed table, while "26" or "5"
                            // request a trial table. The status must be numeric here.
                            getPaymentTable(1);

                        } else {
                            getPaymentTable(0);

                        }
                    }

                    @Override
                    public void failure(RetrofitError arg0) {
                        ErrorUtil.init(OrderDetailActivity.this, arg0);
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    }
                });
    }

    /**
     * 0 试算还款表，1 取已签合同的还款表
     *
     * @param statuCode
     */
    // 试算参数（租期ID， 租赁单价， 支付方式ID， 担保单id(数组)）
    public void getPaymentTable(int statuCode) {
        // 0 asks the server to compute a trial table from the lease term, unit cost, repayment
        // type and guarantor ids; any other value fetches the table stored for the order. Both
        // callbacks dismiss the busy dialog.
        if (statuCode == 0) {

            if (field_order_paytableid.equals("19") || field_order_paytableid.equals("20") || field_order_paytableid.equals("21")) {

                // This assignment persists: field_order_lease_term keeps the pay-table id until
                // the next setData call replaces it.
                field_order_lease_term = field_order_paytableid;
            }
            ApiUtil.userApi.tryPaymentTable(String.valueOf(field_order_lease_term),
                    field_order_leasehold_cost, // 租赁物单价
                    String.valueOf(field_order_repay_type), guarantees, EzAuthHelper.getToken(),
                    EzAuthHelper.getCookie(), new Callback<String>() {

                        @Override
                        public void success(String arg0, Response arg1) {

                            try {
                                // The TypeToken keeps the generic element type, so Gson builds
                                // ZhifuBiaoEntity objects rather than untyped maps.
                                Type listType = new TypeToken<ArrayList<ZhifuBiaoEntity>>() {
                                }.getType();
                                ArrayList<ZhifuBiaoEntity> zhifuBiaoList = new Gson().fromJson(arg0, listType);

                                // A null result, which Gson returns for a null or empty body,
                                // leaves the table hidden; malformed JSON is only logged.
                                if (zhifuBiaoList != null) {
                                    setzhifubiaoData(zhifuBiaoList, statuCode);

                                    tableView.setVisibility(View.VISIBLE);
                                }
                            } catch (JsonSyntaxException e) {
                                Log.e("error", e.toString());
                            }
                            // Dismissal runs after both parse success and parse failure, so the
                            // dialog closes on every outcome.
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();

                        }

                        @Override
                        public void failure(RetrofitError arg0) {
                            ErrorUtil.init(OrderDetailActivity.this, arg0);
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        }
                    });

        } else {
            // Fetches the schedule already stored for the order; only the order id and credentials
            // are sent.
            ApiUtil.userApi.getPaymentTable(orderid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(),
                    new Callback<String>() {

                        @Override
                        public void success(String arg0, Response arg1) {
                            try {
                                Type listType = new TypeToken<ArrayList<ZhifuBiaoEntity>>() {
                                }.getType();
                                ArrayList<ZhifuBiaoEntity> zhifuBiaoList = new Gson().fromJson(arg0, listType);
                                // 解析成功才显示还款表
                                if (zhifuBiaoList != null) {
                                    setzhifubiaoData(zhifuBiaoList, statuCode);
                                    tableView.setVisibility(View.VISIBLE);
                                }
                            } catch (JsonSyntaxException e) {
                                Log.e("error", e.toString());
                            }
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        }

                        @Override
                        public void failure(RetrofitError arg0) {
                            ErrorUtil.init(OrderDetailActivity.this, arg0);
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        }
                    });

        }

    }


    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setCustomTitle("租赁业务详情");
        // This dialog stays open until a getOrderIfo, getBondsMan or payment-table callback
        // dismisses it.
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        // Registration is paired with the unregister in onDestroy, so the onEvent handlers run
        // only while the activity exists.
        EventBus.getDefault().register(this);
        MapItem cellItem = (MapItem) getIntent().getSerializableExtra("cell");

        // With a "cell" extra the screen draws from the passed map without fetching the order
        // first. Without it, only the "orderid" extra is read and the order is fetched.
        if (cellItem != null) {
            map = cellItem.getMap();
            setData(map);
        } else {
            orderid = getIntent().getStringExtra("orderid");
            getOrderIfo();
        }
        //下拉刷新
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            // Pull-to-refresh refetches the order; getOrderIfo's callbacks stop the spinner.
            @Override
            public void onRefresh() {
                getOrderIfo();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new launch of this activity instance shows the spinner and refetches the order; the
        // new intent's extras are not read.
        super.onNewIntent(intent);
        pullRefreshLayout.setRefreshing(true);
        getOrderIfo();
    }


    /**
     * greenrobot EventBus 2 delivers events to public methods named onEvent by parameter type.
     * Both event kinds trigger a refetch.
     */
    public void onEvent(MineEvent event) {
        pullRefreshLayout.setRefreshing(true);
        getOrderIfo();
    }


    public void onEvent(OrderEvent event) {
        pullRefreshLayout.setRefreshing(true);
        getOrderIfo();
    }


    /**
     * Fetches the order by orderid and redraws it from the first element of the returned array. An
     * empty array leaves the screen unchanged but still stops the spinner and the dialog.
     */
    private void getOrderIfo() {
        ApiUtil.userApi.getOrderInfo(orderid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                List<MapItem> mapItems = EzParseJson2Map.paresJsonFromArray(s);
                if (mapItems.size() > 0) {
                    setData(mapItems.get(0).getMap());
                }
                pullRefreshLayout.setRefreshing(false);
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(OrderDetailActivity.this, error);
                pullRefreshLayout.setRefreshing(false);
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }
        });
    }

    /**
     * 确认收货接口
     */
    private void goodsConfirm() {
        // On success the order is reloaded so the screen moves past the shipping state. On failure
        // the error is reported and the screen stays as it is.
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        ApiUtil.userApi.goodsConfirm(orderid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                pullRefreshLayout.setRefreshing(true);
                getOrderIfo();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(OrderDetailActivity.this, error);
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancelled is handled. Request 10000 comes from the add-guarantor
        // click, and its "beans" extra is the picked list.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 10000://担保人
                    addGurantee((List<BondsMan>) data.getSerializableExtra("beans"));
                    break;
            }
        }
    }

}
