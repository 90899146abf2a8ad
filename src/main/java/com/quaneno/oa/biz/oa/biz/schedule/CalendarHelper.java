/*
 * Keeps app meetings in the device calendar through the Android calendar provider, so callers need
 * the calendar read and write permissions. insertEvent, updateEvent and queryReminderMinutes first
 * call ensureCalendar, which finds a local calendar matching the fixed account constants, or
 * creates one and queries it again. insertEvent and updateEvent then write an event row into that
 * calendar with one alert reminder, or none when minutes is -1. queryReminderMinutes reads a
 * reminder back, and deleteEvent works on the event id alone without looking up the calendar.
 */
package com.quaneno.oa.biz.oa.biz.schedule;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

public class CalendarHelper {

    /**
     * Only _ID is read from query results, and it sits in this projection, so getColumnIndex for
     * it never returns -1.
     */
    private static final String[] CALENDAR_PROJECTION = new String[]{
            CalendarContract.Calendars._ID,
            CalendarContract.Events.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT
    };

    /**
     * Parsed on each use; the authority matches the one behind CalendarContract's own content
     * URIs.
     */
    private static String calendarsUri;
    private static String eventsUri;
    private static String remindersUri;
    private static String calendarTitle;

    /**
     * insertLocalCalendar writes these values and queryCalendarId matches on account name, type
     * and owner, so changing them makes the old calendar unfindable and a new one is created on
     * the next call.
     */
    private static String accountName;
    private static String accountType;
    private static String ownerAccount;

    static {
        calendarsUri = "content://com.android.calendar/calendars";
        eventsUri = "content://com.android.calendar/events";
        remindersUri = "content://com.android.calendar/reminders";
        accountName = "指真";
        accountType = "指真";
        ownerAccount = "指真";
        calendarTitle = "指真";
    }

