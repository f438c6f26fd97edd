/*
 * Shows the annotation messages of one chat by reusing the chat screen from TalkActivity1. It
 * swaps the history source for the annotation query and hides the settings controls, the hidden
 * layout and the background. The title bar gets a back button that closes the screen, and a fixed,
 * centred title.
 */
package com.ez08.module.chat.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.database.IMDao;

import com.zs.app.R;

import java.util.List;

public class AnnotationActivity extends TalkActivity1 {
    @Override
    protected List<EzChatMessage> getChatHistory() {
        IMDao imDao = IMDao.getInstance(getApplicationContext());
        return imDao.getAnnotationMessages(EzAuthHelper.getUid(), mChatInfo.getChatId());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideLayout.setVisibility(View.GONE);
        mImgSetting.setVisibility(View.GONE);
        mTextSetting.setVisibility(View.GONE);
        // Set only after super.onCreate, so the superclass's setup cannot leave it true for this
        // screen.
        inTalking = false;
    }

    @Override

    protected void onResume() {
        super.onResume();
        icBackground.setVisibility(View.GONE);

        // The empty view is attached on every resume, so an empty annotation list shows the
        // placeholder layout rather than a blank list.
        View emptyView = findViewById(R.id.rl_chat_empty_view);
        mLv.setEmptyView(emptyView);
    }


    @Override
    protected void setTitle() {

        mIcAvatar.setVisibility(View.GONE);
        findViewById(R.id.ic_back).setVisibility(View.VISIBLE);

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = (TextView) findViewById(R.id.text_name);
        textView.setText("收藏信息");
        // Full-width params with CENTER_HORIZONTAL replace whatever params the layout gave the
        // title view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setLayoutParams(layoutParams);

        mImgSetting = (TextView) findViewById(R.id.talk_img_setting);
        mImgSetting.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        mImgSetting.setVisibility(View.GONE);
        mTextSetting = findViewById(R.id.talk_text_setting);
        mTextSetting.setVisibility(View.GONE);
        hideLayout.setVisibility(View.GONE);

    }
}
