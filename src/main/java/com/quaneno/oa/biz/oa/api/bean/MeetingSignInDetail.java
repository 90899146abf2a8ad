/*
 * Holds signed and unsigned counts, each beside its matching list of sign-in entries.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.List;

public class MeetingSignInDetail extends BaseBean {

    public int signCount;
    public int unSignCount;
    public List<MeetingSignInItem> signList;
    public List<MeetingSignInItem> unSignList;

}
