/*
 * Test screen that loads the term list into a TagHighLevelView, preselects a fixed set of term
 * ids, and logs the current selection when getChoose runs.
 */
package com.ez08.view.tag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.qz17.Qz17ZoneHelper;

import com.zs.app.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TagTestActivity1 extends AppCompatActivity {

    TagHighLevelView levelView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_tag_layout1);
        levelView = ((TagHighLevelView) findViewById(R.id.level_view));
        getTag();
    }

    private void getTag() {
        Qz17ZoneHelper.getQz17Terms("13", new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                levelView.setContentData(s, "0");
                // The preset ids are applied in the same success callback, only after the term
                // data is already in the view.
                levelView.setChoosedTerms(new String[]{"67", "92", "73", "90"});
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                ToastUtil.show(TagTestActivity1.this, "加载失败");
            }
        });
    }

    /**
     * Its public (View) signature is the form the android:onClick layout attribute requires.
     */
    public void getChoose(View view) {
        String[] s = levelView.getChoosedTerms();
        Log.d("choose start", "Choose:------------------------------");
        // Each chosen id is printed on its own line between the two log markers. An empty
        // selection prints only the markers.
        for (int i = 0; i < s.length; i++) {
            System.out.println(s[i]);
        }
        Log.d("choose end", "Choose:------------------------------");
    }
}
