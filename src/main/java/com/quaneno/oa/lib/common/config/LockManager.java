/*
 * Shows at most one non-cancelable lock dialog at a time, on the given activity or, when the
 * context is not an activity, on the top activity tracked by ActivityStackManager. The dialog is
 * held in a static field so a second lock call while it is showing is ignored. Its only button
 * dismisses it, clears the field and finishes every tracked activity.
 */
package com.quaneno.oa.lib.common.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.quaneno.oa.lib.common.R;
import com.quaneno.oa.lib.common.util.ActivityStackManager;
import com.quaneno.oa.lib.common.util.ActivityUtil;

/**
 * Locks the app when the server or the network layer says it must not go on (sub code 56: a
 * network proxy was detected, or the session is no longer valid): a dialog that can't be
 * dismissed tells why, and its button closes every screen of the app.
 */
public final class LockManager {
    /**
     * Non-null from the moment a dialog is created until its button is pressed.
     */
    private static AlertDialog lockDialog;

    private LockManager() {
    }

    public static void lock(Context context, String message) {
        Activity activity = context instanceof Activity ? (Activity) context : ActivityStackManager.getInstance().getTopActivity();
        // A destroyed activity cannot host a dialog, so the lock request is dropped in that case.
        if (ActivityUtil.isDestroyed(activity)) {
            return;
        }
        if (lockDialog != null && lockDialog.isShowing()) {
            return;
        }
        // A null or empty message falls back to a fixed default text.
        lockDialog = new AlertDialog.Builder(activity)
                .setMessage(TextUtils.isEmpty(message) ? "应用无法继续使用" : message)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cleared before finishAll so a later lock call can show a new dialog.
                        lockDialog = null;
                        ActivityStackManager.getInstance().finishAll();
                    }
                })
                .create();
        lockDialog.show();
    }
}
