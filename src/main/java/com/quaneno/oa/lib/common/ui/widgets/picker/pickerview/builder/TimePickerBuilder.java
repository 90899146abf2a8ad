/*
 * Holds the time picker's settings with their defaults and passes them all to TimePickerView's
 * constructor in build(), then turns the new picker to the stored date. Every setter only stores a
 * value and returns the builder, so calls may come in any order. Nothing is checked until build()
 * runs, and each build() call makes a new picker from the same settings.
 */
package com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.builder;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.listener.CustomLayoutListener;
import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.listener.OnDateSelectListener;
import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.listener.OnTimeSelectListener;
import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Collects the time picker's settings; build() makes the TimePickerView.
 */
public class TimePickerBuilder {

    private final Context context;
    /**
     * Given the result when TimePickerView.returnData is called; may be null.
     */
    private final OnTimeSelectListener timeSelectListener;
    private OnDateSelectListener dateSelectListener;
    /**
     * Zero, the default, makes the picker use a plain LinearLayout instead of an inflated one.
     */
    private int layoutRes;
    private CustomLayoutListener customLayoutListener;
    /**
     * One flag per wheel, year through second; by default only year, month and day show.
     */
    private boolean[] type = {true, true, true, false, false, false};
    /**
     * Null keeps the labels from string resources.
     */
    private String[] labels;
    private int gravity = Gravity.CENTER;
    private int textGravity = Gravity.CENTER;
    /**
     * WheelView raises an even count to the next odd one, so 4 shows 5 rows.
     */
    private int visibleCount = 5;
    /**
     * Null turns the wheels to the current time when build runs.
     */
    private Calendar date;
    private ViewGroup decorView;
    private boolean outsideCancelable = true;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.timeSelectListener = listener;
    }

    /**
     * The picker's own layout; its LinearLayout with id timepicker, if any, takes the wheels.
     */
    public TimePickerBuilder setLayoutRes(int layoutRes, CustomLayoutListener listener) {
        this.layoutRes = layoutRes;
        this.customLayoutListener = listener;
        return this;
    }

    public TimePickerBuilder setDateSelectListener(OnDateSelectListener listener) {
        this.dateSelectListener = listener;
        return this;
    }

    /**
     * Which of the year, month, day, hour, minute and second wheels show.
     */
    public TimePickerBuilder setType(boolean[] type) {
        // The array needs at least six entries, since WheelTime reads type[0] to type[5].
        this.type = type;
        return this;
    }

    public TimePickerBuilder setLabels(String year, String month, String day, String hours, String minutes, String seconds) {
        this.labels = new String[]{year, month, day, hours, minutes, seconds};
        return this;
    }

    public TimePickerBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public TimePickerBuilder setVisibleCount(int count) {
        this.visibleCount = count;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder setDecorView(ViewGroup decorView) {
        this.decorView = decorView;
        return this;
    }

    public TimePickerBuilder setTextGravity(int textGravity) {
        this.textGravity = textGravity;
        return this;
    }

    public TimePickerBuilder setOutsideCancelable(boolean cancelable) {
        this.outsideCancelable = cancelable;
        return this;
    }

    public TimePickerView build() {
        TimePickerView view = new TimePickerView(context, layoutRes, customLayoutListener, type, labels, gravity,
                textGravity, visibleCount, decorView, outsideCancelable, timeSelectListener, dateSelectListener);
        // Runs after the constructor, whose WheelTime has already set the current time, so the
        // stored date replaces it.
        view.setDate(date);
        return view;
    }
}
