/*
 * Shows workflow entrance groups as titled sections, each with a nested four-column grid of
 * entrances. A null group, or one with a null or empty `data` list, is hidden rather than shown as
 * an empty section.
 */
package com.quaneno.oa.biz.oa.biz.workflow.entrance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.WorkflowEntrance;
import com.quaneno.oa.biz.oa.api.bean.WorkflowEntranceGroup;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;

public class WorkflowEntranceGroupAdapter extends BaseHeaderAdapter<WorkflowEntranceGroup> {
    public WorkflowEntranceGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.oa_item_workflow_entrance_group, parent, false);
        return new BaseTypeViewHolder(itemView, viewType);
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        WorkflowEntranceGroup item = getItem(position);
        if (item == null || item.data == null || item.data.size() <= 0) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        TextView titleTextView = holder.itemView.findViewById(R.id.tv_title);
        titleTextView.setText(item.workflowTypeName);

        RecyclerView recyclerView = holder.itemView.findViewById(R.id.rv_entrance);
        // A new layout manager and a new inner adapter are set on every bind. This replaces
        // whatever a recycled holder showed before, at the cost of rebuilding the inner grid each
        // time.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        BaseSmartRecycleAdapter<WorkflowEntrance, BaseTypeViewHolder> adapter = new WorkflowEntranceAdapter(context);
        // Items are set before the adapter is attached, so the grid lays out the whole group in
        // its first pass.
        adapter.setItems(item.data);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getDataViewType(int position) {
        // Every group uses the same section layout, so a single view type is enough.
        return 0;
    }

}
