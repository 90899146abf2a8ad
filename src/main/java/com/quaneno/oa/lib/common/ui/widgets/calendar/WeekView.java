/*
 * Shows one week row. setup rebuilds the seven cells around the given day. onDraw works like the
 * month page with x only, calling the background, marker and text hooks for each cell in that
 * order.
 */
package com.quaneno.oa.lib.common.ui.widgets.calendar;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A week row, Sunday first, holding the selected day. Subclasses draw each cell through the hooks
 * below (one row, so no y).
 */
public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    void setup(Calendar day) {
        // CalendarView passes the selected day on every change, so the row always contains it and
        // a tap or a page turn rebuilds it.
        items = CalendarUtil.getWeekCalendars(day);
        invalidate();
    }

    @Override
    int getRowCount() {
        return 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty() || itemWidth == 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Calendar calendar = items.get(i);
            // Cell 4 starts at 4 * itemWidth; with one row, each cell spans the full view height.
            int x = i * itemWidth;
            boolean selected = isSelected(calendar);
            boolean scheme = hasScheme(calendar);
            boolean backgroundDrawn = selected && drawSelectedBackground(canvas, calendar, x, scheme);
            // Same rule as the month page: the selected cell gets its marker only when the
            // background hook returns true.
            if (scheme && (backgroundDrawn || !selected)) {
                drawMarker(canvas, calendar, x);
            }
            drawDayText(canvas, calendar, x, scheme, selected);
        }
    }

    /**
     * @return true to have the day's marker drawn over the selected background too
     */
    protected abstract boolean drawSelectedBackground(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void drawMarker(Canvas canvas, Calendar calendar, int x);

    protected abstract void drawDayText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);
}
