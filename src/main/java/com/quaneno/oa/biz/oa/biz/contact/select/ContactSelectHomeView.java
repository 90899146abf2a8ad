/*
 * Home page of the contact picker, built as a RelativeLayout. It inflates a search bar, a "my
 * department" label and a list driven by ContactSelectHomeAdapter. Callers attach click listeners
 * and supply the recent people, and every setter forwards to a child view or the adapter. Those
 * are created in the constructor, so the setters work as soon as the view exists. refresh redraws
 * the list; release frees nothing.
 */
package com.quaneno.oa.biz.oa.biz.contact.select;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.ui.widgets.searchbar.SearchEditText;

import java.util.List;

/**
 * @description 联系人选择主页
 */
public class ContactSelectHomeView extends RelativeLayout implements ContactSelectListener
{

    private SearchEditText searchView;
    private TextView myDepartmentView;
    private RecyclerView recyclerView;

    /**
     * Created in setupRecyclerView; the setters below depend on it being non-null.
     */
    ContactSelectHomeAdapter adapter;

    public ContactSelectHomeView(Context context)
    {
        this(context, null);
    }

    public ContactSelectHomeView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ContactSelectHomeView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.oa_layout_contact_select_home, this);
        searchView = findViewById(R.id.search);
        myDepartmentView = findViewById(R.id.tv_my_department);
        recyclerView = findViewById(R.id.rv_contact);

        // The search field does not take input focus here; search is reached through the listener
        // set in setOnSearchClickListener.
        searchView.setEditFocusable(false);

        setupRecyclerView();
    }

    private void setupRecyclerView()
    {
        adapter = new ContactSelectHomeAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void refresh()
    {
        adapter.notifyDataSetChanged();
    }

    /**
     * Nothing is held that needs freeing.
     */
    @Override
    public void release()
    {

    }

    /**
     * set home listener
     *
     * @param listener listener
     */
    public void setHomeListener(ContactSelectHomeAdapter.HomeListener listener)
    {
        adapter.setListener(listener);
    }

    /**
     * set my department listener
     *
     * @param listener listener
     */
    public void setOnMyDepartmentClickListener(OnClickListener listener)
    {
        myDepartmentView.setOnClickListener(listener);
    }

    /**
     * set search listener
     *
     * @param listener listener
     */
    public void setOnSearchClickListener(OnClickListener listener)
    {
        searchView.setContentClickListener(listener);
    }

    /**
     * set recent Data
     *
     * @param recentPeople recentPeople
     */
    public void setRecentPeople(List<ContactPeople> recentPeople)
    {
        // The list also controls the header row: an empty or cleared list drops the recent header,
        // because the adapter's count then adds only two fixed rows.
        adapter.setItems(recentPeople);
    }
}
