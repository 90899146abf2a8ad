/*
 * Turns schedule reminder offsets and start/end times into display labels, and keeps each
 * schedule's device calendar event in step with the schedule. The calendar event id for each
 * schedule primary id is kept in AppCache. There, -1 means no event has been added yet and -99
 * means no reminder was chosen. updateAlarm, toggleAlarm and getRemindMinutes read that slot, and
 * scheduleAlarm or toggleAlarm write it. CalendarHelper carries out the event insert, update,
 * delete and reminder lookup. The two filter methods split a synced list on an end-time threshold.
 */
package com.quaneno.oa.biz.oa.biz.schedule;

import android.content.Context;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo;
import com.quaneno.oa.biz.oa.user.AppCache;
import com.quaneno.oa.lib.common.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleAlarmHelper {
    /**
     * times is in seconds: -99 gives the empty label and 0 gives the at-start label. Each later
     * step uses integer division to test whether the next larger unit reaches 1. For example, 5400
     * s gives 1 hour but 0 days, so the hour label shows 5400/3600 = 1.
     */
    public static String getAlarmText(Context context, int times) {
        if (times == -99) {
            return context.getString(R.string.oa_schedule_alarm_time_format_empty);
        }
        if (times == 0) {
            return context.getString(R.string.oa_schedule_alarm_time_format_start);
        }
        int i = times / (60 * 60);
        if (i < 1) {
            return context.getString(R.string.oa_schedule_alarm_time_format_min, times / 60);
        }
        i = times / 60 / 60 / 24;
        if (i < 1) {
            return context.getString(R.string.oa_schedule_alarm_time_format_hour, times / 60 / 60);
        }
        i = times / 60 / 60 / 24 / 7;
        if (i < 1) {
            return context.getString(R.string.oa_schedule_alarm_time_format_day, times / 60 / 60 / 24);
        }
        // i still holds whole weeks from the step above, so 14 days (1209600 s) shows 2 weeks and
        // 13 days falls to the day label.
        return context.getString(R.string.oa_schedule_alarm_time_format_week, i);
    }

    /**
     * Does nothing for a null schedule or one without a primary id. While the cached id is either
     * sentinel, scheduleAlarm decides whether to store -99 or insert a new event. Once a real id
     * is cached, the existing event is rewritten with the current fields.
     */
    public static void updateAlarm(Context context, ScheduleInfo scheduleInfo) {
        if (scheduleInfo == null || scheduleInfo.emptyPrimaryId()) {
            return;
        }
        long eventId = AppCache.getInstance().getScheduleEventId(scheduleInfo.getPrimaryId());
        // 没有添加到日历中
        if (eventId == -1L) {
            scheduleAlarm(context, scheduleInfo);
            return;
        } else if (eventId == -99L) {
            scheduleAlarm(context, scheduleInfo);
            return;
        }

        // 已经添加到日历中
        CalendarHelper.updateEvent(context,
                eventId,
                scheduleInfo.title,
                scheduleInfo.desc,
                scheduleInfo.meetingRoomName,
                scheduleInfo.startTime,
                scheduleInfo.endTime,
                scheduleInfo.getRemindMin());
    }

    /**
     * Keeps, in input order, schedules ending at or after endTime; a null list gives an empty
     * list. With the same threshold it is the exact complement of filterEnded.
     */
    public static List<ScheduleInfo> filterUpcoming(long endTime, List<ScheduleInfo> synList) {
        List<ScheduleInfo> list = new ArrayList<>();
        if (synList == null) {
            return list;
        }
        for (ScheduleInfo scheduleInfo : synList) {
            if (scheduleInfo.endTime >= endTime) {
                list.add(scheduleInfo);
            }
        }

        return list;
    }

    /**
     * Times are epoch milliseconds. After the end the label is "over", strictly between start and
     * end it is "now", and everything else counts down to the start.
     */
    public static String getStatusText(Context context, long startTime, long endTime) {
        long currentTime = System.currentTimeMillis();
        if (currentTime > endTime) {
            return context.getString(R.string.oa_schedule_status_over);
        } else if (currentTime < endTime && currentTime > startTime) {
            return context.getString(R.string.oa_schedule_status_now);
        } else { // 未开始的， 求 倒数几个时间
            // 秒
            long sub = (startTime - currentTime) / 1000;
            // On a different calendar day, anything under 24 hours still reads as 1 day. For
            // example, 23:00 to 01:00 the next day gives sub 7200, so days is 0 and the label
            // shows 1. Under 7 days it shows whole days, and otherwise whole weeks.
            if (!DateUtils.isSameDay(new Date(System.currentTimeMillis()), new Date(startTime))) {
                long days = sub / 60 / 60 / 24;
                if (days < 1) {
                    return context.getString(R.string.oa_schedule_alarm_time_format_day_after, 1);
                }
                long weeks = sub / 60 / 60 / 24 / 7;
                if (weeks < 1) {
                    return context.getString(R.string.oa_schedule_alarm_time_format_day_after, days);
                }
                return context.getString(R.string.oa_schedule_alarm_time_format_week_after, weeks);
            } else {
                // hour
                long hours = sub / 60 / 60;
                if (hours < 1) { // min
                    return context.getString(R.string.oa_schedule_alarm_time_format_min_after, sub / 60);
                } else {
                    return context.getString(R.string.oa_schedule_alarm_time_format_hour_after, hours);
                }
            }
        }
    }

    /**
     * Relies on the caller having checked the primary id. With no remind time selected it stores
     * -99 instead of creating an event. Otherwise it inserts a calendar event and caches its id,
     * so later updateAlarm calls update that event rather than insert again.
     */
    private static void scheduleAlarm(Context context, ScheduleInfo scheduleInfo) {
        long eventID;
        if (scheduleInfo.isSelectedEmptyRemindTime()) {
            // 存储一个空的， 下次不在添加
            AppCache.getInstance().setScheduleEventId(scheduleInfo.getPrimaryId(), -99L);
        } else {
            // 存储id
            eventID = CalendarHelper.insertEvent(context,
                    scheduleInfo.title,
                    scheduleInfo.desc,
                    scheduleInfo.meetingRoomName,
                    scheduleInfo.startTime,
                    scheduleInfo.endTime,
                    scheduleInfo.getRemindMin());
            AppCache.getInstance().setScheduleEventId(scheduleInfo.getPrimaryId(), eventID);
        }
    }

    /**
     * The old id is read before the slot is overwritten, since afterwards it is lost. true resets
     * the slot to -1 so the next updateAlarm inserts afresh, and false stores -99. The delete then
     * runs with whatever id was cached, sentinels included.
     */
    public static void toggleAlarm(Context context, String primaryId, boolean scheduleAlarm) {
        // 先查一下如果有先删除
        long eventId = AppCache.getInstance().getScheduleEventId(primaryId);
        // 如果为remove 则表明要进行remove
        if (scheduleAlarm) {
            AppCache.getInstance().setScheduleEventId(primaryId, -1L);
        } else {
            AppCache.getInstance().setScheduleEventId(primaryId, -99L);
        }
        CalendarHelper.deleteEvent(context, eventId);
    }

    /**
     * @return 提前提醒的秒数；-99 表示不提醒，-1 表示未知
     */
    public static int getRemindMinutes(Context context, String primaryId) {
        // -99 is returned as is. For a real event id, the reminder minutes are converted to
        // seconds (10 gives 600) to match getAlarmText's unit. An uncached id or a failed lookup
        // yields -1.
        long eventId = AppCache.getInstance().getScheduleEventId(primaryId);
        if (eventId == -99L) {
            return -99;
        } else if (eventId != -1L) {
            int remindMin = CalendarHelper.queryReminderMinutes(context, eventId);
            if (remindMin != -1) {
                return remindMin * 60;
            }
        }
        return -1;
    }

    /**
     * Keeps, in input order, schedules ending strictly before endTime; a null list gives an empty
     * list.
     */
    public static List<ScheduleInfo> filterEnded(long endTime, List<ScheduleInfo> synList) {
        List<ScheduleInfo> list = new ArrayList<>();
        if (synList == null) {
            return list;
        }
        for (ScheduleInfo scheduleInfo : synList) {
            if (scheduleInfo.endTime < endTime) {
                list.add(scheduleInfo);
            }
        }
        return list;
    }
}
