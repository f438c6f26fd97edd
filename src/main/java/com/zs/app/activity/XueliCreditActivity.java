/*
 * Screen that takes a 12- or 16-character code, typed or pasted into a text field, and submits it
 * with the session token and cookie. The skip view and a submission answered with code 1 both open
 * the same non-cancelable dialog through lastActivity. That dialog's button calls getCreditNumber
 * only when the launching intent carried no "flag" extra. A "200" reply there starts
 * MainContentActivity, posts UpdatePersonInfoEvent and finishes this screen. getxueliInfo reads a
 * server state into two fields and relabels the confirm button for states "1" and "2".
 */
package com.zs.app.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MD5;
import com.ez08.tools.MapItem;
import com.ez08.tools.UtilTools;
import com.zs.app.BaseActivity;
import com.zs.app.MainContentActivity;
import com.zs.app.R;
import com.zs.app.entity.UpdatePersonInfoEvent;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class XueliCreditActivity extends BaseActivity {
    @BindView(R.id.tv_skip)
    TextView tv_skip;
    /**
     * Read once in onCreate from the "flag" extra; when it is null or empty, the dialog button in
     * lastActivity goes on to getCreditNumber, otherwise it only dismisses the dialog.
     */
    private String flag;
    /**
     * Kept as a field so the button listener, which is created before the dialog exists, can
     * dismiss it; each lastActivity call replaces it with a new dialog.
     */
    private AlertDialog alertDialog1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xueli_credit);
        ButterKnife.bind(this);
        setCustomTitle("认证学历");
        // The skip view is made visible on every creation of this screen, and its click leads to
        // the same dialog as a successful submission.
        tv_skip.setVisibility(View.VISIBLE);
        flag = getIntent().getStringExtra("flag");
    }


    /**
     * One handler for three views; the binding class wraps each in a debouncing listener that
     * calls this method, and the view id picks the branch.
     */
    @OnClick({R.id.tv_skip, R.id.bt_confirm, R.id.iv_schoolcopy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_skip:
                // Skipping opens the dialog without sending any code.
                lastActivity();
                break;
            case R.id.iv_schoolcopy:
                // Copies the first clipboard item into the input. When the clipboard is empty or
                // holds no text, clipboardText keeps the text from an earlier paste, so that text is
                // applied again.
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (cmb.hasPrimaryClip()) {
                    if (null != cmb.getPrimaryClip().getItemAt(0).getText()) {
                        clipboardText = cmb.getPrimaryClip().getItemAt(0).getText().toString();
                    }
                }
                if (clipboardText != null && !clipboardText.isEmpty()) {
                    etMessage.setText(clipboardText);
                } else {
                    ToastUtil.show("剪切板中无内容");
                }
                break;
            case R.id.bt_confirm:
                // Only lengths 12 and 16 pass; an 11-character entry or an empty field shows the
                // format toast and sends nothing.
                if (etMessage.getText().toString().length() != 12 && etMessage.getText().toString().length() != 16) {
                    ToastUtil.show("输入格式有误");
                } else if (UtilTools.valStr(etMessage.getText().toString())) {
                    ToastUtil.show("输入格式有误");
                } else {
                    // The busy dialog shown here is dismissed in each branch of both callbacks.
                    DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                    ApiUtil.userApi.xlApply(etMessage.getText().toString(), EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // Only code 1 leads on to the dialog. Any other code, or a body
                                // without an integer "code" (getInt throws and the catch runs),
                                // just closes the busy dialog with no message.
                                if (jsonObject.getInt("code") == 1) {
                                    lastActivity();
                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                } else {
                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                }
                            } catch (Exception e) {
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ErrorUtil.init(XueliCreditActivity.this, error);
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        }
                    });
                }
                break;
        }
    }

    @BindView(R.id.et_message)
    EditText etMessage;
    /**
     * Last text taken from the clipboard; null until a paste first finds text.
     */
    private String clipboardText;


    @BindView(R.id.bt_confirm)
    Button btConfirm;
    /**
     * Both are set only by getxueliInfo, from the first item of its reply.
     */
    private String field_degree_state;
    private String field_degree_id;

    /**
     * Called only from the dialog button in lastActivity when no flag was passed. It sends an MD5
     * hash of the user id with the token and cookie; a "code" of "200" moves to the main screen,
     * and any other non-empty code shows the reply's "msg".
     */
    private void getCreditNumber() {
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        String uMD5 = MD5.getMd5(EzAuthHelper.getUid());
        ApiUtil.noLoginApi.getAlipayVerify(uMD5, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {

            @Override
            public void failure(RetrofitError error) {
                Log.i("++++++++++++++", "failure: " + error.toString());
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                ErrorUtil.init(XueliCreditActivity.this, error);
            }

            @Override
            public void success(String result, Response response) {
                try {
                    JSONObject json = new JSONObject(result);
                    // getString throws when "code" or "msg" is missing, so such a reply only
                    // prints a stack trace and then reaches the dismiss after the catch.
                    String code = json.getString("code");
                    String msg = json.getString("msg");
                    if (!TextUtils.isEmpty(code)) {
                        if (code.equals("200")) {
                            Intent intent = new Intent(XueliCreditActivity.this, MainContentActivity.class);
                            startActivity(intent);
                            // Posted on the default bus after the main screen is started and
                            // before this screen finishes.
                            EventBus.getDefault().post(new UpdatePersonInfoEvent());
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            XueliCreditActivity.this.finish();
                        } else {
                            ToastUtil.show(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after every reply that reaches success, so the busy dialog closes even when
                // the code is not "200" or parsing throws.
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }
        });
    }

    /**
     * Looks up the user's record by uid; only the first item of the parsed array is read, and an
     * empty array changes nothing.
     */
    public void getxueliInfo() {
        ApiUtil.userApi.getXueliInfo(EzAuthHelper.getUid(), EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                List<MapItem> items = EzParseJson2Map.paresJsonFromArray(s);
                if (items.size() > 0) {
                    Map<String, Object> item = items.get(0).getMap();
                    field_degree_state = (String) item.get("field_degree_state");
                    field_degree_id = (String) item.get("field_degree_id");
                    // States "1" and "2" change the label and turn the button gray. "0", empty,
                    // null or any other value leaves the button as laid out.
                    if (field_degree_state != null && !field_degree_state.isEmpty()) {
                        if (!field_degree_state.equals("0")) {
                            if (field_degree_state.equals("1")) {
                                btConfirm.setText("审核中");
                                btConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_button_gray));
                            } else if (field_degree_state.equals("2")) {
                                btConfirm.setText("审核通过");
                                btConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_button_gray));
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(XueliCreditActivity.this, error);
            }
        });
    }

    /**
     * Builds a new dialog on each call from the activity_last_one layout with the versionDialog
     * style. Because it is not cancelable, back presses and outside taps don't close it, so its
     * btn view is the only way out.
     */
    private void lastActivity() {
        AlertDialog.Builder builder = new AlertDialog.Builder(XueliCreditActivity.this, R.style.versionDialog);
        final View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.activity_last_one, null);
        final View dialogButton = dialogView.findViewById(R.id.btn);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
                if (TextUtils.isEmpty(flag)) {
                    getCreditNumber();
                }
            }
        });
        builder.setView(dialogView);
        alertDialog1 = builder.create();
        alertDialog1.setCancelable(false);
        alertDialog1.show();
    }
}
