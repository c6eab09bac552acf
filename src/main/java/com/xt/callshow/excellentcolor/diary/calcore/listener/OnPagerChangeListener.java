package com.xt.callshow.excellentcolor.diary.calcore.listener;

public interface OnPagerChangeListener {
    /**
     * @param date {year, month} of the page now shown
     */
    void onPagerChange(int position, int[] date);
}
