/*
 * Builds the cell lists of MonthView and WeekView with static helpers. Weekday offsets come from
 * java.util.Calendar with its fields cleared. Day stepping goes through add, so month and year
 * boundaries roll over. Every generated cell gets its currentMonth and currentDay flags here, and
 * getToday reads the device clock on each call.
 */
package com.quaneno.oa.lib.common.ui.widgets.calendar;

import java.util.ArrayList;
import java.util.List;

/**
 * Month and week arithmetic of the calendar views. Weeks start on Sunday; months are 1-12.
 */
final class CalendarUtil {

    /**
     * isInRange checks only the year against these bounds, so every day of both boundary years
     * counts as in range.
     */
    static final int MIN_YEAR = 1971;
    static final int MAX_YEAR = 2100;

    private CalendarUtil() {
    }

    static int getMonthDaysCount(int year, int month) {
        if (month == 2) {
            // Gregorian rule: 2000 is a leap year, 1900 is not.
            boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
            return leap ? 29 : 28;
        }
        return month == 4 || month == 6 || month == 9 || month == 11 ? 30 : 31;
    }

    /**
     * Cells before the 1st in a Sunday-first row: 0 when the 1st is a Sunday, 6 when a Saturday.
     */
    static int getMonthStartOffset(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting SUNDAY gives 0 to 6.
        return c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
    }

    static Calendar getToday() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        Calendar today = new Calendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        today.currentDay = true;
        today.currentMonth = true;
        return today;
    }

    /**
     * The day count days after (or before, if negative) the given one.
     */
    static Calendar addDays(Calendar from, int count) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(from.year, from.month - 1, from.day);
        // add rolls over: day 31 of month 1 plus 1 gives day 1 of month 2, and negative counts
        // roll back across years.
        c.add(java.util.Calendar.DAY_OF_MONTH, count);
        return new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /**
     * The 6 x 7 cells of a month page: the end of the previous month, the month, the start of the
     * next; only the month's own days are flagged currentMonth.
     */
    static List<Calendar> getMonthCalendars(int year, int month) {
        Calendar first = new Calendar(year, month, 1);
        // A month whose 1st falls on a Wednesday has offset 3, so the grid starts three days
        // earlier, on a Sunday of the previous month.
        Calendar start = addDays(first, -getMonthStartOffset(year, month));
        List<Calendar> cells = new ArrayList<>(42);
        // Always 42 cells, even when the month fits in fewer rows, since MonthView lays out a
        // fixed 6 rows.
        for (int i = 0; i < 42; i++) {
            Calendar c = addDays(start, i);
            c.currentMonth = c.year == year && c.month == month;
            cells.add(flagToday(c));
        }
        return cells;
    }

    /**
     * The Sunday-to-Saturday week holding the day; days of the day's month are flagged currentMonth.
     */
    static List<Calendar> getWeekCalendars(Calendar day) {
        Calendar start = addDays(day, -getWeekIndex(day));
        List<Calendar> cells = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            Calendar c = addDays(start, i);
            c.currentMonth = c.year == day.year && c.month == day.month;
            cells.add(flagToday(c));
        }
        return cells;
    }

    /**
     * 0 for Sunday to 6 for Saturday.
     */
    static int getWeekIndex(Calendar day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(day.year, day.month - 1, day.day);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
    }

    static boolean isInRange(Calendar c) {
        return c.year >= MIN_YEAR && c.year <= MAX_YEAR;
    }

    private static Calendar flagToday(Calendar c) {
        // Compares against a fresh getToday, so the flag reflects the clock when the list is
        // built, not when it is drawn.
        c.currentDay = c.equals(getToday());
        return c;
    }
}
