package com.quaneno.oa.biz.oa.biz.schedule;

import android.view.View;

/**
 * 选择会议日程（类型 1）
 */
class ScheduleTypePopup$3 implements View.OnClickListener {
    ScheduleTypePopup popup;

    @Override
    public void onClick(View view) {
        ScheduleTypePopup.OnScheduleTypeActionListener listener = popup.listener;
        if (listener != null) {
            listener.onSelected(1);
        }
        popup.dismiss();
    }
}
