/*
 * Records an uploaded image's remote URL, storage bucket and file key alongside its local Uri and
 * path.
 */
package com.quaneno.oa.biz.oa.api.bean;

import android.net.Uri;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class ImageUploadResult extends BaseBean {

    public String url;
    public Uri localUri;
    public long id;
    public String localUrl;
    public String fileKey;
    public String bucketName;
    public String fileName;
}
