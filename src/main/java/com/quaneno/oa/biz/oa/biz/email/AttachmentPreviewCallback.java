/*
 * Handles the reply to an attachment preview request. An error shows a fixed toast, an empty URL
 * shows the unsupported-file message, and any other URL opens in a titled WebActivity.
 */
package com.quaneno.oa.biz.oa.biz.email;

import android.text.TextUtils;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.EmailResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.widget.toast.ToastUtils;
import com.quaneno.oa.lib.common.ui.web.WebActivity;

class AttachmentPreviewCallback extends JsonResponseCallback<EmailResponse<String>, String> {
    /**
     * The adapter is held only for its context, which is used to start the web page.
     */
    final EmailAttachmentAdapter adapter;

    AttachmentPreviewCallback(EmailAttachmentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onError(int code, String error) {
        ToastUtils.showText("附件预览失败，请稍后再试");
    }

    @Override
    public void onSuccess(String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showRes(R.string.oa_file_preview_unsupport);
        } else {
            WebActivity.Companion.startTitledUrl(adapter.context, url, "附件详情");
        }

    }
}
