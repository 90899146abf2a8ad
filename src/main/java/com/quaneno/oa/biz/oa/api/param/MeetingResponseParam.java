/*
 * Request body answering a meeting appointment. It defaults to sending the response with an empty
 * message, so a caller usually sets only appointmentId and ResponseType.
 */
package com.quaneno.oa.biz.oa.api.param;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class MeetingResponseParam extends BaseBean {
    /**
     * "appointmentId": "string",
     * "SendResponse": true,
     * "ResponseType": 0,
     * "ResponseMessage": "string"
     */

    public boolean SendResponse = true;
    public int ResponseType;
    public String ResponseMessage = "";
    public String appointmentId;

}
