/*
 * Stand-in for BGA-QRCode's ZBarView (cn.bingoogolapple:bga-qrcode-zbar), which is not served
 * here: the scanner view the layout names; all the work is in the QRCodeView stand-in.
 */
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * Decodes nothing here, unlike the real ZBar-based view.
 */
public class ZBarView extends QRCodeView {

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
