package com.quaneno.oa.biz.oa.biz.schedule;

import android.view.View;

/**
 * 选择普通日程（类型 0）
 */
class ScheduleTypePopup$2 implements View.OnClickListener {
    ScheduleTypePopup popup;

    @Override
    public void onClick(View view) {
        ScheduleTypePopup.OnScheduleTypeActionListener listener = popup.listener;
        if (listener != null) {
            listener.onSelected(0);
        }
        popup.dismiss();
    }
}
