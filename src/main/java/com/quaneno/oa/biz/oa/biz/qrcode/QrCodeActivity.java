/*
 * Runs a camera QR scanner with ZBarView and acts on each decoded string. On every onStart the
 * permission check is posted to the view, and QrCodePermissions answers by calling startScan,
 * showPermissionSettingDialog or onCameraPermissionDenied. onStop turns the camera off again, and
 * onDestroy releases the vibrator and the view. A successful scan vibrates and then does one of
 * three things: in onlyScan mode it returns the text to the caller; otherwise check-in links open
 * the schedule detail and other app or web links go to Router. Plain text is shown while scanning
 * resumes.
 */
package com.quaneno.oa.biz.oa.biz.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.biz.schedule.ScheduleDetailActivity;
import com.quaneno.oa.lib.common.framework.BaseActivity;
import com.quaneno.oa.lib.common.widget.toast.ToastUtils;
import com.quaneno.oa.lib.core.log.Logger;
import com.quaneno.oa.lib.protocol.router.core.Router;

/**
 * 二维码
 */
public class QrCodeActivity extends BaseActivity implements QRCodeView.Delegate {

    private ZBarView zbarView;
    /**
     * When true, set from the "onlyScan" extra, any decoded text is handed back to the caller as
     * the "result" extra instead of being routed.
     */
    boolean onlyScan = false;
    Vibrator vibrator;

    @Override
    protected int getLayoutId() {
        return R.layout.oa_activity_qr_code;
    }

    @Override
    protected void initViews() {
        zbarView = findViewById(R.id.zbarview);
        zbarView.setDelegate(this);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        onlyScan = getIntent().getBooleanExtra("onlyScan", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted to the view's message queue so the permission check runs after the current start
        // pass; it runs on every start, which restarts the camera that onStop turned off.
        zbarView.post(new Runnable() {
            @Override
            public void run() {
                QrCodePermissions.checkCameraPermission(QrCodeActivity.this);
            }
        });
    }

    @Override
    public String getPageName() {
        return "扫码";
    }

    @Override
    protected void onStop() {
        zbarView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelled and nulled so that any later vibrate() call does nothing.
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        zbarView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Half-second one-shot at the device's default amplitude; older platforms use the
                // duration-only call instead.
                VibrationEffect effect = VibrationEffect.createOneShot(500, -1);
                vibrator.vibrate(effect);
            } else {
                vibrator.vibrate(500);
            }
        }
    }

    /**
     * Called by QrCodePermissions once camera access is granted; both the preview and spotting
     * with the scan frame must be started.
     */
    public void startScan() {
        zbarView.startCamera();
        zbarView.startSpotAndShowRect();
    }

    public void showPermissionSettingDialog() {
        // The positive button opens this app's system details page, where the user can enable the
        // camera, and closes the scanner, so returning means launching it again.
        new AlertDialog.Builder(this).setMessage("请前往权限设置页面开启相机权限").setPositiveButton("去设置", (dialog, which) -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            finish();
        }).create().show();
    }

    public void onCameraPermissionDenied() {
        ToastUtils.show("相机权限已拒绝，无法使用此功能");
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        QrCodePermissions.onRequestPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtils.show("相机打开出错");
        finish();
    }

    @Override
    public void onScanQRCodeSuccess(String s) {
        vibrate();
        Logger.verbose("QrCodeActivity", "result:" + s);
        if (onlyScan) {
            Intent intent = new Intent();
            intent.putExtra("result", s);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }
        // This download-page check must come before the generic http(s) branch, or such links
        // would be routed. Example: a matching link whose query is
        // page=scheduleDetail&action=checkin&meetingId=42 opens schedule 42 in sign-in mode; any
        // other query values only show a toast.
        if (((s.startsWith("https://") || s.startsWith("http://")) && s.contains("m.oa-portal.example/download"))) {
            Uri uri = Uri.parse(s);
            String page = uri.getQueryParameter("page");
            String action = uri.getQueryParameter("action");
            String meetingId = uri.getQueryParameter("meetingId");

            if ("scheduleDetail".equals(page) && "checkin".equals(action) && !TextUtils.isEmpty(meetingId)) {
                ScheduleDetailActivity.Companion.startWithSignIn(this, meetingId, true);
                finish();
            } else {
                ToastUtils.show("参数异常");
            }
        } else if (s.startsWith("oaapp://portal.example") || s.startsWith("http://") || s.startsWith("https://")) {
            // App-scheme and web links are handed to the router, which decides the target page.
            Router.open(this, s);
            finish();
        } else {
            // Plain text is shown, then spotting restarts after 2000 ms so the next code can be
            // read.
            ToastUtils.show(s);
            zbarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    zbarView.startSpot();
                }
            }, 2000);
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean b) {

    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, QrCodeActivity.class));
    }

    /**
     * Opens the scanner in onlyScan mode; the fragment's onActivityResult receives RESULT_OK with
     * the decoded text under "result".
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), QrCodeActivity.class);
        intent.putExtra("onlyScan", true);
        fragment.startActivityForResult(intent, requestCode);
    }
}
