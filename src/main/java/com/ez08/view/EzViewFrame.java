/*
 * A FrameLayout that fills its descendant views from a data model: the model's content map pairs
 * data keys with view tags, and setContentData looks up each tagged view, hides it when the model
 * has no value for the key and otherwise shows it and hands it the value. Nested EzCustomView
 * children receive the raw value through their own setContentData, while plain TextViews get it as
 * text. When the model has no content map, one is built from the ezMap attribute string, so the
 * mapping can be set in XML.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ez08.model.CustomItemModel;
import com.ez08.model.EzAction;
import com.ez08.tools.Json2Map;

import com.zs.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义容器控件，用于更多个EzCustomView子控件设置作用
 *
 */
public class EzViewFrame extends FrameLayout implements EzCustomView {
    CustomItemModel model;
    EzAction ezAction;
    Map<String, String> map;
    String ezMapData;
    String ezActionData;
    public EzViewFrame(Context context) {
        super(context);
    }

    /**
     * Only this constructor reads ezMap and ezAction; views built with the other two constructors
     * keep both null.
     */
    public EzViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EzView);
        ezMapData = ta.getString(R.styleable.EzView_ezMap);
        ezActionData = ta.getString(R.styleable.EzView_ezAction);
        ta.recycle();
    }

    public EzViewFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setContentData(Object obj) {
        if (obj instanceof CustomItemModel) {
            model = (CustomItemModel) obj;
            if (model.getEzContentMap() != null) {
                map = model.getEzContentMap();
            } else {
                map = new HashMap<String, String>();
                // A model without its own content map gets one parsed from the ezMap attribute
                // string.
                model.setEzContentMap(Json2Map.convert(ezMapData));
            }
        } else {
            model = new CustomItemModel();
            map = new HashMap<String, String>();
            model.setEzContentMap(Json2Map.convert(ezMapData));
        }
        if (model.getEzAction() != null) {
            ezAction = model.getEzAction();
        } else {
            ezAction = new EzAction();
            if (ezActionData != null) {

            }
        }
        if (ezAction != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        // Each entry pairs a data key with a view tag: key title with value tv_title puts
        // model.getMap().get("title") into the view tagged tv_title.
        for (HashMap.Entry<String, String> entry : model.getEzContentMap().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            Object data = model.getMap().get(key);
            // findViewWithTag checks this frame itself and then its descendants, returning the
            // first match.
            View view = findViewWithTag(value);
            if (view != null) {
                // A view hidden for missing data is made visible again when a later call
                // supplies data.
                if (data == null) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                if(view instanceof EzCustomView){
                    ((EzCustomView) view).setContentData(data);
                }else if(view instanceof TextView){
                    // Values starting with @ are not written, and a null value leaves the earlier
                    // text in place; other values are cast to String.
                    if(data != null && !data.toString().startsWith("@")){
                        ((TextView)view).setText((String)data);
                    }
                }
            }
        }
    }
}
