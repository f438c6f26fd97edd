/*
 * Lets the user pick a repayment term and a repayment strategy from bottom menus, loads the
 * revised payment schedule for that pair into a table, and then asks the server for a
 * supplementary agreement to sign in a web view. onCreate copies the contract id, principle, fee
 * and order id from the launching intent, and the two server calls use them. The two choices live
 * in qixianIndex and celueIndex, which start at -1. Every menu pick calls getZhiFuBiao, but the
 * server is only queried once both indexes are set, and the pay button refuses to go on until
 * then. When the web view returns result code 200 for request 10001, the activity finishes.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.entity.ZhifuBiaoEntity;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.BottomMenuDialog;
import com.zs.app.utils.ErrorUtil;
import com.zs.app.view.TableView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangePlanActivity extends BaseActivity {

    @BindView(R.id.charter_money)
    LinearLayout charter_money;
    @BindView(R.id.txt_price)
    TextView txt_price;
    @BindView(R.id.txt_fee)
    TextView txt_fee;
    @BindView(R.id.bt_pay)
    Button bt_pay;
    @BindView(R.id.txt_qixian)
    TextView txt_qixian;
    @BindView(R.id.txt_celue)
    TextView txt_celue;
    @BindView(R.id.table)
    TableView tableView;


    /**
     * Read from the "id" extra and sent as the contract id to getChangePlanSign.
     */
    private String field_order_contract_id;
    private String principle;
    private String fee;
    /**
     * Read from the "orderid" extra and sent only with getModiPayMentTable.
     */
    private String orderid;

    /**
     * Holds whichever bottom menu was created last. Menu item listeners cancel it through this
     * field, so opening the other menu replaces the reference before any of its items can be
     * clicked.
     */
    private BottomMenuDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_plan);
        setCustomTitle("变更还款计划");


        // getStringExtra returns null for any extra the caller did not put.
        Intent i = getIntent();
        field_order_contract_id = i.getStringExtra("id");
        principle = i.getStringExtra("principle");
        fee = i.getStringExtra("fee");
        orderid = i.getStringExtra("orderid");


        // The amount is shown with a "元" suffix; getZhiFuBiao sends the principle without it.
        txt_price.setText(principle + "元");
        txt_fee.setText(fee + "元");

        bt_pay.setText("前往签约");
        bt_pay.setVisibility(View.VISIBLE);

    }


    /**
     * One handler for the pay button and both selector labels, dispatched on view id; the
     * generated binding wires all three to it.
     */
    @OnClick({R.id.txt_celue, R.id.txt_qixian, R.id.bt_pay})
    public void submit(View v) {
        switch (v.getId()) {
            case R.id.bt_pay: {
                // Nothing is signed before both term and strategy are chosen.
                if (qixianIndex == -1 || celueIndex == -1) {
                    ToastUtil.show("请选择还款期限和还款策略");
                    break;
                }

                // The busy dialog is dismissed again on failure and in each of the three success
                // outcomes: nonzero code, JSON parse error and normal completion.
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                // Indexes are sent as strings.
                ApiUtil.userApi.getChangePlanSign(field_order_contract_id, "" + celueIndex, "" + qixianIndex, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                    @Override
                    public void failure(RetrofitError e) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        ErrorUtil.init(ChangePlanActivity.this, e);
                    }

                    // Set only when the response code is 0, and read after the try block to build
                    // the web view intent.
                    private String data;

                    @Override
                    public void success(String json, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Assumes "code" is a JSON integer. Zero means success; any other
                            // value shows the server's "msg" in a dialog and stops here.
                            int code = (Integer) jsonObject.get("code");
                            if (code != 0) {
                                String msg = (String) jsonObject.get("msg");
                                new CircleDialog.Builder(ChangePlanActivity.this)
                                        .setTitle("提示")
                                        .setText(msg)
                                        .setTextColor(getResources().getColor(R.color.color_deep_default))
                                        .setWidth(0.7f)
                                        .setPositive("确定", null)
                                        .show();
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                return;
                            } else {
                                data = (String) jsonObject.get("data");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            return;
                        }
                        // Reached only with code 0. Request code 10001 is the one onActivityResult
                        // waits for before closing this screen.
                        Intent intent = new Intent(ChangePlanActivity.this, WebViewActivity.class);
                        intent.putExtra("title", "签署补充协议");
                        intent.putExtra("data", data);
                        intent.putExtra("agreement", "agreement");
                        startActivityForResult(intent, 10001);
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    }
                });
            }


            break;
            case R.id.txt_qixian:
                // Six term entries. Each sets qixianIndex to its position (0 to 5) and qixianStr
                // to its label, closes the menu, and then refreshes through getZhiFuBiao. For
                // example, the third entry sets index 2.
                BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(this);
                builder.addMenu(getResources().getString(R.string.qixian1), new View.OnClickListener() {
                    public void onClick(View v) {
                        qixianIndex = 0;
                        qixianStr = getResources().getString(R.string.qixian1);
                        // This refers to the field assigned at the end of this case, which is
                        // always set before the menu is shown and clickable.
                        dialog.cancel();
                        getZhiFuBiao();
                    }
                });
                builder.addMenu(getResources().getString(R.string.qixian2), new View.OnClickListener() {
                    public void onClick(View v) {
                        qixianIndex = 1;
                        qixianStr = getResources().getString(R.string.qixian2);
                        dialog.cancel();
                        getZhiFuBiao();

                    }
                });
                builder.addMenu(getResources().getString(R.string.qixian3), new View.OnClickListener() {
                    public void onClick(View v) {
                        qixianIndex = 2;
                        qixianStr = getResources().getString(R.string.qixian3);
                        dialog.cancel();
                        getZhiFuBiao();

                    }
                });
                builder.addMenu(getResources().getString(R.string.qixian4), new View.OnClickListener() {
                    public void onClick(View v) {
                        qixianIndex = 3;
                        qixianStr = getResources().getString(R.string.qixian4);
                        dialog.cancel();
                        getZhiFuBiao();

                    }
                });
                builder.addMenu(getResources().getString(R.string.qixian5), new View.OnClickListener() {
                    public void onClick(View v) {
                        qixianIndex = 4;
                        qixianStr = getResources().getString(R.string.qixian5);
                        dialog.cancel();
                        getZhiFuBiao();

                    }
                });
                builder.addMenu(getResources().getString(R.string.qixian6), new View.OnClickListener() {
                    public void onClick(View v) {
                        qixianIndex = 5;
                        qixianStr = getResources().getString(R.string.qixian6);
                        dialog.cancel();
                        getZhiFuBiao();

                    }
                });
                dialog = builder.create();
                dialog.show();


                break;
            case R.id.txt_celue:
                // Three strategy entries, giving celueIndex 0 to 2 in menu order, built the same
                // way as the term menu.
                BottomMenuDialog.Builder builder1 = new BottomMenuDialog.Builder(this);
                builder1.addMenu(getResources().getString(R.string.celue1), new View.OnClickListener() {
                    public void onClick(View v) {
                        celueIndex = 0;
                        celueStr = getResources().getString(R.string.celue1);
                        dialog.cancel();
                        getZhiFuBiao();

                    }
                });
                builder1.addMenu(getResources().getString(R.string.celue2), new View.OnClickListener() {
                    public void onClick(View v) {
                        celueIndex = 1;
                        celueStr = getResources().getString(R.string.celue2);
                        dialog.cancel();
                        getZhiFuBiao();

                    }
                });
                builder1.addMenu(getResources().getString(R.string.celue3), new View.OnClickListener() {
                    public void onClick(View v) {
                        celueIndex = 2;
                        celueStr = getResources().getString(R.string.celue3);
                        dialog.cancel();
                        getZhiFuBiao();

                    }
                });
                dialog = builder1.create();
                dialog.show();


                break;
        }
    }

    BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(this);
    /**
     * -1 means no term picked yet; otherwise it is 0 to 5, in term menu order.
     */
    public int qixianIndex = -1;
    /**
     * -1 means no strategy picked yet; otherwise it is 0 to 2, in strategy menu order.
     */
    public int celueIndex = -1;
    /**
     * The labels start empty, so the label that has not been picked yet shows blank. For example,
     * picking a term first sets txt_celue to "".
     */
    public String qixianStr = "";
    public String celueStr = "";

    /**
     * Writes both labels and empties the table before any request, so an old schedule is never
     * shown next to a new choice. The schedule is fetched only when neither index is -1.
     */
    public void getZhiFuBiao() {
        txt_qixian.setText(qixianStr);
        txt_celue.setText(celueStr);
        tableView.clearTableContents();
        tableView.refreshTable();
        if (!(qixianIndex == -1 || celueIndex == -1)) {
            DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(ChangePlanActivity.this);
            // The amount is the principle from the intent, without the label's "元" suffix.
            ApiUtil.userApi.getModiPayMentTable(String.valueOf(qixianIndex), principle, String.valueOf(celueIndex), orderid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // A TypeToken is needed to keep the generic element type, so Gson can build
                    // ZhifuBiaoEntity objects from a JSON array.
                    Type listType = new TypeToken<ArrayList<ZhifuBiaoEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // Gson gives null for an empty body, and setzhifubiaoData then leaves the
                    // already cleared table as it is.
                    ArrayList<ZhifuBiaoEntity> list = gson.fromJson(s, listType);
                    setzhifubiaoData(list);
                    // The amount section and the table become visible only after the first
                    // successful load, and stay visible afterwards.
                    charter_money.setVisibility(View.VISIBLE);
                    tableView.setVisibility(View.VISIBLE);
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                }

                @Override
                public void failure(RetrofitError e) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    ErrorUtil.init(ChangePlanActivity.this, e);
                }
            });
        }


    }

    /**
     * Rebuilds the table with a header and one row per entry: the deadline, then the rent amount.
     * The amount gets " (已还款)" when the reimbursement flag is 1. For example, amount 500 with flag
     * 1 shows "500 (已还款)", and any other flag shows just "500".
     */
    private void setzhifubiaoData(ArrayList<ZhifuBiaoEntity> data) {
        if (data != null) {
            // clearTableContents returns a TableView that is used for chaining; the rows are added
            // to that returned instance.
            TableView tableView1 = tableView.clearTableContents();
            tableView1.setHeader("还款日期", "还款金额（元）");
            for (ZhifuBiaoEntity entity : data) {
                String paidSuffix = "";
                if (entity.getField_payment_is_reimbursement() == 1) {
                    paidSuffix = " (已还款)";
                } else {
                    paidSuffix = "";
                }
                tableView1.addContent(entity.getField_payment_deadline(), entity.getField_payment_rent_amount() + paidSuffix);
            }
            tableView1.refreshTable();

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 on request 10001 closes the screen. Any other result leaves it
        // open, so the user can change the selection and sign again.
        switch (resultCode) {
            case 200:
                if (requestCode == 10001) {
                    finish();
                }
                break;
        }
    }
}
