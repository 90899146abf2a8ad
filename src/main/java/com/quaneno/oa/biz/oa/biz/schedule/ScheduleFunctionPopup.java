/*
 * A bottom action sheet for one schedule entry, offering check-in, meeting minutes, reminder, edit
 * and delete. The constructor inflates the layout, wires each row's click handler and runs
 * updateVisibility; show() can swap in another ScheduleInfo, recompute the rows and display the
 * sheet above the navigation bar. Click handlers read the scheduleInfo field when tapped, so they
 * act on the entry last passed to show() or the constructor. Reminder, delete and minutes clicks
 * are reported through ActionListener, while check-in, minutes and edit also launch their screens
 * directly; every action dismisses the sheet.
 */
package com.quaneno.oa.biz.oa.biz.schedule;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo;
import com.quaneno.oa.biz.oa.biz.schedule.sign.MeetingSignActivity;
import com.quaneno.oa.biz.oa.flutter.FlutterRouter;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.ui.widgets.bottombar.BottomBarUtils;

public class ScheduleFunctionPopup extends PopupWindow {

    Context context;
    LinearLayout checkInLayout;
    LinearLayout meetingNoteLayout;
    LinearLayout alarmLayout;
    LinearLayout editLayout;
    LinearLayout deleteLayout;
    TextView cancelView;
    TextView meetingNoteView;

    ScheduleInfo scheduleInfo;
    ActionListener listener;

    public ScheduleFunctionPopup(Context context, ScheduleInfo scheduleInfo, ActionListener listener) {
        super(context);
        this.context = context;
        this.scheduleInfo = scheduleInfo;
        View view = LayoutInflater.from(context).inflate(R.layout.oa_popup_schedule_function, null);
        setContentView(view);
        // A transparent background drawable gives the window a background, which PopupWindow needs
        // on older platform versions to close on outside touches and the back key.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.pop_alpha_animation);
        setFocusable(true);
        this.listener = listener;
        initViews(view);
        setOutsideTouchable(true);
    }

    private void initViews(View view) {
        checkInLayout = view.findViewById(R.id.ll_check_in);
        meetingNoteLayout = view.findViewById(R.id.ll_meeting_note);
        alarmLayout = view.findViewById(R.id.ll_alarm);
        editLayout = view.findViewById(R.id.ll_edit);
        deleteLayout = view.findViewById(R.id.ll_delete);
        cancelView = view.findViewById(R.id.tv_cancel);
        meetingNoteView = view.findViewById(R.id.meeting_note);
        // The empty area around the sheet content closes it just like the cancel button.
        View emptyView = view.findViewById(R.id.view_empty);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        checkInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetingSignActivity.Launcher.start(context, scheduleInfo);
                dismiss();
            }
        });
        meetingNoteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, then the target is chosen: an existing minutes id
                // opens its detail; otherwise a minutes type opens a new minutes editor for this
                // meeting; otherwise the sheet just closes.
                if (listener != null) {
                    listener.onMeetingNoteClick();
                }
                if (scheduleInfo.meetingMinutesId != null) {
                    FlutterRouter.openWorkDiaryDetail(context, String.valueOf(scheduleInfo.meetingMinutesId), true);
                    dismiss();
                } else if (scheduleInfo.meetingMinutesType != null) {
                    // meetingId must be a decimal number here, since Long.parseLong throws
                    // NumberFormatException otherwise.
                    FlutterRouter.openWorkDiaryEdit(context, scheduleInfo.meetingMinutesType, Long.parseLong(scheduleInfo.meetingId));
                    dismiss();
                } else {
                    dismiss();
                }

            }
        });
        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAlarmClick();
                }
                dismiss();
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleAddActivity.Companion.startWithSchedule(context, scheduleInfo);
                dismiss();
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete();
                }
                dismiss();
            }
        });
        updateVisibility();
    }

    private void updateVisibility() {
        // Every row starts hidden so that a later call from show() never keeps rows from the
        // previous entry.
        alarmLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        meetingNoteLayout.setVisibility(View.GONE);
        checkInLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        meetingNoteView.setVisibility(View.GONE);
        // An entry under approval gets only delete and returns early.
        if (scheduleInfo.isApproving()) {
            deleteLayout.setVisibility(View.VISIBLE);
            return;
        } else if (scheduleInfo.isHoldingGroupMeeting()) {
            // A group meeting being held shows only the reminder.
            alarmLayout.setVisibility(View.VISIBLE);
        } else {
            // Without a meeting room, the creator gets reminder, delete and check-in, plus edit
            // while the entry has not started; others get only the reminder. Example: a creator
            // viewing an unstarted room-less entry sees four rows, and three once it has started.
            if (TextUtils.isEmpty(scheduleInfo.meetingRoomId)) {
                // The cached user id is parsed as a long; a non-numeric id makes parseLong throw.
                if (scheduleInfo.isCreator(Long.parseLong(UserCache.getInstance().getUserInfo().id))) {
                    alarmLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.VISIBLE);
                    checkInLayout.setVisibility(View.VISIBLE);
                    if (scheduleInfo.isUnStart()) {
                        editLayout.setVisibility(View.VISIBLE);
                    } else {
                        editLayout.setVisibility(View.GONE);
                    }
                } else {
                    alarmLayout.setVisibility(View.VISIBLE);
                }
            } else if (scheduleInfo.isCreator(Long.parseLong(UserCache.getInstance().getUserInfo().id))) {
                // With a meeting room, the creator gets reminder, delete and the meeting_note text
                // view; non-creators get only the reminder.
                alarmLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.VISIBLE);
                meetingNoteView.setVisibility(View.VISIBLE);
            } else {
                alarmLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void show(ScheduleInfo scheduleInfo, View parent) {
        this.scheduleInfo = scheduleInfo;
        updateVisibility();
        // Offsetting by the navigation-bar height keeps the sheet above the system buttons at the
        // bottom.
        showAtLocation(parent, Gravity.BOTTOM, 0, BottomBarUtils.getNavigationBarHeight(context));
    }

    /**
     * Callbacks fired before the sheet dismisses itself; a null listener is skipped.
     */
    interface ActionListener {
        void onAlarmClick();

        void onDelete();

        void onMeetingNoteClick();
    }
}
