/*
 * Receives results that the WeChat SDK sends back to the app. onCreate creates the IWXAPI and
 * passes it the launching intent. onNewIntent passes any later intent, so wxApi must already exist
 * from onCreate. The SDK then calls onReq or onResp on this activity, and both of them finish it.
 * onResp shows a toast with the share result.
 */
package com.quaneno.oa.biz.oa.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaneno.oa.lib.common.widget.toast.ToastUtils;
import com.quaneno.oa.lib.core.log.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // first started the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.info("WXEntryActivity", "onReq: ");
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK reports success and only ERR_USER_CANCEL reports a cancellation; auth denial
        // and every other code show the same failure text.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                ToastUtils.show("分享成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtils.show("取消分享");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtils.show("分享失败");
                break;
            default:
                ToastUtils.show("分享失败");
                break;
        }
        finish();
    }
}
