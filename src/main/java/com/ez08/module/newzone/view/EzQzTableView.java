/*
 * A scrolling list that loads items from a server URL, caches them in a local database keyed by
 * that URL plus the current user id, and pages through the cache. Passing a URL string to
 * setContentData picks the JSON id and time field names and starts a refresh. On refresh,
 * httpRequest sends the reply to saveQzItem, which parses and stores each item, reads one page
 * back from the database and hands it to onSuccess for display. onLoadMore reads the next cached
 * page and asks the server for older items only when the cache runs out. The methods share
 * startIndex, the database offset of the next page, and flag, which asks for a new refresh when
 * the view is attached to a window again.
 */
package com.ez08.module.newzone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.activity.EZControllerApi;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.newzone.adapter.EzQzTableAdapter;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;
import com.ez08.view.EzCustomView;
import com.ez08.view.LinearLayoutColorDivider;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import com.zs.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzQzTableView extends FrameLayout implements EzCustomView,XRecyclerView.LoadingListener {

    private XRecyclerView recyclerView;
    private TextView textView;
    private TextView errorView;
    private EzQzTableAdapter adapter;
    private int cell_layout;
    private int head_layout;//头部布局
    private String httpUrl;
    private MapItem plist;
    /**
     * Any other value turns pull-to-refresh off; a value of 1 also makes later refreshes go
     * through the recycler's own refresh instead of calling onRefresh directly.
     */
    private Integer ezRefreshType;//1为下拉刷新
    /**
     * 0 turns load-more off; onRefresh and onSuccess read this again on every call.
     */
    private Integer ezLoadMore;
    private Integer ezNeedCache;
    private String defaultTip;
    private boolean ezLine;
    private int divideLineColor;
    private float divideLineHeight;
    /**
     * Only used when ezRefreshType is 1: false lets setContentData show cached rows before going
     * to the network.
     */
    private boolean firstRefresh;
    private String TAG = getClass().getSimpleName();
    private static boolean isLog=true;
    private IMDao dao;
    private String databaseUrl;
    /**
     * Offset of the next page in the cached rows for databaseUrl; it resets to 0 on refresh and
     * advances by the number of rows each page returns.
     */
    private int startIndex=0;
    /**
     * Set when a request failed with a non-404 response or a refresh returned nothing;
     * onAttachedToWindow then refreshes again.
     */
    private boolean flag;
    private String idName;//前端对应的id名称
    private String timeName;//前端对应的time名称
    /**
     * Cache key made of httpUrl plus the user id, so each user's cached rows stay apart.
     */
    private String config;

    public EzQzTableView(Context context) {
        super(context);
    }

    private Context mContext;

    public EzQzTableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.eztable_frame, this);

        recyclerView=(XRecyclerView)rootView.findViewById(R.id.recycler);
        textView=(TextView)rootView.findViewById(R.id.list_empty);
        errorView=(TextView)rootView.findViewById(R.id.error);
        // Defaults: no pull refresh (0), load-more on (1), divider drawn, 1dp divider height, and
        // a network refresh on first load.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.EzQzTableView);
        cell_layout = t.getResourceId(R.styleable.EzQzTableView_qz_cell_layout, 0);
        head_layout = t.getResourceId(R.styleable.EzQzTableView_qz_head_layout, 0);
        httpUrl = t.getNonResourceString(R.styleable.EzQzTableView_qz_ezUrl);//获取自定义属性定义的值

        ezRefreshType = t.getInteger(R.styleable.EzQzTableView_qz_ezRefreshType,0);//获取刷新类型，1为下拉刷新
        ezLoadMore = t.getInteger(R.styleable.EzQzTableView_qz_ezLoadMore,1);//是否需要加载更多，1为需要加载更多

        ezNeedCache = t.getInteger(R.styleable.EzQzTableView_qz_ezNeedCache,0);//获取自定义属性定义的值
        defaultTip = t.getNonResourceString(R.styleable.EzQzTableView_qz_default_tip);
        ezLine = t.getBoolean(R.styleable.EzQzTableView_qz_ezDrawLine,true);
        divideLineColor = t.getResourceId(R.styleable.EzQzTableView_qz_ezDivideLineColor, R.color.home_backgroundcolor);
        divideLineHeight = t.getDimension(R.styleable.EzQzTableView_qz_ezDivideLineHeight, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics()));
        firstRefresh=t.getBoolean(R.styleable.EzQzTableView_qz_first_refresh,true);
        t.recycle();
        if(defaultTip==null){
            defaultTip =getResources().getString(R.string.default_tip);
        }
        textView.setText(defaultTip);

        if (head_layout != 0) {
            recyclerView.addHeaderView(LayoutInflater.from(getContext()).inflate(head_layout, null));
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setRefreshProgressStyle(ProgressStyle.SysProgress);
        recyclerView.setLoadingMoreProgressStyle(ProgressStyle.SysProgress);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(5);

        if(ezLine){
            recyclerView.addItemDecoration(new LinearLayoutColorDivider(getResources(), divideLineColor,(int)divideLineHeight,LinearLayoutManager.VERTICAL));
        }
        recyclerView.setLoadingListener(this);


        if(ezRefreshType==1){
            recyclerView.setPullRefreshEnabled(true);
        }else{
            recyclerView.setPullRefreshEnabled(false);
        }
        // The adapter is built once, here, with the cell layout read from the attributes.
        recyclerView.setAdapter(adapter == null ? adapter = new EzQzTableAdapter(getContext(), cell_layout) : adapter);


        if(ezLoadMore==0){
            recyclerView.setLoadingMoreEnabled(false);
        }else{
            recyclerView.setLoadingMoreEnabled(true);
        }

        dao= IMDao.newInstance(mContext);

        flag=false;
    }

    private void addContentData(Object data) {
        List<EzZoneItem> info = (List<EzZoneItem>) data;
        adapter.updateItemsNoClear(info);
    }

    /**
     * Returns the id of the oldest cached item, meaning the one with the smallest time, so
     * load-more can ask the server for items older than it; returns null when nothing is cached
     * for databaseUrl.
     */
    private String getDatabaseLastDataNid(){


        List<EzZoneItem> list=dao.getQzHistory("url",new String[]{databaseUrl},null);

        if(list==null||list.size()==0){
            return null;
        }

        EzZoneItem min=Collections.min(list,new Comparator<EzZoneItem>(){
            /*
             * int compare(EzZoneItem p1, EzZoneItem p2) 返回一个基本类型的整型，
             * 返回负数表示：p1 小于p2，
             * 返回0 表示：p1和p2相等，
             * 返回正数表示：p1大于p2
             */
            public int compare(EzZoneItem p1, EzZoneItem p2){
                //按时间升序排列
                if(p1.getTime()>p2.getTime()){
                    return 1;
                }
                if(p1.getTime()<p2.getTime()){
                    return -1;
                }
                return 0;
            }
        });
        return min.getNid();

    }

    /**
     * 进行网络请求
     * @param url 拼接上该URL请求网络
     * @param isPullTorefresh 是否进行了下拉刷新操作
     * @param isLoadMore 是否进行了上拉加载更多操作
     */
    private void httpRequest(String url,final boolean isPullTorefresh,final boolean isLoadMore){
        // With no network the call stops here: it shows the error text and ends the refresh
        // spinner.
        if(!NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)){
            Toast.makeText(EZGlobalProperties.mApplication,"当前网络不可用，请检查网络情况",Toast.LENGTH_SHORT).show();

            errorView.setText("当前网络不可用，请检查网络");
            errorView.setVisibility(VISIBLE);
            recyclerView.refreshComplete();
            return;
        }

        // The request path is the fixed user API base plus "userapi/" plus the given URL, which
        // may already carry a query string.
        EZControllerApi ezControllerApi=RestApiCreater.createRestApi(EZGlobalProperties.USER_URL+"userapi/"+url,EZControllerApi.class);
        ezControllerApi.getController(EZGlobalProperties.token, EZGlobalProperties.cookie, new Callback<String>() {
            @Override
            public void success(String json, Response response) {
                recyclerView.refreshComplete();

                try {
                    // Parse or JSON errors from saveQzItem are caught here and shown as a failed
                    // request, so a malformed time string stops the whole page.
                    saveQzItem(json,isPullTorefresh,isLoadMore);
                } catch (Exception e) {
                    e.printStackTrace();
                    if(isLoadMore){
                        recyclerView.loadMoreComplete();
                    }
                    ToastUtil.show(getContext(), "请求失败，请下拉重试");
                    errorView.setText("请求失败，请下拉重试");
                }

            }

            @Override
            public void failure(RetrofitError error) {
                recyclerView.refreshComplete();
                if(isLoadMore){
                    recyclerView.loadMoreComplete();
                }
                // No message is shown, and flag is left as it was, for a 404 or an error without a
                // response.
                if(error!=null&&error.getResponse()!=null&&error.getResponse().getStatus()!=404) {
                    flag = true;
                    ToastUtil.show(getContext(), "请求失败，请下拉重试");
                    errorView.setText("请求失败，请下拉重试");
                }
            }

        });
    }

    public void addHeader(View view) {
        recyclerView.addHeaderView(view);
    }

    public void addItem(EzZoneItem item, int pos) {
        adapter.addItem(item, pos);
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-runs a refresh only when a URL is set and an earlier load failed or came back empty.
        if(httpUrl!=null&&flag){
            recyclerView.setVisibility(VISIBLE);
            textView.setVisibility(GONE);
            errorView.setVisibility(GONE);

            if(ezRefreshType==1){
                recyclerView.refresh();
            }else{
                onRefresh();
            }


        }


    }



    @Override
    public void onLoadMore() {

        // The cache is read first; with startIndex 20 the limit string is "20,40", and if 7 rows
        // come back startIndex becomes 27.
        List<EzZoneItem> searchResult=dao.getQzHistory("url",new String[]{databaseUrl},startIndex+","+(startIndex+20));

        startIndex+=searchResult.size();



        if (searchResult != null && searchResult.size()!=0){
            addContentData(searchResult);
            recyclerView.loadMoreComplete();
        }else{//先查数据库，若数据库没有再进行网络请求
            // The cache is used up: fetch older items from the server, keyed by the oldest cached
            // id, joined with "&" if the URL already has a query and "?" if it does not.
            if (httpUrl != null) {

                String nid=getDatabaseLastDataNid();

                if(!TextUtils.isEmpty(nid)) {
                    if (httpUrl.contains("?")) {
                        httpRequest(httpUrl + "&"+ idName +"=" + nid, false, true);
                    } else {
                        httpRequest(httpUrl + "?"+ idName +"=" + nid, false, true);
                    }
                }else{
                    // With no cached rows there is no id to page from, so the loading indicator is
                    // just stopped.
                    recyclerView.loadMoreComplete();
                }

            } else {
                // No URL means there is no server to page from, so load-more is switched off.
                recyclerView.setLoadingMoreEnabled(false);
            }
        }


    }

    @Override
    public void onRefresh() {

        textView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
        if(ezLoadMore==0){
            recyclerView.setLoadingMoreEnabled(false);
        }else{
            recyclerView.setLoadingMoreEnabled(true);
        }

        if (httpUrl != null) {

            // Resetting the offset here lets saveQzItem read the first cached page after it clears
            // and refills the cache.
            startIndex=0;
            httpRequest(httpUrl,true,false);
        }

    }

    /**
     * Non-empty data clears flag and either replaces the list (refresh) or appends to it (load
     * more). An empty refresh clears the list, shows the empty tip and sets flag. An empty
     * load-more changes nothing.
     */
    public void onSuccess(List<EzZoneItem> data, boolean isLoadMore) {

        if(ezLoadMore==0){
            recyclerView.setLoadingMoreEnabled(false);
        }else{
            recyclerView.setLoadingMoreEnabled(true);
        }

        if(data!=null&&data.size()!=0){
            flag=false;
            if (!isLoadMore) {
                setContentData(data);
            } else {
                addContentData(data);
            }
        }else{
            if(!isLoadMore){
                flag=true;
                adapter.clear();
                recyclerView.setVisibility(VISIBLE);
                textView.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
            }
        }
    }

    public void removeItem(int pos) {
        adapter.removeItem(pos);
    }

    /**
     * 保存Qz项，并从数据库取出一页ZoneItem，作为List在onSuccess中回显
     * @param data 网络请求返回的数据
     * @param isRefresh 是否为刷新操作,true表示要清理数据，并把startIndex置为取出的数量
     * @param isLoadMore 是否为加载更多操作，若为加载更多，则startIndex加上取出的数量
     * @throws ParseException 时间解析异常
     * @throws JSONException json转换异常
     */
    public void  saveQzItem(String data,boolean isRefresh,boolean isLoadMore) throws ParseException, JSONException {

        // A null body, or one that starts with "[]" (with or without a leading newline), counts as
        // no data.
        if(data!=null&&!data.startsWith("\n"+"[]"+"\n")&&!data.startsWith("[]")) {

            if(isRefresh){
                // A refresh wipes this cache key first, so the stored rows match the server's
                // newest result.
                dao.clearDatabase("url",new String[]{databaseUrl});
            }

            JSONArray json_list = new JSONArray(data);

            for (int i = 0; i < json_list.length(); i++) {



                JSONObject item = json_list.getJSONObject(i);

                String timeStr = item.optString(timeName);
                // The time is stored in whole seconds: the parsed milliseconds are divided by 1000
                // and truncated, so 1999 ms becomes 1.
                SimpleDateFormat  sdf = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );

                Date date = sdf.parse(timeStr);
                EzZoneItem zoneItem=new EzZoneItem(item.optString(idName),date.getTime()/1000,item.optString("field_qz_recipient_id"),item.optString("field_qz_recipient_type"),
                        item.optString("uid"),2,item.toString(),databaseUrl);
                dao.insertItem(zoneItem);

            }


            // On refresh startIndex is 0, so this reads the first page, and startIndex then
            // becomes the row count; on load more it advances by the row count.
            List<EzZoneItem> searchResult=dao.getQzHistory("url",new String[]{databaseUrl},startIndex+","+(startIndex+20));

            if(isLoadMore) {
                startIndex+=searchResult.size();
                recyclerView.loadMoreComplete();
            }
            if(isRefresh){
                startIndex=searchResult.size();
            }

            onSuccess(searchResult,isLoadMore);

        }else{
            // An empty load-more reply means the server has nothing older, so load-more is
            // switched off.
            if(isLoadMore){
                recyclerView.loadMoreComplete();
                recyclerView.setLoadingMoreEnabled(false);
            }
            //当前有数据，但网络请求没有数据，保持原序列数据
            if(adapter.getList()==null||adapter.getList().size()==0){
                // The empty tip is shown only when the list is empty and the recycler has exactly
                // two child views.
                int childCount=recyclerView.getChildCount();
                if(childCount==2){
                    textView.setVisibility(VISIBLE);
                }

            }
        }
    }

    public void setCell_layout(int cell_layout) {
        this.cell_layout = cell_layout;
    }


    @Override
    public void setContentData(Object data) {//开始请求网络等进行数据的加载

        // A List replaces the shown items directly; a String is taken as the request URL and
        // starts a load.
        if (data instanceof List) {
            List<EzZoneItem> info = (List<EzZoneItem>) data;
            adapter.updateItems(info);

        } else if (data instanceof String) {
            httpUrl = (String) data;

            // The URL decides which JSON fields hold the item id and time: likes use fid and
            // flagged_time, comments use cid and comment_time, and anything else uses nid and
            // time.
            if(httpUrl.contains("qz-items-like")){
                idName="fid";
                timeName="flagged_time";
            }else if(httpUrl.contains("qz-items-comment")){
                idName="cid";
                timeName="comment_time";
            }else{
                idName="nid";
                timeName="time";
            }

            String uid= EzAuthHelper.getUid();
            databaseUrl=httpUrl+uid;

            if(httpUrl==null){
                return;
            }


            adapter.clear();
            recyclerView.setVisibility(VISIBLE);
            textView.setVisibility(GONE);
            errorView.setVisibility(GONE);

            if(ezRefreshType==1){
                // When firstRefresh is false, the cached page at the current startIndex is shown,
                // and the network is used only when that page is empty.
                if(firstRefresh){
                    recyclerView.refresh();
                }else{
                    List<EzZoneItem> searchResult=dao.getQzHistory("url",new String[]{databaseUrl},startIndex+","+(startIndex+20));

                    if(searchResult.size()==0){
                        flag=false;
                        recyclerView.refresh();
                    }else{
                        startIndex=searchResult.size();
                        onSuccess(searchResult,false);
                    }

                }
            }else{
                this.onRefresh();
            }

        }

    }

    public void setDefaultTip(String defaultTip) {
        this.defaultTip = defaultTip;
    }

    public void setDivideLineColor(int divideLineColor) {
        this.divideLineColor = divideLineColor;
    }

    public void setDivideLineHeight(float divideLineHeight) {
        this.divideLineHeight = divideLineHeight;
    }

    public void setEzLine(boolean ezLine) {
        this.ezLine = ezLine;
    }

    /**
     * Read again by onRefresh and onSuccess, so a new value takes effect on the next load.
     */
    public void setEzLoadMore(int ezLoadMore) {
        this.ezLoadMore = ezLoadMore;
    }

    public void setEzNeedCache(int ezNeedCache) {
        this.ezNeedCache = ezNeedCache;
    }

    /**
     * Read by onAttachedToWindow and setContentData; pull-to-refresh itself was set in the
     * constructor.
     */
    public void setEzRefreshType(int ezRefreshType) {
        this.ezRefreshType = ezRefreshType;
    }

    public void setFirstRefresh(boolean firstRefresh) {
        this.firstRefresh = firstRefresh;
    }

    public void setHead_layout(int head_layout) {
        this.head_layout = head_layout;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    /**
     * Passed straight to the adapter; the plist field is not set.
     */
    public void setPlist(MapItem plist) {
        adapter.setPlist(plist);
    }

    public void updateItem(EzZoneItem item, int pos) {
        adapter.updateDataSetChanged(item, pos);
    }

    /**
     * Replaces the adapter's items and shows the empty tip only when the new list is empty.
     */
    public void updateItems(List<EzZoneItem> items) {
        adapter.updateItems(items);
        if (items.size() != 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
    }
}
