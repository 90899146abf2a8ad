/*
 * Adds a long sign-in time to the ContactPeople fields it inherits.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.ContactPeople;

public class MeetingSignInItem extends ContactPeople {

    public long signTime;

}
