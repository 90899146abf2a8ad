/*
 * Flattens a list of sections into one RecyclerView position space. setupIndices walks the
 * subclass's section and item counts and fills four parallel arrays, one slot per list position,
 * holding the section, the index inside it and whether the slot is a header or a footer.
 * getItemCount, getItemViewType and onBindViewHolder read those arrays and route each position to
 * the subclass's create and bind hooks. The arrays are built on first use and rebuilt after every
 * change notification by an observer the constructor registers, so the subclass must call a notify
 * method after its data changes.
 */
package com.quaneno.oa.biz.oa.widget.section;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list made of sections: each section is a header, its items and, where the subclass says so,
 * a footer. The subclass names the counts and makes and binds the three kinds of holders; this
 * class maps list positions to (section, position in section).
 *
 * @param <H>  header holder
 * @param <VH> item holder
 * @param <F>  footer holder
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onCreateViewHolder checks the header and footer values first; any other view type value gets
     * an item holder.
     */
    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    // Per list position: its section, its position in the section, and whether header or footer.
    private int[] sectionForPosition;
    /**
     * All four arrays have length count and are indexed by list position.
     */
    private int[] positionWithinSection;
    private boolean[] isHeader;
    private boolean[] isFooter;
    private int count;

    /**
     * Every notification, whatever its range, rebuilds the whole map from the section counts, so a
     * partial notify costs a full walk over all sections.
     */
    public SectionedRecyclerViewAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                setupIndices();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                setupIndices();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                setupIndices();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                setupIndices();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                setupIndices();
            }
        });
    }

    /**
     * Worked example: two sections with 2 and 0 items, and a footer only in section 0, give total
     * = (1+2+1)+(1+0+0) = 5; position 0 is the header of section 0, 1 and 2 are items 0 and 1, 3
     * is the footer of section 0, and 4 is the header of section 1.
     */
    private void setupIndices() {
        int total = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            // The arrays are sized from this first pass, so the subclass must give the same counts
            // and footer answers in the second pass below.
            total += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        count = total;
        sectionForPosition = new int[total];
        positionWithinSection = new int[total];
        isHeader = new boolean[total];
        isFooter = new boolean[total];
        int index = 0;
        for (int s = 0; s < sections; s++) {
            // Header and footer slots store 0 as their position in the section; only item slots
            // pass that value to a bind hook.
            mark(index++, s, 0, true, false);
            int items = getItemCountForSection(s);
            for (int i = 0; i < items; i++) {
                mark(index++, s, i, false, false);
            }
            if (hasFooterInSection(s)) {
                mark(index++, s, 0, false, true);
            }
        }
    }

    private void mark(int position, int section, int withinSection, boolean header, boolean footer) {
        sectionForPosition[position] = section;
        positionWithinSection[position] = withinSection;
        isHeader[position] = header;
        isFooter[position] = footer;
    }

    @Override
    public int getItemCount() {
        // getItemCount can run before any notification has fired, so the map is built lazily on
        // first need.
        if (sectionForPosition == null) {
            setupIndices();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (sectionForPosition == null) {
            setupIndices();
        }
        // position must lie in 0..count-1, the range this adapter reported through getItemCount.
        if (isHeader[position]) {
            return TYPE_SECTION_HEADER;
        } else if (isFooter[position]) {
            return TYPE_SECTION_FOOTER;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (sectionForPosition == null) {
            setupIndices();
        }
        int section = sectionForPosition[position];
        if (isHeader[position]) {
            // The unchecked casts hold only while each create hook returns the holder type it
            // declares, because RecyclerView binds a holder only to a position with the same view
            // type; a mismatched holder fails here with a ClassCastException.
            onBindSectionHeaderViewHolder((H) holder, section);
        } else if (isFooter[position]) {
            onBindSectionFooterViewHolder((F) holder, section);
        } else {
            // Items are bound with their index inside the section, not their list position.
            onBindItemViewHolder((VH) holder, section, positionWithinSection[position]);
        }
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}
