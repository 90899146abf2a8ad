package com.quaneno.oa.biz.oa.biz.schedule;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quaneno.oa.biz.oa.R;

/**
 * 新建时选择日程类型：普通日程（类型 0）或会议日程（类型 1）。
 */
public class ScheduleTypePopup extends PopupWindow {

    OnScheduleTypeActionListener listener;

    public ScheduleTypePopup(Context context, OnScheduleTypeActionListener actionListener) {
        super(context);
        this.listener = actionListener;
        View view = LayoutInflater.from(context).inflate(R.layout.oa_popup_schedule_type, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.pop_alpha_animation);
        setFocusable(true);
        setOutsideTouchable(true);
        final ScheduleTypePopup popup = this;

        /*
         * 关闭日程类型选择弹窗
         */
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });

        /*
         * 选择普通日程（类型 0）
         */
        view.findViewById(R.id.ll_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScheduleTypePopup.OnScheduleTypeActionListener listener = popup.listener;
                if (listener != null) {
                    listener.onSelected(0);
                }
                popup.dismiss();
            }
        });

        /*
         * 选择会议日程（类型 1）
         */
        view.findViewById(R.id.ll_meeting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScheduleTypePopup.OnScheduleTypeActionListener listener = popup.listener;
                if (listener != null) {
                    listener.onSelected(1);
                }
                popup.dismiss();
            }
        });
    }

    public interface OnScheduleTypeActionListener {
        void onSelected(int type);
    }
}
