package com.xt.callshow.excellentcolor.diary.calcore.bean;

/**
 * One cell of the month grid.
 */
public class CalendarDay {
    public static final int LAST_MONTH = 0;
    public static final int CURRENT_MONTH = 1;
    public static final int NEXT_MONTH = 2;

    private final int year;
    private final int month;
    private final int day;
    private final int type;

    public CalendarDay(int year, int month, int day, int type) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.type = type;
    }

    /**
     * {year, month, day}, month 1-based.
     */
    public int[] getDate() {
        return new int[]{year, month, day};
    }

    public int getDay() {
        return day;
    }

    public int getType() {
        return type;
    }
}
