/*
 * Tries a link three ways and returns true as soon as one accepts it. A null context or an empty
 * URL returns false without looking up any service.
 */
package com.quaneno.oa.lib.protocol.router.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quaneno.oa.lib.protocol.ServiceRouter;
import com.quaneno.oa.lib.protocol.router.ICommonService;
import com.quaneno.oa.lib.protocol.router.IOaService;

/**
 * Opens what a link names: an http(s) link in the web page screen, an in-app "/oa/..." link
 * through the OA module's handler and a "/common/..." link through the common module's router.
 */
public final class Router {

    private Router() {
    }

    public static boolean open(Context context, String url) {
        return open(context, url, "");
    }

    public static boolean open(Context context, String url, String title) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        // The common service is looked up before the scheme check because both the web branch and
        // the final fallback need it.
        ICommonService common = (ICommonService) ServiceRouter.getService("/common/service");
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            if (common == null) {
                return false;
            }
            common.openWebPage(context, url, title);
            return true;
        }
        IOaService oa = (IOaService) ServiceRouter.getService("/oa/service");
        // The OA handler goes first. Only when it declines, or the OA service is absent, does the
        // common router get the URL, for example "/common/x".
        if (oa != null && oa.getUriHandler().handle(context, url)) {
            return true;
        }
        return common != null && common.getUrlRouter().route(context, url);
    }
}
