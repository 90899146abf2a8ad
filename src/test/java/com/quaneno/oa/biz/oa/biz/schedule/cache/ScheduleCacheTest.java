/*
 * Checks that ScheduleCache.deleteInRange removes only the signed-in user's schedules whose start
 * time lies in the closed range from..to, and leaves everything else stored. The schedule and day
 * helpers build the input, and freshCache points the singleton cache at this test's application.
 * The save and the delete run on a worker thread. storedIds then opens the "schedule" database
 * file straight through SQLite to list what survived.
 */
package com.quaneno.oa.biz.oa.biz.schedule.cache;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaneno.oa.biz.oa.api.bean.ScheduleDay;
import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.api.bean.UserInfo;
import com.quaneno.oa.lib.common.framework.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Robolectric starts App, so the base application's start-up runs with initSdks doing nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScheduleCacheTest.App.class)
public class ScheduleCacheTest {

    /** The app's base application, without its SDK start-up. */
    public static class App extends BaseApplication {
        @Override
        public void initSdks() {
        }
    }

    /**
     * Every schedule ends one hour after it starts. Only the start decides the range: "a-before"
     * ends inside the range but is kept.
     */
    private static ScheduleInfo schedule(String id, long start, String userId) {
        ScheduleInfo info = new ScheduleInfo();
        info.meetingId = id;
        info.startTime = start;
        info.endTime = start + 3600000;
        info.setBelongUserId(userId);
        return info;
    }

    private static ScheduleDay day(ScheduleInfo... list) {
        ScheduleDay day = new ScheduleDay();
        // An empty argument list gives a null list rather than an empty one, so the save also
        // meets a day without schedules.
        day.list = list.length == 0 ? null : new ArrayList<>(Arrays.asList(list));
        return day;
    }

    /**
     * Reads the table read-only and sorted by primaryId, so the assertion does not depend on
     * insertion order. The database is closed in the finally block even when the query fails.
     */
    private static List<String> storedIds() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("schedule").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> ids = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT primaryId FROM schedule ORDER BY primaryId", null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
        return ids;
    }

    /**
     * A fresh cache on this test's app. The app start makes it once per process; a test JVM runs one
     * app after another, and the cache would still write to the first one's files.
     */
    public static void freshCache() throws Exception {
        // Clears the private static "instance" field so getInstance builds a new cache, whose
        // initDatabase opens files under the current application.
        java.lang.reflect.Field instance = ScheduleCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ScheduleCache.getInstance().initDatabase();
    }

    @Test
    public void reloadingARangeDropsOnlyTheSignedInUsersSchedulesStartingInIt() throws Exception {
        freshCache();
        UserInfo me = new UserInfo();
        me.id = "u1";
        // Signs in user "u1"; "d-other" belongs to "u2" and starts exactly at from, so it shows
        // that another user's rows are not removed.
        UserCache.init(RuntimeEnvironment.getApplication());
        UserCache.getInstance().setUserInfo(me);
        final long from = 1_700_000_000_000L;
        final long to = from + 86_400_000L;
        final ScheduleCache cache = ScheduleCache.getInstance();

        // Room refuses the main thread
        Executors.newSingleThreadExecutor().submit(() -> {
            cache.initDatabase();
            // Worked case with from = F and to = F + 86 400 000: "b-start" (F) and "c-end" (to)
            // both go, so both ends count. "a-before" (F − 1), "e-after" (to + 1) and "d-other"
            // (another user) stay.
            cache.saveDays(Arrays.asList(
                    day(schedule("a-before", from - 1, "u1"), schedule("b-start", from, "u1")),
                    day(),
                    day(schedule("c-end", to, "u1"), schedule("d-other", from, "u2"), schedule("e-after", to + 1, "u1"))));
            cache.deleteInRange(from, to);
            // Returning a value makes the lambda a Callable, so get() rethrows any failure on the
            // worker as an ExecutionException and fails the test.
            return null;
        }).get();

        assertEquals(Arrays.asList("a-before", "d-other", "e-after"), storedIds());
    }
}
