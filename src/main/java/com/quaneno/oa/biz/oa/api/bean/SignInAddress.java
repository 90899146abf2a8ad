/*
 * Describes one sign-in location: address, area type, allowed range value, raw coordinate string
 * and a LatLng list that starts empty.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.amap.api.maps2d.model.LatLng;
import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class SignInAddress extends BaseBean {

    public String address;

    public String areatype;

    public int overseas;

    public double availablein;

    public String coordinates;

    // 经纬度解析列表
    public List<LatLng> coordinatesList = new ArrayList<>();

    public String id;

    public String name;

    public String type;

    public String cid;

    // 判断是否是位置签到
    public boolean isCircle() {
        // Exact, case-sensitive match on "circle"; a null areatype gives false.
        if ("circle".equals(areatype)) {
            return true;
        }
        return false;
    }
}
