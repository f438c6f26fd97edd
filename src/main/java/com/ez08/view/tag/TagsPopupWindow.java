/*
 * Popup that fills the screen below the status bar, lets the user toggle parent and child tags in
 * a OneTagView, and reports the pressed ones through OnFinishListener. show works on deep copies
 * of the given lists, so toggles never touch the caller's terms; submit hands back the pressed
 * copies and cancel drops them. Each tap flips one term, recounts the pressed terms across both
 * lists, and flips it back with a toast when the count exceeds mTagPressMixSize.
 */
package com.ez08.view.tag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.tools.SystemUtils;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

public class TagsPopupWindow extends PopupWindow implements View.OnClickListener {
    String TAG = "TagsPopupWindow";
    int statusHeight = 0;

    private TextView submit;
    private TextView cancel;

    private List<ParentTerm> parentTerms;
    private List<ChildTerm> childTerms;
    private OneTagView tagView;
    private OnFinishListener onFinishListener;
    private View mViewParent;
    private Context context;
    /**
     * Upper limit on pressed terms across parents and children together. It defaults to 9 and is
     * changed through setMixPressSize.
     */
    private int mTagPressMixSize = 9;
    private View mMenuView;


    /**
     * vp is the anchor passed to showAtLocation. v is the inflated content, which must contain the
     * tag_view, cancel and submit ids.
     */
    public TagsPopupWindow(View vp, final Context context, View v) {
        super(context);
        this.context = context;
        mMenuView = v;
        mViewParent = vp;

        tagView = ((OneTagView) mMenuView.findViewById(R.id.tag_view));
        cancel = ((TextView) mMenuView.findViewById(R.id.cancel));
        submit = ((TextView) mMenuView.findViewById(R.id.submit));

        //设置按钮监听
        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);

        tagView.setTagClickListener(new OneTagView.OnTagClickListener() {
            @Override
            public void onTagClick(String parentID, String termID) {
                Log.d(TAG, "onTagClick: " + parentID + " And" + termID);
                // A parentID of "0" marks a tap on a parent term. Any other value is the parent of
                // a tapped child.
                if (parentID.equals("0")) {
                    ParentTerm term = getTermById(termID);
                    if (term != null) {
                        term.isPressed = !term.isPressed;
                        int size = TagUtils.termTotalPressSize(parentTerms, childTerms);
                        // With the default limit of 9 and nine terms already pressed, pressing a
                        // tenth gives 10 > 9, so that toggle is undone. Unpressing a term can
                        // never trigger this.
                        if (size > mTagPressMixSize) {
                            Toast.makeText(context, "最多选择" + mTagPressMixSize + "个标签", Toast.LENGTH_LONG).show();
                            term.isPressed = term.isPressed ? false : true;
                        }
                    }
                } else {
                    ChildTerm term = getChildTermById(parentID, termID);
                    if (term != null) {
                        term.isPressed = !term.isPressed;
                        int size = TagUtils.termTotalPressSize(parentTerms, childTerms);
                        if (size > mTagPressMixSize) {
                            Toast.makeText(context, "最多选择" + mTagPressMixSize + "个标签", Toast.LENGTH_LONG).show();
                            term.isPressed = term.isPressed ? false : true;
                        }
                    }
                }
                // The view is redrawn after every tap, even when no term matched the tapped ids.
                tagView.setTerms(parentTerms, childTerms);
            }
        });
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // statusHeight is the status bar height. Setting the height to the screen
        // height minus that, and showing the popup at y = statusHeight, fills the screen below the
        // status bar. For example, a 1920 screen with a 72 bar gives 1848.
        statusHeight = getStatusBarHeight();
        this.setHeight(SystemUtils.getScreenHeight(context) - statusHeight);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.CustomDialogStyle);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x50000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        this.setClippingEnabled(true);

    }

    /**
     * A child matches only when both its parentID and its viewID equal the tapped ones. It returns
     * null when none match, and the caller then skips the toggle.
     */
    private ChildTerm getChildTermById(String parentID, String termID) {
        ChildTerm term = null;
        for (int i = 0; i < childTerms.size(); i++) {
            term = childTerms.get(i);
            if (term.parentID.equals(parentID) && term.viewID.equals(termID)) {
                return term;
            }
        }
        term = null;
        return term;
    }

    private List<ChildTerm> getChildTermsWithPressed() {
        List<ChildTerm> results = new ArrayList<>();
        for (int i = 0; i < childTerms.size(); i++) {
            ChildTerm childTerm = childTerms.get(i);
            if (childTerm.isPressed) {
                results.add(childTerm);
            }
        }
        return results;
    }

    /*
     * 获取状态栏的高度，获取不到时返回0
     * */
    private int getStatusBarHeight() {
        Resources resources = context.getResources();
        // Looks up the platform's status bar dimension by name. When it is missing, the height
        // stays 0 and the popup starts at the top of the screen.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    private ParentTerm getTermById(String termID) {
        ParentTerm term = null;
        for (int i = 0; i < parentTerms.size(); i++) {
            term = parentTerms.get(i);
            if (term.viewID.equals(termID)) {
                return term;
            }
        }
        term = null;
        return term;
    }

    private List<ParentTerm> getTermsWithPressed() {
        List<ParentTerm> results = new ArrayList<>();
        for (int i = 0; i < parentTerms.size(); i++) {
            ParentTerm parentTerm = parentTerms.get(i);
            if (parentTerm.isPressed) {
                results.add(parentTerm);
            }
        }
        return results;
    }

    @Override
    public void onClick(View v) {
        // The listener is optional. The popup is dismissed on either button whether or not a
        // listener is set.
        if (v == cancel) {
            if (onFinishListener != null) {
                onFinishListener.onCancel();
            }
            dismiss();
        } else if (v == submit) {
            if (onFinishListener != null) {
                // The pressed terms are collected in list order from the working copies, not from
                // the lists passed to show.
                List<ParentTerm> parents = getTermsWithPressed();
                List<ChildTerm> children = getChildTermsWithPressed();
                onFinishListener.onSuccess(parents, children);
            }
            dismiss();
        }
    }

    public void setMixPressSize(int mixPressSize) {
        this.mTagPressMixSize = mixPressSize;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public void show(List<ParentTerm> parents, List<ChildTerm> children) {
        TagUtils.printlnTermsIsPressed(parents, children);
        // Copies keep toggles local to the popup until submit. If copying fails, the popup starts
        // with empty lists.
        parentTerms = TagUtils.copy(parents);
        childTerms = TagUtils.copy(children);

        if (tagView != null) {
            tagView.setTerms(parentTerms, childTerms);
            mMenuView.setAnimation(AnimationUtils.loadAnimation(mMenuView.getContext(), R.anim.popup_in));
            // y = statusHeight pairs with the height set in the constructor, so the popup sits
            // directly under the status bar.
            showAtLocation(mViewParent, Gravity.START | Gravity.TOP, 0, statusHeight);
        }
    }

    public interface OnFinishListener {

        void onSuccess(List<ParentTerm> pTerms, List<ChildTerm> cTerms);

        void onCancel();
    }
}
