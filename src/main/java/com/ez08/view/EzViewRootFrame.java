/*
 * Binds one MapItem to child views picked out by their tags, and installs a click handler for the
 * item. setContentData first chooses a key map: the model's own "ezMap" entry, or failing that the
 * JSON from the ezMap XML attribute. Next it merges action keys from "ezDefaultCellAction" and
 * "ezAction" into the ezAction field. It then sets the click handler, and finally pushes each
 * model value into the child whose tag matches. Child views that are EzCustomView get the raw
 * value and can bind their own children the same way.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ez08.tools.ActionManager;
import com.ez08.tools.EzActionHelper;
import com.ez08.tools.Json2Map;
import com.ez08.tools.MapItem;

import com.zs.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户自定义视图<br>
 * 父容器
 */
public class EzViewRootFrame extends FrameLayout implements EzCustomView {
    /**
     * The item from the latest setContentData. Both click handlers read this field when clicked,
     * so they see the "ezAction" entry that setContentData rewrote.
     */
    MapItem model;
    /**
     * Collects targetClass and targetData from the defaults and from the model. If the map is
     * non-empty, the jump handler is installed, but only when the model has no "target".
     */
    MapItem ezAction = new MapItem();
    /**
     * Raw JSON text of the ezMap XML attribute. Only the two-argument constructor fills it, so a
     * view built any other way depends on the model carrying its own "ezMap".
     */
    String ezMapData;
    Map<String, String> ezMap;

    public EzViewRootFrame(Context context) {
        super(context);

    }

    public EzViewRootFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EzView);

        ezMapData = a.getString(R.styleable.EzView_ezMap);

        a.recycle();
    }

    public EzViewRootFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setContentData(Object data) {
        model = (MapItem) data;

        // A non-null "ezMap" in the model wins over the XML attribute.
        if (model.getMap().get("ezMap") != null) {
            ezMap = Json2Map.convert(model.getMap().get("ezMap").toString());
        } else {
            ezMap = new HashMap<>();
            ezMap = Json2Map.convert(ezMapData);
        }

        // Defaults are merged before the model's own ezAction, so model values overwrite them.
        // Within each source targetData is written after ezTargetData, so when both are present
        // targetData wins.
        if (model.getMap().get("ezDefaultCellAction") != null) {
            MapItem tempAction = (MapItem) model.getMap().get("ezDefaultCellAction");
            if (tempAction.getMap().get("targetClass") != null) {
                ezAction.getMap().put("targetClass", tempAction.getMap().get("targetClass"));
            }
            if (tempAction.getMap().get("ezTargetData") != null) {
                ezAction.getMap().put("targetData", tempAction.getMap().get("ezTargetData"));
            }
            if (tempAction.getMap().get("targetData") != null) {
                ezAction.getMap().put("targetData", tempAction.getMap().get("targetData"));
            }
        }

        if (model.getMap().get("ezAction") != null) {
            MapItem tempAction = (MapItem) model.getMap().get("ezAction");
            if (tempAction.getMap().get("targetClass") != null) {
                ezAction.getMap().put("targetClass", tempAction.getMap().get("targetClass"));
            }
            if (tempAction.getMap().get("ezTargetData") != null) {
                ezAction.getMap().put("targetData", tempAction.getMap().get("ezTargetData"));
            }
            if (tempAction.getMap().get("targetData") != null) {
                ezAction.getMap().put("targetData", tempAction.getMap().get("targetData"));
            }

            // The model now holds the merged map under "ezAction", while the field points at the
            // model's original action map.
            model.getMap().put("ezAction", ezAction);
            ezAction = tempAction;
        }

        // "target" takes priority: a model that has both "target" and an action map gets only the
        // ActionManager handler.
        if (model.getMap().get("target") != null) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionManager.execute(getContext(), model);
                }
            });
        } else if (ezAction != null && ezAction.getMap().size() != 0) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EzActionHelper.JumpActivity(getContext(), model);
                }
            });
        }

        // Each entry maps a model key to a view tag. For example {"title":"tvTitle"} writes
        // model.get("title") into the child tagged "tvTitle". A null value or a missing child
        // skips the entry.
        if (ezMap != null && ezMap.size() != 0) {
            for (Map.Entry<String, String> mapEntry : ezMap.entrySet()) {
                String keyShow = mapEntry.getKey();
                String keyBackend = mapEntry.getValue();
                Object keyData = model.getMap().get(keyShow);
                View child = this.findViewWithTag(keyBackend);
                if (child != null && keyData != null) {
                    if (child instanceof EzCustomView) {
                        ((EzCustomView) child).setContentData(keyData);
                    } else if (child instanceof TextView) {
                        // A TextView is left untouched when the value is not a String or its text
                        // starts with "@".
                        if (!keyData.toString().startsWith("@")) {
                            if (keyData instanceof String) {
                                ((TextView) child).setText((String) keyData);
                            }
                        }
                    }
                }
            }
        } else {
            // With no key map, the model keys serve directly as view tags.
            for (Map.Entry<String, Object> mapEntry : model.getMap().entrySet()) {
                String keyStr = mapEntry.getKey();
                Object keyData = model.getMap().get(keyStr);
                View child = this.findViewWithTag(keyStr);
                if (child != null && keyData != null) {
                    if (child instanceof EzCustomView) {
                        ((EzCustomView) child).setContentData(keyData);
                    } else if (child instanceof TextView) {
                        if (!keyData.toString().startsWith("@")) {
                            if (keyData instanceof String) {
                                ((TextView) child).setText((String) keyData);
                            }
                        }
                    }
                }
            }
        }

    }
}
