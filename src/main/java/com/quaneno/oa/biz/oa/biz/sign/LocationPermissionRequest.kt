/*
 * Carries the user's choice from the rationale dialog back to SignActivity. It holds the activity
 * only weakly, so a pending dialog does not keep a finished activity alive.
 */
package com.quaneno.oa.biz.oa.biz.sign

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

/**
 * 定位权限说明对话框的回调：用户确认后再次申请权限
 */
internal class LocationPermissionRequest(target: SignActivity) : PermissionRequest {
    private val weakTarget: WeakReference<SignActivity>

    init {
        this.weakTarget = WeakReference(target)
    }

    // 用户同意：再次申请权限
    override fun proceed() {
        // If the activity has already been collected, the choice is silently dropped.
        val target = weakTarget.get() ?: return
        // 8 equals REQUEST_LOCATION (0x08), so this result reaches the REQUEST_LOCATION branch of
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(target, getLocationPermissions(), 8)
    }

    // 用户取消：显示权限被拒绝
    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.showLocationPermissionDenied()
    }
}
