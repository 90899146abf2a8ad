package com.quaneno.oa.biz.oa.biz.todo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.TodoCard;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TodoSortAdapter extends BaseHeaderAdapter<TodoCard> {
    /**
     * When null, touches on the drag handle are not consumed.
     */
    OnDragStartListener dragListener;

    public TodoSortAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.oa_item_todo_sort, parent, false);
        return new BaseTypeViewHolder(layout, viewType);
    }

    @Override
    public void onBindDataViewHolder(final BaseTypeViewHolder holder, int position) {
        TodoCard card = getItem(position);
        if (null == card) return;

        TextView typeView = (TextView) holder.getView(R.id.tv_todo_type);
        ImageView draftView = (ImageView) holder.getView(R.id.iv_draft);
        typeView.setText(card.typeName);

        // Set again on every bind so a recycled handle reports its current holder.
        draftView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN starts a drag, and it is consumed only when a listener is set;
                // every other event returns false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (dragListener != null) {
                        dragListener.onDragStart(holder);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }

    public void setDragListener(OnDragStartListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Example: items with types 3, 1, 2 in that order give [3, 1, 2]; an empty list if items is
     * null.
     */
    public List<Integer> getIds() {
        List<Integer> typeList = new ArrayList<>();
        if (items == null) return typeList;

        for (TodoCard card : items) {
            typeList.add(card.type);
        }
        return typeList;
    }

    /**
     * Receives the holder at the moment its handle is pressed.
     */
    interface OnDragStartListener {
        void onDragStart(RecyclerView.ViewHolder viewHolder);
    }
}
