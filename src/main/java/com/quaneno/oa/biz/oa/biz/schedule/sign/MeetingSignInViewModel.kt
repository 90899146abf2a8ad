/*
 * Serves both sign-in screens, and each activity gets its own instance through ViewModelProviders.
 * Each request method posts status 15 before calling OaApi. The callback then posts 16 on success,
 * or 17 with the code and message on failure, which the activities' onEvent turns into a loader
 * and a toast. Results are set with postValue, so observers receive them on the main thread
 * whatever thread the callback runs on.
 */
package com.quaneno.oa.biz.oa.biz.schedule.sign

import androidx.lifecycle.MutableLiveData
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.quaneno.oa.biz.oa.api.OaApi
import com.quaneno.oa.biz.oa.api.bean.MeetingSignInDetail
import com.quaneno.oa.biz.oa.api.bean.MeetingSignUrlResp
import com.quaneno.oa.lib.common.api.DefaultResponse
import com.quaneno.oa.lib.common.api.JsonResponseCallback
import com.quaneno.oa.lib.common.framework.BaseViewModel

class MeetingSignInViewModel : BaseViewModel() {

    /**
     * Can hold null after a success that returns no body, because onSuccess posts obj without a
     * check.
     */
    val signUrlResult = MutableLiveData<MeetingSignUrlResp>()
    /**
     * Only true is posted. It signals that a toggle succeeded, not what the new state is.
     */
    val signInResult = MutableLiveData<Boolean>()
    val detailResult = MutableLiveData<MeetingSignInDetail>()
    /**
     * 开启或者关闭签到
     * @param state 是否开启签到
     */
    fun updateInviteSign(meetingId:String,state: Boolean) {
        //15 开始请求，16 请求完成，17 请求出错
        postStatus(15)
        //开启或者关闭签到
        OaApi.getInstance().setSignOpen(meetingId,state,object :JsonResponseCallback<DefaultResponse<Any>,Any>(){
            // On failure signInResult is not touched, so the switch keeps the state it shows.
            override fun onError(code: Int, errMsg: String) {
                postStatusDetail(17,code,errMsg)
            }

            override fun onSuccess(resp: Any?) {
                signInResult.postValue(true)
                postStatus(16)
            }
        })
    }

    /**
     * 获取会议签到二维码
     */
    fun loadSignUrl(meetingId:String){
        postStatus(15)
        OaApi.getInstance().getMeetingSignUrl(meetingId,object : JsonResponseCallback<DefaultResponse<MeetingSignUrlResp>,MeetingSignUrlResp>() {
            override fun onError(code: Int, errMsg: String) {
                postStatusDetail(17,code,errMsg)
            }
            override fun onSuccess(obj: MeetingSignUrlResp?) {
                obj?.let {
                    // The QR bitmap is encoded at size 180 before the result is posted, so the
                    // activity only has to set the image.
                    it.bitmap = QRCodeEncoder.syncEncodeQRCode(it.signUrl, 180)
                }
                signUrlResult.postValue(obj)
                postStatus(16)
            }
        })
    }

    /**
     * 签到详情
     */
    fun loadSignInDetail(meetingId:String){
        postStatus(15)
        OaApi.getInstance().getMeetingSignDetail(meetingId,object :JsonResponseCallback<DefaultResponse<MeetingSignInDetail>
                ,MeetingSignInDetail>(){
            override fun onError(code: Int, errMsg: String) {
                postStatusDetail(17,code,errMsg)
            }

            override fun onSuccess(obj: MeetingSignInDetail?) {
                // A null detail posts nothing, but 16 is still posted so the loader is hidden.
                obj?.let {
                    detailResult.postValue(it)
                }
                postStatus(16)
            }
        })
    }
}
