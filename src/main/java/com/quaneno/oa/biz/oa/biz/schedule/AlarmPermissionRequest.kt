/*
 * Resumes or abandons the alarm permission request after a rationale: proceed asks the system
 * under request code 4, and cancel shows the denial dialog.
 */
package com.quaneno.oa.biz.oa.biz.schedule

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

internal class AlarmPermissionRequest(target: ScheduleAlarmActivity) : PermissionRequest {
  private val weakTarget: WeakReference<ScheduleAlarmActivity> = WeakReference(target)

  override fun proceed() {
    // The weak reference lets the activity be collected; once it is gone, both methods silently do
    // nothing.
    val target = weakTarget.get() ?: return
    ActivityCompat.requestPermissions(target, ALARMPERMISSIONS, 4)
  }

  override fun cancel() {
        val target = weakTarget.get() ?: return
    target.showPermissionDeniedDialog()
  }
}
