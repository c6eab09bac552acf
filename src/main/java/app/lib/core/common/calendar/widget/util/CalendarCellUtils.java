/*
 * Both counts read a Calendar that is cleared and set to day 1 of the month; month - 1 converts
 * the 1-based month to Calendar's 0-based one.
 */
package app.lib.core.common.calendar.widget.util;

import java.util.Calendar;

/**
 * Cell counts of a month grid whose weeks start on Sunday.
 */
public class CalendarCellUtils {

    /**
     * Empty cells before day 1: 0 when the month starts on a Sunday.
     */
    public static int getFirstWeekOffset(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    public static int getMonthDays(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Number of week rows the month needs (4 to 6).
     */
    public static int getMonthRows(int year, int month) {
        // Rounds up over full weeks: offset 6 and 31 days give (6 + 31 + 6) / 7 = 6 rows.
        return (getFirstWeekOffset(year, month) + getMonthDays(year, month) + 6) / 7;
    }
}
