/*
 * Builds three NumberPicker wheels for year, month and day and shows them in an AlertDialog. The
 * constructor creates the wheels and sets them to today, and setTime, setCyclic and setCancelable
 * can adjust them before show. A change to the year or month wheel calls updateDays, so the day
 * wheel always fits the chosen month. Each call to show puts the same wheel objects into a new
 * row, and OK builds a Date at local midnight from their values.
 */
package com.ez08.tools.pickertool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog with year, month and day wheels; OK reports the chosen date to the listener.
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final Context mContext;
    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;
    private boolean mCancelable = true;
    private OnTimeSelectListener mListener;

    public TimePickerView(Context context, Type type) {
        mContext = context;
        mYear = new NumberPicker(context);
        mYear.setMinValue(START_YEAR);
        mYear.setMaxValue(END_YEAR);
        mMonth = new NumberPicker(context);
        mMonth.setMinValue(1);
        mMonth.setMaxValue(12);
        mDay = new NumberPicker(context);
        // The day wheel's maximum is left to updateDays, which setTime calls below before it sets
        // the day.
        mDay.setMinValue(1);
        NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        mYear.setOnValueChangedListener(fixDays);
        mMonth.setOnValueChangedListener(fixDays);
        setTime(new Date());
    }

    /** The day wheel runs to the last day of the chosen month. */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        // clear() drops the time fields, and day 1 keeps the month from spilling over.
        // getActualMaximum then gives, for example, 29 for February 2024 and 28 for February 2023.
        c.clear();
        c.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        // If the current day is above the new maximum, NumberPicker lowers it, so day 31 becomes
        // 30 when the month changes to April.
        mDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null)
            c.setTime(date);
        mYear.setValue(c.get(Calendar.YEAR));
        mMonth.setValue(c.get(Calendar.MONTH) + 1);
        // updateDays has to run before mDay.setValue, or a day such as 31 could be clamped by a
        // maximum left over from a shorter month.
        updateDays();
        mDay.setValue(c.get(Calendar.DAY_OF_MONTH));
    }

    /** Whether the wheels wrap round from the last value to the first. */
    public void setCyclic(boolean cyclic) {
        mYear.setWrapSelectorWheel(cyclic);
        mMonth.setWrapSelectorWheel(cyclic);
        mDay.setWrapSelectorWheel(cyclic);
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    public void show() {
        LinearLayout wheels = new LinearLayout(mContext);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        for (NumberPicker p : new NumberPicker[]{mYear, mMonth, mDay}) {
            // A wheel still belongs to the layout from an earlier show, and Android refuses to add
            // a view that already has a parent. Detaching it first lets show be called again.
            if (p.getParent() != null)
                ((LinearLayout) p.getParent()).removeView(p);
            wheels.addView(p, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        new AlertDialog.Builder(mContext)
                .setView(wheels)
                .setCancelable(mCancelable)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            Calendar c = Calendar.getInstance();
                            c.clear();
                            // clear() puts the Date at 00:00 local time. Calendar months start at
                            // zero, hence the minus one, so 2024, 3, 15 becomes 15 March 2024.
                            c.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue());
                            mListener.onTimeSelect(c.getTime());
                        }
                    }
                })
                .show();
    }
}
