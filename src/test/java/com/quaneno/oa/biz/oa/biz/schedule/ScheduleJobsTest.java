/*
 * Plays the meeting-schedule flows as a user would, from sign-in through the home screen. Each
 * result is checked three ways: what the screens show, what the server answers a separately
 * signed-in account, and what lands in the phone's calendar and the schedule database. Each test
 * gets its own PhoneCalendar, installed before it and closed after it. The helpers below send
 * touch events, answer permission requests and hand back activity results themselves: a screen
 * started for a result reaches its caller only through returnResult, and a permission request is
 * answered only through allowWhenAsked.
 */
package com.quaneno.oa.biz.oa.biz.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaneno.oa.AppLauncher;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo;
import com.quaneno.oa.biz.oa.biz.contact.select.SelectedContacts;
import com.quaneno.oa.biz.oa.biz.qrcode.QrCodeActivity;
import com.quaneno.oa.biz.oa.biz.schedule.cache.ScheduleCacheTest;
import com.quaneno.oa.biz.oa.biz.schedule.room.MeetingRoomSelectActivity;
import com.quaneno.oa.biz.oa.biz.schedule.sign.MeetingSignActivity;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.ui.widgets.calendar.CalendarLayout;
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar;

import jp.wasabeef.richeditor.RichEditor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

