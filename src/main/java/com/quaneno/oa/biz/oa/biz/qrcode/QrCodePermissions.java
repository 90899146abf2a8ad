/*
 * Checks and requests the camera permission for QrCodeActivity and turns the system's answer into
 * one of three activity callbacks: startScan, the settings dialog, or a denial toast that closes
 * the screen. Request code 1 links the request made in checkCameraPermission to the branch in
 * onRequestPermissionResult.
 */
package com.quaneno.oa.biz.oa.biz.qrcode;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class QrCodePermissions {

    private static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};

    static void checkCameraPermission(@NonNull QrCodeActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, CAMERA_PERMISSIONS)) {
            target.startScan();
        } else {
            ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, 1);
        }
    }

    static void onRequestPermissionResult(@NonNull QrCodeActivity target, int requestCode, int[] grantResults) {
        // Only code 1 is issued here; other codes passed on by the activity are ignored.
        switch (requestCode) {
            case 1:
                // verifyPermissions is true only when every entry is granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // CAMERA granted
                    target.startScan();
                } else {
                    // CAMERA denied
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                        // CAMERA permanently denied
                        target.showPermissionSettingDialog();
                    } else {
                        // CAMERA shouldShowRationale ...
                        target.onCameraPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
