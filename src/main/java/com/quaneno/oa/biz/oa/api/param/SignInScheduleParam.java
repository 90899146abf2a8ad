/*
 * Request body bounding a sign-in schedule query by begin and end time strings.
 */
package com.quaneno.oa.biz.oa.api.param;

import java.io.Serializable;

public class SignInScheduleParam implements Serializable {
    public String beginTime;
    public String endTime;
}
