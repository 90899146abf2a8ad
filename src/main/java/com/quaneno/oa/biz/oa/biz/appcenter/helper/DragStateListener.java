/*
 * Callbacks a view holder implements to hear about ItemDragHelperCallback's drag start and end.
 */
package com.quaneno.oa.biz.oa.biz.appcenter.helper;

public interface DragStateListener {
    /**
     * item开始拖拽的时候时被调用
     */
    void onItemSelected();
    /**
     * 当item拖拽结束或者滑动结束的时候被调用
     */
    void onItemClear();
}
