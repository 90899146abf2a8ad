/*
 * Builds one checkable holder per adapter item around the adapter's view and adds the holders as
 * flow children. A tap goes first to the OnTagClickListener; only when it doesn't consume the tap
 * and the adapter is a TagListAdapter does the layout change selection, reporting each change
 * through onSelected and onUnselected. Holders keep their item position, since skipped null views
 * make child index and position differ.
 */
package com.quaneno.oa.lib.common.ui.widgets.taglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * A FlowLayout of the adapter's tags. Each tag sits in a holder whose checked (and selected) state
 * its view can follow with duplicateParentState. A tap goes to the click listener; when that
 * returns false and the adapter is a TagListAdapter, the tap toggles the tag's selection.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        /**
         * @return true when the tap is handled, leaving the selection as it is
         */
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> adapter;
    private OnTagClickListener listener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    /**
     * Replaces every child; items are read only here, so later list changes need another
     * setAdapter call.
     */
    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTag(adapter, i);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    private <T> void addTag(TagAdapter<T> adapter, int position) {
        T item = adapter.getItem(position);
        View tag = adapter.getView(this, position, item);
        // A null view leaves no holder for that position, so later holders' child indexes fall
        // behind their positions.
        if (tag == null) {
            return;
        }
        final TagView holder = new TagView(getContext(), position);
        // The holder takes the tag's size and margins; the tag fills the holder.
        holder.setLayoutParams(tag.getLayoutParams() != null ? generateLayoutParams(tag.getLayoutParams()) : generateDefaultLayoutParams());
        holder.addView(tag, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(holder);
        // Starting selection comes from isSelected; several tags may start selected, since only
        // taps keep selection to one.
        if (adapter instanceof TagListAdapter && ((TagListAdapter<T>) adapter).isSelected(position, item)) {
            holder.setChecked(true);
        }
        holder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagClick(holder);
            }
        });
    }

    private void onTagClick(TagView holder) {
        View tag = holder.getChildAt(0);
        // A listener returning true leaves the selection unchanged.
        if (listener != null && listener.onTagClick(tag, holder.position, this)) {
            return;
        }
        if (!(adapter instanceof TagListAdapter)) {
            return;
        }
        TagListAdapter<?> listAdapter = (TagListAdapter<?>) adapter;
        // Tapping the selected tag unselects it, leaving none selected.
        if (holder.isChecked()) {
            holder.setChecked(false);
            listAdapter.onUnselected(holder.position, tag);
            return;
        }
        // Every other selected tag is cleared first, each with its own onUnselected call; every
        // child must be a TagView for this cast.
        for (int i = 0; i < getChildCount(); i++) {
            TagView other = (TagView) getChildAt(i);
            if (other.isChecked()) {
                other.setChecked(false);
                listAdapter.onUnselected(other.position, other.getChildAt(0));
            }
        }
        holder.setChecked(true);
        listAdapter.onSelected(holder.position, tag);
    }

    private static class TagView extends FrameLayout implements Checkable {
        private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
        /**
         * The tag's adapter position, not its child index.
         */
        final int position;
        private boolean checked;

        TagView(Context context, int position) {
            super(context);
            this.position = position;
        }

        @Override
        public void setChecked(boolean checked) {
            // Only a real change updates state; selected follows checked so tag views can react to
            // either.
            if (this.checked != checked) {
                this.checked = checked;
                setSelected(checked);
                refreshDrawableState();
            }
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            // Reserves one extra slot for state_checked, merged in only while checked.
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            if (checked) {
                mergeDrawableStates(state, CHECKED_STATE);
            }
            return state;
        }
    }
}
