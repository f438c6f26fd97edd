/*
 * Collects a user name and password for the last registration step, checks them locally and
 * submits them with the mobile number, SMS code and invite code given to getInstance. onCreateView
 * reads those three values back from the arguments Bundle. It also wires the submit button and
 * builds the agreement text with two tappable links. Each link parses a plist asset into a MapItem
 * and opens the activity that asset names. Submission shows the shared busy dialog, logs an
 * analytics event and passes the server result to the EZApplication object. On success it opens
 * "main_page" unless registSuccess returns true.
 */
package com.ez08.module.auth.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.EZApplication;
import com.ez08.activity.ControllerHelper;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.AnalysisPonit;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.tools.UtilTools;
import com.ez08.view.MyDelEditetext;
import com.umeng.analytics.MobclickAgent;

import com.zs.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Only the submit button registers this class as its click listener, so onClick needs no view-id
 * check.
 */
public class RegisterStep2Fragment extends Fragment implements View.OnClickListener {



    Button lSubmit;
    MyDelEditetext mName;

    MyDelEditetext mPassword;
    TextView txtAgree;
    TextView protocol;
    ProgressDialog pDialog;
    /**
     * Set to the host activity in onCreateView and used for toasts and dialogs in validation and
     * callbacks.
     */
    Context mContext;

    private EZApplication application;

    private MyDelEditetext mAgeanPassword;
    CheckBox checkbox_btn;

    /**
     * Set by getInstance and set again from the arguments in onCreateView, so a recreated instance
     * still holds the values passed to getInstance.
     */
    String mobile;
    String smsCode;
    String inviteCode;

    /**
     * The three values are kept in plain fields and in the arguments Bundle, so an instance
     * recreated by the framework carries them too.
     */
    public static RegisterStep2Fragment getInstance(String mobile, String smsCode, String inviteCode) {
        RegisterStep2Fragment fragment = new RegisterStep2Fragment();
        fragment.mobile = mobile;
        fragment.smsCode = smsCode;
        fragment.inviteCode = inviteCode;
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        args.putString("smsCode", smsCode);
        args.putString("inviteCode", inviteCode);
        fragment.setArguments(args);
        return fragment;
    }

