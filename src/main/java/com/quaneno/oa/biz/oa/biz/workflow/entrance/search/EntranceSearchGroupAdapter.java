/*
 * Shows entrance search results grouped by organisation, each as a section with a count title and
 * a nested four-column grid of entrances. A group that is null, or whose `processDetailRespList`
 * is null or empty, is hidden so no zero-count sections appear. Each bind builds a fresh inner
 * grid from that group's list.
 */
package com.quaneno.oa.biz.oa.biz.workflow.entrance.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.WorkflowEntrance;
import com.quaneno.oa.biz.oa.api.bean.WorkflowEntranceSearchGroup;
import com.quaneno.oa.biz.oa.biz.workflow.entrance.WorkflowEntranceAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;

public class EntranceSearchGroupAdapter extends BaseHeaderAdapter<WorkflowEntranceSearchGroup> {
    public EntranceSearchGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.oa_item_workflow_entrance_search_group, parent, false);
        return new BaseTypeViewHolder(itemView, viewType);
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        WorkflowEntranceSearchGroup item = getItem(position);
        // A group with no matches is hidden, not removed, so positions in the list stay unchanged.
        if (item == null || item.processDetailRespList == null || item.processDetailRespList.size() <= 0) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        TextView titleTextView = holder.itemView.findViewById(R.id.tv_company);
        // The title string gets the organisation name and the match count; for example org `"A"`
        // with 3 entries passes `("A", 3)` to the format.
        titleTextView.setText(context.getResources().getString(R.string.oa_workflow_group_title, item.orgName, item.processDetailRespList.size()));

        RecyclerView recyclerView = holder.itemView.findViewById(R.id.rv_entrance);
        // A new layout manager and inner adapter are set on every bind, replacing whatever grid a
        // recycled holder showed before.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        BaseSmartRecycleAdapter<WorkflowEntrance, BaseTypeViewHolder> adapter = new WorkflowEntranceAdapter(context);
        adapter.setItems(item.processDetailRespList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getDataViewType(int position) {
        // All groups share one section layout, so a single view type is enough.
        return 0;
    }

}
