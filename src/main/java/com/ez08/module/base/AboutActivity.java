/*
 * Shows a screen whose only content is one TextView, built in code with no layout file, holding a
 * fixed Chinese message.
 */
package com.ez08.module.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText("这是一个关于界面具体内容，由业务工程实现，测试人员看这不是bug噢");
        setContentView(tv);
    }
}
