/*
 * Builds the home tab. On each resume of a signed-in user, it looks up the user's
 * credit_level_profile id, fetches that profile, copies its result and available fields into two
 * public statics, and shows the available amount. The apply button reads those statics: anonymous
 * users go to login, a granted result with an amount opens AskForPayMentActivity with that amount,
 * and anything else opens DialogCustomActivity. Since apply relies on the last load, a tap before
 * the first fetch returns takes the last branch.
 */
package com.zs.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalProfile;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.LoginActivity;
import com.zs.app.BaseFragment;
import com.zs.app.R;
import com.zs.app.activity.AskForPayMentActivity;
import com.zs.app.activity.DialogCustomActivity;
import com.zs.app.utils.ErrorUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Home tab: the user's lease credit and the way into a lease application. It loads the credit
 * level profile into the statics other screens read.
 */
public class HomeFragment extends BaseFragment {

    /**
     * The credit level profile's field_credit_result ("1" granted, "2" in review, "0"/"3" none),
     * "" until loaded.
     */
    public static String field_credit_result = "";
    /**
     * The credit still available for leasing, "" while there is none.
     */
    public static String field_credit_available = "";

    /**
     * Checked for null in the load callback, in case the reply arrives before this is bound.
     */
    private TextView txt_credit_available;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_home;
    }

    @Override
    protected void setData() {
        setCustomTitle("首页");
        txt_credit_available = (TextView) view.findViewById(R.id.txt_credit_available);
        Button bt_apply = (Button) view.findViewById(R.id.bt_apply);
        bt_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the statics whenever the user returns from any other
        // screen.
        if (!EzAuthHelper.isAnonymousAccount()) {
            getCredit();
        }
    }

    /**
     * With granted credit the lease application opens with the available amount; otherwise the
     * prompt to apply for credit.
     */
    private void apply() {
        if (EzAuthHelper.isAnonymousAccount()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (field_credit_result.equals("1") && !field_credit_available.isEmpty()) {
            Intent intent = new Intent(getActivity(), AskForPayMentActivity.class);
            intent.putExtra("amount", field_credit_available);
            startActivity(intent);
        } else {
            startActivity(new Intent(getActivity(), DialogCustomActivity.class));
        }
    }

    private void getCredit() {
        // The two requests run in sequence: the first resolves the profile id from level_pid, and
        // only its success starts the second.
        EzAuthHelper.getPids("credit_level_profile", "level_pid", new Callback<String>() {
            @Override
            public void success(String pid, Response response) {
                EzDrupalProfile profile = new EzDrupalProfile();
                profile.setUrl("entity_profile2");
                profile.setIDName("pid");
                profile.setId(pid);
                Map<String, Object> fields = new HashMap<>();
                fields.put("type", "credit_level_profile");
                profile.setFields(fields);
                profile.getNode(new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        EzDrupalProfile creditProfile = new EzDrupalProfile((String) o);
                        Object result = creditProfile.getSingleFieldValue("field_credit_result");
                        Object available = creditProfile.getSingleFieldValue("field_credit_available");
                        // Missing fields become "", which apply and the label treat as no credit;
                        // an absent available field, for example, shows 尚未获取租赁额度.
                        field_credit_result = result == null ? "" : result.toString();
                        field_credit_available = available == null ? "" : available.toString();
                        if (txt_credit_available != null) {
                            txt_credit_available.setText(field_credit_available.isEmpty()
                                    ? "尚未获取租赁额度" : "可用额度 " + field_credit_available + " 元");
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On either failure the statics keep their previous values, so apply
                        // decides from the last successful load.
                        ErrorUtil.init(getActivity(), error);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(getActivity(), error);
            }
        });
    }
}
