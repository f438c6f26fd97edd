/*
 * An Android fragment for the first step of a lease request, where the user enters a product link,
 * its price and a down payment, and picks a delivery address. Text watchers clean up pasted links,
 * copy the inputs into static fields and show the rental cost, which is the price minus the down
 * payment. Because those fields are static, setData can refill a newly created instance with them.
 * Setup registers the fragment with EventBus and asks the server for the user's address and order
 * and payment counts, which decide whether the address can be changed. A StepNextEvent with status
 * 0 makes onEvent validate the inputs and, when every check passes, post an AskForPayMentEvent.
 */
package com.zs.app.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.module.addrmanager.AddrListActivity;
import com.ez08.module.addrmanager.AddrRecordM1;
import com.ez08.module.addrmanager.EzAddrHelper;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.mylhyl.circledialog.CircleDialog;
import com.zs.app.BaseFragment;
import com.zs.app.R;
import com.zs.app.activity.CreditExtensionActivity;
import com.zs.app.activity.MyDialogActivity;
import com.zs.app.entity.AskForPayMentEvent;
import com.zs.app.entity.StepNextEvent;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.BottomMenuDialog;
import com.zs.app.utils.ErrorUtil;
import com.zs.app.utils.Util;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SqdfStep1Fragment extends BaseFragment {

    /**
     * The store-picker menu built in submit; two of its item listeners read this field at click
     * time, by which point it has been assigned.
     */
    private BottomMenuDialog dialog;
    /**
     * ButterKnife fills these view fields from the layout that getLayoutRes returns.
     */
    @BindView(R.id.et_link)
    EditText et_link;
    @BindView(R.id.et_price)
    EditText et_price;
    @BindView(R.id.currency_symbol_one)
    TextView currency_symbol_one;
    @BindView(R.id.currency_symbol_three)
    TextView currency_symbol_three;
    @BindView(R.id.currency_symbol_two)
    TextView currency_symbol_two;
    @BindView(R.id.et_initial_payment)
    EditText et_initial_payment;
    @BindView(R.id.rl_address)
    LinearLayout rl_address;
    @BindView(R.id.txt_address_dizhi)
    TextView txt_address_dizhi;
    @BindView(R.id.txt_address_name)
    TextView txt_address_name;
    @BindView(R.id.txt_address_phone)
    TextView txt_address_phone;
    @BindView(R.id.iv_right_arrows)
    ImageView iv_right_arrows;
    @BindView(R.id.txt_hiring_costs)
    TextView txt_hiring_costs;
    @BindView(R.id.jump_credit)
    TextView jump_credit;
    @BindView(R.id.txt_price_hint)
    TextView txt_price_hint;

    /**
     * Delivery address parts, written by the server response, by getDefaultAdd or by the address
     * picker; area and address are always shown joined with no separator.
     */
    public static String name,area,address,phone;
    /**
     * Set only by a successful getAddressOrderNumber response and null before that; onEvent
     * compares it and paycount with "0".
     */
    private String ordercount;//单数
    /**
     * Set together with ordercount; a value of "0" locks the address row to the server address and
     * feeds the blocking rule in onEvent.
     */
    private String paycount;

    /**
     * These static values outlive any single fragment instance, so the watchers write to them on
     * every edit and setData reads them back.
     */
    public static String link; //商品链接
    public static String commodity_price; //商品价格
    public static String amount;//额度详情
    public static String prepay;//首付
    public static String lease_price; //租金
    public static String hint; //提示

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_sqdfstep1;
    }

    ClipboardManager clipboardManager;

    /**
     * Restores saved inputs, starts the address request, then attaches the watchers; the saved
     * text is set before the watchers exist, so restoring does not recalculate anything.
     */
    @Override
    protected void setData() {
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = Integer.parseInt(source);
                Drawable right = getResources().getDrawable(id);
                right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
                return right;
            }
        };

        //如果之前有数据则保留
        if (link != null && !link.isEmpty()) {
            et_link.setText(link);
        }

        if (hint != null && !hint.isEmpty()) {
            et_initial_payment.setHint(hint);
        }

        // Paired with the EventBus.getDefault().unregister(this) call in onDestroy; both take this fragment.
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            Log.e("error", e.toString());
        }

        // The request is asynchronous; its callback fills the address views, ordercount and
        // paycount some time after setData returns.
        getAddressOrderNumber(); //获取最新地址单数
        //如果之前有数据则保留
        if (commodity_price != null && !commodity_price.isEmpty()) {
            // The currency symbols are shown only when a price exists; the price watcher toggles
            // them the same way later.
            et_price.setText(commodity_price);
            currency_symbol_one.setVisibility(View.VISIBLE);
            currency_symbol_three.setVisibility(View.VISIBLE);
        }
        if (prepay != null && !prepay.isEmpty()) {
            et_initial_payment.setText(prepay);
            currency_symbol_two.setVisibility(View.VISIBLE);
        }
        if (lease_price != null && !lease_price.isEmpty()) {
            txt_hiring_costs.setText(lease_price);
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
                // Every edit of the price is copied to commodity_price, even text that fails to
                // parse, which onEvent later reads.
                commodity_price = et_price.getText().toString();
                if (commodity_price.isEmpty()) {
                    txt_hiring_costs.setText("");
                    currency_symbol_one.setVisibility(View.GONE);
                    currency_symbol_three.setVisibility(View.GONE);
                } else {
                    currency_symbol_one.setVisibility(View.VISIBLE);
                    currency_symbol_three.setVisibility(View.VISIBLE);
                    // Rental cost is price minus down payment, for example 1000 - 200 gives 800
                    // formatted by Util.decimalFormat; a text that is not a number returns early
                    // and leaves the previous cost and hint on screen.
                    try {
                        if (et_initial_payment.getText() != null && !et_initial_payment.getText().toString().isEmpty()) {
                            double cp = Double.parseDouble(commodity_price);
                            double tmp = cp - Double.parseDouble(et_initial_payment.getText().toString());
                            lease_price = Util.decimalFormat(tmp);
                        } else {
                            lease_price = Util.decimalFormat(Double.parseDouble(commodity_price));
                        }
                    } catch (NumberFormatException e) {
                        return;
                    }
                    txt_hiring_costs.setText(lease_price + " 元");
                    //显示提示的可填写最大金额
                    if (Double.parseDouble(commodity_price) - 300 <= 0) {
                        et_initial_payment.setHint("可以填写0");
                    } else {
                        double max = Double.parseDouble(commodity_price) - 300;
                        String max_next = Util.decimalFormat(max);
                        et_initial_payment.setHint("可以填写0-" + max_next);
                    }
                    // The hint is kept statically so setData can put it back on a recreated view.
                    hint = et_initial_payment.getHint().toString();
                }

            }
        });

        // The listener ignores hasFocus, so both warnings can appear when the price field gains
        // focus and again when it loses it.
        et_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (commodity_price != null && !commodity_price.isEmpty()) {
                    double price;
                    try {
                        price = Double.parseDouble(commodity_price);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // A price under 300 shows a notice that lease items must cost more than 300
                    // yuan; it only warns and does not clear the field.
                    if (price < 300) {
                        try {
                            new CircleDialog.Builder(getActivity())
                                    .setTitle("提示")
                                    .setText("租赁商品价格须高于300元")
                                    .setTextColor(getResources().getColor(R.color.color_deep_default))
                                    .setPositive("知道了", null)
                                    .show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A known credit amount that is below the price produces a warning that the
                    // lease credit is insufficient.
                    if(amount != null && !amount.isEmpty()
                            && (Double.parseDouble(amount) < price)){
                        try {
                            new CircleDialog.Builder(getActivity())
                                    .setTitle("提示")
                                    .setText("您的租赁额度不足！")
                                    .setTextColor(getResources().getColor(R.color.color_deep_default))
                                    .setPositive("知道了", null)
                                    .show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });

        /** 首付款*/
        et_initial_payment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without available credit from HomeFragment, only the notice is shown; prepay,
                // the symbol and the cost are not updated.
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
                    if (et_price.getText() != null && !et_price.getText().toString().isEmpty()) {
                        double temp;
                        try {
                            // An empty down payment leaves the cost equal to the price; otherwise,
                            // for example, price 500 and payment 120 give 380.
                            temp = prepay.isEmpty() ? Double.parseDouble(et_price.getText().toString()) : Double.parseDouble(et_price.getText().toString()) - Double.parseDouble(prepay);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        lease_price = Util.decimalFormat(temp);
                        txt_hiring_costs.setText(lease_price + " 元");
                    } else {
                        txt_hiring_costs.setText("");
                    }
                }
            }
        });

        /** 链接*/
        et_link.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasted share text is reduced to a bare URL per store, and the result is kept in
                // link.
                if (s != null && !s.toString().isEmpty()) {
                    link = s.toString();
                    if (link.contains("dangdang")) {
                        if (link.getBytes().length != link.length() && link.split("http").length > 1) {
                            link = "http" + s.toString().split("http")[1];
                            // setText inside afterTextChanged runs this watcher again on the new
                            // text, so only a changed link is set.
                            if (!link.equals(s.toString())) {
                                et_link.setText(link);
                            }
                        }
                    } else if (link.contains("jd") || link.contains("gome")) {
                        if (link.contains("?")) {
                            link = s.toString().split("\\?")[0];
                            et_link.setText(link);
                        }
                    }
                }
            }
        });

        /** 跳转到信用提额页面*/
        String string = "如您初次下单需要修改收货地址，请重新进行信审操作，在信审操作中您可以填写最新的收货地址。重新申请授信";
        // The span from index 44 to the end is both clickable, opening CreditExtensionActivity,
        // and coloured; both spans use the same range so the coloured text is the part that
        // reacts.
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getContext(),CreditExtensionActivity.class));
            }
        }, 44, spannableString.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what lets a ClickableSpan in a TextView receive taps.
        jump_credit.setMovementMethod(LinkMovementMethod.getInstance());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#1637FF"));
        spannableString.setSpan(colorSpan, 44, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        jump_credit.setText(spannableString);
    }

    @OnClick({R.id.iv_choosemarket, R.id.iv_copybutton, R.id.rl_address})
    public void submit(View view) {
        switch (view.getId()) {
            case R.id.iv_choosemarket:
                // Each menu item opens MyDialogActivity with a "type" extra naming the chosen
                // store.
                BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(getActivity());
                builder.setTitle(Html.fromHtml("<font size='3' color='black'>" + "选择商城" + "</u></font> <br>" + "请选择一个商城挑选商品，然后返回粘贴链接"));
                builder.addMenu("京东商城", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), MyDialogActivity.class);
                        intent.putExtra("type", "jd");
                        startActivity(intent);
                    }
                });
                builder.addMenu("华为商城", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MyDialogActivity.class);
                        intent.putExtra("type", "huawei");
                        startActivity(intent);
                    }
                });
                builder.addMenu("美的商城", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MyDialogActivity.class);
                        intent.putExtra("type", "meidi");
                        startActivity(intent);
                    }
                });
                builder.addMenu("一号店商城", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MyDialogActivity.class);
                        intent.putExtra("type", "yihaodian");
                        startActivity(intent);
                    }
                });
                builder.addMenu("苏宁易购商城", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), MyDialogActivity.class);
                        intent.putExtra("type", "suningyigou");
                        startActivity(intent);
                    }
                });
                dialog = builder.create();
                dialog.show();
                break;
            case R.id.iv_copybutton:
                // Takes the text of the first clipboard item; if the clipboard has no text, link
                // keeps its earlier value, and that value is cleaned and written back.
                ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager.hasPrimaryClip()) {
                    if (clipboardManager.getPrimaryClip().getItemAt(0).getText() != null) {
                        link = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                    }
                }

                if (link != null && !link.isEmpty()) {
                    //判断截取的链接是什么
                    if (link.contains("dangdang")) {
                        if (link.getBytes().length != link.length() && link.split("http").length > 1) {
                            link = "http" + link.split("http")[1];
                        }
                    } else if (link.contains("jd") || link.contains("gome")) {
                        if (link.contains("?")) {
                            link = link.split("\\?")[0];
                        }
                    }

                    et_link.setText(link);
                } else {
                    ToastUtil.show("剪切板中无内容");
                }
                break;
            case R.id.rl_address:
                // Request code 10002 is the one onActivityResult checks to read the picked
                // address.
                Intent intent = new Intent(getActivity(), AddrListActivity.class);
                startActivityForResult(intent, 10002);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is read, and the picked record is expected under
        // the "addr" extra.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 10002: {
                    AddrRecordM1 addr = (AddrRecordM1) data.getSerializableExtra("addr");

                    // Square brackets are removed from each field's string form before it is
                    // stored and shown.
                    name = addr.title.toString().replace("[", "").replace("]", "");
                    phone = addr.field_ai_mobile.toString().replace("[", "").replace("]", "");
                    area = addr.field_ai_area.toString().replace("[", "").replace("]", "");
                    address = addr.field_ai_address.toString().replace("[", "").replace("]", "");

                    txt_address_dizhi.setText(area + address);
                    txt_address_name.setText(name);
                    txt_address_phone.setText(phone);
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops onEvent from reaching this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers StepNextEvent here by the onEvent method name; only status 0 is handled.
     * The checks run in order, and the first failure shows a message and posts nothing.
     */
    public void onEvent(StepNextEvent event) {
        if (event.stutas == 0) { //进入下一页之前，判断数据是否填写完整和合理
            if (et_link.getText().toString().isEmpty()) {
                ToastUtil.show("请填写商品链接");
            } else if (et_price.getText().toString().isEmpty()) {
                ToastUtil.show("请填写商品价格");
            } else if (Float.parseFloat(commodity_price) < 10) { //商品价格不能低于10元
                ToastUtil.show("商品价格不能低于10元");
            }  else if (txt_address_name.getText().toString().isEmpty()) {
                ToastUtil.show("请选择收货地址");
            } else {
                // If showing a dialog throws, the catch skips the return, so the flow goes on to
                // the next check.
                if (commodity_price != null && !commodity_price.isEmpty() && amount != null && !amount.isEmpty()
                        &&Double.parseDouble(amount) < Double.parseDouble(commodity_price)) {
                    try {
                        new CircleDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setText("您的租赁额度不足！")
                                .setTextColor(getResources().getColor(R.color.color_deep_default))
                                .setPositive("知道了", null)
                                .show();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Blocks a new request while paycount is "0" and ordercount is not, for example
                // paycount "0" with ordercount "1"; before the server replies both are null, so
                // this check lets the request through.
                if ("0".equals(paycount)&&!"0".equals(ordercount)) { //判断钱数和订单数
                    try {
                        new CircleDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setText("您在归还第一笔租金以后方可申请第二笔飞租业务。")
                                .setTextColor(getResources().getColor(R.color.color_deep_default))
                                .setPositive("知道了", null)
                                .show();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Status 2 on the posted event is what moves the flow past this step.
                AskForPayMentEvent askEvent = new AskForPayMentEvent();
                askEvent.stutas = 2;
                EventBus.getDefault().post(askEvent);
            }
        }
    }

    /**
     * 获取收货地址订单数
     */
    private void getAddressOrderNumber() {
        // Sends "1" with the stored token and cookie; a failure is passed to ErrorUtil and shown
        // as a toast, and the address views stay unchanged.
        ApiUtil.noLoginApi.getAddressOrderNumber("1", EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(getContext(),error);
                ToastUtil.show(error.toString());
                Log.i("++++++++++++", "failure: 失败" + error.toString());
            }

            @Override
            public void success(String o, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(o);
                    Log.i("++++++++++++++", "success: " + jsonObject.toString());
                    int code = jsonObject.optInt("code");
                    JSONObject msg = jsonObject.optJSONObject("msg");
                    // Only code 200 is used; optString yields "" for a missing key, so absent
                    // fields become empty strings, not null.
                    if (code == 200) {
                        name = msg.optString("name");
                        phone = msg.optString("mobile");
                        ordercount = msg.optString("ordercount");
                        paycount = msg.optString("paycount");
                        area = msg.optString("receivingaddress");
                        ToastUtil.show(area);
                        address = msg.optString("receivingaddress_more");

                        // The credit-extension link is shown only when the user has no orders.
                        if (ordercount.equals("0")) {
                            jump_credit.setVisibility(View.VISIBLE);
                        } else {
                            jump_credit.setVisibility(View.GONE);
                        }

                        // With paycount "0", the server address is shown and the row is disabled
                        // with its arrow hidden, so no other address can be picked.
                        if (paycount.equals("0")) {
                            txt_address_name.setText(name);
                            txt_address_phone.setText(phone);
                            txt_address_dizhi.setText(area + address);
                            rl_address.setEnabled(false);
                            iv_right_arrows.setVisibility(View.INVISIBLE);
                        } else if (!paycount.equals("0")) {
                            rl_address.setEnabled(true);
                            iv_right_arrows.setVisibility(View.VISIBLE);
                            // Any empty server field makes the whole address come from the user's
                            // default record instead.
                            if (area != null && name != null && address != null && phone != null && !area.isEmpty() && !name.isEmpty() && !address.isEmpty() && !phone.isEmpty()) {
                                txt_address_name.setText(name);
                                txt_address_phone.setText(phone);
                                txt_address_dizhi.setText(area + address);
                            } else {
                                getDefaultAdd();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        });
    }

    private void getDefaultAdd() {
        // The default address is identified by the nid stored on the user; an empty nid means
        // nothing is fetched and the views stay as they are.
        String nid = EzAuthHelper.getEZDrupalUser().getAddress();
        if (!TextUtils.isEmpty(nid)) {
        EzAddrHelper.addrList(new Callback() {
            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(getActivity(),error);
                Log.e("", error.toString());
            }

            @Override
            public void success(Object o, Response response) {
                String jsonStr = (String) o;
                List<AddrRecordM1> list = new ArrayList<>();
                try {
                    // If parsing fails partway, the list keeps the records parsed before the
                    // error, and matching still runs on them.
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AddrRecordM1 addr1 = new AddrRecordM1();
                        JSONObject jo = jsonArray.getJSONObject(i);
                        addr1.nid = jo.optString("nid");
                        addr1.field_ai_address = jo.optString("field_ai_address");
                        addr1.field_ai_mobile = jo.optString("field_ai_mobile");
                        addr1.title = jo.optString("title");
                        addr1.field_ai_area = jo.optString("field_ai_area");
                        list.add(addr1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < list.size(); i++) {
                    // The first record whose nid matches fills the static fields and the views,
                    // with brackets stripped as in onActivityResult; no match leaves everything
                    // unchanged.
                    if (list.get(i).nid.equals(nid)) {
                        String addr = "地区:" + list.get(i).field_ai_area + "\n详细地址:" + list.get(i).field_ai_address + "\n联系方式:" + list.get(i).field_ai_mobile + "\n收件人:" + list.get(i).title;
                        name = list.get(i).title.toString().replace("[", "").replace("]", "");
                        phone = list.get(i).field_ai_mobile.toString().replace("[", "").replace("]", "");
                        area = list.get(i).field_ai_area.toString().replace("[", "").replace("]", "");
                        address = list.get(i).field_ai_address.toString().replace("[", "").replace("]", "");

                        txt_address_dizhi.setText(area + address);
                        txt_address_name.setText(name);
                        txt_address_phone.setText(phone);
                        break;
                    }
                }
            }
        });
    }
    }
}
