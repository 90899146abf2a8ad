/*
 * Shows a dialog with scrollable tip text and confirm and cancel buttons. The constructor sets the
 * layout and then binds the views, so setTips and setConfirmListener can be chained right after
 * construction; each returns the dialog itself. Both buttons dismiss the dialog first and then
 * call their listener if one is set.
 */
package com.quaneno.oa.biz.oa.biz.schedule.dialog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.quaneno.oa.lib.common.R;

public class ScheduleAttendeesConflictDialog extends AppCompatDialog {

    public ScheduleAttendeesConflictDialog(Context context) {
        super(context);

        // Must run before initViews: findViewById searches the content view, and without it every
        // lookup would return null.
        setContentView(com.quaneno.oa.biz.oa.R.layout.oa_dialog_schedule_attendees_conflict);

        initViews();
    }

    TextView tipsView;
    TextView confirmView;
    TextView cancelView;
    private void initViews() {
        tipsView = findViewById(R.id.tv_tips);
        confirmView = findViewById(R.id.tv_confirm);
        cancelView = findViewById(R.id.tv_cancel);
        TextView titleView = findViewById(R.id.tv_title);
        View divider = findViewById(R.id.divider_content);
        View divider2 = findViewById(R.id.divider_vertical);
        // Lets tips taller than the view be scrolled inside the TextView itself.
        tipsView.setMovementMethod(ScrollingMovementMethod.getInstance());

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(cancelListener != null)
                    cancelListener.onClick(view);
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is already dismissed when the confirm listener runs; with a null
                // listener the tap only closes it.
                dismiss();
                if(confirmListener != null){
                    confirmListener.onClick(view);
                }
            }
        });
    }

    public ScheduleAttendeesConflictDialog setTips(String tips){
        tipsView.setText(tips);
        return this;
    }

    View.OnClickListener confirmListener;
    public ScheduleAttendeesConflictDialog setConfirmListener(View.OnClickListener listener){
        this.confirmListener = listener;
        return this;
    }

    View.OnClickListener cancelListener;
}
