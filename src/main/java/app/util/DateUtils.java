/*
 * Builds a "yyyy-MM-dd" string from separate year, month and day numbers and parses it in the
 * default time zone. The result is either returned as that day's midnight Date or mapped to a
 * Chinese weekday label.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings({"WeakerAccess", "unused"})
public class DateUtils {
    public static Date now() {
        return new Date();
    }

    public static Date parseDate(int year, int month, int day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            // Month is 1-based because it feeds the MM field; the parser is lenient by default, so
            // out-of-range parts such as month 13 roll over instead of failing.
            Date date = sdf.parse( year + "-" + month + "-" + day);
            calendar.setTime( date );
            return calendar.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getWeekdayName(int year, int month, int day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = sdf.parse( year + "-" + month + "-" + day);
            calendar.setTime( date );
            int day_of_week = calendar.get( Calendar.DAY_OF_WEEK );
            String week_name = null;
            // Calendar numbers Sunday as 1 through Saturday as 7, so every parsed date gets a
            // label.
            if( day_of_week == 1 ) week_name = "周日";
            else if( day_of_week == 2 ) week_name = "周一";
            else if( day_of_week == 3 ) week_name = "周二";
            else if( day_of_week == 4 ) week_name = "周三";
            else if( day_of_week == 5 ) week_name = "周四";
            else if( day_of_week == 6 ) week_name = "周五";
            else if( day_of_week == 7 ) week_name = "周六";
            return week_name;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
}
