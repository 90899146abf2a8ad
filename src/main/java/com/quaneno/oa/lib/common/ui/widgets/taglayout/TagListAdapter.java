/*
 * Adds selection to TagAdapter: isSelected sets each tag's starting state, and TagFlowLayout calls
 * onSelected and onUnselected, empty here, as taps change it.
 */
package com.quaneno.oa.lib.common.ui.widgets.taglayout;

import android.view.View;

import java.util.List;

/**
 * A TagAdapter whose tags can be selected, one at a time: a tap the click listener doesn't consume
 * selects the tag (unselecting the one selected before) or unselects it.
 */
public abstract class TagListAdapter<T> extends TagAdapter<T> {

    public TagListAdapter(List<T> data) {
        super(data);
    }

    /**
     * Whether the tag starts selected.
     */
    public boolean isSelected(int position, T t) {
        return false;
    }

    /**
     * Called after the tag's holder is checked, with the tag view.
     */
    public void onSelected(int position, View view) {
    }

    public void onUnselected(int position, View view) {
    }
}
