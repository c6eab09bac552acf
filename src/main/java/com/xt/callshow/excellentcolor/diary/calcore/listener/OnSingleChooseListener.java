package com.xt.callshow.excellentcolor.diary.calcore.listener;

import android.view.View;

import com.xt.callshow.excellentcolor.diary.calcore.bean.CalendarDay;

public interface OnSingleChooseListener {
    /**
     * @param view the month page that was tapped
     */
    void onSingleChoose(View view, CalendarDay date);
}
