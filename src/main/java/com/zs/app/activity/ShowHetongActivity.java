/*
 * Shows a list built from a comma-separated string extra, titled by another extra; when that
 * string is null or empty, it shows a dialog whose only button closes the screen instead. The
 * split pieces go in order to MyRecyclerViewAdapter on a vertical list with a one-pixel gap under
 * each row.
 */
package com.zs.app.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.mylhyl.circledialog.CircleDialog;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.adapter.MyRecyclerViewAdapter;

public class ShowHetongActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_hetong);
        ButterKnife.bind(this);

        String mUrl = getIntent().getStringExtra("mUrl");
        String title = getIntent().getStringExtra("title");

        setCustomTitle(title);
        // Both null and the empty string take the dialog path; split drops trailing empty pieces,
        // so "a,b," yields two entries, while "a,,b" keeps an empty middle one.
        if (mUrl != null && !mUrl.equals("")) {
            String[] strings = mUrl.split(",");
            RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(ShowHetongActivity.this, OrientationHelper.VERTICAL, false));
            MyRecyclerViewAdapter myRecyclerViewAdapter = new MyRecyclerViewAdapter(strings,ShowHetongActivity.this);
            recyclerView.addItemDecoration(new MyItemDecoration());
            recyclerView.setAdapter(myRecyclerViewAdapter);
        } else {
            new CircleDialog.Builder(ShowHetongActivity.this)
                    .setTitle("提示")
                    .setText("合同未签署~")
                    .setTextColor(getResources().getColor(R.color.color_deep_default))
                    .setWidth(0.7f)
                    .setPositive("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Finishing from the positive button leaves the screen, since there is
                            // nothing to list.
                            finish();
                        }
                    })
                    .show();
        }


    }

    private class MyItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is non-zero, giving a 1 px gap below every item.
            outRect.set(0, 0, 0, 1);//设置每个Item的四边的间隔
        }
    }
}
