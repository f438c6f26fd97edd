/*
 * Shows a summary of confirmed tags and opens a TagsPopupWindow when tapped. It keeps the full
 * term lists (from JSON or setTerms) and a separate pair of back lists, which hold the terms the
 * popup last returned or that setBackTerms supplied. updateViewState is the single rebuild path.
 * It switches the content between an empty placeholder layout and a TwoTagView showing the back
 * lists. Then it resets every isPressed flag in the full lists and re-derives them from the back
 * lists, so the popup opens with the confirmed selection marked. Results are forwarded to an
 * optional OnFinishListener.
 */
package com.ez08.view.tag;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

public class EzTagContainer extends FrameLayout implements View.OnClickListener {
	protected static final int DEFAULT_LAYOUT = R.layout.view_default_container;
	protected static final int DEFAULT_TAG_VIEW = R.layout.default_tag_view;
	protected static final int DEFAULT_TAG_SELECT = R.layout.layout_popup_tags;
	Context mContext;
	List<RemoteTerm> remoteTerms;
	/**
	 * Read from tvMixPressSize with a default of 9 and handed to the popup through
	 * setMixPressSize.
	 */
	private int mixSize;	//tag最多数量的值
	private int defaultLayhout;
	private int defaultTagView;
	private int defaultTagSelect;
	List<ParentTerm> parentTerms;
	List<ChildTerm> childTerms;
	/**
	 * Created empty by the first updateViewState, which init calls, and replaced as a whole by
	 * setBackTerms or by a popup success.
	 */
	List<ParentTerm> backParentTerms;
	List<ChildTerm> backChildTerms;
	String[] strings = {"sa","34","552s","ggsdfasfsfsaf","2323ghsdf","gsag2","a","sdfaf","dsffsadf","fsjfiasfasfs","fsdfasf","qwfwf","qwfwf",
			"fqwefwfaosfjasf","fsafsaf","weww","ab"};
	
	/**
	 * Callback for the popup's outcome: onSuccess receives the lists the popup returned, and
	 * onCancel only signals that it was dismissed.
	 */
	public interface OnFinishListener{
		void onSuccess(List<ParentTerm> backParentTerms, List<ChildTerm> backChildTerms);
		void onCancel();
	}
	TagsPopupWindow popupWindow;
	private OnFinishListener onFinishListener;
	
	public EzTagContainer(Context context) {
		this(context, null);
	}

