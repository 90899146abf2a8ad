/*
 * Gates opening the file chooser on write-storage permission for EditEmailActivity.
 * showFileSelectWithPermissionCheck opens the chooser, shows a rationale, or requests the
 * permission. onRequestPermissionsResult handles the answer to request code 0, which
 * FileSelectPermissionRequest also uses.
 */
package com.quaneno.oa.biz.oa.biz.email

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private val storagePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun getStoragePermissions() = storagePermissions

fun EditEmailActivity.showFileSelectWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *getStoragePermissions())) {
        openFileChooser()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *getStoragePermissions())) {
        showRationale(FileSelectPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, getStoragePermissions(), 0)
    }
}

fun EditEmailActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        0 -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                openFileChooser()
            } else {
                // When a denial comes with no rationale to show, further prompts will not appear,
                // so the never-ask message runs instead of the plain denial.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *getStoragePermissions())) {
                    showStoragePermissionNeverAsk()
                } else {
                    showStoragePermissionDenied()
                }
            }
            return
        }
        else -> return
    }
}
