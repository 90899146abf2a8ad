/*
 * A bottom-anchored, full-screen dialog for sharing a link. It shows a title and a QR code of the
 * URL, built off the main thread, and offers WeChat web-page sharing or copying the text and URL
 * to the clipboard. setShareContent must be called before the dialog is first shown, because
 * onCreate reads the title and URL. setPendingSave and the save checkbox together decide whether a
 * share action also saves a capture of the image area. Every button, including a tap on the
 * content area, dismisses the dialog.
 */
package com.quaneno.oa.biz.oa.biz.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.wechat.WeChatShare;
import com.quaneno.oa.lib.common.widget.toast.ToastUtils;
import com.quaneno.oa.lib.common.util.CommonUtils;
import com.quaneno.oa.lib.common.util.ActivityUtil;
import com.quaneno.oa.lib.core.storage.MainThreads;

public class ShareDialog extends AlertDialog {
    private TextView titleView;
    private ImageView qrcodeView;
    private RelativeLayout contentLayout;
    private RelativeLayout imageLayout;
    private TextView cancelButton;
    private TextView weixinButton;
    private TextView copyButton;
    private CheckBox saveCheckBox;
    private String shareText;
    private String shareUrl;
    private String shareTitle;

    /**
     * Saving happens only when this flag and the checkbox are both set. The background save clears
     * the flag afterwards, so a later share does not save again unless it is set anew.
     */
    private boolean pendingSave = false;

    public ShareDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        setContentView(R.layout.oa_dialog_share);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Views must be bound before generateQrcode runs, because it writes titleView at once and
        // later writes qrcodeView.
        bindViews();
        generateQrcode();
    }

    private void configureWindow() {
        Window win = getWindow();
        // Clearing the decor padding and background, with match-parent size, lets the layout fill
        // the screen; rl_content then acts as a tap-to-dismiss area.
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setGravity(Gravity.BOTTOM);
        win.setAttributes(lp);
    }

    private void saveQrcodeImage() {
        if (!pendingSave) return;

        if (!saveCheckBox.isChecked()) return;

        // Capture and saving run on a worker thread. The image area's current width and height set
        // the bitmap size, and the bitmap is recycled once written.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = CommonUtils.captureView(imageLayout, imageLayout.getWidth(), imageLayout.getHeight());
                CommonUtils.saveImage(getContext(), bitmap);
                bitmap.recycle();
                pendingSave = false;
            }
        }).start();
    }

    private void generateQrcode() {
        titleView.setText(shareTitle);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The URL is encoded as a 282-pixel black QR code with the share icon as its logo.
                // Only the ImageView update is posted back to the main thread.
                final Bitmap qrcodeBitmap = QRCodeEncoder.syncEncodeQRCode(shareUrl,
                        282,
                        Color.BLACK,
                        BitmapFactory.decodeResource(getContext().getResources(), R.drawable.oa_share_icon));
                MainThreads.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        qrcodeView.setImageBitmap(qrcodeBitmap);
                    }
                });
            }
        }).start();
    }

    private void bindViews() {
        qrcodeView = (ImageView) findViewById(R.id.iv_qrcode);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        weixinButton = (TextView) findViewById(R.id.tv_weixin);
        copyButton = (TextView) findViewById(R.id.tv_copy);
        saveCheckBox = (CheckBox) findViewById(R.id.cb_save);
        imageLayout = (RelativeLayout) findViewById(R.id.rl_image);
        titleView = (TextView) findViewById(R.id.tv_title);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without WeChat installed, the dialog only shows a toast asking to install it and
                // closes, without saving.
                if (WeChatShare.getInstance(getContext()).isWeChatInstalled()) {
                    Bitmap shareBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.oa_share_icon);
                    WeChatShare.getInstance(getContext()).shareWebPage(false, shareUrl, shareBitmap, shareText, "m.oahost.example");
                    saveQrcodeImage();
                    dismiss();
                } else {
                    ToastUtils.show("请先安装微信");
                    dismiss();
                }
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save starts before the copy. The clipboard text is shareText directly
                // followed by shareUrl, with no separator.
                saveQrcodeImage();
                ActivityUtil.copyToClipboard(getContext(), shareText + shareUrl);
                ToastUtils.show(R.string.oa_copy_success);
                dismiss();
            }
        });
    }

    /**
     * This only arms the save; the checkbox must also be ticked when a share button is pressed.
     */
    public void setPendingSave(boolean pendingSave) {
        this.pendingSave = pendingSave;
    }

    /**
     * Title and URL are read once in onCreate. Calls after that change what the buttons share,
     * because the click handlers read the fields when clicked, but they do not change the title or
     * QR code already drawn.
     */
    public void setShareContent(String title, String url, String text) {
        this.shareTitle = title;
        this.shareUrl = url;
        this.shareText = text;
    }
}
