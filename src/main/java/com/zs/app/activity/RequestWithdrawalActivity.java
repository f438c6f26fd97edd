/*
 * Builds a withdrawal request for the whole balance passed in the starting intent. The account
 * name starts as the user's nickname. A tap on rl_get_account opens MyBankCardActivity with
 * request code 0, and its result fills the name, card number and bank. Saving runs createRequest,
 * which validates the inputs in order and only then posts a fz_withdraw_info entity. A balance
 * under 100 greys out and disables the save button from the start.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.utils.ErrorUtil;
import com.zs.app.utils.Util;
import com.zs.app.utils.ZYValidateUtil;
import com.zs.app.view.bankcardutil.BankInfoUtil;
import com.zs.app.view.bankcardutil.ContentWithSpaceEditText;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RequestWithdrawalActivity extends BaseActivity {
    @BindView(R.id.rl_get_account)
    ImageView rl_get_account;//前往填写银行卡
    @BindView(R.id.txt_name)
    TextView txt_name;//账户昵称
    @BindView(R.id.et_card_num)
    ContentWithSpaceEditText et_card_num;//银行账号
    @BindView(R.id.et_bank)
    EditText et_bank;//开户银行
    @BindView(R.id.txt_balance)
    TextView txt_balance;//总余额
    @BindView(R.id.txt_tip)
    TextView txt_tip;
    @BindView(R.id.bt_save)
    Button bt_save;

    /**
     * Read once from the intent extra "balance", defaulting to 0, and sent unchanged as the
     * amount.
     */
    private int balance;

    /**
     * Request code 0 is the bank-card picker. The chosen card arrives as a MapItem under "cell",
     * and its name, card number and opening bank overwrite the three inputs. Only a null intent
     * skips this update, and that path also returns before super.onActivityResult runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (data != null) {
                    MapItem mapItem = (MapItem) data.getSerializableExtra("cell");
                    Map<String, Object> map = mapItem.getMap();

                    String fied_bank_opening = (String) map.get("field_bank_opening");
                    String field_bank_card_num = (String) map.get("field_bank_card_num");
                    String name = (String) map.get("field_bank_name");
                    txt_name.setText(name);
                    et_card_num.setText(field_bank_card_num);
                    et_bank.setText(fied_bank_opening);
                } else {
                    return;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_request_withdrawal);
        setCustomTitle("申请提现");
        balance = getIntent().getIntExtra("balance", 0);
        txt_balance.setText(Util.decimalFormat(balance) + "元");
        // Below 100 the tip is shown and the button is greyed out and made unclickable;
        // createRequest still checks separately for a balance of 0 or less. For example, 50
        // disables saving here, while 100 leaves it enabled.
        if (balance < 100) {
            txt_tip.setVisibility(View.VISIBLE);
            bt_save.setBackground(getResources().getDrawable(R.color.grey999));
            bt_save.setClickable(false);
        }
        txt_name.setText(EzAuthHelper.getNickName());
        et_card_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String cardNum = et_card_num.getText().toString().replace(" ", "");
                new BankInfoUtil(cardNum);
                if (!cardNum.isEmpty() && ZYValidateUtil.checkBankCard(cardNum)) {
                }
            }
        });
    }

    /**
     * Both bound views arrive here and are told apart by id.
     */
    @OnClick({R.id.rl_get_account, R.id.bt_save})
    public void submit(View view) {
        switch (view.getId()) {
            case R.id.rl_get_account:
                startActivityForResult(new Intent(this, MyBankCardActivity.class), 0);
                break;
            case R.id.bt_save:
                createRequest();
                break;
        }
    }

    /**
     * The checks run in this order, and the first failure shows a toast and returns before the
     * busy dialog appears: name, then account (non-empty, then checkBankCard), then bank, then a
     * positive balance. Spaces are stripped from the card number before it is validated and sent,
     * so "1234 5678" becomes "12345678".
     */
    private void createRequest() {
        final DiaLogProgressUtils dialog = DiaLogProgressUtils.getDialogProgressUtils();
        String name = txt_name.getText().toString();
        String accounts = et_card_num.getText().toString().replace(" ", "");
        String bank = et_bank.getText().toString();

        if (name == null || name.isEmpty()) {
            Toast.makeText(this, "户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (accounts == null || accounts.isEmpty()) {
            Toast.makeText(this, "账户不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (!ZYValidateUtil.checkBankCard(accounts)) {
                Toast.makeText(this, "银行账户不合法，请检查一下银行账户~", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (bank == null || bank.isEmpty()) {
            Toast.makeText(this, "银行不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (balance <= 0) {
            Toast.makeText(this, "无可用提现金额", Toast.LENGTH_SHORT).show();
            return;
        }

        dialog.showBusyDialog(this);

        EZDrupalEntity entity = new EZDrupalEntity();
        entity.setUrl("entity_fz_withdraw_info");

        Map<String, Object> map = new HashMap<>();
        map.put("type", "fz_withdraw_info");
        // The title always uses the nickname, even if txt_name was filled with a different name
        // from the picked card.
        map.put("title", EzAuthHelper.getNickName() + "的提现申请");
        map.put("field_fz_withdraw_bank", bank);
        map.put("field_fz_withdraw_accounts", accounts);
        map.put("field_fz_withdraw_name", name);
        // The amount is the full balance as a decimal string, so 250 is sent as "250"; no partial
        // amount can be entered.
        map.put("field_fz_withdraw_amount", String.valueOf(balance));

        EZDrupalEntity user = new EZDrupalEntity();
        user.setId(EzAuthHelper.getUid());
        map.put("field_fz_withdraw_user", user);
        entity.setFields(map);
        // Success closes the screen. Failure dismisses the dialog and reports through ErrorUtil,
        // leaving the inputs in place for another try.
        entity.createNode(new Callback() {
            @Override
            public void success(Object s, Response response) {
                dialog.dismissBusyDialog();
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                dialog.dismissBusyDialog();
                ErrorUtil.init(RequestWithdrawalActivity.this, error);
            }
        });
    }
}
