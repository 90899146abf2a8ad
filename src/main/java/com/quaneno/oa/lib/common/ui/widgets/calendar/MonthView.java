/*
 * Lays out one month page. setup stores the month and rebuilds the 42 cells. onDraw walks the
 * cells in row-major order, computes each cell's top-left corner and asks the base class for the
 * selected and scheme state. It calls the hooks in a fixed order (label, then per cell background,
 * marker and text), so later ones paint over earlier ones.
 */
package com.quaneno.oa.lib.common.ui.widgets.calendar;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A month page: 6 rows of 7 days, Sunday first, the days of the previous and next month flagged
 * as not of the current month. Subclasses draw each cell through the hooks below.
 */
public abstract class MonthView extends BaseView {

    /**
     * Kept only to find the month's 1st among the cells in onDraw.
     */
    private int year;
    private int month;

    public MonthView(Context context) {
        super(context);
    }

    void setup(int year, int month) {
        this.year = year;
        this.month = month;
        items = CalendarUtil.getMonthCalendars(year, month);
        invalidate();
    }

    @Override
    int getRowCount() {
        return 6;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before setup or before the first layout has given the cells a width.
        if (items.isEmpty() || itemWidth == 0) {
            return;
        }
        // The start offset is the index of the 1st: a month starting on a Wednesday has offset 3,
        // so cell 3.
        drawMonthLabel(canvas, items.get(CalendarUtil.getMonthStartOffset(year, month)));
        for (int i = 0; i < items.size(); i++) {
            Calendar calendar = items.get(i);
            // Cell 10 is column 3 of row 1, so its corner is at (3 * itemWidth, itemHeight).
            int x = (i % 7) * itemWidth;
            int y = (i / 7) * itemHeight;
            boolean selected = isSelected(calendar);
            boolean scheme = hasScheme(calendar);
            // The marker is drawn on unselected days, and on the selected one when its background
            // was drawn.
            boolean backgroundDrawn = selected && drawSelectedBackground(canvas, calendar, x, y, scheme);
            if (scheme && (backgroundDrawn || !selected)) {
                drawMarker(canvas, calendar, x, y);
            }
            drawDayText(canvas, calendar, x, y, scheme, selected);
        }
    }

    /**
     * Drawn behind the cells, with the first day of the month shown.
     */
    protected void drawMonthLabel(Canvas canvas, Calendar calendar) {
    }

    /**
     * @return true to have the day's marker drawn over the selected background too
     */
    protected abstract boolean drawSelectedBackground(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void drawMarker(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void drawDayText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
