/*
 * Inline tag picker that shows a placeholder until setBackTerms is called. setBackTerms replaces
 * it with a OneTagView listing all terms, where each tap toggles a term's isPressed flag, up to a
 * limit of mixSize pressed terms. Data arrives through setContentData, which only stores the
 * parsed lists and does not redraw, so it must run before setBackTerms for the picker to show
 * anything. The back lists mark which terms start pressed. The current choice is read back as view
 * ids through getChoosedTerms, and setChoosedTerms hands ids to TagUtils.
 */
package com.ez08.view.tag;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

public class TagHighLevelView extends FrameLayout implements View.OnClickListener {
    protected static final int DEFAULT_TAG_LAYOUT = R.layout.layout_config_tagview;
    protected static final int DEFAULT_TAG_EMPTY = R.layout.view_default_container;

    String TAG = "TagHighLevelView";
    Context mContext;
    List<RemoteTerm> remoteTerms;
    /**
     * Read from tvMixPressSize with a default of 9; a tap that pushes the pressed count above it
     * is undone.
     */
    private int mixSize;    //  max item size
    private int defaultTagView;
    private int emptyView;
    List<ParentTerm> parentTerms;
    List<ChildTerm> childTerms;

    /**
     * The initial selection, which SyncBackPressedState matches by viewID against the full lists.
     */
    List<ParentTerm> backParentTerms;
    List<ChildTerm> backChildTerms;

    /**
     * Null until the first setBackTerms; every later call replaces it.
     */
    OneTagView oneTagView;


    public TagHighLevelView(Context context) {
        this(context, null);
    }


