/*
 * Base class for tag views that place their children during measurement rather than in onLayout.
 * The constructor reads two inner border sizes and four item layouts (normal and pressed, for
 * parent and child tags) from the TagView styleable, and falls back to the defaults declared here.
 * Subclasses build their children in addParentView and position them in getMultiTotalHeight.
 * onMeasure measures every child, calls getMultiTotalHeight to place them and get the content
 * height, then reports the size. Callers supply data through setTerms, which stores both lists and
 * rebuilds the children.
 */
package com.ez08.view.tag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zs.app.R;

import java.util.List;

public abstract class AbstractTagView extends ViewGroup {

	protected static final String TAG = AbstractTagView.class.getSimpleName();
	
	/**
	 * These are used when an attribute is absent; getDimensionPixelSize returns such a default as
	 * given, so these values are raw pixels, not dp.
	 */
	protected static final int DEFAULT_TEXT_BORDER_HORIZONTAL = 32;	//默认水平内部空间
	protected static final int DEFAULT_TEXT_BORDER_VERTICAL = 32;	//默认垂直内部空间
	/**
	 * Unlike the two borders above, this one is not read from attributes; the constructor always
	 * assigns it.
	 */
	protected static final int DEFAULT_VIEW_BORDER = 10;	//默认外部空间

	protected static final int DEFAULT_TAG_CHILD_RESID = R.layout.item_tag_c;
	protected static final int DEFAULT_TAG_CHILD_RESID_PRESS = R.layout.item_tag_c_press;

	protected static final int DEFAULT_TAG_PARENT_RESID = R.layout.item_tag_p;
	protected static final int DEFAULT_TAG_PARENT_RESID_PRESS = R.layout.item_tag_p_press;

	protected LayoutInflater mInflater;

	/**
	 * Both sizes are written at the start of every onMeasure pass, before getMultiTotalHeight
	 * runs, so subclasses read the current width bound from sizeWidth when they wrap rows.
	 */
	protected int sizeWidth;	//view实际宽度
	protected int sizeHeight;	//view的实际高度

	protected int mTagBorderHor; // the border on horizontal line
	protected int mTagBorderVer; // the border on vertical line
	protected int mViewBorder; // the border on container

	protected int mTagChildResId;
	protected int mTagChildPressedResId;
	protected int mTagParentResId;
	protected int mTagParentPressedResId;

	protected List<ParentTerm> parentTerms;
	protected List<ChildTerm> childTerms;

	public AbstractTagView(Context context) {
		this(context, null);
	}

	public AbstractTagView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 *
	 * @param context
	 * @param attrs
	 * @param defStyleAttr  class指定的默认的属性集合，可以为0.
	 */
	public AbstractTagView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mInflater = LayoutInflater.from(context);
		//全称——searching for styled attributes in the theme
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.TagView, defStyleAttr, defStyleAttr);
		mViewBorder = DEFAULT_VIEW_BORDER;//外部空间宽度是定值  是一个TagView与外部的空隙距离
		//获取attr中自定义参数的值
		mTagBorderHor = array.getDimensionPixelSize(R.styleable.TagView_tvBorderHorizontal, DEFAULT_TEXT_BORDER_HORIZONTAL);
		mTagBorderVer = array.getDimensionPixelSize(R.styleable.TagView_tvBorderVertical, DEFAULT_TEXT_BORDER_VERTICAL);

		mTagChildResId = array.getResourceId(R.styleable.TagView_tvChildLayout, DEFAULT_TAG_CHILD_RESID);
		mTagChildPressedResId = array.getResourceId(R.styleable.TagView_tvChildLayoutPress, DEFAULT_TAG_CHILD_RESID_PRESS);
		mTagParentResId = array.getResourceId(R.styleable.TagView_tvParentLayout, DEFAULT_TAG_PARENT_RESID);
		mTagParentPressedResId = array.getResourceId(R.styleable.TagView_tvParentLayoutPress, DEFAULT_TAG_PARENT_RESID_PRESS);

		// Recycling returns the TypedArray to the shared pool, so every value must be read before
		// this call.
		array.recycle();
	}

	/**
	 * Nothing is done here because children already get their bounds from getMultiTotalHeight
	 * during onMeasure.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Do nothing
	}

	/**
	 * 用于patent father里面的元素
	 */
	public abstract void addParentView();

	/**
	 * 计算总高度
	 * @param outWidth
	 * @param outHeight
	 * @return
	 */
	public abstract int getMultiTotalHeight(int outWidth, int outHeight);

	/**
	 *
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//全称——width measurement specification，翻译-宽度测量规范
		//判断父容器指定的子view的宽度 是自己本身的大小，还是父容器规定的大小，还是无限制
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		//翻译-高度测量规范
		//判断父容器指定的子view的高度 是自己本身的大小，还是父容器规定的大小，还是无限制
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		//宽度尺寸
		sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		//高度尺寸
		sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		//获取所有子View的大小，记录下实际宽度和高度
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		/*
		 * widthMode
		 * MeasureSpec.EXACTLY :一般是设置了明确的值或者 MATCH_PARENT
		 * MeasureSpec.AT_MOST:表示子布局限制在一个最大值内，一般为WARP_CONTENT
		 * MeasureSpec.UNSPECIFIED:表示子布局想要多大就多大，几乎是不怎么使用
		 */
		//计算实际宽度和高度
		int measureHeight = getMultiTotalHeight(0, mTagBorderVer);
		// Default width = sizeWidth, height = so far total height except last line
		int mWidth = sizeWidth;
		// getMultiTotalHeight is called even in EXACTLY mode, because that call is what positions
		// the children. Width is always the parent-given size, even for AT_MOST or UNSPECIFIED.
		// Height follows an EXACTLY spec and otherwise uses the computed total; for example,
		// wrap_content with tags filling three rows reports the three-row height.
		int mHeight = heightMode == MeasureSpec.EXACTLY ? sizeHeight : measureHeight;
		//保存viewsize
		setMeasuredDimension(mWidth, mHeight);
	}

	/**
	 * Both lists are stored by reference, so later changes to the caller's terms, such as
	 * isPressed flags, appear on the next rebuild. addParentView recreates every child, and
	 * postInvalidate schedules a redraw.
	 */
	public void setTerms(List<ParentTerm> p, List<ChildTerm> c) {
		parentTerms = p;
		childTerms = c;
		addParentView();
		postInvalidate();
	}

}
