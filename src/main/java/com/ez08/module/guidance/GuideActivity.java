/*
 * Builds a pager of plain text pages, one per string in PAGES, and a start button whose visibility
 * follows the selected page. The adapter creates each page as a centered TextView and removes it
 * again when the pager drops it. A page-change listener shows the button only on the last page,
 * and the click handler hands off to the "main_page" target before finishing.
 */
package com.ez08.module.guidance;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ez08.activity.ControllerHelper;

import com.zs.app.R;

/**
 * First-run guide, opened once by the splash screen. The pages are swiped through; the button on
 * the last page opens the main page and closes the guide.
 */
public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each string is one page. The page count and the index of the last page both come from this
     * array's length.
     */
    private static final String[] PAGES = {"欢迎使用", "随时随地，轻松办理", "立即开始"};

    private Button start;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        start = (Button) findViewById(R.id.btn_start);
        start.setOnClickListener(this);
        // onPageSelected does not fire for the first page shown, so the starting state is set
        // here. With three pages the button starts hidden; with a single page it would show at
        // once.
        start.setVisibility(PAGES.length == 1 ? View.VISIBLE : View.GONE);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(24);
                page.setText(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Balances the addView in instantiateItem; without it the pager would keep the
                // children of pages it has dropped.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages, only position 2 shows the button; positions 0 and 1 hide it.
                start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            ControllerHelper.startActivity(this, new Intent(), "main_page");
            // Finishing after the start removes the guide from the back stack, so Back from the
            // main page does not return here.
            finish();
        }
    }
}
