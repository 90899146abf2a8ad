/*
 * External-contacts page: a RelativeLayout holding one list driven by ContactSelectOutAdapter.
 * setData replaces the contact rows while the adapter keeps its trailing add row. setOuterListener
 * forwards the add-row click handler, and setSelectSelf passes the self-selection flag down.
 * refresh redraws; release does nothing.
 */
package com.quaneno.oa.biz.oa.biz.contact.select;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;

import java.util.List;

/**
 * @description 外部联系人首页
 */
public class ContactSelectOutView extends RelativeLayout implements ContactSelectListener
{
    private RecyclerView recyclerView;

    private ContactSelectOutAdapter adapter;

    /**
     * Mirrors the adapter's flag; holders read it when created, so set it before rows are shown.
     */
    private boolean selectSelf = false; //是否可以选择自己

    public ContactSelectOutView(Context context)
    {
        this(context, null);
    }

    public ContactSelectOutView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ContactSelectOutView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.oa_layout_contact_select_out, this);
        recyclerView = findViewById(R.id.rv_outer);

        setupRecyclerView();
    }

    private void setupRecyclerView()
    {
        adapter = new ContactSelectOutAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void refresh()
    {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void release()
    {

    }

    /**
     * set data
     *
     * @param data data
     */
    public void setData(List<ContactPeople> data)
    {
        // Replaces all contacts; the adapter still appends its add row after them.
        adapter.setItems(data);
    }

    public void setOuterListener(ContactSelectOutAdapter.OuterListener listener)
    {
        adapter.setListener(listener);
    }

    public void setSelectSelf(boolean selectSelft){
        this.selectSelf = selectSelft;
        adapter.setSelectSelf(this.selectSelf);
    }

}
