/*
 * Answers the rationale prompt for EditEmailActivity: cancel reports the denial and proceed
 * requests storage with code 0, both skipped once the activity is collected.
 */
package com.quaneno.oa.biz.oa.biz.email

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

class FileSelectPermissionRequest(target: EditEmailActivity) : PermissionRequest {
    private val targetRef = WeakReference<EditEmailActivity>(target)
    override fun cancel() {
        targetRef.get()?.showStoragePermissionDenied()
    }
    override fun proceed() {
        targetRef.get()?.run {
            ActivityCompat.requestPermissions(this, getStoragePermissions(), 0)
        }
    }
}
