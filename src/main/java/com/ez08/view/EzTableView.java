/*
 * A FrameLayout that shows a paged list of MapItem rows in an XRecyclerView, with an empty layout
 * and an error text stacked with it. The constructor reads XML attributes and then, when a config
 * plist asset is named, lets its keys override refresh, load-more, cache, cell layout and data
 * URL. Loading starts on attach, on pull-to-refresh or through setContentData. onRefresh and
 * onLoadMore build a page URL from url and mPage, httpRequest fetches it (optionally showing a
 * cached copy first), and onSuccess either replaces or appends the parsed rows, each of which also
 * receives every plist key.
 */
package com.ez08.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.activity.EZControllerApi;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzCacheHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import com.zs.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 适用于mapItem集合，自解析modeltoler
 */
public class EzTableView extends FrameLayout implements EzCustomView, XRecyclerView.LoadingListener {
    int head_layout;//头部布局
    int cell_layout;//layout布局
    String url;
    String config;//配置文件
    Integer ezRefreshType;//刷新类型：0正常1：下拉刷新
    Integer ezLoadMore;//加载：0：不加载更多1：加载更多
    Integer ezNeedCache;//是否需要缓存数据显示0不缓存1：缓存数据显示
    String defaultTip;//默认提示字符串
    private boolean ezLine;//是否绘制分割线
    int divideLineColor;
    float divideLineHeight;
    private OnStartRefreshing startRefreshing;
    private TextView empty_text;

    XRecyclerView recyclerView;
    ListTemplateAdapter adapter;
    ViewGroup emptyLayot;
    TextView errorView;
    /**
     * Zero-based page index sent as the page query parameter; reset to 0 by onRefresh and
     * setContentData, raised by onLoadMore and lowered again when that load fails.
     */
    public int mPage = 0;
    /**
     * Set once setContentData(String) has started a load, which stops onAttachedToWindow from
     * starting another.
     */
    boolean flag = false;
    /**
     * Parsed config plist; null without a config attribute or when parsing fails. Its keys are
     * copied into every row added through setContentData or addContentData.
     */
    MapItem plist;
    /**
     * Rows currently shown; the adapter is handed this whole list on each update.
     */
    List<MapItem> items;

    public EzTableView(Context context) {
        this(context, null);
    }

    String[] menuList;
    CallBack menuCallBack;
    /**
     * Kept in a field so the menu's click listener can dismiss the dialog that showed it.
     */
    Dialog dialog = null;

    public interface CallBack {
        public void onMenuSelect(int currentPosition, int selection, MapItem item);

    }

    public interface OnStartRefreshing {
        void onRefresh();
    }

    /**
     * Long-pressing a row opens a menu only after a callback has been set here; the menu entries
     * come from menuList.
     */
    public void setContentMenu(String[] menuList, CallBack menuCallBack) {
        this.menuCallBack = menuCallBack;
        this.menuList = menuList;
    }

