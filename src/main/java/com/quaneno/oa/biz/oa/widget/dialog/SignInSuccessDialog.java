/*
 * A top-aligned dialog confirming a successful sign-in. When it is created, it shows the current
 * time as HH:mm and picks a day or night image by the hour. Its confirm text, or a touch outside
 * the dialog, dismisses it.
 */
package com.quaneno.oa.biz.oa.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.util.DateUtils;

import java.util.Date;

public class SignInSuccessDialog extends Dialog {
    ImageView statusImage;
    TextView timeText;
    TextView confirmText;
    private void initViews(){
        statusImage = (ImageView) findViewById(R.id.iv_success);
        timeText = (TextView) findViewById(R.id.tv_time);
        confirmText = (TextView) findViewById(R.id.tv_confirm);
        // The time is read once, when the views are set up, so it does not update while the dialog
        // stays open.
        timeText.setText(DateUtils.formatDate(System.currentTimeMillis(), "HH:mm"));
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        updateImageByTime();
    }
    private void showNightImage(){
        statusImage.setImageResource(R.drawable.oa_sign_success_night);
    }
    private void showDayImage(){
        statusImage.setImageResource(R.drawable.oa_sign_success_day);
    }
    /**
     * Uses the device's local clock. Times from 6:30 through 18:29 show the day image and all
     * others show the night image. For example, 18:30 reaches the final else and shows night,
     * while 6:45 matches the first branch and shows day.
     */
    private void updateImageByTime() {
        Date date = new Date();
        int hour = date.getHours();
        int minute = date.getMinutes();
        if (hour == 6 && minute >=30) {
            // 6:30~7:00
            showDayImage();
        } else {
            if (hour > 6 && hour < 18) {
                // 7:00~18:00
                showDayImage();
            } else {
                if (hour == 18 && minute < 30) {
                    // 18:00~18:30
                    showDayImage();
                } else {
                    // 其他时间
                    showNightImage();
                }
            }
        }
    }
    public SignInSuccessDialog(@NonNull Context context) {
        super(context, R.style.OADialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_dialog_sign_in_success);
        // Anchors the window at the top; touching outside dismisses the dialog.
        getWindow().setGravity(Gravity.TOP);
        setCanceledOnTouchOutside(true);
        initViews();
    }
}
