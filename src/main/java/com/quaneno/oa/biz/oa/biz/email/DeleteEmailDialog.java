/*
 * Shows a confirm dialog with the delete tip text; only the confirm button gets the caller's
 * listener, the cancel button gets none, and nothing is deleted here.
 */
package com.quaneno.oa.biz.oa.biz.email;

import android.content.Context;
import android.view.View;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.ui.widgets.dialog.CommonDialog;

public class DeleteEmailDialog {
    //删除邮件
    public static void showDeleteDialog(Context context, View.OnClickListener listener) {
        new CommonDialog(context)
                .setContent(context.getString(R.string.oa_email_delete_tips))
                .setPositiveButton(context.getResources().getString(R.string.oa_confirm), listener)
                .setNegativeButton(context.getResources().getString(R.string.oa_cancel), null)
                .show();
    }
}
