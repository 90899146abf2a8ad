package com.quaneno.oa.lib.common.ui.web.jsbridge.JsApi;

import android.app.Activity;

/**
 * Js Api
 * 需要持有 Activity 的 Js Api 实现本接口
 */
public interface ActivityApi<T extends Activity> {

}
