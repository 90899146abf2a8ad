/*
 * Binds workflow list rows and the empty-list placeholder, switching which fields are shown on the
 * integer tabType. Every bind reads tabType, so a change made through setTabType only appears on
 * rows that are bound again. Tabs 1 and 2 add a company line. Tab 4 renders copy fields and
 * returns early. Tab 1 shows timeout, urgent and rejected markers, and any other tab shows a
 * status icon chosen by setStatusIcon. getEmptyText picks the placeholder text for the same tab
 * values.
 */
package com.quaneno.oa.biz.oa.biz.workflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.Workflow;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.common.util.DateUtils;
import com.quaneno.oa.lib.common.util.DensityUtils;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;
import com.quaneno.oa.lib.core.image.request.ImageLoader;

/**
 * <h1> 工作流 适配器 </h1>
 */
public class WorkflowAdapter extends BaseHeaderAdapter<Workflow> {
    
    /**
     * The shown code handles 1 to 4; any other value takes the arrival-time and status-icon path
     * and gets blank empty text.
     */
    public int tabType;
    
    public WorkflowAdapter(Context context, int menuIndex) {
        super(context);
        this.tabType = menuIndex;
        setEmptyLayout(R.layout.common_view_empty);
    }
    
    /**
     * Only stores the value; rows pick it up on their next bind.
     */
    public void setTabType(int tabType) {
        this.tabType = tabType;
    }
    
    
    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.oa_item_workflow, parent, false);
        return new BaseTypeViewHolder(view, viewType);
    }
    
    @Override
    public void onBindEmptyViewHolder(BaseTypeViewHolder holder, int position) {
        ImageView imageView = holder.getView(R.id.iv_empty);
        TextView textView = holder.getView(R.id.tv_empty);
        // Top margin of the empty image is the dp75 dimension normally and dp115 on tab 1.
        int height = context.getResources().getDimensionPixelSize(R.dimen.dp75);
        if (tabType == 1) {
            height = context.getResources().getDimensionPixelSize(R.dimen.dp115);
        }
        // The cast requires iv_empty to sit directly in a LinearLayout in the empty layout,
        // otherwise it throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.topMargin = height;
        imageView.setImageResource(R.drawable.oa_workflow_empty);
        textView.setText(getEmptyText());
    }
    
    
    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        Workflow bean = getItem(position);
        // A null item returns early, leaving whatever the recycled row showed before.
        if (bean == null) return;
        
        ImageView ivAvatar = holder.getView(R.id.iv_avatar);
        TextView tvWorkflowTitle = holder.getView(R.id.tv_workflow_title);
        TextView tvTime = holder.getView(R.id.tv_time);
        ImageView ivStatus = holder.getView(R.id.iv_status);
        TextView tvTodoPeople = holder.getView(R.id.tv_todo_people);
        ImageView ivTimeOut = holder.getView(R.id.iv_time_out);
        RelativeLayout rlContent = holder.getView(R.id.rl_content);
        TextView tvLauncher = holder.getView(R.id.tv_launcher);
        TextView tvCompany = holder.getView(R.id.tv_company);
        TextView tvCopy = holder.getView(R.id.tv_copy);
        ImageView ivUrgent = holder.getView(R.id.iv_urgent);
        
        // The listener is reinstalled on every bind with the position captured at bind time, and
        // it fires only if itemClickListener is set when the click happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        // Company is cleared and hidden first so a recycled row from tab 1 or 2 doesn't keep it on
        // other tabs.
        tvCompany.setText("");
        tvCompany.setVisibility(View.GONE);
        tvWorkflowTitle.setText(bean.requestName);
        
        if (tabType == 1 || tabType == 2) {
            tvCompany.setText(bean.getCompany());
            tvCompany.setVisibility(View.VISIBLE);
        }
        
        if (tabType == 4) {
            ImageLoader request = ImageLoaderFactory.getInstance().newRequest();
            request.setBorder(DensityUtils.dp2px(context, 1.0F), context.getResources().getColor(R.color.oa_input_line));
            request.setPlaceholderRes(R.drawable.oa_header_placeholder);
            request.setModel(bean.copyHeadline);
            request.display(context, ivAvatar);
            
            tvLauncher.setText(bean.copyName);
            tvLauncher.setVisibility(View.VISIBLE);
            tvTodoPeople.setVisibility(View.GONE);
            tvCopy.setVisibility(View.VISIBLE);
            ivUrgent.setVisibility(View.INVISIBLE);
            ivTimeOut.setVisibility(View.GONE);
            ivStatus.setVisibility(View.GONE);
            
            // A zero copyTime shows blank; any other value is formatted to minute precision.
            if (bean.copyTime == 0) {
                tvTime.setText("");
            } else {
                tvTime.setText(DateUtils.formatDate(bean.copyTime, "yyyy/MM/dd HH:mm"));
            }
            // Returning skips the code below, which reads avatar, createTime and arriveTime
            // instead of the copy fields.
            return;
        }
        
        tvCopy.setVisibility(View.GONE);
        ImageLoader request = ImageLoaderFactory.getInstance().newRequest();
        request.setBorder(DensityUtils.dp2px(context, 1.0F), context.getResources().getColor(R.color.oa_input_line));
        request.setPlaceholderRes(R.drawable.oa_header_placeholder);
        request.setModel(bean.avatar);
        request.display(context, ivAvatar);
        
        // Tab 3 shows the creation date without time, and other tabs show the arrival time to the
        // minute; zero shows blank in both cases.
        if (3 == tabType) {
            if (bean.createTime == 0) {
                tvTime.setText("");
            } else {
                tvTime.setText(DateUtils.formatDate(bean.createTime, "yyyy/MM/dd"));
            }
        } else {
            if (bean.arriveTime == 0) {
                tvTime.setText("");
            } else {
                tvTime.setText(DateUtils.formatDate(bean.arriveTime, "yyyy/MM/dd HH:mm"));
            }
        }
        
        // Launcher is shown by default here and is hidden again below only for tabs other than 1
        // and 2.
        tvLauncher.setVisibility(View.VISIBLE);
        tvLauncher.setText(bean.createName);
        
        // Tab 1 replaces the status icon with timeout, urgent and rejected markers; urgent uses
        // INVISIBLE so the row keeps its width.
        if (tabType == 1) {
            ivStatus.setVisibility(View.GONE);
            tvTodoPeople.setVisibility(View.GONE);
            
            if (bean.isTimeOut) {
                ivTimeOut.setVisibility(View.VISIBLE);
            } else {
                ivTimeOut.setVisibility(View.GONE)  ;
            }
            
            if (bean.isUrgent()) {
                ivUrgent.setVisibility(View.VISIBLE);
            } else {
                ivUrgent.setVisibility(View.INVISIBLE);
            }
            if (bean.rejected) {
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.oa_bg_workflow_status_rejected);
            } else {
                ivStatus.setVisibility(View.GONE);
            }
            
        } else {
            // Made visible before setStatusIcon, which hides it again when no state matches.
            ivStatus.setVisibility(View.VISIBLE);
            setStatusIcon(bean, ivStatus);
            ivTimeOut.setVisibility(View.GONE);
            if (tabType == 2) {
                tvTodoPeople.setVisibility(View.GONE);
            } else {
                // Reached for tab 3 and unhandled tabs: currentUserName is shown only while the
                // workflow is neither over nor unsubmitted.
                tvLauncher.setVisibility(View.GONE);
                if (bean.isOver()) {
                    tvTodoPeople.setVisibility(View.GONE);
                    
                } else if (bean.isUnSubmit()) {
                    tvTodoPeople.setVisibility(View.GONE);
                    
                } else {
                    tvTodoPeople.setVisibility(View.VISIBLE);
                    tvTodoPeople.setText(bean.currentUserName);
                }
            }
        }
    }
    
    /**
     * 工作流状态图标
     */
    public void setStatusIcon(Workflow bean, ImageView ivStatus) {
        // Checks run in order and the first true one picks the drawable, so a bean for which both
        // isOver and isRevoked hold gets the over icon.
        if (bean.isOver()) {
            ivStatus.setImageResource(R.drawable.oa_bg_workflow_status_over);
            
        } else if (bean.isUnSubmit()) {
            ivStatus.setImageResource(R.drawable.oa_bg_workflow_status_unsubmit);
            
        } else if (bean.isApproval()) {
            ivStatus.setImageResource(R.drawable.oa_bg_workflow_status_approval);
            
        } else if (bean.isExecuting()) {
            ivStatus.setImageResource(R.drawable.oa_bg_workflow_status_doing);
            
        } else if (bean.isRevoked()) {
            ivStatus.setImageResource(R.drawable.oa_bg_workflow_status_revoked);
        } else {
            // No matching state hides the icon, so callers that want it visible must set VISIBLE
            // before each call.
            ivStatus.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * All data rows share view type 0, matching the single layout inflated in
     * onCreateDataViewHolder.
     */
    @Override
    public int getDataViewType(int position) {
        return 0;
    }
    
    
    private String getEmptyText() {
        String str = "";
        // Tabs outside 1 to 4 leave the text as an empty string.
        switch (tabType) {
            case 1:
                str = context.getResources().getString(R.string.oa_workflow_todo_empty);
                break;
            
            case 2:
                str = context.getResources().getString(R.string.oa_workflow_done_empty);
                break;
            
            case 3:
                str = context.getResources().getString(R.string.oa_workflow_launch_empty);
                break;
            case 4:
                str = context.getResources().getString(R.string.oa_workflow_copy_empty);
                break;
        }
        return str;
    }
}
