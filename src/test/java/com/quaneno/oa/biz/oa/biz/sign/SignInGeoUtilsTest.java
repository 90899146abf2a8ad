/*
 * Checks which sign-in area SignInGeoUtils.findSignInAddress picks for a single location fix,
 * using Robolectric with a bare Application. Each test builds AMapLocation fixes and SignInAddress
 * areas through two small helpers, then asserts that a one-element list of areas yields that same
 * area or null. Offsets are given in M100, which is 0.0009 degrees of latitude; at about 111 km
 * per degree that is roughly 100 m.
 */
package com.quaneno.oa.biz.oa.biz.sign;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.quaneno.oa.biz.oa.api.bean.SignInAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInGeoUtilsTest {

    // about 100 m of latitude
    private static final double M100 = 0.0009;

    /**
     * Builds a fix with its accuracy in metres; only position and accuracy are set, so any other
     * field keeps its default.
     */
    private static AMapLocation fix(double lat, double lng, float accuracy) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        return location;
    }

    /**
     * For a circle the single point is the centre and the radius is in metres. For a polygon the
     * points are its corners in order, and the radius is passed as 0.
     */
    private static SignInAddress address(String areaType, double radius, LatLng... points) {
        SignInAddress address = new SignInAddress();
        address.areatype = areaType;
        address.availablein = radius;
        address.coordinatesList.addAll(Arrays.asList(points));
        return address;
    }

    @Test
    public void aCircleTakesAFixWithinItsRadiusWidenedByAGoodAccuracy() {
        SignInAddress office = address("circle", 100, new LatLng(30.0, 120.0));

        // Half of M100 puts the fix about 50 m north, inside the 100 m radius, so the area matches
        // even with an accuracy as poor as 500 m.
        assertSame(office, SignInGeoUtils.findSignInAddress(Collections.singletonList(office), fix(30.0 + M100 / 2, 120.0, 500)));
        // 150 m out: inside 100 m + 80 m of accuracy, but not when the accuracy is 200 m or worse
        assertSame(office, SignInGeoUtils.findSignInAddress(Collections.singletonList(office), fix(30.0 + M100 * 1.5, 120.0, 80)));
        assertNull(SignInGeoUtils.findSignInAddress(Collections.singletonList(office), fix(30.0 + M100 * 1.5, 120.0, 250)));
    }

    @Test
    public void aPolygonTakesAFixInsideItOrWithin200MetresOfAnyEdge() {
        // about 1 km square; the edge from the first point to the second is its south side
        SignInAddress site = address("polygon", 0,
                new LatLng(30.0, 120.0), new LatLng(30.0, 120.01), new LatLng(30.01, 120.01), new LatLng(30.01, 120.0));

        // The centre of the square is about 500 m from each edge, so it matches.
        assertSame(site, SignInGeoUtils.findSignInAddress(Collections.singletonList(site), fix(30.005, 120.005, 10)));
        // About 100 m south of the south side is outside the square but within the 200 m margin,
        // so it still matches.
        assertSame(site, SignInGeoUtils.findSignInAddress(Collections.singletonList(site), fix(30.0 - M100, 120.005, 10)));
        // About 100 m past the north side, which runs from the third point to the fourth, also
        // matches.
        assertSame(site, SignInGeoUtils.findSignInAddress(Collections.singletonList(site), fix(30.01 + M100, 120.005, 10)));
        // Three times M100 is about 300 m south, beyond the 200 m margin, so no area is returned.
        assertNull(SignInGeoUtils.findSignInAddress(Collections.singletonList(site), fix(30.0 - 3 * M100, 120.005, 10)));
    }
}
