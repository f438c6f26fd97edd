/*
 * Turns a JSON array string into a stack of TipsItemView rows, one per parsed MapItem, and hides
 * itself when given null or a blank string. After setTopShow, a bind shows only the first item
 * whose top is "99" or "1", or no row if none matches.
 */
package com.ez08.attachemen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import java.util.List;

public class TipsView extends LinearLayout implements EzCustomView {

    private final Context mContext;

    public TipsView(Context context) {
        this(context, null);
    }

    public TipsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Parsed items from the last non-blank bind; null before that, which isEmpty reports.
     */
    List<MapItem> item;
    /**
     * Set by setTopShow and never cleared; it must be set before setContentData to take effect.
     */
    boolean flag = false;


    public boolean isEmpty() {
        return item == null;
    }



    /**
     * 设置 对话框数据
     */
    @Override
    public void setContentData(Object obj) {
        if (null == obj) {
            this.setVisibility(View.GONE);
        } else if (obj instanceof String && ((String)obj).trim().equals("")) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);

            // A non-null obj must be a String here, or the cast throws ClassCastException.
            item = EzParseJson2Map.paresJsonFromArray((String) obj);

            // Old rows are removed first, so each bind replaces the previous rows instead of
            // adding to them.
            this.removeAllViews();

            if(flag){
                // Array order decides: the first item with top "99" or "1" wins, both values count
                // the same, and the method returns after adding it. Items with no top are skipped.
                for (int i = 0; i < item.size(); i++) {
                    if(item.get(i).getMap().get("top") != null) {
                        if (item.get(i).getMap().get("top").equals("99")) {
                            TipsItemView view = new TipsItemView(getContext());
                            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                            view.setContentData(item.get(i));
                            addView(view);
                            return;
                        } else if (item.get(i).getMap().get("top").equals("1")) {
                            TipsItemView view = new TipsItemView(getContext());
                            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                            view.setContentData(item.get(i));
                            addView(view);
                            return;
                        }
                    }
                }
                // With no match the view stays visible but holds no rows.
                return;
            }

            for (int i = 0; i < item.size(); i++) {
                TipsItemView view = new TipsItemView(getContext());
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                view.setContentData(item.get(i));
                addView(view);
            }
        }
    }

    public void setTopShow(){
        flag = true;
    }


}
