// Stand-in for AMap location's client (com.amap.api.location.AMapLocationClient; the rest of
// com.amap.api:location 5.5.0 and map2d stay the served jars). The served client does hand on a
// GPS fix under Robolectric; what fails is the app's request, high-accuracy and once-only, whose
// network part (cell and Wi-Fi positioning through AMap's key and location service, out of reach
// here) answers with an error first. This one reads the device's own position from the system
// LocationManager: the GPS provider's next fix becomes an AMapLocation (error code 0, type GPS),
// once or repeatedly as the option says; no permission, no enabled provider or no fix within the
// option's timeout gives an AMapLocation with the error code instead. It does no WGS-84 to GCJ-02
// conversion: positions are given as the app would receive them.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener gps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            AMapLocation fix = new AMapLocation(location);
            fix.setErrorCode(0);
            fix.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
            if (option.isOnceLocation()) {
                stopLocation();
            } else {
                handler.removeCallbacks(timeout);
            }
            if (listener != null) listener.onLocationChanged(fix);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = () -> fail(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP, "no fix in time");

    /** The device's position comes from the application's LocationManager (the phone has one). */
    public AMapLocationClient(Context context) {
        this.manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        if (manager == null || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            handler.post(() -> failNow(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "gps off"));
            return;
        }
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(1000, option.getInterval()), 0, gps, Looper.getMainLooper());
        } catch (SecurityException e) {
            handler.post(() -> failNow(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission"));
            return;
        }
        started = true;
        // Here the option's HTTP timeout limits the wait for a GPS fix. In the AMap SDK, this
        // timeout limits the network positioning request.
        handler.postDelayed(timeout, option.getHttpTimeOut());
    }

    public void stopLocation() {
        handler.removeCallbacks(timeout);
        if (started && manager != null) manager.removeUpdates(gps);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void fail(int code, String info) {
        if (option.isOnceLocation()) stopLocation();
        failNow(code, info);
    }

    private void failNow(int code, String info) {
        AMapLocation error = new AMapLocation("");
        error.setErrorCode(code);
        error.setErrorInfo(info);
        if (listener != null) listener.onLocationChanged(error);
    }
}
