/*
 * Builds one-shot, uncached, high-accuracy AMap location clients and reports each result through
 * LocationCallback. A result with error code 0 goes to onLocated; any other result goes to
 * onLocationFailed with the localized common_location_error_tips string. createLocationClient only
 * configures and returns a client, leaving startLocation, stopLocation and onDestroy to the
 * caller. requestSingleLocation starts its own client and destroys it after the first result. The
 * other static methods compute distances and do not use the clients.
 */
package com.quaneno.oa.lib.common.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.quaneno.oa.lib.common.R;

public class LocationHelper {

    public interface LocationCallback {
        void onLocated(AMapLocation location);
        void onLocationFailed(String error);
    }

    /**
     * 创建临时的单次高精度定位客户端。
     * 每次获取定位后如果没有复用需求可调用 stopLocation/onDestroy 释放资源。
     */
    public static AMapLocationClient createLocationClient(Context context, LocationCallback callback) {
        AMapLocationClient locationClient = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();

        option.setOnceLocation(true); // 单次定位即可
        option.setOnceLocationLatest(true); // 等待最新定位
        option.setLocationCacheEnable(false); // 不缓存，确保实时

        locationClient.setLocationListener(new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation.getErrorCode() == 0) {
                    aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                    aMapLocation.getLatitude();// 获取纬度
                    aMapLocation.getLongitude();// 获取经度
                    aMapLocation.getAccuracy();
                    callback.onLocated(aMapLocation);
                } else {
                    callback.onLocationFailed(context.getResources().getString(R.string.common_location_error_tips));
                    //定位失败
                }

            }
        });
        // 使用高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Every option setter, including the mode, runs before the option is handed to the client.
        // The client is returned without startLocation being called.
        locationClient.setLocationOption(option);
        return locationClient;
    }

    /**
     * 直接发起一次定位请求并在完成后释放资源。
     */
    public static void requestSingleLocation(Context context, LocationCallback callback) {
        AMapLocationClient locationClient = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();

        option.setOnceLocation(true); // 单次定位即可
        option.setOnceLocationLatest(true); // 等待最新定位
        option.setLocationCacheEnable(false); // 不缓存，确保实时

        locationClient.setLocationListener(new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation.getErrorCode() == 0) {
                    aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                    aMapLocation.getLatitude();// 获取纬度
                    aMapLocation.getLongitude();// 获取经度
                    aMapLocation.getAccuracy();
                    callback.onLocated(aMapLocation);
                } else {
                    callback.onLocationFailed(context.getResources().getString(R.string.common_location_error_tips));
                    //定位失败
                }
                // Runs after either branch, so this client is stopped and destroyed after its
                // first result, success or failure; the caller never gets a reference to it.
                locationClient.stopLocation(); // 停止定位，释放资源
                locationClient.onDestroy();
            }
        });
        // 使用高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }

    /**
     * 计算两点之间的大圆距离。
     */
    public static double calculateDistance(LatLng point1, LatLng point2) {
        // Haversine formula on radians, scaled by an Earth radius of 6372.796924 km, so d is in
        // kilometres.
        double lat1 = toRadians(point1.latitude);
        double lat2 = toRadians(point2.latitude);
        double a = lat1 - lat2;
        double lng1 = toRadians(point1.longitude);
        double lng2 = toRadians(point2.longitude);
        double b = lng1 - lng2;
        double d = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2)
                * Math.pow(Math.sin(b / 2), 2)));
        d = d * 6372.796924;
        // Keeps whole metres. d*10^7 is truncated to int, then integer division by 10000 drops
        // four more digits: 1.2345678 km gives 12345678 / 10000 = 1234. The int cast saturates at
        // Integer.MAX_VALUE, so results stop growing at 214748 for distances past about 214.7 km.
        double s = (int) (d * 10000000) / 10000;
        return (int)s;
    }

    /**
     * 计算点到线段的最短距离。
     */
    public static double calculatePointToLineDistance(LatLng point, LatLng lineStart, LatLng lineEnd) {
        // Works on the triangle formed by the point and both segment ends, with side lengths from
        // AMapUtils.calculateLineDistance. The checks below use the converse of Pythagoras: if the
        // squared side opposite an end is at least the sum of the other two squared, the angle at
        // that end is 90 degrees or more, and that end is the nearest point. Example: length 4, 3
        // to the start and 5 to the end gives 25 >= 9 + 16, returning 3.
        double length = AMapUtils.calculateLineDistance(lineStart, lineEnd);
        double pointToLineEnd = AMapUtils.calculateLineDistance(point, lineEnd);
        double pointToLineStart = AMapUtils.calculateLineDistance(point, lineStart);

        // 垂足落在线段之外时，取到较近端点的距离
        if (pointToLineEnd * pointToLineEnd >= pointToLineStart * pointToLineStart + length * length)
            return pointToLineStart;
        // Same check for the angle at the end. A zero-length segment never reaches this line,
        // because both point distances are then equal and the first check already returns.
        if (pointToLineStart * pointToLineStart >= pointToLineEnd * pointToLineEnd + length * length)
            return pointToLineEnd;
        // Here the foot of the perpendicular lies on the segment. Heron's formula gives the
        // triangle's area from its sides, and twice the area divided by the base is the height.
        // Example: base 6 and sides 5 and 5 give s = 8, area sqrt(8*2*3*3) = 12, result 24 / 6 =
        // 4.
        double a,b,c,s;
        a = length;
        b = pointToLineEnd;
        c = pointToLineStart;
        s = (a + b + c)/2;
        return (Math.sqrt(s * (s - a) * (s - b) * (s - c))*2)/length;
    }

    /**
     * Converts degrees to radians, with pi written to 13 decimals.
     */
    static double toRadians(double degree) {
        return degree * 3.1415926535898 / 180.0;
    }
}
