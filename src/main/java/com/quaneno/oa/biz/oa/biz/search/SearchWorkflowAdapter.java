/*
 * Binds a workflow row in search results: it loads the avatar, shows title, arrival time and
 * launcher, then uses the adapter's tabType to choose which status, timeout and to-do views are
 * visible. Tab 1 shows only the timeout flag. Tab 2 shows the status icon instead. Any other tab
 * also shows the status icon, replaces the time with the creation date, hides the launcher and may
 * show the current handler. Each branch sets every toggled view's visibility, because RecyclerView
 * holders are reused and would otherwise keep another row's state.
 */
package com.quaneno.oa.biz.oa.biz.search;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.Workflow;
import com.quaneno.oa.biz.oa.biz.workflow.WorkflowAdapter;
import com.quaneno.oa.lib.common.util.DateUtils;
import com.quaneno.oa.lib.common.util.DensityUtils;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;

public class SearchWorkflowAdapter extends WorkflowAdapter {

    public SearchWorkflowAdapter(Context context, int tabType) {
        super(context, tabType);
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, final int position) {
        // A null item leaves the row exactly as its previous binding left it, including the old
        // click listener.
        final Workflow workflow = getItem(position);
        if (workflow == null) {
            return;
        }
        final ImageView ivAvatar = (ImageView) holder.getView(R.id.iv_avatar);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_workflow_title);
        TextView tvTime = (TextView) holder.getView(R.id.tv_time);
        ImageView ivStatus = (ImageView) holder.getView(R.id.iv_status);
        TextView tvTodoPeople = (TextView) holder.getView(R.id.tv_todo_people);
        ImageView ivTimeOut = (ImageView) holder.getView(R.id.iv_time_out);
        TextView tvLauncher = (TextView) holder.getView(R.id.tv_launcher);

        // A fresh loader is built on each bind: a 1 dp border in the input-line colour, and the
        // placeholder drawable until the avatar arrives.
        com.quaneno.oa.lib.core.image.request.ImageLoader imageLoader = ImageLoaderFactory.getInstance().newLoader();
        imageLoader.border(DensityUtils.dp2px(context, 1.0F), context.getResources().getColor(R.color.oa_input_line));
        imageLoader.placeholder(R.drawable.oa_header_placeholder);
        imageLoader.load(workflow.avatar);
        imageLoader.into(context, ivAvatar);

        tvTitle.setText(workflow.requestName);
        // An arrival time of zero means none, so the text is cleared rather than keeping a reused
        // row's old time.
        if (workflow.arriveTime == 0) {
            tvTime.setText("");
        } else {
            tvTime.setText(DateUtils.formatDate(workflow.arriveTime, "yyyy/MM/dd HH:mm"));
        }

        // The listener keeps the position from bind time but reads itemClickListener when clicked,
        // so a listener set after binding is still called.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });

        // The launcher is made visible first; only the last branch below hides it again.
        tvLauncher.setVisibility(View.VISIBLE);
        tvLauncher.setText(workflow.createName);

        // Tab 1 hides the status icon and to-do people and shows the timeout mark only when
        // isTimeOut is true.
        if (tabType == 1) {
            ivStatus.setVisibility(View.GONE);
            tvTodoPeople.setVisibility(View.GONE);
            if (workflow.isTimeOut) {
                ivTimeOut.setVisibility(View.VISIBLE);
            } else {
                ivTimeOut.setVisibility(View.GONE);
            }
        } else {
            ivStatus.setVisibility(View.VISIBLE);
            setStatusIcon(workflow, ivStatus);
            ivTimeOut.setVisibility(View.GONE);

            // Tab 2 keeps the arrival time and launcher and only hides the to-do people.
            if (tabType == 2) {
                tvTodoPeople.setVisibility(View.GONE);
            } else {
                // This overwrites the arrival time set above with the creation date, without the
                // clock time.
                if (workflow.createTime == 0) {
                    tvTime.setText("");
                } else {
                    tvTime.setText(DateUtils.formatDate(workflow.createTime, "yyyy/MM/dd"));
                }
                tvLauncher.setVisibility(View.GONE);

                // The handler name appears only for a workflow that is neither over nor
                // unsubmitted; both of those cases hide it.
                if (workflow.isOver()) {
                    tvTodoPeople.setVisibility(View.GONE);
                } else {
                    if (workflow.isUnSubmit()) {
                        tvTodoPeople.setVisibility(View.GONE);
                    } else {
                        tvTodoPeople.setVisibility(View.VISIBLE);
                        tvTodoPeople.setText(workflow.currentUserName);
                    }
                }
            }

            // A negative end margin of the dp10 dimension pulls the status icon toward the end.
            // The cast assumes a LinearLayout parent, and a row without layout params is skipped.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivStatus.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.setMarginEnd(-context.getResources().getDimensionPixelSize(R.dimen.dp10));
            }
        }
    }
}
