/*
 * Shows a full-width dialog pinned to the top of the screen after a quick punch, with the current
 * HH:mm time followed by a sign-in, sign-out or generic punch label. setSignIn must be called
 * before show, because show inflates the layout and initViews reads isSignIn and signText at that
 * moment to choose the morning or night panel. Tapping the content dismisses the dialog.
 * Dismissing it re-applies the activity's status bar styling and then calls the optional
 * DismissCallback. If building the dialog throws, the exception is printed and swallowed.
 */
package com.quaneno.oa.biz.oa.biz.sign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.framework.BaseApplication;
import com.quaneno.oa.lib.common.util.DateUtils;
import com.quaneno.oa.lib.common.util.StatusBarHelper;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 快捷打卡成功dialog
 */

public class FastSignInSuccessDialog {
    private RelativeLayout morningLayout;
    private RelativeLayout nightLayout;
    private ImageView morningIcon;
    private ImageView nightIcon;
    private TextView morningTimeView;
    private TextView nightTimeView;
    /**
     * Three states: false selects the night panel, while true and null both select the morning
     * panel and differ only in the label chosen by setSignIn.
     */
    private Boolean isSignIn;
    /**
     * Label appended after the formatted time; only setSignIn assigns it, so it stays null until
     * that call.
     */
    private String signText;

    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * The dialog is shown before setContentView, so the inflated view replaces the layout
     * AlertDialog installs on first show; gravity, animation and size are then applied to the live
     * window.
     */
    public void show(final Activity activity, DismissCallback callback) {
        try {
            final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.OATransparentDialog).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Runs before the callback so the activity's own bar styling is back in place
                    // by the time the caller reacts.
                    StatusBarHelper.applyDialogStatusBar(activity, dialog);
                    if (callback != null) {
                        callback.onDismiss();
                    }
                }
            });
            Window win = dialog.getWindow();
            win.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            dialog.show();

            LayoutInflater inflater = LayoutInflater.from(activity);
            final View view = inflater.inflate(R.layout.oa_dialog_fast_signin_success, null);
            initViews(view);
            dialog.setContentView(view);
            // The whole content view is the dismiss target, so any tap inside the dialog closes
            // it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            win.setGravity(Gravity.TOP);
            win.setWindowAnimations(R.style.pop_top_animation);
            // Width fills the screen and height comes from the dp200 dimension, so the dialog is a
            // banner, not a full-screen overlay.
            win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.dp200));

            // Status bar styling for the dialog window.
            ImmersionBar bar = ImmersionBar.with(activity, dialog);
            // Full-screen mode only in landscape; in portrait the white status and navigation bar
            // colours below apply.
            bar.fullScreen(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            bar.statusBarColor("#ffffff");
            bar.navigationBarColor("#ffffff");
            bar.init();
        } catch (Exception e) {
            // On this path no dismiss listener fires, so the callback is not invoked unless a
            // dialog was already shown and is dismissed later.
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        morningLayout = (RelativeLayout) view.findViewById(R.id.rl_success_morning);
        nightLayout = (RelativeLayout) view.findViewById(R.id.rl_success_night);
        morningIcon = (ImageView) view.findViewById(R.id.iv_people_morning);
        nightIcon = (ImageView) view.findViewById(R.id.iv_people_night);
        morningTimeView = (TextView) view.findViewById(R.id.tv_time_morning);
        nightTimeView = (TextView) view.findViewById(R.id.tv_time_night);

        // Only an explicit false shows the night panel, e.g. setSignIn(false) at 18:05 yields
        // "18:05" plus the sign-out string; true or null both take the else branch.
        if (isSignIn != null && !isSignIn) {
            nightLayout.setVisibility(View.VISIBLE);
            nightIcon.setVisibility(View.VISIBLE);
            nightTimeView.setText(DateUtils.formatDate(System.currentTimeMillis(), "HH:mm") + signText);

            morningLayout.setVisibility(View.GONE);
            morningIcon.setVisibility(View.GONE);
        } else {
            morningLayout.setVisibility(View.VISIBLE);
            morningIcon.setVisibility(View.VISIBLE);
            morningTimeView.setText(DateUtils.formatDate(System.currentTimeMillis(), "HH:mm") + signText);

            nightLayout.setVisibility(View.GONE);
            nightIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the label from application resources: null gives the generic punch text, true the
     * sign-in text, false the sign-out text.
     */
    public void setSignIn(Boolean signIn) {
        isSignIn = signIn;
        if (signIn == null) {
            signText = BaseApplication.getInstance().getString(R.string.oa_daka);
        } else if (signIn) {
            signText = BaseApplication.getInstance().getString(R.string.oa_sign_in);
        } else {
            signText = BaseApplication.getInstance().getString(R.string.oa_sign_out);
        }
    }
}
