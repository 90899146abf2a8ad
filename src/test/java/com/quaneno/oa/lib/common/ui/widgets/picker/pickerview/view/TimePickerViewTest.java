/*
 * Builds a TimePickerView inside a plain FrameLayout decor, starting on 31 January, and drags the
 * month wheel one row by touch. It then checks that both the date-select listener and the submit
 * callback receive the same date, with the day clamped to 28 February. The view must be shown,
 * measured and laid out before the touches, since the wheels need sizes to turn a drag into a row
 * change.
 */
package com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quaneno.oa.lib.common.R;
import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.builder.TimePickerBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimePickerViewTest {

    @Test
    public void thePickerReturnsTheChosenDateWithTheDayKeptInsideTheMonth() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout decor = new FrameLayout(context);
        Calendar start = Calendar.getInstance();
        // Clearing zeroes the seconds and milliseconds, so the Date compares equal to the one the
        // picker builds.
        start.clear();
        start.set(2023, Calendar.JANUARY, 31, 10, 20);
        List<Date> chosen = new ArrayList<>();
        List<Date> scrolled = new ArrayList<>();
        // The submit lambda receives the date on returnData; setDateSelectListener gets each date
        // produced by a wheel change; the type array turns on the first five wheels and off the
        // sixth.
        TimePickerView picker = new TimePickerBuilder(context, (date, v) -> chosen.add(date))
                .setType(new boolean[]{true, true, true, true, true, false})
                .setDate(start)
                .setDecorView(decor)
                .setDateSelectListener(scrolled::add)
                .build();
        picker.show();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);

        // One row up on the month wheel: January becomes February, which has no 31st.
        View month = decor.findViewById(R.id.month);
        long t = SystemClock.uptimeMillis();
        // A 40-pixel upward drag on the month wheel only, from y 100 to 60, moves it one row.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 60, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 60, 0));
        // returnData sends the wheels' current values to the submit callback.
        picker.returnData();

        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2023, Calendar.FEBRUARY, 28, 10, 20);
        // Exactly one scroll notification is expected, the one from the month change, even though
        // the day wheel is adjusted as well.
        assertEquals(1, scrolled.size());
        assertEquals(expected.getTime(), scrolled.get(0));
        assertEquals(1, chosen.size());
        assertEquals(expected.getTime(), chosen.get(0));
    }
}
