/*
 * Holds the items for TagFlowLayout, which reads the count and each item through the package-level
 * accessors and asks getView for each position's tag view.
 */
package com.quaneno.oa.lib.common.ui.widgets.taglayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives TagFlowLayout one view per item of the list (a null list is empty).
 */
public abstract class TagAdapter<T> {

    private final List<T> data;

    public TagAdapter(List<T> data) {
        // A null list is held as an empty one, so getCount gives 0; any other list is kept by
        // reference.
        this.data = data != null ? data : new ArrayList<T>();
    }

    int getCount() {
        return data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
