/*
 * Holds one advertisement entry: its title, target URL and image reference.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class Advertisement extends BaseBean {
    public String title;
    public String url;
    public String image;
}
