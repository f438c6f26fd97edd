/*
 * A TextView that opens a year-month-day TimePickerView, starting at the current date, when
 * tapped; the chosen date reaches callers only through the listener passed to setListener, as
 * setContentData ignores its input and getContentData returns null.
 */
package com.ez08.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ez08.tools.pickertool.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EzTimePicker extends TextView implements View.OnClickListener,EzCustomView {

    /**
     * Both constructors call init(), so tpView exists for views built with or without
     * attributes.
     */
    public EzTimePicker(Context context) {
        super(context);
        init();
    }

    TimePickerView tpView;

    private String getTime(Date date) {
        // Pattern yyyy-MM-dd HH:mm, using the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    public EzTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setText("点击选择日期");
        tpView = new TimePickerView(getContext(), TimePickerView.Type.YEAR_MONTH_DAY);
        tpView.setTime(new Date());
        tpView.setCyclic(false);
        tpView.setCancelable(true);
        this.setOnClickListener(this);
    }

    /**
     * This view never changes its own text after init, so the listener must set it if the chosen
     * date should appear.
     */
    public void setListener(TimePickerView.OnTimeSelectListener listener) {
        tpView.setOnTimeSelectListener(listener);
    }

    @Override
    public void onClick(View v) {
        tpView.show();
    }

    @Override
    public void setContentData(Object obj) {

    }

    public String getContentData() {
        return null;
    }

}
