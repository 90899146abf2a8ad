/*
 * Holds the item list, the context and an item click listener shared by concrete adapters; the
 * list mutators call notifyDataSetChanged, and a null list is treated as empty by getItemCount,
 * getItem and clear.
 */
package com.quaneno.oa.lib.common.ui.recyclerview.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSmartRecycleAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> implements AdapterData<T> {

    protected List<T> items = new ArrayList<>();
    public Context context;

    public BaseSmartRecycleAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null or empty input changes nothing. When items is null, the given list itself is stored
     * rather than a copy.
     */
    public void addItems(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (items != null) {
            items.addAll(list);
        } else {
            items = list;
        }
        notifyDataSetChanged();
    }

    public void setItems(List<T> list) {
        items = list;
        notifyDataSetChanged();
    }

    /**
     * Returns null for out-of-range positions instead of throwing.
     */
    public T getItem(int pos) {
        if (items != null && items.size() > pos && pos >= 0) {
            return items.get(pos);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public List<T> getItems() {
        return items;
    }

    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Ids are just positions, so an id follows the row, not the item in it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    protected OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemOnClickListener) {
        itemClickListener = itemOnClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
