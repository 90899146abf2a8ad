/*
 * Wraps a single integer count.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class TodoCount extends BaseBean {
    public int count;
}
