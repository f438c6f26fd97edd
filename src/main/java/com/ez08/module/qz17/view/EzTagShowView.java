/*
 * Tag panel that wraps a TagCloudView under an optional top caption. The constructor reads styling
 * and behaviour from XML attributes and configures the cloud. If a vid attribute is given, it also
 * starts fetching that vocabulary's terms into list. setContentData supplies the ids of terms
 * already chosen. A Handler then polls every 100 ms until the terms have arrived, marks the
 * matching terms selected and shows them in the cloud. Tapping the cloud opens EzTagActivity for a
 * result, and taps on a single tag go to the listener set through setOnTagClickListener.
 */
package com.ez08.module.qz17.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.qz17.activity.EzTagActivity;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.EZLOG;
import com.ez08.view.EzCustomView;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzTagShowView extends RelativeLayout implements EzCustomView {
    private String TAG = getClass().getSimpleName();
    private boolean logEnabled = true;

    //   默认文字大小
    private static final int DEFAULT_TEXT_SIZE = 14;
    //   默认文字颜色
    private static final int DEFAULT_TEXT_COLOR = 0xffffffff;
    //    默认标签背景
    private static final int DEFAULT_TEXT_BACKGROUND = R.drawable.tag_background;
    //    默认背景边距
    private static final int DEFAULT_VIEW_BORDER = 6;
    //    默认内容水平边距
    private static final int DEFAULT_TEXT_BORDER_HORIZONTAL = 8;
    //    默认内容垂直边距
    private static final int DEFAULT_TEXT_BORDER_VERTICAL = 5;
    //    默认点击标签事件
    private static final boolean DEFAULT_CAN_TAG_CLICK = true;
    //    默认是否显示右侧图片
    private static final boolean DEFAULT_SHOW_RIGHT_IMAGE = true;
    //    默认右侧图片资源
    private static final int DEFAULT_RIGHT_IMAGE = 0;
    //    默认是否可点击
    private static final boolean DEFAULT_CAN_CLICK = true;
    //    默认是否为单行
    private static final boolean DEFAULT_SINGLE_LINE = false;
    //    默认是否显示右侧文字
    private static final boolean DEFAULT_SHOW_END_TEXT = true;
    //    默认是否显示顶部文字
    private static final boolean DEFAULT_SHOW_TOP_TEXT = true;
    //    默认标签布局文件
    private static final int DEFAULT_TAG_RESID = R.layout.item_tag;

    //    默认标签数量
    private static final int DEFAULT_CHILD_COUND = 9;
    //    标签云
    private TagCloudView cloudView;
    //    顶部文字
    private TextView tv;
    //    上下文
    private final Context mContext;

    private OnTagClickListener onTagClickListener;
    //    选择的标签
    private List<String> tids;
    //    分组id
    private String vid = "";
    //    所有标签
    private List<EzDrupalTerm> list;

    public EzTagShowView(Context context) {
        this(context, null);
    }

    public EzTagShowView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EzTagShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both the default style attribute and the default style resource receive defStyle, which
        // is -1 when the shorter constructors are used.
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.TagCloudView, defStyle, defStyle);
        mContext = context;
        float textSize = arr.getInteger(R.styleable.TagCloudView_tcvTextSize, DEFAULT_TEXT_SIZE);
        int textColor = arr.getColor(R.styleable.TagCloudView_tcvTextColor, DEFAULT_TEXT_COLOR);

        int textBackground = arr.getResourceId(R.styleable.TagCloudView_tcvBackground, DEFAULT_TEXT_BACKGROUND);
        // getDimensionPixelSize returns pixels; when the attribute is missing, the default is used
        // as a raw pixel count without density scaling.
        int viewBorder = arr.getDimensionPixelSize(R.styleable.TagCloudView_tcvBorder, DEFAULT_VIEW_BORDER);

        int itemBorderHorizontal = arr.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderHorizontal, DEFAULT_TEXT_BORDER_HORIZONTAL);
        int itemBorderVertical = arr.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderVertical, DEFAULT_TEXT_BORDER_VERTICAL);

        boolean canTagClick = arr.getBoolean(R.styleable.TagCloudView_tcvCanTagClick, DEFAULT_CAN_TAG_CLICK);

        int imageResId = arr.getResourceId(R.styleable.TagCloudView_tcvRightResId, DEFAULT_RIGHT_IMAGE);

        boolean isSingleLine = arr.getBoolean(R.styleable.TagCloudView_tcvSingleLine, DEFAULT_SINGLE_LINE);
        boolean showRightImage = arr.getBoolean(R.styleable.TagCloudView_tcvShowRightImg, DEFAULT_SHOW_RIGHT_IMAGE);
        boolean showEndText = arr.getBoolean(R.styleable.TagCloudView_tcvShowEndText, DEFAULT_SHOW_END_TEXT);
        String endText = arr.getString(R.styleable.TagCloudView_tcvEndText);
        int tagResId = arr.getResourceId(R.styleable.TagCloudView_tcvTagResId, DEFAULT_TAG_RESID);
        boolean showTopText = arr.getBoolean(R.styleable.TagCloudView_tcvShowTopText, DEFAULT_SHOW_TOP_TEXT);
        int childCount = arr.getInt(R.styleable.TagCloudView_tcvChildCound, DEFAULT_CHILD_COUND);

        boolean canClick = arr.getBoolean(R.styleable.TagCloudView_tcvCanClick, DEFAULT_CAN_CLICK);
        int backgroundSelect = arr.getResourceId(R.styleable.TagCloudView_tcvBakcgroundSelect,
                R.drawable.tag_background_select);

        // vid may be null when the attribute is missing; onLoadData treats null like empty and
        // skips the fetch.
        vid = arr.getString(R.styleable.TagCloudView_tcvVid);
        int textColorSelect = arr.getResourceId(R.styleable.TagCloudView_tcvTextColorSelect, 0xffffffff);
        // Request code for the EzTagActivity launch below; 51 unless the attribute sets another.
        int requestCode = arr.getInteger(R.styleable.TagCloudView_tcvResultCode, 51);
        String text = arr.getString(R.styleable.TagCloudView_tcvText);
        boolean onlyClick = arr.getBoolean(R.styleable.TagCloudView_onlyClick, false);
        boolean useDefaultBg = arr.getBoolean(R.styleable.TagCloudView_useDefaultBg, true);

        arr.recycle();

        // Inflated without a parent and added to this view at the end of the constructor.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_qz17_tag, null);
        cloudView = (TagCloudView) view.findViewById(R.id.tag);
        Log.e(TAG , cloudView.toString());
        // mContext is assigned above, and onLoadData needs it for the request; the fetch starts
        // before the cloud is configured, but its result only fills list.
        onLoadData();
        cloudView.setTagSize(textSize);
        cloudView.setTagColor(textColor);
        cloudView.setBackground_nomr(textBackground);
        cloudView.setViewBorder(viewBorder);
        cloudView.setTagBorderHor(itemBorderHorizontal);
        cloudView.setTagBorderVer(itemBorderVertical);
        cloudView.setCanTagClick(canTagClick);
        cloudView.setRightImageResId(imageResId);
        cloudView.setSingleLine(isSingleLine);
        cloudView.setShowRightImage(showRightImage);
        cloudView.setShowEndText(showEndText);
        cloudView.setEndTextString(endText);
        cloudView.setTagResId(tagResId);
        cloudView.setChildCound(childCount);
        cloudView.setBackGroundSelect(backgroundSelect);
        cloudView.setTextColorSelect(textColorSelect);
        cloudView.setmOnlyClick(onlyClick);
        cloudView.setmUseDefaultBg(useDefaultBg);


        tv = (TextView) view.findViewById(R.id.default_tag);
        tv.setText(text);
        // This sets only the starting visibility; setChoselList later shows the caption when the
        // chosen list is empty and hides it otherwise.
        if (showTopText) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
        if (canClick) {
            cloudView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap passes the cloud's current tags and vid; getContext() must be an
                    // Activity, or the cast throws ClassCastException.
                    Intent intent = EzTagActivity.newIntent(getContext(), cloudView.getTags(), vid);
                    ((Activity) getContext()).startActivityForResult(intent, requestCode);
                }
            });
        }
        // Tag taps are forwarded to onTagClickListener. A tap before it is set is ignored.
        if (canTagClick) {
            cloudView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, EzDrupalTerm term) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(position, term);
                    }
                }
            });
        }
        addView(view);
    }

    /**
     * Fetches the vocabulary for vid asynchronously; success replaces list, while failure only
     * logs and leaves list as it was.
     */
    private void onLoadData() {
        if (!TextUtils.isEmpty(vid)) {
            EzZoneHelper.getVocabularys(mContext, vid, new Callback<List<EzDrupalTerm>>() {
                @Override
                public void failure(RetrofitError error) {
                    EZLOG.e(logEnabled, TAG, error.toString());
                }

                @Override
                public void success(List<EzDrupalTerm> list, Response response) {
                    EzTagShowView.this.list = list;
                }
            });
        }
    }

    // 等待全部标签加载完成后再标记已选标签
    Handler handler = new Handler() {
        // Runs on the Looper of the thread that constructed this view. While list is null or empty
        // it reposts itself every 100 ms, so it keeps checking until terms arrive. An empty tids
        // ends the loop without touching the cloud.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (list == null || list.size() == 0) {
                handler.sendEmptyMessageDelayed(0, 100);
            } else if (tids.size() == 0) {
            } else {
                setTagText();
            }
        }
    };

    /**
     * Selected terms come out in list order, not tids order, and a tid repeated in tids adds its
     * term twice. E.g. terms 3, 5, 7 with tids ["7","3"] give [3, 7], both flagged isSelect. Terms
     * that match no tid keep their existing isSelect value.
     */
    private void setTagText() {
        List<EzDrupalTerm> choselList = new ArrayList<EzDrupalTerm>();
        for (int i = 0; i < list.size(); i++) {
            EzDrupalTerm item = list.get(i);
            for (int j = 0; j < tids.size(); j++) {
                String str = tids.get(j);
                if (str.equals(item.termID)) {
                    item.isSelect = true;
                    choselList.add(item);
                }
            }
        }
        cloudView.setTags(choselList);
    }

    public void clearAllTags() {
        cloudView.clearAllTags();
    }

    /**
     * Reads from the cloud, not from list or tids.
     */
    public List<EzDrupalTerm> getChoselList() {
        return cloudView.getTags();
    }

    public TagCloudView getTagView() {
        return cloudView;
    }

    /**
     * The caption works as a placeholder: a null or empty list shows it, and any tag hides it.
     */
    public void setChoselList(List<EzDrupalTerm> tags) {
        if (tags == null || tags.size() == 0) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
        cloudView.setTags(tags);
    }

    @Override
    public void setContentData(Object contentData) {
        // Expects a JSONArray of term ids; another type fails the cast, and null does nothing.
        JSONArray object=(JSONArray)contentData;
        if (object != null) {
            tids = new ArrayList<String>();
            // An element that getString rejects is logged and skipped, so tids may end up shorter
            // than the array.
            for (int i = 0; i < object.length(); i++) {
                try {
                    tids.add(object.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Replaces any earlier tids and starts the polling in handler, which copes with terms
            // arriving before or after this call.
            handler.sendEmptyMessage(0);
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public interface OnTagClickListener {
        public void onTagClick(int position, EzDrupalTerm term);
    }

    /**
     * A new vid triggers a new fetch; list keeps the old terms until the new request succeeds.
     */
    public void setVid(String vid) {
        this.vid = vid;
        onLoadData();
    }

    public void setVidAndTid(String vid, String tId) {
        // The tid is appended to the vid text, e.g. vid 12 and tId 34 become 12&tid=34. That text
        // is then passed as the vid to getVocabularys and to EzTagActivity.
        this.vid = vid + "&tid=" + tId;
        onLoadData();
    }

}
