/*
 * Shows each workflow entrance as a grid cell with its trimmed name and an icon, and opens the
 * entrance in a web page when the cell is tapped. The group and search adapters nest it, giving it
 * one group's list per bind. Each bind builds a new image loader with a placeholder, so a cell
 * shows the placeholder until the icon URL loads. How a tap opens the entrance depends on `sysId`:
 * with a `sysId` it opens `goPage` directly with the auth token appended; otherwise it opens
 * through the SSO login page.
 */
package com.quaneno.oa.biz.oa.biz.workflow.entrance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.WorkflowEntrance;
import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.common.ui.web.WebActivity;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;
import com.quaneno.oa.lib.core.image.request.ImageLoader;

public class WorkflowEntranceAdapter extends BaseHeaderAdapter<WorkflowEntrance> {
    public WorkflowEntranceAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.oa_item_desk_single, parent, false);
        return new BaseTypeViewHolder(itemView, viewType);
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        WorkflowEntrance item = getItem(position);
        if (item == null) {
            // Holders are recycled, so a null item hides the row instead of leaving the previous
            // item's content on screen.
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        // Visibility is restored explicitly because this holder may have been hidden by an earlier
        // bind of a null item.
        holder.itemView.setVisibility(View.VISIBLE);
        ImageView iconImageView = holder.itemView.findViewById(R.id.iv_icon);
        TextView nameTextView = holder.itemView.findViewById(R.id.tv_name);
        // A null name shows as an empty string rather than leaving recycled text behind.
        nameTextView.setText(item.workflowName == null ? "" : item.workflowName.trim());

        ImageLoader imageLoader = ImageLoaderFactory.getInstance().newLoader();
        imageLoader.setPlaceholderRes(R.drawable.oa_workflow_placeholder);
        imageLoader.setModel(item.iconUrl);
        imageLoader.display(context, iconImageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entrances of another system open directly with the token appended; the rest go through the SSO login page.
                if (item.sysId != null) {
                    String goPageUrl = item.goPage;
                    // The token is only added when the URL has none; for example `a.html` becomes
                    // `a.html?token=T`, and `a.html?x=1` becomes `a.html?x=1&token=T`.
                    if (!goPageUrl.contains("token=")) {
                        if (goPageUrl.contains("?")) {
                            goPageUrl += "&token=" + AuthManager.getInstance().getToken();
                        } else {
                            goPageUrl += "?token=" + AuthManager.getInstance().getToken();
                        }
                    }
                    WebActivity.Companion.startTitledUrl(context, goPageUrl, item.workflowName);
                } else {
                    // The login page URL and the encoded target page are passed separately, so the
                    // web screen can sign in first and then go to `goPage`.
                    WebActivity.Companion.startWithParams(context,
                            item.workflowName,
                            OaApi.buildUrl("/login/geelyloginsso.jsp"),
                            OaApi.buildGoPageUrl(item.goPage));
                }
            }
        });
    }

    @Override
    public int getDataViewType(int position) {
        // Every data row uses the one cell layout, so a single view type is enough.
        return 0;
    }
}
