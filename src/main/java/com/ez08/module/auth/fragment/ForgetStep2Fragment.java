/*
 * Runs the second step of a password reset: it takes the phone number and SMS code passed in from
 * step one and sends them with a new password to EzAuthHelper.reset. The number and code come from
 * the arguments Bundle and are read into fields in onCreateView. Tapping the host activity's
 * toolbar title runs uploadUserInfo, which checks the password first: blank, rejected by
 * UtilTools.isSpecialCharerPassword, longer than 18 bytes, shorter than 6 bytes. The request is
 * sent only if every check passes. Both the success and the failure callback end by finishing the
 * host activity.
 */
package com.ez08.module.auth.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.ForgetActivity;
import com.ez08.tools.AnalysisPonit;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SystemUtils;
import com.ez08.tools.UtilTools;
import com.ez08.view.MyDelEditetext;
import com.umeng.analytics.MobclickAgent;

import com.zs.app.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgetStep2Fragment extends Fragment implements View.OnClickListener {


    /**
     * Stays null if the fragment was created without arguments, and is then passed to reset as
     * null.
     */
    String mobile;
    String smsCode;
    Context mContext;
    MyDelEditetext mPassword;


    /**
     * The number and code are stored in the arguments Bundle and read back into fields.
     */
    public static ForgetStep2Fragment getInstance(String mobile,String smsCode) {
        ForgetStep2Fragment fragment = new ForgetStep2Fragment();
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        args.putString("smsCode", smsCode);
        fragment.setArguments(args);
        return fragment;
    }

    private void uploadUserInfo() {

        // Leading and trailing spaces are removed before any check, so a password of only spaces
        // counts as empty.
        final String password = mPassword.getText().toString().trim();

        if (TextUtils.isEmpty(password.trim())) {
            Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
        } else if (UtilTools.isSpecialCharerPassword(password.trim())) {
            Toast.makeText(mContext, "密码不包括中文,请重新输入!", Toast.LENGTH_LONG).show();
        } else if (password.getBytes().length > 18) {
            Toast.makeText(mContext, "请输入长度不超过18位的密码", Toast.LENGTH_LONG).show();
        } else if (password.getBytes().length < 6) {
            Toast.makeText(mContext, "请输入长度不少于6位的密码", Toast.LENGTH_LONG).show();
        } else {
            DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);

            Map<String, String> map = new HashMap<>();
            map.put("type", "finish");
            MobclickAgent.onEventValue(getActivity(),AnalysisPonit.forgetFinish,map, 8);

            // The reset request carries the number and code from step one plus the new password.
            EzAuthHelper.reset(mobile, password, smsCode, new Callback<String>() {
                @Override
                public void success(String s, Response response) {

                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    getActivity().finish();
                    if(s!=null){
                        getActivity().finish();
                    }


                }

                @Override
                public void failure(RetrofitError error) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();

                    String errormsg = error.getMessage();
                    try {

                        // If the message has no ':' or is null, the catch only logs it, and the
                        // user sees no text before the activity closes.
                        SystemUtils.show_msg(getActivity(),errormsg.toString().split(":")[1]);

                    } catch (Exception e) {
                        Log.e("",e.toString());

                    }
                    // Failure also ends the reset flow, so the user must start again from step
                    // one.
                    getActivity().finish();

                }
            });

        }



    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.toolbar_title) {
            uploadUserInfo();

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_forget_step_2, container, false);
        if (getArguments() != null) {
            mobile = getArguments().getString("mobile");
            smsCode = getArguments().getString("smsCode");
        }
        ((ForgetActivity)getActivity()).toolbar_title.setOnClickListener(this);
        mPassword = (MyDelEditetext) view.findViewById(R.id.et_password);
        mContext = getActivity();


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}
