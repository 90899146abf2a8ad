/*
 * Pairs one app category with the list of apps placed under it.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.List;

public class AppClassifyWrapper extends BaseBean {

    public AppClassify appClassify;
    public List<AppInfo> appList;
}
