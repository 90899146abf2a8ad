/*
 * Describes one mail attachment with its server metadata, inline content identifiers and a Uri for
 * a local copy.
 */
package com.quaneno.oa.biz.oa.api.bean;

import android.net.Uri;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class EmailAttachment extends BaseBean {
    public boolean IsInline;
    public String Id; // 附件id  服务器id
    public String Attach_Time;
    public String Attach_Name;
    public String Attach_ServerPath;
    public long Attach_Size;
    public String Attach_Type;
    public String Attach_NewName;
    public String Attach_Version;
    public String Attach_DocId;
    public String ContentId;
    public String ContentLocation;
    /**
     * An Android Uri pointing at a local copy, held beside the server path string.
     */
    public Uri localFile;
}
