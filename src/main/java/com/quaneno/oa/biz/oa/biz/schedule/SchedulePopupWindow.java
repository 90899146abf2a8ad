/*
 * Popup window subclass carrying a listener type that takes a selected index.
 */
package com.quaneno.oa.biz.oa.biz.schedule;

import android.widget.PopupWindow;

public class SchedulePopupWindow extends PopupWindow {

    SelectionListener listener;

    static interface SelectionListener {
        void onSelected(int index);
    }
}
