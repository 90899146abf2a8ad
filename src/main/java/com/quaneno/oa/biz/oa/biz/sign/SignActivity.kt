/*
 * Runs the attendance sign-in screen. It loads sign-in info through the view model, and once that
 * arrives it asks for fine location permission and starts a location client. Each location fix is
 * matched against the user's sign-in addresses through SignInGeoUtils, and the fix and the matched
 * address are kept in shared fields. A button click then either reloads, relocates or submits a
 * SignInParam built from those fields plus device facts. The show*State methods set the tip text,
 * icon and button look for each stage, and locationError carries a past failure into the next
 * location start.
 */
package com.quaneno.oa.biz.oa.biz.sign

import android.Manifest
import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps2d.model.LatLng
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.UserApi
import com.quaneno.oa.biz.oa.api.bean.SignInAddress
import com.quaneno.oa.biz.oa.api.bean.SignInInfo
import com.quaneno.oa.biz.oa.api.param.SignInParam
import com.quaneno.oa.biz.oa.user.UserCache
import com.quaneno.oa.biz.oa.utils.DeviceUtil
import com.quaneno.oa.biz.oa.widget.SignButton
import com.quaneno.oa.biz.oa.widget.dialog.SignInSuccessDialog
import com.quaneno.oa.lib.common.config.AuthManager
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.web.WebActivity
import com.quaneno.oa.lib.common.util.LocationHelper
import com.quaneno.oa.lib.core.storage.NetworkUtils
import kotlinx.android.synthetic.main.oa_activity_sign.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

/**
 * PermissionsDispatcher generates startLocationWithPermissionCheck and the two-argument
 * onRequestPermissionsResult used below from these annotations.
 */
@RuntimePermissions
class SignActivity : BaseActivity() {

    /**
     * Created lazily by startLocation and then reused; the timeout branch destroys it and sets it
     * to null so the next start builds a new one.
     */
    private var locationClient: AMapLocationClient? = null

    lateinit var adapter: SignRecordAdapter
    /**
     * Set together with selectedAddress on every fix; onSignBtnClick submits only when both are
     * non-null.
     */
    var latLng: LatLng? = null
    var selectedAddress: SignInAddress? = null
    /**
     * True after any failure state, false once a sign-in is possible; it only chooses which button
     * state startLocation shows.
     */
    private var locationError = false
    /**
     * Time of the last matched fix, or 0 before one exists; compared against the timeout on click.
     */
    var signStartTime = 0L

    // 定位结果的有效时长
    private val signTimeoutMillis = 3 * 60 * 1000

    override fun getLayoutId(): Int = R.layout.oa_activity_sign
    override fun getPageName(): String? = "考勤打卡"

    override fun initViews() {
        addTitleBarSettingButton()
        showLocatingState()
        //初始化record列表
        rv_sign_records.layoutManager = LinearLayoutManager(this)
        adapter = SignRecordAdapter(this)
        rv_sign_records.adapter = adapter
        //进入地图页
        tv_map.setOnClickListener {
            if (UserCache.getInstance().userInfo != null) {
                WebActivity.startUrl(
                    this, UserApi.getMapUrl(
                        AuthManager.getInstance().cookie, UserCache.getInstance().userInfo.empNo
                    )
                )
            }
        }
        // Location starts only after sign-in info arrives, because onLocated needs userData to
        // pick an address; null emissions are ignored.
        viewModel.signInInfo.observe(this, Observer<SignInInfo> { signInInfo ->
            if (signInInfo != null) {
                adapter.setItems(signInInfo.origalData)
                startLocationWithPermissionCheck()
            }
        })
        // Every emission, even null, restores the can-sign state and shows the success dialog;
        // only a non-null result refreshes the list.
        viewModel.signInResult.observe(this, Observer<SignInInfo> { signInInfo ->
            if (signInInfo != null) {
                adapter.setItems(signInInfo.origalData)
            }
            showCanSignState()
            SignInSuccessDialog(this).show()
        })
    }

