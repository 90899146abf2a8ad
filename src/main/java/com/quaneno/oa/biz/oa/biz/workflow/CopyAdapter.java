/*
 * Renders workflow copy records as list rows, with an empty-state layout when there are none. Each
 * row shows the record's title, remark and relative arrival time, plus an avatar image with a
 * placeholder and a thin border. Rows differ by sender. When the signed-in user's id matches the
 * record's sendUserId, the row shows the sent label and hides the sender name. Otherwise it shows
 * the sender name and the received label, and dims the text once the record is read.
 */
package com.quaneno.oa.biz.oa.biz.workflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.WorkflowCopyBean;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.util.DateUtils;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;
import com.quaneno.oa.lib.core.image.request.ImageLoader;

public class CopyAdapter extends BaseHeaderAdapter<WorkflowCopyBean> {

    public CopyAdapter(Context context) {
        super(context);

        // The empty layout is the shared common_view_empty; onBindEmptyViewHolder below fills in
        // its image and text for this list.
        setEmptyLayout(R.layout.common_view_empty);
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.oa_item_workflow_copy, viewGroup, false);
        BaseTypeViewHolder viewHolder = new BaseTypeViewHolder(view, viewType);

        return viewHolder;
    }

    @Override
    public void onBindEmptyViewHolder(BaseTypeViewHolder holder, int position) {
        ImageView emptyImageView = (ImageView) holder.getView(R.id.iv_empty);
        TextView emptyTextView = (TextView) holder.getView(R.id.tv_empty);

        // Pushes the empty image down by the dp75 dimension; the cast assumes the image sits
        // inside a LinearLayout.
        int topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp75);
        LinearLayout.LayoutParams imgLayoutParams = (LinearLayout.LayoutParams) emptyImageView.getLayoutParams();
        imgLayoutParams.topMargin = topMargin;
        emptyImageView.setImageResource(R.drawable.oa_workflow_empty);
        emptyTextView.setText(context.getResources().getString(R.string.oa_workflow_copy_empty));
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        WorkflowCopyBean bean = getItem(position);
        // A null item leaves the row unbound, so a recycled holder keeps whatever it last showed.
        if (bean == null) {
            return;
        }

        TextView titleTextView = (TextView) holder.getView(R.id.tv_title);
        TextView descTextView = (TextView) holder.getView(R.id.tv_desc);
        ImageView headerImageView = (ImageView) holder.getView(R.id.iv_avatar);
        TextView nameTextView = (TextView) holder.getView(R.id.tv_name);
        TextView timeTextView = (TextView) holder.getView(R.id.tv_time);
        TextView typeTextView = (TextView) holder.getView(R.id.tv_type);

        titleTextView.setText(bean.requestName);
        descTextView.setText(bean.remark);

        ImageLoader builder = ImageLoaderFactory.getInstance().newBuilder();
        builder.placeholder(R.drawable.oa_header_placeholder);
        builder.border(context.getResources().getDimensionPixelSize(R.dimen.dp1), context.getResources().getColor(R.color.common_text_third));
        builder.into(context, headerImageView);

        // arrivedTime goes through DateUtils.formatRelativeTime, so the label is relative rather
        // than an absolute timestamp.
        timeTextView.setText(DateUtils.formatRelativeTime(bean.arrivedTime));

        // sendUserId is turned into a string so it can match the cached user's string id; for
        // example, sender 1024 matches only the id "1024".
        if (UserCache.getInstance().getUserInfo().id.equals(String.valueOf(bean.sendUserId))) {
            nameTextView.setVisibility(View.GONE);
            typeTextView.setText(R.string.oa_workflow_copy_type_send_tips);
            // Sent rows always use the first text color, so they never look read or unread.
            titleTextView.setTextColor(context.getResources().getColor(R.color.common_text_first));
            descTextView.setTextColor(context.getResources().getColor(R.color.common_text_first));
        } else {
            nameTextView.setVisibility(View.VISIBLE);
            nameTextView.setText(bean.sendUserName);
            typeTextView.setText(R.string.oa_workflow_copy_type_received_tips);

            // Colors are set on both branches because holders are reused; without that, a row
            // dimmed for a read item would stay dim when rebound to an unread one.
            if (bean.isRead) {
                titleTextView.setTextColor(context.getResources().getColor(R.color.common_text_third));
                descTextView.setTextColor(context.getResources().getColor(R.color.common_text_third));
            } else {
                titleTextView.setTextColor(context.getResources().getColor(R.color.common_text_first));
                descTextView.setTextColor(context.getResources().getColor(R.color.common_text_first));
            }
        }
    }

    @Override
    public int getDataViewType(int position) {
        // Every data row uses the single view type 0.
        return 0;
    }
}
