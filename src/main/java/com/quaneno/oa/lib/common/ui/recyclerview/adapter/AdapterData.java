package com.quaneno.oa.lib.common.ui.recyclerview.adapter;

/**
 * 数据适配器的标记接口
 */
public interface AdapterData<T> {
}
