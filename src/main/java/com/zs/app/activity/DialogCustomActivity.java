/*
 * A two-button prompt. Cancel switches the main screen's shared tab container to its first tab and
 * closes. Enter opens CreditExtensionActivity and closes. Its views and the click routing come
 * from the generated binding class.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zs.app.BaseActivity;
import com.zs.app.MainContentActivity;
import com.zs.app.R;

public class DialogCustomActivity extends BaseActivity {

    @BindView(R.id.btn_cancel)
    TextView btn_cancel;
    @BindView(R.id.btn_enter)
    TextView btn_enter;
    @BindView(R.id.tv_message)
    TextView tv_message;
    @OnClick({R.id.btn_cancel, R.id.btn_enter})

    public void click(View view){
        switch (view.getId()){
            case R.id.btn_cancel:
                // Reads a static field on MainContentActivity, so that activity must already have
                // set it.
                MainContentActivity.tabContainerView.setCurrentItem(0);
                finish();
                break;
            case R.id.btn_enter:
                Intent intent = new Intent(this, CreditExtensionActivity.class);
                startActivity(intent);
                // Finishing after the start removes this prompt from the back stack, so Back skips
                // it.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_custom);
    }
}
