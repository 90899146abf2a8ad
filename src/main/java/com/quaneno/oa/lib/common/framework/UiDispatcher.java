/*
 * Holds one loading dialog controller and turns each ActionState's code into a dialog or toast
 * action, then passes the state on to the page's listener and recycles it.
 */
package com.quaneno.oa.lib.common.framework;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.quaneno.oa.lib.common.widget.toast.ToastUtils;
import com.quaneno.oa.lib.common.ui.widgets.controller.DefaultDialogController;
import com.quaneno.oa.lib.common.ui.widgets.controller.DialogController;

public final class UiDispatcher {

    public DialogController loadingDialog;


    public UiDispatcher(Context context) {
        loadingDialog = new DefaultDialogController(context);
    }

    public UiDispatcher(Fragment fragment) {
        // Takes the fragment's context, so the fragment must already be attached.
        loadingDialog = new DefaultDialogController(fragment.getContext());
    }

    public void dispatchEvent(ActionState action, EventListener eventPipe) {
        switch (action.getCode()) {
            // Code 13 shows a message dialog, or the default one when the message is empty; 12
            // shows progress only when there is a message; 11 dismisses and toasts any message; 14
            // and 17 just dismiss; any other code leaves the dialog alone.
            case 13:
                if (!TextUtils.isEmpty(action.getMessage())) {
                    loadingDialog.show(action.getMessage());
                } else {
                    loadingDialog.showDefault();
                }
                break;
            case 12:
                if (!TextUtils.isEmpty(action.getMessage())) {
                    loadingDialog.showProgress(action.getMessage(), true);
                }
                break;
            case 11:
                loadingDialog.dismiss();
                if (!TextUtils.isEmpty(action.getMessage())) {
                    ToastUtils.show(action.getMessage());
                }
                break;
            case 14:
            case 17:
                loadingDialog.dismiss();
                break;

        }
        eventPipe.onEvent(action);
        ActionState.ActionStateFactory.recycle(action);
    }

}
