/*
 * Adapter hook that ItemDragHelperCallback calls with the adapter positions of each drag move.
 */
package com.quaneno.oa.biz.oa.biz.appcenter.helper;

public interface ItemMoveListener {
    void onItemMove(int oldPos, int newPos);
}
