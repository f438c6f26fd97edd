/*
 * Lays out term tags as a wrapping flow whose selection state lives in the EzDrupalTerm objects
 * themselves. setTags copies the list, and rebuild inflates one TextView per term plus, when
 * configured, an end text and a right image, in that child order. onMeasure measures every child
 * and records a top-left position for each child index in positions. onLayout only places children
 * at those positions, collapsing any child without one to zero size. Taps go through onTagTap,
 * which flips isSelect, restyles the tag and calls the listener. The setters only store values, so
 * styling takes effect at the next rebuild and spacing at the next measure.
 */
package com.ez08.module.zone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.module.zone.model.EzDrupalTerm;
import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow of tags (terms), wrapped into rows. A tap on a tag toggles its selection (up to childCound
 * selected tags) and is reported to the click listener. getTags returns the selected tags. An
 * optional right image ends the flow; a tap on it is reported as position -1 with the first tag
 * (only while there are tags). In single-line mode tags that do not fit are hidden and the end
 * text is shown instead.
 */
public class TagCloudView extends ViewGroup {

    /**
     * Holds the same term objects that were passed to setTags, so selecting a tag changes isSelect
     * on the caller's objects too.
     */
    private List<EzDrupalTerm> tags = new ArrayList<>();

    /**
     * In sp. The XML attribute is read as an integer, so a fractional size can only come through
     * setTagSize.
     */
    private float tagSize = 14;
    private int tagColor = Color.WHITE;
    private int background_nomr = R.drawable.tag_background;
    private int backGroundSelect = R.drawable.tag_background_select;
    /**
     * -1 or 0 means no colour resource; selected tags then keep tagColor.
     */
    private int textColorSelect = -1;
    /**
     * Gap in pixels around the whole flow and between tags and rows.
     */
    private int viewBorder = 6;
    private int tagBorderHor = 8;
    private int tagBorderVer = 5;
    private boolean canTagClick = true;
    private int rightImageResId = 0;
    private boolean singleLine = false;
    private boolean showRightImage = true;
    private boolean showEndText = true;
    private String endTextString = "...";
    private int tagResId = R.layout.item_tag;
    /**
     * Maximum number of tags that may be selected at once.
     */
    private int childCound = 9;

    private OnTagClickListener onTagClickListener;

