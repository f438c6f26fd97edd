// Stand-in for TopRightMenu (com.zaaach:toprightmenu), which no registry serves here.
// A drop-down list of text items shown in a PopupWindow under an anchor view; tapping an item
// closes the menu and reports its position and text.
package com.zaaach.toprightmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TopRightMenu {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, String title);
    }

    private static final float DIM_ALPHA = 0.75f;

    private final Activity mContext;
    private final List<MenuItem> menuItemList = new ArrayList<>();
    private int popHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int popWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean showIcon = true;
    private boolean dimBackground = true;
    private boolean needAnimationStyle = true;
    private int animationStyle;
    private OnMenuItemClickListener onMenuItemClickListener;
    private PopupWindow mPopupWindow;

    public TopRightMenu(Activity context) {
        this.mContext = context;
    }

    public TopRightMenu setHeight(int height) {
        this.popHeight = height;
        return this;
    }

    public TopRightMenu setWidth(int width) {
        this.popWidth = width;
        return this;
    }

    /** The stand-in's items carry text only, so there is never an icon to show. */
    public TopRightMenu showIcon(boolean show) {
        this.showIcon = show;
        return this;
    }

    public TopRightMenu dimBackground(boolean dim) {
        this.dimBackground = dim;
        return this;
    }

    public TopRightMenu needAnimationStyle(boolean need) {
        this.needAnimationStyle = need;
        return this;
    }

    public TopRightMenu setAnimationStyle(int style) {
        this.animationStyle = style;
        return this;
    }

    public TopRightMenu addMenuList(List<MenuItem> list) {
        menuItemList.addAll(list);
        return this;
    }

    public TopRightMenu setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
        return this;
    }

    public TopRightMenu showAsDropDown(View anchor, int xoff, int yoff) {
        if (mPopupWindow == null) {
            mPopupWindow = buildPopup();
        }
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(anchor, xoff, yoff);
            if (dimBackground) {
                setBackgroundAlpha(DIM_ALPHA);
            }
        }
        return this;
    }

    private void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private PopupWindow buildPopup() {
        // Items go in a plain LinearLayout with no scrolling, so when setHeight is smaller than
        // the items need, the lower ones are cut off; TopRightMenu's own list is a RecyclerView,
        // which scrolls.
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int pad = dp(12);
        for (int i = 0; i < menuItemList.size(); i++) {
            final int position = i;
            final String text = menuItemList.get(i).getText();
            TextView item = new TextView(mContext);
            item.setText(text);
            item.setTextColor(Color.BLACK);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(position, text);
                    }
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        PopupWindow popup = new PopupWindow(list, popWidth, popHeight, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With animationStyle left at 0, no animation style is set here and the window keeps the
        // platform default; TopRightMenu applies its own bundled style in that case.
        if (needAnimationStyle && animationStyle != 0) {
            popup.setAnimationStyle(animationStyle);
        }
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dimBackground) {
                    setBackgroundAlpha(1f);
                }
            }
        });
        return popup;
    }

    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = alpha;
        mContext.getWindow().setAttributes(lp);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }
}
