/*
 * Lays a header row, an empty-state row and a footer row around the data rows of a RecyclerView,
 * translating adapter positions to data indexes. getItemCount and getItemViewType place the header
 * at position 0 and, when there is no data, the footer or empty row right after it;
 * onCreateViewHolder and onBindViewHolder dispatch on the type stored in BaseTypeViewHolder and
 * pass data rows to the subclass with the header and empty counts subtracted.
 */
package com.quaneno.oa.lib.common.ui.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

/**
 * 可设置头部、尾部、空白页的RecycleView适配器
 */
public abstract class BaseHeaderAdapter<T> extends BaseSmartRecycleAdapter<T, BaseTypeViewHolder> {

    /**
     * Header, empty and footer rows use 417793, 417794 and 417795; getDataViewType must return
     * none of them, or a data row gets the wrong holder.
     */
    public final int headerViewType = 417793;
    private int headerLayout = 0;
    private int footerLayout = 0;
    private int emptyLayout = 0;
    public boolean footerEnabled = false;
    public boolean emptyEnabled = false;
    public View.OnClickListener footerClickListener;

    public BaseHeaderAdapter(Context context) {
        super(context);
    }

    /**
     * Counts null items as zero, since setItems may store null.
     */
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    public void setHeaderLayout(int headerLayout) {
        this.headerLayout = headerLayout;
        notifyDataSetChanged();
    }

    public void setEmptyLayout(int emptyLayout) {
        this.emptyLayout = emptyLayout;
        notifyDataSetChanged();
    }

    public void setFooterLayout(int footerLayout) {
        this.footerLayout = footerLayout;
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag; nothing is redrawn until the next notify call.
     */
    public void setEmptyEnabled(boolean emptyEnabled) {
        this.emptyEnabled = emptyEnabled;
    }

    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    public void notifyItemChangedAt(int index) {
        notifyItemChanged(index + getEmptyCount() + getHeaderCount());
    }

    /**
     * Only notifies: the item must already be gone from items so the counts agree. Rebinding every
     * later row refreshes the positions captured by their click listeners.
     */
    public void removeItemAt(int index) {
        int _index = index + getEmptyCount() + getHeaderCount();
        notifyItemRemoved(_index);
        notifyItemRangeChanged(_index, getItemCount() - _index);
    }

    @Override
    public int getItemCount() {
        // The footer row is not counted here. Example: header set, empty layout set and enabled,
        // no data gives 0 + 1 + 1 = 2 rows.
        return getDataCount() + getHeaderCount() + getEmptyCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && getHeaderCount() != 0 && headerLayout != 0) {
            return headerViewType;
        } else if (getDataCount() == 0 && position == getHeaderCount() && footerLayout != 0) {
            return 417795;
        } else if (getDataCount() == 0 && position == getHeaderCount() && emptyLayout != 0) {
            return 417794;
        } else {
            return getDataViewType(position - getHeaderCount() - getEmptyCount() - getFooterCount());
        }
    }

    @NonNull
    @Override
    public BaseTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == headerViewType) {
            View view = LayoutInflater.from(context).inflate(headerLayout, parent, false);
            return new BaseTypeViewHolder(view, viewType);
        } else if (viewType == 417795) {
            View view = LayoutInflater.from(context).inflate(footerLayout, parent, false);
            return new BaseTypeViewHolder(view, viewType);
        } else if (viewType == 417794) {
            View view = LayoutInflater.from(context).inflate(emptyLayout, parent, false);
            return new BaseTypeViewHolder(view, viewType);
        } else {
            return onCreateDataViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseTypeViewHolder holder, final int position) {
        if (holder.getViewType() == headerViewType) {
            onBindHeaderViewHolder(holder, position);
        } else if (holder.getViewType() == 417795) {
            onBindFooterViewHolder(holder, position);
        } else if (holder.getViewType() == 417794) {
            onBindEmptyViewHolder(holder, position);
        } else {
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onItemClick(view, position - getHeaderCount() - getEmptyCount());
                    }
                });
            } else {
                // Clearing matters because a recycled holder may still carry the listener set for
                // an earlier row.
                holder.itemView.setOnClickListener(null);
            }
            onBindDataViewHolder(holder, position - getHeaderCount() - getEmptyCount());
        }
    }

    /**
     * Receives the data index, already adjusted by the header, empty and footer counts.
     */
    public abstract int getDataViewType(int position);

    public int getEmptyCount() {
        return emptyLayout != 0 && emptyEnabled && getDataCount() == 0 ? 1 : 0;
    }

    public int getHeaderCount() {
        return headerLayout != 0 ? 1 : 0;
    }

    public int getFooterCount() {
        return footerLayout != 0 && footerEnabled && getDataCount() == 0 ? 1 : 0;
    }

    public void setFooterClickListener(View.OnClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    /**
     * Overrides must call super, or the footer click listener is not attached.
     */
    @CallSuper
    public void onBindFooterViewHolder(BaseTypeViewHolder holder, int i) {
        if (footerClickListener != null) {
            holder.itemView.setOnClickListener(footerClickListener);
        }
    }

    public void onBindHeaderViewHolder(BaseTypeViewHolder holder, int i) {
    }

    public void onBindEmptyViewHolder(BaseTypeViewHolder holder, int i) {
    }

    public abstract BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindDataViewHolder(BaseTypeViewHolder holder, int position);
}
