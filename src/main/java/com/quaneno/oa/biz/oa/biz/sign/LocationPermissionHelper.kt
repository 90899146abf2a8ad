/*
 * Gates location on runtime permission for SignActivity. With both location permissions granted it
 * starts locating at once. When the system wants a rationale, it hands a LocationPermissionRequest
 * to showRationale. Otherwise it asks the system with REQUEST_LOCATION. The grant result must be
 * forwarded to onRequestPermissionsResult with that same code to either start locating or show the
 * denial.
 */
package com.quaneno.oa.biz.oa.biz.sign

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

// 定位权限请求码
private const val REQUEST_LOCATION = 0x08

// 定位所需权限名
private val LOCATION_PERMISSIONS = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/**
 * Exposed so LocationPermissionRequest can ask for the same pair of permissions while the array
 * itself stays private.
 */
fun getLocationPermissions() = LOCATION_PERMISSIONS

/**
 * 检查定位权限：已授权则开始定位，需要说明时显示说明对话框，否则申请权限
 */
fun SignActivity.startLocationWithPermissionCheck() {

    // 如果给权限
    if (PermissionUtils.hasSelfPermissions(this, *LOCATION_PERMISSIONS)) {
        startLocation()
        return
    }
    // 如果需要提示
    if (PermissionUtils.shouldShowRequestPermissionRationale(this, *LOCATION_PERMISSIONS)) {
        showRationale(LocationPermissionRequest(this))
        return
    }

    // 申请权限
    ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, REQUEST_LOCATION)
}

/**
 * 处理定位权限申请结果
 */
fun SignActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {

    // Any other request code is ignored, so results of unrelated permission requests do nothing
    // here.
    when (requestCode) {
        REQUEST_LOCATION -> {
            when {
                // 如果给权限
                PermissionUtils.verifyPermissions(*grantResults) -> startLocation()
                // 显示权限被拒绝
                else                      -> showLocationPermissionDenied()
            }
        }
    }
}