    public TagHighLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagHighLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TagView, defStyleAttr, defStyleAttr);
        mixSize = typeArray.getInteger(R.styleable.TagView_tvMixPressSize, 9);   //get the  mTagMaxSize
        defaultTagView = typeArray.getResourceId(R.styleable.TagView_tvDefaultTagView, DEFAULT_TAG_LAYOUT);
        emptyView = typeArray.getResourceId(R.styleable.TagView_tvDefaultBackground, DEFAULT_TAG_EMPTY);
        typeArray.recycle();
        init();
    }


    /**
     * 同步前进后退的terms的状态 tags
     */
    private void SyncBackPressedState() {
        // Toggles once per match, so a term ends pressed only when it is listed once in the back
        // list. It relies on cleanPressedState clearing the flags first, which the call order in
        // setBackTerms keeps.
        for (ParentTerm back : backParentTerms) {
            for (ParentTerm term : parentTerms) {
                if (back.viewID.equals(term.viewID)) {
                    term.isPressed = !term.isPressed;
                }
            }
        }
        for (ChildTerm bChildTerm : backChildTerms) {
            for (ChildTerm cChildTerm : childTerms) {
                if (bChildTerm.viewID.equals(cChildTerm.viewID)) {
                    cChildTerm.isPressed = !cChildTerm.isPressed;
                }
            }
        }
    }

    //清除所有的选中状态
    private void cleanPressedState() {
        for (ParentTerm term : parentTerms) {
            term.isPressed = false;
        }
        for (ChildTerm term : childTerms) {
            term.isPressed = false;
        }
    }


    /**
     * Matches on the parent id as well as the view id, exactly the pair a child tap reports. It
     * returns the first match, or null, in which case the tap changes nothing.
     */
    private ChildTerm getChildTermById(String parentId, String viewId) {
        for (int i = 0; i < childTerms.size(); i++) {
            ChildTerm childTerm = childTerms.get(i);
            if (childTerm.parentID.equals(parentId) && childTerm.viewID.equals(viewId)) {
                return childTerm;
            }
        }
        return null;
    }

    /**
     * Returns a new list with only the pressed children, in their original order; the parent
     * version below does the same for parentTerms.
     */
    private List<ChildTerm> getChildTermsWithPressed() {
        List<ChildTerm> backTerms = new ArrayList<ChildTerm>();
        for (int i = 0; i < childTerms.size(); i++) {
            ChildTerm term = childTerms.get(i);
            if (term.isPressed) {
                backTerms.add(term);
            }
        }
        return backTerms;
    }

    private ParentTerm getTermById(String viewId) {
        for (int i = 0; i < parentTerms.size(); i++) {
            ParentTerm parentTerm = parentTerms.get(i);
            if (parentTerm.viewID.equals(viewId)) {
                return parentTerm;
            }
        }
        return null;
    }

    private List<ParentTerm> getTermsWithPressed() {
        List<ParentTerm> backTerms = new ArrayList<ParentTerm>();
        for (int i = 0; i < parentTerms.size(); i++) {
            ParentTerm term = parentTerms.get(i);
            if (term.isPressed) {
                backTerms.add(term);
            }
        }
        return backTerms;
    }

    /**
     * init all variable
     */
    private void init() {
        mContext = getContext();
        if (parentTerms == null) {
            parentTerms = new ArrayList<>();
        }
        if (childTerms == null) {
            childTerms = new ArrayList<>();
        }
        //   Storage the previous data
        if (backParentTerms == null) {
            backParentTerms = new ArrayList<>();
        }
        if (backChildTerms == null) {
            backChildTerms = new ArrayList<>();
        }
        // The placeholder stays until setBackTerms replaces it.
        inflate(mContext, emptyView, this);
    }

    /**
     * Only stores the lists; nothing is redrawn until setBackTerms builds the OneTagView from
     * them.
     */
    private void setTerms(List<ParentTerm> parentTerms, List<ChildTerm> childTerms) {
        this.parentTerms = parentTerms;
        this.childTerms = childTerms;
    }

    /**
     * Pressed parents come first, then pressed children, each in list order. For example, with
     * parent "5" and child "8" pressed the result is {"5","8"}; with nothing pressed it is an
     * empty array.
     */
    public String[] getChoosedTerms() {
        List filterList = new ArrayList();
        List<ParentTerm> termsWithPressed = getTermsWithPressed();
        List<ChildTerm> childTermsWithPressed = getChildTermsWithPressed();
        filterList.addAll(termsWithPressed);
        filterList.addAll(childTermsWithPressed);

        String[] results = new String[filterList.size()];
        for (int i = 0; i < filterList.size(); i++) {
            results[i] = ((ParentTerm) filterList.get(i)).viewID;
        }
        return results;

    }


    public List<RemoteTerm> getRemoteTerms() {
        return remoteTerms;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The flags are reset and re-derived before inflation, so OneTagView is built with the initial
     * selection already marked. Every call discards the previous OneTagView and its listener and
     * creates new ones.
     */
    public void setBackTerms(List<ParentTerm> backParentTerms, List<ChildTerm> backChildTerms) {
        this.backParentTerms = backParentTerms;
        this.backChildTerms = backChildTerms;
        //当重新生成表之后，将状态归零,并同步保存的数据也完全做一次刷新
        cleanPressedState();
        SyncBackPressedState();
        TagUtils.printlnTermsIsPressed(backParentTerms, backChildTerms);

        removeAllViews();
        View innerTagResult = inflate(mContext, defaultTagView, this);
        // The defaultTagView layout must contain a OneTagView with the id tag_view.
        oneTagView = (OneTagView) innerTagResult.findViewById(R.id.tag_view);   //  the inner tag_view id
        oneTagView.setTerms(this.parentTerms, this.childTerms);
        oneTagView.setTagClickListener(new OneTagView.OnTagClickListener() {
            @Override
            public void onTagClick(String parentId, String view_id) {
                // OneTagView reports parents with parentId "0" and children with their parent's
                // id, and that value chooses which lookup runs below.
                Log.d(TAG, "onTagClick: " + parentId + " And" + view_id);
                //判断是否能选中；并回显选中的状态
                if (parentId.equals("0")) {
                    //  获取parent term
                    ParentTerm obj = getTermById(view_id);
                    if (obj != null) {
                        // The flag is toggled first and the count checked after. With mixSize 9
                        // and nine terms pressed, pressing a tenth makes the count 10, which
                        // exceeds 9, so the toast shows and the flag flips back. Unpressing always
                        // passes, because the count only falls.
                        obj.isPressed = !obj.isPressed;
                        //选中的数量判断
                        if (TagUtils.termTotalPressSize(parentTerms, childTerms) > mixSize) {
                            Toast.makeText(mContext, "最多选择" + mixSize + "个标签", Toast.LENGTH_LONG).show();
                            obj.isPressed = obj.isPressed ? false : true;
                        }

                    }

                } else {
                    // Child taps use the same toggle-then-check step, with both lists passed to
                    // the same count. The whole OneTagView is rebuilt afterwards, even when a tap
                    // was undone or no term matched.
                    ChildTerm obj = getChildTermById(parentId, view_id);
                    if (obj != null) {
                        obj.isPressed = !obj.isPressed;
                        if (TagUtils.termTotalPressSize(parentTerms, childTerms) > mixSize) {
                            Toast.makeText(mContext, "最多选择" + mixSize + "个标签", Toast.LENGTH_LONG).show();
                            obj.isPressed = obj.isPressed ? false : true;
                        }

                    }

                }
                //重新生成UI
                oneTagView.setTerms(parentTerms, childTerms);
            }
        });


    }


    /**
     * A null list is ignored; otherwise the ids are copied into an array for the overload below.
     */
    public void setChoosedTerms(List<String> vids) {
        if (vids != null) {
            setChoosedTerms(vids.toArray(new String[vids.size()]));
        }
    }

    public void setChoosedTerms(String[] vids) {
        if (vids != null) {
            // A null array is ignored. Matching ids to terms and updating the view is left to
            // TagUtils, which receives this view.
            TagUtils.vids2TermsAndSetView(vids, this);

        }

    }


    /**
     * The parent marker is passed in: records whose parentTermID equals parentID become parents
     * and all others become children. For example, with parentID "0", a record with parentTermID
     * "5" becomes a child. A null or empty jsonData leaves the current terms unchanged.
     */
    public void setContentData(String jsonData, String parentID) {
        if (!TextUtils.isEmpty(jsonData)) {
            List<RemoteTerm> remoteTerms = new Gson().<List<RemoteTerm>>fromJson(jsonData, new TypeToken<List<RemoteTerm>>() {
            }.getType());
            this.remoteTerms = remoteTerms;
            List<ParentTerm> parentTerms = new ArrayList<>();
            List<ChildTerm> childTerms = new ArrayList<>();
            for (RemoteTerm remoteTerm : remoteTerms) {
                if (remoteTerm.parentTermID.equals(parentID)) { // is parent
                    parentTerms.add(remoteTerm.toParent());
                } else {
                    childTerms.add(remoteTerm.toChild());
                }
            }
            setTerms(parentTerms, childTerms);
        }


    }


}
