/*
 * Static date helpers, built on Calendar and SimpleDateFormat, that use the default time zone and
 * locale. Day arithmetic goes through startOfDay, which truncates a time to local midnight.
 * daysBetween, the month bounds and the relative-time labels build on it. formatRelativeTime picks
 * its label by checking the elapsed time against the minute, hour and day constants, then calendar
 * days and years. Parsing errors give 0 instead of throwing.
 */
package com.quaneno.oa.lib.common.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and calendar arithmetic in the device's time zone.
 */
public final class DateUtils {
    /**
     * These constants are used only as fixed-length thresholds; calendar days are handled by
     * Calendar.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /**
     * Indexed by DAY_OF_WEEK - 1, since Calendar numbers Sunday as 1.
     */
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private DateUtils() {
    }

    public static String formatDate(long time, String pattern) {
        // A new formatter per call, because SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String formatDate(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Milliseconds of the text read with the pattern; 0 when it is empty or doesn't match.
     */
    public static long parseDate(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            Date date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
            // 0 doubles as the failure value, so a parsed epoch start cannot be told apart from a
            // failure.
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static boolean isSameDay(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        // Same year plus same day-of-year means the same local calendar day.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Calendar days from the day of start to the day of end (negative when end is earlier).
     */
    public static int daysBetween(long start, long end) {
        long from = startOfDay(start);
        long to = startOfDay(end);
        // Rounding absorbs days of 23 or 25 hours. For example, a 23-hour gap gives 0.958, which
        // rounds to 1 day.
        return (int) Math.round((to - from) / (double) DAY);
    }

    /**
     * "刚刚", "N分钟前", "N小时前", "昨天 HH:mm", "MM-dd HH:mm" this year, else "yyyy-MM-dd".
     */
    public static String formatRelativeTime(long time) {
        long now = System.currentTimeMillis();
        long diff = now - time;
        // A future time (negative diff) skips the first three branches and falls to the date
        // formats.
        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        }
        if (diff >= 0 && diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        // Both checks are needed. At 01:00, a time from 23:00 the night before is only 2 hours
        // old, but it falls on another day, so it becomes "昨天 23:00".
        if (diff >= 0 && diff < DAY && isSameDay(new Date(time), new Date(now))) {
            return diff / HOUR + "小时前";
        }
        // Compares calendar days, not 24-hour spans.
        if (daysBetween(time, now) == 1) {
            return "昨天 " + formatDate(time, "HH:mm");
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        // A future time in the same year also gets "MM-dd HH:mm".
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return formatDate(time, "MM-dd HH:mm");
        }
        return formatDate(time, "yyyy-MM-dd");
    }

    /**
     * The first millisecond of the month that time falls in.
     */
    public static long getStartOfMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        // Truncating to midnight first clears the time fields before the day is set to 1.
        calendar.setTimeInMillis(startOfDay(time));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * The last millisecond of the month that time falls in.
     */
    public static long getEndOfMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStartOfMonth(time));
        calendar.add(Calendar.MONTH, 1);
        // One millisecond before the start of the next month. For example, any time in February
        // gives 23:59:59.999 on its last day.
        return calendar.getTimeInMillis() - 1;
    }

    public static String getWeekdayName(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Labels are fixed Chinese weekday names whatever the locale.
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Compares two "HH:mm" times of day: -1 when a is earlier, 0 when equal, 1 when later.
     */
    public static int compareTimeOfDay(String a, String b) {
        int ma = minutesOfDay(a);
        int mb = minutesOfDay(b);
        // The result is always -1, 0 or 1.
        return Integer.signum(Integer.compare(ma, mb));
    }

    private static int minutesOfDay(String hhmm) {
        if (TextUtils.isEmpty(hhmm)) {
            // Empty input counts as 00:00.
            return 0;
        }
        String[] parts = hhmm.trim().split(":");
        try {
            int hours = Integer.parseInt(parts[0].trim());
            int minutes = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
            // For example, "08:30" gives 510 and "9" gives 540; ranges are not checked.
            return hours * 60 + minutes;
        } catch (NumberFormatException e) {
            // A non-numeric part also counts as 00:00.
            return 0;
        }
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
