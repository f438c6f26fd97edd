/*
 * Edits an existing order's product link, product price and down payment. onCreate reads the order
 * values from the intent, preferring a link already held by SqdfStep1Fragment, and fills the
 * fields. It then attaches text watchers that copy edits back into link, commodity_price and
 * prepay and recompute the shown lease amount as price minus down payment. submit handles three
 * views: confirm sends the order through updateOrder, the explain view opens a sheet of stores to
 * browse, and paste pulls a link from the clipboard and trims it. prepay, commodity_price and
 * lease_price are static, so every instance shares them and other classes can see them.
 */
package com.zs.app.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.entity.MineEvent;
import com.zs.app.fragment.HomeFragment;
import com.zs.app.fragment.SqdfStep1Fragment;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.BottomMenuDialog;
import com.zs.app.utils.ErrorUtil;
import com.zs.app.utils.Util;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangeOrderActivity extends BaseActivity {
    @BindView(R.id.currency_symbol_one)
    TextView currency_symbol_one;
    @BindView(R.id.txt_explain)
    TextView txt_explain;
    @BindView(R.id.currency_symbol_two)
    TextView currency_symbol_two;
    @BindView(R.id.currency_symbol_three)
    TextView currency_symbol_three;
    /**
     * Assigned right after builder.create(). The menu listeners read it only when tapped, and by
     * then it is set.
     */
    private BottomMenuDialog dialog;

    public String orderid;
    /**
     * Static, so these values outlive this activity and are shared with any other instance or
     * class that reads them.
     */
    public static String prepay;
    public static String commodity_price;
    public static String lease_price;
    /**
     * Kept in step with et_link by its watcher, and also set directly by paste and onCreate.
     */
    public String link;

    @BindView(R.id.et_link)
    EditText et_link;
    @BindView(R.id.et_price)
    EditText et_price;
    @BindView(R.id.txt_price_hint)
    TextView txt_price_hint;
    @BindView(R.id.et_initial_payment)
    EditText et_initial_payment;
    @BindView(R.id.txt_hiring_costs)
    TextView txt_hiring_costs;
    /**
     * Sends the field values rather than what the views show, so the watchers must already have
     * copied in any edits; lease_price is not sent. On success it shows a toast, posts MineEvent
     * so listeners can refresh, and finishes. On failure it leaves the screen open and hands the
     * error to ErrorUtil. Both paths dismiss the shared busy dialog.
     */
    private void updateOrder() {
        ApiUtil.userApi.modifyOrder(orderid, prepay, commodity_price, link, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                ToastUtil.show("修改完成");
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                EventBus.getDefault().post(new MineEvent());
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                ErrorUtil.init(ChangeOrderActivity.this, error);
            }
        });
    }

    @OnClick({R.id.bt_confirm,R.id.txt_explain,R.id.txt_paste})
    public void submit(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                updateOrder();
                break;
            case R.id.txt_explain:
                BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(this);
                builder.setTitle(Html.fromHtml("<font size='3' color='black'>选择商城</u></font> <br>" + "请选择一个商城挑选商品，然后返回粘贴链接"));
                // Each entry opens MyDialogActivity with a type extra naming the store to browse.
                // The first two also close the sheet first.
                builder.addMenu("京东商城", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(ChangeOrderActivity.this, MyDialogActivity.class);
                        intent.putExtra("type","jd");
                        startActivity(intent);
                    }
                });
                builder.addMenu("宜家商城", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(ChangeOrderActivity.this, MyDialogActivity.class);
                        intent.putExtra("type","yijia");
                        startActivity(intent);
                    }
                });
                builder.addMenu("华为商城", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChangeOrderActivity.this, MyDialogActivity.class);
                        intent.putExtra("type","huawei");
                        startActivity(intent);
                    }
                });
                builder.addMenu("美的商城", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChangeOrderActivity.this, MyDialogActivity.class);
                        intent.putExtra("type","meidi");
                        startActivity(intent);
                    }
                });
                builder.addMenu("一号店商城", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChangeOrderActivity.this, MyDialogActivity.class);
                        intent.putExtra("type", "yihaodian");
                        startActivity(intent);
                    }
                });
                dialog = builder.create();
                dialog.show();
                break;
            case R.id.txt_paste:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // If the clipboard holds no text, link keeps its earlier value from the intent,
                // SqdfStep1Fragment or typing. So the empty-clipboard toast shows only when that
                // value is also empty.
                if (cmb.hasPrimaryClip()){
                    if (cmb.getPrimaryClip().getItemAt(0).getText() != null){
                        link = cmb.getPrimaryClip().getItemAt(0).getText().toString();
                    }
                }
                if (link == null || link.isEmpty()) {
                    ToastUtil.show("剪切板中无内容");
                } else {
                    if (link.contains("dangdang")) {
                        if (link.getBytes().length != link.length()) {
                            String[] s = link.split("http");
                            if (s.length > 1) link = "http" + s[1];
                        }
                    }else if (link.contains("jd") || link.contains("gome")){
                        if (link.contains("?")) link = link.split("\\?")[0];
                    }
                    // Setting the text also fires et_link's watcher, which stores the same value
                    // into link.
                    et_link.setText(link);
                }
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_order);
        setCustomTitle("修改订单");
        Intent intent = getIntent();
        // Intent extras may be absent, so each of these can be null; the null and empty checks
        // below guard the screen setup.
        orderid = intent.getStringExtra("orderid");
        link = intent.getStringExtra("link");
        lease_price = intent.getStringExtra("field_order_leasehold_cost");
        prepay = intent.getStringExtra("field_order_first_payment");
        commodity_price = intent.getStringExtra("field_order_product_price2");
        // These setText calls run before the watchers are attached below, so they do not trigger
        // any recalculation.
        et_initial_payment.setText(prepay);
        txt_hiring_costs.setText(lease_price + "元");
        // A link held by SqdfStep1Fragment wins over the order's own link.
        if (SqdfStep1Fragment.link != null && !SqdfStep1Fragment.link.isEmpty()){
            link = SqdfStep1Fragment.link;
            et_link.setText(SqdfStep1Fragment.link);
        }else {
            if (link != null && !link.isEmpty()) {
                et_link.setText(link);
            }
            et_price.setText(commodity_price);
        }
        // Currency symbols show only for fields that start with a value; the watchers toggle them
        // after that.
        if (commodity_price != null && !commodity_price.isEmpty()){
            et_price.setText(commodity_price);
            currency_symbol_one.setVisibility(View.VISIBLE);
            currency_symbol_three.setVisibility(View.VISIBLE);
        }
        if (prepay != null && !prepay.isEmpty()){
            et_initial_payment.setText(prepay);
            currency_symbol_two.setVisibility(View.VISIBLE);
        }
        et_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored before parsing, so updateOrder sends exactly the typed text.
                commodity_price = et_price.getText().toString();
                if (commodity_price.isEmpty()) {
                    txt_hiring_costs.setText("");
                    currency_symbol_one.setVisibility(View.GONE);
                    currency_symbol_three.setVisibility(View.GONE);
                } else {
                    currency_symbol_one.setVisibility(View.VISIBLE);
                    currency_symbol_three.setVisibility(View.VISIBLE);
                    double result;
                    // Lease amount is the price minus the down payment, or the price alone when no
                    // down payment is typed; for example, 1000 and 200 give 800.
                    try {
                        if (et_initial_payment.getText() == null || et_initial_payment.getText().toString().isEmpty()){
                            result= Double.parseDouble(commodity_price);
                        }else {
                            result= Double.parseDouble(commodity_price) - Double.parseDouble(et_initial_payment.getText().toString());
                        }
                    } catch (NumberFormatException e) {
                        // Unparsable input leaves the previous lease text and hint as they were.
                        return;
                    }

                    lease_price = Util.decimalFormat(result);
                    txt_hiring_costs.setText(lease_price + " 元");
                    // The hint caps the down payment at price minus 300: a price of 1000 offers 0
                    // to 700, and a price of 300 or less offers only 0.
                    if ((Double.parseDouble(commodity_price) - 300.0) <= 0) {
                        et_initial_payment.setHint("可以填写0");
                    } else {
                        et_initial_payment.setHint("可以填写0-" + Util.decimalFormat(Double.parseDouble(commodity_price) - 300.0));
                    }
                }
            }
        });
        et_initial_payment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a credit value from HomeFragment, the hint is shown and prepay is not
                // updated, so updateOrder keeps sending the earlier down payment.
                if (HomeFragment.field_credit_available.isEmpty()) {
                    txt_price_hint.setText("您尚未获取到租赁额度");
                    txt_price_hint.setVisibility(View.VISIBLE);
                } else {
                    prepay = et_initial_payment.getText().toString();
                    if (prepay.isEmpty()) {
                        currency_symbol_two.setVisibility(View.GONE);
                    } else {
                        currency_symbol_two.setVisibility(View.VISIBLE);
                    }
                    // Uses the same formula as the price watcher but reads the price from the view
                    // instead of the static field.
                    if (et_price.getText() == null || et_price.getText().toString().isEmpty()){
                        txt_hiring_costs.setText("");
                    }else {
                        try {
                            if (prepay.isEmpty()){
                                lease_price = Util.decimalFormat(Double.parseDouble(et_price.getText().toString()));
                            }else {
                                lease_price = Util.decimalFormat(Double.parseDouble(et_price.getText().toString()) - Double.parseDouble(prepay));
                            }
                        } catch (NumberFormatException e) {
                            return;
                        }
                        txt_hiring_costs.setText(lease_price + " 元");
                    }
                }
            }
        });
        et_link.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every typed or pasted change to et_link lands in link for updateOrder.
                link = s.toString();
            }
        });
    }
}
