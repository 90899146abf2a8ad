/*
 * Remembers the view type it was created for, which BaseHeaderAdapter reads when binding, and
 * caches findViewById results per id.
 */
package com.quaneno.oa.lib.common.ui.recyclerview.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseTypeViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views = new SparseArray<>();
    private int viewType;

    public BaseTypeViewHolder(@NonNull View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * The cast is unchecked, so asking for the wrong type fails at the caller; a missing id caches
     * null and is searched again next time.
     */
    public <T extends View> T getView(int id) {
        T view = (T) views.get(id);
        if (view == null) {
            view = (T) itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
