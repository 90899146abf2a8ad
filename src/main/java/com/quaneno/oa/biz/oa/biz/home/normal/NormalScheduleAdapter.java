/*
 * Lists schedule entries for the home page on top of BaseHeaderAdapter. A placeholder image and
 * message fill the empty state. Each row shows a title, a start time, an end time or fallback
 * text, and a status from ScheduleAlarmHelper. The divider is hidden on the last row. Tapping a
 * row opens ScheduleDetailActivity for that entry's meeting and unique IDs. Every data row uses
 * view type 0.
 */
package com.quaneno.oa.biz.oa.biz.home.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo;
import com.quaneno.oa.biz.oa.biz.schedule.ScheduleAlarmHelper;
import com.quaneno.oa.biz.oa.biz.schedule.ScheduleDetailActivity;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.common.util.DateUtils;

import java.util.Date;

public class NormalScheduleAdapter extends BaseHeaderAdapter<ScheduleInfo> {

    @Override
    public void onBindEmptyViewHolder(BaseTypeViewHolder holder, int position) {
        ImageView ivEmpty = (ImageView) holder.getView(R.id.iv_empty);
        TextView tvEmpty = (TextView) holder.getView(R.id.tv_empty);
        ivEmpty.setImageResource(R.drawable.oa_schedule_empty);
        tvEmpty.setText(context.getResources().getString(R.string.oa_schedule_empty));
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.oa_item_home_schedule, parent, false);
        return new BaseTypeViewHolder(view, viewType);
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        TextView tvStartTime = (TextView) holder.getView(R.id.tv_start_time);
        TextView tvEndTime = (TextView) holder.getView(R.id.tv_end_time);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        TextView tvStatus = (TextView) holder.getView(R.id.tv_status);

        View viewBottom = holder.getView(R.id.view_bottom);
        // The divider is hidden only under the last data row; with three items, position 2 has
        // none and positions 0 and 1 show one.
        if (position == getDataCount() - 1) {
            viewBottom.setVisibility(View.GONE);
        } else {
            viewBottom.setVisibility(View.VISIBLE);
        }
        // Cleared before the null check so a recycled row whose item is null does not keep the
        // previous entry's status.
        tvStatus.setText("");
        final ScheduleInfo info = getItem(position);
        if (info == null) {
            return;
        }
        String time = ScheduleAlarmHelper.getStatusText(context, info.startTime, info.endTime);
        tvStatus.setText(time);
        // The status is unselected only when it equals the "now" status string; every other status
        // is selected.
        if (time.equals(context.getString(R.string.oa_schedule_status_now))) {
            tvStatus.setSelected(false);
        } else {
            tvStatus.setSelected(true);
        }
        // Views are re-enabled on every bind so recycled rows start in the same state.
        tvStartTime.setEnabled(true);
        tvEndTime.setEnabled(true);
        tvTitle.setEnabled(true);
        tvStatus.setEnabled(true);
        tvStatus.setText(ScheduleAlarmHelper.getStatusText(context, info.startTime, info.endTime));
        tvTitle.setText(info.title);
        tvStartTime.setText(DateUtils.formatDate(info.startTime, "HH:mm"));
        // endTime is epoch milliseconds; it is shown as HH:mm only when it falls on today's date,
        // otherwise the oa_schedule_start string is shown in its place.
        if (DateUtils.isSameDay(new Date(System.currentTimeMillis()), new Date(info.endTime))) {
            tvEndTime.setText(DateUtils.formatDate(info.endTime, "HH:mm"));
        } else {
            tvEndTime.setText(R.string.oa_schedule_start);
        }

        // The listener captures this row's info, so a recycled view opens the entry it was last
        // bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleDetailActivity.Companion.startDetail(context, info.meetingId, info.uniqueId);
            }
        });
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }

    public NormalScheduleAdapter(Context context) {
        // Starts with no data; items are supplied through the base adapter later.
        super(context);
    }
}
