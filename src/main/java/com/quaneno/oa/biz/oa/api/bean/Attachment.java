/*
 * Describes one attachment file and tells whether its type string marks a zip archive.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class Attachment extends BaseBean {

    public String id;
    public String type;
    public String url;
    public String fileName;

    /**
     * The match is exact and case-sensitive, so a null type yields false.
     */
    public boolean isZip() {
        return ".zip".equals(type);
    }
}
