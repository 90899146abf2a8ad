/*
 * Offers the public way to build a Calendar outside the package, whose constructor is
 * package-private; the scheme map key must still be the result's toString.
 */
package com.quaneno.oa.lib.common.ui.widgets.calendar;

/**
 * Builds a marked day (a scheme date) for CalendarView.setSchemeDate/addSchemeDate.
 */
public class CalendarFactory {

    /**
     * @param month 1-12
     */
    public static Calendar create(int year, int month, int day, int schemeColor, String scheme) {
        Calendar calendar = new Calendar(year, month, day);
        calendar.schemeColor = schemeColor;
        calendar.scheme = scheme;
        return calendar;
    }
}
