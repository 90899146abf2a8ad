/*
 * Holds one banner's image URL, name and the URL it jumps to.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class BannerInfo extends BaseBean {
    public String imageUrl;
    public String name;
    public String jumpUrl;
}
