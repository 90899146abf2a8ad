/*
 * Sets up RecyclerView drag reordering for ItemTouchHelper: drag only, no swipe, and no long-press
 * start, so a drag must be started by calling ItemTouchHelper.startDrag from elsewhere. Each move
 * between holders of the same view type is forwarded to the adapter when it implements
 * ItemMoveListener. Holders that implement DragStateListener are told when a drag starts and when
 * their view is cleared.
 */
package com.quaneno.oa.biz.oa.biz.appcenter.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ItemDragHelperCallback extends ItemTouchHelper.Callback {

    /**
     * 根据LayoutManager的类型取得拖拽的方向标记
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int dragFlags;
        // Grid and staggered grid layouts allow moves in all four directions; any other layout,
        // such as a linear list, allows only up and down. Swipe flags are always 0.
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            dragFlags=ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // 不支持滑动剔除Item
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // 不同Type的ViewHolder不能拖拽
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter has to move its data and notify the change itself. Returning true tells
        // ItemTouchHelper the move happened even when the adapter is not an ItemMoveListener.
        if(recyclerView.getAdapter() instanceof ItemMoveListener){
            ((ItemMoveListener)recyclerView.getAdapter()).onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * 拖拽状态改变时调用的函数，开始拖拽时通知回调接口
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // 不是空闲状态,即ItemDragged和ItemSwiped
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Only non-idle states notify here; the end of a drag reaches the holder through
            // clearView instead.
            if (viewHolder instanceof DragStateListener) {
                ((DragStateListener) viewHolder).onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 如果来源对象已经被实现DragStateListener,则通知其拖拽完成时状态的改变
        if (viewHolder instanceof DragStateListener){
            ((DragStateListener) viewHolder).onItemClear();
        }
        super.clearView(recyclerView, viewHolder);
    }
}
