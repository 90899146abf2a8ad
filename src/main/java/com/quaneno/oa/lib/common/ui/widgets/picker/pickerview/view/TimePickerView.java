/*
 * Builds the picker as a full-screen FrameLayout overlay: show adds it to the decor view, and an
 * outside tap (when enabled) or the back key removes it. The content view, inflated or plain,
 * holds WheelTime's wheels. Each user change to a wheel goes to the OnDateSelectListener, while
 * the final time reaches the OnTimeSelectListener only when returnData is called. After a dismiss,
 * show can add the same overlay again.
 */
package com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.listener.CustomLayoutListener;
import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.listener.OnDateSelectListener;
import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;

/**
 * A time picker shown inside a view of the screen (the decor view, by default the activity's
 * content): the custom layout, or a plain one, with WheelTime's wheels in it. Built by
 * TimePickerBuilder.
 */
public class TimePickerView {

    /**
     * The full-screen overlay that is the content's parent; show adds it and dismiss removes it.
     */
    private final FrameLayout rootView;
    private final ViewGroup decorView;
    private final WheelTime wheelTime;
    private final OnTimeSelectListener timeSelectListener;
    /**
     * Only the back key reads this; outside taps depend on outsideCancelable alone.
     */
    private boolean cancelable = true;

    /**
     * @param gravity     where the picker sits in the decor view
     * @param textGravity where the text sits in each wheel
     */
    public TimePickerView(Context context, int layoutRes, CustomLayoutListener customLayoutListener, boolean[] type,
                          String[] labels, int gravity, int textGravity, int visibleCount, ViewGroup decorView,
                          boolean outsideCancelable, OnTimeSelectListener timeSelectListener,
                          final OnDateSelectListener dateSelectListener) {
        this.timeSelectListener = timeSelectListener;
        // With no decor view given, an Activity context supplies its content view; any other
        // context leaves decorView null, and show then adds nothing.
        this.decorView = decorView != null || !(context instanceof Activity) ? decorView
                : (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        rootView = new FrameLayout(context);
        View content = layoutRes != 0 ? LayoutInflater.from(context).inflate(layoutRes, rootView, false) : new LinearLayout(context);
        rootView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        // The text size is fixed at 18 dp here; the builder has no setting for it.
        wheelTime = new WheelTime(content, type, textGravity, 18);
        if (labels != null) {
            wheelTime.setLabels(labels);
        }
        wheelTime.setVisibleCount(visibleCount);
        wheelTime.use00TimePicker(new Runnable() {
            @Override
            public void run() {
                if (dateSelectListener != null) {
                    // Reads the wheels when the callback runs, so the date already includes the
                    // wheel that just moved.
                    dateSelectListener.onDateSelect(new Date(wheelTime.getDate()));
                }
            }
        });
        if (customLayoutListener != null) {
            customLayoutListener.onViewClick(content);
        }
        if (outsideCancelable) {
            // Taps on the picker itself stay there; taps around it close it.
            content.setClickable(true);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // Focusable in touch mode so that show can give it focus and back key events reach its key
        // listener.
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release closes the picker; the press is not consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && cancelable) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Whether the back key closes the picker.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void show() {
        // The parent check keeps a second show from adding the overlay twice; with a null decor
        // view, show only requests focus.
        if (rootView.getParent() == null && decorView != null) {
            decorView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        rootView.requestFocus();
    }

    /**
     * Gives the chosen time to the OnTimeSelectListener.
     */
    public void returnData() {
        if (timeSelectListener != null) {
            // A new Date is built from the wheels on each call, so repeated calls give the current
            // choice.
            timeSelectListener.onTimeSelect(new Date(wheelTime.getDate()), null);
        }
    }

    /**
     * Turns the wheels to the date; null means now.
     */
    public void setDate(Calendar date) {
        wheelTime.setDate(date != null ? date.getTimeInMillis() : System.currentTimeMillis());
    }

    private void dismiss() {
        // Removes the overlay from whatever parent holds it; if it is already removed, nothing
        // happens.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
