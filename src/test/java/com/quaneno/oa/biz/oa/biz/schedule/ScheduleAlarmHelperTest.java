/*
 * Checks how getAlarmText names a reminder offset given in seconds, under a plain Application so
 * none of the app's own start-up runs.
 */
package com.quaneno.oa.biz.oa.biz.schedule;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScheduleAlarmHelperTest {

    @Test
    public void aReminderOffsetIsNamedInItsLargestWholeUnit() {
        Application app = RuntimeEnvironment.getApplication();
        // -99 is named as no reminder, 0 as the schedule's start, and 900 seconds as 15 minutes.
        assertEquals("不提醒", ScheduleAlarmHelper.getAlarmText(app, -99));
        assertEquals("日程开始时", ScheduleAlarmHelper.getAlarmText(app, 0));
        assertEquals("提前15分钟", ScheduleAlarmHelper.getAlarmText(app, 900));
        // 1.5 hours and 25 hours are cut down to the whole unit
        assertEquals("提前1小时", ScheduleAlarmHelper.getAlarmText(app, 5400));
        assertEquals("提前1天", ScheduleAlarmHelper.getAlarmText(app, 90000));
        // 14 days is 1209600 seconds, which is named as 2 weeks.
        assertEquals("提前2周", ScheduleAlarmHelper.getAlarmText(app, 14 * 24 * 3600));
    }
}
