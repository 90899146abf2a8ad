package com.quaneno.oa.biz.oa.widget.pinnedsectionitemdecoration.callback;

import android.view.View;

/**
 * Hears about the header pinned at the top of the list.
 */
public interface Callback {
    /**
     * The pinned header was tapped.
     *
     * @param headerPos adapter position of the header shown pinned
     * @param layoutPos adapter position of the first visible item
     */
    void onHeaderClick(View view, int headerPos, int layoutPos);

    /**
     * The pinned header was drawn.
     */
    void onHeaderDraw(View view, int headerPos, int layoutPos);
}
