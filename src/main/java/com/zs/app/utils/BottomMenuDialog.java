package com.zs.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that slides up from the bottom: an optional title, one row per item and a cancel row.
 * An item's listener runs on click; the listener closes the dialog itself.
 */
public class BottomMenuDialog extends Dialog {

    private BottomMenuDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private final List<String> names = new ArrayList<>();
        private final List<View.OnClickListener> listeners = new ArrayList<>();

        /**
         * Only keeps the context, so a Builder can be made before the context is ready; create()
         * uses it.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder addMenu(String name, View.OnClickListener listener) {
            names.add(name);
            listeners.add(listener);
            return this;
        }

        public BottomMenuDialog create() {
            final BottomMenuDialog dialog = new BottomMenuDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            if (title != null) {
                TextView titleView = row(title, Color.parseColor("#999999"));
                root.addView(titleView);
            }
            for (int i = 0; i < names.size(); i++) {
                TextView item = row(names.get(i), Color.parseColor("#333333"));
                item.setOnClickListener(listeners.get(i));
                root.addView(item);
            }
            TextView cancel = row("取消", Color.parseColor("#333333"));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            root.addView(cancel);
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        private TextView row(CharSequence text, int color) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(color);
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 36, 0, 36);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }
    }
}
