/*
 * Holds the date range, chosen day and neighbouring-month flag that calendar code reads. Only the
 * chosen day has a setter, so the range stays January 1900 to December 2100. The getters return
 * the arrays themselves, though, so writing into them changes the range for every reader.
 */
package app.lib.core.common.calendar.widget.attrs;

/**
 * Settings shared by the calendar and all its month pages. Dates are {year, month} or
 * {year, month, day}, months 1-based.
 */
public class CalendarAttrs {

    private int[] startDate = {1900, 1};
    private int[] endDate = {2100, 12};
    /**
     * The chosen day, or null when none is chosen.
     */
    private int[] singleDate;
    /**
     * Whether the cells before and after the month show the neighbouring months' days.
     */
    private boolean monthOptions = true;

    public int[] getStartDate() {
        return startDate;
    }

    public int[] getEndDate() {
        return endDate;
    }

    public int[] getSingleDate() {
        return singleDate;
    }

    public void setSingleDate(int[] singleDate) {
        this.singleDate = singleDate;
    }

    public boolean getMonthOptions() {
        return monthOptions;
    }
}
