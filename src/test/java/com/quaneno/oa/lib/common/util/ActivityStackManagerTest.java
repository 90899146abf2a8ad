/*
 * Checks under Robolectric that, once register has been given the application, the stack manager
 * follows activities as they are created. The last one created is on top. finishAllExcept finishes
 * every activity except those of the named class and leaves that one on top, and finishAll then
 * finishes what remains.
 */
package com.quaneno.oa.lib.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityStackManagerTest {

    /**
     * Two screen classes, so the test has one class to keep and two instances of another class to
     * finish.
     */
    public static class HomeScreen extends Activity {
    }

    public static class DetailScreen extends Activity {
    }

    @Test
    public void finishAllExceptKeepsThatClassAndFinishAllClosesTheRest() {
        ActivityStackManager stack = ActivityStackManager.getInstance();
        // Called before any activity is built, so all three creations happen after registration.
        stack.register(RuntimeEnvironment.getApplication());
        Activity home = Robolectric.buildActivity(HomeScreen.class).create().get();
        Activity detail1 = Robolectric.buildActivity(DetailScreen.class).create().get();
        Activity detail2 = Robolectric.buildActivity(DetailScreen.class).create().get();
        assertSame(detail2, stack.getTopActivity());

        stack.finishAllExcept(HomeScreen.class);
        assertTrue(detail1.isFinishing());
        assertTrue(detail2.isFinishing());
        assertFalse(home.isFinishing());
        assertSame(home, stack.getTopActivity());

        stack.finishAll();
        assertTrue(home.isFinishing());
    }
}
