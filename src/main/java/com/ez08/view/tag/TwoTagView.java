/*
 * Tag view that draws all parent terms followed by all child terms as one flowing run of labels,
 * choosing a pressed or unpressed layout for each term. It places them in rows that wrap once they
 * would pass sizeWidth, and it intercepts every touch so the labels themselves never receive
 * touches.
 */
package com.ez08.view.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zs.app.R;

import java.util.List;

public class TwoTagView extends AbstractTagView {
    public TwoTagView(Context context) {
        super(context);
    }

    public TwoTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A child layout's root is itself the TextView, while a parent layout holds its TextView under
     * R.id.tag.
     */
    private void addChildView(List<ChildTerm> children) {
        if (children != null && children.size() > 0) {
            TextView tagView = null;
            for (int i = 0; i < children.size(); i++) {
                ChildTerm term = children.get(i);

                if (!term.isPressed) {
                    tagView = (TextView) mInflater.inflate(mTagChildResId, null);
                } else {
                    tagView = (TextView) mInflater.inflate(mTagChildPressedResId, null);
                }

                tagView.setText(term.viewName);
                addView(tagView);
            }
        }
    }

    @Override
    public void addParentView() {
        // Clearing first keeps repeated calls from duplicating labels.
        removeAllViews();

        if (parentTerms != null && parentTerms.size() > 0) {
            View inflate = null;
            for (int i = 0; i < parentTerms.size(); i++) {
                ParentTerm parentTerm = parentTerms.get(i);
                if (!parentTerm.isPressed) {
                    inflate = mInflater.inflate(mTagParentResId, null);
                } else {
                    inflate = mInflater.inflate(mTagParentPressedResId, null);
                }

                TextView tag = ((TextView) inflate.findViewById(R.id.tag));
                tag.setText(parentTerm.viewName);
                addView(inflate);
            }
        }
        addChildView(childTerms);

    }

    @Override
    public int getMultiTotalHeight(int outWidth, int outHeight) {
        int width = outWidth;
        int height = outHeight;
        for (int i = 0; i < getChildCount(); i++) {
            View inflate = getChildAt(i);
            int iWidth = inflate.getMeasuredWidth();
            int iHeight = inflate.getMeasuredHeight();
            width += iWidth + mViewBorder;
            if (i == 0) {
                height = iHeight + mViewBorder;
            }
            // 超出宽度时换行
            if (width + mTagBorderHor + mViewBorder > sizeWidth) {
                width = iWidth + mViewBorder;
                height += iHeight + mTagBorderVer;
                inflate.layout(width - iWidth + mTagBorderHor, height - iHeight, width + mTagBorderHor, height);
            } else {
                inflate.layout(width - iWidth + mTagBorderHor, height - iHeight, width + mTagBorderHor, height);
            }
        }
        // The returned total height adds one mViewBorder below the last row.
        return height + mViewBorder;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes every touch to this view instead of its labels.
        return true;
    }
}
