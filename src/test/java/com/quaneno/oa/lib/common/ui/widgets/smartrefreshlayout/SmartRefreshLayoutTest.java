/*
 * Drives a SmartRefreshLayout that holds one plain content view and a ClassicsFooter with
 * synthetic vertical drags. Each listener appends its name to calls, so the tests can check how
 * often and in what order refresh and load-more fire. setUp builds a fresh 480×800 laid-out layout
 * for every test, which gives the drags real distances. The tests show that a running refresh, or
 * a no-more-data state, blocks new triggers until finishRefresh or resetNoMoreData is called.
 */
package com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quaneno.oa.lib.common.R;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.footer.ClassicsFooter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartRefreshLayoutTest {

    /**
     * Shared by both listeners, so the list records the order of triggers across a test.
     */
    private final List<String> calls = new ArrayList<>();
    private SmartRefreshLayout layout;
    private ClassicsFooter footer;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        layout = new SmartRefreshLayout(context);
        layout.addView(new View(context));
        footer = new ClassicsFooter(context);
        layout.setRefreshFooter(footer);
        layout.setOnRefreshListener(refreshLayout -> calls.add("refresh"));
        layout.setOnLoadMoreListener(refreshLayout -> calls.add("load"));
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
    }

    /**
     * Sends down, a halfway move, the final move and up at x 100, 10 ms apart, so the layout sees
     * a gradual drag rather than a jump.
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void aPullPastTheHeaderRefreshesOnceUntilTheRefreshIsFinished() {
        // A 50-pixel pull falls short of the trigger distance, so nothing fires.
        drag(100, 150);
        assertEquals(0, calls.size());

        // Two 400-pixel pulls start only one refresh, because the first is still running when the
        // second ends.
        drag(100, 500);
        drag(100, 500);
        assertEquals(1, calls.size());

        layout.finishRefresh();
        // Once finishRefresh has run, the same pull triggers a second refresh.
        drag(100, 500);
        assertEquals("[refresh, refresh]", calls.toString());
    }

    @Test
    public void aPullUpLoadsMoreUntilNoMoreDataAndAgainAfterTheReset() {
        layout.setEnableFooterFollowWhenNoMoreData(true);
        // A 400-pixel upward drag from near the bottom starts a load-more.
        drag(700, 300);
        assertEquals("[load]", calls.toString());

        layout.finishLoadMoreWithNoMoreData();
        // After finishLoadMoreWithNoMoreData, the same drag adds no call, and the footer shows the
        // srl_footer_nothing text instead.
        drag(700, 300);
        assertEquals(1, calls.size());
        assertEquals(layout.getResources().getString(R.string.srl_footer_nothing), footer.getText().toString());
        assertTrue(footer.getLayoutParams().height > 0);

        // Resetting clears the no-more-data state, so the next upward drag loads again.
        layout.resetNoMoreData();
        drag(700, 300);
        assertEquals("[load, load]", calls.toString());
    }
}
