package com.quaneno.oa.biz.oa.wechat;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares web pages to WeChat, to a chat or to the moments timeline. WeChat answers through
 * WXEntryActivity.
 */
public class WeChatShare {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // WeChat takes thumbnails of at most 32 KB, so the picture is scaled down to this side first.
    private static final int THUMB_SIZE = 120;

    private static WeChatShare instance;

    private final IWXAPI wxApi;

    private WeChatShare(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, false);
        wxApi.registerApp(APP_ID);
    }

    public static WeChatShare getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShare(context);
        }
        return instance;
    }

    public boolean isWeChatInstalled() {
        return wxApi.isWXAppInstalled();
    }

    /**
     * @param timeline true for the moments timeline, false for a chat
     * @param thumb    may be null
     */
    public boolean shareWebPage(boolean timeline, String url, Bitmap thumb, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        if (thumb != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = "webpage" + System.currentTimeMillis();
        request.message = message;
        request.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return wxApi.sendReq(request);
    }
}
