/*
 * A pull-to-refresh, load-more list that pages through JSON arrays fetched from a URL and shows a
 * tip text when the first page is empty. The constructor reads layout, URL, refresh and cache
 * settings from XML attributes, and also from a plist asset named by config, whose entries
 * override them. onRefresh and onLoadMore build a page URL from url and mPage and pass it to
 * httpRequest, which answers from EzCacheHelper or from the network. onSuccess then replaces the
 * rows on page 0 or appends them on later pages, advances mPage and caches the response. Before
 * reaching the shared ListTemplateAdapter, each row gets the plist entries merged into it.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ez08.activity.EZControllerApi;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzCacheHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import com.zs.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzSmartTableView extends FrameLayout implements EzCustomView,XRecyclerView.LoadingListener {
    XRecyclerView recyclerView;
    TextView textView;
    int cell_layout;
    int head_layout;
    String url;
    String config;
    Integer ezRefreshType;
    Integer ezNeedCache;
    /**
     * Index of the next page to request; it is 0 until the first page succeeds and rises by one
     * after each non-empty response.
     */
    public int mPage = 0;
    /**
     * Set once setContentData has started a load from a string URL, so that onAttachedToWindow
     * does not start a second load.
     */
    boolean flag=false;
    /**
     * Rows shown by the adapter; this same list object is cleared and refilled rather than
     * replaced.
     */
    List<MapItem> items;
    MapItem plist;
    ListTemplateAdapter adapter;
    String defaultTip;
    public EzSmartTableView(Context context) {
        this(context, null);
    }
    private void httpRequest(final String temp) {
        // A cache hit calls onSuccess synchronously with the stored body, so the page counter
        // advances just as it does for a network reply. Both paths stop the refresh indicator
        // before onSuccess runs.
        if (EzCacheHelper.getInstance(getContext()).isCached(temp)) {
            recyclerView.refreshComplete();
            Log.e("EzTableView","hit -- >"+ EzCacheHelper.getInstance(getContext()).get(temp));
            onSuccess(temp, EzCacheHelper.getInstance(getContext()).get(temp));
        } else {
            RestApiCreater
                    .createRestApi(temp, EZControllerApi.class)
                    .getController(EZGlobalProperties.token,EZGlobalProperties.cookie, new Callback<String>() {
                        @Override
                        public void failure(RetrofitError error) {
                            recyclerView.refreshComplete();
                        }

                        @Override
                        public void success(String result, Response response) {
                            recyclerView.refreshComplete();
                            Log.e("EzTableView","get");
                            onSuccess(temp, result);
                        }
                    });

        }
    }
    public EzSmartTableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Because this frame is the parent, the XRecyclerView and the empty-tip TextView from
        // eztable_frame end up inside this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.eztable_frame, this);
        recyclerView = (XRecyclerView) view.findViewById( R.id.recycler);
        textView= (TextView) view.findViewById(R.id.list_empty);

        items = new ArrayList<>();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EzView);
        cell_layout = array.getResourceId(R.styleable.EzView_cell_layout, 0);
        head_layout=array.getResourceId(R.styleable.EzView_head_layout,0);
        url=array.getNonResourceString(R.styleable.EzView_ezUrl);
        config=array.getNonResourceString(R.styleable.EzView_config);
        // An ezRefreshType of 1 turns pull-to-refresh on further down; any other value turns it
        // off.
        ezRefreshType=array.getInteger(R.styleable.EzView_ezRefreshType,0);
        ezNeedCache=array.getInteger(R.styleable.EzView_ezNeedCache,0);
        defaultTip=array.getNonResourceString(R.styleable.EzView_default_tip);
        array.recycle();
        if(defaultTip==null){
            defaultTip=getResources().getString(R.string.default_tip);
        }
        textView.setText(defaultTip);
        //head
        if(head_layout!=0) {
            View headView = LayoutInflater.from(getContext()).inflate(head_layout, null);
            recyclerView.addHeaderView(headView);
        }
        SAXParserFactory factory = SAXParserFactory.newInstance();
        if (config != null) try {
            SAXParser parser = factory.newSAXParser();
            EzPlistHandler handler = new EzPlistHandler();
            // If config is not set or reading or parsing fails, plist stays null, and the merges in
            // setContentData and addContentData skip it.
            InputStream in = context.getAssets().open(config);
            try {
                parser.parse(in,handler);
            } finally {
                in.close();
            }
            plist = handler.getMapResult();
            //刷新过滤
            if(plist.getMap().get("ezRefreshType")!=null) {
                ezRefreshType = Integer.parseInt(plist.getMap().get("ezRefreshType").toString());
            }
            //缓存过滤
            if(plist.getMap().get("ezNeedCache")!=null) {
                ezNeedCache = Integer.parseInt(plist.getMap().get("ezNeedCache").toString());
            }
            //cell过滤
            if( plist.getMap().get("ezDefaultCellLayout")!=null){
                // A name that matches no layout resource gives id 0.
                cell_layout=getContext().getResources().getIdentifier(plist.getMap().get("ezDefaultCellLayout").toString(),"layout",getContext().getPackageName());
            }
            //url过滤
            if( plist.getMap().get("ezDataUrl")!=null){
                url= plist.getMap().get("ezDataUrl").toString();
            }
            //cell action
            Object cellAction= plist.getMap().get("ezDefaultCellAction");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this.getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        //set progressview
        recyclerView.setRefreshProgressStyle(ProgressStyle.SysProgress);
        recyclerView.setLoadingMoreProgressStyle(ProgressStyle.SysProgress);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

        recyclerView.setHasFixedSize(true);
        //item cache
        recyclerView.setItemViewCacheSize(5);
        DividerLine dividerLine=new DividerLine(RecyclerView.VERTICAL);
        dividerLine.setSize( SystemUtils.convertDpToPixel(getContext(), 1));
        dividerLine.setColor(getResources().getColor(R.color.home_backgroundcolor));
        recyclerView.addItemDecoration(dividerLine);
        recyclerView.setLoadingListener(this);
        if(ezRefreshType==1){
            recyclerView.setPullRefreshEnabled(true);
        }else{
            recyclerView.setPullRefreshEnabled(false);
        }
        if(adapter==null){
            // The adapter is created after the plist overrides are applied, so it uses the plist
            // cell layout when the plist supplies one.
            adapter=new ListTemplateAdapter(getContext(),cell_layout);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreEnabled(true);

    }


    public void addContentData(Object object){
        List<MapItem> childItems=(List<MapItem>)object;
        for(MapItem item:childItems){
            // putAll overwrites any key that a row shares with the plist, so the plist value wins;
            // the new rows are appended after the existing ones in their given order.
            if (plist != null) item.getMap().putAll(plist.getMap());
        }
       items.addAll(childItems);
        adapter.updateItems(items);

    }

    public  void addHeadView(View view){
        recyclerView.addHeaderView(view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the first load once the view is attached, if a URL is already known and
        // setContentData has not already started a load.
        if(url!=null&&!flag) {
            recyclerView.refresh();
        }
    }
    @Override
    public void setContentData(Object object){ mPage=0;
        if(object instanceof List) {
            items.clear();
            List<MapItem> mapItems = (List<MapItem>) object;
            for(MapItem item:mapItems){
                if (plist != null) item.getMap().putAll(plist.getMap());
            }
            items.addAll(mapItems);
            adapter.updateItems(items);
        }else if(object instanceof String){
            items.clear();
            url=(String) object;
            if(url!=null) {
                recyclerView.refresh();
                flag=true;
            }
        }else{
            items.clear();
            // Any other object must be a MapItem with an ezDataUrl entry; that URL is requested as
            // is, without a page parameter.
            url= ((MapItem)object).getMap().get("ezDataUrl").toString();
            httpRequest(url);
        }
    }
    @Override
    public void onLoadMore() {
        Log.e("EzTableView","onLoadMore");

        if(url!=null) {
            String temp=url;
            // Example: url "a/list" with mPage 2 requests "a/list?page=2", and "a/list?x=1"
            // requests "a/list?x=1&page=2".
            if (!url.contains("?")) {
                temp= url+"?page="
                        + Integer.toString(mPage);
            } else {
                temp= url + "&page="
                        + Integer.toString(mPage);
            }
            httpRequest(temp);
        }else{
            Log.e("onLoadMore", "false");
            // Without a URL there is nothing to page through, so loading more is switched off.
            recyclerView.setLoadingMoreEnabled(false);
        }
    }

    @Override
    public void onRefresh() {
        Log.e("EzTableView","onRefresh");
        recyclerView.setLoadingMoreEnabled(true);
        //清空缓存
        EzCacheHelper.getInstance(getContext()).clear(url);
        mPage = 0;
        if(url!=null) {
            String temp;
            if (!url.contains("?")) {
                temp= url+"?page="
                        + Integer.toString(mPage);
            } else {
                temp= url + "&page="
                        + Integer.toString(mPage);
            }
            // Together with the clear of the bare url above, this makes httpRequest miss the cache
            // and fetch page 0 from the network.
            EzCacheHelper.getInstance(getContext()).clear(temp);
            httpRequest(temp);
        }
    }

    public void onSuccess(String temp, String result) {
        recyclerView.setLoadingMoreEnabled(true);
        // A null body or one starting with "[]" counts as no data. On page 0 the rows are cleared
        // and the tip replaces the list; on later pages nothing is added, mPage stays the same and
        // nothing is cached.
        if (result == null || result.startsWith("[]")) {
            if (mPage == 0) {
                items.clear();
                recyclerView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            } else {
                Log.e("onLoadMore", "false");
            }
        } else {
            if(mPage==0) {
                recyclerView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                // Page 0 replaces all rows through setContentData, which resets mPage to 0 before
                // the increment below leaves it at 1; later pages are appended.
                setContentData(EzParseJson2Map.paresJsonFromArray(result));
            }else{
                addContentData(EzParseJson2Map.paresJsonFromArray(result));
            }
            mPage ++;
            // The body is cached under the exact page URL, so a later request for the same page is
            // served by httpRequest without going to the network.
            EzCacheHelper.getInstance(getContext()).put(temp, result);
        }

    }
}
