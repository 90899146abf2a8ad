/*
 * Owns the selected day and the scheme map that its two pages read through their delegate field.
 * Construction reads three class names, builds the views by reflection, stacks the week bar, a
 * six-row month page and a hidden one-row week page, then shows today. Every change of day goes
 * through select and then show: show copies the day and rebuilds both pages, then select reports a
 * month change before the selection. The pages call onCellClick, turnPage and onVerticalSwipe;
 * CalendarLayout answers shrink and expand by calling showWeek.
 */
package com.quaneno.oa.lib.common.ui.widgets.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.quaneno.oa.lib.common.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A week bar over a month page (or, shrunk by CalendarLayout, a week row). The views are the
 * classes named by the XML attributes month_view, week_view and week_bar_view, each built with a
 * (Context) constructor. Today starts selected; a tap selects a day, a horizontal swipe shows the
 * next or previous month (week when shrunk) and selects its first day, or today in today's month.
 * Days in the scheme map (keyed by Calendar.toString) get a marker.
 */
public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        /**
         * @param month 1-12
         */
        void onMonthChange(int year, int month);
    }

    /**
     * hasScheme checks only for the key, so any entry stored under a day's toString marks that
     * day.
     */
    final Map<String, Calendar> schemes = new HashMap<>();
    /**
     * Never null after the constructor; select compares the new day against it, and the posted
     * listener runnables read it.
     */
    Calendar selected;
    private final MonthView monthView;
    private final WeekView weekView;
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        String monthClass = a.getString(R.styleable.CalendarView_month_view);
        String weekClass = a.getString(R.styleable.CalendarView_week_view);
        String weekBarClass = a.getString(R.styleable.CalendarView_week_bar_view);
        a.recycle();
        // The week bar is optional and falls back to a plain WeekBar; a missing month or week
        // class makes newView throw, and a class of the wrong type fails the cast.
        WeekBar weekBar = weekBarClass == null ? new WeekBar(context) : (WeekBar) newView(weekBarClass, context);
        monthView = (MonthView) newView(monthClass, context);
        weekView = (WeekView) newView(weekClass, context);
        monthView.delegate = this;
        weekView.delegate = this;
        // 52dp cells: the month page is six cells tall, the week page one.
        int itemHeight = (int) (52 * getResources().getDisplayMetrics().density);
        addView(weekBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(monthView, LayoutParams.MATCH_PARENT, itemHeight * 6);
        addView(weekView, LayoutParams.MATCH_PARENT, itemHeight);
        weekView.setVisibility(GONE);
        // Runs before any listener can exist, so the first selection produces no callbacks.
        show(CalendarUtil.getToday());
    }

    private static View newView(String className, Context context) {
        if (className == null) {
            throw new IllegalStateException("CalendarView needs the month_view and week_view attributes");
        }
        try {
            // The class must be public with a public (Context) constructor; any reflective failure
            // is wrapped in IllegalStateException.
            return (View) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalStateException("cannot build " + className, e);
        }
    }

    /**
     * The listener hears at once (on the next loop) which day is selected.
     */
    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.selectListener = listener;
        // The runnable reads the field when it runs, so if the listener is replaced first, the
        // latest one is called.
        post(new Runnable() {
            @Override
            public void run() {
                if (selectListener != null) {
                    selectListener.onCalendarSelect(selected, false);
                }
            }
        });
    }

    /**
     * The listener hears at once (on the next loop) which month is shown, then each change.
     */
    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (monthChangeListener != null) {
                    monthChangeListener.onMonthChange(selected.year, selected.month);
                }
            }
        });
    }

    /**
     * Today's month, 1-12.
     */
    public int getCurMonth() {
        // Taken from the clock, not from the shown or selected month.
        return CalendarUtil.getToday().getMonth();
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        if (schemeDates != null) {
            schemes.putAll(schemeDates);
        }
        redraw();
    }

    public void addSchemeDate(String key, Calendar calendar) {
        // The key is stored as given; only a key in Calendar.toString form matches a day in
        // hasScheme.
        schemes.put(key, calendar);
        redraw();
    }

    public void removeSchemeDate(Calendar calendar) {
        schemes.remove(calendar.toString());
        redraw();
    }

    void onCellClick(Calendar calendar) {
        // An out-of-range tap is only reported; the selection stays.
        if (!CalendarUtil.isInRange(calendar)) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        select(calendar, true);
    }

    /**
     * One month (one week when shrunk) forward for 1, back for -1.
     */
    void turnPage(int direction) {
        Calendar target;
        if (weekView.getVisibility() == VISIBLE) {
            // Week mode moves seven days from the selected day, keeping its weekday.
            target = CalendarUtil.addDays(selected, 7 * direction);
        } else {
            int month = selected.month + direction;
            // Wraps the year: month 12 + 1 = 13 gives year + 1 and (13 + 11) % 12 + 1 = 1; month 1
            // - 1 = 0 gives year - 1 and (0 + 11) % 12 + 1 = 12.
            int year = selected.year + (month > 12 ? 1 : month < 1 ? -1 : 0);
            month = (month + 11) % 12 + 1;
            Calendar today = CalendarUtil.getToday();
            target = today.year == year && today.month == month ? today : new Calendar(year, month, 1);
        }
        // A target out of range is dropped without any listener call.
        if (CalendarUtil.isInRange(target)) {
            select(target, false);
        }
    }

    void onVerticalSwipe(boolean up) {
        // Walks up all ancestors; without a CalendarLayout among them the swipe has no effect.
        for (ViewParent p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof CalendarLayout) {
                if (up) {
                    ((CalendarLayout) p).shrink();
                } else {
                    ((CalendarLayout) p).expand();
                }
                return;
            }
        }
    }

    void showWeek(boolean week) {
        monthView.setVisibility(week ? GONE : VISIBLE);
        weekView.setVisibility(week ? VISIBLE : GONE);
    }

    private void select(Calendar calendar, boolean isClick) {
        // Worked out before show replaces selected; comparing afterwards would always find the
        // same month.
        boolean monthChanged = calendar.year != selected.year || calendar.month != selected.month;
        show(calendar);
        if (monthChanged && monthChangeListener != null) {
            monthChangeListener.onMonthChange(selected.year, selected.month);
        }
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, isClick);
        }
    }

    private void show(Calendar calendar) {
        // The flags are set on a new instance, not on the caller's object, such as a scheme day or
        // a result of getToday.
        selected = new Calendar(calendar.year, calendar.month, calendar.day);
        selected.currentMonth = true;
        selected.currentDay = selected.equals(CalendarUtil.getToday());
        // Both pages are rebuilt although only one is visible, so switching with showWeek needs no
        // extra setup.
        monthView.setup(selected.year, selected.month);
        weekView.setup(selected);
    }

    private void redraw() {
        // Only repaints, since scheme changes leave the cells unchanged and hasScheme reads the
        // map at draw time.
        monthView.invalidate();
        weekView.invalidate();
    }
}
