package com.quaneno.oa.biz.oa.api.bean;

import android.graphics.Bitmap;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class MeetingSignUrlResp extends BaseBean {

    // 签到状态，0：会议未开始，1：会议进行中，2：会议已结束，3：会议已取消
    public int status;
    // 签到二维码的内容，需要通过第三方工具生成二维码
    public String signUrl;

    public boolean allowInviteSign;

    // drawn here from signUrl, never part of the answer (transient: Gson and serialization skip it)
    public transient Bitmap bitmap;

    /**
     * True for ended (2) or cancelled (3); 0 and 1 give false.
     */
    public boolean isOver() {
        return status == 2 || status == 3;
    }

}