	public EzTagContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EzTagContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TagView, defStyleAttr, defStyleAttr);
		mixSize = typeArray.getInteger(R.styleable.TagView_tvMixPressSize, 9);
		defaultLayhout = typeArray.getResourceId(R.styleable.TagView_tvDefaultBackground, DEFAULT_LAYOUT);
		defaultTagView = typeArray.getResourceId(R.styleable.TagView_tvDefaultTagView, DEFAULT_TAG_VIEW);
		defaultTagSelect = typeArray.getResourceId(R.styleable.TagView_tvDefaultTagSelect, DEFAULT_TAG_SELECT);
		typeArray.recycle();
		init();
	}
	
	/**
	 * 同步前进后退的terms的状态 tags
	 */
	private void SyncBackPressedState() {
		// Each match toggles the flag rather than setting it, so the result depends on
		// cleanPressedState running first. A viewID listed once in a back list ends pressed; one
		// listed twice ends unpressed again. Matching uses viewID alone and scans the full list
		// once for every back entry.
		for(ParentTerm back:backParentTerms){
			for(ParentTerm term:parentTerms){
				if(back.viewID.equals(term.viewID)){
					term.isPressed = !term.isPressed;
				}
			}
		}
		for(ChildTerm bChildTerm:backChildTerms){
			for(ChildTerm cChildTerm:childTerms){
				if(bChildTerm.viewID.equals(cChildTerm.viewID)){
					cChildTerm.isPressed =! cChildTerm.isPressed;
				}
			}
		}
	}
	
	//清除所有的选中状态
	private void cleanPressedState(){
		// Resets the full lists so that SyncBackPressedState starts with every flag false.
		for(ParentTerm term:parentTerms){
			term.isPressed = false;
		}
		for(ChildTerm term:childTerms){
			term.isPressed = false;
		}
	}
	
	/**
	 * init all variable
	 */
	private void init() {
		mContext = getContext();
        if(parentTerms == null) {
            parentTerms = new ArrayList<>();
        }
        if(childTerms == null) {
            childTerms = new ArrayList<>();
        }
		// init runs from the constructor before any data exists, so the back lists are empty and
		// updateViewState shows the placeholder layout.
		updateViewState();
	}

	private void showSelectorPopup() {
		// The popup is created once and reused. Its listener is attached only on that first
		// creation, so later taps just call show with the current full lists.
		if(popupWindow == null) {
            View selectLayout = inflate(mContext, defaultTagSelect, null);
            popupWindow = new TagsPopupWindow(this, getContext(), selectLayout);
            popupWindow.setMixPressSize(mixSize);
            popupWindow.show(parentTerms, childTerms);
            popupWindow.setOnFinishListener(new TagsPopupWindow.OnFinishListener() {
			@Override
			public void onSuccess(List<ParentTerm> parentTerms, List<ChildTerm> childTerms) {
				// The returned lists become the confirmed selection by reference. updateViewState
				// then rebuilds the summary and re-marks the full lists before the outer listener
				// is told.
				EzTagContainer.this.backParentTerms = parentTerms;
				EzTagContainer.this.backChildTerms = childTerms;
				 
				updateViewState();
				if(onFinishListener != null)
					onFinishListener.onSuccess(parentTerms, childTerms);
			}
			@Override
			public void onCancel() {
				// Cancelling leaves the back lists and the view unchanged; only the current flags
				// are logged.
				TagUtils.printlnTermsIsPressed(parentTerms, childTerms);
				if(onFinishListener != null)
					onFinishListener.onCancel();
			}
		});
		}else {
			popupWindow.show(parentTerms, childTerms);
		}
		
	}

	private void updateViewState() {
		/**
		 * 因为不清楚为什么进去 popupWindow 里面，两个集合会被清空。而我还需要前进后退时 Tag切换的内容。
		 * 无奈；只后多写了一份 可以前进 后退的集合 backChildTerms backParentTerms
		 */
		if(backChildTerms == null) {
      backChildTerms = new ArrayList<>();
		}
		if(backParentTerms == null) {
      backParentTerms = new ArrayList<>();
		}
		// Each rebuild removes every child, including an earlier TwoTagView. It then registers
		// this container as its own click listener, so a tap anywhere on it opens the popup.
		removeAllViews();
		setOnClickListener(this);
		// Empty here means nothing is confirmed yet, for example before the first successful popup
		// or after setBackTerms with two empty lists.
		if(backParentTerms.isEmpty() && backChildTerms.isEmpty()) {
			inflate(mContext, defaultLayhout, this);
		}else {
			View tagView = inflate(mContext, defaultTagView, this);
			// The layout behind defaultTagView must contain a TwoTagView with the id two_tag_view.
			TwoTagView twoTagView = (TwoTagView) tagView.findViewById(R.id.two_tag_view);
			twoTagView.setTerms(backParentTerms, backChildTerms);
		}
		//当重新生成表之后，将状态归零
		cleanPressedState();
		// This runs after the rebuild, so the summary shows the back lists as given, while the
		// full lists get fresh flags for the next popup.
		SyncBackPressedState();
		//Console Log
		TagUtils.printlnTermsIsPressed(parentTerms, childTerms);
	}
	
	public List<RemoteTerm> getRemoteTerms(){
		return remoteTerms;
	}

	@Override
	public void onClick(View v) {
		showSelectorPopup();
	}

	/**
	 * Lets a caller restore an earlier selection, such as one saved from onSuccess, without
	 * opening the popup.
	 */
	public void setBackTerms(List<ParentTerm> parentTerms, List<ChildTerm> childTerms) {
        backParentTerms = parentTerms;
        backChildTerms = childTerms;
        updateViewState();
	}

	/**
	 * A null or empty string is ignored and the current terms stay. A record whose parentTermID is
	 * "0" becomes a parent and every other record becomes a child. For example,
	 * [{termID:"5",parentTermID:"0"},{termID:"8",parentTermID:"5"}] yields one parent and one
	 * child under it. The parsed list is kept for getRemoteTerms.
	 */
	public void setContentData(String jsonData) {
		if(!TextUtils.isEmpty(jsonData)) {
            List<RemoteTerm> remoteTerms = new Gson().<List<RemoteTerm>>fromJson(jsonData, new TypeToken<List<RemoteTerm>>(){}.getType());
            this.remoteTerms = remoteTerms;
            List<ParentTerm> parentTerms = new ArrayList<>();
            List<ChildTerm> childTerms = new ArrayList<>();
            for (RemoteTerm remoteTerm : remoteTerms) {
                if(remoteTerm.parentTermID.equals("0")) { // is parent
                    parentTerms.add(remoteTerm.toParent());
                }else {
                    childTerms.add(remoteTerm.toChild());
                }
            }
            setTerms(parentTerms, childTerms);
		}
		
	}

	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}
	
	/**
	 * Replacing the full lists rebuilds the view and re-applies the confirmed selection to the new
	 * terms by viewID.
	 */
	public void setTerms(List<ParentTerm> parentTerms, List<ChildTerm> childTerms) {
		this.parentTerms = parentTerms;
		this.childTerms = childTerms;
		updateViewState();
	}
}
