package com.quaneno.oa.biz.oa.biz.schedule;

import android.view.View;

/**
 * 关闭日程类型选择弹窗
 */
class ScheduleTypePopup$1 implements View.OnClickListener {
    ScheduleTypePopup popup;

    @Override
    public void onClick(View view) {
        popup.dismiss();
    }
}
