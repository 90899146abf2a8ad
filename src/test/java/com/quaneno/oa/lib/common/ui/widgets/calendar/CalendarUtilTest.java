/*
 * Checks CalendarUtil's month lengths under the Gregorian leap rules, the 42-cell Sunday-first
 * month page with neighbour-month padding, and the Sunday-to-Saturday week around a given day,
 * including which cells count as the current month.
 */
package com.quaneno.oa.lib.common.ui.widgets.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class CalendarUtilTest {

    @Test
    public void aMonthPageIsSixSundayFirstWeeksAroundTheMonthAndAWeekRunsSundayToSaturday() {
        // 2024 is divisible by 4, so it has 29; 1900 is divisible by 100 but not 400, so it has
        // 28; 2000 is divisible by 400, so it has 29.
        assertEquals(29, CalendarUtil.getMonthDaysCount(2024, 2));
        assertEquals(28, CalendarUtil.getMonthDaysCount(2023, 2));
        assertEquals(28, CalendarUtil.getMonthDaysCount(1900, 2));
        assertEquals(29, CalendarUtil.getMonthDaysCount(2000, 2));

        // 1 February 2024 is a Thursday: four January days come first.
        List<Calendar> page = CalendarUtil.getMonthCalendars(2024, 2);
        // Six weeks of seven days give 42 cells, whatever the month's length.
        assertEquals(42, page.size());
        assertEquals("20240128", page.get(0).toString());
        // With Sunday at index 0, Thursday 1 February lands at index 4, so indexes 0–3 are 28–31
        // January and are not current-month cells.
        assertFalse(page.get(3).isCurrentMonth());
        assertEquals("20240201", page.get(4).toString());
        assertTrue(page.get(4).isCurrentMonth());
        // The last February day sits at 4 + 28 = 32; March starts at 33 and fills up to index 41,
        // which is 33 + 8, giving 9 March.
        assertEquals("20240229", page.get(32).toString());
        assertTrue(page.get(32).isCurrentMonth());
        assertEquals("20240301", page.get(33).toString());
        assertFalse(page.get(33).isCurrentMonth());
        assertEquals("20240309", page.get(41).toString());

        // Friday 1 March 2024 sits in the week of Sunday 25 February.
        List<Calendar> week = CalendarUtil.getWeekCalendars(CalendarFactory.create(2024, 3, 1, 0, ""));
        assertEquals("20240225", week.get(0).toString());
        assertEquals("20240302", week.get(6).toString());
        // Index 4 is Thursday 29 February and index 5 is Friday 1 March; current month is judged
        // against March, the month of the date passed in.
        assertFalse(week.get(4).isCurrentMonth());
        assertTrue(week.get(5).isCurrentMonth());
    }
}
