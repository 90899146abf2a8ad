/*
 * A dialog pinned to the top of the window that asks the user to enable notifications. One button
 * opens the system notification settings through NotificationUtil and then closes the dialog; the
 * close icon only dismisses it. Views are looked up and wired in onCreate after the layout is set.
 */
package com.quaneno.oa.biz.oa.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.util.NotificationUtil;

public class NotificationPermissionDialog extends Dialog {
    View openSettingButton;
    ImageView closeButton;
    public NotificationPermissionDialog(@NonNull Context context) {
        // Delegates to the themed constructor with the app's OADialog style.
        this(context, R.style.OADialog);
    }
    /**
     * Must run after setContentView, since both views are found by id in that layout.
     */
    private void bindViews(){
        openSettingButton = findViewById(R.id.btn_open_system_setting);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        openSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationUtil.openSystemSetting(getContext());
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_dialog_notification_permission);
        // Places the dialog at the top of the window; touching outside the dialog or pressing back
        // cancels it.
        getWindow().setGravity(Gravity.TOP);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        bindViews();
    }

    public NotificationPermissionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
