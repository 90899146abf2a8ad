/*
 * Wraps a single integer to-do count.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class ThirdWorkflowCount extends BaseBean {

    public int todoCount;

}
