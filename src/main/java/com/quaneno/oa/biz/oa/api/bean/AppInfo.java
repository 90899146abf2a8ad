/*
 * Describes one app entry with its category link, recommendation ordering, target URL and corner
 * mark.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class AppInfo extends BaseBean {

    public String id;
    public String name;
    public String image;
    public int rank;
    public boolean isRecommend;
    public int recommendRank;
    public String url;
    public String classifyId;
    public String classifyName;
    public String cornerMark;

    /**
     * These defaults mark an entry as an ordinary app rather than a category until a caller
     * changes them.
     */
    public boolean isClassify = false;
    public boolean isContainApp = true;
}
