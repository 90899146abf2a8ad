/*
 * Serves the system calendar's content URIs from an in-memory SQLite database, so the app's
 * calendar code can write events and reminders and tests can read them back. install registers it
 * under the calendar authority and returns the instance. onCreate builds the three tables. query,
 * update and delete pass through where, which turns a row id in the URI into one more condition.
 * Each install makes a new empty database, and shutdown closes it.
 */
package com.quaneno.oa.biz.oa.biz.schedule;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's part: the system calendar's provider (authority com.android.calendar), which a phone
 * has and Robolectric has not, kept in memory. It holds the calendars, events and reminders tables
 * with the columns CalendarHelper writes; "<table>/<id>" addresses one row.
 */
public class PhoneCalendar extends ContentProvider {
    /**
     * Tests query these two URIs to read what the app wrote.
     */
    static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");
    static final Uri REMINDERS = Uri.parse("content://com.android.calendar/reminders");

    private SQLiteDatabase db;

    /** Puts the calendar on this test's phone. */
    static PhoneCalendar install() {
        return Robolectric.setupContentProvider(PhoneCalendar.class, "com.android.calendar");
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, which is gone once closed.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, account_name TEXT,"
                + " account_type TEXT, calendar_displayName TEXT, visible INTEGER, calendar_color INTEGER,"
                + " calendar_access_level INTEGER, sync_events INTEGER, calendar_timezone TEXT, ownerAccount TEXT,"
                + " canOrganizerRespond INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " description TEXT, dtstart INTEGER, dtend INTEGER, eventLocation TEXT, hasAlarm INTEGER, eventTimezone TEXT)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, method INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        // Arguments are evaluated left to right, so where has filled args before toArray copies
        // it.
        return db.query(table(uri), projection, where(uri, selection, selectionArgs, args), args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        // db.insert returns -1 on failure, which becomes a null URI; otherwise the answer is the
        // new row's URI, such as events/12.
        return id < 0 ? null : ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/" + table(uri)), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.update(table(uri), values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.delete(table(uri), where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI.
        return null;
    }

    private static String table(Uri uri) {
        // The first path segment names the table, so events/5 means the events table; nothing
        // checks that it is one of the three.
        return uri.getPathSegments().get(0);
    }

    /** The selection, narrowed to the row id the uri names. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        // The caller's arguments come first and the id last, in the same order as the placeholders
        // built below.
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        if (uri.getPathSegments().size() < 2) return selection;
        args.add(uri.getPathSegments().get(1));
        // For events/5 with selection title = ? and argument A, the result is (title = ?) AND _id
        // = ? with A then 5; with no selection it is just _id = ?.
        return (selection == null ? "" : "(" + selection + ") AND ") + "_id = ?";
    }
}
