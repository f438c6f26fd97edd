/*
 * Shows a cloud of vocabulary terms, set up from the TagCloudView XML attributes, and marks the
 * terms whose ids a host passes in. The constructor copies the attributes into an inflated
 * TagCloudView and starts an asynchronous fetch of the terms for vid into list. setContentData
 * stores the wanted term ids in tids and posts to handler, which waits for list to fill and then
 * gives the matching terms to the cloud. Tapping the cloud opens EzTagActivity for a result and
 * clears the shown tags. Tapping a single tag is passed on to the registered OnTagClickListener.
 */
package com.ez08.module.zone.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EzVocabulary;
import com.ez08.module.zone.activity.EzTagActivity;
import com.ez08.module.zone.model.EzDrupalTerm;
import com.ez08.view.EzCustomView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * 文字标签云的 显示控件
 * xml 属性可设置
 * */
public class EzTagShowView extends RelativeLayout implements EzCustomView {

    private TagCloudView cloudView;
    /**
     * Starts as an empty list rather than null, so handler's size check works before the fetch
     * answers; a successful fetch replaces the whole list.
     */
    private List<EzDrupalTerm> list = new ArrayList<>();
    /**
     * Ids of the terms to mark as selected; it stays null until setContentData gets a non-null
     * array, and only that method posts to handler.
     */
    private List<String> tids;
    /**
     * Tip text above the cloud, taken from tcvText; setChoselList shows it only when there are no
     * chosen tags.
     */
    private TextView tv;
    private String vid = "11";
    private OnTagClickListener onTagClickListener;


    public EzTagShowView(Context context) {
        this(context, null);
    }