    /**
     * Builds an owner-access, visible, syncing calendar row in the device's default time zone and
     * returns the new row id, or -1 when the provider returns no URI.
     */
    private static long insertLocalCalendar(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, calendarTitle);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ownerAccount);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, ownerAccount);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // The provider accepts inserts into Calendars only from a sync adapter, so the URI marks
        // the caller as one and repeats the account name and type written in the row.
        Uri calendarUri = Uri.parse(calendarsUri);
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        long id = (result == null) ? -1 : ContentUris.parseId(result);
        return id;
    }

    /**
     * Returns an existing calendar id when there is one. Otherwise it inserts a calendar and
     * queries again instead of using the long id from the insert, so the id always comes back as
     * an int from the same lookup. It returns -1 if the insert fails or the second query still
     * finds nothing.
     */
    private static int ensureCalendar(Context context) {
        int id = queryCalendarId(context);
        if (id >= 0) return id;

        long rid = insertLocalCalendar(context);
        if (rid >= 0) {
            return queryCalendarId(context);
        } else {
            return -1;
        }
    }

    /**
     * Returns the _ID of the first calendar whose account name, type and owner equal the
     * constants, or -1 when the cursor is null or has no rows; no sort order is given, so if
     * several match, the provider picks which comes first.
     */
    private static int queryCalendarId(Context context) {
        String selection = "((" + CalendarContract.Events.ACCOUNT_NAME + " = ?" + ") AND ("
                + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?" + ") AND ("
                + CalendarContract.Calendars.OWNER_ACCOUNT + " = ?))";
        String[] selectionArgs = new String[]{accountName, accountType, ownerAccount};
        // 查询
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, selection, selectionArgs, null);
        if (cursor == null) {
            if (cursor != null) cursor.close();
            return -1;
        }

        try {
            int count = cursor.getCount();
            if (count <= 0) return -1;

            cursor.moveToFirst();
            int calendarIdCol = cursor.getColumnIndex(CalendarContract.Calendars._ID);
            // The id is read as an int, which is the type every caller of ensureCalendar works
            // with.
            int calendarId = cursor.getInt(calendarIdCol);
            return calendarId;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Returns the MINUTES of the first reminder row for the event; a reminder set to 15 yields 15.
     * It returns -1 for a null context, a calendar that can't be found or created, a null cursor
     * or no reminders, which is the same value insertEvent takes for no reminder.
     */
    public static int queryReminderMinutes(Context context, long eventID) {
        if (context == null) return -1;
        int calID = ensureCalendar(context);
        if (calID < 0) return -1;

        String[] projection = new String[]{
                CalendarContract.Reminders._ID,
                CalendarContract.Reminders.EVENT_ID,
                CalendarContract.Reminders.MINUTES,
                CalendarContract.Reminders.METHOD,
        };

        String selection = "(" + CalendarContract.Reminders.EVENT_ID + " = ?)";
        String[] selecitonArgs = new String[]{String.valueOf(eventID)};
        // 查询
        Cursor cursor = context.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                projection, selection, selecitonArgs, null);
        if (cursor == null) {
            if (cursor != null) cursor.close();
            return -1;
        }

        try {
            int count = cursor.getCount();
            if (count <= 0) return -1;

            cursor.moveToFirst();
            int minutesCol = cursor.getColumnIndex(CalendarContract.Reminders.MINUTES);
            int minutes = cursor.getInt(minutesCol);
            return minutes;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Returns the new event's id, or -1 when the context is null, the calendar can't be obtained
     * or an insert fails; startTime and endTime go straight into DTSTART and DTEND as epoch
     * milliseconds.
     */
    public static long insertEvent(Context context,
                                   String title,
                                   String description,
                                   String location,
                                   long startTime,
                                   long endTime,
                                   int minutes) {
        if (context == null) return -1;
        /*
            minutes
            -1 - 不提醒
            0 - 对应手机日历中的准时
            >=1 - 对应手机日历中的设置响应时间
         */
        int calID = ensureCalendar(context);
        if (calID < 0) return -1;

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.CALENDAR_ID, calID);
        event.put(CalendarContract.Events.DTSTART, startTime);
        event.put(CalendarContract.Events.DTEND, endTime);
        event.put(CalendarContract.Events.EVENT_LOCATION, location);
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        // Events get this fixed zone, while the calendar created above uses the device's default
        // zone.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");

        Uri newEvent = context.getContentResolver().insert(Uri.parse(eventsUri), event);
        if (newEvent == null) {
            // 添加日历事件失败直接返回
            return -1;
        }

        // Only -1 skips the reminder; 0 and any larger value add one alert row, so minutes 10
        // stores a reminder with MINUTES 10.
        if (minutes == -1) {
            return ContentUris.parseId(newEvent);
        }
        long id = ContentUris.parseId(newEvent);

        ContentValues reminders = new ContentValues();
        reminders.put(CalendarContract.Reminders.EVENT_ID, id);
        reminders.put(CalendarContract.Reminders.MINUTES, minutes);
        reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        Uri result = context.getContentResolver().insert(Uri.parse(remindersUri), reminders);
        // A failed reminder insert returns -1, but the event row inserted above stays in the
        // calendar.
        if (result == null) {
            // 添加日历提醒事件失败直接返回
            return -1;
        }
        return ContentUris.parseId(newEvent);
    }

    /**
     * Overwrites every listed field of event id and returns false when nothing was updated, so the
     * reminders stay untouched. When the update succeeds it replaces all of that event's
     * reminders.
     */
    public static boolean updateEvent(Context context,
                                      long id,
                                      String title,
                                      String description,
                                      String location,
                                      long startTime,
                                      long endTime,
                                      int minutes) {
        /*
            minutes
            -1 - 不提醒
            0 - 对应手机日历中的准时
            >=1 - 对应手机日历中的设置响应时间
         */
        if (context == null) return false;
        // CALENDAR_ID is rewritten on each update, so the event ends up in the helper's calendar.
        int calID = ensureCalendar(context);
        if (calID < 0) return false;

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.CALENDAR_ID, calID);
        event.put(CalendarContract.Events.DTSTART, startTime);
        event.put(CalendarContract.Events.DTEND, endTime);
        event.put(CalendarContract.Events.EVENT_LOCATION, location);
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");

        Uri updateUri = null;
        Uri eventUri = Uri.parse(eventsUri);
        // Addresses the single row by id, e.g. id 42 gives the events URI ending in /42.
        updateUri = ContentUris.withAppendedId(eventUri, id);
        int rows = context.getContentResolver().update(updateUri, event, null, null);
        if (rows <= 0) {
            // 没更新事件直接返回
            return false;
        }

        // 先把以前的提醒删除
        context.getContentResolver().delete(Uri.parse(remindersUri),
                "(" + CalendarContract.Reminders.EVENT_ID + " = ?)",
                new String[]{String.valueOf(id)});

        // The delete above runs before this check, so -1 clears any earlier reminder. Other values
        // insert exactly one new alert reminder, and whether that insert returned a URI becomes
        // the result.
        if (minutes == -1) {
            return true;
        }

        // 重新设置提醒
        long _id = id;
        ContentValues reminders = new ContentValues();
        reminders.put(CalendarContract.Reminders.EVENT_ID, _id);
        reminders.put(CalendarContract.Reminders.MINUTES, minutes);
        reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        Uri newRemindersUri = context.getContentResolver().insert(Uri.parse(remindersUri), reminders);
        return newRemindersUri != null;
    }

    /**
     * Returns false only for a null context. Once the events query has returned, every path inside
     * the try, including a thrown error, returns true, so the result does not tell whether a row
     * was removed.
     */
    public static boolean deleteEvent(Context context, long id) {
        if (context == null) return false;

        // No projection or selection is given: every event is queried and only the row count is
        // used.
        Cursor cursor = context.getContentResolver().query(Uri.parse(eventsUri), null, null, null, null);

        try {
            // A null cursor or an empty events table returns true without attempting the delete.
            if (cursor == null) return true;
            int count = cursor.getCount();
            if (count <= 0) return true;

            Uri deleteUri = null;
            Uri eventUri = Uri.parse(eventsUri);
            deleteUri = ContentUris.withAppendedId(eventUri, id);
            int rowsDeleted = context.getContentResolver().delete(deleteUri, null, null);
            if (rowsDeleted == -1) return true;
            return true;
        } catch (Throwable e) {
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
