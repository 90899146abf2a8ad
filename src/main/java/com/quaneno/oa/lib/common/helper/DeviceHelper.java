/*
 * Singleton that web-page handlers use to reach device services. Both methods only delegate with
 * the calling activity: one to LocationHelper for a single location fix, the other to a newly
 * created QrCodeRequestFragment shown on that activity.
 */
package com.quaneno.oa.lib.common.helper;

import android.app.Activity;

import com.quaneno.oa.lib.common.support.qrcode.QrCodeRequestFragment;
import com.quaneno.oa.lib.common.support.qrcode.ScanCallback;
import com.quaneno.oa.lib.common.util.LocationHelper;

/**
 * The device services the web pages ask for: one location fix and a QR code scan.
 */
public class DeviceHelper {
    private static final DeviceHelper INSTANCE = new DeviceHelper();

    private DeviceHelper() {
    }

    public static DeviceHelper getInstance() {
        return INSTANCE;
    }

    public void requestLocation(Activity activity, LocationHelper.LocationCallback callback) {
        LocationHelper.requestSingleLocation(activity, callback);
    }

    /**
     * Opens the scanner; the scanned text goes to the callback.
     */
    public void startScan(Activity activity, ScanCallback callback) {
        // A fresh fragment is made for every scan, so each scan carries its own callback.
        QrCodeRequestFragment.newInstance().show(activity, callback);
    }
}