    public EzTagShowView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The tcvVid attribute, when set, replaces the field's initial value of "11", so the loaded
     * vocabulary follows the XML.
     */
    public EzTagShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TagCloudView, defStyleAttr, defStyleAttr);
        // The size is read as an integer and then widened to float, so a fractional value in XML
        // is not kept; when the attribute is absent the size is 14.
        float textSize = (float) a.getInteger(R.styleable.TagCloudView_tcvTextSize, DEFAULT_TEXT_SIZE);
        int textColor = a.getColor(R.styleable.TagCloudView_tcvTextColor, DEFAULT_TEXT_COLOR);
        int nomrcolor = a.getResourceId(R.styleable.TagCloudView_tcvBackground, DEFAULT_TEXT_BACKGROUND);
        int viewBorder = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvBorder, DEFAULT_VIEW_BORDER);
        int itemBorderHorizontal = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderHorizontal, DEFAULT_TEXT_BORDER_HORIZONTAL);
        int itemBorderVertical = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderVertical, DEFAULT_TEXT_BORDER_VERTICAL);
        final boolean canTagClick = a.getBoolean(R.styleable.TagCloudView_tcvCanTagClick, DEFAULT_CAN_TAG_CLICK);
        int rightResId = a.getResourceId(R.styleable.TagCloudView_tcvRightResId, DEFAULT_RIGHT_IMAGE);
        boolean singleLine = a.getBoolean(R.styleable.TagCloudView_tcvSingleLine, DEFAULT_SINGLE_LINE);
        boolean showRightImage = a.getBoolean(R.styleable.TagCloudView_tcvShowRightImg, DEFAULT_SHOW_RIGHT_IMAGE);
        boolean showEndText = a.getBoolean(R.styleable.TagCloudView_tcvShowEndText, DEFAULT_SHOW_END_TEXT);
        String endText = a.getString(R.styleable.TagCloudView_tcvEndText);
        int tagResId = a.getResourceId(R.styleable.TagCloudView_tcvTagResId, DEFAULT_TAG_RESID);
        boolean showTopText = a.getBoolean(R.styleable.TagCloudView_tcvShowTopText, DEFAULT_SHOW_TOP_TEXT);
        int childCound = a.getInt(R.styleable.TagCloudView_tcvChildCound, DEFAULT_CHILD_COUND);
        boolean canClick = a.getBoolean(R.styleable.TagCloudView_tcvCanClick, DEFAULT_CAN_CLICK);
        int selectColor = a.getResourceId(R.styleable.TagCloudView_tcvBakcgroundSelect, R.drawable.tag_background_select);
        String xmlVid = a.getString(R.styleable.TagCloudView_tcvVid);
        if (xmlVid != null)
            vid = xmlVid;
        // -1 marks "no selected text colour given", since this attribute has no named default.
        int textSelectColor = a.getResourceId(R.styleable.TagCloudView_tcvTextColorSelect, -1);
        // The request code for startActivityForResult below; 51 when tcvResultCode is absent.
        final int requestCode = a.getInteger(R.styleable.TagCloudView_tcvResultCode, 51);
        String defaultTip = a.getString(R.styleable.TagCloudView_tcvText);
        a.recycle();


        // Inflated with no parent, so the layout params on the layout's root are ignored, and
        // addView at the end gives it this layout's default params.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_tag, null);
        cloudView = (TagCloudView) v.findViewById(R.id.tag);
        cloudView.setTagSize(textSize);
        cloudView.setTagColor(textColor);
        cloudView.setBackground_nomr(nomrcolor);
        cloudView.setViewBorder(viewBorder);
        cloudView.setTagBorderHor(itemBorderHorizontal);
        cloudView.setTagBorderVer(itemBorderVertical);
        cloudView.setCanTagClick(canTagClick);
        cloudView.setRightImageResId(rightResId);
        cloudView.setSingleLine(singleLine);
        cloudView.setShowRightImage(showRightImage);
        cloudView.setShowEndText(showEndText);
        cloudView.setEndTextString(endText);
        cloudView.setTagResId(tagResId);
        cloudView.setChildCound(childCound);
        cloudView.setBackGroundSelect(selectColor);
        cloudView.setTextColorSelect(textSelectColor);
        // Starts the term fetch with vid, which has already been overridden from XML above; the
        // reply arrives later through the callback.
        onLoadData();

        tv = (TextView) v.findViewById(R.id.default_tag);
        tv.setText(defaultTip);
        if (showTopText)
            tv.setVisibility(View.VISIBLE);
        else
            tv.setVisibility(View.GONE);


        if (canClick)
            cloudView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current tags and the vid go to the picker; the cast needs the view to
                    // sit in an Activity context, or it throws ClassCastException.
                    Intent intent = EzTagActivity.newIntent(getContext(), cloudView.getTags(), vid);
                    ((Activity) getContext()).startActivityForResult(intent, requestCode);
                    // Tags are cleared as soon as the picker is launched, so the cloud is empty
                    // until the host calls setChoselList or setContentData again.
                    cloudView.clearTags();
                }
            });
        if (canTagClick)
            cloudView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, EzDrupalTerm data) {
                    // A tag tap before a listener is registered is dropped silently.
                    if (onTagClickListener != null)
                        onTagClickListener.onTagClick(position, data);
                }
            });
        addView(v);
    }

    // Waits until the vocabulary terms are loaded, then marks the selected ones
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The terms are not loaded yet, so the check is repeated every 100 ms on this handler.
            if (list.size() == 0) {
                handler.sendEmptyMessageDelayed(0, 100);
                return;
            }
            // An empty id list leaves the cloud as it is.
            if (tids.size() != 0)
                setTagText();

        }
    };

    /**
     * Marks and collects each loaded term whose tid equals an entry of tids, keeping the order of
     * list, not of tids. Example: terms with tids "3", "5", "8" and tids ["8", "5"] give [term 5,
     * term 8], both flagged isSelect, and that list replaces the cloud's tags.
     */
    private void setTagText() {
        List<EzDrupalTerm> choselists = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            EzDrupalTerm term = list.get(i);
            for (int j = 0; j < tids.size(); j++) {
                if (tids.get(j).equals(term.tid)) {
                    term.isSelect = true;
                    choselists.add(term);
                }

            }
        }
        cloudView.setTags(choselists);
    }


    public void clearAllTags() {
        cloudView.clearAllTags();
    }

    /**
     * Returns whatever the cloud now shows, including tags set through setChoselList or marked by
     * setTagText.
     */
    public List<EzDrupalTerm> getChoselList() {
        return cloudView.getTags();
    }


    /**
     * Fetches the terms of the current vocabulary; on success the JSON is parsed into a new list
     * of EzDrupalTerm, and a failure leaves list as it was.
     */
    public void onLoadData() {
        EzVocabulary vocabulary = new EzVocabulary();
        vocabulary.setVid(vid);
        vocabulary.getTerms(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                list = new Gson().fromJson(s, new TypeToken<List<EzDrupalTerm>>() {
                }.getType());
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Null or an empty list shows the tip text; any other list hides it. Either way the list is
     * handed straight to the cloud.
     */
    public void setChoselList(List<EzDrupalTerm> choselList) {
        if (choselList != null && choselList.size() != 0) {
            tv.setVisibility(GONE);
        } else {
            tv.setVisibility(VISIBLE);
        }

        cloudView.setTags(choselList);
    }

    public interface OnTagClickListener {
        void onTagClick(int position, EzDrupalTerm data);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * Defaults used when an attribute is missing from the XML.
     */
    private static final int DEFAULT_TEXT_SIZE = 14;
    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    private static final int DEFAULT_TEXT_BACKGROUND = R.drawable.tag_background;
    /**
     * getDimensionPixelSize returns its default unscaled, so these three border values are raw
     * pixels, not dp.
     */
    private static final int DEFAULT_VIEW_BORDER = 6;
    private static final int DEFAULT_TEXT_BORDER_HORIZONTAL = 8;
    private static final int DEFAULT_TEXT_BORDER_VERTICAL = 5;
    private static final boolean DEFAULT_CAN_TAG_CLICK = true;
    private static final int DEFAULT_RIGHT_IMAGE = 0;
    private static final boolean DEFAULT_SINGLE_LINE = false;
    private static final boolean DEFAULT_SHOW_RIGHT_IMAGE = true;
    private static final boolean DEFAULT_SHOW_END_TEXT = true;
    private static final int DEFAULT_TAG_RESID = R.layout.item_tag;
    private static final boolean DEFAULT_SHOW_TOP_TEXT = true;
    private static final int DEFAULT_CHILD_COUND = 9;
    private static final boolean DEFAULT_CAN_CLICK = true;

    @Override
    public void setContentData(Object o) {
        JSONArray array = (JSONArray) o;
        if (array == null)
            return;
        tids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                // An entry that cannot be read as a string is logged and skipped, so the rest of
                // the ids are still used.
                tids.add(array.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Starts the wait in handler, so ids can be set before or after the terms arrive.
        handler.sendEmptyMessage(0);
    }

    /**
     * Fetches again for the new vocabulary; list keeps the old terms until the new reply is
     * parsed.
     */
    public void setVid(String vid) {
        this.vid = vid;
        onLoadData();
    }
}
