/*
 * Shares the machinery of the month and week pages of CalendarView. The owning CalendarView, held
 * as delegate, supplies the selected day and the scheme map. Subclasses fill items in row-major
 * order through their setup. onSizeChanged derives the cell size from the view size and the row
 * count, then calls onPrepare. onTouchEvent turns each down/up pair into a page turn, a shrink or
 * expand request, or a cell index handed back to the delegate.
 */
package com.quaneno.oa.lib.common.ui.widgets.calendar;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * What the month and week pages share: the day cells, the paints subclasses draw with, and the
 * touch handling (a tap selects a cell, a horizontal swipe turns the page, a vertical one shrinks or
 * expands the calendar).
 */
abstract class BaseView extends View {

    /**
     * Set by CalendarView right after construction; while it is null, isSelected and hasScheme
     * return false and released touches are ignored.
     */
    CalendarView delegate;
    /**
     * Seven cells per row, in row-major order; subclasses replace the whole list in setup rather
     * than editing it.
     */
    List<Calendar> items = new ArrayList<>();

    protected int itemWidth;
    protected int itemHeight;
    protected float textBaseLine;
    protected Paint currentMonthTextPaint = new Paint();
    protected Paint otherMonthTextPaint = new Paint();
    protected Paint currentDayTextPaint = new Paint();
    protected Paint selectTextPaint = new Paint();
    protected Paint layerPaint = new Paint();

    private float downX;
    private float downY;

    BaseView(Context context) {
        super(context);
        // Scaled pixels, so the text follows the user's font size setting as well as the screen
        // density.
        float textSize = 16 * getResources().getDisplayMetrics().scaledDensity;
        initPaint(currentMonthTextPaint, 0xFF333333, textSize);
        initPaint(otherMonthTextPaint, 0xFFCCCCCC, textSize);
        initPaint(currentDayTextPaint, 0xFFFF765A, textSize);
        initPaint(selectTextPaint, 0xFFFFFFFF, textSize);
    }

    private static void initPaint(Paint paint, int color, float textSize) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(textSize);
    }

    abstract int getRowCount();

    /**
     * Called once the cell size and the text base line are known, before the cells are drawn.
     */
    protected void onPrepare() {
    }

    protected Calendar getCurrentDay() {
        return CalendarUtil.getToday();
    }

    /**
     * Days outside the calendar's range can't be selected and get no marker.
     */
    protected boolean isIntercepted(Calendar calendar) {
        return !CalendarUtil.isInRange(calendar);
    }

    boolean isSelected(Calendar calendar) {
        return delegate != null && calendar.equals(delegate.selected);
    }

    boolean hasScheme(Calendar calendar) {
        return delegate != null && delegate.schemes.containsKey(calendar.toString());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: a 1000px wide view gets 142px cells, leaving 6px unused at the right
        // edge.
        itemWidth = w / 7;
        itemHeight = h / getRowCount();
        Paint.FontMetrics metrics = currentMonthTextPaint.getFontMetrics();
        // The base line that centres a line of text in a cell.
        textBaseLine = itemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;
        onPrepare();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && delegate != null) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            // Three system touch slops; a release closer than this to the down point on both axes
            // counts as a tap.
            int swipe = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
            // A horizontal swipe needs to pass the threshold and outweigh the vertical movement;
            // moving left (dx < 0) turns forward.
            if (Math.abs(dx) > swipe && Math.abs(dx) > Math.abs(dy)) {
                delegate.turnPage(dx < 0 ? 1 : -1);
            } else if (Math.abs(dy) > swipe) {
                // An upward swipe (dy < 0) asks for the shrunk week row, a downward one for the
                // month page.
                delegate.onVerticalSwipe(dy < 0);
            } else if (itemWidth > 0 && itemHeight > 0) {
                // The clamp maps the leftover pixels to the last column: x = 995 with 142px cells
                // gives 7, clamped to 6; then y = 150 with 100px rows gives row 1 and index 1 * 7
                // + 6 = 13.
                int column = Math.min(6, (int) (event.getX() / itemWidth));
                int index = (int) (event.getY() / itemHeight) * 7 + column;
                // Drops releases outside the grid, such as below the last row or above the view,
                // where y is negative.
                if (index >= 0 && index < items.size()) {
                    delegate.onCellClick(items.get(index));
                }
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view, so ACTION_UP arrives.
        return true;
    }
}
