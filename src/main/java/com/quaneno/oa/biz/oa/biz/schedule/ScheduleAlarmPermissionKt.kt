/*
 * Gates ScheduleAlarmActivity's initial setup and its alarm selection behind calendar access,
 * using codes 4 and 5. Setup continues in onPermissionsGranted. A selection is stored in
 * pendingRequest, which keeps the chosen position so that a later grant can call selectAlarm with
 * it. pendingRequest is a single file-level slot, so a new selection overwrites one still waiting.
 * Denials on both paths show showPermissionDeniedDialog.
 */
package com.quaneno.oa.biz.oa.biz.schedule

import android.Manifest.permission
import androidx.core.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils
import java.lang.ref.WeakReference

private val initPermissions: Array<String> = arrayOf(permission.READ_CALENDAR, permission.WRITE_CALENDAR)

private val selectPermissions: Array<String> = arrayOf(permission.READ_CALENDAR, permission.WRITE_CALENDAR)

fun ScheduleAlarmActivity.selectItemWithPermissionCheck(position: Int) {
    if (PermissionUtils.hasSelfPermissions(this, *selectPermissions)) {
        selectAlarm(position)
    } else {
        // Stored before either branch so that the rationale path and the code 5 result both reach
        // the same position.
        pendingRequest = ScheduleAlarmPermissionRequest(this, position)
        if (PermissionUtils.shouldShowRequestPermissionRationale(
                this, *selectPermissions)) {
            pendingRequest?.let { showRationale(it) }
        } else {
            ActivityCompat.requestPermissions(this, selectPermissions, 5)
        }
    }
}

fun ScheduleAlarmActivity.initPermissionWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *initPermissions)) {
        onPermissionsGranted()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(
            this, *initPermissions)) {
        showRationale(AlarmPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, initPermissions, 4)
    }
}

fun ScheduleAlarmActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        4 -> if (PermissionUtils.verifyPermissions(*grantResults)) {
        onPermissionsGranted()
    } else {
        showPermissionDeniedDialog()
    }
        5 -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                pendingRequest?.grant()
            } else {
                showPermissionDeniedDialog()
            }
            // Cleared after grant and denial alike, so a later code 5 result finds nothing to
            // grant.
            pendingRequest = null
        }
    }
}

/**
 * requestCode holds the list position, not a permission code; example: selecting position 3
 * without access and granting later calls selectAlarm(3).
 */
private class ScheduleAlarmPermissionRequest(target: ScheduleAlarmActivity, private val requestCode: Int) : GrantableRequest {

    private val weakTarget: WeakReference<ScheduleAlarmActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, selectPermissions, 5)
    }

    override fun cancel() {
        val target = weakTarget.get()?:return
        target.showPermissionDeniedDialog()
    }

    override fun grant() {
        val target = weakTarget.get()?:return
        target.selectAlarm(requestCode)
    }
}

// 等待权限结果后再执行的选择请求
private var pendingRequest: GrantableRequest? = null
