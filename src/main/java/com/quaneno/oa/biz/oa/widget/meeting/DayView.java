/*
 * Maps time to height linearly: every y comes from yOf, which measures from dayStart, the local
 * midnight that setNow computes, at hourHeight pixels per hour. setNow and setData only store
 * state and ask for a redraw; onDraw paints the hour grid, the requested range, the bookings and
 * the now line in that order, so later layers cover earlier ones. onTouchEvent reuses blockOf, so
 * taps are tested against exactly the drawn rectangles.
 */
package com.quaneno.oa.biz.oa.widget.meeting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One day of a meeting room as a timeline from 00:00 to 24:00: an hour per row, the asked-for time
 * as a light band, each booking as a block with its title, creator and times, and a red line at
 * the current time. Tapping a booking reports it to the OnMeetingClickListener.
 */
public class DayView extends View {
    /**
     * One hour in milliseconds; all times here are epoch milliseconds.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint blockTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint nowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Formats in the default locale and time zone, the same zone Calendar.getInstance uses for
     * dayStart.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private final float density;
    private final float hourHeight;
    private final float labelWidth;
    private final float verticalPadding;

    private long now;
    private long rangeStart;
    private long rangeEnd;
    private long dayStart;
    private List<Record> records = new ArrayList<>();
    private OnMeetingClickListener onMeetingClickListener;

    public DayView(Context context) {
        this(context, null);
    }

    public DayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        hourHeight = 56 * density;
        labelWidth = 56 * density;
        verticalPadding = 10 * density;
        linePaint.setColor(0xFFE6E9F0);
        linePaint.setStrokeWidth(density);
        labelPaint.setColor(0xFF868992);
        labelPaint.setTextSize(12 * density);
        rangePaint.setColor(0x335F8DFF);
        blockPaint.setColor(0xFFFFB44D);
        blockTextPaint.setColor(0xFFFFFFFF);
        blockTextPaint.setTextSize(12 * density);
        nowPaint.setColor(0xFFFF4D4F);
        nowPaint.setStrokeWidth(2 * density);
        // Starts on today with no booking range, since a rangeStart of 0 selects now.
        setNow(System.currentTimeMillis(), 0, 0);
    }

    /**
     * The day shown is the one rangeStart falls on (today when there is no range); rangeStart to
     * rangeEnd is the time being booked.
     */
    public void setNow(long now, long rangeStart, long rangeEnd) {
        this.now = now;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        // Truncates to midnight in the default time zone; with rangeStart 0 or negative the day of
        // now is used.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(rangeStart > 0 ? rangeStart : now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        dayStart = day.getTimeInMillis();
        invalidate();
    }

    public void setData(List<Record> records) {
        // Null becomes an empty list; any other list is kept as passed, so later changes to it
        // show at the next redraw.
        this.records = records == null ? new ArrayList<Record>() : records;
        invalidate();
    }

    public void setOnMeetingClickListener(OnMeetingClickListener listener) {
        this.onMeetingClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The whole day always fits: 24 rows plus top and bottom padding, e.g. 24 × 112 + 40 =
        // 2728 px at density 2. The width takes the spec's size as is.
        int height = (int) (24 * hourHeight + 2 * verticalPadding);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    /**
     * The y of a moment, kept inside the day.
     */
    private float yOf(long time) {
        float hours = (time - dayStart) / (float) HOUR;
        // Clamping keeps bookings that cross midnight inside the grid: one from 23:00 to 01:00 the
        // next day is drawn from 23:00 to the bottom line.
        hours = Math.max(0, Math.min(24, hours));
        return verticalPadding + hours * hourHeight;
    }

    private RectF blockOf(Record record) {
        // The right edge leaves an 8 dp margin; a booking wholly outside the day clamps to zero
        // height.
        return new RectF(labelWidth, yOf(record.startTime), getWidth() - 8 * density, yOf(record.endTime));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics labelMetrics = labelPaint.getFontMetrics();
        for (int hour = 0; hour <= 24; hour++) {
            float y = verticalPadding + hour * hourHeight;
            canvas.drawLine(labelWidth, y, getWidth(), y, linePaint);
            // Subtracting half of ascent + descent centres each label's text on its grid line.
            canvas.drawText(String.format(Locale.getDefault(), "%02d:00", hour), 8 * density,
                    y - (labelMetrics.ascent + labelMetrics.descent) / 2, labelPaint);
        }
        if (rangeEnd > rangeStart) {
            canvas.drawRect(labelWidth, yOf(rangeStart), getWidth(), yOf(rangeEnd), rangePaint);
        }
        Paint.FontMetrics textMetrics = blockTextPaint.getFontMetrics();
        float lineHeight = textMetrics.descent - textMetrics.ascent;
        for (Record record : records) {
            RectF block = blockOf(record);
            // Skips bookings with no visible height, such as those on other days or with end
            // before start.
            if (block.height() <= 0) {
                continue;
            }
            canvas.drawRoundRect(block, 4 * density, 4 * density, blockPaint);
            canvas.save();
            canvas.clipRect(block);
            float x = block.left + 8 * density;
            float baseline = block.top + 4 * density - textMetrics.ascent;
            String times = timeFormat.format(record.startTime) + "-" + timeFormat.format(record.endTime);
            // Without a title only the time range is shown; otherwise title and times are
            // separated by two spaces.
            canvas.drawText(record.title == null ? times : record.title + "  " + times, x, baseline, blockTextPaint);
            if (record.creatorName != null) {
                canvas.drawText(record.creatorName, x, baseline + lineHeight, blockTextPaint);
            }
            canvas.restore();
        }
        // Drawn only when now lies in the shown day, because yOf would otherwise clamp it to the
        // top or bottom line.
        if (now >= dayStart && now < dayStart + 24 * HOUR) {
            canvas.drawLine(labelWidth, yOf(now), getWidth(), yOf(now), nowPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Claiming the down event only when a listener is set is what lets the up event reach
            // this view.
            return onMeetingClickListener != null;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onMeetingClickListener != null) {
            for (Record record : records) {
                // Records are tested in list order, so with overlapping blocks the earliest listed
                // wins; zero-height blocks never contain a point.
                if (blockOf(record).contains(event.getX(), event.getY())) {
                    performClick();
                    onMeetingClickListener.onClick(record);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnMeetingClickListener {
        void onClick(Record record);
    }
}
