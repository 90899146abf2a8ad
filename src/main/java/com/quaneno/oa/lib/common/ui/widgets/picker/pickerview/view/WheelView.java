/*
 * Draws and scrolls a single column of strings with no fling or animation. The row under the
 * finger changes each time a drag crosses half a row, and the column snaps back to the row grid on
 * release. The height comes from the row height times the visible rows, the width from the widest
 * item. Only a touch that ends on another row than it started on reaches the listener;
 * setCurrentItem and setItems never do.
 */
package com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of the time picker: a column of values with the chosen one in the middle row between
 * two divider lines. A drag moves it row by row; the listener hears the value it settles on.
 */
class WheelView extends View {

    interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final List<String> items = new ArrayList<>();
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private OnItemSelectedListener listener;
    private int currentItem;
    private int visibleCount = 5;
    private int gravity = Gravity.CENTER;
    /**
     * Pixel shift of the rows during a drag, kept within half a row of the grid.
     */
    private float dragOffset;
    private float lastY;
    /**
     * The row at touch down, compared on release to decide whether to notify.
     */
    private int downItem;

    WheelView(Context context) {
        super(context);
        centerPaint.setColor(0xFF2A2A2A);
        outPaint.setColor(0xFFA8A8A8);
        dividerPaint.setColor(0xFFD5D5D5);
        setTextSize(18);
    }

    void setTextSize(int dp) {
        float px = dp * getResources().getDisplayMetrics().density;
        centerPaint.setTextSize(px);
        outPaint.setTextSize(px);
        requestLayout();
    }

    void setItems(List<String> values) {
        items.clear();
        items.addAll(values);
        // Keeps the row in range after a list change: row 30 in a list of 28 becomes 27, and an
        // empty list gives 0.
        currentItem = Math.max(0, Math.min(currentItem, items.size() - 1));
        invalidate();
    }

    void setCurrentItem(int index) {
        currentItem = Math.max(0, Math.min(index, items.size() - 1));
        invalidate();
    }

    int getCurrentItem() {
        return currentItem;
    }

    /**
     * Rows shown at once, made odd so one row sits in the middle.
     */
    void setVisibleCount(int count) {
        // count | 1 sets the lowest bit: 4 becomes 5, 5 stays 5, and 0 becomes 1.
        visibleCount = Math.max(1, count | 1);
        requestLayout();
    }

    void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    void setCenterColor(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    void setOutColor(int color) {
        outPaint.setColor(color);
        invalidate();
    }

    void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int itemHeight() {
        // Rows are twice the text size: 18 dp at density 2 gives 36 px text and 72 px rows.
        return (int) (centerPaint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : items) {
            textWidth = Math.max(textWidth, centerPaint.measureText(item));
        }
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight();
        // The desired height is visible rows times row height, for example 5 × 72 = 360 px;
        // resolveSize fits both sizes to the parent's limits.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight() * visibleCount, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rowHeight = itemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - rowHeight / 2f, getWidth(), centerY - rowHeight / 2f, dividerPaint);
        canvas.drawLine(0, centerY + rowHeight / 2f, getWidth(), centerY + rowHeight / 2f, dividerPaint);
        // One row beyond each visible edge is drawn, so a row sliding in during a drag shows; with
        // 5 rows, offsets run from -3 to 3.
        int half = visibleCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float rowCenter = centerY + i * rowHeight + dragOffset;
            // The centre color goes to whichever row lies within half a row of the middle, so it
            // moves with the drag.
            Paint paint = Math.abs(rowCenter - centerY) < rowHeight / 2f ? centerPaint : outPaint;
            String text = items.get(index);
            float textWidth = paint.measureText(text);
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            float x = horizontal == Gravity.LEFT ? getPaddingLeft()
                    : horizontal == Gravity.RIGHT ? getWidth() - getPaddingRight() - textWidth
                    : (getWidth() - textWidth) / 2;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Subtracting the mean of ascent and descent centres the glyph box on the row centre.
            canvas.drawText(text, x, rowCenter - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rowHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                downItem = currentItem;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag once the wheel has the
                    // touch.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging down brings the earlier values to the middle.
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // Each half row crossed steps the item and moves the offset by a whole row: with
                // 72 px rows, a 50 px downward drag gives the previous item and an offset of -22.
                while (dragOffset > rowHeight / 2f && currentItem > 0) {
                    currentItem--;
                    dragOffset -= rowHeight;
                }
                while (dragOffset < -rowHeight / 2f && currentItem < items.size() - 1) {
                    currentItem++;
                    dragOffset += rowHeight;
                }
                // At either end of the list the loops stop, and this clamp keeps the edge row from
                // moving more than half a row.
                dragOffset = Math.max(-rowHeight / 2f, Math.min(rowHeight / 2f, dragOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps back to the grid; the value is reported only if the row changed
                // since touch down, on cancel as well.
                dragOffset = 0;
                invalidate();
                if (currentItem != downItem && listener != null) {
                    listener.onItemSelected(currentItem);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
