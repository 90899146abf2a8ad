/*
 * The operations callers use to show a message dialog or a progress dialog, each optionally
 * cancellable, and to dismiss whatever is showing.
 */
package com.quaneno.oa.lib.common.ui.widgets.controller;

public interface DialogController {
    void show(String message);
    void showDefault();
    void showMessage(String message,boolean cancelable);
    void showProgress(String message,boolean cancelable);
    void dismiss();
}
