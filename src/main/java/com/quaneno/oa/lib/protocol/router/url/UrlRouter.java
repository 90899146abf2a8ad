/*
 * Router's last try for a link, after the OA module's UriHandler has declined it.
 */
package com.quaneno.oa.lib.protocol.router.url;

import android.content.Context;

/**
 * Routes a "/common/..." URL; returns false when it does not handle it.
 */
public interface UrlRouter {
    boolean route(Context context, String url);
}
