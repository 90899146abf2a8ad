/*
 * Resumes or abandons the initial calendar permission request after a rationale: proceed asks the
 * system under request code 2, and cancel shows the calendar denial message.
 */
package com.quaneno.oa.biz.oa.biz.schedule

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

internal class InitPermissionRequest(target: ScheduleAddActivity) : PermissionRequest {
  private val weakTarget: WeakReference<ScheduleAddActivity> = WeakReference(target)

  override fun proceed() {
    // The weak reference lets the activity be collected; once it is gone, both methods silently do
    // nothing.
    val target = weakTarget.get() ?: return
    ActivityCompat.requestPermissions(target, INITPERMISSIONS, 2)
  }

  override fun cancel() {
        val target = weakTarget.get() ?: return
    target.showCalendarPermissionDenied()
  }
}
