/*
 * Binds a row of up to three text tabs to a ViewPager and draws a sliding underline beneath the
 * active tab, plus a send button that opens a publishing screen. setViewPager stores the pager and
 * adapter and registers PagerListener, and notifyDataSetChanged then fills tab titles and click
 * handlers from the adapter, so setViewPager must be called first. Scroll callbacks update
 * currentPosition and currentPositionOffset and invalidate the view, and draw reads those two
 * fields to place the indicator.
 */
package com.ez08.module.zone.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.newzone.NewPublishActivity;

import com.zs.app.R;

public class ZoneToolbar extends FrameLayout {

    private final String TAG = getClass().getSimpleName();
    private int currentPosition;
    private float currentPositionOffset = 0f;
    protected RelativeLayout tabLayout;
    private FragmentPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private int tabCount;

    protected TextView left_tab;
    protected TextView center_tab;
    protected TextView right_tab;
    protected ImageView sendBtn;
    protected ImageView setBtn;


    private ColorStateList tabTextColor;
    private TextView[] tabs;
    private boolean clicked;
    private Paint rectPaint;

    private Context mContext;


    public ZoneToolbar(Context context) {
        this(context, null);
    }

    public ZoneToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoneToolbar(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // FrameLayout skips its own drawing by default, so this is needed for draw to run and
        // paint the indicator.
        setWillNotDraw(false);
        inflate(context, R.layout.zone_tool_bar, this);
        center_tab = (TextView) findViewById(R.id.center_tab);
        left_tab = (TextView) findViewById(R.id.left_tab);
        right_tab = (TextView) findViewById(R.id.right_tab);
        setBtn = (ImageView) findViewById(R.id.setBtn);
        sendBtn = (ImageView) findViewById(R.id.sendBtn);
        tabLayout = (RelativeLayout) findViewById(R.id.tabLayout);
        // Array order left, center, right is what maps pager positions 0, 1 and 2 to tabs.
        tabs = new TextView[]{left_tab,center_tab,right_tab};
        tabTextColor = center_tab.getTextColors();

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(getResources().getColor(R.color.toolbar_text_color));

        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The target path is built by appending the user id straight after the fixed
                // prefix, with no separator.
                getContext().startActivity(NewPublishActivity.newIntent(ZoneToolbar.this.getContext(),
                        "entity_node", "userapi/qz-items" + EzAuthHelper.getUid()));

            }
        });
    }

    private void drawLine(Canvas canvas) {
        // With fewer than two tabs there is nothing to slide between, and edit mode has no pager
        // state, so no indicator is drawn.
        if (this.isInEditMode() || this.tabCount == 0 || this.tabCount == 1) {
            return;
        }
        final int height = getHeight();
        View currentTab = tabs[currentPosition];
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        int padding = currentTab.getPaddingLeft();
        // Both insets equal the current tab's left padding, so the bar is narrowed by that amount
        // on each side.
        float lineStartX = padding;
        float lineEndX = padding;

        // While scrolling, slide the indicator between the current and the next tab
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabs[currentPosition + 1];
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();
            // Linear interpolation between the two tabs' edges; for example, an offset of 0.25
            // with the current left at 0 and the next left at 200 gives 0.25*200 + 0.75*0 = 50.
            lineLeft = (currentPositionOffset * nextTabLeft + (1f - currentPositionOffset)
                    * lineLeft);
            lineRight = (currentPositionOffset * nextTabRight + (1f - currentPositionOffset)
                    * lineRight);
        }
        // These are raw pixels: a 6 px bar whose bottom sits 4 px above the view's bottom edge.
        int paddingInBottom = 4;
        int lineHeight = 6;
        // Tab bounds are relative to tabLayout, so adding its left offset converts them to this
        // view's coordinates.
        int left = tabLayout.getLeft();
        canvas.drawRect(lineLeft + lineStartX + left, height - paddingInBottom - lineHeight, lineRight - lineEndX + left, height - paddingInBottom, rectPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing after super places the indicator on top of the child views.
        super.draw(canvas);
        drawLine(canvas);
    }


    /**
     * Only the pager's current tab is marked selected here; other tabs keep their existing state
     * until onPageSelected resets them.
     */
    public void notifyDataSetChanged() {
        this.tabCount = mAdapter.getCount();
        TabClick tabClick = new TabClick();
        for (int i = 0; i < tabCount; i++) {
            tabs[i].setOnClickListener(tabClick);
            tabs[i].setText(mAdapter.getPageTitle(i));
            if (i == mViewPager.getCurrentItem()) {
                tabs[i].setSelected(true);
            }
        }
    }

    /**
     * Same as the other overload, except that the first tab shows the given title in place of the
     * adapter's title.
     */
    public void notifyDataSetChanged(String title) {
        this.tabCount = mAdapter.getCount();
        TabClick tabClick = new TabClick();
        for (int i = 0; i < tabCount; i++) {
            tabs[i].setOnClickListener(tabClick);
            if (i == 0) {
                tabs[i].setText(title);
            } else {
                tabs[i].setText(mAdapter.getPageTitle(i));
            }

            if (i == mViewPager.getCurrentItem()) {
                tabs[i].setSelected(true);
            }
        }
    }

    public void setViewPager(ViewPager viewPager, FragmentPagerAdapter mAdapter) {
        this.mAdapter = mAdapter;
        this.mViewPager = viewPager;
        this.mViewPager.addOnPageChangeListener(new PagerListener());
    }

    private class TabClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Finds the clicked tab's index by identity and moves the pager to that page.
            for (int i = 0; i < tabCount; i++) {
                if (tabs[i] == v) {
                    mViewPager.setCurrentItem(i);
                }
            }
        }
    }

    private class PagerListener extends ViewPager.SimpleOnPageChangeListener {

        public PagerListener() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            Log.e(TAG, "onPageScrolled: position" + position);
            Log.e(TAG, "onPageScrolled: positionOffset" + positionOffset);
            Log.e(TAG, "onPageScrolled: positionOffsetPixels" + positionOffsetPixels);
            // position is the page at the left edge, and positionOffset is the fraction from 0 to
            // 1 scrolled toward the next page, which is what drawLine interpolates with.
            currentPositionOffset = positionOffset;
            currentPosition = position;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Leaves exactly the selected page's tab selected, clearing any selection set by
            // notifyDataSetChanged.
            for (int i = 0; i < tabCount; i++) {
                TextView tv_tab = tabs[i];
                if (i == position) {
                    tv_tab.setSelected(true);

                } else {
                    tv_tab.setSelected(false);
                }
            }

        }
    }


}
