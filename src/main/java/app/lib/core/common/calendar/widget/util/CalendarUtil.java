/*
 * Maps pager positions to months and builds the cell list of one month grid, using
 * CalendarCellUtils for offsets, month lengths and row counts.
 */
package app.lib.core.common.calendar.widget.util;

import com.xt.callshow.excellentcolor.diary.calcore.bean.CalendarDay;

import java.util.ArrayList;
import java.util.List;

/**
 * Month arithmetic for the calendar pager.
 */
public class CalendarUtil {

    /**
     * The {year, month} shown at a pager position, counting months from the start month.
     */
    public static int[] position2YearMonth(int position, int startYear, int startMonth) {
        // Counts months since year 0: position -1 from {2024, 1} gives 24287, which is {2023, 12}.
        int months = startYear * 12 + (startMonth - 1) + position;
        return new int[]{months / 12, months % 12 + 1};
    }

    /**
     * The pager position of a month, the inverse of position2YearMonth.
     */
    public static int yearMonth2Position(int year, int month, int startYear, int startMonth) {
        // The result is negative when the month comes before the start month.
        return (year - startYear) * 12 + (month - startMonth);
    }

    /**
     * The cells of one month, rows x 7 from Sunday. Cells outside the month carry the neighbouring
     * months' days when showOtherMonths is true, otherwise they are null.
     */
    public static List<CalendarDay> getMonthDates(int year, int month, boolean showOtherMonths) {
        int offset = CalendarCellUtils.getFirstWeekOffset(year, month);
        int days = CalendarCellUtils.getMonthDays(year, month);
        int cells = CalendarCellUtils.getMonthRows(year, month) * 7;
        // Neighbouring months come from position2YearMonth, so year changes are handled; the month
        // before January is December of the previous year.
        int[] last = position2YearMonth(-1, year, month);
        int[] next = position2YearMonth(1, year, month);
        int lastDays = CalendarCellUtils.getMonthDays(last[0], last[1]);

        List<CalendarDay> dates = new ArrayList<>(cells);
        for (int i = 0; i < cells; i++) {
            // With offset 3 and a 30-day previous month, cells 0 to 2 give days -2, -1 and 0,
            // shown as 28, 29 and 30.
            int day = i - offset + 1;
            if (day < 1) {
                dates.add(showOtherMonths ? new CalendarDay(last[0], last[1], lastDays + day, CalendarDay.LAST_MONTH) : null);
            } else if (day > days) {
                // Cells past the month's end number the next month from 1.
                dates.add(showOtherMonths ? new CalendarDay(next[0], next[1], day - days, CalendarDay.NEXT_MONTH) : null);
            } else {
                dates.add(new CalendarDay(year, month, day, CalendarDay.CURRENT_MONTH));
            }
        }
        return dates;
    }
}
