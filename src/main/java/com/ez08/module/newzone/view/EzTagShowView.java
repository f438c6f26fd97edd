/*
 * Shows a tag cloud of vocabulary terms inside a RelativeLayout, styled from TagCloudView XML
 * attributes and optionally linked to a tag picker screen. The constructor inflates the layout,
 * copies each attribute onto the inner cloud view and starts an async load of the vocabulary for
 * the configured vid through EzZoneHelper; the response is only stored in list. setContentData
 * receives the selected term IDs as a JSON array, and a handler polls every 100 ms until the
 * vocabulary has arrived, then shows the terms whose IDs match. Clicking the cloud opens
 * EzTagActivity for a result, and single tag taps are passed on to the listener set by the caller.
 */
package com.ez08.module.newzone.view;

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
import com.ez08.module.qz17.view.TagCloudView;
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
	private final Context mContext;
	private TextView tv;
	private TagCloudView cloudView;
	/**
	 * Full vocabulary from the last successful load; it stays null until then, which the handler
	 * treats the same as an empty list.
	 */
	private List<EzDrupalTerm> list;
	/**
	 * Vocabulary id sent to the server; the constructor overwrites it with the tcvVid attribute,
	 * which is null when unset, and onLoadData skips loading for null or empty values.
	 */
	private String vid = "";
	public EzTagShowView(Context context) {
		this(context, null);
	}

	public EzTagShowView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	private OnTagClickListener onTagClickListener;
	/**
	 * Term IDs chosen earlier, filled by setContentData, which creates the list before it starts
	 * the handler that reads it.
	 */
	private List<String> tids;
	
	/*------Internal Logger Debug Controller--------*/
	private boolean logEnabled = true;

	private static final boolean DEFAULT_CAN_TAG_CLICK = true;

	private static final int DEFAULT_RIGHT_IMAGE = 0;

	private static final boolean DEFAULT_SINGLE_LINE = false;

	private static final boolean DEFAULT_SHOW_RIGHT_IMAGE = true;

	private static final boolean DEFAULT_SHOW_END_TEXT = true;

	private static final int DEFAULT_TAG_RESID = R.layout.item_tag;

	private static final int DEFAULT_CHILD_COUND = 9;

	private static final int DEFAULT_TEXT_BACKGROUND = R.drawable.tag_background;
	private static final int DEFAULT_TEXT_COLOR = 0xffffffff;

	private static final int DEFAULT_TEXT_SIZE = 14;

	private static final int DEFAULT_VIEW_BORDER = 6;

	private static final int DEFAULT_TEXT_BORDER_HORIZONTAL = 8;

	private static final int DEFAULT_TEXT_BORDER_VERTICAL = 5;

	private static final boolean DEFAULT_SHOW_TOP_TEXT = true;

	private static final boolean DEFAULT_CAN_CLICK = true;


	public EzTagShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// defStyle is used both as the default style attribute and as the default style resource,
		// and it is -1 when one of the shorter constructors is used.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TagCloudView, defStyle, defStyle);
		mContext = context;
		// The size is read as an integer and widened to float, so fractional sizes in XML are not
		// kept; the default is 14.
		float tcvTextSize = a.getInteger(R.styleable.TagCloudView_tcvTextSize, DEFAULT_TEXT_SIZE);
		int tcvTextColor = a.getColor(R.styleable.TagCloudView_tcvTextColor, DEFAULT_TEXT_COLOR);
		int tcvBackground = a.getResourceId(R.styleable.TagCloudView_tcvBackground, DEFAULT_TEXT_BACKGROUND);
		int tcvViewBorder = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvBorder, DEFAULT_VIEW_BORDER);
		int tcvItemBorderHorizontal = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderHorizontal, DEFAULT_TEXT_BORDER_HORIZONTAL);
		int tcvItemBorderVertical = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderVertical, DEFAULT_TEXT_BORDER_VERTICAL);
		boolean tcvCanTagClick = a.getBoolean(R.styleable.TagCloudView_tcvCanTagClick, true);
		int tcvRightImg = a.getResourceId(R.styleable.TagCloudView_tcvRightResId, DEFAULT_RIGHT_IMAGE);
		boolean tcvSingleLine = a.getBoolean(R.styleable.TagCloudView_tcvSingleLine, DEFAULT_SINGLE_LINE);
		boolean tcvShowRightImg = a.getBoolean(R.styleable.TagCloudView_tcvShowRightImg, DEFAULT_SHOW_RIGHT_IMAGE);
		boolean tcvShowEndText = a.getBoolean(R.styleable.TagCloudView_tcvShowEndText, DEFAULT_SHOW_END_TEXT);
		String tcv_end_text = a.getString(R.styleable.TagCloudView_tcvEndText);
		int tcvTagRes = a.getResourceId(R.styleable.TagCloudView_tcvTagResId, DEFAULT_TAG_RESID);
		boolean tcvShowTopText = a.getBoolean(R.styleable.TagCloudView_tcvShowTopText, DEFAULT_SHOW_TOP_TEXT);
		int tcvChildCound = a.getInt(R.styleable.TagCloudView_tcvChildCound, DEFAULT_CHILD_COUND);
		boolean tcvCanClick = a.getBoolean(R.styleable.TagCloudView_tcvCanClick, DEFAULT_CAN_CLICK);
		int tcv_bg_select = a.getResourceId(R.styleable.TagCloudView_tcvBakcgroundSelect, R.drawable.tag_background_select);
		vid = a.getString(R.styleable.TagCloudView_tcvVid);
		int tcv_text_color_select = a.getResourceId(R.styleable.TagCloudView_tcvTextColorSelect, 0xffffffff);
		// Request code given to startActivityForResult when the cloud is clicked; it is 51 unless
		// the attribute sets another, so the host activity's onActivityResult must check for that
		// value.
		int tcv_request_code = a.getInteger(R.styleable.TagCloudView_tcvResultCode, 51);
		String tcv_text = a.getString(R.styleable.TagCloudView_tcvText);
		boolean mOnlyClick = a.getBoolean(R.styleable.TagCloudView_onlyClick, false);
		boolean mUseDefaultBg = a.getBoolean(R.styleable.TagCloudView_useDefaultBg, true);
		a.recycle();
	    // Inflated with no parent, so the root's XML layout params are not applied; the view is
	    // attached with addView at the end of the constructor.
	    View view = LayoutInflater.from(mContext).inflate(R.layout.layout_newzone_tag, null); 
	    cloudView = (TagCloudView) view.findViewById(R.id.tag);
	    Log.e(TAG, cloudView.toString());
	    //异步获取所有的TAG分类标签 
	    onLoadData();
	    
	    // Styling comes after the load request is sent, which is harmless because the response
	    // only fills list and never touches cloudView.
	    cloudView.setTagSize(tcvTextSize);
	    cloudView.setTagColor(tcvTextColor);
	    cloudView.setBackground_nomr(tcvBackground);
	    cloudView.setViewBorder(tcvViewBorder);
	    cloudView.setTagBorderHor(tcvItemBorderHorizontal);
	    cloudView.setTagBorderVer(tcvItemBorderVertical);
	    cloudView.setCanTagClick(tcvCanTagClick);
	    cloudView.setRightImageResId(tcvRightImg);
	    cloudView.setSingleLine(tcvSingleLine);
	    cloudView.setShowRightImage(tcvShowRightImg);
	    cloudView.setShowEndText(tcvShowEndText);
	    cloudView.setEndTextString(tcv_end_text);
	    cloudView.setTagResId(tcvTagRes);
	    cloudView.setChildCound(tcvChildCound);
	    cloudView.setBackGroundSelect(tcv_bg_select);
	    cloudView.setTextColorSelect(tcv_text_color_select);
	    cloudView.setmOnlyClick(mOnlyClick);
	    cloudView.setmUseDefaultBg(mUseDefaultBg);
	    tv = (TextView) view.findViewById(R.id.default_tag);
	    tv.setText(tcv_text);
	    // This sets the top text only at start; setChoselList later shows it when the chosen list
	    // is empty and hides it otherwise.
	    if(tcvShowTopText)
	    	tv.setVisibility(View.VISIBLE);
	    else tv.setVisibility(View.GONE);
	    if(tcvCanClick){
	    	// A click on the whole cloud, not on a single tag, opens EzTagActivity with the tags
	    	// now shown and the current vid.
	    	cloudView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					Intent intent_tag = EzTagActivity.newIntent(getContext(), cloudView.getTags(), vid);
					((Activity)getContext()).startActivityForResult(intent_tag, tcv_request_code);
				}
			});
	    }
	    if(tcvCanTagClick){
	    	cloudView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
				
				@Override
				public void onTagClick(int position, EzDrupalTerm term) {
					// Passes position and term unchanged to the listener given through
					// setOnTagClickListener; this path exists only when tcvCanTagClick is true.
					onTagClickListener.onTagClick(position, term);
				}
			});
	    }
	    // 添加视图 
	    addView(view); 
	}

	/****************
	 * 加载所有的TAG分标签 
	 ***************/ 
	private void onLoadData(){
		// No request is sent when vid is null or empty, so a view without tcvVid loads nothing
		// until setVid or setVidAndTid supplies one.
		if(TextUtils.isEmpty(vid)){
			return;
		}
		EzZoneHelper.getVocabularys(mContext, vid, new Callback<List<EzDrupalTerm>>() { 
			@Override public void success(List<EzDrupalTerm> dates, Response response) {
				// Only stores the result; the display changes when the handler picks it up on its
				// next poll.
				list = dates;
			} 
			@Override public void failure(RetrofitError error) {
				// On failure list keeps its previous value, so if nothing was loaded yet the
				// handler keeps polling.
				EZLOG.e(logEnabled,TAG,  error.toString());
			} 
			}); 
	}
	
	/**
	 * Created without a Looper argument, so it runs on the thread that built the view. Message 0
	 * starts a poll that reposts itself every 100 ms while the vocabulary is missing or empty;
	 * once it is present the poll stops, and it shows the matched tags only if tids is not empty.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(list==null||list.size()==0){
				handler.sendEmptyMessageDelayed(0, 100);
			}else{
				if(tids.size()==0) return;
				setTagText();
			}
		}
		
	};

	/**
	 * Builds the shown list in vocabulary order, not tids order: each term whose termID equals a
	 * tid is marked selected and added once per matching tid. Example: vocabulary A(1), B(2), C(3)
	 * with tids [3, 1] gives [A, C], both with isSelect set. The marked terms are the same objects
	 * held in list.
	 */
	private void setTagText() {
		List<EzDrupalTerm> tempList = new ArrayList<EzDrupalTerm>();
		for (int i = 0; i < list.size(); i++) {
			EzDrupalTerm term = list.get(i);
			for (int j = 0; j < tids.size(); j++) {
				if(tids.get(j).equals(term.termID)){
					term.isSelect = true;
					tempList.add(term);
				}
			}
		}
		cloudView.setTags(tempList);
	}

	public void clearAllTags() {
		cloudView.clearAllTags();
	}
	/**
	 * 得到当前的选择标签列表
	 */
	public List<EzDrupalTerm> getChoselList(){
		return cloudView.getTags();
	}
	public TagCloudView getTagView() {
		return cloudView;
	}

	/**
	 * Replaces the shown tags directly, with no vocabulary matching; a null or empty list brings
	 * back the top text as a placeholder.
	 */
	public void setChoselList(List<EzDrupalTerm> tags) {
		if(tags==null || tags.size()==0)
			tv.setVisibility(View.VISIBLE);
		else tv.setVisibility(View.GONE);
		cloudView.setTags(tags);
	}

	@Override
	public void setContentData(Object taglist) {
		//取得现有的数据
		JSONArray array = (JSONArray) taglist;
		if(array!=null){
			tids = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				try {
					tids.add(array.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			//重新刷新数据
			handler.sendEmptyMessage(0);
		}
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		this.onTagClickListener = onTagClickListener;
	}
	
	/**
	 * Starts a new load; the old list stays in place until the new response replaces it.
	 */
	public void setVid(String vid) {
		this.vid = vid;
		onLoadData();
	}
	
	public interface OnTagClickListener{
		public void onTagClick(int position, EzDrupalTerm term);
	}
	
	public void setVidAndTid(String vid,String tid){
		// Joins both ids into one value, so vid 12 and tid 34 give "12&tid=34", which is sent as
		// the vid argument of the request.
		this.vid = vid+"&tid="+tid;
		onLoadData();
	}

}
