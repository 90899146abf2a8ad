/*
 * Presents a small drop-down menu of home-screen quick actions: workflow, new email, new schedule,
 * work diary and QR scan. Each entry starts its screen with the context given to the constructor
 * and then dismisses the popup. showAt decides whether the email entry is visible and places the
 * menu under the anchor, near the right side of the screen.
 */
package com.quaneno.oa.biz.oa.biz.home;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.biz.email.EditEmailActivity;
import com.quaneno.oa.biz.oa.biz.qrcode.QrCodeActivity;
import com.quaneno.oa.biz.oa.biz.schedule.ScheduleAddActivity;
import com.quaneno.oa.biz.oa.biz.workflow.entrance.WorkflowEntranceActivity;
import com.quaneno.oa.biz.oa.flutter.FlutterRouter;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.util.DensityUtils;

public class HomeFunctionPopup extends PopupWindow {
    private LinearLayout workflowLayout;
    private LinearLayout emailLayout;
    private LinearLayout scheduleLayout;
    private LinearLayout workDiaryLayout;
    private LinearLayout qrScanLayout;

    private Context context;

    public HomeFunctionPopup(Context context) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.oa_popup_home_function, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.pop_alpha_animation);
        // Being focusable together with outside touchable lets a tap outside the popup, or the
        // back key, close it.
        setFocusable(true);

        initViews(view);

        setOutsideTouchable(true);
    }

    private void initViews(View view) {
        workflowLayout = (LinearLayout) view.findViewById(R.id.ll_workflow);
        emailLayout = (LinearLayout) view.findViewById(R.id.ll_email);
        scheduleLayout = (LinearLayout) view.findViewById(R.id.ll_schedule);
        workDiaryLayout = (LinearLayout) view.findViewById(R.id.ll_workdiary);
        qrScanLayout = (LinearLayout) view.findViewById(R.id.ll_qr_scan);

        // Every handler dismisses the menu after starting its target, so the menu is gone when the
        // user comes back.
        workflowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkflowEntranceActivity.Companion companion = WorkflowEntranceActivity.Companion;
                companion.start(context);
                dismiss();
            }
        });

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditEmailActivity.Companion.startNew(context);
                dismiss();
            }
        });

        scheduleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleAddActivity.Companion.start(context);
                dismiss();
            }
        });

        workDiaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Work diary opens through the Flutter router rather than through an Android
                // activity.
                FlutterRouter.openWorkDiaryHome(context);
                dismiss();
            }
        });

        qrScanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrCodeActivity.start(context);
                dismiss();
            }
        });
    }

    public void showAt(View anchor) {
        // The x offset is added to the anchor's left edge and equals the screen width minus dp181.
        // With the anchor at the screen's left edge, the popup's left edge therefore sits dp181
        // from the right side; for example, 1080 - 543 = 537 px. The y offset of minus dp5 lifts
        // the popup to overlap the anchor slightly.
        int location = DensityUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.dp181);


        // The email entry is hidden for these companies
        if ("QIANMO".equals(AuthManager.getInstance().getCompanyCode()) || "LIFAN".equals( AuthManager.getInstance().getCompanyCode())) {
            // Visibility is set in both branches on every call, so the entry follows the company
            // code at the moment showAt runs.
            emailLayout.setVisibility(View.GONE);
        } else {
            emailLayout.setVisibility(View.VISIBLE);
        }

        showAsDropDown(anchor, location, -context.getResources().getDimensionPixelSize(R.dimen.dp5));

    }
}
