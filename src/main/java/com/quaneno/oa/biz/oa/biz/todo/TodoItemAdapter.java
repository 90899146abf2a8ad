package com.quaneno.oa.biz.oa.biz.todo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.TodoItem;
import com.quaneno.oa.biz.oa.biz.schedule.ScheduleAlarmHelper;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.common.util.DateUtils;
import com.quaneno.oa.lib.common.util.DensityUtils;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;
import com.quaneno.oa.lib.core.image.request.ImageLoader;

public class TodoItemAdapter extends BaseHeaderAdapter<TodoItem> {
    /**
     * Shared by all rows: 1 and 2 pick their own layouts, and any other value picks the default
     * one.
     */
    private int viewType = 0;

    public TodoItemAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View layout = LayoutInflater.from(context)
                    .inflate(R.layout.oa_item_todo_type_1, parent,
                            false);
            return new BaseTypeViewHolder(layout, viewType);
        } else if (viewType == 2) {
            View layout = LayoutInflater.from(context)
                    .inflate(R.layout.oa_item_todo_type_2, parent,
                            false);
            return new BaseTypeViewHolder(layout, viewType);
        } else {
            View layout = LayoutInflater.from(context)
                    .inflate(R.layout.oa_item_todo_type_0, parent,
                            false);
            return new BaseTypeViewHolder(layout, viewType);
        }
    }

    /**
     * Does not refresh rows already shown; CardView sets it before handing over items.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        // A null item leaves the row as it was last bound.
        if (getItem(position) == null) {
            return;
        }
        // Dispatches on the holder's type rather than the field, so binding always matches the
        // views the holder was inflated with.
        if (holder.getViewType() == 1) {
            bindTypeOne(holder, getItem(position));
        } else if (holder.getViewType() == 2) {
            bindTypeTwo(holder, getItem(position));
        } else {
            bindDefault(holder, getItem(position));
        }
    }

    private void bindDefault(BaseTypeViewHolder holder, TodoItem item) {
        TextView titleView = (TextView) holder.getView(R.id.tv_title);
        TextView descView = (TextView) holder.getView(R.id.tv_desc);
        titleView.setText(item.title);
        descView.setText(item.content);
    }

    private void bindTypeOne(BaseTypeViewHolder holder, TodoItem item) {
        ImageView avatarView = (ImageView) holder.getView(R.id.iv_avatar);
        TextView titleView = (TextView) holder.getView(R.id.tv_title);
        TextView descView = (TextView) holder.getView(R.id.tv_desc);

        ImageLoader loader = ImageLoaderFactory.getInstance().newRequest();
        // The avatar gets a 1dp border in the input-line color and a placeholder while loading.
        loader.setBorder(
                DensityUtils.dp2px(context, 1.0F), context.getResources().getColor(R.color.oa_input_line));
        loader.setModel(item.inviterAvatar);
        loader.setPlaceholderRes(R.drawable.oa_header_placeholder);
        loader.display(context, avatarView);

        titleView.setText(item.title);
        descView.setText(item.content);
    }

    private void bindTypeTwo(BaseTypeViewHolder holder, TodoItem item) {
        TextView startTimeView = (TextView) holder.getView(R.id.tv_start_time);
        TextView endTimeView = (TextView) holder.getView(R.id.tv_end_time);
        TextView titleView = (TextView) holder.getView(R.id.tv_title);
        TextView descView = (TextView) holder.getView(R.id.tv_desc);
        TextView statusView = (TextView) holder.getView(R.id.tv_status);

        // startTime and endTime are shown as HH:mm and also compared directly with
        // System.currentTimeMillis() below.
        startTimeView.setText(DateUtils.formatDate(item.startTime, "HH:mm"));
        endTimeView.setText(DateUtils.formatDate(item.endTime, "HH:mm"));
        titleView.setText(item.title);
        descView.setText(item.content);
        statusView.setText(ScheduleAlarmHelper.getStatusText(context, item.startTime, item.endTime));

        // Example with start 10:00 and end 11:00: at 09:00 the status is enabled and selected; at
        // 10:30 enabled and not selected; at 11:30 disabled, with the selected state left as it
        // was.
        long nowTime = System.currentTimeMillis();
        if (nowTime < item.startTime) {
            statusView.setEnabled(true);
            statusView.setSelected(true);
        } else if (nowTime < item.endTime) {
            statusView.setEnabled(true);
            statusView.setSelected(false);
        } else {
            statusView.setEnabled(false);
        }
    }

    @Override
    public int getDataViewType(int position) {
        return viewType;
    }
}
