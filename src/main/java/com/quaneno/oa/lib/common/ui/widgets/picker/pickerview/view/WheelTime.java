/*
 * Drives six WheelViews as a date-time chooser. It fills each wheel with formatted values plus a
 * label, turns the wheels to a given time and reads them back into milliseconds. Wheel indexes 0
 * to 5 stand for year to second throughout, and value() maps a wheel's row back to its number. A
 * user change on the year or month wheel rebuilds the day list before the change callback runs;
 * setDate moves the wheels without calling the callback.
 */
package com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaneno.oa.lib.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The year, month, day, hour, minute and second wheels of a time picker, placed in the view's child
 * with id timepicker (made when missing) and found there again by their ids, so two WheelTimes on
 * one view share the wheels. The day wheel always holds just the days of the chosen month: moving
 * from 31 January to February settles on the 28th (29th in a leap year). Years run 1900-2100;
 * seconds stay 00 where their wheel is hidden.
 */
public class WheelTime {

    /**
     * Ids in wheel order; they let an existing layout supply its own WheelViews.
     */
    private static final int[] IDS = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min, R.id.second};
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final WheelView[] wheels = new WheelView[6];
    /**
     * The suffix added to each value of the wheel with the same index; it needs six entries.
     */
    private String[] labels;
    /**
     * Set by use00TimePicker; while null, user changes go unreported.
     */
    private Runnable onChange;

    /**
     * Year to minute wheels.
     *
     * @param gravity  the text gravity within each wheel
     * @param textSize in dp
     */
    public WheelTime(View view, int gravity, int textSize) {
        this(view, new boolean[]{true, true, true, true, true, false}, gravity, textSize);
    }

    WheelTime(View view, boolean[] type, int gravity, int textSize) {
        Context context = view.getContext();
        Resources res = view.getResources();
        // Resource labels are the default; setLabels may replace them later.
        labels = new String[]{res.getString(R.string.pickerview_year), res.getString(R.string.pickerview_month),
                res.getString(R.string.pickerview_day), res.getString(R.string.pickerview_hours),
                res.getString(R.string.pickerview_minutes), res.getString(R.string.pickerview_seconds)};
        View found = view.findViewById(R.id.timepicker);
        ViewGroup holder;
        // A holder that exists but is not a ViewGroup is ignored, and a new row is appended to the
        // view, which is cast to ViewGroup for that.
        if (found instanceof ViewGroup) {
            holder = (ViewGroup) found;
        } else {
            LinearLayout row = new LinearLayout(context);
            row.setId(R.id.timepicker);
            ((ViewGroup) view).addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = row;
        }
        for (int i = 0; i < 6; i++) {
            View wheel = holder.findViewById(IDS[i]);
            // Wheels already in the holder are reused with their own layout params; missing ones
            // are added with equal weight, so the visible wheels share the width.
            if (!(wheel instanceof WheelView)) {
                wheel = new WheelView(context);
                wheel.setId(IDS[i]);
                holder.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            final int which = i;
            wheels[i] = (WheelView) wheel;
            wheels[i].setVisibility(type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setGravity(gravity);
            wheels[i].setTextSize(textSize);
            wheels[i].setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // Year and month refill the day wheel before onChange runs, so the callback
                    // already sees the clamped day.
                    if (which <= 1) {
                        fillDays(value(0), value(1));
                    }
                    if (onChange != null) {
                        onChange.run();
                    }
                }
            });
        }
        // Fills every wheel, which also gives the day wheel its first list.
        setDate(System.currentTimeMillis());
    }

    /**
     * The chosen time, in milliseconds.
     */
    public long getDate() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // clear drops the milliseconds and all other fields, so only the six wheel values count;
        // month row 2 gives value 3, passed as 2 because Calendar months count from 0.
        c.clear();
        c.set(value(0), value(1) - 1, value(2), value(3), value(4), value(5));
        return c.getTimeInMillis();
    }

    /**
     * Turns the wheels to the time, to the minute (and second); a year out of 1900-2100 is brought
     * to the nearest end.
     */
    public void setDate(long timeInMillis) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        int year = Math.max(START_YEAR, Math.min(END_YEAR, c.get(java.util.Calendar.YEAR)));
        fill(0, START_YEAR, END_YEAR, "%d");
        fill(1, 1, 12, "%02d");
        fill(3, 0, 23, "%02d");
        fill(4, 0, 59, "%02d");
        fill(5, 0, 59, "%02d");
        // Wheels are filled before their rows are set, because setCurrentItem clamps to the
        // current list. The day wheel is refilled for the new month before its row is set, so day
        // 31 is not cut short by an earlier, shorter month. Year 2100 is row 200.
        wheels[0].setCurrentItem(year - START_YEAR);
        // Calendar months count from 0, which matches the row in the 1-12 list.
        wheels[1].setCurrentItem(c.get(java.util.Calendar.MONTH));
        fillDays(year, c.get(java.util.Calendar.MONTH) + 1);
        wheels[2].setCurrentItem(c.get(java.util.Calendar.DAY_OF_MONTH) - 1);
        wheels[3].setCurrentItem(c.get(java.util.Calendar.HOUR_OF_DAY));
        wheels[4].setCurrentItem(c.get(java.util.Calendar.MINUTE));
        // A hidden seconds wheel is set to row 0, so getDate returns whole minutes.
        wheels[5].setCurrentItem(wheels[5].getVisibility() == View.VISIBLE ? c.get(java.util.Calendar.SECOND) : 0);
    }

    /**
     * Runs the callback each time a wheel settles on a new value.
     */
    public void use00TimePicker(Runnable callback) {
        this.onChange = callback;
    }

    public void setTextColorCenter(int color) {
        for (WheelView wheel : wheels) {
            wheel.setCenterColor(color);
        }
    }

    /**
     * answerColor, questionColor and setWheelModeColor only pass the color on to the setter just
     * above each of them.
     */
    public void answerColor(int color) {
        setTextColorCenter(color);
    }

    public void setTextColorOut(int color) {
        for (WheelView wheel : wheels) {
            wheel.setOutColor(color);
        }
    }

    public void questionColor(int color) {
        setTextColorOut(color);
    }

    public void setDividerColor(int color) {
        for (WheelView wheel : wheels) {
            wheel.setDividerColor(color);
        }
    }

    public void setWheelModeColor(int color) {
        setDividerColor(color);
    }

    void setLabels(String[] labels) {
        // Reads the time first, because setDate rebuilds every list with the new labels and then
        // restores the same rows.
        long date = getDate();
        this.labels = labels;
        setDate(date);
    }

    void setVisibleCount(int count) {
        for (WheelView wheel : wheels) {
            wheel.setVisibleCount(count);
        }
    }

    private int value(int wheel) {
        // Year rows start at 1900, month and day rows at 1, and the rest at 0; for example, month
        // row 11 is 12.
        int start = wheel == 0 ? START_YEAR : wheel <= 2 ? 1 : 0;
        return start + wheels[wheel].getCurrentItem();
    }

    private void fillDays(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        // Taking day 1 of the month lets getActualMaximum give its length: 28 or 29 for February,
        // 30 or 31 otherwise.
        c.set(year, month - 1, 1);
        fill(2, 1, c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH), "%02d");
    }

    private void fill(int wheel, int from, int to, String format) {
        List<String> items = new ArrayList<>();
        for (int v = from; v <= to; v++) {
            // Each item is the formatted number followed by the wheel's label; "%02d" turns 5 into
            // 05 before the label.
            items.add(String.format(format, v) + labels[wheel]);
        }
        wheels[wheel].setItems(items);
    }
}
