/*
 * Shows each parent term followed by its child terms, inflating the normal or pressed layout for
 * each according to its isPressed flag. addParentView rebuilds all children from the lists set on
 * the base class. getMultiTotalHeight, called from the base onMeasure, then positions them: each
 * non-TextView child gets a row of its own, and TextView children flow left to right and wrap.
 * Taps are reported through OnTagClickListener with a parent id and a view id; the view itself
 * never changes a flag.
 */
package com.ez08.view.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

public class OneTagView extends AbstractTagView{
	OnTagClickListener onTagClickListener;
	public OneTagView(Context context) {
		super(context);
	}

	public OneTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OneTagView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Child tags are added right after their parent, so in the layout pass a run of TextView
	 * children wraps beneath the preceding parent row. The cast requires both child layouts to
	 * have a TextView as their root.
	 */
	private void addChildView(List<ChildTerm> childTermsById) {
		if (childTermsById == null || childTermsById.size() <= 0)
			return;
		for(int j = 0;j < childTermsById.size();j++){
			TextView child;
			final  ChildTerm childTerm  = childTermsById.get(j);
			if(!childTerm.isPressed){
				child = (TextView) mInflater.inflate(mTagChildResId, null);
			}else {
				child = (TextView) mInflater.inflate(mTagChildPressedResId, null);
			}
			child.setText(childTerm.viewName);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onTagClickListener != null) {
						// The owning parent's id is reported, which lets the listener tell a child
						// tap from a parent tap, since parents report "0".
						onTagClickListener.onTagClick(childTerm.parentID,childTerm.viewID);
					}
				}
			});
			this.addView(child);
		}
	}

	/**
	 * 过滤出单个的数据TAG？
	 * @param id
	 * @return
	 */
	private List<ChildTerm> filterId(String id) {
		// A linear scan that keeps input order; a child whose parentID matches no parent is never
		// shown.
		List<ChildTerm> backTerms = new ArrayList<ChildTerm>();
		for(ChildTerm term:childTerms){
			if(term.parentID.equals(id)){
				backTerms.add(term);
			}
		}
		return backTerms;
	}

	/**
	 * 将数据添加到每一个tag view里面
	 */
	@Override
	public void addParentView() {
		// Old children are cleared first, because every call rebuilds the whole set rather than
		// updating flags in place.
		removeAllViews();
		if(parentTerms != null && parentTerms.size() > 0)
			for(int i = 0;i < parentTerms.size();i++){
				final ParentTerm parentTerm = parentTerms.get(i);
				View parent = null;

				// Both parent layouts must contain a TextView with the id tag, which receives the
				// parent's name.
				if(!parentTerm.isPressed){
					parent = mInflater.inflate(mTagParentResId, null);
				}else {
					parent = mInflater.inflate(mTagParentPressedResId, null);
				}

				//子布局是有布局渲染进来的  findViewById也只能在当前布局找
				TextView textView = (TextView) parent.findViewById(R.id.tag);
				textView.setText(parentTerm.viewName);//给viewName赋值
				//findViewByid 获取到布局之后 再设置点击事件
				parent.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(onTagClickListener != null) {
							onTagClickListener.onTagClick("0",parentTerm.viewID);
						}

					}
				});
				this.addView(parent);
				List<ChildTerm> childTermsById = filterId(parentTerms.get(i).viewID);
				addChildView(childTermsById);
			}
	}

	/**
	 * Walks the children in order and calls layout on each. outWidth holds the right edge of the
	 * current row and outHeight its bottom. Worked case for TextView children, with mViewBorder
	 * 10, mTagBorderHor 32 and sizeWidth 300: a 100-wide tag makes outWidth 110; 110 + 32 + 10
	 * fits, so it spans 42 to 142. A following 150-wide tag makes outWidth 270; 312 exceeds 300,
	 * so that tag starts a new row at 42 and outWidth becomes 160.
	 */
	@Override
	public int getMultiTotalHeight(int outWidth, int outHeight) {
		for (int i = 0; i < getChildCount(); i++) {
			View childView = getChildAt(i);
			int mTextWidth = childView.getMeasuredWidth();
			int mTextHeight = childView.getMeasuredHeight();
			if(childView instanceof TextView) {
				outWidth += mViewBorder + mTextWidth;
				if(outWidth + mTagBorderHor + mViewBorder > sizeWidth) {
					outHeight += mTagBorderVer + mTextHeight;
					childView.layout(mTagBorderHor + mViewBorder, outHeight - mTextHeight,
                            mTextWidth + mTagBorderHor + mViewBorder, outHeight);
					outWidth = mTextWidth + mViewBorder;
				}else {
					childView.layout(outWidth - mTextWidth + mTagBorderHor, outHeight - mTextHeight,
                            mTagBorderHor + outWidth , outHeight);
				}
			}else {
				// A non-TextView child gets its own row at the left edge. When it is first, its
				// bottom is set from its own height; when a TextView row comes before it, it moves
				// one row down. If more children follow, outHeight advances one more row so they
				// land below it, and outWidth resets so that row starts empty.
				if(i == 0) {
					outHeight = mTextHeight + mTagBorderVer;
				}else if(i > 0 && getChildAt(i - 1) instanceof TextView){
					outHeight = outHeight + mTextHeight + mTagBorderVer * 1;
				}
				childView.layout(mViewBorder + mTagBorderHor, outHeight - mTextHeight,
                        mViewBorder + mTagBorderHor + mTextWidth, outHeight);
				if (i < getChildCount() - 1) {
					outHeight = outHeight + mTextHeight + mTagBorderVer;
				}
				outWidth = 0;
			}
		}
		// The bottom border is added once after the last row, and the base onMeasure uses the
		// result as the wrap-content height.
		return outHeight + mViewBorder;
	}

	/**
	 * Tag点击事件内部接口
	 *
	 */
	public  interface OnTagClickListener {
		public void onTagClick(String parentId, String view_id);
	}

	/**
	 * Tag点击事件
	 * @param onTagClickListener
	 */
	public void setTagClickListener(OnTagClickListener onTagClickListener) {
		this.onTagClickListener = onTagClickListener;

	}


}
