/*
 * Shows the app name, the installed version and the support phone number. A tap on the support row
 * asks for confirmation before opening the dialer with that number, and the back button closes the
 * screen.
 */
package com.zs.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.tools.UtilTools;
import com.zs.app.BaseActivity;
import com.zs.app.R;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.version_code)
    TextView versionCode;
    @BindView(R.id.txt_kefu)
    TextView txtKefu;
    @BindView(R.id.txt_title)
    TextView txtTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setCustomTitle("关于"+getResources().getString(R.string.app_name));
        versionCode.setText("当前版本："+UtilTools.getVersion(this));
        // tel is kept in a field because the dialog listener in click reads it later; it is set
        // here, before any click can arrive.
        tel = getResources().getString(R.string.tel);
        txtKefu.setText("客服电话：" + tel);
        getPackageName();
        txtTitle.setText(getResources().getString(R.string.app_name));

    }

    @OnClick({R.id.btn_go_back, R.id.rl_kefus})
    public void click(View view)
    {
        switch (view.getId()) {
            case R.id.btn_go_back:
                finish();
                break;
            case R.id.rl_kefus:{
                // Cancel has a null listener, so it only closes the dialog.
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setTitle("拨打号码").setMessage("是否拨打" + tel + "?")
                        .setNegativeButton("取消",null)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // ACTION_DIAL only opens the dialer with the number filled
                                        // in; the user still has to place the call.
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                                .parse("tel:" + tel));
                                        startActivity(intent);
                                    }
                                }).show();
            }
            break;
        }
    }
    String tel ;
}
