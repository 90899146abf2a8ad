/*
 * Guards two ScheduleDetailActivity actions, deleting and loading a schedule, behind calendar read
 * and write access. Each check runs the action at once when access is held, shows a rationale with
 * a request object when the system advises one, and otherwise asks the system directly. Codes 6
 * and 7 tie the later result back to deleteSchedule or loadSchedule, so the activity must forward
 * its results to onRequestPermissionsResult for the deferred action to run. A denial on either
 * path ends in showCalendarPermissionDialog.
 */
package com.quaneno.oa.biz.oa.biz.schedule

import android.Manifest.permission
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils
import java.lang.ref.WeakReference

/**
 * Same permissions as initPermissions, but kept apart under code 6 so a grant resumes
 * deleteSchedule rather than loadSchedule.
 */
private val deletePermissions: Array<String> = arrayOf(permission.READ_CALENDAR, permission.WRITE_CALENDAR)

/**
 * Requested under code 7, so a grant resumes loadSchedule.
 */
private val initPermissions: Array<String> = arrayOf(permission.READ_CALENDAR, permission.WRITE_CALENDAR)

/**
 * When access is held, deleteSchedule runs at once. Otherwise the result arrives under code 6.
 */
fun ScheduleDetailActivity.deleteWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *deletePermissions)) {
        deleteSchedule()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(
            this, *deletePermissions)) {
        showRationale(ScheduleDetailDeletePermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, deletePermissions,
            6
        )
    }
}

fun ScheduleDetailActivity.initPermissionWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *initPermissions)) {
        loadSchedule()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(
            this, *initPermissions)) {
        showRationale(ScheduleDetailInitPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, initPermissions,
            7
        )
    }
}

/**
 * Codes other than 6 and 7 are ignored; verifyPermissions requires every entry in grantResults to
 * be granted.
 */
fun ScheduleDetailActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        6 -> if (PermissionUtils.verifyPermissions(*grantResults)) {
        deleteSchedule()
    } else {
        showCalendarPermissionDialog()
    }
        7 -> if (PermissionUtils.verifyPermissions(*grantResults)) {
        loadSchedule()
    } else {
        showCalendarPermissionDialog()
    }
    }
}

/**
 * Holds the activity through a WeakReference, so proceed and cancel do nothing once the activity
 * has been collected.
 */
private class ScheduleDetailDeletePermissionRequest(target: ScheduleDetailActivity) : PermissionRequest {
    private val weakTarget: WeakReference<ScheduleDetailActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        val array = deletePermissions
        ActivityCompat.requestPermissions(target, array, 6)
    }

    override fun cancel() {
        val target = weakTarget.get()?:return
        target.showCalendarPermissionDialog()
    }

}

private class ScheduleDetailInitPermissionRequest(target: ScheduleDetailActivity) : PermissionRequest {
    private val weakTarget: WeakReference<ScheduleDetailActivity> = WeakReference(target)

    /**
     * Re-asks under code 7 so the result reaches the loadSchedule branch.
     */
    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, initPermissions, 7)
    }

    override fun cancel() {
        val target = weakTarget.get()?:return
        target.showCalendarPermissionDialog()
    }

}
