/*
 * The provider Router looks up to open http and https links as web pages and to route other links
 * through its UrlRouter.
 */
package com.quaneno.oa.lib.protocol.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.quaneno.oa.lib.protocol.router.url.UrlRouter;

/**
 * The common module's service, found by ARouter at "/common/service".
 */
public interface ICommonService extends IProvider {

    UrlRouter getUrlRouter();

    void openWebPage(Context context, String url, String title);
}
