/*
 * Implements DialogController by building dialogs through DialogUtils with the context given at
 * construction. It keeps the last message dialog and the last progress dialog so that dismiss can
 * close both. A message request made while a message dialog is showing is dropped. A progress
 * request replaces any progress dialog that is showing.
 */
package com.quaneno.oa.lib.common.ui.widgets.controller;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.quaneno.oa.lib.common.ui.widgets.dialog.DialogUtils;

public class DefaultDialogController implements DialogController {
    private Context context;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;

    public DefaultDialogController(Context context) {
        this.context=context;
    }

    @Override
    public void show(String message) {
        this.showMessage(message,false);
    }

    @Override
    public void showDefault() {
        // showDefault is a non-cancellable message dialog with an empty message.
        this.show("");
    }

    @Override
    public void showMessage(String message, boolean isCancellable) {
        // The earlier dialog stays on screen, and the new message is discarded rather than queued.
        if(this.alertDialog!=null && this.alertDialog.isShowing()){
            return;
        }
        this.alertDialog=DialogUtils.createMessageDialog(this.context,message, isCancellable);
        if(!this.alertDialog.isShowing()){
            this.alertDialog.show();
        }
    }

    @Override
    public void showProgress(String message, boolean isCancellable) {
        // Each call closes the previous progress dialog before creating a new one.
        if(this.progressDialog!=null && this.progressDialog.isShowing()){
            this.progressDialog.dismiss();
        }
        this.progressDialog = DialogUtils.createProgressDialog(context,"",message,isCancellable);
        // A null result shows nothing and leaves the field null, which dismiss tolerates.
        if(this.progressDialog!=null)
            this.progressDialog.show();
    }

    @Override
    public void dismiss() {
        // The fields keep their dialogs after dismissal; the isShowing checks make repeated
        // dismiss calls harmless.
        if(this.alertDialog!=null && this.alertDialog.isShowing()){
            this.alertDialog.dismiss();
        }
        if(this.progressDialog!=null && this.progressDialog.isShowing()){
            this.progressDialog.dismiss();
        }
    }
}
