/*
 * Fragment for the second step of setting a new password: it shows one password field and a submit
 * button, and tapping the button runs the checks in uploadUserInfo. The trimmed input must be
 * non-empty, must not be rejected by UtilTools.isSpecialCharerPassword, and must be 6 to 18 bytes
 * long; the first check that fails shows a toast. Valid input shows a busy dialog, logs a Umeng
 * event and calls EzAuthHelper.modifyPass. On success the fragment starts a refresh of the cached
 * personal data through getPersonInfo and finishes the host activity. mContext is assigned in
 * onCreateView, so clicks rely on the view having been created.
 */
package com.ez08.module.auth.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.AnalysisPonit;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;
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

public class UpdatePassFragment2 extends Fragment implements View.OnClickListener {
    MyDelEditetext mPassword;
    Context mContext;
    Button lSubmit;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setpass_next) {
            uploadUserInfo();
        }
    }

    /**
     * Loads the current user's profile by EzAuthHelper.getUid() and stores the raw response string
     * in shared preferences under the key appid + "_user_json", then calls
     * EzAuthHelper.updateMyInfo; a failure is ignored and leaves the cached value as it was.
     */
    private void getPersonInfo() {
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String mPerson, Response response) {
                SharedPreferencesHelper.getInstance(getActivity()).setValue(EZGlobalProperties.appid + "_user_json", mPerson);
                EzAuthHelper.updateMyInfo();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }


    /**
     * 校验新密码并提交到服务器
     */
    private void uploadUserInfo() {
        String password = mPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password.trim())) {
            Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
        } else if (UtilTools.isSpecialCharerPassword(password.trim())) {
            Toast.makeText(mContext, "密码不包括中文,请重新输入!", Toast.LENGTH_LONG).show();
        } else if (password.getBytes().length > 18) {
            Toast.makeText(mContext, "请输入长度不超过18位的密码", Toast.LENGTH_LONG).show();
        } else if (password.getBytes().length < 6) {
            Toast.makeText(mContext, "请输入长度不少于6位的密码", Toast.LENGTH_LONG).show();
        } else {
            // The busy dialog opened here is dismissed first thing in both the failure and the
            // success callbacks, so every reply closes it.
            DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
            Map<String, String> data = new HashMap<String, String>();
            data.put("type", "finish");
            MobclickAgent.onEventValue(getActivity(), AnalysisPonit.forgetFinish, data, 8);

            EzAuthHelper.modifyPass(null, password, "0", new Callback<String>() {
                @Override
                public void failure(RetrofitError error) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    // A missing HTTP response or status 588 is reported as a poor network; any
                    // other error status is reported as a wrong password or an invalid code.
                    if (error.getResponse() == null || error.getResponse().getStatus() == 588) {
                        SystemUtils.show_msg(mContext, "网络状况差，请重试");
                    } else
                        SystemUtils.show_msg(mContext, "密码错误或验证码无效");
                }

                @Override
                public void success(String result, Response response) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    SystemUtils.show_msg(getActivity(), "修改成功");
                    // getPersonInfo only starts an asynchronous request; its callback runs after
                    // the activity has already been asked to finish.
                    getPersonInfo();
                    getActivity().finish();

                    if (result != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are looked up once here, and the click listener is attached before mContext is
        // set; this causes no problem because no click can arrive until the view is returned.
        View mPassViews = inflater.inflate(R.layout.fragment_updatenew_step_2, container, false);
        mPassword = (MyDelEditetext) mPassViews.findViewById(R.id.sphone_num);
        lSubmit = (Button) mPassViews.findViewById(R.id.setpass_next);
        lSubmit.setOnClickListener(this);
        mContext = getActivity();
        return mPassViews;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
