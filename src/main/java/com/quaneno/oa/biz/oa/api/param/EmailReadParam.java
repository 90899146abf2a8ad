/*
 * Request body marking all listed emails read or unread together.
 */
package com.quaneno.oa.biz.oa.api.param;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.List;

public class EmailReadParam extends BaseBean {
    public boolean isRead;
    public List<String> emailIds;
}
