/*
 * Builds an ARouter postcard for the path and navigates it, returning the provider found as a
 * plain Object for the caller to cast.
 */
package com.quaneno.oa.lib.protocol;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Finds a module's service by its ARouter path ("/oa/service", "/common/service"); null when
 * no route answers.
 */
public final class ServiceRouter {

    private ServiceRouter() {
    }

    public static Object getService(String path) {
        return ARouter.getInstance().build(path).navigation();
    }
}
