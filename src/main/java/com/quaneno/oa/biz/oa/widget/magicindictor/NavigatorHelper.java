/*
 * Turns ViewPager scroll events into per-page indicator callbacks. It tracks the page count, the
 * current and previous index, the last scroll position, and per-page offsets in offsetStates.
 * Callers set the total count, scroll state and listener, report selections through selectPage,
 * and feed onPageScrolled. Scroll callbacks fire only for pages that pass the filters in the
 * dispatch methods, and those filters read the stored offsets.
 */
package com.quaneno.oa.biz.oa.widget.magicindictor;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.viewpager.widget.ViewPager;

public class NavigatorHelper {
    private int totalCount;//总共页面数
    /**
     * True for indices last passed through dispatchSelected and false for those passed through
     * dispatchDeselected; it suppresses repeat callbacks.
     */
    private SparseBooleanArray selectedStates = new SparseBooleanArray();

    /**
     * 当前滚动状态
     */
    private int scrollState;//当前位置滚动状态

    /**
     * 当前选中的页面序号
     */
    private int currentIndex;

    /**
     * 上一次选中的页面序号
     */
    private int lastIndex;

    /**
     * 上一次的滚动位置
     */
    private float lastScrollPosition;

    /**
     * 跟随手指的Indicator会存储上一次的偏移量（0-1）
     */
    private SparseArray<Float> offsetStates = new SparseArray<>();

    private boolean followTouch;// 是否随着手指滑动而进行滑动，也就是说碎片中的指示器是否要滑动
    private PositionListener listener;// 指示器回调

    /**
     * Fires only when following touch, for the previous page, while dragging, for a neighbour of
     * the current page whose stored offset is not yet 1, or on a forced call. Otherwise neither
     * the listener nor offsetStates changes. The stored value is the offset itself, so 1 marks a
     * fully settled page.
     */
    private void dispatchDeselectedScroll(int index, float offsetPercent, boolean leftToRight, boolean enterInvoke) {
        if (followTouch || index == lastIndex || scrollState == ViewPager.SCROLL_STATE_DRAGGING
                || ((index == currentIndex - 1 || index == currentIndex + 1)
                && offsetStates.get(index, 0f) != 1)
                || enterInvoke) {
            if (listener != null) {
                listener.onDeselectedScroll(index, totalCount, offsetPercent, leftToRight);
            }
            offsetStates.put(index, offsetPercent);
        }
    }

    private void dispatchSelectedScroll(int index, float offsetPercent, boolean leftToRight, boolean enterInvoke) {
        if (followTouch || index == currentIndex || scrollState == ViewPager.SCROLL_STATE_DRAGGING
                || enterInvoke) {
            if (listener != null) {
                listener.onSelectedScroll(index, totalCount, offsetPercent, leftToRight);
            }
            // Stores the complement, so a page scrolled fully in (offset 1) is recorded as 0.
            offsetStates.put(index, 1 - offsetPercent);
        }
    }

    private void dispatchSelected(int index) {
        if (listener != null) {
            listener.onSelected(index, totalCount);
        }
        selectedStates.put(index, true);
    }

    private void dispatchDeselected(int index) {
        if (listener != null) {
            listener.onDeselected(index, totalCount);
        }
        selectedStates.put(index, false);
    }

