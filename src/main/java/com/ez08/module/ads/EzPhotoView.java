/*
 * A paging banner that shows a list of MapItem entries in a ViewPager, with a row of dots below
 * it, and opens an image viewer when a page is tapped. setContentData stores the items and builds
 * one dot per item. It then installs a BannerAdapter that reports Integer.MAX_VALUE pages, so
 * swiping wraps endlessly. The adapter and the page-change listener both reduce the pager position
 * modulo the item count to pick the item and the dot. Auto-advance is driven from outside through
 * showNextPage, which dispatchTouchEvent holds back while a finger is down.
 */
package com.ez08.module.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

public class EzPhotoView extends RelativeLayout implements EzCustomView {

    /**
     * 点击间隔时间
     */
    private static final long click_timeout = 110;
    /**
     * 点击时间
     */
    private static long click_time = 0;
    /**
     * 按下时的X坐标
     */
    private float click_x = 0;
    /**
     * 是否正在触摸
     */
    private boolean onTouch = false;
    /**
     * 自动滑动
     */
    private boolean onShowNext = true;

    private ViewPager mViewPager;
    /**
     * Height taken from the inflated layout in init; setContentData restores it after an empty
     * call has shrunk the pager to 1.
     */
    private int pagerHeight;

    private BannerAdapter bannerAdapter;
    private LinearLayout group;
    private ImageView[] indicators;
    private TextView title;
    private List<MapItem> list;
    /**
     * Items currently shown; null until setContentData gets a non-empty list.
     */
    private List<MapItem> view_data;
    private final Context mContext;
    /**
     * Layout inflated for every page, taken from the cell attribute, with view_banner_itme as the
     * default.
     */
    int cell_layout;
    private ViewPager.SimpleOnPageChangeListener pagerChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            final int size = view_data.size();
            // The pager position is a virtual index; with 3 items, position 499 gives page 1, so
            // the second dot is selected.
            final int page = position % size;
            // 页卡切换时实现底部点的切换
            for (int i = 0; i < indicators.length; i++) {
                indicators[i].setImageResource(page == i ? R.drawable.ic_banner_select
                        : R.drawable.ic_banner_normal);
            }
        }
    };
    /**
     * The "img" value of each item, in item order, handed to the image viewer together with the
     * tapped index.
     */
    private String[] images;

    public EzPhotoView(Context context) {
        this(context, null);
    }

    public EzPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EzPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        // init runs first because it assigns mViewPager and group, which setContentData and
        // addIndicator depend on.
        init(context);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EzPhotoView);
        cell_layout = a.getResourceId(R.styleable.EzPhotoView_cell,
                R.layout.view_banner_itme);
        a.recycle();

    }

    /**
     * Rebuilds the dots from scratch: each is 5dp square with 5dp side margins, and only the first
     * starts selected, matching the start page chosen in setContentData.
     */
    private void addIndicator(int count) {
        indicators = new ImageView[count];
        group.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView image = new ImageView(getContext());
            int size = SystemUtils.convertDpToPixel(getContext(), 5);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size,
                    size);
            params.setMargins(size, 0, size, 0);
            image.setLayoutParams(params);

            indicators[i] = image;

            indicators[i]
                    .setImageResource(i == 0 ? R.drawable.ic_banner_select
                            : R.drawable.ic_banner_normal);
            group.addView(image);
        }
    }

    private void init(Context context) {
        // Taking the smaller display side makes the pager as wide as the portrait screen width,
        // even in landscape.
        int screenWidth = Math.min(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        LayoutInflater.from(getContext())
                .inflate(R.layout.banner_home, this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.getLayoutParams().width = screenWidth;
        pagerHeight = mViewPager.getLayoutParams().height;
        // Keeps up to three pages on each side of the current one attached, so nearby pages are
        // not re-inflated on every swipe.
        mViewPager.setOffscreenPageLimit(3);
        group = (LinearLayout) findViewById(R.id.viewGroup);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press stops auto-advance and records the press time and x; release or cancel only
        // clears onTouch, and showNextPage re-enables advancing later. The event is always passed
        // on to super, so page click listeners still fire.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                click_time = System.currentTimeMillis();
                click_x = ev.getX();
                onTouch = true;
                onShowNext = false;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onTouch = false;
                if (bannerAdapter != null && mViewPager != null
                        && bannerAdapter.getCount() > mViewPager.getCurrentItem()) {
                    if (click_time + click_timeout >= System.currentTimeMillis()
                            && Math.abs(ev.getX() - click_x) < 50) {
                        int position = mViewPager.getCurrentItem() % view_data.size();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setContentData(Object data) {
        // The cast is unchecked; a list holding anything other than MapItem fails later, when an
        // element is read as a MapItem.
        List<MapItem> items = (List<MapItem>) data;
        if (items != null && items.size() > 0) {
            this.view_data = items;
            // Restores the real height in case an earlier empty call set it to 1.
            mViewPager.getLayoutParams().height = pagerHeight;
            mViewPager.requestLayout();
            addIndicator(view_data.size());

            bannerAdapter = new BannerAdapter(view_data);
            mViewPager.setAdapter(bannerAdapter);

            mViewPager.setOnPageChangeListener(pagerChangeListener);
            int item = 500;
            // Starts near the middle of the virtual range so the user can also swipe backwards;
            // with 3 items, 500 - 500 % 3 = 498, which is page 0 and matches the first selected
            // dot.
            item = item - item % view_data.size();

            mViewPager.setCurrentItem(item);
        } else {
            // no data: shrink the pager to hide this view
            mViewPager.getLayoutParams().height = 1;
        }

        // An empty list still reaches the loop and leaves images as an empty array; only null
        // skips it.
        if (items == null) {
            return;
        }
        images = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            MapItem mapItem = items.get(i);
            images[i] = (String) mapItem.getMap().get("img");
        }
    }

    /**
     * Resuming takes two calls: the first call after a touch is released only sets onShowNext
     * again, and the next call advances. Nothing moves when there is only one item.
     */
    public void showNextPage() {
        if (onShowNext) {
            if (mViewPager != null && bannerAdapter != null
                    && bannerAdapter.getList().size() > 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        } else {
            if (!onTouch) {
                onShowNext = true;
            }
        }
    }

    private class BannerAdapter extends SimplePagerAdapter<MapItem> {

        public BannerAdapter(List<MapItem> list) {
            super(list);
        }

        @Override
        public int getCount() {
            // Reports Integer.MAX_VALUE pages for a non-empty list, so the pager never reaches an
            // end.
            return getList() != null && getList().size() > 0 ? Integer.MAX_VALUE : 0;
        }

        @Override
        public View getItemView(ViewGroup container, final int position) {
            // Maps the virtual position back to a real index, which is also the index passed to
            // the image viewer.
            final int finalPosition = position % getList().size();
            MapItem map = view_data.get(finalPosition);
            View view = LayoutInflater.from(getContext()).inflate(cell_layout,
                    container, false);
            // Data is bound only when the cell layout's root is an EzCustomView; any other root is
            // shown as inflated.
            if (view instanceof EzCustomView) {
                EzCustomView ezView = (EzCustomView) view;
                ezView.setContentData(map);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    mContext.startActivity(ImageScanActivity2.newIntent(mContext, images,
                            finalPosition));
                }
            });
            return view;
        }
    }

    /**
     * Generic adapter in which each page object is its own View: instantiateItem adds the view
     * returned by getItemView, destroyItem removes it, and isViewFromObject compares by identity.
     */
    public class SimplePagerAdapter<T> extends PagerAdapter {

        private List<T> list = new ArrayList<>();

        public SimplePagerAdapter(List<T> list) {
            setList(list);
        }

        public SimplePagerAdapter() {
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return list != null && list.size() > 0 ? list.size() : 0;
        }

        public T getItem(int position) {
            return list.get(position);
        }

        public View getItemView(ViewGroup container, int position) {
            return new View(container.getContext());
        }

        public List<T> getList() {
            return list;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getItemView(container, position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * A null argument is ignored, so the previous list, at first an empty ArrayList, stays in
         * use.
         */
        public void setList(List<T> list) {
            if (list != null) {
                this.list = list;
            }
        }
    }
}
