/*
 * Shows a vertical list with dividers, pull-to-refresh and load-more, filled from a JSON array
 * fetched over HTTP or read from EzCacheHelper, and rendered by a GroupListAdapter. Attribute
 * values can be overridden by a plist asset named by config, which can set the refresh type, cache
 * flag, cell layout and data URL. Attaching requests page 0. onSuccess replaces the list while
 * mPage is 0, appends after that, advances mPage, and caches each raw response under its requested
 * URL. The plist entries are merged into every item's map before display.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;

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

public class EzGroupView extends XRecyclerView implements EzCustomView , XRecyclerView.LoadingListener{
    int cell_layout, head_layout;
    String url, config;
    /**
     * ezRefreshType 1 enables pull-to-refresh; any other value disables it.
     */
    Integer ezRefreshType, ezNeedCache;
    /**
     * Pages loaded since the last reset; 0 makes the next response replace the list.
     */
    public int mPage = 0;
    GroupListAdapter adapter;
    List<MapItem> items;
    /**
     * Parsed config root; null when config is unset or reading it throws first.
     */
    MapItem plist;

    public EzGroupView(Context context) {
        this(context, null);
    }

    public EzGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EzView);
        cell_layout = array.getResourceId(R.styleable.EzView_cell_layout, 0);
        head_layout = array.getResourceId(R.styleable.EzView_head_layout, 0);
        url = array.getNonResourceString(R.styleable.EzView_ezUrl);
        config = array.getNonResourceString(R.styleable.EzView_config);
        ezRefreshType = array.getInteger(R.styleable.EzView_ezRefreshType, 0);
        ezNeedCache = array.getInteger(R.styleable.EzView_ezNeedCache, 0);
        array.recycle();

        if (head_layout != 0)
            addHeaderView(LayoutInflater.from(getContext()).inflate(head_layout, null));
        items = new ArrayList<MapItem>();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The asset is parsed synchronously, and its keys take precedence over the attribute
        // values.
        if (config != null) try {
            SAXParser parser = factory.newSAXParser();
            EzPlistHandler ph = new EzPlistHandler();
            InputStream in = context.getAssets().open(config);
            try {
                parser.parse(in, ph);
            } finally {
                // The finally block closes the stream even when parsing throws.
                in.close();
            }
            plist = ph.getMapResult();
            if(plist.getMap().get("ezRefreshType") != null)
                ezRefreshType = Integer.parseInt(plist.getMap().get("ezRefreshType").toString());
            if(plist.getMap().get("ezNeedCache") != null){
                ezNeedCache = Integer.parseInt(plist.getMap().get("ezNeedCache").toString());
            }
            if(plist.getMap().get("ezDefaultCellLayout")!= null){
                // A layout name that does not exist resolves to 0.
                this.cell_layout = getContext().getResources().getIdentifier(plist.getMap().get("ezDefaultCellLayout").toString(),"layout",this.getContext().getPackageName());
            }
            if(plist.getMap().get("ezDataUrl")!= null)
                url = plist.getMap().get("ezDataUrl").toString();
            // the cell action is looked up but not used
            plist.getMap().get("ezDefaultCellAction");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(manager);
        setRefreshProgressStyle(ProgressStyle.SysProgress);
        setLoadingMoreProgressStyle(ProgressStyle.SysProgress);
        setArrowImageView(R.drawable.iconfont_downgrey);
        setHasFixedSize(true);
        setItemViewCacheSize(5);
        DividerLine divider = new DividerLine(LinearLayoutManager.VERTICAL);
        divider.setSize(SystemUtils.convertDpToPixel(getContext(), 1));
        divider.setColor(getResources().getColor(R.color.home_backgroundcolor));
        addItemDecoration(divider);
        setLoadingListener(this);
        // Read after the plist override, so the config decides.
        if(ezRefreshType == 1)
            setPullRefreshEnabled(true);
        else
            setPullRefreshEnabled(false);
        setLoadingMoreEnabled(true);
    }

    /**
     * A cached URL calls onSuccess synchronously; otherwise Retrofit calls back later. Both paths
     * end the refresh indicator. Failure leaves mPage unchanged, so load-more retries the same
     * page.
     */
    private void httpRequest(final String url) {
        if (EzCacheHelper.getInstance(getContext()).isCached(url)) {
            refreshComplete();
            Log.e("EzTableView", "hit -- >" + EzCacheHelper.getInstance(getContext()).get(url));
            onSuccess(url, EzCacheHelper.getInstance(getContext()).get(url));
        } else {
            EZControllerApi api = RestApiCreater.createRestApi(url, EZControllerApi.class);
            api.getController(EZGlobalProperties.token, EZGlobalProperties.cookie, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    refreshComplete();
                    Log.e("EzTableView", "get");
                    onSuccess(url, s);
                }
                @Override
                public void failure(RetrofitError error) {
                    refreshComplete();
                }
            });
        }
    }

    /**
     * Appends a later page. It needs the adapter from setContentData.
     */
    public void addContentData(Object data){
        List<MapItem> items = (List<MapItem>)data;
        for(MapItem item :items){
            // putAll overwrites the item's own keys with any same-named plist keys.
            if (plist != null) item.getMap().putAll(plist.getMap());
        }
        this.items.addAll(items);
        // Only the new page goes to addItems, while this.items keeps the full list.
        adapter.addItems(items);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts again from page 0 and replaces the list.
        mPage = 0;
        if(url != null)
            httpRequest(url);
    }
    @Override
    public void onLoadMore() {
        Log.e("EzTableView", "onLoadMore");
        String pageUrl = null;
        if(url != null){
            if(url.contains("?"))
                pageUrl = url + "&page="+Integer.toString(mPage);
            else
                pageUrl = url + "?page="+Integer.toString(mPage);
        }
        if(pageUrl != null) httpRequest(pageUrl); else setLoadingMoreEnabled(false);
    }
    @Override
    public void onRefresh() {
        Log.e("EzTableView", "onRefresh");
        this.setLoadingMoreEnabled(true);
        // Dropping the cached entry forces a network request for the first page.
        EzCacheHelper.getInstance(getContext()).clear(url);
        mPage = 0;
        httpRequest(url);
    }
    public void onSuccess(String url, String result){
        this.setLoadingMoreEnabled(true);
        // A null result, or one starting with "[]", ends paging without touching mPage or the
        // cache.
        if(result == null || result.startsWith("[]")){
            this.setLoadingMoreEnabled(false);
        }else {
            if(mPage == 0){
                setContentData(EzParseJson2Map.paresJsonFromArray(result));
            }else
                addContentData(EzParseJson2Map.paresJsonFromArray(result));
            mPage++;
            EzCacheHelper.getInstance(getContext()).put(url, result);
        }
    }
    @Override
    public void setContentData(Object data) {
        if(data instanceof List){
            items.clear();
            List<MapItem> items = (List<MapItem>)data;
            for(MapItem item :items){
                if (plist != null) item.getMap().putAll(plist.getMap());
            }
            this.items.addAll(items);
            if(adapter == null)
                adapter = new GroupListAdapter(getContext(), cell_layout);
            this.setAdapter(adapter);
            adapter.updateItems(this.items);
        }else{
            url = ((MapItem) data).getMap().get("ezDataUrl").toString();
            httpRequest(url);
        }
    }
}
