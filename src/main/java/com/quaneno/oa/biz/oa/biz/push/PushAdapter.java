/*
 * Shows push messages with a title, a description, a relative time and an optional link bar, and
 * handles taps. Binding hides the bottom bar when the message has no scheme. Otherwise it labels
 * the bar with jumpText, or with the default view-details string when jumpText is empty. A tap
 * first calls markAsRead with readSetUrl and then hands the scheme to Router.open.
 */
package com.quaneno.oa.biz.oa.biz.push;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.api.bean.PushMessage;
import com.quaneno.oa.lib.common.util.DateUtils;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.protocol.router.core.Router;

/**
 * 推送消息列表
 *
 */
public class PushAdapter extends BaseHeaderAdapter<PushMessage> {

    public PushAdapter(Context context) {
        super(context);
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.oa_item_push, parent, false);
        BaseTypeViewHolder holder = new BaseTypeViewHolder(itemView, viewType);
        return holder;
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, final int position) {
        final PushMessage item = getItem(position);
        if (item == null) {
            return;
        }

        TextView tv_desc = (TextView) holder.getView(R.id.tv_desc);
        TextView tv_type = (TextView) holder.getView(R.id.tv_type);
        TextView tv_url_text = (TextView) holder.itemView.findViewById(R.id.tv_url_text);
        LinearLayout ll_bottom = (LinearLayout) holder.getView(R.id.ll_bottom);
        TextView tv_time = (TextView) holder.itemView.findViewById(R.id.tv_time);

        tv_type.setText(item.title);
        tv_desc.setText(item.desc);
        tv_time.setText(DateUtils.formatRelativeTime(item.time));
        // Visibility is set in both branches, because recycled rows would otherwise keep the
        // previous message's bar state.
        if (TextUtils.isEmpty(item.scheme)) {
            ll_bottom.setVisibility(View.GONE);
        } else {
            ll_bottom.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.jumpText)) {
                tv_url_text.setText(item.jumpText);
            } else {
                tv_url_text.setText(R.string.oa_view_details);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Router.open is called even when scheme is empty, so tapping a row with no link
                // bar still reaches the router.
                markAsRead(item.readSetUrl);
                Router.open(context, item.scheme);
            }
        });
    }

    private void markAsRead(String url) {
        // A null or empty readSetUrl skips the request, so messages without one are never marked
        // read from this list.
        if (!TextUtils.isEmpty(url)) {
            OaApi.getInstance().fetchUrl(url);
        }
    }
}
