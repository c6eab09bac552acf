package com.xt.callshow.excellentcolor.diary.calcore.utils;

import java.util.Calendar;

public class CalendarGridUtils {

    /**
     * Today's date as {year, month (1-12), day of month}.
     */
    public static int[] today() {
        Calendar calendar = Calendar.getInstance();
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)};
    }
}
