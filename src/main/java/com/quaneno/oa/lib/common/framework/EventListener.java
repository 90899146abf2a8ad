/*
 * Callback that UiDispatcher invokes with each ActionState after its own dialog handling.
 */
package com.quaneno.oa.lib.common.framework;

/**
 * page事件回调接口
 */
public interface EventListener {
    void onEvent(ActionState action);
}
