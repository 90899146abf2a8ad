/*
 * Implemented by the OA module and consulted by Router before the common module's UrlRouter.
 */
package com.quaneno.oa.lib.protocol.router.uri;

import android.content.Context;

/**
 * Opens the screen an in-app URL names; returns false when the URL is not one of its own.
 */
public interface UriHandler {
    boolean handle(Context context, String url);
}
