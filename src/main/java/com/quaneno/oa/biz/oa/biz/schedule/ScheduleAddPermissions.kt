/*
 * Gates ScheduleAddActivity's initPermission and save behind calendar read and write access. Each
 * check runs its action at once when access is already granted. Otherwise it shows a rationale
 * holding a request object that can ask again, or it asks the system directly. Results resume the
 * matching action only when the activity passes them to onRequestPermissionsResult.
 */
package com.quaneno.oa.biz.oa.biz.schedule

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

internal val INITPERMISSIONS = arrayOf("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR")

internal val SAVEPERMISSIONS = arrayOf("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR")

// Request code 2 belongs to the initial calendar check, 3 to saving
fun ScheduleAddActivity.initPermissionWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *INITPERMISSIONS)) {
        initPermission()
    } else {
        // This is true only after an earlier denial that did not block further asks; on a first
        // ask, the system dialog opens directly.
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *INITPERMISSIONS)) {
            showRationaleForPermission(InitPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, INITPERMISSIONS, 2)
        }
    }
}

fun ScheduleAddActivity.saveWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *SAVEPERMISSIONS)) {
        save()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *SAVEPERMISSIONS)) {
            showRationaleForPermission(SavePermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, SAVEPERMISSIONS, 3)
        }
    }
}

fun ScheduleAddActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // Only codes 2 and 3 are handled, so results for any other code, such as the alarm code 4, are
    // dropped here.
    when (requestCode) {
        2 -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                initPermission()
            } else {
                showCalendarPermissionDenied()
            }
        }
        3 -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                save()
            } else {
                showCalendarPermissionDenied()
            }
        }
    }
}
