package com.zs.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A two-column table (e.g. repayment date and amount): a header row and content rows. Rows are
 * collected with setHeader/addContent and shown by refreshTable.
 */
public class TableView extends LinearLayout {

    private String[] header;
    private final List<String[]> contents = new ArrayList<>();

    public TableView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Drops the header and all rows; returns this table, so calls can chain.
     */
    public TableView clearTableContents() {
        header = null;
        contents.clear();
        return this;
    }

    public void setHeader(String left, String right) {
        header = new String[]{left, right};
    }

    public void addContent(String left, String right) {
        contents.add(new String[]{left, right});
    }

    /**
     * Shows the header and rows collected so far.
     */
    public void refreshTable() {
        removeAllViews();
        if (header != null) {
            addRow(header, true);
        }
        for (String[] row : contents) {
            addRow(row, false);
        }
    }

    private void addRow(String[] cells, boolean isHeader) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        for (String cell : cells) {
            TextView text = new TextView(getContext());
            text.setText(cell);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 12, 0, 12);
            text.setTextColor(isHeader ? Color.parseColor("#333333") : Color.parseColor("#666666"));
            row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (isHeader) {
            row.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
