/*
 * Wraps a payload of any type together with an integer type tag.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class CardItem<T> extends BaseBean {
    public int type;
    public T data;
}
