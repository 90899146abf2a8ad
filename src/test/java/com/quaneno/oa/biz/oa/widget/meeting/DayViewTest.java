/*
 * Lays out a meeting DayView for one day holding two bookings, taps it at chosen heights and
 * checks which booking the click listener reports. The view is measured at 720 wide with an
 * unbounded height and laid out at its measured size, so the hour row height is worked out from
 * the height it then has.
 */
package com.quaneno.oa.biz.oa.widget.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DayViewTest {

    /**
     * Every time falls on one fixed day, so the bookings and the setNow times share a day;
     * milliseconds are zeroed so that equal times compare equal.
     */
    private static long at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MAY, 6, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static Record booking(String creatorId, long start, long end) {
        Record record = new Record();
        record.creatorId = creatorId;
        record.startTime = start;
        record.endTime = end;
        return record;
    }

    /**
     * DOWN then UP at the same point 50 ms apart, a plain tap with no movement.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tappingABookingOnTheRoomsDayReportsThatBooking() {
        DayView dayView = new DayView(RuntimeEnvironment.getApplication());
        Record morning = booking("u1", at(9, 0), at(10, 0));
        Record afternoon = booking("u2", at(14, 0), at(15, 30));
        dayView.setNow(at(8, 0), at(11, 0), at(12, 0));
        dayView.setData(Arrays.asList(morning, afternoon));
        final List<Record> clicked = new ArrayList<>();
        dayView.setOnMeetingClickListener(clicked::add);
        dayView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        dayView.layout(0, 0, 720, dayView.getMeasuredHeight());
        // 24 hour rows between the top and bottom padding
        float hour = (dayView.getHeight() - 20 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density) / 24f;
        float top = 10 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;

        // 14.75 hours is 14:45, inside the 14:00 to 15:30 booking; 12.5 below is 12:30, inside no
        // booking; 9.5 is 9:30, inside the morning booking.
        tap(dayView, 400, top + 14.75f * hour);
        tap(dayView, 400, top + 12.5f * hour);
        tap(dayView, 400, top + 9.5f * hour);

        // The 12:30 tap reports nothing, so two clicks arrive, in the order of the taps.
        assertEquals(2, clicked.size());
        assertSame(afternoon, clicked.get(0));
        assertSame(morning, clicked.get(1));
    }
}
