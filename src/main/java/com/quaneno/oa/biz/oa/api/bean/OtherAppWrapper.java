/*
 * Holds the recommended apps and, separately, the apps grouped by category.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.ArrayList;

public class OtherAppWrapper extends BaseBean {
    public ArrayList<AppInfo> recommendApp; // 推荐位对象列表
    public ArrayList<AppClassifyWrapper> classifiedApp; //  分类应用列表封装
}
