/*
 * Shows one meeting room's bookings on a DayView inside a dialog fragment, with a title and a
 * close button. setRoomData only stores the title, time range and records. bindViews, reached
 * through initViews, reads those fields once and hands them to the views, so the data must be set
 * before the views are built. Tapping a meeting opens its creator's contact page.
 */
package com.quaneno.oa.biz.oa.biz.schedule.room;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.biz.contact.ContactDetailActivity;
import com.quaneno.oa.biz.oa.widget.meeting.DayView;
import com.quaneno.oa.biz.oa.widget.meeting.Record;
import com.quaneno.oa.lib.common.framework.BaseDialogFragment;
import com.quaneno.oa.lib.common.util.DensityUtils;

import java.util.List;

public class MeetingRoomDetailDialogFragment extends BaseDialogFragment {


    DayView dayView;
    ImageView closeView;
    TextView titleView;

    String title;
    long rangeStart;
    long rangeEnd;
    List<Record> records;
    private void bindViews(View view) {
        dayView = view.findViewById(R.id.dayView);
        titleView = view.findViewById(R.id.tv_title);
        closeView = view.findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Passes the current time together with the stored range bounds; the fields are read only
        // here, so a later setRoomData call does not reach the views.
        dayView.setNow(System.currentTimeMillis(), rangeStart, rangeEnd);
        dayView.setData(records);
        titleView.setText(title);
        dayView.setOnMeetingClickListener(new DayView.OnMeetingClickListener() {
            @Override
            public void onClick(Record record) {
                // Meetings with no creatorId ignore the tap.
                if(record.creatorId != null){
                    ContactDetailActivity.ContactDetailLauncher.startWithUid(getContext(), record.creatorId);
                }
            }
        });
    }

    public void setRoomData(String title, long rangeStart, long rangeEnd, List<Record> records) {
        this.title = title;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.records = records;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.oa_popup_meetingroom_detail;
    }

    @Override
    protected void initViews(View view) {
        bindViews(view);
    }

    @Override
    public int getWindowHeight() {
        // Height is the screen height less 216dp: if 216dp converts to 648px on a 2000px-high
        // screen, the window is 1352px high.
        return DensityUtils.getScreenHeight(getContext()) - DensityUtils.dp2px(getContext(), 216F);
    }

    @Override
    protected int getAnimationRes() {
        return R.style.oa_dialog_bottom_anim;
    }


}