    /**
     * Only the tag views, in tag order, so an index here equals the same index in tags; the end
     * text and right image are kept in their own fields.
     */
    private final List<View> tagViews = new ArrayList<>();
    private TextView endTextView;
    private ImageView rightImageView;
    /**
     * Top-left [x, y] for each child index, filled by onMeasure; a null entry means that child is
     * hidden.
     */
    private int[][] positions = new int[0][];

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // defStyleAttr is passed both as the style attribute and as the default style
            // resource.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TagCloudView, defStyleAttr, defStyleAttr);
            // Read with getInteger, so tcvTextSize is a plain number taken as sp, not a dimension.
            tagSize = a.getInteger(R.styleable.TagCloudView_tcvTextSize, (int) tagSize);
            tagColor = a.getColor(R.styleable.TagCloudView_tcvTextColor, tagColor);
            background_nomr = a.getResourceId(R.styleable.TagCloudView_tcvBackground, background_nomr);
            viewBorder = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvBorder, viewBorder);
            tagBorderHor = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderHorizontal, tagBorderHor);
            tagBorderVer = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderVertical, tagBorderVer);
            canTagClick = a.getBoolean(R.styleable.TagCloudView_tcvCanTagClick, canTagClick);
            rightImageResId = a.getResourceId(R.styleable.TagCloudView_tcvRightResId, rightImageResId);
            singleLine = a.getBoolean(R.styleable.TagCloudView_tcvSingleLine, singleLine);
            showRightImage = a.getBoolean(R.styleable.TagCloudView_tcvShowRightImg, showRightImage);
            showEndText = a.getBoolean(R.styleable.TagCloudView_tcvShowEndText, showEndText);
            String endText = a.getString(R.styleable.TagCloudView_tcvEndText);
            if (endText != null) {
                endTextString = endText;
            }
            tagResId = a.getResourceId(R.styleable.TagCloudView_tcvTagResId, tagResId);
            childCound = a.getInt(R.styleable.TagCloudView_tcvChildCound, childCound);
            backGroundSelect = a.getResourceId(R.styleable.TagCloudView_tcvBakcgroundSelect, backGroundSelect);
            // Read as a resource id because styleTag resolves it through getColor.
            textColorSelect = a.getResourceId(R.styleable.TagCloudView_tcvTextColorSelect, textColorSelect);
            a.recycle();
        }
    }

    /**
     * Copies the list, so later changes to the caller's list are not seen; null gives no tags.
     * Terms that are already selected are drawn as selected.
     */
    public void setTags(List<EzDrupalTerm> list) {
        tags = new ArrayList<>();
        if (list != null) {
            tags.addAll(list);
        }
        rebuild();
    }

    /**
     * The selected tags, as a new list.
     */
    public ArrayList<EzDrupalTerm> getTags() {
        ArrayList<EzDrupalTerm> selected = new ArrayList<>();
        // Returned in tag order, not in the order the tags were tapped.
        for (EzDrupalTerm term : tags) {
            if (term.isSelect) {
                selected.add(term);
            }
        }
        return selected;
    }

    public void clearTags() {
        tags = new ArrayList<>();
        rebuild();
    }

    /**
     * Same as clearTags; neither resets isSelect on the dropped terms.
     */
    public void clearAllTags() {
        clearTags();
    }

    /**
     * Counted on each call, so terms that were already selected when setTags ran count toward
     * childCound.
     */
    private int selectedCount() {
        int count = 0;
        for (EzDrupalTerm term : tags) {
            if (term.isSelect) {
                count++;
            }
        }
        return count;
    }

    private void rebuild() {
        // All children are recreated. The positions of the old children stay until the next
        // measure, which requestLayout below triggers.
        removeAllViews();
        tagViews.clear();
        endTextView = null;
        rightImageView = null;
        for (int i = 0; i < tags.size(); i++) {
            // Copied into finals for the click listener; position is the index in tags.
            final int position = i;
            final EzDrupalTerm term = tags.get(i);
            TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(tagResId, this, false);
            tv.setText(term.name);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, tagSize);
            tv.setPadding(tagBorderHor, tagBorderVer, tagBorderHor, tagBorderVer);
            styleTag(tv, term);
            // With clicks off no listener is set, so tag taps never reach onTagClickListener; the
            // right image still reports its taps.
            if (canTagClick) {
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTagTap((TextView) v, position, term);
                    }
                });
            }
            tagViews.add(tv);
            addView(tv);
        }
        // The end text is created only in single-line mode, and onMeasure gives it a position only
        // when some tag was hidden.
        if (singleLine && showEndText) {
            endTextView = (TextView) LayoutInflater.from(getContext()).inflate(tagResId, this, false);
            endTextView.setText(endTextString);
            endTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tagSize);
            endTextView.setTextColor(tagColor);
            endTextView.setPadding(tagBorderHor, tagBorderVer, tagBorderHor, tagBorderVer);
            endTextView.setBackgroundResource(background_nomr);
            addView(endTextView);
        }
        // Added after the end text, so the child order is tags, then end text, then right image.
        if (showRightImage && rightImageResId != 0) {
            rightImageView = new ImageView(getContext());
            rightImageView.setImageResource(rightImageResId);
            rightImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no tags there is no term to pass, so the tap is dropped.
                    if (tags.size() == 0) {
                        return;
                    }
                    EzDrupalTerm first = tags.get(0);
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(-1, first);
                    }
                }
            });
            addView(rightImageView);
        }
        requestLayout();
        invalidate();
    }

    private void styleTag(TextView tv, EzDrupalTerm term) {
        // A backGroundSelect of 0 means no selected background, so selected tags keep the normal
        // one.
        tv.setBackgroundResource(term.isSelect && backGroundSelect != 0 ? backGroundSelect : background_nomr);
        if (term.isSelect && textColorSelect != -1 && textColorSelect != 0) {
            tv.setTextColor(getResources().getColor(textColorSelect));
        } else {
            tv.setTextColor(tagColor);
        }
    }

    private void onTagTap(TextView tv, int position, EzDrupalTerm term) {
        if (term.isSelect) {
            term.isSelect = false;
            styleTag(tv, term);
        } else {
            // The limit applies only to selecting; deselecting always goes through. Example: with
            // childCound 9 and 9 tags selected, a tenth tap shows the toast, leaves that term
            // unselected and does not call the listener.
            if (selectedCount() >= childCound) {
                Toast.makeText(getContext(), "最多选择" + childCound + "个标签", Toast.LENGTH_SHORT).show();
                return;
            }
            term.isSelect = true;
            styleTag(tv, term);
        }
        // The listener sees the term after its isSelect has changed.
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(position, term);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width, as inside a horizontal scroller, falls back to the screen width.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // Children get at most the inner width, with no height limit.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - 2 * viewBorder), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        // Reallocated on each pass to the current child count; any entry left null is collapsed by
        // onLayout.
        positions = new int[getChildCount()][];
        int x = viewBorder;
        int y = viewBorder;
        int rowHeight = 0;
        if (singleLine) {
            int reserve = 0;
            // Room for the right image is taken off the end of the row before any tag is placed.
            if (rightImageView != null) {
                reserve += rightImageView.getMeasuredWidth() + viewBorder;
            }
            int endWidth = endTextView != null ? endTextView.getMeasuredWidth() + viewBorder : 0;
            boolean hidden = false;
            for (int i = 0; i < tagViews.size(); i++) {
                View child = tagViews.get(i);
                int right = x + child.getMeasuredWidth();
                boolean last = i == tagViews.size() - 1;
                // Every tag but the last must also leave room for the end text; the last tag only
                // has to fit before the right image. Example: width 300, viewBorder 6, no image
                // and an end text 30 wide give a limit of 300-6-36 = 258 for the other tags and
                // 294 for the last.
                int limit = width - viewBorder - reserve - (last ? 0 : endWidth);
                // Once one tag is hidden, all later ones are hidden too, even a shorter one that
                // would fit, so the shown tags are always the first ones.
                if (hidden || right > limit) {
                    hidden = true;
                    continue;
                }
                positions[indexOfChild(child)] = new int[]{x, y};
                x = right + viewBorder;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
            // The end text goes right after the last shown tag, and only when something was
            // hidden; otherwise its position stays null.
            if (endTextView != null && hidden) {
                positions[indexOfChild(endTextView)] = new int[]{x, y};
                x += endWidth;
                rowHeight = Math.max(rowHeight, endTextView.getMeasuredHeight());
            }
            if (rightImageView != null) {
                // The right image is pinned to the right edge, not placed after the tags.
                positions[indexOfChild(rightImageView)] = new int[]{width - viewBorder - rightImageView.getMeasuredWidth(), y};
                rowHeight = Math.max(rowHeight, rightImageView.getMeasuredHeight());
            }
        } else {
            // In the wrapping flow the right image is the last item, so it can wrap onto its own
            // row.
            List<View> flow = new ArrayList<>(tagViews);
            if (rightImageView != null) {
                flow.add(rightImageView);
            }
            for (View child : flow) {
                int w = child.getMeasuredWidth();
                // x > viewBorder keeps at least one item per row, so an item wider than the row is
                // placed alone on its row instead of wrapping again.
                if (x > viewBorder && x + w > width - viewBorder) {
                    x = viewBorder;
                    y += rowHeight + viewBorder;
                    rowHeight = 0;
                }
                positions[indexOfChild(child)] = new int[]{x, y};
                x += w + viewBorder;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
        }
        // Example: two rows of 40 px tags with viewBorder 6 put the second row at y = 6+40+6 = 52,
        // giving a height of 52+40+6 = 98; no children gives 0.
        int height = getChildCount() == 0 ? 0 : y + rowHeight + viewBorder;
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The bounds check covers a layout pass that sees more children than the last measure
            // did.
            int[] p = i < positions.length ? positions[i] : null;
            if (p == null) {
                // Hidden children get zero size, so they take no room on screen.
                child.layout(0, 0, 0, 0);
            } else {
                child.layout(p[0], p[1], p[0] + child.getMeasuredWidth(), p[1] + child.getMeasuredHeight());
            }
        }
    }

    /**
     * Like the other style setters below, this only stores the value and does not redraw; call
     * setTags again to apply it.
     */
    public void setTagSize(float tagSize) {
        this.tagSize = tagSize;
    }

    public void setTagColor(int tagColor) {
        this.tagColor = tagColor;
    }

    public void setBackground_nomr(int background_nomr) {
        this.background_nomr = background_nomr;
    }

    public void setViewBorder(int viewBorder) {
        this.viewBorder = viewBorder;
    }

    public void setTagBorderHor(int tagBorderHor) {
        this.tagBorderHor = tagBorderHor;
    }

    public void setTagBorderVer(int tagBorderVer) {
        this.tagBorderVer = tagBorderVer;
    }

    public void setCanTagClick(boolean canTagClick) {
        this.canTagClick = canTagClick;
    }

    public void setRightImageResId(int rightImageResId) {
        this.rightImageResId = rightImageResId;
    }

    /**
     * singleLine and showEndText decide in rebuild whether the end text exists, so they have to be
     * set before setTags.
     */
    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public void setShowRightImage(boolean showRightImage) {
        this.showRightImage = showRightImage;
    }

    public void setShowEndText(boolean showEndText) {
        this.showEndText = showEndText;
    }

    public void setEndTextString(String endTextString) {
        this.endTextString = endTextString == null ? "..." : endTextString;
    }

    public void setTagResId(int tagResId) {
        this.tagResId = tagResId;
    }

    /**
     * Lowering the limit does not deselect tags that are already selected; it only blocks further
     * selections.
     */
    public void setChildCound(int childCound) {
        this.childCound = childCound;
    }

    public void setBackGroundSelect(int backGroundSelect) {
        this.backGroundSelect = backGroundSelect;
    }

    public void setTextColorSelect(int textColorSelect) {
        this.textColorSelect = textColorSelect;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * position is the tag's index in tags, or -1 for a tap on the right image, which passes the
     * first tag.
     */
    public interface OnTagClickListener {
        void onTagClick(int position, EzDrupalTerm term);
    }
}