    override fun initAfterCreate() {
        // Starts the whole chain: the loaded info triggers the signInInfo observer, which starts
        // location.
        viewModel.loadSignInInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a running client before releasing it.
        locationClient?.run {
            if (isStarted) stopLocation()
            onDestroy()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the generated dispatcher, which then calls startLocation or
        // showLocationPermissionDenied.
        onRequestPermissionsResult(requestCode, grantResults)
    }


    @SuppressLint("MissingPermission")
    fun onSignBtnClick(view: View) {
        // No info or an empty cookie means nothing can be submitted; reloading lets the observer
        // start location again.
        if (viewModel.signInInfo.value == null || TextUtils.isEmpty(viewModel.signInInfo.value!!.cookie)) {
            viewModel.loadSignInInfo()
            showRetryingState()
        } else if (locationClient == null || selectedAddress == null || latLng == null) {
            startLocationWithPermissionCheck()
        } else {
            //定位结果超过指定时间，重新获取考勤信息并定位
            if (System.currentTimeMillis() - signStartTime > signTimeoutMillis) {
                ToastUtils.show(R.string.oa_sign_time_out)
                selectedAddress = null
                latLng = null
                // The old client is stopped and destroyed, and dropping the reference makes the
                // next startLocation build a fresh client.
                locationClient?.run {
                    if (isStarted) stopLocation()
                    onDestroy()
                }
                locationClient = null
                viewModel.loadSignInInfo()
                showRetryingState()
                return
            }
            // All fields checked above are non-null here, so the !! reads cannot fail.
            val param = SignInParam()
            param.address = selectedAddress!!.address
            param.cids = selectedAddress!!.id
            param.cookie = viewModel.signInInfo.value!!.cookie
            // Longitude comes first, e.g. latitude 30.2 and longitude 120.1 give "120.1,30.2".
            param.coordinates = latLng!!.longitude.toString() + "," + latLng!!.latitude.toString()
            param.deviceIdentifier = DeviceUtil.getDeviceId2()
            param.deviceName = DeviceUtil.getDeviceModel()
            param.deviceNet = NetworkUtils.getNetworkType(this).toString()
            param.isCrack = DeviceUtil.isRooted()
            param.isVirtualPosition = DeviceUtil.isMockLocationEnabled()
            viewModel.signIn(param)
            // The button stays in the signing state until signInResult or an error event changes
            // it.
            showSigningState()
        }
    }

    fun addTitleBarSettingButton() {
        val settingV = ImageView(this)
        settingV.setImageResource(R.drawable.oa_sign_setting)
        settingV.scaleType = ImageView.ScaleType.CENTER_INSIDE
        settingV.layoutParams = LinearLayout.LayoutParams(
            resources.getDimensionPixelSize(R.dimen.common_titlebar_height),
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        settingV.setOnClickListener { SignInSettingActivity.start(this) }
        title_bar.addEndView(settingV)
    }

    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    fun startLocation() {
        // The callback is attached once; later calls reuse the same client and callback.
        if (locationClient == null) {
            locationClient = LocationHelper.createLocationClient(this, object : LocationHelper.LocationCallback {
                override fun onLocated(location: AMapLocation) {
                    // Without loaded info there are no addresses to match, so the fix counts as a
                    // failure.
                    if (viewModel.signInInfo.value != null) {
                        val signInAddresses = viewModel.signInInfo.value!!.userData
                        selectedAddress =
                            SignInGeoUtils.findSignInAddress(signInAddresses, location)

                        latLng = LatLng(location.latitude, location.longitude)
                        // latLng was just assigned a new object, so only a null from
                        // findSignInAddress leads to the failed state.
                        if (latLng == null || selectedAddress == null) {
                            showLocationFailedState()
                        } else {
                            showCanSignState()
                            // Stamped only on a matched fix; onSignBtnClick measures the fix's age
                            // from it.
                            signStartTime = System.currentTimeMillis()
                        }
                    } else {
                        showLocationFailedState()
                    }
                }

                override fun onLocationFailed(errMsg: String) {
                    ToastUtils.show(errMsg)
                    showLocationFailedState()
                }
            })
        }
        // Called on every invocation, including with a reused client.
        locationClient!!.startLocation()
        // After an earlier failure the retry look is shown instead of the plain locating look.
        if (locationError)
            showRetryingState()
        else
            showLocatingState()
    }

    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    fun showRationale(request: PermissionRequest) {
        AlertDialog.Builder(this).setMessage(R.string.oa_sign_in_location_permission_request_tips)
            .setPositiveButton(R.string.oa_next) { dialog, which -> request.proceed() }
            .setNegativeButton(R.string.oa_cancel) { dialog, which ->
                request.cancel()
                showLocationFailedState()
            }.show()
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    fun showLocationPermissionDenied() {
        // Once permission is denied the button shows the relocate look.
        showLocationFailedState()
        ToastUtils.show(R.string.oa_sign_in_location_permission_dined_tips)
    }

    /**
     * Same tip and icon as the failure state, but with the sign-in drawables and the locating
     * text.
     */
    fun showLocatingState() {
        findViewById<TextView>(R.id.tv_location_tips).setText(R.string.oa_cant_daka)
        findViewById<ImageView>(R.id.iv_location_tips).setImageResource(R.drawable.oa_location_error)
        val signButton = findViewById<SignButton>(R.id.sign_button)
        signButton.updateStatus(
            R.drawable.oa_btn_sign_in,
            R.drawable.oa_progress_sign_in,
            R.string.oa_location_ing,
            resources.getColor(R.color.common_text_first),
            true
        )
    }

    fun showLocationFailedState() {
        // Only this method sets locationError, so the next startLocation shows the retrying state.
        locationError = true
        findViewById<TextView>(R.id.tv_location_tips).setText(R.string.oa_cant_daka)
        findViewById<ImageView>(R.id.iv_location_tips).setImageResource(R.drawable.oa_location_error)
        val signButton = findViewById<SignButton>(R.id.sign_button)
        signButton.updateStatus(
            R.drawable.oa_btn_sign_location_retry,
            R.drawable.oa_progress_location_retry,
            R.string.oa_location_retry,
            resources.getColor(R.color.common_text_first),
            false
        )
    }

    /**
     * Differs from showLocatingState only in the retry drawables; it leaves locationError
     * unchanged.
     */
    fun showRetryingState() {
        findViewById<TextView>(R.id.tv_location_tips).setText(R.string.oa_cant_daka)
        findViewById<ImageView>(R.id.iv_location_tips).setImageResource(R.drawable.oa_location_error)
        val signButton = findViewById<SignButton>(R.id.sign_button)
        signButton.updateStatus(
            R.drawable.oa_btn_sign_location_retry,
            R.drawable.oa_progress_location_retry,
            R.string.oa_location_ing,
            resources.getColor(R.color.common_text_first),
            true
        )
    }

    fun showCanSignState() {
        // Only this method clears locationError.
        locationError = false
        findViewById<TextView>(R.id.tv_location_tips).setText(R.string.oa_can_daka)
        findViewById<ImageView>(R.id.iv_location_tips).setImageResource(R.drawable.oa_location_success)
        val signButton = findViewById<SignButton>(R.id.sign_button)
        signButton.updateStatus(
            R.drawable.oa_btn_sign_in,
            R.drawable.oa_progress_sign_in,
            R.string.oa_click_to_sign_in,
            resources.getColor(R.color.common_text_first),
            false
        )
    }

    /**
     * Shown while the submitted sign-in waits for a result.
     */
    fun showSigningState() {
        findViewById<TextView>(R.id.tv_location_tips).setText(R.string.oa_can_daka)
        findViewById<ImageView>(R.id.iv_location_tips).setImageResource(R.drawable.oa_location_success)
        val signButton = findViewById<SignButton>(R.id.sign_button)
        signButton.updateStatus(
            R.drawable.oa_btn_sign_in,
            R.drawable.oa_progress_sign_in,
            R.string.oa_sign_in_ing,
            resources.getColor(R.color.common_text_first),
            true
        )
    }

    override fun onEvent(actionState: ActionState?) {
        super.onEvent(actionState)
        // An event with code 17 is handled like a location failure, and its message is shown as a
        // toast.
        if (actionState != null && actionState.code == 17) {
            showLocationFailedState()
            ToastUtils.show(actionState.message)
        }
    }

    override fun getViewModel(): SignInViewModel {
        // ViewModelProviders returns the same instance for this activity on every call, so all
        // viewModel reads share one set of LiveData.
        return ViewModelProviders.of(this).get(SignInViewModel::class.java)
    }

    companion object {
    }
}