    /**
     * ViewPager的滚动回调，依据滚动位置向各页面的指示器分发状态变化
     *
     * @param position             当前页面
     * @param positionOffset       当前页面偏移的百分比
     * @param positionOffsetPixels 当前页面偏移的像素位置
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Example: moving from 2.1 to position 2 with offset 0.3 gives 2.3 and leftToRight true.
        // Page 2 receives a deselected scroll of 0.3, page 3 a selected scroll of 0.3, and every
        // other page not yet at 1 is forced to 1. The default scroll state is 0, which is
        // SCROLL_STATE_IDLE, so the idle branch runs until setScrollState is called.
        float currentPositionOffsetData = position + positionOffset;//当前的滚动位置
        boolean leftToRight = lastScrollPosition <= currentPositionOffsetData;
        if (scrollState != ViewPager.SCROLL_STATE_IDLE) {// 非空闲状态，正在滚动
            if (currentPositionOffsetData == lastScrollPosition) {// 滚动位置未变
                return;
            }
            boolean positionOffsetIsNoneZero = true;// 当前是否有滚动（positionOffset肯定是从0到1或者从1到0）
            int nextIndex = position + 1;//当前碎片被选择下一个碎片得位置
            // An offset of exactly 0 while moving forward means the page was just reached. For
            // example, going from 2.9 to 3.0 sends a deselected scroll of 1 to page 2 and a
            // selected scroll of 1 to page 3 through the else branch below.
            if (positionOffset == 0 && leftToRight) {// 向右滑
                nextIndex = position - 1;
                positionOffsetIsNoneZero = false;
            }
            for (int i = 0; i < totalCount; i++) {// 除当前与相邻页面外的其余页面
                if (i == position || i == nextIndex) {
                    continue;
                }
                if (offsetStates.get(i, 0f) != 1) {
                    dispatchDeselectedScroll(i, 1, leftToRight, true);//剩余其他碎片处于未选中状态
                }
            }
            if (positionOffsetIsNoneZero) {
                if (leftToRight) {
                    dispatchDeselectedScroll(position, positionOffset, true, false);//前一个碎片处于未选中状态
                    dispatchSelectedScroll(nextIndex, positionOffset, true, false);//下一个碎片滚动到选中状态
                } else {// 从右向左滑动
                    // Moving backward, for example from 2.5 to 2.3, uses 1 - 0.3 = 0.7: page 3 is
                    // scrolled out by 0.7 and page 2 in by 0.7.
                    float offset = 1 - positionOffset;
                    dispatchDeselectedScroll(nextIndex, offset, false, false);
                    dispatchSelectedScroll(position, offset, false, false);
                }
            } else {
                float offset = 1 - positionOffset;
                dispatchDeselectedScroll(nextIndex, offset, true, false);
                dispatchSelectedScroll(position, offset, true, false);
            }
        } else {// 空闲状态，直接定位到当前页面
            // When idle, every page other than currentIndex is driven to a settled offset of 1 and
            // flagged in selectedStates, and currentIndex is forced through both dispatch calls.
            for (int i = 0; i < totalCount; i++) {
                if (i == currentIndex) {
                    continue;// 处于选中状态
                }
                if (!selectedStates.get(i)) {
                    dispatchSelected(i);// 如果i角标下的指示器没有被选中的话，则进行设置
                }
                if (offsetStates.get(i, 0f) != 1) {
                    dispatchDeselectedScroll(i, 1, false, true);
                }
            }
            dispatchSelectedScroll(currentIndex, 1, false, true);//当前角标指示器必须处于被选中状态
            dispatchDeselected(currentIndex);
        }
        // Updated even in the idle branch, so the next scroll's direction compares against this
        // position.
        lastScrollPosition = currentPositionOffsetData;// 同步
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Clearing both maps discards per-page state for the old count. Until a count is set it stays
     * 0, and every loop above does nothing.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        selectedStates.clear();
        offsetStates.clear();
    }

    /**
     * Saves the previous index for the deselected-scroll filter. It then sends currentIndex
     * through dispatchDeselected and every other index not yet flagged through dispatchSelected.
     */
    public void selectPage(int index) {
        lastIndex = currentIndex;
        currentIndex = index;
        dispatchDeselected(currentIndex);
        for (int i = 0; i < totalCount; i++) {
            if (i == currentIndex || selectedStates.get(i)) {
                continue;
            }
            dispatchSelected(i);
        }
    }

    public int getScrollState() {
        return scrollState;
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    public void setFollowTouch(boolean followTouch) {
        this.followTouch = followTouch;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public interface PositionListener {
        void onSelected(int index, int totalCount);

        void onDeselected(int index, int totalCount);

        void onSelectedScroll(int index, int totalCount, float offsetPercent, boolean leftToRight);

        void onDeselectedScroll(int index, int totalCount, float offsetPercent, boolean leftToRight);
    }
}
