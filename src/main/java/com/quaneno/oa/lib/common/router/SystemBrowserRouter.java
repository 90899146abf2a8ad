/*
 * Handles only router strings whose parsed path is exactly /common/systemBrowser, extracting their
 * url parameter and opening it in a browser.
 */
package com.quaneno.oa.lib.common.router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quaneno.oa.lib.common.util.ActivityUtil;
import com.quaneno.oa.lib.common.util.CommonUtils;
import com.quaneno.oa.lib.protocol.router.url.UrlRouter;

public class SystemBrowserRouter implements UrlRouter {

    @Override
    public boolean route(Context context, String routerString) {
        if ("/common/systemBrowser".equals(Uri.parse(routerString).getPath())) {
            String url = CommonUtils.extractUrlParam(routerString);
            if (!TextUtils.isEmpty(url)) {
                ActivityUtil.openBrowser(context, url);
                return true;
            }
        }
        // Other paths, or a missing or empty url, return false so the caller can try another
        // router.
        return false;
    }
}
