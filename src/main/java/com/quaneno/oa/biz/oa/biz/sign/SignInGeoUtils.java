/*
 * Decides which configured punch area, if any, the device location falls in. findSignInAddress
 * checks addresses in list order and returns the first match. Circle areas use their first
 * coordinate as the centre and availablein as the radius, widened by the GPS accuracy when that
 * accuracy is under 200. Other areas are tested with ray casting in isInPolygon, with a fallback
 * that accepts points whose getMinDistance to the outline is under 200.
 */
package com.quaneno.oa.biz.oa.biz.sign;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.quaneno.oa.biz.oa.api.bean.SignInAddress;
import com.quaneno.oa.lib.common.util.LocationHelper;

import java.util.List;

public class SignInGeoUtils {
    public static SignInAddress findSignInAddress(List<SignInAddress> addresses, AMapLocation location) {
        // A null list yields no match; location itself must be non-null or the next line throws.
        if (addresses == null) return null;

        LatLng me = new LatLng(location.getLatitude(), location.getLongitude());
        for (SignInAddress address : addresses) {
            if (address.isCircle() && address.coordinatesList.size() > 0) {
                // The radius is truncated to int. Example: radius 100, distance 150, accuracy 60
                // fails the first test, then passes the second because 150 < 160.
                if (isWithinDistance(address.coordinatesList.get(0), (int)address.availablein, me)) {
                    return address;
                } else if (location.getAccuracy() < 200 && isWithinDistance(address.coordinatesList.get(0), (int)(address.availablein + location.getAccuracy()), me)) {
                    return address;
                }
            }
            if (!address.isCircle() && address.coordinatesList.size() > 0) {
                if (isInPolygon(me, address.coordinatesList)) {
                    return address;
                } else if (getMinDistance(me, address.coordinatesList) < 200) {
                    return address;
                }
            }
        }

        return null;
    }

    /*
     * 计算 point 到 polyline 的最短距离
     */
    public static int getMinDistance(LatLng point, List<LatLng> polyline) {
        if (point == null || polyline == null || polyline.size() == 0) return 0;
        if (polyline.size() == 1) return (int) LocationHelper.calculateDistance(point, polyline.get(0));
        if (polyline.size() == 2) return (int) LocationHelper.calculatePointToLineDistance(point, polyline.get(0), polyline.get(1));
        // Starting at 300 caps the result: an outline every edge of which is 300 or farther
        // returns 300. Each edge distance is truncated to int before comparing.
        double minDistance = 300;
        for (int i = 0; i < polyline.size(); i++) {
            LatLng lineStart;
            LatLng lineEnd;
            // Edge i joins point i to point i+1, and the last edge closes the ring back to point 0,
            // so every edge is checked.
            if (i == 0) {
                lineStart = polyline.get(0); lineEnd = polyline.get(1);
            } else if (i == polyline.size() - 1) {
                lineStart = polyline.get(polyline.size() - 1); lineEnd = polyline.get(0);
            } else {
                lineStart = polyline.get(i); lineEnd = polyline.get(i + 1);
            }
            double temp = LocationHelper.calculatePointToLineDistance(point, lineStart, lineEnd);
            minDistance = minDistance > (int)temp ? (int)temp : minDistance;
        }

        return  (int)minDistance;
    }

    public static boolean isWithinDistance(LatLng point1, int distance, LatLng location) {
        // AMapUtils returns a straight-line distance in metres; the comparison is strict, so a
        // point exactly on the radius is outside.
        double dis = AMapUtils.calculateLineDistance(point1, location);
        if (dis < distance) {
            return true;
        }
        return false;
    }

    /**
     * Counts edges whose longitude span holds the point and whose crossing latitude lies above it;
     * an odd count means inside. Equal-longitude edges are skipped to avoid dividing by zero, and
     * the half-open [min, max) span stops a shared vertex from being counted twice.
     */
    public static boolean isInPolygon(LatLng position, List<LatLng> coords) {
        int intersectCount = 0;
        for (int i = 0; i < coords.size(); i++) {
            LatLng p1 = coords.get(i);
            LatLng p2 = coords.get((i + 1) % coords.size());

            if (p1.longitude == p2.longitude)
                continue;
            if (position.longitude < Math.min(p1.longitude, p2.longitude))
                continue;
            if (position.longitude >= Math.max(p1.longitude, p2.longitude))
                continue;

            double x = (position.longitude - p1.longitude) * (p2.latitude - p1.latitude)
                    / (p2.longitude - p1.longitude) + p1.latitude;
            if (x > position.latitude) {
                intersectCount++;
            }
        }
        return (intersectCount % 2 == 1);
    }
}
