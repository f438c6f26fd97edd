/*
 * A ViewPager whose pages are GridViews, built on demand from the EMOJI table of code points. The
 * pager adapter works out the page count. createPage cuts the table into pages of PER_PAGE emoji
 * plus one delete cell, and a tap on a cell edits the EditText given by setEditText. Pages are
 * added in instantiateItem and removed in destroyItem, and each page holds its own from and count.
 */
package com.ez08.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

/**
 * Emotion panel: pages of emoji in a 7 x 3 grid, the last cell of each page a delete key. A tap
 * writes the emoji into the EditText at its cursor.
 */
public class Emotion_ViewPager extends ViewPager {
    private static final int COLUMNS = 7;
    /**
     * One cell of the three rows is kept for the delete key, so a full page holds 20 emoji.
     */
    private static final int PER_PAGE = COLUMNS * 3 - 1;
    private static final String DELETE = "\u232B";
    /**
     * The entries are code points, not chars; a code point above 0xFFFF needs two chars, which
     * Character.toChars produces.
     */
    private static final int[] EMOJI = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A, 0x1F60B,
            0x1F60C, 0x1F60D, 0x1F60E, 0x1F60F, 0x1F610, 0x1F612, 0x1F613, 0x1F614, 0x1F616, 0x1F618,
            0x1F61A, 0x1F61C, 0x1F61D, 0x1F61E, 0x1F620, 0x1F621, 0x1F622, 0x1F623, 0x1F624, 0x1F625,
            0x1F628, 0x1F629, 0x1F62A, 0x1F62B, 0x1F62D, 0x1F630, 0x1F631, 0x1F632, 0x1F633, 0x1F635,
            0x1F637, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA, 0x1F339, 0x1F494, 0x2764, 0x1F389};

    /**
     * Stays null until setEditText is called, and taps on the panel do nothing until then.
     */
    private EditText mEditText;

    public Emotion_ViewPager(Context context) {
        this(context, null);
    }

    public Emotion_ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Ceiling division: 50 emoji at 20 per page give (50 + 19) / 20 = 3 pages.
                return (EMOJI.length + PER_PAGE - 1) / PER_PAGE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = createPage(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setEditText(EditText editText) {
        mEditText = editText;
    }

    private View createPage(int page) {
        final int from = page * PER_PAGE;
        // The last page shows only the remainder: page 2 starts at 40 and holds 10 emoji, and the
        // delete cell comes right after them rather than in the final grid cell.
        final int count = Math.min(PER_PAGE, EMOJI.length - from);
        GridView grid = new GridView(getContext());
        grid.setNumColumns(COLUMNS);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return count + 1;
            }

            @Override
            public Object getItem(int position) {
                return position == count ? DELETE : new String(Character.toChars(EMOJI[from + position]));
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused, and every property is set again so it never keeps
                // another cell's text.
                TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(24);
                tv.setPadding(0, 12, 0, 12);
                tv.setText((String) getItem(position));
                return tv;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mEditText == null)
                    return;
                if (position == count) {
                    // A DEL key down followed by key up makes the EditText delete the selection,
                    // or the character before the cursor, just as a keyboard backspace would.
                    mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                } else {
                    String emoji = (String) parent.getItemAtPosition(position);
                    // With no selection these calls can return -1, so they are raised to 0. min
                    // and max put the ends in order, since a backwards selection has start after
                    // end. The emoji then replaces any selected text, or is inserted at the
                    // cursor.
                    int start = Math.max(mEditText.getSelectionStart(), 0);
                    int end = Math.max(mEditText.getSelectionEnd(), 0);
                    mEditText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
                }
            }
        });
        return grid;
    }
}
