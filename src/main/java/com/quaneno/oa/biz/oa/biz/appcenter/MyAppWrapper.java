/*
 * Pairs the listMyApps result with the listOtherApps result so AppCenterViewModel can post both as
 * one LiveData value.
 */
package com.quaneno.oa.biz.oa.biz.appcenter;

import com.quaneno.oa.biz.oa.api.bean.AppInfo;
import com.quaneno.oa.biz.oa.api.bean.OtherAppWrapper;
import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.ArrayList;

public class MyAppWrapper extends BaseBean {

    public ArrayList<AppInfo> mMyApp;

    public OtherAppWrapper mOtherWrapper;

}
