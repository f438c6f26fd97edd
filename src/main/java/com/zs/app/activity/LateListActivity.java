/*
 * Late-bill screen. On create it requests the user's overdue bills and, once the reply arrives,
 * fills the table with the parsed rows. Failures go to ErrorUtil.
 */
package com.zs.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.BindView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.view.EzTableView;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LateListActivity extends BaseActivity {

    @BindView(R.id.recyclerview_info)
    EzTableView recyclerview_info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_late_list);
        setCustomTitle("逾期记录");
        // Sends the logged-in user's uid, token and cookie; the table stays empty until the
        // callback runs.
        ApiUtil.userApi.getLateBillList(EzAuthHelper.getUid(), EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // The reply must be a JSON array; it is parsed into MapItem rows before it is
                // handed to the table.
                recyclerview_info.setContentData(EzParseJson2Map.paresJsonFromArray(s));
            }
            @Override
            public void failure(RetrofitError error) {
                // Error handling is left entirely to ErrorUtil; the table is not touched on
                // failure.
                ErrorUtil.init(LateListActivity.this, error);
            }
        });
    }
}
