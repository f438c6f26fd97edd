/*
 * Shows a static text screen under the theme set by ThemeUtils, with a back image that closes the
 * screen.
 */
package com.ez08.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.ez08.tools.ThemeUtils;

import com.zs.app.R;

public class TextViewActivity extends AppCompatActivity {
    ImageView img_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views use it.
        ThemeUtils.setTheme(this);
        setContentView(R.layout.activity_text_view);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