/**
 * J11 from the app's start against the OA server stand-in: the schedule calendar, a new meeting
 * with its attendees, room and reminder, the meeting's detail and the meeting check-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h760dp")
public class ScheduleJobsTest {
    /**
     * Installed before each test and shut after it, so every test starts with an empty calendar.
     */
    private PhoneCalendar calendar;

    /** The phone's calendar; the schedule cache made for this test's app. */
    @Before
    public void phone() throws Exception {
        // The provider is in place before any screen opens, so every calendar write of the test
        // lands in it.
        calendar = PhoneCalendar.install();
        ScheduleCacheTest.freshCache();
    }

    @After
    public void putAway() {
        calendar.shutdown();
    }

    @Test
    public void theCalendarShowsTodaySplitIntoFinishedAndUpcomingMarksTheMonthAndShrinksToAWeek() throws Exception {
        Activity home = login("zhangsan");
        // tv_more on home opens the calendar screen.
        home.findViewById(R.id.tv_more).performClick();
        ScheduleActivity schedule = (ScheduleActivity) AppLauncher.settle();

        List<String> texts = texts(schedule);
        int over = texts.indexOf("已结束");
        int todo = texts.indexOf("待开始");
        // texts keeps the on-screen order, so the index checks verify the layout: the finished
        // heading, the finished meeting, the upcoming heading, then the upcoming meeting.
        assertTrue(texts.toString(), over >= 0 && over < texts.indexOf("项目周会") && texts.indexOf("项目周会") < todo);
        assertTrue(texts.toString(), todo < texts.indexOf("部门例会"));
        // the month's days with meetings are marked, and the month went into the Room cache
        String today = LocalDate.now().toString();
        // scheduleDays is keyed by the day as LocalDate.toString writes it, yyyy-MM-dd.
        assertTrue(schedule.getViewModel().scheduleMap.getValue().scheduleDays.containsKey(today));
        assertTrue(cachedTitles().contains("部门例会"));

        // a swipe up shrinks the month to the selected week
        View month = ((ViewGroup) schedule.findViewById(R.id.calendar_view)).getChildAt(1);
        // Child 1 of the calendar view is the month grid; a drag up by half its height collapses
        // it.
        swipe(month, 0, -month.getHeight() / 2f);
        AppLauncher.settle();
        assertFalse(((CalendarLayout) schedule.findViewById(R.id.calendar_layout)).isExpand());
    }

    @Test
    public void aNewMeetingWithAnAttendeeARoomAndAReminderIsSavedListedForTheAttendeeAndBooksTheRoom() throws Exception {
        Activity home = login("zhangsan");
        ScheduleAddActivity add = openNewSchedule(home);
        // Nine days ahead at 09:00 for one hour keeps the meeting in the future and within one
        // day, so a room may be booked.
        LocalDateTime start = LocalDate.now().plusDays(9).atTime(9, 0);
        setTime(add, R.id.ll_start_time, R.id.picker_container_start, start);
        setTime(add, R.id.ll_end_time, R.id.picker_container_end, start.plusHours(1));
        pickAttendees(add, person(10002, "李四"));
        // The count includes the signed-in organiser, who is there from the start, plus the one
        // picked.
        assertEquals("共2人", text(add, R.id.tv_people));
        pickRoom(add, "101会议室");
        assertEquals("101会议室", text(add, R.id.tv_room));
        // The attachment screen's first row asks the phone's file picker, which choose answers
        // with a small photo; the rich editor holds the description.
        add.findViewById(R.id.ll_attachment).performClick();
        Activity upload = AppLauncher.settle();
        ((RecyclerView) upload.findViewById(R.id.rv_attachment)).getChildAt(0).performClick();
        AppLauncher.settle();
        choose(upload, photo("photo.jpg"));
        ((RichEditor) upload.findViewById(R.id.et_desc)).setHtml("请带上季度报表");
        // Confirming returns the description to the add screen as plain text.
        click(upload, "确定");
        AppLauncher.settle();
        assertEquals("请带上季度报表", text(add, R.id.tv_desc));
        add.findViewById(R.id.ll_alarm).performClick();
        Activity alarm = AppLauncher.settle();
        // The reminder list is started for a result, and its choice reaches the add screen only
        // through returnResult.
        click(alarm, "提前30分钟");
        returnResult(add, alarm);
        assertEquals("提前30分钟", text(add, R.id.tv_alarm));
        ((EditText) add.findViewById(R.id.et_title)).setText("季度复盘会");
        click(add, "完成");
        AppLauncher.settle();

        // A successful save closes the add screen.
        assertTrue(add.isFinishing());
        // lisi sees it on its day
        String day = start.toLocalDate().toString();
        // An attendee's account asks the server for that day's meetings; the new one must be there
        // with its photo attached.
        String listed = asUser("lisi", "/mb-gateway/oa-service-api/v1/app/meeting/list?startTime=" + day + "&endTime=" + day);
        assertTrue(listed, listed.contains("季度复盘会") && listed.contains("\"fileName\":\"photo.jpg\""));
        // the reminder is in the phone's calendar, 30 minutes ahead
        assertEquals(30, reminderMinutes("季度复盘会"));
        // the room is taken at that time
        ScheduleAddActivity again = openNewSchedule(home);
        setTime(again, R.id.ll_start_time, R.id.picker_container_start, start);
        setTime(again, R.id.ll_end_time, R.id.picker_container_end, start.plusHours(1));
        // At the same hour the room list must now put the taken room below the free one.
        again.findViewById(R.id.ll_room).performClick();
        MeetingRoomSelectActivity rooms = (MeetingRoomSelectActivity) AppLauncher.settle();
        List<String> roomTexts = texts(rooms);
        assertTrue(roomTexts.toString(), roomTexts.indexOf("101会议室") > roomTexts.indexOf("201会议室"));
    }

    @Test
    public void theAddScreenRefusesAnEndBeforeTheStartNoAttendeesALongTitleAndARoomOutsideItsTimeRules() throws Exception {
        ScheduleAddActivity add = openNewSchedule(login("zhangsan"));
        // A start in the past blocks the room list before it opens.
        setTime(add, R.id.ll_start_time, R.id.picker_container_start, LocalDateTime.now().minusHours(1));
        add.findViewById(R.id.ll_room).performClick();
        assertEquals("会议开始时间已过，无法预订会议室", toast());
        LocalDateTime start = LocalDate.now().plusDays(1).atTime(9, 0);
        setTime(add, R.id.ll_start_time, R.id.picker_container_start, start);
        // A start and end on different days blocks it too.
        setTime(add, R.id.ll_end_time, R.id.picker_container_end, start.plusDays(1));
        add.findViewById(R.id.ll_room).performClick();
        assertEquals("预订会议室时，会议的开始和结束时间须在同一天", toast());

        // On saving, an end an hour before the start is refused.
        setTime(add, R.id.ll_end_time, R.id.picker_container_end, start.minusHours(1));
        click(add, "完成");
        assertEquals("结束时间不能早于开始时间", toast());
        setTime(add, R.id.ll_end_time, R.id.picker_container_end, start.plusHours(1));
        ((EditText) add.findViewById(R.id.et_title)).setText("一二三四五六七八九十一二三四五六七八九十一");
        // The title has 21 characters, one over the limit of 20.
        click(add, "完成");
        assertEquals("日程主题不能超过20个字", toast());
        ((EditText) add.findViewById(R.id.et_title)).setText("周计划");
        // the user unticks themselves in the picker
        add.findViewById(R.id.ll_people).performClick();
        Activity picker = AppLauncher.settle();
        // The picker reads the SelectedContacts singleton, so removing the organiser there is the
        // same as unticking them.
        SelectedContacts.getInstance().removePeople(person(10001, "张三"));
        click(picker, "完成");
        returnResult(add, picker);
        click(add, "完成");
        // With nobody left the save is refused and the screen stays open.
        assertEquals("请添加参会人", toast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aChangedTimeClearsTheRoomARoomNeedingApprovalIsConfirmedAndBusyAttendeesAreNamedBeforeSaving() throws Exception {
        ScheduleAddActivity add = openNewSchedule(login("zhangsan"));
        // Tomorrow from 10:00 to 11:00.
        LocalDateTime start = LocalDate.now().plusDays(1).atTime(10, 0);
        setTime(add, R.id.ll_start_time, R.id.picker_container_start, start);
        setTime(add, R.id.ll_end_time, R.id.picker_container_end, start.plusHours(1));
        pickRoom(add, "多功能厅");
        // Tapping the start time once a room is set clears the room and warns.
        add.findViewById(R.id.ll_start_time).performClick();
        assertEquals("更改时间后请重新选择会议室", toast());
        assertEquals("无", text(add, R.id.tv_room));
        add.findViewById(R.id.ll_start_time).performClick();
        pickRoom(add, "多功能厅");
        ((EditText) add.findViewById(R.id.et_title)).setText("预算沟通会");

        // Saving first asks to confirm the room's approval, then names the attendees already busy
        // at that time; each dialog's 确定 moves on.
        click(add, "完成");
        assertTrue(dialogTexts().contains("会议室预订审批"));
        click(add, "确定");
        AppLauncher.settle();
        // zhangsan is in 季度预算评审 then
        assertTrue(dialogTexts().toString(), dialogTexts().contains("张三"));
        click(add, "确定");
        AppLauncher.settle();

        assertTrue(add.isFinishing());
        String day = start.toLocalDate().toString();
        JsonObject saved = null;
        // The meetings for that day are read from the first group in data, and the new one is
        // picked out by its theme.
        for (JsonElement m : JsonParser.parseString(asUser("zhangsan", "/mb-gateway/oa-service-api/v1/app/meeting/list?startTime="
                + day + "&endTime=" + day)).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("list")) {
            if ("预算沟通会".equals(m.getAsJsonObject().get("theme").getAsString())) saved = m.getAsJsonObject();
        }
        // The meeting booked through approval is saved with approvalStatus 1.
        assertEquals(1, saved.get("approvalStatus").getAsInt());
    }

    @Test
    public void theDetailAddsAttendeesOnceAndADeletedMeetingLeavesItsDayTheCacheAndTheCalendarReminder() throws Exception {
        ScheduleActivity schedule = openCalendar(login("zhangsan"));
        ScheduleDetailActivity detail = openMeeting(schedule, LocalDate.now().plusDays(2), "客户拜访准备");
        assertTrue(texts(detail).contains("李四"));
        // The reminder entry sits in the detail's 更多 menu, and its list answers through
        // returnResult.
        more(detail, R.id.ll_alarm);
        Activity alarm = AppLauncher.settle();
        click(alarm, "提前15分钟");
        returnResult(detail, alarm);
        assertEquals(15, reminderMinutes("客户拜访准备"));

        pickAttendees(detail, person(10002, "李四"));
        // Picking someone who already attends is refused with a toast.
        assertEquals("所选人员已在参会人中", toast());
        pickAttendees(detail, person(10003, "王五"));
        assertTrue(texts(detail).contains("王五"));

        // Deleting asks for confirmation; the meeting must then be gone from the phone calendar,
        // the cache database and the calendar screen behind.
        more(detail, R.id.ll_delete);
        click(detail, "确定");
        AppLauncher.settle();
        assertEquals("删除成功", toast());
        assertTrue(detail.isFinishing());
        assertEquals(-1, reminderMinutes("客户拜访准备"));
        assertFalse(cachedTitles().contains("客户拜访准备"));
        assertFalse(texts(schedule).contains("客户拜访准备"));
    }

    @Test
    public void anEditedMeetingKeepsItsStartAndShowsItsNewTitleInItsDetailAndOnItsDay() throws Exception {
        ScheduleActivity schedule = openCalendar(login("zhangsan"));
        ScheduleDetailActivity detail = openMeeting(schedule, LocalDate.now().plusDays(3), "外出培训");
        // edit goes through the 更多 menu to the add screen in edit mode.
        ScheduleAddActivity edit = edit(detail);
        assertEquals("编辑日程", ((CommonTitleBar) edit.findViewById(R.id.title_bar)).getTitle());
        // its start, 09:00, is not nudged as a new schedule's is
        assertEquals(LocalDate.now().plusDays(3).atTime(9, 0),
                LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(edit.getSchedule().startTime), ZoneId.systemDefault()));
        ((EditText) edit.findViewById(R.id.et_title)).setText("外出培训（上海）");
        click(edit, "完成");
        AppLauncher.settle();

        assertTrue(edit.isFinishing());
        // The detail below picks up the new title once the edit screen closes.
        assertEquals("外出培训（上海）", text(detail, R.id.tv_schedule_name));
        // Going back shows the calendar with the day's list under the new title.
        detail.onBackPressed();
        AppLauncher.settle();
        assertTrue(texts(schedule).contains("外出培训（上海）"));
    }

    @Test
    public void anEditedMeetingsReminderIsUpdatedInThePhonesCalendarNotAddedAgain() throws Exception {
        ScheduleActivity schedule = openCalendar(login("zhangsan"));
        ScheduleDetailActivity detail = openMeeting(schedule, LocalDate.now().plusDays(7), "技术分享会");
        ScheduleAddActivity edit = edit(detail);
        edit.findViewById(R.id.ll_alarm).performClick();
        Activity alarm = AppLauncher.settle();
        click(alarm, "提前30分钟");
        returnResult(edit, alarm);
        click(edit, "完成");
        AppLauncher.settle();
        assertEquals(30, reminderMinutes("技术分享会"));

        edit = edit(detail);
        ((EditText) edit.findViewById(R.id.et_title)).setText("技术分享会（线上）");
        click(edit, "完成");
        AppLauncher.settle();
        assertEquals(30, reminderMinutes("技术分享会（线上）"));
        // Lookups go by title: had the edit added a second event instead of changing the first,
        // the old title would still find a reminder rather than -1.
        assertEquals(-1, reminderMinutes("技术分享会"));
    }

    @Test
    public void aScanBySomeoneNotAttendingShowsTheRefusalEvenAfterAnEdit() throws Exception {
        // lisi saves an edit of a meeting of lisi's (the edit goes out on the app's bus), then scans the
        // check-in code of zhangsan's meeting, whose attendees lisi is not among
        Activity home = login("lisi");
        ScheduleActivity schedule = openCalendar(home);
        ScheduleDetailActivity detail = openMeeting(schedule, LocalDate.now().plusDays(5), "年度战略研讨会");
        click(edit(detail), "完成");
        AppLauncher.settle();
        // Closing the detail and the calendar leaves home on top, where the scan starts.
        detail.finish();
        schedule.finish();
        AppLauncher.settle();

        // The scan must end in a refusal toast instead of a detail screen.
        allowWhenAsked(scanCheckInCode(home, "M1008"));
        assertEquals("您不在本次会议的参会人中", toast());
    }

    @Test
    public void theOrganiserShowsTheCheckInCodeClosesAndOpensTheCheckInAndSeesWhoSigned() throws Exception {
        Activity home = login("zhangsan");
        // The meeting is tapped straight from home's list.
        click(home, "部门例会");
        ScheduleDetailActivity detail = (ScheduleDetailActivity) AppLauncher.settle();
        // Opening the detail may ask for a permission, which is allowed so the screen goes on.
        allowWhenAsked(detail);
        more(detail, R.id.ll_check_in);
        MeetingSignActivity sign = (MeetingSignActivity) AppLauncher.settle();
        // The check-in code is drawn as an image.
        assertNotNull(((ImageView) sign.findViewById(R.id.iv_image)).getDrawable());
        String signUrl = "/mb-gateway/meeting-room-api/v1/meeting/signUrl?meetingId=M1012";
        // The switch flips allowInviteSign on the server, which is read back after each tap: off,
        // then on.
        sign.findViewById(R.id.iv_switch).performClick();
        AppLauncher.settle();
        assertTrue(asUser("zhangsan", signUrl).contains("\"allowInviteSign\":false"));
        sign.findViewById(R.id.iv_switch).performClick();
        AppLauncher.settle();
        assertTrue(asUser("zhangsan", signUrl).contains("\"allowInviteSign\":true"));

        // 详情 lists who has checked in; its unsigned tab then lists the organiser and drops the
        // attendee who checked in.
        click(sign, "详情");
        Activity who = AppLauncher.settle();
        assertTrue(texts(who).contains("王五"));
        who.findViewById(R.id.ll_unsigned_in).performClick();
        AppLauncher.settle();
        assertTrue(texts(who).contains("张三"));
        assertFalse(texts(who).contains("王五"));
    }

    @Test
    public void anAttendeeChecksInByScanningTheMeetingsCode() throws Exception {
        Activity home = login("lisi");
        // For an attendee, the scan opens the meeting's detail directly.
        ScheduleDetailActivity detail = (ScheduleDetailActivity) scanCheckInCode(home, "M1012");
        allowWhenAsked(detail);

        assertTrue(dialogTexts().contains("签到成功"));
        assertEquals("部门例会", text(detail, R.id.tv_schedule_name));
        String signed = asUser("zhangsan", "/mb-gateway/meeting-room-api/v1/meeting/sign/detail/list?meetingId=M1012");
        // The regex needs the name inside the signList array (no ] before it) and ahead of
        // unSignList, so a name found only among the unsigned fails.
        assertTrue(signed, signed.matches(".*\"signList\":\\[[^\\]]*李四.*\"unSignList\".*"));
    }

    @Test
    public void aReminderIsWrittenAtItsOffsetReadBackInSecondsAndRemovedWhenSwitchedOff() {
        Application app = RuntimeEnvironment.getApplication();
        ScheduleInfo info = new ScheduleInfo();
        info.meetingId = "R-1";
        info.title = "提醒测试";
        // Starts a day from now and lasts an hour.
        info.startTime = System.currentTimeMillis() + 86_400_000L;
        info.endTime = info.startTime + 3_600_000L;
        // 3600 seconds ahead is written to the phone calendar as a 60-minute reminder, while
        // getRemindMinutes gives the seconds back.
        info.remindSeconds = 3600;
        ScheduleAlarmHelper.updateAlarm(app, info);
        assertEquals(60, reminderMinutes("提醒测试"));
        assertEquals(3600, ScheduleAlarmHelper.getRemindMinutes(app, "R-1"));

        // A second updateAlarm replaces the stored offset, which becomes 300 seconds.
        info.remindSeconds = 300;
        ScheduleAlarmHelper.updateAlarm(app, info);
        assertEquals(300, ScheduleAlarmHelper.getRemindMinutes(app, "R-1"));

        // Switching off removes the reminder row and makes getRemindMinutes answer -99, the value
        // getAlarmText names as no reminder.
        ScheduleAlarmHelper.toggleAlarm(app, "R-1", false);
        assertEquals(-1, reminderMinutes("提醒测试"));
        assertEquals(-99, ScheduleAlarmHelper.getRemindMinutes(app, "R-1"));
    }

    // ---- the user's steps

    /** From the launcher through the login screen, as the user signs in. */
    static Activity login(String account) throws Exception {
        return AppLauncher.loginAs(account);
    }

    /** Home's title bar: the quick actions, "new schedule"; the calendar permission allowed when asked. */
    static ScheduleAddActivity openNewSchedule(Activity home) throws Exception {
        // iv_workflow opens a popup window; the application shadow hands back the latest one so
        // its schedule entry can be tapped.
        home.findViewById(R.id.iv_workflow).performClick();
        shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.ll_schedule).performClick();
        ScheduleAddActivity add = (ScheduleAddActivity) AppLauncher.settle();
        allowWhenAsked(add);
        return add;
    }

    /** Home's "更多日程": the schedule calendar. */
    static ScheduleActivity openCalendar(Activity home) throws Exception {
        home.findViewById(R.id.tv_more).performClick();
        return (ScheduleActivity) AppLauncher.settle();
    }

    /** Taps the day in the month (swiping to the next month first when it is there), then the meeting on that day. */
    static ScheduleDetailActivity openMeeting(ScheduleActivity schedule, LocalDate day, String title) throws Exception {
        View month = ((ViewGroup) schedule.findViewById(R.id.calendar_view)).getChildAt(1);
        // getSelectedTime is the calendar's selected day in epoch milliseconds; a different month
        // gets one swipe left, so only this month and the next can be reached.
        LocalDate shown = java.time.Instant.ofEpochMilli(schedule.getSelectedTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        if (shown.getMonthValue() != day.getMonthValue()) {
            swipe(month, -month.getWidth() / 2f, 0);
            AppLauncher.settle();
        }
        LocalDate first = day.withDayOfMonth(1);
        // Cells start on Sunday: getValue is 1 for Monday through 7 for Sunday, so % 7 gives the
        // 1st's column. If the 1st is a Wednesday (3), day 10 is cell 3 + 9 = 12, in column 5 of
        // row 1.
        int cell = first.getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
        long t = SystemClock.uptimeMillis();
        // The cell's centre: a seventh of the width across, and a sixth of the height down for a
        // grid of six weeks.
        float x = (cell % 7 + 0.5f) * month.getWidth() / 7f;
        float y = (cell / 7 + 0.5f) * month.getHeight() / 6f;
        // A down and an up 10 ms apart at one point make a tap.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        AppLauncher.settle();
        click(schedule, title);
        ScheduleDetailActivity detail = (ScheduleDetailActivity) AppLauncher.settle();
        allowWhenAsked(detail);
        return detail;
    }

    /** The detail's "更多" menu, then one of its entries. */
    static void more(ScheduleDetailActivity detail, int entry) throws Exception {
        click(detail, "更多");
        shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        AppLauncher.settle();
    }

    /** The detail's "更多" → edit: the edit screen. */
    static ScheduleAddActivity edit(ScheduleDetailActivity detail) throws Exception {
        more(detail, R.id.ll_edit);
        return (ScheduleAddActivity) AppLauncher.settle();
    }

    /**
     * Home's quick actions → scan, the camera allowed; the camera reads the check-in code of the
     * meeting (its organiser zhangsan's); returns the screen the app then shows.
     */
    static Activity scanCheckInCode(Activity home, String meetingId) throws Exception {
        home.findViewById(R.id.iv_workflow).performClick();
        shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.ll_qr_scan).performClick();
        QrCodeActivity scan = (QrCodeActivity) AppLauncher.settle();
        allowWhenAsked(scan);
        // The organiser's sign URL, taken out of the server's JSON by the regex, is given to the
        // scan screen as the decoded code in place of the camera.
        scan.onScanQRCodeSuccess(asUser("zhangsan", "/mb-gateway/meeting-room-api/v1/meeting/signUrl?meetingId=" + meetingId)
                .replaceAll(".*\"signUrl\":\"([^\"]+)\".*", "$1"));
        return AppLauncher.settle();
    }

    /** Opens the row's time wheels and turns them to the time, as a user scrolls them. */
    static void setTime(ScheduleAddActivity add, int row, int picker, LocalDateTime time) throws Exception {
        add.findViewById(row).performClick();
        AppLauncher.settle();
        View wheels = add.findViewById(picker);
        // The wheels are set in order: year, month, day, hour, minute.
        int[] ids = {com.quaneno.oa.lib.common.R.id.year, com.quaneno.oa.lib.common.R.id.month, com.quaneno.oa.lib.common.R.id.day,
                com.quaneno.oa.lib.common.R.id.hour, com.quaneno.oa.lib.common.R.id.min};
        int[] want = {time.getYear(), time.getMonthValue(), time.getDayOfMonth(), time.getHour(), time.getMinute()};
        for (int i = 0; i < ids.length; i++) {
            // The time is read again from the schedule before each wheel, so each drag is the gap
            // to what the screen holds after the earlier wheels moved; hour 10 shown and 9 wanted
            // gives a drag of -1 row.
            long now = row == R.id.ll_start_time ? add.getSchedule().startTime : add.getSchedule().endTime;
            LocalDateTime shown = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(now), ZoneId.systemDefault());
            int[] has = {shown.getYear(), shown.getMonthValue(), shown.getDayOfMonth(), shown.getHour(), shown.getMinute()};
            drag(wheels.findViewById(ids[i]), want[i] - has[i]);
        }
        add.findViewById(row).performClick();
        AppLauncher.settle();
    }

    static void swipe(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // One move straight to the end point, then up there, 20 ms in all.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** A vertical drag of that many rows (up for later values). */
    static void drag(View wheel, int rows) {
        if (rows == 0) return;
        // A row is a fifth of the wheel's height; with a 250 px wheel, a drag of 3 moves the
        // finger from y 125 up to -25.
        int row = wheel.getHeight() / 5;
        long t = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
    }

    /** The attendee row opens the contact picker; the people are ticked there and "完成" returns them. */
    static void pickAttendees(Activity screen, ContactPeople... people) throws Exception {
        // The add screen and the detail screen use different views for adding attendees.
        screen.findViewById(screen instanceof ScheduleAddActivity ? R.id.ll_people : R.id.tv_add_attendees).performClick();
        Activity picker = AppLauncher.settle();
        for (ContactPeople p : people) {
            // People are put straight into the SelectedContacts singleton the picker reads,
            // instead of being ticked in its list.
            SelectedContacts.getInstance().addPeople(p);
        }
        click(picker, "完成");
        returnResult(screen, picker);
    }

    /** The room row opens the room list; a tap on the room chooses it. */
    static void pickRoom(Activity add, String room) throws Exception {
        add.findViewById(R.id.ll_room).performClick();
        Activity rooms = AppLauncher.settle();
        click(rooms, room);
        AppLauncher.settle();
    }

    // ---- the phone's part

    /** The permission dialog: the user allows what the screen asks for. */
    static void allowWhenAsked(Activity activity) throws Exception {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // When the screen has asked for nothing, there is nothing to answer.
        if (asked == null) return;
        // Granting on the application as well makes later permission checks pass, not only this
        // callback.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The screen's callback gets every requested permission marked granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        AppLauncher.settle();
    }

    /** The phone's file picker (outside the app) answers the screen with a file. */
    static void choose(Activity activity, Uri file) throws Exception {
        // Takes the intent the screen started for a result and answers it with RESULT_OK and the
        // file's URI as data.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(file));
        AppLauncher.settle();
    }

    /** A small photo on the phone. */
    static Uri photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new java.io.FileOutputStream(file)) {
            // An 8 by 8 bitmap saved as a JPEG at quality 90 in the app's cache directory.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** A screen started for a result has finished: its result goes back to the one that started it. */
    static void returnResult(Activity caller, Activity finished) throws Exception {
        // The finished screen must have called finish; its result code and intent reach the
        // caller's onActivityResult.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppLauncher.settle();
    }

    /** The event reminder minutes the phone's calendar holds for the event of that title; -1 for none. */
    static int reminderMinutes(String title) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Finds the first event with that title; when two events share a title, only one is read.
        try (Cursor event = resolver.query(PhoneCalendar.EVENTS, new String[]{"_id"}, "title = ?", new String[]{title}, null)) {
            if (!event.moveToFirst()) return -1;
            try (Cursor reminder = resolver.query(PhoneCalendar.REMINDERS, new String[]{"minutes"}, "event_id = ?",
                    new String[]{String.valueOf(event.getLong(0))}, null)) {
                // Only the event's first reminder is read.
                return reminder.moveToFirst() ? reminder.getInt(0) : -1;
            }
        }
    }

    // ---- looking at screens

    static List<String> texts(Activity activity) {
        // Dialogs have their own windows, so their texts are not in this list.
        return AppLauncher.visibleTexts(activity.getWindow().getDecorView());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the shown text (in the screen or its latest dialog), or the clickable row holding it. */
    static void click(Activity activity, String text) {
        View found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Showing dialogs are searched first, so a dialog's button wins over the same text on
            // the screen behind.
            if (found == null && dialog.isShowing()) found = find(dialog.getWindow().getDecorView(), text);
        }
        if (found == null) found = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + texts(activity), found);
        // Climbs to the nearest ancestor with a click listener, since a text often sits inside a
        // clickable row.
        while (!found.hasOnClickListeners() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    private static View find(View view, String text) {
        // Hidden views and all their children are skipped, so a text on a gone view never matches.
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the dialogs on the screen. */
    static List<String> dialogTexts() {
        List<String> texts = new java.util.ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs no longer showing are skipped.
            if (dialog.isShowing()) texts.addAll(AppLauncher.visibleTexts(dialog.getWindow().getDecorView()));
        }
        return texts;
    }

    static String toast() {
        // Only the latest toast's text is returned; an earlier toast in the same step is not seen.
        return ShadowToast.getTextOfLatestToast();
    }

    static ContactPeople person(long id, String name) {
        ContactPeople p = new ContactPeople();
        p.id = id;
        p.name = name;
        return p;
    }

    /** The titles in the schedule screens' Room cache. */
    static List<String> cachedTitles() {
        List<String> titles = new java.util.ArrayList<>();
        // Opens the schedule database read-only next to the app's own connection and reads the
        // title column of its schedule table.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("schedule").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT title FROM schedule", null)) {
            while (c.moveToNext()) titles.add(c.getString(0));
        } finally {
            db.close();
        }
        return titles;
    }

    /** What the server answers another user (signed in on another phone) for a GET. */
    static String asUser(String account, String path) throws Exception {
        // Signs that account in again on every call, as a second phone would, so the app's own
        // session and token stay untouched.
        HttpURLConnection login = (HttpURLConnection) new URL("https://api.company-oa.example/mb-gateway/oa-service-api/v2/internal/app/user/login").openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        login.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = login.getOutputStream()) {
            out.write(("{\"account\":\"" + account + "\",\"password\":\"x\"}").getBytes(StandardCharsets.UTF_8));
        }
        // The token is cut out of the login answer by a regex instead of being parsed.
        String token = read(login).replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        HttpURLConnection get = (HttpURLConnection) new URL("https://api.company-oa.example" + path).openConnection();
        get.setRequestProperty("Authorization", token);
        return read(get);
    }

    private static String read(HttpURLConnection connection) throws Exception {
        // An error status makes getInputStream throw, which fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
