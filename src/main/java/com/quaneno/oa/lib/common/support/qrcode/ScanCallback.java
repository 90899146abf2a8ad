/*
 * Receives the text of a QR scan once QrCodeRequestFragment gets it.
 */
package com.quaneno.oa.lib.common.support.qrcode;

public interface ScanCallback {
    void onSuccess(String result);
}
