/*
 * Flags that allow selecting oneself and organizations, plus addressBook with people and units.
 */
package com.quaneno.oa.lib.common.api.bean;

/**
 *
 * 跳转到 选择通讯录 页面的入参
 */
public class ContactSelectParam extends BaseBean {
    public boolean canSelectSelf;
    public boolean orgSelect;
    public ContactSelectResult addressBook;
}
