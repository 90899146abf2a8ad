/*
 * Gates SplashActivity.start behind READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE. start runs at
 * once if both are held; otherwise they are requested under code 9. The result handler then either
 * calls start or shows the settings dialog.
 */
package com.quaneno.oa.biz.oa.biz.splash

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private val permissions = arrayOf("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE")

fun SplashActivity.startWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *permissions)) {
        start()
    } else {
        ActivityCompat.requestPermissions(this, permissions, 9)
    }
}

fun SplashActivity.onRequestPermissionsResult(
        requestCode: Int,
        grantResults: IntArray
) {
    when (requestCode) {
        9 -> {
            // verifyPermissions needs every result to be granted, so a single denial takes the
            // else branch.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                start()
            } else {
                // Both branches show the same tip; they differ only in whether the system would
                // still show a rationale.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *permissions)) {
                    showPermissionDeniedTips()
                } else {
                    showDeniedForReadPhone()

                }
            }
        }
    }
}
