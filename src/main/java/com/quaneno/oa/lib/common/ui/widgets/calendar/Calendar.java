/*
 * Holds one day as a plain value type. Equality, ordering and hashing all use the packed number
 * year * 10000 + month * 100 + day, so the flags and the scheme fields never affect comparisons.
 * toString pads month and day to two digits to form the scheme-map key.
 */
package com.quaneno.oa.lib.common.ui.widgets.calendar;

import java.io.Serializable;

/**
 * One day of the calendar views (month 1-12), with the flags the grid sets and the marker (scheme)
 * the caller gave it. Its string form "yyyyMMdd" is the key of the scheme maps.
 */
public class Calendar implements Serializable, Comparable<Calendar> {

    int year;
    int month;
    int day;
    boolean currentMonth;
    boolean currentDay;
    int schemeColor;
    String scheme;

    Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * In a month view: the day belongs to the month shown; in a week view: to the selected day's month.
     */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    /**
     * The day is today.
     */
    public boolean isCurrentDay() {
        return currentDay;
    }

    /**
     * The start of the day, in the device's time zone.
     */
    public long getTimeInMillis() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // clear() zeroes the time-of-day fields, so the result is midnight rather than carrying
        // the current time.
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    @Override
    public int compareTo(Calendar other) {
        // Packing keeps date order: with month 3 and day 5 the low digits are 0305, so any later
        // day of the same year packs to a larger number.
        return Integer.compare(year * 10000 + month * 100 + day, other.year * 10000 + other.month * 100 + other.day);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && compareTo((Calendar) o) == 0;
    }

    @Override
    public int hashCode() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public String toString() {
        // Month 3, day 5 gives the suffix "0305", matching keys built by the same method.
        return String.valueOf(year) + (month < 10 ? "0" + month : month) + (day < 10 ? "0" + day : day);
    }
}
