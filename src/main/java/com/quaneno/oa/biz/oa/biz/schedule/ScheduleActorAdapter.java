/*
 * Lists schedule participants in a RecyclerView, one oa_item_schedule_actor row per ContactPeople
 * showing the person's name. Rows are inflated with the base adapter's context and bound by
 * position through getItem.
 */
package com.quaneno.oa.biz.oa.biz.schedule;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;

public class ScheduleActorAdapter extends BaseSmartRecycleAdapter<ContactPeople, BaseTypeViewHolder> {

    protected ScheduleActorAdapter() {
        super(null);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseTypeViewHolder holder, int position) {
        ContactPeople item = getItem(position);
        // The name view is written only when the name is non-empty; otherwise the row's text is
        // left as it is.
        if (!TextUtils.isEmpty(item.name)) {
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(item.name);
        }
    }

    @NonNull
    @Override
    public BaseTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.oa_item_schedule_actor, parent, false);
        return new BaseTypeViewHolder(itemView, viewType);
    }
}
