/*
 * Shows the flat folder list as rows indented by folder level. Each row has the folder's name, an
 * unread count when it is above zero, and a selected state for the folder whose Id matches the
 * stored selection. getDataViewType turns mFolderLevel into a view type, and onBindDataViewHolder
 * reads that type back to choose the start padding.
 */
package com.quaneno.oa.biz.oa.biz.email;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.FolderInfo;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;

public class FolderAdapter extends BaseHeaderAdapter<FolderInfo> {
    /**
     * Id of the highlighted folder; null means no row is selected.
     */
    private String selectedFolderId;

    public FolderAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.oa_item_email_folder, parent, false);
        return new BaseTypeViewHolder(view, viewType);
    }

    // the view type is the folder's nesting level
    @Override
    public int getDataViewType(int position) {
        // Levels other than 1 and 2 fall back to type 0, the top-level style.
        switch (getItem(position).mFolderLevel) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        FolderInfo folderInfo = getItem(position);
        if (folderInfo == null) {
            return;
        }
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        TextView tvCount = (TextView) holder.getView(R.id.tv_count);
        // Start padding grows with level: dp15 for type 0, dp25 for type 1, dp35 for type 2. End
        // padding is always dp6.
        if (holder.getViewType() == 1) {
            holder.itemView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp25), 0, context.getResources().getDimensionPixelSize(R.dimen.dp6), 0);
        } else if (holder.getViewType() == 2) {
            holder.itemView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp35), 0, context.getResources().getDimensionPixelSize(R.dimen.dp6), 0);
        } else {
            holder.itemView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp15), 0, context.getResources().getDimensionPixelSize(R.dimen.dp6), 0);
        }
        tvName.setText(folderInfo.DisplayName);
        // With UnreadCount 3, the oa_email_unread_count format is filled with 3. Zero or less
        // clears the text, so a reused row shows no old count.
        tvCount.setText(folderInfo.UnreadCount > 0 ? String.format(context.getString(R.string.oa_email_unread_count), folderInfo.UnreadCount) : "");
        // Both branches set the state because rows are reused. A null selection leaves every row
        // unselected.
        if (selectedFolderId != null && selectedFolderId.equals(folderInfo.Id)) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }

    /**
     * Only stores the id; rows already on screen change once the adapter binds them again.
     */
    public void setSelectedFolderId(String id) {
        this.selectedFolderId = id;
    }
}
