/*
 * Formats timestamps for display: a 17-digit compact timestamp, a plain date and a relative label
 * for messages. formatRelativeTime tests its cases from newest to oldest, each through a helper
 * that builds a Calendar for the current moment and compares it with the message time.
 */
package app.util;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * The pattern gives year through milliseconds as 17 digits with no separators; this one
     * instance is shared by all calls.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    public static String currentTimestamp() {
        return timestampFormat.format(new Date(System.currentTimeMillis()));
    }

    public static String formatDate(long date) {
        return DateFormat.format("yyyy-MM-dd", date).toString();
    }

    /**
     * Today shows only HH:mm; older times get a title (the yesterday label, a weekday name, MM-dd
     * or the full date) followed by the time unless noTime is true. A future time that isn't today
     * falls to the full date, as the week and year checks require msgTime before now.
     */
    public static String formatRelativeTime(long msgTime, boolean noTime) {
        String time = DateFormat.format("HH:mm", msgTime).toString();
        if (isSameDay(msgTime)) {
            // 1) Same day
            return time;
        }

        String title;
        if (isYesterday(msgTime)) {
            // 2) Yesterday
            title = "昨天";
        } else if (isWithinLastWeek(msgTime)) {
            // 3) Within the last week
            title = weekdayName(msgTime);
        } else if (isSameYear(msgTime)) {
            // 4) Same year
            title = DateFormat.format("MM-dd", msgTime).toString();
        } else {
            // 5) Else
            title = DateFormat.format("yyyy-MM-dd", msgTime).toString();
        }

        return noTime ? title : title + " " + time;
    }

    private static String weekdayName(long msgTime) {
        return DateFormat.format("EEEE", msgTime).toString();
    }

    /**
     * The cutoff is midnight six days back, so today and the six days before it count; today and
     * yesterday are caught earlier, leaving two to six days ago for the weekday name.
     */
    private static boolean isWithinLastWeek(long msgTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return msgTime > calendar.getTimeInMillis() && msgTime < System.currentTimeMillis();
    }

    private static boolean isSameYear(long msgTime) {
        Calendar calendar = Calendar.getInstance();
        int currYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(msgTime);
        int msgYear = calendar.get(Calendar.YEAR);
        return currYear == msgYear && msgTime < System.currentTimeMillis();
    }

    private static boolean isSameDay(long msgTime) {
        Calendar calendar = Calendar.getInstance();
        int currYear = calendar.get(Calendar.YEAR);
        int currMonth = calendar.get(Calendar.MONTH);
        int currDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(msgTime);
        int msgYear = calendar.get(Calendar.YEAR);
        int msgMonth = calendar.get(Calendar.MONTH);
        int msgDay = calendar.get(Calendar.DAY_OF_MONTH);
        return currYear == msgYear && currMonth == msgMonth && currDay == msgDay;
    }

    /**
     * Calendar.add rolls month and year over, so on the first of a month yesterday is the last day
     * of the previous month.
     */
    private static boolean isYesterday(long msgTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        int currYear = calendar.get(Calendar.YEAR);
        int currMonth = calendar.get(Calendar.MONTH);
        int currDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(msgTime);
        int msgYear = calendar.get(Calendar.YEAR);
        int msgMonth = calendar.get(Calendar.MONTH);
        int msgDay = calendar.get(Calendar.DAY_OF_MONTH);
        return currYear == msgYear && currMonth == msgMonth && currDay == msgDay;
    }

}
