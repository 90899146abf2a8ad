/*
 * Resumes or abandons the save calendar permission request after a rationale: proceed asks the
 * system under request code 3, and cancel shows the calendar denial message.
 */
package com.quaneno.oa.biz.oa.biz.schedule

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

internal class SavePermissionRequest(target: ScheduleAddActivity) : PermissionRequest {
  private val weakTarget: WeakReference<ScheduleAddActivity> = WeakReference(target)

  override fun proceed() {
    // The weak reference lets the activity be collected; once it is gone, both methods silently do
    // nothing.
    val target = weakTarget.get() ?: return
    ActivityCompat.requestPermissions(target, SAVEPERMISSIONS, 3)
  }

  override fun cancel() {
        val target = weakTarget.get() ?: return
    target.showCalendarPermissionDenied()
  }
}
