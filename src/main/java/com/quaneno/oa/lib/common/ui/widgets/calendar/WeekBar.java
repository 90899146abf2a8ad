/*
 * Gives a horizontal LinearLayout with no children, which CalendarView uses when no week_bar_view
 * class is named.
 */
package com.quaneno.oa.lib.common.ui.widgets.calendar;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row of weekday names above the days; subclasses inflate their own labels into it.
 */
public class WeekBar extends LinearLayout {

    public WeekBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
