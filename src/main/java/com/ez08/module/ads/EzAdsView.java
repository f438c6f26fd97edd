/*
 * Banner of ads shown in a ViewPager that appears endless, with a row of dot indicators below. The
 * constructor reads the ezUrl and config attributes, then init parses the config plist asset,
 * which may override the data url and names the cell layout. onAttachedToWindow fetches nodes from
 * url, turns each into a MapItem and passes the list to setContentData, which merges the plist
 * entries into every item and builds the dots and the adapter. showNextPage advances one page when
 * called from outside, while dispatchTouchEvent makes it hold back during and right after a touch.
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
import android.widget.Toast;

import com.ez08.drupal.EZDrupalNode;
import com.ez08.drupal.EzNodeManager;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;

import com.zs.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzAdsView extends RelativeLayout  implements EzCustomView {
    private ViewPager mViewPager;
    private LinearLayout group;
    /**
     * One dot per ad, rebuilt by addIndicator and switched by pagerChangeListener.
     */
    private ImageView[] indicators;
    private TextView title;
    MapItem plist;
    private List<MapItem> view_data;
    private BannerAdapter bannerAdapter;
    /**
     * Touch state: down time and x feed tap detection; onTouch is true between down and up or
     * cancel, and onShowNext turns false on down to hold auto-advance. click_time is static, so
     * all instances share it.
     */
    private float click_x = 0;
    private static long click_time = 0;
    private static final long click_timeout = 110;
    private boolean onTouch = false;
    private boolean onShowNext = true;

    // ad list url
    String url;
    // ad list config
    String config;
    // ad list cell layout
    int cell_layout;

    public EzAdsView(Context context) {
        this(context, null);
    }

    public EzAdsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EzAdsView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.EzView);
        // Attributes are read before init because init opens the asset named by config.
        url = a.getNonResourceString(R.styleable.EzView_ezUrl);
        config = a.getNonResourceString(R.styleable.EzView_config);
        a.recycle();

        init(context);

    }

    /**
     * Each dot is a 5 dp square with 5 dp left and right margins; dot 0 starts with
     * ic_banner_normal, the image that marks the current page, and the others get
     * ic_banner_select.
     */
    private void addIndicator(int length) {
        indicators = new ImageView[length];
        group.removeAllViews();
        for (int i = 0; i < length; i++) {
            ImageView imageView = new ImageView(getContext());
            // 设置图片的大小
            int margin = SystemUtils.convertDpToPixel(getContext(), 5);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin, margin);

            // 设置图片之间的间距
            layoutParams.setMargins(margin, 0, margin, 0);
            imageView.setLayoutParams(layoutParams);

            // 初始化布局中的小圆点数据
            indicators[i] = imageView;

            // 0是第一个小圆点，让第一个小圆点为深色
            if (i == 0) {
                indicators[i]
                        .setImageResource(R.drawable.ic_banner_normal);
            } else {
                indicators[i]
                        .setImageResource(R.drawable.ic_banner_select);
            }

            // 添加到ViewGroup中
            group.addView(imageView);
        }
    }

    /**
     * On any parse error only the stack trace is printed, leaving cell_layout at 0 and url at the
     * attribute value.
     */
    private void init(Context context) {
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        try {
            SAXParser parser = parserFactory.newSAXParser();
            EzPlistHandler handler = new EzPlistHandler();
            // 读取config文件
            parser.parse(context.getAssets().open(config), handler);
            plist = handler.getMapResult();
            if (plist.getMap().get("ezDefaultCellLayout")!=null){
                // Turns the layout name from the plist into a layout resource id in the app
                // package; getIdentifier gives 0 when no such layout exists.
                cell_layout = getContext().getResources().getIdentifier(plist.getMap().get("ezDefaultCellLayout").toString(),"layout", getContext().getPackageName());
            }
            if (plist.getMap().get("ezDataUrl")!=null){
                url = plist.getMap().get("ezDataUrl").toString();
            }

            plist.getMap().get("ezDefaultCellAction");

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        // The pager width is set to the shorter screen side, so in landscape it matches the screen
        // height.
        int w = Math.min(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        LayoutInflater.from(getContext()).inflate(R.layout.banner_home, this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.getLayoutParams().width = w;
        group = (LinearLayout) findViewById(R.id.viewGroup);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // A down holds the next auto-advance; showNextPage re-arms it only after the finger is
            // lifted.
            case MotionEvent.ACTION_DOWN:
                click_time = System.currentTimeMillis();
                click_x = ev.getX();
                onTouch = true;
                onShowNext = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                onTouch = false;
                break;
            case MotionEvent.ACTION_UP:
                onTouch = false;
                // A press counts as a tap only when up comes within 110 ms of down and the finger
                // moved less than 50 px horizontally.
                if (bannerAdapter != null && mViewPager != null
                        && bannerAdapter.getCount() > mViewPager
                        .getCurrentItem()
                        && click_time + click_timeout >= System
                        .currentTimeMillis()
                        && Math.abs(ev.getX() - click_x) < 50) {
                    int itemIndex = mViewPager.getCurrentItem() % view_data.size();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final List<MapItem> list = new ArrayList<MapItem>();
        // The request is made on every attach; its result replaces list and goes to
        // setContentData, while a failure only shows a toast and leaves the banner as it was.
        if (url != null) {
            EzNodeManager.getNodesInfo(null, url,
                    0, new Callback<List<EZDrupalNode>>() {
                        @Override
                        public void success(List<EZDrupalNode> ezDrupalNodes, Response response) {
                            list.clear();
                            if (ezDrupalNodes != null && ezDrupalNodes.size() > 0) {
                                for (int i = 0; i < ezDrupalNodes.size(); i++) {
                                    MapItem mapItem = EzParseJson2Map.parseJsonFromObject(ezDrupalNodes.get(i).getJson());
                                    list.add(mapItem);
                                }
                            }
                            setContentData(list);
                        }
                        @Override
                        public void failure(RetrofitError retrofitError) {
                            Toast.makeText(getContext(),"失败",Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
    @Override
    public void setContentData(Object o) {
        // Every plist entry is copied into each item, overwriting same-named keys, so each cell
        // view also receives the config values.
        List contect = (List)o;
        if (contect != null && contect.size() > 0) {
            view_data = contect;
            for(MapItem mapItem : view_data){
                mapItem.getMap().putAll(plist.getMap());
            }
            addIndicator(view_data.size());
            bannerAdapter = new BannerAdapter(view_data);
            mViewPager.setAdapter(bannerAdapter);

            mViewPager.setOnPageChangeListener(pagerChangeListener);
            // Starts near page 500 at a multiple of the ad count so the first ad shows with room
            // to swipe left: with 3 ads, 500 - 500 % 3 = 498, and 498 % 3 = 0.
            mViewPager.setCurrentItem(500 - 500 % view_data.size());
        } else {
            // With no ads the pager collapses to a height of 1 px.
            mViewPager.getLayoutParams().height = 1;
        }
    }
    /**
     * Intended to be called repeatedly: after a touch, the first call only re-arms (once the
     * finger is up) and a later call moves forward; with a single ad it never moves.
     */
    public void showNextPage() {
        if (!onShowNext) {
            if (!onTouch) {
                onShowNext = true;
            }
        } else {
            if (mViewPager != null && bannerAdapter != null
                    && bannerAdapter.getList().size() > 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        }
    }
    //banner适配器
    private class BannerAdapter extends SimplePagerAdapter<MapItem> {
        public BannerAdapter(List<MapItem> list) {
            super(list);
        }
        @Override
        public View getItemView(ViewGroup parent, int position) {
            // getCount reports Integer.MAX_VALUE pages, so the position is reduced modulo the real
            // count; position 500 with 3 ads shows ad 2.
            position %= getList().size();
            MapItem item = view_data.get(position);
            View view = LayoutInflater.from(getContext()).inflate(cell_layout, parent, false);
            if(view instanceof EzCustomView){
                ((EzCustomView) view).setContentData(item);
            }
            return view;
        }
        @Override
        public int getCount() {
            // Gives an effectively endless count for any non-empty list and 0 for an empty one, so
            // the pager shows nothing then.
            return super.getCount() > 0 ? Integer.MAX_VALUE : 0;
        }
    }
    //banner翻页监听
    private ViewPager.SimpleOnPageChangeListener pagerChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Dot i gets ic_banner_normal when the position modulo the ad count equals i, and
            // every other dot gets ic_banner_select.
            for (int i = 0; i < indicators.length; i++) {
                // 设置图片为实心的图片
                indicators[i]
                        .setImageResource(position % view_data.size() != i ? R.drawable.ic_banner_select
                                : R.drawable.ic_banner_normal);
            }
        }
    };

    /**
     * Generic adapter where each page's view is built by getItemView, added to the container in
     * instantiateItem and removed in destroyItem; the view itself serves as the page key, which
     * isViewFromObject compares by identity.
     */
    public class SimplePagerAdapter<T> extends PagerAdapter {
        private List<T> list = new ArrayList<T>();

        public SimplePagerAdapter() {

        }

        public SimplePagerAdapter(List<T> list) {
            setList(list);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // Returns the list size, or 0 for a null or empty list.
            return list == null || list.size() <= 0 ? 0 : list.size();
        }

        public T getItem(int position) {
            return list.get(position);
        }

        public View getItemView(ViewGroup parent, int position) {
            return new View(parent.getContext());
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
         * A null argument is ignored, keeping the previous list, which starts out empty.
         */
        public void setList(List<T> list) {
            if (list != null) {
                this.list = list;
            }
        }
    }
}
