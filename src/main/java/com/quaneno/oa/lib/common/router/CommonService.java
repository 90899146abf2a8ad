/*
 * Registered with ARouter under /common/service, it fulfils the common service contract: init does
 * nothing, and openWebPage passes the url and title straight to WebActivity's titled-url starter.
 */
package com.quaneno.oa.lib.common.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quaneno.oa.lib.common.ui.web.WebActivity;
import com.quaneno.oa.lib.protocol.router.ICommonService;
import com.quaneno.oa.lib.protocol.router.url.UrlRouter;

@Route(path = "/common/service")
public class CommonService implements ICommonService {
    @Override
    public void init(Context context) {

    }

    @Override
    public UrlRouter getUrlRouter() {
        // A new router on every call; the router keeps no state, so instances are interchangeable.
        return new SystemBrowserRouter();
    }

    @Override
    public void openWebPage(Context context, String url, String title) {
        WebActivity.Companion.startTitledUrl(context, url, title);
    }
}
