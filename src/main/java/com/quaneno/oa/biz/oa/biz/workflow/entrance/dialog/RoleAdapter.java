/*
 * Lists roles with a blue or grey dot and lets the user pick exactly one. The choice lives in
 * `selectedRole`: `setSelectedRole` can preset it, a tap changes it, and `getSelectedRole` reads
 * it back. Matching is by object reference, so a preset role must be the same instance as one in
 * the list for its dot to turn blue. Tapping the already chosen role does nothing, so once a role
 * is chosen it cannot be cleared from the list.
 */
package com.quaneno.oa.biz.oa.biz.workflow.entrance.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.RoleInfo;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;

public class RoleAdapter extends BaseHeaderAdapter<RoleInfo> {


    /**
     * Current choice, compared with `==` against list items; null means no role is chosen yet.
     */
    private RoleInfo selectedRole;

    public RoleAdapter(Context context) {
        super(context);
    }

    public RoleInfo getSelectedRole() {
        return selectedRole;
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.oa_item_role, parent, false);
        return new BaseTypeViewHolder(itemView, viewType);
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        RoleInfo role = getItem(position);
        if (role == null) {
            // A null entry gets no text, dot or click listener on this bind.
            return;
        }

        TextView roleTextView = (TextView) holder.getView(R.id.tv_role);
        ImageView selectStateImageView = (ImageView) holder.getView(R.id.iv_select_state);
        roleTextView.setText(role.getRoleName());

        // Reference comparison: an equal but different `RoleInfo` object is shown as not selected.
        if (role == selectedRole) {
            selectStateImageView.setBackgroundResource(R.drawable.oa_dot_blue);
        } else {
            selectStateImageView.setBackgroundResource(R.drawable.oa_dot_gray);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (role == selectedRole) {
                    return;
                }
                selectedRole = role;
                // The whole list is redrawn because the previously chosen row must also switch its
                // dot to grey, not only the tapped row.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * This does not refresh the list; call it before the items are shown, or notify the adapter
     * afterwards.
     */
    public void setSelectedRole(RoleInfo selectedRole) {
        this.selectedRole = selectedRole;
    }

    @Override
    public int getDataViewType(int position) {
        // All roles share one row layout, so a single view type is enough.
        return 0;
    }
}
