/*
 * Describes one mail folder, with counts, type code, path and nested child folders that form a
 * tree, and maps the type code to a drawable. Both isInbox and getFolderIconResourceId read only
 * FolderType.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.List;

public class FolderInfo extends BaseBean {
    public String name;
    public String isParent;
    public String Id;
    public String DisplayName;
    public int UnreadCount;
    public int TotalCount;
    public int FolderType;//（in=1, draft=2, sent=3, deleted=4, Spam=5, other=6）
    public String FolderClass;
    public String ParentFolderId;
    public String Path;
    public int FolderLevel;
    public String WellKnownFolderName;
    public List<FolderInfo> ChildFolders;
    public int mFolderLevel;

    public boolean isInbox() {
        return FolderType == 1;
    }

    /**
     * folderType （in=1, draft=2, sent=3, deleted=4, Spam=5, other=6）
     */
    public int getFolderIconResourceId() {
        // Codes 1 to 5 each get their own icon. Code 6, any unknown code and the default 0 all
        // fall back to the generic folder icon.
        switch (FolderType) {
            case 1:
                return R.drawable.oa_email_inbox;
            case 2:
                return R.drawable.oa_email_draft;
            case 3:
                return R.drawable.oa_email_outbox;
            case 4:
                return R.drawable.oa_email_delete_folder;
            case 5:
                return R.drawable.oa_email_junkbox;

            default:
                return R.drawable.oa_email_folder;
        }

    }
}
