/*
 * Keeps the expand state, starting expanded to match CalendarView's initial month page. shrink and
 * expand change it, find the first CalendarView among the descendants and switch it between its
 * month and week pages, then notify the listener. CalendarView reaches these methods from vertical
 * swipes by walking up its parents, so both gesture and code calls land here.
 */
package com.quaneno.oa.lib.common.ui.widgets.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical layout holding a CalendarView (and the content below it) that shrinks the calendar to
 * the selected day's week and expands it back to the month.
 */
public class CalendarLayout extends LinearLayout {

    public interface OnShrinkStateListener {
        void onShrinkStateChanged(boolean isShrink);
    }

    private OnShrinkStateListener shrinkStateListener;
    private boolean expand = true;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setShrinkStateListener(OnShrinkStateListener listener) {
        this.shrinkStateListener = listener;
    }

    public boolean isExpand() {
        return expand;
    }

    public void shrink() {
        setExpand(false);
    }

    public void expand() {
        setExpand(true);
    }

    private void setExpand(boolean expand) {
        // A repeated call in the same state returns early, so the listener hears only real
        // changes.
        if (this.expand == expand) {
            return;
        }
        this.expand = expand;
        CalendarView calendarView = findCalendarView(this);
        if (calendarView != null) {
            // showWeek(true) when shrinking, so the week row replaces the month page.
            calendarView.showWeek(!expand);
        }
        if (shrinkStateListener != null) {
            shrinkStateListener.onShrinkStateChanged(!expand);
        }
    }

    /**
     * Searches depth-first and returns the first match; null when there is none, and then only the
     * state and the listener change.
     */
    private static CalendarView findCalendarView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CalendarView) {
                return (CalendarView) child;
            }
            if (child instanceof ViewGroup) {
                CalendarView found = findCalendarView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
