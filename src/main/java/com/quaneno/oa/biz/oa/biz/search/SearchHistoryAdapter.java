/*
 * Lists saved search keywords, one row each, and reports taps through HistoryActionListener. The
 * delete icon calls onItemDelete and the keyword text calls onItemClick, both with that row's
 * keyword. The listener comes from the constructor and may be null, in which case taps do nothing.
 */
package com.quaneno.oa.biz.oa.biz.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;

public class SearchHistoryAdapter extends BaseHeaderAdapter<String> {

    HistoryActionListener listener;

    public SearchHistoryAdapter(Context context, HistoryActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.oa_item_search_history, parent, false);
        return new BaseTypeViewHolder(view, viewType);
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        String item = getItem(position);
        TextView keywordView = (TextView) holder.getView(R.id.tv_record);
        keywordView.setText(item);

        // The keyword is captured per bind, so each row's listeners report the text shown when it
        // was last bound.
        holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                listener.onItemDelete(item);
            }
        });
        holder.getView(R.id.tv_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getDataViewType(int position) {
        // Every row uses view type 0.
        return 0;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface HistoryActionListener{
        void onItemDelete(String keyword);

        void onItemClick(String keyword);
    }
}