    // 解析plist文件成MapItem对象
    private MapItem pariseConfig(String plistName) {
        // Stays null when the asset cannot be opened or parsing throws; both link handlers skip
        // navigation in that case.
        MapItem mapItem = null;
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            SAXParser sp = spf.newSAXParser();
            EzPlistHandler handler = new EzPlistHandler();
            // Reads from the app's assets folder by file name, so the fragment must be attached
            // when this runs.
            InputStream in = getActivity().getAssets().open(plistName);
            try {
                sp.parse(in, handler);
            } finally {
                in.close();
            }
            mapItem = handler.getMapResult();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ParserConfigurationException ex) {
            ex.printStackTrace();
        } catch (SAXException ex) {
            ex.printStackTrace();
        }
        return mapItem;
    }

    /**
     * Checks run in a fixed order; the first one that fails shows a message and returns before any
     * request or analytics event is made.
     */
    private void uploadUserInfo() {

        String userName = mName.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        String agean = mAgeanPassword.getText().toString().trim();
        // Runs before the emptiness checks, so two empty passwords pass here and are rejected
        // later by the password-empty check.
        if (!TextUtils.equals(password, agean)) {
            SystemUtils.show_msg(mContext, "两次输入密码不一致!");
            return;
        }

        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_LONG).show();
            return;
        }
        // Lengths are counted in bytes of the platform default charset, not in characters. With
        // UTF-8, 7 Chinese characters are 21 bytes and are rejected, while "abc" is 3 bytes and
        // fails the minimum. The accepted range is 4 to 20 bytes.
        if (userName.getBytes().length > 20) {
            Toast.makeText(mContext, "请输入长度不超过20位的用户名", Toast.LENGTH_LONG).show();
            return;
        }

        if (userName.getBytes().length < 4) {
            Toast.makeText(mContext, "请输入长度不少于4位的用户名", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(password.trim())) {
            Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
            return;
        }
        if (UtilTools.isSpecialCharerPassword(password.trim())) {
            Toast.makeText(mContext, "密码不包括中文,请重新输入!", Toast.LENGTH_LONG).show();
            return;
        }
        // The accepted password range is 6 to 18 bytes, counted the same way as the user name.
        if (password.getBytes().length > 18) {
            Toast.makeText(mContext, "请输入长度不超过18位的密码", Toast.LENGTH_LONG).show();
            return;
        }

        if (password.getBytes().length < 6) {
            Toast.makeText(mContext, "请输入长度不少于6位的密码", Toast.LENGTH_LONG).show();
            return;
        }
        // Both callbacks dismiss this dialog before doing anything else.
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
        final Map<String, String> map = new HashMap<String, String>();
        map.put("type", "finish");
        MobclickAgent.onEventValue(getActivity(), AnalysisPonit.registerFinish, map, 5);
        // The arguments go in this order: mobile, password, SMS code, user name, invite code.
        EzAuthHelper.regist(mobile,password, smsCode, userName, inviteCode, new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                String message = error.getMessage();
                try{
                    // Shows only the text between the first and second colon of the error message.
                    // For "a: taken: x" it shows " taken". With no colon or a null message, the
                    // exception is logged and no text is shown. registFailure still runs after
                    // this.
                    SystemUtils.show_msg(getActivity(), message.toString().split(":")[1]);
                }catch(Exception e){
                    Log.e("", e.toString());
                }

                application.registFailure(mContext, error);
            }

            @Override
            public void success(String result, Response response) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                // The app navigates to "main_page" and closes the host activity only when
                // registSuccess returns false.
                if (!application.registSuccess(mContext, result, response)) {
                    ControllerHelper.startActivity(getContext(),
                            new Intent(),"main_page");
                    getActivity().finish();
                }
            }
        });

    }

    /**
     * Each call builds a new cancelable spinner dialog that replaces pDialog. It is shown directly
     * on the main thread or posted to the UI thread otherwise.
     */
    protected void showBusyDialog() {
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("请稍候...");
        pDialog.setCancelable(true);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            pDialog.show();
        } else
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pDialog.show();
                }
            });
    }
    /**
     * Dismisses only the dialog from the latest showBusyDialog call; before the first call it does
     * nothing.
     */
    protected void dismissBusyDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        uploadUserInfo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the app's Application class to be EZApplication.
        application = (EZApplication) getActivity().getApplication();
        Bundle args = getArguments();
        if (args != null) {
            mobile = args.getString("mobile");
            smsCode = args.getString("smsCode");
            inviteCode = args.getString("inviteCode");
        }
        View rootView = inflater.inflate(R.layout.fragment_register_step_2, container, false);

        mName = (MyDelEditetext) rootView.findViewById(R.id.et_full_name);
        mPassword = (MyDelEditetext) rootView.findViewById(R.id.et_password);
        lSubmit = (Button) rootView.findViewById(R.id.txt_submit);
        protocol = (TextView) rootView.findViewById(R.id.checkbox_text);
        checkbox_btn = (CheckBox) rootView.findViewById(R.id.checkbox_btn);
        txtAgree = (TextView) rootView.findViewById(R.id.txt_zc);
        mAgeanPassword = (MyDelEditetext) rootView.findViewById(R.id.et_agean_password);
        lSubmit.setOnClickListener(this);
        mContext = getActivity();
        // Each label is fully covered by its own ClickableSpan below.
        SpannableString span1 = new SpannableString("服务协议");
        SpannableString spanyin = new SpannableString("隐私协议");
        ClickableSpan clickspan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // The asset must hold a root map with an "ezDefaultCellAction" map whose
                // "targetClass" value is a key in EZGlobalProperties.activityMap. That key maps to
                // the class name that gets started, with the whole MapItem as the "cell" extra.
                // Only ClassNotFoundException is caught.
                MapItem mapItem = pariseConfig("service.xml");
                if (mapItem != null) {
                    Map<String, Object> retObj = mapItem.getMap();
                    MapItem defaultAction = (MapItem) retObj.get("ezDefaultCellAction");
                    Map<String, Object> cellActionMap = defaultAction.getMap();
                    String activityName = cellActionMap.get("targetClass").toString();

                    Intent intent = new Intent();
                    try {
                        intent.setClass(getContext(), Class.forName(EZGlobalProperties.activityMap.get(activityName)));
                        intent.putExtra("cell", mapItem);
                        getContext().startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {//重写此方法可改变样式
                ds.setColor(Color.BLUE);//颜色蓝色
            }
        };

        ClickableSpan clickyinspan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // Same lookup as the service link, but driven by the secret.xml asset.
                MapItem mapItem = pariseConfig("secret.xml");
                if (mapItem != null) {
                    Map<String, Object> retObj = mapItem.getMap();
                    MapItem defaultAction = (MapItem) retObj.get("ezDefaultCellAction");
                    Map<String, Object> cellActionMap = defaultAction.getMap();
                    String activityName = cellActionMap.get("targetClass").toString();

                    Intent intent = new Intent();
                    try {
                        intent.setClass(getContext(), Class.forName(EZGlobalProperties.activityMap.get(activityName)));
                        intent.putExtra("cell", mapItem);
                        getContext().startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {//重写此方法可改变样式
                ds.setColor(Color.BLUE);//颜色蓝色
            }
        };

        // The span covers the whole label, from index 0 to its length.
        span1.setSpan(clickspan1, 0, span1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spanyin.setSpan(clickyinspan, 0, spanyin.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The final text is the prefix, the service link, "和", then the privacy link.
        txtAgree.setText("点击上面的【注册】按钮，意味着你同意软件许可和");
        txtAgree.append(span1);
        txtAgree.append("和");
        txtAgree.append(spanyin);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        txtAgree.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        // The submit button is enabled and red only while the box is checked. The listener fires
        // only on changes, so the starting state comes from the layout.
        checkbox_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.i("-1", "" + b);
                if (b) {
                    lSubmit.setBackgroundResource(R.color.red);
                    lSubmit.setEnabled(true);
                } else {
                    lSubmit.setBackgroundResource(R.color.gray);
                    lSubmit.setEnabled(false);
                }
            }
        });
    }
}
