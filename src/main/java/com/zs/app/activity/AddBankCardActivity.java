/*
 * Lets the user add a bank card or change an existing one. onCreate picks the title and button
 * text from intent extras and, when an id extra is present, fills the form from the passed record.
 * submit checks the card number, the holder name and the bank opening field in that order. It then
 * creates or updates a bank_card_info record, posts a MyBankcardEvent and closes. In the credit
 * flow, a newly created card leads on to PaymentActivity.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.ez08.view.MyDelEditetext;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.entity.MyBankcardEvent;
import com.zs.app.utils.ErrorUtil;
import com.zs.app.utils.ZYValidateUtil;
import com.zs.app.view.bankcardutil.BankInfoUtil;
import com.zs.app.view.bankcardutil.ContentWithSpaceEditText;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddBankCardActivity extends BaseActivity {
    @BindView(R.id.txt_bank_name)
    TextView txt_bank_name;
    @BindView(R.id.txt_bank_opening)
    MyDelEditetext et_bank_opening;
    @BindView(R.id.txt_bank_num)
    ContentWithSpaceEditText et_bank_num;
    @BindView(R.id.load_btn_new)
    Button load_btn_new;
    /**
     * Id of the card being edited; null or empty means a new card is created on submit.
     */
    String id;
    /**
     * Holds the isCredit extra; only the value "credit" changes behaviour.
     */
    private String isCredit;
    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_add_bankcard);
        // The default title is the edit title; it changes to the add title only in the branch
        // below.
        setCustomTitle("修改银行卡");
        String type = getIntent().getStringExtra("title");
        isCredit = getIntent().getStringExtra("isCredit");
        // Both extras must be present for either change. For example, with title="title" but no
        // isCredit extra, the edit title and the default button text stay.
        if (type != null&& isCredit!=null) {
            if (type.equals("title")) {
                setCustomTitle("添加银行卡");
            }
            if (isCredit.equals("credit")){
                load_btn_new.setText("下一步");
            }
        }

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        // The holder name is the signed-in user's nickname shown in a TextView, so it cannot be
        // typed in; submit still rejects it when empty.
        txt_bank_name.setText(EzAuthHelper.getNickName());
        if (id != null && !id.isEmpty()) {
            // Whenever id is non-empty the caller must also pass a "cell" MapItem. Its
            // field_bank_opening and field_bank_card_num values fill the form.
            MapItem item = (MapItem) intent.getSerializableExtra("cell");
            String field_bank_name = (String) item.getMap().get("field_bank_name");
            String field_bank_opening = (String) item.getMap().get("field_bank_opening");
            String field_bank_card_num = (String) item.getMap().get("field_bank_card_num");
            et_bank_opening.setText(field_bank_opening);
            et_bank_num.setText(field_bank_card_num);

        }

        et_bank_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String cardNum = et_bank_num.getText().toString();
                // The card field shows spaces between digit groups, so they are removed before any
                // check.
                String cardDigits = cardNum.replace(" ", "");
                new BankInfoUtil(cardDigits);
                if (!cardDigits.isEmpty() && ZYValidateUtil.checkBankCard(cardDigits)){
                }
            }
        });
    }


    @OnClick(R.id.load_btn_new)
    public void submit(View view) {
        switch (view.getId()) {
            case R.id.load_btn_new: {
                String cardNumber = et_bank_num.getText().toString();
                String nickName = txt_bank_name.getText().toString();
                String bankOpening = et_bank_opening.getText().toString();
                // Validation uses the digits with spaces removed, e.g. "6222 0000" becomes
                // "62220000". Input made only of spaces passes the first emptiness test but fails
                // the second.
                String cardDigits = cardNumber.replace(" ", "");
                if (cardNumber.isEmpty() || cardDigits.isEmpty()) {
                    Toast.makeText(this, "银行卡号不能为空~", Toast.LENGTH_SHORT).show();
                } else if (!ZYValidateUtil.checkBankCard(cardDigits)) {
                    Toast.makeText(this, "银行账户不合法，请检查一下银行账户~", Toast.LENGTH_SHORT).show();
                } else if (nickName.isEmpty()) {
                    Toast.makeText(this, "开户姓名不能为空~", Toast.LENGTH_SHORT).show();
                } else if (bankOpening.isEmpty()) {
                    Toast.makeText(this, "开户行不能为空~", Toast.LENGTH_SHORT).show();
                } else {
                    // The busy dialog opened here is dismissed in both callbacks of either
                    // request.
                    DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                    EZDrupalEntity bankCard = new EZDrupalEntity();
                    bankCard.setUrl("entity_bank_card_info");
                    HashMap<String, Object> node = new HashMap<>();
                    node.put("title", EzAuthHelper.getUid() + "的" + "银行卡");
                    // The number is stored as typed, spaces included; only the checks use
                    // cardDigits.
                    node.put("field_bank_card_num", cardNumber);
                    node.put("field_bank_opening", bankOpening);
                    node.put("field_bank_name", nickName);
                    // The owner is given as an entity holding just the signed-in uid.
                    EZDrupalEntity owner = new EZDrupalEntity();
                    owner.setId(EzAuthHelper.getUid());
                    node.put("field_bank_user", owner);
                    node.put("type", "bank_card_info");
                    bankCard.setFields(node);
                    // TextUtils.isEmpty covers both a missing and an empty id, and either one
                    // leads to a create.
                    if (TextUtils.isEmpty(id)) {
                        bankCard.createNode(new Callback() {
                            @Override
                            public void success(Object o, Response response) {
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                MyBankcardEvent myBankcardEvent = new MyBankcardEvent();
                                // On this branch id is null or empty, so the event carries no id.
                                myBankcardEvent.id = id;
                                EventBus.getDefault().post(myBankcardEvent);
                                // Written as "credit".equals so that a missing isCredit extra
                                // gives false rather than a NullPointerException.
                                if ("credit".equals(isCredit)){
                                    Intent intent2 = new Intent(AddBankCardActivity.this, PaymentActivity.class);
                                    startActivity(intent2);
                                }
                                // Finishing after starting PaymentActivity removes this screen
                                // from the back stack, so going back from payment skips the form.
                                finish();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                ErrorUtil.init(AddBankCardActivity.this, error);
                            }
                        });
                    } else {
                        // An update addresses the record by its id field, which a create does not
                        // need.
                        bankCard.setIDName("id");
                        bankCard.setId(id);
                        bankCard.updateNode(new Callback() {
                            @Override
                            public void success(Object o, Response response) {
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                MyBankcardEvent myBankcardEvent = new MyBankcardEvent();
                                myBankcardEvent.id = id;
                                EventBus.getDefault().post(myBankcardEvent);
                                finish();
                            }

                            // Like create, this shows a message through ErrorUtil, and the
                            // activity stays open.
                            @Override
                            public void failure(RetrofitError error) {
                                // network errors come without a response
                                if (error.getResponse() != null) {
                                    // The reason phrase is printed to standard output only; the
                                    // user sees the ErrorUtil message.
                                    System.out.println(error.getResponse().getReason());
                                }
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                ErrorUtil.init(AddBankCardActivity.this, error);
                            }
                        });
                    }
                }
            }
            break;
        }
    }


}