    public EzTableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.eztable_frame1, this);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recycler);
        emptyLayot = (ViewGroup) view.findViewById(R.id.empty_layout);
        errorView = (TextView) view.findViewById(R.id.error);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EzView);
        cell_layout = ta.getResourceId(R.styleable.EzView_cell_layout, 0);
        head_layout = ta.getResourceId(R.styleable.EzView_head_layout, 0);
        // Without the attribute url stays null until a plist ezDataUrl or setContentData(String) sets it.
        url = ta.getNonResourceString(R.styleable.EzView_ezUrl) == null ? null : EZGlobalProperties.USER_URL + ta.getNonResourceString(R.styleable.EzView_ezUrl);
        config = ta.getNonResourceString(R.styleable.EzView_config);
        ezRefreshType = ta.getInteger(R.styleable.EzView_ezRefreshType, 0);
        ezLoadMore = ta.getInteger(R.styleable.EzView_ezLoadMore, 1);
        ezNeedCache = ta.getInteger(R.styleable.EzView_ezNeedCache, 0);
        defaultTip = ta.getNonResourceString(R.styleable.EzView_default_tip);
        ezLine = ta.getBoolean(R.styleable.EzView_ezDrawLine, true);
        // Holds a color resource id, defaulting to home_backgroundcolor, which is passed with the
        // Resources to the divider.
        divideLineColor = ta.getResourceId(R.styleable.EzView_ezDivideLineColor, R.color.home_backgroundcolor);
        ta.recycle();
        if (defaultTip == null) {
            defaultTip = getResources().getString(R.string.default_tip);
        }
        // The default empty layout's list_empty text shows defaultTip; a layout without that id is
        // left unchanged.
        View emptyText = emptyLayot.findViewById(R.id.list_empty);
        if (emptyText != null) {
            ((TextView) emptyText).setText(defaultTip);
        }
        if (head_layout != 0) {
            View headlayout = LayoutInflater.from(getContext()).inflate(head_layout, null);
            recyclerView.addHeaderView(headlayout);
        }
        items = new ArrayList<MapItem>();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The plist is read from the app's assets; an IO or parser error is printed and leaves
        // plist null and every attribute value as read above.
        if (config != null) try {
            SAXParser parser = factory.newSAXParser();
            EzPlistHandler handler = new EzPlistHandler();
            InputStream in = context.getAssets().open(config);
            try {
                parser.parse(in, handler);
            } finally {
                // Closed in finally so a parse error does not leave the asset stream open.
                in.close();
            }
            plist = handler.getMapResult();
            // 通过配置文件中的格式来对configure中的属性进行配置
            if (plist.getMap().get("ezRefreshType") != null) {
                ezRefreshType = Integer.parseInt(plist.getMap().get("ezRefreshType").toString());
            }
            if (plist.getMap().get("ezLoadMore") != null) {
                ezLoadMore = Integer.parseInt(plist.getMap().get("ezLoadMore").toString());
            }
            if (plist.getMap().get("ezNeedCache") != null) {
                ezNeedCache = Integer.parseInt(plist.getMap().get("ezNeedCache").toString());
            }
            if (plist.getMap().get("ezDefaultCellLayout") != null) {
                // The layout is looked up by name in the app package; an unknown name gives 0.
                cell_layout = getContext().getResources().getIdentifier(plist.getMap().get("ezDefaultCellLayout").toString(), "layout", getContext().getPackageName());
            }
            if (plist.getMap().get("ezDataUrl") != null) {
                // A plist ezDataUrl replaces any ezUrl attribute; both get the USER_URL prefix.
                url = EZGlobalProperties.USER_URL + plist.getMap().get("ezDataUrl").toString();
            }
            if (plist.getMap().get("ezDefaultCellAction") != null) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        LinearLayoutManager mManager = new LinearLayoutManager(getContext());
        mManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(mManager);

        recyclerView.setRefreshProgressStyle(ProgressStyle.SysProgress);
        recyclerView.setLoadingMoreProgressStyle(ProgressStyle.SysProgress);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(5);
        // 定义分割线样式
        if (ezLine) {
            LinearLayoutColorDivider itemDecoration = new LinearLayoutColorDivider(getResources(), divideLineColor, (int) divideLineHeight, LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(itemDecoration);
        }

        recyclerView.setLoadingListener(this);
        // Mode 1 enables pull-to-refresh; any other value disables it.
        if (ezRefreshType == 1)
            recyclerView.setPullRefreshEnabled(true);
        else
            recyclerView.setPullRefreshEnabled(false);
        // adapter is still null at this point, so a new ListTemplateAdapter is built with the
        // final cell_layout, after any plist override.
        recyclerView.setAdapter(adapter == null ? adapter = new ListTemplateAdapter(getContext(), cell_layout) : adapter);
        // ezLoadMore 0 disables load-more and any other value enables it; onRefresh and onSuccess
        // repeat this check because onLoadMore switches it off when url is null.
        if (ezLoadMore == 0)
            recyclerView.setLoadingMoreEnabled(false);
        else
            recyclerView.setLoadingMoreEnabled(true);
        adapter.setOnItemLongClickListener(new ListTemplateAdapter.MyItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int postion) {
                Log.e("onItemLongClick", postion + "");
                if (menuCallBack != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The long-click position runs one ahead of the index into items,
                            // hence postion - 1; a press reported at 3 passes index 2 and
                            // items.get(2).
                            menuCallBack.onMenuSelect(postion - 1, which, items.get(postion - 1));
                            EzTableView.this.dialog.dismiss();
                        }
                    };
                    builder.setItems(menuList, listener);
                    dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loads the first page on attach unless setContentData(String) already started one; with
        // pull-to-refresh on it goes through the widget's own refresh, otherwise onRefresh is
        // called directly.
        if (url != null && !flag) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayot.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            if (ezRefreshType == 1) {
                recyclerView.refresh();
            } else {
                onRefresh();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    public void onLoadMore() {
        Log.e("EzTableView", "onLoadMore");
        if (url != null) {
            // mPage is raised before the request, and a failure in httpRequest lowers it again so
            // the same page is tried next time. With mPage 0, a url ending in /list gives
            // /list?page=1, and one ending in /list?t=2 gives /list?t=2&page=1.
            mPage++;
            String temp = null;
            if (!url.contains("?")) {
                temp = url + "?page=" + Integer.toString(mPage);
            } else {
                temp = url + "&page=" + Integer.toString(mPage);
            }
            httpRequest(temp, true);
        } else {
            Log.e("onLoadMore", "false");
            // Without a url there is nothing to page, so load-more is switched off; onRefresh
            // turns it back on.
            recyclerView.setLoadingMoreEnabled(false);
        }
    }

    @Override
    public void onRefresh() {
        // The listener is told before any state changes, even when url is null and no request
        // follows.
        if (startRefreshing != null) {
            startRefreshing.onRefresh();
        }
        Log.e("EzTableView", "onRefresh");
        emptyLayot.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (ezLoadMore == 0) {
            recyclerView.setLoadingMoreEnabled(false);
        } else {
            recyclerView.setLoadingMoreEnabled(true);
        }
        // A refresh restarts paging, so the request carries page=0.
        mPage = 0;
        if (url != null) {
            String temp;
            if (!url.contains("?")) {
                temp = url + "?page=" + Integer.toString(mPage);
            } else {
                temp = url + "&page=" + Integer.toString(mPage);
            }
            httpRequest(temp, false);
        }
    }

    Callback<String> callback;

    public void setCallBack(Callback<String> callback) {
        this.callback = callback;
    }

    /**
     * Fetches temp and routes the reply to onSuccess; with no network it shows the error text and
     * ends the refresh spinner without sending anything.
     */
    private void httpRequest(final String temp, final boolean isLoadMore) {
        if (!NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)) {
            Toast.makeText(EZGlobalProperties.mApplication, "当前网络不可用，请检查网络情况", Toast.LENGTH_SHORT).show();
            errorView.setText("当前网络不可用，请检查网络");
            errorView.setVisibility(View.VISIBLE);
            recyclerView.refreshComplete();
            return;
        }
        // For a refresh with ezNeedCache 1, a cached copy of temp is shown first; the network
        // request is still sent and its reply replaces what the cache showed.
        if (EzCacheHelper.getInstance(getContext()).isCached(temp) && ezNeedCache == 1 && !isLoadMore) {
            recyclerView.refreshComplete();
            Log.e("EzTableView", "hit -- >" + EzCacheHelper.getInstance(getContext()).get(temp));
            onSuccess(temp, EzCacheHelper.getInstance(getContext()).get(temp), isLoadMore);
        }
        RestApiCreater.createRestApi(temp, EZControllerApi.class).getController(EZGlobalProperties.token, EZGlobalProperties.cookie, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                recyclerView.refreshComplete();
                Log.e("EzTableView", "get");
                // The cache entry is dropped and then rewritten by onSuccess only when the reply
                // has rows, so an empty reply leaves no cached copy.
                EzCacheHelper.getInstance(getContext()).clear(temp);
                onSuccess(temp, s, isLoadMore);
                if (callback != null) {
                    // The outside callback gets the reply after the list has been updated.
                    callback.success(s, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                recyclerView.refreshComplete();
                if (callback != null) {
                    callback.failure(error);
                }
                // A failed load-more steps mPage back; a failed refresh shows the empty layout.
                if (isLoadMore) {
                    mPage--;
                } else {
                    emptyLayot.setVisibility(View.VISIBLE);
                }
                if (error != null) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    // Only the text after the last colon is examined; an error ending in ": 403
                    // Forbidden" yields " 403 Forbidden", which opens LoginActivity and logs the
                    // user out.
                    String[] splits = error.toString().split(":");
                    if (splits.length > 0) {
                        String errorStr = splits[splits.length - 1];
                        if (errorStr.contains("403 Forbidden")) {
                            Log.i("toLoginActivity", "");
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            getContext().startActivity(intent);
                            EzAuthHelper.logout(null);
                            ToastUtil.show("您出现了登陆异常，请重新登陆。");
                        } else if (errorStr.contains("timeout")) {
                            ToastUtil.show("网络出现异常，请检查网络!");
                        } else if (errorStr.contains("failed to connect")) {
                            ToastUtil.show("网络出现异常，请检查网络!");
                        } else if (errorStr.contains("Network is unreachable")) {
                            ToastUtil.show("网络出现异常，请检查网络!");
                        }
                        // A character in this CJK range marks the tail as a readable message, so
                        // it is shown as is, possibly after one of the network toasts above.
                        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
                        Matcher m = p.matcher(errorStr);
                        if (m.find()) {
                            ToastUtil.show(errorStr);
                        }
                    }
                }
            }
        });
    }

    /**
     * 接收数据成功，对数据进行处理
     *
     * @param temp
     */
    public void onSuccess(String temp, String s, boolean isLoadMore) {
        if (ezLoadMore == 0) {
            recyclerView.setLoadingMoreEnabled(false);
        } else {
            recyclerView.setLoadingMoreEnabled(true);
        }
        // A null reply or one starting with an empty JSON array counts as no data; other replies
        // are parsed and cached under temp, the request URL including its page parameter.
        if (s != null && !s.startsWith("\n[]\n") && !s.startsWith("[]")) {
            if (!isLoadMore) {
                setContentData(EzParseJson2Map.paresJsonFromArray(s));
            } else {
                addContentData(EzParseJson2Map.paresJsonFromArray(s));
            }
            EzCacheHelper.getInstance(getContext()).put(temp, s);
        } else {
            // mPage, not isLoadMore, decides here: an empty first page clears the list and shows
            // the empty layout, while an empty later page leaves the shown rows in place.
            if (mPage == 0) {
                items.clear();
                adapter.clear();
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayot.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            } else {
                Log.e("onLoadMore", "false");
            }
        }
    }

    /**
     * 获取默认item的数据集合
     *
     * @return
     */
    public List<MapItem> getAllData() {
        return adapter.getList();
    }

    /**
     * 添加内容数据
     *
     * @param obj
     */
    public void addContentData(Object obj) {
        // Expects a List of MapItem; each new row gets the plist keys, and the adapter is handed
        // the whole items list, not just the new rows.
        List<MapItem> temp = (List<MapItem>) obj;
        for (MapItem mapItem : temp) {
            if (plist != null) mapItem.getMap().putAll(plist.getMap());
        }
        items.addAll(temp);
        adapter.updateItems(items);
    }

    /**
     * 加头部布局
     *
     * @param view
     */
    public void addHeadView(View view) {
        recyclerView.addHeaderView(view);
    }

    /**
     * 修改指定位置的item内容
     *
     * @param mapItem
     * @param position
     */
    public void updateItem(MapItem mapItem, int position) {
        // Editing a row means the list has content, so the empty and error views are hidden first.
        if (emptyLayot.getVisibility() == View.VISIBLE || errorView.getVisibility() == View.VISIBLE) {
            emptyLayot.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        }
        adapter.updateDataSetChanged(mapItem, position);
    }

    /**
     * 添加一条数据
     *
     * @param mapItem
     * @param position
     */
    public void addItem(MapItem mapItem, int position) {
        // Changes the adapter only; items is left as it was.
        adapter.addItem(mapItem, position);
    }

    /**
     * 移除一条数据
     *
     * @param position
     */
    public void removeItem(int position) {
        adapter.removeItem(position);
    }

    /**
     * 设置item样式
     *
     * @param plist
     */
    public void setPlist(MapItem plist) {
        // Passes plist to the adapter only; the plist field merged into rows added later is left
        // unchanged.
        adapter.setPlist(plist);
    }

    /**
     * 设置content内容
     *
     * @param obj
     */
    @Override
    public void setContentData(Object obj) {
        // A List replaces the rows, and an empty one shows the empty layout; a String becomes the
        // new url and reloads from page 0; any other non-null object is cast to MapItem and its
        // ezDataUrl is fetched; null shows the empty layout.
        mPage = 0;
        if (obj instanceof List<?>) {
            items.clear();
            List<MapItem> templist = (List<MapItem>) obj;
            if (templist.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyLayot.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            } else {
                for (MapItem mapItem : templist) {
                    if (plist != null) mapItem.getMap().putAll(plist.getMap());
                }
                items.addAll(templist);
                adapter.updateItems(items);
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayot.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
            }
        } else if (obj instanceof String) {
            items.clear();
            // The string is used as given, without the USER_URL prefix added to attribute and
            // plist URLs.
            url = (String) obj;
            if (url != null) {
                items.clear();
                adapter.clear();
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayot.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                if (ezRefreshType == 1) {
                    recyclerView.refresh();
                } else {
                    onRefresh();
                }
                // Marks that loading has started so onAttachedToWindow does not load again.
                flag = true;
            }
        } else {
            items.clear();
            if (obj != null) {
                // The ezDataUrl value is used as is and fetched once as a refresh, with no page
                // parameter appended.
                url = ((MapItem) obj).getMap().get("ezDataUrl").toString();
                httpRequest(url, false);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyLayot.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置空页面的布局样式
     */
    public void setEmptyLayot(View view) {
        emptyLayot.removeAllViews();
        // The supplied view fills the empty layout and must contain a TextView with id empty_text,
        // which receives defaultTip.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        empty_text = (TextView) view.findViewById(R.id.empty_text);
        empty_text.setText(defaultTip);
        emptyLayot.addView(view);
    }

    /**
     * 设置是否让加载更多可用
     *
     * @param enabled
     */
    public void setLoadingMoreEnabled(boolean enabled) {
        recyclerView.setLoadingMoreEnabled(enabled);
    }

    /**
     * 开始刷新
     *
     * @param state
     */
    public void setRefreshing(boolean state) {
        if (recyclerView != null) {
            // state is not read; any call with a recycler present starts a refresh.
            recyclerView.refresh();
        }
    }

    /**
     * 利用新的数据集合来刷新列表
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置开始刷新的监听
     *
     * @param startRefreshing
     */
    public void setOnStartRefreshing(OnStartRefreshing startRefreshing) {
        this.startRefreshing = startRefreshing;
    }
}
