// Stand-in for TabContainerView's AbsTab (com.fe.library), which no registry serves here.
// One bottom tab: an icon over a title, showing the selected icon and colour while selected.
package com.fe.library.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbsTab extends LinearLayout {

    private final int index;
    private final int icon;
    private final int selectedIcon;
    private final int textColor;
    private final int selectedTextColor;
    private final ImageView iconView;
    private final TextView titleView;

    public AbsTab(Context context, int index, String title, int icon, int selectedIcon,
                  int textColor, int selectedTextColor) {
        super(context);
        this.index = index;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        addView(iconView);
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);
        setChecked(false);
    }

    public int getIndex() {
        return index;
    }

    public void setChecked(boolean checked) {
        iconView.setImageResource(checked ? selectedIcon : icon);
        titleView.setTextColor(checked ? selectedTextColor : textColor);
        setSelected(checked);
    }
}
